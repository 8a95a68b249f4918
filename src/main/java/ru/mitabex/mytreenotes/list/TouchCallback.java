package ru.mitabex.mytreenotes.list;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards moves and swipes to a TreeEditListener and drag state to view holders. Every holder
 * must implement DragStateListener.
 */
public class TouchCallback extends ItemTouchHelper.Callback {
    private final TreeEditListener listener;

    public TouchCallback(TreeEditListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // drag: up | down, swipe: start | end
        return makeMovementFlags(3, 48);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // With dragging disabled, a move where either holder's getAdapterPosition() is 0 is refused without
        // notifying the listener. All other moves are reported and accepted.
        if(!listener.isDragEnabled() && (source.getAdapterPosition() == 0 || target.getAdapterPosition() == 0))
            return false;
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Every swipe is reported, with no condition checked.
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    /*
     * Called when the user interaction with the item ends. Used
     * to reset the state set when the item was selected.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Throws ClassCastException if the holder does not implement DragStateListener.
        DragStateListener listener = (DragStateListener)viewHolder;
        listener.onItemCleared();
    }

    /*
     * Called when the interaction state of the item changes;
     * any state other than idle marks the item as selected.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != 0) {
            DragStateListener listener = (DragStateListener)viewHolder;
            if (listener != null) {
                listener.onItemSelected();
            }
        }
        // The super call runs after the notification, for every state including 0.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
