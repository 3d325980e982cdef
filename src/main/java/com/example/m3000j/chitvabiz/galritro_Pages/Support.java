/*
 * Runs a support chat screen: it loads messages over HTTP into a RecyclerView, lets the user send
 * new text, and pulls in older pages when the user scrolls up near the top. onCreate wires the
 * views, adapter and scroll listener, then schedules the first GetMessages. onResume registers a
 * receiver for "update_messages" broadcasts, which trigger an incremental refresh once the page
 * has loaded. The fields hasMore, isPageLoad and loadingOldMessages are shared by three AsyncTask
 * classes. Each builds an OkHttp request in onPreExecute, runs it in doInBackground and parses the
 * JSON into messageList in onPostExecute.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.RecyclerView.ChatRecyclerView;
import com.example.m3000j.chitvabiz.galritro_Model.Message;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Support extends AppCompatActivity implements View.OnClickListener {

    /**
     * Status panels: hideError shows the loading panel, showError swaps it for the error panel,
     * and a successful GetMessages hides both.
     */
    LinearLayout loadingProgress ,Error;
    CardView tryAgain;
    TextView back,send;
    ChatRecyclerView listView;
    /**
     * Ordered oldest first, and adapter position i shows index i-1. GetMessages and SendMessage
     * append newer messages; LoadOldMessages inserts at the front.
     */
    ArrayList<Message> messageList = new ArrayList<>();
    MessageAdapter adapter ;
    EditText editText;
    ProgressBar progressBar;
    RelativeLayout linearSendMessage;

    /**
     * Registered only between onResume and onPause. Each broadcast starts a refresh without the
     * loading panel, so the current items stay and the request asks only for messages after the
     * last loaded id.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            // Before the first successful load isPageLoad is false, so broadcasts are ignored and
            // cannot start a second request alongside the initial one.
            if (isPageLoad)
                new GetMessages(false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
        }
    };

    /**
     * Shows one header row at position 0 followed by one row per message in messageList.
     */
    public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private static final int TYPE_MESSAGE = 0;
        private static final int TYPE_LOADING = 1;
        private static final int TYPE_EMPTY = 2;//در صورتی که حجم دیتا به من داحلش اسکرول نخورد

        @Override
        public int getItemViewType(int position) {

            // Only position 0 is the header; every other position is a message. With 3 messages
            // the count is 4 and positions 1 to 3 are messages.
            switch (position){
                case 0:
                {
                    // hasMore comes from the latest server response. While older pages remain, the
                    // header shows a loading view in place of the empty view.
                    if (hasMore)
                        return TYPE_LOADING;
                    else
                        return TYPE_EMPTY;
                }

                default:
                    return TYPE_MESSAGE;
            }

        }

        /**
         * The loading and empty holders bind no data; their inflated layouts are shown as they
         * are.
         */
        public class MyViewHolderLoading extends RecyclerView.ViewHolder {

            public MyViewHolderLoading(@NonNull View itemView) {
                super(itemView);
            }
        }

        public class MyViewHolderEmpty extends RecyclerView.ViewHolder {

            public MyViewHolderEmpty(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the views of row_message. linear2 receives margins, linear and linear2 receive
         * gravity, and bubbleLayout receives the bubble background.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView text,date;
            LinearLayout linear2,linear,bubbleLayout;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                text = itemView.findViewById(R.id.text);
                date = itemView.findViewById(R.id.date);
                linear2 = itemView.findViewById(R.id.linear2);
                linear = itemView.findViewById(R.id.linear);
                bubbleLayout = itemView.findViewById(R.id.bubbleMessage);

            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view;
            // The view type always comes from getItemViewType, which returns only the three
            // constants handled below.
            RecyclerView.ViewHolder vh = null;

            switch (i ){

                case TYPE_MESSAGE :
                    view = LayoutInflater.from(Support.this)
                            .inflate(R.layout.row_message, viewGroup, false);
                    vh = new MyViewHolder(view);
                    break;

                case TYPE_LOADING:
                    view = LayoutInflater.from(Support.this).inflate(R.layout.layout_loading_view,viewGroup,false);
                    vh = new MyViewHolderLoading(view);
                    break;

                case TYPE_EMPTY:
                    view = LayoutInflater.from(Support.this).inflate(R.layout.layout_empty_view_2,viewGroup,false);
                    vh = new MyViewHolderEmpty(view);
                    break;
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

            // Header rows have nothing to bind, so only message rows reach the code below.
            if (getItemViewType(i)==TYPE_MESSAGE){

                int x = i - 1;//چون یک آیتم سفارشی داخل لیست هست یعنی صفر

                MyViewHolder holder = (MyViewHolder) viewHolder;

                // The current user's messages align right with in_message_bg and a wide _30sdp
                // left margin. Other messages mirror this on the left with out_message_bg and a
                // wide right margin.
                if (messageList.get(x).fromCurrentUser)
                //اگه کاربر فاعل پیام باشه
                {
                    // Both branches set fresh margins, gravity and background on every bind, so a
                    // recycled holder never keeps the alignment of the row it showed before.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only the newest message gets the larger _12sdp bottom margin; the others get
                    // _2sdp. With 5 messages, x == 4 takes this branch.
                    if(x == messageList.size()-1){
                        linearLayoutParams.setMargins((int) getResources().getDimension(R.dimen._30sdp),
                                (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._5sdp),
                                (int) getResources().getDimension(R.dimen._12sdp));
                    }else {
                        linearLayoutParams.setMargins((int) getResources().getDimension(R.dimen._30sdp),
                                (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._5sdp),
                                (int) getResources().getDimension(R.dimen._2sdp));
                    }

                    holder.linear2.setLayoutParams(linearLayoutParams);
                    holder.linear.setGravity(Gravity.RIGHT);
                    holder.bubbleLayout.setBackground(getResources().getDrawable(R.drawable.in_message_bg));
                    holder.linear2.setGravity(Gravity.RIGHT);
                }else{
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if(x == messageList.size()-1){
                        linearLayoutParams.setMargins((int) getResources().getDimension(R.dimen._5sdp),
                                (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._30sdp),
                                (int) getResources().getDimension(R.dimen._12sdp));
                    }else {
                        linearLayoutParams.setMargins((int) getResources().getDimension(R.dimen._5sdp),
                                (int) getResources().getDimension(R.dimen._10sdp), (int) getResources().getDimension(R.dimen._30sdp),
                                (int) getResources().getDimension(R.dimen._2sdp));
                    }
                    holder.linear2.setLayoutParams(linearLayoutParams);
                    holder.linear.setGravity(Gravity.LEFT);
                    holder.bubbleLayout.setBackground(getResources().getDrawable(R.drawable.out_message_bg));
                    holder.linear2.setGravity(Gravity.LEFT);
                }

                holder.text.setText(messageList.get(x).text);
                holder.date.setText(messageList.get(x).createDate);

            }
        }

        @Override
        public int getItemCount() {
            // The +1 is the header row. With an empty list the count is 1, so only the header
            // shows.
            return messageList.size() + 1;
        }
    }

    /**
     * Must run after setContentView, because the views are looked up in the inflated support
     * layout.
     */
    private void findView() {
        loadingProgress = findViewById(R.id.LoadingProgress);
        tryAgain = findViewById(R.id.tryAgain);
        Error = findViewById(R.id.Error);
        back = findViewById(R.id.back);
        listView = findViewById(R.id.listView);
        send = findViewById(R.id.send);
        editText = findViewById(R.id.edit_text);
        progressBar = findViewById(R.id.Progress);
        linearSendMessage = findViewById(R.id.linear_search);
    }

    private void initValue() {
        // Turning off horizontal scrolling lets long input wrap onto new lines.
        editText.setHorizontallyScrolling(false);
        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    private void initMessageList() {
        adapter = new MessageAdapter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Stacking from the end keeps the newest messages at the bottom of the list, next to the
        // input row.
        layoutManager.setStackFromEnd(true);

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstPosition = layoutManager.findFirstVisibleItemPosition();

                // A negative dy means the user is scrolling toward older messages. A page is
                // requested once the first visible position drops below 5, more pages exist, and
                // no page request is running.
                if (dy < 0) {
                    if (firstPosition < 5 && hasMore && !loadingOldMessages) {
                        // The flag is set before the task starts and cleared in
                        // LoadOldMessages.onPostExecute, so only one older-page request runs at a
                        // time.
                        loadingOldMessages = true;
                        new LoadOldMessages()
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                    }
                }
            }

            // Adds nothing beyond the default behaviour.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }


    /*اکتیوتی تمامی پیامک های کاربر را نشان میدهد*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: findView needs the content view, and getMessageList must follow
        // initMessageList because hideError calls the adapter.
        super.onCreate(savedInstanceState);

        Operations.setStatusBarColored(this);

        setContentView(R.layout.support);

        getWindow().setBackgroundDrawableResource(R.drawable.background_messages);
        //findViews
        findView();
        initValue();
        initMessageList();
        getMessageList();
    }

    private void getMessageList() {

        // The first request waits 400 ms. When offline, hideError clears the list and shows the
        // loading panel, then the error panel replaces it after another second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(Support.this))
                    new GetMessages(true)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                else {
                    hideError();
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                // Called after finish so the closing activity uses the enter_back and exit_back
                // animations.
                overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
                break;
            case R.id.tryAgain:
                //در صورت فشار دکمه تکرار
                getMessageList();
                break;

            case R.id.send :
                // An empty input does nothing, and no request is sent.
                if (!TextUtils.isEmpty(editText.getText())){

                    if (Connectivity.isConnected(this)){
                        // Disables the send control and shows the progress bar until
                        // SendMessage.onPostExecute turns it back on, so a second tap cannot send
                        // while a request is running.
                        setEnabledViews(false);
                        new SendMessage()
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
                    }else
                        Operations.showErrorDialog(getResources().getString(R.string.offline_error),
                                getResources().getString(R.string.icon_error_connection),Support.this);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key uses the same path as the on-screen back control, so the same
        // transition plays.
        back.callOnClick();
    }

    /**
     * While sending is disabled, the progress bar sits in the send control's place; INVISIBLE
     * keeps the layout from shifting.
     */
    private void setEnabledViews(boolean enable) {

        send.setEnabled(enable);

        if (enable){

            progressBar.setVisibility(View.INVISIBLE);
            send.setVisibility(View.VISIBLE);

        }else{
            progressBar.setVisibility(View.VISIBLE);
            send.setVisibility(View.INVISIBLE);
        }
    }

    /*این متد پنل خطا را نشان میدهد*/
    private void showError(){
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    private void hideError(){

        // Also resets hasMore, so the header shows the empty view until a response reports more
        // pages.
        messageList.clear();
        adapter.notifyDataSetChanged();
        hasMore = false;

        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so broadcasts are handled only while the screen
        // is in the foreground.
        registerReceiver(broadcastReceiver,
                new IntentFilter("update_messages"));

        // Returning to a page that has already loaded runs a full reload with the loading panel.
        // The list is cleared first, so the request fetches from the start.
        if (isPageLoad)
            new GetMessages(true)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);

    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(broadcastReceiver);

    }

    /**
     * hasMore and isPageLoad are written by the tasks. isPageLoad becomes true after the first
     * successful GetMessages and is never reset.
     */
    boolean hasMore = false;
    int firstPosition = 0;
    boolean loadingOldMessages = false;
    boolean isPageLoad = false;

    /**
     * Fetches the page that comes before the oldest loaded message and puts its items in front of
     * the existing ones.
     */
    private class LoadOldMessages extends AsyncTask{

        HttpBase httpBase;
        Request request ;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                httpBase = new HttpBase();

                // The URL ends with the first list item's id with its sign flipped. An oldest id
                // of 120 gives the suffix "-120". With an empty list, get(0) throws, and the catch
                // block swallows the exception.
                request = new Request.Builder()
                        .url(httpBase.apiGetMessages + (messageList.get(0).id*-1))
                        .get()
                        .build();

            }catch (Exception e){

            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // The blocking call runs on the pool thread. The body is also read here, so no
                // network read happens on the UI thread.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()){

                    return response.body().string();
                }else
                    return null;
            }catch (Exception ex){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {

                // Any failed, empty or unparsable response leaves the list and hasMore unchanged.
                if (response != null && response.isSuccessful() && o != null){

                    JSONObject jsonObject = new JSONObject(String.valueOf(o));

                    hasMore = jsonObject.getBoolean("hasMore");

                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    // Walks the items from the end and inserts each at index 0, so the inserted
                    // items keep the server's order ahead of the existing messages.
                    for (int i=jsonArray.length()-1 ; i > 0; i-- ) {

                        Message message = new Message();
                        JSONObject Item = jsonArray.getJSONObject(i);
                        if (!Item.isNull("id"))
                            message.id = Item.getInt("id");
                        if (!Item.isNull("createDate"))
                            message.createDate = Item.getString("createDate");
                        if (!Item.isNull("text"))
                            message.text = Item.getString("text");
                        if (!Item.isNull("name"))
                            message.name = Item.getString("name");
                        if (!Item.isNull("fromCurrentUser"))
                            message.fromCurrentUser = Item.getBoolean("fromCurrentUser");

                        messageList.add(0,message );
                    }

                    adapter.notifyItemRangeInserted(0,jsonArray.length()-1);

                }

            }catch (Exception e){

            }

            // Cleared after every outcome, including exceptions, so a later upward scroll can
            // request again.
            loadingOldMessages = false;
        }
    }

    /**
     * With showLoading true it clears the list and reloads it behind the loading panel. With false
     * it fetches only messages newer than the last loaded one.
     */
    private class GetMessages extends AsyncTask {

        HttpBase httpBase;
        Request request ;
        Response response;
        boolean showLoading ;

        public GetMessages(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                httpBase = new HttpBase();

                // hideError runs before the URL is built, so a request created with showLoading
                // uses the cleared list.
                if (showLoading){
                    hideError();
                }

                // With an empty list the base URL is used. Otherwise the last message's id is
                // appended; a last id of 57 gives the suffix "57".
                request = new Request.Builder()
                        .url(messageList.isEmpty() ? httpBase.apiGetMessages :
                                httpBase.apiGetMessages + messageList.get(messageList.size()-1).id)
                        .get()
                        .build();

                // Removes the notification whose id is stored in Operations.chatId, unless that
                // value is -1.
                if (Operations.chatId != -1){
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(Operations.chatId);
                }

            }catch (Exception e){

            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()){

                    return response.body().string();
                }else
                    return null;
            }catch (Exception ex){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {

                // A null response (the call threw), a non-success status, a null body or a parse
                // exception all lead to showError, for background refreshes too.
                if (response != null){

                    if (response.isSuccessful() && o != null){

                        JSONObject jsonObject = new JSONObject(String.valueOf(o));

                        hasMore = jsonObject.getBoolean("hasMore");

                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        // Appended in response order after the existing messages.
                        for (int i=0; i < jsonArray.length(); i++ ) {

                            Message message = new Message();
                            JSONObject Item = jsonArray.getJSONObject(i);
                            if (!Item.isNull("id"))
                                message.id = Item.getInt("id");
                            if (!Item.isNull("createDate"))
                                message.createDate = Item.getString("createDate");
                            if (!Item.isNull("text"))
                                message.text = Item.getString("text");
                            if (!Item.isNull("name"))
                                message.name = Item.getString("name");
                            if (!Item.isNull("fromCurrentUser"))
                                message.fromCurrentUser = Item.getBoolean("fromCurrentUser");

                            messageList.add(message );
                        }

                        // Rebinds every row, which also updates the previous newest message, whose
                        // bottom margin shrinks now that it is no longer last.
                        adapter.notifyDataSetChanged();

                        // Allows the broadcast receiver and onResume to start refreshes from now
                        // on.
                        isPageLoad = true;
                        // Posting waits until the list has laid out the new items. Position
                        // getItemCount()-1 is the newest message.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.getLayoutManager().smoothScrollToPosition(listView , null,
                                        adapter.getItemCount()-1);
                            }
                        });

                        // After 300 ms the list is revealed and both status panels are hidden.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setVisibility(View.VISIBLE);
                                loadingProgress.setVisibility(View.GONE);
                                Error.setVisibility(View.GONE);
                            }
                        },300);


                    }else
                        showError();
                }else
                    showError();
            }catch (Exception e){
                showError();
            }
        }
    }
    /**
     * Posts the input text as a JSON object with a "text" field to apiSendMessage. The response
     * body is parsed as the newly created message.
     */
    private class SendMessage extends AsyncTask{

        HttpBase httpBase;
        Request request ;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                httpBase = new HttpBase();

                JSONObject jsonObject = new JSONObject();
                // The text is read on the UI thread before the request starts, so edits made
                // during the send do not change what is sent.
                jsonObject.put("text",String.valueOf(editText.getText()));

                RequestBody body = RequestBody.create(MediaType
                                .parse("application/json; charset=utf-8")
                        ,jsonObject.toString());

                request = new Request.Builder()
                        .url(httpBase.apiSendMessage)
                        .post(body)
                        .build();

            }catch (Exception e){

            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()){

                    return response.body().string();
                }else
                    return null;
            }catch (Exception ex){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {

                if (response != null && response.isSuccessful() && o != null){

                    // The input is cleared only on success, so a failed send keeps the draft.
                    editText.setText("");

                    Message  message = new Message();

                    JSONObject json = new JSONObject(String.valueOf(o));
                    if (!json.isNull("id"))
                        message.id = json.getInt("id");
                    if (!json.isNull("createDate"))
                        message.createDate = json.getString("createDate");
                    if (!json.isNull("text"))
                        message.text = json.getString("text");
                    if (!json.isNull("name"))
                        message.name = json.getString("name");
                    if (!json.isNull("fromCurrentUser"))
                        message.fromCurrentUser = json.getBoolean("fromCurrentUser");

                    // The server's copy of the message is appended directly, without refetching
                    // the list.
                    messageList.add(message );

                    adapter.notifyDataSetChanged();

                    listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.getLayoutManager().smoothScrollToPosition(listView , null,
                                        adapter.getItemCount()-1);
                            }
                        });
                }

            }catch (Exception e){

            }

            // Runs after success, failure and swallowed exceptions alike, so the send control
            // always comes back.
            setEnabledViews(true);

        }
    }
}
