/*
 * Shows the users tied to a phone number as a single-choice list, then asks the server to start a
 * password reset for the chosen user. The list and phone number come from the launching intent.
 * Row taps change the isSelected flags in the shared userModelList, and the confirm button reads
 * the first selected entry from that list. Confirming disables the page and starts
 * RecoverPasswordAsync after a 500 ms delay. The task builds the request on the UI thread, sends
 * it on a pool thread, and then either opens SetPassword or shows an error dialog and re-enables
 * the page.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.Span.CustomTypeFaceSpan;
import com.example.m3000j.chitvabiz.galritro_Model.UserModel;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SetPasswordUsers extends AppCompatActivity implements View.OnClickListener {

    TextView textTitle, back ,txtNext;
    RecyclerView recyclerView;
    CardView cardOk;
    String phoneNumber;
    ProgressBar progressBar;
    /**
     * Text of the check-box view for selected and unselected rows, loaded from string resources in
     * initValue.
     */
    private String ICON_CHECK;
    private String ICON_NOT_CHECK;
    /**
     * Replaced in initValue by the list from the intent. The adapter writes the selection flags
     * into it and onClick reads them.
     */
    ArrayList<UserModel> userModelList = new ArrayList<>();
    Adapter adapter;
    /**
     * True from the moment a request is scheduled until setEnabledViews(true) runs again; while it
     * is set, back presses are ignored.
     */
    boolean inProgress;
    /**
     * Must run before initValue, because initValue attaches click listeners to the views found
     * here.
     */
    private void findView() {
        textTitle = findViewById(R.id.text_title);
        recyclerView = findViewById(R.id.recyclerView);
        cardOk = findViewById(R.id.cardOK);
        back = findViewById(R.id.back);
        progressBar = findViewById(R.id.progress);
        txtNext = findViewById(R.id.txtNext);
    }
    private void initValue() {
        // The caller must supply the list under this key; it takes the place of the empty list
        // created with the field.
        userModelList = getIntent().getParcelableArrayListExtra("userModeList");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        ICON_CHECK = getResources().getString(R.string.icon_confirm);
        ICON_NOT_CHECK = getResources().getString(R.string.icon_circle);
        //user click listener
        back.setOnClickListener(this);
        cardOk.setOnClickListener(this);
    }
    private void initRecyclerUsers() {
        adapter = new Adapter();
        LinearLayoutManager manager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        //set title text and color
        String title = String.format(getResources().getString(R.string.text_user_list_for_set_password),Operations.ReplaceNumEnToFa(phoneNumber));
        SpannableStringBuilder ssb = new SpannableStringBuilder(Html.fromHtml(title));
        int color = getResources().getColor(R.color.themeGreenDark);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // Colors only the last 11 characters of the rendered text. For example, if the text is 40
        // characters long, the span covers characters 29 to 40. The start index is negative when
        // the text is shorter than 11 characters.
        ssb.setSpan(span,ssb.length() - 11,ssb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The font span covers the whole text. With SPAN_EXCLUSIVE_INCLUSIVE, any text appended at
        // the end also takes the font.
        CustomTypeFaceSpan font = new CustomTypeFaceSpan("", Operations.sans);
        ssb.setSpan(
                font,
                0,
                ssb.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );
        textTitle.setText(ssb);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Operations.setStatusBarColored(this);
        setContentView(R.layout.set_password_users);
        // The order matters: views first, then listeners and intent values, then the list, whose
        // title needs phoneNumber.
        findView();
        initValue();
        initRecyclerUsers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //user click back to close page
            case R.id.back:
                // Closing is blocked while a request is in flight, so its result always finds the
                // page still open.
                if (!inProgress){
                    finish();
                    overridePendingTransition(R.anim.enter_back,R.anim.exit_back);
                }
                break;
            //user click confirm to send userName and get this user information
            case R.id.cardOK:
                //get selected userName
                String userName = "";
                // Takes the first row whose flag is set. If no row is selected, userName stays
                // empty and the request is still sent.
                for (int i = 0 ; i < userModelList.size() ; i++){
                    if (userModelList.get(i).isSelected){
                        userName = userModelList.get(i).name;
                        break;
                    }
                }
                final String finalUserName = userName;
                if (Connectivity.isConnected(this)){
                    // The views are disabled before the delay, so another tap on confirm during
                    // the 500 ms wait is ignored.
                    setEnabledViews(false);
                    //call server to fetch data
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new RecoverPasswordAsync(finalUserName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                        }
                    },500);
                    Operations.hideKeyboard(this);
                }else {
                    Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                            ,getResources().getString(R.string.icon_error_connection)
                            ,this);
                }
                break;
        }
    }
    /**
     * Passing true re-enables input, hides the progress bar and shows the "next" text; passing
     * false does the reverse and sets inProgress.
     */
    private void setEnabledViews(boolean bool){
        inProgress = !bool;
        cardOk.setEnabled(bool);
        recyclerView.setEnabled(bool);
        if (bool){
            progressBar.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.VISIBLE);
            txtNext.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onBackPressed() {
        // Sends the system back key through the same path as the on-screen back button, so the
        // inProgress guard applies to both.
        back.callOnClick();
    }

    /**
     * Binds one row per entry of userModelList. The selected entry gets the check icon, the theme
     * green color and the medium typeface; the others get the circle icon, gray and the regular
     * typeface.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder>{
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(SetPasswordUsers.this).inflate(R.layout.row_user_list,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            //set userName
            holder.txtName.setText(userModelList.get(position).name);
            //set check_box
            holder.check_box.setText(userModelList.get(position).isSelected ? ICON_CHECK : ICON_NOT_CHECK);
            holder.check_box.setTextColor(userModelList.get(position).isSelected ? getResources().getColor(R.color.themeGreenDark) : getResources().getColor(R.color.gray_2));
            holder.txtName.setTypeface(userModelList.get(position).isSelected ? Operations.sans_medium : Operations.sans);
            //set row click listener
            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every flag and then sets this one, so at most one user is ever
                    // selected. For example, if A is selected and C is tapped, A becomes false and
                    // C becomes true. notifyDataSetChanged then rebinds all rows so A loses its
                    // check mark.
                    unCheckAll();
                    userModelList.get(position).isSelected = true;
                    adapter.notifyDataSetChanged();
                }
            });
        }
        @Override
        public int getItemCount() {
            return userModelList.size();
        }
        private void unCheckAll(){
            for (int i = 0 ; i < userModelList.size() ; i++ ){
                userModelList.get(i).isSelected = false;
            }
        }
        public class MyViewHolder extends RecyclerView.ViewHolder{

            LinearLayout lnrRoot;
            TextView txtName , check_box;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                lnrRoot = itemView.findViewById(R.id.linear);
                txtName = itemView.findViewById(R.id.text);
                check_box = itemView.findViewById(R.id.check_box);
            }
        }
    }
    /**
     * A raw AsyncTask. onPreExecute builds the request on the UI thread, doInBackground runs it,
     * and onPostExecute reads the shared res field together with the returned body text.
     */
    private class RecoverPasswordAsync extends AsyncTask{

        HttpBase httpBase;
        Request req;
        /**
         * Written on the worker thread and read in onPostExecute. It stays null when the call
         * threw before any response arrived.
         */
        Response res;
        String userName;

        public RecoverPasswordAsync(String userName) {
            this.userName = userName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Any exception while building the request is swallowed here. doInBackground's catch
            // then turns the failed call into a null result.
            try {
                httpBase = new HttpBase();
                RequestBody body;
                //request body
                JSONObject json = new JSONObject();
                json.put("userName", userName);
                json.put("isUser", false);
                json.put("recoverUserName", false);
                // The JSON is sent as the UTF-8 body of a POST to httpBase.apiRecoverPassword.
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                //build request
                req = new Request.Builder()
                        .url(httpBase.apiRecoverPassword)
                        .post(body)
                        .build();
            }catch (Exception e){

            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // A synchronous call; it is safe here only because doInBackground runs off the UI
                // thread.
                res = httpBase.mClient.newCall(req).execute();
                // A body is returned only for a success or a 404 response, so a null result
                // together with a non-null res means another HTTP error or a failed body read.
                if (!res.isSuccessful() && res.code() != 404) return null;
                // string() reads the whole body into memory and closes it.
                return res.body().string();
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                // A null res means no response arrived, for example because of a network error or
                // a failed request build.
                if (res != null){
                    // Needs both a 2xx code and a body. A missing "phoneNumber" key makes
                    // getString throw, which ends in the connection-error dialog in the catch
                    // below.
                    if (res.isSuccessful() && result != null) {
                        final JSONObject jsonObject = new JSONObject(String.valueOf(result));
                        // Go to set password page
                        Intent setPassword = new Intent(SetPasswordUsers.this, SetPassword.class);
                        setPassword.putExtra("userName",userName);
                        setPassword.putExtra("phoneNumber",jsonObject.getString("phoneNumber"));
                        startActivity(setPassword);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        finish();
                    }else if (res.code() == 404){
                        // The server's own message is shown.
                        JSONObject jsonObject = new JSONObject(String.valueOf(result));
                        String message = jsonObject.getString("message");
                        Operations.showErrorDialog(message,getResources().getString(R.string.icon_attention),SetPasswordUsers.this);
                        setEnabledViews(true);
                    }else {
                        Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                                ,getResources().getString(R.string.icon_error_connection)
                                ,SetPasswordUsers.this);
                        setEnabledViews(true);
                    }
                }else{
                    Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                            ,getResources().getString(R.string.icon_error_connection)
                            ,SetPasswordUsers.this);
                    setEnabledViews(true);

                }
            }catch (Exception e){
                Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                        ,getResources().getString(R.string.icon_error_connection)
                        ,SetPasswordUsers.this);
                setEnabledViews(true);
            }

        }
    }
}
