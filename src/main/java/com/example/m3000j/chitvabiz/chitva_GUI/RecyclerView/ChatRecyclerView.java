package com.example.m3000j.chitvabiz.chitva_GUI.RecyclerView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for a chat: when it gets shorter (the keyboard opens under it), the content is
 * scrolled by the lost height so the newest messages at the bottom stay in sight.
 */
public class ChatRecyclerView extends RecyclerView {

    public ChatRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ChatRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh > h) {
            final int lost = oldh - h;
            post(new Runnable() {
                @Override
                public void run() {
                    scrollBy(0, lost);
                }
            });
        }
    }
}
