/*
 * Shows one day's appointments for a Jalali date as a scrollable timeline of staff columns. The
 * date is chosen from a week strip or an expandable month grid, and each choice updates
 * Operations.selected_Date. Every date change goes through getTimeLineAppointments, which after a
 * short delay runs GetTimeLineAppointmentsAsync. That task parses the server reply into
 * timeLineAppointments and copies all of it, or just the one focused staff member, into
 * tempTlAppointments. ColumnStaffAdapter then draws quarter-hour rows, hatched non-working gaps
 * and appointment blocks, while ColumnStaffImageAdapter draws the avatar header, with the two
 * lists scrolled together. On resume or unhide, broadcast receivers, a notification-count poll and
 * a status check refresh the page while it stays open.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Adapter.weekAdapter;
import com.example.m3000j.chitvabiz.galritro_Adapter.weekGrid_Adpater;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.JalaliCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.ListView.ExpandableHeightGridView;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.Appointment;
import com.example.m3000j.chitvabiz.galritro_Model.BarberTime;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Model.SalonTime;
import com.example.m3000j.chitvabiz.galritro_Model.TimeLineAppointment;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the daily appointment board; it receives weekAdapter's date callbacks through
 * onDateChanged and its own buttons' clicks through onClick.
 */
public class Appointments extends Fragment implements View.OnClickListener, weekAdapter.onDateClicked {

    View v;
    /**
     * Current page of the week pager, written by its page listener; it starts at 50000, the same
     * page setWeekCalendar and setCurrentDay jump to.
     */
    public static int wcurrent_position = 50000;
    static public ViewPager viewPager;
    ViewPager week_pager;
    boolean lfirst = true;
    FrameLayout _Froot;
    public static int weekSelectedPoistion = 50000;
    /**
     * Month-pager page that CustomPagerAdapterRoznama treats as the current real month; pages with
     * a lower index show later months and pages with a higher index show earlier ones.
     */
    int SelectedPosition = 50000;
    public static Button btnToday;
    ViewGroup container;
    TextView _Txt_ShowLess, notifications, _Txt_Visit, _Txt_Options;
    Operations.YearMonthDate nowShamsi;
    DisplayMetrics displayMetrics;
    /**
     * Scratch buffers reused by instantiateItem to reverse each seven-day row; VolleyAdapter
     * copies its list, so refilling them for the next page does not change grids already built.
     */
    ArrayList<DateModel> weekDays = new ArrayList<>();
    ArrayList<DateModel> tempDays = new ArrayList<>();
    /**
     * Month pages currently added to the pager, each paired with its position so destroyItem can
     * find the view to remove.
     */
    ArrayList<ViewInPager> viewInPagers = new ArrayList<>();
    public static TextView _Txt_Date;
    TextView numberNotifications;
    weekAdapter wadapter;

    LinearLayout linearHours, linearTimeLines, linearEmptyView, linearShowOtherStaff, loadingProgress,Error;
    RelativeLayout timeLinePage, showMore;
    FrameLayout frameLayout;
    ScrollView scrollView;
    TextView showOtherStaff;
    CardView tryAgain;
    /**
     * Quarter-hour row views of the timeline in top-to-bottom order, each tagged "HH:mm";
     * drawAppointment and drawGaps turn a row index into a vertical offset of index *
     * heightOf15Min.
     */
    ArrayList<View> timeLines = new ArrayList<>();

    /**
     * timeLineAppointments holds every staff entry from the last load; tempTlAppointments holds
     * the entries actually shown, either all of them or a single focused staff member, and both
     * adapters read only the latter.
     */
    ArrayList<TimeLineAppointment> timeLineAppointments = new ArrayList<>();
    ArrayList<TimeLineAppointment> tempTlAppointments = new ArrayList<>();

    LayoutInflater lf;
    RecyclerView columnStaffRecyclerView, columnStaffImageRecyclerView;
    ImageView circleFilter;
    LinearLayoutManager HorizontalLayout;
    LinearLayoutManager HorizontalLayout2;

    /**
     * Saved scroll positions of the two horizontal layout managers, taken before pager, visibility
     * or adapter changes and restored afterwards so the staff columns keep their horizontal
     * position.
     */
    Parcelable columnRecyclerViewState, columnImageRecyclerViewState;
    ViewTreeObserver.OnScrollChangedListener horizontalScrollListener;
    Operations.YearMonthDate currentDay;
    /**
     * Pixel heights of one quarter-hour row, of the thicker hour separator line and of the thinner
     * quarter separator line; all vertical placement on the timeline is built from these three
     * values.
     */
    int heightOf15Min, heightOfLineHour, heightOfLineMin;


    /**
     * Grid adapters of the month pages currently instantiated, kept sorted by page position and
     * capped at three; CalculateDiff and the grid click handler restyle every cell through this
     * list.
     */
    static public List<VolleyAdapter> arrayAdapters = new ArrayList<>();
    static public List<weekGrid_Adpater> weekGrid_adpaters = new ArrayList<>();
    CustomPagerAdapterRoznama mCustomPagerAdapterRoznama;
    int currentposition = 50000;
    ArrayList<Appointment> appointments = new ArrayList<>();
    /**
     * Current filter sent with each load; initValue may replace these with the lists passed in the
     * arguments, and each successful load refills them from the server's currentFilter.
     */
    ArrayList<Integer> staffIds = new ArrayList<>();
    ArrayList<Integer> statusList = new ArrayList<>();
    /**
     * Default status filter reported by the server, kept only to pass on to the filter screen.
     */
    ArrayList<Integer> defaultStatusList = new ArrayList<>();
    ArrayList<Integer> filterList = new ArrayList<>();
    /**
     * Sent as saveFilter on the next request only; onPreExecute resets it right after building
     * that request.
     */
    boolean isFromFilter = false;
    /**
     * Time to scroll the timeline to after the next load; -1 means no target, and both values are
     * reset to -1 once the scroll is posted.
     */
    int targetHour = -1, targetMinute = -1;
    /**
     * Appointment whose details page opens automatically at the end of the next successful load;
     * -1 means none, and it is reset after use.
     */
    int appointmentId = -1;
    JalaliCalendar jalaliCalendar = new JalaliCalendar();
    /**
     * Server-provided stamp from the last load, sent back by checkStatusAsync so the server can
     * tell whether the day has changed since then.
     */
    long loadTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds every view field from the inflated root v; it must run before initValue and the other
     * setup steps, which all dereference these fields.
     */
    private void findView() {

        notifications = v.findViewById(R.id._Txt_Notify);
        numberNotifications = v.findViewById(R.id.notification_number);
        _Txt_Options = v.findViewById(R.id._Txt_Options);
        _Txt_Visit = v.findViewById(R.id._Txt_visits);
        _Txt_ShowLess = v.findViewById(R.id._Txt_ShowLess);
        week_pager = v.findViewById(R.id._Week_ViewPager);
        _Froot = v.findViewById(R.id._Froot);
        showMore = v.findViewById(R.id._RLayout);
        _Txt_Date = v.findViewById(R.id._Txt_Date);
        viewPager = v.findViewById(R.id._ViewPager);
        btnToday = v.findViewById(R.id._Btn_Today);
        linearHours = v.findViewById(R.id.linear_hours);
        linearTimeLines = v.findViewById(R.id.linear_time_lines);
        timeLinePage = v.findViewById(R.id.timeLinePage);
        linearEmptyView = v.findViewById(R.id.linear_empty_view);
        showOtherStaff = v.findViewById(R.id.show_other_staff);
        linearShowOtherStaff = v.findViewById(R.id.linear_show_other_staff);
        columnStaffRecyclerView = v.findViewById(R.id.column_staff_recyclerView);
        columnStaffImageRecyclerView = v.findViewById(R.id.column_image_staff_recyclerView);
        frameLayout = v.findViewById(R.id.frameLayout);
        scrollView = v.findViewById(R.id.scrollview);
        loadingProgress = v.findViewById(R.id.LoadingProgress);
        tryAgain = v.findViewById(R.id.tryAgain);
        Error = v.findViewById(R.id.Error);
        circleFilter = v.findViewById(R.id.circle_filter);
    }

    /**
     * Applies fonts and click listeners, reads the dimension values used for timeline geometry,
     * and copies optional navigation arguments into the fields.
     */
    private void initValue() {

        // Flag shared with weekAdapter through Operations; it is set again everywhere the week
        // pager is reset, together with clearing weekGrid_adpaters.
        Operations.isFirstWeekAdapter = true;
        _Txt_Date.setTypeface(Operations.sans);
        _Txt_ShowLess.setTypeface(Operations.styley);
        notifications.setTypeface(Operations.styley);
        _Txt_Visit.setTypeface(Operations.styley);
        _Txt_Options.setTypeface(Operations.styley);
        btnToday.setTypeface(Operations.sans);
        _Txt_Options.setOnClickListener(this);
        showMore.setOnClickListener(this);
        btnToday.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        notifications.setOnClickListener(this);

        // The month/week toggle stays disabled until the first successful load enables it in
        // onPostExecute.
        showMore.setEnabled(false);
        // The timeline area is kept invisible until the last delayed step after a load has bound
        // both adapters and set the vertical scroll.
        timeLinePage.setVisibility(View.INVISIBLE);
        _Txt_ShowLess.setText(getResources().getString(R.string.icon_navigation_bottom));
        displayMetrics = getResources().getDisplayMetrics();

        // Zero width with weight 1 makes frameLayout take all width left over in its LinearLayout
        // parent.
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        frameParams.setMargins(0, (int) getResources().getDimension(R.dimen._7sdp), 0, 0);
        frameLayout.setLayoutParams(frameParams);

        // heightOf15Min is the base unit of the timeline: each hour is four rows of it, and each
        // hour label is four of it tall.
        heightOf15Min = (int) getResources().getDimension(R.dimen._20sdp);
        heightOfLineHour = (int) getResources().getDimension(R.dimen._2sdp);
        heightOfLineMin = (int) getResources().getDimension(R.dimen._1sdp);

        // Every key is optional; a missing list or date keeps the field's current value, and
        // missing ints fall back to -1.
        if (getArguments() != null){
            if (getArguments().getIntegerArrayList("staffIds") != null)
                staffIds = getArguments().getIntegerArrayList("staffIds");
            if (getArguments().getIntegerArrayList("statusList") != null)
                statusList = getArguments().getIntegerArrayList("statusList");

            isFromFilter = getArguments().getBoolean("isFromFilter",false);
            if (getArguments().getParcelable("currentDay") != null)
                currentDay = getArguments().getParcelable("currentDay");

            targetHour = getArguments().getInt("hour",-1);
            targetMinute = getArguments().getInt("minute",-1);
            appointmentId = getArguments().getInt("appointmentId",-1);
        }
    }

    /**
     * Both lists are horizontal with reverseLayout set to true, so item 0 sits at the right-hand
     * end, and both use the same orientation so the scroll mirroring in syncRecyclerViews moves
     * them the same way.
     */
    private void initRecyclerView() {

        HorizontalLayout2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
        columnStaffImageRecyclerView.setLayoutManager(HorizontalLayout2);

        HorizontalLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
        columnStaffRecyclerView.setLayoutManager(HorizontalLayout);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        v = inflater.inflate(R.layout.fragment_appointments, container, false);

        findView();
        initValue();
        setNowDate();
        setCalendar();
        setWeekCalendar();
        initRecyclerView();
        createEmptyView();
        syncRecyclerViews();

        // A date passed in the arguments takes priority; otherwise the global selected date is
        // reused, and setCurrentDay then starts the first load through onDateChanged.
        if (currentDay != null)
            setCurrentDay(currentDay);
        else
            setCurrentDay(new Operations.YearMonthDate(Operations.selected_Date.year_shamsi,Operations.selected_Date.month_shamsi,Operations.selected_Date.day_shamsi));

        return v;
    }

