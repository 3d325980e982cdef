/*
 * A Fragment for setting working hours on single calendar days, where each day either follows the
 * weekly default hours passed in its arguments or carries its own set of hours. When the calendar
 * finishes loading, GetTimeSpecialListAsync fetches the days already saved on the server, parses
 * them into the static GalritroCalendar.dateModelStaticList, and swaps them into the calendar's
 * page adapters; onPageLoad repeats that swap for each page built later. Selecting a day binds a
 * SalonTimeAdapter whose BarberTimeAdapter rows and showBarberTimeDialog edit that day's time
 * ranges. Each edit recomputes DateModel.isEdit by comparing the day with the weekly default, then
 * defaultHourWeekly and SaveDateModel keep the static list holding the edited days. The next card
 * posts those edited days with PostTimeSpecialListAsync and leaves the screen when the post
 * succeeds.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.GalritroCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroTimePicker;
import com.example.m3000j.chitvabiz.galritro_Model.BarberTime;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Model.SalonTime;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Handles its own back and next clicks and receives the calendar's load, page and day events
 * through GalritroCalendar.EventListener, which is registered in initValue.
 */
public class OpeningCalendar extends Fragment implements View.OnClickListener, GalritroCalendar.EventListener {

    /**
     * Cached root view; onCreateView inflates and wires it on the first call only and returns this
     * same tree on every later call.
     */
    View view;
    TextView back;
    RecyclerView listViewTimeSalon;
    /**
     * Weekly default hours, taken from the fragment arguments in initValue. Every lookup matches
     * an entry's day field against DateModel.GetDayOfWeek(), and the first match wins.
     */
    ArrayList<SalonTime> salonTimeList = new ArrayList<>();
    TextView defaultHours;
    GalritroCalendar galritroCalendar;
    LinearLayout loadingProgress;
    CardView tryAgain;
    LinearLayout Error;
    TextView txtNext;
    CardView cardNext;
    /**
     * Blocking progress dialog shown while the edited days are being posted; setEnabledViews is
     * the only code that shows or dismisses it.
     */
    Dialog dialogSendInformation;
    /**
     * Views of the host activity. They are looked up only when that activity is SignUp and stay
     * null otherwise.
     */
    CardView cardNextActivity;
    LinearLayout lnrToolbarSignUp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The guard keeps inflation and listener setup from running twice when the fragment's view
        // is requested again. findView has to run before initValue, because initValue attaches
        // listeners to the views that findView looks up.
        if (view == null) {
            view = inflater.inflate(R.layout.opening_calendar, container, false);

            findView();
            initValue();
            initRecyclerView();
            initDialogSendInformation();

            // In SignUp, this hides the activity's own next card and toolbar so they do not show
            // on top of this screen.
            setToolbarShow();
        }

