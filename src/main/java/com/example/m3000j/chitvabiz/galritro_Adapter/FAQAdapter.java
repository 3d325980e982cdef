/*
 * Shows FAQ groups as expandable rows whose children are questions, built on the advrecyclerview
 * expandable adapter base. Counts and ids come from the items list and each group's childs list.
 * Group ids are the group positions, and child ids come from the child model. Binding a group sets
 * its title and rotates the arrow when the library marks its expand state as just updated. Binding
 * a child sets the question text and the divider width, and a tap opens the child's url in a web
 * view after a short delay. All groups start collapsed.
 */
package com.example.m3000j.chitvabiz.galritro_Adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Model.GroupFaq;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.ArrayList;

public class FAQAdapter extends AbstractExpandableItemAdapter<FAQAdapter.MyGroupViewHolder, FAQAdapter.MyChildViewHolder> {

    private Activity activity;

    private ArrayList<GroupFaq> items;

    public FAQAdapter(ArrayList<GroupFaq> items, Activity activity) {
        // Stable ids let the expandable manager track groups and children through getGroupId and
        // getChildId.
        setHasStableIds(true);
        this.items = items;
        this.activity = activity;
    }


    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return items.get(groupPosition).childs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return items.get(groupPosition).childs.get(childPosition).id;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_faq_list, parent, false);
        return new MyGroupViewHolder(view);
    }

    @Override
    public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_child_faq_list, parent, false);
        return new MyChildViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(MyGroupViewHolder holder, int groupPosition, int viewType) {

        holder.titleGroup.setText(Operations.ReplaceNumEnToFa(items.get(groupPosition).text));

        // set expanded state
        holder.itemView.setClickable(true);

        // These flags are kept on the holder by the expandable library. The high bit marks a state
        // that was just updated, and the bit with value 4 is read below as expanded.
        final int expandState = holder.getExpandStateFlags();

        // rotate the arrow only when the expand state flags were updated
        if ((expandState & 0x80000000) != 0) {
            ObjectAnimator anim;
            boolean isExpanded = (expandState & 4) != 0;
            if (isExpanded) {
                // Expanding turns the arrow from 0 to -90 degrees in 150 ms; the collapse branch
                // turns it back in 200 ms.
                anim = ObjectAnimator.ofFloat(holder.txtNavGroup, "rotation", 0f, -90f);
                anim.setDuration(150);
                anim.start();

            } else {
                anim = ObjectAnimator.ofFloat(holder.txtNavGroup, "rotation", -90f, 0f);
                anim.setDuration(200);
                anim.start();

            }
        }

    }

    @Override
    public void onBindChildViewHolder(MyChildViewHolder holder, final int groupPosition, final int childPosition, int viewType) {

        // The divider is 2 pixels high and as wide as the row.
        LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);

        // The last child's divider has no margin and spans the full width; every other child's
        // divider ends short on the right by the _30sdp dimension.
        if (childPosition == items.get(groupPosition).childs.size() - 1) {
            paramsView.setMargins(0, 0, 0, 0);
        } else {
            paramsView.setMargins(0, 0, (int) activity.getResources().getDimension(R.dimen._30sdp), 0);
        }

        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Handler uses the looper of the thread handling the click and opens the
                // child's url 200 ms after the tap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        Operations.LoadWebView(items.get(groupPosition).childs.get(childPosition).url, activity);

                    }
                }, 200);
            }
        });

        holder.view.setLayoutParams(paramsView);
        holder.question.setText(Operations.ReplaceNumEnToFa(items.get(groupPosition).childs.get(childPosition).text));
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup( MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // A group tap expands or collapses only while the row is enabled and clickable;
        // onBindGroupViewHolder sets it clickable on every bind.
        return (holder.itemView.isEnabled() && holder.itemView.isClickable());
    }

    @Override
    public boolean getInitialGroupExpandedState(int groupPosition) {
        // Every group starts collapsed.
        return false;
    }

    private interface Expandable extends ExpandableItemConstants {
    }

    /**
     * Common base so both group and child holders carry the expand state flags read in
     * onBindGroupViewHolder.
     */
    static abstract class MyBaseViewHolder extends AbstractExpandableItemViewHolder {

        MyBaseViewHolder(View view) {
            super(view);
        }
    }

    static class MyGroupViewHolder extends MyBaseViewHolder {

        View view;
        TextView titleGroup, txtNavGroup;


        MyGroupViewHolder(View view) {
            super(view);
            this.titleGroup = view.findViewById(R.id.text);
            this.view = view.findViewById(R.id.view);
            this.txtNavGroup = (TextView) view.findViewById(R.id.txtNavGroup);
        }
    }

    static class MyChildViewHolder extends MyBaseViewHolder {

        TextView question;
        View view;
        LinearLayout linear;

        MyChildViewHolder(View view) {
            super(view);
            linear = (LinearLayout) view.findViewById(R.id.linear);
            this.question = view.findViewById(R.id.text);
            this.view = view.findViewById(R.id.view);
        }
    }

}
