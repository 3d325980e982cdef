/*
 * Gson-mapped FAQ group holding its child entries; url has no @Expose, so expose-only Gson skips
 * it.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GroupFaq {
    @Expose
    public int id;

    @Expose
    public String text;
    public String url;

    @Expose
    public ArrayList<ChildFaq> childs =new ArrayList<>();

}
