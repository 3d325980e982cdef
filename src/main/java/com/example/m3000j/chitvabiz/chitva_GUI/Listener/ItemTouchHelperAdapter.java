package com.example.m3000j.chitvabiz.chitva_GUI.Listener;

/**
 * The adapter side of drag reordering: SimpleItemTouchHelperCallback reports each move step, a
 * swipe-out and the end of a drag.
 */
public interface ItemTouchHelperAdapter {
    /**
     * One step of a drag, from one adapter position to the next; true when the item moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The adapter position of an item swiped out of the list.
     */
    void onItemDismiss(int position);

    /**
     * The drag ended; the positions where it started and where the item was let go.
     */
    void onDrop(int fromPosition, int toPosition);
}
