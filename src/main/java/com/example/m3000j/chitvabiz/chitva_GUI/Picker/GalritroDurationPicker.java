/*
 * Builds a one-wheel duration picker inside this LinearLayout by inflating a layout, styling its
 * NumberPicker through reflection, and loading 96 Persian labels for durations from 15 minutes to
 * 24 hours in 15-minute steps. The wheel's integer value is an index into those labels, and index
 * i stands for (i+1)*15 minutes, so index 3 is 60 minutes and index 95 is 24 hours. The
 * constructor does all the setup. setDisplayPersianDate records year bounds taken from a
 * PersianCalendar, but it only reasserts the wheel's existing index range and value. The styling
 * helpers look up private NumberPicker fields by name and do nothing, or return false, when those
 * lookups fail.
 */
package com.example.m3000j.chitvabiz.chitva_GUI.Picker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendarUtils;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.lang.reflect.Field;

/**
 * The view that has the same look as the date picker in the standard
 * Android Date Picker Dialog
 */
public class GalritroDurationPicker extends LinearLayout {
    private boolean displayDescription;

    /**
     * Public so callers can read the selected label index straight from the wheel; a value v means
     * (v+1)*15 minutes.
     */
    public NumberPicker durationNumberPicker;
    private TextView descriptionTextView;
    /**
     * Typed as PersianDatePicker's listener interface, not the OnDateChangedListener nested in
     * this class, so setOnDateChangedListener accepts only that type.
     */
    private PersianDatePicker.OnDateChangedListener mListener;
    //----------------------------------------------------------

    private int maxYear;
    /**
     * minYear and maxYear are written only by setDisplayPersianDate, as the given year minus and
     * plus yearRange.
     */
    private int minYear;
    /**
     * Nothing in this class assigns yearRange, so it keeps the int default 0 and both year bounds
     * equal the given year.
     */
    private int yearRange;

    /**
     * The callback used to indicate the Duration has been set.
     *
     */
    public interface OnDateChangedListener {

        /**
         * Called upon a Duration change.
         *
         * @param day
         * @param minute
         * @param second
         */
        void onDateChanged(int day, int minute, int second);
    }

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public GalritroDurationPicker(Context context) {
        // Passing null attrs means obtainStyledAttributes in the main constructor reads no XML
        // values.
        this(context, null);
    }

    /**
     * This allows you to specify a custom layout for the GalritroDurationPicker.
     * The following elements must be defined within your layout:
     * - NumberPicker: yearNumberPicker
     * - TextView: descriptionTextView
     * The rest of your XML can contain what ever else your designer wants
     *
     * @param context
     * @param attrs
     */
    public GalritroDurationPicker(final Context context, AttributeSet attrs) {
        // Every constructor funnels into the three-argument one, so inflation and wheel setup run
        // exactly once per instance.
        this(context, attrs, -1);

    }

