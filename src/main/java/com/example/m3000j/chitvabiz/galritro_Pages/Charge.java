/*
 * Shows the user's wallet balance and lets them request a top-up for a typed amount. onCreateView
 * finds the views, renders the balance from `charge` (0 at first), wires the listeners and calls
 * getStatus, which runs GetStatus after a 400 ms delay and a connectivity check, then stores the
 * server's "charge" and renders it again. Tapping cardOK with a non-empty amount calls pay, which
 * runs PayCreate the same way; its reply either opens the returned "url" or shows per-field errors
 * under the amount input. Both paths share the loading and error panels through showLoading and
 * showError.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Charge extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Root of the inflated layout; findView reads every widget from it, so it must be set first.
     */
    View view;
    ViewGroup container;

    TextView back, priceIcon, txtWalletInventory;
    View priceDiv;
    TextInputLayout priceInput;
    AppCompatEditText priceEdit;
    CardView tryAgain, cardOK;
    LinearLayout loadingProgress, Error;

    /**
     * Balance shown in txtWalletInventory; it stays 0 until GetStatus reads the server's "charge"
     * value.
     */
    int charge = 0;

    /**
     * Must run before initValue and any task callback, because they all use these fields without
     * null checks.
     */
    private void findView() {
        back = view.findViewById(R.id.back);
        priceIcon = view.findViewById(R.id.price_icon);
        priceDiv = view.findViewById(R.id.priceDiv);
        txtWalletInventory = view.findViewById(R.id.txtWalletInventory);
        priceInput = view.findViewById(R.id.priceInput);
        priceEdit = view.findViewById(R.id.priceEdit);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        Error = view.findViewById(R.id.Error);
        tryAgain = view.findViewById(R.id.tryAgain);
        cardOK = view.findViewById(R.id.cardOK);
    }

    private void initValue() {
        // The balance is formatted by Operations.decimalFormat, passed through
        // Operations.ReplaceNumEnToFa, put into the resource string's placeholder and parsed as
        // HTML.
        SpannableStringBuilder textInventory = new SpannableStringBuilder(Html.fromHtml(String.format(getResources().getString(R.string.text_wallet_inventory_toman), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(charge))))));
        // The gray colour covers a fixed first 16 characters, so the formatted text must be at
        // least that long or setSpan throws.
        textInventory.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_2)), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textInventory.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, textInventory.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        txtWalletInventory.setText(textInventory);

        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        priceEdit.setOnFocusChangeListener(this);
        cardOK.setOnClickListener(this);


        // Reformats the amount on every edit, so the field always holds the formatted form that
        // PayCreate later parses.
        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // editable.replace fires afterTextChanged again; detaching the watcher first stops
                // that from recursing forever.
                priceEdit.removeTextChangedListener(this);
                try {
                    String originalString = editable.toString();
                    // If decimalFormat throws NumberFormatException, the catch leaves the text as
                    // typed.
                    editable.replace(0, editable.length(), Operations.decimalFormat(originalString));
                } catch (NumberFormatException nfe) {
                }
                // Re-attached only after the replace, so the next user edit is formatted again.
                priceEdit.addTextChangedListener(this);

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.charge, container, false);
        this.container = container;
        findView();
        initValue();
        // Loads the balance as soon as the page opens; tryAgain calls the same method.
        getStatus();
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;

            case R.id.tryAgain:
                getStatus();
                break;

            case R.id.cardOK:

                // An empty field shows the error under the input and sends no request.
                if (TextUtils.isEmpty(priceEdit.getText())) {

                    SpannableStringBuilder enter_amount = new SpannableStringBuilder(getResources().getString(R.string.error_enter_amount));
                    enter_amount.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, enter_amount.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    priceInput.setError(enter_amount);

                } else {
                    pay();
                }
                break;
        }
    }

    /**
     * Hides the keyboard, clears any old error and shows the spinner, then waits 400 ms before
     * checking the connection and starting PayCreate.
     */
    private void pay() {

        Operations.hideKeyboard(getActivity());
        clearFocusAndError();
        showLoading();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay; stopping here avoids using
                // a null activity.
                if (getActivity() == null)
                    return;
                if (Connectivity.isConnected(getActivity())) {
                    new PayCreate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    // When offline, the spinner stays up one more second before the error panel
                    // replaces it.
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
     * Disabling the error removes both the message and the space it reserved under priceInput.
     */
    private void clearFocusAndError() {
        priceInput.setErrorEnabled(false);
    }

    /**
     * Shows the spinner, then after 400 ms starts GetStatus if connected, or shows the error panel
     * one second later if not.
     */
    public void getStatus() {
        showLoading();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new GetStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

                } else {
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
     * Colours the price icon and divider green while the amount field has focus and restores the
     * normal colours when it loses it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {
            case R.id.priceEdit:
                if (hasFocus) {
                    priceIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                    priceDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                } else {
                    priceIcon.setTextColor(getResources().getColor(R.color.textColor));
                    priceDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                }
                break;
        }
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW; it is called inside PayCreate's try, so a
     * failure to start one ends in the connection error dialog.
     */
    private void gotoUrl(String s) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(s));
        startActivity(intent);
    }

    /**
     * onPreExecute builds the GET request on the UI thread, doInBackground runs it, and
     * onPostExecute updates the page on the UI thread; `response` carries the HTTP status across
     * them.
     */
    private class GetStatus extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // If building fails, `request` stays null, the background call throws and is caught,
            // and onPostExecute then sees a null response and shows the error panel.
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetStatus)
                        .get()
                        .build();
            } catch (Exception ex) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                // A blocking call, run on the thread pool chosen in getStatus.
                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful()) {
                    // Only a successful body is returned; any other status yields null.
                    return response.body().string();
                }

            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {

                // A null response means the call itself threw, so there is nothing to parse.
                if (response != null) {
                    if (response.isSuccessful() && result != null) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(result));
                        // getInt throws when "charge" is missing or not a number; the catch below
                        // then shows the error panel.
                        charge = jsonObject.getInt("charge");
                        SpannableStringBuilder textInventory = new SpannableStringBuilder(Html.fromHtml(String.format(getResources().getString(R.string.text_wallet_inventory_toman), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(charge))))));
                        textInventory.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_2)), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInventory.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, textInventory.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        txtWalletInventory.setText(textInventory);

                        // Both panels are hidden only after the new balance has been rendered.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else {
                        showError();
                    }

                } else {
                    showError();
                }


            } catch (Exception ex) {
                showError();
            }
        }
    }

    /**
     * Sends the typed amount as a JSON POST and acts on the reply: success opens the returned
     * "url", a 400 shows the server's message for the "amount" field, and anything else shows a
     * connection error dialog.
     */
    private class PayCreate extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();

                JSONObject jsonObject = new JSONObject();
                // The field holds the formatted text produced by the watcher;
                // Operations.tryParseLong turns that text into the number sent as "amount".
                jsonObject.put("amount", Operations.tryParseLong(String.valueOf(priceEdit.getText())));
                jsonObject.put("client", 2);

                // The JSON body is sent with the media type application/json; charset=utf-8.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

                request = new Request.Builder()
                        .url(httpBase.apiPayCreate)
                        .post(body)
                        .build();
            } catch (Exception ex) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                response = httpBase.mClient.newCall(request).execute();

                // A 400 body is read too, because it carries the validation errors handled in
                // onPostExecute.
                if (response.isSuccessful() || response.code() == 400) {
                    return response.body().string();
                }

            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Both panels are hidden first, so every outcome is shown by a browser, a field error
            // or a dialog rather than the panels.
            loadingProgress.setVisibility(View.GONE);
            Error.setVisibility(View.GONE);

            try {
                if (response != null) {
                    if (response.isSuccessful() && result != null) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(result));
                        gotoUrl(jsonObject.getString("url"));

                    } else if (response.code() == 400) {

                        // A null result, when reading the 400 body failed, makes this parse throw,
                        // and the catch shows the dialog.
                        JSONObject jsonObject = new JSONObject(String.valueOf(result));
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            // Only errors for the "amount" field are shown; if several exist, each
                            // setError replaces the last, so the final one remains.
                            if (!object.isNull("field") && object.getString("field").equals("amount")) {

                                if (!object.isNull("message")) {
                                    // Moves focus to the input so the error text is seen.
                                    Operations.focusOnView(priceInput);
                                    SpannableStringBuilder message = new SpannableStringBuilder(object.getString("message"));
                                    message.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, message.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    priceInput.setError(message);
                                }
                            }
                        }
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                }


            } catch (Exception ex) {
                // No dialog is shown once the fragment has no activity.
                if (getActivity() == null)
                    return;
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

}
