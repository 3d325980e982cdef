/*
 * Stand-in for com.google.android.cameraview.CameraView (Google's CameraView sample library, not
 * published to a registry), for running the app under Robolectric here, where there is no camera.
 * The preview is a plain grey area; a picture taken is a JPEG of that grey, the size of the view,
 * handed to the callbacks on the main thread as the library does.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private static final int PREVIEW_COLOR = Color.GRAY;

    private final List<Callback> callbacks = new ArrayList<>();
    private boolean opened;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Starting or stopping tells no callback here, while the library's Callback also has
     * onCameraOpened and onCameraClosed.
     */
    public void start() {
        opened = true;
        setBackgroundColor(PREVIEW_COLOR);
    }

    public void stop() {
        opened = false;
        setBackgroundColor(Color.BLACK);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void takePicture() {
        if (!opened) {
            throw new IllegalStateException("takePicture() called while the camera is stopped");
        }
        Bitmap picture = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        picture.eraseColor(PREVIEW_COLOR);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.recycle();
        final byte[] data = jpeg.toByteArray();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    public abstract static class Callback {

        public abstract void onPictureTaken(CameraView cameraView, byte[] data);
    }
}
