package com.example.m3000j.chitvabiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.server.BackendServer;
import com.example.m3000j.chitvabiz.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs the app in Robolectric as Android would: starts the backend replacement on a loopback
 * port, points the app's base URL setting at it, and starts each activity that the app starts.
 * It only drives the host (loopers, clock, activity starts, clicks); the app does its own work.
 */
public class AppDriver {

    public final BackendServer server;
    public final Application app;
    /** Activities started so far, oldest first. */
    public final List<Activity> activities = new ArrayList<>();
    /** Intents that leave the app (browser, dialer, share, ...). */
    public final List<Intent> outside = new ArrayList<>();
    /** Told of each activity as soon as it is on screen. */
    public Consumer<Activity> onScreen = activity -> { };

    public AppDriver() throws Exception {
        // Port 0 lets the system choose a free loopback port, so parallel or repeated runs do not
        // collide.
        server = BackendServer.start(0);
        // Set before any activity is launched, so every request the app builds goes to this
        // server.
        Operations.Domain = server.url();
        app = RuntimeEnvironment.getApplication();
    }

    public void stop() {
        server.stop();
    }

    /**
     * A business that finished sign-up (status 10 unless told otherwise), made through the
     * server's own register and confirm calls, as a user of an earlier run would have made it.
     */
    public Store.Biz registerBusiness(String userName, String password, String phone, int status) throws Exception {
        // The JSON is built by concatenation, so the values must not contain quotes or
        // backslashes.
        call("apiRegister", "{\"userName\":\"" + userName + "\",\"phoneNumber\":\"" + phone + "\",\"password\":\""
                + password + "\",\"confirmPassword\":\"" + password + "\",\"fullName\":\"Owner " + userName + "\"}", null);
        call("apiConfirmPhone", "{\"phoneNumber\":\"" + phone + "\",\"code\":\"" + server.store().code(phone) + "\"}", null);
        Store.Biz biz = server.store().biz(userName);
        // Can only raise the status the confirm step left, never lower it.
        biz.status = Math.max(biz.status, status);
        return biz;
    }

    /** Leaves the app logged in as LoginUser does after a login (the token from apiLogin). */
    public void loggedIn(String userName, String password) throws Exception {
        // The form is not URL-encoded, so the user name and password must not contain '&', '=',
        // '+' or spaces.
        String body = call("apiLogin", null, "grant_type=password&type=2&username=" + userName + "&password=" + password);
        Operations.getSharedPreferences().edit()
                .putString("access_token", new org.json.JSONObject(body).getString("access_token"))
                .putString("user1", userName)
                .putBoolean("isLogin", true).apply();
    }

    /** One call to the backend replacement, outside the app; returns the body of a 2xx answer. */
    public String call(String member, String json, String form) throws Exception {
        return call(member, json != null
                ? okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json)
                : okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/x-www-form-urlencoded"), form));
    }

