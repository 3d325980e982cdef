/*
 * Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart, not published to a
 * registry reachable here), for running the app under Robolectric here. A view that keeps the data
 * and settings it is given and draws them plainly: the grid background, each line (revealed left to
 * right by animateX), the entries' icons, the x labels from the axis's formatter, the highlight lines
 * and the marker. A tap (and a drag, when highlight-per-drag is on) highlights the nearest entry and
 * tells the listener, as highlightValue does. The stand-in neither drags nor zooms its viewport, so
 * the whole data range is always in view.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private OnChartValueSelectedListener listener;
    private Highlight highlight;
    private Entry highlightedEntry;
    private ValueAnimator animator;
    private float phaseX = 1f;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean highlightPerDragEnabled = true;
    /**
     * On by default here, unlike the library's chart, which leaves the grid background off until
     * it is set.
     */
    private boolean drawGridBackground = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Kept but never read. The library's chart lets the user drag the viewport when this is on.
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Kept but never read. The library's chart lets the user pinch-zoom when this is on.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        highlightedEntry = null;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    /** Takes the axes' ranges from the data again (after the data changed) and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) {
            xAxis.calculate(data.getXMin(), data.getXMax());
            axisLeft.calculate(data.getYMin(), data.getYMax());
            axisRight.calculate(data.getYMin(), data.getYMax());
        }
        invalidate();
    }

    /** Reveals the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** The viewport is never zoomed or moved here, so it always fits the data: only redraw. */
    public void fitScreen() {
        invalidate();
    }

    /** Highlights the entry of the data set nearest to x; the listener hears of it when callListener. */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        Entry nearest = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) nearest = e;
            }
        }
        highlightedEntry = nearest;
        highlight = nearest == null ? null : new Highlight(nearest.getX(), nearest.getY(), dataSetIndex);
        if (callListener && listener != null) {
            if (highlight == null) listener.onNothingSelected();
            else listener.onValueSelected(highlightedEntry, highlight);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (highlightPerDragEnabled) highlightNearest(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                highlightNearest(event.getX(), event.getY());
                performClick();
                return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void highlightNearest(float touchX, float touchY) {
        RectF content = contentRect();
        int nearestSet = -1;
        Entry nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                double distance = Math.hypot(pixelX(e.getX(), content) - touchX, pixelY(e.getY(), content) - touchY);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = e;
                    nearestSet = s;
                }
            }
        }
        if (nearest != null) highlightValue(nearest.getX(), nearestSet, true);
    }

    private float labelHeight() {
        return xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()
                ? xAxis.getTextSize() * getResources().getDisplayMetrics().density * 1.6f : 0;
    }

    private RectF contentRect() {
        // Room at the edges for the icons and the half of the first and last labels.
        float edge = 12 * getResources().getDisplayMetrics().density;
        RectF content = new RectF(getPaddingLeft() + edge, getPaddingTop() + edge,
                getWidth() - getPaddingRight() - edge, getHeight() - getPaddingBottom() - edge);
        if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) content.bottom -= labelHeight();
        else content.top += labelHeight();
        return content;
    }

    private float pixelX(float x, RectF content) {
        float min = xAxis.getAxisMinimum(), max = xAxis.getAxisMaximum();
        return max > min ? content.left + (x - min) / (max - min) * content.width() : content.centerX();
    }

    private float pixelY(float y, RectF content) {
        float min = axisLeft.getAxisMinimum(), max = axisLeft.getAxisMaximum();
        return max > min ? content.bottom - (y - min) / (max - min) * content.height() : content.centerY();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float density = getResources().getDisplayMetrics().density;
        RectF content = contentRect();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        float shownUpTo = xAxis.getAxisMinimum() + phaseX * (xAxis.getAxisMaximum() - xAxis.getAxisMinimum());
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount() && set.getEntryForIndex(i).getX() <= shownUpTo; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) path.moveTo(pixelX(e.getX(), content), pixelY(e.getY(), content));
                else path.lineTo(pixelX(e.getX(), content), pixelY(e.getY(), content));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
            if (set.isDrawIconsEnabled()) {
                for (int i = 0; i < set.getEntryCount() && set.getEntryForIndex(i).getX() <= shownUpTo; i++) {
                    Entry e = set.getEntryForIndex(i);
                    Drawable icon = e.getIcon();
                    if (icon == null) continue;
                    int px = (int) pixelX(e.getX(), content), py = (int) pixelY(e.getY(), content);
                    int w = icon.getIntrinsicWidth() / 2, h = icon.getIntrinsicHeight() / 2;
                    icon.setBounds(px - w, py - h, px + w, py + h);
                    icon.draw(canvas);
                }
            }
        }
        // Only the x labels are drawn. There are no y labels, axis lines, grid lines, legend or
        // description, which the library draws when they are enabled.
        drawXLabels(canvas, content, density);
        if (highlight != null) {
            ILineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
            float px = pixelX(highlight.getX(), content), py = pixelY(highlight.getY(), content);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(set.getHighlightLineWidth() * density);
            canvas.drawLine(px, content.top, px, content.bottom, paint);
            if (set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(content.left, py, content.right, py, paint);
            if (marker != null) {
                marker.refreshContent(highlightedEntry, highlight);
                marker.draw(canvas, px, py);
            }
        }
    }

    private void drawXLabels(Canvas canvas, RectF content, float density) {
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled() || xAxis.getLabelCount() < 1) return;
        float min = xAxis.getAxisMinimum(), max = xAxis.getAxisMaximum();
        int count = xAxis.getLabelCount();
        float step = count > 1 ? (max - min) / (count - 1) : 0;
        if (!xAxis.isForceLabelsEnabled() && xAxis.isGranularityEnabled() && step < xAxis.getGranularity()) {
            step = xAxis.getGranularity();
            count = (int) ((max - min) / step) + 1;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getTextColor());
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? content.bottom + paint.getTextSize() * 1.3f : content.top - paint.getTextSize() * 0.3f;
        for (int i = 0; i < count; i++) {
            float value = min + i * step;
            String label = xAxis.getValueFormatter() != null
                    ? xAxis.getValueFormatter().getFormattedValue(value, xAxis) : String.valueOf(value);
            canvas.drawText(label, pixelX(value, content), y, paint);
        }
    }
}
