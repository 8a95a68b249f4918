package ru.mitabex.mytreenotes.ui.importTxt;

import java.util.Comparator;

import ru.mitabex.mytreenotes.NoteItem;

/** Comparator that sorts {@link NoteItem} by full path (tag + name), case-insensitive. */
public class FileNameComparator implements Comparator {
    /**
     * Compares two NoteItems by their full path (tag + name), ignoring case.
     *
     * @param item1 first file item
     * @param item2 second file item
     * @return negative, zero, or positive as item1 is less than, equal to, or greater than item2
     *         (case-insensitive)
     */
    public int compareFileItems(NoteItem item1, NoteItem item2) {
        // A null tag counts as empty, so root files sort by name alone. Tag and name are joined
        // with no separator: "/work" + "a.txt" compares as "/worka.txt".
        String str1 = (item1.getTag() == null ? "" : item1.getTag())
                + item1.getName();
        String str2 = (item2.getTag() == null ? "" : item2.getTag())
                + item2.getName();
        return str1.compareToIgnoreCase(str2);
    }

    @Override
    public int compare(Object item1, Object item2) {
        // The Comparator is raw, so any argument that is not a NoteItem throws ClassCastException.
        return compareFileItems((NoteItem) item1, (NoteItem) item2);
    }
}
