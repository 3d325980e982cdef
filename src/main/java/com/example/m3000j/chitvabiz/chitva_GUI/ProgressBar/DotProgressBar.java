package com.example.m3000j.chitvabiz.chitva_GUI.ProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Indeterminate progress shown as a row of dots in the theme's accent colour: one dot at a time
 * is drawn larger and solid, and the highlight moves along the row while the view is shown.
 */
public class DotProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MILLIS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private int activeDot = 0;
    /**
     * Keeps step from being posted twice, which would double the pace.
     */
    private boolean running = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // step reposts itself, so the loop ends only through removeCallbacks in updateRunning.
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue accent = new TypedValue();
        color = Color.BLACK;
        // The accent is used only when it resolves to a plain color value; otherwise the dots stay
        // black.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = accent.data;
        }
    }

    private void updateRunning() {
        // isShown also needs every ancestor to be visible, so hiding a parent pauses the dots.
        boolean shouldRun = isAttachedToWindow() && isShown();
        if (shouldRun && !running) {
            running = true;
            postDelayed(step, STEP_MILLIS);
        } else if (!shouldRun && running) {
            running = false;
            removeCallbacks(step);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateRunning();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRunning();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a cell two dot sizes wide, so 10dp dots ask for 60dp by 10dp plus padding.
        int dot = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int width = resolveSize(DOT_COUNT * dot * 2 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(dot + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = (float) contentWidth / DOT_COUNT;
        // Capping by half the height keeps the largest dot inside the content. At 60 by 10 px the
        // cells are 20 wide, the active radius is 5 and the inactive radius is 3.
        float maxRadius = Math.min(cell / 2f, contentHeight / 2f);
        float centerY = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            boolean active = i == activeDot;
            paint.setColor(color);
            // Inactive dots take a third of the accent's alpha.
            paint.setAlpha(active ? Color.alpha(color) : Color.alpha(color) / 3);
            float radius = active ? maxRadius : maxRadius * 0.6f;
            canvas.drawCircle(getPaddingLeft() + cell * i + cell / 2f, centerY, radius, paint);
        }
    }
}
