/*
 * Tracks a staff member's status code and a firstTime date alongside the member's id; the parcel
 * form holds the id and status ints.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class StaffStatus implements Parcelable {
    public int id;
    public int status;
    public Date firstTime;

    /**
     * Stores the given Date reference as is, so later changes the caller makes to that same Date
     * object show up in firstTime.
     */
    public StaffStatus(int id, int status, Date firstTime) {
        this.id = id;
        this.status = status;
        this.firstTime = firstTime;
    }

    protected StaffStatus(Parcel in) {
        id = in.readInt();
        status = in.readInt();
    }

    public static final Creator<StaffStatus> CREATOR = new Creator<StaffStatus>() {
        @Override
        public StaffStatus createFromParcel(Parcel in) {
            return new StaffStatus(in);
        }

        @Override
        public StaffStatus[] newArray(int size) {
            return new StaffStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(status);
    }
}
