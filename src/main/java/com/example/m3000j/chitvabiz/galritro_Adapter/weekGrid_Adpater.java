/*
 * Shows one week of DateModel days as grid cells, styling each by whether it is today and whether
 * it equals Operations.selected_Date. Tapping a cell makes that day the shared selection, updates
 * Appointments._Txt_Date and btnToday, and re-renders every adapter in
 * Appointments.weekGrid_adpaters and Appointments.arrayAdapters, then passes the date to the
 * onDateClicked callback if one is set. The tag holds the pager position that weekAdapter uses to
 * order the shared adapter list.
 */
package com.example.m3000j.chitvabiz.galritro_Adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Model.DateModel;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.Appointments;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class weekGrid_Adpater extends BaseAdapter {
    List<DateModel> dateModels;
    Context context;
    /**
     * Pager position of this week's page; weekAdapter sorts and evicts adapters by it.
     */
    int tag;
    LayoutInflater inflter;
    weekAdapter.onDateClicked onDateClicked;
    public weekGrid_Adpater(Context applicationContext, int tag, List<DateModel> dateM, weekAdapter.onDateClicked onDateClicked) {
        this.context = applicationContext;
        // Copied because weekAdapter clears and refills the list it passes in when it builds the
        // next page.
        this.dateModels = new ArrayList<>(dateM);
        this.tag = tag;
        this.onDateClicked = onDateClicked;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return dateModels.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call, so no styling or listener from an earlier day
        // carries over.
        convertView = inflter.inflate(R.layout.grid_child_week, null);

        TextView _Txt_WDay_Number = (TextView) convertView.findViewById(R.id._Txt_WDay_Number);
        _Txt_WDay_Number.setTypeface(Operations.sans);
        TextView _Txt_WMonthName = (TextView) convertView.findViewById(R.id._Txt_WMonthName);
        _Txt_WMonthName.setTypeface(Operations.sans);
        LinearLayout _WLayout = (LinearLayout) convertView.findViewById(R.id._WLayout);


        _Txt_WDay_Number.setText(Operations.ReplaceNumEnToFa(String.valueOf(dateModels.get(position).day_shamsi)));
        // The month name appears only on day 1 of a month, and is hidden when that day is the
        // selected one.
        if (dateModels.get(position).day_shamsi == 1) {

            _Txt_WMonthName.setText(Operations.ReplaceNumEnToFa(Operations.getMonthName(dateModels.get(position).month_shamsi)));

            if (dateModels.get(position).IsEqualDate(Operations.selected_Date))
                _Txt_WMonthName.setVisibility(View.INVISIBLE);
            else
                _Txt_WMonthName.setVisibility(View.VISIBLE);
        } else {
            _Txt_WMonthName.setText("");

            _Txt_WMonthName.setVisibility(View.INVISIBLE);
        }
        // Four cases: today and selected uses today_style with white text, today alone red_light
        // text on day_style, selected alone select_style with white text, and any other day
        // black_2 on day_style. The second posted Runnable below stores the same table on the
        // arrayAdapters' days, so both must change together.
        if (dateModels.get(position).IsToday()) {

            if (dateModels.get(position).IsEqualDate(Operations.selected_Date)) {
                _Txt_WDay_Number.setBackground(context.getResources().getDrawable(R.drawable.today_style));
                _Txt_WDay_Number.setTextColor(context.getResources().getColor(R.color.white));
            } else {

                _Txt_WDay_Number.setTextColor(context.getResources().getColor(R.color.red_light));
               _Txt_WDay_Number.setBackground(context.getResources().getDrawable(R.drawable.day_style));
            }

        } else {

            if (dateModels.get(position).IsEqualDate(Operations.selected_Date)) {
                _Txt_WDay_Number.setBackground(context.getResources().getDrawable(R.drawable.select_style));
                _Txt_WDay_Number.setTextColor(context.getResources().getColor(R.color.white));
            } else {

                _Txt_WDay_Number.setTextColor(context.getResources().getColor(R.color.black_2));
                _Txt_WDay_Number.setBackground(context.getResources().getDrawable(R.drawable.day_style));
            }
        }

        _WLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                try {
                    // A clone of the tapped day, not the list element itself, becomes the shared
                    // selection.
                    Operations.selected_Date = (DateModel) dateModels.get(position).clone();
                    Appointments._Txt_Date.setText(Operations.selected_Date.toString());
                    // This grid redraws at once; the other adapters are refreshed in the posted
                    // runnables.
                    notifyDataSetChanged();

                    // A Handler created on the click's thread posts to that thread's queue, so
                    // these refreshes run after onClick returns, in the order posted.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i <Appointments.weekGrid_adpaters.size(); i++)
                                Appointments.weekGrid_adpaters.get(i).notifyDataSetChanged();

                        }
                    });
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                             for (int i = 0; i <Appointments.arrayAdapters.size(); i++)
                            for (int j = 0; j <Appointments.arrayAdapters.get(i).days.size(); j++)
                            {
                                // Colours and drawables are stored on each day before the loop
                                // below notifies the adapters.
                                DateModel dateModel = Appointments.arrayAdapters.get(i).days.get(j);

                                if(dateModel.isToday){
                                    if (dateModel.IsEqualDate(Operations.selected_Date)) {
                                        dateModel.textColor = context.getResources().getColor(R.color.white);
                                        dateModel.txtstyle = context.getResources().getDrawable(R.drawable.today_style) ;

                                    } else {
                                        dateModel.textColor = context.getResources().getColor(R.color.red_light);
                                        dateModel.txtstyle = context.getResources().getDrawable(R.drawable.day_style);
                                    }

                                }
                                else {
                                    if (dateModel.IsEqualDate(Operations.selected_Date)) {

                                        dateModel.textColor = context.getResources().getColor(R.color.white);
                                        dateModel.txtstyle = context.getResources().getDrawable(R.drawable.select_style) ;
                                    } else {
                                        dateModel.textColor =  context.getResources().getColor(R.color.black_2);
                                        dateModel.txtstyle =  context.getResources().getDrawable(R.drawable.day_style);
                                    }
                                }}

                            for (int i = 0; i <Appointments.arrayAdapters.size(); i++)
                                Appointments.arrayAdapters.get(i).notifyDataSetChanged();

                        }
                    });

                    // btnToday shows only when the new selection is not today.
                    if(!Operations.selected_Date.IsToday())
                        Appointments.btnToday.setVisibility(View.VISIBLE);
                    else
                        Appointments.btnToday.setVisibility(View.GONE);

                    Calendar c=Calendar.getInstance();
                    c.set(Calendar.YEAR, Operations.selected_Date.year_shamsi );
                    c.set(Calendar.MONTH, Operations.selected_Date.month_shamsi  );
                    c.set(Calendar.DATE, Operations.selected_Date.day_shamsi );

                    // Called last, after the shared selection and views are updated; it is null if
                    // setOnDateClicked was not called before this page was built.
                    if(onDateClicked!=null)
                        onDateClicked.onDateChanged(Operations.selected_Date);

                }catch (CloneNotSupportedException cloneex)
                {
                }
            }
        });



        return convertView;
    }



}
