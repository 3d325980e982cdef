package com.example.m3000j.chitvabiz.chitva_GUI.Picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.JalaliCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendarUtils;

/**
 * Year and week wheels of the Jalali calendar. Weeks run from Saturday to Friday; week 1 is the
 * one that holds 1 Farvardin, so a year spans 53 or 54 weeks. It opens on this week.
 */
public class PersianWeekPicker extends LinearLayout {

    public NumberPicker yearNumberPicker;
    public NumberPicker weekNumberPicker;

    public PersianWeekPicker(Context context) {
        this(context, null);
    }

    public PersianWeekPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersianWeekPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picker_persian_week, this);

        yearNumberPicker = (NumberPicker) findViewById(R.id.yearNumberPicker);
        weekNumberPicker = (NumberPicker) findViewById(R.id.weekNumberPicker);
        PickerStyle.apply(context, yearNumberPicker);
        PickerStyle.apply(context, weekNumberPicker);

        JalaliCalendar today = new JalaliCalendar();
        PickerStyle.setYears(yearNumberPicker, today.getYear());
        weekNumberPicker.setMinValue(1);
        // Without wrap, scrolling past the last week stops there rather than jumping to week 1.
        weekNumberPicker.setWrapSelectorWheel(false);
        // The range comes first, because setValue clamps to the maximum in force.
        updateWeekRange();
        // Days since 1 Farvardin, counted from 0: 1 Farvardin gives 0 and 3 Farvardin gives 2.
        int dayOfYear = PersianCalendarUtils.jalaliToJdn(today.getYear(), today.getMonth(), today.getDay())
                - PersianCalendarUtils.jalaliToJdn(today.getYear(), 1, 1);
        // With 1 Farvardin on weekday 2 and dayOfYear 10, this gives (2 + 10) / 7 + 1 = 2.
        weekNumberPicker.setValue((firstDayOfWeek(today.getYear()) + dayOfYear) / 7 + 1);

        yearNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The week keeps its number and is cut to the new year's maximum if it is past it.
                updateWeekRange();
            }
        });
    }

    private static int firstDayOfWeek(int year) {
        JalaliCalendar nowruz = new JalaliCalendar();
        nowruz.set(year, 1, 1);
        return nowruz.getDayOfWeek();
    }

    private void updateWeekRange() {
        int year = yearNumberPicker.getValue();
        int days = PersianCalendarUtils.isPersianLeapYear(year) ? 366 : 365;
        // The number of weeks the year touches, rounded up. First weekday 6 with 366 days gives (6
        // + 366 + 6) / 7 = 54; first weekday 0 with 365 days gives 53.
        weekNumberPicker.setMaxValue((firstDayOfWeek(year) + days + 6) / 7);
    }
}
