/*
 * Groups one Staff with two Appointment lists, appointments and time reservations, all starting
 * non-null and empty.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import java.util.ArrayList;

public class TimeLineAppointment {
    public Staff staff = new Staff();
    public ArrayList<Appointment> appointmentList = new ArrayList<>();
    public ArrayList<Appointment> timeReservationList = new ArrayList<>();
}
