/*
 * Shows a fixed menu of business-profile sections and opens the chosen section as a new fragment.
 * onCreateView inflates the layout, styles the header, and builds the four-row list through
 * initList. MoreItemsAdapter binds each row, and a row tap opens the matching fragment with
 * Operations.addFragment after a 200 ms delay. The fragment is placed into the container this
 * fragment was given. The back button hands control to Operations.onBackPressedFragment.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Model.MoreItems;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;

public class BusinessProfile extends Fragment implements View.OnClickListener {
    View view;

    MoreItemsAdapter adapter;
    ArrayList<MoreItems> items = new ArrayList<>();
    RecyclerView listView;
    TextView back, title;

    /**
     * Kept from onCreateView so row taps can add the section fragments into the same parent view.
     */
    ViewGroup container;

    private void findView() {
        listView = view.findViewById(R.id.listView);
        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
    }

    private void initValue() {
        title.setTypeface(Operations.sans_medium);
        back.setTypeface(Operations.styley);
        back.setOnClickListener(this);
    }

    /**
     * Clears the list before rebuilding it, so repeated view creation does not duplicate rows. The
     * row order (info, pictures, opening hours, bank) must match the position switch in
     * onBindViewHolder; changing one requires changing the other.
     */
    private void initList() {
        items.clear();
        MoreItems moreItems = new MoreItems();
        moreItems.name = getResources().getString(R.string.business_info);
        items.add(moreItems);
        moreItems = new MoreItems();
        moreItems.name = getResources().getString(R.string.business_picture);
        items.add(moreItems);
        moreItems = new MoreItems();
        moreItems.name = getResources().getString(R.string.opening_hour);
        items.add(moreItems);
        moreItems = new MoreItems();
        moreItems.name = getResources().getString(R.string.inf_bank);
        items.add(moreItems);
        adapter = new MoreItemsAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        view = inflater.inflate(R.layout.business_profile, container, false);
        findView();
        initValue();
        initList();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;
        }
    }

    private class MoreItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_list_more, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder holder1 = (MyViewHolder) holder;
            holder1.detailIcon.setTypeface(Operations.styley);
            holder1.name.setTypeface(Operations.sans);
            holder1.name.setText(items.get(position).name);
            // The icon view is hidden on every row; only the name and the detail icon are shown.
            holder1.image.setVisibility(View.GONE);

            holder1.rowList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Waits 200 ms before adding the fragment. The position used is the one
                    // captured when the row was bound, which matches the list only while it stays
                    // fixed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Positions 0 to 3 map one to one onto the four rows added in
                            // initList; any other position opens nothing.
                            switch (position) {
                                case 0:
                                    Operations.addFragment(BusinessProfile.this, new BusinessInfo(), container, Operations.BusinessInfo, null);
                                    break;
                                case 1:
                                    Operations.addFragment(BusinessProfile.this, new BusinessPicture(), container, Operations.BusinessPicture, null);
                                    break;
                                case 2:
                                    Operations.addFragment(BusinessProfile.this, new OpeningHour(), container, Operations.OpeningHour, null);
                                    break;
                                case 3:
                                    Operations.addFragment(BusinessProfile.this, new BankInfo(), container, Operations.BankInfo, null);
                                    break;
                            }
                        }
                    }, 200);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the row views from row_list_more. rowList is the clickable area, and view is
         * looked up but not used by the adapter.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            View view;
            TextView name, image, detailIcon;
            LinearLayout rowList;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                detailIcon = itemView.findViewById(R.id.detail_icon);
                name = itemView.findViewById(R.id.name);
                image = itemView.findViewById(R.id.icon);
                rowList = itemView.findViewById(R.id.row_list);
                view = itemView.findViewById(R.id.view);
            }
        }
    }
}
