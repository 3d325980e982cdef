/*
 * Runs a sign-up wizard that shows one step fragment at a time in frameLayout and keeps a header
 * (nine progress bars, title, description and next-button text) in step with it. onCreate reads
 * the start status from the Intent, gotoFrag turns it into a fragment and tag, and each change of
 * step reaches changeToolbar through onChange. Back presses go to callBackPressed, which finds the
 * current step by its numeric tag and opens the previous main step, hands a sub step to
 * Operations.onBackPressedFragment, or clears the stored login and closes. enableBack can lock
 * back navigation while a step is busy.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Listener.SignUpListener;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SignUp extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, SignUpListener {

    TextView back;
    /**
     * Nine progress bars; changeToolbar paints the first N green for the Nth step and the rest
     * gray.
     */
    TextView[] labels;
    FrameLayout frameLayout;
    TextView title;
    TextView desc;
    TextView txtNext;
    private boolean isFromLogin;
    private String phoneNumber;
    private int status;

    /**
     * Tags of the steps where back opens the step whose tag is one less; filled in initValue.
     */
    ArrayList<String> mainSteps = new ArrayList<>();
    /**
     * Tags of nested screens whose back handling is handed to Operations.onBackPressedFragment
     * instead of stepping the wizard.
     */
    ArrayList<String> subSteps = new ArrayList<>();
    /**
     * Static, and set to this in gotoFrag; callBackPressed calls onChange through it, so it has
     * been set by the time a back press arrives.
     */
    static SignUpListener signUpListener;
    /**
     * When true, callBackPressed does nothing, so both the toolbar back view and the system back
     * key are ignored; set through enableBack.
     */
    boolean inProgress = false;

    private void findView() {
        back = (TextView) findViewById(R.id.back);
        labels = new TextView[9];
        labels[0] = (TextView) findViewById(R.id.label_1);
        labels[1] = (TextView) findViewById(R.id.label_2);
        labels[2] = (TextView) findViewById(R.id.label_3);
        labels[3] = (TextView) findViewById(R.id.label_4);
        labels[4] = (TextView) findViewById(R.id.label_5);
        labels[5] = (TextView) findViewById(R.id.label_6);
        labels[6] = (TextView) findViewById(R.id.label_7);
        labels[7] = (TextView) findViewById(R.id.label_8);
        labels[8] = (TextView) findViewById(R.id.label_9);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        title = (TextView) findViewById(R.id.title);
        desc = (TextView) findViewById(R.id.desc);
        txtNext = (TextView) findViewById(R.id.txtNext);
    }

    /**
     * Needs findView to have run first, since it sets the click listener on back.
     */
    private void initValue() {
        back.setOnClickListener(this);

        phoneNumber = getIntent().getStringExtra("PhoneNumber");
        status = getIntent().getIntExtra("status", -1); //اگر عدد هیچکدوم از حالتهای گزارش شده باشد
        isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
        mainSteps.add(Operations.SendContactInfo);
        mainSteps.add(Operations.SendLocation);
        mainSteps.add(Operations.SendBusinessImage);
        mainSteps.add(Operations.AddStaff);
        mainSteps.add(Operations.OpeningHourInSignUp);
        mainSteps.add(Operations.ServicesInSignUp);

        subSteps.add(Operations.OpeningCalendarInSignUp);
        subSteps.add(Operations.AddGroupServiceInSignUp);
        subSteps.add(Operations.AddChildServiceInSignUp);
        subSteps.add(Operations.AddPriceOptionInSignUp);
        subSteps.add(Operations.StaffRequiredForServiceInSignUp);
    }

    /**
     * The order matters: views are found before initValue wires them, and gotoFrag runs last
     * because it uses frameLayout and the labels.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Operations.setStatusBarColored(this);
        setContentView(R.layout.activity_signup);
        findView();
        initValue();

        gotoFrag(status);
    }

    /**
     * Picks the starting step from the Intent status; status 1, or any value from 10 up, falls to
     * the default RegisterUser screen, the same as case 0.
     */
    private void gotoFrag(int status) {
        String tag;
        Fragment frag1;
        String phone = null;
        switch (status) {
            case 0:
                tag = Operations.RegisterUser;
                frag1 = new com.example.m3000j.chitvabiz.galritro_Pages.RegisterUser();
                break;
            // Only the verify step gets arguments, and only it passes a non-null phone to
            // onChange, which the verify header puts into its description.
            case 2:
                tag = Operations.VerifyUser;
                frag1 = new com.example.m3000j.chitvabiz.galritro_Pages.VerifyUser();
                Bundle bundle = new Bundle();
                bundle.putString("PhoneNumber", phoneNumber);
                bundle.putBoolean("isFromLogin", isFromLogin);
                phone = phoneNumber;
                frag1.setArguments(bundle);
                break;
            case 3:
                tag = Operations.SendDocuments;
                frag1 = new com.example.m3000j.chitvabiz.galritro_Pages.SendDocuments();
                break;
            case 4:
                tag = Operations.SendContactInfo;
                frag1 = new com.example.m3000j.chitvabiz.galritro_Pages.SendContactInfo();
                break;
            case 5:
                tag = Operations.SendLocation;
                frag1 = new com.example.m3000j.chitvabiz.galritro_Pages.SendLocation();
                break;
            case 6:
                tag = Operations.SendBusinessImage;
                frag1 = new com.example.m3000j.chitvabiz.galritro_Pages.SendBusinessImage();
                break;
            case 7:
                tag = Operations.AddStaff;
                frag1 = new com.example.m3000j.chitvabiz.galritro_Pages.AddStaff();
                break;
            case 8:
                tag = Operations.OpeningHourInSignUp;
                frag1 = new com.example.m3000j.chitvabiz.galritro_Pages.OpeningHour();
                break;
            case 9:
                tag = Operations.ServicesInSignUp;
                frag1 = new com.example.m3000j.chitvabiz.galritro_Pages.Services();
                break;
            default:
                tag = Operations.RegisterUser;
                frag1 = new com.example.m3000j.chitvabiz.galritro_Pages.RegisterUser();
                break;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(frameLayout.getId(), frag1, tag);
        // Adds to the back stack, but onBackPressed is overridden, so these entries are not popped
        // by the system back key.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        signUpListener = this;
        // Updates the header right after the commit, so the progress bars match the fragment being
        // shown.
        signUpListener.onChange(tag, phone);
    }


    @Override public void onClick(View v) {
        // Only the back view is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.back:
                callBackPressed();
                break;
        }
    }

    /**
     * Linear equals scan over the main step tags; a tag found here means back moves one step back
     * in the wizard.
     */
    private boolean isExistInMainSteps(String tag) {
        for (int i = 0; i < mainSteps.size(); i++) {
            if (mainSteps.get(i).equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private boolean isExistInSubSteps(String tag) {
        for (int i = 0; i < subSteps.size(); i++) {
            if (subSteps.get(i).equals(tag)) {
                return true;
            }
        }
        return false;
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override public void onBackPressed() {
        callBackPressed();
    }

    /**
     * Works out the current step from the fragments present, not from a stored index.
     */
    private void callBackPressed() {
        if (!inProgress) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // Drops fragments whose tag is not in Operations.tagList; i-- keeps the index on the
            // element that shifted into the removed slot.
            for (int i = 0; i < fragments.size(); i++) {
                if (!Operations.tagList.contains(fragments.get(i).getTag())) {
                    fragments.remove(i);
                    i--;
                }
            }

            // The tags are parsed as integers, so the fragment with the highest numeric tag counts
            // as the current step; for tags "5" and "7", "7" is picked.
            Fragment ff = Collections.<Fragment>max(fragments, new Comparator<Fragment>() {
                @Override
                public int compare(Fragment o1, Fragment o2) {
                    return Integer.parseInt(o1.getTag()) - Integer.parseInt(o2.getTag());
                }
            });

            if (isExistInMainSteps(ff.getTag())) {
                // The previous step is found by arithmetic on the tag: a current tag of "7" gives
                // "6", which is then matched against the step constants below.
                String tag = String.valueOf(Integer.parseInt(ff.getTag()) - 1);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // No branch opens ServicesInSignUp, as it is the last main step; a computed tag
                // that matches none of these leaves the fragment unchanged, though onChange still
                // runs.
                if (tag.equals(Operations.SendDocuments)) {
                    Operations.goToFragment(frameLayout.getId(), fragmentTransaction, new SendDocuments(), tag);
                } else if (tag.equals(Operations.SendContactInfo)) {
                    Operations.goToFragment(frameLayout.getId(), fragmentTransaction, new SendContactInfo(), tag);
                } else if (tag.equals(Operations.SendLocation)) {
                    Operations.goToFragment(frameLayout.getId(), fragmentTransaction, new SendLocation(), tag);
                } else if (tag.equals(Operations.SendBusinessImage)) {
                    Operations.goToFragment(frameLayout.getId(), fragmentTransaction, new SendBusinessImage(), tag);
                } else if (tag.equals(Operations.AddStaff)) {
                    Operations.goToFragment(frameLayout.getId(), fragmentTransaction, new AddStaff(), tag);
                } else if (tag.equals(Operations.OpeningHourInSignUp)) {
                    Operations.goToFragment(frameLayout.getId(), fragmentTransaction, new OpeningHour(), tag);
                }

                signUpListener.onChange(tag, null);
            } else if (isExistInSubSteps(ff.getTag())) {
                Operations.onBackPressedFragment(ff);
            } else {
                SharedPreferences sharedPreferences = Operations.getSharedPreferences();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("user1", "");
                editor.putString("user2", "");
                editor.putString("access_token", "");
                editor.putBoolean("isLogin", false);
                editor.apply();
                finish();
                overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
            }

        }
    }

    /**
     * Every call first resets all nine bars to gray, so a tag matching no branch leaves them all
     * gray and leaves title, desc and txtNext as they were.
     */
    private void changeToolbar(String tag, String phone) {
        for (int i = 0; i < labels.length; i++) {
            labels[i].setBackgroundColor(getResources().getColor(R.color.gray_5));
        }

        if (tag.equals(Operations.RegisterUser)) {
            for (int i = 0; i < 1; i++) {
                labels[i].setBackgroundColor(getResources().getColor(R.color.themeGreenDark));
            }
            title.setText(getResources().getString(R.string.text_signup_start));
            desc.setText(getResources().getString(R.string.text_signup_start_desc));
            txtNext.setText(getResources().getString(R.string.create_user));

        } else if (tag.equals(Operations.VerifyUser)) {
            for (int i = 0; i < 2; i++) {
                labels[i].setBackgroundColor(getResources().getColor(R.color.themeGreenDark));
            }
            title.setText(getResources().getString(R.string.confirm_phone));
            String first = getResources().getString(R.string.confirm_sended1);
            String second = getResources().getString(R.string.confirm_sended2);
            // The result is first + " I" + phone + " " + second, with digits changed by
            // ReplaceNumEnToFa; the span offsets below are counted from the unconverted first and
            // second, so they stay aligned only while that conversion keeps the string length.
            SpannableStringBuilder str = new SpannableStringBuilder(Operations.ReplaceNumEnToFa(first)
                    + " I" + Operations.ReplaceNumEnToFa((phone + " " + second)));
            // Green runs from the "I" to just before second. Example: first of 10 chars, an
            // 11-digit phone and second of 5 chars give length 29, so green covers 11 to 24: the
            // "I" at 11, the phone at 12 to 22 and the space at 23.
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.themeGreen)), first.length() + 1, str.length() - second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Also puts gray on the single "I" at offset first.length()+1.
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_4)), first.length() + 1, first.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Covers the whole text; EXCLUSIVE_INCLUSIVE also extends the font to text added at
            // the end.
            str.setSpan(new CustomTypeFaceSpan("", Operations.sans), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            desc.setText(str);
            txtNext.setText(getResources().getString(R.string.text_ok));

        } else if (tag.equals(Operations.SendDocuments)) {
            for (int i = 0; i < 3; i++) {
                labels[i].setBackgroundColor(getResources().getColor(R.color.themeGreenDark));
            }
            title.setText(getResources().getString(R.string.evidence_pic));
            desc.setText(getResources().getString(R.string.send_evidence));
            txtNext.setText(getResources().getString(R.string.text_send_evidence));
        } else if (tag.equals(Operations.SendContactInfo)) {
            for (int i = 0; i < 4; i++) {
                labels[i].setBackgroundColor(getResources().getColor(R.color.themeGreenDark));
            }
            title.setText(getResources().getString(R.string.text_title_contact));
            desc.setText(getResources().getString(R.string.text_desc_contact));
            txtNext.setText(getResources().getString(R.string.text_next));
        } else if (tag.equals(Operations.SendLocation)) {
            for (int i = 0; i < 5; i++) {
                labels[i].setBackgroundColor(getResources().getColor(R.color.themeGreenDark));
            }
            title.setText(getResources().getString(R.string.text_location_in_map));
            desc.setText(getResources().getString(R.string.text_desc_location_in_map));
            txtNext.setText(getResources().getString(R.string.text_ok));
        } else if (tag.equals(Operations.SendBusinessImage)) {
            for (int i = 0; i < 6; i++) {
                labels[i].setBackgroundColor(getResources().getColor(R.color.themeGreenDark));
            }
            title.setText(getResources().getString(R.string.text_image_bussiness));
            desc.setText(getResources().getString(R.string.text_desc_image_bussiness));
            txtNext.setText(getResources().getString(R.string.text_next));
        } else if (tag.equals(Operations.AddStaff)) {
            for (int i = 0; i < 7; i++) {
                labels[i].setBackgroundColor(getResources().getColor(R.color.themeGreenDark));
            }
            title.setText(getResources().getString(R.string.text_employee));
            desc.setText(getResources().getString(R.string.text_desc_employe));
            txtNext.setText(getResources().getString(R.string.text_next));

        } else if (tag.equals(Operations.OpeningHourInSignUp)) {
            for (int i = 0; i < 8; i++) {
                labels[i].setBackgroundColor(getResources().getColor(R.color.themeGreenDark));
            }
            title.setText(getResources().getString(R.string.text_hours_to_work));
            desc.setText(getResources().getString(R.string.text_hours_to_work_desc));
            txtNext.setText(getResources().getString(R.string.text_next));

        } else if (tag.equals(Operations.ServicesInSignUp)) {
            for (int i = 0; i < 9; i++) {
                labels[i].setBackgroundColor(getResources().getColor(R.color.themeGreenDark));
            }
            title.setText(getResources().getString(R.string.text_services));
            desc.setText(getResources().getString(R.string.text_services_desc));
            txtNext.setText(getResources().getString(R.string.start_with_styley));
        }
    }

    /**
     * SignUpListener callback; the header is redrawn from the tag alone, and phone is only read
     * for the verify step.
     */
    @Override public void onChange(String tag, String phone) {
        changeToolbar(tag, phone);
    }

    @Override public void enableBack(boolean isEnable) {
        // The flag is the inverse of isEnable: enableBack(false) blocks back presses and
        // enableBack(true) allows them again.
        inProgress = !isEnable;//yani agar khast bargardad ozvi niz inProgress baraksh mishavad
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CHECK_SETTINGS with RESULT_OK re-runs the location button on SendLocation through its
        // static view. This assumes that fragment has already set myLocationRelative.
        if (requestCode == SendLocation.REQUEST_CHECK_SETTINGS){
            if (resultCode == RESULT_OK){
                SendLocation.myLocationRelative.callOnClick();
            }
        }
    }

}
