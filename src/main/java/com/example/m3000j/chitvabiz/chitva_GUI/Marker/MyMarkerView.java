package com.example.m3000j.chitvabiz.chitva_GUI.Marker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendar;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

/**
 * Marker drawn above the selected point of the appointments chart: the point's value and the
 * date it stands for (set with setPersianCalendar), written as a day (type 0), a month (type 2)
 * or a year (type 3) as setTypeChart says. The layout's first TextView gets the value and the
 * second the date; with a single TextView both go there on two lines.
 */
public class MyMarkerView extends MarkerView {

    private final ArrayList<TextView> textViews = new ArrayList<>();
    private PersianCalendar persianCalendar;
    private int typeChart;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // Collected once here, so refreshContent does not search the layout on every highlight.
        collectTextViews(this);
    }

    /**
     * Adds every TextView under view in depth-first order. That order decides which TextView shows
     * the value and which shows the date.
     */
    private void collectTextViews(View view) {
        if (view instanceof TextView) {
            textViews.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTextViews(group.getChildAt(i));
            }
        }
    }

    public void setPersianCalendar(PersianCalendar persianCalendar) {
        this.persianCalendar = persianCalendar;
    }

    public void setTypeChart(int typeChart) {
        this.typeChart = typeChart;
    }

    private String dateText() {
        // With no calendar set, the marker shows the value alone.
        if (persianCalendar == null) {
            return "";
        }
        switch (typeChart) {
            case 2:
                return persianCalendar.getPersianMonthName() + " " + persianCalendar.getPersianYear();
            case 3:
                return String.valueOf(persianCalendar.getPersianYear());
            // Type 0, and any type other than 2 or 3, shows the day form.
            default:
                return persianCalendar.getPersianWeekDayName() + " " + persianCalendar.getPersianDay() + " "
                        + persianCalendar.getPersianMonthName();
        }
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float y = e.getY();
        // Whole values drop the ".0": 12.0 shows as "12" and 12.5 as "12.5".
        String value = y == (long) y ? String.valueOf((long) y) : String.valueOf(y);
        String date = dateText();
        if (textViews.size() >= 2) {
            textViews.get(0).setText(Operations.ReplaceNumEnToFa(value));
            textViews.get(1).setText(Operations.ReplaceNumEnToFa(date));
        } else if (textViews.size() == 1) {
            // An empty date would leave a trailing blank line, so the value then shows alone.
            textViews.get(0).setText(Operations.ReplaceNumEnToFa(date.isEmpty() ? value : value + "\n" + date));
        }
        // super.refreshContent measures and lays out the marker, so it must run after the text is
        // set. getOffset reads the width and height that this layout gives.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // centred above the point
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
