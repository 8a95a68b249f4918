/*
 * Turns a block of text into notes. The "TextAsList" argument is split into lines, and pressing OK
 * creates one parent note, titled from the edit box, under the navigator's current note, plus one
 * child for each non-empty line. Lines may start with a three-character marker: two check boxes
 * decide whether "[+]" lines and all other lines are kept, and a third box marks the parent as a
 * task list and lets "[+]" children start completed. The tree is copied before any change and
 * saved afterwards; the copy is discarded on success or restored as the current note if saving
 * fails.
 */
package ru.mitabex.mytreenotes.ui.edit;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class NoteConvertDialog extends DialogFragment {
    private final AppPreferences settings = MainApplication.getDataStore();

    /**
     * Filled by onCreateDialog and read later by the OK handler, so both passes over the text see
     * the same split.
     */
    String[] lines;

    private EditText titleEdit;
    private CheckBox checkedBox;
    private CheckBox uncheckedBox;
    private CheckBox listOfTasksBox;

    /**
     * Each marker is exactly three characters long, and extractMarker and stripMarker depend on
     * that length.
     */
    private final String checkedMarker = "[+]";
    private final String uncheckedMarker = "[-]";
    private final String checkedTaskMarker = "{+}";
    private final String uncheckedTaskMarker = "{-}";

    /**
     * Children are always appended at the bottom, so they keep the order of the source lines.
     */
    private void addChildNote(MyNote parent, String title, boolean completed) {
        MyNote note = new MyNote();
        note.setParent(parent);
        note.setId(MyNote.generateId());
        note.setTitle(title);
        note.updateDate();
        note.updateUrlFlags();
        note.setTaskCompleted(completed);
        parent.addChildBottom(note);
    }

    private MyNote createNote(String title) {
        MyNote newNote = new MyNote();
        MyNote currNote = NoteNavigator.currentNote;
        newNote.setParent(currNote);
        newNote.setId(MyNote.generateId());
        newNote.setTitle(title);
        newNote.updateDate();
        newNote.updateUrlFlags();

        // Maps the placement preference to a case: "TOP" inserts first, "AFTER" inserts after
        // NoteNavigator.previousNote, and any other value appends at the end.
        int pos = -1;
        String newNotePosition = settings.getNewNotePosition();
        switch (newNotePosition) {
            case "TOP":
                pos = 0;
                break;
            case "AFTER":
                pos = 1;
                break;
        }

        switch (pos) {
            case 0:
                currNote.addChildTop(newNote);
                break;
            case 1:
                currNote.addChildAfter(newNote, NoteNavigator.previousNote);
                break;
            default:
                currNote.addChildBottom(newNote);
        }

        return newNote;
    }

    // Returns the three-character marker at the start of a line, or "" if there is none
    private String extractMarker(String text) {
        if (text == null)
            return "";

        String result = "";
        // Only the first three characters are compared, and nothing is trimmed first, so " [+]x"
        // yields "" while "[+]x" yields "[+]".
        if (text.length() > 2) {
            result = text.substring(0, 3);
            if (!result.equals(uncheckedMarker) && !result.equals(checkedMarker)
                    && !result.equals(uncheckedTaskMarker) && !result.equals(checkedTaskMarker))
                result = "";
        }
        return result;
    }

    // Returns the line without its leading marker
    private String stripMarker(String text) {
        if (text == null)
            return "";

        String result = text;
        int len = result.length();
        // A recognised marker is removed only at position 0; callers trim afterwards, so "[+]
        // Milk" becomes "Milk".
        if (len > 2) {
            String marker = result.substring(0, 3);
            if (marker.equals(uncheckedMarker) || marker.equals(checkedMarker)
                    || marker.equals(uncheckedTaskMarker) || marker.equals(checkedTaskMarker))
                result = result.substring(3, len);
        }
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("Title", "");
        String text = getArguments().getString("TextAsList", "");
        // Windows and old Mac line breaks become "\n" before splitting, e.g. "a\r\nb\rc" gives the
        // lines a, b and c; split also drops trailing empty lines.
        text = text.replaceAll("\\r\\n|\\r", "\n");
        lines = text.split("\n");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_convert_to_notes, null);

        titleEdit = v.findViewById(R.id.DCTN_EditText);
        titleEdit.setText(title);
        checkedBox = v.findViewById(R.id.DCTN_CheckBox_Checked);
        uncheckedBox = v.findViewById(R.id.DCTN_CheckBox_Unchecked);

        listOfTasksBox = v.findViewById(R.id.DCTN_CheckBox_Set_ListOfTasks);
        String caption = getResources().getString(R.string.word_set) + " \"";
        caption = caption + getResources().getString(R.string.pref_title_note_list_of_tasks_enabled) + "\"";
        listOfTasksBox.setText(caption);

        builder.setView(v);
        builder.setTitle(getResources().getString(R.string.text_convert_to_notes));
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String title = titleEdit.getText().toString().trim();
                        // Counts lines that still hold text after the marker is removed, so a line
                        // holding only "[+]" and spaces does not count.
                        int notEmptyLineCount = 0;
                        for (int i = 0; i < lines.length; i++) {
                            String currLine = lines[i];
                            String currLineWithoutMarker = stripMarker(currLine).trim();
                            if (!currLineWithoutMarker.isEmpty())
                                notEmptyLineCount++;
                        }

                        // When the title is blank or no line has text, an error toast is shown and
                        // nothing is created.
                        if (notEmptyLineCount == 0 || title.length() == 0) {
                            Context ctx = MainApplication.getAppContext();
                            Toast toast = Toast.makeText(ctx, R.string.word_error, Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }

                        // Keep a copy of the tree to restore it if saving fails
                        MyNote rootCopy = MyNote.copyTree(MainApplication.getCurrentNote(), null);
                        // createNote places the parent according to the new-note position
                        // preference before any child is added.
                        MyNote parent = createNote(title);
                        if (parent == null) {
                            MyNote.deleteNoteAndChildren(rootCopy);
                            return;
                        }

                        if (listOfTasksBox.isChecked())
                            parent.setFolderListOfTasks(true);

                        int createdNoteCount = 0;
                        for (int i = 0; i < lines.length; i++) {
                            String currLine = lines[i];
                            String currLineWithoutMarker = stripMarker(currLine).trim();
                            if (currLineWithoutMarker.isEmpty())
                                continue;

                            // Only "[+]" takes the first branch; "[-]", "{+}", "{-}" and unmarked
                            // lines all go to the second and depend on the unchecked box. Example:
                            // with all three boxes ticked, "[+]Buy milk" becomes a completed child
                            // "Buy milk" and "{+}Call" becomes an uncompleted child "Call".
                            String marker = extractMarker(currLine);
                            if (marker.equals(checkedMarker)) {
                                if (!checkedBox.isChecked())
                                    continue;
                                addChildNote(parent, currLineWithoutMarker, listOfTasksBox.isChecked());
                                createdNoteCount++;
                            } else {
                                if (!uncheckedBox.isChecked())
                                    continue;
                                addChildNote(parent, currLineWithoutMarker, false);
                                createdNoteCount++;
                            }
                        }

                        // The count toast appears before saving, so it reports the created notes
                        // even when the save then fails.
                        Context ctx = MainApplication.getAppContext();
                        String toastMsg = getResources().getString(R.string.text_created_notes);
                        toastMsg = toastMsg + ": " + String.valueOf(createdNoteCount);
                        Toast toast = Toast.makeText(ctx, toastMsg, Toast.LENGTH_LONG);
                        toast.show();

                        // On success the saved tree stands and the copy is deleted. On failure the
                        // copy, made before the new notes were added, becomes the current note and
                        // an error toast follows.
                        if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote()))
                            MyNote.deleteNoteAndChildren(rootCopy);
                        else {
                            MainApplication.setCurrentNote(rootCopy);
                            ctx = MainApplication.getAppContext();
                            toast = Toast.makeText(ctx, R.string.text_save_error, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        dialog.dismiss();
                    }
                }
        );
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }
        );
        return builder.create();
    }
}
