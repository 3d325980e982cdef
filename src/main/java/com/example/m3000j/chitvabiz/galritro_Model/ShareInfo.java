/*
 * Describes shared content: social network names plus a logo and a link, each with a position, a
 * size and a text size, all marked @Expose for Gson, while selected is not exposed. As a
 * Parcelable it carries the socialNetworks array and selected.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ShareInfo implements Parcelable {
    @Expose
    public String[] socialNetworks = new String[0];
    @Expose
    public Logo logo = new Logo();
    @Expose
    public link link = new link();
    public int selected;

    public ShareInfo() {
    }

    protected ShareInfo(Parcel in) {
        socialNetworks = in.createStringArray();
        selected = in.readInt();
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(socialNetworks);
        dest.writeInt(selected);
    }

    /**
     * Inner non-static class: creating one outside this type needs an enclosing ShareInfo
     * instance, which the logo initializer supplies implicitly.
     */
    public class Logo {
        @Expose
        public String url;
        @Expose
        public float top;
        @Expose
        public float left;
        @Expose
        public float width;
        @Expose
        public float height;
        @Expose
        public float textSize;
    }

    public class link {
        @Expose
        public String title;
        @Expose
        public float top;
        @Expose
        public float left;
        @Expose
        public float width;
        @Expose
        public float height;
        @Expose
        public String url;
        @Expose
        public float textSize;
    }
}
