package com.example.m3000j.chitvabiz.chitva_GUI.ImageSlider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.example.m3000j.chitvabiz.chitva_GUI.ImageSlider.SliderTypes.BaseSliderView;
import com.example.m3000j.chitvabiz.chitva_GUI.ImageSlider.Tricks.ViewPagerEx;

import java.util.ArrayList;

/**
 * Image carousel: the slides added with addSlider are pages of a ViewPagerEx that moves on to the
 * next slide every duration milliseconds, from the last back to the first. A touch holds the
 * cycle until the finger is lifted.
 */
public class SliderLayout extends RelativeLayout {

    private final ViewPagerEx viewPager;
    private final ArrayList<BaseSliderView> sliders = new ArrayList<>();
    private final SliderAdapter adapter = new SliderAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long duration = 4000;
    private boolean cycling = false;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            // With one slide or none there is nothing to turn to, but the timer keeps running.
            if (sliders.size() > 1) {
                // Wraps round: with 3 slides, page 2 goes to 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % sliders.size(), true);
            }
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPagerEx(context);
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Time each slide stays before the next one, in milliseconds. */
    public void setDuration(long duration) {
        this.duration = duration;
        // Restarted so a new duration applies from now, not after the delay already posted.
        if (cycling) {
            startCycle();
        }
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        adapter.notifyDataSetChanged();
        // Before attachment, onAttachedToWindow starts the cycle instead.
        if (isAttachedToWindow()) {
            startCycle();
        }
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    private void startCycle() {
        // Removing first keeps only one pending step, however often this is called.
        handler.removeCallbacks(nextSlide);
        handler.postDelayed(nextSlide, duration);
        cycling = true;
    }

    private void stopCycle() {
        handler.removeCallbacks(nextSlide);
        cycling = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped on detach so the handler does not keep posting for a view that is gone.
        stopCycle();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopCycle();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startCycle();
                break;
        }
        // The event still reaches the pager, so the user can swipe by hand.
        return super.dispatchTouchEvent(ev);
    }

    private class SliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page is keyed by its own view, which is the object instantiateItem returns.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = sliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
