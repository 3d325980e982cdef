/*
 * Stand-in for com.github.mikephil.charting.components.ComponentBase (MPAndroidChart, not published to a registry reachable
 * here), for running the app under Robolectric here. The enabled flag and the text settings of a chart part.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private Typeface typeface;
    private float textSizeDp = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /** Size in dp, as the library takes it. */
    public void setTextSize(float size) {
        // Not clamped to 6 to 24 and not turned into pixels as in the library.
        textSizeDp = size;
    }

    public float getTextSize() {
        return textSizeDp;
    }
}
