/*
 * Stand-in for com.github.mikephil.charting.utils.MPPointF (MPAndroidChart, not published to a registry reachable
 * here), for running the app under Robolectric here. A point or offset in pixels.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
