/*
 * Pairs a numeric price type code with its display name.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

public class PriceType {
    public int type;
    public String name;
}
