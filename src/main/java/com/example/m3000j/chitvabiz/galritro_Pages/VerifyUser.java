/*
 * Runs a phone-number confirmation screen: the user types a six-character code into six
 * one-character boxes, and the code is posted with the phone number to a confirmation endpoint by
 * an AsyncTask on the pool executor. A countdown shown as mm:ss keeps the resend link hidden until
 * one second is left; resending or changing the number posts to the code-request endpoint and
 * restarts the countdown. onCreateView must run first, because it binds views from both the
 * fragment layout and the host activity, reads the arguments and builds both dialogs that the
 * click handlers and tasks use. The three tasks share phoneNumber and the views with the fragment,
 * block input while a request runs, and unblock it in onPostExecute. A successful verification
 * stores a login flag in shared preferences and replaces this fragment with SendDocuments.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is a {@link Fragment} class for confirmation
 */

public class VerifyUser extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Root of the inflated fragment layout; findView looks up the fragment's own views in it, so
     * it must be set before findView runs.
     */
    View view;
    /**
     * The six one-character code boxes, in order; the index drives both moving focus forward and
     * joining the code from left to right.
     */
    EditText[] edtConfirms;
    TextView txtPhone;
    RelativeLayout rltChangePhoneOK;
    LinearLayout lnrTimer, lnrResendCode;
    TextView txtTimer;
    TextView txtChangePhone;
    TextInputLayout changePhoneInputLayoutDialog;
    AppCompatEditText changePhoneEditDialog;
    TextView description;
    /**
     * Number the code was sent to, read from the arguments; ResendCode and VerifyCode post it, and
     * ChangePhone replaces it after a successful change.
     */
    String phoneNumber;
    TextView backDialog;
    TextView sendDialog;
    /**
     * Parent passed to onCreateView; gotoSendDocuments uses its id as the target of the fragment
     * replace.
     */
    ViewGroup container;
    ProgressBar progressBarDialog;
    /**
     * progressBar, txtNext and cardNext come from the host activity's layout, not this fragment's;
     * setEnabledViews swaps progressBar and txtNext while a request runs.
     */
    ProgressBar progressBar;
    TextView txtNext;
    CardView cardNext;
    /**
     * Blocking progress dialog, shown only while ChangePhone runs.
     */
    Dialog dialogSendInformation;
    Dialog dialogChangePhone;
    /**
     * Single countdown shared by initTimer, which creates and starts it, and repeatTimer, which
     * restarts the same instance.
     */
    CountDownTimer timer;

    public VerifyUser() {
        // Required empty public constructor
    }

    /**
     * It will find the Views by Ids and set them to their {@link VerifyUser} variable
     */
    private void findView() {
        // Six boxes, matching the six ids below; isNotEmptyFields compares the code length against
        // this array's length.
        edtConfirms = new EditText[6];
        edtConfirms[0] = view.findViewById(R.id.edtConfirm1);
        edtConfirms[1] = view.findViewById(R.id.edtConfirm2);
        edtConfirms[2] = view.findViewById(R.id.edtConfirm3);
        edtConfirms[3] = view.findViewById(R.id.edtConfirm4);
        edtConfirms[4] = view.findViewById(R.id.edtConfirm5);
        edtConfirms[5] = view.findViewById(R.id.edtConfirm6);
        lnrResendCode = view.findViewById(R.id.lnrResendCode);
        lnrTimer = view.findViewById(R.id.lnrTimer);
        txtTimer = view.findViewById(R.id.txtTimer);
        txtChangePhone = view.findViewById(R.id.txtChangePhone);
        // These lookups go through the activity, so the fragment must already be attached when
        // findView runs.
        progressBar = getActivity().findViewById(R.id.progress);
        txtNext = getActivity().findViewById(R.id.txtNext);
        cardNext = getActivity().findViewById(R.id.cardNext);
        txtPhone = view.findViewById(R.id.txtPhone);
        description = getActivity().findViewById(R.id.desc);
    }

    /**
     * It will set values to Views of view page
     * <p>
     * You can add listener to Views
     */
    private void initValue() {
        // getArguments must be non-null; a missing PhoneNumber key yields null, which is then what
        // txtPhone shows and what the tasks post.
        phoneNumber = getArguments().getString("PhoneNumber");

        // Coming from login, the number cannot be changed here: the link is hidden and its
        // listener removed, so it cannot fire.
        if (getArguments().getBoolean("isFromLogin", false)) {
            txtChangePhone.setVisibility(View.GONE);
            txtChangePhone.setOnClickListener(null);
        } else {
            txtChangePhone.setVisibility(View.VISIBLE);
            txtChangePhone.setOnClickListener(this);
        }

        // cardNext belongs to the activity, so this makes the fragment take over that button's
        // clicks.
        cardNext.setOnClickListener(this);
        cardNext.setOnClickListener(this);
        lnrResendCode.setOnClickListener(this);
        txtPhone.setText(phoneNumber);
    }

    /**
     * It will set values to Views of dialog send information
     * <p>
     * You can add listener to Views of the dialog
     */
    private void initDialogSendInformation() {
        // The dialog has no close path of its own: its button row is hidden, outside touches are
        // ignored and every key is consumed, so only setEnabledViewsDialog(true) dismisses it.
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView titr = dialogSendInformation.findViewById(R.id.titr);
        TextView icon = dialogSendInformation.findViewById(R.id.icon);
        TextView button = dialogSendInformation.findViewById(R.id.button);
        final CardView buttonLinear = dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar prog = dialogSendInformation.findViewById(R.id.Progress);
        // Shows the spinner instead of the icon, since this dialog only signals that a request is
        // in progress.
        prog.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);
        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));

        dialogSendInformation.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                    }
                }
                // Returning true for every key consumes them all, back included, so the user
                // cannot cancel the dialog while ChangePhone runs.
                return true;
            }
        });

        buttonLinear.setVisibility(View.GONE);
        // The same _7sdp dimension is used on all four sides of the title.
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp),
                (int) getResources().getDimension(R.dimen._7sdp));

        dialogSendInformation.setCanceledOnTouchOutside(false);
        // Transparent window background, so only the layout's own shapes show around the content.
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * It will set values to Views of dialog change phone
     * <p>
     * You can add listener to Views of the dialog
     */
    private void initDialogChangePhone() {
        // Theme_NoTitleBar gives a full-window dialog; with both cancel flags off it closes only
        // through the back view or a successful ChangePhone.
        dialogChangePhone = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar);
        // The animation style is set on the window attributes before the content is attached.
        dialogChangePhone.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogChangePhone.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogChangePhone.setContentView(R.layout.dialog_change_phone);
        dialogChangePhone.setCanceledOnTouchOutside(false);
        dialogChangePhone.setCancelable(false);

        backDialog = dialogChangePhone.findViewById(R.id.back);
        changePhoneInputLayoutDialog = dialogChangePhone.findViewById(R.id.changePhoneInputLayout);
        sendDialog = dialogChangePhone.findViewById(R.id.send);
        progressBarDialog = dialogChangePhone.findViewById(R.id.progressBar);
        changePhoneEditDialog = dialogChangePhone.findViewById(R.id.changePhoneEdit);
        rltChangePhoneOK = dialogChangePhone.findViewById(R.id.rltChangePhoneOK);

        // Shares this fragment's onFocusChange, which reacts only to the changePhoneEdit id.
        changePhoneEditDialog.setOnFocusChangeListener(this);

        backDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogChangePhone.dismiss();
            }
        });

        rltChangePhoneOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the number is validated, so when offline the
                // offline dialog appears whatever was typed.
                if (Connectivity.isConnected(getActivity())) {
                    // When Operations.checkField returns true the click stops here and no request
                    // is sent.
                    if (Operations.checkField(getActivity(), String.valueOf(changePhoneEditDialog.getText()),
                            changePhoneInputLayoutDialog, 0)) {
                        return;
                    }

                    // false shows the blocking send dialog; the previous error on the input layout
                    // is cleared before the new request.
                    setEnabledViewsDialog(false);
                    changePhoneInputLayoutDialog.setErrorEnabled(false);

                    // The task starts 500 ms later on the pool executor, while the keyboard is
                    // hidden right away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ChangePhone().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, 500);

                    Operations.hideKeyboard(getActivity());
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: the view is returned and the fragment framework adds it to
        // container.
        view = inflater.inflate(R.layout.fragment_confirm_phone, container, false);
        this.container = container;
        // Order matters: findView fills the fields that initValue, initEdtConfirms and initTimer
        // use, and initTimer starts the countdown as soon as the view is created.
        findView();
        initValue();
        initEdtConfirms();
        initTimer();
        initDialogSendInformation();
        initDialogChangePhone();
        return view;
    }

    @Override
    public void onClick(View view) {

        // Only cardNext, txtChangePhone and lnrResendCode are registered with this listener; the
        // dialog views use their own anonymous listeners.
        switch (view.getId()) {
            case R.id.cardNext:
                // final so the delayed Runnable can hand this same builder to VerifyCode. Example:
                // boxes holding 1, 2, 3, 4, 5, 6 give "123456".
                final StringBuilder code = new StringBuilder();

                for (int i = 0; i < edtConfirms.length; i++) {
                    code.append(edtConfirms[i].getText().toString());
                }

                // Only a complete code goes on; otherwise a toast asks for the rest and nothing is
                // sent.
                if (isNotEmptyFields(code.toString())) {
                    clearFocusAndError();

                    if (Connectivity.isConnected(getActivity())) {
                        // Disabling first blocks a second tap on cardNext during both the 500 ms
                        // delay and the request.
                        setEnabledViews(false);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new VerifyCode(code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }, 500);

                        Operations.hideKeyboard(getActivity());
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                                getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_complete_information),
                            Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.txtChangePhone:
                // The dialog is built once in onCreateView, so its field keeps the last typed
                // number between openings.
                dialogChangePhone.show();
                break;
            case R.id.lnrResendCode:
                if (Connectivity.isConnected(getActivity())) {
                    // Unlike the other two actions this starts at once, with no 500 ms delay;
                    // ResendCode re-enables the views when it finishes.
                    setEnabledViews(false);
                    new ResendCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Because cardNext is looked up in the activity rather than in this fragment's view, its
        // listener is re-attached whenever this fragment becomes visible again.
        if (!hidden && cardNext != null)
            cardNext.setOnClickListener(VerifyUser.this);
    }

    /**
     * It will initialize {@link EditText} array listeners
     */
    private void initEdtConfirms() {
        // Each box gets its own listeners; finalI fixes the index that each anonymous listener
        // works on.
        for (int i = 0; i < edtConfirms.length; i++) {
            final int finalI = i;

            edtConfirms[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The focused box shows the chcek drawable and the rest show uncheck, marking
                    // where the next character goes.
                    if (hasFocus)
                        edtConfirms[finalI].setBackground(getResources().getDrawable(R.drawable.chcek));
                    else
                        edtConfirms[finalI].setBackground(getResources().getDrawable(R.drawable.uncheck));
                }
            });

            edtConfirms[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // count is the number of characters just inserted, so typing one character
                    // advances; a deletion (count 0) or a paste of several leaves focus where it
                    // is.
                    if (count == 1) {
                        // Example: typing into index 2 moves focus to index 3; typing into index
                        // 5, the last, clears focus on all six boxes and hides the keyboard
                        // instead.
                        if (finalI != edtConfirms.length - 1) {
                            edtConfirms[finalI + 1].requestFocus();
                        } else {
                            for (int j = 0; j < edtConfirms.length; j++)
                                edtConfirms[j].clearFocus();

                            Operations.hideKeyboard(getActivity());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * It will initialize {@link CountDownTimer}
     */
    private void initTimer() {
        // Shows the starting value before the first tick arrives.
        setTextTimer(Operations.TIME_CHANGE_PHONE_CODE);

        // Counts down 61000 ms in 1000 ms steps; l is the milliseconds left.
        timer = new CountDownTimer(61000, 1000) {
            @Override
            public void onTick(long l) {
                // The cast applies to l before the division, so l = 59990 shows 59 seconds.
                setTextTimer((int) l / 1000);

                // With one second left (l from 1000 to 1999) the display is pinned to 00:01 and
                // one second later the timer row is swapped for the resend link; onFinish does
                // nothing, so this is the only place the swap happens.
                if (l / 1000 == 1) {
                    setTextTimer(1);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lnrResendCode.setVisibility(View.VISIBLE);
                            lnrTimer.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * It will restart the timer
     */
    private void repeatTimer() {
        // Resets the text and shows the timer row again, hiding resend, before start() runs the
        // same CountDownTimer from its full 61000 ms.
        setTextTimer(Operations.TIME_CHANGE_PHONE_CODE);
        lnrTimer.setVisibility(View.VISIBLE);
        lnrResendCode.setVisibility(View.GONE);

        timer.start();
    }

    /**
     * It will set times as text to {@link TextView} txtTimer
     *
     * @param seconds is time as second
     */
    private void setTextTimer(int seconds) {
        // Example: 75 gives minute 1 and seconds2 15, shown as "01:15"; 5 gives "00:05". Ten or
        // more minutes get no leading zero.
        int minute = seconds / 60;
        int seconds2 = seconds % 60;

        String minuteString = (minute < 10) ? "0" : "";
        String secondsSting = (seconds2 >= 10) ? "" : "0";

        txtTimer.setText(minuteString + minute + ":" + secondsSting + seconds2);
    }

    /**
     * It will check if all {@link EditText} fields are filled
     *
     * @param code is the code joined from the {@link EditText} array
     * @return true if the code has one character per {@link EditText}
     */
    private boolean isNotEmptyFields(String code) {
        // Only the joined length is checked, so six characters in total pass however they are
        // spread across the boxes.
        return code.length() == edtConfirms.length;
    }

    /**
     * It will clear focus of the {@link EditText} array
     */
    private void clearFocusAndError() {
        // Only focus is cleared here; no error state is touched.
        for (int i = 0; i < edtConfirms.length; i++)
            edtConfirms[i].clearFocus();
    }

    /**
     * It will enable or disable views
     *
     * @param enable will be true if views are enable
     */
    private void setEnabledViews(boolean enable) {
        // Also tells the SignUp listener whether back navigation is allowed, so it stays blocked
        // while a request runs.
        SignUp.signUpListener.enableBack(enable);

        for (int i = 0; i < edtConfirms.length; i++)
            edtConfirms[i].setEnabled(enable);

        cardNext.setEnabled(enable);
        lnrResendCode.setEnabled(enable);
        txtChangePhone.setEnabled(enable);

        // INVISIBLE rather than GONE keeps each view's space, so the spinner takes the Next text's
        // place without shifting the layout.
        if (enable) {
            progressBar.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            txtNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * It will hide or show the send information dialog
     *
     * @param enable will be true to dismiss the dialog
     */
    private void setEnabledViewsDialog(boolean enable) {
        // Called with false just before ChangePhone is scheduled and with true first thing in its
        // onPostExecute, so each change request gets one show and one dismiss.
        if (enable)
            dialogSendInformation.dismiss();
        else
            dialogSendInformation.show();
    }

    /**
     * It will go to {@link SendDocuments}
     */
    private void gotoSendDocuments() {
        SendDocuments sendDocuments = new SendDocuments();
        // replace puts SendDocuments into the same container this fragment was created in, and
        // addToBackStack lets back return to this screen.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        fragmentTransaction.replace(container.getId(), sendDocuments, Operations.SendDocuments);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        // Tells SignUp which page is now shown, using the same tag the transaction used.
        SignUp.signUpListener.onChange(Operations.SendDocuments, null);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only changePhoneEdit is registered with this listener; Operations.checkVerifyPhone runs
        // when it gains focus.
        switch (view.getId()) {
            case R.id.changePhoneEdit:
                if (hasFocus)
                    Operations.checkVerifyPhone(changePhoneEditDialog);
                break;
        }
    }

    /**
     * it will show {@link TextInputLayout} errors
     *
     * @param message is string message
     * @param layout  is {@link TextInputLayout} that you want to set error
     */
    private void showError(CharSequence message, TextInputLayout layout) {
        SpannableStringBuilder s = new SpannableStringBuilder(message);

        // The typeface span covers the whole message, and EXCLUSIVE_INCLUSIVE extends it to text
        // inserted at its end.
        s.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        layout.setError(s);
    }

    /**
     * {@link VerifyUser.ChangePhone} is a {@link AsyncTask} for try to change phone number
     */
    @SuppressLint("StaticFieldLeak")
    private class ChangePhone extends AsyncTask {
        /**
         * Posts the number typed in the change-phone dialog to apiRequestCode; response is kept as
         * a field so onPostExecute can read the status code as well as the body that
         * doInBackground returns.
         */
        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread, so the dialog's text is read here rather than in
            // doInBackground; any exception while building leaves request unset and is ignored.
            try {
                httpBase = new HttpBase();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phoneNumber", String.valueOf(changePhoneEditDialog.getText()));

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        String.valueOf(jsonObject));
                request = new Request.Builder()
                        .url(httpBase.apiRequestCode)
                        .post(body)
                        .build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                response = httpBase.mClient.newCall(request).execute();

                // A 400 body is returned too, so onPostExecute can read the field errors from it;
                // any other failure returns null.
                if (response.isSuccessful() || response.code() == 400)
                    return response.body().string();
                else
                    return null;
            } catch (Exception ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // The blocking dialog is dismissed first, whatever the outcome.
            setEnabledViewsDialog(true);

            try {
                // The response must be a success and the body must have been read. A null object
                // means doInBackground got no usable body; a 400 body is handled below.
                if (response != null && response.isSuccessful() && object != null) {
                    txtPhone.setText(String.valueOf(changePhoneEditDialog.getText()));

                    String mob = getResources().getString(R.string.confirm_sended1);
                    String snd = getResources().getString(R.string.confirm_sended2);
                    // The text is mob, a space, the marker I, the new number, a space and snd; the
                    // span indices below are taken from the lengths of the unconverted mob and
                    // snd.
                    SpannableStringBuilder s = new SpannableStringBuilder(Operations.ReplaceNumEnToFa(mob) +
                            " I" + Operations.ReplaceNumEnToFa(changePhoneEditDialog.getText() + " " + snd));

                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.themeGreen)),
                            mob.length() + 1, s.length() - snd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_4)),
                            mob.length() + 1, mob.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    s.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, s.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    description.setText(s);

                    // The countdown restarts and phoneNumber takes the new value, so later
                    // ResendCode and VerifyCode requests post it.
                    repeatTimer();
                    phoneNumber = String.valueOf(changePhoneEditDialog.getText());
                    dialogChangePhone.dismiss();
                } else if (response.code() == 400) {
                    // Only errors whose field is phoneNumber and that carry a message are shown,
                    // on the input layout; an empty errors list falls back to the connection error
                    // dialog.
                    JSONArray erroArray = new JSONObject(String.valueOf(object)).getJSONArray("errors");

                    for (int i = 0; i < erroArray.length(); i++) {
                        JSONObject jsonObject = erroArray.getJSONObject(i);

                        if (!jsonObject.isNull("field"))
                            if (jsonObject.getString("field").equals("phoneNumber"))
                                if (!jsonObject.isNull("message"))
                                    showError(jsonObject.getString("message"), changePhoneInputLayoutDialog);
                    }

                    if (erroArray.length() == 0)
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection), getActivity());
                } else if (response.code() == 409) {
                    // A 409 gets its own mobile_exists message with the attention icon instead of
                    // the connection error.
                    Operations.showErrorDialog(getResources().getString(R.string.mobile_exists),
                            getResources().getString(R.string.icon_attention), getActivity());
                } else
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * {@link VerifyUser.ResendCode} is a {@link AsyncTask} for try to send code
     */
    @SuppressLint("StaticFieldLeak")
    private class ResendCode extends AsyncTask {
        /**
         * Posts the current phoneNumber to the same apiRequestCode endpoint that ChangePhone uses.
         */
        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phoneNumber", phoneNumber);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        String.valueOf(jsonObject));
                request = new Request.Builder()
                        .url(httpBase.apiRequestCode)
                        .post(body)
                        .build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                response = httpBase.mClient.newCall(request).execute();

                // Only a success returns the body; onPostExecute treats every other status alike.
                if (response.isSuccessful())
                    return response.body().string();
                else
                    return null;
            } catch (Exception ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // Views are re-enabled before the outcome is checked, so every branch, the catch
            // included, leaves them usable.
            setEnabledViews(true);

            try {
                // Success restarts the countdown and hides the resend link; on failure the link
                // stays visible and the connection error dialog opens.
                if (response != null && response.isSuccessful() && object != null)
                    repeatTimer();
                else
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    /**
     * {@link VerifyUser.VerifyCode} is a {@link AsyncTask} for try to verify code
     */
    @SuppressLint("StaticFieldLeak")
    private class VerifyCode extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;
        /**
         * The code joined in onClick, received as the same builder instance.
         */
        StringBuilder code;

        public VerifyCode(StringBuilder code) {
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("phoneNumber", phoneNumber);
                // Both phoneNumber and the code are sent as JSON strings to apiConfirmPhone.
                jsonObject.put("code", code.toString());

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        String.valueOf(jsonObject));
                request = new Request.Builder()
                        .url(httpBase.apiConfirmPhone)
                        .post(body)
                        .build();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful())
                    return response.body().string();
                else
                    return null;
            } catch (Exception ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            try {
                // Success stores isLogin in shared preferences and navigates before re-enabling
                // the views, which also restores the activity-level button and back navigation.
                if (response != null && response.isSuccessful() && object != null) {
                    Operations.getSharedPreferences().edit().putBoolean("isLogin", true).apply();

                    gotoSendDocuments();
                    setEnabledViews(true);
                } else if (response.code() == 406) {
                    Operations.showErrorDialog(getResources().getString(R.string.code_invalid),
                            getResources().getString(R.string.icon_attention), getActivity());
                    setEnabledViews(true);
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
                    setEnabledViews(true);
                }
            } catch (Exception e) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), getActivity());
                setEnabledViews(true);
            }
        }
    }
}
