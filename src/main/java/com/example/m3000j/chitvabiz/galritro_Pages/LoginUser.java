/*
 * Runs the login screen: it checks that both fields are filled and the device is online, then
 * sends the credentials to the login endpoint as a form post and chains follow-up requests on
 * success. The Login task stores the returned token, the username and an AESCrypt-encrypted copy
 * of the password. It then starts either ResendCode, when the phone is unconfirmed, or GetStatus.
 * Those tasks open SignUp or Home. Every request runs on AsyncTask's thread pool, and its result
 * is handled back on the UI thread. The shared inProgress flag, set through setEnabledViews,
 * blocks the back button and the form while a request chain is running.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.material.textfield.TextInputLayout;
import com.scottyab.aescrypt.AESCrypt;

import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One onClick and one onFocusChange handle every wired widget by switching on the view id, so a
 * new clickable view needs both a listener registration in initValue and a case here.
 */
public class LoginUser extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    TextView back;
    TextInputLayout userInputLayout, passInputLayout;
    AppCompatEditText usernameEdit, passwordEdit;
    TextView passwordIcon, usernameIcon;
    View usernameDiv, passwordDiv;
    TextView forgot;
    ProgressBar progressBar;
    TextView txtNext;
    CardView cardNext;
    TextView txtPassShow;
    ImageView backImage;
    /**
     * This flag is the inverse of the last setEnabledViews argument. It is true from the moment a
     * login is submitted until a task re-enables the views, and the back click checks it.
     */
    boolean inProgress;

    /**
     * This must run after setContentView, because the ids are resolved in the inflated layout.
     * initValue reads every field set here.
     */
    private void findView() {
        back = findViewById(R.id.back);

        userInputLayout = findViewById(R.id.userInputLayout);
        passInputLayout = findViewById(R.id.passInputLayout);

        usernameEdit = findViewById(R.id.usernameEdit);
        passwordEdit = findViewById(R.id.passwordEdit);

        passwordIcon = findViewById(R.id.password_icon);
        usernameIcon = findViewById(R.id.username_icon);

        usernameDiv = findViewById(R.id.username_div);
        passwordDiv = findViewById(R.id.password_div);

        forgot = findViewById(R.id.forgot);

        progressBar = findViewById(R.id.progress);
        txtNext = findViewById(R.id.txtNext);
        cardNext = findViewById(R.id.cardNext);
        txtPassShow = findViewById(R.id.txtPassShow);
        backImage = findViewById(R.id.back_image);
    }

    private void initValue() {

        userInputLayout.setTypeface(Operations.sans);
        passInputLayout.setTypeface(Operations.sans);

        back.setOnClickListener(this);

        usernameEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);

        cardNext.setOnClickListener(this);

        forgot.setOnClickListener(this);

        txtPassShow.setOnClickListener(this);

        // header image spans the screen width with a fixed aspect ratio
        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        int screenWidth = mDisplayMetrics.widthPixels;
        // The height is the width divided by 1.38, truncated. For example, a 1080 px wide screen
        // gives 1080 / 1.38 = 782.6, so the image is 782 px high.
        int screenHeight = (int) (mDisplayMetrics.widthPixels / 1.38);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        backImage.setLayoutParams(lp);
        // FIT_XY stretches the drawable to exactly these bounds and ignores the drawable's own
        // proportions.
        backImage.setScaleType(ImageView.ScaleType.FIT_XY);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before findView, and findView must finish before
        // initValue attaches listeners.
        super.onCreate(savedInstanceState);
        Operations.setStatusBarColored(this);
        setContentView(R.layout.login_user);
        findView();
        initValue();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same click path, so it is ignored while inProgress
        // and uses the same exit animation.
        back.callOnClick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cardNext:
                // Only emptiness is checked here. Whitespace-only input passes, and the username
                // is trimmed only when the request body is built.
                if (isNotEmptyFields()) {
                    clearFocusAndError();
                    if (Connectivity.isConnected(this)) {
                        setEnabledViews(false);
                        // Views are disabled before the Login task is posted 500 ms later on the
                        // main thread. Because cardNext is already disabled, a second tap in that
                        // gap cannot queue another login.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // THREAD_POOL_EXECUTOR lets this task run in parallel instead of
                                // waiting behind other tasks on AsyncTask's default serial
                                // executor.
                                new Login().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                            }
                        }, 500);
                        Operations.hideKeyboard(this);
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.offline_error), getResources()
                                .getString(R.string.icon_error_connection), this);
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.please_complete_information),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.back:
                // While a request chain is running, back does nothing, so the activity cannot
                // finish before the task callbacks touch its views.
                if (!inProgress) {
                    finish();
                    overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
                }
                break;
            case R.id.forgot:
                startActivity(new Intent(this, ResetPassword.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.txtPassShow:
                // The current state is read from the button's own label. If the label equals the
                // "show" string, the password is revealed and the label switches to "dont_show".
                // Otherwise the password is masked again.
                if (String.valueOf(txtPassShow.getText()).equals(getResources().getString(R.string.show))) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    txtPassShow.setText(getResources().getString(R.string.dont_show));
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    txtPassShow.setText(getResources().getString(R.string.show));
                }
                // This puts the cursor back at the end of the text after the transformation method
                // is swapped.
                passwordEdit.setSelection(passwordEdit.length());
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.passwordEdit:
                if (b) {
                    txtPassShow.setTextColor(getResources().getColor(R.color.themeGreen));
                    passwordDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    passwordIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    txtPassShow.setTextColor(getResources().getColor(R.color.divColor));
                    passwordDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    passwordIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
            case R.id.usernameEdit:
                if (b) {
                    usernameDiv.setBackgroundColor(getResources().getColor(R.color.themeGreen));
                    usernameIcon.setTextColor(getResources().getColor(R.color.themeGreen));
                } else {
                    usernameDiv.setBackgroundColor(getResources().getColor(R.color.divColor));
                    usernameIcon.setTextColor(getResources().getColor(R.color.textColor));
                }
                break;
        }
    }

    private boolean isNotEmptyFields() {

        // TextUtils.isEmpty is true for null or zero-length text, so both fields need at least one
        // character.
        return !TextUtils.isEmpty(usernameEdit.getText()) && (!TextUtils.isEmpty(passwordEdit.getText()));
    }

    private void clearFocusAndError() {

        usernameEdit.clearFocus();
        passwordEdit.clearFocus();

        userInputLayout.setErrorEnabled(false);
        passInputLayout.setErrorEnabled(false);

    }

    private void setEnabledViews(boolean isEnabled) {
        // When isEnabled is false, the form locks and inProgress becomes true. Every failure path
        // calls this with true to unlock the form for a retry.
        inProgress = !isEnabled;
        userInputLayout.setEnabled(isEnabled);
        passInputLayout.setEnabled(isEnabled);

        forgot.setEnabled(isEnabled);
        cardNext.setEnabled(isEnabled);
        txtPassShow.setEnabled(isEnabled);

        // INVISIBLE, not GONE, keeps both views' space in the layout, so the progress bar and the
        // "next" text swap in place without shifting the card.
        if (isEnabled) {
            progressBar.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            txtNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The request is built on the UI thread in onPreExecute and run in doInBackground, and the
     * result is handled in onPostExecute. The fields carry state between those phases, and
     * response stays null if the call never completed.
     */
    private class Login extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // If building the request throws, the error is swallowed and request stays null.
            // newCall then throws in doInBackground, which returns null, so onPostExecute reports
            // a connection error.
            try {

                httpBase = new HttpBase();

                // Both values are URL-encoded so that characters such as & or = cannot split form
                // fields. For example, a username "a&b" is sent as username=a%26b. Only the
                // username is trimmed.
                String token = "grant_type=password&type=2&username=" +
                        URLEncoder.encode(String.valueOf(usernameEdit.getText()).trim(), "UTF-8")
                        + "&password=" + URLEncoder.encode(String.valueOf(passwordEdit.getText()), "UTF-8");

                RequestBody body = RequestBody.create(
                        MediaType.parse("application/x-www-form-urlencoded"), token);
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

                // execute blocks, which is acceptable only because this runs off the UI thread.
                // The body is read into a string here, and null is returned for a non-2xx code or
                // any exception.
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
                // There are three outcomes. A success with a body logs the user in. HTTP 400 means
                // wrong credentials. Anything else, including a null response or an exception such
                // as a JSON parse failure, is reported as a connection error.
                if (response != null) {
                    if (response.isSuccessful() && object != null) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(object));


                        // Each value is written with its own edit and apply. The access_token key
                        // comes from the JSON response, and a missing key throws into the
                        // connection-error catch before anything else is stored.
                        Operations.getSharedPreferences().edit().putString("access_token", jsonObject
                                .getString("access_token")).apply();

                        Operations.getSharedPreferences().edit().putString("user1", String.valueOf(usernameEdit
                                .getText())).apply();

                        // AESCrypt.encrypt takes the passphrase first and the message second, so
                        // the literal "user2" is the passphrase and the typed password is the
                        // plaintext.
                        Operations.getSharedPreferences().edit().putString("user2", AESCrypt.
                                encrypt("user2", String.valueOf(passwordEdit.getText()))).apply();

                        // unconfirmed phone numbers get a new verification code first
                        switch (jsonObject.getInt("phoneConfirmed")) {
                            // On 0, ResendCode requests a code for the phoneNumber returned by the
                            // server. On 1, GetStatus runs. Views stay disabled in both cases
                            // because the follow-up task unlocks them on failure.
                            case 0:
                                new ResendCode(jsonObject.getString("phoneNumber"))
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                                break;
                            case 1:
                                new GetStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);

                                break;
                        }

                    } else if (response.code() == 400) {
                        // Only HTTP 400 is treated as bad credentials. For example, a 500
                        // response, or a 200 whose body failed to read, falls to the generic
                        // connection error below.
                        Operations.showErrorDialog(getResources().getString(R.string.invalid_username_or_password),
                                getResources().getString(R.string.icon_attention), LoginUser.this);
                        setEnabledViews(true);
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection), LoginUser.this);
                        setEnabledViews(true);

                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), LoginUser.this);
                    setEnabledViews(true);

                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), LoginUser.this);
                setEnabledViews(true);

            }

        }
    }

    /**
     * Runs after a confirmed login and routes the user by the account status the server reports.
     * It leaves views disabled on success because the activity is finished either way.
     */
    private class GetStatus extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetStatus)
                        .get()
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
                if (response != null) {
                    if (response.isSuccessful() && object != null) {
                        // isLogin is saved before the body is parsed, so it stays true even if
                        // parsing the status then fails and the error dialog is shown.
                        Operations.getSharedPreferences().edit().putBoolean("isLogin", true).apply();
                        String jsonString = String.valueOf(object);

                        JSONObject jsonObject = new JSONObject(jsonString);
                        // Status values 3 to 9 send the user to SignUp, with the status passed as
                        // an extra. For example, status 5 opens SignUp with status=5, while any
                        // other value such as 2 or 10 opens Home.
                        switch (jsonObject.getInt("status")) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                Intent intent = new Intent(LoginUser.this, SignUp.class);
                                intent.putExtra("status", jsonObject.getInt("status"));
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                finish();
                                break;
                            default:
                                Intent intent2 = new Intent(LoginUser.this, Home.class);
                                startActivity(intent2);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                // finishAffinity closes every activity below this one in the task,
                                // so back from Home does not return to the login screens.
                                finishAffinity();
                                break;
                        }
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection), LoginUser.this);
                        setEnabledViews(true);
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), LoginUser.this);
                    setEnabledViews(true);
                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), LoginUser.this);
                setEnabledViews(true);

            }

        }
    }

    /**
     * Requests a new verification code for an unconfirmed phone. On success, it hands the number
     * to SignUp to continue verification.
     */
    private class ResendCode extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;
        String phoneNumber;

        public ResendCode(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                httpBase = new HttpBase();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phoneNumber", phoneNumber);


                // The body is a JSON object with a single phoneNumber member, sent as UTF-8 JSON
                // to the request-code endpoint.
                RequestBody body = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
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

            // Views are re-enabled before the outcome is checked, so the form is usable again
            // after any error dialog below.
            setEnabledViews(true);

            try {
                if (response != null) {
                    if (response.isSuccessful() && object != null) {

                        Intent intent = new Intent(LoginUser.this, SignUp.class);
                        // SignUp receives status 2, the phone number and isFromLogin=true, and
                        // this activity finishes.
                        intent.putExtra("status", 2);
                        intent.putExtra("PhoneNumber", phoneNumber);
                        intent.putExtra("isFromLogin", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        finish();

                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection), LoginUser.this);
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), LoginUser.this);
                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), LoginUser.this);
            }
        }
    }
}
