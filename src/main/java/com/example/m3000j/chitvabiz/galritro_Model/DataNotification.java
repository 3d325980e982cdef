/*
 * Gson-mapped notification record; every field carries @Expose, so Gson's expose-only mode keeps
 * them all.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import com.google.gson.annotations.Expose;

public class DataNotification {

    @Expose
    public int target;
    @Expose
    public int type;
    @Expose
    public String title;
    @Expose
    public String value;
    @Expose
    public String content;
    @Expose
    public boolean requireAck;

}
