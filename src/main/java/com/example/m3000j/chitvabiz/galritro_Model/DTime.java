/*
 * Holds a clock time as an hour and a minute, which can be cloned and passed through an Android
 * Parcel. Comparisons turn both times into seconds since midnight and compare those integers, so
 * only the hour and minute matter. toString renders the pair as text. The Parcel carries the hour
 * and then the minute, and the protected constructor reads them back in that same order.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

public class DTime implements Parcelable, Cloneable {
    private int hour;
    private int minute;

    public DTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Reads the hour before the minute, matching writeToParcel; swapping either side would
     * exchange the two values.
     */
    protected DTime(Parcel in) {
        hour = in.readInt();
        minute = in.readInt();
    }

    /**
     * Object.clone copies both int fields, so the copy is independent of the original; it works
     * because the class implements Cloneable.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * True only when this time is strictly earlier, e.g. 09:30 (34200 s) against 10:00 (36000 s);
     * equal times give false.
     */
    public boolean isLessThan(DTime dTime) {
        int h = dTime.getHour();
        int m = dTime.getMinute();

        int seconds1 = CalculateSeconds(this.getHour(), this.getMinute());
        int seconds2 = CalculateSeconds(h, m);

        return seconds1 < seconds2;

    }

    public boolean isBiggerThan(DTime dTime) {
        int h = dTime.getHour();
        int m = dTime.getMinute();

        int seconds1 = CalculateSeconds(this.getHour(), this.getMinute());
        int seconds2 = CalculateSeconds(h, m);

        return seconds1 > seconds2;

    }

    public boolean isEqual(DTime dTime) {
        int h = dTime.getHour();
        int m = dTime.getMinute();

        int seconds1 = CalculateSeconds(this.getHour(), this.getMinute());
        int seconds2 = CalculateSeconds(h, m);

        return seconds1 == seconds2;

    }


    // formats as HH:mm with zero padding
    private String MakeTime(int h, int m) {
        StringBuilder time = new StringBuilder();

        String strhour = String.valueOf(h);
        String strminute = String.valueOf(m);

        if (h < 10)
            strhour = "0" + strhour;

        if (m < 10)
            strminute = "0" + strminute;

        time.append(strhour)
                .append(":")
                .append(strminute);

        return time.toString();
    }

    @Override
    public String toString() {
        return MakeTime(hour, minute);
    }

    /**
     * Returns h*3600 + m*60 without any range check, e.g. 9 and 30 give 32400 + 1800 = 34200.
     */
    private int CalculateSeconds(int h, int m) {
        int result = 0;

        int resmin = h * 60;

        int ressec = resmin * 60;

        result += ressec;

        result += (m * 60);

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(hour);
        parcel.writeInt(minute);
    }

    public static final Creator<DTime> CREATOR = new Creator<DTime>() {
        @Override
        public DTime createFromParcel(Parcel in) {
            return new DTime(in);
        }

        @Override
        public DTime[] newArray(int size) {
            return new DTime[size];
        }
    };
}
