/*
 * Lists the images fetched for the id passed in the arguments as a square grid and returns the
 * chosen one to the previous page. onCreateView finds the views, reads the id, sets up a grid of 2
 * or 3 columns by screen width and calls getData. getData checks connectivity and, after 500 ms,
 * runs GetImageList, which parses the "items" array into `array` with Gson and refreshes the
 * adapter. Tapping a cell stores its imageUrl in CustomizeAndShare.tempImage and pops this
 * fragment.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBackground extends Fragment implements View.OnClickListener {

    View view;
    ViewGroup container;

    TextView back;
    RecyclerView recyclerView;
    LinearLayout loadingProgress, Error;
    CardView tryAgain;

    /**
     * Replaced with a new list by each successful load; the adapter reads this field on every
     * call, so it sees the new list after notifyDataSetChanged.
     */
    ArrayList<Model> array;
    Adapter adapter;

    /**
     * gridWidth is the side of each square cell in pixels, set in initRecycler.
     */
    int width, gridWidth;

    /**
     * Appended to the image-list URL; stays 0 when no arguments or no "id" key are given.
     */
    int id = 0;

    private void findView() {
        back = view.findViewById(R.id.back);
        recyclerView = view.findViewById(R.id.recyclerView);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        tryAgain = view.findViewById(R.id.tryAgain);
        Error = view.findViewById(R.id.Error);
    }

    private void initValue() {

        if (getArguments() != null) {
            id = getArguments().getInt("id", 0);
        }

        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);

        array = new ArrayList<>();
    }

    private void initRecycler() {

        adapter = new Adapter();

        width = getResources().getDisplayMetrics().widthPixels;
        // Screens narrower than 720 px get 2 columns; for example, 1080 px gives 3 columns and a
        // gridWidth of 360, while 600 px gives 2 columns of 300.
        int columnCount = width < 720 ? 2 : 3;
        gridWidth = width / columnCount;
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.choose_background, container, false);
        findView();
        initValue();
        initRecycler();
        getData();
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
            case R.id.tryAgain:
                getData();
                break;

        }
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    private void showError() {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    /**
     * Connectivity is checked at once: offline goes straight to the error panel, while online
     * waits 500 ms with the spinner showing before the request starts.
     */
    private void getData() {
        showLoading();
        if (Connectivity.isConnected(getActivity())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GetImageList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }, 500);
        } else {
            showError();
        }
    }

    // <-------------------------------------------------------> >>  GetImageList     << --------------------------------------------------------->
    private class GetImageList extends AsyncTask {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            httpBase = new HttpBase();
            request = new Request.Builder()
                    .url(httpBase.apiFlayerImageList + id)
                    .get()
                    .build();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                // A blocking call, run on the thread pool from getData.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {

                // A null response, an error status or a null body all lead to the error panel.
                if (response != null && response.isSuccessful() && result != null) {

                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    // The old list is cleared before the parsed list replaces it.
                    array.clear();

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Only fields marked @Expose are filled; each of Model's three fields carries
                    // it.
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBuilder.create();
                    array = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Model>>() {
                    }.getType());

                    // The whole grid is refreshed because the list was replaced, not edited.
                    adapter.notifyDataSetChanged();

                    loadingProgress.setVisibility(View.GONE);
                    Error.setVisibility(View.GONE);

                } else showError();

            } catch (JSONException e) {
                // A missing "items" key or malformed JSON ends here.
                showError();
            }
        }
    }

    // <-------------------------------------------------------> >>  Adapter     << --------------------------------------------------------->
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_choose_background, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            Model tempModel = array.get(position);

            // Each image is sized to a square of gridWidth before loading, so the columns fill the
            // screen width exactly.
            holder.image.getLayoutParams().width = gridWidth;
            holder.image.getLayoutParams().height = gridWidth;

            // Shows the avatar placeholder while loading and the not_found drawable if the URL
            // fails.
            GlideApp.with(holder.image.getContext())
                    .load(tempModel.imageUrl)
                    .error(getResources().getDrawable(R.drawable.not_found))
                    .placeholder(getResources().getDrawable(R.drawable.avatar_styley))
                    .into(holder.image);

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen URL is passed through CustomizeAndShare's static tempImage field,
                    // and this fragment is then popped.
                    CustomizeAndShare.tempImage = tempModel.imageUrl;
                    Operations.onBackPressedFragment(ChooseBackground.this);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the current list, so it is 0 until the first successful load.
            return array.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            View view;
            ImageView image;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                view = itemView;
                image = view.findViewById(R.id.image);
            }
        }
    }


    // <-------------------------------------------------------> >>  Model     << --------------------------------------------------------->
    private class Model {

        @Expose
        private int id;
        @Expose
        private String imageUrl;
        @Expose
        private String textColor;

    }
}
