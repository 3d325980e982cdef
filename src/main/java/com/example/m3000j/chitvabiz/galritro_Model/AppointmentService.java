/*
 * Carries one service entry with its staff, times, price and display colors as a Parcelable,
 * copies it with clone, and orders entries by start time through compareTo. The Parcel constructor
 * and writeToParcel share one fixed field sequence, and both must change together when fields are
 * added.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class AppointmentService implements  Cloneable, Parcelable, Comparable<AppointmentService> {
    public int id;
    public int staffId;
    public int priceId;
    public int serviceId;
    public DTime startTime;
    public DTime endTime;
    public DateModel date;
    public int duration;
    public String serviceName;
    public String backgroundColor;
    public String borderColor;
    public String textColor;
    public int priceType;
    public long price;
    public String staffName;
    public String staffImageUrl;
    public String status;
    public boolean staffSelectedManually;
    /**
     * Starts at -1 until a value is assigned. It is written and read like any other long, so -1
     * survives parcelling.
     */
    public long finalPrice = -1;

    public AppointmentService() {
    }


    /**
     * Reads in exactly the order writeToParcel writes. That includes duration between startTime
     * and endTime, and date near the end. Moving a field on one side only shifts every later
     * field.
     */
    protected AppointmentService(Parcel in) {
        id = in.readInt();
        staffId = in.readInt();
        priceId = in.readInt();
        serviceId = in.readInt();
        startTime = in.readParcelable(DTime.class.getClassLoader());
        duration = in.readInt();
        endTime = in.readParcelable(DTime.class.getClassLoader());
        serviceName = in.readString();
        priceType = in.readInt();
        price = in.readLong();
        staffName = in.readString();
        staffImageUrl = in.readString();
        status = in.readString();
        staffSelectedManually = in.readByte() != 0;
        date = in.readParcelable(DateModel.class.getClassLoader());
        backgroundColor = in.readString();
        borderColor = in.readString();
        textColor = in.readString();
        finalPrice = in.readLong();
    }

    public static final Creator<AppointmentService> CREATOR = new Creator<AppointmentService>() {
        @Override
        public AppointmentService createFromParcel(Parcel in) {
            return new AppointmentService(in);
        }

        @Override
        public AppointmentService[] newArray(int size) {
            return new AppointmentService[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(staffId);
        dest.writeInt(priceId);
        dest.writeInt(serviceId);
        dest.writeParcelable(startTime, flags);
        dest.writeInt(duration);
        dest.writeParcelable(endTime, flags);
        dest.writeString(serviceName);
        dest.writeInt(priceType);
        dest.writeLong(price);
        dest.writeString(staffName);
        dest.writeString(staffImageUrl);
        dest.writeString(status);
        dest.writeByte((byte) (staffSelectedManually ? 1 : 0));
        dest.writeParcelable(date, flags);
        dest.writeString(backgroundColor);
        dest.writeString(borderColor);
        dest.writeString(textColor);
        dest.writeLong(finalPrice);
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same DTime and DateModel objects.
     * Changing a copy's startTime in place also changes the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int compareTo(@NonNull AppointmentService o) {
        return this.startTime.toString().compareTo(o.startTime.toString());
    }
}
