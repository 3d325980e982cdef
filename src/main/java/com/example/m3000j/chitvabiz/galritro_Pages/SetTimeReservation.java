/*
 * Lets the user create, view, edit or delete a time reservation: a block of time with a reason, a
 * start date and time, a duration and one staff member. With no "id" argument the screen starts in
 * create mode, seeded from default picker values. With an id it loads the reservation from the
 * server into timeReserve, copies it into the working copy tempTimeReserve, and shows it read-only
 * with edit and delete actions. Edits change tempTimeReserve, which saving sends as a JSON POST
 * (create) or PUT (update), while leaving edit mode copies timeReserve back over it. A 409 answer
 * opens a dialog that resends with ignoreConflict set, and each successful create, update or
 * delete opens Home at the affected day and time.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.JalaliCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroDurationPicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroTimePicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.PersianDayPicker;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.TimeReserve;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that is its own click listener for every registered view and the TextWatcher of the
 * reason field; its fields hold widget references from findView plus the shared editing state.
 */
public class SetTimeReservation extends Fragment implements View.OnClickListener, TextWatcher {
    /**
     * Root view inflated in onCreateView; findView looks every widget up inside it, so findView
     * can only run after inflation.
     */
    View view;
    TextView back;
    TextView title;
    Button save;
    TextInputLayout reasonEdit;
    EditText reasonValue;
    TextView staffIcon;
    /**
     * Pickers built in code in initValue, not taken from the layout; their starting values seed a
     * new reservation, and the start and end texts read the minute text and duration labels from
     * them.
     */
    GalritroTimePicker galritroTimePicker;
    GalritroDurationPicker customDurationPicker;
    /**
     * Working copy of the reservation: the time dialog, the staff actions and both save requests
     * read or write it, and the create and update success paths take the Home target from it.
     */
    TimeReserve tempTimeReserve;
    /**
     * Sentinel staff id meaning no staff chosen; initStaff shows the placeholder for it and save
     * refuses to send it.
     */
    int def_staffId=-1;
    EditText staffEdit;
    TextInputLayout staffInputLayout;
    LinearLayout timeDetails;
    RelativeLayout startRel;
    RelativeLayout endRel;
    TextView startText;
    TextView endText;
    TextView startValue;
    TextView endValue;
    RelativeLayout staffRel;
    /**
     * -1 means create mode; any other value comes from the "id" argument and makes the screen
     * load, update and delete that reservation.
     */
    int timeReservationId=-1;
    Dialog dialogSendInformation;
    LinearLayout loadingProgress;
    LinearLayout Error;
    CardView tryAgain;
    /**
     * Reservation as loaded from the server; it stays null in create mode, is copied over
     * tempTimeReserve when edit mode ends, and gives the Home target after a delete.
     */
    TimeReserve timeReserve;
    /**
     * Parent passed to onCreateView, kept so the staff selection fragment can be added into the
     * same container.
     */
    ViewGroup container;
    /**
     * Shared by the create and update tasks to derive the dayOfWeek value from the chosen date.
     */
    JalaliCalendar jalaliCalendar =new JalaliCalendar();
    CardView cardDelete;
    TextView edit;
    /**
     * Binds the widget fields from view; every later method assumes they are set, so this runs
     * first in onCreateView. The field staffInputLayout maps to id staffEdit and the field
     * staffEdit to id staffValue.
     */
    private void findView()
    {
        back=(TextView)view.findViewById(R.id.back);
        title=(TextView)view.findViewById(R.id.title);
        save=(Button)view.findViewById(R.id.save);
        reasonEdit=(TextInputLayout)view.findViewById(R.id.reasonEdit) ;
        reasonValue=(EditText)view.findViewById(R.id.reasonValue);
        staffInputLayout =(TextInputLayout)view.findViewById(R.id.staffEdit);
        staffEdit=(EditText) view.findViewById(R.id.staffValue);
        staffIcon=(TextView) view.findViewById(R.id.staff_icon);
        timeDetails=(LinearLayout) view.findViewById(R.id.time_detail_linear);
        startRel=(RelativeLayout) view.findViewById(R.id.start_rel);
        endRel=(RelativeLayout) view.findViewById(R.id.end_rel);
        startText=(TextView) view.findViewById(R.id.start_text);
        endText=(TextView) view.findViewById(R.id.end_text);
        startValue=(TextView) view.findViewById(R.id.start_value);
        endValue=(TextView) view.findViewById(R.id.end_value);
        staffRel=(RelativeLayout) view.findViewById(R.id.staff_rel);
        loadingProgress=(LinearLayout)view.findViewById(R.id.LoadingProgress) ;
        Error =(LinearLayout)view.findViewById(R.id.Error);
        tryAgain=(CardView)view.findViewById(R.id.tryAgain);
        cardDelete=(CardView) view.findViewById(R.id.cardDelete);
        edit=(TextView) view.findViewById(R.id.edit);
    }

