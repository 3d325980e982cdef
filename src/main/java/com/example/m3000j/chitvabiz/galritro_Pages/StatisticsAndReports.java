/*
 * Builds a statistics screen as a fragment: one layout is inflated once and cached in view, its
 * text views get shared typefaces, and an appointments line chart, an arc gauge, two rating bars
 * and a five-row client list are filled with fixed values. A scroll listener starts each animation
 * when its widget scrolls into sight and resets it when the widget leaves. Tapping the date area
 * opens a dialog with four pickers; for the day, month and year choices, the OK handler rebuilds
 * the chart entries, axis labels and selection listener. Every selection listener writes the
 * picked point's date into the date text and the marker view, comparing against now where it
 * checks for today.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.onBackPressedFragment;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.sans;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.sans_medium;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.styley;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.ListView.ExpandableHeightListView;
import com.example.m3000j.chitvabiz.chitva_GUI.Marker.MyMarkerView;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.PersianDatePicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.PersianMonthPicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.PersianWeekPicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.PersianYearPicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.TypePicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.SimpleRatingBar.ScaleRatingBar;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps every widget as a field so that the scroll listener, the dialog handlers and the chart
 * listeners built in onCreateView and showTimeDialog can still reach them after setup.
 */
public class StatisticsAndReports extends Fragment {


    ExpandableHeightListView listView;

    /**
     * Gauge with four series added in onCreateView; only the first series' progress listener
     * updates textProgress.
     */
    DecoView arcView;
    TextView textProgress;
    TextView timeBooked;
    /**
     * Self-reposting steps that raise the two rating bars one star at a time; created in
     * onCreateView and posted on handler1 and handler2 by the scroll listener.
     */
    Runnable runnable1;
    Runnable runnable2;

    LineChart chartAppointments;
    LineChart chartSales;
    ScrollView scrollView;

    /**
     * Inflated on the first onCreateView call and returned as is on later calls, so the setup and
     * the listeners below are attached once per fragment instance.
     */
    View view;
    TextView back;
    TextView finishedNumber;
    TextView finishedText;
    TextView appointmentsNumber;
    TextView appointmentsText;
    TextView noShowsNumber;
    TextView noShowsText;
    TextView canceledNumber;
    TextView canceledText;
    TextView date;
    /**
     * Today's Persian year, month and day, set once in onCreateView; the first chart counts back
     * from it, and the day-view listeners compare against it to choose the fixed today label.
     */
    Operations.YearMonthDate now;

    ScaleRatingBar numberNewRatingBar;
    ScaleRatingBar numberReturningRatingBar;

    TextView clientsNumber;
    TextView clients;
    TextView numberReturning;
    TextView numberNew;


    TextView totalSales;
    TextView totalSalesText;
    TextView servicesSold;
    TextView servicesSoldText;
    TextView productsSold;
    TextView productsSoldText;
    TextView growthRateServices;
    TextView growthRateServicesText;
    TextView growthRateProducts;
    TextView growthRateProductsText;

    TextView top5Clients;
    TextView message;

    /**
     * Supplies the fixed rows of listView; created and attached at the end of onCreateView.
     */
    ClientAdapter clientAdapter;

    /**
     * Tap target that opens the range dialog through showTimeDialog.
     */
    RelativeLayout dateRelative;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Skips all setup when the cached view exists, so widgets, animations and listeners are
        // not built twice when the fragment's view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.statistics_and_reports, container, false);

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView down = (TextView) view.findViewById(R.id.down);
            date = (TextView) view.findViewById(R.id.date);
            back = (TextView) view.findViewById(R.id.back);

            finishedNumber = (TextView) view.findViewById(R.id.finished_number);
            finishedText = (TextView) view.findViewById(R.id.finished_text);
            appointmentsNumber = (TextView) view.findViewById(R.id.appointments_number);
            appointmentsText = (TextView) view.findViewById(R.id.appointments_text);
            noShowsNumber = (TextView) view.findViewById(R.id.no_shows_number);
            noShowsText = (TextView) view.findViewById(R.id.no_shows_text);
            canceledNumber = (TextView) view.findViewById(R.id.canceled_number);
            canceledText = (TextView) view.findViewById(R.id.canceled_text);
            chartAppointments = (LineChart) view.findViewById(R.id.chart_appointments);
            chartSales = (LineChart) view.findViewById(R.id.chart_sales);

            arcView = (DecoView) view.findViewById(R.id.dynamicArcView);
            textProgress = (TextView) view.findViewById(R.id.text_progress);
            timeBooked = (TextView) view.findViewById(R.id.time_booked);
            scrollView = (ScrollView) view.findViewById(R.id.scrollView);

            numberNewRatingBar = (ScaleRatingBar) view.findViewById(R.id.number_new_ratingBar);
            numberReturningRatingBar = (ScaleRatingBar) view.findViewById(R.id.number_returning_ratingBar);

            clientsNumber = (TextView) view.findViewById(R.id.clients_number);
            clients = (TextView) view.findViewById(R.id.clients);
            numberReturning = (TextView) view.findViewById(R.id.number_returning);
            numberNew = (TextView) view.findViewById(R.id.number_new);

