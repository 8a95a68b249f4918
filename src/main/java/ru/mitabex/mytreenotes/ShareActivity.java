/*
 * Builds a plain-text export of notes for sharing, either from the current note's subtree or, when
 * NoteHolder.selectedIds is non-empty, from the selected notes. buildText recurses through
 * children and calls formatNote for each note, passing the indentation through the shared
 * levelPrefix field. Option listeners only mark the preview stale, and refreshPreview rebuilds it
 * when the preview tab is shown. Options are loaded from the "share_settings" preferences in
 * onCreate and saved in onPause. The toolbar shares the preview field's current text, and nested
 * dialog fragments insert keywords, dates or times at its cursor.
 */
package ru.mitabex.mytreenotes;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import ru.mitabex.mytreenotes.view.ActionToolbar;

/**
 * The option widgets are kept as fields because buildText, formatNote and repeatOffset read their
 * state directly on every rebuild instead of taking options as parameters.
 */
public class ShareActivity extends AppCompatActivity {

    private ActionToolbar toolbar;
    private CheckBox titleCheck;
    private EditText titleText;
    private CheckBox valueCheck;
    private EditText valueText;
    private CheckBox levelsCheck;
    private CheckBox offsetCheck;
    private EditText offsetText;
    private CheckBox numerationCheck;
    private EditText numerationText;
    private CheckBox disableFirstNumerationCheck;
    private CheckBox pathCheck;
    private EditText previewText;
    /**
     * Indentation for the note being formatted. buildText assigns it right before each formatNote
     * call, and formatNote and its indentLines calls read it, so it must be set again after any
     * recursive call that overwrites it.
     */
    private String levelPrefix = "";
    /**
     * Set by every option listener and cleared by refreshPreview. While it is false, switching to
     * the preview tab keeps the current preview text, including manual edits.
     */
    private boolean previewStale = false;
    /**
     * Fixed once in onCreate from whether any ids are selected; it chooses between
     * buildSelectionText and the current note's subtree.
     */
    private boolean hasSelection;
    /**
     * Kept as a field so the Runnable posted in onCreate can scroll it after layout.
     */
    HorizontalScrollView parentFolderScroll;

    /**
     * Notes written into the preview during the latest rebuild, without duplicates. refreshPreview
     * empties it first, and buildSelectionText relies on it to skip selected notes already written
     * as descendants of an earlier root.
     */
    private ArrayList<MyNote> exportedNotes = new ArrayList<>();

    /**
     * Handles toolbar buttons by the numeric ids given to them in onCreate, and returns false for
     * any other id so the click counts as unhandled.
     */
    private final ActionToolbar.ItemClickListener menuListener = new ActionToolbar.ItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean isProcessed = true;

