/*
 * Shows a user's portfolio images in a staggered grid: a full-width header at position 0, one row
 * per image, then a final add card. Images can be reordered by dragging through the
 * advrecyclerview draggable API. toNormalItemPosition maps adapter positions to list indexes by
 * subtracting one for the header, and getItemCount, getItemViewType, getItemId and the drag
 * callbacks all rely on that mapping. Edit, delete, add and drag events go to an optional
 * OnPortfolioListener, which receives the list itself after a drag. onMoveItem reorders
 * portfolioList in place, and the start and end of a drag rebind every row.
 */
package com.example.m3000j.chitvabiz.galritro_Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.Transform;
import com.example.m3000j.chitvabiz.chitva_GUI.Listener.OnPortfolioListener;
import com.example.m3000j.chitvabiz.galritro_Model.PortfolioModel;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.ArrayList;

public class PortfolioAdapter extends RecyclerView.Adapter<PortfolioAdapter.BaseViewHolder> implements DraggableItemAdapter<PortfolioAdapter.BaseViewHolder> {

    //variable
    private Vibrator vibe;

    /**
     * Common holder type, so header, image and add rows can all be returned through the draggable
     * adapter.
     */
    public static class BaseViewHolder extends AbstractDraggableItemViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The listener is optional. Every callback checks it for null, so without one, taps and drags
     * change only the local list.
     */
    public void setOnPortfolioListener(OnPortfolioListener mOnPortfolioListener) {
        this.onPortfolioListener = mOnPortfolioListener;
    }

    //object
    private OnPortfolioListener onPortfolioListener;

    private Activity activity;