            totalSales = (TextView) view.findViewById(R.id.total_sales);
            totalSalesText = (TextView) view.findViewById(R.id.total_sales_text);
            servicesSold = (TextView) view.findViewById(R.id.services_sold);
            servicesSoldText = (TextView) view.findViewById(R.id.services_sold_text);
            productsSold = (TextView) view.findViewById(R.id.products_sold);
            productsSoldText = (TextView) view.findViewById(R.id.products_sold_text);
            growthRateServices = (TextView) view.findViewById(R.id.growth_rate_services);
            growthRateServicesText = (TextView) view.findViewById(R.id.growth_rate_services_text);
            growthRateProducts = (TextView) view.findViewById(R.id.growth_rate_products);
            growthRateProductsText = (TextView) view.findViewById(R.id.growth_rate_products_text);

            top5Clients = (TextView) view.findViewById(R.id.top_5_clients);
            message = (TextView) view.findViewById(R.id.message);
            listView = (ExpandableHeightListView) view.findViewById(R.id.listView);
            dateRelative = (RelativeLayout) view.findViewById(R.id.date_relative);

            // Icon-like labels take styley, numbers take sans_medium and captions take sans, all
            // read from static typefaces in Operations.
            back.setTypeface(styley);
            down.setTypeface(styley);
            title.setTypeface(sans_medium);
            date.setTypeface(sans);
            finishedNumber.setTypeface(sans_medium);
            appointmentsNumber.setTypeface(sans_medium);
            noShowsNumber.setTypeface(sans_medium);
            canceledNumber.setTypeface(sans_medium);
            canceledText.setTypeface(sans);
            noShowsText.setTypeface(sans);
            appointmentsText.setTypeface(sans);
            finishedText.setTypeface(sans);
            timeBooked.setTypeface(sans);
            textProgress.setTypeface(sans_medium);

            clientsNumber.setTypeface(sans_medium);
            clients.setTypeface(sans);
            numberReturning.setTypeface(sans);
            numberNew.setTypeface(sans);

            totalSales.setTypeface(sans_medium);
            totalSalesText.setTypeface(sans);
            servicesSold.setTypeface(sans_medium);
            servicesSoldText.setTypeface(sans);
            productsSold.setTypeface(sans_medium);
            productsSoldText.setTypeface(sans);
            growthRateServices.setTypeface(sans_medium);
            growthRateServicesText.setTypeface(sans);
            growthRateProducts.setTypeface(sans_medium);
            growthRateProductsText.setTypeface(sans);

            top5Clients.setTypeface(sans);
            message.setTypeface(sans);

            // Dragging and scaling are off while touch stays on, so taps still highlight points
            // and fire the selection listener but the visible range never moves.
            chartAppointments.setDragEnabled(false);
            chartAppointments.setHighlightPerDragEnabled(false);
            chartAppointments.setDrawGridBackground(false);
            chartAppointments.getDescription().setEnabled(false);
            chartAppointments.setTouchEnabled(true);
            chartAppointments.setScaleEnabled(false);

            final XAxis xAxis = chartAppointments.getXAxis();

            // Both Y axes are pinned to -1000..1000 with labels, lines and grids hidden. Entries
            // run from 0 up to at most 550 (the month view's 11 * 50), so the fixed range keeps
            // the line's scale unchanged whenever entries are swapped in later.
            YAxis yAxisRight = chartAppointments.getAxisLeft();
            YAxis yAxisLeft = chartAppointments.getAxisRight();

            yAxisRight.setAxisMinimum(-1000);
            yAxisRight.setAxisMaximum(1000);
            yAxisRight.setDrawLabels(false);
            yAxisRight.setDrawAxisLine(false);
            yAxisRight.setDrawGridLines(false);

            yAxisLeft.setAxisMinimum(-1000);
            yAxisLeft.setAxisMaximum(1000);
            yAxisLeft.setDrawLabels(false);
            yAxisLeft.setDrawAxisLine(false);
            yAxisLeft.setDrawGridLines(false);

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(false);
            // Forces exactly seven evenly spaced labels, one per entry of the day view; the dialog
            // changes this to 12 or 3 for the month and year views and back to 7 for days.
            xAxis.setLabelCount(7, true);
            xAxis.enableGridDashedLine(10, 5, 0);
            xAxis.setTextColor(getResources().getColor(R.color.gray_like));
            xAxis.setTypeface(sans);
            xAxis.setTextSize(getResources().getDimension(R.dimen._2sdp));

            xAxis.setGranularity(1f); // only intervals of 1 day
            xAxis.setGranularityEnabled(true);


            final PersianCalendar selectedDate = new PersianCalendar();
            final Date dateNow = new Date();
            // Date.getYear counts from 1900 and getMonth starts at 0, so the +1900 and +1 give the
            // calendar year and a 1..12 month before the Persian conversion.
            now = Operations.GregorianToPersian(dateNow.getYear() + 1900, dateNow.getMonth() + 1, dateNow.getDate());
            selectedDate.setPersianDate(now.getYear(), now.getMonth(), now.getDate());


