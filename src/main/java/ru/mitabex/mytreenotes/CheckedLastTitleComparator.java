/*
 * Sorts notes so open tasks come before completed ones, and notes with the same completion state
 * by short title ignoring case; compare casts raw Objects, so only MyNote instances may be sorted.
 */
package ru.mitabex.mytreenotes;

import java.util.Comparator;

public class CheckedLastTitleComparator implements Comparator {

    @Override
    public int compare(Object oObj1, Object oObj2) {
        return compareCheckedLastThenTitle((MyNote)oObj1, (MyNote)oObj2);
    }
    
    public int compareCheckedLastThenTitle(MyNote note0, MyNote note1) {

        int res = 0;
        boolean checked0 = note0.isTaskCompleted();
        boolean checked1 = note1.isTaskCompleted();

        if (checked0 == checked1) {
            String title0 = note0.getShortTitle();
            String title1 = note1.getShortTitle();
            res = title0.compareToIgnoreCase(title1);
        } else {
            // Example: a completed note against an open one gives 1, whatever the titles.
            res = checked0 ? 1 : -1;
        }

        return res;
        
    }
}