    /**
     * Duration picker constructor.
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GalritroDurationPicker(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because this view is passed as the root, the layout's children attach to this
        // LinearLayout, and the returned view is this view, so the lookups below search the
        // inflated children.
        View view = inflater.inflate(R.layout.persian_duration_picker, this);

        //---------------------initialize duration number picker----------------------//
        durationNumberPicker = (NumberPicker) view.findViewById(R.id.yearNumberPicker);
        // The yearNumberPicker id must exist in the layout, because the styling calls below
        // dereference durationNumberPicker and a null picker would throw.
        descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);

        //colors
        setDividerColor(durationNumberPicker, 0xFF0DB5A8);
        // Sets the color on both the selector-wheel Paint and the input EditText, so the drawn
        // neighbour items and the centre item match; a false return (no EditText child, or the
        // field lookup fails) is ignored here.
        setNumberPickerTextColor(durationNumberPicker,0xFF000000);

        //---------------------read parameters from xml----------------------//

        // Get styles from XML
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.PersianDatePicker, 0, 0);

        //--------------- duration number picker initialization--------------------//
        durationNumberPicker.setMinValue(0);
        // Each label below is one 15-minute step, and its position in the array decides which
        // index selects it.
        final String s_15min = "15 دقیقه";
        final String s_30min = "30 دقیقه";
        final String s_45min = "45 دقیقه";
        final String s_1h = "1 ساعت";
        final String s_1h15min = "1 ساعت و 15 دقیقه";
        final String s_1h30min = "1 ساعت و 30 دقیقه";
        final String s_1h45min = "1ساعت و 45 دقیقه";
        final String s_2h = "2 ساعت";
        final String s_2h15min = "2 ساعت و 15 دقیقه";
        final String s_2h30min = "2 ساعت و 30 دقیقه";
        final String s_2h45min = "2 ساعت و 45 دقیقه";
        final String s_3h = "3 ساعت";
        final String s_3h15min = "3 ساعت و 15 دقیقه";
        final String s_3h30min = "3 ساعت و 30 دقیقه";
        final String s_3h45min = "3 ساعت و 45 دقیقه";
        final String s_4h = "4 ساعت";
        final String s_4h15min = "4 ساعت و 15 دقیقه";
        final String s_4h30min = "4 ساعت و 30 دقیقه";
        final String s_4h45min = "4 ساعت و 45 دقیقه";
        final String s_5h = "5 ساعت";
        final String s_5h15min = "5 ساعت و 15 دقیقه";
        final String s_5h30min = "5 ساعت و 30 دقیقه";
        final String s_5h45min = "5 ساعت و 45 دقیقه";
        final String s_6h = "6 ساعت";
        final String s_6h15min = "6 ساعت و 15 دقیقه";
        final String s_6h30min = "6 ساعت و 30 دقیقه";
        final String s_6h45min = "6 ساعت و 45 دقیقه";
        final String s_7h = "7 ساعت";
        final String s_7h15min = "7 ساعت و 15 دقیقه";
        final String s_7h30min = "7 ساعت و 30 دقیقه";
        final String s_7h45min = "7 ساعت و 45 دقیقه";
        final String s_8h = "8 ساعت";
        final String s_8h15min = "8 ساعت و 15 دقیقه";
        final String s_8h30min = "8 ساعت و 30 دقیقه";
        final String s_8h45min = "8 ساعت و 45 دقیقه";
        final String s_9h = "9 ساعت";
        final String s_9h15min = "9 ساعت و 15 دقیقه";
        final String s_9h30min = "9 ساعت و 30 دقیقه";
        final String s_9h45min = "9 ساعت و 45 دقیقه";
        final String s_10h = "10 ساعت";
        final String s_10h15min = "10 ساعت و 15 دقیقه";
        final String s_10h30min = "10 ساعت و 30 دقیقه";
        final String s_10h45min = "10 ساعت و 45 دقیقه";
        final String s_11h = "11 ساعت";
        final String s_11h15min = "11 ساعت و 15 دقیقه";
        final String s_11h30min = "11 ساعت و 30 دقیقه";
        final String s_11h45min = "11 ساعت و 45 دقیقه";
        final String s_12h = "12 ساعت";
        final String s_12h15min = "12 ساعت و 15 دقیقه";
        final String s_12h30min = "12 ساعت و 30 دقیقه";
        final String s_12h45min = "12 ساعت و 45 دقیقه";
        final String s_13h = "13 ساعت";
        final String s_13h15min = "13 ساعت و 15 دقیقه";
        final String s_13h30min = "13 ساعت و 30 دقیقه";
        final String s_13h45min = "13 ساعت و 45 دقیقه";
        final String s_14h = "14 ساعت";
        final String s_14h15min = "14 ساعت و 15 دقیقه";
        final String s_14h30min = "14 ساعت و 30 دقیقه";
        final String s_14h45min = "14 ساعت و 45 دقیقه";
        final String s_15h = "15 ساعت";
        final String s_15h15min = "15 ساعت و 15 دقیقه";
        final String s_15h30min = "15 ساعت و 30 دقیقه";
        final String s_15h45min = "15 ساعت و 45 دقیقه";
        final String s_16h = "16 ساعت";
        final String s_16h15min = "16 ساعت و 15 دقیقه";
        final String s_16h30min = "16 ساعت و 30 دقیقه";
        final String s_16h45min = "16 ساعت و 45 دقیقه";
        final String s_17h = "17 ساعت";
        final String s_17h15min = "17 ساعت و 15 دقیقه";
        final String s_17h30min = "17 ساعت و 30 دقیقه";
        final String s_17h45min = "17 ساعت و 45 دقیقه";
        final String s_18h = "18 ساعت";
        final String s_18h15min = "18 ساعت و 15 دقیقه";
        final String s_18h30min = "18 ساعت و 30 دقیقه";
        final String s_18h45min = "18 ساعت و 45 دقیقه";
        final String s_19h = "19 ساعت";
        final String s_19h15min = "19 ساعت و 15 دقیقه";
        final String s_19h30min = "19 ساعت و 30 دقیقه";
        final String s_19h45min = "19 ساعت و 45 دقیقه";
        final String s_20h = "20 ساعت";
        final String s_20h15min = "20 ساعت و 15 دقیقه";
        final String s_20h30min = "20 ساعت و 30 دقیقه";
        final String s_20h45min = "20 ساعت و 45 دقیقه";
        final String s_21h = "21 ساعت";
        final String s_21h15min = "21 ساعت و 15 دقیقه";
        final String s_21h30min = "21 ساعت و 30 دقیقه";
        final String s_21h45min = "21 ساعت و 45 دقیقه";
        final String s_22h = "22 ساعت";
        final String s_22h15min = "22 ساعت و 15 دقیقه";
        final String s_22h30min = "22 ساعت و 30 دقیقه";
        final String s_22h45min = "22 ساعت و 45 دقیقه";
        final String s_23h = "23 ساعت";
        final String s_23h15min = "23 ساعت و 15 دقیقه";
        final String s_23h30min = "23 ساعت و 30 دقیقه";
        final String s_23h45min = "23 ساعت و 45 دقیقه";
        final String s_24h = "24 ساعت";
        // The order fixes the index mapping: three minute-only labels (indices 0 to 2), then four
        // labels for each hour from 1 to 23 (indices 3 to 94), then 24 hours at index 95, for 96
        // entries in all.
        final String[] durationDisplayValues = new String[]{
                s_15min, s_30min, s_45min,
                s_1h, s_1h15min, s_1h30min, s_1h45min,
                s_2h, s_2h15min, s_2h30min, s_2h45min,
                s_3h, s_3h15min, s_3h30min, s_3h45min,
                s_4h, s_4h15min, s_4h30min, s_4h45min,
                s_5h, s_5h15min, s_5h30min, s_5h45min,
                s_6h, s_6h15min, s_6h30min, s_6h45min,
                s_7h, s_7h15min, s_7h30min, s_7h45min,
                s_8h, s_8h15min, s_8h30min, s_8h45min,
                s_9h, s_9h15min, s_9h30min, s_9h45min,
                s_10h, s_10h15min, s_10h30min, s_10h45min,
                s_11h, s_11h15min, s_11h30min, s_11h45min,
                s_12h, s_12h15min, s_12h30min, s_12h45min,
                s_13h, s_13h15min, s_13h30min, s_13h45min,
                s_14h, s_14h15min, s_14h30min, s_14h45min,
                s_15h, s_15h15min, s_15h30min, s_15h45min,
                s_16h, s_16h15min, s_16h30min, s_16h45min,
                s_17h, s_17h15min, s_17h30min, s_17h45min,
                s_18h, s_18h15min, s_18h30min, s_18h45min,
                s_19h, s_19h15min, s_19h30min, s_19h45min,
                s_20h, s_20h15min, s_20h30min, s_20h45min,
                s_21h, s_21h15min, s_21h30min, s_21h45min,
                s_22h, s_22h15min, s_22h30min, s_22h45min,
                s_23h, s_23h15min, s_23h30min, s_23h45min,
                s_24h};
        // The labels are attached before the max is raised, so every index up to the new max
        // already has a label when the wheel formats its values.
        durationNumberPicker.setDisplayedValues(durationDisplayValues);
        // The max is derived from the array length (96 - 1 = 95), so adding or removing labels
        // keeps the range in step with them.
        durationNumberPicker.setMaxValue(durationDisplayValues.length - 1);
        // Without wrapping, scrolling stops at 15 minutes at one end and 24 hours at the other
        // instead of looping.
        durationNumberPicker.setWrapSelectorWheel(false);
        // The initial selection is index 1, the 30-minute label.
        durationNumberPicker.setValue(1);
        durationNumberPicker.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // The TypedArray is only released here; no attribute is read from it, and recycling
        // returns it for reuse.
        a.recycle();


    }

    /**
     * set the date change listener
     *
     * @param mListener the callback that will run
     */
    public void setOnDateChangedListener(PersianDatePicker.OnDateChangedListener mListener) {
        // The listener is only stored here; the callback is typed by PersianDatePicker's
        // interface.
        this.mListener = mListener;
    }

