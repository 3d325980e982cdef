/*
 * Shows one category's blog posts in a pull-to-refresh list, with an empty state, a full-screen
 * error and an error dialog. Setup runs once per fragment instance in onCreateView: findView, then
 * initValue, then initList. The first page comes either from the "allBlogs" arguments (category
 * -1) or from a GetBlogListAsync task handed to the shared tabs list. Later reloads go through
 * getBlogList, and further pages are appended by LoadMoreBlogAsync when the scroll nears the end.
 * The two tasks share the items list, the adapter's hasMore flag and the loading flag, and only
 * ever touch views from their main-thread callbacks.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Adapter.BlogAdapter;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.example.m3000j.chitvabiz.galritro_Model.BlogModel;
import com.example.m3000j.chitvabiz.galritro_Model.Tab;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Blog extends Fragment implements View.OnClickListener {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayout Error, blogEmpty;
    CardView tryAgain;
    BlogAdapter adapter;
    /**
     * Backing list for the adapter. A full reload replaces its contents and a load-more appends to
     * it, and the adapter is notified after each change.
     */
    ArrayList<BlogModel> items = new ArrayList<>();
    int categoryId;
    /**
     * Updated on every scroll callback and read within that same callback.
     */
    int firstPosition = 0, lastPosition = 0;
    /**
     * Set before a LoadMoreBlogAsync starts and cleared in its onPostExecute whatever the outcome,
     * so at most one load-more runs at a time.
     */
    boolean loading = false;
    TextView txtScrollUp;
    View view;

    /**
     * Used when the system recreates the fragment; categoryId is then restored in onCreateView,
     * and tabs stays null.
     */
    public Blog() {
    }

    ArrayList<Tab> tabs;
    int position;

    /**
     * Holds the category id, the shared tab list and this tab's index. A fragment recreated
     * through the no-arg constructor gets its categoryId back from its saved state, and tabs null.
     */
    @SuppressLint("ValidFragment")
    public Blog(int id, ArrayList<Tab> tabs, int position) {
        this.categoryId = id;
        this.tabs = tabs;
        this.position = position;

    }

    /**
     * Requires view to be inflated already; every later setup step dereferences these fields.
     */
    void findView() {

        blogEmpty = (LinearLayout) view.findViewById(R.id.blog_empty);
        Error = (LinearLayout) view.findViewById(R.id.Error);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.blog_listView);
        txtScrollUp = (TextView) view.findViewById(R.id.txtScrollUp);


    }

    /**
     * Must run before initList, because the adapter is built from whatever items holds once the
     * arguments are read.
     */
    private void initValue() {
        if (getArguments() != null) {
            items = getArguments().getParcelableArrayList("allBlogs");
        }

        txtScrollUp.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.themeGreenDark);
        swipeRefreshLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBlogList();

            }
        });
    }

    /**
     * The layout manager is final so the scroll listener can query the visible positions on each
     * scroll event.
     */
    private void initList() {
        adapter = new BlogAdapter(getActivity(), items);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Seeds the load-more flag for items that came in through the arguments; later server
        // responses overwrite it.
        if (getArguments() != null)
            adapter.hasMore = getArguments().getBoolean("hasMore");

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastPosition = layoutManager.findLastVisibleItemPosition();
                firstPosition = layoutManager.findFirstVisibleItemPosition();

                // A positive dy means the list is moving toward its end, so this branch handles
                // both the scroll-up button and the load-more trigger.
                if (dy > 0) { // bala raft
                    // The visibility check keeps the slide animation from replaying on every
                    // scroll event while the button is already shown.
                    if (firstPosition > 5 && txtScrollUp.getVisibility() == View.GONE) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                        txtScrollUp.setAnimation(anim);
                        txtScrollUp.setVisibility(View.VISIBLE);
                    }
                    // Starts loading ahead of the end: with 20 items, 20 - 5 = 15, so the request
                    // fires once the last visible index reaches 16.
                    if (lastPosition > items.size() - 5) {
                        if (adapter.hasMore && !loading) {
                            loading = true;
                            new LoadMoreBlogAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

                        }
                    }
                }
