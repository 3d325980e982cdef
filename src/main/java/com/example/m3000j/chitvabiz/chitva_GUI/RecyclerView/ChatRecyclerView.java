package com.example.m3000j.chitvabiz.chitva_GUI.RecyclerView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The message list of the support chat. Support gives it a LinearLayoutManager that stacks from
 * the end, which keeps the newest message at the bottom edge when the list gets shorter (the
 * keyboard opens); the list needs nothing beyond RecyclerView for that.
 */
public class ChatRecyclerView extends RecyclerView {

    public ChatRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ChatRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All three constructors only call through, so XML and code both get plain RecyclerView
     * behaviour.
     */
    public ChatRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
