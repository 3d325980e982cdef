package com.example.m3000j.chitvabiz.chitva_GUI.Listener;

import com.example.m3000j.chitvabiz.galritro_Model.GroupItem;

import java.util.ArrayList;

/**
 * Receives the contacts read from the phone.
 */
public interface OnContactReceived {
    /**
     * contacts holds the contacts read from the phone, each as a GroupItem.
     */
    void Received(ArrayList<GroupItem> contacts);
}
