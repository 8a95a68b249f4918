package ru.mitabex.mytreenotes.list;

/* Listener for the drag state of the current item in tree:
 * it is notified when the item becomes selected and when it is cleared.
 */
public interface DragStateListener {

    /**
     *  Item has been selected
     */
    void onItemSelected();


    /**
     *  Item has been deselected
     */
    void onItemCleared();
}
