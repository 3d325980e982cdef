/*
 * Stand-in for com.hookedonplay.decoviewlib.events.DecoEvent (DecoView, not published to a registry
 * reachable here), for running the app under Robolectric here: a move of one series of the stand-in
 * DecoView to a position over a duration.
 */
package com.hookedonplay.decoviewlib.events;

public final class DecoEvent {

    private final float endPosition;
    private final int index;
    private final long duration;

    private DecoEvent(Builder builder) {
        endPosition = builder.endPosition;
        index = builder.index;
        duration = builder.duration;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public int getIndex() {
        return index;
    }

    public long getDuration() {
        return duration;
    }

    public static class Builder {

        private final float endPosition;
        private int index;
        private long duration = 1000;

        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