        return view;
    }


    private void findView() {
        back = (TextView) view.findViewById(R.id.back);
        listViewTimeSalon = (RecyclerView) view.findViewById(R.id.listView);
        defaultHours = (TextView) view.findViewById(R.id.default_hours);
        galritroCalendar = (GalritroCalendar) view.findViewById(R.id.calendar);
        loadingProgress = (LinearLayout) view.findViewById(R.id.LoadingProgress);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        Error = (LinearLayout) view.findViewById(R.id.Error);
        txtNext = (TextView) view.findViewById(R.id.txtNext);
        cardNext = (CardView) view.findViewById(R.id.cardNext);

        // The activity is identified by comparing simple class names. setToolbarShow uses the same
        // test, so the two fields are read only in the case where they were assigned here.
        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName())) {
            cardNextActivity = (CardView) getActivity().findViewById(R.id.cardNext);
            lnrToolbarSignUp = (LinearLayout) getActivity().findViewById(R.id.lnrToolbarSignUp);
        }


    }


    private void initValue() {
        // The arguments must be present and hold this key. The list they return becomes the weekly
        // default used by onPageLoad, onDaySelected and every SalonTimeAdapter.
        salonTimeList = getArguments().getParcelableArrayList("salonTimeList");

        back.setOnClickListener(this);
        // From here on, onCalendarLoad, onPageLoad and onDaySelected are called back on this
        // fragment.
        galritroCalendar.setEventListener(this);
        cardNext.setOnClickListener(this);
    }

    private void initRecyclerView() {
        // Vertical list that holds the SalonTimeAdapter rows of the selected day.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listViewTimeSalon.setLayoutManager(linearLayoutManager);
    }

    /**
     * Built once and reused for every send. The progress bar is shown and the icon and button row
     * are hidden, so only the title and the spinner appear.
     */
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView titr = (TextView) dialogSendInformation.findViewById(R.id.titr);
        TextView icon = (TextView) dialogSendInformation.findViewById(R.id.icon);
        TextView button = (TextView) dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = (CardView) dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar progressBar = (ProgressBar) dialogSendInformation.findViewById(R.id.Progress);

        progressBar.setVisibility(View.VISIBLE);

        icon.setVisibility(View.GONE);

        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);

        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));

        // Swallows every key, so the back key cannot close the dialog while sending
        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    switch (keyEvent.getAction()) {
                    }
                }
                return true;
            }
        });

        // No close button is shown, so the user cannot leave the dialog while the request runs.
        buttonLinear.setVisibility(View.GONE);
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp));

        // Together with the key listener above, this leaves setEnabledViews(true) in
        // PostTimeSpecialListAsync.onPostExecute as the only way the dialog closes.
        dialogSendInformation.setCanceledOnTouchOutside(false);
        // The transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // The back view's handler is also triggered in code, through back.callOnClick(),
                // after a successful save.
                Operations.onBackPressedFragment(this);
                break;
            case R.id.cardNext:
                // The connection is checked before anything else. If it is offline, an error
                // dialog is shown and the request is never started.
                if (Connectivity.isConnected(getActivity())) {
                    // The blocking dialog is raised before the task starts, and onPostExecute
                    // dismisses it on every outcome.
                    setEnabledViews(false);
                    // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it on
                    // AsyncTask's default serial executor.
                    new PostTimeSpecialListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }

                break;

        }
    }

    /**
     * The 400 ms delay comes before the connectivity check. When online, the GET for the saved
     * days is started; when offline, the spinner is shown for one second and then the error panel
     * with its retry card.
     */
    private void getTimeSpecialList(final ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new GetTimeSpecialListAsync(volleyAdapters).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    // hideError actually shows the spinner, so the user sees a short loading state
                    // before showError replaces it.
                    hideError();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    }, 1000);
                }
            }
        }, 400);
    }

    @Override
    public void onPageLoad(final ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
        for (int i = 0; i < volleyAdapters.size(); i++) {
            for (int j = 0; j < volleyAdapters.get(i).days.size(); j++) {
                for (int k = 0; k < GalritroCalendar.dateModelStaticList.size(); k++) {
                    if (volleyAdapters.get(i).days.get(j).IsEqualDate(GalritroCalendar.dateModelStaticList.get(k))) {
                        GalritroCalendar.dateModelStaticList.get(k).textColor = volleyAdapters.get(i).days.get(j).textColor;
                        GalritroCalendar.dateModelStaticList.get(k).txtstyle = volleyAdapters.get(i).days.get(j).txtstyle;
                        // Removing and then inserting at the same index j keeps the other cells'
                        // positions unchanged.
                        volleyAdapters.get(i).days.remove(j);
                        volleyAdapters.get(i).days.add(j, GalritroCalendar.dateModelStaticList.get(k));
                        volleyAdapters.get(i).notifyDataSetChanged();
                        // For a replaced day that CompareListToD reports against getRanged(), the
                        // hours list and the reset link are bound to it straight away, using the
                        // weekly entry with the same day of the week.
                        if (galritroCalendar.CompareListToD(volleyAdapters.get(i).days.get(j), galritroCalendar.getRanged())) {
                            for (int m = 0; m < salonTimeList.size(); m++) {
                                if (salonTimeList.get(m).day == volleyAdapters.get(i).days.get(j).GetDayOfWeek()) {
                                    final SalonTimeAdapter salonTimeAdapter = new SalonTimeAdapter(volleyAdapters.get(i).days.get(j), salonTimeList.get(m), volleyAdapters.get(i), volleyAdapters);
                                    listViewTimeSalon.setAdapter(salonTimeAdapter);

                                    defaultHours.setVisibility(View.VISIBLE);
                                    defaultHourWeekly(volleyAdapters.get(i).days.get(j), volleyAdapters.get(i), salonTimeAdapter, salonTimeList.get(m), volleyAdapters);

                                }
                            }
                        }
                        // Stops the search through the static list after the first matching date
                        // for this cell.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void OnDateSelectListener(List<DateModel> dateModels) {

    }

    @Override
    public void onDaySelected(final GalritroCalendar.VolleyAdapter volleyAdapter, final int i, final ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
        final DateModel dateModel = volleyAdapter.days.get(i);
        for (int j = 0; j < salonTimeList.size(); j++) {
            if (salonTimeList.get(j).day == dateModel.GetDayOfWeek()) {

                if (!dateModel.isEdit) {
                    // Clearing first leaves exactly one SalonTime on the day. Code elsewhere reads
                    // that entry at index 0 when it compares selected flags.
                    dateModel.salonTimeList.clear();
                    SalonTime timeHour = new SalonTime();
                    timeHour.day = salonTimeList.get(j).day;
                    for (int k = 0; k < salonTimeList.get(j).barberTimes.size(); k++) {
                        BarberTime barberTime = new BarberTime();
                        // New DTime objects are built from hour and minute, so editing this day
                        // can never change the weekly default or other days that copy from it.
                        DTime startTime = new DTime(salonTimeList.get(j).barberTimes.get(k).startTime.getHour(), salonTimeList.get(j).barberTimes.get(k).startTime.getMinute());
                        DTime endTime = new DTime(salonTimeList.get(j).barberTimes.get(k).endTime.getHour(), salonTimeList.get(j).barberTimes.get(k).endTime.getMinute());

                        barberTime.startTime = startTime;
                        barberTime.endTime = endTime;

                        timeHour.barberTimes.add(barberTime);

                    }
                    // Copies whether the weekday is a working day, which decides whether the row
                    // starts checked.
                    timeHour.selected = salonTimeList.get(j).selected;
                    dateModel.salonTimeList.add(timeHour);
                }

                final SalonTimeAdapter salonTimeAdapter = new SalonTimeAdapter(dateModel, salonTimeList.get(j), volleyAdapter, volleyAdapters);
                listViewTimeSalon.setAdapter(salonTimeAdapter);

                defaultHours.setVisibility(View.VISIBLE);

                defaultHourWeekly(dateModel, volleyAdapter, salonTimeAdapter, salonTimeList.get(j), volleyAdapters);
                break;

            }
        }
        listViewTimeSalon.setNestedScrollingEnabled(false);
    }

    @Override
    public void onCalendarLoad(final ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
        getTimeSpecialList(volleyAdapters);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Connectivity.isConnected(getActivity())) {
                    new GetTimeSpecialListAsync(volleyAdapters).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    hideError();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Swaps the spinner for the error panel that holds the retry card.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * The opposite of showError: the spinner is shown and the error panel is hidden.
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Fetches the saved days. doInBackground returns the body string or null, and the Response is
     * kept in a field so onPostExecute can also check its status.
     */
    private class GetTimeSpecialListAsync extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;
        ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters;

        public GetTimeSpecialListAsync(ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
            this.volleyAdapters = volleyAdapters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If building the request throws, the exception is swallowed here. doInBackground then
            // fails on the missing request and returns null, response stays null, and
            // onPostExecute shows the error panel.
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetWorkingTimesSpecial)
                        .get()
                        .build();

                // The spinner stays visible while the request runs.
                hideError();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // A blocking OkHttp call, which is allowed because doInBackground runs off the
                // main thread.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // Reads the whole body as a string. A non-2xx status returns null instead.
                    return response.body().string();
                } else
                    return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // Three failure paths all lead to the error panel: no response at all, a failed
                // status or null body, and any exception thrown while parsing.
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // The static list is emptied first, so after parsing it holds exactly the
                        // days the server returned.
                        GalritroCalendar.dateModelStaticList.clear();
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        // The fixed Locale.US keeps parsing independent of the device locale.
                        // DateFormat.parse(String) stops after the minutes, so any text after
                        // HH:mm is ignored.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                        // One fallback range that is given to days that come back without any
                        // times.
                        JSONObject defaultWorking = jsonObject.getJSONObject("default");
                        BarberTime defaultTime = new BarberTime();

                        Date date = sdf.parse(defaultWorking.getString("startTime"));
                        // A value of "08:30" yields getHours() 8 and getMinutes() 30, which
                        // becomes DTime(8, 30).
                        DTime time = new DTime(date.getHours(), date.getMinutes());
                        defaultTime.startTime = time;

                        date = sdf.parse(defaultWorking.getString("endTime"));
                        time = new DTime(date.getHours(), date.getMinutes());
                        defaultTime.endTime = time;

                        JSONArray timesOfDays = jsonObject.getJSONArray("timesOfDays");

                        for (int i = 0; i < timesOfDays.length(); i++) {
                            JSONObject timesOfDay = timesOfDays.getJSONObject(i);
                            DateModel dateModel = new DateModel();
                            SalonTime salonTime = new SalonTime();

                            // Every day that comes from the server counts as edited. That way
                            // SaveDateModel's pruning and the post's pruning keep it.
                            dateModel.isEdit = true;
                            if (!timesOfDay.isNull("day")) {
                                // "day" is a yyyyMMdd Shamsi date
                                String day = String.valueOf(timesOfDay.getInt("day"));
                                // The value needs at least eight digits. A shorter one makes
                                // substring throw, and the outer catch turns that into the error
                                // panel.
                                dateModel.year_shamsi = Integer.parseInt(day.substring(0, 4));
                                dateModel.month_shamsi = Integer.parseInt(day.substring(4, 6));
                                dateModel.day_shamsi = Integer.parseInt(day.substring(6, 8));
                                dateModel.isToday = dateModel.IsToday();
                                // The weekday is worked out from the parsed date, so this entry
                                // lines up with the weekly defaults' day field.
                                salonTime.day = dateModel.GetDayOfWeek();
                            }

                            if (!timesOfDay.isNull("times")) {
                                JSONArray times = timesOfDay.getJSONArray("times");

                                for (int j = 0; j < times.length(); j++) {
                                    JSONObject time2 = times.getJSONObject(j);
                                    BarberTime barberTime = new BarberTime();

                                    date = sdf.parse(time2.getString("startTime"));
                                    time = new DTime(date.getHours(), date.getMinutes());
                                    barberTime.startTime = time;

                                    date = sdf.parse(time2.getString("endTime"));
                                    time = new DTime(date.getHours(), date.getMinutes());
                                    barberTime.endTime = time;

                                    salonTime.barberTimes.add(barberTime);
                                }
                            }

                            // A day with no ranges is stored as not working. It still gets the
                            // default range, the same defaultTime instance for every such day, so
                            // the list has a range to show if the day is switched back on.
                            if (salonTime.barberTimes.isEmpty()) {
                                salonTime.barberTimes.add(defaultTime);
                                salonTime.selected = false;
                            } else {
                                salonTime.selected = true;
                            }

                            // Each DateModel built here holds a single SalonTime.
                            dateModel.salonTimeList.add(salonTime);

                            GalritroCalendar.dateModelStaticList.add(dateModel);
                        }

                        // Same swap as onPageLoad, but over every page built so far, with one
                        // notifyDataSetChanged per page after all its cells are checked.
                        for (int i = 0; i < volleyAdapters.size(); i++) {
                            for (int j = 0; j < volleyAdapters.get(i).days.size(); j++) {
                                for (int k = 0; k < GalritroCalendar.dateModelStaticList.size(); k++) {
                                    if (volleyAdapters.get(i).days.get(j).IsEqualDate(GalritroCalendar.dateModelStaticList.get(k))) {
                                        GalritroCalendar.dateModelStaticList.get(k).textColor = volleyAdapters.get(i).days.get(j).textColor;
                                        GalritroCalendar.dateModelStaticList.get(k).txtstyle = volleyAdapters.get(i).days.get(j).txtstyle;
                                        volleyAdapters.get(i).days.remove(j);
                                        volleyAdapters.get(i).days.add(j, GalritroCalendar.dateModelStaticList.get(k));
                                    }
                                }
                            }

                            volleyAdapters.get(i).notifyDataSetChanged();
                        }

                        // On success, the spinner and the error panel are both hidden.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception ex) {
                showError();
            }
        }
    }

    /**
     * Guarded by the same activity test as findView, so the two activity views it touches have
     * been assigned.
     */
    private void setToolbarShow() {
        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName())) {
            cardNextActivity.setVisibility(View.GONE);
            lnrToolbarSignUp.setVisibility(View.GONE);
        }

    }

    /**
     * Sends every edited day in the static list as JSON. A successful response triggers the back
     * handler. Every failure shows a connection error dialog and leaves the screen open.
     */
    private class PostTimeSpecialListAsync extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Days that are not edited are dropped before sending. Stepping i back after a
                // removal makes the next element, which has shifted into slot i, get checked too.
                // For example, in [A edited, B, C], B is removed at i=1, i drops to 0 and then
                // increments to 1, and C, now at index 1, is removed as well.
                for (int i = 0; i < GalritroCalendar.dateModelStaticList.size(); i++) {
                    if (!GalritroCalendar.dateModelStaticList.get(i).isEdit) {
                        GalritroCalendar.dateModelStaticList.remove(i);
                        i = i - 1;
                    }
                }
                httpBase = new HttpBase();
                JSONObject jsonObject = new JSONObject();
                JSONArray itemsJson = new JSONArray();
                for (int i = 0; i < GalritroCalendar.dateModelStaticList.size(); i++) {
                    JSONObject item = new JSONObject();

                    DateModel dateModel = GalritroCalendar.dateModelStaticList.get(i);
                    // Month and day are zero-padded to two digits. Month 3 and day 7 become "03"
                    // and "07", so the year followed by "0307" gives an eight-digit int that fits
                    // easily in an int.
                    String month = dateModel.month_shamsi < 10 ? String.valueOf("0" + dateModel.month_shamsi) : String.valueOf(dateModel.month_shamsi);
                    String day = dateModel.day_shamsi < 10 ? String.valueOf("0" + dateModel.day_shamsi) : String.valueOf(dateModel.day_shamsi);
                    item.put("dayOfYear", Integer.parseInt(String.valueOf(dateModel.year_shamsi) +
                            month +
                            day));

                    // The "day" and "times" keys are written once for each SalonTime. With more
                    // than one, JSONObject.put would overwrite them, so the last entry wins.
                    for (int j = 0; j < dateModel.salonTimeList.size(); j++) {
                        SalonTime salonTime = dateModel.salonTimeList.get(j);

                        item.put("day", salonTime.day);

                        JSONArray timesJson = new JSONArray();

                        // A working day sends each of its ranges through Operations.getTimeFormat.
                        // A day that is not working sends a single 00:00:00 to 00:00:00 range.
                        if (salonTime.selected) {
                            for (int k = 0; k < salonTime.barberTimes.size(); k++) {
                                BarberTime barberTime = salonTime.barberTimes.get(k);

                                JSONObject startTimeLong = new JSONObject();
                                startTimeLong.put("startTime", Operations.getTimeFormat(barberTime.startTime));
                                startTimeLong.put("endTime", Operations.getTimeFormat(barberTime.endTime));

                                timesJson.put(startTimeLong);
                            }
                        } else {
                            JSONObject startTimeLong = new JSONObject();
                            startTimeLong.put("startTime", "00:00:00");
                            startTimeLong.put("endTime", "00:00:00");

                            timesJson.put(startTimeLong);
                        }

                        item.put("times", timesJson);
                    }

                    itemsJson.put(item);
                }

                jsonObject.put("items", itemsJson);
                jsonObject.put("isDayOfYear", true);

                // The JSON is sent as a UTF-8 application/json body.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonObject.toString());
                request = new Request.Builder()
                        .url(httpBase.apiPostWorkingTimes)
                        .post(body)
                        .build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The blocking dialog is dismissed first, so it is gone before either the error dialog
            // appears or the screen is left.
            setEnabledViews(true);

            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // Clicking back programmatically leaves through the same handler as the
                        // back button.
                        back.callOnClick();
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
            } catch (Exception ex) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * Opens the range picker. location -1 adds a new range, and any other value edits
     * barberTime[location] in place. barberTime is the selected day's own list, while salonTime is
     * the weekly default used to work out isEdit. Closing the dialog in any way refreshes the
     * reset link through the dismiss listener.
     */
    private void showBarberTimeDialog(final int location, final ArrayList<BarberTime> barberTime, final BarberTimeAdapter barberTimeAdapter, final DateModel dateModel, final SalonTime salonTime, final GalritroCalendar.VolleyAdapter volleyAdapter, final SalonTimeAdapter salonTimeAdapter, final ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_barber_time_picker);


        TextView titr = (TextView) dialog.findViewById(R.id.titr);
        TextView start = (TextView) dialog.findViewById(R.id.start);
        TextView end = (TextView) dialog.findViewById(R.id.end);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        RelativeLayout cancelLinear = (RelativeLayout) dialog.findViewById(R.id.cancelbut);
        RelativeLayout okLinear = (RelativeLayout) dialog.findViewById(R.id.okbut);

        final GalritroTimePicker startTimePicker = (GalritroTimePicker) dialog.findViewById(R.id.startTimePicker);
        final GalritroTimePicker endTimePicker = (GalritroTimePicker) dialog.findViewById(R.id.endTimePicker);

        cancel.setTypeface(Operations.sans);
        ok.setTypeface(Operations.sans_medium);

        start.setTypeface(Operations.sans);
        end.setTypeface(Operations.sans);

        titr.setTypeface(Operations.sans_medium);

        // Pickers are prefilled only when editing. A new range starts from the pickers' initial
        // values.
        if (location != -1) {
            // The hour is written straight in as the picker value, so picker value and hour are
            // the same number.
            int hour = barberTime.get(location).startTime.getHour();
            startTimePicker.hourNumberPicker.setValue(hour);
            // Minute pickers hold quarter-hour steps (0, 15, 30, 45)
            int min = 0;
            // The minute is rounded down to its quarter index. A start of 9:40 gives index 2.
            if (barberTime.get(location).startTime.getMinute() < 15) {
                min = 0;
            } else if (barberTime.get(location).startTime.getMinute() >= 15 && barberTime.get(location).startTime.getMinute() < 30) {
                min = 1;
            } else if (barberTime.get(location).startTime.getMinute() >= 30 && barberTime.get(location).startTime.getMinute() < 45) {
                min = 2;
            } else {
                min = 3;
            }
            startTimePicker.minuteNumberPicker.setValue(min);

            // Same mapping for the end time. An end minute of 50 gives index 3.
            hour = barberTime.get(location).endTime.getHour();
            endTimePicker.hourNumberPicker.setValue(hour);

            if (barberTime.get(location).endTime.getMinute() < 15) {
                min = 0;
            } else if (barberTime.get(location).endTime.getMinute() >= 15 && barberTime.get(location).endTime.getMinute() < 30) {
                min = 1;
            } else if (barberTime.get(location).endTime.getMinute() >= 30 && barberTime.get(location).endTime.getMinute() < 45) {
                min = 2;
            } else {
                min = 3;
            }

            endTimePicker.minuteNumberPicker.setValue(min);
        }


        cancelLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        okLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hours are read as raw picker values. Minutes are read back through the displayed
                // string at the selected index, so index 2 turns back into the minute value it
                // displays.
                int startHour = startTimePicker.hourNumberPicker.getValue();
                int endHour = endTimePicker.hourNumberPicker.getValue();

                DTime startTime = new DTime(startHour, Integer.parseInt(startTimePicker.minuteNumberPicker.getDisplayedValues()[startTimePicker.minuteNumberPicker.getValue()]));
                DTime dTime;
                // An end time of 00:00 means midnight at the end of the day
                if (endTimePicker.hourNumberPicker.getValue() == 0 && endTimePicker.minuteNumberPicker.getValue() == 0)
                    dTime = new DTime(24, 0);
                else
                    dTime = new DTime(endHour, Integer.parseInt(endTimePicker.minuteNumberPicker.getDisplayedValues()[endTimePicker.minuteNumberPicker.getValue()]));

                // Only an end strictly after the start is accepted. A 10:00 to 10:00 range is
                // rejected. A 22:00 to 00:00 range becomes 22:00 to 24:00, because of the midnight
                // rule above, and passes.
                if (dTime.isLessThan(startTime) == false && dTime.isEqual(startTime) == false) {

                    // When editing, the range is checked only against the other ranges, so it may
                    // be moved inside or across its own old span.
                    if (location != -1) {
                        ArrayList<BarberTime> barberTimesTemp = new ArrayList<>();
                        for (int i = 0; i < barberTime.size(); i++) {
                            if (i != location) {
                                barberTimesTemp.add(barberTime.get(i));
                            }
                        }
                        boolean collision = false;
                        for (int i = 0; i < barberTimesTemp.size(); i++) {
                            // The new range is refused when an existing one ends after its start
                            // and starts before its end, or when an existing one lies at or inside
                            // its bounds. For example, an existing 9:00 to 12:00 against a new
                            // 11:00 to 13:00 meets the first clause.
                            if ((barberTimesTemp.get(i).endTime.isBiggerThan(startTime) && barberTimesTemp.get(i).startTime.isLessThan(dTime)) || (barberTimesTemp.get(i).startTime.isLessThan(dTime) && barberTimesTemp.get(i).endTime.isBiggerThan(startTime)) || ((barberTimesTemp.get(i).startTime.isBiggerThan(startTime) || barberTimesTemp.get(i).startTime.isEqual(startTime)) && ((barberTimesTemp.get(i).endTime.isLessThan(dTime) || barberTimesTemp.get(i).endTime.isEqual(dTime))))) {
                                collision = true;
                                break;
                            }
                        }

                        if (collision == false) {
                            // The range is changed in place in the day's list, which is the same
                            // list object the BarberTimeAdapter shows.
                            barberTime.get(location).endTime = dTime;
                            barberTime.get(location).startTime = startTime;

                            // The comparator returns 1 when arg0 starts at or after arg1 ends, and
                            // -1 otherwise. Because no ranges overlap after the check, this orders
                            // them by start time.
                            Collections.sort(barberTime, new Comparator<BarberTime>() {
                                @Override
                                public int compare(BarberTime arg0, BarberTime arg1) {
                                    return arg0.startTime.isBiggerThan(arg1.endTime) || arg0.startTime.isEqual(arg1.endTime) ? 1 : -1;
                                }
                            });
                            barberTimeAdapter.notifyDataSetChanged();

                            // The day counts as edited when its selected flag or its number of
                            // ranges differs from the weekly default. Otherwise the ranges are
                            // compared pairwise by index.
                            if (salonTime.selected != dateModel.salonTimeList.get(0).selected || salonTime.barberTimes.size() != barberTime.size())
                                dateModel.isEdit = true;
                            else {
                                boolean sameList = true;
                                // The inner loop only acts when j equals i, so this compares
                                // element i with element i. On a mismatch, i is set to the last
                                // index so the outer loop ends after this pass.
                                for (int i = 0; i < salonTime.barberTimes.size(); i++) {
                                    for (int j = 0; j < barberTime.size(); j++) {
                                        if (i == j) {
                                            if (salonTime.barberTimes.get(i).startTime.isEqual(barberTime.get(j).startTime) && salonTime.barberTimes.get(i).endTime.isEqual(barberTime.get(j).endTime))
                                                break;
                                            else {
                                                sameList = false;
                                                i = salonTime.barberTimes.size() - 1;
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (sameList)
                                    dateModel.isEdit = false;
                                else
                                    dateModel.isEdit = true;
                            }
                            // Redraws the calendar page so the day's cell reflects its new edited
                            // state.
                            volleyAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "این تایم با تایم های قبلی تداخل دارد", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A new range is checked against every existing range, using the same
                        // overlap test as for edits.
                        boolean collision = false;
                        for (int i = 0; i < barberTime.size(); i++) {
                            if ((barberTime.get(i).endTime.isBiggerThan(startTime) && barberTime.get(i).startTime.isLessThan(dTime)) || (barberTime.get(i).startTime.isLessThan(dTime) && barberTime.get(i).endTime.isBiggerThan(startTime)) || ((barberTime.get(i).startTime.isBiggerThan(startTime) || barberTime.get(i).startTime.isEqual(startTime)) && ((barberTime.get(i).endTime.isLessThan(dTime) || barberTime.get(i).endTime.isEqual(dTime))))) {
                                collision = true;
                                break;
                            }
                        }

                        if (collision == false) {
                            BarberTime barberTimeLong = new BarberTime();
                            barberTimeLong.startTime = startTime;
                            barberTimeLong.endTime = dTime;

                            // The new range is appended and then sorted into start order with the
                            // same comparator.
                            barberTime.add(barberTimeLong);
                            Collections.sort(barberTime, new Comparator<BarberTime>() {
                                @Override
                                public int compare(BarberTime arg0, BarberTime arg1) {
                                    return arg0.startTime.isBiggerThan(arg1.endTime) || arg0.startTime.isEqual(arg1.endTime) ? 1 : -1;
                                }
                            });
                            barberTimeAdapter.notifyDataSetChanged();

                            // For an added range, only the number and the pairwise values of the
                            // ranges are compared with the default, not the selected flag.
                            if (salonTime.barberTimes.size() != barberTime.size())
                                dateModel.isEdit = true;
                            else {
                                boolean sameList = true;
                                for (int i = 0; i < salonTime.barberTimes.size(); i++) {
                                    for (int j = 0; j < barberTime.size(); j++) {
                                        if (i == j) {
                                            if (salonTime.barberTimes.get(i).startTime.isEqual(barberTime.get(j).startTime) && salonTime.barberTimes.get(i).endTime.isEqual(barberTime.get(j).endTime))
                                                break;
                                            else {
                                                sameList = false;
                                                i = salonTime.barberTimes.size() - 1;
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (sameList)
                                    dateModel.isEdit = false;
                                else
                                    dateModel.isEdit = true;
                            }
                            volleyAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "این تایم با تایم های قبلی تداخل دارد", Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    Toast.makeText(getActivity(), "زمان آغاز باید کم تر از زمان پایان باشد", Toast.LENGTH_LONG).show();
                }


            }
        });

        // Runs after OK, Cancel or the back key. It refreshes the reset link and records the day
        // through SaveDateModel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                defaultHourWeekly(dateModel, volleyAdapter, salonTimeAdapter, salonTime, volleyAdapters);

            }
        });

        // The dialog can be closed with the back key but not by touching outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Sets up the reset link for the day shown. When the day is edited, tapping the link replaces
     * the day's hours with a deep copy of the weekly default, clears isEdit and saves. Otherwise
     * the link is turned into inert text. Both branches end by calling SaveDateModel.
     */
    private void defaultHourWeekly(final DateModel dateModel, final GalritroCalendar.VolleyAdapter volleyAdapter, final SalonTimeAdapter salonTimeAdapter, final SalonTime salonTime, final ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {

        if (dateModel.isEdit) {
            defaultHours.setText("بازگشت به ساعت پیش فرض هفتگی");
            defaultHours.setTextColor(getResources().getColor(R.color.themeGreenDark));
            defaultHours.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A deep copy is used so later edits to the reset day cannot change the weekly
                    // default.
                    SalonTime timeHour = new SalonTime();
                    timeHour.day = salonTime.day;
                    for (int k = 0; k < salonTime.barberTimes.size(); k++) {
                        BarberTime barberTime = new BarberTime();
                        DTime startTime = new DTime(salonTime.barberTimes.get(k).startTime.getHour(), salonTime.barberTimes.get(k).startTime.getMinute());
                        DTime endTime = new DTime(salonTime.barberTimes.get(k).endTime.getHour(), salonTime.barberTimes.get(k).endTime.getMinute());

                        barberTime.startTime = startTime;
                        barberTime.endTime = endTime;

                        timeHour.barberTimes.add(barberTime);
                    }
                    timeHour.selected = salonTime.selected;
                    dateModel.salonTimeList.clear();
                    dateModel.salonTimeList.add(timeHour);
                    salonTimeAdapter.notifyDataSetChanged();

                    // After a reset, the next SaveDateModel call still appends this day with
                    // isEdit false. The next prune, in SaveDateModel or before a post, then drops
                    // it.
                    dateModel.isEdit = false;

                    volleyAdapter.notifyDataSetChanged();

                    defaultHours.setText("ساعت پیش فرض هفتگی");
                    defaultHours.setOnClickListener(null);
                    defaultHours.setTextColor(getResources().getColor(R.color.black_2));

                    SaveDateModel(volleyAdapters, dateModel);
                }
            });
        } else {
            defaultHours.setText("ساعت پیش فرض هفتگی");
            defaultHours.setOnClickListener(null);
            defaultHours.setTextColor(getResources().getColor(R.color.black_2));
        }

        // Runs on every refresh, so every day that is shown or edited is put through
        // SaveDateModel.
        SaveDateModel(volleyAdapters, dateModel);
    }


    /**
     * Keeps the static list to the edited days plus the given day. Days that are not edited are
     * pruned, a stored entry with the same date is removed, the given model is appended, and every
     * page is redrawn. For example, saving C into [A edited, B] leaves [A, C].
     */
    private void SaveDateModel(ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters, DateModel dateModel) {
        for (int i = 0; i < GalritroCalendar.dateModelStaticList.size(); i++)
            if (!GalritroCalendar.dateModelStaticList.get(i).isEdit) {
                GalritroCalendar.dateModelStaticList.remove(i);
                i = i - 1;
            }

        for (int i = 0; i < GalritroCalendar.dateModelStaticList.size(); i++) {
            // Only the first entry with an equal date is removed. With this method the sole writer
            // after loading, at most one entry per date exists.
            if (GalritroCalendar.dateModelStaticList.get(i).IsEqualDate(dateModel)) {
                GalritroCalendar.dateModelStaticList.remove(i);
                break;
            }
        }

        GalritroCalendar.dateModelStaticList.add(dateModel);

        for (int i = 0; i < volleyAdapters.size(); i++) {
            volleyAdapters.get(i).notifyDataSetChanged();
        }

    }

    /**
     * Despite the name, this only toggles the blocking send dialog. false shows it and true
     * dismisses it.
     */
    private void setEnabledViews(boolean enabled) {
        if (enabled)
            dialogSendInformation.dismiss();
        else
            dialogSendInformation.show();
    }

    /**
     * One row per SalonTime of the selected day; as built in this fragment that is a single row.
     * Each row hosts a BarberTimeAdapter for its ranges. salonTimeDefault is the weekly entry that
     * edits are compared against to set isEdit.
     */
    public class SalonTimeAdapter extends RecyclerView.Adapter<SalonTimeAdapter.MyView> {
        DateModel dateModel;
        SalonTime salonTimeDefault;
        GalritroCalendar.VolleyAdapter va;
        ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters;

        public SalonTimeAdapter(DateModel dateModel, SalonTime salonTimeDefault, GalritroCalendar.VolleyAdapter va, ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
            this.dateModel = dateModel;
            this.salonTimeDefault = salonTimeDefault;
            this.va = va;
            this.volleyAdapters = volleyAdapters;
        }

        @NonNull
        @Override
        public SalonTimeAdapter.MyView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_add_salon_time_to_staff_member, viewGroup, false);
            return new MyView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyView myView, final int i) {
            // The row label is the weekday name that Operations.getDayOfWeek returns for the
            // stored day number.
            myView.day.setText(Operations.getDayOfWeek(dateModel.salonTimeList.get(i).day));
            // The nested adapter gets the day's own list object, so its deletes and the dialog's
            // edits write straight into the DateModel.
            final BarberTimeAdapter barberTimeAdapter = new BarberTimeAdapter(dateModel.salonTimeList.get(i).barberTimes, dateModel, salonTimeDefault, va, SalonTimeAdapter.this, volleyAdapters);
            myView.barberTimeList.setAdapter(barberTimeAdapter);
            // Tapping the check area toggles the day between working and not working. The
            // checkbox's current visibility is read as the current state.
            myView.relCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myView.checkBox_2.getVisibility() == View.GONE) {
                        myView.checkBox_2.setVisibility(View.VISIBLE);
                        dateModel.salonTimeList.get(i).selected = true;
                        myView.add.setVisibility(View.VISIBLE);
                        myView.barberTimeList.setVisibility(View.VISIBLE);
                        myView.notWorking.setVisibility(View.GONE);

                        myView.add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showBarberTimeDialog(-1, dateModel.salonTimeList.get(i).barberTimes, barberTimeAdapter, dateModel, salonTimeDefault, va, SalonTimeAdapter.this, volleyAdapters);
                            }
                        });

                        // When the day is switched on and the default is also a working day, the
                        // ranges are compared pairwise to decide isEdit. When the default is a day
                        // off, switching the day on always marks it as edited.
                        if (salonTimeDefault.selected) {
                            if (salonTimeDefault.barberTimes.size() != dateModel.salonTimeList.get(i).barberTimes.size())
                                dateModel.isEdit = true;
                            else {
                                boolean sameList = true;
                                for (int j = 0; j < salonTimeDefault.barberTimes.size(); j++) {
                                    for (int k = 0; k < dateModel.salonTimeList.get(i).barberTimes.size(); k++) {
                                        if (j == k) {
                                            if (salonTimeDefault.barberTimes.get(j).startTime.isEqual(dateModel.salonTimeList.get(i).barberTimes.get(k).startTime) && salonTimeDefault.barberTimes.get(j).endTime.isEqual(dateModel.salonTimeList.get(i).barberTimes.get(k).endTime))
                                                break;
                                            else {
                                                sameList = false;
                                                j = salonTimeDefault.barberTimes.size() - 1;
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (sameList)
                                    dateModel.isEdit = false;
                                else
                                    dateModel.isEdit = true;
                            }
                        } else
                            dateModel.isEdit = true;
                    } else {
                        myView.checkBox_2.setVisibility(View.GONE);
                        dateModel.salonTimeList.get(i).selected = false;
                        myView.add.setVisibility(View.INVISIBLE);
                        myView.barberTimeList.setVisibility(View.GONE);
                        myView.notWorking.setVisibility(View.VISIBLE);

                        myView.add.setOnClickListener(null);
                        // Mirror of the branch above: switching the day off matches the default
                        // only when the default is also a day off and the ranges are the same.
                        if (!salonTimeDefault.selected) {
                            if (salonTimeDefault.barberTimes.size() != dateModel.salonTimeList.get(i).barberTimes.size())
                                dateModel.isEdit = true;
                            else {
                                boolean sameList = true;
                                for (int j = 0; j < salonTimeDefault.barberTimes.size(); j++) {
                                    for (int k = 0; k < dateModel.salonTimeList.get(i).barberTimes.size(); k++) {
                                        if (j == k) {
                                            if (salonTimeDefault.barberTimes.get(j).startTime.isEqual(dateModel.salonTimeList.get(i).barberTimes.get(k).startTime) && salonTimeDefault.barberTimes.get(j).endTime.isEqual(dateModel.salonTimeList.get(i).barberTimes.get(k).endTime))
                                                break;
                                            else {
                                                sameList = false;
                                                j = salonTimeDefault.barberTimes.size() - 1;
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (sameList)
                                    dateModel.isEdit = false;
                                else
                                    dateModel.isEdit = true;
                            }
                        } else
                            dateModel.isEdit = true;
                    }


                    // Refreshes the reset link, saves the day into the static list, and redraws
                    // the calendar page.
                    defaultHourWeekly(dateModel, va, SalonTimeAdapter.this, salonTimeDefault, volleyAdapters);

                    va.notifyDataSetChanged();
                }
            });


            // The row's initial look follows the stored selected flag, and the add button is wired
            // only for a working day.
            if (dateModel.salonTimeList.get(i).selected) {
                myView.checkBox_2.setVisibility(View.VISIBLE);
                myView.add.setVisibility(View.VISIBLE);
                myView.barberTimeList.setVisibility(View.VISIBLE);
                myView.notWorking.setVisibility(View.GONE);

                myView.add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBarberTimeDialog(-1, dateModel.salonTimeList.get(i).barberTimes, barberTimeAdapter, dateModel, salonTimeDefault, va, SalonTimeAdapter.this, volleyAdapters);
                    }
                });
            } else {
                myView.checkBox_2.setVisibility(View.GONE);
                myView.add.setVisibility(View.INVISIBLE);
                myView.barberTimeList.setVisibility(View.GONE);
                myView.notWorking.setVisibility(View.VISIBLE);

                myView.add.setOnClickListener(null);
            }


            // The divider is hidden under the last row.
            if (i == dateModel.salonTimeList.size() - 1)
                myView.view.setVisibility(View.GONE);
            else
                myView.view.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return dateModel.salonTimeList.size();
        }

        public class MyView extends RecyclerView.ViewHolder {
            public TextView day;
            public RecyclerView barberTimeList;
            public TextView add;
            public TextView checkBox_2;
            public RelativeLayout relCheck;
            public View view;
            TextView notWorking;

            public MyView(@NonNull View itemView) {
                super(itemView);
                relCheck = (RelativeLayout) itemView.findViewById(R.id.rel_check);
                checkBox_2 = (TextView) itemView.findViewById(R.id.check_box_2);
                day = (TextView) itemView.findViewById(R.id.day);
                add = (TextView) itemView.findViewById(R.id.add);
                barberTimeList = (RecyclerView) itemView.findViewById(R.id.listView_barber_time);
                view = itemView.findViewById(R.id.view);
                notWorking = (TextView) itemView.findViewById(R.id.not_working);

                // Each row builds its own vertical layout manager for its nested list of ranges.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                barberTimeList.setLayoutManager(linearLayoutManager);

            }
        }
    }

    /**
     * Lists the ranges of one SalonTime. Tapping a row opens the picker to edit that index, and
     * delete removes the range and then recomputes the day's edited state.
     */
    public class BarberTimeAdapter extends RecyclerView.Adapter<BarberTimeAdapter.MyView> {
        ArrayList<BarberTime> barberTimeList;
        DateModel dateModel;
        SalonTime salonTimeDefault;
        GalritroCalendar.VolleyAdapter va;
        SalonTimeAdapter salonTimeAdapter;
        ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters;

        public BarberTimeAdapter(ArrayList<BarberTime> barberTimeList, DateModel dateModel, SalonTime salonTimeDefault, GalritroCalendar.VolleyAdapter va, SalonTimeAdapter salonTimeAdapter, ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
            this.barberTimeList = barberTimeList;
            this.dateModel = dateModel;
            this.salonTimeDefault = salonTimeDefault;
            this.va = va;
            this.salonTimeAdapter = salonTimeAdapter;
            this.volleyAdapters = volleyAdapters;
        }

        @NonNull
        @Override
        public BarberTimeAdapter.MyView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_add_barber_time_to_staff_member, viewGroup, false);
            return new MyView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyView myView, final int i) {

            myView.barberTime.setTypeface(Operations.sans);
            myView.delete.setTypeface(Operations.styley);

            // The range's toString text is shown after Operations.ReplaceNumEnToFa converts its
            // digits.
            myView.barberTime.setText(Operations.ReplaceNumEnToFa(barberTimeList.get(i).toString()));

            // Delete is offered only while more than one range exists, so a day cannot be left
            // with an empty list through this button.
            if (barberTimeList.size() > 1) {
                myView.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // i was captured at bind time. notifyDataSetChanged rebinds every row,
                        // which gives the remaining rows fresh indices.
                        barberTimeList.remove(i);
                        notifyDataSetChanged();
                        // Same rule as in the dialog: a different selected flag or a different
                        // count marks the day as edited, and otherwise the ranges are compared
                        // pairwise.
                        if (salonTimeDefault.selected != dateModel.salonTimeList.get(0).selected || salonTimeDefault.barberTimes.size() != barberTimeList.size())
                            dateModel.isEdit = true;
                        else {
                            boolean sameList = true;
                            for (int j = 0; j < salonTimeDefault.barberTimes.size(); j++) {
                                for (int k = 0; k < barberTimeList.size(); k++) {
                                    if (j == k) {
                                        if (salonTimeDefault.barberTimes.get(j).startTime.isEqual(barberTimeList.get(k).startTime) && salonTimeDefault.barberTimes.get(j).endTime.isEqual(barberTimeList.get(k).endTime))
                                            break;
                                        else {
                                            sameList = false;
                                            j = salonTimeDefault.barberTimes.size() - 1;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (sameList)
                                dateModel.isEdit = false;
                            else
                                dateModel.isEdit = true;
                        }

                        defaultHourWeekly(dateModel, va, salonTimeAdapter, salonTimeDefault, volleyAdapters);
                        va.notifyDataSetChanged();


                    }
                });
                myView.delete.setVisibility(View.VISIBLE);
            } else {
                myView.delete.setVisibility(View.INVISIBLE);
                myView.delete.setOnClickListener(null);
            }

            // Tapping a row opens the picker in edit mode for this row's index.
            myView.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBarberTimeDialog(i, barberTimeList, BarberTimeAdapter.this, dateModel, salonTimeDefault, va, salonTimeAdapter, volleyAdapters);
                }
            });
        }

        @Override
        public int getItemCount() {
            return barberTimeList.size();
        }

        public class MyView extends RecyclerView.ViewHolder {
            public TextView barberTime;
            public TextView delete;
            public LinearLayout linearLayout;

            public MyView(@NonNull View itemView) {
                super(itemView);
                barberTime = (TextView) itemView.findViewById(R.id.barber_time);
                delete = (TextView) itemView.findViewById(R.id.delete);
                linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
            }
        }
    }


}