    /**
     * Initialize the state of the Duration Picker with the given date.
     *
     * @param persianCalendar  PersianCalendar object.
     */
    public void setDisplayPersianDate(PersianCalendar persianCalendar) {
        int year = persianCalendar.getPersianYear();
        int monthOfYear = persianCalendar.getPersianMonth();
        int dayOfMonth = persianCalendar.getPersianDay();

        if (monthOfYear > 6 && monthOfYear < 12 && dayOfMonth == 31
                || !PersianCalendarUtils.isPersianLeapYear(year) || dayOfMonth != 31) {
        }

        // With yearRange at 0, a calendar year of 1400 gives 1400 for both the bottom and top
        // bounds.
        int yearBottomBound = year - yearRange;
        int yearTopBound = year + yearRange;

        //--------------------------update year number picker--------------------------//
        this.minYear = yearBottomBound;
        this.maxYear = yearTopBound;

        // This keeps the picker on the 0..96 index range of the duration labels still attached,
        // so the year bounds are not applied to it and the current selection is kept.
        durationNumberPicker.setMinValue(0);
        // The max is taken again from the attached labels (96 labels give 95), so the wheel keeps
        // its index range and the year bounds never reach it.
        durationNumberPicker.setMaxValue(durationNumberPicker.getDisplayedValues().length - 1);
        // Setting the current value back leaves the selection unchanged, because it already lies
        // inside 0..95.
        durationNumberPicker.setValue(durationNumberPicker.getValue());
    }


