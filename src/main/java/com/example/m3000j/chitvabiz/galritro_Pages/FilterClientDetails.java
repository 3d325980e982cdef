/*
 * Edits one client filter and sends it on. The fragment receives a FilterModel as the
 * "filterModel" argument, shows one of five input panels chosen by the model's type (1 to 5), and
 * fills every field from the model through ReplaceNumEnToFa. Tapping a row opens a picker dialog
 * that updates a label and either the model or a unit flag (isSelectMonth, isSelectWeek). Apply
 * runs checkValid, which writes the typed numbers into the same model. The model is then bundled
 * for a Clients or InviteClients fragment, chosen by this fragment's tag. findView must run before
 * initValue, because initValue reads every bound view.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.PersianDatePicker;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.TypePicker;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Model.FilterModel;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.ReplaceNumEnToFa;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.getStatusName;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.getStatusType;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.onBackPressedFragment;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.sans;
import static com.example.m3000j.chitvabiz.galritro_Operation.Operations.sans_medium;

/**
 * This fragment is itself the click listener for every row and button, so each tap goes through
 * the id switch in onClick.
 */
public class FilterClientDetails extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; findView looks up every child through it, so onCreateView sets
     * it first.
     */
    View view;
    TextView back , title , txtService  , txtTimePeriod , txtStatus , txtTimePeriod1 ,
            txtFromDate , txtToDate , txtFromDateSmall , txtToDateSmall , txtServiceSmall , txtStatusSmall , txtTimePeriodSmall , txtCategory ,
            txtTimePeriodSmall1;
    LinearLayout lnrStatus , lnrTimePeriod1 , lnrTimePeriod , lnrClientsWithBirthday ,lnrClientsByBookings , lnrSlippingAway , lnrMostLoyalClients , lnrNewClients ,
            lnrToDate , lnrFromDate , lnrService;
    AppCompatEditText registeredDays , leastVisit , lastMonth , forMonth , birthdayInNext;
    CardView cardApply;
    Button btnOk;
    /**
     * Labels for the no-appointment unit. In initValue and checkValid, index 0 means months and
     * index 1 means years.
     */
    String[] arrayTimePeriodNoAppoint;
    /**
     * Labels for the birthday unit. In initValue and checkValid, index 0 means days and index 1
     * means weeks; this is the reverse of the no-appointment array's zero slot.
     */
    String[] arrayTimePeriodBirthday;
    /**
     * Shared mutable model. initValue reads it, the dialogs and checkValid write into it, and
     * gotoClientsFrag passes it on.
     */
    FilterModel filterModel;
    /**
     * Unit choices for the single number boxes of type 3 (forMonth) and type 5 (birthdayInNext).
     * initValue sets them, the time-period dialog's OK changes them, and only checkValid reads
     * them.
     */
    boolean isSelectMonth , isSelectWeek;
    /**
     * Parent passed to onCreateView, kept so gotoClientsFrag can give it to
     * Operations.addFragment.
     */
    ViewGroup container;

    /**
     * Binds every view field from the inflated root. It needs view to be set, and it must come
     * before initValue, which uses these fields right away.
     */
    private void findView(){
        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        btnOk = view.findViewById(R.id.btnOk);
        txtCategory = view.findViewById(R.id.txtCategory);

        lnrNewClients = view.findViewById(R.id.lnrNewClients);
        registeredDays = view.findViewById(R.id.registeredDays);

        lnrMostLoyalClients = view.findViewById(R.id.lnrMostLoyalClients);
        leastVisit = view.findViewById(R.id.leastVisit);
        lastMonth = view.findViewById(R.id.lastMonth);

        lnrSlippingAway = view.findViewById(R.id.lnrSlippingAway);
        forMonth = view.findViewById(R.id.forMonth);

        txtTimePeriodSmall = view.findViewById(R.id.txtTimePeriodSmall);
        txtTimePeriod = view.findViewById(R.id.txtTimePeriod);

        lnrClientsByBookings = view.findViewById(R.id.lnrClientsByBookings);
        txtFromDateSmall = view.findViewById(R.id.txtFromDateSmall);
        txtFromDate = view.findViewById(R.id.txtFromDate);
        txtToDateSmall = view.findViewById(R.id.txtToDateSmall);
        txtToDate = view.findViewById(R.id.txtToDate);
        txtServiceSmall = view.findViewById(R.id.txtServiceSmall);
        txtService = view.findViewById(R.id.txtService);
        txtStatusSmall = view.findViewById(R.id.txtStatusSmall);
        txtStatus = view.findViewById(R.id.txtStatus);

        lnrClientsWithBirthday = view.findViewById(R.id.lnrClientsWithBirthday);
        txtTimePeriodSmall1 = view.findViewById(R.id.txtTimePeriodSmall1);
        txtTimePeriod1 = view.findViewById(R.id.txtTimePeriod1);
        birthdayInNext = view.findViewById(R.id.birthdayInNext);

        lnrTimePeriod = view.findViewById(R.id.lnrTimePeriod);
        lnrFromDate = view.findViewById(R.id.lnrFromDate);
        lnrToDate = view.findViewById(R.id.lnrToDate);
        lnrService = view.findViewById(R.id.lnrService);
        lnrStatus = view.findViewById(R.id.lnrStatus);
        lnrTimePeriod1 = view.findViewById(R.id.lnrTimePeriod1);
        cardApply = view.findViewById(R.id.cardApply);
    }

    /**
     * Precondition: the fragment must be created with a "filterModel" parcelable argument, because
     * the lines below use filterModel without a null check.
     */
    private void initValue(){
        if (getArguments() != null)
            filterModel = getArguments().getParcelable("filterModel");

        String[] arrayFilterName = getResources().getStringArray(R.array.arrayFiltersName);
        // The type is both an index into arrayFiltersName and the panel selector below. For
        // example, type 3 shows arrayFilterName[3] and the slipping-away panel.
        txtCategory.setText(arrayFilterName[filterModel.getType()]);

        arrayTimePeriodBirthday = getResources().getStringArray(R.array.arrayTimePeriodDay);
        arrayTimePeriodNoAppoint = getResources().getStringArray(R.array.arrayTimePeriodMonth);

        //hide all
        lnrNewClients.setVisibility(View.GONE);
        lnrMostLoyalClients.setVisibility(View.GONE);
        lnrSlippingAway.setVisibility(View.GONE);
        lnrClientsByBookings.setVisibility(View.GONE);
        lnrClientsWithBirthday.setVisibility(View.GONE);

        //show panel
        switch (filterModel.getType()){
            case 1:{
                lnrNewClients.setVisibility(View.VISIBLE);
                break;
            }
            case 2:{
                lnrMostLoyalClients.setVisibility(View.VISIBLE);
                break;
            }
            case 3:{
                lnrSlippingAway.setVisibility(View.VISIBLE);
                break;
            }
            case 4:{
                lnrClientsByBookings.setVisibility(View.VISIBLE);
                break;
            }
            case 5:{
                lnrClientsWithBirthday.setVisibility(View.VISIBLE);
                break;
            }
        }


        // All panels are filled, not only the visible one. Each number is turned to text and
        // passed through ReplaceNumEnToFa before display.
        registeredDays.setText(ReplaceNumEnToFa(String.valueOf(filterModel.getDayRecently())));
        leastVisit.setText(ReplaceNumEnToFa(String.valueOf(filterModel.getLeast_day_appointment())));
        lastMonth.setText(ReplaceNumEnToFa(String.valueOf(filterModel.getLeast_month_appointment())));

        // A nonzero month count wins over the year count. For example, month 0 and year 2 show 2.
        int noAtendTime = (filterModel.getMonth_no_appointment() != 0) ? filterModel.getMonth_no_appointment() :
                filterModel.getYear_no_appointment();
        forMonth.setText(ReplaceNumEnToFa(String.valueOf(noAtendTime)));

        // A nonzero week count wins over the day count. For example, week 3 and day 10 show 3.
        int timePeriodBirstday = (filterModel.getWeek_near_birthday() != 0) ? filterModel.getWeek_near_birthday() :
                filterModel.getDay_near_birthday();
        birthdayInNext.setText(ReplaceNumEnToFa(String.valueOf(timePeriodBirstday)));
        // Label indexes use the same tests as the numbers above, so the shown unit matches the
        // shown value. For example, month 0 and year 2 pick label index 1 (years).
        txtTimePeriod.setText(arrayTimePeriodNoAppoint[(filterModel.getMonth_no_appointment() != 0) ? 0 : 1]);
        txtTimePeriod1.setText(arrayTimePeriodBirthday[(filterModel.getWeek_near_birthday() != 0) ? 1 : 0]);
        // keep the selected units in line with what is shown
        isSelectMonth = filterModel.getMonth_no_appointment() != 0;
        isSelectWeek = filterModel.getWeek_near_birthday() != 0;

        // Service 0 means any service. Any other value n is one-based into Clients.services; for
        // example, 2 shows services.get(1).name. dialogService uses the same mapping.
        txtService.setText((filterModel.getService() == 0) ? getResources().getString(R.string.text_any_service) :
                Clients.services.get(filterModel.getService() - 1).name);

        // The status number is shown by name through getStatusName. dialogStatus uses the same
        // name to preselect its picker.
        txtStatus.setText(getStatusName(filterModel.getStatus(),getActivity()));

        // Dates are shown as Persian year/month/day. Both start and end dates are used here
        // without a null check, so the model must carry both.
        txtFromDate.setText(ReplaceNumEnToFa(filterModel.getStartDate().getPersianYear() + "/" +
                filterModel.getStartDate().getPersianMonth() + "/" + filterModel.getStartDate().getPersianDay()));
        txtToDate.setText(ReplaceNumEnToFa(filterModel.getEndDate().getPersianYear() + "/" +
                filterModel.getEndDate().getPersianMonth() + "/" + filterModel.getEndDate().getPersianDay()));

        // Every row and button listener points to this fragment's onClick.
        back.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        cardApply.setOnClickListener(this);

        lnrTimePeriod.setOnClickListener(this);
        lnrFromDate.setOnClickListener(this);
        lnrToDate.setOnClickListener(this);
        lnrService.setOnClickListener(this);
        lnrStatus.setOnClickListener(this);
        lnrTimePeriod1.setOnClickListener(this);
        cardApply.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, as Fragment.onCreateView expects. The
        // container is kept for the later fragment transaction.
        view = inflater.inflate(R.layout.fragment_filter_client_details,container,false);
        this.container = container;
        // The order matters: views must be bound before initValue fills them and sets their
        // listeners.
        findView();
        initValue();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. The from-date and to-date rows share dialogDate, with 1 for the
        // start date and 2 for the end date. cardApply and btnOk both run checkValid.
        switch (v.getId()){

            case R.id.back:{
                onBackPressedFragment(this);
                break;
            }
            case R.id.lnrService:{
                dialogService();
                break;
            }
            case R.id.lnrStatus:{
                dialogStatus();
                break;
            }
            case R.id.lnrTimePeriod:{
                dialogTimePeriod(arrayTimePeriodNoAppoint);
                break;
            }
            case R.id.lnrTimePeriod1:{
                dialogTimePeriod(arrayTimePeriodBirthday);
                break;
            }
            case R.id.lnrToDate:{
                dialogDate(2);
                break;
            }
            case R.id.lnrFromDate:{
                dialogDate(1);
                break;
            }
            case R.id.cardApply:
            case R.id.btnOk:{
                checkValid();
                break;
            }
        }
    }

    /**
     * Only the active type's inputs are checked. A blank or whitespace-only box ends the method
     * silently, without a message or navigation. Type 4 has no typed input, because its dates,
     * service and status were already stored by the dialogs. Types outside 1 to 5 do nothing.
     */
    private void checkValid(){
        getResources().getStringArray(R.array.arrayFiltersName);

        switch (filterModel.getType()){
            case 1:{
                // Type 1 needs registeredDays filled. Its number goes into dayRecently before
                // moving on.
                if (registeredDays.getText().toString().trim().length() != 0){
                    filterModel.setDayRecently(Integer.valueOf(registeredDays.getText().toString()));
                    filterOK();
                }
                break;
            }
            case 2:{
                // Type 2 needs both boxes filled. The visit count and the month window are stored
                // separately.
                if (leastVisit.getText().toString().trim().length() != 0
                        && lastMonth.getText().toString().trim().length() != 0){
                    filterModel.setLeast_day_appointment(Integer.valueOf(leastVisit.getText().toString()));
                    filterModel.setLeast_month_appointment(Integer.valueOf(lastMonth.getText().toString()));
                    filterOK();
                }
                break;
            }
            case 3:{
                if (forMonth.getText().toString().trim().length() == 0)
                    break;
                // One number goes to months or years depending on isSelectMonth, and the other
                // field is set to zero. This keeps initValue's nonzero test unambiguous. For
                // example, isSelectMonth false with text 2 gives year 2 and month 0.
                if (isSelectMonth){
                    filterModel.setMonth_no_appointment(Integer.valueOf(forMonth.getText().toString()));
                    filterModel.setYear_no_appointment(0);
                } else {
                    filterModel.setYear_no_appointment(Integer.valueOf(forMonth.getText().toString()));
                    filterModel.setMonth_no_appointment(0);
                }

                filterOK();
                break;
            }
            case 4:{
                filterOK();
                break;
            }
            case 5:{
                if (birthdayInNext.getText().toString().trim().length() == 0)
                    break;
                // This mirrors type 3 for birthdays. isSelectWeek sends the number to weeks and
                // sets days to zero; otherwise it goes to days and weeks become zero.
                if (isSelectWeek){
                    filterModel.setDay_near_birthday(0);
                    filterModel.setWeek_near_birthday(Integer.valueOf(birthdayInNext.getText().toString()));
                } else {
                    filterModel.setDay_near_birthday(Integer.valueOf(birthdayInNext.getText().toString()));
                    filterModel.setWeek_near_birthday(0);
                }

                filterOK();
                break;
            }
        }
    }

    /**
     * One picker dialog serves both unit choices. Java arrays do not override equals, so
     * array.equals compares references. The branch therefore relies on onClick passing the very
     * field arrays.
     */
    private void dialogTimePeriod(final String[] array){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_price_type_service);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // The back key closes the dialog, but a tap outside it does not.
        dialog.setCanceledOnTouchOutside(false);

        TextView titr = dialog.findViewById(R.id.titr);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok = dialog.findViewById(R.id.ok);
        RelativeLayout cancelbut = dialog.findViewById(R.id.cancelbut);
        RelativeLayout okbut = dialog.findViewById(R.id.okbut);
        final TypePicker type = dialog.findViewById(R.id.type);

        titr.setText(getResources().getString(R.string.text_time_period));

        // Picker positions run from 0 to array.length - 1 and match the label array's indexes.
        type.dayNumberPicker.setDisplayedValues(array);
        type.dayNumberPicker.setMaxValue(array.length - 1);
        if (array.equals(arrayTimePeriodNoAppoint)){
            // The preselection reads the model with the same index rules as initValue.
            type.dayNumberPicker.setValue((filterModel.getMonth_no_appointment() != 0) ? 0 : 1);
        } else {
            type.dayNumberPicker.setValue((filterModel.getWeek_near_birthday() != 0) ? 1 : 0);
        }

        cancel.setTypeface(sans);
        ok.setTypeface(sans_medium);
        titr.setTypeface(sans_medium);

        cancelbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        okbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only changes a label and a unit flag. The number itself is written into the
                // model later, by checkValid.
                if (array.equals(arrayTimePeriodNoAppoint)){
                    txtTimePeriod.setText(array[type.dayNumberPicker.getValue()]);
                    if (type.dayNumberPicker.getValue() == 0){
                        isSelectMonth = true;
                    } else {
                        isSelectMonth = false;
                    }
                } else {
                    txtTimePeriod1.setText(array[type.dayNumberPicker.getValue()]);
                    if (type.dayNumberPicker.getValue() == 0){
                        isSelectWeek = false;
                    } else {
                        isSelectWeek = true;
                    }
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * status 1 edits the start date and status 2 edits the end date. It picks the dialog title,
     * the preset date, and which model field OK writes.
     */
    private void dialogDate(final int status){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final PersianDatePicker datePicker = dialog.findViewById(R.id.datePicker);
        TextView titr = dialog.findViewById(R.id.titr);
        if (status == 1){
            titr.setText(getResources().getString(R.string.text_from_date));
        } else if (status == 2){
            titr.setText(getResources().getString(R.string.text_to_date));
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        RelativeLayout cancelbut = (RelativeLayout) dialog.findViewById(R.id.cancelbut);
        RelativeLayout okbut = (RelativeLayout) dialog.findViewById(R.id.okbut);

        // The picker opens on the stored date when one exists; otherwise it starts at its own
        // default.
        if (status == 1 && filterModel.getStartDate() != null){
            datePicker.setDisplayPersianDate(filterModel.getStartDate());
        }
        if (status == 2 && filterModel.getEndDate() != null){
            datePicker.setDisplayPersianDate(filterModel.getEndDate());
        }

        okbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picked Persian day, month and year are copied into a DateModel only to test
                // them against today.
                DateModel dateModel = new DateModel(datePicker.getDisplayPersianDate().getPersianDay(),
                        datePicker.getDisplayPersianDate().getPersianMonth(),
                        datePicker.getDisplayPersianDate().getPersianYear());

                if (status == 1){
                    // A date is accepted only if LessThanToday returns true. It is then stored in
                    // the model at once, before apply, and the dialog closes. Otherwise a toast is
                    // shown and the dialog stays open for another choice.
                    if (dateModel.LessThanToday()){
                        filterModel.setStartDate(datePicker.getDisplayPersianDate());
                        txtFromDate.setText(ReplaceNumEnToFa(filterModel.getStartDate().getPersianYear() + " / " +
                                filterModel.getStartDate().getPersianMonth() + " / " + filterModel.getStartDate().getPersianDay()));
                        dialog.dismiss();
                    } else
                        Toast.makeText(getActivity() , getResources().getString(R.string.error_date_must_less_today), Toast.LENGTH_SHORT).show();
                }

                if (status == 2){
                    if (dateModel.LessThanToday()){
                        filterModel.setEndDate(datePicker.getDisplayPersianDate());
                        txtToDate.setText(ReplaceNumEnToFa(filterModel.getEndDate().getPersianYear() + " / " +
                                filterModel.getEndDate().getPersianMonth() + " / " + filterModel.getEndDate().getPersianDay()));
                        dialog.dismiss();
                    } else
                        Toast.makeText(getActivity() , getResources().getString(R.string.error_date_must_less_today), Toast.LENGTH_SHORT).show();
                }
            }

        });

        cancelbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The list is "any service" at index 0, followed by the services in order. So a picker index
     * equals the service code kept in the model: index 0 is 0, and index k is
     * Clients.services.get(k - 1).
     */
    private void dialogService(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_price_type_service);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView titr = (TextView) dialog.findViewById(R.id.titr);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        RelativeLayout cancelbut = (RelativeLayout) dialog.findViewById(R.id.cancelbut);
        RelativeLayout okbut = (RelativeLayout) dialog.findViewById(R.id.okbut);
        final TypePicker type = (TypePicker) dialog.findViewById(R.id.type);

        titr.setText(getResources().getString(R.string.title_select_service));

        String[] arrayDispley = new String[Clients.services.size() + 1];
        arrayDispley[0] = getResources().getString(R.string.text_any_service);
        for (int i = 1 ; i < arrayDispley.length ; i++){
            arrayDispley[i] = String.valueOf(Clients.services.get(i - 1).name);
        }

        type.dayNumberPicker.setDisplayedValues(arrayDispley);
        type.dayNumberPicker.setMaxValue(arrayDispley.length - 1);
        // The model's service value is used directly as the picker position, because the indexes
        // match.
        type.dayNumberPicker.setValue(filterModel.getService());

        cancel.setTypeface(sans);
        ok.setTypeface(sans_medium);
        titr.setTypeface(sans_medium);

        // This final local gives the OK listener access to the label array.
        final String[] finalArrayDispley = arrayDispley;
        cancelbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        okbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtService.setText(finalArrayDispley[type.dayNumberPicker.getValue()]);
                filterModel.setService(type.dayNumberPicker.getValue());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Statuses are shown by name. getStatusName and getStatusType convert between the number in
     * the model and the name in arrayStatus.
     */
    private void dialogStatus(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_price_type_service);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView titr = (TextView) dialog.findViewById(R.id.titr);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        RelativeLayout cancelbut = (RelativeLayout) dialog.findViewById(R.id.cancelbut);
        RelativeLayout okbut = (RelativeLayout) dialog.findViewById(R.id.okbut);
        final TypePicker type = (TypePicker) dialog.findViewById(R.id.type);

        titr.setText(getResources().getString(R.string.text_status));

        final String[] arrayStatus = getResources().getStringArray(R.array.arrayStatus);
        type.dayNumberPicker.setDisplayedValues(arrayStatus);
        type.dayNumberPicker.setMaxValue(arrayStatus.length - 1);
        // The picker is preselected at the entry whose name matches the current status. If no name
        // matches, the picker stays where it started.
        for (int i = 0 ; i < arrayStatus.length ; i++){
            if (arrayStatus[i].equals(getStatusName(filterModel.getStatus(),getActivity()))){
                type.dayNumberPicker.setValue(i);
            }
        }

        cancel.setTypeface(sans);
        ok.setTypeface(sans_medium);
        titr.setTypeface(sans_medium);

        cancelbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        okbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen name is turned back into a status number. The label is then rebuilt
                // from that number, so the label and the model agree.
                int statusNum = getStatusType(arrayStatus[type.dayNumberPicker.getValue()],getActivity());

                txtStatus.setText(getStatusName(statusNum,getActivity()));
                filterModel.setStatus(statusNum);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The only step after a successful checkValid is navigation.
     */
    private void filterOK(){
        gotoClientsFrag();
    }

    /**
     * The model is put in a new Bundle under the same "filterModel" key this fragment reads. The
     * next fragment depends on the tag this one was added with: FiltersDetail leads to Clients,
     * FiltersDetailInInviteClients leads to InviteClients, and any other tag does nothing.
     * getTag() is used without a null check, so this fragment must have been added with a tag.
     */
    private void gotoClientsFrag(){
        Bundle bundle = new Bundle();
        bundle.putParcelable("filterModel", filterModel);

        if (getTag().equals(Operations.FiltersDetail))
            Operations.addFragment(this, new Clients(), container, Operations.Clients, bundle);
        else if (getTag().equals(Operations.FiltersDetailInInviteClients))
            Operations.addFragment(this, new InviteClients(), container, Operations.InviteClients, bundle);
    }
}
