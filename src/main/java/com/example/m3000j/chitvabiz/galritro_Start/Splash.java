/*
 * Runs the launch screen: it checks that Google Play services are present, subscribes to the "all"
 * push topic, asks the server for messages meant for this app version, and shows them as dialogs
 * before routing the user onward. Control passes from onCreate to checkMessages, then the
 * CheckMessages task, then startApp once every message dialog is closed, then either Intro or the
 * GetStatus task, which opens SignUp or Home. The messageCount field is the state these steps
 * share; it holds startApp back until the last message dialog closes. A failed request shows a
 * retry dialog whose type number picks which request runs again.
 */
package com.example.m3000j.chitvabiz.galritro_Start;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.Intro;
import com.example.m3000j.chitvabiz.galritro_Pages.SignUp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    /**
     * Number of server message dialogs currently open. It is only changed on the main thread, in
     * CheckMessages.onPostExecute and in dialog dismiss listeners, so no locking is used. It
     * starts at 0, and a return to 0 triggers startApp.
     */
    int messageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Without Play services the app does not go on: the dialog shown instead closes the whole
        // task on every path. The push topic subscription and the message check run only when the
        // status is SUCCESS.
        if (isGooglePlayServicesAvailable(this)) {
            // The subscription is requested on every launch; asking again for a topic the device
            // already has is harmless for Firebase Messaging.
            FirebaseMessaging.getInstance().subscribeToTopic("all");
            checkMessages();
        } else {
            showUpdateGooglePlayDialog();
        }
    }

    /**
     * Navigation step once the messages are done. It is called from the main thread
     * (onPostExecute, a dismiss listener, or onCreate through checkMessages), so the no-argument
     * Handler posts back to the main looper.
     */
    private void startApp() {
        // The 1000 ms delay keeps the splash layout on screen for at least a second before any new
        // screen opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The "isLogin" flag defaults to false, so a fresh install with no stored
                // preference goes to Intro. Splash finishes so that back from Intro does not
                // return here.
                if (!Operations.getSharedPreferences().getBoolean("isLogin", false)) {
                    startActivity(new Intent(Splash.this, Intro.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else {
                    // A logged-in user is not routed locally; the server status read by GetStatus
                    // decides between SignUp and Home.
                    new GetStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }
        }, 1000);
    }

    /**
     * Reads this build's version code and the id of the last message already received, then starts
     * CheckMessages with both as strings. "lastMessage" defaults to "" when the server has never
     * stored one, for example on a first launch.
     */
    private void checkMessages() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getLongVersionCode puts versionCodeMajor in the upper 32 bits. The int cast
                // keeps only the lower 32 bits, which match the legacy versionCode, so both
                // branches yield the same kind of number.
                versionCode = (int) packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            new CheckMessages(String.valueOf(versionCode), Operations.getSharedPreferences().getString("lastMessage", ""))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info cannot be read, the message check is skipped and
            // startup goes straight on.
            startApp();
        }
    }

    /**
     * Shows a blocking connection-error dialog built from the dialog_delete_item layout. The
     * "exit" button closes every activity in the task. The "try again" button reruns a request
     * chosen by type: 1 reruns GetStatus and 2 reruns the whole message check. Any other type only
     * dismisses the dialog, and nothing follows.
     */
    private void showErrorDialog(String titr, int type) {
        final Dialog dialog = new Dialog(Splash.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);
        CardView Button_No_Card = dialog.findViewById(R.id.Button_No_Card);
        TextView Button_Yes = dialog.findViewById(R.id.Button_Yes);
        TextView Button_No = dialog.findViewById(R.id.Button_No);
        TextView Code_Confirm_icon_Last = dialog.findViewById(R.id.icon);
        Code_Confirm_icon_Last.setTypeface(Operations.styley);
        Code_Confirm_icon_Last.setText(getResources().getString(R.string.icon_error_connection));
        Code_Confirm_icon_Last.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._40sdp));
        TextView titr_sabz = dialog.findViewById(R.id.titr_Paeein);
        titr_sabz.setTypeface(Operations.sans);
        Button_Yes.setTypeface(Operations.sans_medium);
        Button_No.setTypeface(Operations.sans_medium);
        titr_sabz.setText(titr);
        Button_Yes.setText(getResources().getString(R.string.try_again));
        Button_No.setText(getResources().getString(R.string.exit));

        Button_No_Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishAffinity();
            }
        });

        Button_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // type is captured from the method parameter by the anonymous Runnable, so the
                // retry choice is fixed when the dialog is built. The request starts 200 ms after
                // dismissal.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case 1:
                                new GetStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                                break;
                            case 2:
                                checkMessages();
                                break;
                        }
                    }
                }, 200);
            }
        });
        // Neither a back press nor an outside tap can close it, so the user must pick retry or
        // exit.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Tells the user that Google Play services must be updated. Both buttons dismiss the dialog,
     * and the dismiss listener below calls finishAffinity. Since the dialog cannot be cancelled,
     * every way out closes the app, after opening the store page when "update" was tapped.
     */
    private void showUpdateGooglePlayDialog() {
        final Dialog dialog = new Dialog(Splash.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);
        CardView Button_No_Card = dialog.findViewById(R.id.Button_No_Card);
        TextView Update_Google_Play = dialog.findViewById(R.id.Button_Yes);
        TextView Button_No = dialog.findViewById(R.id.Button_No);
        TextView Code_Confirm_icon_Last = dialog.findViewById(R.id.icon);
        Code_Confirm_icon_Last.setTypeface(Operations.styley);
        Code_Confirm_icon_Last.setText(getResources().getString(R.string.icon_attention));
        Code_Confirm_icon_Last.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._40sdp));
        TextView titr_sabz = dialog.findViewById(R.id.titr_Paeein);
        titr_sabz.setTypeface(Operations.sans);
        Update_Google_Play.setTypeface(Operations.sans_medium);
        Button_No.setTypeface(Operations.sans_medium);
        titr_sabz.setText(getResources().getString(R.string.update_google_play_service));
        Update_Google_Play.setText(getResources().getString(R.string.update));
        Button_No.setText(getResources().getString(R.string.exit));

        Button_No_Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Update_Google_Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // finishAffinity runs even after the store intent was started, so the app quits
                // while the store page opens.
                finishAffinity();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other result code, such as missing,
     * disabled or needing an update, gives false, and the activity argument is only passed through
     * to the availability check.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * One-shot GET of the message endpoint. onPreExecute builds the request on the main thread,
     * doInBackground runs it on a pool thread, and onPostExecute reads the response field. If
     * onPreExecute failed, httpBase stays null; the call then throws inside the caught block,
     * response stays null, and the error dialog with retry type 2 appears.
     */
    private class CheckMessages extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        String version;
        String lastMessage;

        /**
         * v is the version code as a decimal string; l is the stored last message id, or "" when
         * none is stored.
         */
        public CheckMessages(String v, String l) {
            version = v;
            lastMessage = l;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiCheckMessage(version, lastMessage))
                        .get()
                        .build();
            } catch (Exception ex) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // OkHttp's execute blocks, which is acceptable only because this runs off the main
                // thread. The body string is read once here, and only for a 2xx response; any
                // other code returns null.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // The reply must hold a numeric "lastMessage". "bizUrlPrefix",
                        // "conditionsUrl" and "messages" are optional and are skipped when absent
                        // or JSON null. A missing "lastMessage" throws JSONException, which the
                        // outer catch turns into the retry dialog.
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        if (!jsonObject.isNull("bizUrlPrefix")) {
                            Operations.DomainLink = jsonObject.getString("bizUrlPrefix");
                        }
                        if (!jsonObject.isNull("conditionsUrl")) {
                            Operations.ConditionsUrl = jsonObject.getString("conditionsUrl");
                        }
                        // The id is stored as a decimal string and is sent back as the lastMessage
                        // argument on the next launch's check. It is saved before the messages are
                        // parsed, so an error in a later message entry still leaves the new id
                        // stored for the retry.
                        Operations.getSharedPreferences().edit().putString("lastMessage", String.valueOf(jsonObject.getLong("lastMessage"))).apply();

                        if (!jsonObject.isNull("messages")) {
                            JSONArray data = jsonObject.getJSONArray("messages");
                            // The loop runs from the last array element to the first. Each show()
                            // puts its window above the earlier ones, so element 0 ends up on top
                            // and is the first one the user sees.
                            for (int i = data.length() - 1; i >= 0; i--) {
                                JSONObject object = data.getJSONObject(i);
                                final Dialog dialog = new Dialog(Splash.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_message);
                                TextView text = dialog.findViewById(R.id.message_text);
                                TextView icon = dialog.findViewById(R.id.icon);
                                LinearLayout buttonLinear = dialog.findViewById(R.id.button_linear);
                                icon.setVisibility(View.VISIBLE);
                                text.setTypeface(Operations.sans);
                                text.setText(object.getString("text"));
                                icon.setText(getResources().getString(R.string.icon_attention));
                                icon.setTypeface(Operations.styley);
                                // The one "isCancelable" value controls both the back button and
                                // outside taps. With false, only a type 4 button closes the dialog
                                // on its own terms.
                                dialog.setCancelable(object.getBoolean("isCancelable"));
                                dialog.setCanceledOnTouchOutside(object.getBoolean("isCancelable"));
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // "button" is read with getString and then parsed, so the field
                                // may hold either a JSON array or a string that contains one.
                                JSONArray buttonArray = new JSONArray(object.getString("button"));
                                String gravity = object.getString("gravity");
                                // Any gravity string other than left, center or right leaves the
                                // text gravity set by the dialog_message layout.
                                switch (gravity) {
                                    case "left":
                                        text.setGravity(Gravity.LEFT);
                                        break;
                                    case "center":
                                        text.setGravity(Gravity.CENTER);
                                        break;
                                    case "right":
                                        text.setGravity(Gravity.RIGHT);
                                        break;
                                }
                                // Clears whatever the layout placed in the button row, so that
                                // only the server-defined buttons appear.
                                buttonLinear.removeAllViews();
                                // Each entry becomes a green CardView with 5sdp margins and corner
                                // radius, wrapping a white TextView that carries the entry's
                                // "name". Buttons are added in array order.
                                for (int p = 0; p < buttonArray.length(); p++) {
                                    JSONObject buttonObject = buttonArray.getJSONObject(p);
                                    CardView buttonCardview = new CardView(Splash.this);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen._5sdp), getResources().getDimensionPixelOffset(R.dimen._5sdp), getResources().getDimensionPixelOffset(R.dimen._5sdp), getResources().getDimensionPixelOffset(R.dimen._5sdp));
                                    buttonCardview.setLayoutParams(layoutParams);
                                    buttonCardview.setCardElevation(getResources().getDimensionPixelOffset(R.dimen._1sdp));
                                    buttonCardview.setCardBackgroundColor(getResources().getColor(R.color.themeGreenDark));
                                    buttonCardview.setPreventCornerOverlap(false);
                                    buttonCardview.setRadius(getResources().getDimension(R.dimen._5sdp));
                                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    TextView textView = new TextView(Splash.this);
                                    textView.setTypeface(Operations.sans_medium);
                                    textView.setLayoutParams(layoutParams1);
                                    textView.setPadding(getResources().getDimensionPixelOffset(R.dimen._17sdp), getResources().getDimensionPixelOffset(R.dimen._5sdp), getResources().getDimensionPixelOffset(R.dimen._17sdp), getResources().getDimensionPixelOffset(R.dimen._5sdp));
                                    textView.setTextColor(getResources().getColor(R.color.white));
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._11sdp));
                                    textView.setText(buttonObject.getString("name"));
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // buttonObject is declared inside the loop body, so
                                                // each listener keeps its own entry. Type 1 opens
                                                // "target" as a URI and closes the dialog. Type 2
                                                // does the same, but pins the intent to a specific
                                                // messaging app's package when that app is
                                                // installed. Type 3 opens the store page for the
                                                // package id in "target" and quits. Type 4 only
                                                // closes the dialog. Type 5 quits. An unknown type
                                                // does nothing.
                                                switch (buttonObject.getInt("type")) {
                                                    case 1:
                                                        Intent intend = new Intent(Intent.ACTION_VIEW);
                                                        intend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intend.setData(Uri.parse(buttonObject.getString("target")));
                                                        startActivity(intend);
                                                        dialog.dismiss();
                                                        break;
                                                    case 2:
                                                        Intent telegramIntent = new Intent(Intent.ACTION_VIEW);
                                                        telegramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        telegramIntent.setData(Uri.parse(buttonObject.getString("target")));
                                                        // The package is only set when the app exists;
                                                        // otherwise the URI goes to whatever handler the
                                                        // system picks.
                                                        if (Operations.isAppAvailable(getApplicationContext(), "org.telegram.messenger")) {
                                                            telegramIntent.setPackage("org.telegram.messenger");
                                                        }
                                                        startActivity(telegramIntent);
                                                        dialog.dismiss();
                                                        break;
                                                    case 3:
                                                        Intent playStoreIntend = new Intent(Intent.ACTION_VIEW);
                                                        playStoreIntend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        playStoreIntend.setData(Uri.parse("market://details?id=" + buttonObject.getString("target")));
                                                        startActivity(playStoreIntend);
                                                        finishAffinity();
                                                        break;
                                                    case 4:
                                                        dialog.dismiss();
                                                        break;
                                                    case 5:
                                                        finishAffinity();
                                                        break;
                                                }
                                            } catch (JSONException ex) {

                                            }
                                        }
                                    });
                                    buttonCardview.addView(textView);
                                    buttonLinear.addView(buttonCardview);
                                }

                                // Each closed dialog lowers the counter, and only the one that
                                // brings it back to 0 continues startup. For example, with two
                                // messages the count reaches 2, the first dismissal leaves 1, and
                                // the second leaves 0, which calls startApp.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        messageCount--;
                                        if (messageCount == 0) {
                                            startApp();
                                        }
                                    }
                                });

                                dialog.show();
                                // Counting after show() is fine because dismissal needs user
                                // input, and that input cannot be handled until this method
                                // returns to the main looper.
                                messageCount++;
                            }
                        }

                        // With no dialogs shown, continue right away; otherwise the last dismissed dialog continues
                        if (messageCount == 0) {
                            startApp();
                        }

                    } else {
                        // Retry type 2 reruns checkMessages from the start, re-reading the version
                        // code and the stored lastMessage.
                        showErrorDialog(getResources().getString(R.string.connection_error), 2);
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.connection_error), 2);
                }
            } catch (Exception e) {
                showErrorDialog(getResources().getString(R.string.connection_error), 2);
            }
        }
    }

    /**
     * Same three-step pattern as CheckMessages, but with the fixed apiGetStatus URL and no
     * arguments. It runs only for logged-in users, started from startApp or from a type 1 retry.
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
            } catch (Exception ex) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // A non-2xx reply returns null but still leaves response set, so onPostExecute
                    // shows the same error dialog as a failed call.
                    return response.body().string();
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        String s = String.valueOf(o);
                        JSONObject jsonObject = new JSONObject(s);

                        // Statuses 3 to 9 start Intro first and SignUp on top of it with the
                        // status as an extra, so pressing back in SignUp lands on Intro. Status 10
                        // opens Home. Any other value matches no case, so no screen is started and
                        // the splash stays.
                        switch (jsonObject.getInt("status")) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                startActivity(new Intent(Splash.this, Intro.class));
                                Intent intent = new Intent(Splash.this, SignUp.class);
                                intent.putExtra("status", jsonObject.getInt("status"));
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                finish();
                                break;
                            case 10:
                                Intent home = new Intent(Splash.this, Home.class);

                                // Drop stale launch data when reopened from recents
                                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                                    getIntent().replaceExtras(new Bundle());
                                    getIntent().setAction("");
                                    getIntent().setData(null);
                                    getIntent().setFlags(0);
                                }

                                // When the launch data was cleared above, the action is "" and
                                // this check fails, so an old deep link is not handled again.
                                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                                    final Uri data = getIntent().getData();
                                    if (data != null) {
                                        // A VIEW link whose host is "payment.charge" tells Home,
                                        // through status 1, that the launch came from a payment
                                        // return. Any other host opens Home without the extra.
                                        if (data.getHost().equals("payment.charge")) {
                                            home.putExtra("status", 1);
                                        }
                                    }
                                }

                                startActivity(home);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                finish();
                                break;
                        }
                    } else {
                        // Retry type 1 repeats only the status request; the message check is not
                        // run again.
                        showErrorDialog(getResources().getString(R.string.connection_error), 1);
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.connection_error), 1);
                }
            } catch (Exception e) {
                showErrorDialog(getResources().getString(R.string.connection_error), 1);
            }
        }
    }
}
