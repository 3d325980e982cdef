/*
 * Shows a scrollable list of flyer items fetched from a server, each with a title and an image,
 * and opens a customize-and-share screen for the one tapped. Creating the view wires up the
 * widgets, then getData shows a loading panel and, if the device is connected, starts a background
 * request half a second later. The response JSON becomes ModelShare objects held in arrayList, the
 * one list the adapter reads. The loading and error panels are then hidden. Any failure shows the
 * error panel, whose retry button runs getData again.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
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
import org.json.JSONObject;

public class SharePhotosFlayer extends Fragment implements View.OnClickListener {
    View view;
    TextView back;
    RecyclerView recycler;
    ArrayList<ModelShare> arrayList;
    Adapter adapter;
    LinearLayout loadingProgress;
    LinearLayout Error;
    CardView tryAgain;
    /**
     * Parent passed to onCreateView, kept so that a tapped row can add the next fragment into the
     * same container.
     */
    ViewGroup container;

    /**
     * Must run after view is inflated, since every lookup goes through it; initValue then uses the
     * back and tryAgain widgets found here.
     */
    private void findView() {
        back = (TextView) view.findViewById(R.id.back);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        loadingProgress = (LinearLayout) view.findViewById(R.id.LoadingProgress);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        Error = (LinearLayout) view.findViewById(R.id.Error);
    }

    private void initValue() {
        arrayList = new ArrayList<>();
        back.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
    }

    private void initRecycler(){
        adapter = new Adapter();
        recycler.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        view = inflater.inflate(R.layout.share_photoes, container, false);
        findView();
        initValue();
        initRecycler();
        // Runs last because its callbacks touch the adapter and the panels set up by the calls
        // above.
        getData();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                Operations.onBackPressedFragment(SharePhotosFlayer.this);
                break;
            case R.id.tryAgain:
                getData();
                break;
        }
    }

    private void showLoading(){
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    private void showError(){
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }
    /**
     * Each call, including one from the retry button, starts its own request. The 500 ms delay
     * keeps the loading panel on screen before the network call starts. With no connection the
     * error panel shows at once and nothing is requested.
     */
    private void getData(){
        showLoading();
        //Check Internet Connected
        if (Connectivity.isConnected(getActivity()))
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The thread pool executor lets this task run alongside other AsyncTasks
                    // instead of queuing behind them on the default serial executor.
                    new ListFlayer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
                }
            },500);
        else
            showError();

    }

    private class Adapter extends RecyclerView.Adapter<Adapter.MyHolder> {

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_share_photoes, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
            // Reads the field at bind time, so a list replaced in onPostExecute is picked up once
            // notifyDataSetChanged runs.
            final ModelShare temp = arrayList.get(position);
            holder.text.setText(temp.title);
            // Resets to progress shown and image hidden, because a recycled holder may still show
            // the bitmap of the row it held before.
            holder.proLoadImage.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            // skipMemoryCache makes each bind load from the disk cache or the network rather than
            // from Glide's in-memory cache.
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH);

            // Cancels the request this holder started for an earlier row, so that bitmap cannot
            // arrive late into this row.
            GlideApp.with(holder.image).clear(holder.target);
            // The target is stored on the holder so the next bind of this holder can clear it.
            holder.target = GlideApp.with(holder.image)
                    .asBitmap()
                    .load(temp.imageUrl)
                    .apply(requestOptions)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            holder.image.setImageBitmap(resource);
                            holder.image.setVisibility(View.VISIBLE);
                            holder.proLoadImage.setVisibility(View.GONE);
                        }
                    });
            holder.relRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    // Only the item id is handed on, under the key "id", to the next fragment.
                    b.putInt("id", temp.id);
                    Operations.addFragment(SharePhotosFlayer.this, new CustomizeAndShare(), container, Operations.CustomizeAndShare, b);
                }
            });

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            RelativeLayout relRoot;
            ImageView image ;
            ProgressBar proLoadImage ;
            TextView text ;
            CustomTarget<Bitmap> target;

            public MyHolder(@NonNull View itemView) {
                super(itemView);

                relRoot = (RelativeLayout) itemView.findViewById(R.id.relRoot);
                image = (ImageView) itemView.findViewById(R.id.image);
                proLoadImage = (ProgressBar) itemView.findViewById(R.id.proLoadImage);
                text = (TextView) itemView.findViewById(R.id.text);

            }
        }
    }
    private class ModelShare {
        @Expose
        private int id ;
        @Expose
        private String title ;
        @Expose
        private String imageUrl ;
    }
    /**
     * Raw AsyncTask whose result is the response body as a String passed through Object, or null
     * when the call failed.
     */
    private class ListFlayer extends AsyncTask{
        HttpBase httpBase;
        Request request;
        Response response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            httpBase = new HttpBase();
            // Built in onPreExecute, before doInBackground reads httpBase and request.
            request = new Request.Builder().url(httpBase.apiFlayerList).get().build();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Any exception is swallowed and null is returned; if the call itself threw,
                // response is never assigned.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e) {}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                // A non-success status or a null result shows the error. If response was never
                // assigned, the call to isSuccessful throws and the catch below shows the error as
                // well.
                if (response.isSuccessful() && o!=null){
                    arrayList.clear();
                    JSONObject jsonObject = new JSONObject(o.toString());
                    // Expects an object such as {"items":[{"id":3,"title":"A","imageUrl":"..."}]}.
                    // A missing "items" key or malformed JSON throws and ends in showError.
                    JSONArray jsonArray = jsonObject.getJSONArray("items");

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBuilder.create();

                    // Replaces the list object instead of filling the cleared one. This works only
                    // because the adapter reads the arrayList field on each call, not a copy it
                    // kept.
                    arrayList = gson.fromJson(jsonArray.toString(),new TypeToken<ArrayList<ModelShare>>(){}.getType());
                    adapter.notifyDataSetChanged();
                    loadingProgress.setVisibility(View.GONE);
                    Error.setVisibility(View.GONE);
                }
                else
                    showError();
            } catch (Exception e) {
                showError();
            }
        }
    }
}
