/*
 * Robolectric tests for the keyword editor screen. Each test starts KeywordActivity with a keyword
 * string in the "keyword" extra, drives its buttons and dialogs through the helper methods, and
 * reads back the string the screen returns as its result. Keywords travel as one string joined by
 * "_>_", and start, type, select and result carry it from input to output. Dialogs are fragments
 * looked up by tag after the main looper is idled, so every dialog lookup and button press idles
 * first. setUp puts a fresh note in NoteNavigator.currentNote and clears the checked ids, because
 * those static fields are shared by every test in the process.
 */
package ru.mitabex.mytreenotes.ui.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.DateTemplate;

@RunWith(RobolectricTestRunner.class)
public class KeywordActivityTest {
    /**
     * View ids of the screen's toolbar buttons; the tests look the buttons up by these numbers
     * rather than by R.id constants.
     */
    private static final int ADD = 1020, EDIT = 1030, SAVE = 1040, DELETE = 1050, TEMPLATE = 1060;

    @Before
    public void setUp() {
        MyNote root = new MyNote();
        root.setId(MyNote.generateId());
        root.setTitle("Shop");
        // NoteNavigator fields are static, so a note left by an earlier test would otherwise leak
        // into this one; a new root with a new id and cleared checked ids give each test the same
        // start.
        NoteNavigator.currentNote = root;
        NoteNavigator.checkedIds.clear();
    }

