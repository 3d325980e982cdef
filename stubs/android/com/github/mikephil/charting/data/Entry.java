/*
 * Stand-in for com.github.mikephil.charting.data.Entry (MPAndroidChart, not published to a registry reachable
 * here), for running the app under Robolectric here. A point (x, y) with the icon drawn at it.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {

    private final float x;
    private final float y;
    private Drawable icon;

    /**
     * Only this constructor. The library's Entry also has Entry(x, y).
     */
    public Entry(float x, float y, Drawable icon) {
        this.x = x;
        this.y = y;
        this.icon = icon;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }
}
