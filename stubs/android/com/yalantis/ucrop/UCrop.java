/*
 * Stand-in for com.yalantis.ucrop.UCrop (uCrop, not published to a registry reachable here), for
 * running the app under Robolectric here: a small working replacement. It starts UCropActivity of
 * stubs/android, which crops the source image to the asked aspect ratio (centre crop), scales it down
 * to the asked maximum size and writes it to the destination Uri; the activity result is RESULT_OK
 * with the destination as the result intent's data, or RESULT_ERROR with the Throwable that getError
 * reads.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.source";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.destination";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.aspectX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.aspectY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.maxWidth";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.maxHeight";
    static final String EXTRA_TOOLBAR_TITLE = "com.yalantis.ucrop.title";
    static final String EXTRA_SHOW_CROP_GRID = "com.yalantis.ucrop.grid";
    static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.quality";
    static final String EXTRA_COMPRESSION_FORMAT = "com.yalantis.ucrop.format";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.error";

    private final Intent cropIntent = new Intent();

    private UCrop(Uri source, Uri destination) {
        cropIntent.putExtra(EXTRA_INPUT_URI, source);
        cropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_SIZE_X, width);
        cropIntent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        if (options.toolbarTitle != null) cropIntent.putExtra(EXTRA_TOOLBAR_TITLE, options.toolbarTitle);
        cropIntent.putExtra(EXTRA_SHOW_CROP_GRID, options.showCropGrid);
        cropIntent.putExtra(EXTRA_COMPRESSION_QUALITY, options.compressionQuality);
        cropIntent.putExtra(EXTRA_COMPRESSION_FORMAT, options.compressionFormat.name());
        return this;
    }

    /** The result comes back to the fragment's onActivityResult. */
    public void start(Context context, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(cropIntent).setClass(context, UCropActivity.class), requestCode);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {

        String toolbarTitle;
        boolean showCropGrid = true;
        int compressionQuality = 90;
        Bitmap.CompressFormat compressionFormat = Bitmap.CompressFormat.JPEG;

        public void setToolbarTitle(String title) {
            toolbarTitle = title;
        }

        public void setShowCropGrid(boolean show) {
            showCropGrid = show;
        }

        public void setCompressionQuality(int quality) {
            compressionQuality = quality;
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            compressionFormat = format;
        }
    }
}
