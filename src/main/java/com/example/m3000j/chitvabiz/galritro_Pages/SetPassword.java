package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Start.Splash;
import com.google.android.material.textfield.TextInputLayout;
import com.scottyab.aescrypt.AESCrypt;

import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Last step of password recovery, opened by SetPasswordUsers with "userName" and "phoneNumber".
 * The server has sent a code to that number; the user enters it with the new password. On success
 * the user is logged in with the new password and the app starts again from Splash, which routes
 * by the account status.
 */
public class SetPassword extends AppCompatActivity implements View.OnClickListener {

    /**
     * back, txtResend and cardNext are the only click targets; onClick tells them apart by view
     * id.
     */
    TextView back, title, txtDescription, txtResend, txtNext;
    TextInputLayout codeInputLayout, passInputLayout, confirmPassInputLayout;
    AppCompatEditText codeEdit, passwordEdit, confirmPasswordEdit;
    CardView cardNext;
    ProgressBar progressBar;
    String userName, phoneNumber;
    /**
     * True from setEnabledViews(false) until a request ends; while set, back and the system back
     * key do nothing.
     */
    boolean inProgress;

    private void findView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        txtDescription = findViewById(R.id.txtDescription);
        txtResend = findViewById(R.id.txtResend);
        codeInputLayout = findViewById(R.id.codeInputLayout);
        passInputLayout = findViewById(R.id.passInputLayout);
        confirmPassInputLayout = findViewById(R.id.confirmPassInputLayout);
        codeEdit = findViewById(R.id.codeEdit);
        passwordEdit = findViewById(R.id.passwordEdit);
        confirmPasswordEdit = findViewById(R.id.confirmPasswordEdit);
        cardNext = findViewById(R.id.cardNext);
        txtNext = findViewById(R.id.txtNext);
        progressBar = findViewById(R.id.progress);
    }

    private void initValue() {
        userName = getIntent().getStringExtra("userName");
        phoneNumber = getIntent().getStringExtra("phoneNumber");

        title.setTypeface(Operations.sans_medium);
        txtDescription.setTypeface(Operations.sans);
        txtResend.setTypeface(Operations.sans);
        txtNext.setTypeface(Operations.sans);
        codeInputLayout.setTypeface(Operations.sans);
        passInputLayout.setTypeface(Operations.sans);
        confirmPassInputLayout.setTypeface(Operations.sans);

        // Digits in both values are turned into Persian digits for display only; the raw values
        // are still what is sent.
        txtDescription.setText(Operations.ReplaceNumEnToFa(userName + " - " + phoneNumber));

        back.setOnClickListener(this);
        txtResend.setOnClickListener(this);
        cardNext.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Operations.setStatusBarColored(this);
        setContentView(R.layout.set_new_password);
        findView();
        initValue();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same inProgress guard as the on-screen back.
        back.callOnClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (!inProgress) {
                    finish();
                    overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
                }
                break;
            case R.id.txtResend:
                // The offline check only prevents a doomed call; a failure during the call is
                // reported by ResendCode itself.
                if (Connectivity.isConnected(this)) {
                    setEnabledViews(false);
                    new ResendCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                            , getResources().getString(R.string.icon_error_connection), this);
                }
                break;
            case R.id.cardNext:
                // Clears errors left by an earlier 400 answer, so only the errors of the coming
                // answer are shown.
                clearFocusAndError();
                // Checks run in this order: all three fields filled, then passwords equal, then
                // connection. Each failure stops the submit with the views still enabled.
                if (TextUtils.isEmpty(codeEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText()) || TextUtils.isEmpty(confirmPasswordEdit.getText())) {
                    Toast.makeText(this, getResources().getString(R.string.please_complete_information), Toast.LENGTH_LONG).show();
                    break;
                }
                if (!String.valueOf(passwordEdit.getText()).equals(String.valueOf(confirmPasswordEdit.getText()))) {
                    confirmPassInputLayout.setError(getResources().getString(R.string.passwords_do_not_match));
                    break;
                }
                if (Connectivity.isConnected(this)) {
                    // Views are locked before the delay, so a second tap within the 500 ms cannot
                    // queue a second request.
                    setEnabledViews(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new SetPasswordAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                        }
                    }, 500);
                    Operations.hideKeyboard(this);
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                            , getResources().getString(R.string.icon_error_connection), this);
                }
                break;
        }
    }

    private void clearFocusAndError() {
        codeEdit.clearFocus();
        passwordEdit.clearFocus();
        confirmPasswordEdit.clearFocus();
        codeInputLayout.setErrorEnabled(false);
        passInputLayout.setErrorEnabled(false);
        confirmPassInputLayout.setErrorEnabled(false);
    }

    private void setEnabledViews(boolean isEnabled) {
        // inProgress is always the inverse of the enabled state, so the two cannot drift apart.
        inProgress = !isEnabled;
        codeInputLayout.setEnabled(isEnabled);
        passInputLayout.setEnabled(isEnabled);
        confirmPassInputLayout.setEnabled(isEnabled);
        txtResend.setEnabled(isEnabled);
        cardNext.setEnabled(isEnabled);
        if (isEnabled) {
            progressBar.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            txtNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also re-enables the views, so every failure path that ends here leaves the form usable
     * again.
     */
    private void showConnectionError() {
        Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                , getResources().getString(R.string.icon_error_connection), SetPassword.this);
        setEnabledViews(true);
    }

    /**
     * Sends a new code to the phone number (apiRequestCode).
     */
    private class ResendCode extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONObject jsonObject = new JSONObject();
                // Only the phone number is sent; the server picks the recipient of the new code by
                // it.
                jsonObject.put("phoneNumber", phoneNumber);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                request = new Request.Builder()
                        .url(httpBase.apiRequestCode)
                        .post(body)
                        .build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // Views are re-enabled whatever the outcome. A successful resend shows nothing; only a
            // failure shows the connection error.
            setEnabledViews(true);
            // response stays null when the call itself threw.
            if (response == null || !response.isSuccessful() || object == null)
                showConnectionError();
        }
    }

    /**
     * apiRecoverPassword with the code and the new password of the chosen user name. 400 carries
     * {"errors":[{"field":"code"|"password"|"confirmPassword","message"}]}, 406 a wrong code.
     */
    private class SetPasswordAsync extends AsyncTask {

        HttpBase httpBase;
        Request req;
        Response res;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The field values are read here, so later edits cannot change the request in flight.
            // The code is trimmed, but the passwords are sent exactly as typed.
            try {
                httpBase = new HttpBase();
                JSONObject json = new JSONObject();
                json.put("userName", userName);
                json.put("isUser", false);
                json.put("recoverUserName", false);
                json.put("code", String.valueOf(codeEdit.getText()).trim());
                json.put("password", String.valueOf(passwordEdit.getText()));
                json.put("confirmPassword", String.valueOf(confirmPasswordEdit.getText()));
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                req = new Request.Builder()
                        .url(httpBase.apiRecoverPassword)
                        .post(body)
                        .build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                res = httpBase.mClient.newCall(req).execute();
                // A 400 body is still read, because it carries the field errors. Other non-2xx
                // answers give null, but res keeps the status code, so the 406 branch below still
                // runs.
                if (!res.isSuccessful() && res.code() != 400) return null;
                return res.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (res != null) {
                    // The views stay disabled on success, because Login continues the same busy
                    // state until it ends.
                    if (res.isSuccessful() && result != null) {
                        new Login().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                    } else if (res.code() == 406) {
                        Operations.showErrorDialog(getResources().getString(R.string.code_invalid)
                                , getResources().getString(R.string.icon_attention), SetPassword.this);
                        setEnabledViews(true);
                    } else if (res.code() == 400) {
                        // Throws if the body is not JSON or has no "errors"; the catch below then
                        // shows the connection error.
                        JSONArray errors = new JSONObject(String.valueOf(result)).getJSONArray("errors");
                        // A 400 with no field errors has nothing to show against a field, so it is
                        // treated as a failure.
                        if (errors.length() == 0) {
                            showConnectionError();
                            return;
                        }
                        for (int i = 0; i < errors.length(); i++) {
                            JSONObject error = errors.getJSONObject(i);
                            String field = error.getString("field");
                            // Unknown field names are skipped; several errors for one field leave
                            // only the last message.
                            if (field.equals("code"))
                                codeInputLayout.setError(error.getString("message"));
                            else if (field.equals("password"))
                                passInputLayout.setError(error.getString("message"));
                            else if (field.equals("confirmPassword"))
                                confirmPassInputLayout.setError(error.getString("message"));
                        }
                        setEnabledViews(true);
                    } else {
                        showConnectionError();
                    }
                } else {
                    showConnectionError();
                }
            } catch (Exception e) {
                showConnectionError();
            }
        }
    }

    /**
     * Logs in with the new password and stores the credentials the same way LoginUser does.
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
                // Form-encoded body. Each value is URL-encoded so that '&', '=' or '+' in it
                // cannot split the fields. For example, a password of "a b&c" is sent as
                // "a+b%26c". Only the user name is trimmed, matching what was sent to
                // apiRecoverPassword.
                String token = "grant_type=password&type=2&username=" +
                        URLEncoder.encode(userName.trim(), "UTF-8")
                        + "&password=" + URLEncoder.encode(String.valueOf(passwordEdit.getText()), "UTF-8");
                RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), token);
                request = new Request.Builder()
                        .url(httpBase.apiLogin)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .post(body)
                        .build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (response != null && response.isSuccessful() && object != null) {
                    JSONObject jsonObject = new JSONObject(String.valueOf(object));
                    Operations.getSharedPreferences().edit().putString("access_token", jsonObject.getString("access_token")).apply();
                    Operations.getSharedPreferences().edit().putString("user1", userName).apply();
                    // The password is read from the field again. The disabled field still holds
                    // the text that apiRecoverPassword accepted.
                    Operations.getSharedPreferences().edit().putString("user2", AESCrypt.encrypt("user2", String.valueOf(passwordEdit.getText()))).apply();
                    // the logged-in start: Splash asks for the account status and routes by it
                    Operations.getSharedPreferences().edit().putBoolean("isLogin", true).apply();
                    startActivity(new Intent(SetPassword.this, Splash.class));
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                    // Closes this screen and the recovery screens below it, so back from Splash
                    // cannot return into recovery.
                    finishAffinity();
                } else {
                    showConnectionError();
                }
            } catch (Exception e) {
                showConnectionError();
            }
        }
    }
}
