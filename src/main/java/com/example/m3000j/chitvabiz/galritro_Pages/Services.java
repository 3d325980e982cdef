/*
 * Shows a two-level list of service groups and their services loaded from the server, and lets the
 * user reorder, edit, add and delete them. onCreateView builds everything once, then
 * getCategoryList runs GetCategoryList, which puts a synthetic "no group" entry at index 0 and
 * chains into GetServiceList, which refills provider's data by category id. Swipe-to-delete
 * callbacks ask for confirmation and then run DeleteGroup or DeleteService, and drag callbacks
 * serialize the new order and PUT it with SendOrderGroup or SendOrderService. The reorder and
 * delete requests block the screen with dialogSendInformation through setEnabledViews(false) and
 * release it when they finish. Under the SignUp activity the fragment swaps toolbars and drives a
 * "next" card that requires at least one service.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Adapter.ServicesAdapter;
import com.example.m3000j.chitvabiz.chitva_GUI.DragSortExpandableRecyclerView.DataProvider;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.ChildService;
import com.example.m3000j.chitvabiz.galritro_Model.GroupService;
import com.example.m3000j.chitvabiz.galritro_Operation.Connectivity.Connectivity;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to three sources: clicks on its own views, item actions reported by ServicesAdapter, and
 * swipe start/finish events, which pause and restore drag initiation.
 */
