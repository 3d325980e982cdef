package com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date;

import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendarUtils;

import java.util.Calendar;

/**
 * A Jalali (Persian) date for weekday arithmetic. Plain Java with no Android classes, so the
 * replacement server can use it too. A new instance holds today's date.
 */
public class JalaliCalendar {
    private int year;
    private int month;
    private int day;

    public JalaliCalendar() {
        // Today in the device's default time zone.
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1 for the 1-based month the conversion takes.
        int[] jalali = PersianCalendarUtils.gregorianToJalali(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        set(jalali[0], jalali[1], jalali[2]);
    }

    /**
     * Month and day count from 1.
     */
    public void set(int year, int month, int day) {
        // No range check: the fields are stored as given and used as they are by getDayOfWeek.
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Day of the Persian week counted from 0: Saturday is 0 and Friday is 6, the index of
     * Operations.getDayOfWeekName and of the first column of the calendar grids. The server's
     * dayOfWeek is this value plus one.
     */
    public int getDayOfWeek() {
        // Julian Day Number 0 was a Monday, so adding 2 puts Saturday at 0.
        return (PersianCalendarUtils.jalaliToJdn(year, month, day) + 2) % 7;
    }
}
