/*
 * Takes one photo and saves it for the calling screen. The file name comes from the "fileName"
 * intent extra, and the file goes in the app's external pictures directory. onCreate sets up the
 * views and registers a CameraView callback. onResume and onPause start and stop the camera, and
 * the capture button triggers takePicture. When a picture arrives, the button is disabled and the
 * bytes are written on a background HandlerThread. The activity then sets its result and finishes.
 * onDestroy stops that thread.
 */
package com.example.m3000j.chitvabiz.galritro_Pages;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.m3000j.chitvabiz.R;
import com.google.android.cameraview.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Camera extends AppCompatActivity implements View.OnClickListener {

    private CameraView cameraView;
    private ImageView captureImage;
    String fileName;
    /**
     * True from the moment a picture arrives until a write failure re-enables the views. While it
     * is true, onBackPressed does nothing, so the screen cannot be left during a save.
     */
    boolean inProgress = false;
    private void findView() {

        cameraView = findViewById(R.id.camera);
        captureImage = findViewById(R.id.captureImageButton);
    }

    private void initValue() {
        fileName = getIntent().getStringExtra("fileName");
        captureImage.setOnClickListener(this);
        cameraView.addCallback(new CameraView.Callback() {
            @Override
            public void onPictureTaken(CameraView cameraView, final byte[] data) {
                // Disables the button before the write starts, which blocks a second capture and
                // the back key until the save ends.
                setEnabledViews(false);
                getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        // Writes to a file in the app-specific external pictures directory, using
                        // the name passed by the caller.
                        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
                        OutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(file);
                            outputStream.write(data);
                            outputStream.close();
                            // RESULT_OK is set only after the bytes are written. A later failure
                            // to close in the finally block replaces it with RESULT_CANCELED.
                            setResult(RESULT_OK);
                        } catch (Exception ex) {
                            // This block runs on the background thread, so the views are
                            // re-enabled through runOnUiThread.
                            runOnUiThread(() -> setEnabledViews(true));
                            setResult(RESULT_CANCELED);
                        } finally {
                            //If outputStream is not null
                            if (outputStream != null) {
                                //Try to close it; on failure set result canceled
                                try {
                                    outputStream.close();
                                } catch (Exception ex) {
                                    runOnUiThread(() -> setEnabledViews(true));
                                    setResult(RESULT_CANCELED);
                                }
                            } else {
                                setResult(RESULT_CANCELED);
                            }
                            // Called on success and on failure alike, so each picture taken ends
                            // the activity with whatever result was set last.
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Fullscreen mode
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_camera);
        findView();
        initValue();
    }

    /**
     * Created on first use and then reused, so all saves run one after another on a single
     * background thread.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    //Start camera
    @Override
    protected void onResume() {

        super.onResume();
        // The camera runs only while the activity is in the foreground; onPause stops it again.
        cameraView.start();
    }

    //Stop camera
    @Override
    protected void onPause() {
        cameraView.stop();
        super.onPause();
    }

    private Handler mBackgroundHandler;

    @Override
    protected void onDestroy() {
        // quitSafely still delivers messages that were already due, so a save that was already
        // queued can still run. Older platforms fall back to quit. The field is then cleared so a
        // new thread would be created if needed.
        super.onDestroy();
        //If background handler is not null
        if (mBackgroundHandler != null) {
            //And Build version bigger than or equals to JellyBean_MR2
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //Quit background handler safely
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                //Quit background handler
                mBackgroundHandler.getLooper().quit();
            }
            //And set background handle to null
            mBackgroundHandler = null;
        }
    }

    //On click
    @Override
    public void onClick(View v) {
        //Switch capture image button
        switch (v.getId()) {
            //Capture button
            case R.id.captureImageButton: {
                //Take picture with camera view
                cameraView.takePicture();
                break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Ignores back presses while a save is in progress; otherwise the activity reports
        // RESULT_CANCELED and closes.
        if (!inProgress) {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Keeps inProgress and the button's enabled state in step: disabling the views marks a save as
     * in progress.
     */
    private void setEnabledViews(boolean isEnabled) {
        inProgress = !isEnabled;
        captureImage.setEnabled(isEnabled);
    }
}
