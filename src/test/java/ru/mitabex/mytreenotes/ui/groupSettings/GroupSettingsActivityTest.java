/*
 * Robolectric tests for the screen that applies tag, icon and colour changes to every checked note
 * in one step. setUp builds a root with note a, its child a1 and a sibling b, each with tags and a
 * two-entry icon list of name and colour, and puts all three ids into the static
 * NoteNavigator.checkedIds. Because a1's parent is also checked, the screen by default counts and
 * changes only the two topmost notes, a and b; the child checkbox widens that to three. Tests
 * press the screen's checkboxes, radio buttons and presets, then APPLY, and read the changed notes
 * directly.
 */
package ru.mitabex.mytreenotes.ui.groupSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.ui.colorNote.ColorNoteActivity;
import ru.mitabex.mytreenotes.ui.iconNote.IconNoteActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingsActivityTest {
    /**
     * View ids of the count label and the apply button.
     */
    private static final int LABEL = 110, APPLY = 120;
    private MyNote a, a1, b;

    @Before
    public void setUp() {
        MyNote root = new MyNote();
        root.setId("ROOT");
        MainApplication.setCurrentNote(root);
        // a and a1 share the heart icon in #D50000, while b has heart in #000000, so an icon
        // removal that compares colour leaves b alone.
        a = note(root, "a b", "heart", "#D50000");
        a1 = note(a, "b", "heart", "#D50000");
        b = note(root, "c", "heart", "#000000");
        NoteNavigator.checkedIds.clear();
        // All three notes start checked; the list is static, hence the clear in tearDown.
        NoteNavigator.checkedIds.addAll(Arrays.asList(a.getId(), a1.getId(), b.getId()));
    }

    @After
    public void tearDown() {
        NoteNavigator.checkedIds.clear();
    }

    private static MyNote note(MyNote parent, String tags, String icon, String color) {
        MyNote note = new MyNote();
        note.setId(MyNote.generateId());
        note.setTags(tags);
        // Icons are kept as a list of the icon name followed by its colour.
        note.setIcons(new ArrayList<>(Arrays.asList(icon, color)));
        parent.addChildBottom(note);
        return note;
    }

    private static GroupSettingsActivity start() {
        return Robolectric.buildActivity(GroupSettingsActivity.class).setup().get();
    }

    private static HashSet<String> tags(MyNote note) {
        // Tags are a space-separated string; a set makes the checks ignore order.
        return new HashSet<>(Arrays.asList(note.getTags().split(" ")));
    }

    @Test
    public void addsTagsAndSetsAColourOnTheTopmostCheckedNotes() {
        GroupSettingsActivity screen = start();
        // Count 2: a1 is left out because its parent a is checked.
        assertEquals(screen.getString(R.string.word_change) + ": 2", ((TextView) screen.findViewById(LABEL)).getText().toString());
        screen.findViewById(R.id.checkBoxTags).performClick();
        ((EditText) screen.findViewById(R.id.editTextTags)).setText("x b");
        screen.findViewById(R.id.checkBoxColor).performClick();
        screen.findViewById(R.id.tvTextColorSet1).performClick();
        screen.findViewById(APPLY).performClick();

        assertTrue(screen.isFinishing());
        // Adding "x b" to "a b" gives a, b and x once each, so a tag already present is not
        // doubled; b gains both, giving c, b and x.
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "x")), tags(a));
        assertEquals(new HashSet<>(Arrays.asList("c", "b", "x")), tags(b));
        assertEquals("b", a1.getTags());                                // its parent is checked
        // Preset 1 sets this pair of colours on b.
        assertEquals(Arrays.asList("#FFFFFF", "#607D8B"), b.getColors());
        // a1 was not among the changed notes, so it gets no colour either.
        assertTrue(a1.getColors().isEmpty());
        assertEquals(screen.getString(R.string.word_changed_notes) + ": 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeTouchesOnlyMatchingIconsAndClearAllEmptiesTagsOfChildrenToo() {
        GroupSettingsActivity screen = start();
        screen.findViewById(R.id.groupSetCheckBoxChild).performClick();
        // Including children brings a1 into the count, giving 3.
        assertEquals(screen.getString(R.string.word_change) + ": 3", ((TextView) screen.findViewById(LABEL)).getText().toString());
        screen.findViewById(R.id.checkBoxTags).performClick();
        screen.findViewById(R.id.radioButtonTagsClearAll).performClick();
        // Clear all needs no input, so the tags field is disabled.
        assertFalse(screen.findViewById(R.id.editTextTags).isEnabled());
        screen.findViewById(R.id.checkBoxIcon).performClick();
        screen.findViewById(R.id.radioButtonIconRemove).performClick();
        screen.findViewById(R.id.ivIconSet3).performClick();              // heart, #D50000
        screen.findViewById(APPLY).performClick();

        // All three tag strings are empty, so clear all reached the child a1 too.
        assertEquals("", a.getTags() + a1.getTags() + b.getTags());
        assertTrue(a.getIcons().isEmpty());
        assertTrue(a1.getIcons().isEmpty());
        // Removal compares name and colour: b's heart is #000000, so b keeps its icon while a and
        // a1 lose theirs.
        assertEquals(Arrays.asList("heart", "#000000"), b.getIcons());
    }

    @Test
    public void nothingToChangeKeepsTheScreenOpen() {
        GroupSettingsActivity screen = start();
        screen.findViewById(R.id.checkBoxColor).performClick();       // no colour chosen yet
        screen.findViewById(APPLY).performClick();
        // With the colour option on but no colour chosen there is nothing to apply, so the screen
        // stays open and shows the not found toast.
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.toast_text_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(a.getColors().isEmpty());
    }

    @Test
    public void pickersSetTheIconAndRedefineAPresetThatIsKept() {
        GroupSettingsActivity screen = start();
        screen.findViewById(R.id.checkBoxIcon).performClick();
        // Opens the icon picker for a result; it is started with a mode extra.
        screen.findViewById(R.id.textView4).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(IconNoteActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("CE", picker.getStringExtra(AppUtils.storedStringA));
        // The picker returns star in #123456 as the icon to set.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("iconName", "star").putExtra("iconColor", "#123456"));

        // A long click on preset 0 opens the colour editor with the preset's current background,
        // #C62828.
        screen.findViewById(R.id.tvTextColorSet0).performLongClick();
        Intent colors = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ColorNoteActivity.class.getName(), colors.getComponent().getClassName());
        assertEquals("#C62828", colors.getStringExtra("colorBackground"));
        // The editor returns new text and background colours, which redefine preset 0.
        shadowOf(screen).receiveResult(colors, Activity.RESULT_OK,
                new Intent().putExtra("colorText", "#000000").putExtra("colorBackground", "#00FF00"));
        screen.findViewById(APPLY).performClick();

        // b, one of the two topmost checked notes, now carries the picked icon.
        assertEquals(Arrays.asList("star", "#123456"), b.getIcons());
        // A new screen shows that the icon option and the redefined preset 0 outlive the first
        // one.
        screen = start();
        assertTrue(((android.widget.CheckBox) screen.findViewById(R.id.checkBoxIcon)).isChecked());
        screen.findViewById(R.id.tvTextColorSet0).performLongClick();
        colors = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Preset 0 now passes the colours set earlier instead of its former background.
        assertEquals(Arrays.asList("#000000", "#00FF00"),
                Arrays.asList(colors.getStringExtra("colorText"), colors.getStringExtra("colorBackground")));
    }
}
