/*
 * Holds one appointment's data. Only id and status carry @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation reads and writes just those two.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import com.google.gson.annotations.Expose;

public class Appointment {
    @Expose
    public int id;
    @Expose
    public int status;
    public int startPosition;
    public int spanCount;
    public DTime startTime;
    public DTime endTime;
    public String textColor;
    public String backgroundColor;
    public String internalNote;
    public String borderColor;
    public String clientName;
    public String serviceName;
    public boolean isTimeReservation;
}
