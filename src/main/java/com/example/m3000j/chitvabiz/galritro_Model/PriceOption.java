/*
 * Price option for a service. It is passed between components as a Parcelable and sent as JSON
 * through its own serializer, which writes duration, price type, price and prepayment and adds id
 * only for options that already have one.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;

public class PriceOption implements Parcelable {

    @Expose(serialize = false)
    public int id;
    @Expose
    public int duration;
    @Expose
    public int priceType;
    @Expose
    public long price;
    @Expose
    public long prepayment;

    /**
     * Starts id at -1 so that a newly created option serializes without an id field.
     */
    public PriceOption() {
        id = -1;
    }

    /**
     * Reads must mirror the order in writeToParcel; price and prepayment are longs, so swapping
     * one of them with an int read would misalign every later field.
     */
    protected PriceOption(Parcel in) {
        id = in.readInt();
        duration = in.readInt();
        priceType = in.readInt();
        price = in.readLong();
        prepayment = in.readLong();
    }

    public static final Creator<PriceOption> CREATOR = new Creator<PriceOption>() {
        @Override
        public PriceOption createFromParcel(Parcel in) {
            return new PriceOption(in);
        }

        @Override
        public PriceOption[] newArray(int size) {
            return new PriceOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(duration);
        dest.writeInt(priceType);
        dest.writeLong(price);
        dest.writeLong(prepayment);
    }

    public static class IgnoringFieldsNotMatchingCriteriaSerializer implements JsonSerializer<PriceOption> {
        @Override
        public JsonElement serialize(PriceOption priceOption, Type typeOfSrc, JsonSerializationContext context) {
            GsonBuilder builder = new GsonBuilder();
            //The key is to call excludeFieldsWithoutExposeAnnotation
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            JsonElement serializedObject = gson.toJsonTree(priceOption);
            JsonObject jsonObject = serializedObject.getAsJsonObject();
            // Traced: a new option with duration 30 and price 50000 becomes
            // {"duration":30,"priceType":0,"price":50000,"prepayment":0}; once id is set to 7, the
            // same option also gets "id":7.
            if (priceOption.id >= 0) {
                jsonObject.addProperty("id", priceOption.id);
            }
            return jsonObject;
        }
    }
}
