/*
 * Robolectric tests that drive the note search screen through its own views and toolbar buttons,
 * then check the result list, the screens it starts and the result it hands back to its caller.
 * setUp builds a fresh tree: a root holding Shop, Shop's child Milk, and a sibling Other. It also
 * resets the static NoteNavigator fields, which would otherwise carry the selected note, the
 * current note and the checked ids from one test to the next. Each test starts the screen with
 * controller() and runs a query with search(); row() and doubleTap() lay the list out first so its
 * rows exist as child views. The selected note travels through NoteNavigator.previousNote: a
 * double tap sets it, and several tests set it directly before pressing a button.
 */
package ru.mitabex.mytreenotes.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.crypto.DesCipher;
import ru.mitabex.mytreenotes.ui.NoteViewHolder;
import ru.mitabex.mytreenotes.ui.dialog.ActionItemsDialog;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;
import ru.mitabex.mytreenotes.ui.share.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {
    /**
     * View ids of the screen's toolbar buttons; the tests press them through findViewById, so they
     * must match the ids the screen gives its menu buttons.
     */
    private static final int MENU_FIND = 1040, MENU_GOTO = 1110, MENU_EDIT = 1030, MENU_SHARE = 1070;
    /**
     * Milk matches "milk" by its title and Other by its value, whose "MILK" differs in case, so a
     * plain "milk" query yields two rows.
     */
    private MyNote shop, milk, other;

    @Before
    public void setUp() {
        // A new root replaces the application's current note, so notes made by earlier tests do
        // not show up in the results.
        MyNote root = new MyNote();
        root.setId(MyNote.generateId());
        MainApplication.setCurrentNote(root);
        shop = note(root, "Shop", "weekly");
        milk = note(shop, "Milk", "two bottles");
        other = note(root, "Other", "buy MILK later, see https://example.org/list");
        // Called after the value is set; Other's value holds a link, and the link icon test clicks
        // the first icon on Other's row.
        other.updateUrlFlags();
        // These fields are static and outlive a test; previousNote stays null unless a test
        // selects a note.
        NoteNavigator.previousNote = null;
        NoteNavigator.currentNote = root;
        NoteNavigator.checkedIds.clear();
    }

    /**
     * Gives the note a fresh id and appends it as the last child of its parent, so tests can
     * compare ids in returned intents.
     */
    private static MyNote note(MyNote parent, String title, String value) {
        MyNote note = new MyNote(parent);
        note.setId(MyNote.generateId());
        note.setTitle(title);
        note.setValue(value);
        parent.addChildBottom(note);
        return note;
    }

    /**
     * Starts the screen the way MainActivity.findNotes does. The views are laid out before
     * onResume: Robolectric reports a spinner selection at once, where a device reports it after
     * the layout that the listener relies on.
     */
    private static ActivityController<FindActivity> controller() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindActivity.class);
        // The launch extra the screen reads to know how it was opened; every test here uses the
        // same value.
        intent.putExtra(AppUtils.storedStringA, AppUtils.storedStringE);
        ActivityController<FindActivity> controller = Robolectric.buildActivity(FindActivity.class, intent)
                .create().start().postCreate(null);
        layout(controller.get().findViewById(android.R.id.content));
        return controller.resume().visible();
    }

    /**
     * Measures and lays out at an exact 480 by 1600 pixels; a RecyclerView that has never been
     * laid out has no child views, so getChildAt would return null.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private static void search(FindActivity screen, String text) {
        ((AutoCompleteTextView) screen.findViewById(R.id.etFindText)).setText(text);
        // The find button reads the query text when clicked, so the text is set first.
        screen.findViewById(MENU_FIND).performClick();
    }

    private static RecyclerView results(FindActivity screen) {
        return screen.findViewById(R.id.listViewFind);
    }

    /** The result row at the position, as the list shows it. */
    private static NoteViewHolder row(FindActivity screen, int position) {
        RecyclerView list = results(screen);
        // Laid out again because the adapter changed after the last search; getChildAt takes an
        // index among visible children, which equals the adapter position here since every result
        // fits in 1600 pixels.
        layout(list);
        return (NoteViewHolder) list.getChildViewHolder(list.getChildAt(position));
    }

    /** Double tap on a result row, as the user opens a note. */
    private static void doubleTap(FindActivity screen, int position) {
        RecyclerView list = results(screen);
        layout(list);
        View child = list.getChildAt(position);
        // Touches ten pixels in from the row's left edge and at its vertical centre, so both taps
        // land on the same row.
        float x = child.getLeft() + 10, y = child.getTop() + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Two taps at one point: down at t, up at t+30, down at t+100, up at t+130, so 70 ms pass
        // between the first up and the second down.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 100, t + 100, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 100, t + 130, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void searchesTitlesAndValuesOfTheWholeTreeAndShowsPaths() {
        FindActivity screen = controller().get();
        search(screen, "milk");
        // Both matches come from anywhere in the tree, including Milk, which sits below Shop
        // rather than directly under the root.
        assertEquals(2, results(screen).getAdapter().getItemCount());
        assertEquals("Milk", row(screen, 0).titleText.getText().toString());
        // The Java literal stands for Shop, a space, one backslash and a space: the path of Milk's
        // parent as the row shows it.
        assertEquals("Shop \\ ", row(screen, 0).pathText.getText().toString());
        assertEquals("Other", row(screen, 1).titleText.getText().toString());

        // Only titles: the value match drops out
        ((CheckBox) screen.findViewById(R.id.cbFindByValue)).setChecked(false);
        search(screen, "milk");
        // With values off, Other's value no longer counts and only Milk's title matches.
        assertEquals(1, results(screen).getAdapter().getItemCount());
        assertEquals("Milk", row(screen, 0).titleText.getText().toString());
    }

    @Test
    public void openingAResultRunsTheEditorAndPassesItsCommandToTheCaller() {
        FindActivity screen = controller().get();
        search(screen, "milk");
        // Row 0 is Milk, so the double tap selects it and moves the current note to its parent
        // Shop.
        doubleTap(screen, 0);
        assertEquals(milk, NoteNavigator.previousNote);
        assertEquals(shop, NoteNavigator.currentNote);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets a mode extra under the same key the screen itself was started with.
        assertEquals(AppUtils.storedStringD, editor.getStringExtra(AppUtils.storedStringA));

        // Simulates the editor closing with an open command for Milk; the screen is expected to
        // finish and pass the id and the command on.
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("cmd", "open").putExtra("id", milk.getId()));
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(milk.getId(), result.getStringExtra("id"));
        assertEquals("open", result.getStringExtra(AppUtils.storedStringA));
    }

    @Test
    public void gotoReturnsTheSelectedNoteToTheCaller() {
        FindActivity screen = controller().get();
        search(screen, "milk");
        // Selects Other although Milk is row 0, showing that goto returns the selected note rather
        // than a list position.
        NoteNavigator.previousNote = other;
        screen.findViewById(MENU_GOTO).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(other.getId(), result.getStringExtra("id"));
        assertEquals("goto", result.getStringExtra(AppUtils.storedStringA));
    }

    @Test
    public void gotoWithNoSelectedNoteStaysOnTheScreen() {
        FindActivity screen = controller().get();
        search(screen, "milk");
        // previousNote is still null from setUp, so there is nothing to go to.
        screen.findViewById(MENU_GOTO).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.pref_title_note_image_path_not_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyAndSuggestionsAreKeptEncryptedAndComeBack() throws Exception {
        ActivityController<FindActivity> first = controller();
        search(first.get(), "milk");
        NoteNavigator.previousNote = milk;
        // Pressing edit with Milk selected records both the query and the opened note in the
        // search history.
        first.get().findViewById(MENU_EDIT).performClick();
        // The first screen goes through its full teardown before the store is read.
        first.pause().stop().destroy();

        SharedPreferences store = RuntimeEnvironment.getApplication()
                .getSharedPreferences("findSuggestionStore", 0);
        assertTrue(store.getBoolean("crypto", false));
        String payload = store.getString("suggestion", "");
        // The raw stored value must not hold the query as plain text.
        assertFalse(payload.contains("milk"));
        // Decrypts with a key derived from a fixed string and checks that the JSON holds the word
        // and Milk's id.
        String json = DesCipher.decrypt(payload, DesCipher.deriveKey("QwMWY3ZT"));
        assertTrue(json.contains("\"word\":\"milk\""));
        assertTrue(json.contains(milk.getId()));

        // A second screen, started the same way, loads the stored history.
        FindActivity second = controller().get();
        ListAdapter suggestions = ((AutoCompleteTextView) second.findViewById(R.id.etFindText)).getAdapter();
        assertEquals(1, suggestions.getCount());
        assertEquals("milk", suggestions.getItem(0));
        // With no query, the recently opened notes are listed
        assertEquals(1, results(second).getAdapter().getItemCount());
        assertEquals("Milk", row(second, 0).titleText.getText().toString());

        // The row icon removes a suggestion
        View suggestionRow = suggestions.getView(0, null, new ListView(second));
        suggestionRow.findViewById(R.id.image1).performClick();
        assertEquals(0, suggestions.getCount());
    }

    @Test
    public void linkIconOpensTheActionDialog() {
        FindActivity screen = controller().get();
        ((CheckBox) screen.findViewById(R.id.cbFindByTitle)).setChecked(false);
        // With titles off, "later" matches only Other's value, so row 0 is Other.
        search(screen, "later");
        NoteViewHolder holder = row(screen, 0);
        holder.rightLayout.getChildAt(0).performClick();
        // Runs pending main-thread work so the dialog fragment is committed before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("urlSelect") instanceof ActionItemsDialog);
        // The screen stores the tapped note's id in this field, as the assertion expects.
        assertEquals(other.getId(), NoteNavigator.pendingTitle);
    }

    @Test
    public void shareOpensTheShareScreenForASelectedResult() {
        FindActivity screen = controller().get();
        search(screen, "milk");
        NoteNavigator.previousNote = milk;
        // Opens the overflow popup; the looper is idled so the popup is shown before its content
        // is read.
        screen.findViewById(R.id.menuAdditionalButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's list is found by walking its content view.
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        clickItemWithTitle(items, screen.getString(R.string.word_share));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /**
     * Clicks the first item whose title equals the text; the adapter items are MenuItems, and a
     * missing title fails with AssertionError rather than passing silently.
     */
    private static void clickItemWithTitle(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                // Passes a null view; the click reaches the list's item click listener by position
                // alone.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    @Test
    public void voiceInputNeedsARecognizerAndItsChoiceIsSearched() {
        FindActivity screen = controller().get();
        // No activity answers the speech intent yet, so the screen shows a not supported toast
        // instead of starting one.
        screen.findViewById(R.id.find_EnterVoice).performClick();
        assertEquals(screen.getString(R.string.text_enter_voice) + " - " + screen.getString(R.string.text_not_supported),
                ShadowToast.getTextOfLatestToast());

        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "host.speech";
        recognizer.activityInfo.name = "host.speech.Recognizer";
        // Registers a recognizer so the package manager resolves the speech intent; the next click
        // then starts it.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        screen.findViewById(R.id.find_EnterVoice).performClick();
        Intent voice = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // The screen asks the recognizer for at most three results.
        assertEquals(3, voice.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("milk", "milk", "bottles")));
        shadowOf(screen).receiveResult(voice, Activity.RESULT_OK, spoken);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(choice);
        assertEquals(2, choice.getListView().getAdapter().getCount());
        // Item 1 is "bottles"; choosing it fills the query field and runs the search, which finds
        // only Milk, whose value is "two bottles".
        choice.getListView().performItemClick(null, 1, 0);
        assertEquals("bottles", ((AutoCompleteTextView) screen.findViewById(R.id.etFindText)).getText().toString());
        assertEquals(1, results(screen).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheSelectedResultsText() {
        FindActivity screen = controller().get();
        search(screen, "milk");
        // Selects row 1, which is Other.
        doubleTap(screen, 1);
        // Called only for the list layout it runs; its holder is not used.
        row(screen, 1);
        // In landscape the value pane shows the selected note's full value.
        assertEquals("buy MILK later, see https://example.org/list",
                ((TextView) screen.findViewById(R.id.textViewValue)).getText().toString());
    }

    @Test
    public void operatorsAndCoincidenceModesNarrowTheMatch() {
        FindActivity screen = controller().get();
        // Milk's value contains "bottles", so the NOT term drops it; Other matches "milk" and has
        // no "bottles".
        search(screen, "milk{NOT}bottles");
        assertEquals(1, results(screen).getAdapter().getItemCount());
        assertEquals("Other", row(screen, 0).titleText.getText().toString());

        // Beginning of the text: "buy MILK ..." no longer matches "milk"
        ((Spinner) screen.findViewById(R.id.find_spinner_coincidence)).setSelection(1);
        search(screen, "milk");
        assertEquals(1, results(screen).getAdapter().getItemCount());
        assertEquals("Milk", row(screen, 0).titleText.getText().toString());
    }

    @Test
    public void noFilterFindsNothing() {
        FindActivity screen = controller().get();
        ((CheckBox) screen.findViewById(R.id.cbFindByTitle)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.cbFindByValue)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.cbFindByTags)).setChecked(false);
        // With the title, value and tag filters all off nothing can match, even a word present in
        // two notes.
        search(screen, "milk");
        assertEquals(0, results(screen).getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.toast_text_not_found), ShadowToast.getTextOfLatestToast());
    }
}
