/*
 * Describes one history entry: amount, titles, staff, service and client names, payment details,
 * action code and when it happened.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

public class ModelHistory {
    public int amount;
    public String title;
    public String description;
    public String staffName;
    public String serviceName;
    public String clientName;
    public int id;
    public String paymentMethod;
    public String receipt;
    public int action;
    public String timeOfDay;
    public int dayOfYear;

}
