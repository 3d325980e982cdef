/*
 * Represents one day in the shamsi (Jalali) calendar as separate year, month and day numbers, plus
 * display state and the salon time slots for that day. Month lengths are worked out inline from
 * the shamsi layout: months 1–6 have 31 days, 7–11 have 30, and month 12 has 29 or 30 depending on
 * Operations.isLeapYear. Comparison and week-stepping methods work field by field. Today is found
 * by converting the device's Gregorian date through Operations.GregorianToPersian. The object can
 * be cloned and passed through an Android Parcel.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.example.m3000j.chitvabiz.chitva_GUI.Calendar.date.JalaliCalendar;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateModel implements Cloneable, Parcelable
{
    /**
     * No method validates these fields; an out-of-range month falls through the month tests, e.g.
     * ReturnEndOfMonthDay gives 0 for month 0 or 13.
     */
    public int year_shamsi;
    public int month_shamsi;
    public int day_shamsi;
    /**
     * The three-argument constructor sets this to a fixed color from Color.parseColor; the
     * no-argument constructor leaves it 0.
     */
    public int textColor;

    public boolean isToday=false;
    public boolean isEdit; //یعنی حالت ادیت داره
    /**
     * Not written to the Parcel, so an unparceled copy always has null here.
     */
    public Drawable txtstyle=null;
    public boolean enable=true;
    /**
     * Shared by reference with any clone, because clone copies fields shallowly.
     */
    public ArrayList<SalonTime> salonTimeList = new ArrayList<>();

    public DateModel()
    {

    }

    /**
     * Takes the day first, then the month, then the year.
     */
    public DateModel(int day_shamsi, int month_shamsi, int year_shamsi)
    {
        this.day_shamsi = day_shamsi;
        this.month_shamsi = month_shamsi;
        this.year_shamsi = year_shamsi;
        this.textColor= Color.parseColor("#1e1e1e");
    }

    /**
     * Compares only the three date numbers; textColor, the flags and salonTimeList are ignored.
     */
    public boolean IsEqualDate(DateModel date)
    {
        if (day_shamsi!=date.day_shamsi)
            return false;
        if (month_shamsi!=date.month_shamsi)
            return false;

        return year_shamsi==date.year_shamsi;
    }

    public boolean LessThanToday()
    {
        // Starts false, so every path that does not set it returns false, such as a later year or
        // a later month in the same year.
        boolean Less=false;

        Date today_gregorian = new Date();

        // java.util.Date counts years from 1900 and months from 0, so both are shifted before
        // today is converted to a shamsi date.
        Operations.YearMonthDate today_jalali = Operations.GregorianToPersian(today_gregorian.getYear()+1900,today_gregorian.getMonth()+1,today_gregorian.getDate());

        // Compares the year, then the month, then the day, moving to the next field only when the
        // earlier ones are equal; today itself gives false.
        if (this.year_shamsi<today_jalali.getYear())
            Less=true;
        else
        {
            if (this.year_shamsi==today_jalali.getYear())
            {
                if (this.month_shamsi<today_jalali.getMonth())
                    Less=true;
                else
                {
                    if (this.month_shamsi==today_jalali.getMonth())
                    {
                        if (this.day_shamsi< today_jalali.getDate())
                            Less=true;
                        else if (this.day_shamsi == today_jalali.getDate())
                            Less=false;
                    }
                }
            }


        }
        return Less;
    }

    /**
     * Uses the same year-month-day order as LessThanToday, but against the given date; equal dates
     * give false, and e.g. 30/6/1402 is less than 1/7/1402.
     */
    public boolean LessThanDay(DateModel dataModel)
    {
        boolean Less=false;

        if (this.year_shamsi<dataModel.year_shamsi)
            Less=true;
        else
        {
            if (this.year_shamsi==dataModel.year_shamsi)
            {
                if (this.month_shamsi<dataModel.month_shamsi)
                    Less=true;
                else
                {
                    if (this.month_shamsi==dataModel.month_shamsi)
                    {
                        if (this.day_shamsi< dataModel.day_shamsi)
                            Less=true;
                    }
                }
            }
        }
        return Less;
    }

    /**
     * Appends to daysArrayList, in order, a new DateModel for each day after this one up to and
     * including endData; this date itself is not added, and existing entries are kept. Example:
     * from 28/6/1402 to 2/7/1402 it adds 29, 30 and 31 of month 6, then 1 and 2 of month 7. When
     * both dates share a month and endData's day is not after this one, nothing is added.
     */
    public void AddDays(List<DateModel> daysArrayList, DateModel endData)
    {


        // Same year: either a run inside one month, or the tail of the start month, then whole
        // middle months, then the head of the end month.
        if (this.year_shamsi==endData.year_shamsi) // نها در ی سال قرار دارند
        {
            if (this.month_shamsi==endData.month_shamsi) //  هردو در یک ماه قرار دارند
            {
                for (int d=this.day_shamsi+1;d<=endData.day_shamsi;d++)
                {
                    DateModel dateModel = new DateModel(d,this.month_shamsi,this.year_shamsi);
                    daysArrayList.add(dateModel);
                }
            }
            else // در سال یکی اند ولی ماهشان فرق میکند
            {
                // With endData later in the same year, the start month is at most 11, so only the
                // 31- and 30-day lengths are needed here.
                if (this.month_shamsi<=6) //یعنی باید روزهای ماه را تا روز 31 بشمارم
                {
                    for (int d=this.day_shamsi+1;d<=31;d++)
                    {
                        DateModel dateModel = new DateModel(d,this.month_shamsi,this.year_shamsi);
                        daysArrayList.add(dateModel);
                    }
                }
                else // یعنی باید روزهای ماه را تا روز 30 بشمارم
                {
                    for (int d=this.day_shamsi+1;d<=30;d++)
                    {
                        DateModel dateModel = new DateModel(d,this.month_shamsi,this.year_shamsi);
                        daysArrayList.add(dateModel);
                    }
                }

                // ماه های کامل بین ماه اول و ماه آخر

                for (int m=this.month_shamsi+1;m<endData.month_shamsi;m++)
                {
                    if (m>=7) // پس اینها از 1 تا يسم باید جمع شود
                    {
                        for (int d=1;d<=30;d++)
                        {
                            DateModel dateModel = new DateModel(d,m,this.year_shamsi);
                            daysArrayList.add(dateModel);
                        }
                    }
                    else
                    {
                        for (int d=1;d<=31;d++)
                        {
                            DateModel dateModel = new DateModel(d,m,this.year_shamsi);
                            daysArrayList.add(dateModel);
                        }
                    }

                }

                // روزهای ماه آخر تا تاریخ پایان
                for (int d=1;d<=endData.day_shamsi;d++)
                {
                    DateModel dateModel = new DateModel(d,endData.month_shamsi,this.year_shamsi);
                    daysArrayList.add(dateModel);
                }

            }

        }
        else //یعنی سال هایشان یکی نباشد
        {

            // Different years: finish the start month, then the rest of the start year, then every
            // whole year in between, then the months of the final year before endData's month, and
            // finally days 1 to endData's day.
            if (this.month_shamsi<=6) //یعنی باید روزهای ماه را تا روز 31 بشمارم
            {
                for (int d=this.day_shamsi+1;d<=31;d++)
                {
                    DateModel dateModel = new DateModel(d,this.month_shamsi,this.year_shamsi);
                    daysArrayList.add(dateModel);
                }
            }
            else // یعنی باید روزهای ماه را تا روز 30 بشمارم
            {
                // For months 7–12 the last day comes from ReturnEndOfMonthDay, so a start in month
                // 12 stops at 29 or 30 by the leap rule.
                for (int d=this.day_shamsi+1;d<=ReturnEndOfMonthDay();d++)
                {
                    DateModel dateModel = new DateModel(d,this.month_shamsi,this.year_shamsi);
                    daysArrayList.add(dateModel);
                }
            }


            // Remaining months of the start year; month 12 is sized by isLeapYear on the start
            // year.
            for (int m=this.month_shamsi+1;m<=12;m++)
            {
                if (m>=7 && m<12) // پس اینها از 1 تا يسم باید جمع شود
                {
                    for (int d=1;d<=30;d++)
                    {
                        DateModel dateModel = new DateModel(d,m,this.year_shamsi);
                        daysArrayList.add(dateModel);
                    }
                }
                else if (m<7)// پس اینها از 1 تا سی و یک باید جمع شود
                {
                    for (int d=1;d<=31;d++)
                    {
                        DateModel dateModel = new DateModel(d,m,this.year_shamsi);
                        daysArrayList.add(dateModel);
                    }
                }
                else if (m==12)
                {
                    // Esfand has 30 days in a leap year.
                    if (!Operations.isLeapYear(this.year_shamsi))
                    {
                        for (int d=1;d<=29;d++)
                        {
                            DateModel dateModel = new DateModel(d,m,this.year_shamsi);
                            daysArrayList.add(dateModel);
                        }
                    }
                    else
                    {
                        for (int d=1;d<=30;d++)
                        {
                            DateModel dateModel = new DateModel(d,m,this.year_shamsi);
                            daysArrayList.add(dateModel);
                        }
                    }

                }

            }


            // Covers the whole years strictly between the two dates; there are none when the years
            // are adjacent, e.g. 1402 to 1403.
            for (int y=this.year_shamsi+1;y<endData.year_shamsi;y++)
            {
                for (int m=1;m<=12;m++)
                {
                    if (m>=7 && m<12) // پس اینها از 1 تا يسم باید جمع شود
                    {
                        for (int d=1;d<=30;d++)
                        {
                            DateModel dateModel = new DateModel(d,m,y);
                            daysArrayList.add(dateModel);
                        }
                    }
                    else if (m<7)// پس اینها از 1 تا سی و یک باید جمع شود
                    {
                        for (int d=1;d<=31;d++)
                        {
                            DateModel dateModel = new DateModel(d,m,y);
                            daysArrayList.add(dateModel);
                        }
                    }
                    else if (m==12)
                    {
                        // Esfand of year y has 30 days in a leap year.
                        if (!Operations.isLeapYear(y))
                        {
                            for (int d=1;d<=29;d++)
                            {
                                DateModel dateModel = new DateModel(d,m,y);
                                daysArrayList.add(dateModel);
                            }
                        }
                        else
                        {
                            for (int d=1;d<=30;d++)
                            {
                                DateModel dateModel = new DateModel(d,m,y);
                                daysArrayList.add(dateModel);
                            }
                        }

                    }

                }
            }


            // ماه های کامل سال آخر تا قبل از ماه آخر

            for (int m=1;m<endData.month_shamsi;m++)
            {
                if (m>=7 && m<12) // پس اینها از 1 تا يسم باید جمع شود
                {
                    for (int d=1;d<=30;d++)
                    {
                        DateModel dateModel = new DateModel(d,m,endData.year_shamsi);
                        daysArrayList.add(dateModel);
                    }
                }
                else if (m<7)// پس اینها از 1 تا سی و یک باید جمع شود
                {
                    for (int d=1;d<=31;d++)
                    {
                        DateModel dateModel = new DateModel(d,m,endData.year_shamsi);
                        daysArrayList.add(dateModel);
                    }
                }
                else if (m==12)
                {
                    if ((this.year_shamsi-1)%4!=3)
                    {
                        for (int d=1;d<=29;d++)
                        {
                            DateModel dateModel = new DateModel(d,m,endData.year_shamsi);
                            daysArrayList.add(dateModel);
                        }
                    }
                    else
                    {
                        for (int d=1;d<=30;d++)
                        {
                            DateModel dateModel = new DateModel(d,m,endData.year_shamsi);
                            daysArrayList.add(dateModel);
                        }
                    }

                }

            }


            // روزهای ماه آخر تا تاریخ پایان

            for (int d=1;d<=endData.day_shamsi;d++)
            {
                // The final partial month, from day 1 through endData's day inclusive.
                DateModel dateModel = new DateModel(d,endData.month_shamsi,endData.year_shamsi);
                daysArrayList.add(dateModel);
            }
        }


    }

    /**
     * Moves this date forward seven days in place, rolling into the next month, or from month 12
     * into month 1 of the next year. Example: 28/6 becomes 4/7, since 7-(31-28)=4; 25/12 of a
     * non-leap year becomes 3/1 of the next year, since 7-(29-25)=3. A month above 12 leaves the
     * date unchanged.
     */
    public void AddSevenDays()
    {
        // Each unbraced else binds to the nearest if that has none, which is what makes the month
        // tests one chain; adding statements without braces would change which branch runs.
        if (this.month_shamsi<=6)
            if (this.day_shamsi+7>31)
            {
                this.month_shamsi++;
                this.day_shamsi=7-(31-this.day_shamsi);
            }
            else
                this.day_shamsi+=7;
        else if (this.month_shamsi>=7 && this.month_shamsi<12)
            if (this.day_shamsi+7>30)
            {
                this.month_shamsi++;
                this.day_shamsi=7-(30-this.day_shamsi);
            }
            else
                this.day_shamsi+=7;
        else if (this.month_shamsi==12)
            if (!Operations.isLeapYear(this.year_shamsi))
                if (this.day_shamsi+7>29)
                {
                    this.month_shamsi=1;
                    this.year_shamsi++;
                    this.day_shamsi=7-(29-this.day_shamsi);
                }
                else
                    this.day_shamsi+=7;
            else
                if (this.day_shamsi+7>30)
                {
                    this.month_shamsi=1;
                    this.year_shamsi++;
                    this.day_shamsi=7-(30-this.day_shamsi);
                }
                else
                    this.day_shamsi+=7;


    }

    /**
     * Moves this date back seven days in place. Months 1–7 borrow from a 31-day previous month,
     * with month 1 borrowing from month 12 of the prior year; months 8–12 borrow from a 30-day
     * month. Example: 4/7 becomes 28/6, since 31-(7-4)=28; 7/2 becomes 31/1, because 7-7=0 counts
     * as crossing into the previous month.
     */
    public void MinSevenDays()
    {
        if (this.month_shamsi<=7)
            if (this.day_shamsi-7<=0) //یعنی باید بریم عقب تر ، ماه قبل و یا آخرین ماه سال قبل
                if (this.month_shamsi==1)
                {
                    this.month_shamsi=12;
                    // The year is decremented before isLeapYear runs, so the leap test applies to
                    // the year whose month 12 is entered; e.g. 3/1 after a non-leap year becomes
                    // 29-(7-3)=25/12.
                    this.year_shamsi--;
                    if (!Operations.isLeapYear(this.year_shamsi))
                        this.day_shamsi=29-(7-this.day_shamsi);
                    else
                        this.day_shamsi=30-(7-this.day_shamsi);
                }
                else
                {
                    this.month_shamsi--;
                    this.day_shamsi=31-(7-this.day_shamsi);
                }
            else
                this.day_shamsi-=7;
        else if (this.month_shamsi<=12)
            if (this.day_shamsi-7<=0)
            {
                this.month_shamsi--;
                this.day_shamsi=30-(7-this.day_shamsi);
            }
            else
                this.day_shamsi-=7;


    }

    /**
     * Builds today's shamsi date the same way as LessThanToday and compares year, month and day
     * only; the isToday field is neither read nor set.
     */
    public boolean IsToday()
    {
        Date today_gregorian = new Date();
        Operations.YearMonthDate today_jalali = Operations.GregorianToPersian(today_gregorian.getYear()+1900,today_gregorian.getMonth()+1,today_gregorian.getDate());
        DateModel today = new DateModel(today_jalali.getDate(),today_jalali.getMonth(),today_jalali.getYear());

        return this.IsEqualDate(today);
    }

    /**
     * Copies the three date parts only; the display fields and salonTimeList keep their values.
     */
    public void setDate (Operations.YearMonthDate yearMonthDate)
    {
        this.year_shamsi=yearMonthDate.getYear();
        this.month_shamsi=yearMonthDate.getMonth();
        this.day_shamsi=yearMonthDate.getDate();
    }

    /**
     * Gives 31 for months 1–6, 30 for 7–11, and 30 or 29 for month 12 by isLeapYear; any other
     * month, including 0, yields 0.
     */
    public int ReturnEndOfMonthDay()
    {
        int end=0;

        if (this.month_shamsi<=6&&this.month_shamsi!=0)
            end = 31;
        if (this.month_shamsi>=7&&this.month_shamsi<12)
            end =30;
        if (this.month_shamsi==12)
            if (!Operations.isLeapYear(this.year_shamsi))
                end =29;
            else
                end=30;

        return end;
    }
    /**
     * Returns JalaliCalendar.getDayOfWeek unchanged, while GetDayOfWeek returns the same value
     * plus one; callers must use whichever numbering they expect.
     */
    public int DayOfWeek()
    {
        //قرار است روز هفته را با جلالی کلندر برگرداند
        JalaliCalendar jalaliCalendar = new JalaliCalendar();
        jalaliCalendar.set(this.year_shamsi,this.month_shamsi,this.day_shamsi);

        return jalaliCalendar.getDayOfWeek();
    }
    /**
     * Renders a range: this day and month, a dash, Today's day and month, then only Today's year;
     * day and year numbers pass through Operations.ReplaceNumEnToFa.
     */
    public String toString(DateModel Today)
    {
        StringBuilder pt= new StringBuilder();

        pt.append(Operations.ReplaceNumEnToFa(String.valueOf(day_shamsi)) + " " + Operations.getMonthName(month_shamsi) + " - " + Operations.ReplaceNumEnToFa(String.valueOf(Today.day_shamsi)) + " " + Operations.getMonthName(Today.month_shamsi) + " ،" + Operations.ReplaceNumEnToFa(String.valueOf(Today.year_shamsi)));
        return pt.toString();
    }
    @Override
    public String toString() {
        StringBuilder pt= new StringBuilder();

        // The separator is joined to the year before ReplaceNumEnToFa, so the whole tail passes
        // through that call.
        pt.append(Operations.ReplaceNumEnToFa(String.valueOf(day_shamsi)) + " " + Operations.getMonthName(month_shamsi) + Operations.ReplaceNumEnToFa(String.valueOf("، "+year_shamsi)));

        return pt.toString();
    }
    public int GetDayOfWeek()
    {
        //قرار است روز هفته را با جلالی کلندر برگرداند
        JalaliCalendar jalaliCalendar = new JalaliCalendar();
        jalaliCalendar.set(this.year_shamsi,this.month_shamsi,this.day_shamsi);

        return jalaliCalendar.getDayOfWeek()+1;
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares salonTimeList and txtstyle with the
     * original; adding to one list shows in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Writes the year as it is, then the month and day padded to two digits, e.g. 1402/3/7 gives
     * "14020307"; for four-digit years the strings sort in date order.
     */
    public String toIntFormat() {
        String result = String.valueOf(year_shamsi)
                +(String.valueOf(month_shamsi < 10 ? "0" + month_shamsi : month_shamsi))
                +(String.valueOf(day_shamsi < 10 ? "0" + day_shamsi : day_shamsi));
        return result;
    }

    /**
     * Field order must mirror writeToParcel: day, month, year, textColor, the three flags as
     * bytes, then the SalonTime list rebuilt through SalonTime.CREATOR.
     */
    protected DateModel(Parcel in) {
        day_shamsi = in.readInt();
        month_shamsi = in.readInt();
        year_shamsi = in.readInt();
        textColor = in.readInt();
        isToday = in.readByte() != 0;
        isEdit = in.readByte() != 0;
        enable = in.readByte() != 0;
        salonTimeList = in.createTypedArrayList(SalonTime.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day_shamsi);
        dest.writeInt(month_shamsi);
        dest.writeInt(year_shamsi);
        dest.writeInt(textColor);
        dest.writeByte((byte) (isToday ? 1 : 0));
        dest.writeByte((byte) (isEdit ? 1 : 0));
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeTypedList(salonTimeList);
    }

    public static final Creator<DateModel> CREATOR = new Creator<DateModel>() {
        @Override
        public DateModel createFromParcel(Parcel in) {
            return new DateModel(in);
        }

        @Override
        public DateModel[] newArray(int size) {
            return new DateModel[size];
        }
    };
}
