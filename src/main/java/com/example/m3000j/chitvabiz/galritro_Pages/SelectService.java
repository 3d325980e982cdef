/*
 * Shows a list of bookable services grouped by category and lets the user pick one for an
 * appointment. After a one-second delay it fetches the category list and then the service list
 * over HTTP. It merges the services into their categories in `items`, then copies them into
 * `tempItems`, which is what the adapter renders. A debounced search rebuilds `tempItems` from
 * `items`. Tapping a service copies its id, name, price and colours into the `appointment` from
 * the fragment arguments and navigates back. The category request must finish before the service
 * request, because the merge looks up groups in `items`.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.ListView.AnimatedExpandableListView;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.AppointmentService;
import com.example.m3000j.chitvabiz.galritro_Model.ChildService;
import com.example.m3000j.chitvabiz.galritro_Model.GroupService;
import com.example.m3000j.chitvabiz.galritro_Model.PriceOption;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Start.Manage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectService extends Fragment implements View.OnClickListener {

    //region Controls
    TextView back;
    TextView name;

    EditText edtSearchService;
    TextView txtSearch;
    TextView txtExitSearch;

    CardView tryAgain;
    LinearLayout lnrTitle;
    Button saveButton;
    CircleImageView imageUser;
    LinearLayout linearInfo;
    LinearLayout loadingProgress;
    LinearLayout Error;

    AnimatedExpandableListView listView;
    //endregion

    //region Variables
    AppointmentService appointment;
    View view;
    /**
     * Full merged list of categories with their services, rebuilt on each successful load; the
     * search filters from it but never changes it.
     */
    ArrayList<GroupService> items = new ArrayList<>();
    /**
     * Groups the adapter actually displays, either a copy of `items` or the current search result;
     * every adapter method indexes into this list.
     */
    ArrayList<GroupService> tempItems = new ArrayList<>();
    /**
     * Services exactly as parsed from the service endpoint, possibly with several time/price
     * options each.
     */
    ArrayList<ChildService> childServices = new ArrayList<>();
    /**
     * Flattened services, each holding exactly one time/price option; these are the objects merged
     * into the groups.
     */
    ArrayList<ChildService> arrayChildService = new ArrayList<>();
    /**
     * Created in `initList`, which runs before any load or search, so the refresh code can call
     * `notifyDataSetChanged` on it.
     */
    ExampleAdapter adapter;
    private LayoutInflater lf;
    //endregion

    //region Find view
    private void findView() {
        back = (TextView) view.findViewById(R.id.back);
        lnrTitle = (LinearLayout) view.findViewById(R.id.lnrTitle);
        saveButton = (Button) view.findViewById(R.id.above_save_button);
        imageUser = (CircleImageView) view.findViewById(R.id.image_user);
        name = (TextView) view.findViewById(R.id.name);

        txtSearch = (TextView) view.findViewById(R.id.txtSearch);
        txtExitSearch = (TextView) view.findViewById(R.id.txtExitSearch);
        edtSearchService = (EditText) view.findViewById(R.id.edtSearchService);

        listView = (AnimatedExpandableListView) view.findViewById(R.id.listView);
        loadingProgress = (LinearLayout) view.findViewById(R.id.LoadingProgress);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        Error = (LinearLayout) view.findViewById(R.id.Error);
        linearInfo = (LinearLayout) view.findViewById(R.id.linear_info);
    }
    //endregion

    //region Init Value
    private void initValue() {
        // Without arguments `appointment` stays null, and the child click handler writes into it.
        if (getArguments() != null)
            appointment = getArguments().getParcelable("appointment");
        back.setOnClickListener(this);
        txtExitSearch.setOnClickListener(this);

        tryAgain.setOnClickListener(this);
    }
    //endregion

    //region Init EdtSearchService
    private void initEdtSearchService() {
        // Debounces the search: the runnable holds the filtering and is re-posted on each edit, so
        // only the last edit within 500 ms triggers a refresh.
        final Handler handlerSearch = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The result is rebuilt from scratch on each run, so `tempItems` never holds
                // groups from an earlier query.
                tempItems.clear();

                // An empty query restores the full list instead of matching every name against an
                // empty string.
                if (edtSearchService.getText().toString().length() > 0) {
                    ArrayList<GroupService> array = searchIntoArray(items, edtSearchService.getText().toString());
                    tempItems.addAll(array);
                } else {
                    tempItems.addAll(items);
                }

                adapter.notifyDataSetChanged();
                // Groups are expanded explicitly because the group click listener consumes clicks,
                // so the user cannot expand a group by tapping it.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
            }
        };
        // `beforeTextChanged` and `onTextChanged` cancel any pending search, and
        // `afterTextChanged` schedules a new one. Typing "abc" quickly therefore runs a single
        // search 500 ms after the "c".
        edtSearchService.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Cancels the search still pending from the previous keystroke.
                handlerSearch.removeCallbacks(runnable);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear-search button is shown only while the field has text.
                if (s.length() > 0)
                    txtExitSearch.setVisibility(View.VISIBLE);
                else
                    txtExitSearch.setVisibility(View.INVISIBLE);

                handlerSearch.removeCallbacks(runnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on the main-thread Handler, so the runnable can touch the adapter and list
                // view directly.
                handlerSearch.postDelayed(runnable, 500);
            }
        });
    }
    //endregion

    private ArrayList<GroupService> searchIntoArray(ArrayList<GroupService> items, String value) {
        // Builds new group objects rather than filtering `items`. The matching `ChildService`
        // objects are shared, not copied.
        ArrayList<GroupService> temp = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.get(i).childServiceList.size(); j++) {
                // Matching is a case-insensitive substring test on the service name, so "cut"
                // matches "Haircut".
                if (items.get(i).childServiceList.get(j).name.toLowerCase().contains(value.toLowerCase())) {
                    searchForAddGroup(temp, items.get(i), j);
                }
            }
        }
        return temp;
    }

    /**
     * Adds the child at `position` of the source group to the result. It reuses a result group
     * with the same id or creates one named after the source group.
     */
    private void searchForAddGroup(ArrayList<GroupService> array, GroupService items, int position) {
        ChildService item = items.childServiceList.get(position);

        // Result groups are keyed by the child's `categoryId`, so children from the same category
        // end up in one result group.
        int iterator = getIndexGroup(array, item);

        if (iterator != -1) {
            array.get(iterator).childServiceList.add(item);
        } else {
            // The new group takes its id from the child's `categoryId` and its name from the
            // source group. Children of the "no group" entry therefore land in a group whose id is
            // their own `categoryId`.
            GroupService newItems = new GroupService();
            newItems.id = item.categoryId;
            newItems.name = items.name;
            newItems.childServiceList.add(item);
            array.add(newItems);
        }
    }

    /**
     * Linear scan returning the first group whose id equals the child's `categoryId`, or -1 when
     * there is none.
     */
    private int getIndexGroup(ArrayList<GroupService> array, ChildService item) {
        int iterator = -1;

        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).id == item.categoryId) {
                iterator = i;
                break;
            }
        }
        return iterator;
    }

    //region Init List
    private void initList() {
        adapter = new ExampleAdapter();
        listView.setAdapter(adapter);
        listView.requestLayout();
        // Passing null removes the default expand/collapse arrow, since groups cannot be toggled
        // here.
        listView.setGroupIndicator(null);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // consume the click so groups stay expanded
                return true;
            }
        });
    }
    //endregion

    //region OnCreateView
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.select_service, container, false);
        // The inflater comes from the activity and is used by both adapter view methods for rows.
        lf = LayoutInflater.from(getActivity());

        findView();
        initValue();
        initEdtSearchService();
        initList();

        // Starts the load chain: category list first, then service list.
        getCategoryList();
        return view;
    }
    //endregion

    private void getCategoryList() {
        // The request starts only after a one-second delay, posted to the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new GetCategoryList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    // `hideError` shows the loading indicator, so when offline the user sees one
                    // second of loading before the error panel appears.
                    hideError();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    }, 1000);
                }
            }
        }, 1000);
    }

    //region Get Group CategoryList Task
    private class GetCategoryList extends AsyncTask {
        Request request;
        Response response;
        HttpBase httpBase;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception here is swallowed, leaving `request` null. `doInBackground` then fails
            // inside its own try block and returns null, and `onPostExecute` falls into
            // `showError`.
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetGroupList).get().build();
                hideError();
            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // `execute()` is the synchronous OkHttp call, which is allowed because this runs
                // on the AsyncTask worker thread.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // Only a successful response's body string is returned; a failed status or an
                    // exception yields null.
                    return response.body().string();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // `response` stays null when the call itself threw, so that case goes straight to
                // the error panel.
                if (response != null) {
                    if (response.isSuccessful() && o != null) {

                        GsonBuilder builder = new GsonBuilder();
                        // Gson only fills fields annotated with `@Expose` on the model classes;
                        // other fields keep their constructed values.
                        builder.excludeFieldsWithoutExposeAnnotation();
                        final Gson gson = builder.create();

                        items.clear();
                        JSONObject main = new JSONObject(String.valueOf(o));

                        // The response is expected as a JSON object whose "items" array holds one
                        // category object per entry. Each entry is parsed on its own into a
                        // `GroupService`.
                        JSONArray clinicItems = main.getJSONArray("items");
                        for (int i = 0; i < clinicItems.length(); i++) {
                            GroupService staff = gson.fromJson(clinicItems.getJSONObject(i).toString(), new TypeToken<GroupService>() {
                            }.getType());
                            items.add(staff);
                        }

                        // Adds a synthetic "no group" category with id and order -1 at the front
                        // of the list. Like any other category, it is removed later if no service
                        // is merged into it.
                        GroupService groupService = new GroupService();
                        groupService.name = getString(R.string.no_group);
                        groupService.id = -1;
                        groupService.order = -1;
                        items.add(0,groupService);

                        // Services are requested only after the categories are parsed, because the
                        // merge in `GetServiceList` needs the filled `items` list.
                        new GetServiceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception e) {
                showError();
            }
        }
    }
    //endregion

    //region Get ServiceList Task
    private class GetServiceList extends AsyncTask {
        Request request;
        Response response;
        HttpBase httpBase;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetServiceList).get().build();
                // Shows the loading indicator again for the second request.
                hideError();
            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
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
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {

                        // Any parse failure below, such as a missing "items" key, is caught and
                        // shows the error panel.
                        JSONObject main = new JSONObject(String.valueOf(o));
                        childServices.clear();
                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();
                        final Gson gson = builder.create();
                        JSONArray transactions = main.getJSONArray("items");
                        // Gson replaces the list object, so the `clear()` above only empties the
                        // old list.
                        childServices = gson.fromJson(transactions.toString(), new TypeToken<ArrayList<ChildService>>() {
                        }.getType());

                        // Cleared before flattening so a retry does not duplicate rows.
                        arrayChildService.clear();
                        //region Set child in arrayChildService according to the child price
                        for (int i = 0; i < childServices.size(); i++) {
                            // Splits each service into one entry per time/price option. A service
                            // with a 30-minute and a 60-minute option becomes two rows with the
                            // same id and name.
                            for (int j = 0; j < childServices.get(i).timePrices.size(); j++) {
                                ChildService child = new ChildService();
                                child.id = childServices.get(i).id;
                                child.categoryId = childServices.get(i).categoryId;
                                child.name = childServices.get(i).name;
                                child.borderColor = childServices.get(i).borderColor;
                                child.backgroundColor = childServices.get(i).backgroundColor;
                                // Each flattened entry holds exactly one option, which is why the
                                // adapter's click handler can read `timePrices.get(0)`.
                                child.timePrices.add(childServices.get(i).timePrices.get(j));

                                arrayChildService.add(child);
                            }
                        }
                        //endregion

                        //region Set serviceList in group Service (Merge)
                        for (int i = 0; i < arrayChildService.size(); i++) {
                            // Looks up the category by `categoryId` in `items`. When no group is
                            // returned the service is dropped and never shown.
                            GroupService groupService = Operations.getGroupService(arrayChildService.get(i).categoryId, items);
                            if (groupService != null)
                                groupService.childServiceList.add(arrayChildService.get(i));
                        }
                        //endregion

                        //region Delete group with no child service
                        for (int i = 0; i < items.size(); i++) {
                            // Removes categories that received no services, including the "no
                            // group" entry when it is empty.
                            if (items.get(i).childServiceList.isEmpty()) {
                                items.remove(i);
                                // Steps back so the element that shifted into index i is checked
                                // too. For [A empty, B empty, C], A is removed, i goes back to 0,
                                // B is removed, and C stays.
                                i--;
                            }
                        }
                        //endregion

                        tempItems.clear();
                        // The display list starts as the full list; any search text typed during
                        // loading is ignored until the next edit.
                        tempItems.addAll(items);
                        adapter.notifyDataSetChanged();
                        for (int i = 0; i < tempItems.size(); i++) {
                            listView.expandGroup(i);
                        }
                        loadingProgress.setVisibility(View.GONE);
                        // Hides both loading and error, leaving the list visible.
                        Error.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception e) {
                showError();
            }
        }
    }
    //endregion

    //region OnClickListener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(SelectService.this);
                break;
            case R.id.txtExitSearch:
                Operations.hideKeyboard(getActivity());
                txtExitSearch.setVisibility(View.GONE);
                // `setText("")` fires the TextWatcher, whose `onTextChanged` makes the button
                // INVISIBLE and whose `afterTextChanged` schedules another refresh of the full
                // list.
                edtSearchService.setText("");
                edtSearchService.clearFocus();
                // Restores the full list at once, without waiting for the debounced search.
                tempItems.clear();
                tempItems.addAll(items);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < tempItems.size(); i++) {
                    listView.expandGroup(i);
                }
                break;
            case R.id.tryAgain:
                // Retry repeats the whole chain, including the one-second delay and the
                // connectivity check.
                getCategoryList();
                break;
        }
    }
    //endregion

    //region Show Error
    private void showError() {
        // Hides the loading indicator and shows the error panel, which contains the retry card.
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }
    //endregion

    //region Hide Error
    private void hideError() {
        // Despite the name, this also shows the loading indicator while hiding the error panel.
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }
    //endregion

    //region holder
    private static class GroupHolder {
        TextView name;
    }

    private static class ChildHolder {
        LinearLayout lnrRoot;
        TextView txtName;
        TextView txtTime;
        TextView txtPrice;
    }
    //endregion

    //region Adapter
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        @Override
        public ChildService getChild(int groupPosition, int childPosition) {
            return tempItems.get(groupPosition).childServiceList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A new holder is created on every call but is replaced by the tagged one when the row
            // view is recycled.
            ChildHolder holder = new ChildHolder();
            if (convertView == null) {
                // Inflated without a parent, so the list view provides the layout parameters.
                convertView = lf.inflate(R.layout.adapter_service, null);
                holder.lnrRoot = (LinearLayout) convertView.findViewById(R.id.lnrRoot);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            holder.txtName.setText(Operations.ReplaceNumEnToFa(tempItems.get(groupPosition).childServiceList.get(childPosition).name));
            // `backgroundColor` is stored without the leading "#". "FFAA00" becomes "#FFAA00", and
            // `Color.parseColor` throws if the result is not a valid colour string.
            holder.lnrRoot.setBackgroundColor(Color.parseColor("#" + tempItems.get(groupPosition).childServiceList.get(childPosition).backgroundColor));

            // Each flattened child carries one option, so this loop sets the time and price text
            // once per row.
            for (int i = 0; i < tempItems.get(groupPosition).childServiceList.get(childPosition).timePrices.size(); i++) {
                holder.txtTime.setText(Html.fromHtml(String.format(getActivity().getResources().getString(R.string.duration_minute), Operations.ReplaceNumEnToFa(String.valueOf(tempItems.get(groupPosition).childServiceList.get(childPosition).timePrices.get(i).duration)))));
                // Fixed prices show the formatted amount. Free prices show the name returned by
                // `getPriceTypeName`. Start-from prices are inserted into the
                // `price_toman_start_from` template and rendered as HTML.
                switch (tempItems.get(groupPosition).childServiceList.get(childPosition).timePrices.get(i).priceType) {
                    case Manage.fixed:
                        holder.txtPrice.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(tempItems.get(groupPosition).childServiceList.get(childPosition).timePrices.get(i).price))));
                        break;
                    case Manage.free:
                        holder.txtPrice.setText(Operations.getPriceTypeName(tempItems.get(groupPosition).childServiceList.get(childPosition).timePrices.get(i).priceType));
                        break;
                    case Manage.startFrom: // starting from
                        holder.txtPrice.setText(Html.fromHtml(String.format(getActivity().getResources().getString(R.string.price_toman_start_from), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(tempItems.get(groupPosition).childServiceList.get(childPosition).timePrices.get(i).price))))));
                        break;
                }
            }

            // The listener captures the row's positions, so the values are read from `tempItems`
            // at click time, which is the list currently on screen.
            holder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appointment.serviceId = tempItems.get(groupPosition).childServiceList.get(childPosition).id;
                    appointment.serviceName = tempItems.get(groupPosition).childServiceList.get(childPosition).name;
                    // The price is narrowed to int before it is stored on the appointment.
                    appointment.price = (int) tempItems.get(groupPosition).childServiceList.get(childPosition).timePrices.get(0).price;
                    appointment.priceType = tempItems.get(groupPosition).childServiceList.get(childPosition).timePrices.get(0).priceType;
                    appointment.priceId = tempItems.get(groupPosition).childServiceList.get(childPosition).timePrices.get(0).id;
                    appointment.backgroundColor = tempItems.get(groupPosition).childServiceList.get(childPosition).backgroundColor;
                    appointment.borderColor = tempItems.get(groupPosition).childServiceList.get(childPosition).borderColor;

                    // Leaves this screen once the appointment has been filled in.
                    Operations.onBackPressedFragment(SelectService.this);
                }
            });

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Counts children of the displayed group in `tempItems`, matching the indexing in
            // `getChild` and `getRealChildView`.
            return tempItems.get(groupPosition).childServiceList.size();
        }

        @Override
        public GroupService getGroup(int groupPosition) {
            return tempItems.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return tempItems.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions in `tempItems`, so they shift whenever the search result changes.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = new GroupHolder();
            if (convertView == null) {
                // Inflated against the parent without attaching it, so the row layout's parameters
                // are applied.
                convertView = lf.inflate(R.layout.row_category_service_list_for_staff, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.name.setText(Operations.ReplaceNumEnToFa(tempItems.get(groupPosition).name));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the row's click listener to receive taps.
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getRealChildTypeCount() {
            return 1;
        }

        @Override
        public int getGroupTypeCount() {
            return 1;
        }

    }
    //endregion
}
