/*
 * Holds one message's text, sender name, date, status and whether the current user sent it.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

public class Message {
    public int id;
    public String text;
    public String name;
    public String createDate;
    public int status;
    public boolean fromCurrentUser;
}