//                   پایین رفت
                else {

                    // Hides the button again once the first visible row is back under index 5.
                    if (firstPosition < 5 && txtScrollUp.getVisibility() == View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                        txtScrollUp.setAnimation(anim);
                        txtScrollUp.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Returning the cached view when the fragment's view is recreated keeps the list, its
        // listeners and the tab registration from being set up twice.
        if (view == null) {
            // Takes precedence over the constructor value, because only the saved state survives
            // recreation.
            if (savedInstanceState != null) categoryId = savedInstanceState.getInt("categoryId");
            view = inflater.inflate(R.layout.blog, container, false);
            findView();
            initValue();
            initList();
            // A category id of -1 means the items came in through the arguments and no request is
            // made here. Any other id registers a GetBlogListAsync in the shared tabs list under
            // this tab's position instead of running it now; a page the system recreated has no
            // tabs list, and loads on pull-to-refresh.
            if (categoryId == -1) {

                if (items.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    blogEmpty.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    blogEmpty.setVisibility(View.GONE);
                }
            } else if (tabs != null) {
                Tab t1 = new Tab();

                t1.ref = new GetBlogListAsync();
                t1.index = position;
                tabs.add(t1);
            }
        }
        return view;
    }

    /**
     * Only categoryId is kept; items are not saved.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("categoryId", categoryId);
    }

    /**
     * Waits 400 ms and then checks connectivity. When offline, hideError first shows the refresh
     * spinner, and the error appears one second later.
     */
    private void getBlogList() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay, and getResources would
                // then fail.
                if (getActivity() == null)
                    return;
                if (Connectivity.isConnected(getActivity())) {
                    new GetBlogListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

                } else {
                    hideError();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null)
                                return;
                            showError(getResources().getString(R.string.offline_error));
                        }
                    }, 1000);
                }
            }
        }, 400);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtScrollUp:
                // Jumps close to the top first, so the smooth scroll only animates a short
                // distance: with 30 items it jumps to row 10 and then animates to 0, and with 20
                // or fewer it starts from row 5.
                recyclerView.scrollToPosition((items.size() > 20) ? 10 : 5);
                recyclerView.smoothScrollToPosition(0);
                break;
            case R.id.tryAgain:
                getBlogList();
                break;
        }
    }

    /**
     * Also disables the swipe gesture, so the tryAgain card is the only way to retry from this
     * state.
     */
    private void showFullScreenError() {
        blogEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * An empty list gets the full-screen error. Otherwise the loaded posts stay visible and a
     * dialog reports the failure.
     */
    private void showError(String toString) {
        if (items.isEmpty()) {
            showFullScreenError();
        } else {
            showErrorDialog(toString);
        }
    }

    /**
     * Shows the list with the spinner running and turns the swipe gesture back on after
     * showFullScreenError turned it off.
     */
    private void hideError() {
        blogEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setEnabled(true);
    }

    private void showErrorDialog(String err) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the delete-item dialog layout, setting new text for the icon, the message and
        // both buttons.
        dialog.setContentView(R.layout.dialog_delete_item);

        RelativeLayout cancelLayout = (RelativeLayout) dialog.findViewById(R.id.cancelbut);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView icon = (TextView) dialog.findViewById(R.id.icon);
        TextView titr_Paeein = (TextView) dialog.findViewById(R.id.titr_Paeein);

        icon.setTypeface(Operations.styley);
        titr_Paeein.setTypeface(Operations.sans);
        ok.setTypeface(Operations.sans_medium);
        cancel.setTypeface(Operations.sans_medium);

        icon.setText(getResources().getString(R.string.icon_error_connection));
        icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._40sdp));

        titr_Paeein.setText(err);
        ok.setText(getResources().getString(R.string.try_again));
        cancel.setText(getResources().getString(R.string.cancel));

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Dismisses before retrying, so the new attempt can open a fresh dialog if it
                // fails again.
                getBlogList();
            }
        });
        // Only the cancel area or the retry button can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        // Stops the spinner that hideError started for the attempt that failed.
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Fetches the first page for categoryId, passing -1 as the first argument where
     * LoadMoreBlogAsync passes the last item's id. A failure shows an error through showError.
     */
    private class GetBlogListAsync extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetBlogList(-1, categoryId))
                        .get()
                        .build();
                // Shows the list and the spinner before the request runs. It sits inside the try,
                // so an exception while building the request skips it.
                hideError();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();

            } catch (Exception ignored) {
            }
            // Null covers both a non-success status and an exception. onPostExecute tells the two
            // apart only by whether response was set.
            return null;
        }

        @Override
        protected void onPostExecute(Object resObj) {
            super.onPostExecute(resObj);
            try {
                if (null != response) {
                    if (response.isSuccessful() && null != resObj) {
                        JSONObject jData = new JSONObject(String.valueOf(resObj));

                        // Clearing here makes a successful reload replace the old posts rather
                        // than add to them.
                        items.clear();
                        adapter.hasMore = jData.getBoolean("hasMore");

                        GsonBuilder builder = new GsonBuilder();
                        // With this setting Gson fills only fields marked @Expose in BlogModel.
                        builder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = builder.create();

                        items.addAll((ArrayList<BlogModel>)
                                gson.fromJson(jData.getJSONArray("items").toString(),
                                        new TypeToken<ArrayList<BlogModel>>() {
                                        }.getType()));

                        adapter.notifyDataSetChanged();

                        if (items.isEmpty()) {
                            blogEmpty.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            blogEmpty.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showError(getResources().getString(R.string.connection_error));
                    }
                } else {
                    showError(getResources().getString(R.string.connection_error));
                }
            } catch (Exception ignored) {
                showError(getResources().getString(R.string.connection_error));
            }
            // Runs after every outcome, so the spinner never keeps spinning past a finished
            // request.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Appends the next page after the last loaded post. Any failure here is silent: no error view
     * or dialog is shown, and scrolling again can retry.
     */
    private class LoadMoreBlogAsync extends AsyncTask {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                // Paging uses the id of the last item in items, so this relies on items still
                // holding the posts already shown.
                request = new Request.Builder()
                        .url(httpBase.apiGetBlogList(items.get(items.size() - 1).id, categoryId))
                        .get()
                        .build();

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
        protected void onPostExecute(Object resStr) {
            super.onPostExecute(resStr);
            try {
                if (null != response) {
                    if (response.isSuccessful() && null != resStr) {

                        JSONObject jData = new JSONObject(String.valueOf(resStr));
                        // A false value stops the scroll listener from starting further load-more
                        // requests.
                        adapter.hasMore = jData.getBoolean("hasMore");

                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = builder.create();

                        items.addAll((ArrayList<BlogModel>)
                                gson.fromJson(jData.getJSONArray("items").toString(),
                                        new TypeToken<ArrayList<BlogModel>>() {
                                        }.getType()));

                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception ignored) {
            }
            // Cleared outside the try so that a failed or unparsable response still allows the
            // next load-more attempt.
            loading = false;
        }
    }
}
