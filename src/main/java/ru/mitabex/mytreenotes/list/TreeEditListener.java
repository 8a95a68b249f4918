package ru.mitabex.mytreenotes.list;

/* Listener for two cases:
 * a) a move (drag and drop) of a tree's item by the user,
 * b) a swipe of an item by the user.
 */
public interface TreeEditListener {
    void onItemMoved(int fromPosition, int toPosition);
    void onItemSwiped(int position);
    /**
     * TouchCallback checks this before refusing moves where either lh() is 0.
     */
    boolean isDragEnabled();
}
