/*
 * Checks how LevelNoteNavigator orders a folder's children under sort codes 9 and 10, which the
 * test names as reminder orders. The notes have reminder dates set in whole days from the start of
 * today. The sorted helper sets the folder's sort code, sorts a copy of the child list and returns
 * the titles in the resulting order.
 */
package ru.mitabex.mytreenotes;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.mitabex.mytreenotes.date.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class ReminderComparatorTest {
    private static final long DAY = 86400000L;
    /**
     * Taking the start of today keeps every reminder date a whole number of days away from the day
     * boundary.
     */
    private final long today = DateUtils.startOfDayMillis(System.currentTimeMillis());

    private List<String> sorted(MyNote folder, int sort) {
        folder.setSort(sort);
        ArrayList<MyNote> list = new ArrayList<>(folder.getChildren());
        new LevelNoteNavigator().sortChildren(folder, list);
        List<String> titles = new ArrayList<>();
        for (MyNote note : list) titles.add(note.getTitle());
        return titles;
    }

    @Test
    public void sortCodesNineAndTenOrderNotesByTheirReminder() {
        MyNote folder = new MyNote(null);
        folder.addNote("upcoming", "upcoming", "", "", 0, today, today + 2 * DAY, 5, 0, 0, 0, "");
        folder.addNote("postponed", "postponed", "", "", 0, today, today - 1 * DAY, 0, 0, 0, -(today + 5 * DAY), "");
        folder.addNote("none", "none", "", "", 0, today, 0, 0, 0, 0, 0, "");
        folder.addNote("missed", "missed", "", "", 0, today, today - 3 * DAY, 0, 0, 0, 0, "");

        // Code 9 puts the note without a reminder first, then the missed one from three days ago,
        // the upcoming one two days ahead, and the postponed one last. Code 10 gives exactly the
        // reverse.
        assertEquals(List.of("none", "missed", "upcoming", "postponed"), sorted(folder, 9));
        assertEquals(List.of("postponed", "upcoming", "missed", "none"), sorted(folder, 10));
    }

    @Test
    public void aCompletedRepeatingReminderSortsAtItsNextOccurrence() {
        MyNote folder = new MyNote(null);
        folder.addNote("weekly", "weekly", "", "", 0, today, today - DAY, 0, 1, 0, today, "");
        folder.addNote("in3days", "in3days", "", "", 0, today, today + 3 * DAY, 0, 0, 0, 0, "");

        // Its reminder date is yesterday, yet the weekly note sorts after the one due in three
        // days. By the test's name, it sorts at its next occurrence.
        assertEquals(List.of("in3days", "weekly"), sorted(folder, 9));
    }
}
