/*
 * Tests ColorNoteActivity, which offers pairs of text and background colours and returns the
 * chosen pair as the colorText and colorBackground extras. The palette is a flat list of strings
 * on the current root note, read in pairs as text then background. When no palette is stored, the
 * defaults are shown and then saved. start optionally passes the caller's current pair, answer
 * presses a button of the colorNoteSelect confirmation, and result checks that the screen finished
 * with RESULT_OK and reads the pair back.
 */
package ru.mitabex.mytreenotes.ui.colorNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;

@RunWith(RobolectricTestRunner.class)
public class ColorNoteActivityTest {
    /**
     * View ids of the screen's controls, named after what the tests see them do.
     */
    private static final int ADD = 1020, DELETE = 1030, SELECT = 1040;
    private MyNote root;

    @Before
    public void setUp() {
        root = new MyNote();
        root.setId(MyNote.generateId());
        // The palette is read from and written to this note, and each test starts with a fresh
        // one.
        MainApplication.setCurrentNote(root);
    }

    private static ColorNoteActivity start(String text, String background) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorNoteActivity.class);
        // Both extras are sent only along with a text colour; start(null, null) opens the screen
        // without a preselected pair.
        if (text != null) {
            intent.putExtra("colorText", text);
            intent.putExtra("colorBackground", background);
        }
        return Robolectric.buildActivity(ColorNoteActivity.class, intent).setup().get();
    }

    private static void answer(Activity screen, String tag, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is a framework DialogFragment found by its tag. Idling the looper first
        // lets the fragment's transaction run.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> result(Activity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        // Returns the pair as text then background.
        return Arrays.asList(data.getStringExtra("colorText"), data.getStringExtra("colorBackground"));
    }

    @Test
    public void picksTheCallersPairFromTheDefaultsAndSavesThePalette() {
        ColorNoteActivity screen = start("#FFFFFF", "#00838F");
        screen.findViewById(SELECT).performClick();
        answer(screen, "colorNoteSelect", DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("#FFFFFF", "#00838F"), result(screen));
        assertEquals(202, root.getColors().size());                  // the 101 default pairs are stored
        // The stored palette starts with the first default pair and not the caller's pair. So the
        // caller's pair was matched among the defaults rather than put on top.
        assertEquals(Arrays.asList("#FFFFFF", "#006064"), root.getColors().subList(0, 2));
    }

    @Test
    public void addsEditsAndDeletesSchemesOfTheStoredPalette() {
        // The palette holds two pairs: #000000 on #FFFFFF, then #FFFFFF on #000000.
        root.setColors(new ArrayList<>(Arrays.asList("#000000", "#FFFFFF", "#FFFFFF", "#000000")));
        ColorNoteActivity screen = start(null, null);

        screen.findViewById(ADD).performClick();                     // a copy of the first, selected
        // Switches editing to the background of the selected copy. The code typed next becomes
        // #123456, with the # added.
        screen.findViewById(R.id.rbBackground).performClick();
        ((EditText) screen.findViewById(R.id.etTextCode)).setText("123456");
        ((ListView) screen.findViewById(R.id.listViewColorNote)).performItemClick(null, 0, 0);
        screen.findViewById(DELETE).performClick();                  // the first goes, the copy is selected
        screen.findViewById(SELECT).performClick();
        answer(screen, "colorNoteSelect", DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("#000000", "#123456"), result(screen));
        // The edited copy now comes first, ahead of the second pair. It was inserted right after
        // the first pair, so deleting row 0 left the copy in first place.
        assertEquals(Arrays.asList("#000000", "#123456", "#FFFFFF", "#000000"), root.getColors());
    }

    @Test
    public void anUnknownPairIsAddedOnTopAndNoReturnsItWithoutSaving() {
        root.setColors(new ArrayList<>(Arrays.asList("#000000", "#FFFFFF")));
        ColorNoteActivity screen = start("#111111", "#222222");
        // One stored pair plus the caller's unknown pair give two rows.
        assertEquals(2, ((ListView) screen.findViewById(R.id.listViewColorNote)).getAdapter().getCount());
        screen.findViewById(SELECT).performClick();
        // No still returns the chosen pair, but it leaves the stored palette as it was.
        answer(screen, "colorNoteSelect", DialogInterface.BUTTON_NEGATIVE);

        assertEquals(Arrays.asList("#111111", "#222222"), result(screen));
        assertEquals(Arrays.asList("#000000", "#FFFFFF"), root.getColors());
    }

    @Test
    public void backWithoutChangesClosesAtOnceAndASecondTapOnARowSelectsIt() {
        root.setColors(new ArrayList<>(Arrays.asList("#000000", "#FFFFFF", "#FFFFFF", "#000000")));
        ColorNoteActivity screen = start(null, null);
        ListView list = screen.findViewById(R.id.listViewColorNote);
        // A first tap only selects the row, and the screen stays open.
        list.performItemClick(null, 1, 1);
        assertFalse(screen.isFinishing());
        list.performItemClick(null, 1, 1);                           // double tap = select

        assertEquals(Arrays.asList("#FFFFFF", "#000000"), result(screen));
        // A fresh screen with nothing changed closes on back without asking.
        screen = start(null, null);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