    //int
    private static final int TYPE_IMAGE = 1;
    /**
     * View types: 0 is the header at position 0, 1 is an image row and 2 is the trailing add card.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ADD = 2;

    //list
    private ArrayList<PortfolioModel> portfolioList;

    public PortfolioAdapter(ArrayList<PortfolioModel> portfolioList, Activity activity) {
        setHasStableIds(true);
        this.portfolioList = portfolioList;
        this.activity = activity;

        // Used only for the short vibration when a drag starts.
        vibe = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The header gets NO_ID, the add card the constant -2 and each image row its model's id, so
     * image ids follow items as they move.
     */
    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return RecyclerView.NO_ID;
        } else {
            if (toNormalItemPosition(position) < portfolioList.size()) {
                return portfolioList.get(toNormalItemPosition(position)).id;
            } else {
                return -2;
            }
        }
    }

    /**
     * With 3 images, position 0 is the header and positions 1 to 3 map to indexes 0 to 2, the
     * images. Position 4 maps to index 3, which equals the size, so it is the add card.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;
        else if (toNormalItemPosition(position) < portfolioList.size())
            return TYPE_IMAGE;
        else
            return TYPE_ADD;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                final View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.dummy_header_item, parent, false);
                return new HeaderView(header);
            case TYPE_IMAGE:
                final View image = LayoutInflater.from(parent.getContext()).inflate(R.layout.porto_item, parent, false);
                return new MyView(image);
            case TYPE_ADD:
                final View add = LayoutInflater.from(parent.getContext()).inflate(R.layout.proto_add, parent, false);
                return new MyViewAdd(add);
        }
        // Reached only for a view type that getItemViewType does not produce.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_HEADER:
                // Makes the header span every column of the staggered grid; the cast relies on a
                // StaggeredGridLayoutManager laying out the list.
                final StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                params.setFullSpan(true);
                break;
            case TYPE_IMAGE:
                // The list index is captured once here. The edit and delete clicks use it to pass
                // that model to the listener.
                final int pos = toNormalItemPosition(position);

                // A null description hides the text view; any other value, including an empty one,
                // is shown with Persian digits.
                MyView view = (MyView) holder;

                //set a description...
                if (portfolioList.get(pos).description != null) {
                    view.desc.setVisibility(View.VISIBLE);
                    view.desc.setText(Operations.ReplaceNumEnToFa(portfolioList.get(pos).description));
                } else {
                    view.desc.setVisibility(View.GONE);
                }


                view.edit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (onPortfolioListener != null) {
                            onPortfolioListener.onEditPortfolio(portfolioList.get(pos));
                        }
                    }
                });

                //set image...
                RequestOptions options = new RequestOptions()
                        .skipMemoryCache(true)
                        .transform(new Transform(activity.getResources().getDisplayMetrics().widthPixels / 2))
                        .override(500, 500)
                        .priority(Priority.HIGH);
                // Loads the image as a bitmap at 500 by 500 pixels, passes it through Transform
                // with half the screen width and skips the memory cache.
                GlideApp.with(activity)
                        .asBitmap()
                        .load(portfolioList.get(pos).image)
                        .apply(options)
                        .into(view.image);


                //set delete...
                view.delete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (onPortfolioListener != null) {
                            onPortfolioListener.onDeletePortfolio(portfolioList.get(pos));
                        }
                    }
                });

                //set status icon of photo...
                switch (portfolioList.get(pos).status) {
                    // Statuses 1, 2 and 3 pick the waiting, confirmed and rejected icon strings
                    // and colors; any other value leaves the status view unchanged.
                    case 1:
                        view.status.setText(activity.getResources().getString(R.string.icon_waiting));
                        view.status.setTextColor(activity.getResources().getColor(R.color.underline_color));
                        break;
                    case 2:
                        view.status.setText(activity.getResources().getString(R.string.icon_confirm));
                        view.status.setTextColor(activity.getResources().getColor(R.color.white));
                        break;
                    case 3:
                        view.status.setText(activity.getResources().getString(R.string.icon_rejected));
                        view.status.setTextColor(activity.getResources().getColor(R.color.red_dislike));
                        break;
                }
                break;
            case TYPE_ADD:
                ((MyViewAdd) holder).cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add card only forwards the tap; the listener decides what adding
                        // means.
                        if (onPortfolioListener != null)
                            onPortfolioListener.addPortfolio();
                    }
                });
                break;
        }
    }

    public class MyView extends BaseViewHolder {

        CardView cardView;
        public ImageView image;
        public TextView status, delete, desc, edit;
        View view;

        public MyView(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            delete = (TextView) view.findViewById(R.id.delete);
            status = (TextView) view.findViewById(R.id.status);
            cardView = (CardView) view.findViewById(R.id.cardView);
            desc = (TextView) view.findViewById(R.id.desc);
            edit = (TextView) view.findViewById(R.id.edit);
            this.view = view;
        }
    }

    public class MyViewAdd extends BaseViewHolder {

        CardView cardView;
        public TextView add;

        public MyViewAdd(View view) {
            super(view);
            add = (TextView) view.findViewById(R.id.add);
            cardView = (CardView) view.findViewById(R.id.cardView);
        }
    }

    public static class HeaderView extends BaseViewHolder {

        public HeaderView(View headerView) {
            super(headerView);
        }
    }

    /**
     * One row for the header and one for the add card, so an empty list still yields two rows.
     */
    @Override
    public int getItemCount() {
        return portfolioList.size() + 1 + 1;
    }

    /**
     * Called during a drag with adapter positions. Both are converted to list indexes, and the
     * item is removed and reinserted. Moving from position 1 to 3 moves index 0 to index 2, and
     * the two items that followed it shift up by one.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        final int fromNormalizedPosition = toNormalItemPosition(fromPosition);
        final int toNormalizedPosition = toNormalItemPosition(toPosition);

        if (fromNormalizedPosition == toNormalizedPosition) {
            return;
        }

        final PortfolioModel item = portfolioList.remove(fromNormalizedPosition);

        portfolioList.add(toNormalizedPosition, item);
    }

    /**
     * A drag may start only on an image row, never on the header or on the add card, whose index
     * equals the list size.
     */
    @Override
    public boolean onCheckCanStartDrag(BaseViewHolder holder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left
        return (position != 0) && (toNormalItemPosition(position) < portfolioList.size());
    }

    /**
     * Keeps drags within positions 1 to the list size, the image rows. With 3 images the range is
     * 1 to 3, so nothing lands on the header or the add card.
     */
    @Override
    public ItemDraggableRange onGetItemDraggableRange(BaseViewHolder holder, int position) {
        return new ItemDraggableRange(1, getItemCount() - 2);
    }

    /**
     * The draggable range above already confines drops to image rows.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // always allow to drop
        return true;
    }

    /**
     * Vibrates for 50 ms, rebinds all rows and hands the current list to the listener.
     */
    @Override
    public void onItemDragStarted(int position) {
        vibe.vibrate(50);
        notifyDataSetChanged();
        if (onPortfolioListener != null) {
            onPortfolioListener.onDragStarted(portfolioList);
        }
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
        // A drag that ends where it began does not notify the listener, though the rows are still
        // rebound above.
        if (toNormalItemPosition(fromPosition) == toNormalItemPosition(toPosition)) {
            return;
        }
        if (onPortfolioListener != null) {
            onPortfolioListener.onDragFinished(portfolioList);
        }
    }

    /**
     * Subtracts one for the header, so position 0 gives -1. Callers avoid it by checking position
     * 0 first or through the draggable range.
     */
    static int toNormalItemPosition(int decoratedPosition) {
        return decoratedPosition - 1;
    }
}
