package ru.mitabex.mytreenotes.ui.edit;

import android.Manifest;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.date.Calculator;
import ru.mitabex.mytreenotes.date.CalendarSync;
import ru.mitabex.mytreenotes.date.DateTemplate;
import ru.mitabex.mytreenotes.service.ReminderStore;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;
import ru.mitabex.mytreenotes.ui.dialog.DatePickerFragment;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;
import ru.mitabex.mytreenotes.ui.dialog.TimePickerFragment;
import ru.mitabex.mytreenotes.widgets.widgetNote.WidgetNoteConfigureActivity;

public class EditActivity extends AppCompatActivity
        implements PopupMenu.OnMenuItemClickListener, ConfirmDialog.ConfirmListener,
        DatePickerFragment.OnDateChosenListener, ListDialogFragment.ListItemListener,
        TimePickerFragment.TimeSetListener {

    // region Fields

    public static boolean autoSaveEnabled;
    /**
     * When set, getMode returns the properties mode regardless of locks.
     */
    public static boolean properties;
    private TextView titleView;
    private TextView propertiesTitleView;
    private TextView valueView;
    private LinearLayout valueListLayout;
    private ImageView readImage;
    private View folderOptionRow;
    private CheckBox folderOptionCheck;
    private TextView folderOptionLabel;
    private TextView folderOptionDetailLabel;
    private TextView folderOptionDetailValue;
    private View folderOptionDetailRow;
    private TextView folderOptionDetailHint;
    private View folderOptionDetailDivider;
    private View folderExtraRow;
    private CheckBox folderExtraCheck;
    private TextView folderExtraLabel;
    private View folderAdditionalRow;
    private CheckBox folderAdditionalCheck;
    private TextView folderAdditionalLabel;
    private CheckBox dependentOptionsCheck;
    private TextView dependentOptionsLabel;
    private CheckBox dependentCheck;
    private TextView dependentLabel;
    private CheckBox dependentExtraCheck;
    private boolean lockedNote; // Запрет редактирования заметки
    private EditText titleEdit;
    private EditText textEdit;
    private ImageView editImage;
    private TextView optionLabel;
    private TextView optionHint;
    private TextView extraLabel;
    private TextView extraValue;
    private CheckBox flagCheck;
    private CheckBox otherFlagCheck;
    private TextView headerLabel;
    private TextView headerValue;
    private TextView imagesHint;
    private CheckBox folderCheck;
    private TextView folderLabel;
    private CheckBox stickyCheck;
    private TextView stickyLabel;
    private TextView presetLabel;
    private EditText presetEdit;
    private ImageView presetMenuButton;
    private TextView presetHint;
    private CheckBox protectCheck;
    private TextView protectLabel;
    private TextView imagesLabel;
    private ImageView imagesIcon;
    private TextView pickerLabel;
    private TextView pickerValue;
    private TextView pickerHint;
    private ImageView pickerButton;
    private TextView altPickerLabel;
    private TextView altPickerValue;
    private ImageView altPickerButton;
    private CheckBox optionCheck;
    private MyNote currentNote; // Заметка, открытая для редактирования
    private View titleDivider;
    private View propertiesTitleDivider;
    private TextView wordListLabel;
    private EditText wordListEdit;
    private ImageView wordListMenuButton;
    private TextView wordListHint;
    private View wordListRow;
    private final AppPreferences settings = MainApplication.getDataStore();
    /**
     * Set only after a successful save.
     */
    private boolean changesSaved = false; // Сигнал автоматического сохранения заметки
    /**
     * These three indexes address the array from splitParts and must stay distinct values from 0
     * to 2.
     */
    private int markerIndex = 0; // Индекс маркера
    private int body_index = 1; // Индекс тела заголовка
    private int keyword_index = 2; // Индекс ключевого слова
    private String command; // Команда редактора
    private boolean backPressed;
    // endregion

    // region Service routines

    private class TitleComparator implements Comparator {
        public int compareTitles(NoteItem first, NoteItem second) {
            return first.title.compareToIgnoreCase(second.title);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareTitles((NoteItem) o1, (NoteItem) o2);
        }
    }

    /**
     * Returns the leading three-character marker when it is one of the four known ones, else "".
     * Titles shorter than 3 characters always give "".
     */
    private String extractPrefix(String title) {
        String prefix;
        String eTxt;
        if (title == null) return "";
        int length = title.length();
        if (length > 2) {
            eTxt = title.substring(0, 3);
        } else return "";
        if (eTxt.equals("[-]")) prefix = "[-]";
        else if (eTxt.equals("[+]")) prefix = "[+]";
        else if (eTxt.equals("{-}")) prefix = "{-}";
        else if (eTxt.equals("{+}")) prefix = "{+}";
        else prefix = "";
        return prefix;
    }

    /**
     * Removes one of the four markers, so "[+]Task" becomes "Task". Other titles, including
     * "[x]Task", come back unchanged.
     */
    private String stripPrefix(String title) {
        if (title == null) return "";
        int length = title.length();
        if (length > 2) {
            String eTxt = title.substring(0, 3);
            if (eTxt.equals("[+]") || eTxt.equals("[-]") || eTxt.equals("{+}") || eTxt.equals("{-}")) {
                return title.substring(3, length);
            }
        }
        return title;
    }

    /**
     * Splits a title into the marker, body and keyword slots named by markerIndex, body_index and
     * keyword_index. Take "[+]Shop[abcdefghijklmnopqr]", which is 27 characters with an
     * 18-character keyword. It gives marker "[+]", keyword "abcdefghijklmnopqr" and body
     * substring(3, 27 - 20) = "Shop". A null title returns three empty strings, with no default
     * marker.
     */
    private String[] splitParts(String title) {
        String[] parts = new String[3];
        parts[markerIndex] = "";
        parts[body_index] = "";
        parts[keyword_index] = "";
        if (title == null) return parts;
        String eTxt;
        int length = title.length();
        if (length > 2) {
            eTxt = title.substring(0, 3);
            if (eTxt.equals("[+]")) parts[markerIndex] = "[+]";
            else if (eTxt.equals("{-}")) parts[markerIndex] = "{-}";
            else if (eTxt.equals("{+}")) parts[markerIndex] = "{+}";
            else if (eTxt.equals("[-]")) parts[markerIndex] = "[-]";
        }
        if (length >= 18) {
            eTxt = title.substring(length - 1, length);
            if (eTxt.equals("]")) {
                String keyword = "";
                // Scans backwards from just before the closing bracket. A '[' ends the keyword,
                // and it is kept only if it has at least 18 characters. A second ']' means there
                // is no keyword, so the keyword can never contain brackets.
                for (int index = length - 2; index >= 0; index--) {
                    eTxt = title.substring(index, index + 1);
                    if (eTxt.equals("[")) {
                        if (keyword.length() >= 18) parts[keyword_index] = keyword;
                        break;
                    } else if (eTxt.equals("]")) {
                        break;
                    } else {
                        keyword = eTxt + keyword;
                    }
                }
            }
        }
        int i = 0;
        if (parts[markerIndex].length() > 0) i = parts[markerIndex].length();
        int j = length;
        // The extra 2 removes both surrounding brackets, so the body ends right before the '['.
        if (parts[keyword_index].length() > 0) j = length - (parts[keyword_index].length() + 2);
        parts[body_index] = title.substring(i, j);
        // Всегда используется маркер
        if (parts[markerIndex].length() == 0) parts[markerIndex] = "[-]";
        return parts;
    }

    /**
     * Inserts into the focused field only, and the text field wins over the title. Empty or
     * whitespace-only text is ignored. Selection ends are clamped at 0 and ordered, so a reversed
     * selection is replaced the same way.
     */
    private void insertAtCursor(String text) {
        if (text == null || text.trim().length() <= 0) return;
        EditText edit = null;
        if (textEdit.isFocused()) edit = textEdit;
        else if (titleEdit.isFocused()) edit = titleEdit;
        if (edit != null) {
            int start = Math.max(edit.getSelectionStart(), 0);
            int end = Math.max(edit.getSelectionEnd(), 0);
            edit.getText().replace(Math.min(start, end), Math.max(start, end),
                    text, 0, text.length());
        }
    }

    /**
     * The first template prefix is expanded at once with the current date and inserted. The second
     * and third open a dialog and insert nothing here. Any other keyword is inserted as is.
     */
    private void handleKeyword(String keyword) {
        if (keyword == null) return;
        if (keyword.length() == 0) return;
        String template = DateTemplate.extractTemplate(keyword);
        String prefix = DateTemplate.templatePrefix(template);
        DialogFragment f;
        if (prefix.equals(DateTemplate.TEMPLATE_PREFIXES[0])) {
            keyword = DateTemplate.applyTemplate(keyword, 1, Calendar.getInstance().getTime());
        } else if (prefix.equals(DateTemplate.TEMPLATE_PREFIXES[1])) {
            f = DateTemplateDialog.withTemplate(keyword);
            f.show(getFragmentManager(), "KeywordDate");
            return;
        } else if (prefix.equals(DateTemplate.TEMPLATE_PREFIXES[2])) {
            f = TimeTemplateDialog.withTemplate(keyword);
            f.show(getFragmentManager(), "KeywordDate");
            return;
        }
        insertAtCursor(keyword);
    }

    /**
     * The codeword must not be null. An empty one is accepted; otherwise it needs at least 20
     * characters and at least 8 distinct ones. Twenty copies of one letter fail, with 1 distinct
     * character.
     */
    private boolean isStrongCodeword(String codeword) {
        if (codeword.length() == 0) return true; // Пустое кодовое слово допустимо
        //noinspection RedundantIfStatement
        if (codeword.length() < 20 || countUniqueChars(codeword) < 8) return false;
        return true;
    }

    /**
     * Counts distinct characters, case-sensitively, so "abcABCabc" gives 6. Null or empty gives 0.
     */
    private int countUniqueChars(String codeword) {
        if (codeword == null || codeword.length() == 0) return 0;
        StringBuilder s = new StringBuilder();
        for (char ch : codeword.toCharArray()) {
            if (!(s.toString().indexOf(ch) != -1)) s.append(ch);
        }
        return s.length();
    }

    /**
     * Returning true consumes the popup menu click.
     */
    private boolean setTitleFromMenu(MenuItem item) {
        presetEdit.setText(item.getTitle());
        return true;
    }

    /**
     * Appends the chosen word after the trimmed current text with a single space separator, then
     * moves the cursor to the end.
     */
    private boolean appendMenuItem(MenuItem item) {
        String s = "";
        if (wordListEdit.getText().toString().length() > 0) s = " ";
        String value = wordListEdit.getText().toString().trim() + s + item.getTitle();
        wordListEdit.setText(value);
        wordListEdit.setSelection(wordListEdit.getText().toString().length());
        return true;
    }

    /**
     * Turns every match of noteUuidPattern into a clickable span. The text and movement method are
     * replaced only when at least one match exists.
     */
    private void linkifyView(TextView view) {
        SpannableString spanTxt = new SpannableString(view.getText());
        Matcher m = AppUtils.noteUuidPattern.matcher(spanTxt);
        boolean isLink = false;
        while (m.find()) {
            isLink = true;
            spanTxt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    final TextView textView = (TextView) widget;
                    Spanned s = (Spanned) textView.getText();
                    int start = s.getSpanStart(this);
                    int end = s.getSpanEnd(this);
                    // The clicked span covers the whole match, and its first 4 characters are
                    // skipped to get the id passed to openLink.
                    String uuid = s.subSequence(start + 4, end).toString();
                    openLink(widget, uuid, true, settings.getLinkOpenMode(), 0);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        if (isLink) {
            view.setText(spanTxt);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Properties mode takes precedence over the lock and read-only checks.
     */
    private int getMode() {
        if (properties) return 2; // Дополнительные свойства
        if (lockedNote || currentNote.isReadOnly()) return 1; // Режим только для чтения
        return 0; // Режим правки
    }

    /**
     * Returns true only after a successful database write. It returns false when autosave is off,
     * a sync is requested, the note is blank, a protected note has a weak codeword, there is no
     * target note, or the write fails.
     */
    private boolean saveNote(boolean isShowChild, boolean isCreateCase) {
        if (!autoSaveEnabled) return false; // Отмена автосохранения
        if (AppUtils.syncRequested) return false;
        Toast toast;
        // Проверка заметки
        if (currentNote.getTitle().trim().length() == 0
                && currentNote.getValue().trim().length() == 0
                && !currentNote.hasImageName() && !currentNote.hasReminderDate()) {
            toast = Toast.makeText(this, R.string.toast_text_can_not_create_a_blank_note,
                    Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        if (currentNote.isProtected() && !isStrongCodeword(currentNote.getCodeword())) {
            toast = Toast.makeText(this, getResources().getString(R.string.word_error) + ": " +
                            getResources().getString(R.string.word_codeword),
                    Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        // Needs command to have at least 3 characters. Calendar sync applies only with a
        // non-negative calendar id, and then only for a "new..." command with the case flag set,
        // or for a create-case save.
        boolean syncCalendar = settings.getCalendarId() >= 0
                && (command.substring(0, 3).equals("new") && currentNote.isCaseFlag() || isCreateCase);

        MyNote backup = null;
        MyNote dst = null;
        boolean datesUpdated = false;
        // Only newThis and newFolder always get a fresh note. newChild needs previousNote as the
        // parent, and edit writes in place into previousNote. Any other command, or a missing
        // previousNote, leaves dst null and nothing is saved.
        switch (command) {
            case "newThis":
            case "newFolder":
                dst = new MyNote();
                break;
            case "newChild":
                if (NoteNavigator.previousNote != null) {
                    dst = new MyNote();
                }
                break;
            case "edit":
                if (NoteNavigator.previousNote != null) {
                    dst = NoteNavigator.previousNote;
                    // A change to the reminder date or active state marks the dates as updated,
                    // and the done timestamp is then reset to 0.
                    if (dst.getReminderDate() != currentNote.getReminderDate()
                            || dst.isReminderActive() != currentNote.isReminderActive()) {
                        datesUpdated = true;
                    }
                    // Копия для восстановления при ошибке сохранения
                    backup = MyNote.getNoteCopy(dst);
                }
                break;
        }
        if (dst == null) return false;

        saveImageToNote();

        dst.setTitle(currentNote.getTitle());
        dst.setValue(currentNote.getValue());
        dst.setDate(currentNote.getDate());
        dst.setFlags(currentNote.getFlags());
        dst.setMap(currentNote.getMap());

        // When list mode is switched off during an edit, the value is copied again after
        // toggleTreeMarkers(true), so dst takes the converted text.
        if (backup != null && backup.isTextAsList() && !dst.isTextAsList()) {
            toggleTreeMarkers(true);
            dst.setValue(currentNote.getValue());
        }

        dst.setReminderDate(currentNote.getReminderDate());
        dst.setReminderCheckDays(currentNote.getReminderCheckDays());
        dst.setReminderPeriod(currentNote.getReminderPeriod());
        dst.setReminderDone(currentNote.getReminderDone());
        if (datesUpdated) dst.setReminderDone(0L);

        // The old codeword is recorded only for an edited note that already has a parent. A new
        // protected create-case note gets sort sequence 2. An unprotected note with a positive
        // sequence is set to 3; otherwise its date is refreshed.
        if (dst.isProtected()) {
            if (backup != null && dst.getParent() != null) dst.setCodewordOld(backup.getCodeword());
            if (isCreateCase) dst.setSortSequence(2);
        } else {
            if (dst.getSortSequence() > 0) dst.setSortSequence(3);
            else dst.updateDate();
        }

        dst.updateUrlFlags();
        // A task-list folder never stays marked completed. Sort modes 5 and 6 are kept only for
        // task-list folders, and any other note falls back to 0.
        if (dst.isFolderListOfTasks() && dst.isTaskCompleted()) dst.setTaskCompleted(false);
        if (!dst.isFolderListOfTasks() && (dst.getSort() == 5 || dst.getSort() == 6)) dst.setSort(0);

        // Позиция новой заметки: TOP, AFTER или BOTTOM
        String s = settings.getNewNotePosition();

        // Сохранить заметку в иерархии заметок
        switch (command) {
            case "newThis":
            case "newFolder":
                dst.setId(MyNote.generateId());
                // With no current note, the root becomes both current and previous. AFTER then
                // falls back to BOTTOM below.
                if (NoteNavigator.currentNote == null) {
                    NoteNavigator.currentNote = MainApplication.getCurrentNote().getRootNote();
                    NoteNavigator.previousNote = NoteNavigator.currentNote;
                }
                // AFTER means "after previousNote among currentNote's children". It is impossible
                // when both are the same note, so BOTTOM is used.
                if (s.equals("AFTER") && NoteNavigator.currentNote.equals(NoteNavigator.previousNote)) {
                    s = "BOTTOM";
                }
                switch (s) {
                    case "TOP":
                        NoteNavigator.currentNote.addChildTop(dst);
                        break;
                    case "AFTER":
                        NoteNavigator.currentNote.addChildAfter(dst, NoteNavigator.previousNote);
                        break;
                    default:
                        NoteNavigator.currentNote.addChildBottom(dst);
                        break;
                }
                break;
            case "newChild":
                dst.setId(MyNote.generateId());
                // A child is added at the top only for TOP; AFTER and BOTTOM both append at the
                // end.
                if (s.equals("TOP")) NoteNavigator.previousNote.addChildTop(dst);
                else NoteNavigator.previousNote.addChildBottom(dst);
                break;
        }

        // Numeric values are recalculated on the parent that received or holds the note,
        // preferring previousNote.
        if (NoteNavigator.previousNote.isNumericValues()) {
            Calculator.applyToNotes(NoteNavigator.previousNote);
        } else if (NoteNavigator.currentNote.isNumericValues()) {
            Calculator.applyToNotes(NoteNavigator.currentNote);
        }

        // The whole tree is saved from the root. Reminder, widget and calendar updates happen only
        // after a successful write.
        if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {

            String prefix = "";
            // The reminder title is prefixed with the note's time and a space when the note has
            // one.
            if (dst.hasTime()) prefix = dst.getTime() + " ";
            ReminderStore.getInstance().saveItem(dst.getId(), prefix + dst.getShortTitle(),
                    dst.getReminderDate(), dst.getReminderCheckDays(), dst.getReminderPeriod(),
                    dst.getReminderDone(), dst.getFlags(), dst.getRepeatDays());

            getSharedPreferences("editUUID", MODE_PRIVATE).edit().clear().apply();
            List<MyNote> notes = new ArrayList<>();
            notes.add(dst);
            WidgetNoteConfigureActivity.updateWidgets(this, notes);
            if (syncCalendar) {
                if (dst.isCaseFlag()) CalendarSync.getInstance().saveEvent(dst);
                else CalendarSync.getInstance().deleteEvent(dst);
            }
            if (backup != null) backup.delete();

            // The saved fields are copied back into the working note, so the next autosave sees
            // the stored id and parent.
            currentNote.setId(dst.getId());
            currentNote.setParent(dst.getParent());
            currentNote.setDate(dst.getDate());
            currentNote.setTitle(dst.getTitle());
            currentNote.setValue(dst.getValue());
            currentNote.setKeyword(dst.getKeyword());
            currentNote.setSort(dst.getSort());
            currentNote.setReminderDate(dst.getReminderDate());
            currentNote.setReminderCheckDays(dst.getReminderCheckDays());
            currentNote.setReminderPeriod(dst.getReminderPeriod());
            currentNote.setReminderDone(dst.getReminderDone());
            currentNote.setFlags(dst.getFlags());
            currentNote.setMap(dst.getMap());

            // Unless previous, current and dst are all the same note, dst becomes the selected
            // note and its parent becomes current. Otherwise dst is both.
            if (!NoteNavigator.previousNote.equals(NoteNavigator.currentNote)
                    || !NoteNavigator.previousNote.equals(dst)) {
                NoteNavigator.previousNote = dst;
                NoteNavigator.currentNote = dst.getParent();
            } else {
                NoteNavigator.previousNote = dst;
                NoteNavigator.currentNote = dst;
            }
            // Switching to "edit" makes any later save update this note instead of creating
            // another.
            command = "edit";
            changesSaved = true;
            if (isShowChild) {
                backPressed = true;
                showNoteChild();
            }
            return true;
        } else {
            // Ошибка сохранения
            if (backup != null) {
                MyNote.restoreCopy(dst, backup);
                backup.delete();
            }
            toast = Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
    }

    /**
     * Only checks the permission and shows a toast when it is missing. It never requests it.
     */
    private boolean hasStoragePermission() {
        boolean isAllowed = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        if (!isAllowed)
            Toast.makeText(this, R.string.text_storage_permission_is_needed, Toast.LENGTH_LONG).show();
        return isAllowed;
    }

    /**
     * Shows and enables the views for the current mode: 0 is edit, 1 is read-only, 2 is
     * properties.
     */
    private void refreshViews() {
        updateMenuVisibility();
        // Режим правки заметки
        int mode = getMode();
        if (mode == 0) {
            titleEdit.setHint(folderCheck.isChecked() ? R.string.hint_title_folder : R.string.hint_title_notes);
            textEdit.setHint(folderCheck.isChecked() ? R.string.hint_text_folder : R.string.hint_text_notes);
        }
        if (mode == 1) {
            if (titleView.getText().length() > 0) {
                titleView.setVisibility(View.VISIBLE);
                titleDivider.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
                titleDivider.setVisibility(View.GONE);
            }
            // List-mode notes show a rebuilt tree in place of the plain value view.
            if (currentNote.isTextAsList()) {
                valueView.setVisibility(View.GONE);
                valueListLayout.setVisibility(View.VISIBLE);
                rebuildTree(false, -1, false, false);
            } else {
                valueView.setVisibility(View.VISIBLE);
                valueListLayout.setVisibility(View.GONE);
            }
            titleView.setLinksClickable(true);
            linkifyView(titleView);
            LinkifyCompat.addLinks(titleView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            LinkifyCompat.addLinks(titleView, AppUtils.phonePattern, "tel:");
            valueView.setLinksClickable(true);
            linkifyView(valueView);
            LinkifyCompat.addLinks(valueView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            LinkifyCompat.addLinks(valueView, AppUtils.phonePattern, "tel:");
        }
        // Only one of the two image views ever holds the preview, and the other is cleared. If the
        // preview cannot be loaded, both are hidden.
        if (mode == 0 || mode == 1) {
            if (currentNote.hasImage() || currentNote.hasImageName()) {
                Bitmap bitmap = AppUtils.loadPreview(
                        currentNote.getImage(), currentNote.getImageName());
                if (bitmap != null) {
                    if (mode == 1) {
                        editImage.setImageBitmap(null);
                        readImage.setImageBitmap(bitmap);
                        readImage.setVisibility(View.VISIBLE);
                    } else {
                        readImage.setImageBitmap(null);
                        editImage.setImageBitmap(bitmap);
                        editImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    editImage.setVisibility(View.GONE);
                    readImage.setVisibility(View.GONE);
                }
            } else {
                editImage.setVisibility(View.GONE);
                readImage.setVisibility(View.GONE);
            }
        }
        if (mode == 2) {
            if (propertiesTitleView.getText().length() > 0) {
                propertiesTitleView.setVisibility(View.VISIBLE);
                propertiesTitleDivider.setVisibility(View.VISIBLE);
            } else {
                propertiesTitleView.setVisibility(View.GONE);
                propertiesTitleDivider.setVisibility(View.GONE);
            }
            // Параметры папки видны только у папки или если уже отмечены
            if (!folderCheck.isChecked() && !folderOptionCheck.isChecked()) {
                folderOptionCheck.setVisibility(View.GONE);
                folderOptionLabel.setVisibility(View.GONE);
                folderOptionRow.setVisibility(View.GONE);
            } else {
                folderOptionCheck.setVisibility(View.VISIBLE);
                folderOptionLabel.setVisibility(View.VISIBLE);
                folderOptionRow.setVisibility(View.VISIBLE);
            }
            // Same rule as the folder option row above.
            if (!folderCheck.isChecked() && !folderExtraCheck.isChecked()) {
                folderExtraCheck.setVisibility(View.GONE);
                folderExtraLabel.setVisibility(View.GONE);
                folderExtraRow.setVisibility(View.GONE);
            } else {
                folderExtraCheck.setVisibility(View.VISIBLE);
                folderExtraLabel.setVisibility(View.VISIBLE);
                folderExtraRow.setVisibility(View.VISIBLE);
            }
            if (!folderCheck.isChecked() && !folderAdditionalCheck.isChecked()) {
                folderAdditionalCheck.setVisibility(View.GONE);
                folderAdditionalLabel.setVisibility(View.GONE);
                folderAdditionalRow.setVisibility(View.GONE);
            } else {
                folderAdditionalCheck.setVisibility(View.VISIBLE);
                folderAdditionalLabel.setVisibility(View.VISIBLE);
                folderAdditionalRow.setVisibility(View.VISIBLE);
            }
            // Details appear only when the option is checked and its row is shown.
            if (folderOptionCheck.isChecked() && folderOptionCheck.getVisibility() == View.VISIBLE) {
                folderOptionDetailLabel.setVisibility(View.VISIBLE);
                folderOptionDetailValue.setVisibility(View.VISIBLE);
                folderOptionDetailRow.setVisibility(View.VISIBLE);
                folderOptionDetailHint.setVisibility(View.VISIBLE);
                folderOptionDetailDivider.setVisibility(View.VISIBLE);
            } else {
                folderOptionDetailLabel.setVisibility(View.GONE);
                folderOptionDetailValue.setVisibility(View.GONE);
                folderOptionDetailRow.setVisibility(View.GONE);
                folderOptionDetailHint.setVisibility(View.GONE);
                folderOptionDetailDivider.setVisibility(View.GONE);
            }
            // The dependent controls follow their parent checkbox and its visibility.
            if (dependentOptionsCheck.isChecked() && dependentOptionsCheck.getVisibility() == View.VISIBLE) {
                dependentCheck.setVisibility(View.VISIBLE);
                dependentLabel.setVisibility(View.VISIBLE);
                dependentExtraCheck.setVisibility(View.VISIBLE);
            } else {
                dependentCheck.setVisibility(View.GONE);
                dependentLabel.setVisibility(View.GONE);
                dependentExtraCheck.setVisibility(View.GONE);
            }
            updateReminderViews();
            // Protection cannot be changed while the parent note is protected with an empty
            // codeword.
            if (NoteNavigator.previousNote != null && NoteNavigator.previousNote.isProtected()
                    && NoteNavigator.previousNote.getCodeword().length() == 0) {
                protectCheck.setEnabled(false);
                protectLabel.setEnabled(false);
            } else {
                protectCheck.setEnabled(true);
                protectLabel.setEnabled(true);
            }
            // A checked protection box disables every property control below, except a checked
            // sticky box.
            boolean bEnabled = !protectCheck.isChecked() ? true : false;
            headerLabel.setEnabled(bEnabled);
            headerValue.setEnabled(bEnabled);
            pickerLabel.setEnabled(bEnabled);
            pickerValue.setEnabled(bEnabled);
            pickerHint.setEnabled(bEnabled);
            pickerButton.setEnabled(bEnabled);
            altPickerLabel.setEnabled(bEnabled);
            altPickerValue.setEnabled(bEnabled);
            altPickerButton.setEnabled(bEnabled);
            optionCheck.setEnabled(bEnabled);
            optionLabel.setEnabled(bEnabled);
            optionHint.setEnabled(bEnabled);
            extraLabel.setEnabled(bEnabled);
            extraValue.setEnabled(bEnabled);
            flagCheck.setEnabled(bEnabled);
            otherFlagCheck.setEnabled(bEnabled);
            folderOptionCheck.setEnabled(bEnabled);
            folderOptionLabel.setEnabled(bEnabled);
            folderOptionDetailLabel.setEnabled(bEnabled);
            folderOptionDetailValue.setEnabled(bEnabled);
            folderOptionDetailHint.setEnabled(bEnabled);
            folderExtraCheck.setEnabled(bEnabled);
            folderExtraLabel.setEnabled(bEnabled);
            folderAdditionalCheck.setEnabled(bEnabled);
            folderAdditionalLabel.setEnabled(bEnabled);
            imagesLabel.setEnabled(bEnabled);
            imagesHint.setEnabled(bEnabled);
            imagesIcon.setEnabled(bEnabled);
            dependentOptionsCheck.setEnabled(bEnabled);
            dependentOptionsLabel.setEnabled(bEnabled);
            dependentCheck.setEnabled(bEnabled);
            dependentLabel.setEnabled(bEnabled);
            dependentExtraCheck.setEnabled(bEnabled);
            folderCheck.setEnabled(bEnabled);
            folderLabel.setEnabled(bEnabled);
            wordListLabel.setEnabled(bEnabled);
            wordListEdit.setEnabled(bEnabled);
            wordListMenuButton.setEnabled(bEnabled);
            wordListHint.setEnabled(bEnabled);
            wordListRow.setEnabled(bEnabled);
            // Отмеченный флажок остаётся доступным, чтобы его можно было снять
            if (stickyCheck.isChecked()) stickyCheck.setEnabled(true);
            else stickyCheck.setEnabled(bEnabled);
            stickyLabel.setEnabled(bEnabled);
            presetLabel.setEnabled(bEnabled);
            presetEdit.setEnabled(bEnabled);
            presetMenuButton.setEnabled(bEnabled);
            presetHint.setEnabled(bEnabled);
            // The images icon is hidden when the list is null or empty.
            if (currentNote.getImages() == null || currentNote.getImages().size() == 0)
                imagesIcon.setVisibility(View.GONE);
            else imagesIcon.setVisibility(View.VISIBLE);
        }
    }
    // endregion

}
