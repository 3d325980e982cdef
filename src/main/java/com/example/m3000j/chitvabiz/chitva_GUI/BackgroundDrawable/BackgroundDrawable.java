package com.example.m3000j.chitvabiz.chitva_GUI.BackgroundDrawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Builds a rounded, optionally outlined background for a TextView and applies it together with
 * padding, text color and text size. Colors are color resource ids. The settings are kept, so a
 * later build() after changing some of them reapplies the rest unchanged.
 */
public class BackgroundDrawable {

    private final Context context;
    private final TextView view;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    // top-left, top-right, bottom-right, bottom-left
    private float[] radii = new float[8];
    private int backgroundColor;
    private int textColor;
    private int strokeWidth;
    private int strokeColor;
    private int textSize;

    public BackgroundDrawable(Context context, TextView view) {
        this.context = context;
        this.view = view;
    }

    public BackgroundDrawable padding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        return this;
    }

    public BackgroundDrawable corner(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // GradientDrawable takes an x and a y radius for each corner, so each value is doubled and
        // the corners stay circular; corner(8, 8, 0, 0) rounds only the top two.
        radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        return this;
    }

    public BackgroundDrawable backgroundColor(int colorRes) {
        backgroundColor = colorRes;
        return this;
    }

    public BackgroundDrawable textColor(int colorRes) {
        textColor = colorRes;
        return this;
    }

    public BackgroundDrawable stroke(int width, int colorRes) {
        strokeWidth = width;
        strokeColor = colorRes;
        return this;
    }

    /**
     * Text size in pixels.
     */
    public BackgroundDrawable textSize(int size) {
        textSize = size;
        return this;
    }

    public void build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(radii);
        // Color id 0 counts as unset, and the fill is then left off.
        if (backgroundColor != 0) {
            drawable.setColor(ContextCompat.getColor(context, backgroundColor));
        }
        // No outline unless the width is above 0; the stroke color is only read in that case.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, ContextCompat.getColor(context, strokeColor));
        }
        // Padding is set after the background because setBackground can replace the view's padding
        // with the drawable's.
        view.setBackground(drawable);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if (textColor != 0) {
            view.setTextColor(ContextCompat.getColor(context, textColor));
        }
        if (textSize > 0) {
            // Given in pixels, so the size is not scaled by the user's font setting.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }
}
