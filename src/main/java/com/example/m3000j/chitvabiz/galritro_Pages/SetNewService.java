/*
 * Lets the user add one service entry to a list of appointment services or edit an existing one,
 * then writes it back into that list on save. The list and the index to edit arrive as fragment
 * arguments; editing works on a deep copy, so the list entry changes only when save is pressed.
 * After each change of time, service or staff, and whenever the fragment is shown again, it
 * fetches staff availability for the chosen slot from the server. It then redraws the service,
 * time and staff rows and enables save only when service, start time and staff are all set.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroDurationPicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroTimePicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.PersianDayPicker;
import com.example.m3000j.chitvabiz.galritro_Model.AppointmentService;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Model.StaffStatus;
import com.example.m3000j.chitvabiz.galritro_Model.TimeReserve;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Start.Manage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.sans;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.sans_medium;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.styley;

public class SetNewService extends Fragment implements View.OnClickListener
{
    View view;
    /**
     * Labels and controls found once in findView and reused by every redraw; each lookup relies on
     * the ids existing in set_new_service.
     */
    TextView back, title, timeEdit, timeValue, txtSelectService, txtSelectServiceSmall, serviceIcon, txtSelectPrice, txtStaff, staffIcon, txtStatus;
    TextView startText, endText, startValue, endValue;
    RelativeLayout startRel, endRel, service_rel, staffRel;
    Button save;
    LinearLayout time, timeDetails, loadingProgress, Error;
    CardView tryAgain;
    /**
     * Value -1 means nothing is chosen; initAppointment and updateSaveButton compare the entry's
     * ids against these to decide what to show and whether save is enabled.
     */
    int def_serviceId = -1, def_staffId = -1, def_priceId = -1;
    /**
     * Working copy being edited; it is the object handed to the service and staff pickers and the
     * one stored into the list on save.
     */
    AppointmentService appointment;
    ArrayList<AppointmentService> arrayAppointments;
    /**
     * Kept from onCreateView so the picker screens can be added into the same container.
     */
    ViewGroup container;
    /**
     * Index of the edited entry in arrayAppointments, or -1 when a new entry is being added.
     */
    int position = -1;
    TimeReserve timeReserve;
    /**
     * Refilled by each successful availability request and passed to the staff picker, so both
     * read the same latest result.
     */
    ArrayList<StaffStatus> arrayStaffStatus = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Views must be found before initValue styles them, and initValue must build the entry
        // before getDataService's request reads its date and start time.
        view = inflater.inflate(R.layout.set_new_service , container , false);
        this.container = container;
        findView();
        initValue();
        getDataService();
        return view;
    }

    private void findView()
    {
        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        save = view.findViewById(R.id.save);
        timeEdit = view.findViewById(R.id.time);
        timeValue = view.findViewById(R.id.timeValue);
        time = view.findViewById(R.id.time_linear);
        txtStaff = view.findViewById(R.id.txtStaff);
        staffIcon = view.findViewById(R.id.staff_icon);
        timeDetails = view.findViewById(R.id.time_detail_linear);
        startRel = view.findViewById(R.id.start_rel);
        endRel = view.findViewById(R.id.end_rel);
        startText = view.findViewById(R.id.start_text);
        endText = view.findViewById(R.id.end_text);
        startValue = view.findViewById(R.id.start_value);
        endValue = view.findViewById(R.id.end_value);
        staffRel = view.findViewById(R.id.staff_rel);
        txtStatus = view.findViewById(R.id.txtStatus);
        txtSelectService = view.findViewById(R.id.txtSelectService);
        txtSelectServiceSmall = view.findViewById(R.id.txtSelectServiceSmall);
        serviceIcon = view.findViewById(R.id.service_icon);
        txtSelectPrice = view.findViewById(R.id.txtSelectPrice);
        service_rel = view.findViewById(R.id.service_rel);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        Error = view.findViewById(R.id.Error);
        tryAgain = view.findViewById(R.id.tryAgain);
    }

    /**
     * Builds the working entry from the arguments and wires the row click listeners; the save
     * button is not wired here, because updateSaveButton does that later.
     */
    private void initValue()
    {
        if(getArguments() != null)
        {
            arrayAppointments = getArguments().getParcelableArrayList("arrayAppointments");
            // A position of -1 means the entry is new, so nothing is copied and the branch below
            // creates a fresh entry.
            if(getArguments().getInt("position") != -1)
            {
                position = getArguments().getInt("position");
                // Copying keeps the dialog's direct setHour and setMinute calls from touching the
                // list's own objects before save.
                appointment = copy(arrayAppointments.get(position));
            }
        }

        title.setText(getResources().getString(R.string.text_add_service));

        service_rel.setVisibility(View.VISIBLE);

        back.setTypeface(styley);
        title.setTypeface(sans_medium);
        save.setTypeface(sans);
        timeEdit.setTypeface(sans);
        timeValue.setTypeface(sans);
        txtStaff.setTypeface(sans);
        startText.setTypeface(sans);
        endText.setTypeface(sans);
        endValue.setTypeface(sans);
        startValue.setTypeface(sans);

        service_rel.setOnClickListener(this);
        back.setOnClickListener(this);
        time.setOnClickListener(this);
        timeDetails.setOnClickListener(this);
        staffRel.setOnClickListener(this);
        tryAgain.setOnClickListener(this);

        time.setVisibility(View.GONE);
        timeDetails.setVisibility(View.VISIBLE);

        timeReserve = new TimeReserve();

        DTime startTime;
        // A new entry starts where the last listed one ends, on the same day, so arrayAppointments
        // must hold at least one element here.
        if(appointment == null)
        {
            appointment = new AppointmentService();
            appointment.serviceId = def_serviceId;
            appointment.staffId = def_staffId;
            DateModel dateModel = new DateModel();
            // The start is the last entry's start plus its duration, as worked out by
            // Operations.getEndTime.
            startTime = Operations.getEndTime(arrayAppointments.get(arrayAppointments.size()-1).startTime , arrayAppointments.get(arrayAppointments.size()-1).duration);
            dateModel.year_shamsi = arrayAppointments.get(arrayAppointments.size()-1).date.year_shamsi;
            dateModel.month_shamsi = arrayAppointments.get(arrayAppointments.size()-1).date.month_shamsi;
            dateModel.day_shamsi = arrayAppointments.get(arrayAppointments.size()-1).date.day_shamsi;
            appointment.date = dateModel;
            // Duration holds a picker index rather than minutes; index 1 is sent as (1+1)*15 = 30
            // minutes.
            appointment.duration = 1;
        }
        else
        {
            startTime = appointment.startTime;
            // Duration is read again from the list entry, which has the same value the copy
            // already holds.
            appointment.duration = arrayAppointments.get(position).duration;
        }

        appointment.startTime = startTime;
    }

    /**
     * Field-by-field deep copy. startTime, endTime and date get new objects, so the source must
     * have all three set, or a NullPointerException follows.
     */
    private AppointmentService copy(AppointmentService appointmentService)
    {
        AppointmentService value = new AppointmentService();
        value.id = appointmentService.id;
        value.staffId = appointmentService.staffId;
        value.priceId = appointmentService.priceId;
        value.serviceId = appointmentService.serviceId;
        value.startTime = new DTime(appointmentService.startTime.getHour() , appointmentService.startTime.getMinute());
        value.duration = appointmentService.duration;
        value.endTime = new DTime(appointmentService.endTime.getHour() , appointmentService.endTime.getMinute());
        value.serviceName = appointmentService.serviceName;
        value.priceType = appointmentService.priceType;
        value.price = appointmentService.price;
        value.finalPrice = appointmentService.finalPrice;
        value.staffName = appointmentService.staffName;
        value.staffImageUrl = appointmentService.staffImageUrl;
        value.status = appointmentService.status;
        value.staffSelectedManually = appointmentService.staffSelectedManually;
        value.date = new DateModel();
        value.date.day_shamsi = appointmentService.date.day_shamsi;
        value.date.month_shamsi = appointmentService.date.month_shamsi;
        value.date.year_shamsi = appointmentService.date.year_shamsi;
        value.backgroundColor = appointmentService.backgroundColor;
        value.borderColor = appointmentService.borderColor;
        value.textColor = appointmentService.textColor;
        return value;
    }

    /**
     * Opens the time dialog preset from timeReserve. Confirming writes the picked values into the
     * working entry, redraws the time row and fetches availability again.
     */
    private void showTimeDialog(TimeReserve timeReserve)
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_piker_time);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView titr = dialog.findViewById(R.id.titr);
        final TextView textViewAzTarikh = dialog.findViewById(R.id.textViewAzTarikh);
        final TextView textViewTaTarikh = dialog.findViewById(R.id.textViewTaTarikh);
        final TextView cancel = dialog.findViewById(R.id.cancel);
        final TextView ok = dialog.findViewById(R.id.ok);

        final RelativeLayout cancelbut = dialog.findViewById(R.id.cancelbut);
        final RelativeLayout okbut = dialog.findViewById(R.id.okbut);

        // The day picker is shown only when editing the entry at index 0. New entries (-1) and
        // later entries keep their day and change only time and duration.
        if(position != 0)
            dialog.findViewById(R.id.dayPicker).setVisibility(View.GONE);
        else
            dialog.findViewById(R.id.dayPicker).setVisibility(View.VISIBLE);

        final GalritroTimePicker customTimePicker = dialog.findViewById(R.id.timePicker);
        final GalritroDurationPicker customDurationPicker = dialog.findViewById(R.id.timePicker2);
        final PersianDayPicker dayPicker = dialog.findViewById(R.id.dayPicker);

        dayPicker.setDisplayDate(timeReserve.date);
        customTimePicker.hourNumberPicker.setValue(timeReserve.hour);
        // minute picker steps in 15-minute intervals
        customTimePicker.minuteNumberPicker.setValue(timeReserve.minute / 15);
        // Duration is first set directly as an index; the loop below replaces it with any index i
        // whose getMinuteDuration(i) equals that value, the last match winning.
        customDurationPicker.durationNumberPicker.setValue(timeReserve.duration);

        // These display labels are kept so the OK handler can show the chosen duration by index.
        final String [] durationList = customDurationPicker.durationNumberPicker.getDisplayedValues();

        for(int i = 0; i < durationList.length; i++)
        {
            if(Operations.getMinuteDuration(i) == timeReserve.duration)
                customDurationPicker.durationNumberPicker.setValue(i);
        }

        cancel.setTypeface(sans);
        ok.setTypeface(sans_medium);
        textViewAzTarikh.setTypeface(sans);
        textViewTaTarikh.setTypeface(sans);
        titr.setTypeface(sans_medium);

        cancelbut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        okbut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                time.setVisibility(View.GONE);
                timeDetails.setVisibility(View.VISIBLE);
                // The picker's index is stored as the duration, not a minute count, so it stays
                // valid as an index into durationList.
                appointment.duration = customDurationPicker.durationNumberPicker.getValue();
                appointment.startTime.setHour(customTimePicker.hourNumberPicker.getValue());
                // getMinutes returns text, which is parsed back to an int before it is stored.
                appointment.startTime.setMinute(Integer.valueOf(customTimePicker.getMinutes()));
                // The end time is recomputed from the new start and duration.
                appointment.endTime = Operations.getEndTime(appointment.startTime , appointment.duration);
                // The date is read from the day picker even when that picker is hidden.
                appointment.date.day_shamsi = dayPicker.getDisplayDate().getDate();
                appointment.date.month_shamsi = dayPicker.getDisplayDate().getMonth();
                appointment.date.year_shamsi = dayPicker.getDisplayDate().getYear();
                // Minutes below 10 get a leading zero, so 9:5 shows as 9:05; ReplaceNumEnToFa then
                // converts the digits for display.
                startValue.setText(Operations.ReplaceNumEnToFa(appointment.date.year_shamsi + "/" + appointment.date.month_shamsi + "/" + appointment.date.day_shamsi + "، " +appointment.startTime.getHour() + ":" + (appointment.startTime.getMinute() < 10 ? "0"+appointment.startTime.getMinute() : appointment.startTime.getMinute())));
                endValue.setText(Operations.ReplaceNumEnToFa(durationList[appointment.duration]));
                dialog.dismiss();
                // The slot changed, so availability and staff status must be fetched again.
                getDataService();
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds the dialog's starting values from the working entry, or from the defaults of fresh
     * picker widgets when no start time is set. It also refreshes the start and duration labels as
     * a side effect.
     */
    private TimeReserve getTimeReserve()
    {
        TimeReserve timeReserve = new TimeReserve();
        GalritroTimePicker customTimePicker = new GalritroTimePicker(getActivity());
        PersianDayPicker dayPicker = new PersianDayPicker(getActivity());
        GalritroDurationPicker customDurationPicker = new GalritroDurationPicker(getActivity());

        if(appointment.startTime != null)
        {
            timeReserve.hour = appointment.startTime.getHour();
            timeReserve.minute = appointment.startTime.getMinute();
            timeReserve.duration = appointment.duration;
            // Shamsi year, month and day are carried into the YearMonthDate that the day picker
            // displays.
            timeReserve.date = new Operations.YearMonthDate(appointment.date.year_shamsi , appointment.date.month_shamsi , appointment.date.day_shamsi);
        }
        else
        {
            timeReserve.hour = customTimePicker.hourNumberPicker.getValue();
            timeReserve.minute = customTimePicker.minuteNumberPicker.getValue();
            timeReserve.duration = customDurationPicker.durationNumberPicker.getValue();
            timeReserve.date = dayPicker.getDisplayDate();
        }

        startValue.setText(Operations.ReplaceNumEnToFa(timeReserve.date.getYear() + "/" + timeReserve.date.getMonth() + "/" + timeReserve.date.getDate() + "، " + timeReserve.hour + ":" + (timeReserve.minute < 10 ? "0"+ timeReserve.minute : timeReserve.minute)));
        String [] durationList = customDurationPicker.durationNumberPicker.getDisplayedValues();
        // timeReserve.duration is used as an index here, so it must lie inside the picker's
        // displayed values.
        endValue.setText(Operations.ReplaceNumEnToFa(durationList[timeReserve.duration]));

        return timeReserve;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Refetches whenever the fragment becomes visible again, for example after a picker screen
        // added over it with addFragment is closed.
        if(!hidden)
            getDataService();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.tryAgain:
                getDataService();
                break;
            case R.id.service_rel:
            case R.id.service_icon:
                // Both ids share one case: the service icon works as a clear button once a service
                // is chosen, while the row opens the service picker.
                if(v.getId() == R.id.service_icon)
                {
                    // Clearing resets service and price to -1, and the refetch redraws the row as
                    // unselected.
                    appointment.serviceId = def_serviceId;
                    appointment.priceId = def_priceId;
                    getDataService();
                }
                else
                    gotoSelectServiceForClientFrag();
                break;
            // No break here on purpose: the staff icon clears the staff and refetches, then falls
            // into the staff_rel case, whose check keeps the picker from opening.
            case R.id.staff_icon:
                appointment.staffId = def_staffId;
                getDataService();
            case R.id.staff_rel:
                if(v.getId() != R.id.staff_icon)
                    gotoSelectStaffFrag();
                break;
            // Save is only reachable once updateSaveButton has attached this listener, which needs
            // service, start time and staff to be set.
            case R.id.save:
                if(arrayAppointments != null)
                {
                    // A new entry (-1) is appended at the end of the list.
                    if(position == -1)
                        arrayAppointments.add(appointment);
                    else
                    {
                        // The edited entry replaces the one in its slot, so the list order stays.
                        // position must still be a valid index at this point.
                        arrayAppointments.set(position , appointment);
                    }
                }
                // Leaves the screen after storing; the list object itself was updated in place.
                Operations.onBackPressedFragment(this);
                break;
            case R.id.time_linear:
            case R.id.time_detail_linear:
                showTimeDialog(getTimeReserve());
                break;
        }
    }

    /**
     * Waits 400 ms, shows the loading view, then starts an availability request on the thread
     * pool. With no connection it shows the error view after a further second. Each call starts
     * its own request.
     */
    private void getDataService()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showLoading();
                if(Connectivity.isConnected(getActivity()))
                    new ReservableTimes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                else
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            showError();
                        }
                    }, 1000);
                }
            }
        } , 400);
    }

    /**
     * Fetches, for the current date, start time, duration, service and price, the availability
     * status of each staff member.
     */
    private class ReservableTimes extends AsyncTask
    {
        Response response;
        Request request;
        HttpBase httpBase;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                httpBase = new HttpBase();
                StringBuilder urlString = new StringBuilder();
                // Date fields are sent empty when no date is set; the weekday is sent as
                // DayOfWeek() plus one.
                urlString.append("dayOfYear=").append(appointment.date != null ? appointment.date.toIntFormat() : "");
                urlString.append("&day=").append(appointment.date != null ? appointment.date.DayOfWeek() + 1 : "");
                urlString.append("&startTime=").append(appointment.startTime.toString());
                // duration is stored as an index of 15-minute steps
                urlString.append("&duration=").append((appointment.duration+1) * 15);
                // Ids of zero or below, including the -1 unselected value, are sent as empty
                // parameters.
                urlString.append("&serviceId=").append(appointment.serviceId > 0 ? appointment.serviceId : "");
                urlString.append("&timePriceId=").append(appointment.priceId > 0 ? appointment.priceId : "");
                request = new Request.Builder()
                        .url(httpBase.apiReservableTimes + urlString)
                        .get()
                        .build();
            }
            catch (Exception ignored) { }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            try
            {
                // Runs on a worker thread; only a successful response's body is returned as a
                // string, and anything else returns null.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            }
            catch (Exception ignored) { }
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            try
            {
                // A missing response, a failed status, a null body or any JSON or time parsing
                // error all lead to the error view.
                if(response != null)
                {
                    if(response.isSuccessful() && result != null)
                    {
                        JSONObject resultServer = new JSONObject(String.valueOf(result));
                        // Fixed to Locale.US so the server's HH:mm times parse the same on every
                        // device locale.
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);

                        JSONArray jsonArray = resultServer.getJSONArray("items");
                        // Cleared before refilling so entries from an earlier request don't
                        // remain.
                        arrayStaffStatus.clear();
                        for ( int i=0; i<jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int staffId = jsonObject.getInt("staffId");
                            int status = jsonObject.getInt("status");
                            Date firstTime = null;
                            // firstTime is optional and stays null when the server sends JSON
                            // null.
                            if(!jsonObject.isNull("firstTime"))
                                firstTime = dateFormat.parse(jsonObject.getString("firstTime"));
                            StaffStatus staffStatus = new StaffStatus(staffId , status , firstTime);
                            arrayStaffStatus.add(staffStatus);
                        }
                        // Redrawing happens only after the new staff list is in place, because
                        // initAppointment checks the selected staff against it.
                        initAppointment();
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    }
                    else
                        showError();
                }
                else
                    showError();
            }
            catch (Exception ignored)
            {
                showError();
            }
        }
    }

    /**
     * The loading and error views replace each other; exactly one is shown while waiting or after
     * a failure.
     */
    private void showError()
    {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    private void showLoading()
    {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Redraws the service, time and staff rows from the working entry and arrayStaffStatus, then
     * sets the save button state.
     */
    private void initAppointment()
    {
        if(appointment.serviceId != def_serviceId)
        {
            txtSelectServiceSmall.setVisibility(View.VISIBLE);
            txtSelectService.setText(appointment.serviceName);
            serviceIcon.setText(getResources().getString(R.string.icon_delete));
            // The delete icon becomes clickable only while a service is chosen; in the else branch
            // its listener is removed.
            serviceIcon.setOnClickListener(this);
            // Price types other than these three leave the price label as it was.
            switch (appointment.priceType)
            {
                case Manage.fixed:
                    txtSelectPrice.setText(Html.fromHtml(String.format(getActivity().getResources().getString(R.string.price_toman), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(appointment.price))))));
                    break;
                case Manage.free:
                    txtSelectPrice.setText(Operations.getPriceTypeName(appointment.priceType));
                    break;
                case Manage.startFrom:
                    txtSelectPrice.setText(Html.fromHtml(String.format(getActivity().getResources().getString(R.string.price_toman_start_from), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(appointment.price))))));
                    break;
            }
        }
        else
        {
            txtSelectServiceSmall.setVisibility(View.GONE);
            txtSelectService.setText(getResources().getString(R.string.title_select_service));
            txtSelectPrice.setText("");
            serviceIcon.setText(getResources().getString(R.string.icon_navigation_left));
            serviceIcon.setOnClickListener(null);
        }

        if(appointment.startTime != null)
        {
            // The end time is recomputed here too, because the staff or service may have changed
            // without the dialog being opened.
            appointment.endTime = Operations.getEndTime(appointment.startTime , appointment.duration);
            startValue.setText(Operations.ReplaceNumEnToFa(appointment.date.year_shamsi + "/" + appointment.date.month_shamsi + "/" + appointment.date.day_shamsi + "، " + appointment.startTime.getHour() + ":" + (appointment.startTime.getMinute() < 10 ? "0"+appointment.startTime.getMinute() : appointment.startTime.getMinute())));
            GalritroDurationPicker customDurationPicker = new GalritroDurationPicker(getActivity());
            String [] durationList = customDurationPicker.durationNumberPicker.getDisplayedValues();
            // The duration label comes from a new picker's displayed values, indexed by the stored
            // duration.
            endValue.setText(Operations.ReplaceNumEnToFa(durationList[appointment.duration]));
        }

        // Staff id -2 is shown by name alone, without checking it against the server's status
        // list.
        if(appointment.staffId == -2)
        {
            txtStatus.setVisibility(View.GONE);
            txtStaff.setText(appointment.staffName);
            staffIcon.setText(getResources().getString(R.string.icon_delete));
            staffIcon.setOnClickListener(this);
        }
        else
        {
            if(appointment.staffId != def_staffId)
            {
                boolean exist = false;
                for (StaffStatus staffStatus : arrayStaffStatus)
                {
                    // Status is looked up only for a staff member the server returned; the loop
                    // stops at the first match.
                    if(appointment.staffId == staffStatus.id)
                    {
                        exist = true;
                        txtStaff.setText(appointment.staffName);
                        txtStatus.setVisibility(View.VISIBLE);
                        // The status text is taken from the string array at index status-1, so
                        // status 1 maps to the first item. Status 2 also adds firstTime as H:mm,
                        // so 14:05 reads 14:05; firstTime must be set for that status.
                        appointment.status = getResources().getStringArray(R.array.arrayStaffStatus)[staffStatus.status-1]
                                + (staffStatus.status == 2 ? " "+staffStatus.firstTime.getHours()+":"+(staffStatus.firstTime.getMinutes() < 10 ? "0"+staffStatus.firstTime.getMinutes() : ""+staffStatus.firstTime.getMinutes()) : "");
                        txtStatus.setText(Operations.ReplaceNumEnToFa(appointment.status));
                        staffIcon.setText(getResources().getString(R.string.icon_delete));
                        staffIcon.setOnClickListener(this);
                        break;
                    }
                }

                // A chosen staff member missing from the new result is dropped back to unselected,
                // which also disables save.
                if(!exist)
                {
                    appointment.staffId = def_staffId;
                    txtStatus.setVisibility(View.GONE);
                    txtStaff.setText(getResources().getString(R.string.text_staff));
                    staffIcon.setText(getResources().getString(R.string.icon_navigation_left));
                    staffIcon.setOnClickListener(null);
                }
            }
            else
            {
                txtStatus.setVisibility(View.GONE);
                txtStaff.setText(getResources().getString(R.string.text_staff));
                staffIcon.setText(getResources().getString(R.string.icon_navigation_left));
                staffIcon.setOnClickListener(null);
            }
        }
        updateSaveButton();
    }

    /**
     * Save turns green and clickable only when service, start time and staff are all set;
     * otherwise it turns gray and its listener is removed, so taps do nothing.
     */
    private void updateSaveButton()
    {
        if(appointment.serviceId != def_serviceId && appointment.startTime != null && appointment.staffId != def_staffId)
        {
            save.setBackgroundResource(R.drawable.save_button_green);
            save.setOnClickListener(this);
        }
        else
        {
            save.setBackgroundResource(R.drawable.save_button_gray);
            save.setOnClickListener(null);
        }
    }

    /**
     * Opens the service picker over this fragment with the working entry as argument; the args are
     * set on the fragment and also passed to addFragment.
     */
    private void gotoSelectServiceForClientFrag()
    {
        SelectService selectService = new SelectService();
        Bundle args = new Bundle();
        args.putParcelable("appointment" , appointment);
        selectService.setArguments(args);
        Operations.addFragment(this , selectService , container , Operations.SelectService , args);
    }

    /**
     * Opens the staff picker with the working entry and the latest availability list, so the
     * picker can show each staff member's status.
     */
    private void gotoSelectStaffFrag()
    {
        SelectStaffForTimeReserve selectStaffForAppointment = new SelectStaffForTimeReserve();
        Bundle args = new Bundle();
        args.putParcelable("appointment" , appointment);
        args.putParcelableArrayList("arrayStaffStatus" , arrayStaffStatus);
        Operations.addFragment(this , selectStaffForAppointment , container , Operations.SelectStaffForTimeReserve , args);
    }
}
