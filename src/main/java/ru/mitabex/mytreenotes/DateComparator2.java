/*
 * Sorts notes by their long date value, earliest first; Long.compareTo gives -1, 0 or 1 without
 * the overflow a subtraction could hit.
 */
package ru.mitabex.mytreenotes;

import java.util.Comparator;

public class DateComparator2 implements Comparator {

    @Override
    public int compare(Object oObj1, Object oObj2) {
        return compareByDate((MyNote)oObj1, (MyNote)oObj2);
    }
    
    public int compareByDate(MyNote note1, MyNote note2) {

        long longD1 = (note1.getDate());
        long longD2 = (note2.getDate());

        return Long.valueOf(longD1).compareTo(longD2);
        
    }
}
