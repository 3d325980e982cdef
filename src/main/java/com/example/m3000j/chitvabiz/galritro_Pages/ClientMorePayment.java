/*
 * Shows one client's payment history, loaded from the server in pages and displayed in a
 * RecyclerView with a footer row. getListForClient loads the first page on creation,
 * pull-to-refresh and retry; ListForClient replaces tempArray and detail with that page. The
 * scroll listener calls loadMoreListForClient with the last loaded item's id as startId when the
 * user nears the end, and LoadMoreListForClient appends the next page. detail always holds the
 * most recent response, and its hasMore decides both the footer type and whether more pages are
 * requested. lastItemPosition stops the same page being requested twice. showError empties the
 * list and stops further paging.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.annotation.SuppressLint;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientMorePayment extends Fragment implements View.OnClickListener {

    View view;
    ViewGroup container;
    TextView back, title, txtScrollUp,txtEmptyList;
    RecyclerView recyclerView;
    LinearLayout lnrLoadMore, loadingProgress, Error;
    CardView tryAgain;
    /**
     * lastPosition and firstPosition are the visible range from the last scroll event.
     * lastItemPosition is the list size when the latest load-more was sent; it is reset to 0 after
     * a reload or a failed load-more so paging can start again.
     */
    int lastPosition = 0, firstPosition = 0, lastItemPosition = 0,clientId;
    String clientName ;
    Adapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Before the first response, detail has no items and hasMore is false, so no load-more can
     * fire and the footer is the empty view.
     */
    ModelPayments detail = new ModelPayments();
    ArrayList<ModelHistory> tempArray = new ArrayList<>();

    private void findView() {
        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        txtScrollUp = view.findViewById(R.id.txtScrollUp);
        txtEmptyList = view.findViewById(R.id.txtEmptyList);
        tryAgain = view.findViewById(R.id.tryAgain);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        lnrLoadMore = view.findViewById(R.id.lnrLoadMore);
        Error = view.findViewById(R.id.Error);
    }

    private void initValue() {
        // getArguments() is dereferenced here, so this fragment must be created with arguments; id
        // and clientName come from them.
        if (!getArguments().isEmpty()) {
            clientId = getArguments().getInt("id");
            clientName = getArguments().getString("clientName");
        }

        title.setText(clientName);
        back.setOnClickListener(this);
        txtScrollUp.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.themeGreenDark);
    }

    private void initRecyclerPayment() {
        adapter = new Adapter();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                firstPosition = linearLayoutManager.findFirstVisibleItemPosition();

                // A positive dy means the list moved toward its end; the else branch also handles
                // dy == 0.
                if (dy > 0) {
                    // The scroll-up button slides in once more than five rows have scrolled off
                    // the top, and only if it is hidden, so the animation does not restart.
                    if (firstPosition > 5 && txtScrollUp.getVisibility() == View.GONE) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                        txtScrollUp.setAnimation(animation);
                        txtScrollUp.setVisibility(View.VISIBLE);
                    }
                    // Loading starts within five rows of the end. For example, with 20 items a
                    // last visible index of 16 passes 16 > 15. lastItemPosition then becomes 20,
                    // so later scrolls to indexes up to 20 (including the footer) send nothing.
                    // Once a page of 20 more arrives, 36 > 35 and 36 > 20 trigger the next
                    // request.
                    if (lastPosition > tempArray.size() - 5) {
                        if (detail.hasMore) {
                            if (lastPosition > lastItemPosition) {
                                lastItemPosition = tempArray.size();
                                // The server pages by the id of the last item already held, not by
                                // an offset.
                                loadMoreListForClient(tempArray.get(tempArray.size() - 1).id);

                            }

                        }
                    }


                } else {
                    // Near the top the button slides out again; the visibility check keeps the
                    // animation from replaying.
                    if (firstPosition < 5 && txtScrollUp.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                        txtScrollUp.setAnimation(animation);
                        txtScrollUp.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // At this point the swipe spinner is already refreshing, so ListForClient skips
                // the full-screen loading view.
                getListForClient();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.client_more_payment, container, false);
        this.container = container;
        findView();
        initValue();
        initRecyclerPayment();
        getListForClient();
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;

            case R.id.tryAgain:
                getListForClient();
                break;

            case R.id.txtScrollUp:
                // The list first jumps close to the top, so the smooth scroll that follows covers
                // only a few rows. With 100 items it jumps to index 10 and then animates to 0.
                recyclerView.scrollToPosition(tempArray.size() > 20 ? 10 : 5);
                recyclerView.smoothScrollToPosition(0);
                break;
        }
    }


    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ROW = 0;
        private static final int TYPE_LOADING = 1;
        private static final int TYPE_EMPTY = 2;

        /**
         * The extra position after the last payment is the footer. It shows a loading row while
         * more pages exist, and an empty row once they do not.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == tempArray.size())
                return detail.hasMore ? TYPE_LOADING : TYPE_EMPTY;
            else
                return TYPE_ROW;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case TYPE_ROW:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_client_payment, parent, false);
                    return new MyViewHolder(view);
                case TYPE_LOADING:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_view, parent, false);
                    return new MyViewHolderLoading(view);
                case TYPE_EMPTY:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, parent, false);
                    return new MyViewHolderEmpty(view);
                default:
                    return null;
            }
        }

        @SuppressLint({"SetTextI18n", "StringFormatMatches"})
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Only payment rows are bound; the loading and empty footers have no data.
            if (getItemViewType(position) == TYPE_ROW) {
                MyViewHolder myHolder = (MyViewHolder) holder;

                // dayOfYear is split into day, month and year by Operations.getDayValues. Numeric
                // values pass through Operations.ReplaceNumEnToFa before display.
                final Operations.YearMonthDate yearMonthDate = Operations.getDayValues(tempArray.get(position).dayOfYear);
                myHolder.txtDay.setText(Operations.ReplaceNumEnToFa(String.valueOf(yearMonthDate.getDate())));
                myHolder.txtMonth.setText(Operations.getMonthName(yearMonthDate.getMonth()));
                myHolder.txtYear.setText(Operations.ReplaceNumEnToFa(String.valueOf(yearMonthDate.getYear())));
                myHolder.txtService.setText(tempArray.get(position).serviceName);
                myHolder.txtTimeOfDay.setText(Operations.ReplaceNumEnToFa(tempArray.get(position).timeOfDay));
                myHolder.txtPrice.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(tempArray.get(position).amount))));


                // Visibility is set in both branches because holders are recycled, and a row
                // without a description may reuse one that showed a description.
                if (tempArray.get(position).description == null || tempArray.get(position).description.isEmpty()) {
                    myHolder.txtDescription.setVisibility(View.GONE);
                } else {
                    myHolder.txtDescription.setVisibility(View.VISIBLE);
                    myHolder.txtDescription.setText(Operations.ReplaceNumEnToFa(tempArray.get(position).description));
                }

                myHolder.txtPaymentMethod.setText(Operations.ReplaceNumEnToFa(tempArray.get(position).paymentMethod));
                myHolder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return tempArray.size() + 1;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout lnrRoot, lnrCalendar;
            View viewDiv;
            TextView txtTimeOfDay, txtService, txtPrice, txtMonth, txtYear, txtDay, txtDescription, txtPaymentMethod;

            public MyViewHolder(View itemView) {
                super(itemView);
                lnrRoot = itemView.findViewById(R.id.lnrRoot);
                txtTimeOfDay = itemView.findViewById(R.id.txtTimeOfDay);
                lnrCalendar = itemView.findViewById(R.id.lnrCalendar);
                txtService = itemView.findViewById(R.id.txtService);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                txtMonth = itemView.findViewById(R.id.txtMonth);
                txtYear = itemView.findViewById(R.id.txtYear);
                txtDay = itemView.findViewById(R.id.txtDay);
                txtDescription = itemView.findViewById(R.id.txtDescription);
                txtPaymentMethod = itemView.findViewById(R.id.txtPaymentMethod);
                viewDiv = itemView.findViewById(R.id.viewDiv);
            }
        }

        public class MyViewHolderEmpty extends RecyclerView.ViewHolder {
            public MyViewHolderEmpty(@NonNull View itemView) {
                super(itemView);
            }
        }

        public class MyViewHolderLoading extends RecyclerView.ViewHolder {
            public MyViewHolderLoading(@NonNull View itemView) {
                super(itemView);
            }
        }
    }


    /**
     * Fetches the first page and replaces the whole list with it.
     */
    private class ListForClient extends AsyncTask {

        Response response;
        Request request;
        HttpBase httpBase;
        boolean isSwipeRefresh;

        /**
         * When true, the swipe spinner is already showing, so the full-screen loading view is not
         * shown.
         */
        public ListForClient(boolean isSwipeRefresh) {
            this.isSwipeRefresh = isSwipeRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonArray.put(jsonObject);

                // Without a startId, the request returns the first page for this client.
                request = new Request.Builder()
                        .url(httpBase.apiTransactionList + "?clientId=" + clientId)
                        .get()
                        .build();

                if (!isSwipeRefresh) ShowLoading();

            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // This is a blocking call, made on the worker thread. The body is returned only
                // for a successful status, and the response is kept so onPostExecute can tell a
                // missing response from a failed one.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) return response.body().string();

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object objects) {
            super.onPostExecute(objects);
            try {
                if (response != null) {
                    if (response.isSuccessful() && objects != null) {
                        // A reload discards every page loaded so far and resets lastItemPosition,
                        // so paging restarts from the new first page.
                        tempArray.clear();
                        lastItemPosition = 0;
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(String.valueOf(objects));
                        Gson gson = new GsonBuilder().create();
                        // detail is replaced wholesale, so its hasMore now controls the footer and
                        // the scroll listener.
                        detail = gson.fromJson(jsonObject.toString(), new TypeToken<ModelPayments>() {
                        }.getType());

                        if (!detail.items.isEmpty()){
                            txtEmptyList.setVisibility(View.GONE);
                        }else txtEmptyList.setVisibility(View.VISIBLE);

                        tempArray.addAll(detail.items);
                        adapter.notifyDataSetChanged();
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);

                    } else showError();
                } else showError();
            } catch (Exception e) {
                // A parse failure is handled like a failed request, and the list is cleared.
                showError();
            }
            // This runs on every outcome, so a pull-to-refresh spinner never stays on.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void getListForClient() {
        // The request waits 400 ms, then checks connectivity. When offline, the error view appears
        // after a further 1000 ms with no request sent.
        final Handler handlerChart = new Handler();
        handlerChart.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new ListForClient(swipeRefreshLayout.isRefreshing()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    Handler newHandler = new Handler();
                    newHandler.postDelayed(new Runnable() {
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
     * Fetches the page after startId and appends it to tempArray; it shows no loading or error
     * view of its own.
     */
    private class LoadMoreListForClient extends AsyncTask {

        Response response;
        Request request;
        HttpBase httpBase;
        int startId;

        public LoadMoreListForClient(int startId) {
            this.startId = startId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();

                request = new Request.Builder()
                        .url(httpBase.apiTransactionList + "?clientId=" + clientId + "&startId=" + startId)
                        .get()
                        .build();

            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) return response.body().string();

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object objects) {
            super.onPostExecute(objects);
            try {
                // Any failure resets lastItemPosition to 0, so the next downward scroll past the
                // threshold sends the same startId again.
                if (response != null && response.isSuccessful() && objects != null) {
                    JSONObject jsonObject = new JSONObject(String.valueOf(objects));
                    Gson gson = new GsonBuilder().create();
                    // Overwriting detail means hasMore now reports whether pages exist beyond this
                    // one; once it is false, the footer turns empty and paging stops.
                    detail = gson.fromJson(jsonObject.toString(), new TypeToken<ModelPayments>() {
                    }.getType());
                    tempArray.addAll(detail.items);
                    adapter.notifyDataSetChanged();


                } else lastItemPosition = 0;
            } catch (Exception ignored) {
                lastItemPosition = 0;
            }

        }
    }

    /**
     * After the same 400 ms delay, the request is sent only when connected; otherwise nothing is
     * shown and lastItemPosition is left unchanged.
     */
    private void loadMoreListForClient(final int startId) {
        final Handler handlerChart = new Handler();
        handlerChart.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new LoadMoreListForClient(startId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                }
            }
        }, 400);
    }


    /**
     * Gson target for one page of the response. items starts as an empty list, so detail.items can
     * be read before any response arrives.
     */
    public class ModelPayments {
        public ArrayList<ModelHistory> items;
        public boolean hasMore;

        public ModelPayments() {
            items = new ArrayList<>();
        }
    }

    /**
     * Used only for the first load when it is not a swipe refresh.
     */
    private void ShowLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Clearing tempArray and setting hasMore to false leaves only the empty footer row. Together
     * they stop the scroll listener from requesting further pages until a reload succeeds.
     */
    private void showError() {
        tempArray.clear();
        adapter.notifyDataSetChanged();
        detail.hasMore = false;
        swipeRefreshLayout.setRefreshing(false);
        Error.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }
}
