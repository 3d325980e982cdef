/*
 * Staff member record holding identity, level, status, contact details, visibility and per-day
 * SalonTime schedules. It is parceled so that it can be passed between components or nested inside
 * TimeReserve.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Staff implements Parcelable {
    public Staff() {
    }

    public int id;
    public String name;
    public String url;
    public int level;
    public String levelName;
    public String status;
    public boolean isSelected;
    public boolean isReady;
    /**
     * Starts empty so callers can add schedules without a null check; the Parcel constructor
     * replaces it with the unparceled list.
     */
    public ArrayList<SalonTime> salonTimeList = new ArrayList<>();
    public String userName;
    public String phoneNumber;
    public String jobTitle;
    public boolean visibleToCustomers;
    public String referenceCode;

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean is a byte where
     * nonzero means true, and SalonTime.CREATOR rebuilds the nested SalonTime list.
     */
    protected Staff(Parcel in) {
        id = in.readInt();
        name = in.readString();
        url = in.readString();
        level = in.readInt();
        levelName = in.readString();
        status = in.readString();
        isSelected = in.readByte() != 0;
        isReady = in.readByte() != 0;
        salonTimeList = in.createTypedArrayList(SalonTime.CREATOR);
        userName = in.readString();
        phoneNumber = in.readString();
        jobTitle = in.readString();
        visibleToCustomers = in.readByte() != 0;
        referenceCode = in.readString();
    }

    public static final Creator<Staff> CREATOR = new Creator<Staff>() {
        @Override
        public Staff createFromParcel(Parcel in) {
            return new Staff(in);
        }

        @Override
        public Staff[] newArray(int size) {
            return new Staff[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(level);
        dest.writeString(levelName);
        dest.writeString(status);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isReady ? 1 : 0));
        // Sits between the two flags and userName, the same place where the constructor reads it;
        // moving it on either side shifts every field that follows.
        dest.writeTypedList(salonTimeList);
        dest.writeString(userName);
        dest.writeString(phoneNumber);
        dest.writeString(jobTitle);
        dest.writeByte((byte) (visibleToCustomers ? 1 : 0));
        dest.writeString(referenceCode);
    }
}