    /**
     * Single entry point for reloading the day; the load starts 400 ms after the call, and every
     * date change, retry tap, refresh broadcast and changed status check comes through here.
     */
    private void getTimeLineAppointments() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When offline, hideError first shows the loading indicator, and the error panel
                // replaces it one second later, so a retry tap still shows a visible reaction.
                if (Connectivity.isConnected(getActivity()))
                    new GetTimeLineAppointmentsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                else {
                    hideError();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    },1000);
                }
            }
        }, 400);
    }

    /**
     * Moves the whole screen to the given date: it updates the global date and title, resets the
     * week pager to its base page with that day selected, and collapses the month grid.
     */
    private void setCurrentDay(Operations.YearMonthDate ymd) {

        // The week pager reset and the visibility changes can move the staff lists horizontally,
        // so their positions are saved here and restored after CalculateDiff.
        columnRecyclerViewState = HorizontalLayout.onSaveInstanceState();
        columnImageRecyclerViewState = HorizontalLayout2.onSaveInstanceState();

        Operations.selected_Date.setDate(ymd);
        _Txt_Date.setText(Operations.selected_Date.toString());
        week_pager.setCurrentItem(50000, true);
        weekGrid_adpaters.clear();
        Operations.isFirstWeekAdapter = true;
        wadapter._SelectedDay.setDate(ymd);
        wadapter.notifyDataSetChanged();
        _Txt_ShowLess.setText(getResources().getString(R.string.icon_navigation_bottom));
        week_pager.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        // The today button is hidden only when the selected date is today, because it would have
        // no effect then.
        if (Operations.selected_Date.IsToday())
            btnToday.setVisibility(View.GONE);
        else
            btnToday.setVisibility(View.VISIBLE);

        // CalculateDiff keeps the hidden month grid on the selected month, so expanding it later
        // shows the right page.
        CalculateDiff();
        HorizontalLayout.onRestoreInstanceState(columnRecyclerViewState);
        HorizontalLayout2.onRestoreInstanceState(columnImageRecyclerViewState);

        // The argument is ignored; onDateChanged always reloads using Operations.selected_Date.
        onDateChanged(Operations.selected_Date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // nowShamsi is computed once by setNowDate in onCreateView.
            case R.id._Btn_Today://back to today

                setCurrentDay(nowShamsi);

                break;

            // Toggles between the week strip and the month grid; the arrow icon text is the only
            // record of which one is showing.
            case R.id._RLayout:
                columnRecyclerViewState = HorizontalLayout.onSaveInstanceState();
                columnImageRecyclerViewState = HorizontalLayout2.onSaveInstanceState();
                //to show calender or week
                if (_Txt_ShowLess.getText().equals(getResources().getString(R.string.icon_navigation_bottom))) {
                    _Txt_ShowLess.setText(getResources().getString(R.string.icon_navigation_top));
                    viewPager.setVisibility(View.VISIBLE);
                    // The grid page is moved to the selected month before the grid appears.
                    CalculateDiff();
                    week_pager.setVisibility(View.GONE);
                } else {
                    _Txt_ShowLess.setText(getResources().getString(R.string.icon_navigation_bottom));
                    viewPager.setVisibility(View.GONE);
                    week_pager.setVisibility(View.VISIBLE);
                }

                HorizontalLayout.onRestoreInstanceState(columnRecyclerViewState);
                HorizontalLayout2.onRestoreInstanceState(columnImageRecyclerViewState);

                break;

            // Opens the filter screen, passing it the current filter and date.
            case R.id._Txt_Options:
                gotoFilterAppointment();
                break;

            // The retry card reloads the current selected date.
            case R.id.tryAgain:
                getTimeLineAppointments();
                break;

            case R.id._Txt_Notify:
                gotoNotifications();
                break;

            default:
                break;
        }
    }

    /**
     * Date.getYear() counts years from 1900 and getMonth() counts from 0, hence the +1900 and +1
     * before converting the Gregorian date to Jalali.
     */
    private void setNowDate() {
        Date currentDate = new Date();
        Operations.YearMonthDate shamsi1;
        shamsi1 = Operations.GregorianToPersian(currentDate.getYear() + 1900, currentDate.getMonth() + 1, currentDate.getDate());

        nowShamsi = shamsi1;
    }

    /**
     * Sets up the month grid pager on its middle page, 50000 of 100000, so the user can page far
     * in either direction from the current month.
     */
    private void setCalendar() {

        mCustomPagerAdapterRoznama = new CustomPagerAdapterRoznama(v.getContext());
        viewPager.setAdapter(mCustomPagerAdapterRoznama);
        viewPager.setCurrentItem(50000);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentposition = position;
                // The selected page's adapter is found among the at most three cached ones by its
                // tag, which holds the page position.
                for (int i = 0; i < arrayAdapters.size(); i++) {
                    if (arrayAdapters.get(i).tag == position)
                        if (arrayAdapters.get(i).days.size() == 42) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels * 7 / 7, displayMetrics.widthPixels * 6 / 7);
                            viewPager.setLayoutParams(params);
                        } else {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels * 7 / 7, displayMetrics.widthPixels * 5 / 7);
                            viewPager.setLayoutParams(params);
                        }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets up the week strip pager with this fragment as its date-click listener; the weekAdapter
     * constructor declares CloneNotSupportedException, which is why the block is wrapped in a try.
     */
    private void setWeekCalendar() {

        try {
            wadapter = new weekAdapter(v.getContext());
            wadapter.setOnDateClicked(this);
            week_pager.setAdapter(wadapter);
            week_pager.setCurrentItem(50000);
            week_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Only the page index is recorded; no reload happens until a day is clicked.
                    wcurrent_position = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (CloneNotSupportedException e) {

        }
    }

    private void setFakeData() {

        tempTlAppointments.clear();
        timeLineAppointments.clear();
        for (int i = 0; i < 50; i++) {
            TimeLineAppointment tla = new TimeLineAppointment();
            tla.staff.id = i;
            tla.staff.name = "کارمند نمونه";
            tla.staff.url = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcQ8nDJinn_fGfgLjMsHD-Vd4lbCz9HcEFekvum4DoPTrWM_vNpxTw";
            SalonTime salonTime = new SalonTime();
            salonTime.day = 1;
            DTime dTime1 = new DTime(7, 00);
            DTime dTime2 = new DTime(14, 00);
            BarberTime barberTime = new BarberTime();
            barberTime.startTime = dTime1;
            barberTime.endTime = dTime2;
            salonTime.barberTimes.add(barberTime);
            DTime dTime3 = new DTime(16, 00);
            DTime dTime4 = new DTime(19, 15);
            BarberTime barberTime2 = new BarberTime();
            barberTime2.startTime = dTime3;
            barberTime2.endTime = dTime4;
            salonTime.barberTimes.add(barberTime2);
            salonTime.selected = true;
            tla.staff.salonTimeList.add(salonTime);
            timeLineAppointments.add(tla);
        }
        for (int i = 50; i < 100; i++) {
            TimeLineAppointment tla = new TimeLineAppointment();
            tla.staff.id = i;
            tla.staff.name = "کارمند آزمایشی";
            tla.staff.url = "https://images.unsplash.com/photo-1530645298377-82c8416d3f90?ixlib=rb-1.2.1&ixid=eyJhcHBfaWQiOjEyMDd9&w=1000&q=80";
            SalonTime salonTime = new SalonTime();
            salonTime.day = 1;
            DTime dTime1 = new DTime(7, 00);
            DTime dTime2 = new DTime(14, 00);
            BarberTime barberTime = new BarberTime();
            barberTime.startTime = dTime1;
            barberTime.endTime = dTime2;
            salonTime.barberTimes.add(barberTime);
            DTime dTime3 = new DTime(15, 15);
            DTime dTime4 = new DTime(17, 15);
            BarberTime barberTime2 = new BarberTime();
            barberTime2.startTime = dTime3;
            barberTime2.endTime = dTime4;
            salonTime.barberTimes.add(barberTime2);
            salonTime.selected = true;
            tla.staff.salonTimeList.add(salonTime);
            timeLineAppointments.add(tla);
        }

        for (int i = 1; i < timeLineAppointments.size(); i++) {

            Appointment appointment = new Appointment();
            appointment.id = i;
            DTime dTime1 = new DTime(2, 00);
            DTime dTime2 = new DTime(2, 30);
            appointment.startTime = dTime1;
            appointment.endTime = dTime2;
            timeLineAppointments.get(i).appointmentList.add(appointment);

            Appointment appointment1 = new Appointment();
            appointment1.id = i;
            DTime dTime3 = new DTime(3, 00);
            DTime dTime4 = new DTime(3, 30);
            appointment1.startTime = dTime3;
            appointment1.endTime = dTime4;
            timeLineAppointments.get(i).timeReservationList.add(appointment1);
        }
        tempTlAppointments.addAll(timeLineAppointments);
    }

    /**
     * Adds an invisible "00:00" label with the same margins, text size and font as the hour
     * labels, so linearEmptyView is as wide as the hour column; its measured width becomes
     * emptyViewWidth, which the adapters subtract from the screen width.
     */
    private void createEmptyView() {

        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) getResources().getDimension(R.dimen._6sdp), 0, (int) getResources().getDimension(R.dimen._6sdp), 0);
        textView.setLayoutParams(params);
        textView.setTextColor(getResources().getColor(R.color.transparent));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._12sdp));
        textView.setTypeface(Operations.sans);
        textView.setBackgroundColor(getResources().getColor(R.color.transparent));
        textView.setText("00:00");
        linearEmptyView.addView(textView);
    }

    /**
     * Keeps the staff column list and the avatar list scrolled together; each list mirrors its
     * scroll deltas to the other, and the flags stop the mirrored scroll from bouncing back.
     */
    private void syncRecyclerViews() {

        // One-element arrays because the anonymous listeners can only capture effectively final
        // locals yet must change these flags.
        final boolean[] isSyncColumns = {false};
        final boolean[] isSyncImages = {false};

        RecyclerView.OnScrollListener secondRecyclerScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The column list's scrolls are copied to the avatars unless the avatar list was
                // the last one touched, in which case the column list is only following.
                if (!isSyncImages[0]) {
                    columnStaffImageRecyclerView.scrollBy(dx, dy);
                }
            }
        };

        RecyclerView.OnScrollListener firstRecyclerScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!isSyncColumns[0]) {
                    columnStaffRecyclerView.scrollBy(dx, dy);
                }
            }
        };

        // Attach the scroll listeners
        columnStaffRecyclerView.addOnScrollListener(secondRecyclerScrollListener);
        columnStaffImageRecyclerView.addOnScrollListener(firstRecyclerScrollListener);

        // A touch on the column list marks it as the driver, so its scrolls are mirrored and the
        // avatars' resulting scrolls are not sent back; returning false leaves the touch to the
        // list itself.
        columnStaffRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                isSyncColumns[0] = true;
                isSyncImages[0] = false;
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });

        // The same rule applies the other way round when the user touches the avatar list first.
        columnStaffImageRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                isSyncImages[0] = true;
                isSyncColumns[0] = false;
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });
    }

    /**
     * Callback from weekAdapter and from internal date changes; the selected day has already been
     * written to Operations.selected_Date, so only a reload is needed.
     */
    @Override
    public void onDateChanged(DateModel date) {
        getTimeLineAppointments();
    }

    /**
     * Turns the pager to the month that holds the selected date and restyles every cached grid.
     * For example, a selected month two months after the current month gives monthDiff 2 and page
     * 49998, consistent with lower pages showing later months.
     */
    public void CalculateDiff() {
        Date currentDate = new Date();
        Operations.YearMonthDate shamsi = Operations.GregorianToPersian(currentDate.getYear() + 1900, currentDate.getMonth() + 1, currentDate.getDate());
        // number of months between the selected date and the current month
        int monthDiff = (Operations.selected_Date.year_shamsi - shamsi.getYear()) * 12
                + (Operations.selected_Date.month_shamsi - shamsi.getMonth());
        viewPager.setCurrentItem(50000 - monthDiff);
        // The restyle is posted so it runs after setCurrentItem has had a chance to instantiate
        // the pages around the new position.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < arrayAdapters.size(); i++) {
                    for (int x = 0; x < arrayAdapters.get(i).days.size(); x++) {
                        DateModel dateObj = arrayAdapters.get(i).days.get(x);
                        // Cell styles: today and selected gets white text on today_style, today
                        // alone gets red text, selected alone gets white on select_style, and any
                        // other day gets black on day_style.
                        if (dateObj.IsToday()) {
                            if (dateObj.IsEqualDate(Operations.selected_Date)) {
                                dateObj.textColor = getResources().getColor(R.color.white);
                                dateObj.txtstyle = getResources().getDrawable(R.drawable.today_style);
                            } else {
                                dateObj.textColor = getResources().getColor(R.color.red_light);
                                dateObj.txtstyle = getResources().getDrawable(R.drawable.day_style);
                            }
                        } else if (dateObj.IsEqualDate(Operations.selected_Date)) {
                            dateObj.textColor = getResources().getColor(R.color.white);
                            dateObj.txtstyle = getResources().getDrawable(R.drawable.select_style);
                        } else {
                            dateObj.textColor = getResources().getColor(R.color.black_2);
                            dateObj.txtstyle = getResources().getDrawable(R.drawable.day_style);
                        }
                    }
                }

                for (int i = 0; i < arrayAdapters.size(); i++) {
                    arrayAdapters.get(i).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Pager adapter that builds a Jalali month grid for each page from the page's distance to
     * SelectedPosition; the dates, dateObject, preDays and myGrid fields are scratch state that
     * each instantiateItem call overwrites.
     */
    class CustomPagerAdapterRoznama extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;
        DateModel dateObject;
        ArrayList<DateModel> dates = new ArrayList<>();
        int preDays = 0;
        ExpandableHeightGridView myGrid;
        public CustomPagerAdapterRoznama(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // 100000 pages starting at 50000 gives 50000 months, more than four thousand years, of
            // browsing in each direction.
            return 100000;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.grid_calendar_appoinmnets, container, false);

            myGrid = itemView.findViewById(R.id.grid_view);

            dates.clear();
            // The page is the current real month.
            if (SelectedPosition == position) {
                Date currentDate = new Date();
                Operations.YearMonthDate shamsi;
                shamsi = Operations.GregorianToPersian(currentDate.getYear() + 1900, currentDate.getMonth() + 1, currentDate.getDate());
                // Day 1 of the month decides the leading cells: dayOfWeek cells from the previous
                // month come first, and wDay counts down so they ascend, for example 29, 30, 31
                // when dayOfWeek is 3 and preDays is 31.
                jalaliCalendar.set(shamsi.getYear(), shamsi.getMonth(), 1);
                int dayOfWeek = jalaliCalendar.getDayOfWeek();
                int wDay = dayOfWeek - 1;

                // preDays is the length of the previous month. Before month 1 it is month 12 of
                // the previous year, which has 29 days or 30 in a leap year; months 2 to 7 follow
                // months of 31 days; the rest follow months of 30 days.
                if (shamsi.getMonth() == 1 && !Operations.isLeapYear(shamsi.getYear() - 1)) {
                    preDays = 29;
                } else if (shamsi.getMonth() >= 2 && shamsi.getMonth() <= 7) {
                    preDays = 31;
                } else if (shamsi.getMonth() > 7 || shamsi.getMonth() == 1) {
                    preDays = 30;
                }

                for (int i = 1; i <= dayOfWeek; i++) {
                    if (shamsi.getMonth() == 1) {
                        dateObject = new DateModel(preDays - wDay, 12, shamsi.getYear() - 1);
                        dates.add(dateObject);
                    } else {
                        dateObject = new DateModel(preDays - wDay, shamsi.getMonth() - 1, shamsi.getYear());
                        dates.add(dateObject);
                    }
                    wDay--;
                }

                // Months 1 to 6 have 31 days, months 7 to 11 have 30, and month 12 has 29, or 30
                // when the year is a leap year.
                if (shamsi.getMonth() <= 6) {
                    for (int i = 1; i <= 31; i++) {
                        dateObject = new DateModel(i, shamsi.getMonth(), shamsi.getYear());
                        dates.add(dateObject);
                    }
                } else if (shamsi.getMonth() == 12 && !Operations.isLeapYear(shamsi.getYear())) {
                    for (int i = 1; i <= 29; i++) {
                        dateObject = new DateModel(i, shamsi.getMonth(), shamsi.getYear());
                        dates.add(dateObject);
                    }
                } else {
                    for (int i = 1; i <= 30; i++) {
                        dateObject = new DateModel(i, shamsi.getMonth(), shamsi.getYear());
                        dates.add(dateObject);
                    }
                }

                // Trailing days from the next month pad the grid to 35 cells, or to 42 when more
                // than 35 are already used. For example 3 leading days plus 31 gives 34 and one
                // trailing day, while 5 plus 31 gives 36 and six trailing days.
                int dayRemaining = dates.size() <= 35 ? 35 - dates.size() : 42 - dates.size();
                for (int i = 1; i <= dayRemaining; i++) {
                    // After month 12 the trailing days belong to month 1 of the next year.
                    if (shamsi.getMonth() == 12) {
                        dateObject = new DateModel(i, 1, shamsi.getYear() + 1);
                        dates.add(dateObject);

                    } else {
                        dateObject = new DateModel(i, shamsi.getMonth() + 1, shamsi.getYear());
                        dates.add(dateObject);

                    }
                }

            } else if (SelectedPosition > position) {
                Date currentDate = new Date();
                Operations.YearMonthDate shamsi;
                shamsi = Operations.GregorianToPersian(currentDate.getYear() + 1900, currentDate.getMonth() + 1, currentDate.getDate());

                // The month offset is folded into years and a 1-based month. For example month 11
                // with 3 months ahead gives (11 + 3 - 1) / 12 = 1 year and 13 % 12 + 1 = month 2.
                int yearCount = Math.abs((shamsi.getMonth() + (SelectedPosition - position) - 1) / 12);
                int dayOfMonthDif = ((shamsi.getMonth() + (SelectedPosition - position) - 1) % 12) + 1;
                jalaliCalendar.set(shamsi.getYear() + yearCount, dayOfMonthDif, 1);
                int dayOfWeek = jalaliCalendar.getDayOfWeek();
                int wDay = dayOfWeek - 1;

                // Same previous-month lengths as the current-month branch, keyed on the computed
                // month.
                if (dayOfMonthDif == 1 && !Operations.isLeapYear(shamsi.getYear() + yearCount - 1)) {
                    preDays = 29;
                } else if (dayOfMonthDif >= 2 && dayOfMonthDif <= 7) {
                    preDays = 31;
                } else {
                    preDays = 30;
                }

                for (int i = 1; i <= dayOfWeek; i++) {
                    if (dayOfMonthDif == 1) {
                        DateModel dateObject = new DateModel(preDays - wDay, 12, shamsi.getYear() + yearCount - 1);
                        dates.add(dateObject);
                    } else {
                        DateModel dateObject = new DateModel(preDays - wDay, dayOfMonthDif - 1, shamsi.getYear() + yearCount);
                        dates.add(dateObject);
                    }

                    wDay--;
                }

                if (dayOfMonthDif <= 6) {
                    for (int i = 1; i <= 31; i++) {
                        DateModel dateObject = new DateModel(i, dayOfMonthDif, shamsi.getYear() + yearCount);
                        dates.add(dateObject);
                    }
                } else if (dayOfMonthDif == 12 && !Operations.isLeapYear(shamsi.getYear() + yearCount)) {
                    for (int i = 1; i <= 29; i++) {
                        DateModel dateObject = new DateModel(i, dayOfMonthDif, shamsi.getYear() + yearCount);
                        dates.add(dateObject);
                    }
                } else {
                    for (int i = 1; i <= 30; i++) {
                        DateModel dateObject = new DateModel(i, dayOfMonthDif, shamsi.getYear() + yearCount);
                        dates.add(dateObject);
                    }
                }

                int dayRemaining = dates.size() <= 35 ? 35 - dates.size() : 42 - dates.size();
                for (int i = 1; i <= dayRemaining; i++) {
                    if (dayOfMonthDif == 12) {
                        dateObject = new DateModel(i, 1, shamsi.getYear() + yearCount + 1);
                        dates.add(dateObject);
                    } else {
                        dateObject = new DateModel(i, dayOfMonthDif + 1, shamsi.getYear() + yearCount);
                        dates.add(dateObject);
                    }

                }

            } else {//(selectedPosition < position)

                Date currentDate = new Date();
                Operations.YearMonthDate shamsi;
                shamsi = Operations.GregorianToPersian(currentDate.getYear() + 1900, currentDate.getMonth() + 1, currentDate.getDate());

                // A positive result is a month earlier in the same year, for example month 5 minus
                // 2 gives month 3.
                int dayOfMonthDif = shamsi.getMonth() + (SelectedPosition - position);
                if (dayOfMonthDif > 0) {
                    jalaliCalendar.set(shamsi.getYear(), dayOfMonthDif, 1);
                    int dayOfWeek = jalaliCalendar.getDayOfWeek();
                    int wDay = dayOfWeek - 1;
                    // The previous month is dayOfMonthDif - 1, where 0 stands for month 12 of the
                    // year before.
                    if (dayOfMonthDif - 1 == 0 && !Operations.isLeapYear(shamsi.getYear() - 1)) {
                        preDays = 29;
                    } else if (dayOfMonthDif - 1 >= 1 && dayOfMonthDif - 1 <= 6) {
                        preDays = 31;
                    } else {
                        preDays = 30;
                    }
                    for (int i = 1; i <= dayOfWeek; i++) {

                        if (dayOfMonthDif == 1) {
                            dateObject = new DateModel(preDays - wDay, 12, shamsi.getYear() - 1);
                            dates.add(dateObject);
                        } else {
                            dateObject = new DateModel(preDays - wDay, dayOfMonthDif - 1, shamsi.getYear());
                            dates.add(dateObject);
                        }

                        wDay--;
                    }
                    if (dayOfMonthDif <= 6) {
                        for (int i = 1; i <= 31; i++) {
                            dateObject = new DateModel(i, dayOfMonthDif, shamsi.getYear());
                            dates.add(dateObject);
                        }
                    } else if (dayOfMonthDif == 12 && !Operations.isLeapYear(shamsi.getYear())) {
                        for (int i = 1; i <= 29; i++) {
                            // This expression has the same value as dayOfMonthDif.
                            dateObject = new DateModel(i, shamsi.getMonth() + (SelectedPosition - position), shamsi.getYear());
                            dates.add(dateObject);
                        }
                    } else {
                        for (int i = 1; i <= 30; i++) {
                            dateObject = new DateModel(i, shamsi.getMonth() + (SelectedPosition - position), shamsi.getYear());
                            dates.add(dateObject);
                        }
                    }

                    int dayRemaining = dates.size() > 35 ? 42 - dates.size() : 35 - dates.size();
                    for (int i = 1; i <= dayRemaining; i++) {
                        if (dayOfMonthDif + 1 > 12) {
                            dateObject = new DateModel(i, 1, shamsi.getYear() + 1);
                            dates.add(dateObject);
                        } else {
                            dateObject = new DateModel(i, dayOfMonthDif + 1, shamsi.getYear());
                            dates.add(dateObject);
                        }

                    }
                } else {
                    dayOfMonthDif = shamsi.getMonth() + (SelectedPosition - position);
                    int yearCount = Math.abs((dayOfMonthDif) / 12 - 1);
                    dayOfMonthDif = yearCount * 12 + (shamsi.getMonth() + (SelectedPosition - position));
                    jalaliCalendar.set(shamsi.getYear() - yearCount, dayOfMonthDif, 1);
                    int dayOfWeek = jalaliCalendar.getDayOfWeek();
                    int wDay = dayOfWeek - 1;

                    if (dayOfMonthDif - 1 == 0 && !Operations.isLeapYear(shamsi.getYear() - yearCount - 1)) {
                        preDays = 29;
                    } else if (dayOfMonthDif - 1 >= 1 && dayOfMonthDif - 1 <= 6) {
                        preDays = 31;
                    } else {
                        preDays = 30;
                    }

                    for (int i = 1; i <= dayOfWeek; i++) {
                        if (dayOfMonthDif - 1 == 0) {
                            dateObject = new DateModel(preDays - wDay, 12, shamsi.getYear() - yearCount - 1);
                        } else {
                            dateObject = new DateModel(preDays - wDay, dayOfMonthDif - 1, shamsi.getYear() - yearCount);
                        }
                        dates.add(dateObject);
                        wDay--;
                    }

                    if (dayOfMonthDif <= 6) {
                        for (int i = 1; i <= 31; i++) {
                            dateObject = new DateModel(i, dayOfMonthDif, shamsi.getYear() - yearCount);
                            dates.add(dateObject);
                        }
                    } else if (dayOfMonthDif == 12 && !Operations.isLeapYear(shamsi.getYear() - yearCount)) {
                        for (int i = 1; i <= 29; i++) {
                            dateObject = new DateModel(i, 12, shamsi.getYear() - yearCount);
                            dates.add(dateObject);
                        }
                    } else {
                        for (int i = 1; i <= 30; i++) {
                            dateObject = new DateModel(i, dayOfMonthDif, shamsi.getYear() - yearCount);
                            dates.add(dateObject);
                        }
                    }

                    int dayRemaining = dates.size() > 35 ? 42 - dates.size() : 35 - dates.size();
                    for (int i = 1; i <= dayRemaining; i++) {
                        if (dayOfMonthDif + 1 > 12) {
                            dateObject = new DateModel(i, 1, shamsi.getYear() - yearCount + 1);
                        } else {
                            dateObject = new DateModel(i, dayOfMonthDif + 1, shamsi.getYear() - yearCount);
                        }
                        dates.add(dateObject);

                    }
                }
            }

            // Applies the same colour rules as CalculateDiff to the freshly built cells.
            for (int i = 0; i < dates.size(); i++) {

                if (dates.get(i).IsToday()) {
                    if (dates.get(i).IsEqualDate(Operations.selected_Date)) {
                        dates.get(i).textColor = getResources().getColor(R.color.white);
                        dates.get(i).txtstyle = getResources().getDrawable(R.drawable.today_style);
                    } else {
                        dates.get(i).textColor = getResources().getColor(R.color.red_light);
                        dates.get(i).txtstyle = getResources().getDrawable(R.drawable.day_style);
                    }

                } else if (dates.get(i).IsEqualDate(Operations.selected_Date)) {
                    dates.get(i).textColor = getResources().getColor(R.color.white);
                    dates.get(i).txtstyle = getResources().getDrawable(R.drawable.select_style);
                } else {
                    dates.get(i).textColor = getResources().getColor(R.color.black_2);
                    dates.get(i).txtstyle = getResources().getDrawable(R.drawable.day_style);
                }
            }
            // Each seven-cell row is reversed in place while the order of rows is kept, so the
            // first day of the week is drawn in the right-hand column; for example cells 0 to 6
            // become 6 to 0.
            tempDays.clear();
            for (int x = 0; x < dates.size() / 7; x++) {
                weekDays.clear();
                for (int y = x * 7; y < (x + 1) * 7; y++) {
                    weekDays.add(0, dates.get(y));
                }
                tempDays.addAll(weekDays);
            }

            // The adapter's tag is the page position, which is what onPageSelected and the cache
            // below use to find it.
            VolleyAdapter va = new VolleyAdapter(tempDays, position, myGrid);
            //on click on gridview
            VolleyAdapter finalVa = va;
            // Tapping a cell selects that day: it is copied into the global date, every cached
            // grid is restyled, the grid collapses to the week strip with that day selected, and a
            // reload starts.
            myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        // The click position indexes the reversed days list the grid shows, and
                        // the clone keeps the grid's own cell object from being changed later
                        // through the global date.
                        Operations.selected_Date = (DateModel) finalVa.days.get(position).clone();
                        _Txt_Date.setText(Operations.selected_Date.toString());

                        for (int i = 0; i < arrayAdapters.size(); i++) {
                            for (int x = 0; x < arrayAdapters.get(i).days.size(); x++) {
                                DateModel dateObj = arrayAdapters.get(i).days.get(x);
                                if (dateObj.IsToday()) {
                                    if (dateObj.IsEqualDate(Operations.selected_Date)) {
                                        dateObj.textColor = getResources().getColor(R.color.white);
                                        dateObj.txtstyle = getResources().getDrawable(R.drawable.today_style);
                                    } else {
                                        dateObj.textColor = getResources().getColor(R.color.red_light);
                                        dateObj.txtstyle = getResources().getDrawable(R.drawable.day_style);
                                    }
                                } else if (dateObj.IsEqualDate(Operations.selected_Date)) {
                                    dateObj.textColor = getResources().getColor(R.color.white);
                                    dateObj.txtstyle = getResources().getDrawable(R.drawable.select_style);
                                } else {
                                    dateObj.textColor = getResources().getColor(R.color.black_2);
                                    dateObj.txtstyle = getResources().getDrawable(R.drawable.day_style);
                                }
                            }
                        }

                        for (int i = 0; i < arrayAdapters.size(); i++) {
                            arrayAdapters.get(i).notifyDataSetChanged();
                        }

                        if (!Operations.selected_Date.IsToday())
                            btnToday.setVisibility(View.VISIBLE);
                        else
                            btnToday.setVisibility(View.GONE);


                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, Operations.selected_Date.year_shamsi);
                        calendar.set(Calendar.MONTH, Operations.selected_Date.month_shamsi);
                        calendar.set(Calendar.DAY_OF_MONTH, Operations.selected_Date.day_shamsi);

                        // The week pager reset and the visibility changes can move the staff
                        // lists, so their horizontal positions are saved here and restored after
                        // wadapter is updated.
                        columnRecyclerViewState = HorizontalLayout.onSaveInstanceState();
                        columnImageRecyclerViewState = HorizontalLayout2.onSaveInstanceState();
                        week_pager.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                        _Txt_ShowLess.setText(getResources().getString(R.string.icon_navigation_bottom));
                        week_pager.setCurrentItem(50000, true);
                        weekGrid_adpaters.clear();
                        Operations.isFirstWeekAdapter = true;
                        wadapter._SelectedDay = (DateModel) Operations.selected_Date.clone();
                        wadapter.notifyDataSetChanged();
                        HorizontalLayout.onRestoreInstanceState(columnRecyclerViewState);
                        HorizontalLayout2.onRestoreInstanceState(columnImageRecyclerViewState);
                        onDateChanged(Operations.selected_Date);

                    } catch (CloneNotSupportedException e) {
                    }

                }
            });
            // The cache holds at most three adapters sorted by page. When it is full, a page
            // before the first one evicts the last, and any other page evicts the first, following
            // the direction the user is paging.
            if (arrayAdapters.size() < 3) {
                arrayAdapters.add(va);
                Collections.sort(arrayAdapters, new Comparator<VolleyAdapter>() {
                    @Override
                    public int compare(VolleyAdapter v1, VolleyAdapter v2) {
                        return v1.tag - v2.tag;
                    }
                });
            } else {
                if (position < arrayAdapters.get(0).tag) {
                    arrayAdapters.remove(arrayAdapters.size() - 1);
                    arrayAdapters.add(0, va);
                } else {
                    arrayAdapters.remove(0);
                    arrayAdapters.add(va);
                }
            }

            // Only the very first page instantiated sets the pager height; after that,
            // onPageSelected resizes it for each selected page.
            if (lfirst) {
                if (dates.size() == 42) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels * 7 / 7, displayMetrics.widthPixels * 6 / 7);
                    viewPager.setLayoutParams(params);
                } else {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels * 7 / 7, displayMetrics.widthPixels * 5 / 7);
                    viewPager.setLayoutParams(params);
                }
                lfirst = false;
            }
            // setExpanded makes the grid take the full height of its rows instead of scrolling
            // inside the page.
            myGrid.setAdapter(va);
            myGrid.setExpanded(true);
            container.addView(itemView);
            viewInPagers.add(new ViewInPager(itemView, position));
            return itemView;
        }

        /**
         * Finds the tracked view for the given position and removes it from both the container and
         * viewInPagers.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            int positionTemp = 0;
            for (int i = 0; i < viewInPagers.size(); i++) {
                if (position == viewInPagers.get(i).tag) {
                    positionTemp = i;
                    break;
                }
            }
            container.removeView(viewInPagers.get(positionTemp).view);
            viewInPagers.remove(positionTemp);
        }
    }

    /**
     * Pairs a month page view with its pager position.
     */
    class ViewInPager {
        int tag;
        View view;

        public ViewInPager(View view, int tag) {
            this.tag = tag;
            this.view = view;
        }
    }

    /**
     * Grid adapter for one month page; tag is the page position, and days is its own copy of the
     * cells in display order.
     */
    public class VolleyAdapter extends BaseAdapter {
        public ArrayList<DateModel> days;
        int tag;
        ExpandableHeightGridView gridView;
        DateModel d = null;

        public VolleyAdapter(ArrayList<DateModel> _data, int _tag, ExpandableHeightGridView gridView) {
            days = new ArrayList<>(_data);
            this.tag = _tag;
            this.gridView = gridView;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                // The cell is cloned into the field d before it is read; the styles set on the
                // shared cell objects still reach the clone's textColor and txtstyle.
                d = (DateModel) days.get(position).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            TabHolder holder;

            if (convertView == null) {
                lf = LayoutInflater.from(getActivity());
                convertView = lf.inflate(R.layout.grid_child, null);
                holder = new TabHolder();

                holder._Txt_day_Number = convertView.findViewById(R.id._Txt_Day_Number);
                holder._Txt_Month_Name = convertView.findViewById(R.id._Txt_MonthName);
                holder._Layout = convertView.findViewById(R.id._Layout);

                holder._Txt_day_Number.setTypeface(Operations.sans);
                holder._Txt_Month_Name.setTypeface(Operations.sans);

                // Cells are square at one seventh of the pager's measured width, so seven columns
                // fill the width and five or six rows fill the height set from widthPixels * rows
                // / 7.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(viewPager.getMeasuredWidth() / 7, viewPager.getMeasuredWidth() / 7);
                holder._Layout.setLayoutParams(params);

                convertView.setTag(holder);
            } else holder = (TabHolder) convertView.getTag();

            // The month name appears only on day 1 of a month, and is hidden when that day is the
            // selected one.
            if (d.day_shamsi == 1) {
                holder._Txt_Month_Name.setText(Operations.ReplaceNumEnToFa(Operations.getMonthName(d.month_shamsi)));
                if (d.IsEqualDate(Operations.selected_Date)) {
                    holder._Txt_Month_Name.setVisibility(View.INVISIBLE);
                } else {
                    holder._Txt_Month_Name.setVisibility(View.VISIBLE);
                }
            } else {
                holder._Txt_Month_Name.setText("");
                holder._Txt_Month_Name.setVisibility(View.INVISIBLE);
            }

            holder._Txt_day_Number.setText(Operations.ReplaceNumEnToFa(String.valueOf(d.day_shamsi)));
            holder._Txt_day_Number.setBackground(d.txtstyle);
            holder._Txt_day_Number.setTextColor(d.textColor);

            return convertView;
        }
    }

    /**
     * View holder kept in a grid cell's tag so recycled cells skip findViewById.
     */
    class TabHolder {
        TextView _Txt_day_Number, _Txt_Month_Name;
        FrameLayout _Layout;

    }

    /**
     * Staff column list of the timeline, one item per entry in tempTlAppointments. The constructor
     * works out the column width and hour range and rebuilds the quarter-hour rows that
     * drawAppointment and drawGaps look up, so a new instance has to be created whenever the data
     * or the shown staff changes.
     */
    public class ColumnStaffAdapter extends RecyclerView.Adapter<ColumnStaffAdapter.MyView> {

        int columnWidth;
        boolean isExist = false;
        public int hourStart,hourEnd;

        public ColumnStaffAdapter(int emptyViewWidth) {
            // With more than four staff, 4.5 columns fit on screen so part of the next one shows.
            // For example (1080 - 120) / 4.5 = 213 px. With four or fewer the width is shared
            // evenly, and Math.max prevents a division by zero when the list is empty.
            if (tempTlAppointments.size() > 4)
                columnWidth = (int) ((displayMetrics.widthPixels - emptyViewWidth) / 4.5);
            else
                columnWidth = (displayMetrics.widthPixels - emptyViewWidth) / Math.max(1, tempTlAppointments.size());

            // Checks whether any shown staff member has a selected working day; setting i to the
            // last index and breaking ends both loops at the first hit.
            for (int i = 0; i < tempTlAppointments.size(); i++) {
                for (int j = 0; j < tempTlAppointments.get(i).staff.salonTimeList.size(); j++) {
                    if (tempTlAppointments.get(i).staff.salonTimeList.get(j).selected) {
                        isExist = true;
                        i = tempTlAppointments.size() - 1;
                        break;
                    }
                }
            }
            // The hour range runs from the earliest hour to the latest hour rounded up, with one
            // extra hour of margin on each side, clamped to 0 and 24. For example 07:00 to 19:15
            // gives 7 and 20, then 6 and 21.
            if (isExist) {
                DTime minTime = getMinimumTime();
                DTime maxTime = getMaximumTime();
                hourStart = minTime.getHour();
                hourEnd = maxTime.getHour();
                hourEnd = hourEnd < 24 && maxTime.getMinute() != 0 ? hourEnd + 1 : hourEnd;

                if (hourStart > 0)
                    hourStart = hourStart - 1;
                if (hourEnd < 24)
                    hourEnd = hourEnd + 1;

                createTimeLines(hourStart, hourEnd);
            } else {
                // With no working hours, the range still covers any appointments or reservations;
                // with no data at all, the whole day from 0 to 24 is shown.
                if (getMinimumTime() != null) {
                    DTime minTime = getMinimumTime();
                    DTime maxTime = getMaximumTime();
                    hourStart = minTime.getHour();
                    hourEnd = maxTime.getHour();
                    hourEnd = hourEnd < 24 && maxTime.getMinute() != 0 ? hourEnd + 1 : hourEnd;

                    if (hourStart > 0)
                        hourStart = hourStart - 1;
                    if (hourEnd < 24)
                        hourEnd = hourEnd + 1;

                    createTimeLines(hourStart, hourEnd);
                } else {

                    hourStart = 0;
                    hourEnd = 24;

                    createTimeLines(hourStart, hourEnd);
                }
            }

        }

        @NonNull
        @Override
        public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_column_staff, parent, false);
            MyView holder = new MyView(view);
            // The column takes the computed width, and its separator line is as thick as an hour
            // line.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.relativeColumn.setLayoutParams(param);
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(heightOfLineHour, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.view.setLayoutParams(param1);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyView holder, int position) {
            // Holders are recycled, so blocks drawn for the previous staff member are removed
            // first.
            holder.relativeColumn.removeAllViews();
            // When some staff work that day, only this staff member's non-working spans are
            // hatched. Otherwise the whole visible range of every column is hatched.
            if (isExist) {

                for (int i = 0; i < tempTlAppointments.get(position).staff.salonTimeList.size(); i++) {
                    ArrayList<BarberTime> list = getGapsOfBarberTime(tempTlAppointments.get(position).staff.salonTimeList.get(i), new DTime(hourStart, 0), new DTime(hourEnd, 0));
                    for (int j = 0; j < list.size(); j++) {
                        drawGaps(list.get(j).startTime, list.get(j).endTime, 0f, 100, columnWidth, holder.relativeColumn);
                    }
                }
            } else {
                if (getMinimumTime() != null)
                    drawGaps(new DTime(hourStart, 0), new DTime(hourEnd, 0), 0f, 100, columnWidth, holder.relativeColumn);
                else
                    drawGaps(new DTime(0, 0), new DTime(24, 0), 0f, 100, columnWidth, holder.relativeColumn);
            }

            // Appointments and reservations are added after the gaps, so they are drawn on top of
            // the hatching.
            for (int i = 0; i < tempTlAppointments.get(position).appointmentList.size(); i++) {
                drawAppointment(tempTlAppointments.get(position).appointmentList.get(i), columnWidth, holder.relativeColumn);
            }
            for (int i = 0; i < tempTlAppointments.get(position).timeReservationList.size(); i++) {
                drawAppointment(tempTlAppointments.get(position).timeReservationList.get(i), columnWidth, holder.relativeColumn);
            }
        }

        @Override
        public int getItemCount() {
            return tempTlAppointments.size();
        }

        public class MyView extends RecyclerView.ViewHolder {

            public View view;
            public RelativeLayout relativeColumn;

            public MyView(View view) {
                super(view);
                this.view = view.findViewById(R.id.view);
                this.relativeColumn = view.findViewById(R.id.relative_column);
            }
        }
    }

    /**
     * Header list of staff avatars and names, scrolled together with ColumnStaffAdapter. Its item
     * width is the same column width plus the separator, and isShowOneStaff switches to the single
     * focused staff layout.
     */
    public class ColumnStaffImageAdapter extends RecyclerView.Adapter<ColumnStaffImageAdapter.MyView> {

        int emptyViewWidth, columnWidth;
        boolean isShowOneStaff;

        public ColumnStaffImageAdapter(int emptyViewWidth, boolean isShowOneStaff) {
            this.emptyViewWidth = emptyViewWidth;
            this.isShowOneStaff = isShowOneStaff;
            // With one focused staff member the header item is half of the space beside the hour
            // column.
            if (isShowOneStaff)
                columnWidth = (displayMetrics.widthPixels - emptyViewWidth) / 2;
            else {
                if (tempTlAppointments.size() > 4)
                    columnWidth = (int) ((displayMetrics.widthPixels - emptyViewWidth) / 4.5);
                else
                    columnWidth = (displayMetrics.widthPixels - emptyViewWidth) / Math.max(1, tempTlAppointments.size());
            }
        }

        @NonNull
        @Override
        public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_column_image_staff, parent, false);
            MyView holder = new MyView(view);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(columnWidth + heightOfLineHour, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER;
            holder.linearImageStaff.setLayoutParams(param);

            LinearLayout.LayoutParams param1;
            if (!isShowOneStaff) {
                // The avatar fraction grows as columns narrow, which keeps the avatars a similar
                // size. With 960 px available that is 124 px for one staff member, 134 for two,
                // 128 for three, 115 for four and 106 for five or more.
                switch (tempTlAppointments.size()) {
                    case 1:
                        param1 = new LinearLayout.LayoutParams((int) (columnWidth * 0.13), (int) (columnWidth * 0.13));
                        break;
                    case 2:
                        param1 = new LinearLayout.LayoutParams((int) (columnWidth * 0.28), (int) (columnWidth * 0.28));
                        break;
                    case 3:
                        param1 = new LinearLayout.LayoutParams((int) (columnWidth * 0.40), (int) (columnWidth * 0.40));
                        break;
                    case 4:
                        param1 = new LinearLayout.LayoutParams((int) (columnWidth * 0.48), (int) (columnWidth * 0.48));
                        break;
                    default:
                        param1 = new LinearLayout.LayoutParams((int) (columnWidth * 0.5), (int) (columnWidth * 0.5));
                        break;
                }
            } else param1 = new LinearLayout.LayoutParams((int) (columnWidth * 0.28), (int) (columnWidth * 0.28));

            param1.setMargins((int) getResources().getDimension(R.dimen._3sdp),
                    (int) getResources().getDimension(R.dimen._3sdp),
                    (int) getResources().getDimension(R.dimen._3sdp),
                    (int) getResources().getDimension(R.dimen._3sdp));
            holder.circleImage.setLayoutParams(param1);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyView holder, int position) {

            holder.name.setText(Operations.ReplaceNumEnToFa(tempTlAppointments.get(position).staff.name));
            GlideApp.with(getActivity()).load(tempTlAppointments.get(position).staff.url).error(R.drawable.avatar).placeholder(R.drawable.avatar).into(holder.circleImage);

            // With several staff shown, tapping an avatar focuses that staff member. The entry is
            // looked up by id in the full list, made the only shown entry, both adapters are
            // rebuilt, and the bar for showing the others appears.
            if (tempTlAppointments.size() > 1) {
                holder.linearImageStaff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        columnRecyclerViewState = HorizontalLayout.onSaveInstanceState();
                        columnImageRecyclerViewState = HorizontalLayout2.onSaveInstanceState();

                        linearShowOtherStaff.setVisibility(View.VISIBLE);
                        TimeLineAppointment tlAppointment = getTLAppointmentById(tempTlAppointments.get(position).staff.id);
                        tempTlAppointments.clear();
                        tempTlAppointments.add(tlAppointment);
                        ColumnStaffAdapter adapter = new ColumnStaffAdapter(emptyViewWidth);
                        columnStaffRecyclerView.setAdapter(adapter);
                        ColumnStaffImageAdapter adapter1 = new ColumnStaffImageAdapter(emptyViewWidth, true);
                        columnStaffImageRecyclerView.setAdapter(adapter1);

                    }
                });
                // In the multi-staff layout the show-others button does nothing.
                showOtherStaff.setOnClickListener(null);
            } else {
                holder.linearImageStaff.setOnClickListener(null);
                // With one staff member shown, the show-others button brings back the full list.
                // The lists stay hidden while rebuilt, the saved scroll is restored after 500 ms,
                // and the loading indicator is removed 200 ms after that.
                showOtherStaff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        columnStaffRecyclerView.setVisibility(View.INVISIBLE);
                        columnStaffImageRecyclerView.setVisibility(View.INVISIBLE);
                        loadingProgress.setVisibility(View.VISIBLE);
                        linearShowOtherStaff.setVisibility(View.GONE);
                        tempTlAppointments.clear();
                        tempTlAppointments.addAll(timeLineAppointments);
                        ColumnStaffAdapter adapter = new ColumnStaffAdapter(emptyViewWidth);
                        columnStaffRecyclerView.setAdapter(adapter);
                        ColumnStaffImageAdapter adapter1 = new ColumnStaffImageAdapter(emptyViewWidth, false);
                        columnStaffImageRecyclerView.setAdapter(adapter1);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HorizontalLayout.onRestoreInstanceState(columnRecyclerViewState);
                                HorizontalLayout2.onRestoreInstanceState(columnImageRecyclerViewState);

                                columnStaffRecyclerView.setVisibility(View.VISIBLE);
                                columnStaffImageRecyclerView.setVisibility(View.VISIBLE);


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingProgress.setVisibility(View.GONE);
                                    }
                                }, 200);

                            }
                        }, 500);


                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return tempTlAppointments.size();
        }

        public class MyView extends RecyclerView.ViewHolder {

            public LinearLayout linearImageStaff;
            public CircleImageView circleImage;
            public TextView name;

            public MyView(View view) {
                super(view);
                this.linearImageStaff = view.findViewById(R.id.linear);
                this.circleImage = view.findViewById(R.id.image);
                this.name = view.findViewById(R.id.name);
            }
        }
    }

    /**
     * Builds four quarter-hour rows for each hour in the half-open range [hourStart, hourEnd) and
     * records them in timeLines in the same top-to-bottom order. For example hours 6 to 21 give 60
     * rows. It then rebuilds the hour labels to match.
     */
    private void createTimeLines(int hourStart, int hourEnd) {

        linearTimeLines.removeAllViews();
        timeLines.clear();
        // Each hour is a vertical group of rows heightOf15Min tall, each with a separator line at
        // its top: a thick line at :00 and thin lines at :15, :30 and :45.
        for (int i = hourStart; i < hourEnd; i++) {

            LinearLayout hour = new LinearLayout(getActivity());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            hour.setLayoutParams(param);
            hour.setOrientation(LinearLayout.VERTICAL);
            linearTimeLines.addView(hour);


            LinearLayout Ll0 = new LinearLayout(getActivity());
            LinearLayout.LayoutParams paramll0 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    heightOf15Min);
            Ll0.setLayoutParams(paramll0);
            Ll0.setOrientation(LinearLayout.VERTICAL);
            Ll0.setGravity(Gravity.TOP);
            View view0 = new View(getActivity());
            LinearLayout.LayoutParams viewparam0 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    heightOfLineHour);
            view0.setLayoutParams(viewparam0);
            view0.setBackgroundColor(getResources().getColor(R.color.gray));
            Ll0.addView(view0);
            // The tag holds the row's start time in zero-padded "HH:mm" form, which
            // drawAppointment and drawGaps parse back through Operations.getTime to match start
            // and end times.
            if (i < 10)
                Ll0.setTag("0" + i + ":00");
            else
                Ll0.setTag(i + ":00");
            hour.addView(Ll0);
            timeLines.add(Ll0);


            LinearLayout Ll1 = new LinearLayout(getActivity());
            LinearLayout.LayoutParams paramll1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    heightOf15Min);
            Ll1.setLayoutParams(paramll1);
            Ll1.setOrientation(LinearLayout.VERTICAL);
            Ll1.setGravity(Gravity.TOP);
            View view1 = new View(getActivity());
            LinearLayout.LayoutParams viewparam1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    heightOfLineMin);
            view1.setLayoutParams(viewparam1);
            view1.setBackgroundColor(getResources().getColor(R.color.gray));
            Ll1.addView(view1);
            if (i < 10)
                Ll1.setTag("0" + i + ":15");
            else
                Ll1.setTag(i + ":15");
            hour.addView(Ll1);
            timeLines.add(Ll1);

            LinearLayout Ll2 = new LinearLayout(getActivity());
            LinearLayout.LayoutParams paramll2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    heightOf15Min);
            Ll2.setLayoutParams(paramll2);
            Ll2.setOrientation(LinearLayout.VERTICAL);
            Ll2.setGravity(Gravity.TOP);
            View view2 = new View(getActivity());
            LinearLayout.LayoutParams viewparam2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    heightOfLineMin);
            view2.setLayoutParams(viewparam2);
            view2.setBackgroundColor(getResources().getColor(R.color.gray));
            Ll2.addView(view2);
            if (i < 10)
                Ll2.setTag("0" + i + ":30");
            else
                Ll2.setTag(i + ":30");
            hour.addView(Ll2);
            timeLines.add(Ll2);

            LinearLayout Ll3 = new LinearLayout(getActivity());
            LinearLayout.LayoutParams paramll3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    heightOf15Min);
            Ll3.setLayoutParams(paramll3);
            Ll3.setOrientation(LinearLayout.VERTICAL);
            Ll3.setGravity(Gravity.TOP);
            View view3 = new View(getActivity());
            LinearLayout.LayoutParams viewparam3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    heightOfLineMin);
            view3.setLayoutParams(viewparam3);
            view3.setBackgroundColor(getResources().getColor(R.color.gray));
            Ll3.addView(view3);
            if (i + 1 < 10)
                Ll3.setTag("0" + i + ":45");
            else
                Ll3.setTag(i + ":45");
            hour.addView(Ll3);
            timeLines.add(Ll3);

        }
        createHours(hourStart, hourEnd);
    }

    /**
     * One label per hour, four rows tall so it lines up with its hour group, using the same
     * margins and text size as the invisible label in createEmptyView.
     */
    private void createHours(int hourStart, int hourEnd) {

        linearHours.removeAllViews();
        for (int i = hourStart; i < hourEnd; i++) {
            TextView textView = new TextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    heightOf15Min * 4);
            params.setMargins((int) getResources().getDimension(R.dimen._6sdp), 0, (int) getResources().getDimension(R.dimen._6sdp), 0);
            textView.setLayoutParams(params);
            textView.setTextColor(getResources().getColor(R.color.black_2));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._12sdp));
            textView.setTypeface(Operations.sans);
            if (i < 10)
                textView.setText("0" + i + ":00");
            else
                textView.setText(i + ":00");


            linearHours.addView(textView);
        }
    }

    /**
     * Places one appointment or reservation block in a staff column. The row whose tag equals the
     * start time gives the top, and the rows before the end time give the height; a start time
     * that matches no row tag draws nothing.
     */
    private void drawAppointment(Appointment appointment, int columnWidth, RelativeLayout relativeLayout) {

        // spanCount splits the column into equal lanes and startPosition picks the lane, both as
        // integer percentages. For example spanCount 2 and startPosition 1 give a width of 50 and
        // x = 50, which is the right half of the column.
        int widthPercent = 100 / appointment.spanCount;
        float x = 100 / appointment.spanCount * appointment.startPosition;
        int[] start = {0};

        for (int i = 0; i < timeLines.size(); i++) {

            if (Operations.getTime((String) timeLines.get(i).getTag()).isEqual(appointment.startTime)) {
                // Counts rows from the start row whose time is before the end. For example 10:00
                // to 11:30 covers the six rows 10:00 to 11:15.
                for (int j = i; j < timeLines.size(); j++) {
                    if (Operations.getTime((String) timeLines.get(j).getTag()).isLessThan(appointment.endTime))
                        start[0]++;
                }
                int height;
                // The block is shortened by the separator thickness and pushed down by the same
                // amount, so it sits below the row's line; hour rows use the thick line and
                // quarter rows the thin one.
                if (appointment.startTime.getMinute() == 0)
                    height = (heightOf15Min * start[0]) - heightOfLineHour;
                else
                    height = (heightOf15Min * start[0]) - heightOfLineMin;

                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View view = layoutInflater.inflate(R.layout.appointment, relativeLayout, false);

                TextView time = view.findViewById(R.id.time);
                TextView description = view.findViewById(R.id.description);
                View view0 = view.findViewById(R.id.view);
                LinearLayout root= view.findViewById(R.id.root_linear);

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                        widthPercent * columnWidth / 100, height);

                if (appointment.startTime.getMinute() == 0)
                    layoutParams1.topMargin = heightOf15Min * i + heightOfLineHour;
                else
                    layoutParams1.topMargin = heightOf15Min * i + heightOfLineMin;

                layoutParams1.leftMargin = 0;
                layoutParams1.rightMargin = 0;
                layoutParams1.bottomMargin = 0;
                root.setLayoutParams(layoutParams1);

                time.setEllipsize(TextUtils.TruncateAt.END);
                description.setEllipsize(TextUtils.TruncateAt.END);
                time.setText(Operations.ReplaceNumEnToFa(appointment.startTime.toString() + "  -  " + appointment.endTime.toString()));
                if (appointment.isTimeReservation)
                    description.setText(Operations.ReplaceNumEnToFa(getResources().getString(R.string.timeReservation) + "  -  " +
                            appointment.internalNote));
                else
                    description.setText(Operations.ReplaceNumEnToFa(appointment.clientName + "  -  " + appointment.serviceName));
                // The colour fields are hex strings without a leading '#', which is added here
                // before parsing.
                root.setBackgroundColor(Color.parseColor("#" + appointment.backgroundColor));
                view0.setBackgroundColor(Color.parseColor("#" + appointment.borderColor));
                time.setTextColor(Color.parseColor("#" + appointment.textColor));
                description.setTextColor(Color.parseColor("#" + appointment.textColor));

                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                relativeLayout.addView(view);
                // setX converts the lane percentage into pixels inside the column.
                root.setX(((float) columnWidth * x) / 100);
                root.setY(0);

                // Clicking a block opens the appointment details page, or the time reservation
                // page for reservations.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!appointment.isTimeReservation)
                            gotoAppointmentDetails(appointment.id);
                        else
                            gotoTimeReservationDetails(appointment.id);
                    }
                });
            }

        }
    }

    /**
     * Hatches the span from startTime to endTime in a column using the same row lookup as
     * drawAppointment, but with no separator adjustment; x and width are percentages of the
     * column, and every caller passes 0 and 100 for the full width.
     */
    private void drawGaps(DTime startTime, DTime endTime, float x, int width, int columnWidth, RelativeLayout relativeLayout) {

        int x0 = 0;
        for (int i = 0; i < timeLines.size(); i++) {

            if (Operations.getTime((String) timeLines.get(i).getTag()).isEqual(startTime)) {
                for (int j = i; j < timeLines.size(); j++) {
                    if (Operations.getTime((String) timeLines.get(j).getTag()).isLessThan(endTime))
                        x0++;
                }
                TextView textView = new TextView(getActivity());
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                        width * columnWidth / 100, heightOf15Min * x0);
                layoutParams1.topMargin = heightOf15Min * i;

                layoutParams1.leftMargin = 0;
                layoutParams1.rightMargin = 0;
                layoutParams1.bottomMargin = 0;
                textView.setLayoutParams(layoutParams1);

                textView.setTextColor(getResources().getColor(R.color.transparent));
                textView.setBackground(getResources().getDrawable(R.drawable.background_hachure));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._12sdp));
                textView.setTypeface(Operations.sans);

                relativeLayout.addView(textView);
                textView.setX(((float) columnWidth * x) / 100);
                textView.setY(0);
            }

        }
    }

    /**
     * Returns the earliest time across the full list (not the shown subset): working-span starts
     * of selected days, appointment starts and reservation starts. It returns null only when all
     * three are empty.
     */
    private DTime getMinimumTime() {

        ArrayList<Appointment> listAppointment = new ArrayList<>();
        ArrayList<Appointment> listTimeReservation = new ArrayList<>();
        ArrayList<DTime> listBarberTime = new ArrayList<>();

        for (int i = 0; i < timeLineAppointments.size(); i++) {
            for (int j = 0; j < timeLineAppointments.get(i).staff.salonTimeList.size(); j++) {
                if (timeLineAppointments.get(i).staff.salonTimeList.get(j).selected) {
                    for (int k = 0; k < timeLineAppointments.get(i).staff.salonTimeList.get(j).barberTimes.size(); k++) {
                        listBarberTime.add(timeLineAppointments.get(i).staff.salonTimeList.get(j).barberTimes.get(k).startTime);
                    }
                }
            }

            listAppointment.addAll(timeLineAppointments.get(i).appointmentList);
            listTimeReservation.addAll(timeLineAppointments.get(i).timeReservationList);
        }
        DTime minBarber = null;
        DTime minApp = null;
        DTime minRes = null;

        if (!listBarberTime.isEmpty()) {
            minBarber = listBarberTime.get(0);
            for (int i = 0; i < listBarberTime.size(); i++) {
                if (listBarberTime.get(i).isLessThan(minBarber))
                    minBarber = listBarberTime.get(i);
            }
        }
        if (!listAppointment.isEmpty()) {
            minApp = listAppointment.get(0).startTime;
            for (int i = 0; i < listAppointment.size(); i++) {
                if (listAppointment.get(i).startTime.isLessThan(minApp))
                    minApp = listAppointment.get(i).startTime;
            }
        }
        if (!listTimeReservation.isEmpty()) {
            minRes = listTimeReservation.get(0).startTime;
            for (int i = 0; i < listTimeReservation.size(); i++) {
                if (listTimeReservation.get(i).startTime.isLessThan(minRes))
                    minRes = listTimeReservation.get(i).startTime;
            }
        }

        // This nested comparison is the minimum of whichever of the three candidates are non-null.
        if (minBarber != null) {
            if (minRes != null && minApp != null) {
                if (minBarber.isLessThan(minRes)) {
                    if (minBarber.isLessThan(minApp))
                        return minBarber;
                    else return minApp;
                } else {
                    if (minRes.isLessThan(minApp))
                        return minRes;
                    else return minApp;
                }
            } else if (minRes != null) {
                if (minRes.isLessThan(minBarber))
                    return minRes;
                else return minBarber;
            } else {
                if (minApp != null && minApp.isLessThan(minBarber))
                    return minApp;
                return minBarber;
            }

        } else {
            if (minRes != null && minApp != null) {
                if (minApp.isLessThan(minRes))
                    return minApp;
                else return minRes;
            } else {
                if (minRes != null)
                    return minRes;
                else if (minApp != null)
                    return minApp;
            }
        }
        return null;
    }

    /**
     * Mirror of getMinimumTime that returns the latest end time; minApp here holds the latest
     * appointment end.
     */
    private DTime getMaximumTime() {

        ArrayList<Appointment> listAppointment = new ArrayList<>();
        ArrayList<Appointment> listTimeReservation = new ArrayList<>();
        ArrayList<DTime> listBarberTime = new ArrayList<>();

        for (int i = 0; i < timeLineAppointments.size(); i++) {
            for (int j = 0; j < timeLineAppointments.get(i).staff.salonTimeList.size(); j++) {
                if (timeLineAppointments.get(i).staff.salonTimeList.get(j).selected) {
                    for (int k = 0; k < timeLineAppointments.get(i).staff.salonTimeList.get(j).barberTimes.size(); k++) {
                        listBarberTime.add(timeLineAppointments.get(i).staff.salonTimeList.get(j).barberTimes.get(k).endTime);
                    }
                }
            }
            listAppointment.addAll(timeLineAppointments.get(i).appointmentList);
            listTimeReservation.addAll(timeLineAppointments.get(i).timeReservationList);
        }
        DTime maxBarber = null;
        DTime minApp = null;
        DTime maxRes = null;

        if (!listBarberTime.isEmpty()) {
            maxBarber = listBarberTime.get(0);
            for (int i = 0; i < listBarberTime.size(); i++) {
                if (listBarberTime.get(i).isBiggerThan(maxBarber))
                    maxBarber = listBarberTime.get(i);
            }
        }
        if (!listAppointment.isEmpty()) {
            minApp = listAppointment.get(0).endTime;
            for (int i = 0; i < listAppointment.size(); i++) {
                if (listAppointment.get(i).endTime.isBiggerThan(minApp))
                    minApp = listAppointment.get(i).endTime;
            }
        }
        if (!listTimeReservation.isEmpty()) {
            maxRes = listTimeReservation.get(0).endTime;
            for (int i = 0; i < listTimeReservation.size(); i++) {
                if (listTimeReservation.get(i).endTime.isBiggerThan(maxRes))
                    maxRes = listTimeReservation.get(i).endTime;
            }
        }

        if (maxBarber != null) {
            if (maxRes != null && minApp != null) {
                if (maxBarber.isBiggerThan(maxRes)) {
                    if (maxBarber.isBiggerThan(minApp))
                        return maxBarber;
                    else
                        return minApp;
                } else {
                    if (maxRes.isBiggerThan(minApp))
                        return maxRes;
                    else
                        return minApp;
                }
            } else if (maxRes != null) {
                if (maxRes.isBiggerThan(maxBarber))
                    return maxRes;
                else return maxBarber;
            } else {
                if (minApp != null && minApp.isBiggerThan(maxBarber))
                    return minApp;
                return maxBarber;
            }

        } else {
            if (maxRes != null && minApp != null) {
                if (minApp.isBiggerThan(maxRes))
                    return minApp;
                else
                    return maxRes;
            } else {
                if (maxRes != null)
                    return maxRes;
                else if (minApp != null)
                    return minApp;
            }
        }
        return null;
    }

    /**
     * Linear search of the full list by staff id; it returns the first match, or null when that
     * staff member is absent from the latest data.
     */
    private TimeLineAppointment getTLAppointmentById(int staffId) {

        for (int i = 0; i < timeLineAppointments.size(); i++) {
            if (timeLineAppointments.get(i).staff.id == staffId) {
                return timeLineAppointments.get(i);
            }
        }

        return null;
    }

    /**
     * @param salonTime calculate gaps of a day of staff
     */
    private ArrayList<BarberTime> getGapsOfBarberTime(SalonTime salonTime, DTime min, DTime max) {

        // Expects barberTimes in ascending order. A selected day always has at least one span,
        // because onPostExecute sets selected only when the list is non-empty. For example min
        // 06:00, max 21:00 and spans 07:00–14:00 and 16:00–19:15 give gaps 06:00–07:00,
        // 14:00–16:00 and 19:15–21:00.
        ArrayList<BarberTime> list = new ArrayList<>();
        if (salonTime.selected) {
            if (salonTime.barberTimes.get(0).startTime.isBiggerThan(min)) {
                BarberTime bT = new BarberTime();
                bT.startTime = min;
                bT.endTime = salonTime.barberTimes.get(0).startTime;
                list.add(bT);
            }
            for (int i = 0; i < salonTime.barberTimes.size(); i++) {
                // A gap between consecutive spans is added only when they leave time between them.
                if (i + 1 < salonTime.barberTimes.size()) {
                    if (salonTime.barberTimes.get(i).endTime.isLessThan(salonTime.barberTimes.get(i + 1).startTime)) {
                        BarberTime bT = new BarberTime();
                        bT.startTime = salonTime.barberTimes.get(i).endTime;
                        bT.endTime = salonTime.barberTimes.get(i + 1).startTime;
                        list.add(bT);
                    }
                } else {

                    BarberTime bT = new BarberTime();
                    if (salonTime.barberTimes.get(i).endTime.isLessThan(max)) {
                        bT.startTime = salonTime.barberTimes.get(i).endTime;
                        bT.endTime = max;
                        list.add(bT);
                    }
                }
            }

        } else {
            // A day that is not selected is one gap covering the whole visible range.
            BarberTime bT = new BarberTime();
            bT.startTime = min;
            bT.endTime = max;
            list.add(bT);
        }

        return list;
    }

    /**
     * Switches from the loading indicator to the error panel, whose retry card calls
     * getTimeLineAppointments.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Despite the name, this also shows the loading indicator while hiding the error panel.
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Loads the selected day: onPreExecute builds the GET request on the main thread,
     * doInBackground runs it, and onPostExecute parses the JSON and rebuilds the timeline.
     */
    private class GetTimeLineAppointmentsAsync extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Joins the ids with commas and no trailing comma, for example [3, 7, 9] gives
                // "3,7,9"; an empty list gives an empty parameter.
                StringBuilder staffIdsStr = new StringBuilder();
                for (int i = 0; i < staffIds.size(); i++) {
                    if (i < staffIds.size()-1){
                        staffIdsStr.append(String.valueOf(staffIds.get(i))).append(",");
                    }else staffIdsStr.append(String.valueOf(staffIds.get(i)));
                }

                StringBuilder statusIdsStr = new StringBuilder();
                for (int i = 0; i < statusList.size(); i++) {
                    if (i < statusList.size()-1){
                        statusIdsStr.append(String.valueOf(statusList.get(i))).append(",");
                    }else statusIdsStr.append(String.valueOf(statusList.get(i)));
                }

                // Month and day are zero-padded and appended to the year, so month 7 and day 5
                // become "07" and "05" and the string has fixed width.
                String month = Operations.selected_Date.month_shamsi < 10 ?
                        String.valueOf("0" + Operations.selected_Date.month_shamsi) : String.valueOf(Operations.selected_Date.month_shamsi);
                String day = Operations.selected_Date.day_shamsi < 10 ?
                        String.valueOf("0" + Operations.selected_Date.day_shamsi) : String.valueOf(Operations.selected_Date.day_shamsi);
                String dayOfYear = Operations.selected_Date.year_shamsi + month + day;
                JalaliCalendar jC = new JalaliCalendar();
                jC.set(Operations.selected_Date.year_shamsi, Operations.selected_Date.month_shamsi, Operations.selected_Date.day_shamsi);
                // The day of week sent is one higher than the value JalaliCalendar returns.
                int week = jC.getDayOfWeek() + 1;
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetAppointments +
                        "dayOfYear=" + dayOfYear + "&dayOfWeek=" + week +
                        "&staffIds=" + staffIdsStr.toString() +
                        "&status=" + statusIdsStr.toString()+
                        "&saveFilter="+isFromFilter).get().build();

                isFromFilter = false;
                hideError();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // A non-2xx reply or any exception makes the result null, which onPostExecute
                // turns into the error panel.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // response stays null when the call threw before any reply arrived.
                if (response == null){
                    showError();
                    return;
                }
                if (!response.isSuccessful() || result == null) {
                    showError();
                    return;
                }

                // From the first successful load onward the month/week toggle works.
                showMore.setEnabled(true);
                timeLineAppointments.clear();
                // Expected reply: items, each with a staff object and an appointments array, plus
                // optional defaultFilter, currentFilter and loadTime. Any parse exception ends in
                // the error panel through the outer catch.
                JSONObject object = new JSONObject(String.valueOf(result));
                JSONArray jsonArray = object.getJSONArray("items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    TimeLineAppointment timeLineAppointment = new TimeLineAppointment();
                    JSONObject android = jsonArray.getJSONObject(i);

                    JSONObject info = android.getJSONObject("staff");
                    if (!info.isNull("id"))
                        timeLineAppointment.staff.id = info.getInt("id");
                    if (!info.isNull("imageUrl"))
                        timeLineAppointment.staff.url = info.getString("imageUrl");
                    if (!info.isNull("fullName"))
                        timeLineAppointment.staff.name = info.getString("fullName");

                    SalonTime salonTime = new SalonTime();
                    if (!info.isNull("workingHours")) {
                        JSONArray workingHours = info.getJSONArray("workingHours");

                        // Working hours arrive as "HH:mm" strings; parsing them with a fixed US
                        // locale keeps the digits ASCII.
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
                        for (int j = 0; j < workingHours.length(); j++) {
                            JSONObject o = workingHours.getJSONObject(j);
                            BarberTime barberTime = new BarberTime();
                            Date startTime = format.parse(o.getString("startTime"));
                            barberTime.startTime = new DTime(startTime.getHours(), startTime.getMinutes());
                            Date endTime = format.parse(o.getString("endTime"));
                            barberTime.endTime = new DTime(endTime.getHours(), endTime.getMinutes());
                            // An end of 00:00 means midnight at the end of the day and is stored
                            // as 24:00, so a span such as 22:00–00:00 ends after its start and
                            // reaches the last row.
                            if (barberTime.endTime.getHour() == 0 && barberTime.endTime.getMinute() == 0) {
                                barberTime.endTime.setHour(24);
                                barberTime.endTime.setMinute(0);
                            }

                            salonTime.barberTimes.add(barberTime);
                        }
                    }

                    // Each staff entry gets a single SalonTime for the loaded day, and it is
                    // selected exactly when it has working hours.
                    if (salonTime.barberTimes.isEmpty())
                        salonTime.selected = false;
                    else
                        salonTime.selected = true;

                    timeLineAppointment.staff.salonTimeList.add(salonTime);

                    if (!android.isNull("appointments")) {
                        JSONArray appointments = android.getJSONArray("appointments");
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
                        for (int j = 0; j < appointments.length(); j++) {
                            JSONObject appointment = appointments.getJSONObject(j);
                            Appointment app = new Appointment();

                            if (!appointment.isNull("id"))
                                app.id = appointment.getInt("id");
                            if (!appointment.isNull("startTime")) {
                                Date startTime = format.parse(appointment.getString("startTime"));
                                app.startTime = new DTime(startTime.getHours(), startTime.getMinutes());
                            }
                            if (!appointment.isNull("endTime")) {
                                Date endTime = format.parse(appointment.getString("endTime"));
                                app.endTime = new DTime(endTime.getHours(), endTime.getMinutes());
                                if (app.endTime.getHour() == 0 && app.endTime.getMinute() == 0) {
                                    app.endTime.setHour(24);
                                    app.endTime.setMinute(0);
                                }

                            }
                            if (!appointment.isNull("status"))
                                app.status = appointment.getInt("status");
                            if (!appointment.isNull("serviceName"))
                                app.serviceName = appointment.getString("serviceName");
                            if (!appointment.isNull("clientName"))
                                app.clientName = appointment.getString("clientName");
                            if (!appointment.isNull("startPosition"))
                                app.startPosition = appointment.getInt("startPosition");
                            if (!appointment.isNull("spanCount"))
                                app.spanCount = appointment.getInt("spanCount");
                            if (!appointment.isNull("backgroundColor"))
                                app.backgroundColor = appointment.getString("backgroundColor");
                            if (!appointment.isNull("textColor"))
                                app.textColor = appointment.getString("textColor");
                            if (!appointment.isNull("borderColor"))
                                app.borderColor = appointment.getString("borderColor");
                            if (!appointment.isNull("internalNote"))
                                app.internalNote = appointment.getString("internalNote");
                            if (!appointment.isNull("isTimeReservation"))
                                app.isTimeReservation = appointment.getBoolean("isTimeReservation");

                            // Reservations and appointments are drawn the same way but stored
                            // apart, and only appointmentList is sent by checkStatusAsync.
                            if (app.isTimeReservation)
                                timeLineAppointment.timeReservationList.add(app);
                            else timeLineAppointment.appointmentList.add(app);
                        }
                    }

                    timeLineAppointments.add(timeLineAppointment);
                }

                // A focused staff member stays focused after a reload if they are still present in
                // the new data; otherwise the view returns to all staff.
                if (linearShowOtherStaff.getVisibility() == View.VISIBLE
                        && getTLAppointmentById(tempTlAppointments.get(0).staff.id) == null)
                    linearShowOtherStaff.setVisibility(View.GONE);
                if (linearShowOtherStaff.getVisibility() == View.VISIBLE) {
                    TimeLineAppointment tlAppointment = getTLAppointmentById(tempTlAppointments.get(0).staff.id);
                    tempTlAppointments.clear();
                    tempTlAppointments.add(tlAppointment);
                } else {
                    // Showing all staff: the lists are hidden while they are rebuilt below.
                    tempTlAppointments.clear();
                    tempTlAppointments.addAll(timeLineAppointments);
                    columnStaffImageRecyclerView.setVisibility(View.INVISIBLE);
                    columnStaffRecyclerView.setVisibility(View.INVISIBLE);
                }

                // Posted on linearEmptyView so its width is measured before it is used as
                // emptyViewWidth.
                linearEmptyView.post(new Runnable() {
                    @Override
                    public void run() {

                        // This constructor rebuilds the hour rows and labels, which must exist
                        // before any column is bound and any block placed.
                        ColumnStaffAdapter adapter = new ColumnStaffAdapter(linearEmptyView.getWidth());
                        columnStaffRecyclerView.setAdapter(adapter);


                        // The rest of the rebuild is staged in delays: the avatar adapter after
                        // one second, the vertical scroll and showing the lists a second later,
                        // and the pending details page and hiding the loader 200 ms after that.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ColumnStaffImageAdapter adapter1;
                                if (linearShowOtherStaff.getVisibility() == View.VISIBLE)
                                    adapter1 = new ColumnStaffImageAdapter(linearEmptyView.getWidth(), true);
                                else {
                                    // With all staff shown, the column list is put back at its
                                    // first item.
                                    for (int i = 0; i < 10; i++) {
                                        HorizontalLayout.scrollToPositionWithOffset(0, 0);
                                    }
                                    adapter1 = new ColumnStaffImageAdapter(linearEmptyView.getWidth(), false);
                                }
                                columnStaffImageRecyclerView.setAdapter(adapter1);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (linearShowOtherStaff.getVisibility() != View.VISIBLE) {
                                            for (int i = 0; i < 10; i++) {
                                                HorizontalLayout2.scrollToPositionWithOffset(0, 0);
                                            }
                                        }

                                        // Scrolls to the requested time: getMin() is divided by 15
                                        // to get a row count, then multiplied by the row height.
                                        // For example hourStart 6 and a target of 10:30 give 270 /
                                        // 15 = 18 rows.
                                        if (targetHour != -1){
                                            Operations.getTimeBetweenTimes getTimeBetweenTimes =
                                                    new Operations.getTimeBetweenTimes(getActivity(),
                                                            new DTime(adapter.hourStart, 0),
                                                            new DTime(targetHour, targetMinute));
                                            scrollView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    scrollView.setScrollY((getTimeBetweenTimes.getMin() / 15) * heightOf15Min);
                                                }
                                            });

                                            targetHour = -1;
                                            targetMinute = -1;

                                        }
                                        else {
                                            scrollView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    scrollView.setScrollY(0);
                                                }
                                            });
                                        }

                                        columnStaffImageRecyclerView.setVisibility(View.VISIBLE);
                                        columnStaffRecyclerView.setVisibility(View.VISIBLE);
                                        timeLinePage.setVisibility(View.VISIBLE);

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Opens the details page requested in the arguments
                                                // once, after the timeline is visible.
                                                if (appointmentId != -1){
                                                    gotoAppointmentDetails(appointmentId);
                                                    appointmentId = -1;
                                                }

                                                loadingProgress.setVisibility(View.GONE);
                                                Error.setVisibility(View.GONE);
                                            }
                                        }, 200);
                                    }
                                }, 1000);
                            }
                        }, 1000);
                    }
                });

                // The server's default status filter replaces the local one and is passed on to
                // the filter screen.
                defaultStatusList.clear();
                if (!object.isNull("defaultFilter")){
                    JSONObject defaultFilter = object.getJSONObject("defaultFilter");
                    if (!defaultFilter.isNull("status")){
                        JSONArray status = defaultFilter.getJSONArray("status");
                        for (int i = 0; i < status.length(); i++) {
                            defaultStatusList.add(status.getInt(i));
                        }
                    }
                }

                // The server's current filter replaces the local one and is sent with the next
                // request; the filter dot is shown only when the server reports a current filter.
                statusList.clear();
                staffIds.clear();
                if (!object.isNull("currentFilter")){
                    JSONObject currentFilter = object.getJSONObject("currentFilter");
                    if (!currentFilter.isNull("status")){
                        JSONArray status = currentFilter.getJSONArray("status");
                        for (int i = 0; i < status.length(); i++) {
                            statusList.add(status.getInt(i));
                        }
                    }
                    if (!currentFilter.isNull("staffIds")){
                        JSONArray ids = currentFilter.getJSONArray("staffIds");
                        for (int i = 0; i < ids.length(); i++) {
                            staffIds.add(ids.getInt(i));
                        }
                    }

                    circleFilter.setVisibility(View.VISIBLE);
                }else circleFilter.setVisibility(View.GONE);

                if (!object.isNull("loadTime"))
                    loadTime = object.getLong("loadTime");

                // From now on the receivers and checkStatusAsync are allowed to act.
                isLoadPage = true;
            } catch (Exception e) {
                showError();
            }
        }
    }

    /**
     * Opens the filter screen with the current filters, the server default and the selected date.
     */
    private void gotoFilterAppointment(){

        FilterAppointments fragment = new FilterAppointments();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("staffIds",staffIds);
        bundle.putIntegerArrayList("statusList",statusList);
        bundle.putIntegerArrayList("defaultStatusList",defaultStatusList);
        bundle.putParcelable("currentDay",new Operations.YearMonthDate(
                Operations.selected_Date.year_shamsi,
                Operations.selected_Date.month_shamsi,
                Operations.selected_Date.day_shamsi));
        Operations.addFragment(this, fragment, container, Operations.FilterAppointments, bundle);
    }

    /**
     * A notification-count broadcast refreshes the badge, but only after the first successful
     * load.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLoadPage)
                getNumberNotifications();
        }
    };

    /**
     * A refresh broadcast reloads the board only when its date is the date being shown.
     */
    BroadcastReceiver appointmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLoadPage) {
                Operations.YearMonthDate ymd = intent.getParcelableExtra("dateOfAppointment");
                if (Operations.selected_Date != null && ymd != null &&
                    ymd.getYear() == Operations.selected_Date.year_shamsi &&
                    ymd.getMonth() == Operations.selected_Date.month_shamsi &&
                    ymd.getDate() == Operations.selected_Date.day_shamsi) {
                    getTimeLineAppointments();
                }
            }
        }
    };

    /**
     * Fetches the unread notification count on a new thread and updates the badge on the UI
     * thread: it is shown with Persian digits when the count is above zero and hidden otherwise.
     * Failures are ignored and leave the badge as it was.
     */
    private void getNumberNotifications() {

        if (!Connectivity.isConnected(getActivity()))
            return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpBase httpBase = new HttpBase();
                    Request request = new Request.Builder().url(httpBase.apiNotificationCount).get().build();
                    Response response = httpBase.mClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        final JSONObject object = new JSONObject(String.valueOf(response.body().string()));
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (!object.isNull("count")) {
                                        if (object.getInt("count") > 0) {
                                            numberNotifications.setVisibility(View.VISIBLE);
                                            numberNotifications.setText(Operations.ReplaceNumEnToFa(String.valueOf(object.getInt("count"))));
                                        }else numberNotifications.setVisibility(View.GONE);
                                    } else numberNotifications.setVisibility(View.GONE);

                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Opens the time reservation page for the given id in this fragment's container.
     */
    private void gotoTimeReservationDetails(int id) {

        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        Operations.addFragment(this, new SetTimeReservation(), container, Operations.SetTimeReservationInAppointment, bundle);
    }

    /**
     * Opens the appointment details page for the given id in this fragment's container.
     */
    private void gotoAppointmentDetails(int id) {

        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        Operations.addFragment(this, new AppointmentDetails(), container, Operations.AppointmentDetail, bundle);
    }

    private void gotoNotifications(){
        Operations.addFragment(this, new Notifications(), container, Operations.Notifications, null);
    }

    /**
     * Restores the staff lists' horizontal position, registers both receivers, refreshes the badge
     * and checks whether the loaded day has changed on the server.
     */
    @Override
    public void onResume() {
        super.onResume();

        HorizontalLayout.onRestoreInstanceState(columnRecyclerViewState);
        HorizontalLayout2.onRestoreInstanceState(columnImageRecyclerViewState);
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("show_notification_number"));
        getActivity().registerReceiver(appointmentReceiver, new IntentFilter("refresh_appointment"));
        getNumberNotifications();

        checkStatusAsync();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Receivers are also unregistered in onHiddenChanged, and unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the catch absorbs a
        // second unregister.
        try {
            columnRecyclerViewState = HorizontalLayout.onSaveInstanceState();
            columnImageRecyclerViewState = HorizontalLayout2.onSaveInstanceState();
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(appointmentReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hiding and showing through fragment transactions does not always go through onPause and
     * onResume, so the same save, unregister, register and refresh steps are repeated here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {

            if (hidden) {
                columnRecyclerViewState = HorizontalLayout.onSaveInstanceState();
                columnImageRecyclerViewState = HorizontalLayout2.onSaveInstanceState();
                getActivity().unregisterReceiver(broadcastReceiver);
                getActivity().unregisterReceiver(appointmentReceiver);
            } else {
                HorizontalLayout.onRestoreInstanceState(columnRecyclerViewState);
                HorizontalLayout2.onRestoreInstanceState(columnImageRecyclerViewState);
                getActivity().registerReceiver(broadcastReceiver, new IntentFilter("show_notification_number"));
                getActivity().registerReceiver(appointmentReceiver, new IntentFilter("refresh_appointment"));
                getNumberNotifications();

                checkStatusAsync();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the in-memory scroll fields are updated; nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        columnRecyclerViewState = HorizontalLayout.onSaveInstanceState();
        columnImageRecyclerViewState = HorizontalLayout2.onSaveInstanceState();
    }

    /**
     * Re-applies the last saved horizontal positions of both staff lists after the view state has
     * been restored.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        HorizontalLayout.onRestoreInstanceState(columnRecyclerViewState);
        HorizontalLayout2.onRestoreInstanceState(columnImageRecyclerViewState);
    }

    /**
     * Set after the first successful load; until then the receivers and checkStatusAsync do
     * nothing.
     */
    boolean isLoadPage = false;

    private void checkStatusAsync(){
        if(isLoadPage) {
            appointments.clear();
            for (int i=0;i<tempTlAppointments.size();i++) {
                appointments.addAll(tempTlAppointments.get(i).appointmentList);
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {

                        final HttpBase httpBase = new HttpBase();
                        final JSONObject object = new JSONObject();

                        GsonBuilder gson = new GsonBuilder();
                        gson.excludeFieldsWithoutExposeAnnotation();
                        String json = gson.create().toJson(appointments, new TypeToken<ArrayList<Appointment>>() {
                        }.getType());

                        JSONArray jsonArray = new JSONArray(json);
                        object.put("items",jsonArray);
                        object.put("loadTime",loadTime);
                        String month = Operations.selected_Date.month_shamsi < 10 ?
                                String.valueOf("0" + Operations.selected_Date.month_shamsi) : String.valueOf(Operations.selected_Date.month_shamsi);
                        String day = Operations.selected_Date.day_shamsi < 10 ?
                                String.valueOf("0" + Operations.selected_Date.day_shamsi) : String.valueOf(Operations.selected_Date.day_shamsi);
                        String dayOfYear = Operations.selected_Date.year_shamsi + month + day;
                        object.put("dayOfYear",dayOfYear);

                        // The JSON body holds the items array, the loadTime stamp from the last
                        // load and the same dayOfYear format used for loading.
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),(object.toString()));
                        Request request = new Request.Builder()
                                .url(httpBase.apiCheckStatusAppointment)
                                .post(requestBody)
                                .build();
                        Response response = httpBase.mClient.newCall(request).execute();
                        if (response.isSuccessful()){
                            String body = response.body().string();
                            if (body !=null){
                                JSONObject object1 = new JSONObject(String.valueOf(body));
                                if (object1.getBoolean("changed")) {

                                    // The reload touches views and starts an AsyncTask, so it is
                                    // posted to the main looper rather than run on this worker
                                    // thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getTimeLineAppointments();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                }
            };

            new Thread(runnable).start();
        }
    }

}
