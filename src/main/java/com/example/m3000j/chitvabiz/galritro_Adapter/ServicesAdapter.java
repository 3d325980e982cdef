/*
 * Displays service groups and their services as an expandable list in which groups and services
 * can be dragged to reorder and swiped left to edit or right to remove. Counts, ids, items and
 * moves come from the shared data provider. The adapter picks a layout for each row, binds its
 * text, and decides where a touch may start a drag or toggle expansion. After a drag it renumbers
 * the `order` fields and passes the changed groups to the EventListener. A swipe produces a result
 * action, and when its slide animation ends that action reports the remove or edit to the same
 * listener. The group at position 0 stays fixed: it cannot start a drag, and the group drag range
 * starts at 1.
 */
package com.example.m3000j.chitvabiz.galritro_Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.DragSortExpandableRecyclerView.AbstractExpandableDataProvider;
import com.example.m3000j.chitvabiz.chitva_GUI.DragSortExpandableRecyclerView.utils.ViewUtils;
import com.example.m3000j.chitvabiz.galritro_Model.ChildService;
import com.example.m3000j.chitvabiz.galritro_Model.GroupService;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Start.Manage;
import com.h6ah4i.android.widget.advrecyclerview.adapter.ItemViewTypeComposer;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableSwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.GroupPositionItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import java.util.ArrayList;

/**
 * Combines the library's expandable base adapter with its drag and swipe interfaces. Every
 * callback works through the shared GroupViewHolder and ChildViewHolder bases and casts to a
 * concrete holder only when a layout-specific view is needed.
 */
