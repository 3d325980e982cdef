package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import eightbitlab.com.blurview.BlurView;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The main screen after login and sign-up. The tab bar only colours its tabs; every page is added
 * to frameLayout through Operations.CurrentTab and Operations.addFragment. Tab 2 ("Add") opens the
 * sheet over the blur instead of a page.
 */
public class Home extends AppCompatActivity implements View.OnClickListener {

    public static TabWidget tabWidget;
    public static BlurView blurView;
    public static LinearLayout linear;
    public static FrameLayout frameLayout;
    /**
     * The last real tab (0, 1, 3 or 4). Written by Operations.CurrentTab and used to restore the
     * highlight when the Add sheet closes.
     */
    public static int currentTab;

    TextView txtAddTitle, txtNewAppointment, txtNewTimeReservation, txtNewSale, txtCloseAdd;

    private void findView() {
        tabWidget = findViewById(R.id.tabs);
        frameLayout = findViewById(R.id.frameLayout);
        blurView = findViewById(R.id.blurView);
        linear = findViewById(R.id.linear);
        txtAddTitle = findViewById(R.id.txtAddTitle);
        txtNewAppointment = findViewById(R.id.txtNewAppointment);
        txtNewTimeReservation = findViewById(R.id.txtNewTimeReservation);
        txtNewSale = findViewById(R.id.txtNewSale);
        txtCloseAdd = findViewById(R.id.txtCloseAdd);
    }

    private void initValue() {
        txtAddTitle.setTypeface(Operations.sans_medium);
        txtNewAppointment.setTypeface(Operations.sans);
        txtNewTimeReservation.setTypeface(Operations.sans);
        txtNewSale.setTypeface(Operations.sans);
        txtCloseAdd.setTypeface(Operations.sans);

        blurView.setOnClickListener(this);
        txtNewAppointment.setOnClickListener(this);
        txtNewTimeReservation.setOnClickListener(this);
        txtNewSale.setOnClickListener(this);
        txtCloseAdd.setOnClickListener(this);

        blurView.setupWith(frameLayout).setBlurAlgorithm(new SupportRenderScriptBlur(this)).setBlurRadius(1f).setHasFixedTransformationMatrix(false);
        blurView.setVisibility(View.GONE);
        blurView.setAlpha(0f);
    }

