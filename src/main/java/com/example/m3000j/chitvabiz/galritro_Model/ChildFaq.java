/*
 * Holds an id, text and url, each marked @Expose for Gson.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import com.google.gson.annotations.Expose;

public class ChildFaq {
    @Expose public int id;
    @Expose public String text;
    @Expose public String url;
}
