package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.GalritroCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.MoreItems;
import com.example.m3000j.chitvabiz.galritro_Model.Staff;
import com.example.m3000j.chitvabiz.galritro_Model.StaffLevel;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class More extends Fragment implements View.OnClickListener {

    View view;
    CircleImageView imageUser;
    TextView detailIcon, name, title, level;
    RecyclerView listView;
    MoreItemsAdapter adapter;
    ArrayList<MoreItems> items = new ArrayList<>();
    LinearLayout loadingProgress,Error,logOut;
    CardView tryAgain,cardInfo;
    Dialog dialogSendInformation;
    ViewGroup container;
    ArrayList<StaffLevel> staffLevelList=new ArrayList<>();
        Staff staff=new Staff();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void findView(){
        name = view.findViewById(R.id.name);
        title = view.findViewById(R.id.title);
        level = view.findViewById(R.id.account_owner);
        detailIcon = view.findViewById(R.id.detail_icon);
        imageUser = view.findViewById(R.id.image_user);
        listView = view.findViewById(R.id.listView);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        tryAgain = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);
        logOut = view.findViewById(R.id.log_out);
        cardInfo = view.findViewById(R.id.card_info);
    }

    private void initValue(){
        tryAgain.setOnClickListener(this);
        logOut.setOnClickListener(this);
        cardInfo.setOnClickListener(this);
    }

    /**
     * Builds the blocking "sending details" dialog once per view; it is shown and hidden through
     * showDialogSendInformation while an update check runs.
     */
    private void initDialogSendInformation() {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView titr = dialogSendInformation.findViewById(R.id.titr);
        TextView liconError = dialogSendInformation.findViewById(R.id.icon);
        TextView btnDialog = dialogSendInformation.findViewById(R.id.button);
        CardView CardBtnDialog = dialogSendInformation.findViewById(R.id.buttonLinear);

        ProgressBar progressBar = dialogSendInformation.findViewById(R.id.Progress);
        progressBar.setVisibility(View.VISIBLE);
        liconError.setVisibility(View.GONE);

        titr.setTypeface(Operations.sans);
        liconError.setTypeface(Operations.styley);
        btnDialog.setTypeface(Operations.sans);
        btnDialog.setText(getResources().getString(R.string.close));

        titr.setText(getResources().getString(R.string.sending_details));

        // Consumes every key so the progress dialog cannot be dismissed by the user
        dialogSendInformation.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                // Returning true for every key, not only Back, means the key never reaches the
                // dialog's default handling, so it cannot be dismissed by a key press.
                return true;
            }
        });

        // The close button is hidden so the dialog carries only the title and a spinner and can be
        // closed only from code.
        CardBtnDialog.setVisibility(View.GONE);
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp)
                , (int) getResources().getDimension(R.dimen._7sdp)
                , (int) getResources().getDimension(R.dimen._7sdp)
                , (int) getResources().getDimension(R.dimen._7sdp));
        // Touches outside the dialog are ignored as well, so it stays up until the update check
        // finishes.
        dialogSendInformation.setCanceledOnTouchOutside(false);
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Builds the fixed list of menu rows; the order here is the contract for the position switch
     * in MoreItemsAdapter.onBindViewHolder.
     */
    private void initList() {
        // Clearing first keeps the rows from being doubled when the view is recreated and this
        // runs again on the same fragment instance.
        items.clear();
        MoreItems moreItem = new MoreItems();
        moreItem.name = getResources().getString(R.string.portfolio);
        moreItem.icon = getResources().getString(R.string.icon_portfolio);
        items.add(moreItem);

        moreItem = new MoreItems();
        moreItem.name = getResources().getString(R.string.reviews_and_ratings);
        moreItem.icon = getResources().getString(R.string.icon_star);
        items.add(moreItem);

        moreItem = new MoreItems();
        moreItem.name = getResources().getString(R.string.statistics_and_reports);
        moreItem.icon = getResources().getString(R.string.icon_statistic);
        items.add(moreItem);

        moreItem = new MoreItems();
        moreItem.name = getResources().getString(R.string.staff_members);
        moreItem.icon = getResources().getString(R.string.icon_staff);
        items.add(moreItem);

        moreItem = new MoreItems();
        moreItem.name = getResources().getString(R.string.services);
        moreItem.icon = getResources().getString(R.string.icon_service);
        items.add(moreItem);

        moreItem = new MoreItems();
        moreItem.name = getResources().getString(R.string.business_profile);
        moreItem.icon = getResources().getString(R.string.icon_business_profile);
        items.add(moreItem);

        moreItem = new MoreItems();
        moreItem.name = getResources().getString(R.string.marketing);
        moreItem.icon = getResources().getString(R.string.icon_marketing);
        items.add(moreItem);

        moreItem = new MoreItems();
        moreItem.name = getResources().getString(R.string.blog);
        moreItem.icon = getResources().getString(R.string.blog_icon);
        items.add(moreItem);

        moreItem = new MoreItems();
        moreItem.name = getResources().getString(R.string.support);
        moreItem.icon = getResources().getString(R.string.icon_support);
        items.add(moreItem);

        moreItem = new MoreItems();
        moreItem.name = getResources().getString(R.string.update);
        moreItem.icon = getResources().getString(R.string.icon_update);
        items.add(moreItem);


        adapter = new MoreItemsAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(adapter);
        // Nested scrolling is turned off so the list scrolls together with its parent layout
        // instead of on its own.
        listView.setNestedScrollingEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.more, container, false);
        this.container=container;
        findView();
        initValue();
        initDialogSendInformation();
        initList();
        getStaffInfo();
        return view;
    }
    /**
     * Loads the staff header. When online the request starts after 500 ms; when offline the
     * loading state is shown first and the error panel replaces it after one second, so the user
     * sees a brief attempt in both cases.
     */
    private void getStaffInfo() {
        if(Connectivity.isConnected(getActivity())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // AsyncTask runs tasks one at a time by default, so the thread pool executor
                    // is used to keep this request from waiting behind other queued tasks.
                    new GetStaffInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                }
            },500);
            // The keyboard is hidden here in case it is still open from the previous screen.
            Operations.hideKeyboard(getActivity());

        }else{
            hideError();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showError();
                }
            },1000);

        }
    }

    @Override
    public void onClick(View v) {
        // Handles the retry card, the log out row and the profile card; the rows of the menu list
        // have their own listener in the adapter.
        switch (v.getId()){
            case R.id.tryAgain:
                getStaffInfo();
                break;
            case R.id.log_out:
                final Dialog dialogDeleteItem = new Dialog(getActivity());
                dialogDeleteItem.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogDeleteItem.setContentView(R.layout.dialog_delete_item);
                CardView CardButtonNo = dialogDeleteItem.findViewById(R.id.Button_No_Card);
                TextView buttonYes = dialogDeleteItem.findViewById(R.id.Button_Yes);
                TextView buttonNo = dialogDeleteItem.findViewById(R.id.Button_No);

                TextView Icon = dialogDeleteItem.findViewById(R.id.icon);
                Icon.setTypeface(Operations.styley);

                TextView titr_Delete = dialogDeleteItem.findViewById(R.id.titr_Paeein);
                titr_Delete.setTypeface(Operations.sans);

                buttonYes.setTypeface(Operations.sans_medium);
                buttonNo.setTypeface(Operations.sans_medium);
                titr_Delete.setText(getResources().getString(R.string.are_you_sure_you_want_to_log_out));
                buttonYes.setText(getResources().getString(R.string.yes));
                buttonNo.setText(getResources().getString(R.string.no));
                CardButtonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDeleteItem.dismiss();
                    }
                });
                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDeleteItem.dismiss();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Log out runs only while the stored isLogin flag is true,
                                        // so a second tap after the prefs are cleared does
                                        // nothing.
                                        boolean isLogin = Operations.getSharedPreferences().getBoolean("isLogin", false);
                                        if (!isLogin) return;
                                        try {
                                            final HttpBase httpBase = new HttpBase();
                                            final JSONObject data = new JSONObject();
                                            // The payload is built from user1 before the editor
                                            // blanks that key; reading it after apply would send
                                            // an empty user name.
                                            data.put("add", false);
                                            data.put("userName", Operations.getSharedPreferences().getString("user1", ""));
                                            data.put("isUser", false);

                                            // Credentials and the login flag are cleared at once,
                                            // before the token request completes, so the local
                                            // sign-out does not depend on the network.
                                            SharedPreferences.Editor editor = Operations.getSharedPreferences().edit();
                                            editor.putString("user1", "");
                                            editor.putString("user2", "");
                                            editor.putString("access_token", "");
                                            editor.putBoolean("isLogin", false);
                                            editor.apply();
                                            // The registration token arrives asynchronously and
                                            // may come after the activity has finished; the
                                            // callback uses only captured objects, not the
                                            // fragment.
                                            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                                @Override
                                                public void onSuccess(InstanceIdResult instanceIdResult) {
                                                    try {
                                                        String playerId = instanceIdResult.getToken();
                                                        data.put("playerId", playerId);
                                                        RequestBody body = RequestBody.create(
                                                                MediaType.parse("application/json; charset=utf-8"),
                                                                data.toString());

                                                        final Request request = new Request.Builder().url(httpBase.apiPlayerId).post(body).build();
                                                        // The call is synchronous OkHttp, so it runs on its
                                                        // own thread; its result and any failure are ignored
                                                        // and do not affect the sign-out.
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
                                            Intent myIntent = new Intent(getActivity(), Intro.class);
                                            getActivity().startActivity(myIntent);
                                            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                            // finishAffinity clears every activity in the task,
                                            // leaving Intro as the only screen so Back cannot
                                            // return into the signed-in app.
                                            getActivity().finishAffinity();
                                        }catch (Exception ex){
                                        }

                                    }
                                },100);
                    }
                });
                dialogDeleteItem.setCanceledOnTouchOutside(false);
                dialogDeleteItem.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogDeleteItem.show();
                break;
            case R.id.card_info:
                // The shared calendar date list is cleared so the staff editor does not start with
                // dates left by an earlier screen.
                GalritroCalendar.dateModelStaticList.clear();
               Fragment addNewStaff=new AddNewStaffMember();
                Bundle bundle = new Bundle();
               // An empty salon time list is passed and the staff level list is whatever the last
               // staff info load filled, which is empty until that load succeeds.
               bundle.putParcelableArrayList("salonTimeList",new ArrayList<>());
               bundle.putParcelableArrayList("staffLevelList",staffLevelList);
               // Passes the signed-in staff member, whose id and level are set only once
               // GetStaffInfoAsync succeeds.
               bundle.putParcelable("txtStaff",staff);
                Operations.addFragment(this,addNewStaff,container,Operations.AddNewStaffMember,bundle);
                break;


        }
    }

    private class MoreItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View moreItems = LayoutInflater.from(getActivity()).inflate(R.layout.row_list_more, parent, false);
            return new MyViewHolder(moreItems);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            // The unread badge is shown only on the row whose icon string equals the support icon
            // resource, so changing that icon resource also moves or drops the badge.
            if (items.get(position).icon.equals(getResources().getString(R.string.icon_support))) {
                // A count of zero or below hides the badge; the count starts at the field default
                // until getMessageCounts fills it in.
                if (items.get(position).count > 0) {
                    myViewHolder.notificationNumber.setVisibility(View.VISIBLE);
                    // The count is converted to Persian digits before display, for example 12 is
                    // shown as ۱۲.
                    myViewHolder.notificationNumber.setText(Operations.ReplaceNumEnToFa(String.valueOf(items.get(position).count)));
                } else {
                    myViewHolder.notificationNumber.setVisibility(View.GONE);
                }
            } else {
                myViewHolder.notificationNumber.setVisibility(View.GONE);
            }
            myViewHolder.name.setText(items.get(position).name);
            myViewHolder.image.setText(items.get(position).icon);
            myViewHolder.rowList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action runs after a 200 ms delay, which lets the row's press feedback
                    // play before a new fragment or dialog covers it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The menu action is chosen by adapter position, not by item content,
                            // so this switch must follow the order in which initList adds items;
                            // inserting or reordering a row there shifts every action below it.
                            switch (position) {
                                case 0:
                                    Operations.addFragment(More.this,new Portfolio(),container,Operations.Portofolio,null);
                                    break;
                                case 1:
                                    Operations.addFragment(More.this,new ReviewsAndRatings(),container,Operations.ReviewsAndRatings,null);
                                    break;
                                case 2:
                                    Operations.showErrorDialog(getResources().getString(R.string.this_section_will_be_unveiled_soon)
                                            ,getResources().getString(R.string.icon_info),getActivity());
                                    break;
                                case 3:
                                    Operations.addFragment(More.this,new StaffMembersProfile(),container,Operations.StaffMembersProfile,null);
                                    break;
                                case 4:
                                    Operations.addFragment(More.this,new Services(),container,Operations.Services,null);
                                    break;
                                case 5:
                                    Operations.addFragment(More.this,new BusinessProfile(),container,Operations.BusinessProfile,null);
                                    break;
                                case 6:
                                    Operations.addFragment(More.this,new Marketing(),container,Operations.Marketing,null);
                                    break;
                                case 7:
                                    Operations.addFragment(More.this,new BlogPager(),container,Operations.BlogPager,null);
                                    break;
                                case 8:
                                    Operations.addFragment(More.this,new SupportAndFAQ(),container,Operations.SupportAndFaq,null);
                                    break;
                                case 9:
                                    // Connectivity is checked before the progress dialog is shown,
                                    // so when offline only the offline error appears and the
                                    // dialog is never opened.
                                    if (Connectivity.isConnected(getActivity())) {
                                        try {
                                            // The progress dialog is shown before the request
                                            // starts and is dismissed in
                                            // CheckUpdates.onPostExecute, on every outcome of the
                                            // check.
                                            showDialogSendInformation(true);
                                            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                            int versionCode;
                                            // From API 28 the version code is a long and
                                            // versionCode is deprecated; the long is cast to int,
                                            // which holds for codes up to Integer.MAX_VALUE.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                                versionCode = (int) pInfo.getLongVersionCode();
                                            }else{
                                                versionCode = pInfo.versionCode;
                                            }
                                            new CheckUpdates(versionCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                                        } catch (Exception ex) {
                                        }
                                    }else{
                                        Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                                        ,getResources().getString(R.string.icon_error_connection),getActivity());
                                    }
                                    break;
                            }
                        }
                    }, 200);

                }
            });
            // The divider view is hidden only under the last row, so the list never ends with a
            // trailing separator.
            if (position == items.size() - 1) {
                myViewHolder.view.setVisibility(View.GONE);
            } else {
                myViewHolder.view.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView detailIcon, name, notificationNumber, image;
            LinearLayout rowList;
            View view;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                detailIcon = itemView.findViewById(R.id.detail_icon);
                name = itemView.findViewById(R.id.name);
                image = itemView.findViewById(R.id.icon);
                notificationNumber = itemView.findViewById(R.id.notification_number);
                rowList = itemView.findViewById(R.id.row_list);
                view = itemView.findViewById(R.id.view);
            }
        }
    }



    /**
     * Asks the server whether this version code needs an update. A non-null "message" in the reply
     * opens a server-built dialog; a null one means the app is up to date.
     */
    private class CheckUpdates extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        int version;

        public CheckUpdates(int version) {
            this.version = version;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                // If building the request throws, httpBase stays null, doInBackground fails on it
                // and returns null, and the user sees the connection error.
                request = new Request.Builder().url(httpBase.apiCheckUpdates(version)).get().build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // Returns the body only for a 2xx status; for other statuses or exceptions
                    // null is returned and onPostExecute falls through to the connection error.
                    return response.body().string();
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The progress dialog is dismissed before anything is parsed, so a parse failure below
            // still leaves no blocking dialog behind.
            showDialogSendInformation(false);
            try {

                if (response != null) {
                    if (response.isSuccessful()) {
                        if (o != null) {
                            final JSONObject result = new JSONObject(String.valueOf(o));

                            if (!result.isNull("message")) {
                                final JSONObject message = result.getJSONObject("message");

                                final Dialog dialog = new Dialog(getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_message);
                                TextView text = dialog.findViewById(R.id.message_text);
                                TextView icon = dialog.findViewById(R.id.icon);
                                LinearLayout linearLayout = dialog.findViewById(R.id.button_linear);

                                icon.setVisibility(View.VISIBLE);
                                text.setTypeface(Operations.sans);
                                text.setText(message.getString("text"));
                                icon.setText(getResources().getString(R.string.icon_attention));
                                icon.setTypeface(Operations.styley);
                                // The server decides whether the user can dismiss the dialog; when
                                // isCancelable is false, only a button of type 4 closes it, and
                                // type 5 closes the app.
                                dialog.setCancelable(message.getBoolean("isCancelable"));
                                dialog.setCanceledOnTouchOutside(message.getBoolean("isCancelable"));
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                // "button" is read as a string and then parsed, so the server
                                // sends the button list as JSON text inside the message object.
                                final JSONArray buttons = new JSONArray(message.getString("button"));
                                // Any gravity value besides right, left or center leaves the text
                                // at its layout default.
                                switch (message.getString("gravity")) {
                                    case "right":
                                        text.setGravity(Gravity.RIGHT);
                                        break;
                                    case "left":
                                        text.setGravity(Gravity.LEFT);
                                        break;
                                    case "center":
                                        text.setGravity(Gravity.CENTER);
                                        break;
                                }
                                // Layout buttons are removed so only the server's buttons appear;
                                // an empty array leaves the dialog with no buttons.
                                linearLayout.removeAllViews();
                                for (int i = 0; i < buttons.length(); i++) {
                                    final JSONObject button = buttons.getJSONObject(i);
                                    CardView cardView = new CardView(getActivity());
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen._5sdp),
                                            getResources().getDimensionPixelOffset(R.dimen._5sdp),
                                            getResources().getDimensionPixelOffset(R.dimen._5sdp),
                                            getResources().getDimensionPixelOffset(R.dimen._5sdp));
                                    cardView.setLayoutParams(layoutParams);
                                    cardView.setCardElevation(getResources().getDimensionPixelOffset(R.dimen._1sdp));
                                    cardView.setCardBackgroundColor(getResources().getColor(R.color.themeGreenDark));
                                    cardView.setPreventCornerOverlap(false);
                                    cardView.setRadius(getResources().getDimension(R.dimen._5sdp));
                                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    TextView textView = new TextView(getActivity());
                                    textView.setTypeface(Operations.sans_medium);
                                    textView.setLayoutParams(layoutParams1);
                                    textView.setPadding(getResources().getDimensionPixelOffset(R.dimen._17sdp),
                                            getResources().getDimensionPixelOffset(R.dimen._5sdp),
                                            getResources().getDimensionPixelOffset(R.dimen._17sdp),
                                            getResources().getDimensionPixelOffset(R.dimen._5sdp));
                                    textView.setTextColor(getResources().getColor(R.color.white));
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._11sdp));
                                    textView.setText(button.getString("name"));
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Types 1 and 2 open the target URI, with 2 sent to
                                                // the Telegram app when installed; type 3 opens a
                                                // store page for the target package id; type 4 only
                                                // dismisses; type 5 finishes every activity in the
                                                // task. Other types do nothing.
                                                switch (button.getInt("type")) {
                                                    case 1:
                                                    case 2:
                                                        Intent open = new Intent(Intent.ACTION_VIEW);
                                                        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        open.setData(Uri.parse(button.getString("target")));
                                                        if (Operations.isAppAvailable(getActivity().getApplicationContext(), "org.telegram.messenger")
                                                                && button.getInt("type")==2) {
                                                            open.setPackage("org.telegram.messenger");
                                                        }
                                                        // When no activity can handle the URI, the
                                                        // ActivityNotFoundException is caught below.
                                                        startActivity(open);
                                                        dialog.dismiss();
                                                        break;
                                                    case 3:
                                                        Intent in = new Intent(Intent.ACTION_VIEW);
                                                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        in.setData(Uri.parse("market://details?id=" + button.getString("target")));
                                                        startActivity(in);
                                                        dialog.dismiss();
                                                        break;
                                                    case 4:
                                                        dialog.dismiss();
                                                        break;
                                                    case 5:
                                                        getActivity().finishAffinity();
                                                        break;
                                                }
                                            } catch (JSONException | ActivityNotFoundException ex) {
                                            }

                                        }

                                    });
                                    cardView.addView(textView);
                                    linearLayout.addView(cardView);
                                }
                                dialog.show();
                            } else {
                                Operations.showErrorDialog(getResources().getString(R.string.your_version_is_up_to_date),
                                        getResources().getString(R.string.icon_confirm), getActivity());
                            }
                        } else {
                            Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                    getResources().getString(R.string.icon_error_connection), getActivity());
                        }
                    } else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                                getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                } else {
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                            getResources().getString(R.string.icon_error_connection), getActivity());
                }

            } catch (Exception ex) {
                Operations.showErrorDialog(getResources().getString(R.string.connection_error),
                        getResources().getString(R.string.icon_error_connection), getActivity());
            }
        }
    }

    private void showDialogSendInformation(boolean isShown) {
        if (isShown) {
            dialogSendInformation.show();
        } else {
            dialogSendInformation.dismiss();
        }
    }
    private void showError(){
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }
    private void hideError(){
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }
   static String shareSmsText;
    /**
     * Loads the signed-in staff member's header, the list of staff levels and the share text, and
     * reports load state through the loading and error panels.
     */
    private class GetStaffInfoAsync extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetStaffInfo).get().build();
                // Loading is shown only when the request was built; if it throws, the previous
                // panel state stays until onPostExecute shows the error.
                hideError();
            } catch (Exception e) {
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {


            try {

                response = httpBase.mClient.newCall(request).execute();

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
                if(response!=null){
                    if(response.isSuccessful() && object!=null){
                         JSONObject responseJson=new JSONObject(String.valueOf(object));

                        // Each field is applied only when present and non-null, so a partial info
                        // object updates only what it carries and leaves the rest of the header as
                        // it was.
                        if(!responseJson.isNull("info")) {
                            JSONObject staffInfo = responseJson.getJSONObject("info");
                            if(!staffInfo.isNull("fullName")) {
                                name.setText(staffInfo.getString("fullName"));
                            }

                            if(!staffInfo.isNull("levelName")) {
                                level.setText(staffInfo.getString("levelName"));
                            }

                                if(!staffInfo.isNull("id")) {
                                    staff.id=staffInfo.getInt("id");
                                }
                                if(!staffInfo.isNull("level")) {
                                    staff.level=staffInfo.getInt("level");
                                }


                                // A null imageUrl loads the default avatar directly; with a URL,
                                // the avatar is also the placeholder and the error image.
                                if(!staffInfo.isNull("imageUrl")) {
                                    GlideApp.with(getActivity())
                                            .load(staffInfo.getString("imageUrl"))
                                            .error(R.drawable.avatar)
                                            .placeholder(R.drawable.avatar)
                                            .into(imageUser);
                                }else{
                                    GlideApp.with(getActivity())
                                            .load(R.drawable.avatar)
                                            .into(imageUser);
                                }

                        }
                        // The level list is cleared even when "levels" is absent, so a reply
                        // without levels leaves it empty rather than stale.
                        staffLevelList.clear();
                        if(!responseJson.isNull("levels")) {
                            JSONArray jarLevel = responseJson.getJSONArray("levels");
                            for (int i = 0; i < jarLevel.length(); i++) {
                                JSONObject job = jarLevel.getJSONObject(i);
                                StaffLevel level=new StaffLevel();
                                if (!job.isNull("id")) {
                                    level.level = job.getInt("id");
                                }
                                if (!job.isNull("name")) {
                                    level.levelName = job.getString("name");
                                }
                                if (!job.isNull("isActive")) {
                                    level.isActive = job.getBoolean("isActive");
                                }
                                staffLevelList.add(level);
                            }
                        }
                        // has is used here rather than isNull, so an explicit null in the reply
                        // makes getString return the text "null".
                        if (responseJson.has("shareText")) {
                            shareSmsText = responseJson.getString("shareText");
                        }

                        // A fresh, unstarted task is stored in Operations, since an AsyncTask
                        // instance can be executed only once.
                        Operations.getStaffInfoAsync=new GetStaffInfoAsync();

                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    }
                    else {
                        showError();
                    }
                }else {
                    showError();
                }
            }catch (Exception ex){
                showError();
            }
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getMessageCounts();
        }
    };

    /**
     * Fetches the unread count off the main thread and applies it on the UI thread to the support
     * row only, then redraws the list.
     */
    private void getMessageCounts() {
        if (Connectivity.isConnected(getActivity())) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final HttpBase httpBase = new HttpBase();
                        Request request = new Request.Builder().url(httpBase.apiGetMessageCount).get().build();
                        Response response = httpBase.mClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            // A count of null leaves the badge at its previous value; only the
                            // first row with the support icon is updated.
                            final JSONObject jsonObject = new JSONObject(String.valueOf(response.body().string()));
                            // getActivity returns null once the fragment is detached, and the
                            // NullPointerException is swallowed by the catch below, so late
                            // replies are dropped.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!jsonObject.isNull("count")) {
                                            for (int i = 0; i < items.size(); i++) {
                                                if (items.get(i).icon.equals(getResources().getString(R.string.icon_support))) {
                                                    items.get(i).count = jsonObject.getInt("count");
                                                    adapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        }

                    } catch (Exception ex) {
                    }
                }
            }).start();

        }
    }

    /**
     * Showing the fragment again refreshes the count after 400 ms and listens for
     * update_message_count broadcasts while visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMessageCounts();
                    }
                }, 400);
                // Registering a receiver that is already registered adds no second copy, so this
                // and onResume can both run without doubling updates.
                getActivity().registerReceiver(broadcastReceiver, new IntentFilter("update_message_count"));
            } catch (Exception ex) {
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMessageCounts();
                }
            }, 400);
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("update_message_count"));
        } catch (Exception ex) {
        }


    }

    /**
     * Unregistering throws IllegalArgumentException when the receiver is not registered, which the
     * catch absorbs; hiding the fragment does not unregister it.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {
        }

    }

}
