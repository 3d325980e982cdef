/*
 * Shows the salon's staff members fetched from the staff endpoint, and opens the staff editor
 * either empty or for a tapped member. onCreateView inflates the layout once, wires the clicks,
 * attaches StaffAdapter and calls getStaffList. getStaffList starts GetStaffListAsync after a
 * short delay, or shows the error panel when offline. One JSON response fills staffList,
 * staffLevelList, barberTimeDefault and salonTimeList. The adapter reads the first two, and both
 * the add button and a row tap pass salonTimeList and staffLevelList to AddNewStaffMember. A new
 * fetch starts whenever the fragment is un-hidden or tryAgain is pressed.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.GalritroCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.BarberTime;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.SalonTime;
import com.example.m3000j.chitvabiz.galritro_Model.Staff;
import com.example.m3000j.chitvabiz.galritro_Model.StaffLevel;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaffMembersProfile extends Fragment implements View.OnClickListener {

    View view;
    TextView back, add;
    ListView listView;
    StaffAdapter adapter;
    /**
     * Filled by GetStaffListAsync and read by StaffAdapter by position, so the row order and the
     * row-tap index both follow this list.
     */
    ArrayList<Staff> staffList = new ArrayList<>();
    /**
     * Used to turn each staff member's level number into the text shown in the row, and handed to
     * the editor.
     */
    ArrayList<StaffLevel> staffLevelList = new ArrayList<>();
    /**
     * Holds seven per-day entries built from the response's default hours; handed to the editor by
     * both the add button and a row tap.
     */
    ArrayList<SalonTime> salonTimeList = new ArrayList<>();
    /**
     * These two panels are switched by hideError and showError; on a successful load both are
     * hidden.
     */
    LinearLayout loadingProgress, Error;
    CardView tryAgain;

    private void findView() {
        back = (TextView) view.findViewById(R.id.back);
        listView = (ListView) view.findViewById(R.id.listView);
        add = (TextView) view.findViewById(R.id.add);
        loadingProgress = (LinearLayout) view.findViewById(R.id.LoadingProgress);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        Error = (LinearLayout) view.findViewById(R.id.Error);
    }

    private void initValue() {
        add.setOnClickListener(this);
        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
    }

    private void initList() {
        adapter = new StaffAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Saved from onCreateView so the click handlers can pass it to Operations.addFragment.
     */
    ViewGroup container;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so setup and the first fetch run only on the first
        // call; later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.staff_member_profile, container, false);
            this.container = container;
            findView();
            initValue();
            initList();
            getStaffList();
        }
        return view;
    }

    private void getStaffList() {

        // The fetch starts 500 ms after the call. When offline, the loading panel shows for 1000
        // ms before the error panel, so a retry still looks like an attempt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead
                    // of queuing it on the default serial executor.
                    new GetStaffListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    hideError();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    }, 1000);
                }
            }
        }, 500);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.add:
                // The shared static date list of GalritroCalendar is emptied before each editor is
                // opened.
                GalritroCalendar.dateModelStaticList.clear();
                AddNewStaffMember fr = new AddNewStaffMember();
                Bundle bundle = new Bundle();
                // Unlike a row tap, this path puts no "txtStaff" entry in the bundle, so the
                // editor gets no existing member.
                bundle.putParcelableArrayList("salonTimeList", salonTimeList);
                bundle.putParcelableArrayList("staffLevelList", staffLevelList);
                Operations.addFragment(this, fr, container, Operations.AddNewStaffMember, bundle);

                break;
            case R.id.tryAgain:
                getStaffList();
                break;
        }

    }

    /**
     * onPreExecute builds the GET request and shows the loading panel. doInBackground runs the
     * request and returns the body string only for a successful status; otherwise it returns null.
     * onPostExecute parses the body on the UI thread. Because the raw AsyncTask type is used, the
     * result arrives as Object.
     */
    private class GetStaffListAsync extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If this throws, request stays null, the call in doInBackground fails inside its own
            // try, and response stays null, so onPostExecute shows the error panel.
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetStaff)
                        .get()
                        .build();
                hideError();

            } catch (Exception ignored) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                // The response is kept in a field so onPostExecute can check its status.
                // body().string() reads the body and closes it, so it is read only here.
                response = httpBase.mClient.newCall(request).execute();


                if (response.isSuccessful()) {
                    return response.body().string();
                }


            } catch (Exception ignored) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // A null response (network failure), a failed status or a null body all end in
                // showError. A missing key or a parse error below also lands in the catch and
                // calls showError, but lists already cleared or refilled before it keep their new
                // content.
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // The add button becomes visible only after a successful response.
                        add.setVisibility(View.VISIBLE);
                        staffList.clear();
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        JSONArray jsonArray;
                        JSONObject obj;
                        // JSONObject.isNull is true both for a missing key and for a JSON null, so
                        // either leaves that Staff field at its default.
                        jsonArray = jsonObject.getJSONArray("items");

                        for (int i = 0; i < jsonArray.length(); i++) {


                            Staff staff = new Staff();
                            obj = jsonArray.getJSONObject(i);


                            if (!obj.isNull("id")) {
                                staff.id = obj.getInt("id");
                            }
                            if (!obj.isNull("imageUrl")) {
                                staff.url = obj.getString("imageUrl");
                            }
                            if (!obj.isNull("fullName")) {
                                staff.name = obj.getString("fullName");
                            }
                            if (!obj.isNull("jobTitle")) {
                                staff.jobTitle = obj.getString("jobTitle");
                            }
                            if (!obj.isNull("level")) {
                                staff.level = obj.getInt("level");
                            }
                            if (!obj.isNull("userName")) {
                                staff.userName = obj.getString("userName");
                            }
                            if (!obj.isNull("phoneNumber")) {
                                staff.phoneNumber = obj.getString("phoneNumber");
                            }
                            if (!obj.isNull("visibleToCustomers")) {
                                staff.visibleToCustomers = obj.getBoolean("visibleToCustomers");
                            }
                            staffList.add(staff);
                        }
                        adapter.notifyDataSetChanged();

                        staffLevelList.clear();
                        // Each level's "id" is stored in StaffLevel.level, the field that
                        // getLevelName receives along with a staff member's level number.
                        jsonArray = jsonObject.getJSONArray("levels");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            obj = jsonArray.getJSONObject(i);
                            StaffLevel staffLevel = new StaffLevel();

                            if (!obj.isNull("id")) {
                                staffLevel.level = obj.getInt("id");
                            }
                            if (!obj.isNull("name")) {
                                staffLevel.levelName = obj.getString("name");
                            }
                            if (!obj.isNull("isActive")) {
                                staffLevel.isActive = obj.getBoolean("isActive");
                            }
                            staffLevelList.add(staffLevel);
                        }

                        // "HH:mm" with Locale.US turns, for example, "09:30" into a Date whose
                        // getHours() is 9 and getMinutes() is 30, giving DTime(9, 30). A missing
                        // "default", "startTime" or "endTime" throws and ends in showError.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
                        obj = jsonObject.getJSONObject("default");


                        barberTimeDefault = new BarberTime();
                        Date da = simpleDateFormat.parse(obj.getString("startTime"));
                        barberTimeDefault.startTime = new DTime(da.getHours(), da.getMinutes());
                        da = simpleDateFormat.parse(obj.getString("endTime"));
                        barberTimeDefault.endTime = new DTime(da.getHours(), da.getMinutes());

                        salonTimeList.clear();

                        // Seven SalonTime entries are built for days 1 to 7, all selected, each
                        // with its own copy of the default time, so editing one day changes only
                        // that day.
                        for (int j = 1; j < 8; j++) {

                            SalonTime sss = new SalonTime();
                            sss.day = j;
                            BarberTime dayDefaultTime = new BarberTime();
                            dayDefaultTime.startTime = barberTimeDefault.startTime;
                            dayDefaultTime.endTime = barberTimeDefault.endTime;
                            sss.barberTimes.add(dayDefaultTime);
                            sss.selected = true;

                            salonTimeList.add(sss);
                        }

                        // The listener is set only after a successful parse, so rows do nothing
                        // before the first load, and each refresh replaces it. Position i indexes
                        // staffList directly, which matches the adapter because getCount returns
                        // staffList.size().
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                GalritroCalendar.dateModelStaticList.clear();
                                AddNewStaffMember fr = new AddNewStaffMember();
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("salonTimeList", salonTimeList);
                                bundle.putParcelableArrayList("staffLevelList", staffLevelList);
                                bundle.putParcelable("txtStaff", staffList.get(i));
                                Operations.addFragment(StaffMembersProfile.this, fr, container, Operations.AddNewStaffMember, bundle);

                            }
                        });

                        // Both panels are hidden only at the end of a fully parsed response.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);


                    } else showError();
                } else showError();

            } catch (Exception e) {
                showError();
            }
        }
    }

    /**
     * getItem returns null and getItemId returns 0, so row data is reached only through staffList
     * by position.
     */
    public class StaffAdapter extends BaseAdapter {
        /**
         * Created when the adapter is built in initList, during onCreateView, while getActivity()
         * returns the hosting activity.
         */
        private LayoutInflater lf = LayoutInflater.from(getActivity());

        @Override
        public int getCount() {
            return staffList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is allocated on each call, but for a recycled row it is replaced by
            // the holder stored in the view's tag.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {

                convertView = lf.inflate(R.layout.row_staff_member_profile, null);
                vh.name = (TextView) convertView.findViewById(R.id.name);
                vh.image = (CircleImageView) convertView.findViewById(R.id.image);
                vh.view = convertView.findViewById(R.id.view);
                vh.desc = (TextView) convertView.findViewById(R.id.txtDesc);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.name.setText(staffList.get(position).name);

            // The level number is looked up against staffLevelList by Operations.getLevelName, and
            // the result is passed through Operations.ReplaceNumEnToFa.
            vh.desc.setText(Operations.ReplaceNumEnToFa(Operations.getLevelName(staffList.get(position).level, staffLevelList)));

            // Both branches set the colour filter and border, so a recycled row does not keep the
            // previous row's tint. With no url, the avatar drawable is tinted with
            // civ_border_color. With a url, the tint is transparent and Glide loads the image over
            // an avatar placeholder.
            if (staffList.get(position).url == null) {
                vh.image.setImageResource(R.drawable.avatar);
                vh.image.setColorFilter(getResources().getColor(R.color.civ_border_color));
                vh.image.setBorderColor(getResources().getColor(R.color.civ_border_color));

            } else {
                vh.image.setColorFilter(getResources().getColor(R.color.transparent));
                vh.image.setBorderColor(getResources().getColor(R.color.transparent));
                GlideApp.with(vh.image.getContext()).
                        load(staffList.get(position).url).
                        placeholder(R.drawable.avatar).
                        into(vh.image);
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView name, desc;
            public View view;
            public CircleImageView image;
        }
    }


    /**
     * Each time the fragment is un-hidden, the current rows are redrawn and a new fetch starts,
     * which replaces all four data holders on success.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            getStaffList();
        }
    }


    /**
     * Hides the loading panel and shows the error panel with its tryAgain button.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading panel and hides the error panel, so it marks the start of a fetch.
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);

    }

    /**
     * Set from the response's "default" object and used as the start and end time for each of the
     * seven SalonTime days.
     */
    BarberTime barberTimeDefault;

}
