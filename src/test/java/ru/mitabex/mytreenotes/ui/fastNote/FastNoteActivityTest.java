/*
 * Robolectric tests for the fast-note screen, which is opened by an intent with action
 * "OnClickWidgetNote" and parent id "shop". One test saves a note with a reminder and checks that
 * it first lands in NoteStore and the reminders file, then moves into the tree once MainActivity
 * starts. The other checks that unsaved text survives the screen being destroyed, stays out of
 * NoteStore, and is cleared from the "fastNote" preferences by the delete choice.
 */
package ru.mitabex.mytreenotes.ui.fastNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.data.notes.Note;
import ru.mitabex.mytreenotes.data.notes.NoteStore;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.service.ReminderTaskTest;

@RunWith(RobolectricTestRunner.class)
public class FastNoteActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts with a root that holds one note with id
        // "shop", the parent that open() passes in.
        ReminderTaskTest.freshStore();
        MyNote root = new MyNote(null);
        root.addNote("shop", "Shop", "", "", 0, 0, 0, 0, 0, 0, 0, "");
        NoteStorage.getInstance().saveDatabase(root);
    }

    /**
     * setup() drives the activity through create, start and resume, so its views can be found
     * straight away.
     */
    private ActivityController<FastNoteActivity> open() {
        return Robolectric.buildActivity(FastNoteActivity.class,
                new Intent(app, FastNoteActivity.class).setAction("OnClickWidgetNote").putExtra("id", "shop")).setup();
    }

    /**
     * Sets both fields directly, without key events.
     */
    private void type(FastNoteActivity activity, String title, String value) {
        ((EditText) activity.findViewById(R.id.editTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.editValue)).setText(value);
    }

    @Test
    public void aSavedFastNoteKeepsItsReminderAndMovesIntoTheTree() throws Exception {
        FastNoteActivity activity = open().get();
        type(activity, "Buy bread", "rye");
        // The reminder is switched on before the save click, so the saved note should carry
        // today's start-of-day date as checked below.
        activity.findViewById(R.id.imageViewReminderEnable).performClick();
        activity.findViewById(1010).performClick();

        // Right after the save, the note is only in NoteStore with parentId "shop", not yet in the
        // tree.
        List<Note> kept = new NoteStore(app).loadNotes();
        assertEquals(1, kept.size());
        assertEquals("shop", kept.get(0).getParentId());
        assertEquals(DateUtils.startOfDayMillis(System.currentTimeMillis()), kept.get(0).getReminderDate());
        String reminders = new String(Files.readAllBytes(new File(app.getFilesDir(), "ReminderNotes.nrm").toPath()), StandardCharsets.UTF_8);
        assertTrue(reminders.contains("id=\"" + kept.get(0).getId() + "\""));
        assertTrue(activity.isFinishing());

        // Starting MainActivity moves NoteStore notes into the tree, and the store file is then
        // gone.
        Robolectric.buildActivity(MainActivity.class).setup();
        MyNote moved = MyNote.findById(MainApplication.getCurrentNote(), kept.get(0).getId());
        assertEquals("Buy bread", moved.getTitle());
        assertEquals("shop", moved.getParent().getId());
        assertTrue(moved.isReminderActive());
        assertFalse(new NoteStore(app).hasFile());
    }

    @Test
    public void anUnsavedFastNoteStaysAsADraftUntilItIsDeleted() {
        ActivityController<FastNoteActivity> first = open();
        type(first.get(), "Draft", "text");
        // The screen is torn down without a save, so the title below can come only from the kept
        // draft.
        first.pause().stop().destroy();

        FastNoteActivity again = open().get();
        assertEquals("Draft", ((EditText) again.findViewById(R.id.editTitle)).getText().toString());
        assertFalse(new NoteStore(app).hasFile());

        again.onChoice(1040, android.content.DialogInterface.BUTTON_POSITIVE);
        // Draft keys join the field name and the parent id, so here "title" plus "shop".
        assertFalse(app.getSharedPreferences("fastNote", 0).contains("titleshop"));
    }
}
