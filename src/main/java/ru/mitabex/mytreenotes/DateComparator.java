/*
 * Raw Comparator that orders NoteItem objects newest first; any other element type fails with
 * ClassCastException.
 */
package ru.mitabex.mytreenotes;

import java.util.Comparator;

public class DateComparator implements Comparator
{
    public int compareDates(NoteItem lhs, NoteItem rhs)
    {
        // The arguments are swapped so that later dates sort earlier.
        return rhs.getDate().compareTo(lhs.getDate());
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareDates((NoteItem) lhs, (NoteItem)rhs);
    }
}
