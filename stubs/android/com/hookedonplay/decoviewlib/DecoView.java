/*
 * Stand-in for com.hookedonplay.decoviewlib.DecoView (DecoView, not published to a registry reachable
 * here), for running the app under Robolectric here. A view holding arc series: an event moves its
 * series' position to the event's value over the event's duration, telling the series' listeners;
 * executeReset puts every series back at its start value. Each series is drawn plainly on one circle,
 * clockwise from the top: an arc up to its position, or a dot at its position when drawn as a point.
 */
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private final List<SeriesItem> series = new ArrayList<>();
    private final List<Float> positions = new ArrayList<>();
    private final List<ValueAnimator> animators = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DecoView(Context context) {
        super(context);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Returns the index events name the series by. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        positions.add(item.getInitialValue());
        animators.add(null);
        invalidate();
        return series.size() - 1;
    }

    public void addEvent(DecoEvent event) {
        final int index = event.getIndex();
        final SeriesItem item = series.get(index);
        if (animators.get(index) != null) animators.get(index).cancel();
        ValueAnimator animator = ValueAnimator.ofFloat(positions.get(index), event.getEndPosition());
        animator.setDuration(event.getDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float position = (float) animation.getAnimatedValue();
                positions.set(index, position);
                for (SeriesItem.SeriesItemListener listener : item.getListeners()) {
                    listener.onSeriesItemAnimationProgress(animation.getAnimatedFraction(), position);
                    listener.onSeriesItemDisplayProgress(filled(item, position));
                }
                invalidate();
            }
        });
        animators.set(index, animator);
        animator.start();
    }

    public void executeReset() {
        for (int i = 0; i < series.size(); i++) {
            if (animators.get(i) != null) animators.get(i).cancel();
            animators.set(i, null);
            positions.set(i, series.get(i).getInitialValue());
        }
        invalidate();
    }

    private static float filled(SeriesItem item, float position) {
        return (position - item.getMinValue()) / (item.getMaxValue() - item.getMinValue());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float widest = 0;
        for (SeriesItem item : series) widest = Math.max(widest, item.getLineWidth());
        float inset = widest / 2;
        RectF oval = new RectF(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        float size = Math.min(oval.width(), oval.height());
        oval.inset((oval.width() - size) / 2, (oval.height() - size) / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i < series.size(); i++) {
            SeriesItem item = series.get(i);
            float sweep = 360 * Math.max(0, Math.min(1, filled(item, positions.get(i))));
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth());
            if (item.getDrawAsPoint() || (sweep == 0 && item.showPointWhenEmpty())) {
                double angle = Math.toRadians(sweep - 90);
                canvas.drawPoint(oval.centerX() + (float) (size / 2 * Math.cos(angle)),
                        oval.centerY() + (float) (size / 2 * Math.sin(angle)), paint);
            } else {
                canvas.drawArc(oval, -90, sweep, false, paint);
            }
        }
    }
}
