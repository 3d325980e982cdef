package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A question attached to a service (ChildService.questions); it travels with the service in JSON
 * and in Parcels. Read order in the Parcel constructor must match writeToParcel.
 */
public class Question implements Parcelable {
    @Expose
    public int id;
    @Expose
    public String text;

    /**
     * Fields are read in the order writeToParcel writes them, id then text. A new field must go in
     * at the same place in both.
     */
    protected Question(Parcel in) {
        id = in.readInt();
        text = in.readString();
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
    }
}
