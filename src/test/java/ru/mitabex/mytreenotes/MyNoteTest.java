/*
 * Checks MyNote's tree operations under Robolectric: sorting children by a comparator with an
 * optional folders-first pass, finding phone, mail and mtn: links in a note's value, and moving,
 * snapshotting, restoring, deep-copying and freeing subtrees. The child helper appends a titled
 * note with a fresh id at the bottom of a parent, so the order of the calls sets the starting
 * child order. The titles helper reads that order back as a list, so each assertion compares plain
 * title lists.
 */
package ru.mitabex.mytreenotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyNoteTest {

    private static MyNote child(MyNote parent, String title) {
        MyNote note = new MyNote();
        note.setId(MyNote.generateId());
        note.setTitle(title);
        parent.addChildBottom(note);
        return note;
    }

    private static List<String> titles(MyNote parent) {
        List<String> list = new ArrayList<>();
        for (MyNote note : parent.getChildren()) list.add(note.getTitle());
        return list;
    }

    @Test
    public void sortingOrdersChildrenByTheComparatorAndFoldersFirst() {
        MyNote root = new MyNote(null);
        child(root, "pear");
        MyNote apple = child(root, "Apple");
        child(root, "banana").setTaskCompleted(true);
        // Giving zoo a child of its own makes it the only folder among the four entries, which is
        // what the folders-first sort moves ahead.
        MyNote folder = child(root, "zoo");
        child(folder, "inner");
        // A nonzero sort code is set first, so the assertion after the one-off sort can see it
        // reset to 0.
        root.setSort(3);

        MyNote.sortChildren(root, new TitleComparator(), false, false, false);
        assertEquals(List.of("Apple", "banana", "pear", "zoo"), titles(root));
        assertEquals(0, root.getSort());                      // a one-off sort ends auto sorting

        // With the third argument true, the folder zoo moves to the front and the other three keep
        // their title order.
        MyNote.sortChildren(root, new TitleComparator(), true, false, false);
        assertEquals(List.of("zoo", "Apple", "banana", "pear"), titles(root));

        // The completed banana goes last. With folders-first off, zoo stays in its place by name.
        MyNote.sortChildren(root, new CheckedLastTitleComparator(), false, false, false);
        assertEquals(List.of("Apple", "pear", "zoo", "banana"), titles(root));
        // Sorting reorders the list but leaves each note's parent link as it was.
        assertEquals(root, apple.getParent());
    }

    @Test
    public void linksAreFoundInFlaggedFields() {
        MyNote root = new MyNote(null);
        // The root is made current before the mtn: link is built. The expected result shows that
        // link labelled with the target's title.
        MainApplication.setCurrentNote(root);
        MyNote target = child(root, "Target note");
        MyNote note = child(root, "Contacts");
        note.setValue("Call me +7 999 123-45-67. Mail: a.b@example.com\nmtn:" + target.getId());
        note.updateUrlFlags();
        assertTrue(note.isUrl());

        // Each link comes back as label, newline, link. For a phone or mail link the label is the
        // text before it, counted from the previous link, such as " Mail: " after the phone
        // number. For an mtn: link the label is the target's title.
        assertArrayEquals(new String[]{"Call me \n+7 999 123-45-67", " Mail: \na.b@example.com",
                "Target note\nmtn:" + target.getId()}, note.findLinks());

        MyNote plain = child(root, "no links here");
        plain.updateUrlFlags();
        assertFalse(plain.isUrl());
        // A value with no links gives an empty array rather than null.
        assertEquals(0, plain.findLinks().length);
    }

    @Test
    public void notesMoveCopyAndRestoreInTheTree() {
        MyNote root = new MyNote(null);
        MyNote a = child(root, "a");
        MyNote b = child(root, "b");
        MyNote c = child(a, "c");

        // c is still a child of a here, and addChildBefore detaches it from a before inserting it
        // ahead of a under root.
        root.addChildBefore(c, a);                              // moving takes it from its old parent
        assertEquals(List.of("c", "a", "b"), titles(root));
        assertEquals(0, a.getChildCount());
        // findById searches only below its first argument, so after the move c is found from root
        // but not from a.
        assertEquals(c, MyNote.findById(root, c.getId()));
        assertNull(MyNote.findById(a, c.getId()));

        MyNote copy = MyNote.getNoteCopy(root);
        root.setTitle("changed");
        root.addChildBottom(new MyNote());
        // restoreCopy brings back the snapshot's title and children, dropping the note added after
        // getNoteCopy. The snapshot is then freed with delete.
        MyNote.restoreCopy(root, copy);
        copy.delete();
        assertEquals("", root.getTitle());
        assertEquals(List.of("c", "a", "b"), titles(root));

        // copyTree keeps the ids, so the root copy's id is "ROOT", but it builds new objects, so
        // the copy of c does not equal c.
        MyNote deep = MyNote.copyTree(root, null);
        assertEquals("ROOT", deep.getId());
        assertEquals(c.getId(), deep.getChildren().get(0).getId());
        assertFalse(deep.getChildren().get(0).equals(c));
        // Freeing the deep copy leaves the original root's three children in place.
        MyNote.deleteNoteAndChildren(deep);
        assertEquals("", deep.getTitle());                     // a freed handle reads as empty
        assertEquals(3, root.getChildCount());
    }
}
