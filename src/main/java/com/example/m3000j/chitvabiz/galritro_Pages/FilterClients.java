/*
 * Lets the user pick one of seven client filters from a list, then opens a client list or an
 * invite screen with the chosen filter. A FilterModel arrives as the "filterModel" argument or is
 * built with defaults. Each row's description text is composed from the model's values, and the
 * row whose index equals the model's type starts checked. Tapping a row, or a row's detail icon,
 * writes that row's index into the shared model as its type; the icon also opens a details screen,
 * and the OK button forwards the model. Which screen is opened depends on the tag this fragment
 * was added under.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendar;
import com.example.m3000j.chitvabiz.galritro_Model.FilterModel;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Handles clicks for the back and OK buttons itself; row taps are handled inside the adapter.
 */
public class FilterClients extends Fragment implements View.OnClickListener {
    TextView back;
    View view;
    RecyclerView recyclerView;
    Button btnOk;
    /**
     * Rows shown by the adapter; the adapter is given this same list, so checked flags it changes
     * are the ones stored here.
     */
    ArrayList<Model> list;
    AdapterFilter adapterFilter;
    /**
     * The filter being edited; adapter listeners write its type directly, and both navigation
     * methods pass it on in a bundle.
     */
    FilterModel filterModel;
    /**
     * Parent container from onCreateView, kept so later navigation can add fragments into it.
     */
    ViewGroup container;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_filter_clients, container, false);
        this.container = container;
        // Order matters: views must be found before initValue attaches listeners, and filterModel
        // and list must exist before initList reads and fills them.
        findView();
        initValue();
        initList();
        return view;
    }

    private void findView() {
        back = view.findViewById(R.id.back);
        recyclerView = view.findViewById(R.id.recyclerView);
        btnOk = view.findViewById(R.id.btnOk);
    }

    private void initValue() {
        // Any arguments bundle is treated as carrying the model, so a filter handed in replaces
        // the defaults; only a fragment with no arguments gets fresh defaults.
        if (getArguments() != null) {
            filterModel = getArguments().getParcelable("filterModel");
        } else {
            filterModel = new FilterModel();
            initFilters();
        }
        back.setOnClickListener(this);
        // A new list each time the view is created, so initList appends its seven rows to an empty
        // list.
        list = new ArrayList<>();
        btnOk.setOnClickListener(this);
    }

    private void initFilters() {
        Calendar calendar = new GregorianCalendar();
        PersianCalendar persianEndDate=new PersianCalendar();
        // Today's Gregorian year, zero-based Calendar month and day are passed to the
        // PersianCalendar's set as they stand.
        persianEndDate.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        Calendar oneWeekAgoCalendar=new GregorianCalendar();
        // Subtracting seven days through Calendar rolls over month and year boundaries; for
        // example, the 3rd of a month becomes a date late in the previous month.
        oneWeekAgoCalendar.add(Calendar.DAY_OF_MONTH,-7);
        PersianCalendar persianStartDate=new PersianCalendar();
        persianStartDate.set(oneWeekAgoCalendar.get(Calendar.YEAR),oneWeekAgoCalendar.get(Calendar.MONTH),oneWeekAgoCalendar.get(Calendar.DAY_OF_MONTH));


        // Defaults used only when no "filterModel" argument arrives: type 0 and a window covering
        // the last seven days. setStartDate receives the date seven days back and setEndDate
        // receives today's date.
        filterModel
                .setType(0)
                .setDayRecently(Operations.filter_day_recently)
                .setLeast_day_appointment(Operations.filter_least_day_appointment)
                .setLeast_month_appointment(Operations.filter_least_month_appointment)
                .setMonth_no_appointment(Operations.filter_month_no_appointment)
                .setYear_no_appointment(Operations.filter_year_no_appointment)
                .setStartDate(persianStartDate)
                .setEndDate(persianEndDate)
                .setDay_near_birthday(Operations.filter_day_near_birthday)
                .setWeek_near_birthday(Operations.filter_week_near_birthday)
                .setService(Operations.filter_service)
                .setStatus(Operations.filter_status)
        ;
    }
    private void initList() {
        // Names are read by index, so the string array must hold at least seven entries.
        String[] arrFilterName = getResources().getStringArray(R.array.arrayFiltersName);
        // Each row's index equals its id and the filter type it stands for. Row 3 shows months
        // when that count is non-zero and years otherwise, so months 0 and years 1 give the year
        // wording; row 5 does the same with weeks and days. Row 4 appends the date range only when
        // a start date is set, reading the end date with it.
        Model[] models = {
                new Model(0, arrFilterName[0], null, false),
                new Model(1, arrFilterName[1]
                        , getResources().getString(R.string.text_client_that) + " " + filterModel.getDayRecently() + " " + getResources().getString(R.string.text_day_sign_up), false)
                ,
                new Model(2, arrFilterName[2], getResources().getString(R.string.text_client_at_least) + " " + filterModel.getLeast_day_appointment() + " " + getResources().getString(R.string.text_time_in) + " " + filterModel.getLeast_month_appointment() + " " + getResources().getString(R.string.text_meeting), false)
                ,
                new Model(3, arrFilterName[3], getResources().getString(R.string.text_client_that) + " " + (filterModel.getMonth_no_appointment() != 0 ? filterModel.getMonth_no_appointment() + " " + getResources().getString(R.string.text_month) : filterModel.getYear_no_appointment() + " " + getResources().getString(R.string.text_year)) + "  " + getResources().getString(R.string.text_no_meeting), false)
                ,
                new Model(4, arrFilterName[4], getResources().getString(R.string.text_any_appointment)
                        + (filterModel.getStartDate() != null ? " " + getResources().getString(R.string.text_between) + " " + filterModel.getStartDate().getPersianYear() + "/" + filterModel.getStartDate().getPersianMonth() + "/" + filterModel.getStartDate().getPersianDay() + " " + getResources().getString(R.string.text_and) + " " + filterModel.getEndDate().getPersianYear() + "/" + filterModel.getEndDate().getPersianMonth() + "/" + filterModel.getEndDate().getPersianDay() : "")
                        , false)
                ,
                new Model(5, arrFilterName[5]
                        , getResources().getString(R.string.text_clients) + " " + (filterModel.getWeek_near_birthday() != 0 ? filterModel.getWeek_near_birthday() + " " + getResources().getString(R.string.text_week) : filterModel.getDay_near_birthday() + " " + getResources().getString(R.string.text_day)) + " " + getResources().getString(R.string.text_near_birthday)
                        , false)
                ,
                new Model(6, arrFilterName[6], getResources().getString(R.string.text_no_appointment), false)
        };

        // Checks the row whose index equals the stored type; a type outside 0 to 6 leaves every
        // row unchecked.
        for (int i = 0; i < models.length; i++) {
            if (filterModel.getType() == i) {
                models[i].isChecked = true;//set checked
            }
            list.add(models[i]);
        }

        // The adapter uses the activity as its context for inflating rows.
        adapterFilter = new AdapterFilter(getActivity(), list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapterFilter);

    }

    @Override
    public void onClick(View v) {
        // Only back and OK register this listener; any other id falls through without action.
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.btnOk:
                gotoClientsFrag();
                break;

        }
    }

    private void gotoDetailsFilterFrag() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("filterModel", filterModel);
        // Only the two known tags lead anywhere, and under any other tag nothing opens. The
        // details screen gets a tag matching the flow it belongs to.
        if (getTag().equals(Operations.Filters)){
            Operations.addFragment(this, new FilterClientDetails(), container, Operations.FiltersDetail, bundle);
        }else if (getTag().equals(Operations.FiltersInInviteClients)){
            Operations.addFragment(this, new FilterClientDetails(), container, Operations.FiltersDetailInInviteClients, bundle);
        }
    }

    private void gotoClientsFrag() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("filterModel", filterModel);
        // The plain filter flow opens the client list, while the invite flow opens InviteClients
        // under the marketing tag.
        if (getTag().equals(Operations.Filters)){
            Operations.addFragment(this, new Clients(), container, Operations.Clients, bundle);
        }else if (getTag().equals(Operations.FiltersInInviteClients)){
            Operations.addFragment(this, new InviteClients(), container, Operations.Marketing, bundle);
        }
    }



    /**
     * One filter row: id and name, an optional description, and whether it is the selected filter.
     */
    public class Model {
        public int id;
        public String name;
        public String desc;
        public boolean isChecked;

        public Model(int id, String name, String desc, boolean isChecked) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.isChecked = isChecked;
        }
    }

    /**
     * Inner class so it can read the fragment's filterModel and resources and call its navigation;
     * it turns row taps into the model's type.
     */
    public class AdapterFilter extends RecyclerView.Adapter<AdapterFilter.MyViewHolder> {
        private Context context;
        private ArrayList<Model> list;

        public AdapterFilter(Context context, ArrayList<Model> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.adapter_filters, viewGroup, false);
            return new AdapterFilter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder finalHolder, @SuppressLint("RecyclerView") final int position) {
            // The first and last rows never show the details icon, so only rows 1 to 5 can open
            // the details screen.
            finalHolder.detail_icon.setVisibility((position == 0 || position == list.size() - 1) ? View.GONE : View.VISIBLE);
            finalHolder.txtName.setText(list.get(position).name);
            // Row 0 always gets empty text; other descriptions go through
            // Operations.ReplaceNumEnToFa. A null description hides the view, which applies to row
            // 0.
            finalHolder.txtDesc.setText(position == 0 ? "" : Operations.ReplaceNumEnToFa(list.get(position).desc));
            finalHolder.txtDesc.setVisibility(list.get(position).desc == null ? View.GONE : View.VISIBLE);
            // Icon glyph and colour both follow isChecked, so a rebind alone redraws the
            // selection.
            finalHolder.check_box.setText(list.get(position).isChecked
                    ? getResources().getString(R.string.icon_confirm)
                    : getResources().getString(R.string.icon_circle));
            finalHolder.check_box.setTextColor(list.get(position).isChecked
                    ? getResources().getColor(R.color.themeGreenDark)
                    : getResources().getColor(R.color.gray_2));

            finalHolder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position becomes the filter type, matching the row's index in
                    // initList.
                    filterModel.setType(position);
                    setChecked(finalHolder, position);

                }
            });

            // The type is stored before navigating so the details screen receives the filter for
            // this row.
            finalHolder.detail_icon.setOnClickListener(v -> {
                filterModel.setType(position);
                gotoDetailsFilterFrag();
            });
        }

        /**
         * Clears every flag, sets only the tapped row's, then notifyDataSetChanged rebinds all
         * rows so each icon is redrawn from its flag; styling applied to the tapped holder inside
         * the loop is replaced by that rebind.
         */
        private void setChecked(MyViewHolder finalHolder, int position) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).isChecked = false;
                finalHolder.check_box.setText(getResources().getString(R.string.icon_circle));
                finalHolder.check_box.setTextColor(getResources().getColor(R.color.gray_2));
            }
            list.get(position).isChecked = true;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Caches each row's views once so binding does not look them up again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout lnrRoot;
            TextView txtName, txtDesc, detail_icon, check_box;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                lnrRoot = itemView.findViewById(R.id.lnrRoot);
                txtName = itemView.findViewById(R.id.txtName);
                txtDesc = itemView.findViewById(R.id.txtDesc);
                detail_icon = itemView.findViewById(R.id.detail_icon);
                check_box = itemView.findViewById(R.id.check_box);
            }
        }


    }
}
