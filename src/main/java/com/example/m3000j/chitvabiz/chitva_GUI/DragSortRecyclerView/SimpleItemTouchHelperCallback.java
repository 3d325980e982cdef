package com.example.m3000j.chitvabiz.chitva_GUI.DragSortRecyclerView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.m3000j.chitvabiz.chitva_GUI.Listener.ItemTouchHelperAdapter;

/**
 * Drag reordering for a RecyclerView: every move step goes to the adapter's onItemMove, and when
 * the item is let go the adapter's onDrop gets the start and end positions of the whole drag.
 * Drags are started by the adapter (ItemTouchHelper.startDrag), not by the helper's own long
 * press, and swiping is off.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    private int dragFrom = -1;
    private int dragTo = -1;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // All four directions are allowed, so items can also move sideways in a grid.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags 0: items cannot be swiped away.
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * An item only takes the place of an item of its own view type, so a row never swaps with a
     * tile of another kind (such as an "add" tile).
     */
    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        return current.getItemViewType() == target.getItemViewType();
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        boolean moved = mAdapter.onItemMove(from, to);
        // dragTo follows only the steps the adapter accepted, so onDrop gets where the item really
        // ended up.
        if (moved) {
            dragTo = to;
        }
        return moved;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            // Taken when the drag starts; each later onMove only updates dragTo.
            dragFrom = viewHolder.getAdapterPosition();
            dragTo = dragFrom;
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // dragFrom is -1 unless a drag began, so onDrop comes once per drag.
        if (dragFrom != -1) {
            mAdapter.onDrop(dragFrom, dragTo);
        }
        // Reset so the next clearView does not report this drag again.
        dragFrom = -1;
        dragTo = -1;
    }
}
