package com.example.m3000j.chitvabiz.chitva_GUI.Picker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendarUtils;

/**
 * Year, month and day wheels for a Jalali date. It opens on today; the day wheel always ends at
 * the length of the chosen month (Esfand has 30 days only in a leap year).
 */
public class PersianDatePicker extends LinearLayout {

    private final NumberPicker yearNumberPicker;
    private final NumberPicker monthNumberPicker;
    private final NumberPicker dayNumberPicker;

    /**
     * Interface to listen for changes of the date
     */
    public interface OnDateChangedListener {

        void onDateChanged(int newYear, int newMonth, int newDay);
    }

    public PersianDatePicker(Context context) {
        this(context, null);
    }

    public PersianDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersianDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picker_persian_date, this);

        yearNumberPicker = (NumberPicker) findViewById(R.id.yearNumberPicker);
        monthNumberPicker = (NumberPicker) findViewById(R.id.monthNumberPicker);
        dayNumberPicker = (NumberPicker) findViewById(R.id.dayNumberPicker);
        PickerStyle.apply(context, yearNumberPicker);
        PickerStyle.apply(context, monthNumberPicker);
        PickerStyle.apply(context, dayNumberPicker);

        PersianCalendar today = new PersianCalendar();
        PickerStyle.setYears(yearNumberPicker, today.getPersianYear());
        monthNumberPicker.setMinValue(1);
        monthNumberPicker.setMaxValue(12);
        monthNumberPicker.setDisplayedValues(PersianCalendar.monthNames);
        // The day's maximum is set by updateDayRange, from the year and month shown.
        dayNumberPicker.setMinValue(1);

        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Runs for changes of either wheel, so the day range follows both the month and
                // the year (a leap year gives Esfand 30 days).
                updateDayRange();
            }
        };
        yearNumberPicker.setOnValueChangedListener(monthLength);
        monthNumberPicker.setOnValueChangedListener(monthLength);
        // Runs last, once ranges and listeners exist, so today's day fits its month's range.
        setDisplayPersianDate(today);
    }

    /**
     * NumberPicker calls its listener only for user scrolls, so any setValue on the year or month
     * must be followed by a call here.
     */
    private void updateDayRange() {
        // setMaxValue moves the day back to the new month's last day when it was past it.
        dayNumberPicker.setMaxValue(PersianCalendarUtils.getMonthLength(yearNumberPicker.getValue(),
                monthNumberPicker.getValue()));
    }

    /**
     * Shows the Jalali date of persianCalendar. A year outside the wheel's range shows as its
     * nearest end.
     */
    public void setDisplayPersianDate(PersianCalendar persianCalendar) {
        yearNumberPicker.setValue(persianCalendar.getPersianYear());
        monthNumberPicker.setValue(persianCalendar.getPersianMonth());
        // setValue fires no listener, so the day range is fixed here, before the day is set.
        // Otherwise day 31 could be cut to the previous month's maximum.
        updateDayRange();
        dayNumberPicker.setValue(persianCalendar.getPersianDay());
    }

    /**
     * A new PersianCalendar on the shown date, so the caller may change it freely.
     */
    public PersianCalendar getDisplayPersianDate() {
        PersianCalendar persianCalendar = new PersianCalendar();
        // The wheels keep the day within the chosen month's length.
        persianCalendar.setPersianDate(yearNumberPicker.getValue(), monthNumberPicker.getValue(),
                dayNumberPicker.getValue());
        return persianCalendar;
    }

    /**
     * The saved state of the Persian pickers: the superclass state, wrapped.
     */
    public static class SavedState extends BaseSavedState {

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
