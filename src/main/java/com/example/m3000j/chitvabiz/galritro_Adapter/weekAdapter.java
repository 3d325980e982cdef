/*
 * Supplies pages of seven DateModel days to a ViewPager, reporting 100000 pages so the user can
 * swipe far either way. Every instantiateItem call clears and refills the shared dateModels list
 * for one week, reverses it, and hands it to a new weekGrid_Adpater. Which week is built depends
 * on the static Operations.isFirstWeekAdapter flag and on comparing the position with
 * Appointments.weekSelectedPoistion or Appointments.wcurrent_position. FirstN/SecondN hold the
 * first and last day of the latest week built forward, FirstP/SecondP those of the latest week
 * built backward, and each build reads and updates these pairs.
 */
package com.example.m3000j.chitvabiz.galritro_Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.chitva_GUI.ListView.ExpandableHeightGridView;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.Appointments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class weekAdapter extends PagerAdapter {

    /**
     * Scratch list shared by all pages, rebuilt in ascending date order by each fill step and
     * reversed only at the end of instantiateItem.
     */
    private List<DateModel> dateModels;
    private Context mContext;
    /**
     * Cloned once at construction, so assigning a new Operations.selected_Date later does not move
     * the week built around it.
     */
    public  DateModel _SelectedDay;
    /**
     * Passed to each grid adapter when its page is created, so it must be set before pages are
     * instantiated to reach them.
     */
    onDateClicked onDateClicked;

    DateModel FirstN;
    DateModel SecondN;

    DateModel FirstP;
    DateModel SecondP;

    public weekAdapter(Context mContext) throws CloneNotSupportedException {
        this.mContext = mContext;
        dateModels = new ArrayList<>();

        FirstN= new DateModel(0, 0, 0);
        SecondN= new DateModel(0, 0, 0);

        FirstP= new DateModel(0, 0, 0);
        SecondP= new DateModel(0, 0, 0);
        _SelectedDay =(DateModel) Operations.selected_Date.clone();


    }

    public void setOnDateClicked(onDateClicked onDateClicked) {
        this.onDateClicked = onDateClicked;
    }



    @Override
    public int getCount() {
        // Positions run from 0 to 99999, which keeps the tag subtraction in the sort comparator
        // below far from overflow.
        return 100000;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }


    /**
     * Prepends the DayOfWeek() days before _SelectedDay, nearest first, so the list ends up
     * ascending. firstMonthDay starts at the previous month's last day: 31 when that month is 1 to
     * 6, 30 when it is 7 to 11, and for month 1 it is month 12 of the year before, 29 or 30 by
     * isLeapYear. Example: day 2 of month 5 with DayOfWeek() 3 yields 30/4, 31/4, 1/5.
     */
    public void FillBefore() {
        int firstMonthDay;
        if ((_SelectedDay.month_shamsi - 1) <= 6 && (_SelectedDay.month_shamsi - 1) != 0) {
            firstMonthDay = 31;
        } else if ((_SelectedDay.month_shamsi - 1) >= 7 && (_SelectedDay.month_shamsi - 1) < 12) {
            firstMonthDay = 30;
        } else {
            if (_SelectedDay.month_shamsi != 1) {
                firstMonthDay = 1;
            } else {
                if (!Operations.isLeapYear(_SelectedDay.year_shamsi - 1))
                    firstMonthDay = 29;
                else
                    firstMonthDay = 30;
            }
        }


        int res = _SelectedDay.DayOfWeek();
        for (int i = 1; i <= res; i++) {
            if ((_SelectedDay.day_shamsi - i) <= 0) {
                if (_SelectedDay.month_shamsi != 1) {
                    dateModels.add(0, new DateModel(firstMonthDay, (_SelectedDay.month_shamsi - 1), _SelectedDay.year_shamsi));
                } else {
                    dateModels.add(0, new DateModel(firstMonthDay, 12, _SelectedDay.year_shamsi - 1));
                }
                firstMonthDay--;
            } else {
                dateModels.add(0, new DateModel(_SelectedDay.day_shamsi - i, _SelectedDay.month_shamsi, _SelectedDay.year_shamsi));
            }
        }
    }

    public void FillToday() {
        dateModels.add(new DateModel(_SelectedDay.day_shamsi, _SelectedDay.month_shamsi, _SelectedDay.year_shamsi));
    }

    /**
     * Appends the days after _SelectedDay until the list holds seven, rolling into day 1 of the
     * next month, or of month 1 of the next year after month 12. Example: with four entries
     * already and day 28 in a month ending on 30, it adds 29, 30 and 1 of the next month.
     */
    public void FillAfter() {
        int end_d = _SelectedDay.ReturnEndOfMonthDay();
        int res = (7 - dateModels.size());
        int start_= 1;
        for (int i = 1; i <= res; i++) {
            if ((_SelectedDay.day_shamsi + i) <= end_d) {
                dateModels.add(new DateModel((_SelectedDay.day_shamsi + i), _SelectedDay.month_shamsi, (_SelectedDay.year_shamsi)));
            } else {

                if (_SelectedDay.month_shamsi == 12) {

                    dateModels.add(new DateModel(start_, 1,_SelectedDay.year_shamsi + 1));
                } else {
                    dateModels.add(new DateModel(start_, (_SelectedDay.month_shamsi + 1), _SelectedDay.year_shamsi));
                }

                start_++;
            }
        }
    }

    //NEXT WEEK

    public void NextWeek() throws CloneNotSupportedException {
        DateModel  __lastDay = (DateModel) SecondN.clone();

        dateModels.clear();

        int end_d =  __lastDay.ReturnEndOfMonthDay();
        int start_ = 1;
        for (int i = 1; i <= 7; i++) {
            if ((__lastDay.day_shamsi + i) <= end_d) {
                dateModels.add(new DateModel(( __lastDay.day_shamsi + i), __lastDay.month_shamsi, __lastDay.year_shamsi));
            } else {
                if ( __lastDay.month_shamsi == 12) {

                    dateModels.add(new DateModel(start_, 1, __lastDay.year_shamsi + 1));
                } else {
                    dateModels.add(new DateModel(start_, ( __lastDay.month_shamsi + 1),  __lastDay.year_shamsi));
                }

                start_++;
            }
        }

    }

    public void PreWeek() throws CloneNotSupportedException {
        DateModel  __firstDay = (DateModel) FirstP.clone();
        // While the first-build flag is set, the anchor is stepped back with MinSevenDays before
        // the seven earlier days are built from it.
        if (Operations.isFirstWeekAdapter)
            __firstDay.MinSevenDays();

        dateModels.clear();

        int firstMonthDay;
        if (( __firstDay.month_shamsi - 1) <= 6 && ( __firstDay.month_shamsi - 1) != 0) {
            firstMonthDay = 31;
        } else if (( __firstDay.month_shamsi - 1) >= 7 && ( __firstDay.month_shamsi) <= 12) {
            firstMonthDay = 30;
        } else {
            if ( __firstDay.month_shamsi != 1) {
                firstMonthDay = 1;
            } else {
                if (!Operations.isLeapYear( __firstDay.year_shamsi - 1))
                    firstMonthDay = 29;
                else
                    firstMonthDay = 30;
            }
        }


        // Each earlier day is inserted at index 0, so the week ends up ascending, with
        // firstMonthDay counting down once the previous month is reached.
        for (int i = 1; i <= 7; i++) {
            if (( __firstDay.day_shamsi - i) > 0)
                dateModels.add(0, new DateModel(( __firstDay.day_shamsi - i),  __firstDay.month_shamsi,  __firstDay.year_shamsi));
            else {
                if (__firstDay.month_shamsi != 1) {
                    dateModels.add(0, new DateModel(firstMonthDay, (__firstDay.month_shamsi - 1),  __firstDay.year_shamsi));
                } else {
                    dateModels.add(0, new DateModel(firstMonthDay, 12,  __firstDay.year_shamsi - 1));
                }
                firstMonthDay--;
            }
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.grid_week_calender, container, false);
        ExpandableHeightGridView gridWeekdays = (ExpandableHeightGridView) view.findViewById(R.id._Week_Grid);

        // The grid adapter copies this list, so clearing it for a new page leaves earlier pages
        // unchanged.
        dateModels.clear();
        try
        {
            // In first-build mode the selected page gets the week around _SelectedDay, a greater
            // position an earlier week and a smaller one a later week; the first backward build
            // clears the flag.
            if(Operations.isFirstWeekAdapter)
            {
                if(Appointments.weekSelectedPoistion == position)
                {
                    FillBefore();
                    FillToday();
                    FillAfter();
                    // FillAfter tops the list up to seven, so index 6 exists whatever DayOfWeek()
                    // returns.
                    FirstN = (DateModel) dateModels.get(0).clone();
                    SecondN = (DateModel) dateModels.get(6).clone();
                }
                else if(Appointments.weekSelectedPoistion < position)
                {
                    FirstP = (DateModel) FirstN.clone();
                    PreWeek();
                    Operations.isFirstWeekAdapter = false;
                    FirstP =(DateModel) dateModels.get(0).clone();
                    SecondP =(DateModel) dateModels.get(dateModels.size()- 1).clone();
                }
                else
                {
                    NextWeek();
                    FirstN = (DateModel) dateModels.get(0).clone();
                    SecondN = (DateModel) dateModels.get(6).clone();
                }
            }
            else
            {
                // Afterwards a position below wcurrent_position builds the week after SecondN and
                // any other the week before FirstP; the other anchor pair is then shifted seven
                // days in the same direction.
                if(Appointments.wcurrent_position > position)
                {
                    NextWeek();
                    FirstN = (DateModel) dateModels.get(0).clone();
                    SecondN = (DateModel) dateModels.get(6).clone();

                    FirstP.AddSevenDays();
                    SecondP.AddSevenDays();
                }
                else
                    {
                    PreWeek();
                    FirstP = (DateModel) dateModels.get(0).clone();
                    SecondP = (DateModel) dateModels.get(6).clone();

                    FirstN.MinSevenDays();
                    SecondN.MinSevenDays();
                }
            }

        }
        catch (CloneNotSupportedException ex)
        {

        }

        // Grid pages receive the days in descending order.
        Collections.reverse(dateModels);

        final weekGrid_Adpater weekGridAdapter = new weekGrid_Adpater(mContext, position, dateModels, onDateClicked);

        // Appointments.weekGrid_adpaters holds at most three adapters ordered by tag; below three
        // the new one is added and the list re-sorted.
        if (Appointments.weekGrid_adpaters.size() < 3) {
            Appointments.weekGrid_adpaters.add(weekGridAdapter);
            Collections.sort(Appointments.weekGrid_adpaters, new Comparator<weekGrid_Adpater>() {
                @Override
                public int compare(weekGrid_Adpater o1, weekGrid_Adpater o2) {
                    return o1.tag - o2.tag;
                }
            });
        } else {
            // Once full, a position below the smallest tag evicts the largest-tag adapter and goes
            // first; any other position evicts the first and goes last.
            if (position < Appointments.weekGrid_adpaters.get(0).tag) {
                Appointments.weekGrid_adpaters.remove(Appointments.weekGrid_adpaters.size() - 1);
                Appointments.weekGrid_adpaters.add(0, weekGridAdapter);
            } else {

                Appointments.weekGrid_adpaters.remove(0);
                Appointments.weekGrid_adpaters.add(weekGridAdapter);
            }
        }

        gridWeekdays.setAdapter(weekGridAdapter);

          gridWeekdays.setExpanded(true);
        container.addView(view);
        return view;
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as changed, so notifyDataSetChanged on the pager destroys and
        // rebuilds each page.
        return POSITION_NONE;
    }


    public interface onDateClicked {
        void onDateChanged(DateModel selectedDate);
    }
}
