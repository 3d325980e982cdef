package com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date;

/**
 * A Gregorian calendar date (month and day counted from 1), as built by the Julian Day Number
 * conversions of Operations and PersianCalendarUtils.
 */
public class GregorianDate {
    private final int year;
    private final int month;
    private final int day;

    /**
     * Values are stored as given, with no range check.
     */
    public GregorianDate(int year, int month, int day) {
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
}
