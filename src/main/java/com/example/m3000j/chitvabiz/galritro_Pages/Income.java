/*
 * Fragment that shows a paged list of transactions fetched over HTTP, with pull-to-refresh, a
 * scroll-to-top button and infinite scrolling. onCreateView binds the views, builds the adapter
 * and calls getChargeList. That loads the first page with GetTransactionList, which replaces the
 * list. The scroll listener calls loadMoreChargeList with the id of the last loaded row, and
 * LoadMoreTransactionList appends the next page. Both tasks parse into arrayListIncome, copy it
 * into tempArray (the adapter's source) and set hasMore, which decides whether paging continues
 * and which footer row the adapter shows.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * Implements OnClickListener so that the single onClick method handles the four views registered
 * in initValue.
 */
public class Income extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; findView needs it to be set first.
     */
    View view;
    ViewGroup container;

    RecyclerView recyclerView;
    Adapter adapter;
    LinearLayout loadingProgress;
    LinearLayout Error;
    SwipeRefreshLayout swipeRefreshLayout;
    CardView tryAgain;
    LinearLayout lnrIncreaseIncome;
    LinearLayout lnrStatisticAndReport;
    /**
     * Accumulates parsed rows across pages: GetTransactionList clears it before parsing,
     * LoadMoreTransactionList only appends to it.
     */
    ArrayList<ModelHistory> arrayListIncome;
    /**
     * List the adapter reads from, rebuilt from arrayListIncome after each successful parse.
     * showError clears only this list, so rows can stay in arrayListIncome while none are
     * displayed.
     */
    ArrayList<ModelHistory> tempArray;
    TextView txtEmptyList;
    TextView txtScrollUp;
    /**
     * Both positions are refreshed on every onScrolled call and read only inside that listener.
     */
    int lastPosition = 0;
    int firstPosition = 0;
    LinearLayout lnrTab;
    Operations.CurrentTab tab;
    /**
     * List size recorded when the last load-more was triggered; the last visible position must
     * pass it before another load fires. It is reset to 0 after a first-page load and after a
     * failed load-more.
     */
    int lastItemPosition = 0;
    /**
     * Server's flag for more pages; it allows load-more and makes the footer a loading row instead
     * of an empty row.
     */
    boolean hasMore;

    public Income() {

    }

    /**
     * Resolves every widget from the inflated layout, so it must run before initValue and
     * initRecyclerView use them.
     */
    private void findView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        lnrIncreaseIncome = view.findViewById(R.id.lnrIncreaseIncome);
        lnrStatisticAndReport = view.findViewById(R.id.lnrStatisticAndReport);
        lnrTab = view.findViewById(R.id.lnrTab);
        Error = view.findViewById(R.id.Error);
        tryAgain = view.findViewById(R.id.tryAgain);
        txtEmptyList = view.findViewById(R.id.txtEmptyList);
        txtScrollUp = view.findViewById(R.id.txtScrollUp);
    }

    /**
     * Registers the click targets and resets paging state to "no more pages, nothing requested
     * yet".
     */
    private void initValue() {
        arrayListIncome = new ArrayList<>();
        tempArray = new ArrayList<>();

        tryAgain.setOnClickListener(this);
        txtScrollUp.setOnClickListener(this);
        lnrIncreaseIncome.setOnClickListener(this);
        lnrStatisticAndReport.setOnClickListener(this);
        lastItemPosition = 0;
        tab = new Operations.CurrentTab(getActivity());
        recyclerView.scrollToPosition(0);
        hasMore = false;
    }

    /**
     * Attaches the adapter, a vertical layout manager, the scroll logic that drives paging and the
     * scroll-up button, and the pull-to-refresh handler.
     */
    private void initRecyclerView() {
        adapter = new Adapter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastPosition = layoutManager.findLastVisibleItemPosition();
                firstPosition = layoutManager.findFirstVisibleItemPosition();
                // A positive dy means the list is moving toward later items; dy of zero or less
                // falls to the else branch.
                if (dy > 0) {
                    // The scroll-up button slides in once more than five rows have left the top,
                    // and only if it is currently hidden, so the animation does not restart on
                    // every scroll event.
                    if (firstPosition > 5) {
                        if (txtScrollUp.getVisibility() == View.GONE) {
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                            txtScrollUp.setAnimation(animation);
                            txtScrollUp.setVisibility(View.VISIBLE);
                        }
                    }
                    // Worked example with 20 rows and hasMore true: when lastPosition reaches 16
                    // (over 15) and lastItemPosition is 0, lastItemPosition becomes 20 and one
                    // load starts. Later events with lastPosition 16 to 20 fail the inner check,
                    // so there are no duplicate requests until the list grows to 40 and
                    // lastPosition passes 35.
                    if (lastPosition > tempArray.size() - 5 && hasMore) {
                        if (lastPosition > lastItemPosition) {
                            lastItemPosition = tempArray.size();
                            // The id of the last row becomes the startId query parameter, so the
                            // server returns rows after it.
                            loadMoreChargeList(tempArray.get(tempArray.size() - 1).id);
                        }
                    }
                } else {
                    // The button hides again once the first visible row is back within the top
                    // five while moving up or standing still.
                    if (firstPosition < 5 && txtScrollUp.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                        txtScrollUp.setAnimation(animation);
                        txtScrollUp.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newScrollState) {
                super.onScrollStateChanged(recyclerView, newScrollState);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.themeGreenDark);
        // A pull-to-refresh reloads the first page. Because the layout is already refreshing,
        // GetTransactionList gets true and skips the full-screen loading view.
        swipeRefreshLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChargeList();
            }
        });
    }

    /**
     * The order matters: views are found before listeners are set, and the adapter exists before
     * getChargeList's task can call notifyDataSetChanged or showError.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.income, container, false);
        this.container = container;
        findView();
        initValue();
        initRecyclerView();
        getChargeList();
        return view;
    }

    /**
     * Dispatches by view id among the retry card, the new-sale link, the report link and the
     * scroll-up text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tryAgain:
                getChargeList();
                break;
            case R.id.lnrIncreaseIncome:
                // Requires the parent fragment to be a Sales instance; its container hosts the new
                // NewSale fragment, otherwise the cast throws.
                Operations.addFragment(getParentFragment(), new NewSale(), ((Sales) getParentFragment()).container, Operations.NewSale, null);
                break;
            case R.id.lnrStatisticAndReport:
                Operations.showErrorDialog(getResources().getString(R.string.this_section_will_be_unveiled_soon), getResources().getString(R.string.icon_info), getActivity());
                break;
            // Jumps near the top first, then smooth-scrolls the rest. With 30 rows it jumps to 10
            // and animates to 0; with 12 rows it jumps to 5.
            case R.id.txtScrollUp:
                int temp;
                if (tempArray.size() > 20) {
                    temp = 10;
                } else {
                    temp = 5;
                }
                recyclerView.scrollToPosition(temp);
                recyclerView.smoothScrollToPosition(0);
                break;
        }
    }

    /**
     * Reloads the first page every time the fragment becomes visible again after a hide/show
     * transaction.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getChargeList();
        }
    }

    /**
     * Background task that fetches the page after a given id and appends it to the current list
     * without clearing it.
     */
    private class LoadMoreTransactionList extends AsyncTask {
        Request request;
        Response response;
        HttpBase httpBase;
        int id;

        public LoadMoreTransactionList(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The request is built on the UI thread. A failure here leaves request null;
            // doInBackground then throws, catches the exception and returns null.
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiTransactionList + "?startId=" + this.id)
                        .get()
                        .build();
            } catch (Exception e) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // This blocking call runs on a pool thread. The response is kept in a field so
                // onPostExecute can check its status on the UI thread.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // The body is read here so the network read stays off the main thread; any
                    // non-2xx status returns null.
                    return response.body().string();
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Stops the pull-to-refresh spinner whether or not the page loaded.
            swipeRefreshLayout.setRefreshing(false);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        JSONObject jsonNear = new JSONObject(String.valueOf(o));
                        ModelHistory model;
                        // Overwrites hasMore with this page's flag, so the last page ends paging
                        // and the footer switches to the empty view.
                        hasMore = jsonNear.getBoolean("hasMore");
                        JSONArray jsonArray = jsonNear.getJSONArray("items");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            model = new ModelHistory();
                            // Each field is optional: org.json's isNull is true for a missing key
                            // or a JSON null, and either case leaves the ModelHistory default.
                            if (!jsonObject.isNull("id")) {
                                model.id = jsonObject.getInt("id");
                            }
                            if (!jsonObject.isNull("title")) {
                                model.title = jsonObject.getString("title");
                            }
                            if (!jsonObject.isNull("clientName")) {
                                model.clientName = jsonObject.getString("clientName");
                            }
                            if (!jsonObject.isNull("serviceName")) {
                                model.serviceName = jsonObject.getString("serviceName");
                            }
                            if (!jsonObject.isNull("dayOfYear")) {
                                model.dayOfYear = jsonObject.getInt("dayOfYear");
                            }
                            if (!jsonObject.isNull("timeOfDay")) {
                                model.timeOfDay = jsonObject.getString("timeOfDay");
                            }
                            if (!jsonObject.isNull("amount")) {
                                model.amount = jsonObject.getInt("amount");
                            }
                            if (!jsonObject.isNull("description")) {
                                model.description = jsonObject.getString("description");
                            }
                            if (!jsonObject.isNull("staffName")) {
                                model.staffName = jsonObject.getString("staffName");
                            }
                            // Appended after earlier pages, so ordering follows the server's page
                            // order.
                            arrayListIncome.add(model);
                        }
                        tempArray.clear();
                        // tempArray is rebuilt from the accumulated list so the adapter shows
                        // every page loaded so far.
                        tempArray.addAll(arrayListIncome);
                        adapter.notifyDataSetChanged();
                        if (tempArray.isEmpty()) {
                            txtEmptyList.setText(getResources().getString(R.string.the_transaction_list_is_empty));
                            txtEmptyList.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            txtEmptyList.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else lastItemPosition = 0;
                } else lastItemPosition = 0;
            } catch (Exception e) {
                lastItemPosition = 0;
            }
        }
    }

    /**
     * Waits 400 ms on the main thread, then either starts the first-page task or, when offline,
     * shows the error view after another 1000 ms. The current refresh state is captured when the
     * task is created.
     */
    private void getChargeList() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new GetTransactionList(swipeRefreshLayout.isRefreshing()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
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
     * Same 400 ms delay as getChargeList; when there is no connection nothing is requested and no
     * error is shown.
     */
    private void loadMoreChargeList(final int id) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new LoadMoreTransactionList(id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                }
            }
        }, 400);
    }

    /**
     * Background task for the first page; a successful result replaces all rows and restarts
     * paging.
     */
    private class GetTransactionList extends AsyncTask {
        boolean isRefreshing;
        Request request;
        Response response;
        HttpBase httpBase;

        public GetTransactionList(boolean isRefreshing) {
            this.isRefreshing = isRefreshing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiTransactionList)
                        .get()
                        .build();
                // The full-screen loading view is shown only for non-swipe loads, because a swipe
                // already shows its own spinner.
                if (!isRefreshing) {
                    showLoading();
                }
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
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            swipeRefreshLayout.setRefreshing(false);
            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        JSONObject jsonNear = new JSONObject(String.valueOf(o));
                        ModelHistory model;
                        // Clearing here, after the JSON parses, means a malformed body keeps the
                        // old rows until the catch calls showError.
                        arrayListIncome.clear();
                        hasMore = jsonNear.getBoolean("hasMore");
                        // Resets the load-more threshold so paging starts again from the fresh
                        // first page.
                        lastItemPosition = 0;
                        JSONArray jsonArray = jsonNear.getJSONArray("items");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            model = new ModelHistory();
                            if (!jsonObject.isNull("id")) {
                                model.id = jsonObject.getInt("id");
                            }
                            if (!jsonObject.isNull("title")) {
                                model.title = jsonObject.getString("title");
                            }
                            if (!jsonObject.isNull("clientName")) {
                                model.clientName = jsonObject.getString("clientName");
                            }
                            if (!jsonObject.isNull("serviceName")) {
                                model.serviceName = jsonObject.getString("serviceName");
                            }
                            if (!jsonObject.isNull("dayOfYear")) {
                                model.dayOfYear = jsonObject.getInt("dayOfYear");
                            }
                            if (!jsonObject.isNull("timeOfDay")) {
                                model.timeOfDay = jsonObject.getString("timeOfDay");
                            }
                            if (!jsonObject.isNull("amount")) {
                                model.amount = jsonObject.getInt("amount");
                            }
                            if (!jsonObject.isNull("description")) {
                                model.description = jsonObject.getString("description");
                            }
                            if (!jsonObject.isNull("staffName")) {
                                model.staffName = jsonObject.getString("staffName");
                            }
                            arrayListIncome.add(model);
                        }
                        tempArray.clear();
                        tempArray.addAll(arrayListIncome);
                        adapter.notifyDataSetChanged();
                        if (tempArray.isEmpty()) {
                            txtEmptyList.setText(getResources().getString(R.string.the_transaction_list_is_empty));
                            txtEmptyList.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            txtEmptyList.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        loadingProgress.setVisibility(View.GONE);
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

    /**
     * Shows the loading overlay and hides the error view so they never appear together.
     */
    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Clears the displayed rows and hasMore, so the adapter is left with only the empty-footer row
     * behind the error view with its retry card.
     */
    private void showError() {
        hasMore = false;
        swipeRefreshLayout.setRefreshing(false);
        tempArray.clear();
        adapter.notifyDataSetChanged();
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Rows are every entry of tempArray plus one trailing footer row, which is a loading or empty
     * view depending on hasMore.
     */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                // View type 0 is a transaction row, 1 the loading footer and 2 the empty footer,
                // matching getItemViewType.
                case 0:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_sale_history, parent, false);
                    return new MyViewHolder(view);
                case 1:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_view, parent, false);
                    return new MyViewHolderLoading(view);
                case 2:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, parent, false);
                    return new MyViewHolderEmpty(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only transaction rows bind data; both footer layouts are static.
            switch (getItemViewType(position)) {
                case 0:
                    MyViewHolder myViewHolder = (MyViewHolder) holder;
                    if (tempArray.get(position).title != null) {
                        myViewHolder.txtTitle.setText(Operations.ReplaceNumEnToFa(tempArray.get(position).title));
                    }
                    if (tempArray.get(position).description != null && !tempArray.get(position).description.isEmpty()) {
                        myViewHolder.txtDesc.setVisibility(View.VISIBLE);
                        myViewHolder.txtDesc.setText(Operations.ReplaceNumEnToFa(tempArray.get(position).description));
                    } else {
                        myViewHolder.txtDesc.setVisibility(View.GONE);
                    }
                    // A nonzero amount is shown as its absolute value passed through
                    // Operations.decimalFormat and ReplaceNumEnToFa, so -1500 and 1500 show the
                    // same digits. Zero shows the free string instead.
                    if (tempArray.get(position).amount != 0) {
                        myViewHolder.txtPrice.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(Math.abs(tempArray.get(position).amount)))));
                    } else {
                        myViewHolder.txtPrice.setText(getResources().getString(R.string.free));
                    }
                    // The sign picks the background: a positive amount is green, while zero or a
                    // negative amount is red.
                    if (tempArray.get(position).amount > 0) {
                        myViewHolder.txtPrice.setBackground(getResources().getDrawable(R.drawable.back_price_green));
                    } else if (tempArray.get(position).amount <= 0) {
                        myViewHolder.txtPrice.setBackground(getResources().getDrawable(R.drawable.back_price_red));
                    }
                    // Day of year and time of day are combined by Operations.dayAndTime before
                    // digit conversion.
                    myViewHolder.txtDateTime.setText(Operations.ReplaceNumEnToFa(Operations.dayAndTime(tempArray.get(position).dayOfYear, tempArray.get(position).timeOfDay)));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The extra one is the footer, so the list always has at least one row, even when
            // empty or after an error.
            return tempArray.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With 20 rows, positions 0 to 19 are type 0 and position 20 is type 1 when hasMore is
            // true, otherwise type 2.
            if (position == tempArray.size()) {
                if (hasMore) {
                    return 1;
                }
                return 2;
            }
            return 0;
        }

        /**
         * Caches the four text views of a transaction row so binding does not repeat findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtTitle;
            public TextView txtDesc;
            public TextView txtPrice;
            public TextView txtDateTime;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                this.txtTitle = itemView.findViewById(R.id.txtTitle);
                this.txtDesc = itemView.findViewById(R.id.txtDesc);
                this.txtPrice = itemView.findViewById(R.id.txtPrice);
                this.txtDateTime = itemView.findViewById(R.id.txtDateTime);
            }
        }

        /**
         * Holder for the loading footer; it needs no fields because nothing is bound to it.
         */
        public class MyViewHolderLoading extends RecyclerView.ViewHolder {
            public MyViewHolderLoading(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder for the empty footer, which is likewise left unbound.
         */
        public class MyViewHolderEmpty extends RecyclerView.ViewHolder {
            public MyViewHolderEmpty(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

}
