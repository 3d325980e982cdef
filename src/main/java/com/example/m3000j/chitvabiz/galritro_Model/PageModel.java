/*
 * Pairs a numeric id with a string tag, both set by the constructor.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

public class PageModel {

    public PageModel(int id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    public int id;
    public String tag;
}