    /**
     * One call to the backend replacement, outside the app, as the logged-in business when the app
     * holds a token (its data made on another device or by an earlier run); returns the body of a
     * 2xx answer.
     */
    public String call(String member, okhttp3.RequestBody body) throws Exception {
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(server.url() + "/" + member).post(body);
        // Before loggedIn there is no token, so the call goes out anonymously.
        String token = Operations.getSharedPreferences().getString("access_token", "");
        if (!token.isEmpty()) request.header("Authorization", "Bearer " + token);
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request.build()).execute()) {
            String text = response.body().string();
            // Any non-2xx answer fails the test, with the status code and body in the message.
            if (!response.isSuccessful()) throw new IllegalStateException(member + ": " + response.code() + " " + text);
            return text;
        }
    }

    /** Starts an activity of the app, as the launcher or another app would, and settles. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        intent.setComponent(new ComponentName(app, type));
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // real start would.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        activities.add(activity);
        onScreen.accept(activity);
        settle();
        return activity;
    }

    /**
     * Lets the app run until it waits for the user: runs the main looper, lets background calls
     * finish, moves the clock on for delayed posts, and starts the activities the app starts.
     */
    public void settle() {
        int quiet = 0;
        // Stops after 30 quiet rounds in a row, about 3 s of app clock. At most 600 rounds, about
        // 60 s of app clock, so an endless animation cannot hang the test.
        for (int i = 0; i < 600 && quiet < 30; i++) {
            // Read before idling. Work posted from a background thread during the previous sleep
            // makes this round count as busy.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            busy |= startStarted();
            computeScrolls();
            try {
                // Real time for the AsyncTask pool threads to finish their HTTP calls. The looper
                // clock does not move them.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // One busy round resets the count, so quiet means 30 consecutive rounds with nothing
            // happening.
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * Moves on the scrolls of the windows on screen, as drawing a frame does (View.computeScroll):
     * a ViewPager's smooth scroll goes on only then.
     */
    private void computeScrolls() {
        if (current() != null) computeScrolls(current().getWindow().getDecorView());
        for (Dialog d : dialogs()) computeScrolls(d.getWindow().getDecorView());
    }

    private static void computeScrolls(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) computeScrolls(((ViewGroup) v).getChildAt(i));
        }
    }

    private boolean startStarted() {
        // Robolectric hands back the newest start first: start them in the order the app made them.
        List<Intent> intents = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            intents.add(0, next);
        }
        for (Intent intent : intents) {
            ComponentName component = intent.getComponent();
            // Implicit intents have no component. They, and intents for other packages, are
            // recorded instead of started.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                outside.add(intent);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                activities.add(activity);
                onScreen.accept(activity);
            } catch (ClassNotFoundException e) {
                // An intent naming a class this classpath lacks counts as leaving the app.
                outside.add(intent);
            }
        }
        return !intents.isEmpty();
    }

    /** The newest activity that has not finished. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Skips finished screens, so after finish() the screen below becomes current again.
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** The top fragment of the current activity's container, the way Operations stacks pages. */
    public Fragment topFragment() {
        Activity activity = current();
        if (!(activity instanceof FragmentActivity)) return null;
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        Fragment top = null;
        for (Fragment f : fragments) {
            // Only numerically tagged fragments count. The highest number wins, and with >= a
            // later fragment in the list wins a tie.
            if (f.isAdded() && f.getTag() != null && f.getTag().matches("\\d+")
                    && (top == null || Long.parseLong(f.getTag()) >= Long.parseLong(top.getTag()))) {
                top = f;
            }
        }
        return top;
    }

    /** The dialogs that are showing now, newest last. */
    public List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) showing.add(d);
        }
        return showing;
    }

    /** Text that a user sees in a view tree. */
    public static String text(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        // Removes the newline after the last text.
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden subtrees are skipped entirely, so text behind a GONE or INVISIBLE parent is never
        // collected.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The first shown TextView (or subclass) whose text is the given one. */
    public static View find(View root, String text) {
        if (!root.isShown()) return null;
        // Matching is exact and depth-first in child order, so the first match in layout order is
        // returned.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page of a ViewPager that is on screen (the others stay laid out beside it). */
    public static View pageInView(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        return null;
    }

    /**
     * Taps a view the way a finger does: scrolls it into sight as a user would, refuses it when it
     * is not shown, has no size in the laid-out window or is covered where the finger lands, then
     * clicks it (its own or its clickable parent's listener) and settles.
     */
    public void click(View view) {
        View target = view;
        // Walks up to the nearest view with a listener. If none has one, the walk stops at the
        // root.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // The immediate flag makes the scroll jump; settle then lets any layout change land before
        // the position is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("a finger can't reach " + view + ": not shown or of no size");
        }
        // The finger lands on the centre of the view; half sizes use integer division.
        View touched = touched(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        // Fails when another clickable view lies on top, or when the view that takes the touch is
        // not the one whose listener would run.
        if (touched != target) {
            throw new AssertionError("a touch on " + view + " reaches " + touched);
        }
        target.performClick();
        settle();
    }

    /** The view that takes a touch at a point of the window, as ViewGroup hands a touch down. */
    private static View touched(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Only VISIBLE views take touches. Points on the right or bottom edge fall outside.
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup) {
            // Children by elevation, then drawing order; the topmost is offered the touch first.
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) children.add(((ViewGroup) v).getChildAt(i));
            // The sort is stable, so views with equal Z keep their child order, and the
            // later-drawn child is tried first.
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
            for (int i = children.size() - 1; i >= 0; i--) {
                View taker = touched(children.get(i), x, y);
                if (taker != null) return taker;
            }
        }
        // Non-clickable views let the touch fall through to the view below, as ViewGroup does.
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    /** The device's position: location on, and a GPS fix at the given place. */
    public void deviceAt(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Stamped with the current time, so code that rejects old fixes accepts it.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    /**
     * Answers the gallery chooser the current activity just opened with a one-colour picture of
     * the given size, then crops it in the crop screen and hands the result back, as a user does.
     */
    public void pickFromGalleryAndCrop(int width, int height, int color) throws Exception {
        Activity host = current();
        // Expects the chooser to be the latest intent that left the app; any later outside intent
        // makes this fail.
        Intent chooser = outside.get(outside.size() - 1);
        if (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) throw new AssertionError("no gallery chooser: " + chooser);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File picture = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivered to the host, because the host started the chooser and waits for its result.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        settle();
        crop(host);
    }

    /**
     * Takes a photo in the Camera screen the host just opened, hands it back and crops it in the
     * crop screen, as a user does.
     */
    public void takePhotoAndCrop() {
        Activity camera = current();
        // The host is the activity started just before the camera.
        Activity host = activities.get(activities.indexOf(camera) - 1);
        click(camera.findViewById(R.id.captureImageButton));
        if (!camera.isFinishing()) throw new AssertionError("the camera screen did not close");
        shadowOf(host).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        settle();
        crop(host);
    }

    /** Crops in the crop screen that is showing and hands the result back to the host. */
    private void crop(Activity host) {
        Activity crop = current();
        // Fails unless the uCrop screen is on top, so a missing crop step shows up here rather
        // than later.
        if (!crop.getClass().getName().equals("com.yalantis.ucrop.UCropActivity")) throw new AssertionError("no crop screen: " + crop);
        click(find(crop.getWindow().getDecorView(), "Crop"));
        shadowOf(host).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        settle();
    }

    /** Draws a window's view tree into a PNG under target/screens. */
    public static File png(View root, String name) throws Exception {
        // The width is fixed at 720; the height may grow up to 1280 with the content.
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        // createBitmap rejects a zero height, so an empty tree still gets a 1-pixel-high image.
        root.layout(0, 0, w, Math.max(1, root.getMeasuredHeight()));
        Bitmap bitmap = Bitmap.createBitmap(w, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