public class Services extends Fragment implements View.OnClickListener, ServicesAdapter.EventListener,
        RecyclerViewSwipeManager.OnItemSwipeEventListener
{

    private TextView add, back, title;
    private TextView newService;
    private TextView newCategory;
    /**
     * Parent passed to onCreateView; it is the source the blur overlay renders and the container
     * the editor fragments are added into.
     */
    ViewGroup container;
    private BlurView blurView;
    private LinearLayout linearAdd;

    private LinearLayout lnrToolbar;

    /**
     * Cached root view; onCreateView returns it unchanged once set, so setup and the first load
     * run only once per fragment instance.
     */
    private View view;
    private LinearLayout lnrAddService;
    private LinearLayout lnrAddCategory;
    private LinearLayout linear;
    /**
     * Bundle key shared by onSaveInstanceState, which writes the expandable manager's state, and
     * initRecyclerView, which reads it back.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

    /**
     * The unwrapped ServicesAdapter; data-change notifications go to it, while the RecyclerView
     * itself holds mWrappedAdapter.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.LayoutManager mLayoutManager;

    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    /**
     * List of groups, each with its childServiceList, shared with the adapter; the load, delete
     * and drag code reads and mutates it.
     */
    private DataProvider provider;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerView recyclerView;
    ArrayList<GroupService> groupServices = new ArrayList<>();
    ArrayList<ChildService> childServices = new ArrayList<>();
    /**
     * groupServices holds the parsed groups plus the synthetic entry, groupServiceList is the copy
     * GetServiceList seeds the provider with, and childServices holds the parsed services.
     */
    ArrayList<GroupService> groupServiceList = new ArrayList<>();
    LinearLayout loadingProgress;
    LinearLayout Error;
    CardView tryAgain;
    /**
     * Modal progress dialog built once in initDialogSendInformation and toggled only by
     * setEnabledViews.
     */
    Dialog dialogSendInformation;

    /**
     * Both are looked up only when SignUp hosts the fragment and stay null otherwise, so each use
     * sits behind the same activity-class check.
     */
    CardView cardNext ;
    LinearLayout lnrToolbarSignUp;

    /**
     * Needs view to be inflated first; onCreateView calls it right after inflating.
     */
    private void findView()
    {

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        back = (TextView) view.findViewById(R.id.back);
        title = (TextView) view.findViewById(R.id.titleService);
        add = (TextView) view.findViewById(R.id.add);
        newService = (TextView) view.findViewById(R.id.new_service);
        newCategory = (TextView) view.findViewById(R.id.new_category);
        linear = (LinearLayout) view.findViewById(R.id.Linear);
        lnrAddCategory = (LinearLayout) view.findViewById(R.id.lnrAddCategory);
        lnrAddService = (LinearLayout) view.findViewById(R.id.lnrAddServise);
        blurView = (BlurView) view.findViewById(R.id.blurView);
        linearAdd=(LinearLayout)view.findViewById(R.id.lnrAdd);
        lnrToolbar=(LinearLayout)view.findViewById(R.id.lnrToolbar);
        loadingProgress = (LinearLayout) view.findViewById(R.id.LoadingProgress);
        tryAgain = (CardView) view.findViewById(R.id.tryAgain);
        Error = (LinearLayout) view.findViewById(R.id.Error);


        // The host is identified by its simple class name; under SignUp the extra toolbar and next
        // card live in the activity's layout, so they are found there rather than in the
        // fragment's view.
        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName()))
        {
            lnrToolbarSignUp = (LinearLayout) getActivity().findViewById(R.id.lnrToolbarSignUp);
            cardNext= (CardView)getActivity().findViewById(R.id.cardNext);
        }
    }

    /**
     * Needs findView to have run, since it dereferences the fields it filled.
     */
    private void initValue()
    {

        title.setTypeface(Operations.sans_medium);
        back.setTypeface(Operations.styley);
        newCategory.setTypeface(Operations.sans);
        newService.setTypeface(Operations.sans);

        blurView.setOnClickListener(this);
        // Android makes a view clickable when it is given a click listener, even a null one, so
        // taps on the panel are consumed here instead of reaching views beneath it.
        linear.setOnClickListener(null);
        add.setOnClickListener(this);
        lnrAddService.setOnClickListener(this);
        lnrAddCategory.setOnClickListener(this);

        newService.setOnClickListener(this);
        newCategory.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        back.setOnClickListener(this);
        // cardNext exists only under SignUp, so the listener is set under the same check that
        // found it.
        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName()))
            cardNext.setOnClickListener(this);

    }

    /**
     * Builds the expandable, draggable, swipeable list around a fresh DataProvider and
     * ServicesAdapter, then registers this fragment for adapter and swipe events.
     */
    private void initRecyclerView(Bundle savedInstanceState)
    {
        mLayoutManager = new LinearLayoutManager(getActivity());

        // holder for expandable items
        Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        // On first creation savedInstanceState is null, so the manager starts with no saved
        // expansion state.
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);

        // touch guard manager
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();

        // Vertical scrolling is intercepted while an item animation runs.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // drag drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The drawable is cast to NinePatchDrawable, so the resource has to be a nine-patch image
        // or the cast throws.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3));


        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        provider = new DataProvider();

        final ServicesAdapter myItemAdapter = new ServicesAdapter(mRecyclerViewExpandableItemManager, provider, getActivity());

        // Kept separately from the wrapped chain so later code can notify the raw adapter
        // directly.
        mAdapter = myItemAdapter;

        // Each wrapper wraps the previous one, so the RecyclerView ends up with
        // swipe(drag(expandable(adapter))).
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(myItemAdapter);       // wrap for expanding
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mWrappedAdapter);      // wrap for dragging
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping

        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        // Change animations are turned off, so notifyDataSetChanged redraws rows without the fade
        // used for item changes.
        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mWrappedAdapter);  // the *wrapped* adapter
        recyclerView.setItemAnimator(animator);

        // additional decorations
        recyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z1)));

        // Each manager is attached to the same RecyclerView so it can handle its own touch or
        // expansion behavior.
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(recyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(recyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(recyclerView);
        mRecyclerViewExpandableItemManager.attachRecyclerView(recyclerView);

        // The provider is still empty at this point; GetServiceList calls expandAll again once
        // items arrive.
        mRecyclerViewExpandableItemManager.expandAll();

        // Drag starts only on long press, leaving plain touches and moves for swiping and
        // scrolling; onItemSwipeFinished restores exactly these three settings.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setInitiateOnTouch(false);

        mRecyclerViewSwipeManager.setOnItemSwipeEventListener(this);
        myItemAdapter.setEventListener(this);
    }

    /**
     * Built once and reused by each delete and reorder request; it has no visible button, so only
     * setEnabledViews(true) closes it.
     */
    private void initDialogSendInformation()
    {
        dialogSendInformation = new Dialog(getActivity());
        dialogSendInformation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSendInformation.setContentView(R.layout.dialog_send_information);
        TextView titr = (TextView) dialogSendInformation.findViewById(R.id.titr);
        TextView icon = (TextView) dialogSendInformation.findViewById(R.id.icon);
        TextView button = (TextView) dialogSendInformation.findViewById(R.id.button);
        CardView buttonLinear = (CardView) dialogSendInformation.findViewById(R.id.buttonLinear);
        ProgressBar Progress = (ProgressBar) dialogSendInformation.findViewById(R.id.Progress);


        // The spinner replaces the icon, and the close button's container is hidden below, so the
        // user only sees a "sending" message.
        Progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        titr.setTypeface(Operations.sans);
        icon.setTypeface(Operations.styley);
        button.setTypeface(Operations.sans);
        button.setText(getResources().getString(R.string.close));
        titr.setText(getResources().getString(R.string.sending_details));


        // swallows every key, so the dialog cannot be closed with back
        dialogSendInformation.setOnKeyListener(new Dialog.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    event.getAction();
                }
                return true;
            }

        });

        buttonLinear.setVisibility(View.GONE);
        titr.setPadding((int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp)
                , (int) getResources().getDimension(R.dimen._7sdp), (int) getResources().getDimension(R.dimen._7sdp));

        // Outside touches cannot dismiss it either, so it stays until the request finishes.
        dialogSendInformation.setCanceledOnTouchOutside(false);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialogSendInformation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Attaches the blur overlay to the fragment's parent container using RenderScript with a
     * radius of 1.
     */
    private void setBlurView()
    {
        blurView.setupWith(container)
                .setBlurAlgorithm(new SupportRenderScriptBlur(getActivity()))
                .setBlurRadius(1f)
                .setHasFixedTransformationMatrix(false);
    }

    /**
     * Setup order matters: findView fills the fields that initValue, setBlurView and
     * setToolbarShow use, and the dialog is built before any delete or reorder can call
     * setEnabledViews. On a repeat call the cached view is returned, and savedInstanceState is not
     * read again.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (view == null)
        {
            view = inflater.inflate(R.layout.services, container, false);
            this.container = container;
            findView();
            initValue();
            setBlurView();
            setToolbarShow();
            initRecyclerView(savedInstanceState);
            initDialogSendInformation();

            getCategoryList();
        }
        return view;
    }

    /**
     * Starts the load after 400 ms. When offline, it still shows the loading view for 1000 ms
     * before switching to the error view, so the user sees a short attempt before tryAgain
     * appears.
     */
    private void getCategoryList()
    {

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (Connectivity.isConnected(getActivity()))
                    new GetCategoryList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                else
                {
                    hideError();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showError();
                        }
                    }, 1000);
                }
            }
        }, 400);

    }

    /**
     * First stage of the load: fetches the group list, parses it on the main thread, and starts
     * GetServiceList only on success.
     */
    private class GetCategoryList extends AsyncTask
    {

        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // If anything here throws, request stays null; doInBackground then fails, is
                // caught and returns null, response stays null, and onPostExecute shows the error
                // view.
                httpBase = new HttpBase();
                request = new Request.Builder()
                        .url(httpBase.apiGetGroupList)
                        .get()
                        .build();

                // hideError shows the loading view and hides the error view.
                hideError();
            } catch (Exception e)
            {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            try
            {
                // The blocking call runs on the thread pool; the body is read only for a
                // successful status, otherwise null is returned.
                response = httpBase.mClient.newCall(request).execute();
                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);
            try
            {
                // response is written on the background thread and read here after it finishes;
                // null means the call itself threw.
                if (response != null)
                {
                    if (response.isSuccessful() && o != null)
                    {
                        GsonBuilder gsonb = new GsonBuilder();
                        // Only fields marked with Gson's @Expose annotation are read from the
                        // JSON.
                        gsonb.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = gsonb.create();

                        // Cleared first so a reload from onHiddenChanged or tryAgain does not
                        // append duplicates.
                        groupServices.clear();

                        JSONObject jsonObject = new JSONObject(String.valueOf(o));

                        JSONArray jsonArray = jsonObject.getJSONArray("items");

                        // Each element of the "items" array is converted to JSON text and parsed
                        // separately into a GroupService.
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject object = jsonArray.getJSONObject(i);
                            groupServices.add(gson.fromJson(object.toString(), new TypeToken<GroupService>()
                            {
                            }.getType()));
                        }

                        // A synthetic group with id -1 is put at index 0; the negative id keeps it
                        // out of server requests, because onDragGroupFinished skips ids below zero
                        // and onDragChildFinished omits a negative categoryId.
                        GroupService groupService = new GroupService();
                        groupService.name = getString(R.string.no_group);
                        groupService.id = -1;
                        groupService.order = -1;
                        groupServices.add(0, groupService);

                        groupServiceList.clear();
                        //بعد از گرفتن لیست دسته بندی ها، عملیات گرفتن لیست خدمات آغاز میشود
                        groupServiceList.addAll(groupServices);
                        // Services are fetched only after the groups are known, because
                        // GetServiceList places each service into a group by its category id.
                        new GetServiceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    }
                    else
                    {
                        // A failed status or missing body shows the error view with its tryAgain
                        // card.
                        showError();
                    }
                }
                else
                {
                    showError();
                }
            } catch (Exception e)
            {
                // Parse errors, such as a missing "items" key, also end in the error view.
                showError();
            }
        }
    }

    /**
     * This runs when a transaction shows or hides the fragment rather than replacing it. On
     * showing, it restores the SignUp controls and reloads both lists from the server; on hiding,
     * it hides those controls.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName()))
            {
                cardNext.setVisibility(View.VISIBLE);
                lnrToolbarSignUp.setVisibility(View.VISIBLE);
            }
            getCategoryList();
        }
        else
        {
            if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName()))
            {
                cardNext.setVisibility(View.GONE);
                lnrToolbarSignUp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Under SignUp the fragment's own toolbar is hidden and the inline add panel is shown; under
     * any other host the reverse.
     */
    private void setToolbarShow()
    {
        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName()))
        {
            lnrToolbar.setVisibility(View.GONE);
            linearAdd.setVisibility(View.VISIBLE);
        }
        else
        {
            lnrToolbar.setVisibility(View.VISIBLE);
            linearAdd.setVisibility(View.GONE);
        }
    }

    /**
     * All drag triggers are disabled while a swipe is in progress, so a long press during the
     * swipe cannot also start a drag.
     */
    @Override
    public void onItemSwipeStarted(int position)
    {
        mRecyclerViewDragDropManager.setInitiateOnLongPress(false);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setInitiateOnTouch(false);
    }

    @Override
    public void onItemSwipeFinished(int position, int result, int swipeDirection)
    {
        // Restores long-press dragging 500 ms after the swipe ends, matching the setup in
        // initRecyclerView.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
                mRecyclerViewDragDropManager.setInitiateOnMove(false);
                mRecyclerViewDragDropManager.setInitiateOnTouch(false);
            }
        }, 500);
    }

    /**
     * Called when a group row is swiped for removal; the row is not removed here. "No" slides it
     * back and redraws, while "yes" deletes on the server 200 ms after the dialog closes, and the
     * provider changes only when DeleteGroup succeeds.
     */
    @Override
    public void onGroupItemRemoved(final int groupPosition, final ServicesAdapter.GroupViewHolder groupViewHolder)
    {

        final Dialog dialog;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);

        CardView buttonNoCard = (CardView) dialog.findViewById(R.id.Button_No_Card);
        final TextView buttonYes = (TextView) dialog.findViewById(R.id.Button_Yes);
        final TextView buttonNo = (TextView) dialog.findViewById(R.id.Button_No);
        TextView icon = (TextView) dialog.findViewById(R.id.icon);
        TextView titr = (TextView) dialog.findViewById(R.id.titr_Paeein);

        titr.setTypeface(Operations.sans);
        buttonYes.setTypeface(Operations.sans_medium);
        buttonNo.setTypeface(Operations.sans_medium);

        icon.setTypeface(Operations.styley);

        titr.setText(getResources().getString(R.string.are_you_sure_you_want_delete_this_group));
        buttonYes.setText(getResources().getString(R.string.yes));
        buttonNo.setText(getResources().getString(R.string.no));

        buttonNoCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // Resetting the slide amount to 0 and redrawing puts the half-swiped row back in
                // place.
                groupViewHolder.setSwipeItemHorizontalSlideAmount(0);
                mAdapter.notifyDataSetChanged();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        deleteGroup(groupPosition, groupViewHolder);
                    }
                }, 200);
            }
        });

        // The user must pick yes or no; touching outside the dialog does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Same confirm flow as for groups, for a service at groupPosition/childPosition; the delete
     * runs through deleteService and DeleteService.
     */
    @Override
    public void onChildItemRemoved(final int groupPosition, final int childPosition, final ServicesAdapter.ChildViewHolder childViewHolder)
    {
        final Dialog dialog;
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_item);

        CardView buttonNoCard = (CardView) dialog.findViewById(R.id.Button_No_Card);
        final TextView buttonYes = (TextView) dialog.findViewById(R.id.Button_Yes);
        final TextView buttonNo = (TextView) dialog.findViewById(R.id.Button_No);
        TextView icon = (TextView) dialog.findViewById(R.id.icon);
        TextView titr = (TextView) dialog.findViewById(R.id.titr_Paeein);

        titr.setTypeface(Operations.sans);
        buttonYes.setTypeface(Operations.sans_medium);
        buttonNo.setTypeface(Operations.sans_medium);

        icon.setTypeface(Operations.styley);

        titr.setText(getResources().getString(R.string.are_you_sure_you_want_delete_this_service));
        buttonYes.setText(getResources().getString(R.string.yes));
        buttonNo.setText(getResources().getString(R.string.no));

        buttonNoCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                childViewHolder.setSwipeItemHorizontalSlideAmount(0);
                mAdapter.notifyDataSetChanged();
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        deleteService(groupPosition, childPosition, childViewHolder);
                    }
                }, 200);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Opens AddGroupService with the tapped group under "groupService" and its index under
     * "groupPosition"; the host activity decides which Operations tag is used.
     */
    @Override
    public void onGroupItemClicked(int groupPosition)
    {
        Fragment fragment = new AddGroupService();
        Bundle args = new Bundle();

        args.putParcelable("groupService", provider.getGroupItem(groupPosition));
        args.putInt("groupPosition", groupPosition);

        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName()))
            Operations.addFragment(this, fragment, container, Operations.AddGroupServiceInSignUp, args);
        else
            Operations.addFragment(this, fragment, container, Operations.AddGroupService, args);
    }

    /**
     * Opens AddChildService for the tapped service, along with the group list so the editor can
     * offer the categories.
     */
    @Override
    public void onChildItemClicked(int groupPosition, int childPosition)
    {
        Fragment fragment = new AddChildService();

        // a copy of all groups is passed to the child editor
        ArrayList<GroupService> groupListCallBack = null;
        // Only the ArrayList is new; its GroupService elements are the same objects the provider
        // holds.
        groupListCallBack = new ArrayList<>(provider.getData());

        Bundle args = new Bundle();

        args.putParcelable("childService", provider.getChildItem(groupPosition, childPosition));
        args.putParcelableArrayList("groupServiceList", groupListCallBack);

        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName()))
            Operations.addFragment(this, fragment, container, Operations.AddChildServiceInSignUp, args);
        else
            Operations.addFragment(this, fragment, container, Operations.AddChildService, args);
    }

    /**
     * Same navigation as onGroupItemClicked, triggered by the adapter's edit action.
     */
    @Override
    public void onGroupEdited(int groupPosition)
    {
        Fragment fragment = new AddGroupService();
        Bundle args = new Bundle();

        args.putParcelable("groupService", provider.getGroupItem(groupPosition));
        args.putInt("groupPosition", groupPosition);

        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName()))
            Operations.addFragment(this, fragment, container, Operations.AddGroupServiceInSignUp, args);
        else
            Operations.addFragment(this, fragment, container, Operations.AddGroupService, args);
    }

    /**
     * Same navigation as onChildItemClicked, triggered by the adapter's edit action.
     */
    @Override
    public void onChildEdited(int groupPosition, int childPosition, ServicesAdapter.ChildViewHolder childViewHolder)
    {
        Fragment fragment = new AddChildService();

        // a copy of all groups is passed to the child editor
        ArrayList<GroupService> groupListCallBack = null;
        groupListCallBack = new ArrayList<>(provider.getData());

        Bundle args = new Bundle();

        args.putParcelable("childService", provider.getChildItem(groupPosition, childPosition));
        args.putParcelableArrayList("groupServiceList", groupListCallBack);

        if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName()))
            Operations.addFragment(this, fragment, container, Operations.AddChildServiceInSignUp, args);
        else
            Operations.addFragment(this, fragment, container, Operations.AddChildService, args);
    }

    /**
     * Sends the order of every service in every group after a service drag. For example, a service
     * with id 7, categoryId -1 and order 0 becomes {"id":7,"order":0}, while one with id 9,
     * categoryId 3 and order 1 becomes {"id":9,"categoryId":3,"order":1}.
     */
    @Override
    public void onDragChildFinished(ArrayList<GroupService> groupServiceList)
    {
        try
        {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < groupServiceList.size(); i++)
                for (int j = 0; j < groupServiceList.get(i).childServiceList.size(); j++)
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", groupServiceList.get(i).childServiceList.get(j).id);

                    if (groupServiceList.get(i).childServiceList.get(j).categoryId >= 0)
                        jsonObject.put("categoryId", groupServiceList.get(i).childServiceList.get(j).categoryId);

                    jsonObject.put("order", groupServiceList.get(i).childServiceList.get(j).order);

                    jsonArray.put(jsonObject);
                }

            // The screen is blocked before the connection check; when offline it is released after
            // 1000 ms along with an offline error dialog.
            setEnabledViews(false);
            if (Connectivity.isConnected(getActivity()))
                new SendOrderService(jsonArray.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            else
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setEnabledViews(true);

                        Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                                , getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                }, 1000);
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Sends group order after a group drag, skipping the synthetic entry. For example, groups with
     * ids -1, 4 (order 1) and 2 (order 2) produce [{"id":4,"order":1},{"id":2,"order":2}].
     */
    @Override
    public void onDragGroupFinished(ArrayList<GroupService> groupServiceList)
    {
        try
        {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < groupServiceList.size(); i++)
                if (groupServiceList.get(i).id >= 0)
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", groupServiceList.get(i).id);
                    jsonObject.put("order", groupServiceList.get(i).order);

                    jsonArray.put(jsonObject);
                }

            setEnabledViews(false);
            if (Connectivity.isConnected(getActivity()))
                new SendOrderGroup(jsonArray.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            else
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setEnabledViews(true);

                        Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                                , getResources().getString(R.string.icon_error_connection), getActivity());
                    }
                }, 1000);
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * PUTs the serialized service order string to apiServiceOrder; on success nothing else
     * happens, because the list already shows the new order.
     */
    private class SendOrderService extends AsyncTask
    {
        HttpBase httpBase;
        Request request;
        Response response;
        String orderList;

        public SendOrderService(String orderList)
        {
            this.orderList = orderList;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                httpBase = new HttpBase();

                // The JSON array text is sent as a UTF-8 JSON body.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), orderList);
                request = new Request.Builder()
                        .url(httpBase.apiServiceOrder)
                        .put(body)
                        .build();

            } catch (Exception e)
            {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            try
            {
                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);

            // The blocking dialog is released before the outcome is checked, so it closes on
            // success and failure alike.
            setEnabledViews(true);
            try
            {
                if (response != null)
                {
                    // Success needs both a successful status and a body string; anything else
                    // calls showErrorDrag, which reports the error and refreshes the list from the
                    // provider's temporary data.
                    if (!response.isSuccessful() || o == null)
                    {
                        showErrorDrag();
                    }
                }
                else
                {
                    showErrorDrag();
                }
            } catch (Exception e)
            {
                showErrorDrag();
            }
        }
    }

    /**
     * Same as SendOrderService but sends the group order to apiGroupOrder.
     */
    private class SendOrderGroup extends AsyncTask
    {
        HttpBase httpBase;
        Request request;
        Response response;
        String orderList;

        public SendOrderGroup(String orderList)
        {
            this.orderList = orderList;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                httpBase = new HttpBase();

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), orderList);
                request = new Request.Builder()
                        .url(httpBase.apiGroupOrder)
                        .put(body)
                        .build();
            } catch (Exception e)
            {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            try
            {
                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);

            setEnabledViews(true);
            try
            {
                if (response != null)
                {
                    if (!response.isSuccessful() || o == null)
                    {
                        showErrorDrag();
                    }
                }
                else
                {
                    showErrorDrag();
                }
            } catch (Exception e)
            {
                showErrorDrag();
            }
        }
    }

    /**
     * Asks the provider to undo its last removal; -1 means there was nothing to undo. Otherwise it
     * decodes the restored position, redraws, and scrolls to it, re-expanding groups when a whole
     * group came back.
     */
    private void onItemUndoActionClicked()
    {
        final long result = provider.undoLastRemoval();

        if (result == -1)
        {
            return;
        }
        // The returned long is a packed expandable position; a child part of -1 marks a group
        // rather than a service.
        final int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(result);
        final int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(result);

        if (childPosition == -1)
        {
            // group item
            mAdapter.notifyDataSetChanged();

            // scroll to the group
            final long expandablePosition = RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition);
            // Packed group and child positions are converted to the adapter's flat index before
            // scrolling.
            final int flatPosition = mRecyclerViewExpandableItemManager.getFlatPosition(expandablePosition);

            recyclerView.scrollToPosition(flatPosition);

            mRecyclerViewExpandableItemManager.expandAll();
        }
        else
        {
            // child item
            mAdapter.notifyDataSetChanged();

            // scroll to the child
            final long expandablePosition = RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, childPosition);
            final int flatPosition = mRecyclerViewExpandableItemManager.getFlatPosition(expandablePosition);

            recyclerView.scrollToPosition(flatPosition);

        }
    }

    /**
     * Online, it blocks the screen and starts DeleteService 500 ms later; offline, it only shows
     * the offline error dialog without starting a request.
     */
    private void deleteService(final int groupPosition, final int childPosition, final ServicesAdapter.ChildViewHolder childViewHolder)
    {
        if (Connectivity.isConnected(getActivity()))
        {
            setEnabledViews(false);
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    new DeleteService(groupPosition, childPosition, childViewHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }, 500);
        }
        else
            Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                    , getResources().getString(R.string.icon_error_connection), getActivity());
    }

    /**
     * Same as deleteService, but it starts DeleteGroup.
     */
    private void deleteGroup(final int groupPosition, final ServicesAdapter.GroupViewHolder groupViewHolder)
    {
        if (Connectivity.isConnected(getActivity()))
        {
            setEnabledViews(false);
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    new DeleteGroup(groupPosition, groupViewHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }, 500);
        }
        else
            Operations.showErrorDialog(getResources().getString(R.string.offline_error)
                    , getResources().getString(R.string.icon_error_connection), getActivity());
    }

    /**
     * Deletes one service on the server and removes it locally only on success. The positions are
     * captured when the task is built and resolved to an id when it starts, so they must still
     * point at the same service then.
     */
    private class DeleteService extends AsyncTask
    {
        HttpBase httpBase;
        Request request;
        Response response;

        int groupPosition, childPosition;
        ServicesAdapter.ChildViewHolder childViewHolder;

        public DeleteService(int groupPosition, int childPosition, ServicesAdapter.ChildViewHolder childViewHolder)
        {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.childViewHolder = childViewHolder;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();


            try
            {
                httpBase = new HttpBase();

                JSONObject jsonObject = new JSONObject();
                // The id is read from the provider at the moment the task starts, not when the row
                // was swiped.
                jsonObject.put("id", provider.getChildItem(groupPosition, childPosition).id);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // An HTTP DELETE carrying a JSON body of the form {"id":...}.
                request = new Request.Builder()
                        .url(httpBase.apiDeleteService)
                        .delete(body)
                        .build();

            } catch (Exception e)
            {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            try
            {
                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);

            setEnabledViews(true);
            try
            {
                if (response != null)
                {
                    if (response.isSuccessful() && o != null)
                    {
                        // The local removal happens only after the server confirms; on any failure
                        // the row slides back through showErrorDeleteService.
                        provider.removeChildItem(groupPosition, childPosition);
                        mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        showErrorDeleteService(childViewHolder);
                    }
                }
                else
                {
                    showErrorDeleteService(childViewHolder);
                }
            } catch (Exception e)
            {
                showErrorDeleteService(childViewHolder);
            }
        }
    }

    /**
     * Deletes one group on the server and updates the provider only on success, otherwise slides
     * the row back and shows an error.
     */
    private class DeleteGroup extends AsyncTask
    {
        HttpBase httpBase;
        Request request;
        Response response;

        int groupPosition;
        ServicesAdapter.GroupViewHolder groupViewHolder;

        public DeleteGroup(int groupPosition, ServicesAdapter.GroupViewHolder groupViewHolder)
        {
            this.groupPosition = groupPosition;
            this.groupViewHolder = groupViewHolder;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();


            try
            {
                httpBase = new HttpBase();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", provider.getGroupItem(groupPosition).id);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                request = new Request.Builder()
                        .url(httpBase.apiDeleteGroup)
                        .delete(body)
                        .build();

            } catch (Exception e)
            {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            try
            {
                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful())
                    return response.body().string();
            } catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);

            setEnabledViews(true);
            try
            {
                if (response != null)
                {
                    if (response.isSuccessful() && o != null)
                    {
                        provider.removeGroupItem(groupPosition);
                        // After the group is removed, provider.moveChildItemsToNoGroup is called,
                        // and the list scrolls to group index 0, where GetCategoryList placed the
                        // no-group entry.
                        provider.moveChildItemsToNoGroup();

                        mAdapter.notifyDataSetChanged();

                        final long expandablePosition = RecyclerViewExpandableItemManager.getPackedPositionForGroup(0);
                        final int flatPosition = mRecyclerViewExpandableItemManager.getFlatPosition(expandablePosition);

                        recyclerView.scrollToPosition(flatPosition);
                    }
                    else
                    {
                        showErrorDeleteGroup(groupViewHolder);
                    }
                }
                else
                {
                    showErrorDeleteGroup(groupViewHolder);
                }
            } catch (Exception e)
            {
                showErrorDeleteGroup(groupViewHolder);
            }
        }
    }

    /**
     * Second stage of the load: fetches all services and distributes them into the groups prepared
     * by GetCategoryList.
     */
    private class GetServiceList extends AsyncTask
    {
        HttpBase httpBase;
        Request request;
        Response response;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            try
            {
                httpBase = new HttpBase();

                request = new Request.Builder()
                        .url(httpBase.apiGetServiceList)
                        .get()
                        .build();

                hideError();
            } catch (Exception e)
            {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            try
            {


                response = httpBase.mClient.newCall(request).execute();

                if (response.isSuccessful())
                    return response.body().string();


            } catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);
            try
            {
                if (response != null)
                {
                    if (response.isSuccessful() && o != null)
                    {
                        // The add button appears only after a successful service load.
                        add.setVisibility(View.VISIBLE);

                        JSONObject jsonObject = new JSONObject(String.valueOf(o));

                        childServices.clear();

                        GsonBuilder gsonb = new GsonBuilder();
                        gsonb.excludeFieldsWithoutExposeAnnotation();
                        Gson gson = gsonb.create();

                        JSONArray jsonArray = jsonObject.getJSONArray("items");

                        // childServices is replaced by a newly parsed list; the clear above only
                        // empties the previous one.
                        childServices = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<ChildService>>()
                        {
                        }.getType());

                        // The provider's list is reset to the groups from the first stage, so the
                        // services below are attached to freshly parsed group objects.
                        provider.getData().clear();
                        provider.getData().addAll(groupServiceList);

                        // each service is put into its group by category id
                        for (int i = 0; i < childServices.size(); i++)
                        {
                            // Operations.getGroupService finds the group for the service's
                            // categoryId; a null result means the service is not added to any
                            // group.
                            GroupService groupService = Operations.getGroupService(childServices.get(i).categoryId, provider.getData());
                            if (groupService != null)
                                groupService.childServiceList.add(childServices.get(i));
                        }

                        // With only the synthetic group present, the server returned no groups; if
                        // that group also holds no services, the list is emptied so nothing is
                        // shown.
                        if (provider.getData().size() == 1 && !IsExistService())
                            provider.getData().clear();

                        mAdapter.notifyDataSetChanged();

                        // Groups are expanded again now that they have children.
                        mRecyclerViewExpandableItemManager.expandAll();

                        loadingProgress.setVisibility(View.GONE);
                        Error.setVisibility(View.GONE);
                    }
                    else
                        showError();
                }
                else
                    showError();
            } catch (Exception e)
            {
                showError();
            }
        }
    }

    /**
     * Handles clicks on the fragment's own views, dispatched by view id.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:

                Operations.onBackPressedFragment(this);

                break;

            case R.id.add:

                // The add panel slides up, and fillAfter keeps it at its end position; the blur
                // view appears behind it as a backdrop.
                Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                animation2.setFillAfter(true);
                blurView.setVisibility(View.VISIBLE);
                blurView.setAlpha(1);
                linear.startAnimation(animation2);


                break;
            case R.id.blurView:

                // Tapping the backdrop slides the panel down; the blur view is hidden only when
                // the animation ends, so it stays behind the panel while it moves.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        blurView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                animation.setFillAfter(true);
                linear.startAnimation(animation);


                break;
            case R.id.lnrAddCategory:
            case R.id.new_category:
                Fragment fragment = new AddGroupService();
                Bundle args = new Bundle();

                // A new group gets the next index; with 3 groups it is opened with groupPosition
                // 3.
                args.putInt("groupPosition", provider.getData().size());
                fragment.setArguments(args);

                if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName()))
                    Operations.addFragment(this, fragment, container, Operations.AddGroupServiceInSignUp, args);
                else
                    Operations.addFragment(this, fragment, container, Operations.AddGroupService, args);

                // The backdrop is hidden at once, without the slide-down animation.
                blurView.setVisibility(View.GONE);
                break;

            case R.id.lnrAddServise:
            case R.id.new_service:
                // Opens AddChildService with no "childService" argument, only the group list.
                fragment = new AddChildService();

                // a copy of all groups is passed to the child editor
                ArrayList<GroupService> groupListCallBack = null;
                groupListCallBack = new ArrayList<>(provider.getData());

                args = new Bundle();

                args.putParcelableArrayList("groupServiceList", groupListCallBack);

                if (getActivity().getClass().getSimpleName().equals(SignUp.class.getSimpleName()))
                    Operations.addFragment(this, fragment, container, Operations.AddChildServiceInSignUp, args);
                else
                    Operations.addFragment(this, fragment, container, Operations.AddChildService, args);

                blurView.setVisibility(View.GONE);
                break;
            case R.id.tryAgain:

                getCategoryList();

                break;

            // Only reachable under SignUp. With at least one service in any group, Home is opened
            // and finishAffinity closes the activities of this task; otherwise a toast asks the
            // user to add services.
            case R.id.cardNext:
                if (IsExistService())
                {
                    Intent intent = new Intent(getActivity(), Home.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                    getActivity().finishAffinity();
                }
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_services_desc), Toast.LENGTH_LONG).show();
                break;


        }
    }

    /**
     * Returns true as soon as any group has a non-empty childServiceList, and false for an empty
     * provider.
     */
    private boolean IsExistService()
    {
        for (int i = 0; i < provider.getData().size(); i++)
        {
            if (!provider.getData().get(i).childServiceList.isEmpty())
                return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The manager is null until initRecyclerView runs in onCreateView, so state can be saved
        // before setup without throwing.
        if (mRecyclerViewExpandableItemManager != null)
        {
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, mRecyclerViewExpandableItemManager.getSavedState());
        }
    }

    /**
     * showError and hideError toggle between the error view and the loading view; hideError means
     * "show loading".
     */
    private void showError()
    {
        loadingProgress.setVisibility(View.GONE);
        Error.setVisibility(View.VISIBLE);
    }

    private void hideError()
    {
        loadingProgress.setVisibility(View.VISIBLE);
        Error.setVisibility(View.GONE);
    }

    /**
     * false shows the blocking progress dialog and true dismisses it; the soft keyboard is hidden
     * in both cases.
     */
    private void setEnabledViews(boolean state)
    {

        Operations.hideKeyboard(getActivity());

        if (state)
        {
            dialogSendInformation.dismiss();
        }
        else
        {

            dialogSendInformation.show();

        }
    }

    /**
     * Handles a failed group delete: slides the row back to rest, redraws, and shows a connection
     * error.
     */
    private void showErrorDeleteGroup(ServicesAdapter.GroupViewHolder groupViewHolder)
    {
        groupViewHolder.setSwipeItemHorizontalSlideAmount(0);
        mAdapter.notifyDataSetChanged();
        Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                , getResources().getString(R.string.icon_error_connection), getActivity());
    }

    private void showErrorDeleteService(ServicesAdapter.ChildViewHolder childViewHolder)
    {
        childViewHolder.setSwipeItemHorizontalSlideAmount(0);
        mAdapter.notifyDataSetChanged();
        Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                , getResources().getString(R.string.icon_error_connection), getActivity());
    }

    /**
     * Reports a failed reorder, then calls provider.getTempData and redraws so the displayed list
     * follows the provider's data.
     */
    private void showErrorDrag()
    {
        Operations.showErrorDialog(getResources().getString(R.string.connection_error)
                , getResources().getString(R.string.icon_error_connection), getActivity());

        //برای اعمال تعییر در لیست نمایش داده شده
        provider.getTempData();
        mAdapter.notifyDataSetChanged();
    }
}
