/*
 * Blocked time for a staff member: date, start hour and minute, duration and reason. The date and
 * the Staff travel through the Parcel as nested Parcelables.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

public class TimeReserve implements Parcelable {
    public Operations.YearMonthDate date;
    public int hour;
    public int minute;
    public int duration;
    public String reason;
    public Staff staff = new Staff();

    public TimeReserve() {
    }

    protected TimeReserve(Parcel in) {
        // Needs the class loader of YearMonthDate to find its CREATOR; a null date written by
        // writeParcelable reads back as null.
        date = in.readParcelable(Operations.YearMonthDate.class.getClassLoader());
        hour = in.readInt();
        minute = in.readInt();
        duration = in.readInt();
        reason = in.readString();
        staff = in.readParcelable(Staff.class.getClassLoader());
    }

    public static final Creator<TimeReserve> CREATOR = new Creator<TimeReserve>() {
        @Override
        public TimeReserve createFromParcel(Parcel in) {
            return new TimeReserve(in);
        }

        @Override
        public TimeReserve[] newArray(int size) {
            return new TimeReserve[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(date, flags);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(duration);
        dest.writeString(reason);
        // Staff goes last, matching the constructor's final read, so the two stay in step.
        dest.writeParcelable(staff, flags);
    }
}