    /**
     * change NumberPicker divider color
     * @param picker the NumberPicker which color should be change
     * @param color the new color
     */
    public void setDividerColor(NumberPicker picker, int color) {

        // getDeclaredFields on NumberPicker.class lists that class's own fields, including private
        // ones, whatever subclass the picker is.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // The divider field is private, so it must be made accessible before the set call,
                // or that call would throw IllegalAccessException.
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    // The divider drawable is replaced with a plain color drawable; the new color
                    // shows on the wheel's next draw.
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    // Reflection failures are only printed, and the loop still ends at the break
                    // below, so a failure leaves the old divider in place.
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // The loop stops at the first field with that name; if no field matches, the
                // method returns without changing anything.
                break;
            }
        }
    }




    /**
     * change NumberPicker text color
     * @param np the NumberPicker which text color should be change
     * @param widgetColor the new color
     * @return true if everything is fine
     */
    public boolean setNumberPickerTextColor(NumberPicker np, int widgetColor) {

        // The loop scans the picker's direct children for the EditText that NumberPicker uses to
        // show the centre value, and only the first one found is styled.
        int count = np.getChildCount();
        for (int i = 0; i < count; i++) {
            android.view.View child = np.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // The lookup goes through np.getClass(), so on a NumberPicker subclass the
                    // private field is not found, the exception is swallowed, and the method ends
                    // up returning false.
                    Field f = np.getClass().getDeclaredField("mSelectorWheelPaint");
                    f.setAccessible(true);
                    ((Paint) f.get(np)).setTypeface(Operations.sans_fa_medium);
                    ((Paint) f.get(np)).setTextSize(getResources().getDimension(R.dimen._13sdp));

                    ((Paint) f.get(np)).setColor(widgetColor);
                    ((EditText) child).setHighlightColor(widgetColor);
                    ((EditText) child).setTypeface(Operations.sans_fa_medium);
                    ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
                    // Invalidating makes the wheel redraw its items with the changed Paint, since
                    // the Paint is only read while drawing.
                    np.invalidate();
                    // Returns true after styling the first EditText, so any later children are
                    // never visited.
                    return true;
                } catch (NoSuchFieldException e) {

                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }

        // Reached when the picker has no EditText child or every reflection attempt threw.
        return false;
    }

    /**
     * change NumberPicker font and highlight color
     * @param np the NumberPicker which should be changed
     * @param widgetColor the new highlight color
     * @return true if everything is fine
     */
    public boolean setNumberPickerTextColor1(NumberPicker np, int widgetColor) {

        // Uses the same search and reflection as setNumberPickerTextColor, but the wheel Paint
        // keeps its color; only the typeface, the text size and the EditText highlight color
        // change.
        int count = np.getChildCount();
        for (int i = 0; i < count; i++) {
            android.view.View child = np.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // Like the method above, this lookup fails on NumberPicker subclasses, because
                    // getDeclaredField sees only the runtime class's own fields.
                    Field f = np.getClass().getDeclaredField("mSelectorWheelPaint");
                    f.setAccessible(true);
                    ((Paint) f.get(np)).setTypeface(Operations.sans_fa_medium);
                    ((Paint) f.get(np)).setTextSize(getResources().getDimension(R.dimen._13sdp));

                    ((EditText) child).setHighlightColor(widgetColor);
                    ((EditText) child).setTypeface(Operations.sans_fa_medium);
                    ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
                    // The redraw is needed so the new typeface and text size on the wheel Paint
                    // show up.
                    np.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {

                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }

        // False means nothing was styled: either no EditText child was found or the field lookup
        // threw.
        return false;
    }



}
