/*
 * Shows a single NumberPicker wheel of Persian-calendar days, each labelled with weekday, day
 * number and month name, starting with one month and growing by a whole month whenever the user
 * scrolls to either end. The labels in dayValues and the dates in dayList are kept as parallel
 * lists, so a wheel index means the same day in both, and getDisplayDate reads the date back by
 * that index. The month offsets minMonth/maxMonth and year offsets minYear/maxYear count how far
 * the list has grown backward and forward from the anchor nowShamsi. init() rebuilds everything
 * from nowShamsi, so setDisplayDate must set the anchor before calling it.
 */
package com.example.m3000j.chitvabiz.chitva_GUI.Picker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.JalaliCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendarUtils;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

/**
 * Compound view whose constructor inflates the wheel, styles it through reflection and then fills
 * it with the anchor month.
 */
public class PersianDayPicker extends LinearLayout {

    //Listener that notifies when the date has changed.
    private PersianDatePicker.OnDateChangedListener mListener;
    /**
     * The only wheel; its minimum stays at 0, so its value is directly an index into dayValues and
     * dayList.
     */
    public NumberPicker dayNumberPicker = null;
    /**
     * Years stepped back; raised each time a prepended month is month 12, so nowShamsi year minus
     * this is the year of the earliest loaded month.
     */
    private int minYear = 0;
    /**
     * Years stepped forward; raised each time an appended month is month 1.
     */
    private int maxYear = 0;
    /**
     * Count of months already prepended before the anchor month; the next month to prepend is
     * derived from it.
     */
    private int minMonth = 0;
    /**
     * Count of months already appended after the anchor month; the next month to append is derived
     * from it.
     */
    private int maxMonth = 0;
    /**
     * Wheel labels, same length and order as dayList.
     */
    ArrayList<String> dayValues = new ArrayList<String>();
    /**
     * Date behind each wheel label, chronological from the earliest loaded day.
     */
    ArrayList<Operations.YearMonthDate> dayList = new ArrayList<Operations.YearMonthDate>();
    /**
     * Reused scratch calendar, set to each day in turn only to read its weekday.
     */
    JalaliCalendar jalaliCalendar = new JalaliCalendar();
    private int yearRange;
    /**
     * Anchor date; null until init() fills it with today, or set by setDisplayDate to a chosen
     * date.
     */
    Operations.YearMonthDate nowShamsi;
    AttributeSet attrs;
    int defStyle;
    Context context;

    public PersianDayPicker(Context context) {
        // Passes -1 as defStyle on to the three-argument constructor.
        this(context, null, -1);
    }

    public PersianDayPicker(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Order matters here: the layout must be inflated before findViewById can find the wheel, and
     * the wheel must exist before styling and init() touch it.
     */
    public PersianDayPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        this.defStyle = defStyle;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view, so the wheel becomes a child of this layout.
        inflater.inflate(R.layout.persian_day_picker, this);

        dayNumberPicker = (NumberPicker) findViewById(R.id.dayNumberPicker);

        // Divider and text styling use reflection on NumberPicker internals; if a field is missing
        // the wheel keeps its default look.
        setDividerColor(dayNumberPicker, 0xFF0DB5A8);
        setNumberPickerTextColor(dayNumberPicker, 0xFF000000);
        init();
    }

    /**
     * Collapses the wheel to exactly one entry for the given date, so getDisplayDate then returns
     * that date. Displayed values are cleared before the range is shrunk to 0..0 and the
     * one-element array is set after, so the array length always covers the range. dayValues is
     * left as it was; only dayList is reduced to the single date.
     */
    public void updatePickerValues(Operations.YearMonthDate date) {
        dayNumberPicker.setDisplayedValues(null);
        dayNumberPicker.setMinValue(0);
        dayNumberPicker.setMaxValue(0);
        dayNumberPicker.setWrapSelectorWheel(false);
        String[] x = new String[1];
        // PersianCalendar is used here only to get the weekday name for the given year, month and
        // day.
        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setPersianDate(date.getYear(), date.getMonth(), date.getDate());
        x[0] = persianCalendar.getPersianWeekDayName() + " " + date.getDate() + " " + Operations.getMonthName(date.getMonth());
        dayNumberPicker.setDisplayedValues(x);
        dayList.clear();
        dayList.add(date);
    }