    /**
     * Tabs in the tag order of Manage: 0 Appointments, 1 Sales, 2 Add, 3 Clients, 4 More. The tab
     * bar only holds the tab views; the pages live in frameLayout.
     */
    private void setupTabs() {
        tabWidget.setDividerDrawable(null);

        addTab(getResources().getString(R.string.home_tab_appointments), getResources().getString(R.string.home_tab_icon_appointments));
        addTab(getResources().getString(R.string.home_tab_sales), getResources().getString(R.string.home_tab_icon_sales));
        addTab(getResources().getString(R.string.home_tab_add), getResources().getString(R.string.home_tab_icon_add));
        addTab(getResources().getString(R.string.home_tab_clients), getResources().getString(R.string.home_tab_icon_clients));
        addTab(getResources().getString(R.string.home_tab_more), getResources().getString(R.string.home_tab_icon_more));

        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            // The index is copied so the listener can use it. It is also the tab number passed to
            // CurrentTab, so tabs must be added in tag order.
            final int finalI = i;
            tabWidget.getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Operations.CurrentTab(Home.this).setCurrentTab(finalI, true, getSelectedDay(), -1, -1, -1, -1);
                }
            });
        }
    }

    private void addTab(String text, String icon) {
        // Inflated without attaching so the layout parameters come from tabWidget; addView then
        // attaches it once.
        View tabView = LayoutInflater.from(this).inflate(R.layout.home_tab_item, tabWidget, false);
        TextView tabIcon = tabView.findViewById(R.id.icon);
        TextView tabText = tabView.findViewById(R.id.text);
        tabIcon.setText(icon);
        tabText.setText(text);
        tabText.setTypeface(Operations.sans);
        tabWidget.addView(tabView);
    }

    /**
     * The day the appointments page should show: the one last selected in the app, if any.
     */
    private Operations.YearMonthDate getSelectedDay() {
        // Null means no day has been picked yet; CurrentTab then receives no day.
        if (Operations.selected_Date == null)
            return null;
        return new Operations.YearMonthDate(Operations.selected_Date.year_shamsi, Operations.selected_Date.month_shamsi, Operations.selected_Date.day_shamsi);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Operations.setStatusBarColored(this);
        setContentView(R.layout.home);
        // Views must be found before initValue and setupTabs use them. Tabs must exist before
        // handleIntent, because CurrentTab changes their colours.
        findView();
        initValue();
        setupTabs();
        handleIntent(getIntent(), true);
        registerPlayerId();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the latest intent rather than the one that first started
        // the activity.
        setIntent(intent);
        handleIntent(intent, false);
    }

    /**
     * Extras sent by Splash (status 1 after a payment), FCM and Notifications (status 2 with an
     * appointment; message and title; status 3 for the support chat) and SetTimeReservation /
     * SetAppointment (currentDay, hour, minute). Without extras the first start opens tab 0.
     */
    private void handleIntent(Intent intent, boolean isFirst) {
        // Every extra falls back to -1 or null, so an intent with no extras reaches only the
        // first-start branch below.
        int status = intent.getIntExtra("status", -1);
        Operations.YearMonthDate currentDay = intent.getParcelableExtra("currentDay");
        int hour = intent.getIntExtra("hour", -1);
        int minute = intent.getIntExtra("minute", -1);
        int appointmentId = intent.getIntExtra("appointmentId", -1);

        // An open Add sheet is closed first so that the page opened below does not sit under the
        // blur.
        if (blurView.getVisibility() == View.VISIBLE)
            closeAddMenu();

        if (status == 1) {
            new Operations.CurrentTab(this).setCurrentTab(1, true, null, -1, -1, -1, status);
        } else if (isFirst || currentDay != null || status == 2) {
            if (currentDay == null)
                currentDay = getSelectedDay();
            new Operations.CurrentTab(this).setCurrentTab(0, true, currentDay, hour, minute, appointmentId, status);
        }

        // Support opens on top of whatever tab was chosen above, since status 3 matches neither
        // branch.
        if (status == 3) {
            startActivity(new Intent(this, Support.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

        // The dialog does not depend on status, so a message may come with any of the cases above.
        String message = intent.getStringExtra("message");
        if (message != null) {
            Intent dialog = new Intent(this, DialogActivity.class);
            dialog.putExtra("message", message);
            dialog.putExtra("title", intent.getStringExtra("title"));
            dialog.putExtra("type", 1);
            startActivity(dialog);
        }
    }

    /**
     * Registers this device's push token for the logged-in user; More sends the same call with
     * add=false on log out.
     */
    private void registerPlayerId() {
        try {
            final HttpBase httpBase = new HttpBase();
            final JSONObject data = new JSONObject();
            // The body is filled before the token is known. playerId is added only once the token
            // arrives. A missing stored user name is sent as an empty string.
            data.put("add", true);
            data.put("userName", Operations.getSharedPreferences().getString("user1", ""));
            data.put("isUser", false);
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    try {
                        data.put("playerId", instanceIdResult.getToken());
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
                        final Request request = new Request.Builder().url(httpBase.apiPlayerId).post(body).build();
                        // execute() blocks until the server answers, so it runs off the main
                        // thread. The reply and any failure are ignored.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    httpBase.mClient.newCall(request).execute();
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blurView:
            case R.id.txtCloseAdd:
                closeAddMenu();
                break;
            case R.id.txtNewAppointment:
                closeAddMenu();
                gotoAddMenu(Operations.SetAppointment);
                break;
            case R.id.txtNewTimeReservation:
                closeAddMenu();
                gotoAddMenu(Operations.SetTimeReservation);
                break;
            case R.id.txtNewSale:
                closeAddMenu();
                // Status 4 opens Sales with NewSale pushed on top of it.
                new Operations.CurrentTab(this).setCurrentTab(1, true, null, -1, -1, -1, 4);
                break;
        }
    }

    private void gotoAddMenu(String page) {
        Intent intent = new Intent(this, AddMenu.class);
        intent.putExtra("page", page);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Slides the Add sheet down, hides the blur when it is out of sight and gives the highlight
     * back to the tab that is really shown.
     */
    private void closeAddMenu() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The blur is hidden only once the slide has ended, so the sheet is not cut off
                // mid-way. The alpha is reset to 0 along with it.
                blurView.setVisibility(View.GONE);
                blurView.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Keeps linear at the end of the slide so the sheet stays out of view after the animation.
        animation.setFillAfter(true);
        linear.startAnimation(animation);
        // Runs at once, without waiting for the slide to finish.
        new Operations.CurrentTab(this).setCurrentTab(currentTab, false, null, -1, -1, -1, -1);
    }

    @Override
    public void onBackPressed() {
        if (blurView.getVisibility() == View.VISIBLE) {
            closeAddMenu();
            return;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            // Fragments whose tag is not in tagList are dropped; the index steps back so the next
            // element is not skipped.
            if (!Operations.tagList.contains(fragments.get(i).getTag())) {
                fragments.remove(i);
                i--;
            }
        }
        // With no page left there is nothing to go back to, so the app closes.
        if (fragments.isEmpty()) {
            finish();
            return;
        }
        // Tags are compared as integers, so the page with the largest tag counts as the top one.
        // Every tag that is left must parse as a number.
        Fragment top = Collections.max(fragments, new Comparator<Fragment>() {
            @Override
            public int compare(Fragment o1, Fragment o2) {
                return Integer.parseInt(o1.getTag()) - Integer.parseInt(o2.getTag());
            }
        });
        // A tab root closes the app; any page above it goes back one step the way the pages' own
        // back buttons do.
        if (top.getTag().equals(Operations.Appointments) || top.getTag().equals(Operations.Sales)
                || top.getTag().equals(Operations.Clients) || top.getTag().equals(Operations.More)) {
            finish();
        } else {
            Operations.onBackPressedFragment(top);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CHECK_SETTINGS comes back from the location settings that BusinessInfo asks for.
        if (requestCode == BusinessInfo.REQUEST_CHECK_SETTINGS) {
            // The location button is pressed again only when the user agreed in the settings
            // dialog.
            if (resultCode == RESULT_OK) {
                BusinessInfo.myLocationRelative.callOnClick();
            }
        }
    }
}
