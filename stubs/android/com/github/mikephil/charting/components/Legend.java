/*
 * Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart, not published to a registry reachable
 * here), for running the app under Robolectric here. The stand-in chart draws no legend; it keeps whether it is enabled.
 */
package com.github.mikephil.charting.components;

/**
 * Has none of the library's form, alignment or orientation settings.
 */
public class Legend extends ComponentBase {
}
