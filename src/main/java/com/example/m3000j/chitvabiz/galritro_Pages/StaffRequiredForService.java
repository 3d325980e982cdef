/*
 * Lets the user choose which staff members take part in a service, working on a staff list passed
 * in the arguments. initValue copies each member into tempStaffList, so row and header toggles
 * change only the copies. The save button refills staffList from the copies and then triggers
 * back; back alone leaves staffList unchanged. A header check, checkBox_2 inside relCheck, is
 * visible exactly when every copy is selected. It selects or clears all copies at once, and each
 * row toggle keeps it in step.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.GlideApp;
import com.example.m3000j.chitvabiz.galritro_Model.ChildService;
import com.example.m3000j.chitvabiz.galritro_Model.Staff;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class StaffRequiredForService extends Fragment implements View.OnClickListener {

    View view;
    TextView back, title;
    /**
     * The header check's visibility doubles as the "all selected" state; rel_check toggles it and
     * the row listeners update it.
     */
    public TextView checkBox_2;
    ListView listView;
    public RelativeLayout relCheck;
    StaffAdapter adapter;
    ArrayList<Staff> staffList = new ArrayList<>();
    ArrayList<Staff> tempStaffList = new ArrayList<>();
    ChildService childService;
    Button saveButton;

    private void findView() {

        back = (TextView) view.findViewById(R.id.back);
        title = (TextView) view.findViewById(R.id.title);
        listView = (ListView) view.findViewById(R.id.listView);
        relCheck = (RelativeLayout) view.findViewById(R.id.rel_check);
        checkBox_2 = (TextView) view.findViewById(R.id.check_box_2);
        saveButton = (Button) view.findViewById(R.id.above_save_button);


    }

    private void initValue() {
        back.setTypeface(Operations.styley);
        title.setTypeface(Operations.sans);

        // Requires arguments holding "childService" and "staffList"; if the fragment was created
        // without arguments, getArguments() returns null and this line fails.
        childService = (ChildService) getArguments().getParcelable("childService");
        staffList = getArguments().getParcelableArrayList("staffList");

        relCheck.setOnClickListener(this);
        back.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        tempStaffList.clear();
        // Only id, name, url and isSelected are copied. The copies are separate Staff objects, so
        // toggling them leaves the originals unchanged until save.
        for (int i = 0; i < staffList.size(); i++) {
            Staff staff = new Staff();
            staff.id = staffList.get(i).id;
            staff.name = staffList.get(i).name;
            staff.url = staffList.get(i).url;
            staff.isSelected = staffList.get(i).isSelected;
            tempStaffList.add(staff);
        }

        // The header check starts visible when Operations.countOfSelectedStaff equals the number
        // of copies, for example 3 of 3; otherwise it starts hidden.
        if (Operations.countOfSelectedStaff(tempStaffList) == tempStaffList.size()) {

            checkBox_2.setVisibility(View.VISIBLE);
        } else {

            checkBox_2.setVisibility(View.GONE);
        }
    }

    private void initList() {
        adapter = new StaffAdapter();
        listView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.staff_member_required, container, false);
            findView();
            initValue();
            initList();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;

            case R.id.above_save_button:

                // clear followed by addAll makes staffList hold the copy objects themselves.
                // callOnClick then runs the back case to leave the screen.
                staffList.clear();
                staffList.addAll(tempStaffList);

                back.callOnClick();

                break;

            case R.id.rel_check:
                // Hidden means not all are selected, so a press selects every copy. Visible means
                // all are selected, so a press clears every copy. Either way the rows are redrawn
                // to match.
                if (checkBox_2.getVisibility() == View.GONE) {
                    checkBox_2.setVisibility(View.VISIBLE);
                    for (int i = 0; i < tempStaffList.size(); i++) {
                        tempStaffList.get(i).isSelected = true;
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    checkBox_2.setVisibility(View.GONE);
                    for (int i = 0; i < tempStaffList.size(); i++) {
                        tempStaffList.get(i).isSelected = false;
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }


    /**
     * Reads tempStaffList, the working copies, never staffList.
     */
    public class StaffAdapter extends BaseAdapter {
        private LayoutInflater lf = LayoutInflater.from(getActivity());

        @Override
        public int getCount() {
            return tempStaffList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            if (convertView == null) {

                vh = new ViewHolder();
                convertView = lf.inflate(R.layout.row_staff_member_required, null);
                vh.name = (TextView) convertView.findViewById(R.id.name);
                vh.image = (CircleImageView) convertView.findViewById(R.id.image);
                vh.view = convertView.findViewById(R.id.view);
                vh.relCheck = (RelativeLayout) convertView.findViewById(R.id.rel_check);
                vh.checkBox_2 = (TextView) convertView.findViewById(R.id.check_box_2);


                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.name.setTypeface(Operations.sans);
            vh.name.setText(tempStaffList.get(position).name);

            if (tempStaffList.get(position).url == null) {
                vh.image.setColorFilter(getResources().getColor(R.color.civ_border_color));
                vh.image.setBorderColor(getResources().getColor(R.color.civ_border_color));

            } else {
                vh.image.setColorFilter(getResources().getColor(R.color.transparent));
                vh.image.setBorderColor(getResources().getColor(R.color.transparent));

            }
            // The image is loaded even when url is null; in that case Glide shows the avatar given
            // as the error drawable, which is also the placeholder while loading.
            GlideApp.with(getActivity()).
                    load(tempStaffList.get(position).url).
                    error(R.drawable.avatar).
                    placeholder(R.drawable.avatar).
                    into(vh.image);

            // The divider is hidden only on the last row.
            if (position == tempStaffList.size() - 1) {
                vh.view.setVisibility(View.GONE);
            } else {
                vh.view.setVisibility(View.VISIBLE);
            }

            final ViewHolder finalVh = vh;
            // The listener is set again on every getView so it captures the row's current
            // position; a recycled view would otherwise toggle the item it showed before. Checking
            // a row shows the header check only if every copy is now selected, for example the
            // third of three. Unchecking any row hides the header check.
            vh.relCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (finalVh.checkBox_2.getVisibility() == View.GONE) {
                        finalVh.checkBox_2.setVisibility(View.VISIBLE);
                        tempStaffList.get(position).isSelected = true;
                        boolean b = true;
                        for (int i = 0; i < tempStaffList.size(); i++) {
                            if (!tempStaffList.get(i).isSelected) {
                                b = false;
                                break;
                            }
                        }
                        if (b) {
                            checkBox_2.setVisibility(View.VISIBLE);
                        } else {
                            checkBox_2.setVisibility(View.GONE);
                        }

                    } else {
                        finalVh.checkBox_2.setVisibility(View.GONE);
                        tempStaffList.get(position).isSelected = false;
                        checkBox_2.setVisibility(View.GONE);

                    }
                }
            });

            // Set from the model on every call, so a recycled view shows this item's state rather
            // than the previous item's.
            if (tempStaffList.get(position).isSelected) {
                vh.checkBox_2.setVisibility(View.VISIBLE);
            } else {
                vh.checkBox_2.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView name;
            public RelativeLayout relCheck;
            public TextView checkBox_2;
            public View view;
            public CircleImageView image;
        }
    }


}
