/*
 * Holds a row's LinearLayout together with its delete and edit TextViews.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceRowBack {
    public LinearLayout linearLayout;
    public TextView delete, edit;
}