    /**
     * Sets fonts, seeds tempTimeReserve and wires listeners. The seed hour, minute index and
     * duration index are whatever the newly built pickers start at. It also reads
     * timeReservationId from the arguments, so onCreateView must call it before choosing between
     * create and view mode.
     */
    private void initValue()
    {
        back.setTypeface(Operations.styley);
        title.setTypeface(Operations.sans_medium);
        reasonValue.setTypeface(Operations.sans);
        reasonEdit.setTypeface(Operations.sans);
        save.setTypeface(Operations.sans);
        staffInputLayout.setTypeface(Operations.sans);
        startText.setTypeface(Operations.sans);
        endText.setTypeface(Operations.sans);
        endValue.setTypeface(Operations.sans);
        startValue.setTypeface(Operations.sans);
        staffEdit.setOnKeyListener(null);
        galritroTimePicker=new GalritroTimePicker(getActivity());
        PersianDayPicker customDay=new PersianDayPicker(getActivity());
        customDurationPicker=new GalritroDurationPicker(getActivity());
        tempTimeReserve=new TimeReserve();
        // minute stores the picker's index, not minutes; the requests and goToAppointments turn it
        // into minutes.
        tempTimeReserve.hour=galritroTimePicker.hourNumberPicker.getValue();
        tempTimeReserve.minute=galritroTimePicker.minuteNumberPicker.getValue();
        tempTimeReserve.duration=customDurationPicker.durationNumberPicker.getValue();
        // A date already selected elsewhere in the app takes priority and is copied into a new
        // YearMonthDate; otherwise a new day picker's display date is used.
        if(Operations.selected_Date!=null)
        {
            tempTimeReserve.date=new Operations.YearMonthDate(Operations.selected_Date.year_shamsi,Operations.selected_Date.month_shamsi,Operations.selected_Date.day_shamsi);
        }
        else
        {
            tempTimeReserve.date=customDay.getDisplayDate();
        }
        save.setOnClickListener(this);
        timeDetails.setOnClickListener(this);
        back.setOnClickListener(this);
        reasonValue.addTextChangedListener(this);
        tryAgain.setOnClickListener(this);
        cardDelete.setOnClickListener(this);
        edit.setOnClickListener(this);
        staffRel.setOnClickListener(this);
        staffIcon.setOnClickListener(this);
        // Without arguments, or without an "id" key, the default -1 keeps create mode.
        if(getArguments()!=null)
        {
            timeReservationId=getArguments().getInt("id",-1);
        }
    }
    /**
     * Builds a title-less dialog that shows a progress spinner and the sending-details text, with
     * the icon and the close button hidden. The text is padded on all four sides, outside touches
     * do not close the dialog, and the window background is transparent.
     */
    private void initDialogSendInformation()
    {
        dialogSendInformation= new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView titr = (TextView) dialogSendInformation.findViewById(R.id.titr);
        TextView icon = (TextView) dialogSendInformation.findViewById(R.id.icon);
        TextView buttonText = (TextView) dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear=(CardView)dialogSendInformation.findViewById(R.id.buttonLinear)  ;
        ProgressBar progress = (ProgressBar) dialogSendInformation.findViewById(R.id.Progress);
        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        buttonText.setTypeface(Operations.sans);
        buttonText.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));
        // Swallow every key, including back, while sending
        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    event.getAction();
                }
                return true;
            }
        });
        buttonLinear.setVisibility(View.GONE);
        titr.setPadding((int)getResources().getDimension(R.dimen._7sdp),(int)getResources().getDimension(R.dimen._7sdp),(int)getResources().getDimension(R.dimen._7sdp),(int)getResources().getDimension(R.dimen._7sdp));
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
    /**
     * Calls findView, initValue and the dialog setup in that order, because each step uses fields
     * the previous one set. In view mode the screen keeps its seeded values until the detail
     * request fills them. In create mode the start text is year/month/day followed by the hour and
     * the picker's minute text, e.g. year 1402, month 7, day 5 gives 1402/7/5, with digits then
     * converted by ReplaceNumEnToFa.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.set_new_time,container, false);
        this.container=container;
        findView();
        initValue();
        initDialogSendInformation();
        if(timeReservationId!=-1)
        {
            //show time reservation
            getTimeReservationDetail();
            // The title shows the read-only text while the detail request is still running.
            title.setText(getResources().getString(R.string.text_time_reserve));
        }
        else
        {
            startValue.setText(Operations.ReplaceNumEnToFa(tempTimeReserve.date.getYear()+"/"+tempTimeReserve.date.getMonth()+"/"+tempTimeReserve.date.getDate()+"، "+tempTimeReserve.hour+":"+galritroTimePicker.getMinutes()));
            final String[] timeDuration = customDurationPicker.durationNumberPicker.getDisplayedValues();
            // The duration index is used directly as an index into the picker's display labels, so
            // it has to lie within that array.
            endValue.setText(Operations.ReplaceNumEnToFa(timeDuration[tempTimeReserve.duration]));
            // A new reservation starts with no staff, so initStaff shows the add-employee
            // placeholder and the navigation icon.
            tempTimeReserve.staff.id=def_staffId;
            tempTimeReserve.staff.name=getResources().getString(R.string.text_add_employee);
            initStaff(tempTimeReserve);
        }
        return view;
    }

    /**
     * Shows the loading panel, then after 400 ms starts the detail request if there is a
     * connection. Offline, it waits another 1000 ms before switching to the error panel, whose
     * tryAgain button calls this method again.
     */
    private void getTimeReservationDetail() {
        hideError();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Connectivity.isConnected(getActivity()))
                {
                    new GetTimeReservationDetailAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                }
                else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    },1000);
            }
        },400);
    }

    /**
     * Switches between read-only and edit mode. Edit mode shows save and the staff icon and
     * enables the time, reason and staff rows; read-only mode shows edit and the delete card
     * instead. Leaving edit mode discards unsaved changes by copying every field of timeReserve
     * into tempTimeReserve and redrawing the reason, staff, pickers and texts. That copy needs
     * timeReserve to be loaded, so false is only passed after a detail load.
     */
    private void enableEditing(boolean enable) {
        if(!enable)
        {
            save.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
        }
        else
        {
            edit.setVisibility(View.GONE);
            save.setVisibility(View.VISIBLE);
        }
        timeDetails.setEnabled(enable);
        reasonEdit.setEnabled(enable);
        staffRel.setEnabled(enable);
        // The staff icon is hidden in read-only mode because it clears or picks staff; the delete
        // card is shown only in that mode.
        staffIcon.setVisibility(enable?View.VISIBLE:View.GONE);
        cardDelete.setVisibility(enable?View.GONE:View.VISIBLE);
        title.setText(enable?getResources().getString(R.string.text_edit_time_reserve):getResources().getString(R.string.text_time_reserve));
        if(!enable)
        {
            // Values are copied field by field into tempTimeReserve's own date and staff objects,
            // so later setter calls on the working copy leave the snapshot as loaded.
            tempTimeReserve.date.setYear(timeReserve.date.getYear());
            tempTimeReserve.date.setMonth(timeReserve.date.getMonth());
            tempTimeReserve.date.setDate(timeReserve.date.getDate());
            tempTimeReserve.hour=timeReserve.hour;
            tempTimeReserve.minute=timeReserve.minute;
            tempTimeReserve.duration=timeReserve.duration;
            tempTimeReserve.reason=timeReserve.reason;
            tempTimeReserve.staff.id =timeReserve.staff.id;
            tempTimeReserve.staff.name =timeReserve.staff.name;
            reasonValue.setText(tempTimeReserve.reason);
            initStaff(tempTimeReserve);
            // Only minute and duration are pushed back into the pickers; the start text reads
            // minutes from galritroTimePicker, so the start text depends on this setValue.
            galritroTimePicker.minuteNumberPicker.setValue(tempTimeReserve.minute);
            customDurationPicker.durationNumberPicker.setValue(tempTimeReserve.duration);
            startValue.setText(Operations.ReplaceNumEnToFa(tempTimeReserve.date.getYear()+"/"+tempTimeReserve.date.getMonth()+"/"+tempTimeReserve.date.getDate()+"، "+tempTimeReserve.hour+":"+galritroTimePicker.getMinutes()));
            final String[] timeDuration = customDurationPicker.durationNumberPicker.getDisplayedValues();
            endValue.setText(Operations.ReplaceNumEnToFa(timeDuration[tempTimeReserve.duration]));
        }
    }

    /**
     * Opens a date, time and duration dialog. Its pickers are views from its own layout, not the
     * same-named fields, and start from the passed reservation. Cancel or the back key close it
     * and leave tempTimeReserve untouched, while an outside touch does not close it. OK copies the
     * dialog's values into the fragment's tempTimeReserve and rebuilds both texts.
     */
    private void showTimeDialog(final TimeReserve tempTimeReserve)
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_piker_time);
        TextView titr = (TextView) dialog.findViewById(R.id.titr);
        TextView azBox = (TextView) dialog.findViewById(R.id.textViewAzTarikh);
        TextView taBox = (TextView) dialog.findViewById(R.id.textViewTaTarikh);
        TextView cancelBox = (TextView) dialog.findViewById(R.id.cancel);
        TextView okBox = (TextView) dialog.findViewById(R.id.ok);
        RelativeLayout cancelBut = (RelativeLayout) dialog.findViewById(R.id.cancelbut);
        RelativeLayout okBut = (RelativeLayout) dialog.findViewById(R.id.okbut);
        final LinearLayout azBoxLinear = (LinearLayout) dialog.findViewById(R.id.azBox);
        final PersianDayPicker customDay = (PersianDayPicker) dialog.findViewById(R.id.dayPicker);
        final GalritroTimePicker galritroTimePicker = (GalritroTimePicker) dialog.findViewById(R.id.timePicker);
        final GalritroDurationPicker customDurationPicker = (GalritroDurationPicker) dialog.findViewById(R.id.timePicker2);
        // Seeding from the reservation makes a reopened dialog show the last confirmed values.
        customDay.setDisplayDate(tempTimeReserve.date);
        galritroTimePicker.hourNumberPicker.setValue(tempTimeReserve.hour);
        galritroTimePicker.minuteNumberPicker.setValue(tempTimeReserve.minute);
        customDurationPicker.durationNumberPicker.setValue(tempTimeReserve.duration);

        cancelBox.setTypeface(Operations.sans);
        okBox.setTypeface(Operations.sans_medium);

        azBox.setTypeface(Operations.sans);
        taBox.setTypeface(Operations.sans);
        titr.setTypeface(Operations.sans_medium);

        cancelBut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okBut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explicit outer reference is needed because the parameter and the local
                // pickers shadow the fields of the same names.
                SetTimeReservation.this.tempTimeReserve.hour =galritroTimePicker.hourNumberPicker.getValue();
                SetTimeReservation.this.tempTimeReserve.minute= galritroTimePicker.minuteNumberPicker.getValue();
                SetTimeReservation.this.tempTimeReserve.duration= customDurationPicker.durationNumberPicker.getValue();
                // The date is replaced by the day picker's object here, while enableEditing and
                // the detail load copy date parts into the existing object.
                SetTimeReservation.this.tempTimeReserve.date = customDay.getDisplayDate();
                final String[] timeDuration = customDurationPicker.durationNumberPicker.getDisplayedValues();
                // The minute text comes from the dialog's own time picker here, whereas the other
                // start-text builders read the field picker.
                startValue.setText(Operations.ReplaceNumEnToFa(SetTimeReservation.this.tempTimeReserve.date.getYear()+"/"+SetTimeReservation.this.tempTimeReserve.date.getMonth()+"/"+SetTimeReservation.this.tempTimeReserve.date.getDate()+"، "+ SetTimeReservation.this.tempTimeReserve.hour+":"+galritroTimePicker.getMinutes()));
                endValue.setText(Operations.ReplaceNumEnToFa(timeDuration[SetTimeReservation.this.tempTimeReserve.duration]));
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Each time the fragment becomes visible again, the staff row is redrawn from
     * tempTimeReserve.staff, so a staff change made while it was hidden shows up.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden)
        {
            initStaff(tempTimeReserve);
        }
    }

    /**
     * Shows the staff name with the delete icon when a staff is set, or the add-employee text with
     * the navigation icon for the sentinel id. The name is ignored for the sentinel, so resetting
     * the id alone clears the row. The staff_icon click case makes the same test to choose between
     * clearing and picking.
     */
    private void initStaff(TimeReserve tempTimeReserve) {
        if(tempTimeReserve.staff.id !=def_staffId)
        {
            staffEdit.setText(tempTimeReserve.staff.name);
            staffIcon.setText(getResources().getString(R.string.icon_delete));
        }
        else
        {
            staffEdit.setText(getResources().getString(R.string.text_add_employee));
            staffIcon.setText(getResources().getString(R.string.icon_navigation_left));
        }
    }

    /**
     * Dispatches on the clicked view's id; only the views registered in initValue reach it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back:
                // For an existing reservation with save visible, which means edit mode, back only
                // leaves edit mode and reverts the changes; in every other case it leaves the
                // screen.
                if(timeReservationId!=-1)
                {
                    if(save.getVisibility()==View.VISIBLE)
                    {
                        enableEditing(false);
                    }
                    else
                        backPressed();
                }
                else
                    backPressed();

                break;
            case R.id.cardDelete:
                // Confirmation dialog for deleting; only its yes button starts the delete, and
                // outside touches do not close it.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_delete_item);
                CardView buttonNo=(CardView)dialog.findViewById(R.id.Button_No_Card);
                TextView buttonYes = (TextView) dialog.findViewById(R.id.Button_Yes);
                TextView buttonNoText = (TextView) dialog.findViewById(R.id.Button_No);
                TextView iconText = (TextView) dialog.findViewById(R.id.icon);
                iconText.setTypeface(Operations.styley);
                TextView matn = (TextView) dialog.findViewById(R.id.titr_Paeein);
                matn.setTypeface(Operations.sans);
                buttonYes.setTypeface(Operations.sans_medium);
                buttonNoText.setTypeface(Operations.sans_medium);
               matn.setText(getResources().getString(R.string.are_you_sure_you_want_delete_this_time_reservation));
                buttonYes.setText(getResources().getString(R.string.yes));
                buttonNoText.setText(getResources().getString(R.string.no));
                buttonNo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                buttonYes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // After a 200 ms pause the connection is checked. If connected, the
                        // loading panel appears and the DELETE for timeReservationId starts 500 ms
                        // later; offline, an error dialog is shown and nothing is sent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(Connectivity.isConnected(getActivity())) {
                                    setEnabledViews(false);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new DeleteTimeReservationAsync(timeReservationId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                                        }
                                    },500);
                                }
                                else
                                {
                                    Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection),getActivity());
                                }
                            }
                        },200);

                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();
                break;
            case R.id.edit:
                enableEditing(true);
                break;
            case R.id.save:
                // Validation runs in order: an empty reason is reported first, then a missing
                // staff, and only when both pass is the connection checked.
                if(TextUtils.isEmpty(reasonValue.getText()))
                {
                    Toast.makeText(getActivity(), R.string.please_enter_your_reason, Toast.LENGTH_LONG).show();
                }
                else if(tempTimeReserve.staff.id ==def_staffId)
                {
                    Toast.makeText(getActivity(), R.string.please_select_the_staff, Toast.LENGTH_LONG).show();
                }
                else
                {
                    if(Connectivity.isConnected(getActivity())) {
                        setEnabledViews(false);
                        // The first attempt always sends ignoreConflict false; only the conflict
                        // dialog resends with true. timeReservationId decides between PUT for an
                        // existing reservation and POST for a new one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(timeReservationId!=-1)
                                    new UpdateTimeReservationAsync(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                                else
                                    new SetTimeReservationAsync(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                            }
                        }, 500);
                    }
                    else
                    {
                        Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection),getActivity());
                    }
                }
                break;
            // Opens the picker dialog on the working copy; its OK button writes the choice back
            // into tempTimeReserve.
            case R.id.time_detail_linear:
                showTimeDialog(tempTimeReserve);
                break;
            case R.id.staff_rel:
                gotoSelectStaffFrag();
                break;
            // With a staff set, the icon resets the id to the sentinel and redraws, leaving the
            // old name in place but unused; with none, it opens the staff selection like the staff
            // row does.
            case R.id.staff_icon:
                if(tempTimeReserve.staff.id != def_staffId)
                {
                    tempTimeReserve.staff.id = def_staffId;
                    initStaff(tempTimeReserve);
                }
                else
                {
                    gotoSelectStaffFrag();
                }
                break;
            case R.id.tryAgain:
                getTimeReservationDetail();
                break;
            default:
                break;
        }
    }

    /**
     * When the fragment's tag equals Operations.SetTimeReservation, the whole activity is finished
     * with the back animation. Any other tag pops just this fragment through
     * Operations.onBackPressedFragment.
     */
    private void backPressed() {
        if (getTag().equals(Operations.SetTimeReservation))
        {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
        }
        else
            Operations.onBackPressedFragment(this);
    }

    /**
     * Passes the current staff under the "staff" key as a Parcelable and adds the selection
     * fragment to the kept container, tagged Operations.SelectStaffForTimeReserve.
     */
    private void gotoSelectStaffFrag() {
        SelectStaffForTimeReserve details = new SelectStaffForTimeReserve();
        Bundle bundle=new Bundle();
        bundle.putParcelable("staff",tempTimeReserve.staff);
        Operations.addFragment(this,details,container, Operations.SelectStaffForTimeReserve,bundle);
    }

    /**
     * The watcher callbacks take no action; the reason is read straight from reasonValue when a
     * request is built and checked straight from it on save.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * Creates a reservation with a JSON POST. onPreExecute builds the request on the main thread
     * because it reads reasonValue, doInBackground only executes it, and onPostExecute, back on
     * the main thread, navigates or reports the error. ignoreConflict goes into the body as given.
     */
    private class SetTimeReservationAsync extends AsyncTask
    {
        HttpBase httpBase;
        Request request;
        Response response;
        boolean ignoreConflict;
        public SetTimeReservationAsync(boolean ignoreConflict)
        {
            this.ignoreConflict=ignoreConflict;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception here is swallowed and leaves request null. doInBackground then fails
            // inside its own try and returns null with response still null, so onPostExecute shows
            // the connection error.
            try
            {
                httpBase=new HttpBase();
                JSONObject jsonObject=new JSONObject();
                TimeReserve tempTimeReserve = SetTimeReservation.this.tempTimeReserve;
                // Month and day are padded to two digits so the concatenation forms yyyyMMdd, e.g.
                // year 1402, month 7, day 5 gives 14020705, which the detail task splits back at
                // fixed offsets.
                String month = tempTimeReserve.date.getMonth()<10? String.valueOf("0"+ tempTimeReserve.date.getMonth()):String.valueOf(tempTimeReserve.date.getMonth());
                String day = tempTimeReserve.date.getDate()<10? String.valueOf("0"+ tempTimeReserve.date.getDate()):String.valueOf(tempTimeReserve.date.getDate());
                jsonObject.put("dayOfYear",Integer.parseInt(String.valueOf(tempTimeReserve.date.getYear())+month+day));
                jalaliCalendar.set(tempTimeReserve.date.getYear(),tempTimeReserve.date.getMonth(),tempTimeReserve.date.getDate());
                // dayOfWeek is the calendar's day-of-week value plus one.
                jsonObject.put("dayOfWeek",jalaliCalendar.getDayOfWeek()+1);
                jsonObject.put("internalNote",String.valueOf(SetTimeReservation.this.reasonValue.getText()));
                jsonObject.put("ignoreConflict", ignoreConflict);
                jsonObject.put("staffId", tempTimeReserve.staff.id);
                // minute picker holds quarter-hour indexes
                int minute=0;
                // Index 0, or any value outside 1 to 3, sends zero minutes; index 2, for example,
                // sends 30.
                switch (tempTimeReserve.minute)
                {
                    case 1:minute=15;break;
                    case 2:minute=30;break;
                    case 3:minute=45;break;
                }
                jsonObject.put("startTime",Operations.getTimeFormat(new DTime(tempTimeReserve.hour,minute)));
                // duration is sent as Operations.getMinuteDuration of the picker index, not as the
                // raw index.
                jsonObject.put("duration",Operations.getMinuteDuration(tempTimeReserve.duration));
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                request = new Request.Builder().url(httpBase.apiCreateTimeReservation).post(body).build();
            }
            catch (Exception e)
            {
            }

        }

        /**
         * Runs on a pool thread. Returns the body text for a 2xx or 409 answer, and null for any
         * other code or on an exception. response stays null only when execute itself did not
         * return.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response=httpBase.mClient.newCall(request).execute();
                if(response.isSuccessful()||response.code()==409)
                {
                    // The body can be read only once; it is read here on success and on a 409.
                    return response.body().string();
                }
            }catch (Exception e)
            {

            }
            return null;
        }

        /**
         * Success with a body goes to Home at the working copy's date and time. A 409 re-enables
         * the screen and opens the conflict dialog with the server's message, or a default text
         * when message is absent or null. Every other outcome, including a null response,
         * re-enables the screen and shows the connection error.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try
            {
                if(response!=null)
                {
                    if(response.isSuccessful() && o!=null)
                    {
                        TimeReserve tempTimeReserve = SetTimeReservation.this.tempTimeReserve;
                        Operations.YearMonthDate yearMonthDate = new Operations.YearMonthDate(tempTimeReserve.date.getYear(), tempTimeReserve.date.getMonth(),tempTimeReserve.date.getDate());
                        goToAppointments(yearMonthDate, tempTimeReserve.hour,tempTimeReserve.minute);
                    }
                    else if(response.code()==409)
                    {
                        setEnabledViews(true);
                        // A 409 body that is not a JSON object throws here and falls into the
                        // catch, which shows the connection error.
                        JSONObject jsonObject=new JSONObject(String.valueOf(o));
                        if(!jsonObject.isNull("message"))
                        {
                            showErrorDialog(jsonObject.getString("message"),false);
                        }
                        else
                        {
                            showErrorDialog(SetTimeReservation.this.getResources().getString(R.string.error_conflict_for_time_reservation),false);
                        }
                    }
                    else
                    {
                        setEnabledViews(true);
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection),getActivity());
                    }
                }
                else
                {
                    setEnabledViews(true);
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection),getActivity());
                }
            }
            catch (Exception e)
            {
                // Once the fragment is detached, getActivity is null, and the handler returns
                // without touching views or resources.
                if (getActivity() == null)
                    return;
                setEnabledViews(true);
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection),getActivity());
            }
        }
    }
    /**
     * Same flow as SetTimeReservationAsync, but it puts the reservation id in the body and sends
     * it with PUT to the update endpoint. Its conflict dialog passes isEdit true, so a confirmed
     * retry updates again instead of creating.
     */
    private class UpdateTimeReservationAsync extends AsyncTask
    {
        HttpBase httpBase;
        Request request;
        Response response;
        boolean ignoreConflict;
        public UpdateTimeReservationAsync(boolean ignoreConflict)
        {
            this.ignoreConflict=ignoreConflict;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try
            {
                httpBase=new HttpBase();
                JSONObject jsonObject=new JSONObject();
                // id ties the PUT to the reservation loaded in view mode.
                jsonObject.put("id",timeReservationId);
                TimeReserve tempTimeReserve = SetTimeReservation.this.tempTimeReserve;
                String month = tempTimeReserve.date.getMonth()<10? String.valueOf("0"+ tempTimeReserve.date.getMonth()):String.valueOf(tempTimeReserve.date.getMonth());
                String day = tempTimeReserve.date.getDate()<10? String.valueOf("0"+ tempTimeReserve.date.getDate()):String.valueOf(tempTimeReserve.date.getDate());
                jsonObject.put("dayOfYear",Integer.parseInt(String.valueOf(tempTimeReserve.date.getYear())+month+day));
                jalaliCalendar.set(tempTimeReserve.date.getYear(),tempTimeReserve.date.getMonth(),tempTimeReserve.date.getDate());
                jsonObject.put("dayOfWeek",jalaliCalendar.getDayOfWeek()+1);
                jsonObject.put("internalNote",String.valueOf(SetTimeReservation.this.reasonValue.getText()));
                jsonObject.put("ignoreConflict", ignoreConflict);
                jsonObject.put("staffId", tempTimeReserve.staff.id);
                // minute picker holds quarter-hour indexes
                int minute=0;
                switch (tempTimeReserve.minute)
                {
                    case 1:minute=15;break;
                    case 2:minute=30;break;
                    case 3:minute=45;break;
                }
                jsonObject.put("startTime",Operations.getTimeFormat(new DTime(tempTimeReserve.hour,minute)));
                jsonObject.put("duration",Operations.getMinuteDuration(tempTimeReserve.duration));
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                request = new Request.Builder().url(httpBase.apiUpdateTimeReservation).put(body).build();
            }
            catch (Exception e)
            {
            }

        }

        /**
         * Same contract as the create task: body text for a 2xx or 409 answer, null otherwise.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response=httpBase.mClient.newCall(request).execute();
                if(response.isSuccessful()||response.code()==409)
                {
                    return response.body().string();
                }
            }catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try
            {
                if(response!=null)
                {
                    if(response.isSuccessful() && o!=null)
                    {
                        TimeReserve tempTimeReserve = SetTimeReservation.this.tempTimeReserve;
                        Operations.YearMonthDate yearMonthDate = new Operations.YearMonthDate(tempTimeReserve.date.getYear(), tempTimeReserve.date.getMonth(),tempTimeReserve.date.getDate());
                        goToAppointments(yearMonthDate, tempTimeReserve.hour,tempTimeReserve.minute);
                    }
                    else if(response.code()==409)
                    {
                        setEnabledViews(true);
                        JSONObject jsonObject=new JSONObject(String.valueOf(o));
                        // The server's conflict message is shown as is; without one, the local
                        // default text is used.
                        if(!jsonObject.isNull("message"))
                        {
                            showErrorDialog(jsonObject.getString("message"),true);
                        }
                        else
                        {
                            showErrorDialog(SetTimeReservation.this.getResources().getString(R.string.error_conflict_for_time_reservation),true);
                        }
                    }
                    else
                    {
                        setEnabledViews(true);
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection),getActivity());
                    }
                }
                else
                {
                    setEnabledViews(true);
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection),getActivity());
                }
            }
            catch (Exception e)
            {
                if (getActivity() == null)
                    return;
                setEnabledViews(true);
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection),getActivity());
            }
        }
    }
    /**
     * Loads one reservation by appending timeReservationId to the details endpoint. It fills
     * timeReserve from the JSON, mirrors it into tempTimeReserve and the views, then switches to
     * read-only mode. Any failure, from a missing response to a malformed or absent field, ends in
     * showError.
     */
    private class GetTimeReservationDetailAsync extends AsyncTask
    {
        HttpBase httpBase;
        Request request;
        Response response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try
            {
                httpBase=new HttpBase();
                request=new Request.Builder().url(httpBase.apiGetAppointmentDetails+timeReservationId).get().build();
                hideError();
            }
            catch (Exception e)
            {
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response=httpBase.mClient.newCall(request).execute();
                if(response.isSuccessful())
                {
                    return response.body().string();
                }
            }catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try
            {
                if(response!=null )
                {
                    if(response.isSuccessful() && o!=null) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        timeReserve = new TimeReserve();
                        if (!jsonObject.isNull("dayOfYear")) {
                            // dayOfYear is read as yyyyMMdd digits, e.g. 14020705 becomes year
                            // 1402, month 7, day 5; a value with fewer than eight digits throws
                            // and leads to showError.
                            String date = String.valueOf(jsonObject.getInt("dayOfYear"));
                            timeReserve.date =
                                    new Operations.YearMonthDate(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)), Integer.parseInt(date.substring(6, 8)));
                        }
                        // The note goes both into the reason field and into the snapshot, so
                        // leaving edit mode can restore it.
                        if (!jsonObject.isNull("internalNote")) {
                            reasonValue.setText(jsonObject.getString("internalNote"));
                            timeReserve.reason = jsonObject.getString("internalNote");
                        }
                        // Locale.US keeps HH:mm parsing on ASCII digits whatever the device
                        // locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                        JSONArray services = jsonObject.getJSONArray("services");
                        // Each service overwrites staff, start and duration, so with several
                        // services the last one that has each field wins; a missing services array
                        // throws and leads to showError.
                        for (int i = 0; i < services.length(); i++) {
                            JSONObject service = services.getJSONObject(i);
                            if (!service.isNull("staffId"))
                                timeReserve.staff.id = service.getInt("staffId");

                            if (!service.isNull("staffName"))
                                timeReserve.staff.name = service.getString("staffName");

                            if (!service.isNull("startTime") && !service.isNull("endTime")) {
                                Date startTime = sdf.parse(service.getString("startTime"));
                                timeReserve.hour = startTime.getHours();
                                // Minutes become a quarter-hour index by integer division, e.g.
                                // 10:40 gives 40 / 15 = 2, which is sent back as 30.
                                timeReserve.minute = startTime.getMinutes() / 15;

                                Date endTime = sdf.parse(service.getString("endTime"));
                                DTime endDTime = new DTime(endTime.getHours(), endTime.getMinutes());
                                // midnight end time means end of day
                                if (endTime.getHours() == 0 && endTime.getMinutes() == 0)
                                    endDTime = new DTime(24, 0);
                                Operations.getTimeBetweenTimes time = new Operations.getTimeBetweenTimes(getActivity(), new DTime(startTime.getHours(), startTime.getMinutes()), endDTime);
                                // The span between start and end becomes a duration index. Taking
                                // getMin() as minutes, 60 gives 60 / 15 - 1 = 3, so index 0 stands
                                // for 15 minutes.
                                timeReserve.duration = (time.getMin() / 15) - 1;
                            }
                        }
                        // The loaded values are mirrored into the working copy, so the time dialog
                        // and a later save start from them.
                        tempTimeReserve.date.setYear(timeReserve.date.getYear());
                        tempTimeReserve.date.setMonth(timeReserve.date.getMonth());
                        tempTimeReserve.date.setDate(timeReserve.date.getDate());
                        tempTimeReserve.hour = timeReserve.hour;
                        tempTimeReserve.minute = timeReserve.minute;
                        tempTimeReserve.duration = timeReserve.duration;
                        tempTimeReserve.reason = timeReserve.reason;
                        tempTimeReserve.staff.id = timeReserve.staff.id;
                        tempTimeReserve.staff.name = timeReserve.staff.name;
                        SetTimeReservation.this.initStaff(tempTimeReserve);
                        galritroTimePicker.minuteNumberPicker.setValue(tempTimeReserve.minute);
                        customDurationPicker.durationNumberPicker.setValue(tempTimeReserve.duration);
                        startValue.setText(Operations.ReplaceNumEnToFa(tempTimeReserve.date.getYear() + "/" + tempTimeReserve.date.getMonth() + "/" + tempTimeReserve.date.getDate() + "، " + tempTimeReserve.hour + ":" + galritroTimePicker.getMinutes()));
                        final String[] timeDuration = customDurationPicker.durationNumberPicker.getDisplayedValues();
                        endValue.setText(Operations.ReplaceNumEnToFa(timeDuration[tempTimeReserve.duration]));

                        // enableEditing(false) copies timeReserve over tempTimeReserve again and
                        // sets the buttons for read-only mode; the loading and error panels are
                        // hidden last.
                        enableEditing(false);
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    }
                    else
                    {
                        showError();
                    }
                }
                else
                    showError();

            }
            catch (Exception e) {
                showError();
            }
        }
    }
    /**
     * Hides the soft keyboard, then shows the loading panel when passed false and hides it when
     * passed true; it changes no view's enabled state itself.
     */
    private void setEnabledViews(boolean enabled) {
        Operations.hideKeyboard(getActivity());
        if(enabled) {
            loadingProgress.setVisibility(View.GONE);
        }
        else
            loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Conflict dialog built on the delete-confirmation layout, with the given message and an
     * attention icon sized in raw pixels (unit 0). No closes it and leaves the screen as is. Yes
     * waits 200 ms, checks the connection, and 500 ms later reruns the request: update when isEdit
     * is true, create otherwise.
     */
    private void showErrorDialog(String message, final boolean isEdit)
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);
        CardView buttonNo=(CardView)dialog.findViewById(R.id.Button_No_Card);
        TextView buttonYes = (TextView) dialog.findViewById(R.id.Button_Yes);
        TextView buttonNoText = (TextView) dialog.findViewById(R.id.Button_No);
        TextView iconText = (TextView) dialog.findViewById(R.id.icon);
        iconText.setTypeface(Operations.styley);
        iconText.setText(getResources().getString(R.string.icon_attention));
        iconText.setTextSize(0,getResources().getDimension(R.dimen._40sdp));
        TextView matn = (TextView) dialog.findViewById(R.id.titr_Paeein);
        matn.setTypeface(Operations.sans);
        buttonYes.setTypeface(Operations.sans_medium);
        buttonNoText.setTypeface(Operations.sans_medium);
        matn.setText(message);
        buttonYes.setText(getResources().getString(R.string.yes));
        buttonNoText.setText(getResources().getString(R.string.no));
        buttonNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirming resends the request with conflicts ignored
        buttonYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(Connectivity.isConnected(getActivity())) {
                            setEnabledViews(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(isEdit)
                                        new UpdateTimeReservationAsync(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                                    else
                                        new SetTimeReservationAsync(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                                }
                            }, 500);
                        }
                        else
                        {
                            Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection),getActivity());
                        }
                    }
                },200);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Replaces the loading panel with the error panel, whose tryAgain card restarts the load.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }
    /**
     * Start state of a load: the loading panel is shown and the error panel hidden.
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Deletes the reservation with the given id by sending {"id": id} as the body of an HTTP
     * DELETE. On success it opens Home at timeReserve's date and time, the loaded snapshot, not
     * the working copy. Otherwise it shows the connection error and then removes the loading
     * panel.
     */
    private class DeleteTimeReservationAsync extends AsyncTask
    {
        HttpBase httpBase;
        Request request;
        Response response;
        int id;

        public DeleteTimeReservationAsync(int id)
        {
            this.id=id;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try
            {
                httpBase=new HttpBase();
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("id",id);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                request = new Request.Builder().url(httpBase.apiDeleteTimeReservation).delete(body).build();
            }
            catch (Exception e)
            {
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response=httpBase.mClient.newCall(request).execute();
                if(response.isSuccessful())
                {
                    return response.body().string();
                }
            }catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try
            {
                if(response!=null)
                {
                    if(response.isSuccessful() && o!=null)
                    {
                        Operations.YearMonthDate yearMonthDate = new Operations.YearMonthDate(SetTimeReservation.this.timeReserve.date.getYear(), SetTimeReservation.this.timeReserve.date.getMonth(),SetTimeReservation.this.timeReserve.date.getDate());
                        goToAppointments(yearMonthDate, SetTimeReservation.this.timeReserve.hour,SetTimeReservation.this.timeReserve.minute);
                    }
                    else
                    {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection),getActivity());
                        setEnabledViews(true);
                    }
                }
                else
                {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection),getActivity());
                    setEnabledViews(true);
                }
            }
            catch (Exception e)
            {
                if (getActivity() == null)
                    return;
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection),getActivity());
                setEnabledViews(true);
            }
        }
    }

    /**
     * Opens Home with the day, hour and start minute as extras. FLAG_ACTIVITY_REORDER_TO_FRONT
     * brings a Home instance already in the task to the front instead of starting a new one. The
     * minute index becomes minutes here, e.g. index 3 gives 45, and this activity is not finished.
     */
    private void goToAppointments(Operations.YearMonthDate yearMonthDate, int hour, int minute) {
        Intent intent=new Intent(getActivity(),Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("currentDay",yearMonthDate);
        intent.putExtra("hour",hour);
        intent.putExtra("minute",minute*15);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter,R.anim.exit);
    }
}
