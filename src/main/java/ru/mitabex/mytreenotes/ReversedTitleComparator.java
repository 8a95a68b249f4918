/*
 * Sorts notes by their short titles read backwards, ignoring case, so titles with the same ending
 * group together. Example: "Abc" reverses to "cbA" and sorts before "Xbd", which reverses to
 * "dbX".
 */
package ru.mitabex.mytreenotes;

import java.util.Comparator;

public class ReversedTitleComparator implements Comparator {

    @Override
    public int compare(Object oObj1, Object oObj2) {
        return compareByReversedTitle((MyNote)oObj1, (MyNote)oObj2);
    }
    
    public int compareByReversedTitle(MyNote note1, MyNote note2) {

        StringBuilder sb1 = new StringBuilder(note1.getShortTitle());
        StringBuilder sb2 = new StringBuilder(note2.getShortTitle());
        
        String title1 = new String(sb1.reverse());
        String title2 = new String(sb2.reverse());

        return title1.compareToIgnoreCase(title2);

    }
}
