package com.example.m3000j.chitvabiz.chitva_GUI.TextWatcher;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A TextWatcher that carries the field it watches and the prefix that field must keep; the
 * subclass does the checking.
 */
public abstract class MyTextWatcher implements TextWatcher {

    /**
     * Both fields are public and start null; nothing here assigns them.
     */
    public EditText editText;
    public String prefix;
}
