package com.example.m3000j.chitvabiz.chitva_GUI.Listener;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives the image files that are ready to be sent.
 */
public interface OnImageUpload {
    /**
     * images holds the files to send; it may hold more than one.
     */
    void upload(ArrayList<File> images);
}
