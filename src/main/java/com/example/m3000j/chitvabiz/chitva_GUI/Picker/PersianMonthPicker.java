package com.example.m3000j.chitvabiz.chitva_GUI.Picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendar;

/**
 * Year and month wheels of the Jalali calendar. The value of monthNumberPicker is the month, 1
 * (Farvardin) to 12 (Esfand), shown by name. It opens on this month.
 */
public class PersianMonthPicker extends LinearLayout {

    public NumberPicker yearNumberPicker;
    public NumberPicker monthNumberPicker;

    public PersianMonthPicker(Context context) {
        this(context, null);
    }

    public PersianMonthPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersianMonthPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picker_persian_month, this);

        yearNumberPicker = (NumberPicker) findViewById(R.id.yearNumberPicker);
        monthNumberPicker = (NumberPicker) findViewById(R.id.monthNumberPicker);
        PickerStyle.apply(context, yearNumberPicker);
        PickerStyle.apply(context, monthNumberPicker);

        PersianCalendar today = new PersianCalendar();
        // setYears also moves the wheel to this year.
        PickerStyle.setYears(yearNumberPicker, today.getPersianYear());
        monthNumberPicker.setMinValue(1);
        monthNumberPicker.setMaxValue(12);
        // Names replace the numbers 1 to 12 on screen only; getValue still returns the month
        // number.
        monthNumberPicker.setDisplayedValues(PersianCalendar.monthNames);
        // Set after min and max, since setValue clamps to the range in force.
        monthNumberPicker.setValue(today.getPersianMonth());
    }
}
