/*
 * Shows an overall rating and a paged list of reviews, both fetched as JSON over HTTP.
 * onCreateView binds the views, wires the listeners and builds the RecyclerView, then
 * getReviewList starts the first fetch through GetReviewListAsync. That task replaces the shared
 * reviews list, sets hasMore and animates the score. Scrolling near the end starts
 * LoadMoreReviewListAsync, which appends the page requested with the last held review's id. The
 * adapter reads the same reviews list and hasMore flag to draw one row per review plus a trailing
 * footer, and network or parse failures on the first page go to showError.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.SimpleRatingBar.BaseRatingBar;
import com.example.m3000j.chitvabiz.chitva_GUI.SimpleRatingBar.ScaleRatingBar;
import com.example.m3000j.chitvabiz.galritro_Model.Review;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back, retry and scroll-up views, and listens for rating changes so the
 * rating text follows the bar while showScore animates it.
 */
public class ReviewsAndRatings extends Fragment implements View.OnClickListener, BaseRatingBar.OnRatingChangeListener {
    View view;
    TextView title, back, ratingText, numberClients;
    ScaleRatingBar ratingBar;
    private RecyclerView ReviewList;
    private RecyclerView.Adapter reviewAdapter;
    /**
     * Reposts the showScore stepping runnable every 500 ms until the whole-star count is reached.
     */
    Handler handler = new Handler();
    LinearLayout loadingProgress;
    LinearLayout Error;
    CardView tryAgain;
    TextView txtScrollUp;
    /**
     * Review list shared with the adapter. The first-page load replaces it, load-more appends to
     * it, and showError clears it; each task changes it only in onPostExecute, on the UI thread.
     */
    private ArrayList<Review> reviews = new ArrayList<Review>();
    /**
     * True when the last response reported more pages. It gates load-more and chooses the footer
     * type: the loading spinner or the empty view.
     */
    boolean hasMore = false;
    /**
     * Adapter positions visible at the last scroll event. The footer at index reviews.size() can
     * be the last visible one.
     */
    int lastPosition = 0, firstPosition = 0;
    /**
     * List size recorded when a load-more starts; the scroll check needs lastPosition past it, so
     * one page starts only one request. A fresh load or a failed load-more resets it to 0 so
     * fetching can run again.
     */
    int lastItemPosition = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reviews_and_ratings, container, false);
        findView();
        initValue();
        initReviewList();
        getReviewList();
        return view;
    }

    private void findView() {
        title = (TextView) view.findViewById(R.id.title);
        back = (TextView) view.findViewById(R.id.back);
        ratingText = (TextView) view.findViewById(R.id.rating);
        numberClients = (TextView) view.findViewById(R.id.number_clients);
        ratingBar = (ScaleRatingBar) view.findViewById(R.id.ratingBar);
        ReviewList = (RecyclerView) view.findViewById(R.id._rc_Reviews);
        loadingProgress = (LinearLayout) view.findViewById(R.id.LoadingProgress);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        Error = (LinearLayout) view.findViewById(R.id.Error);
        txtScrollUp = (TextView) view.findViewById(R.id.txtScrollUp);
    }

    private void initValue() {
        title.setTypeface(Operations.sans_medium);
        back.setTypeface(Operations.styley);
        ratingText.setTypeface(Operations.sans_medium);
        numberClients.setTypeface(Operations.sans);

        back.setOnClickListener(this);
        ratingBar.setOnRatingChangeListener(this);
        tryAgain.setOnClickListener(this);
        txtScrollUp.setOnClickListener(this);
    }

    private void initReviewList() {
        reviewAdapter = new ReviewAdapter();
        // The scroll listener below closes over this manager to read the visible positions.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ReviewList.setLayoutManager(layoutManager);
        ReviewList.setAdapter(reviewAdapter);
        ReviewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                lastPosition = layoutManager.findLastVisibleItemPosition();
                firstPosition = layoutManager.findFirstVisibleItemPosition();

                // A positive dy means the user is scrolling toward later items. Only then can the
                // scroll-up button appear or a new page load.
                if (dy > 0) {
                    // Shows the scroll-up button once the first visible item is past index 5. The
                    // GONE check keeps the slide animation from replaying on every scroll event.
                    if (firstPosition > 5) {
                        if (txtScrollUp.getVisibility() == View.GONE) {
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                            txtScrollUp.setAnimation(animation);
                            txtScrollUp.setVisibility(View.VISIBLE);
                        }
                    }

                    // near the end of the list: fetch the next page once per page
                    if (lastPosition > (reviews.size() - 5) && hasMore && lastPosition > lastItemPosition) {
                        // Example: with 20 reviews, a last visible position of 16 passes 16 > 15
                        // and 16 > 0, so a fetch starts and this becomes 20. Positions 17 to 19
                        // then fail the third test, and once 20 more reviews arrive the next fetch
                        // needs a position above 35.
                        lastItemPosition = reviews.size();
                        new LoadMoreReviewListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    }
                } else {
                    // Scrolling back toward the top with the first visible index below 5 slides
                    // the button out. An event with dy of 0 also lands in this branch.
                    if (firstPosition < 5) {
                        if (txtScrollUp.getVisibility() == View.VISIBLE) {
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                            txtScrollUp.setAnimation(animation);
                            txtScrollUp.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Public so the retry button can call it again. After 400 ms it checks the fragment is still
     * attached, then starts GetReviewListAsync, or when offline shows the loading panel for one
     * second before the error panel.
     */
    public void getReviewList() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                if (Connectivity.isConnected(getActivity())) {
                    new GetReviewListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    showLoading();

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
        switch (view.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.tryAgain:
                getReviewList();
                break;
            case R.id.txtScrollUp:
                // Jumps close to the top first, so the smooth scroll animates over only a few
                // rows: a list of more than 20 reviews jumps to 10, a shorter one to 5.
                if (reviews.size() > 20) {
                    ReviewList.scrollToPosition(10);
                } else {
                    ReviewList.scrollToPosition(5);
                }
                ReviewList.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    public void onRatingChange(BaseRatingBar simpleRatingBar, float rating) {
        // Fires on every setRating, including each step of showScore, so the number counts up with
        // the stars; its digits pass through ReplaceNumEnToFa.
        ratingText.setText(Operations.ReplaceNumEnToFa(String.valueOf(rating)));
    }

    /**
     * Steps the bar from 0 up to the whole-star part, one star per 500 ms, then adds the fraction
     * 500 ms later. Example: 3.5 gives count 3, so the ratings go 0, 1, 2, 3, then 3 + 0.5 = 3.5.
     * counter is a one-element array so the anonymous runnable can change it.
     */
    private void showScore(float score) {
        final int count = (int) score;
        final int[] counter = {0};

        Runnable r = new Runnable() {
            @Override
            public void run() {

                ratingBar.setRating(counter[0]);
                if (counter[0] < count)
                    counter[0]++;
                else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            float x = score - count;
                            ratingBar.setRating(ratingBar.getRating() + x);
                        }
                    }, 500);
                    // Removes any pending copy of this runnable and returns without reposting,
                    // which ends the stepping.
                    handler.removeCallbacks(this);
                    return;
                }
                handler.postDelayed(this, 500);
            }
        };

        // The first step runs on a new Handler; later steps are posted through the handler field,
        // whose removeCallbacks then stops them.
        new Handler().post(r);
    }

    /**
     * Loads the first page. onPreExecute builds the request and shows the loading panel,
     * doInBackground runs the blocking call, and onPostExecute parses the result; response is a
     * field so onPostExecute can check its status.
     */
    private class GetReviewListAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            httpBase = new HttpBase();
            // Passes -1 in both slots; load-more differs only by putting the last held review's id
            // in the second.
            request = new Request.Builder()
                    .url(httpBase.apiGetSalonComments(-1, -1))
                    .get()
                    .build();
            showLoading();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Any exception is swallowed here. A null result or a null response makes
                // onPostExecute show the error panel.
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
            // Skips all UI work if the fragment was detached while the request ran, because
            // getResources needs an attached fragment.
            if (getActivity() == null)
                return;

            try {
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        JSONObject obj = new JSONObject(o.toString());

                        // The rates block is optional; when it is absent, the bar and the count
                        // keep their current state.
                        if (!obj.isNull("rates")) {
                            JSONObject rate = obj.getJSONObject("rates");
                            // Converts the double to a float through its string form, then starts
                            // the star animation.
                            showScore(Float.parseFloat(String.valueOf(rate.getDouble("rate"))));
                            int rateCount = rate.getInt("rateCount");

                            // A count of zero shows the no-comments text. Otherwise the count is
                            // inserted into an HTML-formatted string resource.
                            if (rateCount > 0) {
                                numberClients.setText(Html.fromHtml(
                                        String.format(getResources().getString(R.string.customer_comments),
                                                Operations.ReplaceNumEnToFa(String.valueOf(rateCount)))));
                            } else {
                                numberClients.setText(getResources().getString(R.string.there_is_no_comments));
                            }
                        }

                        // Replaces the list rather than appending, so a retry does not duplicate
                        // rows, and resets lastItemPosition for the new list. A missing hasMore
                        // key throws and ends in showError.
                        reviews.clear();
                        lastItemPosition = 0;
                        hasMore = obj.getBoolean("hasMore");
                        if (!obj.isNull("items")) {
                            JSONArray jsonArray = obj.getJSONArray("items");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject review = jsonArray.getJSONObject(i);
                                // Fields whose JSON value is null or absent keep the Review
                                // defaults.
                                Review Item = new Review();

                                if (!review.isNull("id")) {
                                    Item.id = review.getInt("id");
                                }
                                if (!review.isNull("name")) {
                                    Item.name = review.getString("name");
                                }
                                if (!review.isNull("image")) {
                                    Item.imageUrl = review.getString("image");
                                }
                                if (!review.isNull("rate")) {
                                    Item.score = Float.parseFloat(String.valueOf(review.getDouble("rate")));
                                }
                                if (!review.isNull("date")) {
                                    Item.date = review.getString("date");
                                }
                                if (!review.isNull("content")) {
                                    Item.comment = review.getString("content");
                                }
                                if (!review.isNull("entityId")) {
                                    Item.entityId = review.getString("entityId");
                                }

                                reviews.add(Item);
                            }
                        }

                        // Rebinds every row and the footer, whose type now follows hasMore.
                        reviewAdapter.notifyDataSetChanged();

                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (JSONException jsonEx) {
                showError();
            }
        }
    }

    /**
     * Fetches the page after the last held review and appends it. The scroll check starts it only
     * while hasMore is true and a position above 0 is visible, which needs at least one review for
     * reviews.get below. A failure resets lastItemPosition so the next qualifying scroll retries.
     */
    private class LoadMoreReviewListAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            httpBase = new HttpBase();
            request = new Request.Builder()
                    .url(httpBase.apiGetSalonComments(-1, reviews.get(reviews.size() - 1).id))
                    .get()
                    .build();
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
                if (response != null) {
                    if (response.isSuccessful() && o != null) {
                        JSONObject obj = new JSONObject(o.toString());

                        // This page's hasMore decides whether another load-more can start and
                        // which footer is shown.
                        hasMore = obj.getBoolean("hasMore");

                        if (!obj.isNull("items")) {
                            JSONArray jsonArray = obj.getJSONArray("items");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject review = jsonArray.getJSONObject(i);
                                Review Item = new Review();

                                if (!review.isNull("id")) {
                                    Item.id = review.getInt("id");
                                }
                                if (!review.isNull("name")) {
                                    Item.name = review.getString("name");
                                }
                                if (!review.isNull("image")) {
                                    Item.imageUrl = review.getString("image");
                                }
                                if (!review.isNull("rate")) {
                                    Item.score = Float.parseFloat(String.valueOf(review.getDouble("rate")));
                                }
                                if (!review.isNull("date")) {
                                    Item.date = review.getString("date");
                                }
                                if (!review.isNull("content")) {
                                    Item.comment = review.getString("content");
                                }
                                if (!review.isNull("entityId")) {
                                    Item.entityId = review.getString("entityId");
                                }

                                reviews.add(Item);
                            }
                        }

                        // A failed load-more leaves the list and hasMore as they were, so the
                        // footer keeps its current type.
                        reviewAdapter.notifyDataSetChanged();
                    } else lastItemPosition = 0;
                } else lastItemPosition = 0;
            } catch (Exception ex) {
                // Any failure, including a missing hasMore, resets lastItemPosition so scrolling
                // can retry; nothing is shown to the user.
                lastItemPosition = 0;
            }
        }
    }

    /**
     * Draws one row per review plus a footer at index reviews.size(), reading the fragment's
     * reviews and hasMore directly.
     */
    public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ROW = 0;
        private static final int TYPE_LOADING = 1;
        private static final int TYPE_EMPTY = 2;

        @Override
        public int getItemViewType(int position) {
            // The else belongs to the inner if. The footer is TYPE_LOADING while more pages exist
            // and TYPE_EMPTY otherwise, and every other position is a review row.
            if (position == reviews.size()) if (hasMore) return TYPE_LOADING;
            else return TYPE_EMPTY;
            return TYPE_ROW;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = null;
            switch (viewType) {
                case TYPE_ROW:
                    v = LayoutInflater.from(getActivity()).inflate(R.layout.review_item_layout, parent, false);
                    return new MyViewHolder(v);
                case TYPE_LOADING:
                    v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_view, parent, false);
                    return new MyViewHolderLoading(v);
                case TYPE_EMPTY:
                    v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, parent, false);
                    return new MyViewHolderEmpty(v);
            }
            // Not reached for the three types that getItemViewType returns.
            return null;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            CircleImageView imgClient;
            ScaleRatingBar score;
            TextView reviewDate, clientName, txtReview;

            public MyViewHolder(View itemView) {
                super(itemView);
                imgClient = (CircleImageView) itemView.findViewById(R.id._Img_Client);
                score = (ScaleRatingBar) itemView.findViewById(R.id._Barber_Rating);
                reviewDate = (TextView) itemView.findViewById(R.id._Txt_Review_Date);
                clientName = (TextView) itemView.findViewById(R.id._Txt_Client_Name);
                txtReview = (TextView) itemView.findViewById(R.id._Txt_Review);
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

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only review rows need binding; the loading and empty footers are static layouts.
            int ViewType_1 = getItemViewType(position);
            switch (ViewType_1) {
                case TYPE_ROW:
                    final MyViewHolder myViewHolder = (MyViewHolder) holder;
                    // A null or empty name shows the unknown-client string.
                    if (reviews.get(position).name != null && !reviews.get(position).name.equals("")) {
                        myViewHolder.clientName.setText(Operations.ReplaceNumEnToFa(reviews.get(position).name));
                    } else {
                        myViewHolder.clientName.setText(getResources().getString(R.string.unknown));
                    }

                    // Shows the default avatar while the image loads and if loading fails.
                    GlideApp
                            .with(getActivity())
                            .load(reviews.get(position).imageUrl)
                            .error(R.drawable.avatar)
                            .placeholder(R.drawable.avatar)
                            .into(myViewHolder.imgClient);

                    myViewHolder.score.setRating(reviews.get(position).score);
                    // An exception while formatting the date is ignored, and the rest of the row
                    // still binds.
                    try {
                        myViewHolder.reviewDate.setText(Operations.ReplaceNumEnToFa(reviews.get(position).date));
                    } catch (Exception ex) {

                    }

                    myViewHolder.txtReview.setText(Operations.ReplaceNumEnToFa(reviews.get(position).comment));
                    break;

            }
        }

        @Override
        public int getItemCount() {
            // The extra one is the footer, so the count is 1 even with no reviews.
            return reviews.size() + 1;
        }
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * Clears the list and sets hasMore to false, so the adapter keeps only the empty footer and
     * load-more cannot start, then shows the error panel.
     */
    private void showError() {
        reviews.clear();
        reviewAdapter.notifyDataSetChanged();
        hasMore = false;
        Error.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }
}
