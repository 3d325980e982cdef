/*
 * Carries an appointment group's detail: its services, client data, notes and the flags that
 * enable actions. It can be copied with clone or passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor move the fields in one fixed order, so the
 * reader must consume exactly what the writer produced.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelDetail implements Cloneable, Parcelable {

    public boolean checkForBizNoShow;
    public ArrayList<AppointmentService> services = new ArrayList<>();
    public boolean noShowEnabled;
    public boolean checkoutEnabled;
    public boolean setPriceEnabled;
    public boolean cancelEnabled;

    public int groupId;
    public int status;
    public int bonus;
    public boolean issuedByClient;
    public int clientId;
    public String clientName;
    public String clientPhoneNumber;
    public String clientImageUrl;
    public String noteForClient;
    public String internalNote;
    public boolean isCheckedOut;

    public ModelDetail() {
    }

    /**
     * Shallow copy from Object.clone: the copy shares the same services list and strings, so
     * adding to one object's list changes the other's.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Rebuilds an instance in the order writeToParcel wrote it; booleans arrive as bytes, and any
     * nonzero value counts as true.
     */
    protected ModelDetail(Parcel in) {
        groupId = in.readInt();
        status = in.readInt();
        bonus = in.readInt();
        issuedByClient = in.readByte() != 0;
        clientId = in.readInt();
        clientName = in.readString();
        clientPhoneNumber = in.readString();
        clientImageUrl = in.readString();
        noteForClient = in.readString();
        internalNote = in.readString();
        isCheckedOut = in.readByte() != 0;
        noShowEnabled = in.readByte() != 0;
        checkoutEnabled = in.readByte() != 0;
        setPriceEnabled = in.readByte() != 0;
        cancelEnabled = in.readByte() != 0;
        // Replaces the initializer's empty list with a new list that AppointmentService.CREATOR
        // builds from the typed list written last.
        services = in.createTypedArrayList(AppointmentService.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(status);
        dest.writeInt(bonus);
        dest.writeByte((byte) (issuedByClient ? 1 : 0));
        dest.writeInt(clientId);
        dest.writeString(clientName);
        dest.writeString(clientPhoneNumber);
        dest.writeString(clientImageUrl);
        dest.writeString(noteForClient);
        dest.writeString(internalNote);
        dest.writeByte((byte) (isCheckedOut ? 1 : 0));
        dest.writeByte((byte) (noShowEnabled ? 1 : 0));
        dest.writeByte((byte) (checkoutEnabled ? 1 : 0));
        dest.writeByte((byte) (setPriceEnabled ? 1 : 0));
        dest.writeByte((byte) (cancelEnabled ? 1 : 0));
        // Written last so that the Parcel constructor, which reads the list after the five flags,
        // stays aligned; inserting a field anywhere here needs the same insertion there.
        dest.writeTypedList(services);
    }

    public static final Creator<ModelDetail> CREATOR = new Creator<ModelDetail>() {
        @Override
        public ModelDetail createFromParcel(Parcel in) {
            return new ModelDetail(in);
        }

        @Override
        public ModelDetail[] newArray(int size) {
            return new ModelDetail[size];
        }
    };
}