            // Seven entries at x = 0..6 with y = i * 50, so 0, 50, ..., 300, each carrying the
            // unselected circle icon. The list is captured by the selection listener below, which
            // resets the icons over it.
            final ArrayList<Entry> values = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                values.add(new Entry(i, i * 50, getResources().getDrawable(R.drawable.circle_chart)));
            }


            // No circles or value text are drawn, but icons are, so each entry's own icon marks
            // the point and swapping one icon shows which point is selected.
            LineDataSet set1;
            set1 = new LineDataSet(values, "DataSet 1");
            set1.setDrawValues(false);
            set1.setDrawCircles(false);
            set1.setDrawCircleHole(false);
            set1.setDrawIcons(true);
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setHighlightLineWidth(1);
            set1.setLineWidth(3);
            set1.setColor(getResources().getColor(R.color.colorDaySelect));
            set1.setHighLightColor(Color.parseColor("#00a39e"));

            // Slot 6 gets today's weekday name and slot 6 - i the name i steps back; for example i
            // = 2 fills slot 4, so the rightmost label is today.
            String[] dateXAxisValues = new String[7];
            final PersianCalendar selectedDate2 = new PersianCalendar();

            for (int i = 0; i < 7; i++) {
                // The calendar is reset to today on each pass because addPersianDate changes it in
                // place; without the reset the shifts would pile up as 0, -1, -3, -6 and so on.
                selectedDate2.setPersianDate(
                        now.getYear(),
                        now.getMonth(),
                        now.getDate());
                selectedDate2.addPersianDate(7, i * -1);
                dateXAxisValues[6 - i] = selectedDate2.getPersianWeekDayName();

            }

            xAxis.setValueFormatter(new XAxisValueFormatterDate(dateXAxisValues));

            // Marker shown at the highlighted point; it starts with today's calendar and type 0,
            // the day view, and the listeners hand it the selected date later.
            final MyMarkerView markerView = new MyMarkerView(getActivity(), R.layout.chart_value_view);
            markerView.setChartView(chartAppointments); // For bounds control
            chartAppointments.setMarker(markerView);
            markerView.setPersianCalendar(selectedDate);
            markerView.setTypeChart(0);


            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data
            chartAppointments.setData(data);
            // Draws the line from left to right over 1500 ms; the scroll listener replays this
            // each time the chart comes into view.
            chartAppointments.animateX(1500);

            chartAppointments.getLegend().setEnabled(false);

            // One calendar reused for every selection; it is reset to today at the start of each
            // call, so earlier selections leave nothing behind.
            final PersianCalendar selectedDate3 = new PersianCalendar();
            chartAppointments.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // Turns the point's x index into an offset from today: x - 6, so x = 6 is
                    // today and x = 4 gives -2, two steps back.
                    int tarikh = (int) e.getX();
                    selectedDate3.setPersianDate(
                            now.getYear(),
                            now.getMonth(),
                            now.getDate());
                    selectedDate3.addPersianDate(7, tarikh - (values.size() - 1));

                    markerView.setPersianCalendar(selectedDate3);
                    // Today shows the fixed label; any other date shows day, month name and year
                    // with the digits converted by ReplaceNumEnToFa.
                    if (selectedDate3.getPersianYear() == now.getYear() &&
                            selectedDate3.getPersianMonth() == now.getMonth() &&
                            selectedDate3.getPersianDay() == now.getDate()) {
                        date.setText("امروز");

                    } else {
                        date.setText(Operations.ReplaceNumEnToFa(selectedDate3.getPersianDay() + " " +
                                selectedDate3.getPersianMonthName() + " " +
                                selectedDate3.getPersianYear()));
                    }
                    // Every entry goes back to the plain icon before the selected one gets
                    // circle_chart_2, so only one point ever carries the selected icon.
                    for (int i = 0; i < values.size(); i++) {
                        values.get(i).setIcon(getResources().getDrawable(R.drawable.circle_chart));
                    }
                    e.setIcon(getResources().getDrawable(R.drawable.circle_chart_2));
                }

                @Override
                public void onNothingSelected() {

                }
            });
            // Highlights the last point of data set 0 with the listener call enabled, so the date
            // text and marker start on today without a tap.
            chartAppointments.highlightValue(values.size() - 1, 0, true);


            // Resets any zoom or offset to show all data, then forces a redraw with the new
            // highlight.
            chartAppointments.fitScreen();
            chartAppointments.invalidate();

            // Opens the range dialog; the axis and marker are passed in because the dialog's OK
            // handler swaps the label formatter and the marker date.
            dateRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimeDialog(xAxis, markerView);
                }
            });

            // First series is a thin arc over range 0..100 starting at 0 and still shows a point
            // when empty. The other three are drawn as points with widths _20sdp, _15sdp and
            // _10sdp. Series indexes come back in the order they are added and are kept for the
            // events.
            final SeriesItem seriesItem1 = new SeriesItem.Builder(Color.parseColor("#00a39e"))
                    .setRange(0, 100, 0)
                    .setLineWidth(getResources().getDimension(R.dimen._8sdp))
                    .setShowPointWhenEmpty(true)
                    .build();
            final int series1Index = arcView.addSeries(seriesItem1);

            SeriesItem seriesItem2 = new SeriesItem.Builder(Color.parseColor("#bee8e6"))
                    .setRange(0, 100, 0)
                    .setLineWidth(getResources().getDimension(R.dimen._20sdp))
                    .setDrawAsPoint(true)
                    .build();

            final int series2Index = arcView.addSeries(seriesItem2);

            SeriesItem seriesItem3 = new SeriesItem.Builder(Color.parseColor("#5ec5c1"))
                    .setRange(0, 100, 0)
                    .setLineWidth(getResources().getDimension(R.dimen._15sdp))
                    .setDrawAsPoint(true)
                    .build();

            final int series3Index = arcView.addSeries(seriesItem3);

            SeriesItem seriesItem4 = new SeriesItem.Builder(Color.parseColor("#00a39e"))
                    .setRange(0, 100, 0)
                    .setLineWidth(getResources().getDimension(R.dimen._10sdp))
                    .setDrawAsPoint(true)
                    .build();

            final int series4Index = arcView.addSeries(seriesItem4);
            // Puts every series back at its start so the gauge shows no progress until the scroll
            // listener posts its events.
            arcView.executeReset();


            seriesItem1.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
                @Override
                public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                    // Fraction of the range covered: (current - min) / (max - min). With range
                    // 0..100 and a target of 45, the final call gives 0.45, formatted as "45%"
                    // since %.0f rounds to a whole percent.
                    float percentFilled = ((currentPosition - seriesItem1.getMinValue()) / (seriesItem1.getMaxValue() - seriesItem1.getMinValue()));
                    textProgress.setText(String.format("%.0f%%", percentFilled * 100));
                }

                @Override
                public void onSeriesItemDisplayProgress(float percentComplete) {

                }
            });


            // One-element arrays let the anonymous runnables and the scroll listener change these
            // counters and flags, since captured locals must stay effectively final.
            final int[] numberNewCounter = {0};
            final boolean[] isNumberNewRating = {false};

            // Each run shows the current count, then below 10 adds one and reposts after 200 ms.
            // Starting at 0 it sets 0, 1, ..., 10 over eleven runs, about two seconds, and stops
            // at 10 without posting again.
            runnable1 = new Runnable() {
                public void run() {
                    numberNewRatingBar.setRating(numberNewCounter[0]);
                    if (numberNewCounter[0] < 10) {
                        numberNewCounter[0] += 1;
                        handler1.postDelayed(this, 200);
                    }
                }
            };

            final int[] numberReturningCounter = {0};
            final boolean[] isNumberReturningRating = {false};

            // Same stepping as runnable1 but capped at 8, so nine runs over about 1.6 seconds.
            runnable2 = new Runnable() {
                public void run() {
                    numberReturningRatingBar.setRating(numberReturningCounter[0]);
                    if (numberReturningCounter[0] < 8) {
                        numberReturningCounter[0] += 1;
                        handler2.postDelayed(this, 200);
                    }
                }
            };

            final boolean[] isChartAnimation = {false};
            final boolean[] isAddEvent = {false};
            // One rectangle reused on every scroll event instead of allocating a new one each
            // time.
            final Rect scrollBounds = new Rect();

            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // getHitRect fills scrollBounds, then each getLocalVisibleRect call below
                    // overwrites it with that widget's visible part and returns whether any part
                    // is on screen. The flags make each animation start once per entry into view
                    // rather than on every scroll step.
                    scrollView.getHitRect(scrollBounds);

                    if (arcView.getLocalVisibleRect(scrollBounds)) {
                        if (!isAddEvent[0]) {
                            // Four events move each series from 0 to 45 over 4000 ms; series 1's
                            // progress listener drives the percentage text during that run.
                            arcView.addEvent(new DecoEvent.Builder(45).setIndex(series1Index).setDuration(4000).build());
                            arcView.addEvent(new DecoEvent.Builder(45).setIndex(series2Index).setDuration(4000).build());
                            arcView.addEvent(new DecoEvent.Builder(45).setIndex(series3Index).setDuration(4000).build());
                            arcView.addEvent(new DecoEvent.Builder(45).setIndex(series4Index).setDuration(4000).build());
                            isAddEvent[0] = true;
                        }
                    } else {
                        // Off screen the gauge is reset and its flag cleared, so the next time it
                        // scrolls into view the events are posted again.
                        arcView.executeReset();
                        isAddEvent[0] = false;
                    }


                    if (numberNewRatingBar.getLocalVisibleRect(scrollBounds)) {
                        if (!isNumberNewRating[0]) {
                            // Posting starts the count; when the bar leaves view, removeCallbacks
                            // drops any pending step and the rating and counter go back to 0 so
                            // the count replays from zero.
                            handler1.post(runnable1);
                            isNumberNewRating[0] = true;
                        }
                    } else {
                        handler1.removeCallbacks(runnable1);
                        isNumberNewRating[0] = false;
                        numberNewRatingBar.setRating(0);
                        numberNewCounter[0] = 0;
                    }

                    if (numberReturningRatingBar.getLocalVisibleRect(scrollBounds)) {
                        if (!isNumberReturningRating[0]) {
                            handler2.post(runnable2);
                            isNumberReturningRating[0] = true;
                        }
                    } else {
                        handler2.removeCallbacks(runnable2);
                        isNumberReturningRating[0] = false;
                        numberReturningRatingBar.setRating(0);
                        numberReturningCounter[0] = 0;
                    }

                    // The chart replays its X animation on each entry; leaving view only clears
                    // the flag, since nothing needs resetting.
                    if (chartAppointments.getLocalVisibleRect(scrollBounds)) {
                        if (!isChartAnimation[0]) {
                            chartAppointments.animateX(1500);
                            isChartAnimation[0] = true;
                        }
                    } else {
                        isChartAnimation[0] = false;
                    }
                }
            });

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back navigation is handed to the Operations helper with this fragment.
                    onBackPressedFragment(StatisticsAndReports.this);
                }
            });

            // The message stays hidden; the list always has its five fixed rows.
            message.setVisibility(View.GONE);

            clientAdapter = new ClientAdapter();
            listView.setAdapter(clientAdapter);
            listView.setExpanded(true);

        }
        return view;
    }

    /**
     * Created during instance initialisation, before onCreateView runs, despite their position;
     * the no-argument constructor binds each to the looper of the thread that builds the fragment.
     */
    Handler handler1 = new Handler();
    Handler handler2 = new Handler();


    /**
     * Builds a new dialog on each call with a type picker and four range pickers, keeps the chosen
     * type in typeChart, and on OK rebuilds the chart entries, X labels, marker and selection
     * listener for that type. Cancel closes it and leaves the chart as it was.
     */
    private void showTimeDialog(final XAxis xAxis, final MyMarkerView markerView) {


        final Dialog dialogTime = new Dialog(getActivity());
        dialogTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTime.setContentView(R.layout.dialog_date_piker_week);

        TextView titr = (TextView) dialogTime.findViewById(R.id.titr);
        TextView cancel = (TextView) dialogTime.findViewById(R.id.cancel);
        TextView ok = (TextView) dialogTime.findViewById(R.id.ok);
        RelativeLayout cancelBut = (RelativeLayout) dialogTime.findViewById(R.id.cancelbut);
        RelativeLayout okBut = (RelativeLayout) dialogTime.findViewById(R.id.okbut);
        LinearLayout azBox = (LinearLayout) dialogTime.findViewById(R.id.azBox);

        final TypePicker typePicker = (TypePicker) dialogTime.findViewById(R.id.type);
        final PersianDatePicker datePicker = (PersianDatePicker) dialogTime.findViewById(R.id.date_picker);
        final PersianWeekPicker weekPicker = (PersianWeekPicker) dialogTime.findViewById(R.id.week_picker);
        final PersianMonthPicker monthPicker = (PersianMonthPicker) dialogTime.findViewById(R.id.month_picker);
        final PersianYearPicker yearPicker = (PersianYearPicker) dialogTime.findViewById(R.id.year_picker);
        // Only the date picker starts visible, matching typeChart's default of 0.
        weekPicker.setVisibility(View.GONE);
        monthPicker.setVisibility(View.GONE);
        yearPicker.setVisibility(View.GONE);

        final int[] typeChart = {0};

        typePicker.setOnTypeChangedListener(new TypePicker.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type) {
                // Shows the one picker for the type; a type outside 0..3 leaves visibility
                // unchanged but is still stored, and OK then matches no case, so it only refits,
                // redraws and closes.
                switch (type) {

                    case 0:
                        datePicker.setVisibility(View.VISIBLE);
                        weekPicker.setVisibility(View.GONE);
                        monthPicker.setVisibility(View.GONE);
                        yearPicker.setVisibility(View.GONE);
                        break;

                    case 1:
                        datePicker.setVisibility(View.GONE);
                        weekPicker.setVisibility(View.VISIBLE);
                        monthPicker.setVisibility(View.GONE);
                        yearPicker.setVisibility(View.GONE);
                        break;
                    case 2:
                        datePicker.setVisibility(View.GONE);
                        weekPicker.setVisibility(View.GONE);
                        monthPicker.setVisibility(View.VISIBLE);
                        yearPicker.setVisibility(View.GONE);
                        break;
                    case 3:
                        datePicker.setVisibility(View.GONE);
                        weekPicker.setVisibility(View.GONE);
                        monthPicker.setVisibility(View.GONE);
                        yearPicker.setVisibility(View.VISIBLE);
                        break;
                }

                typeChart[0] = type;
            }
        });

        cancel.setTypeface(sans);
        ok.setTypeface(sans_medium);
        titr.setTypeface(sans_medium);


        // Closes the dialog without touching the chart.
        cancelBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogTime.dismiss();
            }
        });

        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new entry list per OK press; the listener created in the chosen case captures
                // this list to reset icons over it.
                final ArrayList<Entry> values = new ArrayList<>();
                switch (typeChart[0]) {

                    case 0:

                        // Day view: the same seven weekday labels as the first chart, but counted
                        // back from the date picker's displayed date instead of today.
                        String[] dateXAxisValues = new String[7];
                        PersianCalendar selectedDate = new PersianCalendar();

                        for (int i = 0; i < 7; i++) {

                            selectedDate.setPersianDate(
                                    datePicker.getDisplayPersianDate().getPersianYear(),
                                    datePicker.getDisplayPersianDate().getPersianMonth(),
                                    datePicker.getDisplayPersianDate().getPersianDay());
                            selectedDate.addPersianDate(7, i * -1);
                            dateXAxisValues[6 - i] = selectedDate.getPersianWeekDayName();

                        }

                        xAxis.setValueFormatter(new XAxisValueFormatterDate(dateXAxisValues));
                        // Text size and label count are set again because the month and year views
                        // change them.
                        xAxis.setTextSize(getResources().getDimension(R.dimen._2sdp));
                        xAxis.setLabelCount(7, true);

                        for (int i = 0; i < 7; i++) {
                            values.add(new Entry(i, i * 50,
                                    getResources().getDrawable(R.drawable.circle_chart)));
                        }


                        // When a data set already exists, its values are replaced in place,
                        // LineData recomputes its bounds and the chart recomputes its axes,
                        // keeping the styling set in onCreateView. Otherwise a set is built with
                        // matching style, but its color comes from a fixed hex value.
                        if (chartAppointments.getData() != null && chartAppointments.getData().getDataSetCount() > 0) {
                            LineDataSet set = (LineDataSet) chartAppointments.getData().getDataSetByIndex(0);
                            set.setValues(values);
                            ((LineData) chartAppointments.getData()).notifyDataChanged();
                            chartAppointments.notifyDataSetChanged();
                        } else {
                            LineDataSet set1 = new LineDataSet(values, "DataSet 1");
                            set1.setColor(Color.parseColor("#00a39e"));
                            set1.setDrawValues(false);
                            set1.setDrawCircles(false);
                            set1.setDrawCircleHole(false);
                            set1.setDrawIcons(true);
                            set1.setHighLightColor(Color.parseColor("#00a39e"));
                            set1.setDrawHorizontalHighlightIndicator(false);
                            set1.setHighlightLineWidth(1);
                            set1.setLineWidth(3);

                            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                            dataSets.add(set1); // add the data sets
                            // create a data object with the data sets
                            LineData data = new LineData(dataSets);
                            chartAppointments.setData(data);
                        }

                        chartAppointments.animateX(1500);

                        // Replaces the earlier listener. The offset x - 6 is applied to the
                        // picker's displayed date, so x = 6 is the picked day itself and x = 0 six
                        // steps before it.
                        chartAppointments.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                            @Override
                            public void onValueSelected(Entry e, Highlight h) {
                                int tarikh = (int) e.getX();
                                PersianCalendar displayPersianDate = datePicker.getDisplayPersianDate();
                                displayPersianDate.addPersianDate(7, tarikh - (values.size() - 1));

                                markerView.setPersianCalendar(displayPersianDate);
                                if (displayPersianDate.getPersianYear() == now.getYear() &&
                                        displayPersianDate.getPersianMonth() == now.getMonth() &&
                                        displayPersianDate.getPersianDay() == now.getDate()) {
                                    date.setText("امروز");
                                } else {
                                    date.setText(Operations.ReplaceNumEnToFa(displayPersianDate.getPersianDay() + " " +
                                            displayPersianDate.getPersianMonthName() + " " +
                                            displayPersianDate.getPersianYear()));
                                }
                                for (int i = 0; i < values.size(); i++) {
                                    values.get(i).setIcon(getResources().getDrawable(R.drawable.circle_chart));
                                }
                                e.setIcon(getResources().getDrawable(R.drawable.circle_chart_2));
                            }

                            @Override
                            public void onNothingSelected() {

                            }
                        });

                        // Starts the marker at the picked date in day mode and highlights the last
                        // point with the listener call enabled, so the date text is set at once.
                        markerView.setPersianCalendar(datePicker.getDisplayPersianDate());
                        markerView.setTypeChart(typeChart[0]);
                        chartAppointments.highlightValue(values.size() - 1, 0, true);

                        break;

                    case 1:
                        break;

                    case 2:

                        // Month view: twelve slots, with selectedDate2 set to day 1 of the picked
                        // year and month.
                        String[] xAxisValues = new String[12];
                        PersianCalendar selectedDate2 = new PersianCalendar();
                        selectedDate2.setPersianDate(monthPicker.yearNumberPicker.getValue(),
                                monthPicker.monthNumberPicker.getValue(), 1);
                        int month = monthPicker.monthNumberPicker.getValue();

                        // Slot 11 gets the picked month and earlier slots go back one month each,
                        // wrapping past month 1. For example, picked month 3 and i = 4 gives monthNumber =
                        // -1, which becomes 12 - 1 = 11.
                        for (int i = 0; i < 12; i++) {
                            int slot = 11 - i;
                            int monthNumber = month - i;

                            if (monthNumber == 0) {
                                monthNumber = 12;
                            } else if (monthNumber < 0) {
                                monthNumber = 12 + monthNumber;
                            }

                            xAxisValues[slot] = Operations.getMonthName(monthNumber);
                        }

                        // Smaller text and twelve forced labels so all month names fit along the
                        // axis.
                        xAxis.setValueFormatter(new XAxisValueFormatterMonth(xAxisValues));
                        xAxis.setTextSize(getResources().getDimension(R.dimen._1sdp));
                        xAxis.setLabelCount(12, true);

                        // Twelve entries with y = 0..550, still inside the fixed -1000..1000 axes.
                        for (int i = 0; i < 12; i++) {
                            values.add(new Entry(i, i * 50,
                                    getResources().getDrawable(R.drawable.circle_chart)));
                        }

                        if (chartAppointments.getData() != null && chartAppointments.getData().getDataSetCount() > 0) {
                            LineDataSet set = (LineDataSet) chartAppointments.getData().getDataSetByIndex(0);
                            set.setValues(values);
                            ((LineData) chartAppointments.getData()).notifyDataChanged();
                            chartAppointments.notifyDataSetChanged();
                        } else {
                            LineDataSet set1 = new LineDataSet(values, "DataSet 1");
                            set1.setColor(Color.parseColor("#00a39e"));
                            set1.setDrawValues(false);
                            set1.setDrawCircles(false);
                            set1.setDrawCircleHole(false);
                            set1.setDrawIcons(true);
                            set1.setHighLightColor(Color.parseColor("#00a39e"));
                            set1.setDrawHorizontalHighlightIndicator(false);
                            set1.setHighlightLineWidth(1);
                            set1.setLineWidth(3);

                            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                            dataSets.add(set1); // add the data sets
                            // create a data object with the data sets
                            LineData data = new LineData(dataSets);
                            chartAppointments.setData(data);
                        }

                        chartAppointments.animateX(1500);

                        chartAppointments.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                            @Override
                            public void onValueSelected(Entry e, Highlight h) {
                                // The point's index nn gives an offset nn - 11 from the picked
                                // month; selectedDate2 is first reset to day 1 of the picked month
                                // so each selection starts fresh.
                                int nn = (int) e.getX();

                                selectedDate2.setPersianDate(monthPicker.yearNumberPicker.getValue(),
                                        monthPicker.monthNumberPicker.getValue(), 1);

                                // The last point, nn = 11, keeps the picked month. For earlier
                                // points with picked month 3: nn = 8 gives 3 - 3 = 0, so month 12
                                // of the previous year; nn = 5 gives 3 - 6 = -3, so month 9 of the
                                // previous year; nn = 10 gives month 2 of the same year. Offsets
                                // reach at most -11, so the date goes back one year at most.
                                if (nn < values.size() - 1) {
                                    int month = monthPicker.monthNumberPicker.getValue();

                                    if (nn - (values.size() - 1) + month == 0) {
                                        selectedDate2.setPersianDate(monthPicker.yearNumberPicker.getValue() - 1,
                                                12, 1);
                                    } else if (nn - (values.size() - 1) + month < 0) {
                                        selectedDate2.setPersianDate(monthPicker.yearNumberPicker.getValue() - 1,
                                                month + (nn - (values.size() - 1)) + 12, 1);
                                    } else {
                                        selectedDate2.setPersianDate(monthPicker.yearNumberPicker.getValue(),
                                                month + (nn - (values.size() - 1)), 1);
                                    }


                                }

                                // Shows month name and year with Persian digits; unlike the day
                                // view, there is no today check.
                                date.setText(Operations.ReplaceNumEnToFa(selectedDate2.getPersianMonthName()
                                        + " " + selectedDate2.getPersianYear()));
                                markerView.setPersianCalendar(selectedDate2);

                                for (int i = 0; i < values.size(); i++) {
                                    values.get(i).setIcon(getResources().getDrawable(R.drawable.circle_chart));
                                }
                                e.setIcon(getResources().getDrawable(R.drawable.circle_chart_2));
                            }

                            @Override
                            public void onNothingSelected() {

                            }
                        });

                        markerView.setPersianCalendar(selectedDate2);
                        markerView.setTypeChart(typeChart[0]);

                        chartAppointments.highlightValue(values.size() - 1, 0, true);

                        break;
                    case 3:

                        // Year view: selectedYear starts on the first day of the picked year, and
                        // the three labels are the picked year minus two, minus one, and the
                        // picked year.
                        final PersianCalendar selectedYear = new PersianCalendar();
                        selectedYear.setPersianDate(yearPicker.yearNumberPicker.getValue(), 1,
                                1);

                        String[] yearStringArray = {
                                String.valueOf(yearPicker.yearNumberPicker.getValue() - 2),
                                String.valueOf(yearPicker.yearNumberPicker.getValue() - 1),
                                String.valueOf(yearPicker.yearNumberPicker.getValue())
                        };

                        xAxis.setValueFormatter(new XAxisValueFormatterYear(yearStringArray));
                        xAxis.setTextSize(getResources().getDimension(R.dimen._2sdp));
                        // Three forced labels, one per year entry.
                        xAxis.setLabelCount(3, true);

                        for (int i = 0; i < 3; i++) {
                            values.add(new Entry(i, i * 50,
                                    getResources().getDrawable(R.drawable.circle_chart)));
                        }


                        if (chartAppointments.getData() != null && chartAppointments.getData().getDataSetCount() > 0) {
                            LineDataSet set = (LineDataSet) chartAppointments.getData().getDataSetByIndex(0);
                            set.setValues(values);
                            ((LineData) chartAppointments.getData()).notifyDataChanged();
                            chartAppointments.notifyDataSetChanged();
                        } else {
                            LineDataSet set1 = new LineDataSet(values, "DataSet 1");
                            set1.setColor(Color.parseColor("#00a39e"));
                            set1.setDrawValues(false);
                            set1.setDrawCircles(false);
                            set1.setDrawCircleHole(false);
                            set1.setDrawIcons(true);
                            set1.setHighLightColor(Color.parseColor("#00a39e"));
                            set1.setDrawHorizontalHighlightIndicator(false);
                            set1.setHighlightLineWidth(1);
                            set1.setLineWidth(3);

                            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                            dataSets.add(set1); // add the data sets
                            // create a data object with the data sets
                            LineData data = new LineData(dataSets);
                            chartAppointments.setData(data);
                        }

                        // A shorter 1000 ms animation for the three points.
                        chartAppointments.animateX(1000);

                        chartAppointments.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                            @Override
                            public void onValueSelected(Entry e, Highlight h) {
                                int nn = (int) e.getX();

                                // Years back from the picked year: 2 - nn, so the last point (nn =
                                // 2) gives 0, the picked year, and nn = 0 gives 2, two years
                                // earlier. Any other result also falls to the picked year.
                                int day2 = values.size() - 1 - nn;

                                switch (day2) {
                                    case 1:

                                        selectedYear.setPersianDate(yearPicker.yearNumberPicker.getValue() - 1,
                                                1, 1);
                                        break;
                                    case 2:

                                        selectedYear.setPersianDate(yearPicker.yearNumberPicker.getValue() - 2,
                                                1, 1);
                                        break;
                                    default:

                                        selectedYear.setPersianDate(yearPicker.yearNumberPicker.getValue(),
                                                1, 1);
                                        break;
                                }

                                // Shows only the year, converted to Persian digits.
                                date.setText(Operations.ReplaceNumEnToFa(String.valueOf(selectedYear.getPersianYear())));
                                markerView.setPersianCalendar(selectedYear);
                                for (int i = 0; i < values.size(); i++) {
                                    values.get(i).setIcon(getResources().getDrawable(R.drawable.circle_chart));
                                }

                                e.setIcon(getResources().getDrawable(R.drawable.circle_chart_2));
                            }

                            @Override
                            public void onNothingSelected() {

                            }
                        });

                        markerView.setPersianCalendar(selectedYear);
                        markerView.setTypeChart(typeChart[0]);
                        chartAppointments.highlightValue(values.size() - 1, 0, true);

                        break;
                }

                // Runs after every case, including the week choice and unknown types: resets zoom,
                // redraws and closes the dialog.
                chartAppointments.fitScreen();
                chartAppointments.invalidate();
                dialogTime.dismiss();
            }
        });

        // The back key closes the dialog, but a tap outside it does not.
        dialogTime.setCancelable(true);
        dialogTime.setCanceledOnTouchOutside(false);
        dialogTime.show();
    }


    /**
     * Maps an axis value to the label at its truncated index: 2.7 reads slot 2, while negative
     * values or an index at or beyond the array length, such as 7 with seven labels, give an empty
     * string.
     */
    public class XAxisValueFormatterDate implements IAxisValueFormatter {

        String[] xAxis;

        public XAxisValueFormatterDate(String[] xAxis) {
            this.xAxis = xAxis;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (value >= 0 && xAxis.length > (int) value) {
                return xAxis[(int) value];
            } else {
                return "";
            }
        }
    }

    /**
     * Same lookup as the date formatter, used for the twelve month names.
     */
    public class XAxisValueFormatterMonth implements IAxisValueFormatter {

        String[] xAxis;

        public XAxisValueFormatterMonth(String[] xAxis) {
            this.xAxis = xAxis;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (value >= 0 && xAxis.length > (int) value) {
                return xAxis[(int) value];
            } else {
                return "";
            }
        }
    }

    /**
     * Same bounds check, but converts the digits with ReplaceNumEnToFa, because the year labels
     * are built with String.valueOf and hold ASCII digits.
     */
    public class XAxisValueFormatterYear implements IAxisValueFormatter {

        private String[] xAxis;

        public XAxisValueFormatterYear(String[] xAxis) {
            this.xAxis = xAxis;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (value >= 0 && xAxis.length > (int) value) {
                return Operations.ReplaceNumEnToFa(xAxis[(int) value]);
            } else {
                return "";
            }
        }
    }

    /**
     * Serves five identical rows, each with the same fixed name and a grey-tinted avatar; getItem
     * returns null and getItemId returns 0 because the rows have no backing data.
     */
    public class ClientAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        private class ViewHolder {
            public TextView name;
            public CircleImageView image;
            public View view;
        }

        public ClientAdapter() {
            // Takes its inflater from the fragment's activity, so it must be built while the
            // fragment is attached, as it is inside onCreateView.
            layoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // On a recycled row the holder stored in the tag replaces this fresh one, so
            // findViewById runs only when a row is inflated.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.row_staff_list, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.image = (CircleImageView) convertView.findViewById(R.id.image);
                viewHolder.view = (View) convertView.findViewById(R.id.view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setTypeface(sans);

            viewHolder.name.setText("نیما رضایی");

            viewHolder.image.setImageResource(R.drawable.avatar);
            viewHolder.image.setColorFilter(Color.parseColor("#c9c9c9"));
            viewHolder.image.setBorderColor(Color.parseColor("#c9c9c9"));


            // The row's view element is hidden only at position 4, the last of getCount's five
            // rows, and set visible everywhere else so a recycled last row does not stay hidden;
            // the two numbers must change together.
            if (position == 4) {
                viewHolder.view.setVisibility(View.GONE);
            } else {
                viewHolder.view.setVisibility(View.VISIBLE);

            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
