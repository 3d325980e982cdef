/*
 * Runs the account registration screen: it checks the form locally, posts it as JSON to the
 * register endpoint, and on success logs the new user in and replaces this fragment with
 * VerifyUser, passing the phone number. A click on the next card goes through onClick, which
 * checks for empty fields, the phone format and password equality, disables the form and, after a
 * short delay, starts SignUpAsync. SignUpAsync maps the per-field errors of a 400 response onto
 * the matching input layouts and shows dialogs for 409 and 406. Its success starts Login, whose
 * success stores the token and credentials and navigates on. setEnabledViews(false) comes before
 * each request, and each finishing branch calls setEnabledViews(true), except the SignUpAsync
 * success, which leaves that to Login.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;
import com.scottyab.aescrypt.AESCrypt;

import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterUser extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    AppCompatEditText nameFamilyEdit, userNameEdit, phoneEdit, passEdit, rePassEdit, referenceCodeEdit;
    /**
     * Underline views under each input; onFocusChange paints the focused field's underline green
     * and resets it to the divider colour when focus leaves.
     */
    View nameFamily_div, username_div, phone_div, password_div, re_password_div, reference_code_div;
    TextView nameFamily_icon, username_icon, phone_icon, reference_code_icon, rules;
    TextView pass_icon, re_pass_icon, txtPassShow, txtNext;
    TextInputLayout nameFamilyInputLayout, userInputLayout, passInputLayout, rePassInputLayout, referenceCodeInputLayout, phoneInputLayout;
    /**
     * Found in the activity's layout rather than in this fragment's inflated view, so its click
     * listener can be replaced from outside this fragment.
     */
    CardView cardNext;
    /**
     * Parent passed to onCreateView; gotoConfirmPhoneFrag uses its id as the target of the replace
     * transaction, so it must be non-null by the time registration succeeds.
     */
    ViewGroup container;
    View view;
    /**
     * Activity-level spinner that setEnabledViews swaps with txtNext while a request is running.
     */
    ProgressBar progressBar;

    /**
     * The next button lives in the activity, not in this fragment's view, so re-registering it
     * whenever the fragment becomes visible again routes its clicks back to this onClick. A null
     * check covers a call before findView has run.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && cardNext != null) {
            cardNext.setOnClickListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching; the fragment manager adds it to the container.
        view = inflater.inflate(R.layout.register_user, container, false);
        this.container = container;
        // findView must run before initValue, because initValue registers listeners on the fields
        // findView fills in.
        findView();
        initValue();
        return view;
    }

    /**
     * Dispatches clicks from the next card, the show/hide password label and the rules text; other
     * ids fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardNext:
                // The reference code is not part of this check, so it is the one optional input.
                if (isNotEmptyFields()) {
                    // Clears old focus and error messages first, so each error shown below comes
                    // from this attempt only.
                    clearFocusAndError();
                    // checkField returning true ends the click here, and nothing is sent; the
                    // phone layout is passed in so the helper can mark it.
                    if (Operations.checkField(getActivity(), String.valueOf(phoneEdit.getText()), phoneInputLayout, 0)) {
                        return;
                    }
                    // Compares the plain texts exactly, so a trailing space in only one of the two
                    // fields counts as a mismatch.
                    if (!String.valueOf(passEdit.getText()).equals(String.valueOf(rePassEdit.getText()))) {
                        SpannableStringBuilder snackbarText = new SpannableStringBuilder(getResources().getString(R.string.passwords_do_not_match));
                        snackbarText.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0,
                                snackbarText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        showError(snackbarText, rePassInputLayout);
                        // The error is shown on the confirm field but focus goes to the first
                        // password field, where the user retypes.
                        Operations.focusOnView(passInputLayout);
                    } else {
                        if (Connectivity.isConnected(getActivity())) {
                            // Disables the form before the task starts, so a second tap cannot
                            // queue another registration during the delay.
                            setEnabledViews(false);
                            // A Handler built on the UI thread posts the runnable back to it after
                            // 500 ms; the task itself runs on the shared thread pool, so it does
                            // not wait for other serial AsyncTasks.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new SignUpAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                                }
                            }, 500);
                            Operations.hideKeyboard(getActivity());
                        } else {
                            Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.please_complete_information), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case R.id.txtPassShow:
                // The toggle state is read from the label's current text: if it reads "show", both
                // fields switch to plain text and the label changes to "don't show", and the
                // reverse otherwise.
                if (String.valueOf(txtPassShow.getText()).equals(getResources().getString(R.string.show))) {
                    passEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    rePassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    txtPassShow.setText(getResources().getString(R.string.dont_show));
                } else {
                    passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    rePassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    txtPassShow.setText(getResources().getString(R.string.show));
                }
                // Moves the cursor to the end of each field after the transformation change, so
                // further typing appends instead of landing elsewhere.
                passEdit.setSelection(passEdit.length());
                rePassEdit.setSelection(rePassEdit.length());
                break;
            case R.id.rules:
                // Opens the conditions page through the shared web view helper.
                Operations.LoadWebView(Operations.ConditionsUrl ,getActivity());
                break;
        }
    }

    /**
     * Only colouring is done here: the focused field's underline and icon turn themeGreen and
     * return to divColor and textColor when focus leaves. Both password fields also recolour the
     * shared show/hide label.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.nameFamilyEdit:
                if (hasFocus) {
                    nameFamily_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    nameFamily_icon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    nameFamily_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                    nameFamily_icon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.userNameEdit:
                if (hasFocus) {
                    username_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    username_icon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    username_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                    username_icon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.passEdit:
                if (hasFocus) {
                    txtPassShow.setTextColor(getResources().getColor(R.color.themeGreen));
                    password_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    pass_icon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    txtPassShow.setTextColor(getResources().getColor(R.color.divColor));
                    password_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                    pass_icon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.rePassEdit:
                if (hasFocus) {
                    txtPassShow.setTextColor(getResources().getColor(R.color.themeGreen));
                    re_password_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    re_pass_icon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    txtPassShow.setTextColor(getResources().getColor(R.color.divColor));
                    re_password_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                    re_pass_icon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.phoneEdit:
                if (hasFocus) {
                    phone_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    phone_icon.setTextColor(getResources().getColor(R.color.themeGreen));
                    // Each time the phone field gains focus it is handed to checkVerifyPhone as
                    // well.
                    Operations.checkVerifyPhone(phoneEdit);
                } else {
                    phone_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                    phone_icon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.referenceCodeEdit:
                if (hasFocus) {
                    reference_code_div.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    reference_code_icon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    reference_code_div.setBackgroundColor(getResources().getColor(R.color.divColor));
                    reference_code_icon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
        }
    }

    /**
     * Most views come from this fragment's inflated layout, but cardNext, progressBar and txtNext
     * are looked up in the activity, so this needs the fragment to be attached when onCreateView
     * runs.
     */
    private void findView() {
        nameFamily_icon = view.findViewById(R.id.nameFamily_icon);
        nameFamilyEdit = view.findViewById(R.id.nameFamilyEdit);
        nameFamily_div = view.findViewById(R.id.nameFamily_div);
        username_icon = view.findViewById(R.id.username_icon);
        userNameEdit = view.findViewById(R.id.userNameEdit);
        username_div = view.findViewById(R.id.username_div);
        phone_icon = view.findViewById(R.id.phone_icon);
        phoneEdit = view.findViewById(R.id.phoneEdit);
        phone_div = view.findViewById(R.id.phone_div);
        txtPassShow = view.findViewById(R.id.txtPassShow);
        pass_icon = view.findViewById(R.id.pass_icon);
        passEdit = view.findViewById(R.id.passEdit);
        password_div = view.findViewById(R.id.password_div);
        re_pass_icon = view.findViewById(R.id.re_pass_icon);
        rePassEdit = view.findViewById(R.id.rePassEdit);
        referenceCodeEdit = view.findViewById(R.id.referenceCodeEdit);
        re_password_div = view.findViewById(R.id.re_password_div);
        reference_code_div = view.findViewById(R.id.reference_code_div);
        reference_code_icon = view.findViewById(R.id.reference_code_icon);
        cardNext = getActivity().findViewById(R.id.cardNext);
        nameFamilyInputLayout = view.findViewById(R.id.nameFamilyInputLayout);
        userInputLayout = view.findViewById(R.id.userInputLayout);
        phoneInputLayout = view.findViewById(R.id.phoneInputLayout);
        passInputLayout = view.findViewById(R.id.passInputLayout);
        rePassInputLayout = view.findViewById(R.id.rePassInputLayout);
        referenceCodeInputLayout = view.findViewById(R.id.referenceCodeInputLayout);
        rules = view.findViewById(R.id.rules);
        progressBar = getActivity().findViewById(R.id.progress);
        txtNext = getActivity().findViewById(R.id.txtNext);
    }

    /**
     * Wires this fragment as the focus listener for all six inputs and the click listener for the
     * next card, the password toggle and the rules text, then styles the rules sentence.
     */
    private void initValue() {
        nameFamilyEdit.setOnFocusChangeListener(this);
        userNameEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        passEdit.setOnFocusChangeListener(this);
        rePassEdit.setOnFocusChangeListener(this);
        referenceCodeEdit.setOnFocusChangeListener(this);
        txtPassShow.setOnClickListener(this);
        cardNext.setOnClickListener(this);
        rules.setOnClickListener(this);
        passInputLayout.setTypeface(Operations.sans);
        rePassInputLayout.setTypeface(Operations.sans);
        referenceCodeInputLayout.setTypeface(Operations.sans);
        SpannableStringBuilder sb = new SpannableStringBuilder(getResources().getString(R.string.by_register_in_styley_i_have_accepted_the_rules_and_regulations));
        // Colours the fixed character range 22 to 37 of the rules string dark green; the offsets
        // do not come from the text, so changing the string resource changes which characters are
        // coloured.
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.themeGreenDark))
                , 22, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // SPAN_EXCLUSIVE_INCLUSIVE lets the typeface span also cover text inserted at its end.
        sb.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        rules.setText(sb);
    }

    /**
     * Registration request. The form is read in onPreExecute on the UI thread, the call runs in
     * doInBackground, and the response is handled in onPostExecute on the UI thread. The response
     * field is shared between the two later steps so that onPostExecute can branch on the status
     * code even when the body is not returned.
     */
    private class SignUpAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If building the request fails, request stays null; the call in doInBackground then
            // throws, response stays null, and the user sees the connection error dialog.
            try {
                httpBase = new HttpBase();
                JSONObject myJSON = new JSONObject();
                // User name and full name are trimmed before sending, while phone number and
                // passwords go exactly as typed.
                myJSON.put("userName", String.valueOf(userNameEdit.getText()).trim());
                myJSON.put("phoneNumber", String.valueOf(phoneEdit.getText()));
                myJSON.put("password", String.valueOf(passEdit.getText()));
                myJSON.put("confirmPassword", String.valueOf(rePassEdit.getText()));
                myJSON.put("fullName", String.valueOf(nameFamilyEdit.getText()).trim());
                // referenceCode is left out of the JSON entirely when the field is empty, rather
                // than sent as an empty string.
                if (!TextUtils.isEmpty(referenceCodeEdit.getText())) {
                    myJSON.put("referenceCode", String.valueOf(referenceCodeEdit.getText()));
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), myJSON.toString());
                request = new Request.Builder()
                        .url(httpBase.apiRegister)
                        .post(body)
                        .build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // The body is read for a 2xx result and also for 400, because a 400 body carries
                // the field errors parsed in onPostExecute; other codes return null but keep
                // response set.
                if (response.isSuccessful() || response.code() == 400) {
                    return response.body().string();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                // A null response means the call never completed.
                if (response == null) {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                } else if (response.isSuccessful() && object != null) {
                    new Login().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else if (response.code() == 400) {
                    // Expects a JSON object with an "errors" array whose items have "field" and
                    // "message"; a body that is not in this shape throws and falls to the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(String.valueOf(object));
                    JSONArray errors = jsonObject.getJSONArray("errors");
                    // Each error entry is matched against the six request keys; for example,
                    // entries for "userName" and then "password" show both messages, and focus
                    // ends on the password layout because it is set last. Entries with an unknown
                    // or null field, or a null message, are skipped.
                    for (int i = 0; i < errors.length(); i++) {
                        JSONObject myObject = errors.getJSONObject(i);
                        if (!myObject.isNull("field") && myObject.getString("field").equals("userName")) {
                            if (!myObject.isNull("message")) {
                                Operations.focusOnView(userInputLayout);
                                SpannableStringBuilder snackbarText = new SpannableStringBuilder(myObject.getString("message"));
                                snackbarText.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0,
                                        snackbarText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(snackbarText, userInputLayout);
                            }
                        }
                        if (!myObject.isNull("field") && myObject.getString("field").equals("password")) {
                            if (!myObject.isNull("message")) {
                                Operations.focusOnView(passInputLayout);
                                SpannableStringBuilder snackbarText = new SpannableStringBuilder(myObject.getString("message"));
                                snackbarText.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0,
                                        snackbarText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(snackbarText, passInputLayout);
                            }
                        }
                        if (!myObject.isNull("field") && myObject.getString("field").equals("confirmPassword")) {
                            if (!myObject.isNull("message")) {
                                Operations.focusOnView(rePassInputLayout);
                                SpannableStringBuilder snackbarText = new SpannableStringBuilder(myObject.getString("message"));
                                snackbarText.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0,
                                        snackbarText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(snackbarText, rePassInputLayout);
                            }
                        }
                        if (!myObject.isNull("field") && myObject.getString("field").equals("phoneNumber")) {
                            if (!myObject.isNull("message")) {
                                Operations.focusOnView(phoneInputLayout);
                                SpannableStringBuilder snackbarText = new SpannableStringBuilder(myObject.getString("message"));
                                snackbarText.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0,
                                        snackbarText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(snackbarText, phoneInputLayout);
                            }
                        }
                        if (!myObject.isNull("field") && myObject.getString("field").equals("fullName")) {
                            if (!myObject.isNull("message")) {
                                Operations.focusOnView(nameFamilyInputLayout);
                                SpannableStringBuilder snackbarText = new SpannableStringBuilder(myObject.getString("message"));
                                snackbarText.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0,
                                        snackbarText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(snackbarText, nameFamilyInputLayout);
                            }
                        }
                        if (!myObject.isNull("field") && myObject.getString("field").equals("referenceCode")) {
                            if (!myObject.isNull("message")) {
                                Operations.focusOnView(referenceCodeInputLayout);
                                SpannableStringBuilder snackbarText = new SpannableStringBuilder(myObject.getString("message"));
                                snackbarText.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0,
                                        snackbarText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                showError(snackbarText, referenceCodeInputLayout);
                            }
                        }
                    }
                    // A 400 with an empty errors array gives the user no field message, so the
                    // generic connection dialog is shown instead.
                    if (errors.length() == 0) {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                    setEnabledViews(true);
                } else if (response.code() == 409) {
                    Operations.showErrorDialog(getResources().getString(R.string.user_exists), getResources().getString(R.string.icon_attention), getActivity());
                    setEnabledViews(true);
                } else if (response.code() == 406) {
                    Operations.showErrorDialog(getResources().getString(R.string.mobile_exists), getResources().getString(R.string.icon_attention), getActivity());
                    setEnabledViews(true);
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                setEnabledViews(true);
            }
        }
    }

    /**
     * Logs in with the credentials just registered. It follows the same three-step pattern as
     * SignUpAsync and is started only from SignUpAsync's success branch.
     */
    private class Login extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                // Builds a form-encoded password grant; URLEncoder turns a user name such as "a
                // b&c" into "a+b%26c", so special characters cannot break the key=value pairs.
                String data = "grant_type=password&type=2&username=" + URLEncoder.encode(String.valueOf(userNameEdit.getText()), "UTF-8")
                        + "&password=" + URLEncoder.encode(String.valueOf(passEdit.getText()), "UTF-8");
                // The Content-Type is given both by the body's media type and by an explicit
                // header.
                RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), data);
                request = new Request.Builder()
                        .url(httpBase.apiLogin)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .post(body)
                        .build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // Only a 2xx body is returned; any other status leaves response set with a null
                // result, which leads to the generic error.
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (response == null) {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                } else if (response.isSuccessful() && object != null) {
                    // Reads "access_token" before anything is written, so a reply without it
                    // throws before any preference is stored and falls to the catch.
                    JSONObject jsonObject = new JSONObject(String.valueOf(object));
                    Operations.getSharedPreferences().edit().putString("access_token", jsonObject.getString("access_token")).apply();
                    Operations.getSharedPreferences().edit().putString("user1", String.valueOf(userNameEdit.getText())).apply();
                    // Stores the password only in its AESCrypt-encrypted form, under "user2"; each
                    // of the three values is written with its own apply call.
                    Operations.getSharedPreferences().edit().putString("user2", AESCrypt.encrypt("user2", String.valueOf(passEdit.getText()))).apply();
                    // The form is re-enabled before navigating, so returning from VerifyUser
                    // through the back stack shows a usable form.
                    setEnabledViews(true);
                    gotoConfirmPhoneFrag();
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error), getResources().getString(R.string.icon_error_connection), getActivity());
                setEnabledViews(true);
            }
        }
    }

    /**
     * TextUtils.isEmpty only checks for length zero, so a field holding only spaces counts as
     * filled; the reference code field is not checked.
     */
    private boolean isNotEmptyFields() {
        return !(TextUtils.isEmpty(nameFamilyEdit.getText()) || TextUtils.isEmpty(userNameEdit.getText())
                || TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.isEmpty(passEdit.getText())
                || TextUtils.isEmpty(rePassEdit.getText()));
    }

    private void clearFocusAndError() {
        nameFamilyEdit.clearFocus();
        userNameEdit.clearFocus();
        phoneEdit.clearFocus();
        passEdit.clearFocus();
        rePassEdit.clearFocus();
        referenceCodeEdit.clearFocus();
        // Turning error mode off removes any message a previous attempt or server response left on
        // the layout.
        nameFamilyInputLayout.setErrorEnabled(false);
        userInputLayout.setErrorEnabled(false);
        phoneInputLayout.setErrorEnabled(false);
        passInputLayout.setErrorEnabled(false);
        rePassInputLayout.setErrorEnabled(false);
        referenceCodeInputLayout.setErrorEnabled(false);
    }

    /**
     * Replaces whatever the parent container holds with VerifyUser, tagged Operations.VerifyUser
     * and given the typed phone number as its "PhoneNumber" argument. The transaction goes on the
     * back stack so back returns here.
     */
    private void gotoConfirmPhoneFrag() {
        Fragment fragment = new VerifyUser();
        Bundle bundle = new Bundle();
        bundle.putString("PhoneNumber", String.valueOf(phoneEdit.getText()));
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        transaction.replace(container.getId(), fragment, Operations.VerifyUser);
        transaction.addToBackStack(null);
        transaction.commit();
        // Also reports the switch and the phone number to the static signUpListener on SignUp,
        // which must be set before this runs.
        SignUp.signUpListener.onChange(Operations.VerifyUser, String.valueOf(phoneEdit.getText()));
    }

    /**
     * Puts the message under the given layout as its error text; clearFocusAndError turns it off
     * again on the next attempt.
     */
    private void showError(CharSequence text, TextInputLayout textInputLayout) {
        textInputLayout.setError(text);
    }

    /**
     * One switch for the whole form during a request: it toggles back navigation through
     * signUpListener, every input layout, the password toggle and the next card.
     */
    private void setEnabledViews(boolean enabled) {
        SignUp.signUpListener.enableBack(enabled);
        userInputLayout.setEnabled(enabled);
        nameFamilyInputLayout.setEnabled(enabled);
        phoneInputLayout.setEnabled(enabled);
        passInputLayout.setEnabled(enabled);
        rePassInputLayout.setEnabled(enabled);
        txtPassShow.setEnabled(enabled);
        referenceCodeInputLayout.setEnabled(enabled);
        cardNext.setEnabled(enabled);
        // INVISIBLE rather than GONE keeps the card's size fixed while the spinner takes the place
        // of the label.
        if (enabled) {
            progressBar.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            txtNext.setVisibility(View.INVISIBLE);
        }
    }
}
