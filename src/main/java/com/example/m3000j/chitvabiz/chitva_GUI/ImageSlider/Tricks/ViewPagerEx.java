package com.example.m3000j.chitvabiz.chitva_GUI.ImageSlider.Tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager inside SliderLayout. Page change listeners are ViewPagerEx.OnPageChangeListener,
 * that is androidx ViewPager.OnPageChangeListener.
 */
public class ViewPagerEx extends ViewPager {

    public ViewPagerEx(Context context) {
        super(context);
    }

    /**
     * Used when the pager is inflated from XML; SliderLayout itself uses the one-argument form.
     */
    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
