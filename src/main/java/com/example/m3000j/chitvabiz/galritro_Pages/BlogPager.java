/*
 * Shows blog posts grouped by category as swipeable tabs, loading the data from the server in two
 * chained requests. onCreateView inflates the layout once, styles the tab strip and calls
 * getBlogPagerInfo. That method starts GetBlogPagerAsync, which fills the category list and then
 * starts GetBlogListAsync. GetBlogListAsync fetches the full post list and then builds the pager
 * adapter. The fields items, allBlogs, hasMore and tabs are shared state: the adapter reads them
 * to create one Blog fragment per category, and the page-change listener uses tabs to refresh a
 * page. showError and hideError switch between the loading panel and the error panel, and tryAgain
 * restarts the whole load.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.chitva_GUI.ViewPager.PagerSlidingTabStrip;
import com.example.m3000j.chitvabiz.galritro_Model.BlogModel;
import com.example.m3000j.chitvabiz.galritro_Model.Category;
import com.example.m3000j.chitvabiz.galritro_Model.Tab;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BlogPager extends Fragment implements View.OnClickListener {

    /**
     * Cached across onCreateView calls, so the view is inflated and the network load runs only on
     * the first call; later calls return the same view with its data.
     */
    View rootView;
    public BlogViewPagerAdapter adapter;
    LinearLayout loadingProgress, Error, mTabsLinearLayout;

    ViewPager viewPager;
    PagerSlidingTabStrip pagerSlidingTabStrip;
    CardView tryAgain;
    /**
     * Categories in the order the tabs appear. The adapter keeps this same list object rather than
     * a copy, so changing it also changes the adapter's pages.
     */
    List<Category> items = new ArrayList<>();

    /**
     * All posts from GetBlogListAsync. Only the page for category id -1 receives them, through its
     * arguments.
     */
    ArrayList<BlogModel> allBlogs = new ArrayList<>();
    /**
     * Shared with every Blog fragment through its constructor. The page-change listener looks up
     * entries here by index and runs their ref task. The list is cleared on each successful
     * category load.
     */
    ArrayList<Tab> tabs = new ArrayList<>();

    @SuppressLint("ValidFragment")
    public BlogPager() {
    }


    private void findViews() {
        pagerSlidingTabStrip = rootView.findViewById(R.id.slidingTabStrip_1);
        viewPager = rootView.findViewById(R.id.viewPager_1);
        loadingProgress = rootView.findViewById(R.id.LoadingProgress);
        Error = rootView.findViewById(R.id.Error);
        tryAgain = rootView.findViewById(R.id.tryAgain);
    }

    private void initValue() {
        // Bound to the main looper, so the delayed hiding of the loading panel in GetBlogListAsync
        // runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        tryAgain.setOnClickListener(this);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * refRunnable holds the pending page refresh so that a newer page selection can cancel it.
     */
    Handler handler = new Handler();
    Runnable refRunnable;
    private void initPagerSlidingTabStrip() {
        // The strip's first child holds one view per tab. Later code casts each child to TextView
        // to restyle the selected tab, so it relies on that layout.
        mTabsLinearLayout = (LinearLayout) pagerSlidingTabStrip.getChildAt(0);

        pagerSlidingTabStrip
                .setIndicatorColor(getResources().getColor(R.color.themeGreenDark));
        pagerSlidingTabStrip
                .setDividerColor(getResources().getColor(R.color.transparent));
        pagerSlidingTabStrip.setTypeface(Operations.sans_light, 0);
        pagerSlidingTabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen._13sdp));
        pagerSlidingTabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen._2sdp));
        pagerSlidingTabStrip.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen._2sdp));
        pagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.black));

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A rootView that is already set skips all setup, which prevents a second inflate and a
        // second network load when the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.blog_pager, container, false);

            findViews();
            initValue();
            initPagerSlidingTabStrip();
            getBlogPagerInfo();
        }
        return rootView;
    }

    /**
     * Waits 400 ms, then checks connectivity. When offline, the loading panel shows for 1 s before
     * the error panel appears, so a tap on retry still shows visible activity.
     */
    private void getBlogPagerInfo() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Connectivity.isConnected(getActivity())) {
                    new GetBlogPagerAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    hideError();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tryAgain:
                getBlogPagerInfo();
                break;
        }
    }

    boolean hasMore =false;
    private Handler mHandler;

    /**
     * Fetches the category list. onPreExecute builds the request and shows the loading panel.
     * doInBackground returns the body text, or null on failure or a non-2xx status. onPostExecute
     * parses the result on the UI thread and chains the post-list request.
     */
    private class GetBlogPagerAsync extends AsyncTask {
        Response response;
        HttpBase httpBase;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetBlogCategories).get().build();
                hideError();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Stored in a field so onPostExecute can test it. If it is still null, the call
                // threw before any response arrived.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (response != null) {
                    if (response.isSuccessful() && aVoid != null) {
                        JSONObject object = new JSONObject(String.valueOf(aVoid));
                        tabs.clear();
                        // If "items" is absent or null, the old categories stay and no listener is
                        // set, but the post list is still requested below.
                        if (!object.isNull("items")) {
                            items.clear();
                            JSONArray array = object.getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                // Inserting at index 0 reverses the server order. For example,
                                // server categories [A, B, C] become [C, B, A]; adding the id -1
                                // category then gives [C, B, A, id -1].
                                items.add(0, new Category(array.getJSONObject(i)));
                            }
                            // Category id -1 is the "all" tab, placed last
                            items.add(new Category(-1, "همه"));

                            final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(final int position) {
                                    // Resets every tab to the light typeface, then marks only the
                                    // selected tab with the medium typeface.
                                    pagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.black));
                                    pagerSlidingTabStrip.setTypeface(Operations.sans_light, 0);

                                    TextView viewPagerText = (TextView) mTabsLinearLayout.getChildAt(position);
                                    viewPagerText.setTextColor(getResources().getColor(R.color.black));
                                    viewPagerText.setTypeface(Operations.sans_medium);

                                    // Cancels the refresh still waiting from an earlier selection.
                                    // If a user swipes from page 2 to page 3 within 1 s, only page
                                    // 3's refresh runs.
                                    if (refRunnable != null) {
                                        handler.removeCallbacks(refRunnable);
                                    }
                                    refRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs the ref task of each tabs entry whose index
                                            // equals the selected position. Exceptions from
                                            // executing are ignored, for example when that
                                            // AsyncTask instance has already run.
                                            for (int i = 0; i < tabs.size(); i++) {
                                                if (position == tabs.get(i).index) {
                                                    try {

                                                        tabs.get(i).ref.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                                                    } catch (Exception ignored) {
                                                    }

                                                }
                                            }
                                        }
                                    };
                                    handler.postDelayed(refRunnable, 1000);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            };

                            pagerSlidingTabStrip.setOnPageChangeListener(onPageChangeListener);
                        }

                        // Requested after any successful category response, whether or not "items"
                        // was present.
                        new GetBlogListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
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
     * Fetches all posts using the URL from apiGetBlogList(-1, -1). On success it builds the
     * adapter from items and attaches it to the pager and strip. A failure at any step, including
     * a missing "hasMore" or "items" key, ends in showError.
     */
    private class GetBlogListAsync extends AsyncTask {
        Response response;
        HttpBase httpBase;
        Request request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                httpBase = new HttpBase();
                request = new Request.Builder().url(httpBase.apiGetBlogList(-1, -1)).get().build();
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
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (response != null) {
                    if (response.isSuccessful() && aVoid != null) {
                        JSONObject object = new JSONObject(String.valueOf(aVoid));
                        allBlogs.clear();
                        hasMore = object.getBoolean("hasMore");
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // With this setting, Gson fills only the BlogModel fields marked @Expose
                        // and leaves the rest at their defaults.
                        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = gsonBuilder.create();
                        Type getType = new TypeToken<ArrayList<BlogModel>>() {
                        }.getType();
                        allBlogs.addAll((Collection<? extends BlogModel>) gson.fromJson(object.getJSONArray("items").toString(), getType));


                        // A new adapter is made on each load. It holds a reference to items, so it
                        // must be created after the category list is complete.
                        adapter = new BlogViewPagerAdapter(getChildFragmentManager(), items);

                        viewPager.setAdapter(adapter);
                        pagerSlidingTabStrip.setViewPager(viewPager);
                        // Opens on the last page, which is the id -1 category appended after the
                        // reversed server categories.
                        viewPager.setCurrentItem(items.size() - 1);
                        // A limit equal to the page count keeps every page alive. With 4
                        // categories, no Blog fragment is destroyed while swiping.
                        viewPager.setOffscreenPageLimit(items.size());
                        // The initial page is styled as selected by hand, matching what
                        // onPageSelected does for later selections.
                        TextView viewPagerText = (TextView) mTabsLinearLayout.getChildAt(mTabsLinearLayout.getChildCount() - 1);
                        viewPagerText.setTextColor(getResources().getColor(R.color.black));
                        viewPagerText.setTypeface(Operations.sans_medium);

                        for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
                            ((TextView) mTabsLinearLayout.getChildAt(i)).setGravity(Gravity.BOTTOM);
                            ((TextView) mTabsLinearLayout.getChildAt(i)).setPadding((int) getResources().getDimension(R.dimen._20sdp), (int) getResources().getDimension(R.dimen._3sdp), (int) getResources().getDimension(R.dimen._20sdp), (int) getResources().getDimension(R.dimen._3sdp));
                        }

                        // Hides both panels after 500 ms on the main looper, once the pager has
                        // been populated.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingProgress.setVisibility(View.GONE);
                                Error.setVisibility(View.GONE);
                            }
                        }, 500);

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
     * Used for every failure path: the spinner is hidden and the retry panel is shown.
     */
    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the spinner and hides the retry panel while a load is in progress or about to start.
     */
    private void hideError() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }


    /**
     * Creates one Blog fragment per entry in categoryList. Pages are built on demand from the
     * current shared state.
     */
    private class BlogViewPagerAdapter extends FragmentStatePagerAdapter {

        List<Category> categoryList;

        public BlogViewPagerAdapter(FragmentManager fm, List<Category> items) {
            super(fm);
            this.categoryList = items;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            return categoryList.get(position).getName();

        }

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public Fragment getItem(final int position) {
            // Every page gets the category id, the shared tabs list and its own position. It can
            // use the position to register itself in tabs for later refreshes.
            Blog blog = new Blog(categoryList.get(position).getId(),tabs,position);
            // Only the page with category id -1 receives the preloaded posts and hasMore; other
            // pages get no arguments.
            if (categoryList.get(position).getId() == -1) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hasMore", hasMore);
                bundle.putParcelableArrayList("allBlogs", allBlogs);
                blog.setArguments(bundle);
            }
            return blog;
        }


        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed, so all pages
            // are recreated after a data-set change.
            return POSITION_NONE;
        }
    }
}
