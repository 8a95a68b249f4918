/*
 * Opens the split screen on a note whose value has three lines and checks two outcomes. Turning on
 * one divider splits the note into two child notes, in memory and in the saved database. A failed
 * save leaves the tree without the new children. openNote builds the tree and points
 * NoteNavigator.previousNote at the note; openWithFirstDividerOn builds the activity and turns on
 * the first divider.
 */
package ru.mitabex.mytreenotes.ui.splitNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;

@RunWith(RobolectricTestRunner.class)
public class SplitNoteActivityTest {

    private static MyNote openNote() {
        MyNote root = new MyNote();
        root.setId(MyNote.generateId());
        MainApplication.setCurrentNote(root);
        MyNote note = new MyNote();
        note.setId(MyNote.generateId());
        note.setValue("a\nb\nc");
        root.addChildBottom(note);
        NoteNavigator.previousNote = note;
        return note;
    }

    private static SplitNoteActivity openWithFirstDividerOn() {
        SplitNoteActivity activity = Robolectric.buildActivity(SplitNoteActivity.class).setup().get();
        LinearLayout items = activity.findViewById(R.id.LinearLayoutItems);
        // Three lines give five rows; the row at index 1 holds the switch between a and b, as the
        // resulting parts a and b\nc show.
        assertEquals(5, items.getChildCount());
        ((Switch) ((LinearLayout) items.getChildAt(1)).getChildAt(0)).performClick();
        return activity;
    }

    @Test
    public void switchedOnDividersSplitTheNoteIntoChildNotes() {
        MyNote note = openNote();
        SplitNoteActivity activity = openWithFirstDividerOn();
        // View 105 shows the number of parts, 2 with one divider on; clicking view 110 applies the
        // split.
        assertEquals("2", ((TextView) activity.findViewById(105)).getText().toString());
        activity.findViewById(110).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(2, note.getChildCount());
        assertEquals("a", note.getChildren().get(0).getValue());
        assertEquals("b\nc", note.getChildren().get(1).getValue());
        // A fresh tree read from the file shows the children were saved, not only added in memory.
        MyNote saved = new MyNote();
        NoteStorage.getInstance().readDatabaseFile(saved,
                new File(activity.getFilesDir(), "MyTreeNotes.mtnt").getPath(), false);
        assertEquals(2, MyNote.findById(saved, note.getId()).getChildCount());
    }

    @Test
    public void aFailedSaveRollsTheTreeBackWithoutTheNewParts() {
        String id = openNote().getId();
        SplitNoteActivity activity = openWithFirstDividerOn();
        // A folder in the temporary file's place makes the save fail.
        new File(activity.getFilesDir(), "TempTreeNotes.mtnt").mkdirs();
        activity.findViewById(110).performClick();

        assertFalse(activity.isFinishing());
        // The note in the current tree has no children and the screen stays open, so the parts
        // added before the failed save were removed again.
        assertEquals(0, MyNote.findById(MainApplication.getCurrentNote(), id).getChildCount());
    }
}