public class ServicesAdapter extends AbstractExpandableItemAdapter<ServicesAdapter.GroupViewHolder, ServicesAdapter.ChildViewHolder>
        implements ExpandableDraggableItemAdapter<ServicesAdapter.GroupViewHolder,ServicesAdapter.ChildViewHolder>,
        ExpandableSwipeableItemAdapter<ServicesAdapter.GroupViewHolder, ServicesAdapter.ChildViewHolder> {

    // 群組與子項目的ViewType：0為單一版面，1為另一種版面
    private static final int TYPE_NO_GROUP = 0;
    /**
     * Paired with TYPE_NO_GROUP. Group rows use the values from getGroupItemViewType, and child
     * rows use the two constants below.
     */
    private static final int TYPE_GROUP = 1;
    /**
     * Child types reuse the values 0 and 1. They are only compared with viewType values from child
     * callbacks, after extractWrappedViewTypePart has taken out the part that getChildItemViewType
     * returned.
     */
    private static final int TYPE_SINGLE_PRICE = 0;
    private static final int TYPE_PRICE_LIST = 1;

    /**
     * Kept for the lifetime of the adapter. It is only stored here and is not read again in this
     * adapter.
     */
    private final RecyclerViewExpandableItemManager mExpandableItemManager;
    /**
     * The source of every count, id and item, and the target of every move. getData() returns the
     * group list whose order and child order fields are rewritten after drags.
     */
    private AbstractExpandableDataProvider mProvider;
    /**
     * Gives a short 50 ms buzz at the start of every group or child drag.
     */
    private Vibrator vibe;
    /**
     * Stays null until setEventListener is called. Every call made through it in this adapter is
     * guarded by a null check.
     */
    private EventListener mEventListener;
    /**
     * Built once from the activity in the constructor and reused for every row layout.
     */
    private LayoutInflater inflater;
    /**
     * Supplies string and color resources during binding and swipe backgrounds, and is passed on
     * to each PriceOptionAdapter.
     */
    private Activity activity;


    /**
     * Inherits only the library's expandable constants and declares nothing of its own.
     */
    private interface Expandable extends ExpandableItemConstants {
    }
    /**
     * Inherits only the library's draggable constants.
     */
    private interface Draggable extends DraggableItemConstants {
    }
    /**
     * Public holder for the library's swipe constants. The code below uses SwipeableItemConstants
     * directly.
     */
    public interface Swipeable extends SwipeableItemConstants {
    }

    /**
     * Receives user actions from the list. Positions are those at the moment of the event, and the
     * host decides what to do with them, for example removing data after a right swipe.
     */
    public interface EventListener {

        /**
         * Fired when the container of a real group row (not the "no group" row) is tapped.
         */
        void onGroupItemClicked(int groupPosition);

        /**
         * Fired when a single-price service row is tapped. Multi-price rows hand the listener to
         * their PriceOptionAdapter instead.
         */
        void onChildItemClicked(int groupPosition, int childPosition);

        /**
         * Receives the provider's whole group list after a group moved, with every group's order
         * already renumbered.
         */
        void onDragGroupFinished(ArrayList<GroupService> groupServices);

        /**
         * Receives only the groups touched by a child move: one group for a move inside a group,
         * or the source and target groups for a move between groups.
         */
        void onDragChildFinished(ArrayList<GroupService> groupServices);

        /**
         * Called once the right-swipe slide animation has ended. The provider still holds the
         * group, so removal is left to the listener.
         */
        void onGroupItemRemoved(int groupPosition, GroupViewHolder groupViewHolder);

        /**
         * Called when a child's right-swipe animation ends. The child is still in the provider at
         * that point.
         */
        void onChildItemRemoved(int groupPosition, int childPosition, ChildViewHolder childViewHolder);

        /**
         * Called after a group's left-swipe animation, just before the row is slid back into
         * place.
         */
        void onGroupEdited(int groupPosition);

        /**
         * Called after a child's left-swipe animation, just before the row is slid back into
         * place.
         */
        void onChildEdited(int groupPosition, int childPosition, ChildViewHolder childViewHolder);
    }

    /**
     * The activity must be non-null: it is used at once to look up the vibrator service and build
     * the inflater, and it is kept for resources.
     */
    public ServicesAdapter(RecyclerViewExpandableItemManager mExpandableItemManager, AbstractExpandableDataProvider mProvider, Activity activity) {
        this.mExpandableItemManager = mExpandableItemManager;
        this.mProvider = mProvider;
        // Fetched once and reused for every drag-start buzz.
        vibe = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        setHasStableIds(true); // this is required for expandable feature.
        // Inflating from the activity means the row layouts use the activity's theme.
        inflater = LayoutInflater.from(activity);
        // Stored last because nothing else in the constructor reads it.
        this.activity = activity;

    }

    @Override
    public int getGroupCount() {
        return mProvider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return  mProvider.getChildCount(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // This method need to return unique value within all group items.
        return  mProvider.getGroupItem(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This method need to return unique value within the group.
        return mProvider.getChildItem(groupPosition, childPosition).id;
    }

    /**
     * A group whose id is -1 gets the plain "no group" layout, and any other id gets the full
     * group layout.
     */
    @Override
    public int getGroupItemViewType(int groupPosition) {
        // The "no group" entry (id -1) takes the plain layout; a real group takes the layout
        // with its tap and edit/delete actions.
        return mProvider.getGroupItem(groupPosition).id == -1 ? TYPE_NO_GROUP : TYPE_GROUP;
    }

    /**
     * The layout depends on how many time and price options the service has. With 3 options the
     * service gets TYPE_PRICE_LIST. With 0 or 1 option it gets TYPE_SINGLE_PRICE, and the bind
     * step leaves empty text for 0 options or shows the one option.
     */
    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        final ChildService child = mProvider.getChildItem(groupPosition, childPosition);
        if (child.timePrices.size() > 1) {
            //有多個價格選項，用RecyclerView
            return TYPE_PRICE_LIST;
        } else {
            return TYPE_SINGLE_PRICE;
        }
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        //依viewType建立ViewHolder
        GroupViewHolder groupViewHolder;
        // The viewType arrives combined with the library's own bits. Extracting the wrapped part
        // gives back the value that getGroupItemViewType returned.
        switch (ItemViewTypeComposer.extractWrappedViewTypePart(viewType)) {
            case TYPE_NO_GROUP:
                groupViewHolder =  new MyNoGroupViewHolder(inflater.inflate(R.layout.no_group_service_item_list, parent, false));
                break;
            case TYPE_GROUP:
                groupViewHolder =  new MyGroupViewHolder(inflater.inflate(R.layout.group_service_item_list, parent, false));
                break;

            default:
                // Only the two group types can reach this method; any other value would produce a
                // null holder.
                groupViewHolder = null;
                break;
        }
        return groupViewHolder;
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        //依viewType建立ViewHolder
        ChildViewHolder childViewHolder;
        switch (ItemViewTypeComposer.extractWrappedViewTypePart(viewType)) {
            case TYPE_SINGLE_PRICE:
                childViewHolder = new MyChildViewHolder(inflater.inflate(R.layout.child_service_item_list, parent, false));
                break;
            case TYPE_PRICE_LIST:
                //將View中的RecyclerView設定
                childViewHolder = new MyChildListViewHolder(inflater.inflate(R.layout.child_service_item_list_2, parent, false));
                break;
            default:
                // As with groups, only TYPE_SINGLE_PRICE and TYPE_PRICE_LIST are produced, so this
                // branch only runs for an unexpected type.
                childViewHolder = null;
                break;
        }
        return childViewHolder;
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        // group item
        final GroupService groupItem = mProvider.getGroupItem(groupPosition);

        switch (ItemViewTypeComposer.extractWrappedViewTypePart(viewType)) {
            case TYPE_NO_GROUP:
                MyNoGroupViewHolder myNoGroupViewHolder = (MyNoGroupViewHolder) holder;
                // Fonts come from shared Typeface fields in Operations and are reapplied on every
                // bind.
                myNoGroupViewHolder.name.setTypeface(Operations.sans);
                // The name goes through Operations.ReplaceNumEnToFa before it is shown, and the
                // same applies to every number or name in this adapter.
                myNoGroupViewHolder.name.setText(Operations.ReplaceNumEnToFa(groupItem.name));
                //setOnClick
                myNoGroupViewHolder.mContainer.setOnClickListener(null);
                break;
            case TYPE_GROUP:
                MyGroupViewHolder myGroupViewHolder = (MyGroupViewHolder) holder;
                // The setting and indicator views use the styley font, while the name and the
                // swipe labels use sans.
                myGroupViewHolder.setting.setTypeface(Operations.styley);
                myGroupViewHolder.name.setTypeface(Operations.sans);
                myGroupViewHolder.indicator.setTypeface(Operations.styley);
                myGroupViewHolder.delete.setTypeface(Operations.sans);
                myGroupViewHolder.edit.setTypeface(Operations.sans);
                myGroupViewHolder.name.setText(Operations.ReplaceNumEnToFa(groupItem.name));
                //setOnClick
                myGroupViewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mEventListener != null){
                            mEventListener.onGroupItemClicked(groupPosition);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        //get child item
        final ChildService childItem = mProvider.getChildItem(groupPosition, childPosition);
        switch (ItemViewTypeComposer.extractWrappedViewTypePart(viewType)) {
            case TYPE_SINGLE_PRICE:
                //holder為單一ViewHolder
                MyChildViewHolder singleHolder = (MyChildViewHolder) holder;
                // Only the single-price layout shows the service name here; the multi-price layout
                // leaves its rows to PriceOptionAdapter.
                singleHolder.name.setText(Operations.ReplaceNumEnToFa(childItem.name));
                // Every entry overwrites the same hour and price views, so only the last entry is
                // left on screen. In this layout that means at most one entry. With zero entries
                // the views are left empty.
                singleHolder.hour.setText("");
                singleHolder.price.setText("");
                for (int i = 0; i < childItem.timePrices.size(); i++) {
                    //小時部分
                    singleHolder.hour.setText(Html.fromHtml((String.format(activity.getResources().getString(R.string.duration_minute), Operations.ReplaceNumEnToFa(String.valueOf(childItem.timePrices.get(i).duration))))));
                    // priceType 1 shows a formatted amount and 3 shows an amount with a
                    // starting-from label. 2 shows only the type name. Any other value leaves the
                    // price text empty.
                    switch (childItem.timePrices.get(i).priceType) {
                        case Manage.fixed:
                            // The price is first grouped by Operations.decimalFormat, then passed
                            // through ReplaceNumEnToFa, and only then put into the price_toman
                            // template. Because of that order, the digits are formatted before
                            // they are replaced.
                            singleHolder.price.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.price_toman), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(childItem.timePrices.get(i).price))))));
                            break;
                        case Manage.free:
                            // The free type shows the name that Operations.getPriceTypeName
                            // returns, with no amount.
                            singleHolder.price.setText(Operations.getPriceTypeName(childItem.timePrices.get(i).priceType));
                            break;
                        case Manage.startFrom:
                            singleHolder.price.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.price_toman_start_from), Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(childItem.timePrices.get(i).price))))));
                            break;
                    }
                }


                // Only single-price rows report child taps from here. The listener is read when
                // the tap happens, so a listener set after binding still receives the tap.
                singleHolder.mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mEventListener != null){
                            mEventListener.onChildItemClicked(groupPosition, childPosition);
                        }
                    }
                });
                break;
            case TYPE_PRICE_LIST:
                //holder為recyclerView的ViewHolder
                MyChildListViewHolder parentHolder = (MyChildListViewHolder) holder;
                //設置parentHolder中的RecyclerView中的Adapter
                parentHolder.recyclerView.setAdapter(new PriceOptionAdapter(activity, childItem, groupPosition, childPosition, mEventListener));
                break;
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // A disabled or non-clickable group row never toggles.
        if (!holder.itemView.isEnabled() ||!holder.itemView.isClickable()) {
            return false;
        }


        View containerView = holder.mContainer;
        // The x and y values are relative to the itemView, so the container's left edge and its
        // rounded translation are subtracted. For example, left 10 and translationX 3.6 give 10 +
        // (int) 4.1 = 14, so a touch at x = 20 is tested at 6.
        int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);


        // The result is negated: a group expands or collapses only when hitTest reports false for
        // the container, so the touches that start drags and swipes do not also toggle the group.
        return !ViewUtils.hitTest(holder.mContainer, x - offsetX, y - offsetY);
    }

    @Override
    public boolean onCheckGroupCanStartDrag(GroupViewHolder holder, int groupPosition, int x, int y) {

        // This check also controls swiping, because onGetGroupItemSwipeReactionType calls it, so
        // the group at position 0 can be neither dragged nor swiped.
        if (groupPosition==0) return false; // Allow drag after Batal Group

        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        // Uses the same offset conversion as onCheckCanExpandOrCollapseGroup but returns hitTest's
        // answer directly. This is the opposite test from expansion, so a touch either starts a
        // drag or toggles expansion, never both.
        return ViewUtils.hitTest(holder.mContainer, x - offsetX, y - offsetY);
    }

    @Override
    public boolean onCheckChildCanStartDrag(ChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);
        // Children have no position exception; a child in any group, including group 0, can start
        // a drag when hitTest accepts the touch.
        return ViewUtils.hitTest(holder.mContainer, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(GroupViewHolder holder, int groupPosition) {
        // Keeps group drags within positions 1 to count-1, so nothing can take position 0. With 4
        // groups the range is 1 to 3.
        return new GroupPositionItemDraggableRange(1, mProvider.getGroupCount()-1); //skip Batal Group
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(ChildViewHolder holder, int groupPosition, int childPosition) {
        // Children get no draggable range here, unlike groups.
        return null;
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
        // The provider reorders its own list. The order fields are only renumbered later, in
        // onGroupDragFinished.
        mProvider.moveGroupItem(fromGroupPosition, toGroupPosition);
    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // A move between groups relocates the child in the provider. Its categoryId is only
        // updated in onChildDragFinished.
        mProvider.moveChildItem(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    @Override
    public boolean onCheckGroupCanDrop(int fromGroupPosition, int toGroupPosition) {
        // Every group drop is accepted; the draggable range is the only limit on groups.
        return true;
    }

    @Override
    public boolean onCheckChildCanDrop(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // Every child drop is accepted, including drops into another group.
        return true;
    }

    @Override
    public void onGroupDragStarted(int groupPosition) {

        // Rebinds every row when the drag begins.
        notifyDataSetChanged();

        // Called before any onMoveGroupItem for this drag, then the device buzzes for 50 ms as
        // feedback.
        mProvider.setTempData();
        vibe.vibrate(50);
    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition) {


        // Child drags run the same start sequence as group drags: refresh, provider setTempData,
        // and a 50 ms vibration.
        notifyDataSetChanged();

        mProvider.setTempData();
        vibe.vibrate(50);
    }

    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
        // A drop back at the starting position only refreshes the rows, with no renumbering and no
        // listener call.
        if (fromGroupPosition == toGroupPosition) {
            // do nothing
            notifyDataSetChanged();
            return;
        }
        //init order of each group after Batal group
        for (int i = 0; i < mProvider.getData().size(); i++) {
            // The order becomes the position minus one, so the fixed group at position 0 gets -1
            // and the rest count up from 0. With 4 groups the orders are -1, 0, 1, 2.
            mProvider.getData().get(i).order = i - 1;
        }
        if (mEventListener != null)
            mEventListener.onDragGroupFinished(mProvider.getData());
        notifyDataSetChanged();
    }

    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
        // A child dropped at its own position only refreshes, with nothing renumbered or reported.
        if (fromGroupPosition == toGroupPosition && fromChildPosition == toChildPosition){
            // do nothing
            notifyDataSetChanged();
            return;
        }
        //collect changed group
        GroupService changedGroupFrom;
        GroupService changedGroupTo;
        ArrayList<GroupService> changedGroup = new ArrayList<>();

        // For a move inside one group, only that group's children are renumbered 0..n-1 by their
        // index in childServiceList.
        if(fromGroupPosition == toGroupPosition) {
            //change order of selected group
            changedGroupTo = mProvider.getGroupItem(toGroupPosition);

            for (int i = 0; i < changedGroupTo.childServiceList.size(); i++) {

                changedGroupTo.childServiceList.get(i).order = i;
            }
            changedGroup.add(changedGroupTo);
        }
        else{
            //from Group
            changedGroupFrom = mProvider.getGroupItem(fromGroupPosition);
            // For a move between groups, the source group's remaining children are renumbered so
            // that its order values have no gap.
            for (int i = 0; i < changedGroupFrom.childServiceList.size(); i++) {

                changedGroupFrom.childServiceList.get(i).order = i;
            }
            //new Group an order of page
            changedGroupTo = mProvider.getGroupItem(toGroupPosition);
            // The target group is renumbered next. For example, if a child lands at index 0 of a
            // group that had two children, the orders become 0, 1, 2.
            for (int i = 0; i < changedGroupTo.childServiceList.size(); i++) {

                changedGroupTo.childServiceList.get(i).order = i;
            }
            // put newCatId to child
            mProvider.getChildItem(toGroupPosition,toChildPosition).categoryId=changedGroupTo.id;

            // The source group is added before the target group, so the listener receives them in
            // that order.
            changedGroup.add(changedGroupFrom);
            changedGroup.add(changedGroupTo);
        }
        // Rebinding happens before the listener is called, so the rows already show the new layout
        // when the host handles the change.
        notifyDataSetChanged();
        if (mEventListener != null)
            mEventListener.onDragChildFinished(changedGroup);


    }

    /**
     * Nothing is done when a group swipe starts; all handling happens in onSwipeGroupItem and the
     * result actions.
     */
    @Override
    public void onSwipeGroupItemStarted(ServicesAdapter.GroupViewHolder holder, int groupPosition) {

    }

    /**
     * Nothing is done when a child swipe starts.
     */
    @Override
    public void onSwipeChildItemStarted(ServicesAdapter.ChildViewHolder holder, int groupPosition, int childPosition) {

    }

    /**
     * Returns null until a listener has been set.
     */
    public EventListener getEventListener() {
        return mEventListener;
    }

    /**
     * Replaces the listener for all later clicks, drags and swipes. Passing null turns reporting
     * off, because every call site checks for null.
     */
    public void setEventListener(EventListener eventListener) {
        this.mEventListener = eventListener;
    }

    @Override
    public int onGetGroupItemSwipeReactionType(GroupViewHolder holder, int groupPosition, int x, int y) {
        // Reuses the drag check, so a group can be swiped in both directions only where a drag
        // could start. Position 0 and touches that hitTest rejects cannot swipe.
        if (onCheckGroupCanStartDrag(holder, groupPosition, x, y)) {
            return SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT |
                    SwipeableItemConstants.REACTION_CAN_SWIPE_RIGHT;
        } else {
            return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_BOTH_H;
        }
    }

    @Override
    public int onGetChildItemSwipeReactionType(ChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // Children can always be swiped left or right, whatever the touch position.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT |
                SwipeableItemConstants.REACTION_CAN_SWIPE_RIGHT;
    }

    @Override
    public void onSetGroupItemSwipeBackground(GroupViewHolder holder, int groupPosition, int type) {
        // The row is cast to MyGroupViewHolder only for the left and right backgrounds, because
        // only that holder has the edit and delete views.
        MyGroupViewHolder myGroupViewHolder;
        switch (type) {
            case SwipeableItemConstants.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                break;
            // Swiping left shows the edit label on the edit background color and hides the delete
            // label.
            case SwipeableItemConstants.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                //edit
                myGroupViewHolder = (MyGroupViewHolder)holder;
                myGroupViewHolder.delete.setVisibility(View.GONE);
                myGroupViewHolder.edit.setVisibility(View.VISIBLE);
                myGroupViewHolder.linearBack.setBackgroundColor(activity.getResources().getColor(R.color.edit_service_back));
                break;
            // Swiping right shows the delete label on the delete background color.
            case SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                //delete
                myGroupViewHolder = (MyGroupViewHolder)holder;
                myGroupViewHolder.delete.setVisibility(View.VISIBLE);
                myGroupViewHolder.edit.setVisibility(View.GONE);
                myGroupViewHolder.linearBack.setBackgroundColor(activity.getResources().getColor(R.color.delete_service_back));
                break;
        }


    }

    @Override
    public void onSetChildItemSwipeBackground(ChildViewHolder holder, int groupPosition, int childPosition, int type) {
        // Both child layouts have their own delete, edit and linearBack fields that are not on
        // ChildViewHolder, so each holder class is matched and handled separately with the same
        // color rules.
        if (holder instanceof MyChildViewHolder) {
            MyChildViewHolder childViewHolder = (MyChildViewHolder) holder;
            switch (type) {
                case SwipeableItemConstants.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                    break;
                case SwipeableItemConstants.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                    //編集
                    childViewHolder.delete.setVisibility(View.GONE);
                    childViewHolder.edit.setVisibility(View.VISIBLE);
                    childViewHolder.linearBack.setBackgroundColor(activity.getResources().getColor(R.color.edit_service_back));
                    break;
                case SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                    //削除
                    childViewHolder.delete.setVisibility(View.VISIBLE);
                    childViewHolder.edit.setVisibility(View.GONE);
                    childViewHolder.linearBack.setBackgroundColor(activity.getResources().getColor(R.color.delete_service_back));
                    break;
            }
        } else if (holder instanceof MyChildListViewHolder) {
            MyChildListViewHolder childListViewHolder = (MyChildListViewHolder) holder;
            switch (type) {
                case SwipeableItemConstants.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                    break;
                case SwipeableItemConstants.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                    //編集
                    childListViewHolder.delete.setVisibility(View.GONE);
                    childListViewHolder.edit.setVisibility(View.VISIBLE);
                    childListViewHolder.linearBack.setBackgroundColor(activity.getResources().getColor(R.color.edit_service_back));
                    break;
                case SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                    //削除
                    childListViewHolder.delete.setVisibility(View.VISIBLE);
                    childListViewHolder.edit.setVisibility(View.GONE);
                    childListViewHolder.linearBack.setBackgroundColor(activity.getResources().getColor(R.color.delete_service_back));
                    break;
            }
        }
    }

    @Override
    public SwipeResultAction onSwipeGroupItem(ServicesAdapter.GroupViewHolder holder, int groupPosition, int result) {
        // A right swipe removes the row and a left swipe opens edit. A canceled swipe returns
        // null, so no result action runs.
        switch (result) {
            // swipe right
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                return new GroupSwipeRightResultAction(this, groupPosition,holder);
            // swipe left
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                return new GroupSwipeLeftResultAction(this, groupPosition,holder);
            case SwipeableItemConstants.RESULT_CANCELED:
            default:
                return null;
        }
    }

    @Override
    public SwipeResultAction onSwipeChildItem(ChildViewHolder holder, int groupPosition, int childPosition, int result) {
        // The child result actions mirror the group ones: right swipe removes and left swipe
        // edits.
        switch (result) {
            // swipe right
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                return new ChildSwipeRightResultAction(this, groupPosition, childPosition,holder);
            // swipe left
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                return new ChildSwipeLeftResultAction(this, groupPosition, childPosition,holder);
            case SwipeableItemConstants.RESULT_CANCELED:
            default:
                return null;
        }
    }


    /**
     * Handles a right swipe on a group. The library's remove action runs its animation, and once
     * the slide ends the group position and holder are reported to the listener.
     */
    private static class GroupSwipeRightResultAction extends SwipeResultActionRemoveItem {
        private ServicesAdapter mAdapter;
        private final int mGroupPosition;
        GroupViewHolder holder;
        GroupSwipeRightResultAction(ServicesAdapter adapter, int groupPosition, GroupViewHolder holder) {
            mAdapter = adapter;
            mGroupPosition = groupPosition;
            this.holder=holder;
        }

        @Override
        protected void onPerformAction() {
            // Only the library's default runs. Nothing is removed from the provider here.
            super.onPerformAction();


        }

        @Override
        protected void onSlideAnimationEnd() {
            // The listener call comes after the superclass work, so the row has already finished
            // sliding out when onGroupItemRemoved runs.
            super.onSlideAnimationEnd();
            //在这里通知Listener
            if (mAdapter.mEventListener != null)
                mAdapter.mEventListener.onGroupItemRemoved(mGroupPosition, holder);
        }


        @Override
        protected void onCleanUp() {


            // Dropping the adapter reference afterwards means the action no longer keeps the
            // adapter reachable. onSlideAnimationEnd still reads the adapter, so it relies on
            // being called before this cleanup.
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * The child counterpart of the group right-swipe action, which also carries the child
     * position.
     */
    private static class ChildSwipeRightResultAction extends SwipeResultActionRemoveItem {
        private ServicesAdapter mAdapter;
        private final int mGroupPosition;
        private final int mChildPosition;
        ChildViewHolder childViewHolder;

        ChildSwipeRightResultAction(ServicesAdapter adapter, int groupPosition, int childPosition, ChildViewHolder childViewHolder) {
            mAdapter = adapter;
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
            this.childViewHolder = childViewHolder;

        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

        }

        @Override
        protected void onSlideAnimationEnd() {
            // Reports the removal only after the slide-out finishes. The data change is left to
            // the listener.
            super.onSlideAnimationEnd();
            //在这里通知Listener
            if (mAdapter.mEventListener != null)
                mAdapter.mEventListener.onChildItemRemoved(mGroupPosition, mChildPosition, childViewHolder);
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * Handles a left swipe on a group. The row slides out, the listener is told to edit the group,
     * and the row is slid back.
     */
    private static class GroupSwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private ServicesAdapter mAdapter;
        private final int mGroupPosition;
        GroupViewHolder groupViewHolder;

        GroupSwipeLeftResultAction(ServicesAdapter adapter, int groupPosition, GroupViewHolder groupViewHolder) {
            mAdapter = adapter;
            mGroupPosition = groupPosition;
            this.groupViewHolder = groupViewHolder;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
        }

        @Override
        protected void onSlideAnimationEnd() {
            // The listener is called before the slide reset, so the host sees the edit request
            // while the row is still swiped out.
            super.onSlideAnimationEnd();
            //在這裡呼叫Listener屬性
            if (mAdapter.mEventListener != null)
                mAdapter.mEventListener.onGroupEdited(mGroupPosition);

            //swipe in
            groupViewHolder.setSwipeItemHorizontalSlideAmount(0.0f);
            mAdapter.notifyDataSetChanged();

        }

        @Override
        protected void onCleanUp() {

            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * The child counterpart of the group left-swipe action: it reports the edit, then slides the
     * row back.
     */
    private static class ChildSwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private ServicesAdapter mAdapter;
        private final int mGroupPosition;
        private final int mChildPosition;
        private ChildViewHolder childViewHolder;

        ChildSwipeLeftResultAction(ServicesAdapter adapter, int groupPosition, int childPosition, ChildViewHolder childViewHolder) {
            mAdapter = adapter;
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
            this.childViewHolder = childViewHolder;

        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            //在這裡呼叫Listener屬性
            if (mAdapter.mEventListener != null)
                mAdapter.mEventListener.onChildEdited(mGroupPosition, mChildPosition, childViewHolder);
            //swipe in
            childViewHolder.setSwipeItemHorizontalSlideAmount(0.0f);
            mAdapter.notifyDataSetChanged();

        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }




    /*
    * group viewHolder
    * */
    public static class MyGroupViewHolder extends GroupViewHolder {
        /**
         * The settings icon shown in the styley font.
         */
        public TextView setting;
        public TextView name;
        /**
         * The expand indicator, also shown in the styley font.
         */
        public TextView indicator;
        /**
         * The delete label, shown only for right swipes by onSetGroupItemSwipeBackground.
         */
        public TextView delete;
        /**
         * The edit label, shown only for left swipes.
         */
        public TextView edit;
        /**
         * The background view whose color changes between the edit and delete colors during a
         * swipe.
         */
        public LinearLayout linearBack;

        public MyGroupViewHolder(View v) {
            super(v);
            //initial findViewById of groupViewHolder
            setting = (TextView) v.findViewById(R.id.setting);
            name = (TextView) v.findViewById(R.id.name);
            indicator = (TextView) v.findViewById(R.id.indicator);
            delete = (TextView) v.findViewById(R.id.delete);
            edit = (TextView) v.findViewById(R.id.edit);
            linearBack = (LinearLayout) v.findViewById(R.id.back_view);
        }
    }

    /*
    * group viewHolder
    * */
    public static class MyNoGroupViewHolder extends GroupViewHolder {
        /**
         * The "no group" layout has only a name; it has no edit, delete or background views, so it
         * must never reach the swipe-background casts.
         */
        public TextView name;

        public MyNoGroupViewHolder(View v) {
            super(v);
            //initial findViewById of groupViewHolder
            name = (TextView) v.findViewById(R.id.name);
        }
    }
    /*
    * abstract group viewHolder
    * */
    public static class GroupViewHolder extends AbstractDraggableSwipeableItemViewHolder{

        /**
         * Every group layout must contain a FrameLayout with the id mContainer. All touch tests
         * for expansion, drag and swipe are measured against it.
         */
        public FrameLayout mContainer;

        public GroupViewHolder(View v) {
            super(v);
            mContainer = (FrameLayout) v.findViewById(R.id.mContainer);

        }

        @Override
        public View getSwipeableContainerView() {
            // This is the container the library slides during a swipe;
            // setSwipeItemHorizontalSlideAmount moves it back to 0.
            return mContainer;
        }
    }

    /*
    * child viewHolder
    * */
    public static class MyChildViewHolder extends ChildViewHolder {
        public TextView name;
        public TextView indicator;
        public TextView delete;
        public TextView edit;
        /**
         * Shows the duration of the last time-price entry, or stays empty when there is none.
         */
        public TextView hour;
        /**
         * Shows the formatted price, the free type name, or nothing, depending on priceType.
         */
        public TextView price;

        /**
         * Colored during swipes in the same way as the group background.
         */
        public LinearLayout linearBack;

        public MyChildViewHolder(View v) {
            super(v);
            //initial findViewById of childViewHolder

            name = (TextView) v.findViewById(R.id.name);
            indicator = (TextView) v.findViewById(R.id.indicator);
            delete = (TextView) v.findViewById(R.id.delete);
            edit = (TextView) v.findViewById(R.id.edit);
            hour = (TextView) v.findViewById(R.id.hour);
            price = (TextView) v.findViewById(R.id.price);

            linearBack = (LinearLayout) v.findViewById(R.id.back_view);
        }
    }

    /*
     * child viewHolder with recyclerView as RecyclerView
     * */
    public static class MyChildListViewHolder extends ChildViewHolder {
        public RecyclerView recyclerView;
        public TextView delete;
        public TextView edit;
        public FrameLayout root;
        public LinearLayout linearBack;

        public MyChildListViewHolder(View v) {
            super(v);
            //initial recyclerView of MyChildListViewHolder
            recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
            // The inner list is vertical, with one row per price option.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Nested scrolling is turned off so the inner list does not take part in the outer
            // list's scrolling.
            recyclerView.setNestedScrollingEnabled(false);
            delete = (TextView) v.findViewById(R.id.delete);
            edit = (TextView) v.findViewById(R.id.edit);
            root = (FrameLayout) v.findViewById(R.id.root);
            linearBack = (LinearLayout) v.findViewById(R.id.back_view);
        }
    }

    /*
    * abstract child viewHolder
    * */
    public static class ChildViewHolder extends AbstractDraggableSwipeableItemViewHolder implements ExpandableItemViewHolder{

        /**
         * As with groups, each child layout must provide a FrameLayout with the id mContainer;
         * drag hit tests and swiping both use it.
         */
        public FrameLayout mContainer;

        public ChildViewHolder(View v) {
            super(v);
            mContainer = (FrameLayout) v.findViewById(R.id.mContainer);
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }

        @Override
        public int getExpandStateFlags() {
            // Children never report any expand state flags, and setExpandStateFlags ignores its
            // input.
            return 0;
        }

        @Override
        public void setExpandStateFlags(int flags) {

        }

        @Override
        public com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState getExpandState() {
            // A new empty state is returned on every call, so a child never holds expansion state
            // between calls.
            return new com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState();
        }
    }


}
