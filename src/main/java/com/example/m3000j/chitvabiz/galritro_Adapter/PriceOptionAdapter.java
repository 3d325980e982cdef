/*
 * Lists the time-and-price options of one ChildService, one row per entry in its timePrices list.
 * The service name, indicator and navigation appear only on the first row, and a spacer takes
 * their place on later rows. The price text depends on each entry's price type. Tapping any row
 * reports the service's group and child positions to the ServicesAdapter event listener given at
 * construction.
 */
package com.example.m3000j.chitvabiz.galritro_Adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Model.ChildService;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Start.Manage;

public class PriceOptionAdapter  extends RecyclerView.Adapter<PriceOptionAdapter.MyView>{

    //object
    ChildService childService;
    ServicesAdapter.EventListener mEventListener;

    Activity activity;

    //int
    int groupPosition;
    /**
     * Positions of this service in the outer services list. They are fixed at construction and
     * sent unchanged for every row tap.
     */
    int childPosition;

    public PriceOptionAdapter(Activity activity, ChildService childService, int groupPosition, int childPosition, ServicesAdapter.EventListener mEventListener) {
        this.childService = childService;
        this.activity = activity;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.mEventListener = mEventListener;
    }

    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_service_item_list, viewGroup, false);
        return new MyView(view);
    }

    @Override
    public void onBindViewHolder( @NonNull final MyView holder, final int position) {

        holder.name.setText(Operations.ReplaceNumEnToFa(childService.name));
        // The duration is converted to Persian digits, put into the duration_minute string and
        // then parsed as HTML.
        holder.hour.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.duration_minute),
                Operations.ReplaceNumEnToFa(String.valueOf(childService.timePrices.get(position).duration)))));


        // A fixed price shows the formatted amount, a free one shows the price type's name, and a
        // startFrom price puts the formatted amount into the price_toman_start_from template; any
        // other type leaves the price text unchanged.
        switch (childService.timePrices.get(position).priceType){
            case Manage.fixed:
                holder.price.setText(Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(childService.timePrices.get(position).price))));
                break;

            case Manage.free:
                holder.price.setText(Operations.getPriceTypeName(childService.timePrices.get(position).priceType));
                break;

            case Manage.startFrom:
                holder.price.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.price_toman_start_from),
                        Operations.ReplaceNumEnToFa(Operations.decimalFormat(String.valueOf(childService.timePrices.get(position).price))))));
                break;
        }

        // Only the first option shows the service name and its markers; the spacer is hidden
        // there.
        if (position == 0){
            holder.name.setVisibility(View.VISIBLE);
            holder.indicator.setVisibility(View.VISIBLE);
            holder.navigation.setVisibility(View.VISIBLE);
            holder.space.setVisibility(View.GONE);
        }else {
            // INVISIBLE keeps the space these views take in the layout, unlike the GONE used for
            // the spacer on the first row.
            holder.name.setVisibility(View.INVISIBLE);
            holder.indicator.setVisibility(View.INVISIBLE);
            holder.navigation.setVisibility(View.INVISIBLE);
            holder.space.setVisibility(View.VISIBLE);
        }


        // Every row of this service reports the same group and child positions; the row's own
        // position is not passed on.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mEventListener != null) {
                    mEventListener.onChildItemClicked(groupPosition, childPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty timePrices list yields no rows.
        return childService.timePrices.size();
    }

    public class MyView extends  RecyclerView.ViewHolder {

        public TextView name, hour, price, navigation, indicator;

        public Space space;

        public MyView( View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);
            indicator = (TextView) view.findViewById(R.id.indicator);
            hour = (TextView) view.findViewById(R.id.hour);
            price = (TextView) view.findViewById(R.id.price);
            navigation = (TextView) view.findViewById(R.id.navigation);
            space = (Space) view.findViewById(R.id.space);

        }
    }
}
