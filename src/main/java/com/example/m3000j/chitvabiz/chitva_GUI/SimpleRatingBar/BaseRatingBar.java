package com.example.m3000j.chitvabiz.chitva_GUI.SimpleRatingBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.example.m3000j.chitvabiz.R;

/**
 * A row of stars showing a rating, with the last star filled in part for a fraction. The stars
 * are the srb_drawableEmpty and srb_drawableFilled drawables, or drawn star shapes in the
 * theme's accent colour when those are not set. Attributes: srb_numStars, srb_rating,
 * srb_starWidth, srb_starPadding, srb_drawableEmpty, srb_drawableFilled.
 */
public class BaseRatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private int numStars;
    private float rating;
    private int starWidth;
    private int starPadding;
    private Drawable emptyDrawable;
    private Drawable filledDrawable;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private OnRatingChangeListener onRatingChangeListener;

    /** Scale at which each star is drawn (1 = its normal size). */
    protected float[] starScales;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WidgetRatingBar, defStyleAttr, 0);
        // There is always at least one star, so the cell width in onDraw never divides by zero and
        // starScales is never empty.
        numStars = Math.max(1, a.getInt(R.styleable.WidgetRatingBar_srb_numStars, 5));
        starWidth = a.getDimensionPixelSize(R.styleable.WidgetRatingBar_srb_starWidth, (int) (24 * density));
        starPadding = a.getDimensionPixelSize(R.styleable.WidgetRatingBar_srb_starPadding, (int) (2 * density));
        emptyDrawable = a.getDrawable(R.styleable.WidgetRatingBar_srb_drawableEmpty);
        filledDrawable = a.getDrawable(R.styleable.WidgetRatingBar_srb_drawableFilled);
        float initialRating = a.getFloat(R.styleable.WidgetRatingBar_srb_rating, 0);
        a.recycle();

        TypedValue accent = new TypedValue();
        // Opaque black is used when the theme accent is missing or is not a plain color.
        int color = 0xFF000000;
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = accent.data;
        }
        filledPaint.setColor(color);
        emptyPaint.setColor(color);
        // Empty stars are the accent color at a quarter of its alpha.
        emptyPaint.setAlpha(Color.alpha(color) / 4);

        // There is one scale per star index, not per drawn slot, and all start at normal size.
        starScales = new float[numStars];
        for (int i = 0; i < numStars; i++) {
            starScales[i] = 1f;
        }
        // Set directly, after numStars, because clamp depends on it. No listener is told, and
        // ScaleRatingBar does not pop for the starting rating.
        rating = clamp(initialRating);
    }

    public int getNumStars() {
        return numStars;
    }

    public float getRating() {
        return rating;
    }

    /** Sets the rating (kept between 0 and the number of stars) and tells the listener. */
    public void setRating(float rating) {
        float newRating = clamp(rating);
        // An unchanged value does nothing: there is no redraw and no listener call.
        if (newRating == this.rating) {
            return;
        }
        this.rating = newRating;
        invalidate();
        // The listener sees the clamped value, not the one passed in.
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onRatingChange(this, this.rating);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(numStars, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each star takes its width plus padding on both sides. 24dp and 2dp give 28dp per star,
        // or 140dp for five.
        int cell = starWidth + 2 * starPadding;
        int width = resolveSize(numStars * cell + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(cell + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = (float) contentWidth / numStars;
        // Stars are square, fit both the cell and the height, and lose the padding on each side.
        float side = Math.min(cell, contentHeight) - 2 * starPadding;
        // Padding larger than the space leaves nothing to draw.
        if (side <= 0) {
            return;
        }
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float centerY = getPaddingTop() + contentHeight / 2f;

        for (int i = 0; i < numStars; i++) {
            // Right to left, star 0 sits in the rightmost slot and the rating fills from the
            // right.
            int slot = rtl ? numStars - 1 - i : i;
            float centerX = getPaddingLeft() + cell * slot + cell / 2f;
            // The scale grows or shrinks the star about its center.
            float half = side * starScales[i] / 2f;
            float left = centerX - half;
            float top = centerY - half;
            float right = centerX + half;
            float bottom = centerY + half;

            drawStar(canvas, emptyDrawable, emptyPaint, left, top, right, bottom);

            // The share of star i that is filled. A rating of 3.5 gives 1 for stars 0 to 2, 0.5
            // for star 3 and 0 after that.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                // The clip is saved and restored so it does not cut the stars that follow.
                canvas.save();
                float fillWidth = (right - left) * fill;
                if (rtl) {
                    canvas.clipRect(right - fillWidth, top, right, bottom);
                } else {
                    canvas.clipRect(left, top, left + fillWidth, bottom);
                }
                drawStar(canvas, filledDrawable, filledPaint, left, top, right, bottom);
                canvas.restore();
            }
        }
    }

    private void drawStar(Canvas canvas, Drawable drawable, Paint paint, float left, float top, float right, float bottom) {
        if (drawable != null) {
            // Drawable bounds are ints, so fractional star edges are truncated.
            drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
            drawable.draw(canvas);
            return;
        }
        // five-pointed star: outer points on the bounding circle, inner points at 0.4 of it
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float outer = (right - left) / 2f;
        float inner = outer * 0.4f;
        starPath.reset();
        for (int k = 0; k < 10; k++) {
            // Ten points 36 degrees apart, alternating outer and inner, starting straight up
            // because canvas y grows downward.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = (k % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
        canvas.drawPath(starPath, paint);
    }
}
