/*
 * Gson-mapped notification with an id, a payload, a visited flag and a date; every field carries
 * @Expose.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import com.google.gson.annotations.Expose;

public class Notification {
    @Expose
    public int id;
    @Expose
    public DataNotification data;
    @Expose
    public boolean isVisited;
    @Expose
    public String date;
}
