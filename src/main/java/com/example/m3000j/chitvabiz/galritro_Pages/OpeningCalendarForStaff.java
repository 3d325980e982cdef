/*
 * Lets one staff member's hours be edited for a single calendar date. Selecting a day copies the
 * matching weekday entry from the weekly defaults into that day's DateModel, and two nested
 * RecyclerView adapters show whether the day is worked and list its time slots. Adding, editing or
 * deleting a slot changes the day's lists in place and recomputes DateModel.isEdit by comparing
 * them with the weekly default. defaultHourWeekly then updates the restore label and calls
 * SaveDateModel, which prunes unedited entries from the shared static
 * GalritroCalendar.dateModelStaticList and stores the current day there. When the calendar loads
 * or pages, onCalendarLoad and onPageLoad swap stored DateModel objects into the calendar adapters
 * by date, so earlier edits reappear.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.GalritroCalendar;
import com.example.m3000j.chitvabiz.chitva_GUI.Picker.GalritroTimePicker;
import com.example.m3000j.chitvabiz.galritro_Model.BarberTime;
import com.example.m3000j.chitvabiz.galritro_Model.DTime;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Model.SalonTime;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment that lets a staff member's working hours be set per calendar date, starting from the
 * weekly defaults in salonTimeList. Edited dates are kept in GalritroCalendar.dateModelStaticList so
 * they survive paging through the calendar.
 */
public class OpeningCalendarForStaff extends Fragment implements GalritroCalendar.EventListener, View.OnClickListener {
    GalritroCalendar galritroCalendar;
    /**
     * Weekly default hours, replaced in initValue by the list from the fragment arguments. Each
     * entry's day field is matched against DateModel.GetDayOfWeek() to find the default for a
     * date.
     */
    ArrayList<SalonTime> salonTimeList = new ArrayList<>();
    RecyclerView listViewTimeSalon;
    TextView back;
    TextView defaultHours;
    CardView cardNext;
    TextView txtNext;

    /**
     * Root view inflated in onCreateView; findView looks up every widget inside it, so it must be
     * set before findView runs.
     */
    View view;
    private LinearLayout loadingProgress;


    private void findView() {
        back = view.findViewById(R.id.back);
        listViewTimeSalon = view.findViewById(R.id.listView);
        defaultHours = view.findViewById(R.id.default_hours);
        galritroCalendar = view.findViewById(R.id.calendar);
        loadingProgress = view.findViewById(R.id.LoadingProgress);
        txtNext = view.findViewById(R.id.txtNext);
        cardNext = view.findViewById(R.id.cardNext);

    }

    /**
     * Expects the fragment arguments to hold a parcelable list under the key salonTimeList; if
     * getArguments() returned null, this line would throw. The method also registers this fragment
     * as the calendar's event listener and as the click handler for back and the OK card.
     */
    private void initValue() {
        salonTimeList = getArguments().getParcelableArrayList("salonTimeList");

        // The loading indicator is hidden at once, and nothing in this class shows it again.
        loadingProgress.setVisibility(View.GONE);
        galritroCalendar.setEventListener(this);
        back.setOnClickListener(this);
        cardNext.setOnClickListener(this);
        txtNext.setText(getResources().getString(R.string.text_ok));

    }

