/*
 * Sorts notes alphabetically by short title, ignoring case. Both titles must be non-null, because
 * compareToIgnoreCase is called on the first title and compares it against the second.
 */
package ru.mitabex.mytreenotes;

import java.util.Comparator;

public class TitleComparator implements Comparator {

    @Override
    public int compare(Object oObj1, Object oObj2) {
        return compareByTitle((MyNote)oObj1, (MyNote)oObj2);
    }
    
    public int compareByTitle(MyNote note1, MyNote note2) {

        String title1 = note1.getShortTitle();
        String title2 = note2.getShortTitle();

        return title1.compareToIgnoreCase(title2);

    }
}
