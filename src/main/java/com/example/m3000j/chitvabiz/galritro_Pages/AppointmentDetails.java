/*
 * Loads one appointment from the server, lets the business edit its services, and changes its
 * status. onCreateView binds the views and starts GetAppointmentDetailsAsync. That task parses the
 * JSON into a fresh ModelDetail, stores a price-free key of its services in loadedServices and
 * calls showDetail, which builds one row per service. Row taps open editor fragments with the
 * current services in their arguments. When this page is shown again, onHiddenChanged compares
 * servicesKey with loadedServices and either shows a Save button or reloads. Saving and status
 * changes go through send, which shows a blocking dialog and runs UpdateAppointmentAsync or
 * ChangeStatusAsync; each reloads the details on success.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.AppointmentService;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Model.ModelDetail;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Start.Manage;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One appointment (argument "id"): client, services with staff and time, status and price. From
 * here the client's profile, the service editors (SetNewService, SelectService,
 * SelectStaffForTimeReserve, which change modelDetail.services in place) and SetPrice are opened,
 * and the status is changed. Tags "201" (appointments) and "507" (a client's appointments).
 */
public class AppointmentDetails extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; findView looks every widget up from it, so it must be set
     * before findView runs.
     */
    View view;
    TextView back, title, txtClientName, txtClientPhone, txtStatus, txtDate, txtAddService, txtBonus, txtNoteForClient, txtInternalNote;
    LinearLayout lnrClient, lnrServices, loadingProgress, Error;
    ScrollView scrollContent;
    CardView tryAgain;
    Button btnSaveChanges, btnConfirm, btnReject, btnPrice, btnNoShow, btnCancel;
    /**
     * The parent given to onCreateView; each goto method hands it to Operations.addFragment as the
     * place for the next page.
     */
    ViewGroup container;
    /**
     * Built once in onCreateView and shown by send; each request task dismisses it first thing in
     * onPostExecute.
     */
    Dialog dialogSendInformation;

    /**
     * Appointment id from the "id" argument, or 0 when there are no arguments; used in the load
     * URL, as the fallback groupId and to match refresh broadcasts.
     */
    int id;
    /**
     * Null until the first successful load; each reload assigns a newly parsed object instead of
     * changing this one, so a parse that fails part way leaves the previous model in place.
     */
    ModelDetail modelDetail;
    /**
     * The services as loaded, in a form that leaves prices out. When the page is shown again and
     * the services no longer match it, an editor changed them and they can be saved.
     */
    String loadedServices = "";
    /**
     * Set true after the first successful load and never reset; the refresh receiver and
     * onHiddenChanged do nothing before then, since modelDetail is still null.
     */
    boolean isLoaded;

    /**
     * Only looks views up; initValue uses all of them, so this runs first.
     */
    private void findView() {
        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        scrollContent = view.findViewById(R.id.scrollContent);
        lnrClient = view.findViewById(R.id.lnrClient);
        txtClientName = view.findViewById(R.id.txtClientName);
        txtClientPhone = view.findViewById(R.id.txtClientPhone);
        txtStatus = view.findViewById(R.id.txtStatus);
        txtDate = view.findViewById(R.id.txtDate);
        lnrServices = view.findViewById(R.id.lnrServices);
        txtAddService = view.findViewById(R.id.txtAddService);
        txtBonus = view.findViewById(R.id.txtBonus);
        txtNoteForClient = view.findViewById(R.id.txtNoteForClient);
        txtInternalNote = view.findViewById(R.id.txtInternalNote);
        btnSaveChanges = view.findViewById(R.id.btnSaveChanges);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnReject = view.findViewById(R.id.btnReject);
        btnPrice = view.findViewById(R.id.btnPrice);
        btnNoShow = view.findViewById(R.id.btnNoShow);
        btnCancel = view.findViewById(R.id.btnCancel);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        Error = view.findViewById(R.id.Error);
        tryAgain = view.findViewById(R.id.tryAgain);
    }

    private void initValue() {
        // Without arguments id stays 0, and the load then asks the server for id 0.
        if (getArguments() != null)
            id = getArguments().getInt("id");

        title.setTypeface(Operations.sans_medium);
        txtClientName.setTypeface(Operations.sans_medium);
        txtClientPhone.setTypeface(Operations.sans);
        txtStatus.setTypeface(Operations.sans);
        txtDate.setTypeface(Operations.sans);
        txtAddService.setTypeface(Operations.sans);
        txtBonus.setTypeface(Operations.sans);
        txtNoteForClient.setTypeface(Operations.sans);
        txtInternalNote.setTypeface(Operations.sans);

        // Every listener here is this fragment, so all these clicks reach onClick, which switches
        // on the view id.
        back.setOnClickListener(this);
        lnrClient.setOnClickListener(this);
        txtAddService.setOnClickListener(this);
        btnSaveChanges.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnReject.setOnClickListener(this);
        btnPrice.setOnClickListener(this);
        btnNoShow.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
    }

    /**
     * A progress-only dialog: the icon and button area are hidden, leaving the spinner and the
     * sending text.
     */
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView titr = dialogSendInformation.findViewById(R.id.titr);
        TextView icon = dialogSendInformation.findViewById(R.id.icon);
        CardView buttonLinear = dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar progress = dialogSendInformation.findViewById(R.id.Progress);
        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        buttonLinear.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        titr.setText(getResources().getString(R.string.sending_details));
        // Returning true consumes every key, Back included, so the user cannot close the dialog
        // while a request runs; only a task's onPostExecute dismisses it.
        dialogSendInformation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order below matters: views are found before initValue uses them, and the dialog
        // exists before any send can show it. The load starts last.
        view = inflater.inflate(R.layout.appointment_details, container, false);
        this.container = container;
        findView();
        initValue();
        initDialogSendInformation();
        getAppointmentDetails();
        return view;
    }

    /**
     * A push about this appointment (FCM "refresh_appointment_details") reloads it, unless an
     * editor is open on top; onHiddenChanged reloads it on the way back.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an "id" extra reads -1 and matches only if id is -1. The key
            // check keeps a push from throwing away unsaved edits, because a reload rebuilds
            // modelDetail and loadedServices from the server.
            if (intent.getIntExtra("id", -1) == id && isLoaded && !isHidden() && loadedServices.equals(servicesKey()))
                getAppointmentDetails();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause removes it, so broadcasts sent while paused are
        // missed and not replayed.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("refresh_appointment_details"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered; this catch swallows that and any other failure.
        try {
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before the first load there is nothing to compare, so becoming visible leaves the
        // loading or error view as it is.
        if (!hidden && isLoaded) {
            if (!loadedServices.equals(servicesKey())) {
                // An editor changed the services: show them and offer to save.
                Collections.sort(modelDetail.services);
                // The key depends on order, and loadedServices was taken from a sorted list. After
                // this sort, showDetail's own comparison ignores a change of position alone and
                // reacts only to changed values. The call needs AppointmentService to be
                // Comparable.
                showDetail();
            } else {
                // Back from SetPrice or the client's profile: the server has the latest state.
                getAppointmentDetails();
            }
        }
    }

    /**
     * Joins each service's id, serviceId, priceId, staffId, date, start time and duration with '|'
     * and ends each service with ';'. Two services give two segments; no services or a null
     * modelDetail give "". Prices are left out, so a price change alone never counts as an edit.
     */
    private String servicesKey() {
        StringBuilder key = new StringBuilder();
        if (modelDetail != null) {
            for (AppointmentService service : modelDetail.services) {
                key.append(service.id).append('|').append(service.serviceId).append('|').append(service.priceId)
                        .append('|').append(service.staffId).append('|').append(service.date.toIntFormat())
                        .append('|').append(service.startTime.toString()).append('|').append(service.duration).append(';');
            }
        }
        return key.toString();
    }

    private void getAppointmentDetails() {
        // showLoading does not hide scrollContent, so on a reload the old details stay on screen
        // under the progress view.
        showLoading();
        // The 400 ms delay lets the loading view appear before the connectivity check. When
        // offline, the error view appears a further 1000 ms later, about 1.4 s after the call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of queuing behind them on AsyncTask's default serial executor.
                if (Connectivity.isConnected(getActivity()))
                    new GetAppointmentDetailsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                else {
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

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Leaves scrollContent as it was, so the error view sits over any earlier details.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the whole page from modelDetail. It can run repeatedly because lnrServices is
     * emptied before rows are added, and each button's visibility is set every time.
     */
    private void showDetail() {
        scrollContent.setVisibility(View.VISIBLE);
        txtClientName.setText(modelDetail.clientName != null ? Operations.ReplaceNumEnToFa(modelDetail.clientName) : "");
        txtClientPhone.setText(modelDetail.clientPhoneNumber != null ? Operations.ReplaceNumEnToFa(modelDetail.clientPhoneNumber) : "");

        String statusName = Operations.getStatusName(modelDetail.status, getActivity());
        txtStatus.setText(statusName != null ? statusName : "");
        int[] colors = Operations.getStatusBackgroundAndTextColor(modelDetail.status);
        // A first color of 0 leaves the status background and text colors as the layout or an
        // earlier call set them.
        if (colors[0] != 0) {
            txtStatus.setBackgroundColor(getResources().getColor(colors[0]));
            txtStatus.setTextColor(getResources().getColor(colors[1]));
        }
        // The date comes from the first service only; at load every service gets the same day from
        // "dayOfYear". With no services the previous date text stays.
        if (!modelDetail.services.isEmpty()) {
            DateModel date = modelDetail.services.get(0).date;
            txtDate.setText(Operations.ReplaceNumEnToFa(date.year_shamsi + "/" + date.month_shamsi + "/" + date.day_shamsi));
        }

        // A checked-out appointment still lists its rows but gives no row click, change links or
        // add link.
        boolean canEdit = !modelDetail.isCheckedOut;
        lnrServices.removeAllViews();
        LayoutInflater lf = LayoutInflater.from(getActivity());
        for (int i = 0; i < modelDetail.services.size(); i++) {
            // Copied into a final local so each row's listeners open the editor for that row's own
            // index.
            final int position = i;
            AppointmentService service = modelDetail.services.get(i);
            View row = lf.inflate(R.layout.row_appointment_details_service, lnrServices, false);
            TextView txtServiceName = row.findViewById(R.id.txtServiceName);
            TextView txtServiceTime = row.findViewById(R.id.txtServiceTime);
            TextView txtServiceStaff = row.findViewById(R.id.txtServiceStaff);
            TextView txtServicePrice = row.findViewById(R.id.txtServicePrice);
            TextView txtChangeService = row.findViewById(R.id.txtChangeService);
            TextView txtChangeStaff = row.findViewById(R.id.txtChangeStaff);
            txtServiceName.setTypeface(Operations.sans_medium);
            txtServiceTime.setTypeface(Operations.sans);
            txtServiceStaff.setTypeface(Operations.sans);
            txtServicePrice.setTypeface(Operations.sans);
            txtChangeService.setTypeface(Operations.sans);
            txtChangeStaff.setTypeface(Operations.sans);

            txtServiceName.setText(service.serviceName != null ? Operations.ReplaceNumEnToFa(service.serviceName) : "");
            // The color string gets a "#" prefix here before Color.parseColor reads it.
            if (service.backgroundColor != null)
                row.setBackgroundColor(Color.parseColor("#" + service.backgroundColor));
            // The end shown is computed from the start and the step-index duration, not taken from
            // the server's endTime text.
            txtServiceTime.setText(Operations.ReplaceNumEnToFa(service.startTime.toString() + " - " + Operations.getEndTime(service.startTime, service.duration).toString()));
            txtServiceStaff.setText(service.staffName != null ? Operations.ReplaceNumEnToFa(service.staffName) : "");
            txtServicePrice.setText(getPriceText(service));

            if (canEdit) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoSetNewService(position);
                    }
                });
                txtChangeService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoSelectService(position);
                    }
                });
                txtChangeStaff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoSelectStaff(position);
                    }
                });
            } else {
                txtChangeService.setVisibility(View.GONE);
                txtChangeStaff.setVisibility(View.GONE);
            }
            lnrServices.addView(row);
        }
        // Adding is offered only when editing is allowed and at least one service exists; the link
        // opens SetNewService at position -1.
        txtAddService.setVisibility(canEdit && !modelDetail.services.isEmpty() ? View.VISIBLE : View.GONE);

        txtBonus.setVisibility(modelDetail.bonus > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden, so it always matches the current bonus.
        txtBonus.setText(Html.fromHtml(String.format(getResources().getString(R.string.appointment_bonus), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(modelDetail.bonus))))));
        txtNoteForClient.setVisibility(modelDetail.noteForClient != null && !modelDetail.noteForClient.isEmpty() ? View.VISIBLE : View.GONE);
        txtNoteForClient.setText(modelDetail.noteForClient != null ? Operations.ReplaceNumEnToFa(modelDetail.noteForClient) : "");
        txtInternalNote.setVisibility(modelDetail.internalNote != null && !modelDetail.internalNote.isEmpty() ? View.VISIBLE : View.GONE);
        txtInternalNote.setText(modelDetail.internalNote != null ? Operations.ReplaceNumEnToFa(modelDetail.internalNote) : "");

        // True only after an editor changed a keyed value and before a save or reload resets
        // loadedServices.
        boolean isChanged = !loadedServices.equals(servicesKey());
        btnSaveChanges.setVisibility(isChanged ? View.VISIBLE : View.GONE);
        // Status actions wait until edited services are saved, so they act on what the server has.
        btnConfirm.setVisibility(!isChanged && modelDetail.status == 2 ? View.VISIBLE : View.GONE);
        // Confirm and reject appear only for status 2 with no pending edits.
        btnReject.setVisibility(!isChanged && modelDetail.status == 2 ? View.VISIBLE : View.GONE);
        // Shown when either flag holds; when both hold, the label reads checkout, not set price.
        btnPrice.setVisibility(!isChanged && (modelDetail.checkoutEnabled || modelDetail.setPriceEnabled) ? View.VISIBLE : View.GONE);
        btnPrice.setText(modelDetail.checkoutEnabled ? getResources().getString(R.string.appointment_checkout) : getResources().getString(R.string.appointment_set_price));
        btnNoShow.setVisibility(!isChanged && modelDetail.noShowEnabled ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(!isChanged && modelDetail.cancelEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks the final price first, then the price type. With finalPrice 150000 the result is
     * price_toman for 150000 whatever the type. With finalPrice -1 and a fixed price of 80000, it
     * is price_toman for 80000. A type outside the three cases gives "".
     */
    private CharSequence getPriceText(AppointmentService service) {
        // -1 marks a service with no final price yet.
        if (service.finalPrice != -1)
            return Html.fromHtml(String.format(getResources().getString(R.string.price_toman), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(service.finalPrice)))));
        switch (service.priceType) {
            case Manage.fixed:
                return Html.fromHtml(String.format(getResources().getString(R.string.price_toman), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(service.price)))));
            case Manage.free:
                return Operations.getPriceTypeName(service.priceType);
            case Manage.startFrom:
                return Html.fromHtml(String.format(getResources().getString(R.string.price_toman_start_from), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(service.price)))));
        }
        return "";
    }

    private void gotoSetNewService(int position) {
        Bundle bundle = new Bundle();
        // The whole list goes with the row index, so SetNewService works on the list itself; the
        // add link passes -1 as the index.
        bundle.putParcelableArrayList("arrayAppointments", modelDetail.services);
        bundle.putInt("position", position);
        Operations.addFragment(this, new SetNewService(), container, Operations.SetNewServiceInAppointmentDetail, bundle);
    }

    private void gotoSelectService(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("appointment", modelDetail.services.get(position));
        Operations.addFragment(this, new SelectService(), container, Operations.SelectServiceInAppointmentDetail, bundle);
    }

    private void gotoSelectStaff(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("appointment", modelDetail.services.get(position));
        // Passed as true for every staff change opened from this page.
        bundle.putBoolean("dontshowAnyStaff", true);
        Operations.addFragment(this, new SelectStaffForTimeReserve(), container, Operations.SelectStaffInAppointmentDetail, bundle);
    }

    private void gotoClientProfile() {
        Bundle bundle = new Bundle();
        // Reached only when clientId is above 0, as onClick checks.
        bundle.putInt("id", modelDetail.clientId);
        Operations.addFragment(this, new ClientProfile(), container, Operations.ClientProfileInAppointmentDetail, bundle);
    }

    private void gotoSetPrice() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("modelDetail", modelDetail);
        Operations.addFragment(this, new SetPrice(), container, Operations.SetPrice, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.tryAgain:
                getAppointmentDetails();
                break;
            case R.id.lnrClient:
                // A clientId of zero or less opens nothing, so the client row has no target.
                if (modelDetail.clientId > 0)
                    gotoClientProfile();
                break;
            case R.id.txtAddService:
                gotoSetNewService(-1);
                break;
            case R.id.btnPrice:
                gotoSetPrice();
                break;
            case R.id.btnSaveChanges:
                // Saving sends every current service, not only the changed ones.
                send(new UpdateAppointmentAsync());
                break;
            case R.id.btnConfirm:
                // Each status button sends a fixed code (see ChangeStatusAsync), and a success
                // reloads the page.
                send(new ChangeStatusAsync(4));
                break;
            case R.id.btnReject:
                send(new ChangeStatusAsync(5));
                break;
            case R.id.btnNoShow:
                send(new ChangeStatusAsync(1));
                break;
            case R.id.btnCancel:
                send(new ChangeStatusAsync(7));
                break;
        }
    }

    /**
     * When offline, nothing is sent and an error dialog appears. When online, the blocking dialog
     * shows first and the task starts 500 ms later, so the dialog is visible before onPreExecute
     * builds the request.
     */
    private void send(final AsyncTask task) {
        if (Connectivity.isConnected(getActivity())) {
            dialogSendInformation.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                }
            }, 500);
        } else {
            Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
        }
    }

    /**
     * Splits on ':' and reads the first two parts: "09:30" gives DTime(9, 30), and "09:30:00"
     * gives the same. A value without ':' throws, and the caller's catch turns that into the error
     * view.
     */
    private DTime parseTime(String time) {
        String[] parts = time.split(":");
        return new DTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    /**
     * apiGetAppointmentDetails + id. Reads the ModelDetail fields, "dayOfYear" (yyyyMMdd) and
     * "services": [{id, serviceId, serviceName, timePriceId, priceType, price, finalPrice, staffId,
     * staffName, staffImageUrl, startTime, endTime ("HH:mm"), backgroundColor, borderColor,
     * textColor}].
     */
    private class GetAppointmentDetailsAsync extends AsyncTask {
        /**
         * Set in onPreExecute on the main thread and read in doInBackground; each task instance
         * runs once.
         */
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If building the request fails, request stays null, the call in doInBackground throws
            // there, and the task returns null.
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetAppointmentDetails + id).get().build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // The body is read here, off the main thread, because reading it does network I/O;
                // the string becomes the task result.
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // A call that throws leaves response null, and a non-2xx response returns null, so
                // either case shows the error view.
                if (response != null && response.isSuccessful() && result != null) {
                    JSONObject object = new JSONObject(String.valueOf(result));
                    ModelDetail detail = new ModelDetail();
                    // A null groupId falls back to the appointment id, so status changes and saves
                    // always send some groupId.
                    detail.groupId = object.isNull("groupId") ? id : object.getInt("groupId");
                    // status, dayOfYear, services and, in each service, id, serviceId, staffId,
                    // startTime and endTime are read with no null check; if any of them is
                    // missing, the code throws and the page shows the error view.
                    detail.status = object.getInt("status");
                    if (!object.isNull("bonus")) detail.bonus = object.getInt("bonus");
                    if (!object.isNull("issuedByClient")) detail.issuedByClient = object.getBoolean("issuedByClient");
                    if (!object.isNull("clientId")) detail.clientId = object.getInt("clientId");
                    if (!object.isNull("clientName")) detail.clientName = object.getString("clientName");
                    if (!object.isNull("clientPhoneNumber")) detail.clientPhoneNumber = object.getString("clientPhoneNumber");
                    if (!object.isNull("clientImageUrl")) detail.clientImageUrl = object.getString("clientImageUrl");
                    if (!object.isNull("noteForClient")) detail.noteForClient = object.getString("noteForClient");
                    if (!object.isNull("internalNote")) detail.internalNote = object.getString("internalNote");
                    if (!object.isNull("isCheckedOut")) detail.isCheckedOut = object.getBoolean("isCheckedOut");
                    if (!object.isNull("noShowEnabled")) detail.noShowEnabled = object.getBoolean("noShowEnabled");
                    if (!object.isNull("checkoutEnabled")) detail.checkoutEnabled = object.getBoolean("checkoutEnabled");
                    if (!object.isNull("setPriceEnabled")) detail.setPriceEnabled = object.getBoolean("setPriceEnabled");
                    if (!object.isNull("cancelEnabled")) detail.cancelEnabled = object.getBoolean("cancelEnabled");

                    // dayOfYear is read once and the same day is given to every service below.
                    Operations.YearMonthDate day = Operations.getDayValues(object.getInt("dayOfYear"));
                    JSONArray services = object.getJSONArray("services");
                    for (int i = 0; i < services.length(); i++) {
                        JSONObject item = services.getJSONObject(i);
                        AppointmentService service = new AppointmentService();
                        service.id = item.getInt("id");
                        service.serviceId = item.getInt("serviceId");
                        if (!item.isNull("serviceName")) service.serviceName = item.getString("serviceName");
                        if (!item.isNull("timePriceId")) service.priceId = item.getInt("timePriceId");
                        if (!item.isNull("priceType")) service.priceType = item.getInt("priceType");
                        if (!item.isNull("price")) service.price = item.getLong("price");
                        if (!item.isNull("finalPrice")) service.finalPrice = item.getLong("finalPrice");
                        service.staffId = item.getInt("staffId");
                        if (!item.isNull("staffName")) service.staffName = item.getString("staffName");
                        if (!item.isNull("staffImageUrl")) service.staffImageUrl = item.getString("staffImageUrl");
                        if (!item.isNull("backgroundColor")) service.backgroundColor = item.getString("backgroundColor");
                        if (!item.isNull("borderColor")) service.borderColor = item.getString("borderColor");
                        if (!item.isNull("textColor")) service.textColor = item.getString("textColor");
                        service.startTime = parseTime(item.getString("startTime"));
                        DTime endTime = parseTime(item.getString("endTime"));
                        // The editors keep the length as a 15-minute step index.
                        int minutes = new Operations.getTimeBetweenTimes(getActivity(), service.startTime, endTime).getMin();
                        // Turns minutes into a 15-minute step index. For example, if getMin
                        // returns 60 for 10:00–11:00, 60/15 = 4 and 4 - 1 = 3; 50 minutes gives 3
                        // - 1 = 2; anything under 30 minutes gives 0 through Math.max.
                        service.duration = Math.max(minutes / 15 - 1, 0);
                        // endTime is recomputed from the step index so it matches what showDetail
                        // displays; for 50 minutes, index 2 decides the end, not the raw server
                        // time.
                        service.endTime = Operations.getEndTime(service.startTime, service.duration);
                        service.date = new DateModel(day.getDate(), day.getMonth(), day.getYear());
                        detail.services.add(service);
                    }
                    // Sorted before the key is taken, so the key follows the same order that
                    // onHiddenChanged's sort produces later.
                    Collections.sort(detail.services);
                    // Assigned only after the whole response parsed, and the key and isLoaded
                    // follow from the new model.
                    modelDetail = detail;
                    loadedServices = servicesKey();
                    isLoaded = true;
                    loadingProgress.setVisibility(View.GONE);
                    Error.setVisibility(View.GONE);
                    showDetail();
                } else {
                    showError();
                }
            } catch (Exception ignored) {
                showError();
            }
        }
    }

    /**
     * apiChangeAppointmentStatus: {groupId, status} with 4 confirm, 5 reject, 1 no show, 7
     * cancelled by the business. 406 carries {"message"}.
     */
    private class ChangeStatusAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        int status;

        ChangeStatusAsync(int status) {
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject object = new JSONObject();
                // Sends groupId, not id, so the status applies to the group the server returned,
                // which is id itself when groupId was null.
                object.put("groupId", modelDetail.groupId);
                object.put("status", status);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                request = new Request.Builder().url(httpBase.apiChangeAppointmentStatus).post(body).build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // A 406 body is read too, so its message can be shown; other failures return null.
                if (response.isSuccessful() || response.code() == 406)
                    return response.body().string();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Dismissed before any toast, dialog or reload, on every outcome, so an error dialog
            // never opens behind it.
            dialogSendInformation.dismiss();
            try {
                if (response != null && response.isSuccessful() && result != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_edit_ok), Toast.LENGTH_SHORT).show();
                    // The reload brings back the new status and flags, which decide which buttons
                    // showDetail shows.
                    getAppointmentDetails();
                } else if (response != null && response.code() == 406) {
                    // If the 406 body has no "message", getString throws and the catch below shows
                    // the connection error instead.
                    JSONObject jsonObject = new JSONObject(String.valueOf(result));
                    Operations.showErrorDialog(jsonObject.getString("message"), getResources().getString(R.string.icon_attention), getActivity());
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
            } catch (Exception ignored) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * apiUpdateAppointment (PUT): {groupId, items:[{id (absent for a new service), serviceId,
     * timePriceId, staffId, dayOfYear, dayOfWeek, startTime "HH:mm:ss", duration (minutes)}]}. 409
     * carries {"message"} about a conflict.
     */
    private class UpdateAppointmentAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject object = new JSONObject();
                object.put("groupId", modelDetail.groupId);
                JSONArray items = new JSONArray();
                for (AppointmentService service : modelDetail.services) {
                    JSONObject item = new JSONObject();
                    // Only positive ids are sent; a service without one goes without "id", which
                    // the server treats as a new service.
                    if (service.id > 0)
                        item.put("id", service.id);
                    item.put("serviceId", service.serviceId);
                    item.put("timePriceId", service.priceId);
                    item.put("staffId", service.staffId);
                    // The same toIntFormat string used in servicesKey, parsed back to a number for
                    // the request.
                    item.put("dayOfYear", Integer.parseInt(service.date.toIntFormat()));
                    item.put("dayOfWeek", service.date.GetDayOfWeek());
                    item.put("startTime", Operations.getTimeFormat(service.startTime));
                    // Turns the step index back into minutes, the reverse of the conversion done
                    // at load.
                    item.put("duration", Operations.getMinuteDuration(service.duration));
                    items.put(item);
                }
                object.put("items", items);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                request = new Request.Builder().url(httpBase.apiUpdateAppointment).put(body).build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // A 409 body is read too, so the conflict message can be shown; other failures
                // return null.
                if (response.isSuccessful() || response.code() == 409)
                    return response.body().string();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            dialogSendInformation.dismiss();
            try {
                if (response != null && response.isSuccessful() && result != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_edit_ok), Toast.LENGTH_SHORT).show();
                    // The reload rebuilds loadedServices from the server, so the Save button
                    // disappears and the status actions return.
                    getAppointmentDetails();
                } else if (response != null && response.code() == 409) {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result));
                    // Unlike ChangeStatusAsync, a 409 body without "message" falls back to the
                    // local conflict text instead of the connection error.
                    String message = jsonObject.isNull("message") ? getResources().getString(R.string.text_conflict_time) : jsonObject.getString("message");
                    Operations.showErrorDialog(message, getResources().getString(R.string.icon_attention), getActivity());
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
            } catch (Exception ignored) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }
}