            switch (item.getItemId()) {

                case 100: //Закрываем окно по нажатию на иконку стрелки

                    onBackPressed();
                    break;

                case 130: //Нажата кнопка Поделиться

                    // Only the preview field is shared, so the global selection can be emptied
                    // right afterwards; finish() then closes this screen while the chooser opens.
                    shareText();
                    NoteHolder.selectedIds.clear();
                    finish();
                    break;

                case 140: //Нажата кнопка ключевых слов

                    String[] keywords;

                    // Keywords come from the open note and its ancestors, or from the current
                    // folder's chain when no note is open; collectKeywords returns null only when
                    // both are null.
                    if (NoteHolder.currentNote != null) keywords = collectKeywords(NoteHolder.currentNote);
                    else  keywords = collectKeywords(NoteHolder.currentFolder);

                    if (keywords == null || keywords.length <= 0) {
                        //Если ключевых слов не обнаружено, выдаём сообщение
                        Toast.makeText(getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
                    } else {
                        // The fragment receives the raw keyword strings. It renders templates only
                        // for display and hands the raw string back to insertKeyword on click.
                        KeywordSelectFragment.withItems(keywords).show(getFragmentManager(), "keywordSelect");
                    }

                    break;

                case 120: //Нажата кнопка статистики

                    // Statistics are computed over the preview text, including any manual edits,
                    // not over the notes themselves.
                    EditActivity.StatisticFragment.newInstance(previewText.getText().toString()).show(getFragmentManager(), "Statistic");
                    break;

                default:
                    isProcessed = false;
                    break;
            }

            return isProcessed;
        }
    };

    //Рекурсивно собираем заметку со всеми её дочерними элементами
    private String buildText(MyNote current, boolean addCurrent, int rootLevel, int parentNumerationNumber, String parentNumeration) {

        // Returns current's text (when addCurrent is true) followed by its descendants,
        // depth-first: each child is written, then its own subtree, before the next sibling.
        // rootLevel is the level that gets no indentation. Numbering is dotted: with numbering on
        // and "disable first" off, refreshPreview passes 0 and "", so the root gets "1", its
        // children "1.1" and "1.2", and a grandchild "1.1.1". With "disable first" on, the root
        // gets no number and its children start at "1".
        String text = "", childText = "";
        // When addCurrent is false, the caller has already written current, so its children take
        // their prefix from parentNumeration.
        String currentNumeration = addCurrent ? "" : parentNumeration;
        int childNumerationNumber = parentNumerationNumber;

        //Добавляем заголовки, значения, нумерацию и отступы в текущий узел
        if (addCurrent) {
            levelPrefix = "";
            // Recorded before formatting, so a note counts as exported even if its formatted text
            // turns out empty.
            if(!exportedNotes.contains(current)) exportedNotes.add(current);

            if (numerationCheck.isChecked() && !disableFirstNumerationCheck.isChecked()) {
                //Делаем наращивание номера заметки

                ++parentNumerationNumber;

                // Example: buildSelectionText passes notesCount 1 and "" for the second written
                // root, so it becomes "2". A non-empty prefix "3" with count 2 would give "3.2".
                if (parentNumeration.length() > 0 )
                    currentNumeration = parentNumeration + "." + String.valueOf(parentNumerationNumber);
                else if (parentNumerationNumber > 0) currentNumeration = String.valueOf(parentNumerationNumber);

                // Only a negative starting count can reach this, and it leaves the note
                // unnumbered.
                if (parentNumerationNumber <= 0) currentNumeration = "";
            }

            // Depth is measured from the root of this export, so the root gets no indent and each
            // level below adds one copy of the offset text.
            levelPrefix = repeatOffset(current.getLevel() - rootLevel);
            text = formatNote(current, currentNumeration);
        }

        //Нумерация дочерних элементов текущего узла начинается заново
        if (addCurrent) childNumerationNumber = 0;

        //Рекурсивно проходимся по вложенным элементам,
        // если это необходимо по заданным настройкам
        if (levelsCheck.isChecked()) {
            // Children are visited only with levels on. With levels off the result is current's
            // own text alone.
            Iterator<MyNote> iterator = current.getChildren().iterator();
            MyNote item;

            while (iterator.hasNext()) {
                item = iterator.next();

                // Added before formatting, so a child whose text is empty is still marked here,
                // while its own descendants are not visited.
                if(!exportedNotes.contains(item)) exportedNotes.add(item);
                int outLevel = item.getLevel();
                String childNumeration = "";

                // Child numbering ignores the "disable first" option, which affects only the note
                // written with addCurrent.
                if (numerationCheck.isChecked()) {
                    //Делаем наращивание номера заметки

                    ++childNumerationNumber;

                    if (currentNumeration.length() > 0 )
                        childNumeration = currentNumeration + "." + String.valueOf(childNumerationNumber);
                    else if (childNumerationNumber > 0) childNumeration = String.valueOf(childNumerationNumber);
                }

                // Must be reassigned for every child, because the recursive call for the previous
                // sibling left levelPrefix at a deeper level.
                levelPrefix = repeatOffset(outLevel - rootLevel);

                String res = formatNote(item, childNumeration);
                childText += res;

                // A child that renders to empty text, because no title or value is selected or
                // both are empty, has its whole subtree left out.
                if (levelsCheck.isChecked() && res.length() > 0) {
                    // Passes the child's numeration as the parent prefix and 0 as the starting
                    // count, so grandchildren number from childNumeration + ".1".
                    childText += buildText(item, false, rootLevel, 0, childNumeration);
                }
            }
        }

        return text + childText;
    }

    //Функция коллекции ключевых слов
    private String[] collectKeywords(MyNote note) {

        //Если запросили на несуществующий ключевые слова, возвращаем null
        if (note == null) return null;

        // Walks from note up to its top-level ancestor, so the nearest note's keywords come first.
        // Example: a note with "a_>_b" under a parent with "b_>_c" yields a, b, c, with the
        // repeated b kept once. Blank entries are dropped, but duplicates are compared untrimmed,
        // so " a" and "a" are both kept.
        String[] res;
        ArrayList<String> list = new ArrayList<>();

        //Для каждой заметки от текущей до заметки верхнего уровня добавляем список ключевых слов
        // в общий список.
        while (note != null) {

            // A note with a blank keyword string is skipped, but the walk still continues to its
            // parent.
            if (note.getKeywords().trim().length() == 0) {
                note = note.getParent();
                continue;
            }
            String[] keywords = note.getKeywords().split("_>_");

            for (String str : keywords) {
                if (str.trim().length() > 0 && !list.contains(str)) list.add(str);
            }

            note = note.getParent();
        }

        // When no note in the chain has keywords, an empty array is returned rather than null, and
        // the menu handler shows a toast for it.
        res = new String[list.size()];

        for (int i = 0; i < res.length; i++) {
            res[i] = list.get(i);
        }

        return  res;
    }

    //Метод вставки в текст последовательности символов в месте положения курсора
    private void insertText(String str) {
        // Null or blank strings are ignored, so a template that renders to whitespace inserts
        // nothing.
        if (str == null || str.trim().length() == 0) return;

        // The text goes in at the selection end and any selected text is kept, not replaced.
        // Example: "abc" with the cursor after "a" and str "X" gives "aXbc" with the cursor at 2.
        int pos = previewText.getSelectionEnd();

        // Вставляем строку в указанную позицию курсора
        String text = previewText.getText().toString();
        // These edits do not set previewStale, so they last until an option change marks the
        // preview stale and the preview tab is shown again.
        String str1 = text.substring(0 , pos);
        String str2 = text.substring(pos, text.length());
        str1 += str + str2;

        // Устанавливаем новый текст
        previewText.setText(str1);
        // The cursor is placed right after the inserted text, so repeated inserts follow one
        // another.
        previewText.setSelection(pos + str.length());
    }

    private void insertKeyword(String str) {

        // The first template prefix inserts at once using the current time. The second and third
        // open a date or time picker whose callback later calls insertText. Any other keyword is
        // inserted literally.
        if (str == null || str.length() == 0) return;

        // The extracted prefix is compared with the entries of KeywordActivity.templatePrefixes by
        // index, so the order of that array decides which branch runs.
        String s = AppUtils.getTemplate(str);
        String gprefix = AppUtils.getTemplatePrefix(s);

        if (gprefix.equals(KeywordActivity.templatePrefixes[0])) { //Текущая дата
            insertText(AppUtils.applyTemplate(str, 1, Calendar.getInstance().getTime()));
        } else if (gprefix.equals(KeywordActivity.templatePrefixes[1])) { //Выбор даты
            DatePickerFragment.newDateInstance(str).show(getFragmentManager(), "KeywordDate");
        } else if (gprefix.equals(KeywordActivity.templatePrefixes[2])) { //Выбор времени
            // The raw keyword, not the extracted template, is passed to the picker and later to
            // applyTemplate.
            TimePickerFragment.newTimeInstance(str).show(getFragmentManager(), "KeywordDate");
        } else { //все остальные случаи
            insertText(str);
        }
    }

    /**
     * Copies str one character at a time. Each occurrence of rsym becomes a line separator, and
     * offsetStr is put before the next character that follows it. Example with rsym "↲" and offset
     * "  ": "↲------↲" becomes a separator, "  ------", then a separator, so a divider is indented
     * like its note. Consecutive separators get no offset between them, and a trailing separator
     * gets none.
     */
    private String indentLines(String str, String rsym, String offsetStr) {
        int len = str.length();
        String res = "";

        // Empty input gives an empty result, so formatNote can append an empty divider with no
        // effect.
        if (len == 0) return res;

        boolean startFlag = false;

        for (int i = 0; i < len; i++) {
            String subStr = str.substring(i, i + 1);

            // Matching is done one character at a time, so rsym can only match as a single
            // character.
            if (subStr.equals(rsym)) {
                res += System.getProperty("line.separator");
                startFlag = true;
                continue;
            }

            if (startFlag) {
                res += offsetStr;
                startFlag = false;
            }

            res += subStr;
        }

        return res;
    }

    //Возвращаем текст, составленный для каждого атрибута
    private String formatNote(MyNote note, String numeration) {
        // Lays out one note as indent, number plus suffix, path, title and title divider, then
        // indent, value and value divider. The number and path go before the title, or before the
        // value when there is no title, and are never written twice. Example with indent "  ",
        // number "1.2", suffix ") " and title "Foo": "  1.2) Foo" followed by the divider. The
        // result is empty when neither title nor value yields text.
        String text = "";
        String title = "";
        String value = "";
        String path = "";
        boolean fcheck = false;
        boolean fcheck2 = false;

        if (pathCheck.isChecked()) {
            //Добавляем путь к заметке, если это требуется

            //Получаем путь к заметке
            path = note.getPath();

            // Line breaks in the path become spaces and runs of spaces collapse into one. A line
            // separator and the indent are then appended, so the title or value starts on its own
            // indented line.
            if (!path.isEmpty())
                //Удаляем все служебные символы из структуры дерева, оставляя только полезный текст
                path = path.replaceAll("\\r\\n|\\r|\\n", " ").replaceAll(" +", " ").trim()
                        + System.getProperty("line.separator") + levelPrefix;
        }

        // When title and value are both on, the plain getTitle and getValue are used; when only
        // one is on, its display getter is used instead.
        if (titleCheck.isChecked()) {
            //Добавляем заголовок к заметке, если это требуется

            if (valueCheck.isChecked()) title = note.getTitle();
            else title = note.getDisplayTitle();
        }

        if (valueCheck.isChecked()) {
            //Добавляем значение к заметке, если это требуется

            if (titleCheck.isChecked()) value = note.getValue();
            else value = note.getDisplayValue();
        }

        if (title.length() > 0) {
            //Добавляем к заголовку разделитель
            String div = titleText.getText().toString();

            // fcheck and fcheck2 record that the number and path were already written with the
            // title, so the value block does not repeat them.
            text = text + levelPrefix;
            if (numeration.length() > 0) {
                text = text + numeration + numerationText.getText().toString();
                fcheck = true;
            }
            if (path.length() > 0) {
                text = text + path;
                fcheck2 = true;
            }

            // Each line separator inside the title is followed by the indent, so multi-line titles
            // stay aligned.
            text = text + indentLines(title, System.getProperty("line.separator"), levelPrefix);
            // Dividers hold line breaks as "↲" because the text watchers replace typed newlines,
            // so this call turns them back into line separators followed by the indent.
            text = text + indentLines(div, "\u21b2", levelPrefix);
        }

        if (value.length() > 0) {
            //Добавляем к значению разделитель
            String div = valueText.getText().toString();

            text = text + levelPrefix;
            if (!fcheck && numeration.length() > 0) {
                text = text + numeration + numerationText.getText().toString();
            }
            if (!fcheck2 && path.length() > 0) text = text + path;
            text = text + indentLines(value, System.getProperty("line.separator"), levelPrefix);
            text = text + indentLines(div, "\u21b2", levelPrefix);
        }

        return text;
    }

    /**
     * Returns the offset text repeated num times, or "" when the offset is off, its text is empty,
     * or num is zero or negative. Example: offset "  " with num 2 gives four spaces. With levels
     * off only roots are written, each at depth 0, so no indent appears.
     */
    private String repeatOffset(int num) {
        String text = "";

        if (!offsetCheck.isChecked() || offsetText.getText().toString().length() <= 0) return text;

        for (int i = 0; i < num; i++) {
            text += offsetText.getText().toString();
        }

        return text;
    }

    /**
     * Shows each option's extra field only while its checkbox is on. The id of the changed
     * checkbox selects one branch, and -1 reapplies every rule; onCreate uses it once after
     * loadSettings.
     */
    private void updateVisibility(int checkId) {

        switch (checkId) {
            case R.id.dialogShare_cbTitle:
                if (titleCheck.isChecked()) titleText.setVisibility(View.VISIBLE);
                else titleText.setVisibility(View.GONE);
                break;

            case R.id.dialogShare_cbValue:
                if (valueCheck.isChecked()) valueText.setVisibility(View.VISIBLE);
                else valueText.setVisibility(View.GONE);
                break;

            case R.id.dialogShare_cbNumeration:
                if (numerationCheck.isChecked()) {
                    numerationText.setVisibility(View.VISIBLE);
                    disableFirstNumerationCheck.setVisibility(View.VISIBLE);
                } else {
                    numerationText.setVisibility(View.GONE);
                    disableFirstNumerationCheck.setVisibility(View.GONE);
                }
                break;

            case R.id.dialogShare_cbLevels:
                if (levelsCheck.isChecked()) {
                    offsetCheck.setVisibility(View.VISIBLE);
                    offsetText.setVisibility(View.VISIBLE);
                } else {
                    offsetCheck.setVisibility(View.GONE);
                    offsetText.setVisibility(View.GONE);
                }
                break;

            case R.id.dialogShare_cbOffset:
                if (offsetCheck.isChecked()) offsetText.setVisibility(View.VISIBLE);
                else offsetText.setVisibility(View.GONE);
                break;

            // Here the offset statement runs after the levels statement, so offsetText ends up
            // visible exactly when offsetCheck is checked.
            case -1:
                if (titleCheck.isChecked()) titleText.setVisibility(View.VISIBLE);
                else titleText.setVisibility(View.GONE);

                if (valueCheck.isChecked()) valueText.setVisibility(View.VISIBLE);
                else valueText.setVisibility(View.GONE);

                if (numerationCheck.isChecked()) {
                    numerationText.setVisibility(View.VISIBLE);
                    disableFirstNumerationCheck.setVisibility(View.VISIBLE);
                } else {
                    numerationText.setVisibility(View.GONE);
                    disableFirstNumerationCheck.setVisibility(View.GONE);
                }

                if (levelsCheck.isChecked()) {
                    offsetCheck.setVisibility(View.VISIBLE);
                    offsetText.setVisibility(View.VISIBLE);
                } else {
                    offsetCheck.setVisibility(View.GONE);
                    offsetText.setVisibility(View.GONE);
                }

                if (offsetCheck.isChecked()) offsetText.setVisibility(View.VISIBLE);
                else offsetText.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Checks only strict ancestors, walking getParent to the top. The item itself being in the
     * list does not count, and null returns false.
     */
    private boolean hasAncestorIn(MyNote item, ArrayList<MyNote> list) {
        Boolean res = false;

        if (item == null) return res;

        MyNote current = item.getParent();

        while (current != null) {
            if (list.contains(current)) {
                res = true;
                break;
            }

            current = current.getParent();
        }

        return res;
    }

    /**
     * Called from onPause so option changes carry over to the next visit. The keys and the
     * "share_settings" file name must match loadSettings.
     */
    private void saveSettings() {

        SharedPreferences mSettings = MainApplication.getContext().getSharedPreferences("share_settings", MODE_PRIVATE);
        SharedPreferences.Editor ed = mSettings.edit();

        try {
            ed.putBoolean("key_cb_title", titleCheck.isChecked());
            ed.putString("key_et_title", titleText.getText().toString());
            ed.putBoolean("key_cb_value", valueCheck.isChecked());
            ed.putString("key_et_value", valueText.getText().toString());
            ed.putBoolean("key_cb_levels", levelsCheck.isChecked());
            ed.putBoolean("key_cb_offset", offsetCheck.isChecked());
            ed.putString("key_et_offset", offsetText.getText().toString());
            ed.putBoolean("key_cb_numeration", numerationCheck.isChecked());
            ed.putString("key_et_numeration", numerationText.getText().toString());
            ed.putBoolean("key_cb_disable_first_numeration", disableFirstNumerationCheck.isChecked());
            ed.putBoolean("key_cb_path", pathCheck.isChecked());
        } catch (Exception e) {
            ed.clear();
        }
        ed.apply();
    }

    /**
     * Defaults are used for each missing key: title and value on, each with its divider; levels
     * and offset off, with two spaces as the offset; numbering off, with ") " and the first number
     * suppressed; path off. This runs after the listeners are attached, so setText on the text
     * fields fires their watchers and sets previewStale, which the first refreshPreview in
     * onCreate needs in order to build anything.
     */
    private void loadSettings() {
        SharedPreferences mSettings = MainApplication.getContext().getSharedPreferences("share_settings", MODE_PRIVATE);

        titleCheck.setChecked(mSettings.getBoolean("key_cb_title", true));
        titleText.setText(mSettings.getString("key_et_title", "\u21b2------\u21b2"));
        valueCheck.setChecked(mSettings.getBoolean("key_cb_value", true));
        valueText.setText(mSettings.getString("key_et_value", "\u21b2======\u21b2"));
        levelsCheck.setChecked(mSettings.getBoolean("key_cb_levels", false));
        offsetCheck.setChecked(mSettings.getBoolean("key_cb_offset", false));
        offsetText.setText(mSettings.getString("key_et_offset", "  "));
        numerationCheck.setChecked(mSettings.getBoolean("key_cb_numeration", false));
        numerationText.setText(mSettings.getString("key_et_numeration", ") "));
        disableFirstNumerationCheck.setChecked(mSettings.getBoolean("key_cb_disable_first_numeration", true));
        pathCheck.setChecked(mSettings.getBoolean("key_cb_path", false));
    }

    private void refreshPreview() {
        
        // Rebuilds only when an option changed since the last build, so switching tabs back and
        // forth keeps manual edits in the preview.
        if (previewStale) {
            // Emptied so that the duplicate checks start fresh for each rebuild.
            exportedNotes.clear();
            String text = "";
            // Without a selection, the current note's subtree is built with the note's own level
            // as zero indent and numbering starting from 1.
            if (hasSelection) text = buildSelectionText();
            else text = buildText(NoteHolder.currentNote, true, NoteHolder.currentNote.getLevel(), 0, "");
            previewText.setText(text);
            previewStale = false;
        }
    }

    private String buildSelectionText() {
        String text = "";
        ArrayList<MyNote> roots = new ArrayList<>();

        // A selected note becomes a root unless one of its ancestors is already a root. A
        // descendant listed before its ancestor is still added here and is filtered in the next
        // loop.
        for (String id: NoteHolder.selectedIds) {
            MyNote root = MyNote.findById(MainApplication.getRootNote(), id);

            if (!hasAncestorIn(root, roots)) {
                roots.add(root);
            }
        }

        // notesCount counts only the roots actually written, and buildText numbers each one
        // notesCount + 1. The first written root is "1", the next "2", and skipped roots leave no
        // gaps.
        int notesCount = 0;
        for (MyNote note : roots) {
            // Skips a root already written as a descendant of an earlier root, or one that will be
            // written inside the subtree of a later root when levels are on.
            if (!exportedNotes.contains(note)
                    && !(levelsCheck.isChecked() && hasAncestorIn(note, roots))) {
                // Each root's own level is used as zero indent, so roots at different depths all
                // start unindented.
                text += buildText(note, true, note.getLevel(), notesCount, "");
                notesCount++;
            }
        }

        return text;
    }

    private void shareText() {
        // Sends the preview field as it stands, without rebuilding it, through a chooser for an
        // ACTION_SEND plain-text intent.
        final Intent emailIntent = new Intent();
        String s = "";
        levelPrefix = "";

        // The subject is the current note's display title even when a selection is exported, or
        // the current folder's when no note is open.
        if (NoteHolder.currentNote != null) s = NoteHolder.currentNote.getDisplayTitle();
        else if (NoteHolder.currentFolder != null) s = NoteHolder.currentFolder.getDisplayTitle();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, s);
        emailIntent.putExtra(Intent.EXTRA_TEXT, previewText.getText().toString());
        emailIntent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, MainApplication.getContext().getPackageName());
        emailIntent.setType("text/plain");
        // If starting the chooser throws, a long toast is shown through MainActivity.instance
        // instead of letting the exception escape.
        try {
            startActivity(Intent.createChooser(emailIntent, getResources().getText(R.string.dialog_title_share_text_to)));
        } catch (Exception e) {
            Toast.makeText(MainActivity.instance, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme comes from "pref_key_theme" ("1" is dark, anything else light) and must be set
        // before setContentView inflates the layout.
        String type = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_key_theme", "0");

        if (type.equals("1")) {
            setTheme(R.style.MyThemeDark);
        } else {
            setTheme(R.style.MyThemeLight);
        }

        setContentView(R.layout.activity_share);

        // The custom ActionToolbar carries the buttons. Its item ids match the switch in
        // menuListener, and id 110 is a text item that shows the selection count.
        toolbar = new ActionToolbar(this);

        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean swState = sharedpreferences.getBoolean("pref_key_toolbar_big_icon", false);
        boolean swPos = sharedpreferences.getBoolean("pref_key_toolbar_position", false);

        toolbar.setLargeIcon(swState);
        toolbar.setButtonGlowId(130);
        toolbar.setOnMenuItemClickListener(menuListener);
        toolbar.addNavigationButton(100, R.drawable.icon_arrow_left, R.string.word_close, 0);

        toolbar.addTextItem(110, "", 1);

        toolbar.addMenuItem(140, R.drawable.icon_keywords, R.string.word_keywords);
        toolbar.addMenuItem(120, R.drawable.icon_chart_line, R.string.text_statistic);
        toolbar.addMenuItem(130, R.drawable.icon_check, R.string.word_share);

        Toolbar tb = new Toolbar(this);
        // 48dp converted to pixels as densityDpi / 160, so 320 dpi gives 96 px.
        int height = Math.round(48.0f * (getResources().getDisplayMetrics().densityDpi / 160.0f));

        tb.setLayoutParams(new LinearLayout.LayoutParams(-1, height));

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.LinearLayoutMain);

        // The toolbar goes at the end of the main layout when the position preference is on, and
        // first otherwise.
        if (swPos) mainLayout.addView(tb);
        else mainLayout.addView(tb, 0);

        setSupportActionBar(tb);

        ActionBar mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);

            mActionBar.setCustomView(toolbar);

            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                    Toolbar.LayoutParams.MATCH_PARENT,
                    Toolbar.LayoutParams.MATCH_PARENT);

            toolbar.setLayoutParams(layoutParams);

            // Removing the parent toolbar's padding and content insets lets the custom view span
            // the full width of the bar.
            Toolbar parent =(Toolbar) mActionBar.getCustomView().getParent();

            parent.setPadding(0,0,0,0);
            parent.setContentInsetsAbsolute(0,0);
        }

        // Selection mode is decided once here, and the count shown on item 110 is not updated
        // later.
        if (NoteHolder.selectedIds.size() > 0) {
            hasSelection = true;
            toolbar.setItemTitle(110, String.valueOf(NoteHolder.selectedIds.size()));
        } else {
            hasSelection = false;
            toolbar.setItemTitle(110, "");
        }

        titleCheck = (CheckBox)findViewById(R.id.dialogShare_cbTitle);
        titleText = (EditText)findViewById(R.id.dialogShare_etTitle);
        valueCheck = (CheckBox)findViewById(R.id.dialogShare_cbValue);
        valueText = (EditText)findViewById(R.id.dialogShare_etValue);
        levelsCheck = (CheckBox)findViewById(R.id.dialogShare_cbLevels);
        offsetCheck = (CheckBox)findViewById(R.id.dialogShare_cbOffset);
        offsetText = (EditText)findViewById(R.id.dialogShare_etOffset);
        numerationCheck = (CheckBox)findViewById(R.id.dialogShare_cbNumeration);
        numerationText = (EditText)findViewById(R.id.dialogShare_etNumeration);
        disableFirstNumerationCheck = (CheckBox)findViewById(R.id.dialogShare_cbDisableFirstNumeration);
        pathCheck = (CheckBox)findViewById(R.id.dialogShare_cbPath);
        previewText = (EditText)findViewById(R.id.dialogShare_etPreview);

        // Each checkbox listener updates its dependent fields and marks the preview stale; the
        // preview itself is built later by refreshPreview.
        titleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateVisibility(compoundButton.getId());
                previewStale = true;
            }
        });

        valueCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateVisibility(compoundButton.getId());
                previewStale = true;
            }
        });

        numerationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateVisibility(compoundButton.getId());
                previewStale = true;
            }
        });

        levelsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateVisibility(compoundButton.getId());
                previewStale = true;
            }
        });

        offsetCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateVisibility(compoundButton.getId());
                previewStale = true;
            }
        });

        disableFirstNumerationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                previewStale = true;
            }
        });

        pathCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                previewStale = true;
            }
        });

        titleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typed line breaks are stored as "↲" so the divider stays on one line in the
                // field. setText re-enters this watcher once, and that call finds no newline.
                // Replacing one character with one keeps the length the same, so pos remains a
                // valid cursor position.
                String text = titleText.getText().toString();
                int pos = titleText.getSelectionStart();

                if (text.contains("\n")) {
                    text = text.replace("\n", "\u21b2");
                    titleText.setText(text);
                    titleText.setSelection(pos);
                }

                previewStale = true;
            }
        });

        valueText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = valueText.getText().toString();
                int pos = valueText.getSelectionStart();

                if (text.contains("\n")) {
                    text = text.replace("\n", "\u21b2");
                    valueText.setText(text);
                    valueText.setSelection(pos);
                }

                previewStale = true;
            }
        });

        numerationText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                previewStale = true;
            }
        });

        offsetText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The offset label shows the offset length in characters; for example, two spaces
                // give "(2)".
                if (editable == null || editable.length() <= 0)
                    offsetCheck.setText(getResources().getText(R.string.dialog_share_offset)
                            .toString());
                else offsetCheck.setText(getResources().getText(R.string.dialog_share_offset)
                        .toString() + " (" + editable.length() + ")");
                previewStale = true;
            }
        });

        // setup() must run before tabs are added because this TabHost comes from the layout.
        TabHost th = (TabHost)findViewById(R.id.act_share_tabHost);
        th.setup();

        th.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                // Switching to the preview tab rebuilds the preview if it is stale and hides the
                // keyboard.
                if (s.equals("act_share_tab1")) {
                    refreshPreview();
                    AppUtils.setKeyboardVisible(previewText, false);
                }
            };
        });

        TabHost.TabSpec specs = th.newTabSpec("act_share_tab1");
        specs.setContent(R.id.act_share_tab1);
        specs.setIndicator(getResources().getText(R.string.word_preview));
        th.addTab(specs);

        specs = th.newTabSpec("act_share_tab2");
        specs.setContent(R.id.act_share_tab2);
        specs.setIndicator(getResources().getText(R.string.pref_title_note_option_settings));
        th.addTab(specs);

        //Устанавливаем высоту вкладок
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) th.getTabWidget().
                getChildAt(0).getLayoutParams();
        // Both tab indicators are forced to 48dp; child indexes 0 and 1 are the two tabs added
        // just above.
        params.height = AppUtils.dpToPx(48);
        params = (LinearLayout.LayoutParams) th.getTabWidget().
                getChildAt(1).getLayoutParams();
        params.height = AppUtils.dpToPx(48);

        // Order matters: loadSettings needs the views and listeners above, updateVisibility(-1)
        // then matches field visibility to the loaded checkboxes, and refreshPreview builds the
        // first preview.
        loadSettings();
        updateVisibility(-1);
        refreshPreview();

        previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getFontSize(this, "pref_key_font_size_editing"));

        parentFolderScroll = (HorizontalScrollView)findViewById(R.id.share_Scroll_parent_folder);
        View horSplit = (View)findViewById(R.id.share_View_parent_folder_separator);
        Boolean fEnableShowParentFolderPath =  sharedpreferences.
                getBoolean("pref_key_show_parent_foldes", true);
        TextView parentFolderText = (TextView)findViewById(R.id.share_textview_parent_folder);
        // The path row needs both a current note and a current folder. If either is null, or the
        // preference is off, the row and its separator are hidden.
        Boolean fEnableShowParentFolderCheck = NoteHolder.currentNote == null || NoteHolder.currentFolder == null;

        if(!fEnableShowParentFolderPath || fEnableShowParentFolderCheck){
            //Скрываем строку пути, если установлена соответствующая настройка или если
            // нет возможности рассчитать путь до текущей папки.
            parentFolderScroll.setVisibility(View.GONE);
            parentFolderText.setVisibility(View.GONE);
            horSplit.setVisibility(View.GONE);
        } else {

            // Line breaks and repeated spaces in this path are collapsed below so it fits on a
            // single scrolling line.
            String parentFolderPath = NoteHolder.currentNote.getPath();

            if (parentFolderPath.isEmpty()){
                //Если полученный путь до текущей папки нулевой, то скрываем соответствующие ресурсы
                parentFolderScroll.setVisibility(View.GONE);
                parentFolderText.setVisibility(View.GONE);
                horSplit.setVisibility(View.GONE);
            } else {
                //В противном случае выводим путь до текущей папки
                parentFolderText.setText(parentFolderPath
                        .replaceAll("\\r\\n|\\r|\\n", " ").replaceAll(" +", " ").trim());

                //Проматываем нашу строку пути в конец
                parentFolderScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so it runs after layout, when the child's width is known.
                        // Scrolling to that width shows the end of a long path.
                        parentFolderScroll.scrollTo(parentFolderScroll.getChildAt(0).getWidth(),0);
                    }
                });
            }
        }

        //Выключаем показ клавиатуры
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    protected void onPause() {
        // Settings are saved on every pause, before the superclass call, so they are stored even
        // if the activity is destroyed afterwards.
        saveSettings();
        super.onPause();
    }

    /**
     * The raw keyword is carried in the arguments bundle, so it is still available if the fragment
     * is recreated.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Created along with the fragment, so the picker opens at the date the fragment was built.
         */
        final Calendar c = Calendar.getInstance();
        String template = "";

        public static DatePickerFragment newDateInstance(String template) {
            DatePickerFragment f = new DatePickerFragment();

            // Supply template as an argument.
            Bundle args = new Bundle();
            args.putString("template", template);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            template = getArguments().getString("template");
            // Use the current date as the default date in the picker
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
            // Only the spinner fields are shown, not the calendar view.
            dpd.getDatePicker().setCalendarViewShown(false);
            return dpd;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The time of day is set to midnight, and the picked date then goes through the same
            // applyTemplate call used for the current-date keyword.
            c.set(year, month, day, 0, 0, 0);

            ((ShareActivity)getActivity()).insertText(AppUtils.applyTemplate(template, 1, c.getTime()));
        }
    }

    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        /**
         * onTimeSet keeps this calendar's date and seconds from fragment creation and replaces
         * only the hour and minute.
         */
        final Calendar c = Calendar.getInstance();
        String template = "";

        public static TimePickerFragment newTimeInstance(String template) {
            TimePickerFragment f = new TimePickerFragment();

            // Supply template as an argument.
            Bundle args = new Bundle();
            args.putString("template", template);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            template = getArguments().getString("template");
            // Use the current time as the default values for the picker
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog dtd = new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
            dtd.setTitle(R.string.text_template_enter_time);
            return dtd;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH);
            int d = c.get(Calendar.DAY_OF_MONTH);

            c.set(y, m, d, hour, minute);
            ((ShareActivity)getActivity()).insertText(AppUtils.applyTemplate(template, 1, c.getTime()));
        }
    }

    /**
     * Lists keywords for insertion. Template items are rendered for display with applyTemplate
     * mode 2 and the current time, but a click passes the raw item to insertKeyword, so the
     * template is resolved at click time.
     */
    public static class KeywordSelectFragment extends DialogFragment {

        private String[] items;
        private String[] displayItems;

        public static KeywordSelectFragment withItems(String[] items) {
            KeywordSelectFragment f = new KeywordSelectFragment();

            // Supply items input as an argument.
            Bundle args = new Bundle();
            args.putStringArray("items", items);
            f.setArguments(args);

            return f;
        }

        @Override
        @SuppressLint("RestrictedApi")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            items = getArguments().getStringArray("items");
            AlertDialog alertDialog;
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

            // With no items an empty dialog is returned; the menu handler only opens this fragment
            // when there is at least one keyword.
            if (items == null || items.length == 0) {
                return adb.create();
            } else {
                displayItems = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    if (AppUtils.getTemplate(items[i]).length() > 0) {
                        displayItems[i] = AppUtils.applyTemplate(items[i],
                                2, Calendar.getInstance().getTime());
                    }
                    else displayItems[i] = items[i];
                }
            }

            adb.setItems(displayItems,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes items and displayItems alike, because both arrays have
                            // the same length and order.
                            String newValue = items[which];
                            ((ShareActivity)getActivity()).insertKeyword(newValue);
                        }
                    });
            alertDialog = adb.create();

            // On API 21 and above, the dimming behind the dialog is removed.
            if (Build.VERSION.SDK_INT >= 21) {
                if (alertDialog.getWindow() != null)
                    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            ListView lv = alertDialog.getListView();

            SharedPreferences node_sharedpreferences = PreferenceManager
                    .getDefaultSharedPreferences(MainApplication.getContext());
            // Divider and background colours follow the same theme preference that onCreate uses.
            String type = node_sharedpreferences.getString("pref_key_theme", "0");

            //Задаём стиль разделителей и цвет подложки для диалогового окна
            //в зависимости от текущей темы приложения
            if (type.equals("1")) {
                Drawable colorDrawable = AppCompatDrawableManager.get()
                        .getDrawable(adb.getContext(), R.color.gray_color_Light);

                lv.setDivider(colorDrawable);

                lv.setBackgroundResource(R.color.popupmenu_background_dark);
            } else {
                //Установка фона и цвета разделителей для диалогов
                Drawable colorDrawable = AppCompatDrawableManager.get()
                        .getDrawable(adb.getContext(), R.color.reminderView_DateEvent_background_Light);

                lv.setDivider(colorDrawable);

                lv.setBackgroundResource(R.color.popupmenu_background_light);
            }

            //Устанавливаем высоту разделителей
            lv.setDividerHeight(AppUtils.dpToPx(1));

            return alertDialog;
        }
    }
}
