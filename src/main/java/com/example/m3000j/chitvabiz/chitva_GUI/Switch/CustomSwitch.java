/*
 * A SwitchCompat that tints its thumb and track with a color filter whenever setChecked is called.
 * Each constructor calls initialize, which reads the checked color from the CustomSwitch styleable
 * attributes and falls back to resource colors. setChecked then hands the new state to
 * changeColor, which picks the colors and applies them.
 */
package com.example.m3000j.chitvabiz.chitva_GUI.Switch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.example.m3000j.chitvabiz.R;

public class CustomSwitch extends SwitchCompat {

    /**
     * Used for both thumb and track while checked. It is read from attribute index 0 of the
     * styleable.
     */
    private int checkedColor;
    private int unCheckedColor;

    /**
     * Code-only construction has no attributes, so initialize falls back to the default colors.
     */
    public CustomSwitch(Context context) {
        super(context);
        initialize(context, null);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    @Override
    public void setChecked(boolean isChecked) {
        super.setChecked(isChecked);
        changeColor(isChecked);
    }

    /**
     * This runs only after super(...) returns, so until then both color fields are 0. Indexes 0
     * and 1 follow the attribute order of R.styleable.CustomSwitch.
     */
    private void initialize(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomSwitch, 0, 0);
        checkedColor = array.getInt(0, getResources().getColor(R.color.themeGreenDark));
        unCheckedColor = array.getInt(1, getResources().getColor(R.color.grayStart));
    }


    /**
     * MULTIPLY keeps the drawable's shading and scales each channel by the chosen color. If the
     * thumb or track drawable is null, the call throws, the catch takes it, and the switch stays
     * untinted.
     */
    private void changeColor(boolean isChecked) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        int thumbColor;
        int trackColor;
        if (isChecked) {
            thumbColor = checkedColor;
            trackColor = checkedColor;
        } else {
            thumbColor = Color.parseColor("#FFEAE8E8");
            trackColor = getResources().getColor(R.color.grayStart);
        }
        try{
            getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.MULTIPLY);
            getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
