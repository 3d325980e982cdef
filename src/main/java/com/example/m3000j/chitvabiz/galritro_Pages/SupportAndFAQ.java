package com.example.m3000j.chitvabiz.galritro_Pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Adapter.FAQAdapter;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.GroupFaq;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SupportAndFAQ extends Fragment implements View.OnClickListener {
  TextView back,notificationNumber;
  LinearLayout callSupport, chatSupport, termsAndConditions,loadingProgress,Error;
  CardView tryAgain;
  RecyclerView mRecyclerView;
  View view;

  ModelSupport modelSupport;
  ViewGroup container;
  Bundle savedInstanceState;

  private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
  private RecyclerView.LayoutManager mLayoutManager;
  private RecyclerView.Adapter mWrappedAdapter;
  private FAQAdapter mAdapter;
  private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

  BroadcastReceiver messageCountReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A broadcast with action "update_message_count" triggers a new count request.
      getMessageCounts();
    }
  };

  private void findView() {
    back = view.findViewById(R.id.back);
    mRecyclerView = view.findViewById(R.id.recyclerView);
    callSupport = view.findViewById(R.id.call_support);
    chatSupport = view.findViewById(R.id.chat_support);
    termsAndConditions = view.findViewById(R.id.terms_and_conditions);
    loadingProgress = view.findViewById(R.id.LoadingProgress);
    Error = view.findViewById(R.id.Error);
    tryAgain = view.findViewById(R.id.tryAgain);
    notificationNumber = view.findViewById(R.id.notification_number);
  }

  private void initValue() {
    modelSupport = new ModelSupport();

    back.setOnClickListener(this);
    callSupport.setOnClickListener(this);
    chatSupport.setOnClickListener(this);
    termsAndConditions.setOnClickListener(this);
    tryAgain.setOnClickListener(this);
  }

  private void initList() {
    // Restores which groups were expanded from the bundle kept in onCreateView; this runs only
    // after a successful load, not during view creation.
    final Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
    mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
    mAdapter = new FAQAdapter(modelSupport.questions,getActivity());
    mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);

    mLayoutManager = new LinearLayoutManager(getActivity());

    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.setAdapter(mWrappedAdapter);
    mRecyclerView.setHasFixedSize(false);

    mRecyclerView.setNestedScrollingEnabled(false);
    mRecyclerView.setItemAnimator(null);


    // setup expand listener
    mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);
    mRecyclerViewExpandableItemManager.setOnGroupExpandListener(new RecyclerViewExpandableItemManager.OnGroupExpandListener() {
      @Override
      public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        // Keeps at most one FAQ group open: expanding a group collapses every other expanded one,
        // checked over all loaded questions.
        for (int i=0; i<modelSupport.questions.size(); i++)
          if (mRecyclerViewExpandableItemManager.isGroupExpanded(i) && i != groupPosition)
            mRecyclerViewExpandableItemManager.collapseGroup(i);
      }
    });
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    this.container = container;
    view = inflater.inflate(R.layout.support_and_faq, container, false);
    // Kept for initList, which runs later, once the async FAQ request completes.
    this.savedInstanceState=savedInstanceState;
    findView();
    initValue();
    getData();
    return view;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.back:
        Operations.onBackPressedFragment(SupportAndFAQ.this);
        break;
      case R.id.call_support:
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is needed.
        Intent Call = new Intent(Intent.ACTION_DIAL);
        Call.setData(Uri.parse("tel:" + modelSupport.supportPhoneNumber));
        startActivity(Call);
        break;
      case R.id.chat_support:
        startActivity(new Intent(getActivity(), Support.class));
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
        break;
      case R.id.terms_and_conditions:
        Operations.LoadWebView(Operations.ConditionsUrl, getActivity());
        break;
      case R.id.tryAgain:
        // Retries the same request and resets the loading and error views.
        getData();
        break;
    }
  }

  private void showError() {
    loadingProgress.setVisibility(View.GONE);
    Error.setVisibility(View.VISIBLE);
  }

  private void showLoading() {
    loadingProgress.setVisibility(View.VISIBLE);
    Error.setVisibility(View.GONE);
  }

  private void getData() {
    // Loading is shown first; the 400 ms delay runs before the connectivity check. When offline,
    // the error appears after another 1000 ms.
    showLoading();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (Connectivity.isConnected(getActivity())) {
          new SupportAndFaqAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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

  private class SupportAndFaqAsync extends AsyncTask {
    Response response;
    Request request;
    HttpBase httpBase;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      try {
        httpBase = new HttpBase();
        request = new Request.Builder()
            .url(httpBase.apiSupportAndFaq)
            .get()
            .build();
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
      // Null means no usable body: a failed call, a non-2xx status or an exception.
      return null;
    }

    @Override
    protected void onPostExecute(Object str) {
      super.onPostExecute(str);
      try {
        // response stays null if building or executing the request threw, so this and the failure
        // branches below all end in the error view.
        if (response!=null){
          if (response.isSuccessful() && str != null) {
            JSONObject jsonObject = new JSONObject(String.valueOf(str));
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            // Replaces the whole model, so the phone number and question list both come from this
            // response; only @Expose fields are read.
            modelSupport = gson.fromJson(jsonObject.toString(), new TypeToken<ModelSupport>() {
            }.getType());
            // The list is built only here, so the adapter always gets the freshly parsed
            // questions.
            initList();
            loadingProgress.setVisibility(View.GONE);
            Error.setVisibility(View.GONE);
          } else {
            showError();
          }
        }else {
          showError();
        }
      } catch (Exception e) {
        showError();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The manager exists only after data has loaded, so nothing is saved before then.
    if (mRecyclerViewExpandableItemManager != null) {
      outState.putParcelable(
          SAVED_STATE_EXPANDABLE_ITEM_MANAGER,
          mRecyclerViewExpandableItemManager.getSavedState());
    }
  }

  private void getMessageCounts(){
    if (Connectivity.isConnected(getActivity())) {
      Thread thread=new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            HttpBase httpBase = new HttpBase();
            Request request = new Request.Builder()
                .url(httpBase.apiGetMessageCount)
                .get()
                .build();
            // Blocking call, so it runs on its own thread. The view update below is posted to the
            // UI thread.
            Response response = httpBase.mClient.newCall(request).execute();
            if (response.isSuccessful()) {
              final JSONObject jsonObject = new JSONObject(String.valueOf(response.body().string()));
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  try {
                    // The badge is shown only for a non-null count above zero. Otherwise it is
                    // hidden.
                    if (!jsonObject.isNull("count")) {
                      if (jsonObject.getInt("count") > 0) {
                        notificationNumber.setText(String.valueOf(jsonObject.getInt("count")));
                        notificationNumber.setVisibility(View.VISIBLE);
                      } else {
                        notificationNumber.setVisibility(View.GONE);
                      }
                    } else {
                      notificationNumber.setVisibility(View.GONE);
                    }
                  } catch (Exception e) {

                  }
                }
              });

            }
          } catch (Exception e) {

          }
        }
      });
      thread.start();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      try {
        getMessageCounts();
        // Registered both here and in onResume, so counts refresh when the fragment is shown again
        // as well as when it resumes.
        getActivity().registerReceiver(messageCountReceiver, new IntentFilter("update_message_count"));
      } catch (Exception e) {

      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      // Throws IllegalArgumentException if the receiver is not registered. That case is caught and
      // ignored.
      getActivity().unregisterReceiver(messageCountReceiver);
    } catch (Exception ignored) {

    }
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      getMessageCounts();
      getActivity().registerReceiver(messageCountReceiver, new IntentFilter("update_message_count"));
    } catch (Exception e) {

    }
  }


  private class ModelSupport{
    @Expose
    private String supportPhoneNumber;
    @Expose
    private ArrayList<GroupFaq> questions=new ArrayList<>();
  }
}
