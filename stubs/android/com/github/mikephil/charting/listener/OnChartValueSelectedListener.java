/*
 * Stand-in for com.github.mikephil.charting.listener.OnChartValueSelectedListener (MPAndroidChart, not published to a registry reachable
 * here), for running the app under Robolectric here. Told when a value is highlighted, or when none is.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
