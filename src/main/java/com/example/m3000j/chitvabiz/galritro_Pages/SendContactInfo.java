/*
 * Lets a user enter or edit a business's contact details (name, link, phone, city, street, address
 * and postal code) and post them to the server. On creation it binds widgets and, after a short
 * delay, fetches the saved details. That fetch chains to the province list and, when a city is
 * already stored, to that province's cities. A loading panel shows during the chain, and an error
 * panel with a retry button replaces it on failure. The city comes from a dialog with two spinners
 * backed by provinceList and cityList, whose confirmed choice sets the shared cityId and
 * provinceId. Submitting validates locally, locks the form, posts JSON, and either moves to the
 * location step or marks server field errors on the matching inputs.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Adapter.SpinnerAdapter;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.galritro_Model.Province;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the activity's next button and the retry button, and as focus
 * listener for every edit field, dispatching on view id in onClick and onFocusChange.
 */
public class SendContactInfo extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Inflated root layout; findView reads every local widget from it, so it must be set before
     * findView runs.
     */
    View view;
    /**
     * Parent container captured in onCreateView; gotoSendLocation uses its id to replace this
     * fragment with the next step.
     */
    ViewGroup container;

    /**
     * Provinces shown in the province spinner; index 0 is always a placeholder entry with id -1,
     * so server items start at index 1. GetProvincesAsync replaces the whole list object, not just
     * its contents.
     */
    ArrayList<Province> provinceList = new ArrayList<>();
    /**
     * Cities of the currently loaded province, with the same id -1 placeholder at index 0;
     * GetCitiesAsync replaces the list object on each successful load.
     */
    ArrayList<Province> cityList = new ArrayList<>();

    /**
     * Built once in initDialogSelectCity and shown each time the city field gains focus.
     */
    Dialog dialogSelectCity;

    TextInputLayout businessNameInput, businessLinkInput, streetInput, cityInput, phoneInput, addressInput, postInput;
    AppCompatEditText businessNameEdit, businessLinkEdit, streetEdit, cityEdit, phoneEdit, addressEdit, postEdit;
    Spinner spinnerCity, spinnerProvince;
    CardView cardNext;
    CardView tryAgain;
    LinearLayout loadingProgress;      //تصویر لودینگ
    LinearLayout Error;                      // صفحه خطا
    ProgressBar progressBar;
    TextView txtNext;
    View business_name_div, link_div, city_div, street_div, address_div, phone_div, post_div;
    TextView business_name_icon, link_icon, phone_icon;
    TextView link_inf;

    /**
     * Ids of the confirmed city and its province; -1 means none chosen. They are set from the
     * server by GetContactInfoAsync or by the city dialog's confirm button, and cityId is the
     * value that gets posted.
     */
    int cityId = -1, provinceId = -1;

    /**
     * Most widgets come from the fragment's own layout, but progressBar, txtNext and cardNext are
     * looked up in the hosting activity, so this needs the fragment attached and the activity
     * layout to hold those ids.
     */
    private void findView() {
        businessNameInput = view.findViewById(R.id.businessNameInputLayout);
        businessLinkInput = view.findViewById(R.id.businessLinkInputLayout);
        streetInput = view.findViewById(R.id.streetInputLayout);
        cityInput = view.findViewById(R.id.cityInputLayout);
        phoneInput = view.findViewById(R.id.phoneInputLayout);
        addressInput = view.findViewById(R.id.addressInputLayout);
        postInput = view.findViewById(R.id.postInputLayout);

        businessNameEdit = view.findViewById(R.id.businessNameEdit);
        businessLinkEdit = view.findViewById(R.id.businessLinkEdit);
        streetEdit = view.findViewById(R.id.streetEdit);
        cityEdit = view.findViewById(R.id.cityEdit);
        phoneEdit = view.findViewById(R.id.phoneEdit);
        addressEdit = view.findViewById(R.id.addressEdit);
        postEdit = view.findViewById(R.id.postEdit);

        business_name_icon = view.findViewById(R.id.business_name_icon);
        link_icon = view.findViewById(R.id.link_icon);
        phone_icon = view.findViewById(R.id.phone_icon);
        link_inf = view.findViewById(R.id.link_inf);

        business_name_div = view.findViewById(R.id.business_name_div);
        link_div = view.findViewById(R.id.link_div);
        phone_div = view.findViewById(R.id.phone_div);
        city_div = view.findViewById(R.id.city_div);
        street_div = view.findViewById(R.id.street_div);
        address_div = view.findViewById(R.id.address_div);
        post_div = view.findViewById(R.id.post_div);

        progressBar = getActivity().findViewById(R.id.progress);
        txtNext = getActivity().findViewById(R.id.txtNext);
        cardNext = getActivity().findViewById(R.id.cardNext);

        loadingProgress = view.findViewById(R.id.LoadingProgress);
        tryAgain = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);

    }

    /**
     * Removing the key listener stops typing into cityEdit, so that field only acts as a trigger
     * for the city dialog through onFocusChange.
     */
    private void initValue() {
        cityEdit.setKeyListener(null);

        businessNameEdit.setOnFocusChangeListener(this);
        businessLinkEdit.setOnFocusChangeListener(this);
        streetEdit.setOnFocusChangeListener(this);
        cityEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        addressEdit.setOnFocusChangeListener(this);
        postEdit.setOnFocusChangeListener(this);

        cardNext.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
    }

    /**
     * Both spinners start with only their placeholder entry because the lists are still empty at
     * this point; the network tasks later swap in full adapters.
     */
    private void initDialogSelectCity() {
        dialogSelectCity = new Dialog(getActivity());
        dialogSelectCity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelectCity.setContentView(R.layout.dialog_select_city);

        TextView titr = dialogSelectCity.findViewById(R.id.titr);
        TextView cancel = dialogSelectCity.findViewById(R.id.cancel);
        TextView ok = dialogSelectCity.findViewById(R.id.ok);

        RelativeLayout cancelbut = dialogSelectCity.findViewById(R.id.cancelbut);
        RelativeLayout okbut = dialogSelectCity.findViewById(R.id.okbut);

        spinnerCity = dialogSelectCity.findViewById(R.id.spinner_city);
        spinnerProvince = dialogSelectCity.findViewById(R.id.spinner_province);

        // The confirm button treats a selected id of -1 as no choice, which is why the placeholder
        // uses that id.
        Province allProvince = new Province();
        allProvince.id = -1;
        allProvince.parentId = -1;
        allProvince.name = "انتخاب کنید";
        provinceList.add(0,allProvince);

        spinnerProvince.setAdapter(new SpinnerAdapter(getActivity(),R.layout.my_spinner,provinceList));

        Province allCity = new Province();
        allCity.id = -1;
        allCity.parentId = -1;
        allCity.name = "انتخاب کنید";
        cityList.add(0,allCity);

        spinnerCity.setAdapter(new SpinnerAdapter(getActivity(),R.layout.my_spinner,cityList));

        // Changing province reloads the city list for that province with isShowError false, so a
        // failed load keeps the previous cities and shows no error panel. Selecting the
        // placeholder requests cities for id -1.
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int check = 0;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long pos) {

                // skip the selection fired when the adapter is first attached
                check++;
                if (check>1){
                    // The counter belongs to this listener instance, so only the very first
                    // callback is ignored; later selection changes, including ones made in code by
                    // setSelection, start a city load.
                    new GetCitiesAsync(provinceList.get(position).id,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void) null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cancel.setTypeface(Operations.sans);
        ok.setTypeface(Operations.sans_medium);
        titr.setTypeface(Operations.sans_medium);

        cancelbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSelectCity.dismiss();
            }
        });

        // Confirm always closes the dialog; only a real city (id not -1) updates cityEdit, cityId
        // and provinceId, otherwise a toast asks for a choice and the previous values stay.
        okbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSelectCity.dismiss();

                Province citySelect = (Province) spinnerCity.getSelectedItem();

                if (citySelect.id != -1) {
                    cityEdit.setText(((Province) spinnerCity.getSelectedItem()).name);
                    cityId = ((Province) spinnerCity.getSelectedItem()).id;
                    // The province is read from its spinner at the same moment, pairing the two
                    // ids that onFocusChange uses to preselect both spinners next time.
                    provinceId = ((Province) spinnerProvince.getSelectedItem()).id;
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_select_province_and_cities), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Clearing focus on dismiss lets the next tap on the city field gain focus again and
        // reopen the dialog; a field that kept focus would fire no new focus change.
        dialogSelectCity.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cityEdit.clearFocus();
            }
        });

        // The back key closes the dialog but touches outside do not; cancelling still passes
        // through the dismiss listener above.
        dialogSelectCity.setCancelable(true);
        dialogSelectCity.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        dialogSelectCity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Order matters: the root view must exist for findView, listeners need the bound widgets, the
     * dialog must exist before cityEdit can gain focus, and the network load starts last.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.send_contact_info, container, false);
        this.container = container;

        findView();
        initValue();
        initDialogSelectCity();
        getContactInfo();

        return view;
    }

    /**
     * Starts the load chain after 400 ms. When offline it shows the loading panel and, after
     * another 1000 ms, swaps in the error panel, so a retry tap briefly shows progress before
     * failing again.
     */
    private void getContactInfo() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only when connected is GetContactInfoAsync started; it in turn starts
                // GetProvincesAsync, which may start GetCitiesAsync.
                if (Connectivity.isConnected(getActivity())){
                    new GetContactInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void) null);
                }else {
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
     * The next button validates, clears focus and old errors, locks the form and posts after 500
     * ms; the keyboard is hidden at once. Offline, an error dialog appears and the form stays
     * enabled. The retry button repeats the initial load.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.cardNext:
                if (isNotEmptyFields()){
                    clearFocusAndError();

                    if (Connectivity.isConnected(getActivity())){
                        // Locking the form and the back action before the delayed post keeps a
                        // second tap from sending again; every branch of
                        // SendContactInfoAsync.onPostExecute unlocks it.
                        setEnabledViews(false);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new SendContactInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void) null);
                            }
                        },500);

                        Operations.hideKeyboard(getActivity());
                    }else {
                        Operations.showErrorDialog(getResources().getString(R.string.offline_error),getResources().getString(R.string.icon_error_connection),getActivity());
                    }
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_complete_information), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tryAgain:
                getContactInfo();
                break;
        }

    }

    /**
     * Colors the divider and icon of the focused field in theme green and restores the normal
     * colors when focus leaves; street, address and postal code recolor only their divider, and
     * the link field also recolors its hint text.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()){

            case R.id.businessNameEdit:
                if (b)    {
                    business_name_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    business_name_icon.setTextColor(getResources().getColor(R.color.themeGreen));
                }else {
                    business_name_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                    business_name_icon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;

            case R.id.businessLinkEdit:
                if (b) {
                    link_inf.setTextColor(getResources().getColor(R.color.themeGreen));
                    link_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    link_icon.setTextColor(getResources().getColor(R.color.themeGreen));

                    Operations.checkVerifyLink(businessLinkEdit,1);
                }else {
                    link_inf.setTextColor(getResources().getColor(R.color.textColor));
                    link_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                    link_icon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;

            case R.id.phoneEdit:
                if (b) {
                    phone_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    phone_icon.setTextColor(getResources().getColor(R.color.themeGreen));
                }else {
                    phone_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                    phone_icon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;

            // Focus on the read-only city field opens the dialog after moving both spinners to the
            // stored province and city; with ids of -1 they land on the placeholders at index 0.
            // Losing focus does nothing here.
            case R.id.cityEdit:
                if (b)    {

                    for (int i = 0; i < provinceList.size(); i++) {
                        if (provinceList.get(i).id == provinceId) {
                            spinnerProvince.setSelection(i);
                        }
                    }

                    // Cities are matched against the list loaded so far; if the province selection
                    // above starts a new city load, GetCitiesAsync reselects cityId itself when it
                    // finishes.
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).id == cityId) {
                            spinnerCity.setSelection(i);
                        }
                    }

                    dialogSelectCity.show();
                }
                break;

            case R.id.streetEdit:
                if (b)  street_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                else street_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                break;

            case R.id.addressEdit:
                if (b)  address_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                else address_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                break;

            case R.id.postEdit:
                if (b)  post_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                else post_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                break;

        }
    }

    /**
     * cardNext belongs to the activity rather than this fragment, so when this fragment becomes
     * visible again it takes the button's click listener back.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            if (cardNext!=null)
                cardNext.setOnClickListener(this);

        }
    }

    /**
     * Replaces this fragment in its container with the location step, tagged
     * Operations.SendLocation and added to the back stack so back returns here, then passes the
     * same tag to SignUp.signUpListener.onChange.
     */
    private void gotoSendLocation(){

        SendLocation send_location = new SendLocation();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.enter,R.anim.exit);
        fragmentTransaction.replace(container.getId(), send_location, Operations.SendLocation);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        // Called after commit, so the host learns of the step change in the same call that
        // schedules the transaction.
        SignUp.signUpListener.onChange(Operations.SendLocation, null);

    }

    /**
     * Shows a server message under one input; the no-argument showError overload switches the
     * loading and error panels instead.
     */
    private void showError(CharSequence error,TextInputLayout textInputLayout){
        textInputLayout.setError(error);
    }

    /**
     * Locks or unlocks the form during a submit: every input layout, the next button and, through
     * SignUp.signUpListener, the back action. While locked, the next button hides its label and
     * shows the progress bar.
     */
    private void setEnabledViews(boolean enabled){
        SignUp.signUpListener.enableBack(enabled);
        businessNameInput.setEnabled(enabled);
        businessLinkInput.setEnabled(enabled);
        phoneInput.setEnabled(enabled);
        cityInput.setEnabled(enabled);
        streetInput.setEnabled(enabled);
        addressInput.setEnabled(enabled);
        postInput.setEnabled(enabled);
        cardNext.setEnabled(enabled);

        if (enabled){
            progressBar.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.VISIBLE);
            txtNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks in a fixed order: name, phone, link, then the address group. It stops at the first
     * gap with a toast naming that gap and returns false; true means every required value is
     * present.
     */
    private boolean isNotEmptyFields(){

        if (TextUtils.isEmpty(businessNameEdit.getText())){
            Toast.makeText(getActivity(), R.string.please_enter_name_of_business, Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextUtils.isEmpty(phoneEdit.getText())){
            Toast.makeText(getActivity(), R.string.please_enter_number_of_business, Toast.LENGTH_LONG).show();
            return false;
        }

        // The link field holds the domain prefix plus a slug. The prefix and surrounding spaces
        // are dropped before checking, so a field holding only DomainLink followed by "/" counts
        // as empty.
        String link = String.valueOf(businessLinkEdit.getText()).replace(Operations.DomainLink+"/","").trim();
        if (link.equals("")){
            Toast.makeText(getActivity(), R.string.please_enter_link_of_business, Toast.LENGTH_LONG).show();
            return false;
        }

        // cityId stays -1 until a city is confirmed in the city dialog or loaded, so this catches
        // a city that was never chosen.
        if (cityId==-1 || TextUtils.isEmpty(addressEdit.getText())  ||
                TextUtils.isEmpty(streetEdit.getText()) || TextUtils.isEmpty(postEdit.getText())){

            Toast.makeText(getActivity(), R.string.please_fill_out_the_address_information, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Dropping focus from every field resets their highlight colors through onFocusChange. Turning
     * off error display removes messages left by an earlier server response before the next
     * attempt.
     */
    private void clearFocusAndError(){
        businessNameEdit.clearFocus();
        businessLinkEdit.clearFocus();
        phoneEdit.clearFocus();
        cityEdit.clearFocus();
        streetEdit.clearFocus();
        addressEdit.clearFocus();
        postEdit.clearFocus();

        businessNameInput.setErrorEnabled(false);
        businessLinkInput.setErrorEnabled(false);
        phoneInput.setErrorEnabled(false);
        cityInput.setErrorEnabled(false);
        streetInput.setErrorEnabled(false);
        addressInput.setErrorEnabled(false);
        postInput.setErrorEnabled(false);
    }

    /**
     * Posts the form as JSON. The request is built in onPreExecute on the main thread, where the
     * edit texts can be read; doInBackground only runs the call; onPostExecute routes the result
     * by status code.
     */
    private class SendContactInfoAsync extends AsyncTask<Void,Void,Object> {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();

                JSONObject result = new JSONObject();
                result.put("address",String.valueOf(addressEdit.getText()));
                result.put("addressStreet",String.valueOf(streetEdit.getText()));
                result.put("cityId",cityId);
                // The link is sent as the slug alone, without the domain prefix the field
                // displays.
                result.put("link",String.valueOf(businessLinkEdit.getText()).replace(Operations.DomainLink+"/",""));
                result.put("name",String.valueOf(businessNameEdit.getText()));
                result.put("phoneNumber",String.valueOf(phoneEdit.getText()));
                result.put("postalCode",String.valueOf(postEdit.getText()));

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                RequestBody body = RequestBody.create(JSON,result.toString());
                request = new Request.Builder().url(httpBase.apiSaveContactInfo).post(body).build();

            }catch (Exception e){}
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // Bodies are read for success and for 400, since a 400 carries the per-field
                // errors parsed in onPostExecute. Any other status returns null while response
                // keeps the status for routing. An exception, including one from a request that
                // was never built, leaves response null.
                if (response.isSuccessful() || response.code() == 400)
                    return response.body().string();
            }catch (Exception e){
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object ro) {
            super.onPostExecute(ro);
            try {

                // A null response means the call never completed, so it gets the generic
                // connection error.
                if (response != null) {
                    // Success moves to the location step. Unlocking afterwards also restores the
                    // activity's next button and back action, which the next step shares.
                    if (response.isSuccessful() && ro != null) {
                        gotoSendLocation();
                        setEnabledViews(true);
                    } else {
                        if (response.code() == 400) {

                            // A 400 body is read as an object with an errors array. Each entry
                            // with a non-null field and message is shown under the matching input;
                            // for example, an entry whose field is phoneNumber puts its message
                            // under phoneInput. Entries naming other fields are skipped.
                            JSONArray jsonArray = new JSONObject(String.valueOf(ro)).getJSONArray("errors");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject postError = jsonArray.getJSONObject(i);

                                if (!postError.isNull("field") && postError.getString("field").equals("address") && !postError.isNull("message")) {
                                    // Every matched entry calls focusOnView on its input, so with
                                    // several errors the last matching entry in the array makes
                                    // the final call.
                                    Operations.focusOnView(addressInput);
                                    SpannableStringBuilder spannableTitle = new SpannableStringBuilder(postError.getString("message"));
                                    // The span applies Operations.sans to the whole message, from
                                    // index 0 to its length.
                                    spannableTitle.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    showError(spannableTitle, addressInput);
                                }

                                if (!postError.isNull("field") && postError.getString("field").equals("addressStreet") && !postError.isNull("message")){
                                    Operations.focusOnView(streetInput);
                                    SpannableStringBuilder spannableTitle = new SpannableStringBuilder(postError.getString("message"));
                                    spannableTitle.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    showError(spannableTitle,streetInput);
                                }

                                if (!postError.isNull("field") && postError.getString("field").equals("link") && !postError.isNull("message")){
                                    Operations.focusOnView(businessLinkInput);
                                    SpannableStringBuilder spannableTitle = new SpannableStringBuilder(postError.getString("message"));
                                    spannableTitle.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    showError(spannableTitle,businessLinkInput);
                                }

                                if (!postError.isNull("field") && postError.getString("field").equals("name") && !postError.isNull("message")){
                                    Operations.focusOnView(businessNameInput);
                                    SpannableStringBuilder spannableTitle = new SpannableStringBuilder(postError.getString("message"));
                                    spannableTitle.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    showError(spannableTitle,businessNameInput);
                                }

                                if (!postError.isNull("field") && postError.getString("field").equals("phoneNumber") && !postError.isNull("message")){
                                    Operations.focusOnView(phoneInput);
                                    SpannableStringBuilder spannableTitle = new SpannableStringBuilder(postError.getString("message"));
                                    spannableTitle.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    showError(spannableTitle,phoneInput);
                                }

                                if (!postError.isNull("field") && postError.getString("field").equals("postalCode") && !postError.isNull("message")){
                                    Operations.focusOnView(postInput);
                                    SpannableStringBuilder spannableTitle = new SpannableStringBuilder(postError.getString("message"));
                                    spannableTitle.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    showError(spannableTitle,postInput);
                                }
                            }

                            // An empty errors array gives no field to mark, so the generic
                            // connection error dialog is shown instead.
                            if (jsonArray.length()==0){
                                Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection),getActivity());
                            }

                            setEnabledViews(true);

                        }
                        else if (response.code() == 409){
                            // A 409 is reported with the link_exist message and an attention icon
                            // rather than as a connection problem.
                            Operations.showErrorDialog(getResources().getString(R.string.link_exist),getResources().getString(R.string.icon_attention),getActivity());
                            setEnabledViews(true);
                        }
                        else{
                            Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection),getActivity());
                            setEnabledViews(true);
                        }
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection),getActivity());
                    setEnabledViews(true);
                }

            } catch (Exception e) {
                // Any parse failure, such as a 400 body without an errors array, ends here with
                // the generic dialog and the form unlocked.
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),getResources().getString(R.string.icon_error_connection),getActivity());
                setEnabledViews(true);
            }
        }

    }

    /**
     * First task of the load chain: fetches the saved contact details, fills each field present
     * and non-null in the response, stores cityId and provinceId, then starts GetProvincesAsync.
     * The loading panel stays up until a later task hides it.
     */
    private class GetContactInfoAsync extends AsyncTask<Void,Void,Object> {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();

                request = new Request.Builder().url(httpBase.apiGetContactInfo).get().build();

                // hideError shows the loading panel, so a retry after a failure brings the
                // progress display back.
                hideError();
            }catch (Exception e){}
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            }catch (Exception e){
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object ro) {
            super.onPostExecute(ro);
            try {

                if (response!=null) {
                    if (response.isSuccessful() && ro != null) {

                        JSONObject result = new JSONObject(String.valueOf(ro));


                        // Fields missing or null in the response keep whatever the inputs already
                        // hold.
                        if (!result.isNull("address"))
                            addressEdit.setText(result.getString("address"));

                        if (!result.isNull("addressStreet"))
                            streetEdit.setText(result.getString("addressStreet"));

                        // cityId is stored, but cityEdit stays blank until GetCitiesAsync finds
                        // the matching city name.
                        if (!result.isNull("cityId"))
                            cityId = result.getInt("cityId");

                        if (!result.isNull("provinceId"))
                            provinceId = result.getInt("provinceId");

                        if (!result.isNull("link")){
                            Operations.checkVerifyLink(businessLinkEdit,1);
                            // The link is shown with the domain prefix in front; isNotEmptyFields
                            // and SendContactInfoAsync strip that prefix again.
                            businessLinkEdit.setText(Operations.DomainLink+"/"+result.getString("link"));
                        }

                        if (!result.isNull("name"))
                            businessNameEdit.setText(result.getString("name"));

                        if (!result.isNull("phoneNumber"))
                            phoneEdit.setText(result.getString("phoneNumber"));

                        if (!result.isNull("postalCode"))
                            postEdit.setText(result.getString("postalCode"));

                        // Chained here rather than run in parallel, so provinceId and cityId are
                        // already set when the province list arrives and GetProvincesAsync can
                        // select them.
                        new GetProvincesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void) null);

                    } else {
                        // Any failure shows the error panel, whose retry button repeats the whole
                        // chain from getContactInfo.
                        showError();
                    }
                } else {
                    showError();
                }

            } catch (Exception e) {
                showError();
            }
        }

    }

    /**
     * Loads all provinces, rebuilds provinceList with its placeholder, selects the stored
     * province, and then either finishes loading or, with a stored city, continues to that
     * province's cities.
     */
    private class GetProvincesAsync extends AsyncTask<Void,Void,Object> {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();

                request = new Request.Builder().url(httpBase.apiGetProvinceAndCities).get().build();

            }catch (Exception e){}
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            }catch (Exception e){
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object ro) {
            super.onPostExecute(ro);
            try {

                if (response!=null) {
                    if (response.isSuccessful() && ro != null) {

                        JSONObject jsonObject = new JSONObject(String.valueOf(ro));
                        JSONArray jsonArray = jsonObject.getJSONArray("items");

                        // clear empties the list the old adapter holds; the field then points to a
                        // freshly parsed list, which is why a new adapter is set below.
                        provinceList.clear();

                        final GsonBuilder builder = new GsonBuilder();
                        // Gson reads only Province fields marked with @Expose.
                        builder.excludeFieldsWithoutExposeAnnotation();
                        final Gson gson = builder.create();

                        provinceList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Province>>() {}.getType());

                        Province allProvince = new Province();
                        allProvince.id = -1;
                        allProvince.parentId = -1;
                        allProvince.name = "انتخاب کنید";
                        // Reinserting the placeholder keeps index 0 as the no-choice entry, so the
                        // server's item n sits at index n + 1.
                        provinceList.add(0,allProvince);
                        spinnerProvince.setAdapter(new SpinnerAdapter(getActivity(),R.layout.my_spinner,provinceList));

                        // With no stored province, provinceId -1 matches the placeholder and index
                        // 0 is selected.
                        for (int i = 0; i < provinceList.size(); i++) {
                            if (provinceList.get(i).id == provinceId) {
                                spinnerProvince.setSelection(i);
                            }
                        }

                        // No stored city means nothing more to load, so both panels are hidden and
                        // the form shows; otherwise the city load, run with isShowError true,
                        // decides the final panel.
                        if (cityId==-1){
                            loadingProgress.setVisibility(View.GONE);
                            Error.setVisibility(View.GONE);
                        }else {
                            new GetCitiesAsync(provinceId,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void) null);
                        }

                    } else {
                        showError();
                    }
                } else {
                    showError();
                }

            } catch (Exception e) {
                showError();
            }
        }
    }

    /**
     * Loads the cities of one province. Its own provinceId field shadows the fragment's, fixing
     * the requested province at construction. isShowError is true inside the initial load chain,
     * where a failure must show the error panel, and false for province changes in the dialog,
     * where failures stay silent.
     */
    private class GetCitiesAsync extends AsyncTask<Void,Void,Object> {
        HttpBase httpBase;
        Request request;
        Response response;
        int provinceId;
        boolean isShowError;

        public GetCitiesAsync(int provinceId, boolean isShowError){
            this.provinceId = provinceId;
            this.isShowError = isShowError;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();

                // The province id is appended directly to the same base URL that lists provinces,
                // so province 7 requests apiGetProvinceAndCities followed by 7.
                request = new Request.Builder().url(httpBase.apiGetProvinceAndCities+provinceId).get().build();

            }catch (Exception e){}
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            }catch (Exception e){
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object ro) {
            super.onPostExecute(ro);
            try {

                if (response!=null) {
                    if (response.isSuccessful() && ro != null) {

                        JSONObject jsonObject = new JSONObject(String.valueOf(ro));
                        JSONArray jsonArray = jsonObject.getJSONArray("items");

                        // As with provinces, the old list is emptied and the field then points to
                        // a freshly parsed list with its own adapter.
                        cityList.clear();

                        final GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();
                        final Gson gson = builder.create();

                        cityList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Province>>() {}.getType());

                        Province allCity = new Province();
                        allCity.id = -1;
                        allCity.parentId = -1;
                        allCity.name = "انتخاب کنید";
                        cityList.add(0,allCity);
                        spinnerCity.setAdapter(new SpinnerAdapter(getActivity(),R.layout.my_spinner,cityList));

                        // When a city is stored, its name goes into the read-only city field and
                        // the spinner moves to it; if the new list lacks that id, both stay as
                        // they were.
                        if (cityId!=-1){
                            for (int i = 0; i < cityList.size(); i++) {
                                if (cityList.get(i).id == cityId) {
                                    cityEdit.setText(cityList.get(i).name);
                                    spinnerCity.setSelection(i);
                                }
                            }
                        }

                        // Hiding both panels reveals the form and ends the initial load; loads
                        // started from the dialog run these same lines on success.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);

                    } else {
                        if (isShowError)
                            showError();
                    }
                } else {
                    if (isShowError)
                        showError();
                }

            } catch (Exception e) {
                if (isShowError)
                    showError();
            }
        }
    }

    /**
     * Error state: hides the loading panel and shows the error panel with its retry button.
     */
    private void showError(){
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Loading state: shows the loading panel and hides the error panel; each load and each retry
     * starts from here.
     */
    private void hideError(){
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }
}
