/*
 * Pairs a staff level number with its name and an active flag, parceled as an int, a string and a
 * byte, in that order.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

public class StaffLevel implements Parcelable {
    public int level;
    public String levelName;
    public boolean isActive;

    public StaffLevel() {
    }

    protected StaffLevel(Parcel in) {
        level = in.readInt();
        levelName = in.readString();
        // Booleans go through the Parcel as a single byte: writeToParcel writes 1 or 0, and any
        // nonzero byte reads back as true.
        isActive = in.readByte() != 0;
    }

    public static final Creator<StaffLevel> CREATOR = new Creator<StaffLevel>() {
        @Override
        public StaffLevel createFromParcel(Parcel in) {
            return new StaffLevel(in);
        }

        @Override
        public StaffLevel[] newArray(int size) {
            return new StaffLevel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeString(levelName);
        dest.writeByte((byte) (isActive ? 1 : 0));
    }
}
