/*
 * Portfolio entry whose JSON form comes from a custom Gson serializer. Through @Expose only
 * description and order are written; the serializer then adds id back when it is not negative, and
 * it can strip description.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;

public class PortfolioModel {

    @Expose
    public String description;
    @Expose
    public int order;
    @Expose(serialize = false)
    public int status = 1;
    @Expose(serialize = false)
    public String image;
    @Expose(serialize = false)
    public int id;
    @Expose(serialize = false)
    public int likeCount;

    public static class IgnoringFieldsNotMatchingCriteriaSerializer implements JsonSerializer<PortfolioModel> {
        /**
         * Chosen at construction; when false, the serializer drops description from every object
         * it writes.
         */
        boolean hasDescription;

        public IgnoringFieldsNotMatchingCriteriaSerializer(boolean hasDescription) {
            this.hasDescription = hasDescription;
        }

        @Override
        public JsonElement serialize(PortfolioModel portfolioModel, Type typeOfSrc, JsonSerializationContext context) {
            GsonBuilder builder = new GsonBuilder();
            //The key is to call excludeFieldsWithoutExposeAnnotation
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            JsonElement serializedObject = gson.toJsonTree(portfolioModel);
            JsonObject jsonObject = serializedObject.getAsJsonObject();
            // id defaults to 0, so it is sent unless it is set negative; for example id 5, order 2
            // and a null description give {"order":2,"id":5}, because this Gson omits null values.
            if (portfolioModel.id >= 0) {
                jsonObject.addProperty("id", portfolioModel.id);
            }
            if (!hasDescription) {
                jsonObject.remove("description");
            }
            return jsonObject;
        }
    }
}
