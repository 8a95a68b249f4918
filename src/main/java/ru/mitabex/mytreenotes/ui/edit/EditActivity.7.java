package ru.mitabex.mytreenotes.ui.edit;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.ads.BannerAds;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.date.DateTemplate;
import ru.mitabex.mytreenotes.date.SpeechHelper;
import ru.mitabex.mytreenotes.date.TextUndoManager;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;
import ru.mitabex.mytreenotes.ui.dialog.DatePickerFragment;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;
import ru.mitabex.mytreenotes.ui.dialog.TimePickerFragment;

/**
 * Editor screen for one note. It also hosts the dialogs for reminders, templates and the speech
 * language, which reach back into this activity through getActivity().
 */
public class EditActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener,
        ConfirmDialog.ConfirmListener, DatePickerFragment.OnDateChosenListener,
        ListDialogFragment.ListItemListener, TimePickerFragment.TimeSetListener {

    /**
     * These flags are static, so every instance of this activity shares them and they outlive a
     * single instance.
     */
    public static boolean propertiesShown = false;
    public static boolean autoSaveEnabled = false;
    private final AppPreferences settings = MainApplication.getDataStore();
    private MyNote currentNote;
    private EditText titleEdit;
    private EditText valueEdit;

    private ScrollToolbar componentController;

    private boolean focusRequested;
    private boolean fieldsLocked;
    private boolean cancelled = false;
    private boolean changesSaved = false;
    private TextView createdLabel;
    private TextView modifiedLabel;
    private TextView countLabel;

    private boolean searchOpened;

    private TextUndoManager titleHistory;
    private TextUndoManager textHistory;

    /**
     * Cursor positions saved in onPause, with -1 meaning the field did not have focus.
     */
    private int titleCursor;
    private int valueCursor;
    private String command;

    private String photoPath;
    private String scannedPhotoUriPath;
    private boolean backPressed;

    /**
     * The note is deleted and the field cleared so that no later callback on this instance still
     * works with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentNote != null) {
            currentNote.delete();
            currentNote = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // An action value of 1 is KeyEvent.ACTION_UP. The menu key opens the toolbar menu and is
        // consumed, so the default menu does not open as well.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == 1) {
            componentController.clickMenuButton();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 204:
                // Removing the picture clears the image data, its name and the icon list together,
                // then refreshes the preview.
                currentNote.setImage("");
                currentNote.setImageName("");
                currentNote.setIcons((ArrayList) null);
                updateImagePreview();
                return true;
            case 205:
                openIconPicker();
                return true;
            case 201:
                // Without storage permission these items do nothing but are still reported as
                // handled.
                if (hasStoragePermission()) {
                    deleteImage();
                }
                return true;
            case 202:
                if (hasStoragePermission()) {
                    pickImage();
                }
                return true;
            case 203:
                if (hasStoragePermission()) {
                    captureImage();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // This is marked first, before any early return, so other code can tell the screen is
        // leaving the foreground.
        cancelled = true;
        BannerAds.getInstance().pauseAd();
        overridePendingTransition(0, 0);
        // With no current note there is nothing to persist or save.
        if (MainApplication.getCurrentNote() == null) {
            super.onPause();
            return;
        }
        // This is read once, before anything is written. The snapshot and the save decision below
        // therefore agree on whether the note changed.
        boolean changed = hasUnsavedChanges();
        // A snapshot is kept only with auto-save on, and only when the fields are editable or the
        // note's text is shown as a list.
        if (EditActivity.autoSaveEnabled && !this.fieldsLocked
                || EditActivity.autoSaveEnabled && currentNote.isTextAsList()) {
            // The snapshot goes to the "editUUID" preferences and holds the navigation ids,
            // command, note fields, panel state and cursor positions.
            SharedPreferences.Editor editor = getSharedPreferences("editUUID", MODE_PRIVATE).edit();
            if (NoteNavigator.previousNote != null)
                editor.putString("keySelNote", NoteNavigator.previousNote.getId());
            if (NoteNavigator.currentNote != null)
                editor.putString("keySelParNote", NoteNavigator.currentNote.getId());
            editor.putString("keyCMD", command);
            editor.putString("keyTitle", currentNote.getTitle());
            editor.putString("keyValue", currentNote.getValue());
            editor.putLong("keyReminderDate", currentNote.getReminderDate());
            editor.putInt("keyReminderCheckDays", currentNote.getReminderCheckDays());
            editor.putInt("keyReminderPeriod", currentNote.getReminderPeriod());
            editor.putInt("keyFlags", currentNote.getFlags());
            editor.putString("keyMap", currentNote.getMap());
            editor.putBoolean("keyProperties", propertiesShown);
            editor.putBoolean("keyisChanged", changed);

            // A cursor is recorded only for the focused field. The other field gets -1.
            if (!this.titleEdit.isFocused())
                this.titleCursor = -1;
            else
                this.titleCursor = this.titleEdit.getSelectionStart();
            editor.putInt("keyTitleCursor", this.titleCursor);

            if (!this.valueEdit.isFocused())
                this.valueCursor = -1;
            else
                this.valueCursor = this.valueEdit.getSelectionStart();
            editor.putInt("keyValueCursor", this.valueCursor);

            editor.apply();
        }

        if (MainActivity.closeAppAfterAction && !backPressed) {
            MainActivity.closeAppAfterAction = false;
        }

        checkPasswordRequired(false);

        // This saves only if the note changed and nothing has saved it since the last onResume.
        if (!changesSaved && changed)
            startSaveNote(false);

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Undo histories travel through the "UNDO_REDO" preferences instead of the Bundle.
        // onSaveInstanceState writes them there.
        SharedPreferences prefs = getSharedPreferences("UNDO_REDO", MODE_PRIVATE);
        try {
            // A history is rebuilt only if none exists yet and its field is present. A failing
            // restore is ignored and leaves the freshly created history empty.
            if (titleHistory == null && titleEdit != null) {
                titleHistory = new TextUndoManager(titleEdit);
                titleHistory.restoreState(prefs, "EDIT_TITLE"); // restore the undo history
            }
            if (textHistory == null && valueEdit != null) {
                textHistory = new TextUndoManager(valueEdit);
                textHistory.restoreState(prefs, "EDIT_VALUE");// restore the undo history
            }
        } catch (Exception ignored) {
        }

        // The stored histories are cleared after reading so a later start does not apply them
        // again.
        SharedPreferences.Editor editor = getSharedPreferences("UNDO_REDO", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply(); // We finished using the stored data, so now we can delete it

        fieldsLocked = savedInstanceState.getBoolean("readMode", false);
        propertiesShown = savedInstanceState.getBoolean("properties", false);

        // toggleSearchBar flips the current state. This reopens the bar only if it starts closed
        // here.
        if (savedInstanceState.getBoolean("SEARCH_OPENED", false) && valueEdit != null)
            toggleSearchBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These per-visit flags are reset on every resume. onPause and the save logic rely on them
        // being fresh.
        cancelled = false;
        changesSaved = false;
        backPressed = false;

        // This is checked again after the banner is shown, so a flag set in between still stops
        // the setup.
        if (AppUtils.finishIfFlagged(this)) {
            finish();
            return;
        }

        // When a password is required the screen is left as it is and no view setup or save runs.
        if (checkPasswordRequired(true))
            return;

        BannerAds.getInstance().showBanner(this, R.id.LinearLayoutEditActivity);
        BannerAds.getInstance().refreshAd();

        if (AppUtils.finishIfFlagged(this)) {
            return;
        }

        titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTextSize());
        // Title and date labels are always bold. The monospace setting affects only the note text
        // and the counter.
        titleEdit.setTypeface(null, Typeface.BOLD);
        valueEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTextSize());
        createdLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTextSize());
        createdLabel.setTypeface(null, Typeface.BOLD);
        modifiedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTextSize());
        modifiedLabel.setTypeface(null, Typeface.BOLD);
        countLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTextSize());

        if (settings.isMonospaceFont()) {
            valueEdit.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
            countLabel.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
        } else {
            valueEdit.setTypeface(null, Typeface.NORMAL);
            countLabel.setTypeface(null, Typeface.NORMAL);
        }

        focusRequested = true;

        updateViewMode(propertiesShown);
        // This runs unconditionally on resume with the same argument used by onPause.
        startSaveNote(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is stored only while a note is open. titleHistory and textHistory must already
        // exist at this point.
        if (MainApplication.getCurrentNote() != null) {
            outState.putBoolean("SEARCH_OPENED", searchOpened);

            SharedPreferences prefs = getSharedPreferences("UNDO_REDO", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            titleHistory.saveState(editor, "EDIT_TITLE");
            textHistory.saveState(editor, "EDIT_VALUE");
            editor.apply();

            // An empty or missing path removes the key so a stale value is not carried into the
            // recreated instance.
            if (this.photoPath != null && this.photoPath.length() > 0) {
                outState.putString("mPhotoPath", this.photoPath);
            } else if (outState.containsKey("mPhotoPath")) {
                outState.remove("mPhotoPath");
            }
            if (this.scannedPhotoUriPath != null && this.scannedPhotoUriPath.length() > 0) {
                outState.putString("mScannedPhotoUriPath", this.scannedPhotoUriPath);
            } else if (outState.containsKey("mScannedPhotoUriPath")) {
                outState.remove("mScannedPhotoUriPath");
            }
            outState.putBoolean("readMode", fieldsLocked);
            outState.putBoolean("properties", propertiesShown);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Ask for confirmation before go "back" and save, cancel or drop the changes
     */
    public boolean confirmBackNavigation() {
        // Returns true only when navigation back actually happened. The order is password check
        // first, then an open search bar, which is closed instead of leaving, and then unsaved
        // changes.
        boolean doBack = true;
        if (checkPasswordRequired(true))
            return false;
        if (searchOpened) {
            toggleSearchBar();
            return false;
        }
        boolean changed = hasUnsavedChanges();
        if (changed) {
            // With changes and no confirmation, read-mode-on-back saves and stays. Otherwise the
            // changes are saved and navigation goes back.
            if (settings.isSaveWithoutConfirm()) {
                if (settings.isReadModeOnBack() && !fieldsLocked) {
                    doBack = false;
                    saveAndClose();
                } else {
                    // Skip the dialog, just save changes
                    saveNote(false, changed);
                }
            } else {
                // With changes and confirmation on, the screen never leaves here. It either saves
                // and stays in read mode or waits for the dialog answer.
                doBack = false;
                if (settings.isReadModeOnBack() && !fieldsLocked) {
                    saveAndClose();
                } else {
                    // Ask whether the changes should be saved:
                    ConfirmDialog confirmationDialog = new ConfirmDialog(7, R.drawable.ic_warning,
                            R.string.dialog_title_save_modified_data, 0, R.string.word_yes,
                            R.string.word_no, R.string.word_cancel);
                    confirmationDialog.show(getFragmentManager(), "noteSaveFollowLinkBack");
                }
            }
        } else if (!currentNote.isReadOnly()) {
            if (settings.isReadModeOnBack() && !fieldsLocked) {
                doBack = false;
                saveAndClose();
            }
        }

        if (doBack) {
            openLink(null, NoteNavigator.peekUuid(), false, settings.getLinkOpenMode(), 0);
            // After going back, the toolbar item's visibility follows whether any uuids remain in
            // the navigator.
            componentController.setItemVisible(1020, NoteNavigator.hasUuids());
        }
        return doBack;
    }

    /**
     * Asks for the number of reminder check days as a plain number.
     */
    public static class ReminderCheckDaysDialog extends DialogFragment {

        private EditText inputField;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int selDay = ((EditActivity) getActivity()).currentNote.getReminderCheckDays();
            inputField = new EditText(getActivity());
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            String sDay = String.valueOf(selDay);
            inputField.setText(sDay);
            // The whole value is preselected so typing replaces it. For example, "3" is selected
            // and typing "7" gives "7".
            inputField.setSelection(0, inputField.getText().toString().length());

            // Sets a custom cursor drawable through a private TextView field. Any failure is
            // ignored and the default cursor stays.
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(inputField, R.drawable.custom_edittext_cursor);
            } catch (Exception ignored) {
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .r(R.string.pref_title_dialog_note_reminder_check_days)
                    .a(R.string.word_yes, positiveListener)
                    .b(R.string.word_cancel, null).
                            c(inputField).v();
            Window dlgWindow = dialog.getWindow();
            if (dlgWindow != null)
                dlgWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            return dialog;
        }

        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int intValue = 0;
                String text = ReminderCheckDaysDialog.this.inputField.getText().toString();
                // An empty field stores 0 days.
                if (text.length() > 0) {
                    intValue = Integer.valueOf(inputField.getText().toString());
                }
                ((EditActivity) getActivity()).currentNote.setReminderCheckDays(intValue);
                ((EditActivity) getActivity()).refreshReminderViews();
                dialog.dismiss();
            }
        };

    }

    /**
     * Lists template strings. Entries containing a date template are displayed already filled with
     * the current time.
     */
    public static class TemplateItemsDialog extends DialogFragment {

        private String[] items;
        private String[] formattedItems;

        @SuppressLint("RestrictedApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            items = getArguments().getStringArray("items");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // With no items, an empty dialog is returned.
            if (items == null || items.length == 0) {
                return builder.v();
            }
            formattedItems = new String[items.length];

            for (int i = 0; i < items.length; i++) {
                if (DateTemplate.extractTemplate(items[i]).length() > 0)
                    formattedItems[i] = DateTemplate.applyTemplate(items[i],
                            2, Calendar.getInstance().getTime());
                else
                    formattedItems[i] = items[i];
            }

            builder.a(formattedItems, (dialog, which) -> onTemplateSelected(dialog, which));
            AlertDialog dialog = builder.v();

            // On Lollipop and later the screen behind the list is not dimmed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (dialog.getWindow() != null)
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            ListView listView;

            listView = dialog.getListView();
            if (!MainApplication.getDataStore().isLightTheme()) {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.gray_color_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_dark);
            } else {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(),
                        R.color.reminderView_DateEvent_background_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_light);
            }
            // The divider colour and background follow the theme. The divider is always 1 dp high.
            listView.setDividerHeight(AppUtils.dpToPx( 1));

            return dialog;
        }

        static TemplateItemsDialog withItems(String[] items) {
            TemplateItemsDialog frag = new TemplateItemsDialog();
            Bundle args = new Bundle();
            args.putStringArray("items", items);
            frag.setArguments(args);
            return frag;
        }

        private void onTemplateSelected(DialogInterface dialog, int which) {
            // The raw item is passed, not its formatted display text. handleKeyword therefore
            // receives the template itself.
            String item = items[which];
            ((EditActivity) getActivity()).handleKeyword(item);
        }
    }

    /**
     * Lists plain strings. The chosen one is inserted at the cursor.
     */
    public static class ItemsDialog extends DialogFragment {

        private String[] items;

        @SuppressLint("RestrictedApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            items = getArguments().getStringArray("items");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (items == null || items.length == 0) {
                return builder.v();
            }

            builder.a(items, (dialog, which) -> onItemSelected(dialog, which));
            AlertDialog dialog = builder.v();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (dialog.getWindow() != null)
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            ListView listView;

            listView = dialog.getListView();
            if (!MainApplication.getDataStore().isLightTheme()) {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.gray_color_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_dark);
            } else {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(),
                        R.color.reminderView_DateEvent_background_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_light);
            }
            listView.setDividerHeight(AppUtils.dpToPx( 1));

            return dialog;
        }

        static TemplateItemsDialog withItems(String[] items) {
            TemplateItemsDialog frag = new TemplateItemsDialog();
            Bundle args = new Bundle();
            args.putStringArray("items", items);
            frag.setArguments(args);
            return frag;
        }

        private void onItemSelected(DialogInterface dialog, int which) {

            String item = items[which];
            ((EditActivity) getActivity()).insertAtCursor(item);
        }

    }

    /**
     * Lets the user pick a date and inserts the template filled with that date.
     */
    public static class DateTemplateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * The calendar is created with the fragment, so the picker starts at the date on which the
         * fragment was created.
         */
        final Calendar calendar = Calendar.getInstance();
        String template = "";

        static EditActivity.DateTemplateDialog withTemplate(String t) {
            EditActivity.DateTemplateDialog frag = new EditActivity.DateTemplateDialog();
            Bundle args = new Bundle();
            args.putString("template", t);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            template = getArguments().getString("template");
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog saveKeywordDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            DatePicker datePicker = saveKeywordDialog.getDatePicker();
            datePicker.setCalendarViewShown(false);
            return saveKeywordDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The hour, minute and second are set to zero. Calendar months are zero-based, the
            // same as the picker's month argument.
            calendar.set(year, month, day, 0, 0, 0);
            ((EditActivity) getActivity()).insertAtCursor(
                    DateTemplate.applyTemplate(template, 1, calendar.getTime()));
        }
    }

    /**
     * Lets the user pick a time and inserts the template filled with that time.
     */
    public static class TimeTemplateDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        final Calendar calendar = Calendar.getInstance();
        String template = "";

        static TimeTemplateDialog withTemplate(String t) {
            TimeTemplateDialog frag = new TimeTemplateDialog();
            Bundle args = new Bundle();
            args.putString("template", t);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default time
            template = getArguments().getString("template");

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this,
                    hour, minute, DateFormat.is24HourFormat(getActivity()));
            timePickerDialog.setTitle(R.string.text_template_enter_time);
            return timePickerDialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // The date part is kept from when the fragment was created. Only the hour and minute
            // come from the picker.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(year, month, day, hour, minute);
            ((EditActivity) getActivity()).insertAtCursor(
                    DateTemplate.applyTemplate(template, 1, calendar.getTime()));
        }
    }

    /**
     * Offers the reminder period choices. The last one stands for a user-defined number of days.
     */
    public static class ReminderPeriodDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String[] listReminderPeriod = getResources().getStringArray(R.array.listReminderPeriod);
            // When a custom day count is set, "..." in the last entry shows it. For example, 10
            // repeat days turn "every ... days" into "every 10 days".
            if (((EditActivity) getActivity()).currentNote.getRepeatDays() > 0)
                listReminderPeriod[listReminderPeriod.length - 1] = listReminderPeriod[
                        listReminderPeriod.length - 1
                        ].replace("...",
                        String.valueOf(((EditActivity) getActivity()).currentNote.getRepeatDays()));

            int selDay = ((EditActivity) getActivity()).currentNote.getReminderPeriod();
            // A stored period outside the list falls back to the first entry.
            if (selDay < 0 || selDay >= listReminderPeriod.length)
                selDay = 0;

            return new AlertDialog.Builder(getActivity())
                    .r(R.string.pref_title_note_reminder_period)
                    .a(listReminderPeriod, selDay, itemListener)
                    .b(R.string.word_cancel, null).v();
        }

        final DialogInterface.OnClickListener itemListener = (dialog, which) -> onPeriodSelected(dialog, which);

        /**
         * The period is stored before branching. Any choice other than the custom one clears the
         * custom day count.
         */
        private void onPeriodSelected(DialogInterface dialog, int which) {
            ((EditActivity) getActivity()).currentNote.setReminderPeriod(which);
            // the last entry lets the user enter an own number of days
            if (which == 6) {
                ((EditActivity) getActivity()).showReminderPeriodDaysDialog();
            } else {
                ((EditActivity) getActivity()).currentNote.setRepeatDays(0);
                ((EditActivity) getActivity()).refreshReminderViews();
            }
            dialog.dismiss();
        }

    }

    /**
     * Asks for the custom repeat interval in days.
     */
    public static class ReminderRepeatDialog extends DialogFragment {

        private EditText inputField;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int selDay = ((EditActivity) getActivity()).currentNote.getRepeatDays();
            inputField = new EditText(getActivity());
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            String sDay = String.valueOf(selDay);
            inputField.setText(sDay);
            inputField.setSelection(0, inputField.getText().toString().length());

            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(inputField, R.drawable.custom_edittext_cursor);
            } catch (Exception ignored) {
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .r(R.string.pref_title_dialog_note_reminder_check_days)
                    .a(R.string.word_yes, positiveListener)
                    .b(R.string.word_cancel, null).
                            c(inputField).v();
            Window dlgWindow = dialog.getWindow();
            if (dlgWindow != null)
                dlgWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            return dialog;
        }

        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int intValue = 0;
                String text = ReminderRepeatDialog.this.inputField.getText().toString();
                if (text.length() > 0) {
                    intValue = Integer.valueOf(inputField.getText().toString());
                }
                // A count of zero or less, including an empty field, sets the period back to the
                // first entry. The count itself is still stored.
                if (intValue <= 0)
                    ((EditActivity) getActivity()).currentNote.setReminderPeriod(0);
                ((EditActivity) getActivity()).currentNote.setRepeatDays(intValue);
                ((EditActivity) getActivity()).refreshReminderViews();
                dialog.dismiss();
            }
        };

    }

    /**
     * Lets the user choose the text-to-speech language from the device locales the engine
     * supports.
     */
    public static class LanguageDialog extends DialogFragment {

        String[] localeCodes = new String[0];

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder;

            SpeechHelper sh = SpeechHelper.getInstance();

            // The list is built only once the speech engine reports ready. Otherwise a wait
            // message is shown.
            if (sh != null && SpeechHelper.ready) {
                ArrayList<Locale> toSelect = new ArrayList<>();

                // получаем полный список локалей устройства
                Locale[] locs = Locale.getAvailableLocales();
                for (Locale loc : locs) {
                    try {
                        // проверяем наличие поддержки каждой локали
                        int res = sh.isLanguageAvailable(loc);
                        // совсем некоторые сложные значения пропустим
                        boolean bVariant = loc.getVariant() != null && loc.getVariant().length() > 0;
                        // Kept are language-only locales with the language available, country
                        // locales without a variant whose country is available, and any locale
                        // supported down to its variant. Exceptions from the engine just skip that
                        // locale.
                        boolean bCountry = loc.getCountry() != null && loc.getCountry().length() > 0;
                        // пропускаем совсем неподдерживаемые локали и имеющие сложные спецификаторы
                        if (!(
                                // No country and no variant, language available
                                (bVariant == false && bCountry == false && res == TextToSpeech.LANG_AVAILABLE)
                                        // Country without variant, country available
                                        || (bVariant == false && true == bCountry && res == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                                // Fully available including the variant
                                || (res == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)
                        ))
                            continue;
                        toSelect.add(loc);
                    } catch (Exception ignored) {
                    }
                }

                // если совсем нет доступных языков, пишем об этом
                if (toSelect.size() <= 0) {
                    builder = new AlertDialog.Builder(getActivity())
                            .r(R.string.tts_language_select)
                            .e("-");
                } else {
                    // собираем данные для вывода
                    String[] lngNames = new String[toSelect.size()];
                    String[] lngLocalecodes = new String[toSelect.size()];
                    int iSel = 0;
                    for (int i = 0; i < toSelect.size(); i++) {
                        // The code is stored as "language,country". For example "en,US", or "en,"
                        // for a locale without a country.
                        String sLocale = toSelect.get(i).getLanguage() + "," + toSelect.get(i).getCountry();
                        lngNames[i] = toSelect.get(i).getDisplayName();
                        lngLocalecodes[i] = sLocale;
                        // The note's current language is preselected. If there is no match, the
                        // first entry is preselected.
                        if (lngLocalecodes[i].equals(((EditActivity) getActivity()).currentNote.getLngTTS()))
                            iSel = i;
                    }
                    // Codes are kept only when the list is not empty. Selection indexes into this
                    // array.
                    localeCodes = lngLocalecodes;

                    // создаем диалоговое окно для выбора такой локали
                    builder = new AlertDialog.Builder(getActivity())
                            .r(R.string.tts_language_select).a(lngNames, iSel, itemListener);
                }
            } else {
                // Если TTS еще не готов, так прямо и скажем
                builder = new AlertDialog.Builder(getActivity())
                        .r(R.string.tts_language_select)
                        .s(R.string.tts_wait);
            }

            // Every variant of the dialog gets a cancel button.
            return builder.b(R.string.word_cancel, null).v();
        }

        final DialogInterface.OnClickListener itemListener = (dialog, which) -> onLanguageSelected(dialog, which);


        private void onLanguageSelected(DialogInterface dialog, int which) {
            // If the index has no code, the note's language is cleared to an empty string.
            try {
                ((EditActivity) getActivity()).currentNote.setLngTTS(localeCodes[which]);
            } catch (Exception e) {
                ((EditActivity) getActivity()).currentNote.setLngTTS("");
            }
            ((EditActivity) getActivity()).refreshLanguageView();
            dialog.dismiss();
        }
    }

    /**
     * Orders items by title, ignoring case.
     */
    private class TitleComparator implements Comparator<NoteItem> {

        @Override
        public int compare(NoteItem lhs, NoteItem rhs) {
            return lhs.title.compareToIgnoreCase(rhs.title);
        }
    }

}
