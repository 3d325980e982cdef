package com.example.m3000j.chitvabiz;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec (and the FragmentTabHost of Sales) run its real code. Robolectric's own TabHost
 * shadow keeps tabs in a list of its own and finds no TabWidget inside a fragment's view, so a
 * device's behaviour is restored here (robolectric.properties names this shadow).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs, likewise. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
