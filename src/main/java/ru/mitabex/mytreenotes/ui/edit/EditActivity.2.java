package ru.mitabex.mytreenotes.ui.edit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.cloud.CloudSync;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.date.SearchHighlighter;
import ru.mitabex.mytreenotes.ui.colorNote.ColorNoteActivity;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;
import ru.mitabex.mytreenotes.ui.dialog.DatePickerFragment;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;
import ru.mitabex.mytreenotes.ui.dialog.TimePickerFragment;
import ru.mitabex.mytreenotes.ui.myPassword.MyPassword;

public class EditActivity extends AppCompatActivity implements
        PopupMenu.OnMenuItemClickListener,
        ConfirmDialog.ConfirmListener,
        DatePickerFragment.OnDateChosenListener,
        ListDialogFragment.ListItemListener,
        TimePickerFragment.TimeSetListener {
    /**
     * True while the properties page (mode 2) is displayed; kept current by updateViewMode.
     */
    public static boolean propertiesShown;
    /**
     * Running position counter for buildItemsText, reset to 0 before each rebuild.
     */
    private static int lastEditedId;
    private final AppPreferences settings = MainApplication.getDataStore();

    private CheckBox checklistCheckBox;
    private TextView languageLabel;
    private CheckBox hiddenCheckBox;
    private CheckBox favoriteCheckBox;
    private CheckBox notifySoundCheckBox;
    private CheckBox notifyVibrateCheckBox;

    private EditText codewordEdit2;
    private EditText titleEdit;
    private EditText valueEdit;
    int dividerColor;
    private int accentColor;
    private TextView colorLabel;

    private CheckBox boldCheckBox;
    private LinearLayout tasksLayout;
    private CheckBox changeDateOnCompletionCheckBox;
    private CheckBox dateCheck;
    private CheckBox reminderEnabledCheck;
    private TextView linkView;
    private CheckBox readOnlyCheckBox;

    private ProgressDialog progressDialog;
    private boolean cancelled = false;
    public static boolean autoSaveEnabled;

    /**
     * Indexes into the array from splitParts: 0 marker, 1 body, 2 suffix. Every line must yield at
     * least three entries.
     */
    private int markerIndex = 0;
    private int BODY_INDEX = 1;
    private int SUFFIX_INDEX = 2;

    private MyNote currentNote;
    private String currentNoteId;
    private int valueCursor;
    private int titleCursor;
    private boolean focusRequested;
    private ViewFlipper contentFlipper;
    private boolean fieldsLocked;

    private Typeface typeface;
    private ArrayList<String> markedLines;
    private ArrayList<String> categoryList;
    private SearchHighlighter editorPrefs;
    private boolean backPressed;

    private final View.OnLongClickListener longClickListener;

    private final View.OnClickListener clickListener;

    /**
     * Always consumes the search action, and scrolls to the match only when highlighting is on and
     * a query exists. Other actions are not handled here.
     */
    private boolean onEditorSubmit(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (editorPrefs.isEnabled() && editorPrefs.hasQuery()) {
                scheduleCursorScroll();
            }
            return true;
        }
        return false;
    }

    /**
     * Case-insensitive title order, applied to each group of a sorted checklist.
     */
    private class TitleComparator implements Comparator<NoteItem> {
        public int compareTitles(NoteItem p1, NoteItem p2) {
            return p1.title.compareToIgnoreCase(p2.title);
        }

        @Override
        public int compare(NoteItem p1, NoteItem p2) {
            return compareTitles(p1, p2);
        }
    }

    /**
     * Collects labels from the note and all its parents, nearest first, splitting each on "_>_".
     * Blank labels are skipped. Duplicates are kept once by exact text, so " a" and "a" both
     * remain. Example: a note with "a_>_b" and a parent with "b_>_c" give [a, b, c]. A null note
     * returns null, not an empty array.
     */
    private String[] collectLabels(MyNote note) {
        if (note == null) {
            return null;
        }
        ArrayList<String> labels = new ArrayList<>();
        // walk from the note up through its parents, keeping each label once
        while (note != null) {
            if (note.getLabels().trim().length() != 0) {
                String[] parts = note.getLabels().split("_>_");
                for (String label : parts) {
                    if (label.trim().length() > 0 && !labels.contains(label)) {
                        labels.add(label);
                    }
                }
            }
            note = note.getParent();
        }
        String[] result = new String[labels.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = labels.get(i);
        }
        return result;
    }

    /**
     * Returns whether the check interval has elapsed, whether or not a prompt was started.
     * passwordActive is set after launching, so repeated calls start the password screen only
     * once. Its result arrives under request code 106.
     */
    private boolean checkPasswordRequired(boolean showPrompt) {
        boolean timeoutExpired = AppUtils.isCheckIntervalElapsed();
        if (showPrompt && timeoutExpired && !MyPassword.passwordActive) {
            Intent intent = new Intent(EditActivity.this, MyPassword.class);
            intent.putExtra("passwordVariant", MyPassword.VARIANT_TIMEOUT);
            intent.putExtra("passwordHintResId", R.string.word_enter_password);
            startActivityForResult(intent, 106);
            MyPassword.passwordActive = true;
        }
        return timeoutExpired;
    }

    /**
     * Nothing is shown once cancelled. Each call creates a new dialog and replaces the stored
     * reference.
     */
    private void showProgress(String message) {
        if (cancelled) return;
        progressDialog = new ProgressDialog(EditActivity.this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Runs when the sync reports its result. The dismiss is guarded because progressDialog is null
     * if progress was never shown. Cursors are clamped to the new text length, so 50 in a 12-char
     * title becomes 12; a -1 marker stays -1. resultMessage must not be null.
     */
    private void onNoteLoaded(String resultMessage) {
        if (currentNote == null) return;
        try {
            CloudSync.currentNote = null;
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
        if (cancelled) return;
        titleEdit.setText(currentNote.getTitle());
        valueEdit.setText(currentNote.getValue());
        titleCursor = Math.min(titleCursor, currentNote.getTitle().length());
        valueCursor = Math.min(valueCursor, currentNote.getValue().length());
        changeDateOnCompletionCheckBox.setChecked(currentNote.isReminderDateChangeOnCompletion());
        refreshReminderViews();
        refreshViews();
        if (!resultMessage.isEmpty()) {
            Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves only when a current root note exists and this note is protected with a non-zero sort
     * sequence. Counters are reset and the sequence set to 2 before the note is handed to
     * CloudSync. The old codeword is taken from the previously visited note when there is one.
     */
    private void startSaveNote(boolean closeAfterSave) {
        if (MainApplication.getCurrentNote() != null && currentNote != null &&
                currentNote.isProtected() && currentNote.getSortSequence() != 0) {
            CloudSync.resetCounters();
            currentNote.setSortSequence(2);
            if (NoteNavigator.previousNote != null) {
                currentNote.setCodewordOld(NoteNavigator.previousNote.getCodeword());
            }
            CloudSync.currentNote = currentNote;
            runSaveTask(closeAfterSave);
        }
    }

    private void runSaveTask(boolean closeAfterSave) {
        CloudSync.getInstance(getApplicationContext()).syncCurrentNote(new CloudSync.StatusCallback() {
            @Override
            public void showProgress(String message) {
                EditActivity.this.showProgress(message);
            }

            @Override
            public void showResult(String message) {
                EditActivity.this.onNoteLoaded(message);
            }
        }, closeAfterSave);
    }

    /**
     * Builds one row per item and adds it to tasksLayout, followed by a 1 px divider. An empty
     * title shows a single space, is disabled, and gets no icon and no divider. Checked items are
     * struck through in the secondary color. Expanded items are bold, and unchecked expanded ones
     * use the accent color.
     */
    private void addItemRow(NoteItem item) {
        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setMinimumHeight(AppUtils.dpToPx(36));
        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);
        textLayout.setWeightSum(1);
        TextView titleView = new TextView(this);
        boolean isEmpty = false;
        if (item.title.length() == 0) {
            titleView.setText(" ");
            isEmpty = true;
        } else titleView.setText(item.title);
        titleView.setGravity(Gravity.LEFT);
        // The item is stored as the tag so the shared listeners can tell which item was touched.
        titleView.setTag(item);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, settings.getItemTextSize());
        if (item.isChecked()) {
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            titleView.setTextColor(settings.getSecondaryTextColor());
            if (!item.isExpanded()) titleView.setTypeface(typeface, Typeface.NORMAL);
            else titleView.setTypeface(typeface, Typeface.BOLD);
        } else {
            titleView.setPaintFlags(titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            if (!item.isExpanded()) {
                titleView.setTextColor(settings.getPrimaryTextColor());
                titleView.setTypeface(typeface, Typeface.NORMAL);
            } else {
                titleView.setTextColor(accentColor);
                titleView.setTypeface(typeface, Typeface.BOLD);
            }
        }
        if (currentNote.isReadOnly() || isEmpty) titleView.setEnabled(false);
        else titleView.setOnLongClickListener(longClickListener);
        textLayout.addView(titleView);

        // The tag line is shown only for dated checklists whose item carries tags.
        if (currentNote.isChecklistDated() && item.getBracketedTags().length() > 0 && !isEmpty) {
            TextView detailView = new TextView(this);
            detailView.setText(item.getTags());
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            detailView.setTextColor(settings.getSecondaryTextColor());
            detailView.setGravity(Gravity.RIGHT);
            detailView.setTag(item);
            if (currentNote.isReadOnly()) {
                detailView.setEnabled(false);
            } else {
                detailView.setOnLongClickListener(longClickListener);
            }
            textLayout.addView(detailView);
        }

        if (!isEmpty) {
            ImageView icon = new ImageView(this);
            icon.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            icon.setPadding(AppUtils.dpToPx(4), 0, AppUtils.dpToPx(8), 0);
            icon.setImageResource(item.isChecked() ? R.drawable.ic_checkbox_tree : R.drawable.ic_uncheckbox_tree);
            icon.setTag(item);
            if (currentNote.isReadOnly()) {
                icon.setEnabled(false);
            } else {
                icon.setOnClickListener(clickListener);
                icon.setOnLongClickListener(longClickListener);
            }
            rowLayout.addView(icon);
        }
        rowLayout.addView(textLayout);
        tasksLayout.addView(rowLayout);
        if (!isEmpty) {
            View divider = new View(this);
            divider.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(dividerColor);
            divider.setTag(null);
            tasksLayout.addView(divider);
        }
    }

    /**
     * Rebuilds the task rows from the editor text. CR and CRLF endings are turned into LF first,
     * so the lines match whatever line endings the text has, and split drops trailing empty lines.
     * The line whose raw index equals positionShown gets the given expanded and checked flags and
     * a fresh date tag, or no tag when the note is not dated. An index matching no line changes
     * nothing.
     */
    private void rebuildTree(boolean position, int positionShown, boolean check, boolean expand) {
        String value = valueEdit.getText().toString().replaceAll("\\r\\n|\\r", "\n");
        String[] lines = value.split("\n");
        value = "";
        tasksLayout.removeAllViews();
        // Sorted mode drops blank lines and emits four groups in this order: unchecked expanded,
        // unchecked unexpanded, checked expanded, checked unexpanded. Each group is ordered by
        // title, ignoring case. Skipped blank lines still advance i, so positionShown is an index
        // into the raw text, not into the displayed rows.
        if (currentNote.isChecklistSorted()) {
            ArrayList<NoteItem> checkedParents = new ArrayList<>();
            ArrayList<NoteItem> uncheckedParents = new ArrayList<>();
            ArrayList<NoteItem> uncheckedChildren = new ArrayList<>();
            ArrayList<NoteItem> checkedChildren = new ArrayList<>();
            NoteItem item;
            for (int i = 0; i < lines.length; i++) {
                item = new NoteItem(i, lines[i]);
                if (!item.title.trim().isEmpty()) {
                    if (i == positionShown) {
                        item.setExpanded(expand);
                        item.setChecked(check);
                        item.setTags(currentNote.isChecklistDated() ? formatCurrentDate() : "");
                    }
                    if (item.isChecked() && !item.isExpanded()) {
                        checkedParents.add(item);
                    } else if (item.isChecked() && item.isExpanded()) {
                        checkedChildren.add(item);
                    } else if (!item.isChecked() && item.isExpanded()) {
                        uncheckedChildren.add(item);
                    } else {
                        uncheckedParents.add(item);
                    }
                }
            }
            if (checkedParents.size() > 1) Collections.sort(checkedParents, new TitleComparator());
            if (uncheckedParents.size() > 1)
                Collections.sort(uncheckedParents, new TitleComparator());
            if (checkedChildren.size() > 1)
                Collections.sort(checkedChildren, new TitleComparator());
            if (uncheckedChildren.size() > 1)
                Collections.sort(uncheckedChildren, new TitleComparator());
            // lastEditedId is reset here and advanced once per emitted item across all groups.
            // Renumbered positions therefore run 0..n-1 in display order: three items spread over
            // two groups get 0, 1 and 2.
            lastEditedId = 0;
            value = buildItemsText(uncheckedChildren, position, value);
            value = buildItemsText(uncheckedParents, position, value);
            value = buildItemsText(checkedChildren, position, value);
            value = buildItemsText(checkedParents, position, value);
            // The editor text is rewritten only when renumbering is requested; otherwise only the
            // rows are redrawn.
            if (position) valueEdit.setText(value);
        } else {

            // Unsorted mode keeps every line in its original order, blank ones included.
            ArrayList<NoteItem> tempList = new ArrayList<>();
            NoteItem item;
            for (int i = 0; i < lines.length; i++) {
                item = new NoteItem(i, lines[i]);
                if (i == positionShown) {
                    item.setExpanded(expand);
                    item.setChecked(check);
                    item.setTags(currentNote.isChecklistDated() ? formatCurrentDate() : "");
                }
                tempList.add(item);
            }
            lastEditedId = 0;
            value = buildItemsText(tempList, position, value);
            if (position) valueEdit.setText(value);
        }
    }

    /**
     * Appends each item as marker, title and bracketed tags, joined by single LFs with none before
     * the first. The row is added here too, so rows appear in the same order as the text.
     * lastEditedId advances even when positions are not updated.
     */
    private String buildItemsText(ArrayList<NoteItem> itemList, boolean updatePosition, String resultText) {
        NoteItem item;
        for (int i = 0; i < itemList.size(); i++) {
            item = itemList.get(i);
            if (updatePosition) {
                item.position = lastEditedId;
                itemList.set(i, item);
            }
            if (!resultText.isEmpty()) resultText += "\n";
            resultText += item.toMarkup() + item.title + item.getBracketedTags();
            addItemRow(item);
            lastEditedId++;
        }
        return resultText;
    }

    /**
     * With flatView set, only the body of each line is kept and markers and suffixes are dropped.
     * Otherwise "{+}" becomes "{-}" and "[+]" becomes "[-]", with today's tag appended. Other
     * lines keep their marker and body, and an existing suffix is replaced by today's tag, or
     * removed when the note is not dated.
     */
    private void toggleTreeMarkers(boolean flatView) {
        String value = "";
        String tags = "";
        if (currentNote.isChecklistDated()) tags = "[" + formatCurrentDate() + "]";
        String[] lines = valueEdit.getText().toString().replaceAll("\\r\\n|\\r", "\n").split("\n");
        String line;
        String[] parts;
        if (flatView) {
            for (int i = 0; i < lines.length; i++) {
                parts = splitParts(lines[i]);
                line = parts[BODY_INDEX];
                if (!value.isEmpty()) value += "\n";
                value += line;
            }
        } else {
            for (int i = 0; i < lines.length; i++) {
                parts = splitParts(lines[i]);
                boolean modified = false;
                if (parts[markerIndex].equals("{+}")) {
                    parts[markerIndex] = "{-}";
                    modified = true;
                } else if (parts[markerIndex].equals("[+]")) {
                    parts[markerIndex] = "[-]";
                    modified = true;
                }
                if (modified) {
                    line = parts[markerIndex] + parts[BODY_INDEX] + tags;
                } else {
                    line = parts[SUFFIX_INDEX].length() == 0 ? parts[markerIndex] + parts[BODY_INDEX] : parts[markerIndex] + parts[BODY_INDEX] + tags;
                }
                if (!value.isEmpty()) value += "\n";
                value += line;
            }
        }
        valueEdit.setText(value);
    }

    /**
     * Modes match the ViewFlipper children: 0 editable, 1 view-only (locked or read-only note), 2
     * properties. Cursor positions are saved only while leaving mode 0, and the field without
     * focus is marked -1.
     */
    private void updateViewMode(boolean allowProtected) {
        int currentMode = getMode();
        if (currentMode == 0) {
            if (titleEdit.isFocused()) {
                titleCursor = titleEdit.getSelectionStart();
                valueCursor = -1;
            } else if (valueEdit.isFocused()) {
                valueCursor = valueEdit.getSelectionStart();
                titleCursor = -1;
            }
        }
        int targetMode;
        if (allowProtected) {
            targetMode = 2;
        } else {
            targetMode = !(fieldsLocked || currentNote.isReadOnly()) ? 0 : 1;
        }
        int flipperChild = contentFlipper.getDisplayedChild();
        if (targetMode == 2) {
            propertiesShown = true;
        } else propertiesShown = false;
        if (targetMode != currentMode || targetMode != flipperChild) {
            contentFlipper.setDisplayedChild(targetMode);
        }
        // focusRequested is one-shot and is cleared on the first switch to the properties page.
        if (focusRequested && targetMode == 2) {
            focusRequested = false;
            codewordEdit2.clearFocus();
            final ScrollView scrollView = findViewById(R.id.edit_scrollViewProperties);
            // Posted so the scroll runs after the properties page has been laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            });
        }
        refreshViews();
        applyInitialFocus();
    }

    /**
     * Shows the keyboard on the value field if it has focus, otherwise on the title, focusing the
     * title first. Leaving the locked state also reapplies the color theme; otherwise only the
     * view mode is refreshed.
     */
    private void handleBackAction(boolean showKeyboard) {
        if (showKeyboard) {
            EditText target;
            if (valueEdit.hasFocus()) {
                target = valueEdit;
            } else {
                if (!titleEdit.hasFocus()) titleEdit.requestFocus();
                target = titleEdit;
            }
            AppUtils.setKeyboardVisible(target, true);
        }
        if (fieldsLocked) {
            fieldsLocked = false;
            updateViewMode(false);
            applyColorTheme();
        } else {
            updateViewMode(false);
        }
    }

    /**
     * The word list is loaded once and reused while markedLines is non-null.
     */
    private void showTagMenu(View anchor) {
        if (markedLines == null) markedLines = MyNote.getAllWords();
        if (markedLines.size() > 0) {
            final PopupMenu menu = new PopupMenu(this, anchor);
            final Menu menuItems = menu.getMenu();
            for (String item : markedLines) {
                menuItems.add(item);
            }
            menu.setOnMenuItemClickListener(this::appendMenuItem);
            menu.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The codeword list is loaded once and reused while categoryList is non-null.
     */
    private void showCategoryMenu(View anchor) {
        if (categoryList == null) categoryList = MyNote.getAllCodewords();
        if (categoryList.size() > 0) {
            final PopupMenu menu = new PopupMenu(this, anchor);
            final Menu menuItems = menu.getMenu();
            for (String item : categoryList) {
                menuItems.add(item);
            }
            menu.setOnMenuItemClickListener(this::setTitleFromMenu);
            menu.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Item ids 201–205 reach this activity's menu listener. "Open" is offered only when the
     * attachment exists. Read-only notes get no edit actions, so their menu can end up empty.
     */
    private void showImageMenu(View anchor) {
        final PopupMenu menu = new PopupMenu(EditActivity.this, anchor);
        final Menu menuItems = menu.getMenu();
        if (currentNote.hasImage() || currentNote.hasImageName() || currentNote.hasIcon()) {
            if (AppUtils.attachmentExists(currentNote.getImage(), currentNote.getImageName()))
                menuItems.add(Menu.NONE, 201, 0, R.string.action_context_open);
            if (!currentNote.isReadOnly()) {
                menuItems.add(Menu.NONE, 202, 1, R.string.popup_menu_item_image_path_from_gallery);
                menuItems.add(Menu.NONE, 203, 2, R.string.popup_menu_item_image_path_from_camera);
                menuItems.add(Menu.NONE, 205, 3, R.string.popup_menu_item_image_from_set_icons);
                menuItems.add(Menu.NONE, 204, 4, R.string.word_delete);
            }
        } else if (!currentNote.isReadOnly()) {
            menuItems.add(Menu.NONE, 202, 1, R.string.popup_menu_item_image_path_from_gallery);
            menuItems.add(Menu.NONE, 203, 2, R.string.popup_menu_item_image_path_from_camera);
            menuItems.add(Menu.NONE, 205, 3, R.string.popup_menu_item_image_from_set_icons);
        }
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    private void onReminderDateIconClick(View view) {
        showReminderDateDialog();
    }

    private void onReminderDateTextClick(View view) {
        showReminderDateDialog();
    }

    /**
     * Confirm dialogs here use id 1 for color, 2 for reminder date and 3 for reminder time.
     */
    private void onReminderDateClearClick(View view) {
        new ConfirmDialog(2, R.string.pref_title_note_reminder_date_clear)
                .show(getFragmentManager(), "ReminderDateClear");
    }

    private void onReminderRepeatIconClick(View view) {
        showReminderRepeatDialog();
    }

    private void onReminderRepeatTitleClick(View view) {
        showReminderRepeatDialog();
    }

    private void onReminderRepeatValueClick(View view) {
        showReminderRepeatDialog();
    }

    private void onReminderEnabledClick(View view) {
        currentNote.setReminderEnabled(reminderEnabledCheck.isChecked());
        refreshReminderViews();
    }

    private void onColorClearClick(View view) {
        new ConfirmDialog(1, R.string.word_delete).show(getFragmentManager(), "ColorNoteClear");
    }

    private void onColorIconClick(View view) {
        colorLabel.performClick();
    }

    /**
     * Existing colors are passed only when exactly two are stored, text first and background
     * second. The result comes back under request code 103.
     */
    private void onColorLabelClick(View view) {
        final Intent selectColor = new Intent(getBaseContext(), ColorNoteActivity.class);
        ArrayList<String> colors = currentNote.getColors();
        if (colors.size() == 2) {
            selectColor.putExtra("colorText", colors.get(0));
            selectColor.putExtra("colorBackground", colors.get(1));
        }
        startActivityForResult(selectColor, 103);
    }

    private void onReadOnlyLabelClick(View view) {
        readOnlyCheckBox.performClick();
    }

    private void onReadOnlyCheckBoxClick(View view) {
        currentNote.setReadOnly(readOnlyCheckBox.isChecked());
        refreshViews();
        applyColorTheme();
    }

    private void onFavoriteLabelClick(View view) {
        favoriteCheckBox.performClick();
    }

    private void onFavoriteCheckBoxClick(View view) {
        currentNote.setFavorite(favoriteCheckBox.isChecked());
        refreshViews();
    }

    private void onHiddenLabelClick(View view) {
        hiddenCheckBox.performClick();
    }

    private void onHiddenCheckBoxClick(View view) {
        currentNote.setHidden(hiddenCheckBox.isChecked());
        refreshViews();
    }

    private void onTtsSettingsClick(View view) {
        Intent intent = new Intent();
        // A missing settings screen throws and is reported with a toast instead of crashing.
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            Toast.makeText(getBaseContext(),
                    getBaseContext().getResources().getText(R.string.tts_language_settings_reboot).toString(),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
        }
    }

    private void onLanguageIconClick(View view) {
        languageLabel.performClick();
    }

    private void onLanguageLabelClick(View view) {
        showLanguageDialog();
    }

    private void onChecklistLabelClick(View view) {
        checklistCheckBox.performClick();
    }

    private void onChecklistCheckBoxClick(View view) {
        currentNote.setChecklist(checklistCheckBox.isChecked());
        refreshViews();
        applyChecklistMode();
    }

    private void onTypeIconClick(View view) {
        showTypeDialog();
    }

    private void onTypeLabelClick(View view) {
        showTypeDialog();
    }

    private void onBoldLabelClick(View view) {
        boldCheckBox.performClick();
    }

    private void onBoldCheckBoxClick(View view) {
        currentNote.setBold(boldCheckBox.isChecked());
        refreshViews();
    }

    private void onNotifyCheckBoxClick(View view) {
        CheckBox box = (CheckBox) view;
        currentNote.setNotify(box.isChecked());
        // the sub-options only make sense while the main option is on
        if (!box.isChecked()) {
            currentNote.setNotifySound(false);
            currentNote.setNotifyVibrate(false);
            notifySoundCheckBox.setChecked(false);
            notifyVibrateCheckBox.setChecked(false);
        }
        refreshViews();
    }

    private void onLinkClick(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkView.getText().toString())));
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
        }
    }

    private void onDateCheckBoxClick(View view) {
        currentNote.setShowDate(dateCheck.isChecked());
        // drop the milliseconds part of the note date
        currentNote.setDate(currentNote.getDate() / 1000L * 1000L);
        refreshViews();
    }

    private void onDateChangeOnCompletionClick(View view) {
        currentNote.setReminderDateChangeOnCompletion(changeDateOnCompletionCheckBox.isChecked());
    }

    private void onReminderDaysIconClick(View view) {
        showReminderDaysDialog();
    }

    private void onReminderDaysLabelClick(View view) {
        showReminderDaysDialog();
    }

    private void onReminderTimeIconClick(View view) {
        showReminderTimeDialog();
    }

    private void onReminderTimeLabelClick(View view) {
        showReminderTimeDialog();
    }

    private void onReminderTimeInfoClick(View view) {
        Toast.makeText(getBaseContext(), R.string.pref_summary_note_reminder_time_info,
                Toast.LENGTH_LONG).show();
    }

    private void onReminderTimeClearClick(View view) {
        new ConfirmDialog(3, R.string.text_delete_time).show(getFragmentManager(), "ReminderTimeClear");
    }

    /**
     * Hides the keyboard, sets backPressed, stops autosave and clears the "editUUID" preferences
     * before returning. PrevNext is sent as a string, and only when creationMode is non-zero.
     */
    private void returnResult(String selectedId, String cmd, int creationMode) {
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        backPressed = true;
        autoSaveEnabled = false;
        getSharedPreferences("editUUID", Context.MODE_PRIVATE).edit().clear().apply();

        final Intent data = new Intent();
        data.putExtra("id", selectedId);
        data.putExtra("cmd", cmd);
        if (creationMode != 0) data.putExtra("PrevNext", String.valueOf(creationMode));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Does nothing without a current root note. A link that is not found clears the navigation ids
     * and shows a toast. Action 0 opens the target with the level change and action 1 goes to it;
     * both push the current id when alignedFlag is set and pop otherwise. Any other action stores
     * the ids in pendingTitle and pendingBody and asks the user via list dialog 6 or 7.
     */
    private void openLink(View view, String link, boolean alignedFlag, int action, int levelChange) {
        if (MainApplication.getCurrentNote() == null) return;

        if (MyNote.findById(MainApplication.getCurrentNote(), link) == null) {
            currentNoteId = "";
            NoteNavigator.clearUuids();
            Toast.makeText(this, R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        currentNoteId = link;

        if (action == 0) {
            if (alignedFlag) {
                NoteNavigator.pushUuid(currentNote.getId());
                NoteNavigator.pendingTitle = "";
                NoteNavigator.pendingBody = "";
            } else {
                NoteNavigator.popUuid();
            }
            returnResult(link, "open", levelChange);
        } else if (action == 1) {
            if (alignedFlag) {
                NoteNavigator.pushUuid(currentNote.getId());
                NoteNavigator.pendingTitle = "";
                NoteNavigator.pendingBody = "";
            } else {
                NoteNavigator.popUuid();
            }
            returnResult(link, "goto", 0);
        } else {
            if (alignedFlag) {
                NoteNavigator.pendingTitle = currentNote.getId();
            }
            NoteNavigator.pendingBody = link;
            final String[] items = {getResources().getString(R.string.word_goto), getResources().getString(R.string.action_context_open)};
            final ListDialogFragment dialog = ListDialogFragment.newInstance(alignedFlag ? 6 : 7, items);
            dialog.show(getFragmentManager(), "linkAction");
        }
    }

    private void setMatchParent(ScrollToolbar anchor) {
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        anchor.setLayoutParams(params);
    }
}
