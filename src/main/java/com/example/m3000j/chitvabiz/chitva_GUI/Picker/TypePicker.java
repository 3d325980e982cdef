package com.example.m3000j.chitvabiz.chitva_GUI.Picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.example.m3000j.chitvabiz.R;

/**
 * A single wheel of choices. Screens that pick from their own list fill dayNumberPicker with
 * setDisplayedValues and setMaxValue and read its value as the index. As the period picker of the
 * reports (a listener set with setOnTypeChangedListener) it lists day, week, month and year and
 * reports the chosen index 0 to 3. The wheel starts empty, so a list of any length can be set.
 */
public class TypePicker extends LinearLayout {

    public NumberPicker dayNumberPicker;

    public interface OnTypeChangedListener {

        void onTypeChanged(int type);
    }

    public TypePicker(Context context) {
        this(context, null);
    }

    public TypePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picker_type, this);

        dayNumberPicker = (NumberPicker) findViewById(R.id.typeNumberPicker);
        PickerStyle.apply(context, dayNumberPicker);
        // Wrapping is off, so the wheel stops at its first and last entries instead of cycling
        // round.
        dayNumberPicker.setWrapSelectorWheel(false);
    }

    /**
     * Each call puts back the four period labels and replaces the previous listener, so only the
     * latest listener hears changes.
     */
    public void setOnTypeChangedListener(final OnTypeChangedListener listener) {
        String[] types = {"روزانه", "هفتگی", "ماهانه", "سالانه"};
        // The labels go in before the range grows, so every value in range has a label.
        dayNumberPicker.setDisplayedValues(types);
        dayNumberPicker.setMinValue(0);
        // The range is 0 to 3, one value per label, and the value doubles as the period index.
        dayNumberPicker.setMaxValue(types.length - 1);
        dayNumberPicker.setWrapSelectorWheel(false);
        dayNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal is the index into types, so 0 is daily and 3 is yearly.
                listener.onTypeChanged(newVal);
            }
        });
    }
}
