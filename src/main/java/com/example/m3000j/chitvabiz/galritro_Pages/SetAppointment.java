package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.PersianDayPicker;
import com.example.m3000j.chitvabiz.galritro_Model.AppointmentService;
import com.example.m3000j.chitvabiz.galritro_Model.ClientService;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Start.Manage;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Books an appointment for a client: one or more services, each with its staff member, day, start
 * time and duration. The services are edited in SetNewService, which receives this page's
 * arrayAppointments and changes it in place; the page redraws the list when it is shown again.
 * Tag "400" is the root of AddMenu, "504" is pushed from ClientProfile with the client preset
 * ("client").
 */
public class SetAppointment extends Fragment implements View.OnClickListener {

    View view;
    TextView back, title, txtClientName, txtClientPhone, txtRemoveClient, txtAddService;
    EditText clientSearchEdit;
    ProgressBar progressClient;
    ListView listClients;
    LinearLayout lnrClient, lnrServices;
    RelativeLayout relClientSearch;
    TextInputLayout noteInputLayout;
    EditText noteEdit;
    Button save;
    ViewGroup container;
    Dialog dialogSendInformation;

    ClientService client;
    /**
     * Never empty: initValue adds the first entry and removal is only offered above one entry.
     * showServices and goToAppointments read entries by index.
     */
    ArrayList<AppointmentService> arrayAppointments = new ArrayList<>();
    /**
     * contacts is loaded once by ClientsAsync. arraySearch is the filtered subset and the very
     * list ClientAdapter shows.
     */
    ArrayList<ClientService> contacts = new ArrayList<>();
    ArrayList<ClientService> arraySearch = new ArrayList<>();
    ClientAdapter clientAdapter;

    private void findView() {
        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        relClientSearch = view.findViewById(R.id.relClientSearch);
        clientSearchEdit = view.findViewById(R.id.clientSearchEdit);
        progressClient = view.findViewById(R.id.progressClient);
        listClients = view.findViewById(R.id.listClients);
        lnrClient = view.findViewById(R.id.lnrClient);
        txtClientName = view.findViewById(R.id.txtClientName);
        txtClientPhone = view.findViewById(R.id.txtClientPhone);
        txtRemoveClient = view.findViewById(R.id.txtRemoveClient);
        lnrServices = view.findViewById(R.id.lnrServices);
        txtAddService = view.findViewById(R.id.txtAddService);
        noteInputLayout = view.findViewById(R.id.noteInputLayout);
        noteEdit = view.findViewById(R.id.noteEdit);
        save = view.findViewById(R.id.save);
    }

