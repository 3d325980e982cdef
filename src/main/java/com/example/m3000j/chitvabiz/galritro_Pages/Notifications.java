/*
 * Shows the server's notification list in a paged RecyclerView and opens the screen or link a
 * tapped notification points to. onCreateView wires the views, then getNotificationList waits
 * briefly, checks connectivity and runs GetNotificationListAsync, which replaces the list with the
 * first page and sets hasMore. As the user scrolls toward the end, the scroll listener starts
 * LoadMoreNotificationsAsync, which appends the next page requested with the last loaded item's
 * id. The notifications list, hasMore and lastItemPosition are shared by the scroll listener, both
 * tasks' onPostExecute and the adapter, and all of these run on the main thread.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.example.m3000j.chitvabiz.galritro_Model.Notification;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends Fragment implements View.OnClickListener {
    View view;
    TextView back;
    RecyclerView notificationList;
    CardView tryAgain;
    LinearLayout loadingProgress;
    LinearLayout Error;
    LinearLayout notificationEmpty;
    /**
     * The adapter reads this field directly rather than holding its own copy, so reassigning it
     * after a first-page load is enough for the adapter to show the new list.
     */
    ArrayList<Notification> notifications = new ArrayList<>();
    NotificationAdapter notificationAdapter;
    /**
     * Copied from the server's "hasMore" flag. It decides whether the footer row shows a loading
     * view or an empty view, and whether scrolling may start another page load. showError clears
     * it.
     */
    boolean hasMore = false;
    /**
     * lastItemPosition holds the list size at the moment the last page load started, so a single
     * load is not fired again while it is pending. It is reset to 0 on a full reload or a failed
     * page load.
     */
    int lastPosition = 0, firstPosition = 0, lastItemPosition = 0;
    TextView txtScrollUp;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Must run right after inflation, because initValue and initRecyclerView dereference every
     * field assigned here.
     */
    private void findView() {
        back = (TextView) view.findViewById(R.id.back);
        loadingProgress = (LinearLayout) view.findViewById(R.id.LoadingProgress);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        Error = (LinearLayout) view.findViewById(R.id.Error);
        notificationList = (RecyclerView) view.findViewById(R.id.notificationList);
        txtScrollUp=(TextView)view.findViewById(R.id.txtScrollUp);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        notificationEmpty = (LinearLayout) view.findViewById(R.id.notification_empty);



    }
    private void initValue() {
        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        txtScrollUp.setOnClickListener(this);

    }
    /**
     * The layout manager is captured as final so the scroll listener can ask it for visible
     * positions on every scroll event.
     */
    private void initRecyclerView() {
        notificationAdapter = new NotificationAdapter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        notificationList.setLayoutManager(layoutManager);
        notificationList.setAdapter(notificationAdapter);
        notificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastPosition = layoutManager.findLastVisibleItemPosition();
                firstPosition = layoutManager.findFirstVisibleItemPosition();
                // A positive dy means the list is moving toward later items. Only then can the
                // scroll-up button appear or another page be requested.
                if (dy > 0) {
                    // The button slides in once the first visible row is past index 5, and only if
                    // it is currently hidden, so the animation does not restart on every scroll
                    // event.
                    if (firstPosition > 5 && txtScrollUp.getVisibility() == View.GONE) {
                        Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                        txtScrollUp.setAnimation(slideUp);
                        txtScrollUp.setVisibility(View.VISIBLE);
                    }
                    // With 20 items loaded, scrolling until lastPosition is 16 (greater than 15)
                    // while hasMore is true and lastItemPosition is 0 sets lastItemPosition to 20
                    // and starts a load. Later scroll events reach at most position 20, the
                    // footer, which is not greater than 20, so no duplicate request is sent. Once
                    // 40 items exist, lastPosition 36 passes both checks again.
                    if (lastPosition > notifications.size() - 5 && hasMore && (lastPosition > lastItemPosition)) {
                        lastItemPosition = notifications.size();
                        new LoadMoreNotificationsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                    }
                } else {
                    // When scrolling back up, the button is hidden once the first visible row
                    // drops below index 5.
                    if (firstPosition < 5 && txtScrollUp.getVisibility() == View.VISIBLE) {
                        Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                        txtScrollUp.setAnimation(slideDown);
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
        // A pull-to-refresh goes through the same delayed reload. That reload sees isRefreshing()
        // as true, so the existing list stays on screen instead of being swapped for the loading
        // panel.
        swipeRefreshLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotificationList();
            }
        });
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: views are found before listeners and the adapter are attached, and
        // the first fetch starts last, once the adapter exists to receive its results.
        view = inflater.inflate(R.layout.notifications, container, false);
        findView();
        initValue();
        initRecyclerView();
        getNotificationList();
        return view;
    }
    private void getNotificationList() {
        // The fetch starts after 400 ms. When offline, the error panel appears after a further
        // second instead of right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new GetNotificationListAsync(swipeRefreshLayout.isRefreshing()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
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
    @Override
    public void onClick(View view) {
        // The ids come from the inflated layout. back leaves the fragment, tryAgain repeats the
        // full load, and txtScrollUp returns to the top.
        switch (view.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.tryAgain:
                getNotificationList();
                break;
            case R.id.txtScrollUp:
                // The list first jumps near the top, to row 10 when there are more than 20 items
                // and otherwise to row 5, so that the smooth scroll to row 0 is short whatever the
                // current position.
                notificationList.scrollToPosition(notifications.size() > 20 ? 10 : 5);
                notificationList.smoothScrollToPosition(0);
                break;
        }
    }
    /**
     * Loads the first page and replaces whatever is shown. isSwipeRefresh records whether a
     * pull-to-refresh started the load.
     */
    private class GetNotificationListAsync extends AsyncTask {
        HttpBase httpBase;
        Response response;
        Request request;
        boolean isSwipeRefresh;

        public GetNotificationListAsync(boolean isSwipeRefresh) {
            this.isSwipeRefresh = isSwipeRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                // The request is built here on the main thread. If building fails, the exception
                // is swallowed and doInBackground's own try block absorbs the failure that
                // follows.
                request = new Request.Builder()
                        .url(httpBase.apiGetNotifications)
                        .get()
                        .build();
                // Only a non-swipe load shows the loading panel and hides the error, because the
                // swipe spinner already shows progress.
                if (!isSwipeRefresh)
                    hideError();
            } catch (Exception ex) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Runs off the main thread. The body is returned only for a successful status.
                // Otherwise null is returned, and response stays null if the call itself threw.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            try {
                // A null response, an unsuccessful status, a null body or a JSON or Gson failure
                // all end in showError.
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        // Resets the load-more guard so paging restarts from the fresh first page.
                        lastItemPosition = 0;
                        notifications.clear();
                        JSONObject object = new JSONObject(String.valueOf(o));
                        hasMore = object.getBoolean("hasMore");
                        JSONArray array = object.getJSONArray("items");
                        GsonBuilder gsonBulder = new GsonBuilder();
                        gsonBulder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = gsonBulder.create();
                        // The parsed list replaces the field rather than being copied into it, so
                        // the clear() above matters only if parsing throws before this assignment.
                        // Only fields annotated for exposure in Notification are filled.
                        notifications = gson.fromJson(array.toString(), new TypeToken<ArrayList<Notification>>() {
                        }.getType());

                        // An empty first page hides the RecyclerView behind the dedicated empty
                        // panel.
                        if (notifications.isEmpty()) {
                            notificationEmpty.setVisibility(View.VISIBLE);
                            notificationList.setVisibility(View.GONE);
                        } else {
                            notificationEmpty.setVisibility(View.GONE);
                            notificationList.setVisibility(View.VISIBLE);
                        }
                        notificationAdapter.notifyDataSetChanged();
                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception ex) {
                showError();
            }
            // Runs on every path, including errors, so the pull-to-refresh spinner always stops.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    /**
     * Clearing the list leaves only the footer row. With hasMore false, that footer is the empty
     * view, and the scroll listener will not try to load more.
     */
    private void showError() {
        notifications.clear();
        notificationAdapter.notifyDataSetChanged();
        hasMore = false;
        swipeRefreshLayout.setRefreshing(false);
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the loading panel during a full, non-swipe load.
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }
    /** Opens a notification's link; one that no installed app can open is ignored. */
    private void startActivityIfHandled(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Shows every notification as a row and adds one extra footer row at index
     * notifications.size().
     */
    private class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ROW = 0;
        private static final int TYPE_LOADING = 1;
        private static final int TYPE_EMPTY = 2;
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtTitle, txtDesc, txtIsRead, txtDateTime;
            public View view;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                txtTitle = (TextView) itemView.findViewById(R.id.title);
                txtDesc = (TextView) itemView.findViewById(R.id.content);
                txtIsRead = (TextView) itemView.findViewById(R.id.isRead);
                txtDateTime = (TextView) itemView.findViewById(R.id.date);
                view = itemView;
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

        /**
         * The footer is a loading spinner while more pages exist and an empty view otherwise.
         * Every other index is a notification row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == notifications.size())
                return hasMore ? TYPE_LOADING : TYPE_EMPTY;
            return TYPE_ROW;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row;
            switch (viewType) {
                case TYPE_ROW:
                    row = LayoutInflater.from(getActivity()).inflate(R.layout.row_notification_list, parent, false);
                    return new MyViewHolder(row);
                case TYPE_LOADING:
                    row = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_view, parent, false);
                    return new MyViewHolderLoading(row);
                case TYPE_EMPTY:
                    row = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, parent, false);
                    return new MyViewHolderEmpty(row);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Only notification rows need binding. The loading and empty footers are static
            // layouts.
            switch (getItemViewType(position)) {
                case TYPE_ROW:
                    final MyViewHolder holder1 = (MyViewHolder) holder;
                    holder1.txtTitle.setText(Operations.ReplaceNumEnToFa(notifications.get(position).data.title));
                    holder1.txtDesc.setText(Operations.ReplaceNumEnToFa(notifications.get(position).data.content));
                    holder1.txtDateTime.setText(Operations.ReplaceNumEnToFa(notifications.get(position).date));
                    // The unread marker is made INVISIBLE rather than GONE, so the row layout does
                    // not shift when it is hidden.
                    if (!notifications.get(position).isVisited) {
                        holder1.txtIsRead.setVisibility(View.VISIBLE);
                    } else {
                        holder1.txtIsRead.setVisibility(View.INVISIBLE);
                    }
                    holder1.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // data.type selects the action: type 1 opens Home for a specific
                            // appointment, and type 2 branches again on data.target. Any other
                            // type only cancels the system notification and marks the row read.
                            switch (notifications.get(position).data.type) {
                                case 1:
                                    try {
                                        // For type 1, data.value holds a JSON object with "date",
                                        // "time" and "id". Any parse failure silently skips
                                        // opening Home, but the cancel and mark-read steps below
                                        // still run.
                                        JSONObject object = new JSONObject(notifications.get(position).data.value);
                                        String strDate = String.valueOf(object.getInt("date"));
                                        // "date" is an eight-digit integer in year-month-day
                                        // order. Characters 0–3 give the year, 4–5 the month and
                                        // 6–7 the day.
                                        Operations.YearMonthDate currentDay = new Operations.YearMonthDate(Integer.parseInt(strDate.substring(0, 4)),
                                                Integer.parseInt(strDate.substring(4, 6)),
                                                Integer.parseInt(strDate.substring(6, 8)));
                                        // "time" is parsed as 24-hour "HH:mm" with a fixed locale,
                                        // so parsing does not depend on the device language. The
                                        // hour and minute are then passed to Home separately.
                                        Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(object.getString("time"));
                                        Intent intent = new Intent(getActivity(), Home.class);
                                        intent.putExtra("currentDay", currentDay);
                                        intent.putExtra("hour", date.getHours());
                                        intent.putExtra("minute", date.getMinutes());
                                        intent.putExtra("appointmentId", object.getInt("id"));
                                        intent.putExtra("status", 2);
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                    } catch (Exception ex) {

                                    }
                                    break;
                                case 2:
                                    // Target 1 shows the message text in Home. Targets 2 and 4
                                    // open data.value as a URI. Target 3 opens the market details
                                    // page for the package id in data.value.
                                    switch (notifications.get(position).data.target) {
                                        case 1:
                                            Intent intent = new Intent(getActivity(), Home.class);
                                            intent.putExtra("message", notifications.get(position).data.content);
                                            intent.putExtra("title", notifications.get(position).data.title);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                            break;
                                        case 2:
                                            Intent intents = new Intent(Intent.ACTION_VIEW);
                                            intents.setData(Uri.parse(notifications.get(position).data.value));
                                            // When a specific app package is installed, the view
                                            // intent is directed to it. Otherwise any app that
                                            // handles the URI may open it.
                                            if (Operations.isAppAvailable(getActivity(), "org.telegram.messenger"))
                                                intents.setPackage("org.telegram.messenger");
                                            intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivityIfHandled(intents);
                                            break;
                                        case 3:
                                            Intent intents1 = new Intent(Intent.ACTION_VIEW);
                                            // data.value is used as the package id in a market
                                            // details URI.
                                            intents1.setData(Uri.parse("market://details?id=" + notifications.get(position).data.value));
                                            intents1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivityIfHandled(intents1);
                                            break;
                                        case 4:
                                            Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                            intent1.setData(Uri.parse(notifications.get(position).data.value));
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivityIfHandled(intent1);
                                            break;
                                    }
                                    break;
                            }
                            // Runs after every type, so the matching system notification is
                            // removed from the status bar even when no screen was opened.
                            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(notifications.get(position).id);
                            // Only the first open marks the item visited. The server is told it
                            // was seen only when requireAck is set.
                            if (!notifications.get(position).isVisited) {
                                notifications.get(position).isVisited = true;
                                holder1.txtIsRead.setVisibility(View.INVISIBLE);
                                if (notifications.get(position).data.requireAck)
                                    Operations.seenNotification(notifications.get(position).id, getActivity());
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One more than the list size, to make room for the footer row, even when the list is
            // empty.
            return notifications.size() + 1;
        }
    }
    /**
     * Fetches the next page and appends it to the current list.
     */
    private class LoadMoreNotificationsAsync extends AsyncTask {
        Request request;
        Response response;
        HttpBase httpBase;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                // The next page is requested by appending the last loaded notification's id to the
                // same endpoint. This requires a non-empty list, and the scroll listener's size
                // check guarantees that.
                request = new Request.Builder()
                        .url(httpBase.apiGetNotifications + notifications.get(notifications.size() - 1).id)
                        .get()
                        .build();
            } catch (Exception ex) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();

            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // On success, the new page's hasMore replaces the old value, so the footer
                // switches to the empty view once the last page arrives.
                if (response != null && response.isSuccessful() && o != null) {
                    JSONObject object = new JSONObject(String.valueOf(o));
                    hasMore = object.getBoolean("hasMore");
                    JSONArray array = object.getJSONArray("items");
                    GsonBuilder gsonBulder = new GsonBuilder();
                    gsonBulder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBulder.create();
                    ArrayList<Notification> temp = gson.fromJson(array.toString(), new TypeToken<ArrayList<Notification>>() {
                    }.getType());
                    // Appending keeps the existing rows and scroll position. lastItemPosition
                    // stays at the old size, so the next load needs lastPosition to move beyond
                    // it.
                    notifications.addAll(temp);
                    notificationAdapter.notifyDataSetChanged();
                } else {
                    // Resetting the guard after a failure lets the next scroll past the threshold
                    // retry the same page.
                    lastItemPosition = 0;
                }

            } catch (Exception ex) {
                lastItemPosition = 0;
            }
        }
    }

}
