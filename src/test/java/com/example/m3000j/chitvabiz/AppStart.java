package com.example.m3000j.chitvabiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.example.m3000j.chitvabiz.galritro_Start.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (not a test: run it with `mvn -B test -Dtest=AppStart`). It starts the
 * backend replacement, launches the manifest's launcher activity and each activity the app starts
 * until the app waits for the user, printing each screen's visible text and writing a PNG of it
 * under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Numbers the PNGs in the order the screens appear, so the file names sort in that order.
     * Dialogs share the counter.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        System.out.println("Backend replacement at " + driver.server.url());
        // Set before the launch so that every activity the app starts on the way is captured, not
        // only the one it settles on.
        driver.onScreen = this::show;
        driver.launch(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity last = driver.current();
        // current() may be null when no activity is left in front.
        if (last != null) show(last);
        for (Dialog dialog : driver.dialogs()) {
            print("dialog", AppDriver.text(dialog.getWindow().getDecorView()));
            // Dialogs come after the screens, so their PNGs sort last.
            AppDriver.png(dialog.getWindow().getDecorView(), String.format("%02d-dialog", ++screen));
        }
        driver.stop();
    }

    private void show(Activity activity) {
        try {
            String name = activity.getClass().getSimpleName();
            print(name, AppDriver.text(activity.getWindow().getDecorView()));
            System.out.println("  PNG: " + AppDriver.png(activity.getWindow().getDecorView(),
                    String.format("%02d-%s", ++screen, name)));
        } catch (Exception e) {
            // show is used as the onScreen callback, so the checked exceptions of png are wrapped.
            throw new RuntimeException(e);
        }
    }

    private static void print(String screen, String text) {
        System.out.println("== " + screen + " ==");
        System.out.println(text.isEmpty() ? "(no text)" : text);
    }
}
