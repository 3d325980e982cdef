/*
 * Groups a day's BarberTime entries with a day number and a selection flag, and is parceled so
 * that it can travel inside Staff.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SalonTime implements Parcelable {
    public ArrayList<BarberTime> barberTimes = new ArrayList<>();
    public int day;
    public boolean selected;

    public SalonTime() {
    }

    protected SalonTime(Parcel in) {
        // The list comes first here because writeToParcel writes it first; BarberTime.CREATOR
        // rebuilds each element, so BarberTime must be Parcelable.
        barberTimes = in.createTypedArrayList(BarberTime.CREATOR);
        day = in.readInt();
        selected = in.readByte() != 0;
    }

    public static final Creator<SalonTime> CREATOR = new Creator<SalonTime>() {
        @Override
        public SalonTime createFromParcel(Parcel in) {
            return new SalonTime(in);
        }

        @Override
        public SalonTime[] newArray(int size) {
            return new SalonTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(barberTimes);
        dest.writeInt(day);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
