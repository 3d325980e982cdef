package com.example.m3000j.chitvabiz.chitva_GUI.Picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.example.m3000j.chitvabiz.R;

import java.util.Calendar;

/**
 * Hour and minute wheels. The value of hourNumberPicker is the hour, 0 to 23. minuteNumberPicker
 * steps in quarter hours: its value is an index 0 to 3 and its displayed values are the minutes
 * "00", "15", "30" and "45". It opens on the current time, rounded down to the quarter hour.
 */
public class GalritroTimePicker extends LinearLayout {

    public NumberPicker hourNumberPicker;
    public NumberPicker minuteNumberPicker;

    public GalritroTimePicker(Context context) {
        this(context, null);
    }

    public GalritroTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalritroTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        // Hours stay left of minutes in a right-to-left layout too.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picker_time, this);

        hourNumberPicker = (NumberPicker) findViewById(R.id.hourNumberPicker);
        minuteNumberPicker = (NumberPicker) findViewById(R.id.minuteNumberPicker);
        PickerStyle.apply(context, hourNumberPicker);
        PickerStyle.apply(context, minuteNumberPicker);

        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            // Labels are two digits: 7 shows as "07".
            hours[i] = (i < 10 ? "0" : "") + i;
        }
        hourNumberPicker.setMinValue(0);
        hourNumberPicker.setMaxValue(hours.length - 1);
        hourNumberPicker.setDisplayedValues(hours);
        minuteNumberPicker.setMinValue(0);
        minuteNumberPicker.setMaxValue(3);
        // Four labels for values 0 to 3. The displayed values must cover every value from min to
        // max.
        minuteNumberPicker.setDisplayedValues(new String[]{"00", "15", "30", "45"});

        Calendar now = Calendar.getInstance();
        hourNumberPicker.setValue(now.get(Calendar.HOUR_OF_DAY));
        // Integer division rounds down: a time of 14:52 opens on 14 and index 3, shown as "45".
        minuteNumberPicker.setValue(now.get(Calendar.MINUTE) / 15);
    }

    /**
     * The chosen minute, 0, 15, 30 or 45.
     */
    public int getMinutes() {
        // The label is the minute itself, so index 2 gives "30", parsed to 30. The labels must
        // stay numeric for this to work.
        return Integer.parseInt(minuteNumberPicker.getDisplayedValues()[minuteNumberPicker.getValue()]);
    }
}
