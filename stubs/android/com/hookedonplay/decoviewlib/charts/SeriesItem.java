/*
 * Stand-in for com.hookedonplay.decoviewlib.charts.SeriesItem (DecoView, not published to a registry
 * reachable here), for running the app under Robolectric here: one arc series of the stand-in
 * DecoView (colour, range, start position, width, how it is drawn) and the listeners that hear its
 * position move.
 */
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

public class SeriesItem {

    private final int color;
    private final float minValue, maxValue, initialValue;
    private final float lineWidth;
    private final boolean showPointWhenEmpty;
    private final boolean drawAsPoint;
    private final List<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        initialValue = builder.initialValue;
        lineWidth = builder.lineWidth;
        showPointWhenEmpty = builder.showPointWhenEmpty;
        drawAsPoint = builder.drawAsPoint;
    }

    public int getColor() {
        return color;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getInitialValue() {
        return initialValue;
    }

    /** px */
    public float getLineWidth() {
        return lineWidth;
    }

    public boolean showPointWhenEmpty() {
        return showPointWhenEmpty;
    }

    public boolean getDrawAsPoint() {
        return drawAsPoint;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public List<SeriesItemListener> getListeners() {
        return listeners;
    }

    public interface SeriesItemListener {

        /** percentComplete: of the running move; currentPosition: the series' value now. */
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        /** percentComplete: the part of the range (min..max) now filled. */
        void onSeriesItemDisplayProgress(float percentComplete);
    }

    public static class Builder {

        private final int color;
        private float minValue = 0, maxValue = 100, initialValue = 0;
        private float lineWidth = 30;
        private boolean showPointWhenEmpty;
        private boolean drawAsPoint;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder setShowPointWhenEmpty(boolean show) {
            showPointWhenEmpty = show;
            return this;
        }

        public Builder setDrawAsPoint(boolean drawAsPoint) {
            this.drawAsPoint = drawAsPoint;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
