package com.example.m3000j.chitvabiz.chitva_GUI.Picker.util;

import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.GregorianDate;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A GregorianCalendar that also reads and writes its date as a Jalali (Persian) date. The Jalali
 * fields are worked out from the Gregorian ones whenever they are read, so set, add and the
 * other Calendar methods keep both in step. A new instance holds the current time.
 */
public class PersianCalendar extends GregorianCalendar {

    public static final String[] monthNames = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    // Saturday first, as the Persian week starts.
    public static final String[] weekDayNames = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه",
            "چهارشنبه", "پنجشنبه", "جمعه"};

    public PersianCalendar() {
        super();
    }

    /**
     * Month and day count from 1. The time of day is kept.
     */
    public void setPersianDate(int year, int month, int day) {
        // Calendar's MONTH counts from 0, hence the -1 here and the +1 in getPersianDate. set
        // leaves the hour, minute and second alone.
        GregorianDate date = PersianCalendarUtils.jalaliToGregorian(year, month, day);
        set(date.getYear(), date.getMonth() - 1, date.getDay());
    }

    /**
     * The conversion runs afresh on every call, so each getter below converts the whole date.
     */
    private int[] getPersianDate() {
        return PersianCalendarUtils.gregorianToJalali(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
    }

    public int getPersianYear() {
        return getPersianDate()[0];
    }

    /**
     * From 1 (Farvardin) to 12 (Esfand).
     */
    public int getPersianMonth() {
        return getPersianDate()[1];
    }

    public int getPersianDay() {
        return getPersianDate()[2];
    }

    public String getPersianMonthName() {
        return monthNames[getPersianMonth() - 1];
    }

    public String getPersianWeekDayName() {
        // Calendar.SATURDAY is 7 and SUNDAY is 1, so % 7 puts Saturday at 0.
        return weekDayNames[get(DAY_OF_WEEK) % 7];
    }

    /**
     * Adds amount of a Calendar field. YEAR and MONTH count Jalali years and months, keeping the
     * day unless the new month is shorter; other fields add as Calendar.add does (DAY_OF_WEEK and
     * DAY_OF_MONTH add days).
     */
    public void addPersianDate(int field, int amount) {
        if (field == YEAR || field == MONTH) {
            int[] date = getPersianDate();
            // Total months since year 0. Esfand 1402 plus one month is 1402*12 + 11 + 1 = 16836,
            // which splits into year 1403 and month 1.
            int months = date[0] * 12 + date[1] - 1 + (field == YEAR ? amount * 12 : amount);
            // floorDiv and floorMod keep the split right if the total goes below zero.
            int year = Math.floorDiv(months, 12);
            int month = Math.floorMod(months, 12) + 1;
            // The day is clipped to the length of the target month, so 31 Shahrivar plus one month
            // becomes 30 Mehr.
            setPersianDate(year, month, Math.min(date[2], PersianCalendarUtils.getMonthLength(year, month)));
        } else {
            add(field, amount);
        }
    }

    /**
     * The Jalali date as yyyyMMdd, the form dates take in request URLs.
     */
    @Override
    public String toString() {
        int[] date = getPersianDate();
        // Locale.US keeps ASCII digits; a Persian default locale would format %d with Persian
        // digits.
        return String.format(Locale.US, "%04d%02d%02d", date[0], date[1], date[2]);
    }
}
