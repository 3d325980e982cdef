package com.example.m3000j.chitvabiz.chitva_GUI.Picker.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.GregorianDate;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.JalaliCalendar;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Checks the Jalali-Gregorian conversions against the app's leap-year table, against fixed date
 * pairs, and day by day across two centuries.
 */
public class PersianCalendarUtilsTest {

    // Operations.leapYears (galritro_Operation/Operations.java), the app's own table.
    private static final int[] OPERATIONS_LEAP_YEARS = {1210, 1214, 1218, 1222, 1226, 1230, 1234,
            1238, 1243, 1247, 1251, 1255, 1259, 1263, 1267, 1271, 1276, 1280, 1284, 1288, 1292, 1296,
            1300, 1304, 1309, 1313, 1317, 1321, 1325, 1329, 1333, 1337, 1342, 1346, 1350, 1354, 1358,
            1362, 1366, 1370, 1375, 1379, 1383, 1387, 1391, 1395, 1399, 1403, 1408, 1412, 1416, 1420,
            1424, 1428, 1432, 1436, 1441, 1445, 1449, 1453, 1457, 1461, 1465, 1469, 1474, 1478, 1482,
            1486, 1490, 1494, 1498};

    /**
     * Checks both directions of one date pair. Months are 1-based on both sides, and each failure
     * message names the date.
     */
    private static void assertJalali(int jy, int jm, int jd, int gy, int gm, int gd) {
        assertArrayEquals(jy + "/" + jm + "/" + jd, new int[]{jy, jm, jd},
                PersianCalendarUtils.gregorianToJalali(gy, gm, gd));
        GregorianDate g = PersianCalendarUtils.jalaliToGregorian(jy, jm, jd);
        assertArrayEquals(gy + "-" + gm + "-" + gd, new int[]{gy, gm, gd},
                new int[]{g.getYear(), g.getMonth(), g.getDay()});
    }

    @Test
    public void leapYearsMatchOperationsTable() {
        // The range is exactly the span of the table, so every year in it must be in the table or
        // be common.
        for (int year = 1210; year <= 1498; year++) {
            // binarySearch needs the table in ascending order, which it is.
            boolean inTable = Arrays.binarySearch(OPERATIONS_LEAP_YEARS, year) >= 0;
            assertEquals("year " + year, inTable, PersianCalendarUtils.isPersianLeapYear(year));
            // Esfand has 30 days in a leap year and 29 otherwise.
            assertEquals("Esfand " + year, inTable ? 30 : 29, PersianCalendarUtils.getMonthLength(year, 12));
        }
    }

    @Test
    public void nowruzAndYearEndsConvertBothWays() {
        // Each pair at a year's turn checks that Esfand's length moves Nowruz to the right
        // Gregorian day.
        assertJalali(1399, 1, 1, 2020, 3, 20);
        assertJalali(1399, 12, 30, 2021, 3, 20); // leap Esfand
        assertJalali(1400, 1, 1, 2021, 3, 21);
        assertJalali(1402, 12, 29, 2024, 3, 19); // common Esfand
        assertJalali(1403, 1, 1, 2024, 3, 20);
        assertJalali(1403, 12, 30, 2025, 3, 20);
        assertJalali(1404, 1, 1, 2025, 3, 21);
        assertJalali(1408, 12, 30, 2030, 3, 20);
        assertJalali(1409, 1, 1, 2030, 3, 21);
    }

    @Test
    public void monthEndsConvertBothWays() {
        assertJalali(1403, 6, 31, 2024, 9, 21);
        assertJalali(1403, 7, 1, 2024, 9, 22);
        assertJalali(1403, 10, 11, 2024, 12, 31); // Gregorian year end
        assertJalali(1403, 10, 12, 2025, 1, 1);
        assertJalali(1402, 12, 10, 2024, 2, 29); // Gregorian leap day
        assertJalali(1370, 5, 9, 1991, 7, 31);
    }

