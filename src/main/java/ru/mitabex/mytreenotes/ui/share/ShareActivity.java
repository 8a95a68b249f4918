/*
 * Builds a plain-text export of notes and sends it through the system share chooser. The text
 * comes from the note in NoteNavigator.previousNote or, when NoteNavigator.checkedIds is
 * non-empty, from the checked notes. It is formatted by checkbox options for title, value, levels
 * with indent, numbering and path, through buildNoteText, buildNoteLine, wrapLines and makeIndent.
 * Option changes set previewDirty rather than rebuilding, and the text is rebuilt on create and
 * when the preview tab is entered, after which the user may edit it or insert keywords. Keywords
 * are gathered up the parent chain and offered in KeywordSelectFragment, and date and time
 * templates go through DateFragment or TimeFragment, which call back into insertAtCursor. Options
 * persist in the share_settings preferences, loaded in onCreate and saved in onPause.
 */
package ru.mitabex.mytreenotes.ui.share;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Calendar;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.date.DateTemplate;
import ru.mitabex.mytreenotes.ui.dialog.StatisticsDialogFragment;

public class ShareActivity extends AppCompatActivity {
    /**
     * App settings from MainApplication, read for the theme, the toolbar layout, the preview font
     * size and whether the parent-folder strip is shown.
     */
    private final AppPreferences settings = MainApplication.getDataStore();

    // region Data
    private CheckBox titleCheck;
    private EditText titleEdit;
    private CheckBox valueCheck;
    private EditText valueEdit;
    private CheckBox levelsCheck;
    private CheckBox offsetCheck;
    private EditText offsetEdit;
    private CheckBox numerationCheck;
    private EditText numerationEdit;
    private CheckBox disableFirstNumerationCheck;
    private CheckBox pathCheck;
    private EditText previewEdit;
    private ScrollToolbar toolbar;
    /**
     * True when notes were checked before this screen opened. It is set once in onCreate and makes
     * updatePreview export the checked notes instead of previousNote.
     */
    private boolean hasSelection;
    /**
     * Current indentation prefix. buildNoteText writes it just before each buildNoteLine call, and
     * buildNoteLine reads it for every line break, so the assignment must stay ahead of the call.
     */
    private String indent = "";
    /**
     * Set by every option listener and cleared after a rebuild. updatePreview does nothing while
     * it is false, so manual edits to the preview survive until an option changes.
     */
    private boolean previewDirty = false;
    /**
     * Notes already written in the current rebuild. It is cleared at the start of updatePreview,
     * and buildMultiNotePreview skips any root already in it.
     */
    private final ArrayList<MyNote> processedNotes = new ArrayList<>();

    private HorizontalScrollView parentFolderScroll;
    /**
     * Toolbar item ids. They are final and initialised with constants, so they can serve as case
     * labels in the listener switch.
     */
    private final int itemClose = 100, itemNotes = 110, itemStatistic = 120, itemShare = 130, itemKeywords = 140;
    /**
     * Defaults to a line feed, and onCreate replaces it with the system line separator. wrapLines
     * compares it one character at a time.
     */
    private String lineSeparator = "\n";
    // endregion

    private final ScrollToolbar.OnMenuItemClickListener toolbarItemListener = new ScrollToolbar.OnMenuItemClickListener() {
        // Dispatches toolbar taps by item id, returning true for the four handled ids and false
        // for any other.
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case itemClose:
                    onBackPressed();
                    return true;

                case itemKeywords:
                    // Keywords come from previousNote or, if that is null, from currentNote,
                    // walking up through its parents.
                    MyNote noteForKeywords = NoteNavigator.previousNote != null ? NoteNavigator.previousNote : NoteNavigator.currentNote;
                    String[] keywords = collectKeywords(noteForKeywords);
                    if (keywords != null && keywords.length > 0) {
                        // collectKeywords returns null only for a null note and an empty array
                        // when nothing is found, and both cases end in the toast.
                        KeywordSelectFragment.newInstance(keywords).show(getFragmentManager(), "keywordSelect");
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
                    }
                    return true;

                case itemStatistic:
                    StatisticsDialogFragment myStatisticsDialogFragment = new StatisticsDialogFragment();
                    // Statistics are computed from the preview text as it stands, including manual
                    // edits, not from a fresh build.
                    myStatisticsDialogFragment.setData(previewEdit.getText().toString());
                    myStatisticsDialogFragment.show(getFragmentManager(), "Statistic");
                    return true;

                case itemShare:
                    // Sends first, then empties NoteNavigator.checkedIds so the selection does not
                    // carry into the next share, then closes the screen.
                    shareText();
                    NoteNavigator.checkedIds.clear();
                    finish();
                    return true;
            }

