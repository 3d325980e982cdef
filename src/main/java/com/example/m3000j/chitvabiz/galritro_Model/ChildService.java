/*
 * Describes one service with its time paddings and gaps, staff ids, questions, price options, and
 * gender and children flags. It travels two ways: as a Parcel between components, and as JSON
 * through the nested serializer. Fields without @Expose, such as selected and isEdited, stay out
 * of JSON but are parcelled. id, categoryId and the three colors are @Expose(serialize = false),
 * so they can be read from JSON but are written only where the serializer adds them. The Parcel
 * constructor and writeToParcel must keep one field order.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChildService implements Parcelable {
    public ChildService() {
    }

    /**
     * -1 marks an id not yet assigned. The serializer leaves id out of the JSON while it is
     * negative.
     */
    @Expose(serialize = false)
    public int id = -1;
    @Expose
    public String name;
    @Expose
    public int order;
    @Expose(serialize = false)
    public int categoryId = -1;
    /**
     * Unlike id and categoryId, this is serialized even while it is still -1.
     */
    @Expose
    public int serviceTypeId = -1;

    @Expose(serialize = false)
    public String backgroundColor;
    @Expose(serialize = false)
    public String borderColor;
    @Expose(serialize = false)
    public String textColor;

    public boolean selected;

    @Expose
    public String descriptionForClients;
    @Expose
    public String descriptionForStaffs;
    @Expose
    public int beforeTimePadding = 0;
    @Expose
    public int afterTimePadding = 0;
    @Expose
    public int timeGapDuration = 0;
    @Expose
    public int startTimeGap = 0;
    @Expose
    public boolean canBookDifferentService;
    @Expose
    public int parallelClients;
    @Expose
    public boolean forFemale;
    @Expose
    public boolean forMale;
    @Expose
    public boolean forChilds;

    /**
     * staffIds and the gender and children flags are carried in the Parcel along with the other
     * fields.
     */
    @Expose
    public ArrayList<Integer> staffIds = new ArrayList<>();
    @Expose
    public ArrayList<Question> questions = new ArrayList<>();
    @Expose
    public ArrayList<PriceOption> timePrices = new ArrayList<>();

    /**
     * Left out of JSON, and parcelled just before selected.
     */
    public boolean isEdited;

    /**
     * Mirrors writeToParcel field for field. readList adds into an existing list, so staffIds
     * depends on its field initializer having already created one. questions and timePrices are
     * replaced by new lists built with their CREATORs.
     */
    protected ChildService(Parcel in) {
        id = in.readInt();
        name = in.readString();
        order = in.readInt();
        categoryId = in.readInt();
        serviceTypeId = in.readInt();
        backgroundColor = in.readString();
        borderColor = in.readString();
        textColor = in.readString();
        descriptionForClients = in.readString();
        descriptionForStaffs = in.readString();
        beforeTimePadding = in.readInt();
        afterTimePadding = in.readInt();
        timeGapDuration = in.readInt();
        startTimeGap = in.readInt();
        canBookDifferentService = in.readByte() != 0;
        parallelClients = in.readInt();
        forFemale = in.readByte() != 0;
        forMale = in.readByte() != 0;
        forChilds = in.readByte() != 0;
        in.readList(staffIds, Integer.class.getClassLoader());
        questions = in.createTypedArrayList(Question.CREATOR);
        timePrices = in.createTypedArrayList(PriceOption.CREATOR);
        isEdited = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<ChildService> CREATOR = new Creator<ChildService>() {
        @Override
        public ChildService createFromParcel(Parcel in) {
            return new ChildService(in);
        }

        @Override
        public ChildService[] newArray(int size) {
            return new ChildService[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(order);
        dest.writeInt(categoryId);
        dest.writeInt(serviceTypeId);
        dest.writeString(backgroundColor);
        dest.writeString(borderColor);
        dest.writeString(textColor);
        dest.writeString(descriptionForClients);
        dest.writeString(descriptionForStaffs);
        dest.writeInt(beforeTimePadding);
        dest.writeInt(afterTimePadding);
        dest.writeInt(timeGapDuration);
        dest.writeInt(startTimeGap);
        dest.writeByte((byte) (canBookDifferentService ? 1 : 0));
        dest.writeInt(parallelClients);
        dest.writeByte((byte) (forFemale ? 1 : 0));
        dest.writeByte((byte) (forMale ? 1 : 0));
        dest.writeByte((byte) (forChilds ? 1 : 0));
        dest.writeList(staffIds);
        dest.writeTypedList(questions);
        dest.writeTypedList(timePrices);
        dest.writeByte((byte) (isEdited ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static class IgnoringFieldsNotMatchingCriteriaSerializer implements JsonSerializer<ChildService> {
        @Override
        public JsonElement serialize(ChildService src, Type typeOfSrc, JsonSerializationContext context) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(PriceOption.class, new PriceOption.IgnoringFieldsNotMatchingCriteriaSerializer());
            builder.excludeFieldsWithoutExposeAnnotation();
            JsonElement element = builder.create().toJsonTree(src);
            JsonObject obj = element.getAsJsonObject();
            // id and categoryId are not serialized by default; include them only when set
            if (src.categoryId >= 0)
                obj.addProperty("categoryId", src.categoryId);
            if (src.id >= 0)
                obj.addProperty("id", src.id);
            return obj;
        }

    }
}
