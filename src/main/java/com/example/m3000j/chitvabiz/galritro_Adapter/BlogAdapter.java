/*
 * Shows a list of blog posts followed by one extra footer row, so getItemCount, getItemViewType
 * and onCreateViewHolder all treat the position just past the last post as special.
 * getItemViewType picks type 0 for posts and, for the footer, type 1 (loading layout) when the
 * public hasMore flag is true or type 2 (empty layout) when it is false. onCreateViewHolder
 * inflates the matching holder, and only post rows are bound. Each post row gets a title with
 * Persian digits, a two-color date and category line, a Glide-loaded rounded thumbnail and a click
 * that opens the post's page in a web view.
 */
package com.example.m3000j.chitvabiz.galritro_Adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideRequest;
import com.example.m3000j.chitvabiz.chitva_GUI.OkHttp.HttpBase;
import com.example.m3000j.chitvabiz.galritro_Model.BlogModel;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BlogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Activity activity;
    ArrayList<BlogModel> items;
    /**
     * Chooses the footer layout; it starts false, so the footer is the empty view until a caller
     * sets it to true and refreshes the adapter.
     */
    public boolean hasMore;

    public BlogAdapter(Activity activity, ArrayList<BlogModel> items) {
        this.activity = activity;
        this.items = items;
        hasMore = false;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 posts, positions 0 to 9 are posts and position 10 is the footer, matching the
        // count of 11 from getItemCount.
        if (position == items.size()) {
            if (hasMore == true) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row, so an empty list still shows one row, the footer.
        return items.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(activity).inflate(R.layout.row_blog_list, parent, false);
                return new MyViewHolder(view);
            case 1:
                View viewLoading = LayoutInflater.from(activity).inflate(R.layout.layout_loading_view, parent, false);
                return new MyViewHolderLoading(viewLoading);
            case 2:
                View viewEmpty = LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, parent, false);
                return new MyViewHolderEmpty(viewEmpty);
            default:
                // Not reached here, since getItemViewType only returns 0, 1 or 2.
                return null;
        }
    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, final int position) {

        // Footer holders need no binding, so only post rows are filled in.
        if (getItemViewType(position) == 0) {

            ((MyViewHolder) holder).txtTitle.setText(Operations.ReplaceNumEnToFa(items.get(position).listTitle));

            // The separator adds seven characters. The first color spans the date plus five of
            // them (three spaces, the bar and one space), and the second color covers the rest.
            // For an 8-character date, the first span runs from 0 to 13 and the second from 13 to
            // the end.
            SpannableStringBuilder builder = new SpannableStringBuilder(items.get(position).updateDateStr + "   |   " + items.get(position).category);
            builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.row_blog_time)), 0, items.get(position).updateDateStr.length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.row_blog_group)), items.get(position).updateDateStr.length() + 5, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((MyViewHolder) holder).timeCategory.setText(builder);

            // Rounds all four corners by the _4sdp dimension in pixels, with no margin.
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation((int) activity.getResources().getDimension(R.dimen._4sdp), 0, RoundedCornersTransformation.CornerType.ALL);
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .centerCrop()
                    .transform(roundedCornersTransformation)
                    .priority(Priority.HIGH);

            // Loads the bundled avatar_blog drawable with the same options and passes it as the
            // thumbnail below, so it shows while the post's remote thumbnail loads.
            GlideRequest<Drawable> thumbnail = GlideApp.with(((MyViewHolder) holder).image.getContext()).
                    load(R.drawable.avatar_blog).
                    apply(options);
            GlideApp.with(((MyViewHolder) holder).image.getContext()).
                    load(items.get(position).thumbnail).
                    apply(options).
                    thumbnail(thumbnail).
                    into(((MyViewHolder) holder).image);


            ((MyViewHolder) holder).cardItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The post page URL is the apiBlogDesc base string with the post id appended.
                    Operations.LoadWebView(new HttpBase().apiBlogDesc + items.get(position).id, activity);

                }
            });
        }
    }

    /**
     * Holds the views of a post row, looked up once when the row is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle, timeCategory;
        CardView cardItem;
        ImageView image;

        public MyViewHolder( @NonNull View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            image = (ImageView) itemView.findViewById(R.id.image);
            timeCategory = (TextView) itemView.findViewById(R.id.time_group);
            cardItem = (CardView) itemView.findViewById(R.id.card);
        }
    }

    public class MyViewHolderLoading extends RecyclerView.ViewHolder {

        public MyViewHolderLoading( @NonNull View view) {
            super(view);
        }
    }

    public class MyViewHolderEmpty extends RecyclerView.ViewHolder {

        public MyViewHolderEmpty( @NonNull View view) {
            super(view);
        }

    }


}
