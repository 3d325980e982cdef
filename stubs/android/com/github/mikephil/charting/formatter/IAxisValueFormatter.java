/*
 * Stand-in for com.github.mikephil.charting.formatter.IAxisValueFormatter (MPAndroidChart, not published to a registry reachable
 * here), for running the app under Robolectric here. Turns an axis value into its label.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
