/*
 * Pairs an index with an AsyncTask reference held in ref.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.os.AsyncTask;

public class Tab {
    public AsyncTask ref;
    public int index;
}
