/*
 * Shows one client's appointments as a paged, scrolling list, with pull-to-refresh, a
 * scroll-to-top button and an error view with retry. onCreateView reads the client id and name
 * from the arguments, wires the views and the RecyclerView, then starts ListForClient for the
 * first page. Scrolling near the end starts LoadMoreListForClient with the last loaded item's
 * rowId. Both tasks replace the shared `detail` with the parsed response and append converted rows
 * to `tempArray`, which the adapter renders. The adapter adds one footer row, a loading view while
 * `detail.hasMore` is set and an empty view otherwise.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.annotation.SuppressLint;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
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
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroDurationPicker;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.example.m3000j.chitvabiz.galritro_Model.ClientService;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Start.Manage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, scroll-up and try-again views, dispatching on view
 * id in onClick.
 */
public class ClientMoreAppointment extends Fragment implements View.OnClickListener {
    View view;
    ViewGroup container;
    TextView back, title, txtScrollUp, txtEmptyList;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the most recently parsed page, not the whole list; each successful load replaces it,
     * and the scroll listener and adapter read its hasMore flag and last item from it.
     */
    ClientService.Appointments detail = new ClientService.Appointments();
    Adapter adapterAppointments;
    /**
     * firstPosition and lastPosition hold the visible range from the last scroll event;
     * lastItemPosition is the row count when the last load-more was requested, so the same page
     * isn't requested twice, and it is reset to 0 on refresh or on a failed load-more.
     */
    int lastPosition = 0, firstPosition = 0, lastItemPosition = 0;
    CardView tryAgain;
    LinearLayout loadingProgress, lnrLoadMore, Error;
    int clientId;
    String clientName;
    /**
     * Flattened rows the adapter reads; a first-page load clears it first, a load-more appends to
     * it.
     */
    ArrayList<ModelAllAppointments> tempArray = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The calls below must keep this order: initValue uses the views from findView, and the
        // first load ends in initArrayAllAppointments, which notifies the adapter created in
        // initRecyclerAppointments.
        view = inflater.inflate(R.layout.client_more_appointment, container, false);
        this.container = container;
        findView();
        initValue();
        initRecyclerAppointments();
        getListForClient();
        return view;
    }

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
        // With an empty argument bundle, clientId stays 0 and clientName stays null, and both are
        // still used for the title and the request URL.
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

    private void initRecyclerAppointments() {
        adapterAppointments = new Adapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapterAppointments);

        // Drives both the scroll-up button and paging, using positions from the layout manager
        // created just above.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Only a downward scroll (positive dy) can show the scroll-up button or request
                // the next page; dy of zero or below takes the else branch.
                if (dy > 0) {
                    if (firstPosition > 5) {
                        if (txtScrollUp.getVisibility() == View.GONE) {
                            final Animation animSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                            txtScrollUp.setAnimation(animSlideUp);
                            txtScrollUp.setVisibility(View.VISIBLE);
                        }
                    }
                    // Example: with 20 rows and lastItemPosition 0, reaching visible index 16
                    // (over 15) sets lastItemPosition to 20 and requests the next page; indexes 17
                    // to 20 then don't repeat it, since none exceeds 20, and after 20 more rows
                    // arrive, index 36 triggers the next request.
                    if (lastPosition > (tempArray.size() - 5)) {
                        if (detail.hasMore) {
                            if (lastPosition > lastItemPosition) {
                                lastItemPosition = tempArray.size();
                                // detail.items holds only the newest page, so its last element is
                                // the last row loaded so far, and its rowId is sent as the page
                                // cursor.
                                loadMoreListForClient(detail.items.get(detail.items.size() - 1).rowId);
                            }
                        }
                    }
                } else {
                    // The button is hidden again once the first visible index drops below 5 while
                    // scrolling up.
                    if (firstPosition < 5) {
                        if (txtScrollUp.getVisibility() == View.VISIBLE) {
                            final Animation animSlideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                            txtScrollUp.setAnimation(animSlideDown);
                            txtScrollUp.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        // A pull-to-refresh reloads the first page; since the layout is refreshing by then,
        // ListForClient skips the full-screen loading view.
        swipeRefreshLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListForClient();
            }
        });
    }

    private void getListForClient() {
        // Waits 400 ms before checking connectivity; when offline, the error view appears after
        // another second instead of a request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // isRefreshing() is read when the delayed runnable runs, so it tells a swipe
                // refresh apart from the first load or a retry.
                if (Connectivity.isConnected(getActivity()))
                    new ListForClient(swipeRefreshLayout.isRefreshing()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    }, 1000);
            }
        }, 400);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.txtScrollUp:
                // Jumps first to index 10 (over 20 rows) or 5, so the smooth scroll back to 0 only
                // covers a short distance.
                recyclerView.scrollToPosition(tempArray.size() > 20 ? 10 : 5);
                recyclerView.smoothScrollToPosition(0);
                break;
            case R.id.tryAgain:
                getListForClient();
                break;
        }
    }


    /**
     * Renders tempArray plus one trailing footer whose type depends on detail.hasMore.
     */
    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ROW = 0;
        private static final int TYPE_LOADING = 1;
        private static final int TYPE_EMPTY = 2;

        @Override
        public int getItemViewType(int position) {
            // The index one past the last row is the footer: a loading view while the server
            // reports more rows, an empty view otherwise.
            if (position == tempArray.size()) {
                if (detail.hasMore) {
                    return TYPE_LOADING;
                } else {
                    return TYPE_EMPTY;
                }
            } else {
                return TYPE_ROW;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_ROW:
                    View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_client_appointment, parent, false);
                    return new Adapter.MyViewHolder(v1);
                case TYPE_LOADING:
                    View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_view, parent, false);
                    return new Adapter.MyViewHolderLoading(v2);
                case TYPE_EMPTY:
                    View v3 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, parent, false);
                    return new Adapter.MyViewHolderEmpty(v3);
            }
            // Reached only for a view type other than the three returned by getItemViewType.
            return null;
        }

        @SuppressLint({"SetTextI18n", "StringFormatMatches"})
        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            // Only data rows are bound; the loading and empty footers have no content to fill.
            if (getItemViewType(position) == TYPE_ROW) {
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.lnrStaff.setVisibility(View.GONE);
                // The first row always shows its date and status and has no wait line above it.
                if (position == 0) {
                    myViewHolder.lnrWait.setVisibility(View.GONE);
                    myViewHolder.txtWait.setVisibility(View.GONE);
                    myViewHolder.txtMonth.setVisibility(View.VISIBLE);
                    myViewHolder.txtDay.setVisibility(View.VISIBLE);
                    myViewHolder.txtStatus.setVisibility(View.VISIBLE);
                } else {
                    // A row on the same day and in the same group as the row above is drawn as a
                    // continuation: no date or status, and a wait line showing the gap after the
                    // previous row.
                    if (Objects.equals(tempArray.get(position).dayOfYear.toString(), tempArray.get(position - 1).dayOfYear.toString())) {
                        if (tempArray.get(position).groupId == tempArray.get(position - 1).groupId) {
                            myViewHolder.lnrWait.setVisibility(View.VISIBLE);
                            myViewHolder.txtWait.setVisibility(View.VISIBLE);
                            myViewHolder.txtMonth.setVisibility(View.GONE);
                            myViewHolder.txtDay.setVisibility(View.GONE);
                            // The gap runs from the previous row's end time to this row's start
                            // time.
                            Operations.getTimeBetweenTimes getTimeBetweenTimes = new Operations.getTimeBetweenTimes(getActivity(), tempArray.get(position - 1).endTime, tempArray.get(position).startTime);
                            // Overlap is checked first and shown in red; otherwise a gap with a
                            // nonzero hour or minute is orange and a zero gap is gray, both with
                            // the gap as text.
                            if (isConflictTimes(position)) {
                                myViewHolder.txtWait.setTextColor(getResources().getColor(R.color.red_light));
                                myViewHolder.txtWait.setText(getResources().getString(R.string.text_conflict_time));
                            } else if (getTimeBetweenTimes.getTime().getHour() > 0 || getTimeBetweenTimes.getTime().getMinute() > 0) {
                                myViewHolder.txtWait.setTextColor(getResources().getColor(R.color.orange2));
                                myViewHolder.txtWait.setText(getResources().getString(R.string.text_wait) + " " + Operations.ReplaceNumEnToFa(getTimeBetweenTimes.toString()));
                            } else {
                                myViewHolder.txtWait.setTextColor(getResources().getColor(R.color.gray_2));
                                myViewHolder.txtWait.setText(getResources().getString(R.string.text_wait) + " " + Operations.ReplaceNumEnToFa(getTimeBetweenTimes.toString()));
                            }
                            myViewHolder.txtStatus.setVisibility(View.GONE);
                        } else {
                            // Same day but another group: the separator shows without wait text,
                            // and date and status are shown.
                            myViewHolder.lnrWait.setVisibility(View.VISIBLE);
                            myViewHolder.txtWait.setVisibility(View.GONE);
                            myViewHolder.txtMonth.setVisibility(View.VISIBLE);
                            myViewHolder.txtDay.setVisibility(View.VISIBLE);
                            myViewHolder.txtStatus.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A new day also starts a fresh block with the date and status visible.
                        myViewHolder.lnrWait.setVisibility(View.VISIBLE);
                        myViewHolder.txtWait.setVisibility(View.GONE);
                        myViewHolder.txtMonth.setVisibility(View.VISIBLE);
                        myViewHolder.txtDay.setVisibility(View.VISIBLE);
                        myViewHolder.txtStatus.setVisibility(View.VISIBLE);
                    }
                }
                Operations.setBackgroundCorner(getActivity(), myViewHolder.lnrCalendar, Color.rgb(255, 255, 255), 0, getResources().getDimension(R.dimen._4sdp), 0, 0, getResources().getDimension(R.dimen._4sdp));
                // borderColor is expected as hex digits without a leading '#', since one is
                // prepended before parsing.
                Operations.setBackgroundCorner(getActivity(), myViewHolder.rltCalendar, Color.parseColor("#" + tempArray.get(position).borderColor), 2, getResources().getDimension(R.dimen._4sdp), getResources().getDimension(R.dimen._4sdp), getResources().getDimension(R.dimen._4sdp), getResources().getDimension(R.dimen._4sdp));

                // Duration labels come from the duration picker's displayed values; duration is an
                // index into them, set in initArrayAllAppointments.
                String[] values = new GalritroDurationPicker(getActivity()).durationNumberPicker.getDisplayedValues();
                myViewHolder.txtDay.setText(Operations.ReplaceNumEnToFa(String.valueOf(tempArray.get(position).dayOfYear.getDate())));
                myViewHolder.txtMonth.setText(Operations.getMonthName(tempArray.get(position).dayOfYear.getMonth()));
                myViewHolder.txtDuration.setText("(" + Operations.ReplaceNumEnToFa(String.valueOf(values[tempArray.get(position).duration])) + ")");
                // When there is no description, the service text is cleared.
                if (tempArray.get(position).description != null)
                    myViewHolder.txtService.setText(Operations.ReplaceNumEnToFa(tempArray.get(position).description));
                else
                    myViewHolder.txtService.setText("");
                myViewHolder.txtTime.setText(Operations.ReplaceNumEnToFa(tempArray.get(position).startTime.toString()));
                // The end time shown here is recomputed from start time and duration index through
                // Operations.getEndTime, not read from the stored endTime.
                myViewHolder.txtStartTimeToEndTime.setText(Html.fromHtml(String.format(getResources().getString(R.string.text_start_time_to_end_time), Operations.ReplaceNumEnToFa(tempArray.get(position).startTime.toString()), Operations.ReplaceNumEnToFa(Operations.getEndTime(tempArray.get(position).startTime, tempArray.get(position).duration).toString()))));
                // getStatusBackgroundAndTextColor returns a pair read as index 0 for background
                // and index 1 for text color.
                new BackgroundDrawable(getActivity(), myViewHolder.txtStatus).padding((int) getResources().getDimension(R.dimen._12sdp), (int) getResources().getDimension(R.dimen._4sdp), (int) getResources().getDimension(R.dimen._12sdp), (int) getResources().getDimension(R.dimen._4sdp)).corner(getResources().getDimension(R.dimen._4sdp), getResources().getDimension(R.dimen._4sdp), getResources().getDimension(R.dimen._4sdp), getResources().getDimension(R.dimen._4sdp)).backgroundColor(Operations.getStatusBackgroundAndTextColor(tempArray.get(position).status)[0]).textColor(Operations.getStatusBackgroundAndTextColor(tempArray.get(position).status)[1]).build();
                myViewHolder.txtStatus.setText(Operations.getStatusName(tempArray.get(position).status, getActivity()));
                // Fixed and start-from prices show the formatted amount; a free price shows the
                // price type's name instead.
                switch (tempArray.get(position).priceType) {
                    case Manage.fixed:
                        myViewHolder.txtPrice.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(tempArray.get(position).price))));
                        break;
                    case Manage.free:
                        myViewHolder.txtPrice.setText(Operations.getPriceTypeName(tempArray.get(position).priceType));
                        break;
                    case Manage.startFrom:
                        myViewHolder.txtPrice.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(tempArray.get(position).price))));
                        break;
                }
                myViewHolder.txtStaff.setText(tempArray.get(position).staffName);
                myViewHolder.txtClientName.setText(clientName);
                // Opens the details of the row's group, using the position captured at bind time.
                myViewHolder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoAppointmentDetails(tempArray.get(position).groupId);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Always one more than the row count for the footer, so an empty list still shows the
            // empty or loading view.
            return tempArray.size() + 1;
        }

        /**
         * Holds the views of one appointment row; lnrStaff is hidden on every bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout lnrCalendar, lnrRoot, lnrWait, lnrStaff;
            RelativeLayout rltCalendar;
            TextView txtService, txtMonth, txtDay, txtTime, txtPrice, txtStatus, txtStaff, txtDuration, txtNameFamily,
                    txtClientName, txtWait, txtStartTimeToEndTime;

            public MyViewHolder(View itemView) {
                super(itemView);
                lnrRoot = itemView.findViewById(R.id.lnrRoot);
                lnrWait = itemView.findViewById(R.id.lnrWait);
                txtWait = itemView.findViewById(R.id.txtWait);
                lnrStaff = itemView.findViewById(R.id.lnrStaff);
                txtTime = itemView.findViewById(R.id.txtTime);
                rltCalendar = itemView.findViewById(R.id.rltCalendar);
                lnrCalendar = itemView.findViewById(R.id.lnrCalendar);
                txtService = itemView.findViewById(R.id.txtService);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                txtStatus = itemView.findViewById(R.id.txtStatus);
                txtDuration = itemView.findViewById(R.id.txtDuration);
                txtStartTimeToEndTime = itemView.findViewById(R.id.txtStartTimeToEndTime);

                txtNameFamily = itemView.findViewById(R.id.txtNameFamily);
                txtMonth = itemView.findViewById(R.id.txtMonth);
                txtDay = itemView.findViewById(R.id.txtDay);
                txtStaff = itemView.findViewById(R.id.txtStaff);
                txtClientName = itemView.findViewById(R.id.txtClientName);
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

    /**
     * Converts every item of the current page in detail.items into a row model, appends it to
     * tempArray and refreshes the whole adapter; callers decide whether tempArray was cleared
     * first.
     */
    private void initArrayAllAppointments() {
        for (int r = 0; r < detail.items.size(); r++) {
            ModelAllAppointments model = new ModelAllAppointments();
            model.groupId = detail.items.get(r).id;
            model.dayOfYear = Operations.getDayValues(detail.items.get(r).dayOfYear);
            model.status = detail.items.get(r).status;

            // Times arrive as HH:mm:ss strings; on a ParseException the stack trace is printed and
            // the row is still added, with startTime, endTime and duration left at their defaults.
            SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            try {
                Date dateStart = displayFormat.parse(detail.items.get(r).startTime);
                Date dateEnd = displayFormat.parse(detail.items.get(r).endTime);

                // Only hour and minute are kept. For the duration index below, if getMin() returns
                // 90 the index is 90 / 15 - 1 = 5; integer division makes 20 minutes give 0.
                DTime time = new DTime(dateStart.getHours(), dateStart.getMinutes());
                model.startTime = time;
                model.endTime = new DTime(dateEnd.getHours(), dateEnd.getMinutes());
                // index into the duration picker values, which step in 15-minute slots
                model.duration = new Operations.getTimeBetweenTimes(getActivity(), model.startTime, model.endTime).getMin() / 15 - 1;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only the fields set here are filled; the other ModelAllAppointments fields keep
            // their defaults.
            model.borderColor = detail.items.get(r).borderColor;
            model.serviceName = detail.items.get(r).serviceName;
            model.description = detail.items.get(r).description;
            model.price = detail.items.get(r).price;
            model.priceType = detail.items.get(r).priceType;

            tempArray.add(model);
        }
        adapterAppointments.notifyDataSetChanged();
    }

    /**
     * Finds the span of all rows above this one on the same day, from their earliest start to their latest end,
     * with ends taken from start plus duration index. The row conflicts only if it neither starts
     * at or after that end nor ends at or before that start.
     */
    private boolean isConflictTimes(int position) {
        // Sentinels make the first same-day row set both bounds; with no earlier row on that day,
        // the start is always after -1000, so x is true and there is no conflict.
        int lastHour = -1000, lastMin = -1000;
        int firstHour = 1000, firstMin = 1000;
        // Looks at every earlier row on the same day, whatever its group.
        for (int j = 0; j < position; j++) {
            if (!Objects.equals(tempArray.get(j).dayOfYear.toString(), tempArray.get(position).dayOfYear.toString()))
                continue;
            DTime fromTime = new DTime(tempArray.get(j).startTime.getHour(), tempArray.get(j).startTime.getMinute());
            DTime endTime = Operations.getEndTime(fromTime, tempArray.get(j).duration);
            // Keeps the latest end seen, comparing hours first and minutes only when hours are
            // equal.
            if (lastHour < endTime.getHour()) {
                lastHour = endTime.getHour();
                lastMin = endTime.getMinute();
            } else if (lastHour == endTime.getHour()) {
                if (lastMin < endTime.getMinute()) {
                    lastHour = endTime.getHour();
                    lastMin = endTime.getMinute();
                }
            }
            // Keeps the earliest start seen, with the same hour-then-minute comparison.
            if (firstHour > fromTime.getHour()) {
                firstHour = fromTime.getHour();
                firstMin = fromTime.getMinute();
            } else if (firstHour == fromTime.getHour()) {
                if (firstMin > fromTime.getMinute()) {
                    firstHour = fromTime.getHour();
                    firstMin = fromTime.getMinute();
                }
            }
        }

        boolean x = false, y = false;
        // x is true when this row starts at or after the latest earlier end. Example: earlier span
        // 10:00 to 11:00; a row from 11:00 sets x and has no conflict.
        if (tempArray.get(position).startTime.getHour() > lastHour) {
            x = true;
        } else if (tempArray.get(position).startTime.getHour() == lastHour) {
            if (tempArray.get(position).startTime.getMinute() >= lastMin) {
                x = true;
            }
        }
        // y is true when this row ends at or before the earliest earlier start; this uses the
        // row's stored endTime. Example: a row from 10:30 to 11:30 against 10:00 to 11:00 sets
        // neither flag and is reported as a conflict.
        if (tempArray.get(position).endTime.getHour() < firstHour) {
            y = true;
        } else if (tempArray.get(position).endTime.getHour() == firstHour) {
            if (tempArray.get(position).endTime.getMinute() <= firstMin) {
                y = true;
            }
        }
        return !(x == true || y == true);
    }

    /**
     * Row model used by the adapter; initArrayAllAppointments sets groupId, dayOfYear, status, the
     * times, duration, borderColor, serviceName, description, price and priceType.
     */
    public class ModelAllAppointments {
        public int id;
        public int groupId;
        public int clientId;
        public String clientName;
        public String clientPhoneNumber;
        public String clientImageUrl;
        public int serviceId;
        public String serviceName;
        public Operations.YearMonthDate dayOfYear;
        public DTime startTime;
        public int duration;
        public String description;
        public int status;
        public int price;
        public int priceType;
        public boolean issuedByClient;
        public DTime endTime;
        public String staffName;
        public String staffImageUrl;
        public int staffId;
        public boolean isCheckedOut;
        public String internalNote;
        public String noteForClient;
        public String borderColor;
        public String backgroundColor;
        public String textColor;
        public boolean staffSelectedManually;
    }

    /**
     * Passes the group id to AppointmentDetails; this fragment's tag picks the tag the details
     * fragment is added under.
     */
    private void gotoAppointmentDetails(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        if (getTag().equals(Operations.ClientMoreAppointmentInAppointmentDetail))
            Operations.addFragment(this, new AppointmentDetails(), container, Operations.AppointmentDetail, bundle);
        else Operations.addFragment(this, new AppointmentDetails(), container, Operations.AppointmentDetailInClient, bundle);
    }

    /**
     * Runs like getListForClient with the same 400 ms delay, but when offline nothing is sent and
     * no error view is shown.
     */
    private void loadMoreListForClient(String rowId) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity()))
                    new LoadMoreListForClient(rowId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            }
        }, 400);
    }

    /**
     * Shows the full-screen loading view and hides the error view; used only for a first load that
     * isn't a swipe refresh.
     */
    private void ShowLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Clears the rows and sets hasMore to false, so the footer becomes the empty view; it also
     * stops the refresh spinner and shows the error view, whose try-again button calls
     * getListForClient.
     */
    private void showError() {
        tempArray.clear();
        adapterAppointments.notifyDataSetChanged();
        detail.hasMore = false;
        swipeRefreshLayout.setRefreshing(false);
        Error.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Loads the first page: onPreExecute builds a GET request for the client on the main thread,
     * doInBackground runs it on the thread pool, and onPostExecute parses the result and updates
     * the list on the main thread.
     */
    private class ListForClient extends AsyncTask {
        boolean isSwipeRefresh;
        HttpBase httpBase;
        okhttp3.Request request;
        okhttp3.Response response;

        public ListForClient(boolean isSwipeRefresh) {
            this.isSwipeRefresh = isSwipeRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                new JSONArray().put(new JSONObject());
                request = new okhttp3.Request.Builder().url(httpBase.apiListForClient + clientId).get().build();
                // A swipe refresh already shows its own spinner, so the full loading view is shown
                // only otherwise.
                if (!isSwipeRefresh)
                    ShowLoading();
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                // The body is read only for a successful response; otherwise null is returned and
                // the response is kept for onPostExecute to check.
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object str) {
            super.onPostExecute(str);
            try {
                // A missing response, a failed status, a null body or any parse exception leads to
                // showError.
                if (response != null) {
                    if (response.isSuccessful() && str != null) {
                        // A first-page load replaces the list and resets the paging gate so
                        // scrolling can request page two.
                        tempArray.clear();
                        lastItemPosition = 0;

                        // The body must be a JSON object; it is parsed, turned back into a string,
                        // then mapped by Gson into a ClientService.Appointments that replaces
                        // detail.
                        JSONObject jsonObject = new JSONObject(String.valueOf(str));
                        Gson gson = new GsonBuilder().create();
                        detail = gson.fromJson(jsonObject.toString(), new TypeToken<ClientService.Appointments>() {
                        }.getType());

                        // An empty first page shows the empty-list text instead of converting
                        // rows.
                        if (!detail.items.isEmpty()) {
                            txtEmptyList.setVisibility(View.GONE);
                            initArrayAllAppointments();
                        } else txtEmptyList.setVisibility(View.VISIBLE);

                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else showError();
                } else showError();
            } catch (Exception e) {
                showError();
            }
            // Runs on every path, so the refresh spinner always stops.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Fetches the next page with the same endpoint plus a startId query holding the last loaded
     * rowId; it never clears the list.
     */
    private class LoadMoreListForClient extends AsyncTask {
        String rowId;
        HttpBase httpBase;
        okhttp3.Request request;
        okhttp3.Response response;

        public LoadMoreListForClient(String rowId) {
            this.rowId = rowId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                // URL example: client 7 and rowId "abc" give apiListForClient + "7?startId=abc".
                request = new okhttp3.Request.Builder().url(httpBase.apiListForClient + clientId + "?startId=" + rowId).get().build();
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
        protected void onPostExecute(Object str) {
            super.onPostExecute(str);
            try {
                // On success detail is replaced by the new page, so hasMore and the next cursor
                // come from it, and its rows are appended.
                if (response != null && response.isSuccessful() && str != null) {

                    JSONObject jsonObject = new JSONObject(String.valueOf(str));
                    Gson gson = new GsonBuilder().create();
                    detail = gson.fromJson(jsonObject.toString(), new TypeToken<ClientService.Appointments>() {
                    }.getType());
                    initArrayAllAppointments();
                } else lastItemPosition = 0;
            } catch (Exception e) {
                lastItemPosition = 0;
            }
        }
    }
}
