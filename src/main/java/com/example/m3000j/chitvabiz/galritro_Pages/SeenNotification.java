/*
 * Acknowledges a notification without showing UI: if the intent's requireAck extra is "true", it
 * passes the id extra (default -1) to Operations.seenNotification, then finishes.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.app.Activity;
import android.os.Bundle;

import com.example.m3000j.chitvabiz.galritro_Operation.Operations;

public class SeenNotification extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ("true".equals(getIntent().getStringExtra("requireAck"))) {
            Operations.seenNotification(getIntent().getIntExtra("id", -1), this);
        }

        finish();
    }
}
