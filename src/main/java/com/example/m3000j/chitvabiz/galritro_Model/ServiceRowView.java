/*
 * Holds references to a service row's container, its text views for icon, hour, price, indicator
 * and name, and one extra View.
 */
package com.example.m3000j.chitvabiz.galritro_Model;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceRowView {
    public LinearLayout linearLayout;
    public TextView iconNavigation, hour, price, indicator;
    public TextView name;
    public View view;
}
