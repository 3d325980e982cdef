package com.example.m3000j.chitvabiz.galritro_Model;

/**
 * One client review of the salon; callers fill the fields from the server's JSON by hand
 * (image -> imageUrl, rate -> score, content -> comment).
 */
public class Review {
    public int id;
    public String name;
    public String imageUrl;
    /**
     * score is a float, so a fractional rate is kept as sent.
     */
    public float score;
    public String date;
    public String comment;
    public String entityId;
}
