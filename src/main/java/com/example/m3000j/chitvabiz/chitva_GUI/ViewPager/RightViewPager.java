package com.example.m3000j.chitvabiz.chitva_GUI.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.example.m3000j.chitvabiz.galritro_Model.SwipDirection;

/**
 * A ViewPager whose swiping can be limited to one direction or turned off. The direction names
 * the side of the page that may come in: left lets in the page on the left (the lower index), as
 * a drag of the finger to the right does; right lets in the page on the right; none stops
 * swiping. setCurrentItem still moves either way.
 */
public class RightViewPager extends ViewPager {

    private SwipDirection direction = SwipDirection.all;
    private float initialX;

    public RightViewPager(Context context) {
        super(context);
    }

    public RightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedSwipeDirection(SwipDirection direction) {
        this.direction = direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A blocked gesture goes to neither ViewPager handler, so no page drag starts from it.
        return isSwipeAllowed(event) && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
    }

    private boolean isSwipeAllowed(MotionEvent event) {
        if (direction == SwipDirection.all) {
            return true;
        }
        if (direction == SwipDirection.none) {
            return false;
        }
        // The start point is taken at ACTION_DOWN. Each MOVE is measured from there, not from the
        // last MOVE, so only the total drag since touch-down counts.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float diffX = event.getX() - initialX;
            // A negative diffX is a drag to the left, which would bring in the right-hand page.
            if (direction == SwipDirection.left && diffX < 0) {
                return false;
            }
            // A positive diffX is a drag to the right, which would bring in the left-hand page.
            if (direction == SwipDirection.right && diffX > 0) {
                return false;
            }
        }
        return true;
    }
}
