/*
 * Shows a list of staff fetched from the server so the user can pick one, then writes the pick
 * into the appointment or staff object passed in the arguments and returns to the previous screen.
 * onCreateView binds the views, reads the arguments, schedules the fetch and attaches the adapter.
 * GetStaffListAsync downloads the JSON off the main thread, then on the main thread fills the
 * shared staffList and staffLevelList, optionally filters by the supplied staff statuses, and
 * refreshes the adapter. StaffAdapter renders each row from staffList and handles taps, while
 * showError and hideError switch between the loading spinner and the retry panel.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.AppointmentService;
import com.example.m3000j.chitvabiz.galritro_Model.Staff;
import com.example.m3000j.chitvabiz.galritro_Model.StaffLevel;
import com.example.m3000j.chitvabiz.galritro_Model.StaffStatus;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectStaffForTimeReserve extends Fragment implements View.OnClickListener {
    View view;
    /**
     * Shared between the background task, which clears and refills it, and StaffAdapter, which
     * reads it by position. It is only touched on the main thread, in onPostExecute and getView.
     */
    ArrayList<Staff> staffList = new ArrayList<>();
    ArrayList<StaffLevel> staffLevelList = new ArrayList<>();
    ListView listView;
    StaffAdapter adapter;
    TextView back, message, title;
    LinearLayout lnrTitle, loadingProgress, Error;
    CardView tryAgain;
    AppointmentService appointment;
    /**
     * Optional per-staff availability passed by the caller; when present, only staff with a
     * matching id are kept and their status text replaces the level name.
     */
    ArrayList<StaffStatus> arrayStaffStatus;
    Staff staff;
    /**
     * Read from the arguments; when true the "any staff" row with id -2 is not added even if an
     * appointment is present. A missing key reads as false.
     */
    boolean dontshowAnyStaff;

    private void findView() {
        back = view.findViewById(R.id.back);
        lnrTitle = view.findViewById(R.id.lnrTitle);
        message = view.findViewById(R.id.message);
        title = view.findViewById(R.id.title);
        listView = view.findViewById(R.id.listView);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        tryAgain = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);
    }

    private void initValue() {
        // Every argument is optional: a missing key leaves the matching field null. This must run
        // after findView because it sets typefaces and listeners on the bound views.
        if (getArguments() != null) {
            if (getArguments().getParcelable("appointment") != null)
                appointment = getArguments().getParcelable("appointment");
            dontshowAnyStaff = getArguments().getBoolean("dontshowAnyStaff");
            if (getArguments().getParcelable("staff") != null)
                staff = getArguments().getParcelable("staff");
            if (getArguments().getParcelableArrayList("arrayStaffStatus") != null) {
                arrayStaffStatus = getArguments().getParcelableArrayList("arrayStaffStatus");
            }
        }
        message.setTypeface(Operations.sans);
        back.setTypeface(Operations.styley);
        title.setTypeface(Operations.sans);
        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
    }

    private void getStaffList() {
        // The fetch starts 400 ms later, after onCreateView has returned and initRecycler has
        // attached the adapter. When offline, hideError shows the spinner and after a further 1000
        // ms showError replaces it, so a retry tap visibly does something before failing again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity()))
                    new GetStaffListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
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

    private void initRecycler() {
        adapter = new StaffAdapter();
        listView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The call order matters: views are bound first, initValue needs them, and the adapter
        // exists before the delayed fetch can call notifyDataSetChanged.
        view = inflater.inflate(R.layout.activity_select_staff, container, false);
        findView();
        initValue();
        getStaffList();
        initRecycler();
        return view;
    }

    @Override
    public void onClick(View view) {
        // The back button pops this fragment; the tryAgain card reruns the whole delayed fetch.
        switch (view.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.tryAgain:
                getStaffList();
                break;
        }
    }

    /**
     * Raw AsyncTask: doInBackground returns the response body as a String, or null on any failure,
     * and onPostExecute does all parsing and UI updates on the main thread.
     */
    private class GetStaffListAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception here is swallowed and leaves request null; the call in doInBackground
            // then throws, is caught, and response stays null, so onPostExecute shows the error
            // panel.
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetStaff).get().build();
            } catch (Exception ignored) {
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The response is kept in a field so that onPostExecute can check it. A
                // non-successful status makes this method return null.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string().toString();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // Clearing makes a retry replace the staff rows instead of appending to
                        // them.
                        staffList.clear();
                        JSONObject jsonObject1 = new JSONObject(String.valueOf(o));
                        // Parses the levels array first, because each staff row below looks up its
                        // level name in staffLevelList. Null JSON fields leave the StaffLevel
                        // defaults untouched.
                        JSONArray jsonArray = jsonObject1.getJSONArray("levels");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            StaffLevel staffLevel = new StaffLevel();
                            if (!jsonObject.isNull("id"))
                                staffLevel.level = jsonObject.getInt("id");
                            if (!jsonObject.isNull("name"))
                                staffLevel.levelName = jsonObject.getString("name");
                            if (!jsonObject.isNull("isActive"))
                                staffLevel.isActive = jsonObject.getBoolean("isActive");
                            staffLevelList.add(staffLevel);
                        }
                        jsonArray = jsonObject1.getJSONArray("items");
                        // A sentinel row with id -2 stands for "any staff". It is added at index 0
                        // only for appointments and only when the caller did not suppress it.
                        if (appointment != null && !dontshowAnyStaff) {
                            Staff anyStaffObject = new Staff();
                            anyStaffObject.id = -2;
                            anyStaffObject.name = getResources().getString(R.string.text_any_staff);
                            staffList.add(anyStaffObject);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Staff staff = new Staff();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (!jsonObject.isNull("id"))
                                staff.id = jsonObject.getInt("id");
                            if (!jsonObject.isNull("imageUrl"))
                                staff.url = jsonObject.getString("imageUrl");
                            if (!jsonObject.isNull("fullName"))
                                staff.name = jsonObject.getString("fullName");
                            if (!jsonObject.isNull("jobTitle"))
                                staff.jobTitle = jsonObject.getString("jobTitle");
                            if (!jsonObject.isNull("level"))
                                staff.level = jsonObject.getInt("level");
                            if (!jsonObject.isNull("userName"))
                                staff.userName = jsonObject.getString("userName");
                            if (!jsonObject.isNull("phoneNumber"))
                                staff.phoneNumber = jsonObject.getString("phoneNumber");
                            if (!jsonObject.isNull("visibleToCustomers"))
                                staff.visibleToCustomers = jsonObject.getBoolean("visibleToCustomers");
                            // The level name is taken by position, not by the level's id: level 3
                            // takes the third entry of levels. A level of 0 or one past the list
                            // size throws, and the outer catch then shows the error panel.
                            staff.levelName = staffLevelList.get(staff.level - 1).levelName;
                            staffList.add(staff);
                        }
                        if (arrayStaffStatus != null) {
                            // When the any-staff row was added, the loop starts at 1 so that the
                            // -2 row at index 0 is not checked against arrayStaffStatus. Entries
                            // with no matching status are removed,
                            // and i is stepped back so the element that shifts into the same slot
                            // is still checked.
                            for (int i = (appointment != null && !dontshowAnyStaff) ? 1 : 0; i < staffList.size(); i++) {
                                // load records whether this staff id appears in arrayStaffStatus.
                                // The first matching entry wins and ends the inner loop.
                                boolean load = false;
                                for (StaffStatus staffStatus : arrayStaffStatus) {
                                    if (staffList.get(i).id == staffStatus.id) {
                                        // Status codes index the arrayStaffStatus string array
                                        // starting at 1, so status 1 takes entry 0. Only status 2
                                        // appends the first free time as hours and zero-padded
                                        // minutes: hours 14 and minutes 7 give " 14:07", and hours
                                        // 9 and minutes 30 give " 9:30".
                                        staffList.get(i).levelName = getResources().getStringArray(R.array.arrayStaffStatus)[staffStatus.status - 1] + (staffStatus.status == 2 ? (" " + staffStatus.firstTime.getHours() + ":" + ((staffStatus.firstTime.getMinutes() < 10) ? "0" + staffStatus.firstTime.getMinutes() : staffStatus.firstTime.getMinutes())) : "");
                                        load = true;
                                        break;
                                    }
                                }
                                if (!load) {
                                    staffList.remove(i);
                                    i--;
                                }
                            }
                        }
                        // A single remaining row that is only the "any staff" sentinel counts as
                        // no staff. The list is emptied and the empty message is shown instead of
                        // the list.
                        if (staffList.size() == 1) {
                            if (staffList.get(0).id == -2) {
                                staffList.clear();
                                message.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        } else if (staffList.isEmpty()) {
                            message.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        // The adapter is refreshed in every success case, including an empty list,
                        // and the spinner and error panel are hidden together.
                        adapter.notifyDataSetChanged();
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception ignored) {
                // Any JSON or lookup failure during parsing lands here. Rows added before the
                // failure stay in staffList but the adapter is not notified.
                showError();
            }
        }
    }

    public class StaffAdapter extends BaseAdapter {
        /**
         * The inflater is taken from the hosting activity when the adapter is created in
         * onCreateView.
         */
        private LayoutInflater lf = LayoutInflater.from(getActivity());

        @Override
        public int getCount() {
            return staffList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh holder is filled only for newly inflated rows. Recycled rows reuse the
            // holder stored in their tag, and every field is then re-set below because recycled
            // views keep the previous row's state.
            ViewHolder vh = new ViewHolder();
            if (view == null) {
                view = lf.inflate(R.layout.row_staff_list, null);
                vh.lnrRoot = view.findViewById(R.id.lnrRoot);
                vh.name = view.findViewById(R.id.name);
                vh.status = view.findViewById(R.id.status);
                vh.image = view.findViewById(R.id.image);
                vh.view = view.findViewById(R.id.view);
                view.setTag(vh);
            } else {
                vh = (SelectStaffForTimeReserve.StaffAdapter.ViewHolder) view.getTag();
            }
            vh.name.setTypeface(Operations.sans);
            vh.name.setText(Operations.ReplaceNumEnToFa(staffList.get(position).name));
            // Status text is hidden for the plain staff picker and when the fragment was opened
            // with the SelectStaffInSale tag. Otherwise it is shown on every row except position
            // 0.
            if (appointment == null || getTag().equals(Operations.SelectStaffInSale)) {
                vh.status.setVisibility(View.GONE);
            } else {
                vh.status.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                vh.status.setText(staffList.get(position).levelName != null ? Operations.ReplaceNumEnToFa(staffList.get(position).levelName) : "");
                // Colouring is chosen by comparing the displayed text with the status strings. The
                // first entry or an empty status shows green at full opacity, the third entry
                // shows red, and any other text shows orange, with the photo and name dimmed to 30
                // percent in both of those cases. Level names also fall into the orange branch.
                if (vh.status.getText().equals(getResources().getStringArray(R.array.arrayStaffStatus)[0]) || vh.status.getText().equals("")) {
                    vh.status.setTextColor(getResources().getColor(R.color.colorGreenText));
                    vh.image.setAlpha((float) 1);
                    vh.name.setAlpha((float) 1);
                } else {
                    if (vh.status.getText().equals(getResources().getStringArray(R.array.arrayStaffStatus)[2])) {
                        vh.status.setTextColor(getResources().getColor(R.color.red_light));
                        vh.image.setAlpha((float) 0.3);
                        vh.name.setAlpha((float) 0.3);
                    } else {
                        vh.status.setTextColor(getResources().getColor(R.color.orange2));
                        vh.image.setAlpha((float) 0.3);
                        vh.name.setAlpha((float) 0.3);
                    }
                }
            }
            // With no image URL the avatar placeholder is tinted grey with a grey border. With a
            // URL both tint and border are set transparent, which also undoes a grey tint left on
            // a recycled row.
            if (staffList.get(position).url == null) {
                vh.image.setColorFilter(Color.parseColor("#c9c9c9"));
                vh.image.setBorderColor(Color.parseColor("#c9c9c9"));
            } else {
                vh.image.setColorFilter(getResources().getColor(R.color.transparent));
                vh.image.setBorderColor(getResources().getColor(R.color.transparent));
            }
            // Glide shows the avatar drawable while loading and when the load fails.
            GlideApp.with(getActivity()).load(staffList.get(position).url).error(R.drawable.avatar).placeholder(R.drawable.avatar).into(vh.image);
            // The separator view is hidden only under the last row.
            if (position == staffList.size() - 1)
                vh.view.setVisibility(View.GONE);
            else
                vh.view.setVisibility(View.VISIBLE);
            // A tap copies the row's id, name, image URL and level or status text into the
            // appointment if one was passed, otherwise into the staff object, then pops the
            // fragment. Tapping the "any staff" row stores id -2.
            vh.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appointment != null) {
                        appointment.staffId = staffList.get(position).id;
                        appointment.staffName = staffList.get(position).name;
                        appointment.staffImageUrl = staffList.get(position).url;
                        appointment.status = staffList.get(position).levelName;
                    } else if (staff != null) {
                        staff.id = staffList.get(position).id;
                        staff.name = staffList.get(position).name;
                        staff.url = staffList.get(position).url;
                        staff.levelName = staffList.get(position).levelName;
                    }
                    Operations.onBackPressedFragment(SelectStaffForTimeReserve.this);
                }
            });
            return view;
        }

        private class ViewHolder {
            public LinearLayout lnrRoot;
            public TextView name, status;
            public CircleImageView image;
            public View view;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the same layout, so one view type lets the ListView recycle any row
            // for any position.
            return 1;
        }
    }


    /**
     * Shows the retry panel in place of the spinner; used for offline, HTTP failure and parse
     * failure alike.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the spinner and hides the retry panel before an offline retry reports failure again.
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }
}
