/*
 * Shows a wallet screen with a balance line and a paged list of charge history entries fetched
 * over HTTP. Creating the view binds the widgets, resets list state, builds the RecyclerView and
 * starts the first fetch. Swipe, try-again and being shown again all go through getChargeList,
 * which after a short delay runs GetChargeList to replace the list and the balance. Scrolling near
 * the end runs LoadMoreChargeList with the last entry's id to append the next page. Both tasks
 * parse into arrayListWallet, then copy it into tempArray, which the adapter reads together with
 * hasMore to choose its footer row.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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

public class Wallet extends Fragment implements View.OnClickListener {
    View view;
    RecyclerView recyclerView;
    ViewGroup container;
    TextView txtInventory, txtEmptyList;
    SwipeRefreshLayout swipeRefreshLayout;
    Adapter adapter;
    /**
     * Parsed entries build up here across pages; after each successful fetch they are copied into
     * tempArray, the list the adapter draws.
     */
    ArrayList<ModelHistory> arrayListWallet;
    ArrayList<ModelHistory> tempArray;
    LinearLayout lnrIncreaseCharge, lnrRequestDeposit, loadingProgress, lnrTab;
    LinearLayout Error;
    CardView tryAgain;
    TextView txtScrollUp;
    /**
     * Refreshed from the layout manager on every scroll event and used to drive the scroll-up
     * button and the load-more trigger.
     */
    int lastPosition = 0, firstPosition = 0;
    /**
     * Copied from the server's "hasMore" flag. It gates load-more and picks the footer row type,
     * and showError and initValue set it back to false.
     */
    boolean hasMore;
    /**
     * Balance from the "currentCharge" key; it keeps its previous value when a response lacks that
     * key.
     */
    int currentCharge;
    /**
     * Guard against asking for the same page twice. It is set to the list size when a load-more
     * starts, and set back to 0 by a full reload or by a failed load-more.
     */
    int lastItemPosition = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: findView must run before initValue and initRecyclerView, which use
        // the bound views, and the adapter must exist before the fetch results or showError touch
        // it.
        view = inflater.inflate(R.layout.wallet, container, false);
        this.container = container;
        findView();
        initValue();
        initRecyclerView();
        getChargeList();
        return view;
    }

    private void findView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        lnrIncreaseCharge = view.findViewById(R.id.lnrIncreaseCharge);
        lnrRequestDeposit = view.findViewById(R.id.lnrRequestDeposit);
        lnrTab = view.findViewById(R.id.lnrTab);
        Error = view.findViewById(R.id.Error);
        tryAgain = view.findViewById(R.id.tryAgain);
        txtEmptyList = view.findViewById(R.id.txtEmptyList);
        txtInventory = view.findViewById(R.id.txtInventory);
        txtScrollUp = view.findViewById(R.id.txtScrollUp);
    }

    private void initValue() {
        arrayListWallet = new ArrayList<>();
        tempArray = new ArrayList<>();
        // Until the first fetch succeeds, the balance shows zero through the same string template
        // that GetChargeList fills later.
        txtInventory.setText(Html.fromHtml(String.format(
                getResources().getString(R.string.text_wallet_inventory_tooman), Operations.ReplaceNumEnToFa(String.valueOf(0)))));

        tryAgain.setOnClickListener(this);
        txtScrollUp.setOnClickListener(this);
        lnrIncreaseCharge.setOnClickListener(this);
        lnrRequestDeposit.setOnClickListener(this);
        // Pagination state starts empty, so no load-more can fire before the first page arrives.
        lastItemPosition = 0;
        recyclerView.scrollToPosition(0);
        hasMore = false;
    }

    private void initRecyclerView() {
        adapter = new Adapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                lastPosition = layoutManager.findLastVisibleItemPosition();
                firstPosition = layoutManager.findFirstVisibleItemPosition();
                // A positive dy means the list moved toward its end, so only then are the
                // scroll-up button shown and more entries requested.
                if (dy > 0) {
                    // The button appears once the first visible row is past index 5, for example
                    // at index 6, and only if it is not already showing.
                    if (firstPosition > 5 && txtScrollUp.getVisibility() == View.GONE) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                        txtScrollUp.setAnimation(animation);
                        txtScrollUp.setVisibility(View.VISIBLE);
                    }
                    // Fires when the last visible row is within the final five of tempArray and
                    // the server reported more. With 20 entries, row 16 is enough (16 > 15). The
                    // inner check then needs 16 > lastItemPosition. That sets lastItemPosition to
                    // 20 and requests entries after the id of entry 19. Rows up to 20, the footer
                    // included, cannot fire again until the list grows, for example to 40 entries,
                    // where row 36 passes both checks.
                    if (lastPosition > tempArray.size() - 5 && hasMore) {
                        if (lastPosition > lastItemPosition) {
                            lastItemPosition = tempArray.size();
                            loadMoreChargeList(tempArray.get(tempArray.size() - 1).id);
                        }
                    }
                } else {
                    // Covers upward scrolls and dy of zero; the button hides once the first
                    // visible row is back under index 5.
                    if (firstPosition < 5 && txtScrollUp.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                        txtScrollUp.setAnimation(animation);
                        txtScrollUp.setVisibility(View.GONE);
                    }
                }
            }
        });
        // A swipe reloads the whole list; GetChargeList then sees the spinner active and skips the
        // full-screen loading view.
        swipeRefreshLayout.setColorSchemeResources(R.color.themeGreenDark);
        swipeRefreshLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChargeList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tryAgain:
                getChargeList();
                break;
            case R.id.txtScrollUp:
                // Jumps near the top first (row 10 when more than 20 entries, else row 5), so the
                // smooth scroll to 0 only animates a short distance.
                recyclerView.scrollToPosition(tempArray.size() > 20 ? 10 : 5);
                recyclerView.smoothScrollToPosition(0);
                break;
            case R.id.lnrIncreaseCharge:
                // The cast requires the parent fragment to be Sales, whose container hosts the new
                // Charge page; any other parent throws ClassCastException.
                Operations.addFragment(getParentFragment(), new Charge(), ((Sales) getParentFragment()).container, Operations.Charge, null);
                break;
            case R.id.lnrRequestDeposit:
                Operations.addFragment(getParentFragment(), new Deposit(), ((Sales) getParentFragment()).container, Operations.Deposit, null);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the list and balance each time the fragment goes from hidden to shown.
        if (!hidden)
            getChargeList();
    }

    private void getChargeList() {
        // Waits 400 ms on a main-thread Handler before checking connectivity. If there is a
        // connection, GetChargeList runs on the thread pool, and the state of the swipe spinner at
        // that moment decides whether the loading view is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    GetChargeList getChargeList = new GetChargeList(swipeRefreshLayout.isRefreshing());
                    getChargeList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else {
                    // With no connection, the error view appears after a further 1000 ms, and the
                    // pending spinner and list are cleared by showError.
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

    private void loadMoreChargeList(final int id) {
        // Uses the same 400 ms delay as getChargeList, but with no connection nothing is started
        // and no error is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    LoadMoreChargeList loadMoreChargeList = new LoadMoreChargeList(id);
                    loadMoreChargeList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }
        }, 400);
    }

    /**
     * Fetches the page that follows a given entry id and appends it to the entries already loaded.
     */
    private class LoadMoreChargeList extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        int id;

        public LoadMoreChargeList(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                // The request is built on the main thread. If this throws, the request stays null,
                // the background call fails inside its try, and null is returned.
                request = new Request.Builder().url(httpBase.apiChargeList + "?startId=" + id).get().build();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // A blocking call on the worker thread. The body is read here too, and null comes
                // back for a non-2xx status or any exception.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The swipe spinner always stops, whether or not the page loaded.
            swipeRefreshLayout.setRefreshing(false);
            try {
                // The response field written on the worker thread is read here; parsing runs only
                // for a successful status with a non-null body.
                if (response != null && response.isSuccessful() && o != null) {
                    JSONObject jsonObject = new JSONObject(String.valueOf(o));
                    // A missing "hasMore" or "items" key throws into the catch below, which clears
                    // the page guard.
                    hasMore = jsonObject.getBoolean("hasMore");
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = jsonArray.getJSONObject(i);
                        ModelHistory modelHistory = new ModelHistory();
                        // Each field is copied only when the key is present and not JSON null, so
                        // absent fields keep the ModelHistory defaults.
                        if (!temp.isNull("id"))
                            modelHistory.id = temp.getInt("id");
                        if (!temp.isNull("title"))
                            modelHistory.title = temp.getString("title");
                        if (!temp.isNull("dayOfYear"))
                            modelHistory.dayOfYear = temp.getInt("dayOfYear");
                        if (!temp.isNull("timeOfDay"))
                            modelHistory.timeOfDay = temp.getString("timeOfDay");
                        if (!temp.isNull("amount"))
                            modelHistory.amount = temp.getInt("amount");
                        if (!temp.isNull("description"))
                            modelHistory.description = temp.getString("description");
                        // Appended without clearing, so every loaded page stays in
                        // arrayListWallet.
                        arrayListWallet.add(modelHistory);
                    }
                    // tempArray is rebuilt from the whole accumulated list and the adapter redraws
                    // everything, footer included.
                    tempArray.clear();
                    tempArray.addAll(arrayListWallet);
                    adapter.notifyDataSetChanged();
                    if (tempArray.isEmpty()) {
                        txtEmptyList.setText(getResources().getString(R.string.the_charge_list_is_empty));
                        txtEmptyList.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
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
     * Loads the first page and the balance, replacing any entries loaded before.
     */
    private class GetChargeList extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;
        boolean isRefreshing;

        public GetChargeList(boolean isRefreshing) {
            this.isRefreshing = isRefreshing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiChargeList).get().build();
                // The full-screen loading view appears only for non-swipe loads, so it never sits
                // over the swipe spinner.
                if (!isRefreshing)
                    showLoading();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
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
                        JSONObject jsonObject = new JSONObject(String.valueOf(o));
                        // Old entries are dropped only after the top-level JSON has parsed, so a
                        // malformed body leaves arrayListWallet as it was.
                        arrayListWallet.clear();
                        if (jsonObject.has("currentCharge"))
                            currentCharge = jsonObject.getInt("currentCharge");
                        hasMore = jsonObject.getBoolean("hasMore");
                        // A fresh first page resets the load-more guard, so the next scroll near
                        // the end can fire.
                        lastItemPosition = 0;
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            ModelHistory modelHistory = new ModelHistory();
                            if (!temp.isNull("id"))
                                modelHistory.id = temp.getInt("id");
                            if (!temp.isNull("title"))
                                modelHistory.title = temp.getString("title");
                            if (!temp.isNull("dayOfYear"))
                                modelHistory.dayOfYear = temp.getInt("dayOfYear");
                            if (!temp.isNull("timeOfDay"))
                                modelHistory.timeOfDay = temp.getString("timeOfDay");
                            if (!temp.isNull("amount"))
                                modelHistory.amount = temp.getInt("amount");
                            if (!temp.isNull("description"))
                                modelHistory.description = temp.getString("description");
                            arrayListWallet.add(modelHistory);
                        }
                        // The balance goes through Operations.decimalFormat and then
                        // Operations.ReplaceNumEnToFa before it fills the string template.
                        txtInventory.setText(Html.fromHtml(String.format(
                                getResources().getString(R.string.text_wallet_inventory_tooman),
                                Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(currentCharge))))));
                        tempArray.clear();
                        tempArray.addAll(arrayListWallet);
                        adapter.notifyDataSetChanged();
                        // An empty result shows the empty-list message in place of the
                        // RecyclerView.
                        if (tempArray.isEmpty()) {
                            txtEmptyList.setText(getResources().getString(R.string.the_charge_list_is_empty));
                            txtEmptyList.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            txtEmptyList.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else
                        showError();
                } else
                    showError();
            } catch (Exception e) {
                showError();
            }
        }
    }

    /**
     * Shows one row per tempArray entry plus one footer row. The footer is type 1 (loading) when
     * hasMore is true, otherwise type 2 (empty view). Entry rows are type 0.
     */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0: {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_sale_history, parent, false);
                    return new MyViewHolder(view);
                }
                case 1: {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_view, parent, false);
                    return new MyViewHolderLoading(view);
                }
                case 2: {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, parent, false);
                    return new MyViewHolderEmpty(view);
                }
                default:
                    // Only types 0 to 2 come from getItemViewType, so the default branch is never
                    // reached by this adapter.
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only entry rows are bound; the loading and empty footers have no data to set.
            if (getItemViewType(position) == 0) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                if (tempArray.get(position).title != null)
                    myViewHolder.txtTitle.setText(Operations.ReplaceNumEnToFa(tempArray.get(position).title));

                // Hides the description line for a null or empty description, so recycled rows
                // don't keep stale text.
                if (tempArray.get(position).description != null && !tempArray.get(position).description.isEmpty()) {
                    myViewHolder.txtDesc.setVisibility(View.VISIBLE);
                    myViewHolder.txtDesc.setText(Operations.ReplaceNumEnToFa(tempArray.get(position).description));
                } else
                    myViewHolder.txtDesc.setVisibility(View.GONE);

                // The sign is dropped for display. For example -5000 shows as the formatted 5000
                // and 0 shows the "free" string.
                if (tempArray.get(position).amount != 0)
                    myViewHolder.txtPrice.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(Math.abs(tempArray.get(position).amount)))));
                else
                    myViewHolder.txtPrice.setText(getResources().getString(R.string.free));

                // The colour carries the sign: green for positive amounts, red for zero or
                // negative, so -5000 gets the red background.
                if (tempArray.get(position).amount > 0)
                    myViewHolder.txtPrice.setBackground(getResources().getDrawable(R.drawable.back_price_green));
                else if (tempArray.get(position).amount <= 0)
                    myViewHolder.txtPrice.setBackground(getResources().getDrawable(R.drawable.back_price_red));

                // Operations.dayAndTime combines dayOfYear and timeOfDay into the row's date text.
                myViewHolder.txtDateTime.setText(Operations.ReplaceNumEnToFa(Operations.dayAndTime(tempArray.get(position).dayOfYear, tempArray.get(position).timeOfDay)));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 entries, positions 0 to 2 are entries and position 3 is the footer.
            if (position == tempArray.size())
                if (hasMore)
                    return 1;
                else
                    return 2;
            else
                return 0;
        }

        @Override
        public int getItemCount() {
            // The extra count is the footer, so even an empty list has one row.
            return tempArray.size() + 1;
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
    }

    private void showLoading() {
        // Shows the full-screen loading view and hides any earlier error view.
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Clearing hasMore turns the footer into the empty view and stops load-more. Only tempArray is
     * cleared; arrayListWallet keeps its entries until GetChargeList next succeeds.
     */
    private void showError() {
        hasMore = false;
        swipeRefreshLayout.setRefreshing(false);
        tempArray.clear();
        adapter.notifyDataSetChanged();
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }
}
