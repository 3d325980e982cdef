/*
 * A service group with its ordered child services, passed between Android components as a Parcel
 * and turned into JSON with Gson. The Parcel carries the id, name, order and child list in that
 * order. The nested serializer writes the name and order, and includes the id only once one has
 * been assigned.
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

public class GroupService implements Parcelable {
    /**
     * -1 marks an id that has not been set; serialize=false keeps it out of expose-only JSON, and
     * the serializer below adds it back when it is non-negative.
     */
    @Expose(serialize = false)
    public int id = -1;
    @Expose
    public String name;
    @Expose
    public int order;
    public ArrayList<ChildService> childServiceList = new ArrayList<>();


    public GroupService() {
    }

    protected GroupService(Parcel in) {
        id = in.readInt();
        name = in.readString();
        order = in.readInt();
        childServiceList = in.createTypedArrayList(ChildService.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(order);
        dest.writeTypedList(childServiceList);
    }

    public static final Creator<GroupService> CREATOR = new Creator<GroupService>() {
        @Override
        public GroupService createFromParcel(Parcel in) {
            return new GroupService(in);
        }

        @Override
        public GroupService[] newArray(int size) {
            return new GroupService[size];
        }
    };

    // serializes exposed fields and adds "id" only when it is set (non-negative)
    public static class IgnoringFieldsNotMatchingCriteriaSerializer implements JsonSerializer<GroupService> {
        @Override
        public JsonElement serialize(GroupService src, Type typeOfSrc, JsonSerializationContext context) {
            // A separate Gson limited to @Expose fields produces only name and order; the
            // JsonSerializationContext is not used for the object itself.
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();

            JsonElement element = builder.create().toJsonTree(src);

            JsonObject jobject = element.getAsJsonObject();
            // Example: id -1 yields only name and order, while id 5 adds "id":5; an id of 0 counts
            // as set.
            if (src.id >= 0)
                jobject.addProperty("id",src.id);
            return jobject;
        }
    }
}
