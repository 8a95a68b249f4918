/*
 * Tests EditActivity for creating and editing notes, and for its properties page, checklists and
 * text tools. Each test builds a root with one note and points NoteNavigator at it. start passes
 * the command under AppUtils.storedStringA. editNote sets previousNote to the note to edit and
 * currentNote to its parent, then starts with storedStringD. Controls are reached by view id, the
 * overflow menu by reflection, and dialogs as framework DialogFragments by tag, with the main
 * looper idled after each action so posted work runs. Saved state is checked in the live note
 * objects and, through savedCopy, in MyTreeNotes.mtnt in the app's files directory.
 */
package ru.mitabex.mytreenotes.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.PopupMenuWrapper;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.ui.colorNote.ColorNoteActivity;
import ru.mitabex.mytreenotes.ui.iconNote.IconNoteActivity;

/**
 * The note editor, started the way MainActivity starts it: the command under the command key,
 * the selected note in NoteNavigator.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private MyNote root;
    private MyNote note;

    @Before
    public void setUp() {
        root = new MyNote();
        root.setId(MyNote.generateId());
        root.setTitle("ROOT");
        MainApplication.setCurrentNote(root);
        note = new MyNote();
        note.setId(MyNote.generateId());
        note.setTitle("Old title");
        note.setValue("old text");
        root.addChildBottom(note);
        // The parent link is set here as well, because editNote reads it through getParent to
        // choose currentNote.
        note.setParent(root);
        NoteNavigator.currentNote = root;
        NoteNavigator.previousNote = root;
        // The link stack is static. Clearing it lets the link tests assert against an empty stack.
        NoteNavigator.clearUuids();
    }

    private EditActivity start(String command) {
        // The flag is static, so it is reset before every launch to keep an earlier editor from
        // affecting this one.
        EditActivity.propertiesShown = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra(AppUtils.storedStringA, command);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private EditActivity editNote(MyNote selected) {
        NoteNavigator.previousNote = selected;
        NoteNavigator.currentNote = selected.getParent();
        // storedStringD edits the selected note. storedStringB and storedStringC, used below,
        // create a note at the current level and under the selected note.
        return start(AppUtils.storedStringD);
    }

    private static void setPreference(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean(key, value).commit();
        MainApplication.getDataStore().reload();
    }

    private static EditText edit(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an item of the toolbar's overflow menu, as a tap on it does. */
    private static void overflow(EditActivity activity, int id) throws Exception {
        // The overflow menu is private. It is reached through the activity's componentController
        // field and then the ScrollToolbar's overflowMenu field, and a renamed field throws
        // NoSuchFieldException.
        Field toolbarField = EditActivity.class.getDeclaredField("componentController");
        toolbarField.setAccessible(true);
        Field menuField = ScrollToolbar.class.getDeclaredField("overflowMenu");
        menuField.setAccessible(true);
        PopupMenuWrapper wrapper = (PopupMenuWrapper) menuField.get(toolbarField.get(activity));
        MenuBuilder menu = (MenuBuilder) wrapper.getMenu();
        // Runs the item as a tap on it would, including the activity's handler, with no flags.
        menu.performItemAction(menu.findItem(id), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        // Pending fragment commits run first. The result is null when no dialog with the tag was
        // shown, and the speech test relies on that.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void press(DialogFragment fragment, int button) {
        ((AlertDialog) fragment.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(DialogFragment fragment, int position) {
        ListView list = ((AlertDialog) fragment.getDialog()).getListView();
        // Passes the row's view, position and id, as a real tap does, so the list's click listener
        // receives all three.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MyNote savedCopy(Activity activity, String id) {
        MyNote loaded = new MyNote();
        // Reads the file the editor saves to. The result is null when the id is not in the file,
        // and the file does not exist when nothing was saved.
        File db = new File(activity.getFilesDir(), "MyTreeNotes.mtnt");
        NoteStorage.getInstance().readDatabaseFile(loaded, db.getPath(), false);
        return MyNote.findById(loaded, id);
    }

    private static int page(Activity activity) {
        // 0 is the edit page, 1 the read page and 2 the properties page, as
        // readModeAndPropertiesPage moves through them.
        return ((ViewFlipper) activity.findViewById(R.id.edit_ViewFlipper)).getDisplayedChild();
    }

    // ---- create, edit, leave -------------------------------------------------------------

    @Test
    public void newNoteIsAddedToTheTreeSavedAndReturned() {
        EditActivity activity = start(AppUtils.storedStringB);
        edit(activity, R.id.editTitle).setText("Shopping");
        edit(activity, R.id.editValue).setText("milk");
        // Control 1130 ends the edit: the new note is added to the tree and saved, and its id is
        // returned.
        click(activity, 1130);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String id = shadowOf(activity).getResultIntent().getStringExtra("id");
        assertEquals("Shopping", MyNote.findById(root, id).getTitle());
        assertEquals(root, MyNote.findById(root, id).getParent());
        // The value is also checked in the file, so the save reached disk and not only the live
        // tree.
        assertEquals("milk", savedCopy(activity, id).getValue());
    }

    @Test
    public void newChildNoteGoesUnderTheSelectedNote() {
        NoteNavigator.previousNote = note;
        // storedStringC puts the new note under previousNote instead of at the current level.
        EditActivity activity = start(AppUtils.storedStringC);
        edit(activity, R.id.editTitle).setText("Child");
        click(activity, 1130);

        String id = shadowOf(activity).getResultIntent().getStringExtra("id");
        assertEquals(note.getId(), MyNote.findById(root, id).getParent().getId());
        assertNotNull(savedCopy(activity, id));
    }

    @Test
    public void noteEmptiedOfAllTextIsNotSaved() {
        EditActivity activity = editNote(note);
        edit(activity, R.id.editTitle).setText("");
        // An emptied title and a value of a single space together count as blank, so nothing is
        // saved.
        edit(activity, R.id.editValue).setText(" ");
        click(activity, 1130);

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.toast_text_can_not_create_a_blank_note), ShadowToast.getTextOfLatestToast());
        assertEquals("Old title", note.getTitle());
    }

    @Test
    public void editedNoteIsSavedOnBackWithAutoSave() {
        EditActivity activity = editNote(note);
        assertEquals("old text", edit(activity, R.id.editValue).getText().toString());
        edit(activity, R.id.editValue).setText("new text");
        // With the confirmation preference left at its default, leaving with 1030 saves without a
        // dialog.
        click(activity, 1030);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("new text", note.getValue());
        assertEquals("new text", savedCopy(activity, note.getId()).getValue());
    }

    @Test
    public void backWithoutAutoSaveAsksAndNoDropsTheChanges() {
        setPreference("pref_key_edit_save_without_confirmation", false);
        EditActivity activity = editNote(note);
        edit(activity, R.id.editValue).setText("new text");
        click(activity, 1030);

        DialogFragment confirm = dialog(activity, "noteSave");
        assertNotNull(confirm);
        // No finishes the editor with RESULT_CANCELED and leaves the note's text unchanged.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("old text", note.getValue());
    }

    @Test
    public void unchangedNoteLeavesWithoutSaving() {
        EditActivity activity = editNote(note);
        click(activity, 1030);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(note.getId(), shadowOf(activity).getResultIntent().getStringExtra("id"));
        // No database file exists, so leaving an unchanged note wrote nothing.
        assertFalse(new File(activity.getFilesDir(), "MyTreeNotes.mtnt").exists());
    }

    @Test
    public void readModeAndPropertiesPage() {
        EditActivity activity = editNote(note);
        assertEquals(0, page(activity));
        // Control 2010 switches to the read page, 1120 to the properties page, and 1110 back to
        // editing.
        click(activity, 2010);
        assertEquals(1, page(activity));
        assertEquals("old text", ((TextView) activity.findViewById(R.id.textValue)).getText().toString());
        click(activity, 1120);
        assertEquals(2, page(activity));
        click(activity, 1110);
        assertEquals(0, page(activity));

        EditActivity.propertiesShown = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(AppUtils.storedStringA, AppUtils.storedStringD).putExtra("properties", "1");
        // A properties extra of "1" opens the editor straight on the properties page.
        assertEquals(2, page(Robolectric.buildActivity(EditActivity.class, intent).setup().get()));
    }

    // ---- properties ----------------------------------------------------------------------

    @Test
    public void reminderDateAndTime() {
        EditActivity activity = editNote(note);
        click(activity, 1120);
        click(activity, R.id.edit_prop_textview_reminder_date_title);
        assertNotNull(dialog(activity, "ReminderDate"));
        // The date and time callbacks are called directly rather than through the picker widgets.
        activity.onDateChosen(new GregorianCalendar(2027, Calendar.MARCH, 5).getTime());
        // The time row appears once a date has been chosen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_prop_textview_reminder_time_title).getVisibility());

        click(activity, R.id.edit_prop_textview_reminder_time_title);
        assertNotNull(dialog(activity, "ReminderTime"));
        activity.onTimeChosen(9, 5);
        // Hour 9 and minute 5 are shown zero-padded, as 09:05.
        assertEquals("09:05", ((TextView) activity.findViewById(R.id.edit_prop_textview_reminder_time_summary1)).getText().toString());
        click(activity, 1130);

        assertTrue(note.hasReminderDate());
        assertEquals("09:05", note.getTime());
        assertTrue(note.isReminderActive());
    }

    @Test
    public void reminderCheckDaysAndPeriod() {
        note.setReminderDate(new GregorianCalendar(2027, Calendar.MARCH, 5).getTimeInMillis());
        EditActivity activity = editNote(note);
        click(activity, 1120);

        click(activity, R.id.edit_prop_textview_reminder_checkdays_title);
        DialogFragment days = dialog(activity, "ReminderDays");
        ((EditText) findEditText(((AlertDialog) days.getDialog()).getWindow().getDecorView())).setText("3");
        press(days, DialogInterface.BUTTON_POSITIVE);
        assertTrue(((TextView) activity.findViewById(R.id.edit_prop_textview_reminder_checkdays_summary)).getText().toString().contains("3"));

        click(activity, R.id.edit_prop_textview_reminder_period_title);
        // Picks row 1 of the period list. The summary then shows the same entry of
        // listReminderPeriod, and the note stores index 1.
        choose(dialog(activity, "ReminderPeriod"), 1);
        assertEquals(activity.getResources().getStringArray(R.array.listReminderPeriod)[1],
                ((TextView) activity.findViewById(R.id.edit_prop_textview_reminder_period_summary1)).getText().toString());
        click(activity, 1130);

        assertEquals(3, note.getReminderCheckDays());
        assertEquals(1, note.getReminderPeriod());
    }

    /**
     * Searches depth-first, in child order, for the first EditText under view. It returns null
     * when there is none.
     */
    private static View findEditText(View view) {
        if (view instanceof EditText) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void colourPickerResultColoursTheNote() {
        EditActivity activity = editNote(note);
        click(activity, 1120);
        click(activity, R.id.edit_prop_textview_color_note);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorNoteActivity.class.getName(), picker.getComponent().getClassName());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("colorText", "#FF0000").putExtra("colorBackground", "#00FF00"));
        // #FF0000 is applied to the row's text as the fully opaque int 0xFFFF0000.
        assertEquals(0xFFFF0000, ((TextView) activity.findViewById(R.id.edit_prop_textview_color_note)).getCurrentTextColor());
        click(activity, 1130);
        // Colours are stored as text then background.
        assertEquals(Arrays.asList("#FF0000", "#00FF00"), note.getColors());
    }

    @Test
    public void iconPickerResultSetsTheIcon() {
        EditActivity activity = editNote(note);
        click(activity, 1120);
        click(activity, R.id.edit_prop_imageview_image_path);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 205 of the image popup starts IconNoteActivity. The click goes straight to the
        // popup's listener.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(205));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(IconNoteActivity.class.getName(), picker.getComponent().getClassName());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("iconName", "star").putExtra("iconColor", "#0000FF"));
        click(activity, 1130);
        // Icons are stored as name then colour.
        assertEquals(Arrays.asList("star", "#0000FF"), note.getIcons());
    }

    @Test
    public void readOnlyNoteStaysInReadMode() {
        EditActivity activity = editNote(note);
        click(activity, 1120);
        click(activity, R.id.edit_prop_checkbox_ReadOnly);
        // With read-only checked, leaving properties through 1110 lands on the read page instead
        // of the edit page.
        click(activity, 1110);
        assertEquals(1, page(activity));
        click(activity, 1130);
        assertTrue(note.isReadOnly());
    }

    @Test
    public void tagsAndFolderTextToSpeechAreStored() {
        EditActivity activity = editNote(note);
        click(activity, 1120);
        // The text-to-speech checkbox is hidden for a note without children.
        assertEquals(View.GONE, activity.findViewById(R.id.edit_prop_checkbox_TTS).getVisibility());

        MyNote child = new MyNote();
        child.setId(MyNote.generateId());
        note.addChildBottom(child);
        // A new editor, started after a child is added, shows the checkbox.
        activity = editNote(note);
        click(activity, 1120);
        edit(activity, R.id.edit_prop_edittext_tags).setText("home garden");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_prop_checkbox_TTS).getVisibility());
        click(activity, R.id.edit_prop_checkbox_TTS);
        click(activity, 1130);
        assertEquals("home garden", note.getTags());
        assertTrue(note.isTextToSpeech());
    }

    @Test
    public void sharedNoteNeedsAStrongCodeword() {
        EditActivity activity = editNote(note);
        click(activity, 1120);
        click(activity, R.id.edit_prop_checkbox_shared_access);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_prop_edittext_codeword).getVisibility());
        edit(activity, R.id.edit_prop_edittext_codeword).setText("short");
        // A five-letter codeword is refused with a toast naming the codeword, and the note stays
        // unprotected. The 20-character codeword below is accepted.
        click(activity, 1130);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.word_codeword)));
        assertFalse(note.isProtected());

        edit(activity, R.id.edit_prop_edittext_codeword).setText("abcdefghij0123456789");
        click(activity, 1130);
        assertTrue(note.isProtected());
        assertEquals("abcdefghij0123456789", note.getCodeword());
    }

    // ---- checklist ------------------------------------------------------------------------

    @Test
    public void checklistRowsCheckDeleteCheckAllAndClear() throws Exception {
        note.setTextAsList(true);
        // [-] marks an open item and [+] a checked one, one item per line.
        note.setValue("[-]milk\n[+]bread\n[-]eggs");
        EditActivity activity = editNote(note);
        assertEquals(1, page(activity));
        LinearLayout rows = activity.findViewById(R.id.linearTasks);
        // Three items give six child views, two per item. The single item left at the end gives
        // two.
        assertEquals(6, rows.getChildCount());

        ((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
        // Tapping the first view of the first row checks milk, and the change is written back to
        // the note text.
        assertEquals("[+]milk\n[+]bread\n[-]eggs", edit(activity, R.id.editValue).getText().toString());
        overflow(activity, 2024);
        // 2024 drops the checked items. 2021 then checks all items, and 2022 unchecks them all.
        assertEquals("[-]eggs", edit(activity, R.id.editValue).getText().toString());
        overflow(activity, 2021);
        assertEquals("[+]eggs", edit(activity, R.id.editValue).getText().toString());
        overflow(activity, 2022);
        assertEquals("[-]eggs", edit(activity, R.id.editValue).getText().toString());
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void checklistLinesBecomeChildNotes() throws Exception {
        note.setTextAsList(true);
        note.setValue("[-]milk\n[+]bread");
        EditActivity activity = editNote(note);
        overflow(activity, 2025);
        DialogFragment convert = dialog(activity, "TextAsList");
        press(convert, DialogInterface.BUTTON_POSITIVE);

        // The folder is appended as the root's last child and takes the note's title. Each line
        // becomes a child, without its marker.
        MyNote folder = (MyNote) root.getChildren().get((int) root.getChildCount() - 1);
        assertEquals("Old title", folder.getTitle());
        assertEquals(2, folder.getChildCount());
        assertEquals("bread", ((MyNote) folder.getChildren().get(1)).getTitle());
        assertNotNull(savedCopy(activity, folder.getId()));
    }

    @Test
    public void conversionWithoutATitleCreatesNothing() throws Exception {
        note.setTextAsList(true);
        note.setValue("[-]milk");
        EditActivity activity = editNote(note);
        overflow(activity, 2025);
        DialogFragment convert = dialog(activity, "TextAsList");
        ((EditText) convert.getDialog().findViewById(R.id.DCTN_EditText)).setText(" ");
        // A title of a single space is refused with the error toast. No folder is added, so the
        // root still has its one note.
        press(convert, DialogInterface.BUTTON_POSITIVE);

        assertEquals(activity.getString(R.string.word_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, root.getChildCount());
    }

    // ---- text tools -----------------------------------------------------------------------

    private static EditText focusedValue(Activity activity) {
        EditText value = edit(activity, R.id.editValue);
        // Focus plus a cursor at the end make each insertion below append to the old text.
        value.requestFocus();
        value.setSelection(value.length());
        return value;
    }

    @Test
    public void templatesFromTheKeywordsAreInserted() {
        // The root holds the keyword definition. Row 1 of the templates dialog inserts Due
        // followed by the current year.
        root.setKeyword("milk_>_Due <{D0}{yyyy}>");
        EditActivity activity = editNote(note);
        EditText value = focusedValue(activity);
        click(activity, 1080);
        DialogFragment templates = dialog(activity, "keywordSelect");
        choose(templates, 1);
        assertEquals("old textDue " + Calendar.getInstance().get(Calendar.YEAR), value.getText().toString());
    }

    @Test
    public void pasteInsertsTheClipboardText() {
        EditActivity activity = editNote(note);
        EditText value = focusedValue(activity);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", " pasted"));
        click(activity, 1190);
        assertEquals("old text pasted", value.getText().toString());
    }

    @Test
    public void undoAndRedo() {
        EditActivity activity = editNote(note);
        EditText value = focusedValue(activity);
        value.getText().append(" more");
        // 1040 undoes the appended text, and 1060 then redoes it.
        click(activity, 1040);
        assertEquals("old text", value.getText().toString());
        click(activity, 1060);
        assertEquals("old text more", value.getText().toString());
    }

    @Test
    public void findHighlightsTheMatches() {
        note.setValue("one text two text");
        EditActivity activity = editNote(note);
        // 1050 opens the search bar, whose field has id 1180. 1170 runs the search and 1150 clears
        // it.
        click(activity, 1050);
        ((EditText) activity.findViewById(1180)).getText().append("TEXT");
        click(activity, 1170);
        Spanned value = edit(activity, R.id.editValue).getText();
        // TEXT matches both lowercase occurrences of text, so case is ignored. The cursor goes to
        // the first match, at index 4 of "one text two text".
        assertEquals(2, value.getSpans(0, value.length(), BackgroundColorSpan.class).length);
        assertEquals(4, edit(activity, R.id.editValue).getSelectionStart());
        click(activity, 1150);
        assertEquals(0, value.getSpans(0, value.length(), BackgroundColorSpan.class).length);
    }

    @Test
    public void statisticsDialogOpens() throws Exception {
        EditActivity activity = editNote(note);
        overflow(activity, 1070);
        assertNotNull(dialog(activity, "Statistic"));
    }

    @Test
    public void shareSendsTheText() {
        EditActivity activity = editNote(note);
        click(activity, 1090);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("old text", send.getStringExtra(Intent.EXTRA_TEXT));
        // The subject is the fixed prefix "MyTreeNotes: " followed by the title.
        assertEquals("MyTreeNotes: Old title", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void noteLinkOpensTheLinkedNote() {
        MyNote other = new MyNote();
        other.setId(MyNote.generateId());
        other.setTitle("Other");
        root.addChildBottom(other);
        // mtn: followed by a note id becomes a clickable link on the read page.
        note.setValue("see mtn:" + other.getId());
        EditActivity activity = editNote(note);
        click(activity, 2010);
        TextView text = activity.findViewById(R.id.textValue);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);

        assertEquals(other.getId(), shadowOf(activity).getResultIntent().getStringExtra("id"));
        assertEquals("open", shadowOf(activity).getResultIntent().getStringExtra("cmd"));
        // The edited note's id is pushed on the link stack, so the return control can come back to
        // it.
        assertEquals(note.getId(), NoteNavigator.peekUuid());
    }

    @Test
    public void returnButtonGoesBackAlongTheLinks() {
        MyNote other = new MyNote();
        other.setId(MyNote.generateId());
        root.addChildBottom(other);
        // A link stack with one entry, as after following one link.
        NoteNavigator.pushUuid(other.getId());
        EditActivity activity = editNote(note);
        click(activity, 1020);

        assertEquals(other.getId(), shadowOf(activity).getResultIntent().getStringExtra("id"));
        // Returning pops the entry, so the stack is empty afterwards.
        assertFalse(NoteNavigator.hasUuids());
    }

    /**
     * Opens the properties page, then the image popup, and runs the given item through the popup's
     * listener.
     */
    private static void imageMenu(EditActivity activity, int item) {
        click(activity, 1120);
        click(activity, R.id.edit_prop_imageview_image_path);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem menuItem = menu.getMenu().findItem(item);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menuItem);
    }

    @Test
    public void galleryAndCameraAreAskedForAnImage() {
        // The permission, a mounted state and the external directory are all set before the editor
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StoragePaths keeps the external path for a minute; the host's storage must be the same.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.getExternalPath()));
        EditActivity activity = editNote(note);
        // Item 202 starts ACTION_PICK, and item 203 starts ACTION_IMAGE_CAPTURE once a handler for
        // it is registered.
        imageMenu(activity, 202);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        imageMenu(activity, 203);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output is a content Uri under the ru.mitabex.mytreenotes.provider authority, not a
        // file path.
        assertTrue(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString()
                .startsWith("content://ru.mitabex.mytreenotes.provider/"));
    }

    @Test
    public void imagesNeedTheStoragePermission() {
        EditActivity activity = editNote(note);
        imageMenu(activity, 202);
        // Without the storage permission no picker starts, and a toast asks for the permission.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.text_storage_permission_is_needed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceInputInsertsTheChosenText() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new android.content.pm.ActivityInfo();
        recognizer.activityInfo.packageName = "speech.app";
        recognizer.activityInfo.name = "Recognizer";
        // A recognizer is registered, so the speech intent resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        EditActivity activity = editNote(note);
        EditText value = focusedValue(activity);
        click(activity, 1140);
        Intent speech = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());

        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(" hello", " hello", " world"))));
        DialogFragment choice = dialog(activity, "VoiceEnterSelect");
        // Three results with one duplicate give two choices.
        assertEquals(2, ((AlertDialog) choice.getDialog()).getListView().getCount());
        choose(choice, 1);
        // Row 1 is " world", which is appended at the cursor.
        assertEquals("old text world", value.getText().toString());
    }

    @Test
    public void sortedChecklistListsUncheckedItemsFirstByTitle() {
        note.setTextAsList(true);
        note.setFlag13(true);
        // The unchecked items are shown first, by title, so the first row is Banana. Tapping it
        // checks Banana, which leaves pear alone at the top, with the checked apple and Banana
        // after it.
        note.setValue("[+]apple\n[-]pear\n[-]Banana");
        EditActivity activity = editNote(note);
        LinearLayout rows = activity.findViewById(R.id.linearTasks);
        ((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("[-]pear\n[+]apple\n[+]Banana", edit(activity, R.id.editValue).getText().toString());
    }

    @Test
    public void unsavedEditIsRestoredAfterTheEditorIsRecreated() {
        NoteNavigator.previousNote = note;
        EditActivity.propertiesShown = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(AppUtils.storedStringA, AppUtils.storedStringD);
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        edit(controller.get(), R.id.editValue).setText("typed before the crash");
        // The first editor is paused with typed text. The second editor on the same note shows
        // that draft, while the note itself still holds the old text.
        controller.pause();

        EditActivity restored = editNote(note);
        assertEquals("typed before the crash", edit(restored, R.id.editValue).getText().toString());
        assertEquals("old text", note.getValue());
    }

    @Test
    public void speechLanguageIsChosenOnceTheEngineIsReady() {
        // The host's speech engine: installed, default, speaking German.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new android.content.pm.ServiceInfo();
        engine.serviceInfo.packageName = "speech.engine";
        engine.serviceInfo.name = "Engine";
        engine.serviceInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).setPackage("speech.engine"), engine);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.TTS_DEFAULT_SYNTH, "speech.engine");
        // German is made available in the shadow engine, so it can appear in the language list.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        EditActivity activity = editNote(note);
        click(activity, 1120);
        click(activity, R.id.edit_prop_textview_TTS_language);
        assertNull(dialog(activity, "SelectLanguage")); // the first tap only starts the engine

        // Reports the engine as ready; only after this does a tap on the language row open the
        // list.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(activity, R.id.edit_prop_textview_TTS_language);
        DialogFragment languages = dialog(activity, "SelectLanguage");
        ListView list = ((AlertDialog) languages.getDialog()).getListView();
        int german = -1;
        for (int i = 0; i < list.getCount(); i++)
            if (Locale.GERMANY.getDisplayName().equals(list.getItemAtPosition(i))) german = i;
        choose(languages, german);
        assertEquals(Locale.GERMANY.getDisplayName(),
                ((TextView) activity.findViewById(R.id.edit_prop_textview_TTS_language)).getText().toString());
        click(activity, 1130);
        // The language is stored as the language code and the country, joined by a comma.
        assertEquals("de,DE", note.getLngTTS());
        // A failing engine releases the process-wide helper, so no later test finds it ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
    }
}
