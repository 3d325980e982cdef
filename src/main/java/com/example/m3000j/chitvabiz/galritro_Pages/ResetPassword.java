package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.UserModel;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First step of password recovery, opened from LoginUser's "forgot password". The user enters the
 * mobile number; the server returns the user names registered with it, which SetPasswordUsers
 * lists ("userModeList", "phoneNumber").
 */
public class ResetPassword extends AppCompatActivity implements View.OnClickListener {

    TextView back, title, txtNext;
    TextInputLayout phoneInputLayout;
    AppCompatEditText phoneEdit;
    CardView cardNext;
    ProgressBar progressBar;
    /**
     * Set only by setEnabledViews and true while a lookup runs; back, including system back, is
     * ignored while it is set.
     */
    boolean inProgress;

    private void findView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        phoneInputLayout = findViewById(R.id.phoneInputLayout);
        phoneEdit = findViewById(R.id.phoneEdit);
        cardNext = findViewById(R.id.cardNext);
        txtNext = findViewById(R.id.txtNext);
        progressBar = findViewById(R.id.progress);
    }

    private void initValue() {
        title.setTypeface(Operations.sans_medium);
        txtNext.setTypeface(Operations.sans);
        phoneInputLayout.setTypeface(Operations.sans);
        phoneEdit.setTypeface(Operations.sans);
        Operations.checkVerifyPhone(phoneEdit);
        back.setOnClickListener(this);
        cardNext.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Operations.setStatusBarColored(this);
        setContentView(R.layout.reset_password);
        findView();
        initValue();
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same click handler, so the inProgress guard covers it too.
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
            case R.id.cardNext:
                phoneInputLayout.setErrorEnabled(false);
                // A true result from checkField stops here; the lookup is only sent when it
                // returns false.
                if (Operations.checkField(this, String.valueOf(phoneEdit.getText()), phoneInputLayout, 0))
                    break;
                if (Connectivity.isConnected(this)) {
                    // Views are disabled before the 500 ms delay, so a second tap in that window
                    // cannot queue another lookup.
                    setEnabledViews(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The number is read when the runnable fires, not at the tap.
                            new RecoverUserNameAsync(String.valueOf(phoneEdit.getText())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                        }
                    }, 500);
                    Operations.hideKeyboard(this);
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                            , getResources().getString(R.string.icon_error_connection)
                            , this);
                }
                break;
        }
    }

    private void setEnabledViews(boolean isEnabled) {
        // Every ending of RecoverUserNameAsync calls this with true, which clears inProgress so
        // back works again.
        inProgress = !isEnabled;
        phoneInputLayout.setEnabled(isEnabled);
        cardNext.setEnabled(isEnabled);
        if (isEnabled) {
            // INVISIBLE rather than GONE keeps the button's layout space while text and spinner
            // swap.
            progressBar.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            txtNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * apiRecoverPassword with recoverUserName=true: asks for the user names of a phone number.
     * Reads {"phoneNumber": string, "userNames": [string]}; 404 carries {"message"}.
     */
    private class RecoverUserNameAsync extends AsyncTask {

        HttpBase httpBase;
        Request req;
        Response res;
        String phoneNumber;

        public RecoverUserNameAsync(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An exception here is swallowed and req stays null; whatever the call then throws is
            // caught in doInBackground.
            try {
                httpBase = new HttpBase();
                JSONObject json = new JSONObject();
                json.put("phoneNumber", phoneNumber);
                json.put("isUser", false);
                json.put("recoverUserName", true);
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
                // A 404 body is kept because it carries the message to show; every other failure
                // returns null.
                if (!res.isSuccessful() && res.code() != 404) return null;
                return res.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // res is null when the call threw before any response came back.
                if (res != null) {
                    // An empty "userNames" array still opens SetPasswordUsers, with an empty list.
                    if (res.isSuccessful() && result != null) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(result));
                        JSONArray userNames = jsonObject.getJSONArray("userNames");
                        ArrayList<UserModel> userModelList = new ArrayList<>();
                        for (int i = 0; i < userNames.length(); i++) {
                            UserModel userModel = new UserModel();
                            userModel.name = userNames.getString(i);
                            // A single account is picked already, so confirm works at once.
                            userModel.isSelected = userNames.length() == 1;
                            userModelList.add(userModel);
                        }
                        setEnabledViews(true);
                        Intent intent = new Intent(ResetPassword.this, SetPasswordUsers.class);
                        intent.putParcelableArrayListExtra("userModeList", userModelList);
                        // The server's "phoneNumber" is preferred; the typed number is used when
                        // it is missing or null.
                        intent.putExtra("phoneNumber", jsonObject.isNull("phoneNumber") ? phoneNumber : jsonObject.getString("phoneNumber"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        // Finishing keeps back on SetPasswordUsers from returning to this page.
                        finish();
                    } else if (res.code() == 404) {
                        // A 404 body that is not JSON or lacks "message" throws into the catch
                        // below, which shows the connection error.
                        JSONObject jsonObject = new JSONObject(String.valueOf(result));
                        Operations.showErrorDialog(jsonObject.getString("message"), getResources().getString(R.string.icon_attention), ResetPassword.this);
                        setEnabledViews(true);
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                                , getResources().getString(R.string.icon_error_connection)
                                , ResetPassword.this);
                        setEnabledViews(true);
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                            , getResources().getString(R.string.icon_error_connection)
                            , ResetPassword.this);
                    setEnabledViews(true);
                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                        , getResources().getString(R.string.icon_error_connection)
                        , ResetPassword.this);
                setEnabledViews(true);
            }
        }
    }
}
