/*
 * Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart, not published to a registry reachable
 * here), for running the app under Robolectric here. The stand-in chart draws no description; it keeps whether it is enabled.
 */
package com.github.mikephil.charting.components;

/**
 * Has no text to set, unlike the library's Description.
 */
public class Description extends ComponentBase {
}
