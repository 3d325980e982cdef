/*
 * Holds a service type's id and name; the constructor sets neither.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

public class ServiceType {

    public ServiceType() {
    }

    public int id;
    public String name;
}
