/*
 * Loads a salon's weekly default working hours from the server, lets the user switch each day on
 * or off and add, edit or delete that day's time ranges, then posts the whole week back.
 * onCreateView builds the screen once and calls getTimeDefaultList, which starts
 * GetTimeDefaultListAsync to fill salonTimeList with one SalonTime per day, sorted by day.
 * SalonTimeAdapter shows one row per day, and each row's BarberTimeAdapter wraps that day's own
 * barberTimes list, so showBarberTimeDialog edits salonTimeList in place. The save button or next
 * card runs PostTimeDefaultListAsync, which serializes salonTimeList. When the host activity's
 * simple class name equals SignUp's, the toolbar and save button are hidden, the activity's next
 * card triggers the save, and a successful save moves on to Services.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.GalritroCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroTimePicker;
import com.example.m3000j.chitvabiz.galritro_Model.BarberTime;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.SalonTime;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpeningHour extends Fragment implements View.OnClickListener {
    View view;
    /**
     * Parent container from onCreateView; its id is where gotoServices and addFragment place the
     * next fragment.
     */
    ViewGroup container;
    TextView back;
    TextInputLayout noteToClientEdit;
    EditText noteToClientValue;
    LinearLayout linearOpeningCalendar;
    LinearLayout lnrToolbar;
    TextView txtDefaultTimes;
    Button save;
    CardView cardNext;
    TextView txtNext;
    /**
     * Shared model for the whole screen: filled by GetTimeDefaultListAsync, shown by
     * SalonTimeAdapter, mutated through the per-day barberTimes lists, passed to OpeningCalendar
     * and read by PostTimeDefaultListAsync.
     */
    ArrayList<SalonTime> salonTimeList = new ArrayList<>();
    SalonTimeAdapter adapter;
    RecyclerView listViewTimeSalon;
    LinearLayout loadingProgress;
    CardView tryAgain;
    LinearLayout Error;
    LinearLayout lnrToolbarSignUp;
    /**
     * Blocking progress dialog shown while the save request runs; setEnabledViews shows and
     * dismisses it.
     */
    Dialog dialogSendInformation;

    /**
     * Looks up the fragment's own views; the next card and sign-up toolbar live in the activity
     * layout and are looked up only inside SignUp, so they stay null elsewhere and every later use
     * is guarded by the same class-name check.
     */
    private void findView() {
        back = view.findViewById(R.id.back);
        listViewTimeSalon = view.findViewById(R.id.listView);
        linearOpeningCalendar = view.findViewById(R.id.linearOpeningCalendar);
        noteToClientEdit = view.findViewById(R.id.note_to_clientEdit);
        noteToClientValue = view.findViewById(R.id.note_to_clientValue);
        lnrToolbar = view.findViewById(R.id.lnrToolbar);
        txtDefaultTimes = view.findViewById(R.id.txtDefaultTimes);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        tryAgain = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);
        save = view.findViewById(R.id.above_save_button);

        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName())) {
            cardNext = getActivity().findViewById(R.id.cardNext);
            txtNext = getActivity().findViewById(R.id.txtNext);
            lnrToolbarSignUp = getActivity().findViewById(R.id.lnrToolbarSignUp);
        }
    }

    /**
     * Uses this fragment as the single click listener, so onClick dispatches on view id; cardNext
     * is wired only in SignUp because only there was it looked up.
     */
    private void initValue() {
        back.setOnClickListener(this);
        linearOpeningCalendar.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        save.setOnClickListener(this);
        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName())) {
            cardNext.setOnClickListener(this);
        }
    }

    /**
     * The outer day list has nested scrolling off so it scrolls with the surrounding layout rather
     * than on its own.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        listViewTimeSalon.setLayoutManager(linearLayoutManager);
        adapter = new SalonTimeAdapter();
        listViewTimeSalon.setAdapter(adapter);
        listViewTimeSalon.setNestedScrollingEnabled(false);
    }

    /**
     * Builds the send dialog once, showing a spinner with no icon and no close button, so the user
     * cannot leave it until setEnabledViews(true) dismisses it.
     */
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);

        TextView titr = dialogSendInformation.findViewById(R.id.titr);
        TextView icon = dialogSendInformation.findViewById(R.id.icon);
        TextView button = dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar progressBar = dialogSendInformation.findViewById(R.id.Progress);

        progressBar.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);

        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);

        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));

        dialogSendInformation.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Consume all keys (including back) so the sending dialog stays open
                return true;
            }
        });

        // The close button stays hidden; together with the key listener and
        // setCanceledOnTouchOutside(false) below, the dialog can only be closed by code.
        buttonLinear.setVisibility(View.GONE);
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp),
                ((int) getResources().getDimension(R.dimen._7sdp)),
                ((int) getResources().getDimension(R.dimen._7sdp)),
                ((int) getResources().getDimension(R.dimen._7sdp)));

        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment's view is created again (for
        // example on return from the back stack) the existing view is returned and neither the
        // setup nor the server load is repeated.
        if (view == null) {
            view = inflater.inflate(R.layout.opening_hour, container, false);
            this.container = container;
            findView();
            // findView must run before initValue and setToolbarShow, which use the views it
            // assigns.
            initValue();
            initDialogSendInformation();
            initRecyclerView();
            setToolbarShow();
            getTimeDefaultList();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Save and next share one path: if online, the blocking dialog is shown first and then
            // the post runs on the thread pool; if offline, only an error dialog is shown.
            case R.id.above_save_button:
            case R.id.cardNext:
                if (Connectivity.isConnected(getActivity())) {
                    setEnabledViews(false);
                    new PostTimeDefaultListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
                }
                break;

            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;

            // Clears the calendar's static date list before opening OpeningCalendar so it starts
            // empty, and hands it the current salonTimeList in a bundle; putParcelableArrayList
            // requires SalonTime to be Parcelable.
            case R.id.linearOpeningCalendar:
                GalritroCalendar.dateModelStaticList.clear();
                OpeningCalendar openingCalendar = new OpeningCalendar();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("salonTimeList", salonTimeList);
                // The fragment tag differs between the sign-up flow and the normal flow.
                if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName())) {
                    Operations.addFragment(this, openingCalendar, container, Operations.OpeningCalendarInSignUp, bundle);
                } else {
                    Operations.addFragment(this, openingCalendar, container, Operations.OpeningCalendar, bundle);
                }
                break;

            // Retry reloads from the server through the same delayed path as the first load.
            case R.id.tryAgain:
                getTimeDefaultList();
                break;
        }
    }

    /**
     * Inside SignUp the activity supplies its own toolbar and next button, so this page's toolbar,
     * heading and save button are hidden.
     */
    private void setToolbarShow() {
        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName())) {
            lnrToolbar.setVisibility(View.GONE);
            txtDefaultTimes.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
        } else {
            lnrToolbar.setVisibility(View.VISIBLE);
            txtDefaultTimes.setVisibility(View.VISIBLE);
            save.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits 400 ms before starting the load. When offline it shows the spinner and swaps to the
     * error panel after another second, so pressing retry while offline still shows visible
     * activity before the error returns. Handler() binds to the calling thread's looper, which is
     * the main thread for both callers here.
     */
    private void getTimeDefaultList() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new GetTimeDefaultListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
        }, 400);
    }

    /**
     * When this fragment is shown again inside SignUp, it makes the activity's next card and
     * toolbar visible and points the next card's click back at this fragment, so the shared button
     * triggers this page's save. Any exception here is swallowed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            try {
                if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName())) {
                    cardNext.setVisibility(View.VISIBLE);
                    lnrToolbarSignUp.setVisibility(View.VISIBLE);
                    if (cardNext != null) {
                        cardNext.setOnClickListener(this);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Replaces this page with Services in the same container, with enter/exit animations and a
     * back-stack entry, then tells SignUp's listener that the Services step is now active.
     */
    private void gotoServices() {
        Services services = new Services();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit);
        ft.replace(container.getId(), services, Operations.ServicesInSignUp);
        ft.addToBackStack(null);
        ft.commit();
        SignUp.signUpListener.onChange(Operations.ServicesInSignUp, null);
    }

    /**
     * Shows a start/end picker dialog for one time range. position -1 means add a new range to
     * barberTimeList; any other value edits that entry. barberTimeList is the day's list owned by
     * salonTimeList, so changes go straight into the data that is later posted, and
     * barberTimeAdapter is refreshed afterwards.
     */
    private void showBarberTimeDialog(final int position, final ArrayList<BarberTime> barberTimeList, final BarberTimeAdapter barberTimeAdapter) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_barber_time_picker);

        TextView titr = dialog.findViewById(R.id.titr);
        TextView start = dialog.findViewById(R.id.start);
        TextView end = dialog.findViewById(R.id.end);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok = dialog.findViewById(R.id.ok);
        RelativeLayout cancelBut = dialog.findViewById(R.id.cancelbut);
        RelativeLayout okBut = dialog.findViewById(R.id.okbut);
        final GalritroTimePicker startTimePicker = dialog.findViewById(R.id.startTimePicker);
        final GalritroTimePicker endTimePicker = dialog.findViewById(R.id.endTimePicker);

        cancel.setTypeface(Operations.sans);
        ok.setTypeface(Operations.sans_medium);
        start.setTypeface(Operations.sans);
        end.setTypeface(Operations.sans);
        titr.setTypeface(Operations.sans_medium);

        // In edit mode the pickers are preset from the existing range. Hours go straight to the
        // hour picker, while the minute picker holds an index of quarter-hour slots: 0–14 maps to
        // 0, 15–29 to 1, 30–44 to 2 and 45–59 to 3. For example, a start of 9:40 sets hour 9 and
        // minute index 2.
        if (position != -1) {
            int hour = barberTimeList.get(position).startTime.getHour();
            startTimePicker.hourNumberPicker.setValue(hour);

            int minute = barberTimeList.get(position).startTime.getMinute();
            if (minute < 15) {
                minute = 0;
            } else if (barberTimeList.get(position).startTime.getMinute() >= 15 && barberTimeList.get(position).startTime.getMinute() < 30) {
                minute = 1;
            } else if (barberTimeList.get(position).startTime.getMinute() >= 30 && barberTimeList.get(position).startTime.getMinute() < 45) {
                minute = 2;
            } else {
                minute = 3;
            }
            startTimePicker.minuteNumberPicker.setValue(minute);

            int hour2 = barberTimeList.get(position).endTime.getHour();
            endTimePicker.hourNumberPicker.setValue(hour2);

            int minute2 = barberTimeList.get(position).endTime.getMinute();
            if (barberTimeList.get(position).endTime.getMinute() < 15) {
                minute2 = 0;
            } else if (barberTimeList.get(position).endTime.getMinute() >= 15 && barberTimeList.get(position).endTime.getMinute() < 30) {
                minute2 = 1;
            } else if (barberTimeList.get(position).endTime.getMinute() >= 30 && barberTimeList.get(position).endTime.getMinute() < 45) {
                minute2 = 2;
            } else {
                minute2 = 3;
            }
            endTimePicker.minuteNumberPicker.setValue(minute2);
        }

        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean sw;
                // Hours are taken from the picker values, but minutes are read from the displayed
                // text at the selected index and parsed, so the minute becomes the shown label
                // rather than the index.
                int hourStart = startTimePicker.hourNumberPicker.getValue();
                int hourEnd = endTimePicker.hourNumberPicker.getValue();

                final DTime time1 = new DTime(hourStart, Integer.parseInt(startTimePicker.minuteNumberPicker.getDisplayedValues()[startTimePicker.minuteNumberPicker.getValue()]));

                DTime time2;
                // An end of 0:00 is stored as 24:00 so a range can run to midnight; for example,
                // 18:00 to 0:00 becomes 18:00–24:00 and passes the end-after-start check.
                if (endTimePicker.hourNumberPicker.getValue() == 0 && endTimePicker.minuteNumberPicker.getValue() == 0) {
                    time2 = new DTime(24, 0);
                } else {

                    time2 = new DTime(hourEnd, Integer.parseInt(endTimePicker.minuteNumberPicker.getDisplayedValues()[endTimePicker.minuteNumberPicker.getValue()]));
                }

                // Requires the end to be strictly after the start; equal or earlier ranges get the
                // second toast and the dialog stays open.
                if (!time2.isLessThan(time1) && !time2.isEqual(time1)) {
                    if (position != -1) {
                        // When editing, the entry being edited is left out of the overlap check so
                        // it cannot collide with its own old value.
                        ArrayList<BarberTime> otherTimes = new ArrayList<>();
                        for (int i = 0; i < barberTimeList.size(); i++) {
                            if (i != position) {
                                otherTimes.add(barberTimeList.get(i));
                            }
                        }

                        sw = false;
                        for (int i = 0; i < otherTimes.size(); i++) {
                            // The first two clauses test the same partial overlap (other ends
                            // after the new start and starts before the new end); the third
                            // catches another range lying inside [start, end]. With 10:00–12:00
                            // present, 11:00–13:00 is rejected because 12:00 > 11:00 and 10:00 <
                            // 13:00, while 12:00–14:00 is accepted because touching ends do not
                            // count.
                            if (((otherTimes.get(i).endTime.isBiggerThan(time1)) && (otherTimes.get(i).startTime.isLessThan(time2))) ||
                                    (otherTimes.get(i).startTime.isLessThan(time2) && otherTimes.get(i).endTime.isBiggerThan(time1)) ||
                                    ((otherTimes.get(i).startTime.isBiggerThan(time1) || otherTimes.get(i).startTime.isEqual(time1)) &&
                                            (otherTimes.get(i).endTime.isLessThan(time2) || otherTimes.get(i).endTime.isEqual(time2)))) {
                                sw = true;
                                break;
                            }
                        }
                        if (!sw) {
                            barberTimeList.get(position).endTime = time2;
                            barberTimeList.get(position).startTime = time1;
                            // Orders ranges by time: o1 comes after o2 when it starts at or after
                            // o2's end. This only gives a consistent order because overlapping
                            // ranges were rejected above.
                            Collections.sort(barberTimeList, new Comparator<BarberTime>() {
                                @Override
                                public int compare(BarberTime o1, BarberTime o2) {
                                    if (o1.startTime.isBiggerThan(o2.endTime) || o1.startTime.isEqual(o2.endTime)) {
                                        return 1;
                                    }
                                    return -1;
                                }
                            });
                            barberTimeAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        } else {
                            // On overlap the dialog stays open and a toast is shown, so the user
                            // can adjust the pickers and try again.
                            Toast.makeText(getActivity(), "این تایم با تایم های قبلی تداخل دارد", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Add mode checks the new range against every existing range of the day
                        // before appending it.
                        sw = false;
                        for (int i = 0; i < barberTimeList.size(); i++) {
                            if (((barberTimeList.get(i).endTime.isBiggerThan(time1)) && (barberTimeList.get(i).startTime.isLessThan(time2))) ||
                                    (barberTimeList.get(i).startTime.isLessThan(time2) && barberTimeList.get(i).endTime.isBiggerThan(time1)) ||
                                    ((barberTimeList.get(i).startTime.isBiggerThan(time1) || barberTimeList.get(i).startTime.isEqual(time1)) &&
                                            (barberTimeList.get(i).endTime.isLessThan(time2) || barberTimeList.get(i).endTime.isEqual(time2)))) {
                                sw = true;
                                break;
                            }
                        }
                        if (!sw) {
                            BarberTime barberTime = new BarberTime();
                            barberTime.startTime = time1;
                            barberTime.endTime = time2;
                            barberTimeList.add(barberTime);
                            Collections.sort(barberTimeList, new Comparator<BarberTime>() {
                                @Override
                                public int compare(BarberTime o1, BarberTime o2) {
                                    if (o1.startTime.isBiggerThan(o2.endTime) || o1.startTime.isEqual(o2.endTime)) {
                                        return 1;
                                    }
                                    return -1;
                                }
                            });
                            barberTimeAdapter.notifyDataSetChanged();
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

        // Back cancels the picker, but a touch outside does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Swaps the loading spinner for the error panel, which holds the retry card.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the error panel back to the loading spinner before a new load attempt.
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Passing false shows the blocking send dialog and true dismisses it; the post flow calls
     * false before starting and true first thing in onPostExecute.
     */
    private void setEnabledViews(boolean b) {
        if (b) {
            dialogSendInformation.dismiss();
        } else {
            dialogSendInformation.show();
        }
    }

    /**
     * Sends a diagnostic text as JSON {"text": ...} to the log endpoint on a plain background
     * thread, only when online. The response is not read, and any failure is swallowed, so logging
     * never affects the UI.
     */
    private void SendLog(final String text) {
        if (Connectivity.isConnected(getActivity())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpBase httpBase = new HttpBase();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("text", text);
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                        Request request = new Request.Builder()
                                .url(httpBase.apiLogForOpeningHour)
                                .post(requestBody)
                                .build();
                        httpBase.mClient.newCall(request).execute();
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        }
    }

    /**
     * One row per day, backed directly by salonTimeList.
     */
    public class SalonTimeAdapter extends RecyclerView.Adapter<SalonTimeAdapter.MyView> {
        @NonNull
        @Override
        public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_salon_time_to_staff_member, parent, false);
            return new MyView(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyView holder, @SuppressLint("RecyclerView") final int position) {
            // A new BarberTimeAdapter is created on each bind, wrapping the same barberTimes list
            // object held in salonTimeList, so edits through it change the shared model.
            holder.day.setText(Operations.getDayOfWeek(salonTimeList.get(position).day));
            final BarberTimeAdapter barberTimeAdapter = new BarberTimeAdapter(salonTimeList.get(position).barberTimes);
            holder.barberTimeList.setAdapter(barberTimeAdapter);

            // Tapping the check area toggles the day. The current state is read from checkBox_2's
            // visibility, and the selected flag is updated so the post includes or leaves out this
            // day's ranges. The add button is live only while the day is selected.
            holder.relCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkBox_2.getVisibility() == View.GONE) {
                        holder.checkBox_2.setVisibility(View.VISIBLE);
                        salonTimeList.get(position).selected = true;
                        holder.add.setVisibility(View.VISIBLE);
                        holder.barberTimeList.setVisibility(View.VISIBLE);
                        holder.notWorking.setVisibility(View.GONE);

                        holder.add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showBarberTimeDialog(-1, salonTimeList.get(position).barberTimes, barberTimeAdapter);
                            }
                        });
                    } else {
                        holder.checkBox_2.setVisibility(View.GONE);
                        salonTimeList.get(position).selected = false;
                        // INVISIBLE rather than GONE keeps the add button's space in the row
                        // layout.
                        holder.add.setVisibility(View.INVISIBLE);
                        holder.barberTimeList.setVisibility(View.GONE);
                        holder.notWorking.setVisibility(View.VISIBLE);

                        holder.add.setOnClickListener(null);
                    }
                }
            });

            // Bind-time state mirrors the selected flag, so recycled rows show the right checkbox,
            // list and add button, and the add listener is attached or cleared to match.
            if (salonTimeList.get(position).selected) {
                holder.checkBox_2.setVisibility(View.VISIBLE);
                holder.add.setVisibility(View.VISIBLE);
                holder.barberTimeList.setVisibility(View.VISIBLE);
                holder.notWorking.setVisibility(View.GONE);

                holder.add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBarberTimeDialog(-1, salonTimeList.get(position).barberTimes, barberTimeAdapter);
                    }
                });
            } else {
                holder.checkBox_2.setVisibility(View.GONE);
                holder.add.setVisibility(View.INVISIBLE);
                holder.barberTimeList.setVisibility(View.GONE);
                holder.notWorking.setVisibility(View.VISIBLE);

                holder.add.setOnClickListener(null);
            }

            // The divider is hidden on the last row only.
            if (position == salonTimeList.size() - 1) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return salonTimeList.size();
        }

        /**
         * Holder for a day row; its nested RecyclerView gets its own vertical layout manager once,
         * when the holder is created.
         */
        public class MyView extends RecyclerView.ViewHolder {
            public TextView day;
            public RecyclerView barberTimeList;
            public TextView checkBox_2;
            public TextView add;
            public RelativeLayout relCheck;
            public View view;
            TextView notWorking;

            public MyView(View view) {
                super(view);
                relCheck = view.findViewById(R.id.rel_check);
                checkBox_2 = view.findViewById(R.id.check_box_2);
                day = view.findViewById(R.id.day);
                add = view.findViewById(R.id.add);
                barberTimeList = view.findViewById(R.id.listView_barber_time);
                this.view = view.findViewById(R.id.view);
                notWorking = view.findViewById(R.id.not_working);

                LinearLayoutManager linearLayoutManager =
                        new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                barberTimeList.setLayoutManager(linearLayoutManager);
            }
        }
    }

    /**
     * Lists one day's time ranges; barberTimeList is the day's list from salonTimeList, not a copy
     * made here, so removals and dialog edits change the model.
     */
    public class BarberTimeAdapter extends RecyclerView.Adapter<BarberTimeAdapter.MyView> {
        ArrayList<BarberTime> barberTimeList;

        public BarberTimeAdapter(ArrayList<BarberTime> barberTimeList) {
            this.barberTimeList = barberTimeList;
        }

        @NonNull
        @Override
        public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_barber_time_to_staff_member, parent, false);
            return new MyView(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyView holder, final @SuppressLint("RecyclerView") int position) {
            holder.barberTime.setTypeface(Operations.sans);
            holder.delete.setTypeface(Operations.styley);

            // The range's toString text goes through Operations.ReplaceNumEnToFa before display.
            holder.barberTime.setText(Operations.ReplaceNumEnToFa(barberTimeList.get(position).toString()));
            // Delete is offered only while the day has more than one range, so a day always keeps
            // at least one; the last one can only be edited.
            if (barberTimeList.size() > 1) {
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        barberTimeList.remove(position);
                        // A full refresh is used after removal so every row rebinds with its new
                        // position and the delete button hides once one range is left.
                        notifyDataSetChanged();
                    }
                });
                holder.delete.setVisibility(View.VISIBLE);

            } else {
                holder.delete.setVisibility(View.INVISIBLE);
                holder.delete.setOnClickListener(null);
            }
            // Tapping a range opens the picker in edit mode for that position.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBarberTimeDialog(position, barberTimeList, BarberTimeAdapter.this);
                }
            });
        }

        @Override
        public int getItemCount() {
            return barberTimeList.size();
        }

        public class MyView extends RecyclerView.ViewHolder {
            public TextView barberTime, delete;
            public LinearLayout linearLayout;

            public MyView(View view) {
                super(view);
                barberTime = view.findViewById(R.id.barber_time);
                delete = view.findViewById(R.id.delete);
                linearLayout = view.findViewById(R.id.linearLayout);
            }
        }
    }

    /**
     * Sends the whole week to the working-times endpoint. The request body is built on the main
     * thread in onPreExecute, the call runs in doInBackground, and the result is handled back on
     * the main thread.
     */
    private class PostTimeDefaultListAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                // Every day is sent with its day number. Its ranges go into "times" only if the
                // day is selected; unselected days send an empty array while keeping their ranges
                // locally.
                for (int i = 0; i < salonTimeList.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("day", salonTimeList.get(i).day);

                    JSONArray array = new JSONArray();
                    if (salonTimeList.get(i).selected) {
                        for (int k = 0; k < salonTimeList.get(i).barberTimes.size(); k++) {
                            JSONObject jsonStartEndTime = new JSONObject();
                            jsonStartEndTime.put("startTime", Operations.getTimeFormat(salonTimeList.get(i).barberTimes.get(k).startTime));
                            jsonStartEndTime.put("endTime", Operations.getTimeFormat(salonTimeList.get(i).barberTimes.get(k).endTime));
                            array.put(jsonStartEndTime);
                        }
                    }
                    object.put("times", array);
                    jsonArray.put(object);
                }
                jsonObject.put("items", jsonArray);
                // The note is sent as "description" only when non-empty, so an empty note leaves
                // the key out.
                if (!TextUtils.isEmpty(noteToClientValue.getText())) {
                    jsonObject.put("description", String.valueOf(noteToClientValue.getText()));
                }
                jsonObject.put("isDayOfYear", false);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                request = new Request.Builder()
                        .url(httpBase.apiPostWorkingTimes)
                        .post(requestBody)
                        .build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The send dialog is dismissed before any branch so it never stays stuck on screen.
            setEnabledViews(true);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // On success, SignUp advances to Services; elsewhere the screen closes by
                        // clicking back, which runs Operations.onBackPressedFragment.
                        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName())) {
                            gotoServices();
                        } else {
                            back.callOnClick();
                        }
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection), getActivity());

                        // Failures are logged with the full request JSON plus the status, for
                        // example the JSON followed by "  responseCode: 500".
                        final String text = jsonObject.toString() + "  responseCode: " + response.code();
                        SendLog(text);
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());

                    final String text = jsonObject.toString() + "  response: null";
                    SendLog(text);
                }
            } catch (Exception ignored) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), getActivity());

                // The catch path logs the status code if a response exists, and "response: null"
                // otherwise.
                final String text = jsonObject.toString() + (response != null ? "  " + response.code() : "  response: null") + "  Exception occurred";
                SendLog(text);
            }
        }
    }

    /**
     * Loads the default week. The expected response has an optional "description", a "default"
     * object with "HH:mm" startTime/endTime, and a "defaultTimes" array of {day,
     * times:[{startTime, endTime}]}.
     */
    private class GetTimeDefaultListAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetWorkingTimesDefault)
                        .get().build();
                // Shows the spinner and hides the error panel when a load starts, covering the
                // retry case.
                hideError();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // Only a successful response yields the body; any other status or an exception
                // leaves null, which onPostExecute turns into the error panel.
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // The list is cleared before parsing, so a successful load replaces rather
                        // than appends to earlier data.
                        salonTimeList.clear();
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));

                        if (!jsonObject.isNull("description")) {
                            noteToClientValue.setText(jsonObject.getString("description"));
                        }

                        // Times are parsed in 24-hour "HH:mm" with the US locale;
                        // Date.getHours/getMinutes then return the parsed fields, for example
                        // "08:30" gives DTime(8, 30).
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);

                        // The "default" range is the fallback for days that come back with no
                        // ranges.
                        JSONObject jsonObjectDefault = jsonObject.getJSONObject("default");
                        final BarberTime defaultTime = new BarberTime();
                        Date date = simpleDateFormat.parse(jsonObjectDefault.getString("startTime"));
                        defaultTime.startTime = new DTime(date.getHours(), date.getMinutes());
                        date = simpleDateFormat.parse(jsonObjectDefault.getString("endTime"));
                        defaultTime.endTime = new DTime(date.getHours(), date.getMinutes());

                        JSONArray jsonArray = jsonObject.getJSONArray("defaultTimes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SalonTime salonTime = new SalonTime();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            // If "day" is null it is skipped and the day field keeps whatever
                            // value SalonTime starts with.
                            if (!jsonObject1.isNull("day")) {
                                salonTime.day = jsonObject1.getInt("day");
                            }

                            if (!jsonObject1.isNull("times")) {
                                JSONArray jsonArray1 = jsonObject1.getJSONArray("times");
                                for (int k = 0; k < jsonArray1.length(); k++) {
                                    JSONObject jsonObject2 = jsonArray1.getJSONObject(k);
                                    BarberTime barberTime = new BarberTime();

                                    date = simpleDateFormat.parse(jsonObject2.getString("startTime"));
                                    barberTime.startTime = new DTime(date.getHours(), date.getMinutes());
                                    date = simpleDateFormat.parse(jsonObject2.getString("endTime"));
                                    barberTime.endTime = new DTime(date.getHours(), date.getMinutes());
                                    salonTime.barberTimes.add(barberTime);
                                }
                            }
                            // Days with no server ranges get the default range and start
                            // unselected; days with ranges start selected. This keeps every day
                            // with at least one range, which the delete rule in BarberTimeAdapter
                            // relies on.
                            if (salonTime.barberTimes.isEmpty()) {
                                // Each day gets its own copy so editing one day does not change the others
                                BarberTime dayDefaultTime = new BarberTime();
                                dayDefaultTime.startTime = defaultTime.startTime;
                                dayDefaultTime.endTime = defaultTime.endTime;
                                salonTime.barberTimes.add(dayDefaultTime);
                                salonTime.selected = false;
                            } else {
                                salonTime.selected = true;
                            }
                            salonTimeList.add(salonTime);
                        }
                        // Sorts days ascending by number, so rows appear in day order whatever
                        // order the server sends.
                        Collections.sort(salonTimeList, new Comparator<SalonTime>() {
                            @Override
                            public int compare(SalonTime o1, SalonTime o2) {
                                return o1.day - o2.day;
                            }
                        });
                        // The list is refreshed and both the spinner and error panel are hidden
                        // only after the whole response parsed without error; any parse failure
                        // falls to the catch and shows the error panel instead.
                        adapter.notifyDataSetChanged();
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception ignored) {
                showError();
            }
        }
    }
}
