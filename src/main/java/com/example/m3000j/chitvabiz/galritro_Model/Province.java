/*
 * Region record with an id, a name and a parentId, all exposed to Gson.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import com.google.gson.annotations.Expose;

public class Province {
    @Expose
    public int id;
    @Expose
    public String name;
    @Expose
    public int parentId;
}