    @Test
    public void everyDayRoundTripsAndFollowsTheDayBefore() {
        // Starts one day before the loop, so each day can be checked as the successor of the one
        // before it.
        int[] previous = PersianCalendarUtils.jdnToJalali(PersianCalendarUtils.gregorianToJdn(1900, 1, 1));
        for (int jdn = PersianCalendarUtils.gregorianToJdn(1900, 1, 2);
             jdn <= PersianCalendarUtils.gregorianToJdn(2100, 1, 1); jdn++) {
            int[] date = PersianCalendarUtils.jdnToJalali(jdn);
            assertEquals(jdn, PersianCalendarUtils.jalaliToJdn(date[0], date[1], date[2]));
            boolean monthEnded = previous[2] == PersianCalendarUtils.getMonthLength(previous[0], previous[1]);
            // The successor is the next day, or the 1st of the next month at a month's end, or 1
            // Farvardin of the next year after Esfand.
            int[] expected = !monthEnded ? new int[]{previous[0], previous[1], previous[2] + 1}
                    : previous[1] < 12 ? new int[]{previous[0], previous[1] + 1, 1}
                    : new int[]{previous[0] + 1, 1, 1};
            assertArrayEquals(expected, date);
            GregorianDate g = PersianCalendarUtils.jdnToGregorian(jdn);
            assertEquals(jdn, PersianCalendarUtils.gregorianToJdn(g.getYear(), g.getMonth(), g.getDay()));
            previous = date;
        }
    }

    @Test
    public void dayOfWeekCountsFromSaturday() {
        JalaliCalendar jalali = new JalaliCalendar();
        jalali.set(1403, 1, 1); // Wednesday 20 March 2024
        // Days count from Saturday = 0 to Friday = 6, so Wednesday is 4.
        assertEquals(4, jalali.getDayOfWeek());
        jalali.set(1402, 12, 26); // Saturday 16 March 2024
        assertEquals(0, jalali.getDayOfWeek());
        jalali.set(1403, 1, 3); // Friday 22 March 2024
        assertEquals(6, jalali.getDayOfWeek());
        jalali.set(1403, 12, 30); // Thursday 20 March 2025
        assertEquals(5, jalali.getDayOfWeek());
    }

    @Test
    public void newJalaliCalendarAndPersianCalendarHoldToday() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        int[] today = PersianCalendarUtils.gregorianToJalali(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        JalaliCalendar jalali = new JalaliCalendar();
        assertArrayEquals(today, new int[]{jalali.getYear(), jalali.getMonth(), jalali.getDay()});
        PersianCalendar persian = new PersianCalendar();
        assertArrayEquals(today, new int[]{persian.getPersianYear(), persian.getPersianMonth(), persian.getPersianDay()});
    }

    @Test
    public void persianCalendarFollowsGregorianFields() {
        PersianCalendar calendar = new PersianCalendar();
        calendar.set(2024, Calendar.MARCH, 19); // zero-based month, as FilterClients passes it
        assertEquals("14021229", calendar.toString());
        assertEquals("اسفند", calendar.getPersianMonthName());
        // One DAY_OF_WEEK step moves one day: 29 Esfand 1402 becomes 1 Farvardin 1403.
        calendar.addPersianDate(Calendar.DAY_OF_WEEK, 1);
        assertEquals("14030101", calendar.toString());
        assertEquals("چهارشنبه", calendar.getPersianWeekDayName());
        calendar.setPersianDate(1403, 1, 1);
        // Four days before Wednesday is Saturday.
        calendar.addPersianDate(Calendar.DAY_OF_WEEK, -4);
        assertEquals("شنبه", calendar.getPersianWeekDayName());
        calendar.setPersianDate(1403, 12, 30);
        // 30 Esfand 1403 (leap) plus a year falls in common 1404, so the day is clamped to 29.
        calendar.addPersianDate(Calendar.YEAR, 1);
        assertEquals("14041229", calendar.toString());
        calendar.setPersianDate(1403, 6, 31);
        calendar.addPersianDate(Calendar.MONTH, -7); // into Bahman 1402, 30 days
        assertEquals("14021130", calendar.toString());
    }
}
