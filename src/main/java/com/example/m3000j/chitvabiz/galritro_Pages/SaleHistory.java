/*
 * Shows two paged lists, income transactions and charges, fetched as JSON over HTTP into one
 * RecyclerView, with tabs to switch between them. onCreateView finds the views, builds the tab
 * backgrounds and the list, then clicks the income tab in code, so the income list loads first.
 * Each tab click resets paging, restyles both tabs and starts an AsyncTask. The task builds its
 * request on the main thread, runs it on a pool thread, and on the main thread parses the reply
 * into arrayListIncome or arrayListCharge, then copies that list into tempArray, which the adapter
 * renders. Scrolling near the end asks for the next page by the last item's id, gated by the
 * shared hasMore and lastItemPosition fields, and the tabs are detached while any request runs.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.BackgroundDrawable.BackgroundDrawable;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.example.m3000j.chitvabiz.galritro_Model.ModelHistory;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleHistory extends Fragment implements View.OnClickListener
{
    /**
     * Root view inflated in onCreateView; findView looks up every widget inside it, so it must be
     * set first.
     */
    View view;
    /**
     * The list the adapter actually renders; every load clears it and refills it from
     * arrayListIncome or arrayListCharge, whichever tab fetched.
     */
    ArrayList<ModelHistory> tempArray;
    RecyclerView recyclerView;
    ViewGroup container;
    /**
     * One BackgroundDrawable per tab, created once in initValue and restyled on every tab click.
     */
    BackgroundDrawable backHistoryIncome, backHistoryCharge;
    Adapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Pages gathered for each tab: a first-page task clears and refills its list, a load-more task
     * appends to it.
     */
    ArrayList<ModelHistory> arrayListIncome;
    ArrayList<ModelHistory> arrayListCharge;

    /**
     * Stays "" until the first tab click; the scroll listener, pull-to-refresh and tryAgain branch
     * on it and do nothing while it matches neither constant.
     */
    String state = "";
    String CHARGE = "charge";
    String INCOME = "income";

    TextView txtHistoryIncome, txtHistoryCharge, txtEmptyList, txtScrollUp;
    /**
     * lastItemPosition holds the list size at the moment the last load-more fired; the scroll
     * trigger needs lastPosition to pass it, so each page end fires once. First-page loads, tab
     * clicks and failed load-mores set it back to 0.
     */
    int lastPosition = 0, firstPosition = 0, lastItemPosition = 0;
    /**
     * Copied from the server's "hasMore" flag; it gates load-more requests and picks the footer
     * row type, and clearData sets it false.
     */
    boolean hasMore;
    CardView tryAgain;

    LinearLayout loadingProgress, Error;

    /**
     * Must run before initValue, which attaches click listeners and backgrounds to the views found
     * here.
     */
    private void findView() {
        txtHistoryCharge = view.findViewById(R.id.txtHistoryCharge);
        txtHistoryIncome = view.findViewById(R.id.txtHistoryIncome);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        txtEmptyList = view.findViewById(R.id.txtEmptyList);
        txtScrollUp = view.findViewById(R.id.txtScrollUp);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        Error = view.findViewById(R.id.Error);
        tryAgain = view.findViewById(R.id.tryAgain);
    }

    private void initValue() {
        arrayListIncome = new ArrayList<>();
        arrayListCharge = new ArrayList<>();
        tempArray = new ArrayList<>();
        // Each tab's drawable is bound to its own TextView with the same padding; colours, stroke
        // and corners are set later in onClick.
        backHistoryCharge = new BackgroundDrawable(getActivity(), txtHistoryCharge).padding((int) getResources().getDimension(R.dimen._12sdp),
                (int) getResources().getDimension(R.dimen._4sdp),
                (int) getResources().getDimension(R.dimen._12sdp),
                (int) getResources().getDimension(R.dimen._4sdp));
        backHistoryIncome = new BackgroundDrawable(getActivity(), txtHistoryIncome).padding((int) getResources().getDimension(R.dimen._12sdp),
                (int) getResources().getDimension(R.dimen._4sdp),
                (int) getResources().getDimension(R.dimen._12sdp),
                (int) getResources().getDimension(R.dimen._4sdp));

        // tryAgain and txtScrollUp keep this listener for the fragment's lifetime, while the two
        // tabs are detached and reattached by removeOnClicks around each request.
        txtHistoryCharge.setOnClickListener(this);
        txtHistoryIncome.setOnClickListener(this);
        txtScrollUp.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.sale_history, container, false);

        findView();
        initValue();
        // Runs last because it ends by clicking the income tab, whose handler needs the lists and
        // drawables from initValue and the adapter created inside initRecyclerView.
        initRecyclerView();

        return view;
    }

    private void initRecyclerView() {
        adapter = new Adapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // One listener drives both the scroll-up button and paging.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Positions count the footer row too, which sits at index tempArray.size().
                lastPosition = layoutManager.findLastVisibleItemPosition();
                firstPosition = layoutManager.findFirstVisibleItemPosition();

                // dy > 0 means the user is moving down the list; dy == 0 falls into the else
                // branch.
                if (dy > 0) {

                    // The button slides in once the first visible row is past index 5 and it is
                    // still hidden, so repeated scroll events do not restart the animation.
                    if (firstPosition > 5 && txtScrollUp.getVisibility() == View.GONE) {

                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                        txtScrollUp.setAnimation(anim);
                        txtScrollUp.setVisibility(View.VISIBLE);
                    }

                    if (state.equals(INCOME)) {

                        // Example: with 20 rows and lastItemPosition 0, reaching lastPosition 16
                        // fires a request and stores 20. Positions 16 to 20 then cannot fire
                        // again, since the footer at 20 is not above 20. After the page lands
                        // there are 40 rows and the next trigger is lastPosition 36.
                        if (lastPosition > (tempArray.size() - 5) && hasMore && lastPosition > lastItemPosition) {

                            // Records the size before the request, so the scroll events that
                            // follow do not send the same page twice.
                            lastItemPosition = tempArray.size();

                            // The next page is asked for from the id of the last row now loaded.
                            loadMoreTransactionList(tempArray.get(tempArray.size() - 1).id);
                        }
                    }
                    else if (state.equals(CHARGE)) {

                        if (lastPosition > (tempArray.size() - 5) && hasMore && lastPosition > lastItemPosition) {

                            lastItemPosition = tempArray.size();

                            loadMoreChargeList(tempArray.get(tempArray.size() - 1).id);
                        }
                    }
                }
                else {

                    // Hidden again only when scrolling back up near the top with the button
                    // visible.
                    if (firstPosition < 5 && txtScrollUp.getVisibility() == View.VISIBLE) {

                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                        txtScrollUp.setAnimation(anim);
                        txtScrollUp.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.themeGreenDark);
        swipeRefreshLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Unlike a tab click, refresh neither calls showLoading nor clears the rows, so
                // the current list stays under the swipe spinner until the reply replaces it.
                if (state.equals(INCOME)) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // When offline no request is sent and showError runs a further 1000 ms
                            // later; showError also stops the spinner.
                            if (Connectivity.isConnected(getActivity())) {

                                // The tabs stay detached until the task's onPostExecute reattaches
                                // them, so the tab cannot change while the request runs.
                                removeOnClicks(false);
                                new GetTransactionList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            else {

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
                else if (state.equals(CHARGE)) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (Connectivity.isConnected(getActivity())) {

                                removeOnClicks(false);
                                new GetChargeList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            else {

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
            }
        });

        // Runs onClick with txtHistoryIncome's id, so the fragment opens on the income tab and
        // fetches its first page.
        txtHistoryIncome.callOnClick();
    }

    /**
     * Shows the loading panel at once and starts the request 400 ms later on a main-thread
     * Handler; offline, it shows the error panel after another 1000 ms and sends no request.
     */
    private void getTransactionList() {

        showLoading();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {

                    removeOnClicks(false);
                    new GetTransactionList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {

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

    /**
     * Offline, this sends nothing and shows no error. lastItemPosition keeps the size the scroll
     * listener stored, so scrolling cannot fire again until a first-page load or tab click resets
     * it.
     */
    private void loadMoreTransactionList(int id) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (Connectivity.isConnected(getActivity())) {

                    removeOnClicks(false);
                    new LoadMoreTransactionList(id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }, 400);
    }

    /**
     * true makes this fragment the tabs' listener again; false sets it to null, so taps on the
     * tabs do nothing. txtScrollUp and tryAgain are not touched.
     */
    private void removeOnClicks(boolean bool) {
        txtHistoryCharge.setOnClickListener(bool ? this : null);
        txtHistoryIncome.setOnClickListener(bool ? this : null);
    }
    /**
     * Loads the first income page. The raw AsyncTask calls onPreExecute on the main thread,
     * doInBackground on a pool thread with a blocking OkHttp call, then onPostExecute back on the
     * main thread.
     */
    private class GetTransactionList extends AsyncTask {

        Response response; HttpBase httpBase; Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();
                // Any exception here is swallowed and leaves httpBase or request null. The call in
                // doInBackground then throws, is caught and returns null with response still null,
                // so onPostExecute shows the error panel.
                request = new Request.Builder().url(httpBase.apiTransactionList).get().build();
            } catch (Exception e) { }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {

                // The response is kept in a field so onPostExecute can check its status; execute
                // blocks this pool thread until the reply or a failure.
                response = httpBase.mClient.newCall(request).execute();

                // The body is read only on success; any other status returns null, which
                // onPostExecute treats as an error.
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e) { }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Tabs are reattached and the spinner stopped before parsing, so this happens on every
            // outcome, error included.
            removeOnClicks(true);
            swipeRefreshLayout.setRefreshing(false);
            try {

                // A null response means the call never completed, for example a network exception
                // or a request that failed to build.
                if (response != null) {
                    if (response.isSuccessful() && o != null) {

                        // Expects an object with a boolean "hasMore" and an "items" array; a
                        // missing key or malformed text throws and reaches the catch, which shows
                        // the error panel.
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        // A first page replaces whatever income rows were held before.
                        arrayListIncome.clear();
                        hasMore = jsonObject.getBoolean("hasMore");
                        // Reopens the paging trigger for the new list.
                        lastItemPosition = 0;

                        JSONArray jsonArray = jsonObject.getJSONArray("items");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            ModelHistory bean = new ModelHistory();
                            // Each field is copied only when present and non-null; absent keys
                            // leave ModelHistory's defaults. A non-numeric value for an int field
                            // throws and turns the whole page into an error.
                            if (!object.isNull("id"))
                                bean.id = object.getInt("id");
                            if (!object.isNull("title"))
                                bean.title = object.getString("title");
                            if (!object.isNull("clientName"))
                                bean.clientName = object.getString("clientName");
                            if (!object.isNull("serviceName"))
                                bean.serviceName = object.getString("serviceName");
                            if (!object.isNull("dayOfYear"))
                                bean.dayOfYear = object.getInt("dayOfYear");
                            if (!object.isNull("timeOfDay"))
                                bean.timeOfDay = object.getString("timeOfDay");
                            if (!object.isNull("amount"))
                                bean.amount = object.getInt("amount");
                            if (!object.isNull("description"))
                                bean.description = object.getString("description");
                            if (!object.isNull("staffName"))
                                bean.staffName = object.getString("staffName");

                            arrayListIncome.add(bean);
                        }

                        // tempArray is rebuilt from the full income list, and notifyDataSetChanged
                        // rebinds every row, including the footer, whose type now follows the new
                        // hasMore.
                        tempArray.clear();
                        tempArray.addAll(arrayListIncome);
                        adapter.notifyDataSetChanged();

                        // An empty reply shows the empty-list text in place of the RecyclerView.
                        if (tempArray.isEmpty()) {
                            txtEmptyList.setText(getResources().getString(R.string.the_transaction_list_is_empty));
                            txtEmptyList.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        else {
                            txtEmptyList.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }

                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    }
                    else
                        showError();
                }
                else
                    showError();
            } catch (Exception e) {

                showError();
            }
        }
    }

    /**
     * Fetches the income page that follows a given item id and appends it to the rows already
     * held.
     */
    private class LoadMoreTransactionList extends AsyncTask {

        Response response; HttpBase httpBase; Request request;

        int id;

        public LoadMoreTransactionList(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();
                // The next page is chosen only by the startId query parameter, the id of the last
                // loaded row.
                request = new Request.Builder().url(httpBase.apiTransactionList + "?startId=" + id).get().build();
            } catch (Exception e) { }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {

                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e) { }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            removeOnClicks(true);
            swipeRefreshLayout.setRefreshing(false);
            try {

                // Every failure ends here without the error panel, so the rows already shown stay.
                // Resetting lastItemPosition to 0 lets the next downward scroll past the threshold
                // ask again.
                if (response != null && response.isSuccessful() && o != null) {

                    JSONObject jsonObject = new JSONObject(String.valueOf(o));
                    hasMore = jsonObject.getBoolean("hasMore");

                    JSONArray jsonArray = jsonObject.getJSONArray("items");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);

                        ModelHistory bean = new ModelHistory();
                        if (!object.isNull("id"))
                            bean.id = object.getInt("id");
                        if (!object.isNull("title"))
                            bean.title = object.getString("title");
                        if (!object.isNull("clientName"))
                            bean.clientName = object.getString("clientName");
                        if (!object.isNull("serviceName"))
                            bean.serviceName = object.getString("serviceName");
                        if (!object.isNull("dayOfYear"))
                            bean.dayOfYear = object.getInt("dayOfYear");
                        if (!object.isNull("timeOfDay"))
                            bean.timeOfDay = object.getString("timeOfDay");
                        if (!object.isNull("amount"))
                            bean.amount = object.getInt("amount");
                        if (!object.isNull("description"))
                            bean.description = object.getString("description");
                        if (!object.isNull("staffName"))
                            bean.staffName = object.getString("staffName");

                        // Appended with no clear, so arrayListIncome grows by one page per
                        // success.
                        arrayListIncome.add(bean);
                    }

                    // Rebuilt from the whole gathered list: with 40 rows loaded, all 40 plus the
                    // footer are rebound.
                    tempArray.clear();
                    tempArray.addAll(arrayListIncome);
                    adapter.notifyDataSetChanged();

                    if (tempArray.isEmpty()) {
                        txtEmptyList.setText(getResources().getString(R.string.the_transaction_list_is_empty));
                        txtEmptyList.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else {
                        txtEmptyList.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    loadingProgress.setVisibility(View.GONE);
                    Error.setVisibility(View.GONE);
                } else lastItemPosition = 0;
            } catch (Exception e) {
                lastItemPosition = 0;
            }
        }
    }

    /**
     * Same flow as getTransactionList, but it starts GetChargeList against the charge endpoint.
     */
    private void getChargeList() {

        showLoading();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {

                    removeOnClicks(false);
                    new GetChargeList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {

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

    /**
     * Mirror of loadMoreTransactionList for charges; offline, it likewise does nothing and leaves
     * lastItemPosition as stored.
     */
    private void loadMoreChargeList(int id) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (Connectivity.isConnected(getActivity())) {

                    removeOnClicks(false);
                    new LoadMoreChargeList(id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }, 400);
    }

    /**
     * Fetches the charge page after a given id and appends it to arrayListCharge.
     */
    private class LoadMoreChargeList extends AsyncTask {

        Response response; HttpBase httpBase; Request request;

        int id;

        public LoadMoreChargeList(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiChargeList + "?startId=" + id).get().build();
            } catch (Exception e) { }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {

                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e) { }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            removeOnClicks(true);
            swipeRefreshLayout.setRefreshing(false);
            try {

                // Failures keep the rows shown and reset lastItemPosition so the scroll trigger
                // can fire again.
                if (response != null && response.isSuccessful() && o != null) {

                    JSONObject jsonObject = new JSONObject(String.valueOf(o));
                    hasMore = jsonObject.getBoolean("hasMore");

                    JSONArray jsonArray = jsonObject.getJSONArray("items");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);

                        // Charge items read only id, title, dayOfYear, timeOfDay, amount and
                        // description; the client, service and staff fields keep ModelHistory's
                        // defaults.
                        ModelHistory bean = new ModelHistory();
                        if (!object.isNull("id"))
                            bean.id = object.getInt("id");
                        if (!object.isNull("title"))
                            bean.title = object.getString("title");
                        if (!object.isNull("dayOfYear"))
                            bean.dayOfYear = object.getInt("dayOfYear");
                        if (!object.isNull("timeOfDay"))
                            bean.timeOfDay = object.getString("timeOfDay");
                        if (!object.isNull("amount"))
                            bean.amount = object.getInt("amount");
                        if (!object.isNull("description"))
                            bean.description = object.getString("description");

                        arrayListCharge.add(bean);
                    }

                    tempArray.clear();
                    tempArray.addAll(arrayListCharge);
                    adapter.notifyDataSetChanged();

                    if (tempArray.isEmpty()) {
                        txtEmptyList.setText(getResources().getString(R.string.the_charge_list_is_empty));
                        txtEmptyList.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else {
                        txtEmptyList.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    loadingProgress.setVisibility(View.GONE);
                    Error.setVisibility(View.GONE);
                } else lastItemPosition = 0;
            } catch (Exception e) {
                lastItemPosition = 0;
            }
        }
    }

    /**
     * Loads the first charge page, replacing arrayListCharge; its flow matches GetTransactionList.
     */
    private class GetChargeList extends AsyncTask {

        Response response; HttpBase httpBase; Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiChargeList).get().build();
            } catch (Exception e) { }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {

                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e) { }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            removeOnClicks(true);
            swipeRefreshLayout.setRefreshing(false);
            try {

                if (response != null) {
                    if (response.isSuccessful() && o != null) {

                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        // A first charge page replaces every charge row held before.
                        arrayListCharge.clear();
                        hasMore = jsonObject.getBoolean("hasMore");
                        lastItemPosition = 0;

                        JSONArray jsonArray = jsonObject.getJSONArray("items");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            ModelHistory bean = new ModelHistory();
                            if (!object.isNull("id"))
                                bean.id = object.getInt("id");
                            if (!object.isNull("title"))
                                bean.title = object.getString("title");
                            if (!object.isNull("dayOfYear"))
                                bean.dayOfYear = object.getInt("dayOfYear");
                            if (!object.isNull("timeOfDay"))
                                bean.timeOfDay = object.getString("timeOfDay");
                            if (!object.isNull("amount"))
                                bean.amount = object.getInt("amount");
                            if (!object.isNull("description"))
                                bean.description = object.getString("description");

                            arrayListCharge.add(bean);
                        }

                        tempArray.clear();
                        tempArray.addAll(arrayListCharge);
                        adapter.notifyDataSetChanged();

                        if (tempArray.isEmpty()) {
                            txtEmptyList.setText(getResources().getString(R.string.the_charge_list_is_empty));
                            txtEmptyList.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        else {
                            txtEmptyList.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }

                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    }
                    else
                        showError();
                }
                else
                    showError();
            } catch (Exception e) {

                showError();
            }
        }
    }

    /**
     * Empties all three lists and sets hasMore false, so the footer becomes the empty-view type
     * and the scroll trigger stays closed. lastItemPosition is not touched here; callers reset it.
     */
    private void clearData() {
        arrayListCharge.clear();
        arrayListIncome.clear();
        tempArray.clear();
        adapter.notifyDataSetChanged();
        hasMore = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txtHistoryIncome:

                // Paging state and rows are cleared before the fetch, so no row from the other tab
                // stays visible.
                lastItemPosition = 0;
                clearData();
                recyclerView.scrollToPosition(0);

                // The active tab gets the green fill, stroke and larger text size, and the other
                // tab is greyed.
                backHistoryIncome
                        .backgroundColor(R.color.themeGreenLight)
                        .stroke(1, R.color.themeGreenDark)
                        .corner(0, getResources().getDimension(R.dimen._4sdp),
                                getResources().getDimension(R.dimen._4sdp), 0)
                        .textSize((int) getResources().getDimension(R.dimen._18sdp)).textColor(R.color.themeGreenDark2).build();

                backHistoryCharge
                        .backgroundColor(R.color.gray_4)
                        .stroke(1, R.color.gray_2)
                        .corner(getResources().getDimension(R.dimen._4sdp), 0, 0,
                                getResources().getDimension(R.dimen._4sdp))
                        .textSize((int) getResources().getDimension(R.dimen._8sdp)).textColor(R.color.gray_2).build();

                // getTransactionList only posts its request 400 ms ahead, so state, set on the
                // next line, is already INCOME before any reply or scroll event reads it.
                getTransactionList();
                state = INCOME;

                break;

            case R.id.txtHistoryCharge:

                lastItemPosition = 0;
                clearData();
                recyclerView.scrollToPosition(0);

                // Mirrors the income branch with the roles of the two tabs swapped; this branch
                // sets no text size.
                backHistoryCharge
                        .backgroundColor(R.color.themeGreenLight)
                        .stroke(1, R.color.themeGreenDark)
                        .corner(getResources().getDimension(R.dimen._4sdp), 0, 0,
                                getResources().getDimension(R.dimen._4sdp)).textColor(R.color.themeGreenDark2).build();

                backHistoryIncome
                        .backgroundColor(R.color.gray_4)
                        .stroke(1, R.color.gray_2)
                        .corner(0, getResources().getDimension(R.dimen._4sdp),
                                getResources().getDimension(R.dimen._4sdp), 0).textColor(R.color.gray_2).build();

                getChargeList();
                state = CHARGE;

                break;

            // Refetches the current tab's first page; showLoading inside it hides the error panel.
            case R.id.tryAgain:

                if (state.equals(INCOME)) {
                    getTransactionList();
                } else if (state.equals(CHARGE)) {
                    getChargeList();
                }

                break;

            case R.id.txtScrollUp:

                // Jumps close to the top first, then smooth-scrolls the rest of the way. With 35
                // rows it jumps to 10, with 15 rows to 5, so the animation stays short however
                // deep the list was.
                recyclerView.scrollToPosition(tempArray.size() > 20
                        ? 10 : 5);
                recyclerView.smoothScrollToPosition(0);

                break;
        }
    }

    /**
     * Clears the rows as well, so the error panel replaces the list and the footer turns into the
     * empty view.
     */
    private void showError() {
        clearData();
        swipeRefreshLayout.setRefreshing(false);
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Only switches panels; the request itself is started by the caller.
     */
    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        // The extra last row is a footer: loading while more pages exist, otherwise an empty view
        @Override
        public int getItemViewType(int position) {

            Log.e("type", "getItemViewType: " + position + ", " + tempArray.size());
            // Position tempArray.size() is the extra row added by getItemCount.
            if (position == tempArray.size()) {

                return hasMore ? 1 : 2;
            }
            else {

                return 0;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            final View view;
            Log.e("viewType", "onCreateViewHolder: " + viewType + ", hasMore: " + hasMore);

            switch (viewType) {

                // Type 0 is a data row; types 1 and 2 are the loading and empty footers.
                case 0: view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_sale_history, parent, false); return new MyViewHolder(view);
                case 1: view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_view, parent, false); return new MyViewHolderLoading(view);
                case 2: view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, parent, false); return new MyViewHolderEmpty(view);
                default: return null;
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtTitle, txtDesc, txtPrice, txtDateTime;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtDesc = itemView.findViewById(R.id.txtDesc);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                txtDateTime = itemView.findViewById(R.id.txtDateTime);
            }
        }

        /**
         * The footers hold no bound views; their layouts are shown as they are.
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

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The type is worked out again from the position and follows the same rule as
            // getItemViewType.
            int type = getItemViewType(position);
            Log.e("type", "onBindViewHolder: " + type + " ,hasMore: " + hasMore);

            switch (type) {

                // Only data rows are bound; footer types fall through the switch.
                case 0:
                    
                    MyViewHolder myViewHolder = (MyViewHolder) holder;

                    // The title is shown only when present.
                    if (tempArray.get(position).title != null) {
                        myViewHolder.txtTitle.setText(Operations.ReplaceNumEnToFa(tempArray.get(position).title));
                    }

                    // The description row is hidden when its text is null or empty.
                    if (tempArray.get(position).description != null 
                            && !tempArray.get(position).description.isEmpty()) {
                        myViewHolder.txtDesc.setVisibility(View.VISIBLE);
                        myViewHolder.txtDesc.setText(Operations.ReplaceNumEnToFa(tempArray.get(position).description));
                    } else {
                        myViewHolder.txtDesc.setVisibility(View.GONE);
                    }

                    // Only the magnitude is shown: amounts of -1500 and 1500 both become 1500
                    // before Operations.decimalFormat and Operations.ReplaceNumEnToFa. A zero
                    // amount shows the free string instead.
                    if (tempArray.get(position).amount != 0) {
                        myViewHolder.txtPrice.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(Math.abs(tempArray.get(position).amount)))));
                    } else {
                        myViewHolder.txtPrice.setText(getResources().getString(R.string.free));
                    }
                    
                    // The sign is carried by the background: positive is green, and zero or
                    // negative is red, so a free item gets the red background.
                    if (tempArray.get(position).amount > 0) {
                        myViewHolder.txtPrice.setBackground(getResources().getDrawable(R.drawable.back_price_green));
                    } 
                    else if (tempArray.get(position).amount <= 0) {
                        myViewHolder.txtPrice.setBackground(getResources().getDrawable(R.drawable.back_price_red));
                    }

                    // Operations.dayAndTime combines the day number with the time text for the
                    // date label.
                    String time = String.valueOf(tempArray.get(position).timeOfDay);
                    myViewHolder.txtDateTime.setText(Operations.ReplaceNumEnToFa(Operations.dayAndTime(tempArray.get(position).dayOfYear, time)));

                break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the footer, so even an empty list reports a count of 1.
            return tempArray.size() + 1;
        }
    }
}
