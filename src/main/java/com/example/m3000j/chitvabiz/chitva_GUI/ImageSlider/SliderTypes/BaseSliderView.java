package com.example.m3000j.chitvabiz.chitva_GUI.ImageSlider.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * One slide of a SliderLayout: an image from a drawable resource, shown with a scale type.
 */
public abstract class BaseSliderView {

    /**
     * Fit is the only type, and bindImage maps it to ImageView's FIT_XY.
     */
    public enum ScaleType {
        Fit
    }

    protected final Context context;
    private int imageRes;
    private ScaleType scaleType = ScaleType.Fit;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(int res) {
        imageRes = res;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        scaleType = type;
        return this;
    }

    public Context getContext() {
        return context;
    }

    /** The view that shows this slide. */
    public abstract View getView();

    /** Puts this slide's image into the given ImageView with its scale type. */
    protected void bindImage(ImageView target) {
        // FIT_XY stretches the image to the view's size without keeping its aspect ratio.
        switch (scaleType) {
            case Fit:
                target.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }
        target.setImageResource(imageRes);
    }
}
