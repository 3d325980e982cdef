package com.example.m3000j.chitvabiz.chitva_GUI.Picker.util;

import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.GregorianDate;

/**
 * Jalali (Persian) calendar arithmetic through Julian Day Numbers, with the leap years of the
 * 33-year rule and its break years (the same rule as Operations.JalCal). Plain Java.
 */
public class PersianCalendarUtils {

    // Jalali years at which the 33-year leap cycle is re-started.
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /**
     * Returns {leap, march}: leap is the number of years since the last leap year (0 for a leap
     * year), and march is the day of March (in Gregorian year jy + 621) on which jy starts.
     */
    private static int[] jalCal(int jy) {
        // The Gregorian year in which Jalali year jy begins, since Nowruz falls in March.
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        // Walks the break table up to the period that holds jy. Each whole period adds 8 leap
        // years per full 33 years, plus one per 4 years left over.
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = jy - jp;
        // Adds the leap years within the current period, up to jy.
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ++;
        }
        // The March day follows the gap between the Jalali and Gregorian leap days counted so far.
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        // Java's % keeps the sign, so (n + 1) % 33 == 0 gives -1 here; that case is set to 4.
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, march};
    }

    public static boolean isPersianLeapYear(int year) {
        return jalCal(year)[0] == 0;
    }

    /**
     * Months 1 to 6 have 31 days, 7 to 11 have 30, and month 12 has 30 in a leap year, else 29.
     */
    public static int getMonthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return isPersianLeapYear(year) ? 30 : 29;
    }

    public static int gregorianToJdn(int year, int month, int day) {
        // (month - 8) / 6 is -1 for January and February and 0 otherwise, so those two months
        // count with the previous year and the day count runs from March.
        int d = (year + (month - 8) / 6 + 100100) * 1461 / 4
                + (153 * ((month + 9) % 12) + 2) / 5
                + day - 34840408;
        return d - (year + 100100 + (month - 8) / 6) / 100 * 3 / 4 + 752;
    }

    public static GregorianDate jdnToGregorian(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = j % 1461 / 4 * 5 + 308;
        int day = i % 153 / 5 + 1;
        int month = i / 153 % 12 + 1;
        int year = j / 1461 - 100100 + (8 - month) / 6;
        return new GregorianDate(year, month, day);
    }

    /**
     * A day past the month's end counts on into the following days.
     */
    public static int jalaliToJdn(int year, int month, int day) {
        // Days from Nowruz: six 31-day months, then 30-day ones. Month 8, day 1 is 7*31 - 1 + 0 =
        // 216 days on.
        return gregorianToJdn(year + 621, 3, jalCal(year)[1])
                + (month - 1) * 31 - month / 7 * (month - 7) + day - 1;
    }

    /**
     * Returns {year, month, day}.
     */
    public static int[] jdnToJalali(int jdn) {
        int gy = jdnToGregorian(jdn).getYear();
        // gy - 621 is the Jalali year whose Nowruz falls in March of gy; dates before that Nowruz
        // belong to the year before.
        int jy = gy - 621;
        int[] cal = jalCal(jy);
        int k = jdn - gregorianToJdn(gy, 3, cal[1]);
        if (k >= 0) {
            // k from 0 to 185 lies within the six 31-day months.
            if (k <= 185) {
                return new int[]{jy, 1 + k / 31, k % 31 + 1};
            }
            k -= 186;
        } else {
            // Before Nowruz of gy: the last months of the previous Jalali year.
            jy--;
            k += 179;
            // cal[0] == 1 means the year before jy was a leap year, so its last month has a 30th
            // day. k = -1, the day before Nowruz, gives 12/29, or 12/30 after a leap year.
            if (cal[0] == 1) {
                k++;
            }
        }
        return new int[]{jy, 7 + k / 30, k % 30 + 1};
    }

    public static GregorianDate jalaliToGregorian(int year, int month, int day) {
        return jdnToGregorian(jalaliToJdn(year, month, day));
    }

    /**
     * Returns {year, month, day}.
     */
    public static int[] gregorianToJalali(int year, int month, int day) {
        return jdnToJalali(gregorianToJdn(year, month, day));
    }
}
