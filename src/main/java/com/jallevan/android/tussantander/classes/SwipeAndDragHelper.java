/*
 * Turns ItemTouchHelper gestures into calls on ActionCompletionContract: onViewMoved for each drag
 * step, onViewDrop once when a drag that moved something is released, and onViewSwiped for a
 * swipe. Header rows get no movement flags, and long-press drag is off, so a drag starts only when
 * the caller invokes startDrag.
 */
package com.jallevan.android.tussantander.classes;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeAndDragHelper extends ItemTouchHelper.Callback {
    private ActionCompletionContract contract;
    /**
     * Set by onMove and cleared on the return to idle, so a drag that never moved, or a swipe,
     * does not fire onViewDrop.
     */
    private boolean mOrderChanged;
    /**
     * Both are -1 while no drag is under way.
     */
    int dragFrom = -1;
    int dragTo = -1;

    public SwipeAndDragHelper(ActionCompletionContract contract) {
        this.contract = contract;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        if (viewHolder instanceof SectionHeaderViewHolder) {
            // Zero flags: headers can be neither dragged nor swiped.
            return 0;
        }
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        dragFrom = source.getAdapterPosition();
        dragTo = target.getAdapterPosition();

        contract.onViewMoved(dragFrom, dragTo);
        mOrderChanged = true;

        // True tells ItemTouchHelper the move was applied.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && mOrderChanged) {
            contract.onViewDrop(dragTo);
            dragFrom = -1;
            dragTo = -1;
            mOrderChanged = false;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        contract.onViewSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.0f - Math.abs(dX) / (float) recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    public interface ActionCompletionContract {
        void onViewMoved(int oldPosition, int newPosition);
        void onViewSwiped(int position);
        void onViewDrop(int position);
    }
}
