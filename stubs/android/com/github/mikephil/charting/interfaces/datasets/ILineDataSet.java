/*
 * Stand-in for com.github.mikephil.charting.interfaces.datasets.ILineDataSet (MPAndroidChart, not published to a registry reachable
 * here), for running the app under Robolectric here. What the stand-in LineChart reads of a line's data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    /** dp */
    float getLineWidth();

    boolean isDrawIconsEnabled();

    int getHighLightColor();

    /** dp */
    float getHighlightLineWidth();

    boolean isHorizontalHighlightIndicatorEnabled();
}
