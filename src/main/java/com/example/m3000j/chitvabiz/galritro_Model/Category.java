package com.example.m3000j.chitvabiz.galritro_Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blog category, read from the server's {"id", "name"} object; id -1 stands for "all".
 */
public class Category {
    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * getInt and getString throw JSONException when a key is missing, so the caller must handle
     * it.
     */
    public Category(JSONObject object) throws JSONException {
        id = object.getInt("id");
        name = object.getString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
