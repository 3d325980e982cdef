/*
 * Shows a fixed list of marketing options read from a string-array resource in a RecyclerView.
 * Tapping a row opens the matching fragment or a "coming soon" dialog. initDate fills
 * arrayMarketing, which the adapter reads directly. Each model's id is its array index, and
 * gotoFragment maps that index to a screen.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;

public class Marketing extends Fragment {

    TextView back;
    RecyclerView recyclerView;
    ArrayList<ModelMarketing> arrayMarketing;
    View view;
    Adapter adapter;
    /**
     * The parent passed to onCreateView is kept so gotoFragment can hand it to
     * Operations.addFragment.
     */
    ViewGroup container;

    private void findView() {
        back = view.findViewById(R.id.back);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    private void initValue() {

        arrayMarketing = new ArrayList<>();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Operations.onBackPressedFragment(Marketing.this);
            }
        });

    }

    private void initRecycler() {
        adapter = new Adapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        view = inflater.inflate(R.layout.marketing, container, false);
        findView();
        initValue();
        initRecycler();
        // initDate must follow initRecycler, because it calls notifyDataSetChanged on the adapter
        // created there.
        initDate();
        return view;
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        @NonNull
        @Override
        public Adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_marketing, viewGroup, false);
            return new Adapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Adapter.MyViewHolder myViewHolder, int i) {

            // The item is final so the click listener can capture it. Each bind replaces the row's
            // listener, so recycled rows open the fragment for their current position.
            final ModelMarketing item = arrayMarketing.get(i);

            myViewHolder.txtTitle.setText(item.title);
            // GONE removes the badge from the layout rather than leaving a blank gap.
            myViewHolder.txtNew.setVisibility(item.isNew ? View.VISIBLE : View.GONE);

            myViewHolder.lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoFragment(item.id);
                }
            });

        }


        @Override
        public int getItemCount() {
            return arrayMarketing.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            View view;
            LinearLayout lnrRoot;
            TextView txtTitle, txtNew;


            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                this.view = itemView;

                lnrRoot = view.findViewById(R.id.lnrRoot);
                txtTitle = view.findViewById(R.id.txtTitle);
                txtNew = view.findViewById(R.id.txtNew);


            }
        }
    }

    /**
     * One model is created per resource entry. Its id equals its index, its title and desc are
     * both the entry text, and isNew starts false.
     */
    private void initDate() {

        String[] titles = getResources().getStringArray(R.array.array_marketing);
        for (int i = 0; i < titles.length; i++) {
            ModelMarketing model = new ModelMarketing(i, titles[i], titles[i], false);
            arrayMarketing.add(model);
        }

        // Only the second row gets the "new" badge, so the string array needs at least two entries
        // or get(1) throws.
        arrayMarketing.get(1).isNew = true;
        adapter.notifyDataSetChanged();
    }

    private class ModelMarketing {
        int id;
        String title;
        String desc;
        boolean isNew;


        ModelMarketing(int id, String title, String desc, boolean isNew) {
            this.id = id;
            this.title = title;
            this.desc = desc;
            this.isNew = isNew;

        }
    }

    private void gotoFragment(int index) {

        // Indexes 0 to 2 map to InviteClients, SharePhotosFlayer and ShareImage, each with its
        // Operations tag. Any other index leaves fragment null. For example, index 3 shows the
        // "this section will be unveiled soon" dialog instead.
        Fragment fragment = null;
        String tag = "";

        switch (index) {
            case 0:
                fragment = new InviteClients();
                tag = Operations.InviteClients;
                break;
            case 1:
                fragment = new SharePhotosFlayer();
                tag = Operations.SharePhotoesFlayer;
                break;
            case 2:
                fragment = new ShareImage();
                tag = Operations.ShareImage;
                break;
        }

        // entries without a screen yet show a "coming soon" notice
        if (fragment != null) {
            Operations.addFragment(this, fragment, container, tag, null);
        } else {
            Operations.showErrorDialog(getResources().getString(R.string.this_section_will_be_unveiled_soon),
                    getResources().getString(R.string.icon_info), getActivity());
        }
    }
}