    private void init() {
        // Today's Gregorian date from java.util.Date, whose year counts from 1900 and month from
        // 0, hence the +1900 and +1 below.
        Date d = new Date();
        // First call (from the constructor) anchors on today; later calls come from
        // setDisplayDate, where the anchor is already set, so the lists and offsets are reset
        // instead.
        if (nowShamsi == null) {
            nowShamsi = Operations.GregorianToPersian(d.getYear() + 1900, d.getMonth() + 1, d.getDate());
        } else {
            dayValues.clear();
            dayList.clear();
            minMonth = 0;
            maxMonth = 0;
            minYear = 0;
            maxYear = 0;
        }
        // Today in Persian form, used only to decide which entry gets the fixed today label.
        Operations.YearMonthDate ymd = Operations.GregorianToPersian(d.getYear() + 1900, d.getMonth() + 1, d.getDate());
        // Month length rule: months 1 to 6 have 31 days, 7 to 11 have 30, and month 12 has 30 in a
        // leap year and 29 otherwise. For example, anchor month 8 fills 30 entries.
        if (nowShamsi.getMonth() <= 6) {
            for (int i = 1; i <= 31; i++) {
                // The fixed label replaces the weekday text only when day, month and year all
                // match today; other days get weekday, day number and month name.
                if (i == ymd.getDate() && nowShamsi.getMonth() == ymd.getMonth() && nowShamsi.getYear() == ymd.getYear()) {
                    dayValues.add("امروز");
                } else {
                    jalaliCalendar.set(nowShamsi.getYear(), nowShamsi.getMonth(), i);
                    int day = jalaliCalendar.getDayOfWeek();
                    dayValues.add(Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(nowShamsi.getMonth()));
                }
                // dayList grows in lockstep with dayValues so both share indices.
                dayList.add(new Operations.YearMonthDate(nowShamsi.getYear(), nowShamsi.getMonth(), i));
            }
        } else if (nowShamsi.getMonth() < 12) {
            for (int i = 1; i <= 30; i++) {
                if (i == ymd.getDate() && nowShamsi.getMonth() == ymd.getMonth() && nowShamsi.getYear() == ymd.getYear()) {
                    dayValues.add("امروز");
                } else {
                    jalaliCalendar.set(nowShamsi.getYear(), nowShamsi.getMonth(), i);
                    int day = jalaliCalendar.getDayOfWeek();
                    dayValues.add(Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(nowShamsi.getMonth()));
                }
                dayList.add(new Operations.YearMonthDate(nowShamsi.getYear(), nowShamsi.getMonth(), i));
            }
        } else {
            if (PersianCalendarUtils.isPersianLeapYear(nowShamsi.getYear())) {
                for (int i = 1; i <= 30; i++) {
                    if (i == ymd.getDate() && nowShamsi.getMonth() == ymd.getMonth() && nowShamsi.getYear() == ymd.getYear()) {
                        dayValues.add("امروز");
                    } else {
                        jalaliCalendar.set(nowShamsi.getYear(), nowShamsi.getMonth(), i);
                        int day = jalaliCalendar.getDayOfWeek();
                        dayValues.add(Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(nowShamsi.getMonth()));
                    }
                    dayList.add(new Operations.YearMonthDate(nowShamsi.getYear(), nowShamsi.getMonth(), i));
                }
            } else {
                for (int i = 1; i <= 29; i++) {
                    if (i == ymd.getDate() && nowShamsi.getMonth() == ymd.getMonth() && nowShamsi.getYear() == ymd.getYear()) {
                        dayValues.add("امروز");
                    } else {
                        jalaliCalendar.set(nowShamsi.getYear(), nowShamsi.getMonth(), i);
                        int day = jalaliCalendar.getDayOfWeek();
                        dayValues.add(Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(nowShamsi.getMonth()));
                    }
                    dayList.add(new Operations.YearMonthDate(nowShamsi.getYear(), nowShamsi.getMonth(), i));
                }
            }
        }
        // Displayed values are cleared before the new maximum is set, so the wheel never pairs the
        // new range with an older, shorter array.
        String[] df = new String[dayValues.size()];
        dayNumberPicker.setDisplayedValues(null);
        dayNumberPicker.setMaxValue(dayValues.size() - 1);
        dayNumberPicker.setDisplayedValues(dayValues.toArray(df));
        // Selects the anchor day; for example day 15 lands on index 14 because the month starts at
        // index 0.
        dayNumberPicker.setValue(nowShamsi.getDate() - 1);
        dayNumberPicker.setWrapSelectorWheel(false);
        // Reaching either end of the wheel loads the neighbouring month's days
        dayNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, final int oldVal, final int newVal) {
                // Scrolling onto the first entry prepends the previous month's days.
                if (newVal == 0) {
                    Date d = new Date();
                    int newN = 0;
                    Operations.YearMonthDate ymd = Operations.GregorianToPersian(d.getYear() + 1900, d.getMonth() + 1, d.getDate());
                    // Works out the month to prepend from the anchor month minus the months
                    // already prepended. For example anchor month 3 with minMonth 0 gives 2;
                    // anchor month 1 with minMonth 0 gives 0, so the else branch yields 12 - 0 =
                    // 12; anchor month 1 with minMonth 1 gives -1, yielding 12 - 1 = 11.
                    if (nowShamsi.getMonth() - minMonth - 1 > 0) {
                        newN = nowShamsi.getMonth() - minMonth - 1;
                    } else {
                        newN = 12 - Math.abs((nowShamsi.getMonth() - minMonth - 1) % 12);
                    }
                    // Month 12 means the list crosses back into the previous year, so the year
                    // offset grows before any dates are built.
                    if (newN == 12) {
                        minYear++;
                    }
                    if (newN <= 6) {
                        // Counts down and inserts at index 0 each time, so the prepended days end
                        // up in ascending order ahead of the existing ones.
                        for (int i = 31; i >= 1; i--) {
                            if (i == ymd.getDate() && newN == ymd.getMonth() && nowShamsi.getYear() - minYear == ymd.getYear()) {
                                dayValues.add(0, "امروز");
                            } else {
                                jalaliCalendar.set(nowShamsi.getYear() - minYear, newN, i);
                                int day = jalaliCalendar.getDayOfWeek();
                                dayValues.add(0, Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(newN));
                            }
                            dayList.add(0, new Operations.YearMonthDate(nowShamsi.getYear() - minYear, newN, i));
                        }
                        String[] df = new String[dayValues.size()];
                        // The larger array is set before the larger maximum, so the array always
                        // has at least as many labels as the range needs.
                        dayNumberPicker.setDisplayedValues(dayValues.toArray(df));
                        dayNumberPicker.setMaxValue(dayValues.size() - 1);
                        // All existing entries moved up by 31, so index 31 is the day that was at
                        // index 0 and the selection stays on the same date.
                        dayNumberPicker.setValue(31);
                        minMonth++;
                        dayNumberPicker.requestLayout();
                    } else {
                        // Leap test uses the year already adjusted by minYear, so a prepended
                        // month 12 is judged in its own year.
                        boolean isLeapYear = PersianCalendarUtils.isPersianLeapYear(nowShamsi.getYear() - minYear);
                        if (newN == 12) {

                            if (isLeapYear) {
                                for (int i = 30; i >= 1; i--) {
                                    if (i == ymd.getDate() && newN == ymd.getMonth() && nowShamsi.getYear() - minYear == ymd.getYear()) {
                                        dayValues.add(0, "امروز");
                                    } else {
                                        jalaliCalendar.set(nowShamsi.getYear() - minYear, newN, i);
                                        int day = jalaliCalendar.getDayOfWeek();
                                        dayValues.add(0, Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(newN));
                                    }
                                    dayList.add(0, new Operations.YearMonthDate(nowShamsi.getYear() - minYear, newN, i));
                                }
                                String[] df = new String[dayValues.size()];
                                dayNumberPicker.setDisplayedValues(dayValues.toArray(df));
                                dayNumberPicker.setMaxValue(dayValues.size() - 1);
                                // 30 days were inserted, so index 30 keeps the previously first
                                // day selected.
                                dayNumberPicker.setValue(30);
                                minMonth++;
                                dayNumberPicker.requestLayout();
                            } else {
                                for (int i = 29; i >= 1; i--) {
                                    if (i == ymd.getDate() && newN == ymd.getMonth() && nowShamsi.getYear() - minYear == ymd.getYear()) {
                                        dayValues.add(0, "امروز");
                                    } else {
                                        jalaliCalendar.set(nowShamsi.getYear() - minYear, newN, i);
                                        int day = jalaliCalendar.getDayOfWeek();
                                        dayValues.add(0, Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(newN));
                                    }
                                    dayList.add(0, new Operations.YearMonthDate(nowShamsi.getYear() - minYear, newN, i));
                                }
                                String[] df = new String[dayValues.size()];
                                dayNumberPicker.setDisplayedValues(dayValues.toArray(df));
                                dayNumberPicker.setMaxValue(dayValues.size() - 1);
                                // 29 days were inserted, so index 29 keeps the previously first
                                // day selected.
                                dayNumberPicker.setValue(29);
                                minMonth++;
                                dayNumberPicker.requestLayout();
                            }

                        } else {
                            for (int i = 30; i >= 1; i--) {
                                if (i == ymd.getDate() && newN == ymd.getMonth() && nowShamsi.getYear() - minYear == ymd.getYear()) {
                                    dayValues.add(0, "امروز");
                                } else {
                                    jalaliCalendar.set(nowShamsi.getYear() - minYear, newN, i);
                                    int day = jalaliCalendar.getDayOfWeek();
                                    dayValues.add(0, Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(newN));
                                }
                                dayList.add(0, new Operations.YearMonthDate(nowShamsi.getYear() - minYear, newN, i));
                            }
                            String[] df = new String[dayValues.size()];
                            dayNumberPicker.setDisplayedValues(dayValues.toArray(df));
                            dayNumberPicker.setMaxValue(dayValues.size() - 1);
                            dayNumberPicker.setValue(30);
                            minMonth++;
                            dayNumberPicker.requestLayout();
                        }
                    }

                }
                // Scrolling onto the last entry appends the following month's days; the size here
                // includes any days just prepended above.
                if (newVal == dayValues.size() - 1) {
                    Date d = new Date();
                    int newN = 0;
                    Operations.YearMonthDate ymd = Operations.GregorianToPersian(d.getYear() + 1900, d.getMonth() + 1, d.getDate());
                    // Works out the month to append from the anchor month plus one plus the months
                    // already appended, wrapping with % 12. For example anchor month 11 with
                    // maxMonth 0 gives 12; anchor month 12 with maxMonth 0 gives 13 % 12 = 1.
                    newN = ((nowShamsi.getMonth() + 1) + maxMonth) % 12;
                    // A remainder of 0 stands for month 12, since months here run from 1 to 12.
                    if (newN == 0)
                        newN = 12;
                    // Month 1 means the list crosses into the next year, so the year offset grows
                    // before any dates are built.
                    if (newN == 1) {
                        maxYear++;
                    }
                    if (newN <= 6) {
                        // Appended in ascending order at the end, keeping the lists chronological.
                        for (int i = 1; i <= 31; i++) {
                            if (i == ymd.getDate() && newN == ymd.getMonth() && nowShamsi.getYear() + maxYear == ymd.getYear()) {
                                dayValues.add("امروز");
                            } else {
                                jalaliCalendar.set(nowShamsi.getYear() + maxYear, newN, i);
                                int day = jalaliCalendar.getDayOfWeek();
                                dayValues.add(Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(newN));
                            }
                            dayList.add(new Operations.YearMonthDate(nowShamsi.getYear() + maxYear, newN, i));
                        }
                        String[] df = new String[dayValues.size()];
                        dayNumberPicker.setDisplayedValues(dayValues.toArray(df));
                        dayNumberPicker.setMaxValue(dayValues.size() - 1);

                        // Subtracting the 31 new days from the last index gives the index of the
                        // day that was last before appending, so the selection does not jump.
                        dayNumberPicker.setValue((dayValues.size() - 1) - 31);
                        maxMonth++;
                        dayNumberPicker.requestLayout();
                    } else {
                        // Leap test uses the year already adjusted by maxYear.
                        boolean isLeapYear = PersianCalendarUtils.isPersianLeapYear(nowShamsi.getYear() + maxYear);
                        if (newN == 12) {
                            if (isLeapYear) {
                                for (int i = 1; i <= 30; i++) {
                                    if (i == ymd.getDate() && newN == ymd.getMonth() && nowShamsi.getYear() + maxYear == ymd.getYear()) {
                                        dayValues.add("امروز");
                                    } else {
                                        jalaliCalendar.set(nowShamsi.getYear() + maxYear, newN, i);
                                        int day = jalaliCalendar.getDayOfWeek();
                                        dayValues.add(Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(newN));
                                    }
                                    dayList.add(new Operations.YearMonthDate(nowShamsi.getYear() + maxYear, newN, i));
                                }
                                String[] df = new String[dayValues.size()];
                                dayNumberPicker.setDisplayedValues(dayValues.toArray(df));
                                dayNumberPicker.setMaxValue(dayValues.size() - 1);

                                // 30 days were appended, so this is the index of the previously
                                // last day.
                                dayNumberPicker.setValue((dayValues.size() - 1) - 30);
                                maxMonth++;
                                dayNumberPicker.requestLayout();
                            } else {
                                for (int i = 1; i <= 29; i++) {
                                    if (i == ymd.getDate() && newN == ymd.getMonth() && nowShamsi.getYear() + maxYear == ymd.getYear()) {
                                        dayValues.add("امروز");
                                    } else {
                                        jalaliCalendar.set(nowShamsi.getYear() + maxYear, newN, i);
                                        int day = jalaliCalendar.getDayOfWeek();
                                        dayValues.add(Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(newN));
                                    }
                                    dayList.add(new Operations.YearMonthDate(nowShamsi.getYear() + maxYear, newN, i));
                                }
                                String[] df = new String[dayValues.size()];
                                dayNumberPicker.setDisplayedValues(dayValues.toArray(df));
                                dayNumberPicker.setMaxValue(dayValues.size() - 1);

                                // 29 days were appended, so this is the index of the previously
                                // last day.
                                dayNumberPicker.setValue((dayValues.size() - 1) - 29);
                                maxMonth++;
                                dayNumberPicker.requestLayout();
                            }
                        } else {
                            for (int i = 1; i <= 30; i++) {
                                if (i == ymd.getDate() && newN == ymd.getMonth() && nowShamsi.getYear() + maxYear == ymd.getYear()) {
                                    dayValues.add("امروز");
                                } else {
                                    jalaliCalendar.set(nowShamsi.getYear() + maxYear, newN, i);
                                    int day = jalaliCalendar.getDayOfWeek();
                                    dayValues.add(Operations.getDayOfWeekName(day) + " " + i + " " + Operations.getMonthName(newN));
                                }
                                dayList.add(new Operations.YearMonthDate(nowShamsi.getYear() + maxYear, newN, i));
                            }
                            String[] df = new String[dayValues.size()];
                            dayNumberPicker.setDisplayedValues(dayValues.toArray(df));
                            dayNumberPicker.setMaxValue(dayValues.size() - 1);

                            dayNumberPicker.setValue((dayValues.size() - 1) - 30);
                            maxMonth++;
                            dayNumberPicker.requestLayout();
                        }
                    }

                }
            }
        });
    }

    //Setter
    public void setOnDateChangedListener(PersianDatePicker.OnDateChangedListener listener) {
        mListener = listener;
    }

    /**
     * Reads the date at the wheel's current index from dayList; this relies on dayList matching
     * the wheel's range index for index.
     */
    public Operations.YearMonthDate getDisplayDate() {
        return dayList.get(dayNumberPicker.getValue());
    }

    /**
     * Re-anchors the wheel on the given date: init() clears both lists and all offsets, rebuilds
     * that date's month and selects its day.
     */
    public void setDisplayDate(Operations.YearMonthDate nowShamsi) {
        this.nowShamsi = nowShamsi;
        init();
    }

    /**
     * Interface to listen for changes of the date
     */
    public interface OnDateChangedListener {

        /**
         * Receives a year, month and day when the date changes.
         */
        void onDateChanged(int year, int monthOfYear,
                           int dayOfMonth);
    }

    /**
     * Only the superclass state is wrapped; the wheel position and loaded months are not stored.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        return new PersianDatePicker.SavedState(superState);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // State of any other type goes straight to the superclass; a SavedState is unwrapped
        // first.
        if (!(state instanceof PersianDatePicker.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        super.onRestoreInstanceState(((PersianDatePicker.SavedState) state).getSuperState());
    }

    /**
     * Replaces NumberPicker's private selection divider drawable with a plain colour by
     * reflection.
     */
    public void setDividerColor(NumberPicker picker, int color) {

        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            // Searches NumberPicker's own declared fields by name; if none is named
            // mSelectionDivider the loop ends without any change.
            if (pf.getName().equals("mSelectionDivider")) {

                pf.setAccessible(true);

                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);

                    // Reflection failures are printed and ignored, leaving the default divider.
                    pf.set(picker, colorDrawable);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first matching field.
                break;
            }
        }
    }

    /**
     * Styles the wheel's text: finds the EditText child, then sets typeface and size on both that
     * EditText and the private selector-wheel Paint read by reflection. The colour argument is
     * applied only as the EditText highlight colour.
     */
    public boolean setNumberPickerTextColor(NumberPicker picker, int color) {
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = picker.getChildAt(i);
            // Only the first EditText child whose styling succeeds is used; reflection errors are
            // swallowed and the loop moves to the next child.
            if (child instanceof EditText) {
                try {
                    // getDeclaredField searches only the runtime class itself, so for a
                    // NumberPicker subclass the field is not found and this child is skipped.
                    Field selectorWheelPaintField = picker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(picker))
                            .setTypeface(Operations.sans_fa_medium);
                    ((Paint) selectorWheelPaintField.get(picker))
                            .setTextSize(getResources().getDimension(R.dimen._13sdp));
                    ((EditText) child).setHighlightColor(color);
                    ((EditText) child).setTypeface(Operations.sans_fa_medium);
                    ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
                    picker.invalidate();
                    // True as soon as one EditText child has been styled.
                    return true;
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
        // False when no EditText child exists or every attempt failed.
        return false;
    }

    /**
     * Same steps and return rules as setNumberPickerTextColor, applied to the given picker.
     */
    public boolean setNumberPickerTextColor1(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker))
                            .setTypeface(Operations.sans_fa_medium);
                    ((Paint) selectorWheelPaintField.get(numberPicker))
                            .setTextSize(getResources().getDimension(R.dimen._13sdp));
                    ((EditText) child).setHighlightColor(color);
                    ((EditText) child).setTypeface(Operations.sans_fa_medium);
                    ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
                    numberPicker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return false;
    }

}
