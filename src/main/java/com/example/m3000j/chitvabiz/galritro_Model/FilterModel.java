/*
 * Collects the settings of one customer filter: int settings whose unset default is 0, plus a
 * start and an end PersianCalendar. Setters return the same object, so a filter is built by
 * chaining calls. It travels between Android components as a Parcel, but only the eight fields
 * from type through week_near_birthday are written. service, status, startDate and endDate are not
 * written, so a rebuilt object has them at 0 or null.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.m3000j.chitvabiz.chitva_GUI.Picker.util.PersianCalendar;

public class FilterModel implements Parcelable {
    private int type;               // انواع موارد فیلتر
    private int service;        //خدمت
    private int status;        //وضعیت
    private int dayRecently;        //مشتری اخیر در n روز گذشته
    private int day_near_birthday;  //مشتری با تولد در n روز آینده
    private int week_near_birthday; //مشتری با تولد در n هفته آینده
    private int least_day_appointment;
    private int least_month_appointment;
    private int month_no_appointment;   //مشتری – هر ماه - بدون نوبت
    private int year_no_appointment; //مشتری – هر سال - بدون نوبت
    /**
     * Not part of the Parcel; after unparceling both are null.
     */
    private PersianCalendar startDate,endDate;

    /**
     * Leaves every int at 0 and both dates null until the setters run.
     */
    public FilterModel() {
    }

    public int getType() {
        return type;
    }

    /**
     * Returns this for chaining, e.g. new FilterModel().setType(t).setDayRecently(30); every
     * setter here follows the same pattern.
     */
    public FilterModel setType(int type) {
        this.type = type;
        return this;
    }

    public int getDayRecently() {
        return dayRecently;
    }

    public FilterModel setDayRecently(int dayRecently) {
        this.dayRecently = dayRecently;
        return this;
    }

    public int getLeast_day_appointment() {
        return least_day_appointment;
    }

    public FilterModel setLeast_day_appointment(int least_day_appointment) {
        this.least_day_appointment = least_day_appointment;
        return this;
    }

    public int getLeast_month_appointment() {
        return least_month_appointment;
    }

    public FilterModel setLeast_month_appointment(int least_month_appointment) {
        this.least_month_appointment = least_month_appointment;
        return this;
    }

    public int getMonth_no_appointment() {
        return month_no_appointment;
    }

    public FilterModel setMonth_no_appointment(int month_no_appointment) {
        this.month_no_appointment = month_no_appointment;
        return this;
    }

    public int getYear_no_appointment() {
        return year_no_appointment;
    }

    public FilterModel setYear_no_appointment(int year_no_appointment) {
        this.year_no_appointment = year_no_appointment;
        return this;
    }

    public int getDay_near_birthday() {
        return day_near_birthday;
    }

    public FilterModel setDay_near_birthday(int day_near_birthday) {
        this.day_near_birthday = day_near_birthday;
        return this;
    }

    public int getWeek_near_birthday() {
        return week_near_birthday;
    }

    public FilterModel setWeek_near_birthday(int week_near_birthday) {
        this.week_near_birthday = week_near_birthday;
        return this;
    }

    public PersianCalendar getStartDate() {
        return startDate;
    }

    public FilterModel setStartDate(PersianCalendar startDate) {
        this.startDate = startDate;
        return this;
    }

    public int getService() {
        return service;
    }

    public FilterModel setService(int service) {
        this.service = service;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public FilterModel setStatus(int status) {
        this.status = status;
        return this;
    }

    public PersianCalendar getEndDate() {
        return endDate;
    }

    public FilterModel setEndDate(PersianCalendar endDate) {
        this.endDate = endDate;
        return this;
    }

    /**
     * Reads in exactly the order writeToParcel writes: type, dayRecently, the two least_ fields,
     * the two no_appointment fields, then the two birthday fields. This differs from the field
     * declaration order, so a new field must be added at the same position on both sides.
     */
    protected FilterModel(Parcel in) {
        type = in.readInt();
        dayRecently = in.readInt();
        least_day_appointment = in.readInt();
        least_month_appointment = in.readInt();
        month_no_appointment = in.readInt();
        year_no_appointment = in.readInt();
        day_near_birthday = in.readInt();
        week_near_birthday = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only eight ints are written; a field added to the class is lost in transit unless it is
        // written here and read at the same position in the constructor.
        dest.writeInt(type);
        dest.writeInt(dayRecently);
        dest.writeInt(least_day_appointment);
        dest.writeInt(least_month_appointment);
        dest.writeInt(month_no_appointment);
        dest.writeInt(year_no_appointment);
        dest.writeInt(day_near_birthday);
        dest.writeInt(week_near_birthday);
    }

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel in) {
            return new FilterModel(in);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
}
