/*
 * Holds a place's display name and its placeId string.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

public class Place {

    public String name;
    public String placeId;

}
