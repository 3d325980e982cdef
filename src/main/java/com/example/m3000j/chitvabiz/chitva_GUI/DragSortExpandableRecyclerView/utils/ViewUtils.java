package com.example.m3000j.chitvabiz.chitva_GUI.DragSortExpandableRecyclerView.utils;

import android.view.View;

public class ViewUtils {

    /**
     * True when the point (x, y), given in the view's own coordinates (its drawn top-left corner
     * is 0, 0), lies inside the view.
     */
    public static boolean hitTest(View v, int x, int y) {
        // Edges count as inside: x equal to the width still hits.
        return (x >= 0) && (x <= v.getWidth()) && (y >= 0) && (y <= v.getHeight());
    }
}