    private void initValue() {
        if (getArguments() != null)
            client = getArguments().getParcelable("client");

        title.setTypeface(Operations.sans_medium);
        clientSearchEdit.setTypeface(Operations.sans);
        txtClientName.setTypeface(Operations.sans_medium);
        txtClientPhone.setTypeface(Operations.sans);
        txtAddService.setTypeface(Operations.sans);
        noteInputLayout.setTypeface(Operations.sans);
        noteEdit.setTypeface(Operations.sans);
        save.setTypeface(Operations.sans);

        back.setOnClickListener(this);
        txtRemoveClient.setOnClickListener(this);
        txtAddService.setOnClickListener(this);
        save.setOnClickListener(this);
        // Inside AddMenu the chosen client can be opened; from a client's profile the client is
        // the page below, which back returns to.
        if (getTag().equals(Operations.SetAppointment))
            lnrClient.setOnClickListener(this);

        clientAdapter = new ClientAdapter();
        listClients.setAdapter(clientAdapter);
        listClients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes arraySearch, the list the adapter draws.
                client = arraySearch.get(position);
                // Clearing the text runs searchClient with an empty search, which empties
                // arraySearch and hides the list.
                clientSearchEdit.setText("");
                Operations.hideKeyboard(getActivity());
                showClient();
            }
        });
        clientSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only loads while contacts is empty, so a failed or empty load is tried again on
                // the next focus.
                if (hasFocus && contacts.isEmpty() && Connectivity.isConnected(getActivity())) {
                    progressClient.setVisibility(View.VISIBLE);
                    new ClientsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                }
            }
        });
        clientSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchClient();
            }
        });

        // The first service starts on the day chosen in the app (or today) at the next quarter
        // hour; SetNewService places every further service after the last one.
        AppointmentService first = new AppointmentService();
        // -1 means not chosen yet for service, staff and price; save refuses while serviceId or
        // staffId is -1.
        first.serviceId = -1;
        first.staffId = -1;
        first.priceId = -1;
        // duration goes through Operations.getMinuteDuration before it is sent.
        first.duration = 1;
        first.date = new DateModel();
        if (Operations.selected_Date != null) {
            first.date.year_shamsi = Operations.selected_Date.year_shamsi;
            first.date.month_shamsi = Operations.selected_Date.month_shamsi;
            first.date.day_shamsi = Operations.selected_Date.day_shamsi;
        } else {
            Operations.YearMonthDate today = new PersianDayPicker(getActivity()).getDisplayDate();
            first.date.year_shamsi = today.getYear();
            first.date.month_shamsi = today.getMonth();
            first.date.day_shamsi = today.getDate();
        }
        Calendar now = Calendar.getInstance();
        // Rounds down to the quarter, then adds one. 10:07 gives 607, then 600, then 615, which is
        // 10:15. An exact 10:15 moves on to 10:30.
        int minutes = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 15 * 15 + 15;
        // From 23:45 on the sum reaches 1440 (24:00), so it is held at 1425, 23:45 on the same
        // day.
        if (minutes >= 24 * 60)
            minutes = 24 * 60 - 15;
        first.startTime = new DTime(minutes / 60, minutes % 60);
        // Stored here, but showServices works out each end time again from startTime and duration.
        first.endTime = Operations.getEndTime(first.startTime, first.duration);
        arrayAppointments.add(first);
    }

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
        // Consuming every key, back included, together with no cancel on outside touch, means only
        // onPostExecute closes the dialog.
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
        view = inflater.inflate(R.layout.set_appointment, container, false);
        // Kept so pages opened from here are added to the same container.
        this.container = container;
        findView();
        initValue();
        initDialogSendInformation();
        showClient();
        showServices();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // SetNewService has changed arrayAppointments in place, so the list is put back in time
        // order and drawn again.
        if (!hidden) {
            Collections.sort(arrayAppointments);
            showServices();
        }
    }

    private void showClient() {
        if (client != null) {
            relClientSearch.setVisibility(View.GONE);
            listClients.setVisibility(View.GONE);
            lnrClient.setVisibility(View.VISIBLE);
            txtClientName.setText(Operations.ReplaceNumEnToFa(client.fullName));
            // mobilePhone may be null and then shows blank.
            txtClientPhone.setText(client.mobilePhone != null ? Operations.ReplaceNumEnToFa(client.mobilePhone) : "");
            // A client given by ClientProfile stays; one picked here can be changed.
            txtRemoveClient.setVisibility(getTag().equals(Operations.SetAppointment) ? View.VISIBLE : View.GONE);
        } else {
            relClientSearch.setVisibility(View.VISIBLE);
            lnrClient.setVisibility(View.GONE);
        }
    }

    private void searchClient() {
        arraySearch.clear();
        // Names are matched case-insensitively; phones are matched as typed.
        String search = clientSearchEdit.getText().toString().toLowerCase();
        // An empty search leaves arraySearch empty, which hides the list below.
        if (search.length() > 0) {
            for (ClientService contact : contacts) {
                if ((contact.fullName != null && contact.fullName.toLowerCase().contains(search)) || (contact.mobilePhone != null && contact.mobilePhone.contains(search)))
                    arraySearch.add(contact);
            }
        }
        clientAdapter.notifyDataSetChanged();
        listClients.setVisibility(arraySearch.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showServices() {
        // Rows are rebuilt each time, so each row's captured position is only valid until the next
        // rebuild.
        lnrServices.removeAllViews();
        LayoutInflater lf = LayoutInflater.from(getActivity());
        for (int i = 0; i < arrayAppointments.size(); i++) {
            final int position = i;
            AppointmentService service = arrayAppointments.get(i);
            View row = lf.inflate(R.layout.row_set_appointment_service, lnrServices, false);
            TextView txtServiceName = row.findViewById(R.id.txtServiceName);
            TextView txtServiceTime = row.findViewById(R.id.txtServiceTime);
            TextView txtServiceStaff = row.findViewById(R.id.txtServiceStaff);
            TextView txtServicePrice = row.findViewById(R.id.txtServicePrice);
            TextView txtRemove = row.findViewById(R.id.txtRemove);
            txtServiceName.setTypeface(Operations.sans_medium);
            txtServiceTime.setTypeface(Operations.sans);
            txtServiceStaff.setTypeface(Operations.sans);
            txtServicePrice.setTypeface(Operations.sans);

            txtServiceName.setText(service.serviceId != -1 ? Operations.ReplaceNumEnToFa(service.serviceName) : getResources().getString(R.string.title_select_service));
            if (service.serviceId != -1 && service.backgroundColor != null)
                row.setBackgroundColor(Color.parseColor("#" + service.backgroundColor));
            txtServiceTime.setText(Operations.ReplaceNumEnToFa(service.date.year_shamsi + "/" + service.date.month_shamsi + "/" + service.date.day_shamsi
                    + "  " + service.startTime.toString() + " - " + Operations.getEndTime(service.startTime, service.duration).toString()));
            txtServiceStaff.setText(service.staffId != -1 && service.staffName != null ? Operations.ReplaceNumEnToFa(service.staffName) : getResources().getString(R.string.select_staff));
            txtServicePrice.setText(getPriceText(service));

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoSetNewService(position);
                }
            });
            // Remove is offered only while more than one service exists, which keeps the list from
            // becoming empty.
            if (arrayAppointments.size() > 1) {
                txtRemove.setVisibility(View.VISIBLE);
                txtRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Redrawing after removal gives the remaining rows their new positions.
                        arrayAppointments.remove(position);
                        showServices();
                    }
                });
            } else {
                txtRemove.setVisibility(View.GONE);
            }
            lnrServices.addView(row);
        }
        // Another service can follow once the last one is chosen.
        txtAddService.setVisibility(arrayAppointments.get(arrayAppointments.size() - 1).serviceId != -1 ? View.VISIBLE : View.GONE);
    }

    private CharSequence getPriceText(AppointmentService service) {
        if (service.serviceId == -1)
            return "";
        // priceType values other than the three Manage constants show no price.
        switch (service.priceType) {
            case Manage.fixed:
                // The price string resource holds markup, hence Html.fromHtml; the price is
                // decimal-formatted before it is put in.
                return Html.fromHtml(String.format(getResources().getString(R.string.price_toman), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(service.price)))));
            case Manage.free:
                return Operations.getPriceTypeName(service.priceType);
            case Manage.startFrom:
                return Html.fromHtml(String.format(getResources().getString(R.string.price_toman_start_from), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(service.price)))));
        }
        return "";
    }

    /**
     * position -1 adds a service after the last one. Under AddMenu the pages above use the "add"
     * tags; under a client's profile (504) SetNewService takes a tag above 504 so back still pops
     * the top page.
     */
    private void gotoSetNewService(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("arrayAppointments", arrayAppointments);
        bundle.putInt("position", position);
        String tag = getTag().equals(Operations.SetAppointment) ? Operations.SetNewService : Operations.SetNewServiceInAppointmentDetail;
        Operations.addFragment(this, new SetNewService(), container, tag, bundle);
    }

    private void gotoClientProfile() {
        Bundle bundle = new Bundle();
        // client is set here: lnrClient is only shown, and only clickable under AddMenu, once a
        // client exists.
        bundle.putInt("id", client.id);
        Operations.addFragment(this, new ClientProfile(), container, Operations.ClientProfileInAppointment, bundle);
    }

    private void backPressed() {
        // As AddMenu's root page, back closes the whole Add flow.
        if (getTag().equals(Operations.SetAppointment)) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
        } else
            Operations.onBackPressedFragment(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                backPressed();
                break;
            case R.id.lnrClient:
                gotoClientProfile();
                break;
            case R.id.txtRemoveClient:
                client = null;
                showClient();
                break;
            case R.id.txtAddService:
                gotoSetNewService(-1);
                break;
            case R.id.save:
                // Checks run in order: client first, then each service's service and then its
                // staff. The first gap shows its toast and stops.
                if (client == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_select_client), Toast.LENGTH_LONG).show();
                    break;
                }
                for (AppointmentService service : arrayAppointments) {
                    if (service.serviceId == -1) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_select_service), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (service.staffId == -1) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_select_staff), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if (Connectivity.isConnected(getActivity())) {
                    Operations.hideKeyboard(getActivity());
                    // The dialog goes up before the 500 ms delay and blocks touch and keys until
                    // onPostExecute dismisses it.
                    dialogSendInformation.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new CreateAppointmentAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                        }
                    }, 500);
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }
                break;
        }
    }

    /**
     * Back on the appointments page at the day and time of the first service, as
     * SetTimeReservation does after saving.
     */
    private void goToAppointments() {
        // Index 0 is the earliest service once onHiddenChanged has sorted the list.
        AppointmentService first = arrayAppointments.get(0);
        Intent intent = new Intent(getActivity(), Home.class);
        // REORDER_TO_FRONT brings an existing Home forward instead of stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("currentDay", new Operations.YearMonthDate(first.date.year_shamsi, first.date.month_shamsi, first.date.day_shamsi));
        intent.putExtra("hour", first.startTime.getHour());
        intent.putExtra("minute", first.startTime.getMinute());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * apiCreateAppointment: {clientId, internalNote, items:[{serviceId, timePriceId, staffId (-2 =
     * any staff), dayOfYear, dayOfWeek, startTime "HH:mm:ss", duration (minutes)}]}. 409 carries
     * {"message"} about a conflict.
     */
    private class CreateAppointmentAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject object = new JSONObject();
                // client cannot be null here, because save checks it before this task is started.
                object.put("clientId", client.id);
                // The note is sent only when it is not empty.
                if (!TextUtils.isEmpty(noteEdit.getText()))
                    object.put("internalNote", String.valueOf(noteEdit.getText()));
                JSONArray items = new JSONArray();
                for (AppointmentService service : arrayAppointments) {
                    JSONObject item = new JSONObject();
                    item.put("serviceId", service.serviceId);
                    item.put("timePriceId", service.priceId);
                    item.put("staffId", service.staffId);
                    // toIntFormat returns a string; it is sent as a number.
                    item.put("dayOfYear", Integer.parseInt(service.date.toIntFormat()));
                    item.put("dayOfWeek", service.date.GetDayOfWeek());
                    item.put("startTime", Operations.getTimeFormat(service.startTime));
                    item.put("duration", Operations.getMinuteDuration(service.duration));
                    items.put(item);
                }
                object.put("items", items);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                request = new Request.Builder()
                        .url(httpBase.apiCreateAppointment)
                        .post(body)
                        .build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // A 409 body is kept for the conflict message; every other failure returns null.
                if (response.isSuccessful() || response.code() == 409)
                    return response.body().string();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Dismissed first, so every branch below, the catch included, ends with the dialog
            // closed.
            dialogSendInformation.dismiss();
            try {
                if (response != null && response.isSuccessful() && result != null) {
                    goToAppointments();
                } else if (response != null && response.code() == 409) {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result));
                    // isNull is true for a missing key as well, so both cases fall back to
                    // text_conflict_time.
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

    /**
     * Loads the client list once for the search (apiClientList), as NewSale does.
     */
    private class ClientsAsync extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiClientList)
                        .get()
                        .build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            progressClient.setVisibility(View.GONE);
            try {
                if (response != null && response.isSuccessful() && result != null) {
                    // Expects {"items": [...]}, each with an integer "id". A bad entry ends the
                    // loop silently and keeps the clients read so far.
                    JSONArray jsonArray = new JSONObject(String.valueOf(result)).getJSONArray("items");
                    contacts.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dt = jsonArray.getJSONObject(i);
                        ClientService clientService = new ClientService();
                        clientService.id = dt.getInt("id");
                        if (!dt.isNull("fullName"))
                            clientService.fullName = dt.getString("fullName");
                        if (dt.has("mobilePhone") && !dt.isNull("mobilePhone"))
                            clientService.mobilePhone = dt.getString("mobilePhone");
                        if (dt.has("imageUrl") && !dt.isNull("imageUrl"))
                            clientService.imageUrl = dt.getString("imageUrl");
                        contacts.add(clientService);
                    }
                    // The search is run again so text typed while loading is matched.
                    searchClient();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private class ClientAdapter extends ArrayAdapter<ClientService> {

        ClientAdapter() {
            // Backed by arraySearch itself, so notifyDataSetChanged after it is refilled is
            // enough.
            super(getActivity(), R.layout.row_set_appointment_client, arraySearch);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Recycled rows are reused, and both fields are set every time so no stale text
            // remains.
            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_set_appointment_client, parent, false);
            TextView txtName = convertView.findViewById(R.id.txtName);
            TextView txtPhone = convertView.findViewById(R.id.txtPhone);
            txtName.setTypeface(Operations.sans);
            txtPhone.setTypeface(Operations.sans);
            ClientService model = arraySearch.get(position);
            txtName.setText(model.fullName != null ? Operations.ReplaceNumEnToFa(model.fullName) : "");
            txtPhone.setText(model.mobilePhone != null ? Operations.ReplaceNumEnToFa(model.mobilePhone) : "");
            return convertView;
        }
    }
}
