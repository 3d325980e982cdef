/*
 * Holds a client's profile, appointment counts, income total, and appointment and payment lists,
 * but parcels only part of this. writeToParcel and the Parcel constructor carry id, contact and
 * address text, notes, birthday, photos and check_box. provinceId, cityId, the counts,
 * totalIncome, appointments and payments come back as 0 or null after unparcelling. The nested
 * Appointments and Payments each pair an item list with a hasMore flag.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClientService implements Parcelable {
    public int id;
    public String fullName;
    public String mobilePhone;
    public boolean isBlocked;
    public String imageUrl;
    public String email;
    public int provinceId;
    public int cityId;
    public String cityName;
    public String address;
    public String postalCode;
    public String internalNotes;
    public String alergens;
    public int birthday;
    public ArrayList<String> photos;
    public boolean check_box;

    public int appointmentCount;
    public int canceledAppointmentCount;
    public int noShowAppointmentCount;
    public int completedAppointmentCount;
    public int totalIncome;
    public Appointments appointments;
    public Payments payments;


    public ClientService() {
    }



    /**
     * Reads in writeToParcel's order. cityName follows email directly because provinceId and
     * cityId are not parcelled.
     */
    protected ClientService(Parcel in) {
        id = in.readInt();
        fullName = in.readString();
        mobilePhone = in.readString();
        isBlocked = in.readByte() != 0;
        imageUrl = in.readString();
        email = in.readString();
        cityName = in.readString();
        address = in.readString();
        postalCode = in.readString();
        internalNotes = in.readString();
        alergens = in.readString();
        birthday = in.readInt();
        // createStringArrayList returns null when writeStringList was given a null list, so photos
        // can be null after unparcelling.
        photos = in.createStringArrayList();
        check_box = in.readByte() != 0;
    }

    public static final Creator<ClientService> CREATOR = new Creator<ClientService>() {
        @Override
        public ClientService createFromParcel(Parcel in) {
            return new ClientService(in);
        }

        @Override
        public ClientService[] newArray(int size) {
            return new ClientService[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(fullName);
        dest.writeString(mobilePhone);
        dest.writeByte((byte) (isBlocked ? 1 : 0));
        dest.writeString(imageUrl);
        dest.writeString(email);
        dest.writeString(cityName);
        dest.writeString(address);
        dest.writeString(postalCode);
        dest.writeString(internalNotes);
        dest.writeString(alergens);
        dest.writeInt(birthday);
        dest.writeStringList(photos);
        dest.writeByte((byte) (check_box ? 1 : 0));
    }

    /**
     * Static, so it can be created without a ClientService instance. items starts empty rather
     * than null.
     */
    static public class Appointments{
        public ArrayList<ModelAppointment> items = new ArrayList<>();
        public boolean hasMore;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to an enclosing ClientService,
     * and creating one in code needs an outer instance.
     */
    public class ModelAppointment{
        public int id;
        public int priceType;
        public int price;
        public String startTime;
        public String endTime;
        public int status;
        public String staffName;
        public String serviceName;
        public String borderColor;
        public String rowId;
        public int dayOfYear;
        public int serviceCount;
        public String description;
    }

    /**
     * Also non-static, unlike Appointments. items starts as an empty list.
     */
    public class Payments{
        public ArrayList<ModelHistory> items = new ArrayList<>();
        public boolean hasMore;
    }
}