    /**
     * Only the layout manager is set here; the adapter is attached later, when a day is selected
     * or a page is loaded.
     */
    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listViewTimeSalon.setLayoutManager(linearLayoutManager);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.opening_calendar, container, false);

        // Order matters: initValue dereferences the views that findView assigns, so findView must
        // run first.
        findView();
        initValue();
        initList();

        return view;
    }


    /**
     * Runs when the calendar pages. It swaps stored edited days into the page's adapters by date
     * and, for a day accepted by CompareListToD against getRanged(), rebuilds the hours editor for
     * that day.
     */
    @Override
    public void onPageLoad(ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
        for (int i = 0; i < volleyAdapters.size(); i++) {
            for (int j = 0; j < volleyAdapters.get(i).days.size(); j++) {
                for (int k = 0; k < GalritroCalendar.dateModelStaticList.size(); k++) {
                    // When a stored DateModel has the same date, it replaces the freshly built one
                    // at the same index. Its textColor and txtstyle are first copied from the
                    // fresh object, so the page's current styling is kept.
                    if (volleyAdapters.get(i).days.get(j).IsEqualDate(GalritroCalendar.dateModelStaticList.get(k))) {
                        GalritroCalendar.dateModelStaticList.get(k).textColor = volleyAdapters.get(i).days.get(j).textColor;
                        GalritroCalendar.dateModelStaticList.get(k).txtstyle = volleyAdapters.get(i).days.get(j).txtstyle;
                        // Removing and then adding at the same index j keeps the size and order of
                        // the days list unchanged.
                        volleyAdapters.get(i).days.remove(j);
                        volleyAdapters.get(i).days.add(j, GalritroCalendar.dateModelStaticList.get(k));
                        volleyAdapters.get(i).notifyDataSetChanged();
                        if (galritroCalendar.CompareListToD(volleyAdapters.get(i).days.get(j), galritroCalendar.getRanged())) {
                            // The hours editor is built from the weekly default whose day equals
                            // this date's weekday, exactly as in onDaySelected.
                            for (int l = 0; l < salonTimeList.size(); l++) {
                                if (salonTimeList.get(l).day == volleyAdapters.get(i).days.get(j).GetDayOfWeek()) {
                                    SalonTimeAdapter salonTimeAdapter = new SalonTimeAdapter(volleyAdapters.get(i).days.get(j), salonTimeList.get(l), volleyAdapters.get(i), volleyAdapters);
                                    listViewTimeSalon.setAdapter(salonTimeAdapter);
                                    defaultHours.setVisibility(View.VISIBLE);
                                    defaultHourWeekly(volleyAdapters.get(i).days.get(j), volleyAdapters.get(i), salonTimeAdapter, salonTimeList.get(l), volleyAdapters);


                                }
                            }
                        }

                        // Only the first stored entry with this date is swapped in; the search
                        // then moves on to the next day of the page.
                        break;
                    }
                }
            }
        }
    }


    /**
     * Left empty: selecting dates through this callback changes nothing in this fragment.
     */
    @Override
    public void OnDateSelectListener(List<DateModel> dateModels) {
    }


    /**
     * Opens the hours editor for the tapped day. It prepares the day's salonTimeList, attaches a
     * SalonTimeAdapter and shows the restore label through defaultHourWeekly.
     */
    @Override
    public void onDaySelected(GalritroCalendar.VolleyAdapter volleyAdapter, int index, ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
        DateModel day = volleyAdapter.days.get(index);

        for (int i = 0; i < salonTimeList.size(); i++) {
            if (salonTimeList.get(i).day == day.GetDayOfWeek()) {
                // An unedited day is reset to a fresh copy of its weekday's default each time it
                // is selected. An edited day keeps its own lists, so earlier changes are shown
                // again.
                if (!day.isEdit) {
                    day.salonTimeList.clear();
                    SalonTime s1 = new SalonTime();
                    s1.day = salonTimeList.get(i).day;
                    for (int j = 0; j < salonTimeList.get(i).barberTimes.size(); j++) {
                        // New BarberTime and DTime objects are built instead of reusing the
                        // default's, so later edits to this day's slots never change
                        // salonTimeList.
                        BarberTime b1 = new BarberTime();
                        DTime d1 = new DTime(salonTimeList.get(i).barberTimes.get(j).startTime.getHour(), salonTimeList.get(i).barberTimes.get(j).startTime.getMinute());
                        DTime d2 = new DTime(salonTimeList.get(i).barberTimes.get(j).endTime.getHour(), salonTimeList.get(i).barberTimes.get(j).endTime.getMinute());
                        b1.startTime = d1;
                        b1.endTime = d2;
                        s1.barberTimes.add(b1);
                    }
                    s1.selected = salonTimeList.get(i).selected;
                    day.salonTimeList.add(s1);
                }

                // The adapter receives the day and its weekly default. The default is what every
                // later isEdit comparison is made against.
                SalonTimeAdapter salonTimeAdapter = new SalonTimeAdapter(day, salonTimeList.get(i), volleyAdapter, volleyAdapters);
                listViewTimeSalon.setAdapter(salonTimeAdapter);
                defaultHours.setVisibility(View.VISIBLE);
                defaultHourWeekly(day, volleyAdapter, salonTimeAdapter, salonTimeList.get(i), volleyAdapters);
                // Stops at the first weekday match. If no default has this weekday, the list keeps
                // its previous adapter and the label is left unchanged.
                break;
            }
        }
        // Nested scrolling is turned off on the hours list, whether or not a weekday matched.
        listViewTimeSalon.setNestedScrollingEnabled(false);

    }


    /**
     * Performs the same date-based swap as onPageLoad, but never rebuilds the hours editor. Each
     * calendar adapter is notified once after all of its days are checked, and the k loop does not
     * stop at the first match.
     */
    @Override
    public void onCalendarLoad(ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
        for (int i = 0; i < volleyAdapters.size(); i++) {
            for (int j = 0; j < volleyAdapters.get(i).days.size(); j++) {
                for (int k = 0; k < GalritroCalendar.dateModelStaticList.size(); k++) {
                    if (volleyAdapters.get(i).days.get(j).IsEqualDate(GalritroCalendar.dateModelStaticList.get(k))) {
                        GalritroCalendar.dateModelStaticList.get(k).textColor = volleyAdapters.get(i).days.get(j).textColor;
                        GalritroCalendar.dateModelStaticList.get(k).txtstyle = volleyAdapters.get(i).days.get(j).txtstyle;
                        volleyAdapters.get(i).days.remove(j);
                        volleyAdapters.get(i).days.add(j, GalritroCalendar.dateModelStaticList.get(k));
                    }
                }
            }
            volleyAdapters.get(i).notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Operations.onBackPressedFragment(this);
                break;

            // The OK card behaves like back: callOnClick runs the back listener. Edits already
            // saved into dateModelStaticList stay there, and the fragment is closed through
            // Operations.onBackPressedFragment.
            case R.id.cardNext:
                back.callOnClick();
                break;

        }
    }


    /**
     * Shows one row per SalonTime in the selected day's salonTimeList. Each row holds a toggle for
     * whether the day is worked and a nested BarberTimeAdapter for its slots. It keeps the
     * calendar adapters so every change can redraw the calendar and be saved.
     */
    public class SalonTimeAdapter extends RecyclerView.Adapter<SalonTimeAdapter.MyView> {
        DateModel dateModel;
        SalonTime salonTimeDefault;
        GalritroCalendar.VolleyAdapter va;
        ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters;

        public SalonTimeAdapter(DateModel dateModel, SalonTime salonTimeDefault, GalritroCalendar.VolleyAdapter va, ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
            this.dateModel = dateModel;
            this.salonTimeDefault = salonTimeDefault;
            this.va = va;
            this.volleyAdapters = volleyAdapters;
        }

        @NonNull
        @Override
        public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_salon_time_to_staff_member, parent, false);

            return new MyView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyView holder, final int position) {

            holder.day.setText(Operations.getDayOfWeek(dateModel.salonTimeList.get(position).day));
            // pos holds the same value as position and is the copy read inside the listeners
            // below.
            int pos = position;
            // The nested adapter gets the row's own barberTimes list, not a copy, so slot changes
            // write straight into the selected DateModel.
            final BarberTimeAdapter barberTimeAdapter = new BarberTimeAdapter(dateModel.salonTimeList.get(position).barberTimes, dateModel, salonTimeDefault, va, this, volleyAdapters);
            holder.barberTimeList.setAdapter(barberTimeAdapter);
            holder.relCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The visibility of checkBox_2 is the toggle state. GONE means the day is
                    // currently marked as not working, so this branch switches work on.
                    if (holder.checkBox_2.getVisibility() == View.GONE) {
                        holder.checkBox_2.setVisibility(View.VISIBLE);
                        dateModel.salonTimeList.get(position).selected = true;
                        holder.add.setVisibility(View.VISIBLE);
                        holder.barberTimeList.setVisibility(View.VISIBLE);
                        holder.notWorking.setVisibility(View.GONE);
                        // The add listener exists only while the day is marked as working; the
                        // other branch clears it.
                        holder.add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showBarberTimeDialog(-1, dateModel.salonTimeList.get(pos).barberTimes, barberTimeAdapter, dateModel, salonTimeDefault, va, SalonTimeAdapter.this, volleyAdapters);
                            }
                        });
                        // Switching work on: if the weekly default is also a working day, the day
                        // counts as edited only when its slots differ. If the default is a day
                        // off, switching it on always marks the day edited.
                        if (salonTimeDefault.selected) {
                            if (salonTimeDefault.barberTimes.size() != dateModel.salonTimeList.get(pos).barberTimes.size()) {
                                dateModel.isEdit = true;
                            } else {
                                boolean flag = true;
                                int i = 0, j = 0;
                                // The inner loop acts only when j equals i, so this compares slots
                                // pair by pair at equal indexes. For example, default 09:00-13:00
                                // against a day slot 09:00-14:00 sets flag to false.
                                for (i = 0; i < salonTimeDefault.barberTimes.size(); i++) {
                                    for (j = 0; j < dateModel.salonTimeList.get(pos).barberTimes.size(); j++) {
                                        if (i == j) {

                                            if (!salonTimeDefault.barberTimes.get(i).startTime.isEqual(dateModel.salonTimeList.get(pos).barberTimes.get(j).startTime) || !salonTimeDefault.barberTimes.get(i).endTime.isEqual(dateModel.salonTimeList.get(pos).barberTimes.get(j).endTime)) {
                                                flag = false;
                                                // Setting i to the last index makes the outer loop's
                                                // i++ end it after the first mismatch.
                                                i = salonTimeDefault.barberTimes.size() - 1;
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (flag) {
                                    dateModel.isEdit = false;
                                } else {
                                    dateModel.isEdit = true;
                                }
                            }
                        } else {
                            dateModel.isEdit = true;
                        }
                    } else {
                        holder.checkBox_2.setVisibility(View.GONE);
                        dateModel.salonTimeList.get(position).selected = false;
                        holder.add.setVisibility(View.INVISIBLE);
                        holder.barberTimeList.setVisibility(View.GONE);
                        holder.notWorking.setVisibility(View.VISIBLE);
                        holder.add.setOnClickListener(null);
                        // Switching work off mirrors the branch above: an off default with the
                        // same slots clears isEdit. The slots stay in the list while hidden, so
                        // switching back on shows them again.
                        if (!salonTimeDefault.selected) {
                            if (salonTimeDefault.barberTimes.size() != dateModel.salonTimeList.get(pos).barberTimes.size()) {
                                dateModel.isEdit = true;
                            } else {
                                boolean flag = true;
                                int i = 0, j = 0;
                                for (i = 0; i < salonTimeDefault.barberTimes.size(); i++) {
                                    for (j = 0; j < dateModel.salonTimeList.get(pos).barberTimes.size(); j++) {
                                        if (i == j) {
                                            if (!salonTimeDefault.barberTimes.get(i).startTime.isEqual(dateModel.salonTimeList.get(pos).barberTimes.get(j).startTime) || !salonTimeDefault.barberTimes.get(i).endTime.isEqual(dateModel.salonTimeList.get(pos).barberTimes.get(j).endTime)) {
                                                flag = false;
                                                i = salonTimeDefault.barberTimes.size() - 1;
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (flag) {
                                    dateModel.isEdit = false;
                                } else {
                                    dateModel.isEdit = true;
                                }
                            }
                        } else {
                            dateModel.isEdit = true;
                        }

                    }
                    // Refreshes the restore label and saves the day to the shared list, then
                    // redraws the calendar page that holds the day.
                    defaultHourWeekly(dateModel, va, SalonTimeAdapter.this, salonTimeDefault, volleyAdapters);
                    va.notifyDataSetChanged();
                }
            });
            // Initial visibility follows the stored selected flag; the toggle handler above only
            // flips it afterwards.
            if (dateModel.salonTimeList.get(pos).selected) {
                holder.checkBox_2.setVisibility(View.VISIBLE);
                holder.add.setVisibility(View.VISIBLE);
                holder.barberTimeList.setVisibility(View.VISIBLE);
                holder.notWorking.setVisibility(View.GONE);
                holder.add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBarberTimeDialog(-1, dateModel.salonTimeList.get(pos).barberTimes, barberTimeAdapter, dateModel, salonTimeDefault, va, SalonTimeAdapter.this, volleyAdapters);
                    }
                });
            } else {
                holder.checkBox_2.setVisibility(View.GONE);
                holder.add.setVisibility(View.INVISIBLE);
                holder.barberTimeList.setVisibility(View.GONE);
                holder.notWorking.setVisibility(View.VISIBLE);
                holder.add.setOnClickListener(null);
            }

            // The divider view is hidden on the last row only.
            if (position == dateModel.salonTimeList.size() - 1)
                holder.view.setVisibility(View.GONE);
            else
                holder.view.setVisibility(View.VISIBLE);

        }


        @Override
        public int getItemCount() {
            // The count is usually one row, because onDaySelected and the restore action each put
            // a single SalonTime into the day's list.
            return dateModel.salonTimeList.size();
        }


        public class MyView extends RecyclerView.ViewHolder {
            public TextView day;
            public TextView add;
            public TextView checkBox_2;
            public RelativeLayout relCheck;
            TextView notWorking;

            public RecyclerView barberTimeList;

            public View view;

            public MyView(View itemView) {
                super(itemView);

                relCheck = itemView.findViewById(R.id.rel_check);
                checkBox_2 = itemView.findViewById(R.id.check_box_2);
                day = itemView.findViewById(R.id.day);
                add = itemView.findViewById(R.id.add);
                barberTimeList = itemView.findViewById(R.id.listView_barber_time);
                view = itemView.findViewById(R.id.view);
                notWorking = itemView.findViewById(R.id.not_working);
                // Each holder sets its own layout manager on the nested list once. RecyclerView
                // needs one before it can lay out the slot rows.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                barberTimeList.setLayoutManager(linearLayoutManager);
            }
        }


    }

    /**
     * Lists one day's time slots and lets each slot be deleted or edited. It holds the same day,
     * default and adapters as its parent row, so a change can recompute isEdit and refresh both
     * the row and the calendar.
     */
    public class BarberTimeAdapter extends RecyclerView.Adapter<BarberTimeAdapter.MyView> {

        ArrayList<BarberTime> barberTimeList;
        DateModel dateModel;
        SalonTime salonTimeDefault;
        GalritroCalendar.VolleyAdapter va;
        SalonTimeAdapter salonTimeAdapter;
        ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters;

        public BarberTimeAdapter(ArrayList<BarberTime> barberTimeList, DateModel dateModel, SalonTime salonTimeDefault, GalritroCalendar.VolleyAdapter va, SalonTimeAdapter salonTimeAdapter, ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
            this.barberTimeList = barberTimeList;
            this.dateModel = dateModel;
            this.salonTimeDefault = salonTimeDefault;
            this.va = va;
            this.salonTimeAdapter = salonTimeAdapter;
            this.volleyAdapters = volleyAdapters;
        }

        @NonNull
        @Override
        public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_barber_time_to_staff_member, parent, false);

            return new MyView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyView holder, final int position) {

            holder.barberTime.setTypeface(Operations.sans);
            holder.delete.setTypeface(Operations.styley);
            // The slot text comes from BarberTime.toString() and is passed through
            // Operations.ReplaceNumEnToFa before display.
            holder.barberTime.setText(Operations.ReplaceNumEnToFa(barberTimeList.get(position).toString()));

            // Delete is offered only while more than one slot exists, so this button cannot empty
            // a working day. With one slot, the button is hidden and its listener is cleared,
            // because holders are recycled.
            if (barberTimeList.size() > 1) {
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time. notifyDataSetChanged rebinds every
                        // row, so the remaining listeners capture their new indexes.
                        barberTimeList.remove(position);
                        notifyDataSetChanged();
                        // The working flag is read from the day's first SalonTime. Any difference
                        // from the default in that flag or in slot count marks the day edited;
                        // otherwise the slots are compared pair by pair. For example, deleting one
                        // of three slots leaves two, and if those equal the default's two, isEdit
                        // becomes false.
                        if (salonTimeDefault.selected != dateModel.salonTimeList.get(0).selected || salonTimeDefault.barberTimes.size() != barberTimeList.size()) {
                            dateModel.isEdit = true;
                        } else {
                            boolean flag = true;
                            int i = 0, j = 0;
                            for (i = 0; i < salonTimeDefault.barberTimes.size(); i++) {
                                for (j = 0; j < barberTimeList.size(); j++) {
                                    if (i == j) {
                                        if (!salonTimeDefault.barberTimes.get(i).startTime.isEqual(barberTimeList.get(j).startTime) || !salonTimeDefault.barberTimes.get(i).endTime.isEqual(barberTimeList.get(j).endTime)) {
                                            flag = false;
                                            i = salonTimeDefault.barberTimes.size() - 1;
                                        }
                                        break;
                                    }
                                }
                            }
                            if (flag) {
                                dateModel.isEdit = false;
                            } else {
                                dateModel.isEdit = true;
                            }
                        }
                        defaultHourWeekly(dateModel, va, salonTimeAdapter, salonTimeDefault, volleyAdapters);
                        va.notifyDataSetChanged();

                    }
                });
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
                holder.delete.setOnClickListener(null);
            }

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row opens the dialog in edit mode for that index.
                    showBarberTimeDialog(position, barberTimeList, BarberTimeAdapter.this, dateModel, salonTimeDefault, va, salonTimeAdapter, volleyAdapters);
                }
            });


        }

        @Override
        public int getItemCount() {
            return barberTimeList.size();
        }

        public class MyView extends RecyclerView.ViewHolder {
            public TextView barberTime;
            public TextView delete;
            public LinearLayout linearLayout;

            public MyView(View itemView) {
                super(itemView);
                barberTime = itemView.findViewById(R.id.barber_time);
                delete = itemView.findViewById(R.id.delete);
                linearLayout = itemView.findViewById(R.id.linearLayout);
            }
        }
    }

    /**
     * Opens the start/end time picker. A position of -1 adds a new slot to barberTimeList; any
     * other value edits the slot at that index, and only then are the pickers prefilled. Valid
     * changes re-sort the list, recompute isEdit and close the dialog.
     */
    private void showBarberTimeDialog(final int position, final ArrayList<BarberTime> barberTimeList, final BarberTimeAdapter barberTimeAdapter, final DateModel dateModel, final SalonTime salonTimeDefault, final GalritroCalendar.VolleyAdapter va, final SalonTimeAdapter salonTimeAdapter, final ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_barber_time_picker);
        TextView titr = dialog.findViewById(R.id.titr);
        TextView start = dialog.findViewById(R.id.start);
        TextView end = dialog.findViewById(R.id.end);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok = dialog.findViewById(R.id.ok);
        RelativeLayout cancelLayout = dialog.findViewById(R.id.cancelbut);
        RelativeLayout okLayout = dialog.findViewById(R.id.okbut);
        final GalritroTimePicker startTimePicker = dialog.findViewById(R.id.startTimePicker);
        final GalritroTimePicker endTimePicker = dialog.findViewById(R.id.endTimePicker);
        cancel.setTypeface(Operations.sans);
        ok.setTypeface(Operations.sans_medium);
        start.setTypeface(Operations.sans);
        end.setTypeface(Operations.sans);
        titr.setTypeface(Operations.sans_medium);
        if (position != -1) {
            startTimePicker.hourNumberPicker.setValue(barberTimeList.get(position).startTime.getHour()); //Set start hour number
            // The minute picker is set by index in 15-minute steps: 0-14 give 0, 15-29 give 1,
            // 30-44 give 2 and 45-59 give 3. For example, 40 minutes selects index 2.
            startTimePicker.minuteNumberPicker.setValue(barberTimeList.get(position).startTime.getMinute() < 15 ? 0 : ((barberTimeList.get(position).startTime.getMinute() >= 15 && barberTimeList.get(position).startTime.getMinute() < 30) ? 1 : (((barberTimeList.get(position).startTime.getMinute() >= 30 && barberTimeList.get(position).startTime.getMinute() < 45) ? 2 : 3))));//Set start minute number

            endTimePicker.hourNumberPicker.setValue(barberTimeList.get(position).endTime.getHour()); //Set end hour number
            endTimePicker.minuteNumberPicker.setValue(barberTimeList.get(position).endTime.getMinute() < 15 ? 0 : ((barberTimeList.get(position).endTime.getMinute() >= 15 && barberTimeList.get(position).endTime.getMinute() < 30) ? 1 : (((barberTimeList.get(position).endTime.getMinute() >= 30 && barberTimeList.get(position).endTime.getMinute() < 45) ? 2 : 3))));//Set end minute number
        }

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minute is read back through getDisplayedValues() at the chosen index and
                // parsed as an int, so those labels must be plain numbers. The hour is taken as
                // the picker value directly.
                DTime startTime = new DTime(startTimePicker.hourNumberPicker.getValue(),
                        Integer.parseInt(startTimePicker.minuteNumberPicker.getDisplayedValues()[startTimePicker.minuteNumberPicker.getValue()]));
                DTime endTime;
                // 00:00 as end time means midnight at the end of the day
                if (endTimePicker.hourNumberPicker.getValue() == 0 && endTimePicker.minuteNumberPicker.getValue() == 0) {
                    endTime = new DTime(24, 0);
                } else {
                    endTime = new DTime(endTimePicker.hourNumberPicker.getValue(),
                            Integer.parseInt(endTimePicker.minuteNumberPicker.getDisplayedValues()[endTimePicker.minuteNumberPicker.getValue()]));
                }


                // An empty or backward range is rejected with a toast and the dialog stays open.
                // For example, start 10:00 is rejected with an end of 10:00 or 09:30.
                if (endTime.isLessThan(startTime) || endTime.isEqual(startTime)) {
                    Toast.makeText(getActivity(), "زمان آغاز باید کم تر از زمان پایان باشد", Toast.LENGTH_LONG).show();
                } else {
                    if (position != -1) {
                        // In edit mode, the slot being changed is left out of the overlap check,
                        // so it cannot clash with its own old times.
                        ArrayList<BarberTime> b = new ArrayList<>();
                        for (int i = 0; i < barberTimeList.size(); i++) {
                            if (i != position) {
                                b.add(barberTimeList.get(i));
                            }
                        }
                        boolean flag = false;
                        for (int i = 0; i < b.size(); i++) {
                            // A slot clashes when its end is after the new start and its start is
                            // before the new end, or when it lies inside the new range. Existing
                            // 09:00-12:00 clashes with 11:00-13:00, while 12:00-14:00 passes, so
                            // back-to-back slots are allowed.
                            if ((b.get(i).endTime.isBiggerThan(startTime) && b.get(i).startTime.isLessThan(endTime) || b.get(i).startTime.isLessThan(endTime) && b.get(i).endTime.isBiggerThan(startTime)) || ((b.get(i).startTime.isBiggerThan(startTime) || b.get(i).startTime.isEqual(startTime)) && (b.get(i).endTime.isLessThan(endTime) || b.get(i).endTime.isEqual(endTime)))) {
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            Toast.makeText(getActivity(), "این تایم با تایم های قبلی تداخل دارد", Toast.LENGTH_LONG).show();
                        } else {
                            // The existing BarberTime object is updated in place, so the day's
                            // list changes without gaining a new entry.
                            barberTimeList.get(position).endTime = endTime;
                            barberTimeList.get(position).startTime = startTime;
                            // The comparator puts o1 after o2 when o1 starts at or after o2's end,
                            // and before it otherwise. Because the overlap check keeps slots
                            // disjoint, this orders them by time; for example, 16:00-20:00 goes
                            // after 09:00-13:00.
                            Collections.sort(barberTimeList, new Comparator<BarberTime>() {
                                @Override
                                public int compare(BarberTime o1, BarberTime o2) {
                                    int res = (o1.startTime.isBiggerThan(o2.endTime) || o1.startTime.isEqual(o2.endTime)) ? 1 : -1;
                                    return res;
                                }
                            });
                            barberTimeAdapter.notifyDataSetChanged();
                            // Same isEdit rule as the delete path: the working flag and slot count
                            // are checked first, then the times index by index.
                            if (salonTimeDefault.selected != dateModel.salonTimeList.get(0).selected || salonTimeDefault.barberTimes.size() != barberTimeList.size()) {
                                dateModel.isEdit = true;
                            } else {
                                boolean flag1 = true;
                                int i = 0, j = 0;
                                for (i = 0; i < salonTimeDefault.barberTimes.size(); i++) {
                                    for (j = 0; j < barberTimeList.size(); j++) {
                                        if (i == j) {
                                            if (!salonTimeDefault.barberTimes.get(i).startTime.isEqual(barberTimeList.get(j).startTime) || !salonTimeDefault.barberTimes.get(i).endTime.isEqual(barberTimeList.get(j).endTime)) {
                                                flag1 = false;
                                                i = salonTimeDefault.barberTimes.size() - 1;
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (flag1) {
                                    dateModel.isEdit = false;
                                } else {
                                    dateModel.isEdit = true;
                                }
                            }
                            va.notifyDataSetChanged();
                            // The dialog is dismissed only on success. The dismiss listener then
                            // refreshes the label and saves the day.
                            dialog.dismiss();
                        }
                    } else {
                        boolean flag = false;
                        // In add mode, every existing slot is checked against the new range.
                        for (int i = 0; i < barberTimeList.size(); i++) {
                            if ((barberTimeList.get(i).endTime.isBiggerThan(startTime) && barberTimeList.get(i).startTime.isLessThan(endTime) || barberTimeList.get(i).startTime.isLessThan(endTime) && barberTimeList.get(i).endTime.isBiggerThan(startTime)) || ((barberTimeList.get(i).startTime.isBiggerThan(startTime) || barberTimeList.get(i).startTime.isEqual(startTime)) && (barberTimeList.get(i).endTime.isLessThan(endTime) || barberTimeList.get(i).endTime.isEqual(endTime)))) {
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            Toast.makeText(getActivity(), "این تایم با تایم های قبلی تداخل دارد", Toast.LENGTH_LONG).show();
                        } else {
                            BarberTime barberTime = new BarberTime();
                            barberTime.startTime = startTime;
                            barberTime.endTime = endTime;
                            barberTimeList.add(barberTime);
                            Collections.sort(barberTimeList, new Comparator<BarberTime>() {
                                @Override
                                public int compare(BarberTime o1, BarberTime o2) {
                                    int res = (o1.startTime.isBiggerThan(o2.endTime) || o1.startTime.isEqual(o2.endTime)) ? 1 : -1;
                                    return res;
                                }
                            });
                            barberTimeAdapter.notifyDataSetChanged();
                            // In add mode, only the slot count and times are compared with the
                            // default; the working flag is not read here.
                            if (salonTimeDefault.barberTimes.size() != barberTimeList.size()) {
                                dateModel.isEdit = true;
                            } else {
                                boolean flag1 = true;
                                int i = 0, j = 0;
                                for (i = 0; i < salonTimeDefault.barberTimes.size(); i++) {
                                    for (j = 0; j < barberTimeList.size(); j++) {
                                        if (i == j) {
                                            if (!salonTimeDefault.barberTimes.get(i).startTime.isEqual(barberTimeList.get(j).startTime) || !salonTimeDefault.barberTimes.get(i).endTime.isEqual(barberTimeList.get(j).endTime)) {
                                                flag1 = false;
                                                i = salonTimeDefault.barberTimes.size() - 1;
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (flag1) {
                                    dateModel.isEdit = false;
                                } else {
                                    dateModel.isEdit = true;
                                }
                            }
                            va.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                }
            }
        });


        // Runs on every close, including the cancel button and the back key, so defaultHourWeekly
        // and the save also happen when nothing changed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                defaultHourWeekly(dateModel, va, salonTimeAdapter, salonTimeDefault, volleyAdapters);
            }
        });
        dialog.setCancelable(true);
        // Touches outside the dialog do not close it; the back key still does, because the dialog
        // is cancelable.
        dialog.setCanceledOnTouchOutside(false);

        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Sets the restore label from dateModel.isEdit and then saves the day. For an edited day, the
     * label becomes a button that puts back the weekly default; for an unedited day, it is plain
     * text with no listener.
     */
    private void defaultHourWeekly(DateModel dateModel, GalritroCalendar.VolleyAdapter va, SalonTimeAdapter salonTimeAdapter, SalonTime salonTimeDefault, ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters) {
        if (dateModel.isEdit) {
            defaultHours.setText("بازگشت به ساعت پیش فرض هفتگی");
            defaultHours.setTextColor(getResources().getColor(R.color.themeGreenDark));
            defaultHours.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restoring builds a fresh copy of the weekly default with new DTime objects,
                    // so later edits to the day never change the default itself.
                    SalonTime s1 = new SalonTime();
                    s1.day = salonTimeDefault.day;
                    for (int i = 0; i < salonTimeDefault.barberTimes.size(); i++) {
                        BarberTime b1 = new BarberTime();
                        DTime d1 = new DTime(salonTimeDefault.barberTimes.get(i).startTime.getHour(), salonTimeDefault.barberTimes.get(i).startTime.getMinute());
                        DTime d2 = new DTime(salonTimeDefault.barberTimes.get(i).endTime.getHour(), salonTimeDefault.barberTimes.get(i).endTime.getMinute());
                        b1.startTime = d1;
                        b1.endTime = d2;
                        s1.barberTimes.add(b1);
                    }
                    s1.selected = salonTimeDefault.selected;
                    // The day's list is replaced with that single copy. The open SalonTimeAdapter
                    // reads dateModel.salonTimeList, so notifying it shows the restored hours.
                    dateModel.salonTimeList.clear();
                    dateModel.salonTimeList.add(s1);
                    salonTimeAdapter.notifyDataSetChanged();
                    dateModel.isEdit = false;
                    va.notifyDataSetChanged();
                    defaultHours.setText("ساعت پیش فرض هفتگی");
                    defaultHours.setOnClickListener(null);
                    defaultHours.setTextColor(getResources().getColor(R.color.black_2));
                    // A separate save is needed here because the restore happens later, on click.
                    // The SaveDateModel call at the end of this method ran when the label was set
                    // up.
                    SaveDateModel(volleyAdapters, dateModel);

                }
            });
        } else {
            defaultHours.setText("ساعت پیش فرض هفتگی");
            defaultHours.setOnClickListener(null);
            defaultHours.setTextColor(getResources().getColor(R.color.black_2));

        }
        // Runs in both branches, so every call stores the day in the shared list, even when it is
        // unedited.
        SaveDateModel(volleyAdapters, dateModel);
    }

    // Keeps only edited days in the shared list, then stores the given day in place of any entry with the same date
    private void SaveDateModel(ArrayList<GalritroCalendar.VolleyAdapter> volleyAdapters, DateModel dateModel) {
        for (int j = 0; j < GalritroCalendar.dateModelStaticList.size(); j++) {
            if (!GalritroCalendar.dateModelStaticList.get(j).isEdit) {
                // j-- rechecks the index that the next entry has just shifted into. Without it, an
                // entry right after a removed one would be skipped.
                GalritroCalendar.dateModelStaticList.remove(j);
                j--;
            }
        }
        for (int j = 0; j < GalritroCalendar.dateModelStaticList.size(); j++) {
            // At most one entry with the same date is removed before the day is added. For
            // example, with [A edited, B unedited, C edited], saving B' removes B in the first
            // loop, finds no match and ends with [A, C, B']; B' is pruned on a later save if it is
            // still unedited.
            if (GalritroCalendar.dateModelStaticList.get(j).IsEqualDate(dateModel)) {
                GalritroCalendar.dateModelStaticList.remove(j);
                break;
            }
        }
        GalritroCalendar.dateModelStaticList.add(dateModel);
        // Every calendar adapter is redrawn, not only the one holding the day.
        for (int k = 0; k < volleyAdapters.size(); k++) {
            volleyAdapters.get(k).notifyDataSetChanged();
        }
    }

}
