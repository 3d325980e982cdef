package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account offered for password recovery; isSelected marks the one the user picked. Read order
 * in the Parcel constructor must match writeToParcel.
 */
public class UserModel implements Parcelable {
    public String name;
    public boolean isSelected;

    /**
     * The empty constructor lets callers fill the public fields one by one.
     */
    public UserModel() {
    }

    protected UserModel(Parcel in) {
        name = in.readString();
        // The boolean travels as one byte, written by writeToParcel as 1 or 0. Any nonzero byte
        // reads back as true.
        isSelected = in.readByte() != 0;
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
