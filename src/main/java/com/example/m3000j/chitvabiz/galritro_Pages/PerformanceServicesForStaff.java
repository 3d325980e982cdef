/*
 * Lets the user choose which services a staff member performs, shown as service rows grouped under
 * categories in an expandable list. On view creation it binds the widgets, reads the preselected
 * ids from the arguments and, after a one-second delay, fetches the categories; when they arrive
 * it fetches the services. Each service is marked selected if its id is in serviceIds, then
 * attached to the group that Operations.getGroupService returns for its categoryId. Row taps, the
 * select-all toggle and saving all read and write the shared selected flags inside items, and
 * saving copies the chosen ids back into serviceIds before going back.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.ListView.AnimatedExpandableListView;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.ChildService;
import com.example.m3000j.chitvabiz.galritro_Model.GroupService;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerformanceServicesForStaff  extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; findView looks every widget up inside it, so it must be
     * assigned first.
     */
    View view;
    TextView back;
    Button saveButton;
    private LayoutInflater layoutInflater;
    CircleImageView imageUser;
    LinearLayout selectAll,Error,linearInfo;
    TextView checkBoxSelectAll,name;
    AnimatedExpandableListView listView;
    LinearLayout loadingProgress;
    CardView tryAgain;
    ExampleAdapter adapter;
    /**
     * Groups shown by the adapter; each group's childServiceList holds its services, and their
     * selected flags are the only selection state that select-all, row taps and saving share.
     */
    ArrayList<GroupService> items = new ArrayList<>();
    /**
     * Replaced by a freshly parsed list on every successful service response.
     */
    ArrayList<ChildService> childServices=new ArrayList<>();
    /**
     * The empty list is only a default; initValue swaps in the list from the arguments, which is
     * read to preselect services and overwritten on save.
     */
    ArrayList <Integer> serviceIds=new ArrayList<>();

    private void findView() {

        back = view.findViewById(R.id.back);
        saveButton = view.findViewById(R.id.above_save_button);
        imageUser = view.findViewById(R.id.image_user);
        selectAll = view.findViewById(R.id.selectAll);
        checkBoxSelectAll = view.findViewById(R.id.check_box);
        name = view.findViewById(R.id.name);
        listView = view.findViewById(R.id.listView);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        tryAgain = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);
        linearInfo = view.findViewById(R.id.linear_info);
    }

    private void initValue() {

        selectAll.setOnClickListener(this);
        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Requires arguments holding an integer list under "serviceIds"; it is later matched
        // against each loaded service's id.
        serviceIds = this.getArguments().getIntegerArrayList("serviceIds");
    }

    private void initList() {

        adapter = new ExampleAdapter();
        listView.setAdapter(adapter);
        listView.requestLayout();
        // Passing null removes the default expand/collapse arrow from group rows.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so tapping a header never collapses or
                // expands it; the groups stay as GetServiceList leaves them, all expanded.
                return true;
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.performance_services_for_staff, container, false);
        layoutInflater = LayoutInflater.from(getActivity());
        // Order matters: views must exist before initValue attaches listeners, and the adapter
        // must be set before the fetch, because the tasks call notifyDataSetChanged on it.
        findView();
        initValue();
        initList();
        getCategoryList();
        return view;
    }

    private void getCategoryList() {

        // The Handler is created on the main thread here, so the check and the task start run on
        // the UI thread one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (Connectivity.isConnected(getActivity())){
                    // The thread-pool executor lets this task run alongside others rather than
                    // queuing behind them on the serial executor; no parameters are passed.
                    new GetCategoryList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);

                }
                else {
                    // Offline: the loading state is shown for one more second before the error
                    // panel appears, so each retry shows visible progress even without a
                    // connection.
                    hideError();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    },1000);
                }


            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;

            case R.id.above_save_button:
                saveServices();
                break;

            case R.id.selectAll:
                // The toggle's state is read from the icon text it shows, not from a stored flag:
                // a circle means select every service, anything else clears them all;
                // notifyDataSetChanged then redraws each row from its flag.
                if (String.valueOf(checkBoxSelectAll.getText()).equals(getResources().getString(R.string.icon_circle))) {
                    checkBoxSelectAll.setText(getResources().getString(R.string.icon_confirm));
                    checkBoxSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));

                    for (int j=0;j<items.size();j++){
                        for (int k=0;k<items.get(j).childServiceList.size();k++){
                            items.get(j).childServiceList.get(k).selected=true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                else {
                    checkBoxSelectAll.setText(getResources().getString(R.string.icon_circle));
                    checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                    for (int j=0;j<items.size();j++){
                        for (int k=0;k<items.get(j).childServiceList.size();k++){
                            items.get(j).childServiceList.get(k).selected=false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tryAgain:
               // Retry repeats the whole chain, including the one-second delay and the
               // connectivity check.
               getCategoryList();
                break;
        }
    }

    private void saveServices() {


        // serviceIds is rebuilt from scratch out of the current selection once at least one
        // service is chosen. It is the same list object read from the arguments, so the caller's
        // bundle sees the new ids.
        ArrayList<Integer> selectedIds = new ArrayList<>();

        // Walks every group's children in list order; for groups A [s1 selected, s2] and B [s3
        // selected] it collects [s1.id, s3.id].
        for (int j = 0; j < items.size(); j++) {
            for (int k = 0; k < items.get(j).childServiceList.size(); k++) {
                if (items.get(j).childServiceList.get(k).selected) {
                    selectedIds.add(items.get(j).childServiceList.get(k).id);
                }
            }
        }
        if (selectedIds.isEmpty()) {
            // With nothing selected, serviceIds is left unchanged and the fragment stays open.
            Toast.makeText(getActivity(), R.string.please_select_the_service, Toast.LENGTH_LONG).show();
        }
        else {
        serviceIds.clear();
        serviceIds.addAll(selectedIds);
        // Triggers the back case of onClick, so leaving happens through
        // Operations.onBackPressedFragment only after serviceIds holds the new ids.
        back.callOnClick();
        }

    }

    /**
     * Holders are stored on row views with setTag so recycled rows skip the findViewById lookups.
     */
    private static class GroupHolder {
        TextView name;
    }

    private static class ChildHolder {
        LinearLayout lnrRoot;
        TextView name,checkBox;
    }

    /**
     * Error state: hides the progress panel and shows the error panel; hideError is the reverse
     * and serves as the loading state.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Reads items directly on every call rather than holding a copy, so any change to items or to
     * a selected flag shows only after notifyDataSetChanged.
     */
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public GroupService getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, and children use childPosition alone, so ids repeat across
            // groups.
            return groupPosition;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return items.get(groupPosition).childServiceList.size();
        }

        @Override
        public ChildService getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).childServiceList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A fresh holder is made each time but replaced by the tagged one when a view is
            // recycled.
            ChildHolder holder = new ChildHolder();
            if (convertView == null) {
                // Inflated without a parent.
                convertView = layoutInflater.inflate(R.layout.row_service_list_for_staff, null);
                holder.lnrRoot = convertView.findViewById(R.id.lnrRoot);
                holder.checkBox = convertView.findViewById(R.id.check_box);
                holder.name = convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }


            holder.name.setText(Operations.ReplaceNumEnToFa(items.get(groupPosition).childServiceList.get(childPosition).name));


            // Copy for the anonymous listener, which can only capture effectively final locals.
            ChildHolder finalVh = holder;
            // The listener is reattached on every bind so the captured positions always match the
            // row now shown.
            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row state is read from the icon text; selecting sets the flag, then rescans
                    // every service to decide whether select-all should show as checked.
                    if (String.valueOf(finalVh.checkBox.getText()).equals(getResources().getString(R.string.icon_circle))) {
                        finalVh.checkBox.setText(getResources().getString(R.string.icon_confirm));
                        finalVh.checkBox.setTextColor(getResources().getColor(R.color.themeGreenDark));
                        items.get(groupPosition).childServiceList.get(childPosition).selected=true;
                        // Example: two groups holding three services, two already selected;
                        // tapping the third leaves the flag true and select-all turns green.
                        boolean isAllSalesMan=true;

                        for (int j=0;j<items.size();j++){
                            for (int k=0;k<items.get(j).childServiceList.size();k++){
                                if(!items.get(j).childServiceList.get(k).selected){
                                    isAllSalesMan=false;
                                    // Setting j to the last index and breaking lets the outer j++
                                    // end the scan at the first unselected service.
                                    j=items.size()-1;
                                    break;
                                }
                            }
                        }
                        if(isAllSalesMan){
                            checkBoxSelectAll.setText(getResources().getString(R.string.icon_confirm));
                            checkBoxSelectAll.setTextColor(getResources().getColor(R.color.themeGreenDark));

                        }
                        else {
                            checkBoxSelectAll.setText(getResources().getString(R.string.icon_circle));
                            checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));
                        }
                    } else {
                        // Deselecting always unchecks select-all, since at least one service is
                        // now unselected; no rescan is needed.
                        finalVh.checkBox.setText(getResources().getString(R.string.icon_circle));
                        finalVh.checkBox.setTextColor(getResources().getColor(R.color.gray_2));
                        items.get(groupPosition).childServiceList.get(childPosition).selected=false;
                        checkBoxSelectAll.setText(getResources().getString(R.string.icon_circle));
                        checkBoxSelectAll.setTextColor(getResources().getColor(R.color.gray_2));

                    }
                }
            });

            // The icon is set from the flag on every bind so a recycled view never shows the
            // previous row's state.
            if (items.get(groupPosition).childServiceList.get(childPosition).selected) {
                holder.checkBox.setText(getResources().getString(R.string.icon_confirm));
                holder.checkBox.setTextColor(getResources().getColor(R.color.themeGreenDark));
            } else {
                holder.checkBox.setText(getResources().getString(R.string.icon_circle));
                holder.checkBox.setTextColor(getResources().getColor(R.color.gray_2));

            }
            return convertView;
        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = new GroupHolder();
            if (convertView == null) {
                // Inflated against the parent for correct layout params, but not attached; the
                // list adds it.
                convertView = layoutInflater.inflate(R.layout.row_category_service_list_for_staff, parent, false);
                holder.name = convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.name.setText(Operations.ReplaceNumEnToFa(items.get(groupPosition).name));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupTypeCount() {
            // A single group and child view type, so any recycled view can be reused for any row
            // of the same kind.
            return 1;
        }

        @Override
        public int getRealChildTypeCount() {
            return 1;
        }
    }

    /**
     * Second stage of loading; started only from GetCategoryList after items is filled, because
     * services are placed into those groups.
     */
    private class GetServiceList extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread; any exception here is swallowed, after which doInBackground
            // fails inside its own try, response stays null, and onPostExecute shows the error.
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetServiceList).get().build();

                hideError();
            } catch (Exception ignored) {

            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Blocking call on a worker thread; the body is read only for a successful
                // response, otherwise null is returned.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ignored) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                // A null response means the call itself failed; a non-null one with a null body
                // string means an unsuccessful status or a failed read.
                if (response != null) {

                    if (response.isSuccessful() && object != null) {
                        JSONObject jObject = new JSONObject(String.valueOf(object));
                        childServices.clear();
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Only fields annotated with @Expose are read from the JSON.
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = gsonBuilder.create();


                        // Expects a top-level object with an "items" array; a missing key or bad
                        // JSON throws and lands in the catch, which shows the error.
                        JSONArray jArray = jObject.getJSONArray("items");

                        childServices = gson.fromJson(jArray.toString(), new TypeToken<ArrayList<ChildService>>() {
                        }.getType());

                        // Marks a service selected if its id appears in serviceIds; with
                        // serviceIds [4, 9] and services 4, 5, 9, only 4 and 9 start checked.
                        for (int j=0;j<childServices.size();j++){
                            for (int k=0;k<serviceIds.size();k++){
                                if(childServices.get(j).id==serviceIds.get(k)){
                                    childServices.get(j).selected=true;
                                    break;
                                }
                            }
                        }

                        for (int i=0;i<childServices.size();i++){
                            GroupService groupService =Operations.getGroupService(childServices.get(i).categoryId,items);
                            // Services for which no group is returned are not added to any group
                            // and so are not shown.
                            if ( groupService != null){
                                groupService.childServiceList.add(childServices.get(i));
                            }
                        }

                        adapter.notifyDataSetChanged();

                        for (int i = 0; i < items.size(); i++) {
                            // Every group is expanded once, and because group clicks are consumed
                            // they stay expanded.
                            listView.expandGroup(i);
                        }

                        // Success state: both the progress and error panels are hidden.
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);

                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception ignored) {
                showError();
            }

        }
    }

    /**
     * First stage of loading: fetches the groups, then chains into GetServiceList.
     */
    private class GetCategoryList extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetGroupList).get().build();

                hideError();
            } catch (Exception ignored) {

            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ignored) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (response != null) {

                    if (response.isSuccessful() && object != null) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = gsonBuilder.create();
                        // items is cleared only once a successful response arrives, so a failed
                        // load keeps the groups already shown.
                        items.clear();
                        JSONObject jObject = new JSONObject(String.valueOf(object));
                        JSONArray jArray = jObject.getJSONArray("items");

                        for(int i=0;i<jArray.length();i++){
                            // Each array element is parsed into its own GroupService.
                            items.add(gson.fromJson(jArray.getJSONObject(i).toString(), new TypeToken<GroupService>() {
                            }.getType()));
                        }
                        // An extra group named from no_group, with id -1 and order -1, is put
                        // first, so the list always holds at least one group even when the
                        // response array is empty.
                        GroupService groupService = new GroupService();
                        groupService.name = getString(R.string.no_group);
                        groupService.id = -1;
                        groupService.order = -1;
                        items.add(0, groupService);


                       // Services are fetched only now, because placing them needs the groups
                       // already in items.
                       new GetServiceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);

                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception ignored) {
                // Any exception while parsing or building the groups shows the error panel instead
                // of starting the service fetch.
                showError();
            }

        }
    }

}
