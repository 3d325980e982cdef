/*
 * Holds an item's name, its icon string and a count.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

public class MoreItems {
    public String name;
    public String icon;
    public int count;
}
