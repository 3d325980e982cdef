/*
 * Shows the services of a ModelDetail received in the fragment arguments, with an editable price
 * per row and a bonus field, and keeps a live total. Each price edit goes through priceWatcher,
 * which reformats the field, writes the number into the matching service in modelDetail.services
 * and recomputes the total. On confirm or retry, SetPriceAsync sends the group id, the bonus and
 * every service's id and current price to apiSetFinalPrice. On success the fragment closes; on
 * failure it shows an error dialog and keeps the entered values. The Loading and Error layouts
 * swap visibility around each attempt.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroDurationPicker;
import com.example.m3000j.chitvabiz.galritro_Model.AppointmentService;
import com.example.m3000j.chitvabiz.galritro_Model.ModelDetail;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetPrice extends Fragment implements View.OnClickListener {
    View view;
    TextView back,txtTotal;
    RecyclerView recyclerView;
    LinearLayout Error,loadingProgress;
    CardView cardOK,tryAgain;
    TextInputLayout inputBonus;
    AppCompatEditText bonusEdit;
    /**
     * Read from the arguments in initValue. The price watchers change its services in place, and
     * SetPriceAsync builds the request body from it.
     */
    ModelDetail modelDetail;
    Adapter adapter;
    ViewGroup container;
    private void findView() {
        back = view.findViewById(R.id.back);
        recyclerView = view.findViewById(R.id.recyclerView);
        inputBonus = view.findViewById(R.id.inputBonus);
        bonusEdit = view.findViewById(R.id.bonusEdit);
        txtTotal = view.findViewById(R.id.txtTotal);
        cardOK = view.findViewById(R.id.cardOK);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        Error = view.findViewById(R.id.Error);
        tryAgain = view.findViewById(R.id.tryAgain);
    }
    private void initValue() {
        if (getArguments() != null){
            modelDetail = (ModelDetail) getArguments().getParcelable("modelDetail");
        }
        // The bonus field gets a watcher with position -1, so edits only reformat it and refresh
        // the total; no service price is changed.
        priceWatcher(bonusEdit,-1);
        // The bonus is filled in only when it is positive. Because the watcher is already
        // attached, this setText also formats the field and updates the total.
        if (modelDetail.bonus > 0) bonusEdit.setText(Operations.ReplaceNumEnToFa(String.valueOf(modelDetail.bonus)));
        //set click listener
        back.setOnClickListener(this);
        cardOK.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
    }
    private void initRecycler() {
        adapter = new Adapter();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.checkout,container,false);
        this.container = container;
        // findView must come first, because initValue attaches the watcher to bonusEdit and
        // setTotalPrice writes to txtTotal.
        findView();
        initValue();
        initRecycler();
        // Computes the total once at creation, even when the bonus field is empty and no edit has
        // fired a watcher.
        setTotalPrice();
        return view;
    }
    /**
     * Adds up the positive service prices and adds the bonus parsed from its field. For example,
     * prices 50000, -1 and 30000 give 80000; with a bonus that parses to 5000 the total is 85000.
     */
    private void setTotalPrice(){
        long sum = 0;
        for (AppointmentService item : modelDetail.services){
            // only entered prices are counted
            if (item.price > 0) sum += item.price;
        }
        //if bonusEdit is not empty => sum+bonus
        sum = TextUtils.isEmpty(bonusEdit.getText()) ? sum : sum + Operations.tryParseLong(String.valueOf(bonusEdit.getText()));
        //show sum price
        txtTotal.setText(Html.fromHtml(String.format(getResources().getString(R.string.text_total_price),Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(sum))))));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // close current fragment
                Operations.onBackPressedFragment(this);
                break;
            // Confirm and retry share one path, so a retry resends the values currently held in
            // modelDetail and the bonus field.
            case R.id.cardOK:
            case R.id.tryAgain:
                getDataSetPrice();
                break;
        }
    }
    /**
     * Shows the loading view and closes the keyboard before choosing between sending the request
     * and showing the offline error.
     */
    private void getDataSetPrice(){
        showLoading();
        clearFocusAndError();
        if (Connectivity.isConnected(getActivity())) {
            new SetPriceAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }else {
            //show the error after a short delay so the progress bar is visible first
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showError();
                }
            }, 1000);
        }
    }
    /**
     * Loading and Error are used as alternatives: each of these two helpers shows one and hides
     * the other.
     */
    private void showError(){
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }
    private void showLoading(){
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }
    private void clearFocusAndError(){
        bonusEdit.clearFocus();
        Operations.hideKeyboard(getActivity());
    }
    /**
     * Builds the JSON body on the UI thread, posts it on a pool thread, and handles the response
     * back on the UI thread through the shared res field.
     */
    private class SetPriceAsync extends AsyncTask {
        HttpBase httpBase;
        Request req;
        Response res;
        public SetPriceAsync() { }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();
                RequestBody body;
                //body
                JSONObject object = new JSONObject();
                // The "bonus" key is included only when the field has text; otherwise it is left
                // out of the body.
                if (!TextUtils.isEmpty(bonusEdit.getText())) {
                    long price = Operations.tryParseLong(String.valueOf(bonusEdit.getText()));
                    object.put("bonus", price);
                }
                object.put("groupId", modelDetail.groupId);
                JSONArray items = new JSONArray();
                // Every service is sent with the price it currently holds, whether or not its row
                // was edited.
                for (AppointmentService service : modelDetail.services){
                    JSONObject item = new JSONObject();
                    item.put("id", service.id);
                    item.put("price",service.price);
                    items.put(item);

                }
                object.put("items", items);
                //body
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                //build request
                req = new Request.Builder()
                        .url(httpBase.apiSetFinalPrice)
                        .post(body)
                        .build();
            }catch (Exception e){

            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                res = httpBase.mClient.newCall(req).execute();
                // Any non-2xx response becomes a null result, so onPostExecute shows only the
                // generic connection error for it.
                if (!res.isSuccessful()) return null;
                return res.body().string();
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Both panels are hidden before the result is handled. A failure is reported through a
            // dialog, not through the Error layout.
            loadingProgress.setVisibility(View.GONE);
            Error.setVisibility(View.GONE);
            try {
                if (res != null){
                    if (res.isSuccessful() && result != null){
                        // If the fragment is no longer attached, getResources throws and control
                        // moves to the catch below.
                        Toast.makeText(getActivity(),getResources().getString(R.string.set_price_ok),Toast.LENGTH_LONG).show();
                        // On success this leaves the fragment, unless the user has left it already;
                        // on failure the user stays here with the entered values.
                        if (isAdded()) Operations.onBackPressedFragment(SetPrice.this);
                    }else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                                ,getResources().getString(R.string.icon_error_connection)
                                ,getActivity());
                    }
                }else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                            ,getResources().getString(R.string.icon_error_connection)
                            ,getActivity());
                }
            }catch (Exception e){
                // With no activity left there is nothing to show a dialog on, so the error is
                // dropped.
                if (getActivity() == null)
                    return;
                Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                        ,getResources().getString(R.string.icon_error_connection)
                        ,getActivity());
            }

        }
    }
    /**
     * Reformats the field with Operations.decimalFormat after each edit, stores the number in the
     * service at position (unless -1), and updates the total. The watcher is kept in the field's
     * tag, and replaces the one an earlier call left there.
     */
    private void priceWatcher(final AppCompatEditText editPrice,
                              final int position) {

        // Removes the watcher stored by an earlier call, so a reused EditText never keeps two
        // watchers that update different services.
        if (editPrice.getTag() instanceof TextWatcher) editPrice.removeTextChangedListener((TextWatcher) editPrice.getTag());
        editPrice.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detaches itself before replacing the text; otherwise s.replace would call
                // afterTextChanged again from inside itself.
                editPrice.removeTextChangedListener(this);

                try {
                    String originalString = s.toString();
                    String decimalFormat = Operations.decimalFormat(originalString);
                    // Replaces the whole content with the formatted form of the text.
                    s.replace(0, s.length(), decimalFormat);
                    // The stored price is parsed from the text as it was before this pass's
                    // reformatting.
                    if (position != -1) modelDetail.services.get(position).price = Operations.tryParseLong(originalString);
                    setTotalPrice();
                } catch (NumberFormatException nfe) {

                }
                // Runs after the catch as well, so the watcher is attached again even when
                // formatting threw NumberFormatException.
                editPrice.addTextChangedListener(this);
            }
        });
        // Attaches the watcher that was just stored in the tag, so the next call can find it and
        // remove it.
        editPrice.addTextChangedListener((TextWatcher) editPrice.getTag());
    }


    /**
     * Binds one row per service in modelDetail.services, showing its name, duration, time, date
     * and staff, with an editable price that writes back into the service.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder>{

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_checkout,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            holder.txtServiceName.setText(modelDetail.services.get(position).serviceName);
            //create durationList
            String[] durationList = new GalritroDurationPicker(getActivity()).durationNumberPicker.getDisplayedValues();
            holder.txtDuration.setText(Operations.ReplaceNumEnToFa("("+durationList[modelDetail.services.get(position).duration]+")"));
            //set time & date
            holder.txtTime.setText(Operations.ReplaceNumEnToFa(modelDetail.services.get(position).startTime.toString()));
            // The date is the Shamsi year, month and day joined with "/", without zero padding.
            String date = modelDetail.services.get(position).date.year_shamsi+"/"+modelDetail.services.get(position).date.month_shamsi+"/"+modelDetail.services.get(position).date.day_shamsi;
            holder.txtDate.setText(Operations.ReplaceNumEnToFa(date));
            //set staffName
            holder.txtStaff.setText(modelDetail.services.get(position).staffName);
            // A recycled EditText drops the watcher of the row it held before, so an edit updates
            // only the service at this position.
            priceWatcher(holder.priceEdit,position);
            //show finalPrice when checkout and set price are enabled, otherwise price
            if (modelDetail.checkoutEnabled && modelDetail.setPriceEnabled){
                // A finalPrice of -1 is shown as 0. Since the watcher was attached just above,
                // this setText also writes the shown value into the service's price and refreshes
                // the total.
                long price = modelDetail.services.get(position).finalPrice != -1L ? modelDetail.services.get(position).finalPrice : 0;
                holder.priceEdit.setText(Operations.ReplaceNumEnToFa(String.valueOf(price)));
            }else {
                long price = modelDetail.services.get(position).price != -1L ? modelDetail.services.get(position).price : 0;
                holder.priceEdit.setText(Operations.ReplaceNumEnToFa(String.valueOf(price)));
            }
            // request focus on first item
            if (position == 0) holder.priceEdit.requestFocus();
        }

        @Override
        public int getItemCount() {
            return modelDetail.services.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{

            TextInputLayout inputPrice;
            AppCompatEditText priceEdit;
            TextView txtServiceName,txtDuration,txtTime,txtDate,txtStaff;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                txtServiceName = itemView.findViewById(R.id.txtServiceName);
                txtDuration = itemView.findViewById(R.id.txtDuration);
                txtTime = itemView.findViewById(R.id.txtTime);
                txtDate = itemView.findViewById(R.id.txtDate);
                txtStaff = itemView.findViewById(R.id.txtStaff);
                inputPrice = itemView.findViewById(R.id.inputPrice);
                priceEdit = itemView.findViewById(R.id.priceEdit);
            }
        }
    }
}
