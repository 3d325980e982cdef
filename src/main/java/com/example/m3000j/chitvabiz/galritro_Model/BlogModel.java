/*
 * Holds a list entry with id, title, thumbnail, category and update-date text. The fields are
 * marked @Expose for Gson, and the class is parcelable so it can pass between components.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class BlogModel implements Parcelable {
    @Expose
    public int id;
    @Expose
    public String listTitle;
    @Expose
    public String thumbnail;
    @Expose
    public String category;
    @Expose public String updateDateStr;

    /**
     * This is the only constructor, and it reads from a Parcel. Fields come back in the order
     * writeToParcel writes them: id, listTitle, thumbnail, category, updateDateStr. A new field
     * must be added at the same spot on both sides.
     */
    protected BlogModel(Parcel in) {
        id = in.readInt();
        listTitle = in.readString();
        thumbnail = in.readString();
        category = in.readString();
        updateDateStr = in.readString();
    }

    public static final Creator<BlogModel> CREATOR = new Creator<BlogModel>() {
        @Override
        public BlogModel createFromParcel(Parcel in) {
            return new BlogModel(in);
        }

        @Override
        public BlogModel[] newArray(int size) {
            return new BlogModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(listTitle);
        dest.writeString(thumbnail);
        dest.writeString(category);
        dest.writeString(updateDateStr);
    }
}