    /**
     * Builds the activity through create, start and resume, with the keyword string under
     * "keyword", the same extra name the screen uses for its result (see result).
     */
    private static KeywordActivity start(String keywords) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeywordActivity.class);
        intent.putExtra("keyword", keywords);
        return Robolectric.buildActivity(KeywordActivity.class, intent).setup().get();
    }

    /**
     * Dialog fragments are committed asynchronously, so the main looper is idled before the
     * lookup; without it findFragmentByTag can return null and the cast throws. The fragment is a
     * framework DialogFragment, so it is found through getFragmentManager, not the support
     * manager.
     */
    private static AlertDialog dialog(Activity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Idles again after the click so the dialog's listener and any list refresh it posts have run
     * before the test checks the screen.
     */
    private static void press(Activity screen, String tag, int button) {
        dialog(screen, tag).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, String tag, String text) {
        ((EditText) dialog(screen, tag).findViewById(R.id.editKeyword)).setText(text);
        // The text is set on the dialog's editKeyword field first, and then the positive button
        // confirms it.
        press(screen, tag, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Selects a row with a null view, passing the row index as both position and id. EDIT and
     * DELETE then act on the row selected here.
     */
    private static void select(KeywordActivity screen, int position) {
        ListView list = screen.findViewById(R.id.listViewKeyword);
        list.performItemClick(null, position, position);
    }

    /**
     * Pressing SAVE must finish the activity with RESULT_OK; the returned string is the "keyword"
     * extra of the result intent, or null if that extra is absent.
     */
    private static String result(Activity screen) {
        screen.findViewById(SAVE).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra("keyword");
    }

    @Test
    public void listsTheKeywordsAndAddsRenamesAndDeletes() {
        // Three entries joined by "_>_": "milk", a single space and "bread".
        KeywordActivity screen = start("milk_>_ _>_bread");
        ListView list = screen.findViewById(R.id.listViewKeyword);
        assertEquals(2, list.getAdapter().getCount());     // the blank entry is dropped

        screen.findViewById(ADD).performClick();
        type(screen, "newkeyword", "eggs\u001b");            // control characters are stripped
        // Row 0 is milk, and EDIT opens a dialog pre-filled with the selected keyword.
        select(screen, 0);
        screen.findViewById(EDIT).performClick();
        assertEquals("milk", ((EditText) dialog(screen, "editkeyword").findViewById(R.id.editKeyword)).getText().toString());
        type(screen, "editkeyword", "cheese");
        // Row 1 is now bread, because eggs was appended after it; deleting asks for confirmation
        // in the "keywordDelete" dialog.
        select(screen, 1);
        screen.findViewById(DELETE).performClick();
        press(screen, "keywordDelete", DialogInterface.BUTTON_POSITIVE);

        // Trace: milk, bread, then add eggs gives milk, bread, eggs; renaming row 0 gives cheese,
        // bread, eggs; deleting row 1 leaves cheese, eggs, joined with "_>_".
        assertEquals("cheese_>_eggs", result(screen));
    }

    @Test
    public void aDateTemplateIsStoredAsItsFormat() {
        KeywordActivity screen = start("");
        // TEMPLATE opens a single-choice list tagged "templateSelect"; clicking its item 1 adds
        // that template.
        screen.findViewById(TEMPLATE).performClick();
        AlertDialog dialog = dialog(screen, "templateSelect");
        dialog.getListView().performItemClick(null, 1, 1);
        // The stored keyword is the raw format string at the same index of
        // DateTemplate.TEMPLATE_FORMATS, not a formatted date.
        assertEquals(DateTemplate.TEMPLATE_FORMATS[1], result(screen));
    }

    @Test
    public void aTemplateWithWordLabelsShowsTheLabelAndTheDate() {
        KeywordActivity screen = start("");
        screen.findViewById(TEMPLATE).performClick();
        // With template 6 picked, the row is expected to show the word_date label, a colon,
        // today's date in the FULL style and then a newline before any further text.
        dialog(screen, "templateSelect").getListView().performItemClick(null, 6, 6);
        ListView list = screen.findViewById(R.id.listViewKeyword);
        View row = list.getAdapter().getView(0, null, list);
        String text = ((TextView) row.findViewById(R.id.keyword_lv_tvRow)).getText().toString();
        // Uses the default locale's FULL date style; only the prefix up to the newline is checked,
        // so whatever follows it in the row does not matter.
        String date = DateFormat.getDateInstance(DateFormat.FULL).format(new Date());
        assertTrue(text, text.startsWith(screen.getString(R.string.word_date) + ": " + date + "\n"));
    }

    @Test
    public void backWithChangesAsksAndNoLeavesWithoutAResult() {
        // Adding eggs makes the list differ from the starting "milk", which is what makes back ask
        // instead of leaving.
        KeywordActivity screen = start("milk");
        screen.findViewById(ADD).performClick();
        type(screen, "newkeyword", "eggs");
        // Back does not finish while the "keywordSave" question is open.
        screen.onBackPressed();
        assertTrue(!screen.isFinishing());
        // The negative button discards the change: the activity finishes with RESULT_CANCELED and
        // no result intent, so the caller keeps its old keywords.
        press(screen, "keywordSave", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }

    @Test
    public void theMainScreenAppliesTheReturnedKeywordsToTheCurrentNote() {
        // Runs end to end from MainActivity: the note is added under the application's current
        // note and made the navigator's current note, the Keywords entry of the popup menu starts
        // KeywordActivity for a result, and that result is fed back to MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyNote note = new MyNote();
        note.setId(MyNote.generateId());
        note.setTitle("Shop");
        note.setKeyword("milk");
        MainApplication.getCurrentNote().addChildBottom(note);
        NoteNavigator.currentNote = note;

        // The menu opens as a popup window, not a dialog, so its list is found by walking the
        // latest popup's content view.
        main.findViewById(R.id.menuAdditionalButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        clickItemWithTitle(items, main.getString(R.string.word_keywords));
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(KeywordActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is reused to build KeywordActivity, so the screen opens with the
        // note's "milk" keyword.
        KeywordActivity screen = Robolectric.buildActivity(KeywordActivity.class, started).setup().get();
        screen.findViewById(ADD).performClick();
        type(screen, "newkeyword", "eggs");
        String keywords = result(screen);
        // receiveResult is given the same intent as the request, so MainActivity gets the result
        // for its matching request code.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        assertEquals("milk_>_eggs", keywords);
        // MainActivity wrote the returned string onto the current note.
        assertEquals(keywords, note.getKeyword());
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, the view itself
     * included, or null when there is none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /**
     * Matches items by title text, so the adapter must hold MenuItem objects or the cast throws
     * ClassCastException. It clicks the first match with id 0 and fails the test with the title
     * when nothing matches.
     */
    static void clickItemWithTitle(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }
}
