package com.example.m3000j.chitvabiz.chitva_GUI.Picker;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * The look shared by the pickers of this package, as PersianDayPicker and GalritroDurationPicker
 * set it: the teal selection divider and black text in the Persian-digit medium face (the font
 * that Manage loads as Operations.sans_fa_medium). The wheel's divider and paint are private
 * NumberPicker fields, reached through reflection; if a field is missing nothing changes.
 */
final class PickerStyle {

    private static Typeface typeface;

    private PickerStyle() {
    }

    static void apply(Context context, NumberPicker picker) {
        // Loaded once and kept for every picker, from the assets of the first context passed in.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "font/IRANSansMobile(FaNum)_Medium.ttf");
        }
        try {
            // These are private NumberPicker field names. If one is missing, the exception is
            // logged and the wheel keeps its own divider and paint.
            Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(picker, new ColorDrawable(0xFF0DB5A8));
            Field wheelPaint = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            wheelPaint.setAccessible(true);
            ((Paint) wheelPaint.get(picker)).setTypeface(typeface);
            ((Paint) wheelPaint.get(picker)).setColor(0xFF000000);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The EditText child is the picker's typing field, styled here to match the wheel.
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                ((EditText) picker.getChildAt(i)).setTypeface(typeface);
                ((EditText) picker.getChildAt(i)).setTextColor(0xFF000000);
            }
        }
        // Redraws, so the new paint and divider take effect at once.
        picker.invalidate();
    }

    /**
     * Years from a century before thisYear to ten years after it, showing thisYear.
     */
    static void setYears(NumberPicker picker, int thisYear) {
        // For thisYear Y the wheel spans Y - 100 to Y + 10, 111 values. Min and max come before
        // the value, since setValue clamps to the range in force.
        picker.setMinValue(thisYear - 100);
        picker.setMaxValue(thisYear + 10);
        picker.setValue(thisYear);
        // Without wrap, the oldest and newest years are hard ends.
        picker.setWrapSelectorWheel(false);
    }
}
