/*
 * Holds a start and an end DTime, parcels them in that order, and formats them as a range through
 * toString.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

public class BarberTime implements Parcelable {
    public DTime startTime;
    public DTime endTime;

    public BarberTime() {
    }

    protected BarberTime(Parcel in) {
        startTime = in.readParcelable(DTime.class.getClassLoader());
        endTime = in.readParcelable(DTime.class.getClassLoader());
    }

    public static final Creator<BarberTime> CREATOR = new Creator<BarberTime>() {
        @Override
        public BarberTime createFromParcel(Parcel in) {
            return new BarberTime(in);
        }

        @Override
        public BarberTime[] newArray(int size) {
            return new BarberTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(startTime, flags);
        dest.writeParcelable(endTime, flags);
    }
    @Override
    public String toString() {
        // An end of 0:00 is rewritten to 24:00 on the field itself, so later reads of endTime see
        // hour 24. The text puts endTime before startTime, joined by " - ", and then passes
        // through Operations.ReplaceNumEnToFa.
        if(endTime.getHour() == 0 && endTime.getMinute() == 0){
            endTime.setHour(24);
            endTime.setMinute(0);
        }
        return Operations.ReplaceNumEnToFa(endTime.toString() + " - " + startTime.toString());
    }
}
