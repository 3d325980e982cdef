/*
 * Holds a media URL with an integer status.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

public class BusinessMedia {
    public int status;
    public String url;
}