            return false;
        }
    };

    /**
     * Rebuilds the preview only after an option changed. In onCreate, loadPreferences calls
     * setText on the edits, and their watchers set previewDirty, which is what lets the first
     * build run.
     */
    private void updatePreview() {
        if (!previewDirty) return;

        // Must be emptied before each build, or roots written by an earlier build would be skipped
        // as already processed.
        processedNotes.clear();

        String previewString;
        if (hasSelection) {
            previewString = buildMultiNotePreview();
        } else {
            // Single-note export uses previousNote as the root and its own level as the base, so
            // its line gets no indent and, with numbering on, the number 1.
            previewString = buildNoteText(NoteNavigator.previousNote, true, NoteNavigator.previousNote.getLevel(), 0, "");
        }

        previewEdit.setText(previewString);
        previewDirty = false;
    }

    /**
     * Builds text for the checked notes in two passes. The first keeps only notes with no ancestor
     * already kept, and the second drops any kept note that has an ancestor among the kept ones.
     * Example: checking A, a child of A, then B gives roots A and B, numbered 1 and 2. The child
     * appears only inside A's subtree, and only when levels are on.
     */
    private String buildMultiNotePreview() {
        StringBuilder preview = new StringBuilder();
        ArrayList<MyNote> rootNotes = new ArrayList<>();
        // A note is rejected here only if an ancestor was kept earlier. When a descendant is
        // listed before its ancestor, both are kept and the second loop removes the descendant.
        for (String checkedId : NoteNavigator.checkedIds) {
            // Ids are resolved against the tree returned by MainApplication.getCurrentNote().
            MyNote note = MyNote.findById(MainApplication.getCurrentNote(), checkedId);
            if (!hasAncestorIn(note, rootNotes)) {
                rootNotes.add(note);
            }
        }

        int rootIndex = 0;
        for (MyNote note : rootNotes) {
            // Skips any selected note that another root writes as part of its subtree.
            // rootIndex advances only for written roots, so top-level numbers stay consecutive.
            if (processedNotes.contains(note) || hasAncestorIn(note, rootNotes)) continue;
            // Each root is its own indentation base, so every root starts flush left whatever its
            // depth in the tree.
            preview.append(buildNoteText(note, true, note.getLevel(), rootIndex, ""));
            rootIndex += 1;
        }
        return preview.toString();
    }

    /**
     * Sends the preview edit's current text through the chooser. It does not call updatePreview,
     * so option changes made since the preview tab was last entered are not in the sent text.
     */
    private void shareText() {
        Intent sendIntent = new Intent();
        indent = "";

        // The subject is previousNote's short title, or empty when previousNote is null.
        String subject = NoteNavigator.previousNote != null ? NoteNavigator.previousNote.getShortTitle() : "";

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, previewEdit.getText().toString());
        sendIntent.putExtra("android.intent.extra.INSTALLER_PACKAGE_NAME", getBaseContext().getPackageName());
        sendIntent.setType("text/plain");

        // Any exception from starting the chooser is reported with a toast instead of ending the
        // screen.
        try {
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.dialog_title_share_text_to)));
        } catch (Exception e) {
            Toast.makeText(this, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gathers keywords from the note and each of its parents, nearest first. Each keyword field is
     * split on _>_, blank parts are skipped and an exact duplicate is kept once. Example: a note
     * with a_>_b under a parent with b_>_c gives a, b, c.
     */
    private String[] collectKeywords(MyNote note) {
        if (note == null) return null;

        ArrayList<String> keywordsArray = new ArrayList<>();
        MyNote currentNote = note;

        while (currentNote != null) {
            if (currentNote.getKeyword().trim().length() != 0) {
                String[] keywords = currentNote.getKeyword().split("_>_");
                for (String keyword : keywords) {
                    if (keyword.trim().length() > 0 && !keywordsArray.contains(keyword)) {
                        keywordsArray.add(keyword);
                    }
                }
            }
            currentNote = currentNote.getParent();
        }

        // Copies into an array for the fragment arguments. An empty list gives an empty array, not
        // null.
        String[] result = new String[keywordsArray.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = keywordsArray.get(i);
        }
        return result;
    }

    /**
     * Recursively writes a note and, when levels are on, its descendants. previousNoteLevel is the
     * base level and is passed down unchanged, so each indent reflects depth below the base.
     * noteNumber is the 0-based position for the root's number, and numeration is the parent's
     * prefix. Example with numbering on and the first number kept: root 1, children 1.1 and 1.2,
     * grandchild 1.1.1.
     */
    private String buildNoteText(MyNote rootNote, boolean includeRoot, int previousNoteLevel, int noteNumber, String numeration) {
        StringBuilder sourceText = new StringBuilder();
        String noteText = "";
        if (includeRoot) {
            indent = "";

            if (!processedNotes.contains(rootNote)) {
                processedNotes.add(rootNote);
            }

            int noteLevel = rootNote.getLevel();
            // the root's numbering also becomes the prefix for its children
            if (numerationCheck.isChecked() && !disableFirstNumerationCheck.isChecked()) {
                // noteNumber is 0-based, so the first root prints 1. With numbering off or the
                // first number disabled, the prefix is empty and the children restart at 1, 2, 3.
                int currentNumber = noteNumber + 1;
                numeration = numeration.length() > 0 ? numeration + "." + String.valueOf(currentNumber) :
                        currentNumber > 0 ? String.valueOf(currentNumber) : "";
                if (currentNumber <= 0) {
                    numeration = "";
                }
            } else {
                numeration = "";
            }
            // The top-level call passes the root's own level as the base, so levelDiff is 0 and
            // the root line has no indent.
            int levelDiff = noteLevel - previousNoteLevel;
            indent = makeIndent(levelDiff);
            noteText = buildNoteLine(rootNote, numeration);
        }

        String childText;
        // Children are written only with levels on; otherwise only the root line appears.
        if (levelsCheck.isChecked()) {
            // Recursive calls pass 0 here too, so every child list counts from 1.
            int childNumber = noteNumber;
            if (includeRoot) childNumber = 0;

            MyNote childNote;
            ArrayList<MyNote> children = rootNote.getChildren();
            for (MyNote note : children) {
                childNote = note;
                if (!processedNotes.contains(childNote)) {
                    processedNotes.add(childNote);
                }

                int noteLevel = childNote.getLevel();
                // Measured from the fixed base, not from the parent. With base 2 and an offset of
                // two spaces, a level 4 grandchild gets four spaces.
                int levelDiff = noteLevel - previousNoteLevel;

                String noteNumeration;
                if (numerationCheck.isChecked()) {
                    childNumber += 1;
                    // Children are numbered whenever numbering is on, even when the disable-first
                    // option suppresses the root's own number.
                    noteNumeration = numeration.length() > 0 ? numeration + "." + String.valueOf(childNumber) :
                            childNumber > 0 ? String.valueOf(childNumber) : "";
                } else {
                    noteNumeration = "";
                }

                indent = makeIndent(levelDiff);
                childText = buildNoteLine(childNote, noteNumeration);
                sourceText.append(childText);
                // levelsCheck is always on inside this block, so the recursion happens only when
                // the child produced text. A child with neither title nor value text hides its
                // whole subtree.
                if (!(!levelsCheck.isChecked() || childText.length() <= 0)) {
                    // includeRoot false keeps the child's line from being written twice, since it
                    // was appended just above. Its number becomes the prefix for the
                    // grandchildren.
                    String subtree = buildNoteText(childNote, false, previousNoteLevel, 0, noteNumeration);
                    if (subtree.length() > 0) {
                        sourceText.append(subtree);
                    }
                }
            }
        }
        // Root line first, then all descendant text in tree order.
        return noteText + sourceText.toString();
    }

    /**
     * Turns each one-character mark into lineSeparator and puts replacementKey, the indent, before
     * the next non-mark character, so wrapped lines keep the note's indent. A mark longer than one
     * character never matches. Example: ↲------↲ with a two-space indent gives a line break, two
     * spaces, six dashes and a line break; a trailing mark gets no indent after it.
     */
    private String wrapLines(String sourceText, String sourceMark, String replacementKey) {
        StringBuilder wrappedText = new StringBuilder();
        boolean replace = false;
        for (int sourceIndex = 0; sourceIndex < sourceText.length(); sourceIndex++) {
            String symbol = sourceText.substring(sourceIndex, sourceIndex + 1);
            if (symbol.equals(sourceMark)) {
                wrappedText.append(lineSeparator);
                replace = true;
            } else {
                if (replace) {
                    wrappedText.append(replacementKey);
                    replace = false;
                }
                wrappedText.append(symbol);
            }
        }
        return wrappedText.toString();
    }

    /**
     * Formats one note from the current indent field. It returns an empty string when neither
     * title nor value has text, which buildNoteText treats as the signal not to descend. Example:
     * no indent, number 1, suffix ") ", title Plan and title separator ↲------↲ give "1) Plan", a
     * line break, six dashes and a line break.
     */
    private String buildNoteLine(MyNote note, String numeration) {
        String line = "";
        String title = "";
        String value = "";
        String path = "";
        boolean numerationAdded = false;
        boolean pathAdded = false;

        // The path is flattened to one line, with breaks turned into spaces and runs of spaces
        // collapsed. A line break and the indent follow it, so the text after it starts on the
        // next line at the same indent.
        if (pathCheck.isChecked()) {
            path = note.getPath();
            if (!path.isEmpty()) {
                path = path.replaceAll("\\r\\n|\\r|\\n", " ");
                path = path.replaceAll(" +", " ").trim();
                path += lineSeparator + indent;
            }
        }

        // The full title is used only when the value is also shown; on its own, the short title is
        // used.
        if (titleCheck.isChecked()) {
            if (valueCheck.isChecked()) {
                title = note.getTitle();
            } else {
                title = note.getShortTitle();
            }
        }

        // Without the title, getValueOrTitle supplies the text.
        if (valueCheck.isChecked()) {
            if (titleCheck.isChecked()) {
                value = note.getValue();
            } else {
                value = note.getValueOrTitle();
            }
        }

        // Line breaks inside the title are re-indented, and ↲ marks in the user's separator become
        // real line breaks.
        if (title.length() > 0) {
            String titleLineSeparator = titleEdit.getText().toString();
            title = wrapLines(title, lineSeparator, indent);
            titleLineSeparator = wrapLines(titleLineSeparator, "↲", indent);

            line += indent;
            // Number and path go before the title, and the two flags stop the value section from
            // repeating them.
            if (numeration.length() > 0) {
                line += numeration + numerationEdit.getText().toString();
                numerationAdded = true;
            }

            if (path.length() > 0) {
                line += path;
                pathAdded = true;
            }

            line += title + titleLineSeparator;
        }

        if (value.length() > 0) {
            String valueLineSeparator = valueEdit.getText().toString();
            value = wrapLines(value, lineSeparator, indent);
            valueLineSeparator = wrapLines(valueLineSeparator, "↲", indent);

            // When the title section was written, the value starts after its separator with only
            // the indent; otherwise the value carries the number and path itself.
            line += indent;
            if (!numerationAdded && numeration.length() > 0) {
                line += numeration + numerationEdit.getText().toString();
            }
            if (!pathAdded && path.length() > 0) {
                line += path;
            }

            line += value + valueLineSeparator;

        }

        return line;
    }

    /**
     * Inserts text after the preview's selection end and moves the cursor past it, ignoring null
     * or blank text. Example: abcd with the cursor at 2 and insert X gives abXcd with the cursor
     * at 3.
     */
    private void insertAtCursor(String insertText) {
        if (insertText == null) return;
        if (insertText.trim().length() == 0) return;

        int position = previewEdit.getSelectionEnd();
        String text = previewEdit.getText().toString();
        String leftBox = text.substring(0, position);
        String rightBox = text.substring(position, text.length());

        text = leftBox + insertText + rightBox;
        previewEdit.setText(text);
        int newPosition = position + insertText.length();
        previewEdit.setSelection(newPosition);
    }


    /**
     * Empty or null keywords are ignored. The picker branches return early, and insertion then
     * happens in the fragment callback with the full keyword string as the template. A keyword
     * matching none of the checked prefixes is inserted unchanged.
     */
    private void handleKeyword(String s) {
        if (s == null) return;
        if (s.length() == 0) return;

        // 1. Получаем шаблон
        String template = DateTemplate.extractTemplate(s);

        // 2. Получаем тип шаблона
        String beginPrefix = DateTemplate.templatePrefix(template);

        if (!beginPrefix.equals(DateTemplate.TEMPLATE_PREFIXES[0])) {
            // 3. Если тип значения не [NOW], то проверяем, дата ли это.
            if (beginPrefix.equals(DateTemplate.TEMPLATE_PREFIXES[1])) {
                DialogFragment dateFragment = DateFragment.newInstance(s);
                dateFragment.show(getFragmentManager(), "KeywordDate");
                return;
            }
            // 4. Если тип значения не [DATE], то проверяем, время ли это.
            if (beginPrefix.equals(DateTemplate.TEMPLATE_PREFIXES[2])) {
                DialogFragment timeFragment = TimeFragment.newInstance(s);
                timeFragment.show(getFragmentManager(), "KeywordDate");
                return;
            }
        } else {
            // Filled with the current time using mode 1, the same mode the pickers use; only the
            // keyword list labels use mode 2.
            s = DateTemplate.applyTemplate(s, 1, Calendar.getInstance().getTime());
        }

        insertAtCursor(s);
    }

    /**
     * Walks up from the note's parent, so the note itself is never tested. It returns true as soon
     * as an ancestor is in the list, and false for a null note or once the top is reached.
     * Membership uses ArrayList.contains, so MyNote equality decides.
     */
    private boolean hasAncestorIn(MyNote note, ArrayList<MyNote> noteList) {
        Boolean result = false;
        if (note != null) {
            MyNote parentNote;
            do {
                parentNote = note.getParent();
                if (parentNote != null) {
                    if (noteList.contains(parentNote)) {
                        return true;
                    } else {
                        note = parentNote;
                    }
                } else {
                    break;
                }
            } while (true);
        }
        return result;
    }

    /**
     * Repeats the offset text levelDiff times when the offset option is on and its text is
     * non-empty. A difference of zero or less gives an empty indent. Example: a two-space offset
     * and levelDiff 3 give six spaces.
     */
    private String makeIndent(int levelDiff) {
        StringBuilder result = new StringBuilder();

        if (offsetCheck.isChecked() && offsetEdit.getText().toString().length() > 0) {
            for (int j = 0; j < levelDiff; j++) {
                result.append(offsetEdit.getText().toString());
            }
        }
        return result.toString();
    }

    /**
     * Shows or hides the fields tied to a checkbox. The value -1 refreshes every group and is used
     * after loadPreferences, because setChecked fires listeners only when the state changes. In
     * that case the offset block runs last, so the offset check alone decides offsetEdit.
     */
    private void updateFieldVisibility(int id) {
        switch (id) {
            case -1:
                if (titleCheck.isChecked()) {
                    titleEdit.setVisibility(View.VISIBLE);
                } else {
                    titleEdit.setVisibility(View.GONE);
                }
                if (valueCheck.isChecked()) {
                    valueEdit.setVisibility(View.VISIBLE);
                } else {
                    valueEdit.setVisibility(View.GONE);
                }
                if (numerationCheck.isChecked()) {
                    numerationEdit.setVisibility(View.VISIBLE);
                    disableFirstNumerationCheck.setVisibility(View.VISIBLE);
                } else {
                    numerationEdit.setVisibility(View.GONE);
                    disableFirstNumerationCheck.setVisibility(View.GONE);
                }
                if (levelsCheck.isChecked()) {
                    offsetCheck.setVisibility(View.VISIBLE);
                    offsetEdit.setVisibility(View.VISIBLE);
                } else {
                    offsetCheck.setVisibility(View.GONE);
                    offsetEdit.setVisibility(View.GONE);
                }
                if (offsetCheck.isChecked()) {
                    offsetEdit.setVisibility(View.VISIBLE);
                } else {
                    offsetEdit.setVisibility(View.GONE);
                }
                break;

            case R.id.dialogShare_cbTitle:
                if (titleCheck.isChecked()) {
                    titleEdit.setVisibility(View.VISIBLE);
                } else {
                    titleEdit.setVisibility(View.GONE);
                }
                break;

            case R.id.dialogShare_cbValue:
                if (valueCheck.isChecked()) {
                    valueEdit.setVisibility(View.VISIBLE);
                } else {
                    valueEdit.setVisibility(View.GONE);
                }
                break;

            case R.id.dialogShare_cbNumeration:
                if (numerationCheck.isChecked()) {
                    numerationEdit.setVisibility(View.VISIBLE);
                    disableFirstNumerationCheck.setVisibility(View.VISIBLE);
                } else {
                    numerationEdit.setVisibility(View.GONE);
                    disableFirstNumerationCheck.setVisibility(View.GONE);
                }
                break;

            case R.id.dialogShare_cbLevels:
                if (levelsCheck.isChecked()) {
                    offsetCheck.setVisibility(View.VISIBLE);
                    offsetEdit.setVisibility(View.VISIBLE);
                } else {
                    offsetCheck.setVisibility(View.GONE);
                    offsetEdit.setVisibility(View.GONE);
                }
                break;

            case R.id.dialogShare_cbOffset:
                if (offsetCheck.isChecked()) {
                    offsetEdit.setVisibility(View.VISIBLE);
                } else {
                    offsetEdit.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Writes every option to share_settings in private mode. If any read fails, clear() makes
     * apply drop every stored key except those already put in this editor, so loadPreferences
     * falls back to its defaults for the rest. apply writes asynchronously.
     */
    private void savePreferences() {
        SharedPreferences sp = getBaseContext().getSharedPreferences("share_settings", 0);
        SharedPreferences.Editor ed = sp.edit();

        try {
            ed.putBoolean("key_cb_title", titleCheck.isChecked());
            ed.putString("key_et_title", titleEdit.getText().toString());
            ed.putBoolean("key_cb_value", valueCheck.isChecked());
            ed.putString("key_et_value", valueEdit.getText().toString());
            ed.putBoolean("key_cb_levels", levelsCheck.isChecked());
            ed.putBoolean("key_cb_offset", offsetCheck.isChecked());
            ed.putString("key_et_offset", offsetEdit.getText().toString());
            ed.putBoolean("key_cb_numeration", numerationCheck.isChecked());
            ed.putString("key_et_numeration", numerationEdit.getText().toString());
            ed.putBoolean("key_cb_disable_first_numeration", disableFirstNumerationCheck.isChecked());
            ed.putBoolean("key_cb_path", pathCheck.isChecked());
        } catch (Exception ignored) {
            ed.clear();
        }
        ed.apply();
    }

    /**
     * Keys must match savePreferences. Defaults are title and value on with separators ↲------↲
     * and ↲======↲; levels, offset, numbering and path off; a two-space offset; a ") " number
     * suffix; and the first number disabled. It must run after the views are found and the
     * listeners attached, since those listeners mark the preview dirty.
     */
    private void loadPreferences() {
        SharedPreferences sp = getBaseContext().getSharedPreferences("share_settings", 0);

        titleCheck.setChecked(sp.getBoolean("key_cb_title", true));
        titleEdit.setText(sp.getString("key_et_title", "↲------↲"));
        valueCheck.setChecked(sp.getBoolean("key_cb_value", true));
        valueEdit.setText(sp.getString("key_et_value", "↲======↲"));
        levelsCheck.setChecked(sp.getBoolean("key_cb_levels", false));
        offsetCheck.setChecked(sp.getBoolean("key_cb_offset", false));
        offsetEdit.setText(sp.getString("key_et_offset", "  "));
        numerationCheck.setChecked(sp.getBoolean("key_cb_numeration", false));
        numerationEdit.setText(sp.getString("key_et_numeration", ") "));
        disableFirstNumerationCheck.setChecked(sp.getBoolean("key_cb_disable_first_numeration", true));
        pathCheck.setChecked(sp.getBoolean("key_cb_path", false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);

        setContentView(R.layout.activity_share);

        // If the system gives no line separator, the line feed default stays.
        if (System.getProperty("line.separator") != null) {
            lineSeparator = System.getProperty("line.separator");
        }

        toolbar = new ScrollToolbar(this);
        toolbar.setLargeIcon(settings.isToolbarBigIcon());
        toolbar.setButtonGlowId(itemShare);
        toolbar.setOnMenuItemClickListener(toolbarItemListener);

        toolbar.addButton(itemClose, R.drawable.icon_arrow_left, R.string.word_close, 0);
        toolbar.addLabel(itemNotes, "", 1);

        toolbar.appendButton(itemKeywords, R.drawable.icon_keywords, R.string.word_keywords);
        toolbar.appendButton(itemStatistic, R.drawable.icon_chart_line, R.string.text_statistic);
        toolbar.appendButton(itemShare, R.drawable.icon_check, R.string.word_share);

        LinearLayout linearLayoutMain = (LinearLayout) findViewById(R.id.LinearLayoutMain);
        toolbar.attachTo(this, linearLayoutMain, settings.isToolbarPosition());

        // The selection count comes from the global NoteNavigator state and is fixed for the life
        // of the screen. The label shows the count or stays blank.
        if (NoteNavigator.checkedIds.size() > 0) {
            hasSelection = true;
            toolbar.setLabelText(itemNotes, String.valueOf(NoteNavigator.checkedIds.size()));
        } else {
            hasSelection = false;
            toolbar.setLabelText(itemNotes, "");
        }

        titleCheck = (CheckBox) findViewById(R.id.dialogShare_cbTitle);
        titleEdit = (EditText) findViewById(R.id.dialogShare_etTitle);
        valueCheck = (CheckBox) findViewById(R.id.dialogShare_cbValue);
        valueEdit = (EditText) findViewById(R.id.dialogShare_etValue);
        levelsCheck = (CheckBox) findViewById(R.id.dialogShare_cbLevels);
        offsetCheck = (CheckBox) findViewById(R.id.dialogShare_cbOffset);
        offsetEdit = (EditText) findViewById(R.id.dialogShare_etOffset);
        numerationCheck = (CheckBox) findViewById(R.id.dialogShare_cbNumeration);
        numerationEdit = (EditText) findViewById(R.id.dialogShare_etNumeration);
        disableFirstNumerationCheck = (CheckBox) findViewById(R.id.dialogShare_cbDisableFirstNumeration);
        pathCheck = (CheckBox) findViewById(R.id.dialogShare_cbPath);
        previewEdit = (EditText) findViewById(R.id.dialogShare_etPreview);

        titleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateFieldVisibility(buttonView.getId());
                previewDirty = true;
            }
        });

        valueCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateFieldVisibility(buttonView.getId());
                previewDirty = true;
            }
        });

        numerationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateFieldVisibility(buttonView.getId());
                previewDirty = true;
            }
        });

        levelsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateFieldVisibility(buttonView.getId());
                previewDirty = true;
            }
        });

        offsetCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateFieldVisibility(buttonView.getId());
                previewDirty = true;
            }
        });

        disableFirstNumerationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                previewDirty = true;
            }
        });

        pathCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                previewDirty = true;
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String text = titleEdit.getText().toString();
                int cursorPosition = titleEdit.getSelectionStart();
                // Typed line breaks become ↲ so the separator stays on one line. setText runs this
                // watcher again, but the second pass finds no line feed and stops. The saved
                // cursor position stays valid because each replacement keeps the length.
                if (text.contains("\n")) {
                    text = text.replace("\n", "↲");
                    titleEdit.setText(text);
                    titleEdit.setSelection(cursorPosition);
                }
                previewDirty = true;
            }
        });

        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Same line-break handling as the title separator field.
                String text = valueEdit.getText().toString();
                int cursorPosition = valueEdit.getSelectionStart();
                if (text.contains("\n")) {
                    text = text.replace("\n", "↲");
                    valueEdit.setText(text);
                    valueEdit.setSelection(cursorPosition);
                }
                previewDirty = true;
            }
        });


        numerationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                previewDirty = true;
            }
        });


        offsetEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    // The checkbox label gains the offset length; for example, two spaces add "
                    // (2)".
                    offsetCheck.setText(getResources().getText(R.string.dialog_share_offset).toString() + " (" + s.length() + ")");
                } else {
                    offsetCheck.setText(getResources().getText(R.string.dialog_share_offset).toString());
                }
                previewDirty = true;
            }
        });

        TabHost tabHost = (TabHost) findViewById(R.id.act_share_tabHost);
        tabHost.setup();

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Only entering the preview tab rebuilds the preview, and only if it is dirty; the
                // keyboard is hidden there.
                if (tabId.equals("act_share_tab1")) {
                    updatePreview();
                    AppUtils.setKeyboardVisible(previewEdit, false);
                }
            }
        });

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("act_share_tab1");
        tabSpec.setContent(R.id.act_share_tab1);
        tabSpec.setIndicator(getResources().getText(R.string.word_preview));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("act_share_tab2");
        tabSpec.setContent(R.id.act_share_tab2);
        tabSpec.setIndicator(getResources().getText(R.string.pref_title_note_option_settings));
        tabHost.addTab(tabSpec);

        // Both tab indicators are forced to 48 dp high.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tabHost.getTabWidget().getChildAt(0).getLayoutParams();
        params1.height = AppUtils.dpToPx(48);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tabHost.getTabWidget().getChildAt(1).getLayoutParams();
        params2.height = AppUtils.dpToPx(48);

        loadPreferences();
        updateFieldVisibility(-1);
        updatePreview();

        previewEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getEditingFontSize());

        parentFolderScroll = (HorizontalScrollView) findViewById(R.id.share_Scroll_parent_folder);
        final View parentFolderSeparator = findViewById(R.id.share_View_parent_folder_separator);
        final TextView parentFolderTextView = (TextView) findViewById(R.id.share_textview_parent_folder);

        // The parent-folder strip needs both navigator notes and the setting; otherwise all three
        // of its views are hidden.
        boolean wrongMode = NoteNavigator.previousNote == null || NoteNavigator.currentNote == null;
        if (!settings.isShowParentFolders() || wrongMode) {
            parentFolderScroll.setVisibility(View.GONE);
            parentFolderTextView.setVisibility(View.GONE);
            parentFolderSeparator.setVisibility(View.GONE);

        } else {
            String pathString = NoteNavigator.previousNote.getPath();
            if (!pathString.isEmpty()) {
                pathString = pathString.replaceAll("\\r\\n|\\r|\\n", " ");
                pathString = pathString.replaceAll(" +", " ").trim();
                parentFolderTextView.setText(pathString);
                // The scroll runs after layout, when the text width is known, so the end of the
                // path is in view.
                parentFolderScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        parentFolderScroll.scrollTo(parentFolderScroll.getChildAt(0).getWidth(), 0);
                    }
                });
            } else {
                parentFolderScroll.setVisibility(View.GONE);
                parentFolderTextView.setVisibility(View.GONE);
                parentFolderSeparator.setVisibility(View.GONE);
            }
        }

        // The keyboard stays hidden when the screen opens, even though the preview is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onPause() {
        // Saved on every pause, so the options persist however the screen is left.
        savePreferences();
        super.onPause();
    }

    /**
     * Date picker for keyword templates. The template argument is the full keyword string, and the
     * chosen date at midnight is applied to it with mode 1. The result is inserted into the
     * hosting ShareActivity, which must show this fragment because of the cast.
     */
    public static class DateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        final Calendar calendar = Calendar.getInstance();
        String template = "";

        public static DateFragment newInstance(String template) {
            DateFragment d = new DateFragment();
            Bundle args = new Bundle();
            args.putString("template", template);
            d.setArguments(args);
            return d;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            template = getArguments().getString("template");

            // The picker starts on the date when the fragment was created.
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DATE);

            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, y, m, d);
            dpd.getDatePicker().setCalendarViewShown(false);

            return dpd;
        }

        public void onDateSet(DatePicker view, int y, int m, int d) {
            // Hours, minutes and seconds are zeroed; the milliseconds from creation remain.
            calendar.set(y, m, d, 0, 0, 0);
            ((ShareActivity) getActivity()).insertAtCursor(
                    DateTemplate.applyTemplate(template, 1, calendar.getTime()));
        }
    }

    /**
     * Time picker counterpart. It keeps the creation date, sets hour and minute, and inserts the
     * filled template into ShareActivity. The 24-hour display follows the device setting.
     */
    public static class TimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        final Calendar calendar = Calendar.getInstance();
        String template = "";

        public static TimeFragment newInstance(String template) {
            TimeFragment t = new TimeFragment();
            Bundle args = new Bundle();
            args.putString("template", template);
            t.setArguments(args);
            return t;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            template = getArguments().getString("template");
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            TimePickerDialog tpd = new TimePickerDialog(getActivity(), this, h, m,
                    DateFormat.is24HourFormat(getActivity()));
            tpd.setTitle(R.string.text_template_enter_time);

            return tpd;
        }

        public void onTimeSet(TimePicker view, int h, int m) {
            int y = calendar.get(Calendar.YEAR);
            int mnt = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DATE);
            // Seconds and milliseconds stay as they were when the fragment was created.
            calendar.set(y, mnt, d, h, m);

            ((ShareActivity) getActivity()).insertAtCursor(
                    DateTemplate.applyTemplate(template, 1, calendar.getTime()));
        }
    }

    /**
     * Lists keywords with templates already rendered for the current time in mode 2, while a tap
     * hands the raw keyword to handleKeyword. Items come from the fragment arguments, so
     * onCreateDialog can read them back after recreation.
     */
    public static class KeywordSelectFragment extends DialogFragment {
        private String[] items;
        private String[] displayItems;

        public static KeywordSelectFragment newInstance(String[] items) {
            KeywordSelectFragment kf = new KeywordSelectFragment();
            Bundle args = new Bundle();
            args.putStringArray("items", items);
            kf.setArguments(args);
            return kf;
        }

        @SuppressLint("RestrictedApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            items = getArguments().getStringArray("items");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // With no items, an empty dialog is returned.
            if (items == null || items.length == 0) return builder.create();

            displayItems = new String[items.length];
            for (int indexItem = 0; indexItem < items.length; indexItem++) {
                if (DateTemplate.extractTemplate(items[indexItem]).length() > 0) {
                    displayItems[indexItem] = DateTemplate.applyTemplate(items[indexItem],
                            2, Calendar.getInstance().getTime());
                } else {
                    displayItems[indexItem] = items[indexItem];
                }
            }

            builder.setItems(displayItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Uses the raw item, not the display label, so date and time templates still
                    // reach the pickers.
                    String selectedTemplate = items[item];
                    ((ShareActivity) getActivity()).handleKeyword(selectedTemplate);
                }
            });

            // create the dialog and set colors
            final AlertDialog dialog = builder.create();

            // Background dimming is removed on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (dialog.getWindow() != null) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }


            ListView listView = dialog.getListView();
            int backgroundPopupMenu;
            // Divider and list background colours follow the app theme, and the divider is 1 dp
            // high.
            if (!MainApplication.getDataStore().isLightTheme()) {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.gray_color_Light));
                backgroundPopupMenu = R.color.popupmenu_background_dark;
            } else {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.reminderView_DateEvent_background_Light));
                backgroundPopupMenu = R.color.popupmenu_background_light;
            }
            listView.setBackgroundResource(backgroundPopupMenu);
            listView.setDividerHeight(AppUtils.dpToPx(1));

            return dialog;
        }
    }

}
