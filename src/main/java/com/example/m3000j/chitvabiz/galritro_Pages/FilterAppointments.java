/*
 * Lets the user pick which staff members and which appointment statuses to filter appointments by,
 * then opens the Appointments fragment with the chosen ids. onCreateView reads the incoming
 * selection from the arguments, builds a fixed list of nine statuses and sets up both lists. After
 * a 400 ms delay it fetches the staff list in GetStaffListAsync. On success the parsed staff are
 * applied first with defaults and then with the passed selection. The fragment and both adapters
 * share the same list objects and the two select-all labels, whose icon text is the only record of
 * the select-all state.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.Staff;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own header, apply, default, select-all and retry views, and
 * hosts both list adapters as inner classes so they can reach its icons, labels and resources.
 */
public class FilterAppointments extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; findView looks up every widget from it, so it must be
     * set first.
     */
    View view;
    /**
     * Parent container passed to Operations.addFragment when the filter is applied.
     */
    ViewGroup container;
    /**
     * Day taken from the arguments and passed on unchanged to Appointments; it stays null when the
     * arguments hold none.
     */
    Operations.YearMonthDate currentDay;

    TextView back;
    RecyclerView recyclerView;
    RecyclerView recyclerViewStatus;
    /**
     * Select-all label for staff; its text is ICON_CHECK when every staff row is selected and
     * ICON_NOT_CHECK otherwise, and onClick reads that text to decide which way to toggle.
     */
    TextView checkBoxSelectAll;
    /**
     * Select-all label for statuses, kept the same way as checkBoxSelectAll.
     */
    TextView checkBoxStatusSelectAll;
    LinearLayout lnrSelectAllStaff;
    LinearLayout lnrSelectAllStatus;
    Button apply;
    CardView cardApplyDefault;

    AdapterStaff adapterStaff;
    AdapterStatus adapterStatus;

    /**
     * The same list object is handed to adapterStaff, so it is cleared and refilled in place
     * rather than replaced; a new list here would leave the adapter showing the old one.
     */
    ArrayList<Staff> arrayStaff = new ArrayList<>();
    ArrayList<Status> arrayStatus = new ArrayList<>();
    /**
     * Staff ids selected on a previous visit; empty means no prior choice, which setFilterValue
     * treats as all staff.
     */
    ArrayList<Integer> staffIds = new ArrayList<>();
    /**
     * Status codes selected on a previous visit; when empty, setFilterValue falls back to
     * defaultStatusList.
     */
    ArrayList<Integer> statusList = new ArrayList<>();
    ArrayList<Integer> defaultStatusList = new ArrayList<>();

    /**
     * Icon strings loaded from resources in initValue; labels and rows are compared against them
     * with equals, so both must be loaded before any click or bind.
     */
    private String ICON_CHECK;
    private String ICON_NOT_CHECK;

    LinearLayout loadingProgress;
    LinearLayout Error;
    CardView tryAgain;


    /**
     * One row of the status list: a status code, its display name and whether the row is ticked.
     */
    public class Status {
        boolean isSelected;
        int status;
        String name;
    }

    private void findView() {

        back = view.findViewById(R.id.back);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        checkBoxSelectAll = view.findViewById(R.id.checkBoxSelectAll);
        checkBoxStatusSelectAll = view.findViewById(R.id.checkBoxStatusSelectAll);
        lnrSelectAllStaff = view.findViewById(R.id.lnrSelectAllStaff);
        lnrSelectAllStatus = view.findViewById(R.id.lnrSelectAllStatus);
        cardApplyDefault = view.findViewById(R.id.cardApplyDefault);
        apply = view.findViewById(R.id.buttonApply);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        tryAgain = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);
    }

    /**
     * Must run after findView, because it attaches listeners to the views found there. Each
     * argument list replaces the empty default only when present, so the three list fields are
     * never null afterwards.
     */
    private void initValue() {
        ICON_CHECK = getResources().getString(R.string.icon_confirm);
        ICON_NOT_CHECK = getResources().getString(R.string.icon_circle);

        back.setOnClickListener(this);
        cardApplyDefault.setOnClickListener(this);
        lnrSelectAllStaff.setOnClickListener(this);
        lnrSelectAllStatus.setOnClickListener(this);
        apply.setOnClickListener(this);
        tryAgain.setOnClickListener(this);

        if (getArguments() != null) {
            if (getArguments().getIntegerArrayList("staffIds") != null)
                staffIds = getArguments().getIntegerArrayList("staffIds");
            if (getArguments().getIntegerArrayList("statusList") != null)
                statusList = getArguments().getIntegerArrayList("statusList");
            if (getArguments().getIntegerArrayList("defaultStatusList") != null)
                defaultStatusList = getArguments().getIntegerArrayList("defaultStatusList");
            if (getArguments().getParcelable("currentDay") != null)
                currentDay = getArguments().getParcelable("currentDay");
        }
    }

    /**
     * Fills arrayStatus with nine fixed status codes in display order, all unselected, each named
     * through Operations.getStatusName. Clearing first keeps the list at exactly nine rows if this
     * runs again on a recreated view.
     */
    private void initStatus(){

        arrayStatus.clear();
        Status status1 = new Status();
        status1.isSelected = false;
        status1.status = 4;
        status1.name = Operations.getStatusName(status1.status, getActivity());
        arrayStatus.add(status1);

        Status status2 = new Status();
        status2.isSelected = false;
        status2.status = 5;
        status2.name = Operations.getStatusName(status2.status, getActivity());
        arrayStatus.add(status2);

        Status status3 = new Status();
        status3.isSelected = false;
        status3.status = 8;
        status3.name = Operations.getStatusName(status3.status, getActivity());
        arrayStatus.add(status3);

        Status status4 = new Status();
        status4.isSelected = false;
        status4.status = 2;
        status4.name = Operations.getStatusName(status4.status, getActivity());
        arrayStatus.add(status4);

        Status status5 = new Status();
        status5.isSelected = false;
        status5.status = 9;
        status5.name = Operations.getStatusName(status5.status, getActivity());
        arrayStatus.add(status5);

        Status status6 = new Status();
        status6.isSelected = false;
        status6.status = 7;
        status6.name = Operations.getStatusName(status6.status, getActivity());
        arrayStatus.add(status6);

        Status status7 = new Status();
        status7.isSelected = false;
        status7.status = 6;
        status7.name = Operations.getStatusName(status7.status, getActivity());
        arrayStatus.add(status7);

        Status status8 = new Status();
        status8.isSelected = false;
        status8.status = 1;
        status8.name = Operations.getStatusName(status8.status, getActivity());
        arrayStatus.add(status8);

        Status status9 = new Status();
        status9.isSelected = false;
        status9.status = 10;
        status9.name = Operations.getStatusName(status9.status, getActivity());
        arrayStatus.add(status9);
    }
    /**
     * The adapter keeps a reference to arrayStaff, which is still empty here; rows appear once
     * GetStaffListAsync fills the list and notifies the adapter.
     */
    private void initRecyclerStaff() {

        adapterStaff = new AdapterStaff(getContext(), arrayStaff);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterStaff);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void initRecyclerStatus() {

        adapterStatus = new AdapterStatus(getContext(), arrayStatus);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewStatus.setLayoutManager(horizontalLayoutManager);
        recyclerViewStatus.setItemAnimator(new DefaultItemAnimator());
        recyclerViewStatus.setAdapter(adapterStatus);
        recyclerViewStatus.setNestedScrollingEnabled(false);
    }

    /**
     * The call order matters: views are found before listeners are attached, and both adapters
     * exist before getStaffList, since the fetch result calls adapterStaff, defaultFilterValue and
     * setFilterValue.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.filter_appointments, container, false);
        this.container = container;
        findView();
        initValue();
        initStatus();
        initRecyclerStaff();
        initRecyclerStatus();
        getStaffList();

        return view;
    }

    /**
     * Waits 400 ms, then starts the staff request on the thread-pool executor if connected. When
     * offline it shows the loading indicator (hideError) for one second before showing the error
     * panel, so a retry tap gives visible feedback. The tryAgain button re-enters here.
     */
    private void getStaffList() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity()))
                    new GetStaffListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
        },400);
    }

    /**
     * Resets both lists to the default filter. Setting the staff label to ICON_NOT_CHECK and then
     * simulating a click makes onClick flip it to ICON_CHECK and select every staff row. Setting
     * the status label to ICON_CHECK and clicking deselects every status. For example, with
     * defaultStatusList [4, 5], rows 4 and 5 become selected and the label stays unchecked because
     * seven rows are not.
     */
    private void defaultFilterValue() {

        // Select all staff (the click toggles the unchecked box)
        checkBoxSelectAll.setText(ICON_NOT_CHECK);
        checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
        lnrSelectAllStaff.callOnClick();

        // Deselect all statuses (the click toggles the checked box)
        checkBoxStatusSelectAll.setText(ICON_CHECK);
        checkBoxStatusSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));
        lnrSelectAllStatus.callOnClick();

        // Codes in defaultStatusList that match none of the nine rows are ignored, and a repeated
        // code just sets the same row again. The Integer unboxes, so the comparison is by value.
        for (int i = 0; i < defaultStatusList.size(); i++) {
            for (int j = 0; j < arrayStatus.size(); j++) {
                if (arrayStatus.get(j).status == defaultStatusList.get(i)) {
                    arrayStatus.get(j).isSelected = true;
                    break;
                }
            }
        }
        adapterStatus.notifyDataSetChanged();
        // Resyncs the status select-all label after the loops set isSelected directly.
        adapterStatus.isCheckAll();
    }

    /**
     * Applies the selection passed in the arguments on top of the defaults; called right after
     * defaultFilterValue when the staff list arrives, so what it sets wins.
     */
    private void setFilterValue() {

        // Deselect all statuses, then select the given or default ones
        checkBoxStatusSelectAll.setText(ICON_CHECK);
        checkBoxStatusSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));
        // Simulated click on a checked label: clears every status before the chosen ones are set.
        lnrSelectAllStatus.callOnClick();

        // A non-empty statusList from a previous visit is used; otherwise the defaults are applied
        // again.
        if (!statusList.isEmpty()) {
            for (int i = 0; i < statusList.size(); i++) {
                for (int j = 0; j < arrayStatus.size(); j++) {
                    if (arrayStatus.get(j).status == statusList.get(i)) {
                        arrayStatus.get(j).isSelected = true;
                        break;
                    }
                }
            }
            adapterStatus.notifyDataSetChanged();
        } else {
            for (int i = 0; i < defaultStatusList.size(); i++) {
                for (int j = 0; j < arrayStatus.size(); j++) {
                    if (arrayStatus.get(j).status == defaultStatusList.get(i)) {
                        arrayStatus.get(j).isSelected = true;
                        break;
                    }
                }
            }
            adapterStatus.notifyDataSetChanged();
        }
        adapterStatus.isCheckAll();


        // Deselect all staff, then select the given ones
        checkBoxSelectAll.setText(ICON_CHECK);
        checkBoxSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));
        // Same trick for staff: every staff row is cleared before matching ids are selected.
        lnrSelectAllStaff.callOnClick();


        // Ids not found among the fetched staff are skipped. If none match, no staff stays
        // selected and applying will show the one-staff toast.
        if (!staffIds.isEmpty()) {
            for (int i = 0; i < staffIds.size(); i++) {
                for (int j = 0; j < arrayStaff.size(); j++) {
                    if (arrayStaff.get(j).id == staffIds.get(i)) {
                        arrayStaff.get(j).isSelected = true;
                        break;
                    }
                }
            }
            adapterStaff.notifyDataSetChanged();
        } else {
            // No staff given: select all staff
            checkBoxSelectAll.setText(ICON_NOT_CHECK);
            checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
            lnrSelectAllStaff.callOnClick();
        }
        // Sets the staff label to checked only if every row ended up selected, e.g. when staffIds
        // named all fetched staff.
        adapterStaff.isCheckAll();
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; every view registered in initValue is handled here.
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(FilterAppointments.this);
                break;
            case R.id.buttonApply:
                gotoAppointmentsFrag();
                break;
            case R.id.cardApplyDefault:
                defaultFilterValue();
                break;
            case R.id.lnrSelectAllStatus:
                // The label text decides the direction: unchecked selects every row, anything else
                // clears every row. The other methods depend on this when they set the text before
                // callOnClick.
                if (checkBoxStatusSelectAll.getText().equals(ICON_NOT_CHECK)) {
                    checkBoxStatusSelectAll.setText(ICON_CHECK);
                    checkBoxStatusSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    for (int i = 0; i < arrayStatus.size(); i++) {
                        arrayStatus.get(i).isSelected = true;
                    }
                } else {
                    checkBoxStatusSelectAll.setText(ICON_NOT_CHECK);
                    checkBoxStatusSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                    for (int i = 0; i < arrayStatus.size(); i++) {
                        arrayStatus.get(i).isSelected = false;
                    }
                }
                adapterStatus.notifyDataSetChanged();
                break;
            case R.id.lnrSelectAllStaff:
                // Same toggle for the staff list, driven by the staff label's text.
                if (checkBoxSelectAll.getText().equals(ICON_NOT_CHECK)) {
                    checkBoxSelectAll.setText(ICON_CHECK);
                    checkBoxSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));
                    for (int i = 0; i < arrayStaff.size(); i++) {
                        arrayStaff.get(i).isSelected = true;
                    }
                } else {
                    checkBoxSelectAll.setText(ICON_NOT_CHECK);
                    checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                    for (int i = 0; i < arrayStaff.size(); i++) {
                        arrayStaff.get(i).isSelected = false;
                    }
                }
                adapterStaff.notifyDataSetChanged();
                break;
            case R.id.tryAgain:
                getStaffList();
                break;
        }
    }

    /**
     * Builds the result bundle and opens Appointments. At least one staff member and one status
     * must be selected; otherwise a toast is shown and nothing is opened.
     */
    private void gotoAppointmentsFrag() {

        ArrayList<Integer> selectedStaffIds = new ArrayList<>();
        for (int i = 0; i < arrayStaff.size(); i++) {
            if (arrayStaff.get(i).isSelected)
                selectedStaffIds.add(arrayStaff.get(i).id);
        }
        if (selectedStaffIds.isEmpty()) {
            Toast.makeText(getActivity(), R.string.one_staff_should_be_select, Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<Integer> selectedStatusIds = new ArrayList<>();
        for (int i = 0; i < arrayStatus.size(); i++) {
            if (arrayStatus.get(i).isSelected)
                selectedStatusIds.add(arrayStatus.get(i).status);
        }
        if (selectedStatusIds.isEmpty()) {
            Toast.makeText(getActivity(), R.string.one_status_should_be_select, Toast.LENGTH_LONG).show();
            return;
        }

        Bundle bundle = new Bundle();
        // An empty staff list means all staff
        if (selectedStaffIds.size() == arrayStaff.size())
            selectedStaffIds.clear();
        bundle.putIntegerArrayList("staffIds", selectedStaffIds);
        bundle.putIntegerArrayList("statusList", selectedStatusIds);
        // Marks the bundle as coming from this filter screen.
        bundle.putBoolean("isFromFilter", true);
        if (currentDay != null)
            bundle.putParcelable("currentDay", currentDay);
        // Appointments receives the container kept from onCreateView along with the bundle.
        Operations.addFragment(FilterAppointments.this, new Appointments(), container, Operations.Appointments, bundle);
    }

    /**
     * Shows fetched staff with avatar, name and a tick icon, reusing the contact row layout with
     * phone and divider hidden.
     */
    public class AdapterStaff extends RecyclerView.Adapter<AdapterStaff.MyViewHolder> {

        private List<Staff> arrayStaff;
        private Context context;

        public AdapterStaff(Context context, List<Staff> arrayStaff) {
            this.context = context;
            this.arrayStaff = arrayStaff;
        }


        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.adapter_import_contact, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            // Rows are recycled, so visibility, text and colour are set on every bind rather than
            // once.
            holder.viewDevider.setVisibility(View.GONE);
            holder.txtPhone.setVisibility(View.GONE);
            holder.txtName.setText(arrayStaff.get(position).name);

            holder.check_box.setVisibility(View.VISIBLE);
            holder.check_box.setText(arrayStaff.get(position).isSelected ? ICON_CHECK : ICON_NOT_CHECK);
            holder.check_box.setTextColor(arrayStaff.get(position).isSelected ? getResources().getColor(R.color.themeGreenDark) :
                    getResources().getColor(R.color.gray_2));

            // Loads the avatar with Glide; the avatar drawable shows while loading and when
            // loading fails.
            GlideApp.with(holder.image.getContext()).load(arrayStaff.get(position).url)
                    .error(R.drawable.avatar)
                    .placeholder(R.drawable.avatar)
                    .into(holder.image);

            // Toggles this row. Deselecting always clears the select-all label directly, since at
            // least one row is now unselected. Selecting has to rescan with isCheckAll, because
            // this may have been the last unselected row. The whole list is then rebound.
            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (arrayStaff.get(position).isSelected) {
                        arrayStaff.get(position).isSelected = false;
                        checkBoxSelectAll.setText(ICON_NOT_CHECK);
                        checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                    } else {
                        arrayStaff.get(position).isSelected = true;
                        isCheckAll();
                    }
                    adapterStaff.notifyDataSetChanged();
                }
            });

        }

        /**
         * Sets the staff select-all label from the rows: ICON_NOT_CHECK as soon as one unselected
         * row is found, ICON_CHECK otherwise. An empty list leaves the loop unrun and yields
         * ICON_CHECK.
         */
        public void isCheckAll(){
            for (Staff staff1: arrayStaff) {
                if (!staff1.isSelected) {
                    checkBoxSelectAll.setText(ICON_NOT_CHECK);
                    checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                    return;
                }
            }
            checkBoxSelectAll.setText(ICON_CHECK);
            checkBoxSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));
        }

        @Override
        public int getItemCount() {
            // Reads the shared arrayStaff, so its size follows the fragment's clear and refill in
            // GetStaffListAsync.
            return arrayStaff.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            CircleImageView image;
            TextView txtName;
            LinearLayout lnrRoot;
            TextView txtPhone;
            TextView check_box;
            View viewDevider;


            public MyViewHolder(@NonNull final View itemView) {
                super(itemView);

                lnrRoot = itemView.findViewById(R.id.lnrRoot);
                txtName = itemView.findViewById(R.id.txtName);
                txtPhone = itemView.findViewById(R.id.txtPhone);
                check_box = itemView.findViewById(R.id.check_box);
                viewDevider = itemView.findViewById(R.id.viewDevider);
                image = itemView.findViewById(R.id.circleContact);
            }
        }
    }

    /**
     * Shows the nine fixed statuses in the same row layout as staff, with avatar, phone and
     * divider hidden, and the same tick toggling.
     */
    public class AdapterStatus extends RecyclerView.Adapter<AdapterStatus.MyViewHolder> {

        private List<Status> arrayStatus;
        private Context context;

        public AdapterStatus(Context context, List<Status> arrayStaff) {
            this.context = context;
            this.arrayStatus = arrayStaff;
        }


        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.adapter_import_contact, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            holder.viewDevider.setVisibility(View.GONE);
            holder.check_box.setVisibility(View.VISIBLE);
            holder.circleContact.setVisibility(View.GONE);
            holder.txtPhone.setVisibility(View.GONE);

            holder.txtName.setText(arrayStatus.get(position).name);

            holder.check_box.setText(arrayStatus.get(position).isSelected ? ICON_CHECK : ICON_NOT_CHECK);
            holder.check_box.setTextColor(arrayStatus.get(position).isSelected ? getResources().getColor(R.color.themeGreenDark) :
                    getResources().getColor(R.color.gray_2));

            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the staff row toggle: deselecting clears the status select-all
                    // label, selecting rescans through isCheckAll.
                    if (arrayStatus.get(position).isSelected) {
                        arrayStatus.get(position).isSelected = false;
                        checkBoxStatusSelectAll.setText(ICON_NOT_CHECK);
                        checkBoxStatusSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                    } else {
                        arrayStatus.get(position).isSelected = true;
                        isCheckAll();
                    }
                    adapterStatus.notifyDataSetChanged();
                }
            });
        }

        /**
         * Sets the status select-all label from the rows, the same way AdapterStaff.isCheckAll
         * does for staff.
         */
        public void isCheckAll(){
            for (Status status1: arrayStatus) {
                if (!status1.isSelected) {
                    checkBoxStatusSelectAll.setText(ICON_NOT_CHECK);
                    checkBoxStatusSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                    return;
                }
            }
            checkBoxStatusSelectAll.setText(ICON_CHECK);
            checkBoxStatusSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));
        }

        @Override
        public int getItemCount() {
            return arrayStatus.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView txtName;
            LinearLayout lnrRoot;
            TextView txtPhone;
            TextView check_box;
            View viewDevider;
            CircleImageView circleContact;

            public MyViewHolder(@NonNull final View itemView) {
                super(itemView);

                lnrRoot = itemView.findViewById(R.id.lnrRoot);
                txtName = itemView.findViewById(R.id.txtName);
                txtPhone = itemView.findViewById(R.id.txtPhone);
                check_box = itemView.findViewById(R.id.check_box);
                circleContact = itemView.findViewById(R.id.circleContact);
                viewDevider = itemView.findViewById(R.id.viewDevider);
            }
        }
    }

    /**
     * Fetches the staff list over HTTP. onPreExecute builds the request and shows progress,
     * doInBackground runs the call off the main thread, and onPostExecute parses the result and
     * applies the filters on the main thread.
     */
    private class GetStaffListAsync extends AsyncTask {
        HttpBase httpBase;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception while building the client or request is swallowed, leaving httpBase or
            // request unset.
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetStaff)
                        .get()
                        .build();
                hideError();
            } catch (Exception ignored) {
            }
        }

        /**
         * Kept as fields so onPostExecute can tell a missing response (network failure) from a
         * response that was not successful.
         */
        Request request;
        Response response;

        @Override
        protected Object doInBackground(Object[] objects) {

            // Returns the body text only for a successful response; the body is read here so the
            // main thread does no I/O. An exception or an unsuccessful status returns null.
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // Any response other than a successful one with a body shows the error panel, and so
            // does a parsing exception, such as a missing "items" array.
            try {
                if (response != null) {
                    if (response.isSuccessful() && object != null) {
                        // The apply button is made visible only after a successful load.
                        apply.setVisibility(View.VISIBLE);
                        arrayStaff.clear();

                        JSONObject mainObject = new JSONObject(String.valueOf(object));
                        JSONArray jArray = mainObject.getJSONArray("items");

                        for (int i = 0; i < jArray.length(); i++) {
                            Staff staff = new Staff();
                            JSONObject item = jArray.getJSONObject(i);
                            // Each field is copied only when present and not null; absent ones
                            // keep whatever Staff sets by default.
                            if (!item.isNull("id"))
                                staff.id = item.getInt("id");
                            if (!item.isNull("imageUrl"))
                                staff.url = item.getString("imageUrl");
                            if (!item.isNull("fullName"))
                                staff.name = item.getString("fullName");
                            if (!item.isNull("jobTitle"))
                                staff.jobTitle = item.getString("jobTitle");
                            if (!item.isNull("level"))
                                staff.level = item.getInt("level");
                            if (!item.isNull("userName"))
                                staff.userName = item.getString("userName");
                            if (!item.isNull("phoneNumber"))
                                staff.phoneNumber = item.getString("phoneNumber");
                            if (!item.isNull("visibleToCustomers"))
                                staff.visibleToCustomers = item.getBoolean("visibleToCustomers");
                            arrayStaff.add(staff);
                        }

                        // Defaults are applied before the passed selection, so setFilterValue
                        // overrides them; the loading panel is hidden only after both are done.
                        adapterStaff.notifyDataSetChanged();
                        defaultFilterValue();
                        setFilterValue();
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);

                    } else showError();
                } else showError();
            } catch (Exception exception) {
                showError();
            }
        }
    }

    /**
     * Replaces the loading indicator with the error panel, which holds the tryAgain button.
     */
    private void showError(){
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading indicator in place of the error panel, used while a request is pending or
     * while waiting before showing the offline error.
     */
    private void hideError(){
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

}
