package com.example.m3000j.chitvabiz.chitva_GUI.Picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendar;

/**
 * A wheel of Jalali years; the value of yearNumberPicker is the year. It opens on this year.
 */
public class PersianYearPicker extends LinearLayout {

    public NumberPicker yearNumberPicker;

    public PersianYearPicker(Context context) {
        this(context, null);
    }

    public PersianYearPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersianYearPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picker_persian_year, this);

        yearNumberPicker = (NumberPicker) findViewById(R.id.yearNumberPicker);
        PickerStyle.apply(context, yearNumberPicker);
        // The value is the year itself, from a century back to ten years ahead.
        PickerStyle.setYears(yearNumberPicker, new PersianCalendar().getPersianYear());
    }
}
