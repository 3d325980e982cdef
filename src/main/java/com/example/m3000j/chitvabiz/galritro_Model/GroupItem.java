/*
 * A named group of ClientService entries that can be passed through an Android Parcel.
 * writeToParcel writes the name first and then the list, and the protected Parcel constructor
 * reads them back in that same order.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GroupItem implements Parcelable{
    public String name;
    public List<ClientService> contact = new ArrayList<>();

    public GroupItem() {
    }

    /**
     * createTypedArrayList rebuilds each entry through ClientService.CREATOR, so ClientService
     * must stay Parcelable for this to compile.
     */
    protected GroupItem(Parcel in) {
        name = in.readString();
        contact = in.createTypedArrayList(ClientService.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(contact);
    }

    public static final Creator<GroupItem> CREATOR = new Creator<GroupItem>() {
        @Override
        public GroupItem createFromParcel(Parcel in) {
            return new GroupItem(in);
        }

        @Override
        public GroupItem[] newArray(int size) {
            return new GroupItem[size];
        }
    };
}
