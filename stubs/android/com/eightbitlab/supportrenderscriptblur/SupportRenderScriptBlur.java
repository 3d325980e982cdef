/*
 * Stand-in for com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur (BlurView's
 * RenderScript blur algorithm, not published to a registry reachable here), for running the app under
 * Robolectric here, which has no RenderScript. It names the algorithm the app picks for the stand-in
 * BlurView of stubs/android, which draws its content unblurred.
 */
package com.eightbitlab.supportrenderscriptblur;

import android.content.Context;

/**
 * Only keeps the context; the library's class creates a RenderScript context and a blur script
 * here.
 */
public class SupportRenderScriptBlur {

    private final Context context;

    public SupportRenderScriptBlur(Context context) {
        this.context = context;
    }
}
