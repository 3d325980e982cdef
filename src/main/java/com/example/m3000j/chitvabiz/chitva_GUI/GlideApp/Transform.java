package com.example.m3000j.chitvabiz.chitva_GUI.GlideApp;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Scales a bitmap to the given width and keeps its aspect ratio; a 1000x800 image and a width of
 * 500 give 500x400.
 */
public class Transform extends BitmapTransformation {

    private static final String ID = "com.example.m3000j.chitvabiz.chitva_GUI.GlideApp.Transform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int width;

    public Transform(int width) {
        this.width = width;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // When the bitmap is already the right width, it is returned as is, without a copy.
        if (toTransform.getWidth() == width) {
            return toTransform;
        }
        int height = Math.round(width * (float) toTransform.getHeight() / toTransform.getWidth());
        return Bitmap.createScaledBitmap(toTransform, width, height, true);
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode depend on width, so Glide's memory cache keeps each width apart.
        return o instanceof Transform && ((Transform) o).width == width;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + width;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The width is written as four big-endian bytes after the id.
        messageDigest.update(ByteBuffer.allocate(4).putInt(width).array());
    }
}
