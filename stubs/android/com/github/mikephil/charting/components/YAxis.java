/*
 * Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart, not published to a registry reachable
 * here), for running the app under Robolectric here. A y axis; the left one scales the data.
 */
package com.github.mikephil.charting.components;

/**
 * Has no dependency side, inversion or zero-line settings, unlike the library.
 */
public class YAxis extends AxisBase {
}
