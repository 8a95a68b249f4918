/*
 * Quick-note editor screen with a title field, a body field, a reminder toggle and a scrolling
 * toolbar whose item ids are routed through onMenuItemSelected to paste, voice input, undo/redo,
 * save, delete or a hand-off to MainActivity. While dirty is set, onPause writes a draft of both
 * texts, the reminder state, the undo histories and the cursor positions into the "fastNote"
 * preferences, under keys suffixed with noteId; onCreate reads them back. Save and a confirmed
 * delete clear dirty and the draft before finishing, so the following onPause writes nothing back.
 * Speech results arrive in onActivityResult and are offered through VoiceChoiceDialog, which
 * inserts the chosen string at the focused field's selection.
 */
package ru.mitabex.mytreenotes.ui.fastNote;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Layout;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.data.notes.Note;
import ru.mitabex.mytreenotes.data.notes.NoteStore;
import ru.mitabex.mytreenotes.date.DateTemplate;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.date.IdGenerator;
import ru.mitabex.mytreenotes.date.TextUndoManager;
import ru.mitabex.mytreenotes.service.ReminderStore;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;

public class FastNoteActivity extends AppCompatActivity
        implements ConfirmDialog.ConfirmListener {

    /**
     * Shared application settings, read for the theme, the toolbar layout and the
     * sentence-capitalisation input type.
     */
    private final AppPreferences settings = MainApplication.getDataStore();
    private EditText titleEdit, valueEdit;
    private ScrollView scrollView;
    private TextView reminderDateText;
    private AppCompatImageView reminderIcon;
    /**
     * A value of -1 means there is no cursor to restore: onPause stores -1 for a field that is not
     * focused.
     */
    private int titleCursor=-1, valueCursor=-1;
    private TextUndoManager titleUndoHelper, valueUndoHelper;
    private String noteId;
    /**
     * Passed to startActivityForResult and matched again in onActivityResult, so speech results
     * can be told apart from other results.
     */
    private static final int speechRequestCode = 105;

    /**
     * Toolbar item ids compared in onMenuItemSelected; each must stay distinct, or two buttons
     * would trigger the same case.
     */
    private final int
            menuClose = 1000, menuSave = 1010, menuDelete = 1020, menuGoto = 1030, menuPaste = 1050, menuUndo = 1060, menuRedo = 1070, menuVoice = 1080;
    /**
     * Identifies the discard confirmation when ConfirmDialog reports back through onChoice.
     */
    private static final int deleteDialogCode = 1040;
    /**
     * Key prefixes for the draft. Each is joined with noteId, so drafts for different parent ids
     * do not overwrite each other.
     */
    private static final String parentIdKey = "parentId", titleKey="title", valueKey="value", reminderKey="reminder";
    private static final String titleUndoKey="titleUndo", valueUndoKey="valueUndo", titleCursorKey="titleCursor", valueCursorKey="valueCursor";
    /**
     * Zero means no reminder; otherwise it holds the value returned by computeReminderTime for the
     * chosen state.
     */
    private long reminderTime = 0;
    /**
     * Set at the end of onCreate and cleared by save and by confirmed delete; onPause writes the
     * draft only while it is true.
     */
    private boolean dirty = false;

    private final ScrollToolbar.OnMenuItemClickListener menuListener =
            this::onMenuItemSelected;

    /**
     * The icon's tag holds the reminder state, and each tap cycles it through 0, 1, 2 and back to
     * 0; for example tag 2 becomes 3, which wraps to 0 and turns the reminder off.
     */
    private void onReminderClick(View view) {
        int val = (Integer) view.getTag() + 1;
        if(val>2) val = 0;
        setReminder(val);
    }
    private void insertText(String text) {
        // Null or whitespace-only text is ignored, so an empty clip or a blank speech result
        // changes nothing.
        if(text == null || text.trim().length()<=0) return;
        // If neither field has focus, the text is dropped silently.
        EditText activeEdit = null;
        if(valueEdit.isFocused()) activeEdit = valueEdit;
        else if(titleEdit.isFocused()) activeEdit = titleEdit;
        if(activeEdit!=null) {
            // A missing selection reports -1, which is clamped to 0. Taking min and max handles a
            // backwards selection: start 5 and end 2 replace the range 2..5.
            int selStart = Math.max(activeEdit.getSelectionStart(),0);
            int selEnd = Math.max(activeEdit.getSelectionEnd(),0);
            activeEdit.getText().replace(Math.min(selStart,selEnd),Math.max(selStart,selEnd),text,0,text.length());
        }
    }

    /**
     * Lists candidate strings and inserts the chosen one into the host activity; the cast in
     * onItemChosen requires the host to be a FastNoteActivity.
     */
    public static class VoiceChoiceDialog extends DialogFragment {

        private String[] items;
        private void onItemChosen(DialogInterface dialog, int id){
            String item;
            // The click index maps straight into items because the same array was given to
            // setItems.
            item = items[id];
            ((FastNoteActivity) getActivity()).insertText(item);
        }
        /**
         * The items travel in the arguments bundle, so a fragment rebuilt by the system can read
         * them again in onCreateDialog.
         */
        static VoiceChoiceDialog newInstance(String[] items) {
            VoiceChoiceDialog dialog = new VoiceChoiceDialog();
            Bundle args = new Bundle();
            args.putStringArray("items", items);
            dialog.setArguments(args);
            return dialog;
        }

        @SuppressLint("RestrictedApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            items = getArguments().getStringArray("items");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog alertDialog;
            // With no items the dialog is returned bare, with no list and no listener.
            if (items == null || items.length == 0) {
                alertDialog = builder.create();
                return alertDialog;
            }
            DialogInterface.OnClickListener listener = (dialog, which) -> onItemChosen(dialog, which);
            builder.setItems(items, listener);

            alertDialog = builder.create();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && alertDialog.getWindow() != null) {
                // no dimming behind the dialog
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // colorize the ListView background & divider:
            ListView lv = alertDialog.getListView();
            // Divider and list background colours follow the app's light or dark theme setting.
            if (!MainApplication.getDataStore().isLightTheme()) {
                lv.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.gray_color_Light));
                lv.setBackgroundResource(R.color.popupmenu_background_dark);
            } else {
                lv.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.reminderView_DateEvent_background_Light));
                lv.setBackgroundResource(R.color.popupmenu_background_light);
            }
            // The divider height is given as 1 dp and converted to pixels for the current screen
            // density.
            lv.setDividerHeight(AppUtils.dpToPx(1));
            return alertDialog;
        }
    }
    /**
     * Text whose extracted template prefix equals the first entry of
     * DateTemplate.TEMPLATE_PREFIXES is expanded against the current time with mode 1 before
     * insertion; any other text is inserted unchanged.
     */
    private void insertNoteText(String text) {
        if(text == null) return;
        if(text.length()==0) return;
        String pattern = DateTemplate.extractTemplate(text);
        String prefix = DateTemplate.templatePrefix(pattern);
        if(prefix.equals(DateTemplate.TEMPLATE_PREFIXES[0])) {
            text = DateTemplate.applyTemplate(text, 1, Calendar.getInstance().getTime());
        }
        insertText(text);
    }

    /**
     * Shows each template string as a preview (mode 2), but a click passes the raw template to
     * insertNoteText, which expands it again at click time. Display and insertion are therefore
     * formatted separately.
     */
    public static class DateChoiceDialog extends DialogFragment {

        private String[] items;
        private String[] formattedItems;

        private void onItemChosen(DialogInterface dialog, int id){
            String item;
            item = items[id];
            ((FastNoteActivity) getActivity()).insertNoteText(item);
        }

        @SuppressLint("RestrictedApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            items = getArguments().getStringArray("items");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog alertDialog;
            if(items==null || items.length==0){
                alertDialog = builder.create();
                return alertDialog;
            }

            // formattedItems runs parallel to items, so the clicked index of a preview also
            // selects the matching raw template.
            formattedItems = new String[items.length];
            for(int i=0; i<items.length; i++){
                String pattern = DateTemplate.extractTemplate(items[i]);
                // Items with no template are shown as they are.
                if(pattern.length()>0)
                    formattedItems[i] = DateTemplate.applyTemplate(items[i], 2, Calendar.getInstance().getTime());
                else formattedItems[i] = items[i];
            }

            DialogInterface.OnClickListener listener = (dialog, which) -> onItemChosen(dialog, which);
            builder.setItems(formattedItems, listener);

            alertDialog = builder.create();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && alertDialog.getWindow() != null) {
                // no dimming behind the dialog
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // colorize the ListView background & divider:
            ListView lv = alertDialog.getListView();
            if (!MainApplication.getDataStore().isLightTheme()) {
                lv.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.gray_color_Light));
                lv.setBackgroundResource(R.color.popupmenu_background_dark);
            } else {
                lv.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.reminderView_DateEvent_background_Light));
                lv.setBackgroundResource(R.color.popupmenu_background_light);
            }
            lv.setDividerHeight(AppUtils.dpToPx(1));
            return alertDialog;
        }
    }

    /**
     * Only asks for confirmation; the actual discard happens in onChoice once the positive button
     * is pressed.
     */
    private void delete(){
        new ConfirmDialog(deleteDialogCode, R.string.text_the_text_will_not_be_saved)
                .show(getFragmentManager(),"dialogDelete");
    }
    /**
     * Updates the tag, icon, tint, reminderTime and date label together, so the stored state and
     * the visible state cannot drift apart.
     */
    private void setReminder(int reminder){
        reminderIcon.setTag(reminder);
        reminderIcon.setImageResource(reminder == 0? R.drawable.icon_bell_off: R.drawable.icon_bell_ring);
        int color = reminder == 0 ? 0x7F7F7F : 0xFF0000;
        // Both colours have six hex digits, so toHexString yields a valid "#RRGGBB" string, for
        // example "#ff0000".
        reminderIcon.setColorFilter(Color.parseColor("#"+ Integer.toHexString(color)),PorterDuff.Mode.SRC_IN);
        reminderTime = computeReminderTime(reminder);

        if (reminderTime != 0) {
            // The reminder date is rendered through a date template; state 1 adds the localized
            // word for "today" on a second line.
            String date = DateTemplate.applyTemplate("<{D0}{d MMM (E)}>", 1, new Date(reminderTime));
            String addText = reminder == 1 ?
                date + "\n" + getBaseContext().getResources().getString(R.string.word_today)
                    : date;
            reminderDateText.setText(addText);
        }
        else {
            reminderDateText.setText("");
        }
    }
    /**
     * State 1 uses the current time and state 2 uses the current time plus 86,400,000 ms; both are
     * then passed through DateUtils.startOfDayMillis. Any other state returns 0, meaning no
     * reminder.
     */
    private long computeReminderTime(int reminder) {
        long fireTime;
        switch (reminder) {
            case 1:
                fireTime = System.currentTimeMillis();
                break;
            case 2:
                fireTime = System.currentTimeMillis() + 24 * 60 * 60 *
                        1000; //24 hours
                break;
            default:
                return 0;
        }
        return DateUtils.startOfDayMillis(fireTime);
    }
    private boolean onMenuItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // dirty is still true here, so the following onPause keeps the draft for the next
            // launch.
            case menuClose: {
                finish();
                startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
                return true;
            }
            case menuPaste:{
                // Only the first clip item is read: its text, or failing that its URI as a string.
                // Any exception leaves pasteData empty, so nothing is inserted.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                String pasteData = "";
                if (clipboard != null) {
                    try {
                        if (clipboard.getPrimaryClip() != null) {
                            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                            if (item != null) {
                                if (item.getText() != null) pasteData = item.getText().toString();
                                else if (item.getUri() != null)
                                    pasteData = item.getUri().toString();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                if(pasteData.length()>0) insertText(pasteData);
                return true;
            }
            case menuGoto:{
                sendToWidget();
                return true;
            }
            case menuUndo:{
                // Undo acts on the focused field only. If the manager throws, it is replaced by a
                // new one bound to the same field, which drops that field's history.
                if(titleEdit.isFocused()) {
                    try{
                        titleUndoHelper.undo();
                    } catch (Exception ignored) {
                        titleUndoHelper = new TextUndoManager(titleEdit);
                    }
                }
                if(valueEdit.isFocused()) {
                    try{
                        valueUndoHelper.undo();
                    } catch (Exception ignored) {
                        valueUndoHelper = new TextUndoManager(valueEdit);
                    }
                }
                return true;
            }
            case menuRedo:{
                // Redo uses the same focus rule and the same recovery by rebuilding the manager.
                if(titleEdit.isFocused()) {
                    try{
                        titleUndoHelper.redo();
                    } catch (Exception ignored) {
                        titleUndoHelper = new TextUndoManager(titleEdit);
                    }
                }
                if(valueEdit.isFocused()) {
                    try{
                        valueUndoHelper.redo();
                    } catch (Exception ignored) {
                        valueUndoHelper = new TextUndoManager(valueEdit);
                    }
                }
                return true;
            }
            case menuSave:{
                // On success, dirty and the draft are cleared before finish so onPause does not
                // write the saved text back as a draft. On failure, a toast is shown and the
                // screen stays open.
                boolean result = save();
                if (result) {
                    dirty = false;
                    clearDraft();
                    finish();
                    startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
                } else Toast.makeText(this, R.string.word_error, Toast.LENGTH_SHORT).show();
                return true;
            }
            case menuDelete:{
                delete();
                return true;
            }
            case menuVoice:{
                startVoiceInput();
                return true;
            }
            default:
                return false;
        }
    }
    /**
     * Builds one Note under the parent noteId with a fresh id. When a reminder is set, it is
     * registered in ReminderStore under that same id before the note is stored; the return value
     * reflects only saveNotes.
     */
    private boolean save(){
        List<Note> list = new ArrayList<>();
        String uuid = IdGenerator.generateId();
        list.add(new Note(noteId, uuid, getTitleText(), getValueText(), System.currentTimeMillis(), reminderTime));

        if(reminderTime != 0) {
            String titleStr = getTitleText();
            // An empty title falls back to the body. A body longer than 45 characters is cut to
            // its first 44, so a 50-character body gives 44, while one of exactly 45 is kept
            // whole.
            if (titleStr.isEmpty()) {
                titleStr = getValueText();
                if (titleStr.length() > 45) {
                    titleStr = titleStr.substring(0, 44);
                }
            }
            ReminderStore store = ReminderStore.getInstance();
            // save reminder time link
            store.saveItem(uuid, titleStr, reminderTime, 0, 0, 0L, 2, 0);
        }
        NoteStore store = new NoteStore(this);
        return store.saveNotes(list);
    }
    private String getTitleText(){
        // Control characters are stripped from both the stored note and the draft text.
        return AppUtils.stripControlChars(titleEdit.getText().toString());
    }
    private String getValueText(){
        return AppUtils.stripControlChars(valueEdit.getText().toString());
    }
    /**
     * Refuses with a toast when the "editUUID" preferences hold "keyCMD". Otherwise it records
     * noteId in "new_intent_data" and opens MainActivity. dirty is left set, so the draft is kept.
     */
    private void sendToWidget() {
        SharedPreferences prefsEdit = getSharedPreferences("editUUID", MODE_PRIVATE);
        if(prefsEdit.contains("keyCMD")) {
            Toast.makeText(this, R.string.toast_text_import_error_on_new_intent, Toast.LENGTH_LONG).show();
        } else {

            SharedPreferences.Editor editorPref = getSharedPreferences("new_intent_data", 0).edit();
            editorPref.putString("keyWidgetNoteId", noteId);
            editorPref.putBoolean("keyWidgetEditNote", false);
            editorPref.apply();
            finish();
            startActivity(new Intent(getBaseContext(), MainActivity.class));
       }
    }

    @Override
    public void onChoice(int item, int result) {
        // Only the positive button of the delete confirmation discards the draft; any other result
        // leaves the editor as it is.
        if(item==deleteDialogCode && result==DialogInterface.BUTTON_POSITIVE){
            dirty = false;
            clearDraft();
            finish();
            startActivity((new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)));
        }
    }
    /**
     * Removes only the parent, title, value and reminder entries stored for this noteId.
     */
    private void clearDraft(){
        SharedPreferences.Editor editor = getSharedPreferences("fastNote", MODE_PRIVATE).edit();
        editor.remove(parentIdKey+noteId);
        editor.remove(titleKey+noteId);
        editor.remove(valueKey+noteId);
        editor.remove(reminderKey+noteId);
        editor.apply();
    }
    /**
     * Adding the line ascent, which is negative, to the baseline gives the top of the cursor's
     * line. This needs a finished layout, which is why the call is posted.
     */
    private void scrollToCursor(){
        final int hOffset = 0;
        int actCursor = valueEdit.getSelectionStart();
        Layout layout = valueEdit.getLayout();
        int line = layout.getLineForOffset(actCursor);
        int baseline = layout.getLineBaseline(line) + layout.getLineAscent(line);
        scrollView.smoothScrollTo(hOffset, baseline);
    }
    /**
     * Before launching, checks that some activity handles the speech intent and asks for at most 3
     * results. When none exists, or anything throws, the same not-supported toast is shown.
     */
    private void startVoiceInput() {
        try{
            PackageManager pm = getPackageManager();
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            boolean isVoiceRecognizerAvailable = activities.size() != 0;
            if(isVoiceRecognizerAvailable) {
                intent = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
                startActivityForResult(intent, speechRequestCode);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_enter_voice)+
                        " - " + getResources().getString(R.string.text_not_supported), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_enter_voice)+
                    " - " + getResources().getString(R.string.text_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Duplicate results are removed while keeping order; for example ["buy milk", "buy milk",
        // "by milk"] becomes two choices.
        if (requestCode == speechRequestCode && resultCode == RESULT_OK && data!=null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                List<String> var = new ArrayList<>();
                for (String res : results) {
                    if (!var.contains(res)) {
                        var.add(res);
                    }
                }
                String[] varAr = var.toArray(new String[var.size()]);
                if (varAr.length > 0) {
                    DialogFragment voiceDlg = VoiceChoiceDialog.newInstance(varAr);
                    voiceDlg.show(getFragmentManager(), "VoiceEnterSelect");
                }
            }
        }
    }

    /**
     * Goes to the home screen instead of the previous activity; because dirty stays true, onPause
     * keeps the draft.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout inflates with the right
        // style.
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
        setContentView(R.layout.activity_fast_note);

        scrollView = findViewById(R.id.fastnote_scrollViewEdit);
        titleEdit = findViewById(R.id.editTitle);
        valueEdit = findViewById(R.id.editValue);
        reminderIcon = findViewById(R.id.imageViewReminderEnable);
        reminderDateText = findViewById(R.id.textViewReminderDate);
        // Starting the tag at 0 is required because onReminderClick and onPause unbox it as an
        // Integer.
        reminderIcon.setTag(0);
        reminderIcon.setOnClickListener((View v) -> onReminderClick(v));
        // Tapping the date label behaves exactly like tapping the bell icon.
        reminderDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {reminderIcon.performClick();}
        });

        final ScrollToolbar toolbar = new ScrollToolbar(this);
        // Save is highlighted. addButton and appendButton place items on the bar, while delete,
        // undo and redo go to the overflow menu.
        toolbar.setButtonGlowId(menuSave);
        toolbar.setOnMenuItemClickListener(menuListener);
        toolbar.setLargeIcon(settings.isToolbarBigIcon());
        toolbar.addButton(menuClose, R.drawable.icon_arrow_left, R.string.word_close, 0);
        toolbar.appendButton(menuVoice, R.drawable.icon_microphone, R.string.text_enter_voice);
        toolbar.appendButton(menuPaste, R.drawable.icon_content_paste, R.string.word_paste);
        toolbar.appendButton(menuGoto, R.drawable.icon_walk, R.string.word_goto);
        toolbar.appendButton(menuSave, R.drawable.icon_content_save, R.string.word_save);
        toolbar.addOverflowItem(menuDelete, R.drawable.icon_delete, R.string.word_delete);
        toolbar.addOverflowItem(menuUndo, R.drawable.icon_undo, R.string.word_undo);
        toolbar.addOverflowItem(menuRedo, R.drawable.icon_redo, R.string.word_redo);
        toolbar.attachTo(this,findViewById(R.id.LinearLayoutFastNoteActivity), settings.isToolbarPosition());
        // set ID:
        Intent intent = getIntent();
        // The parent id comes from the "id" extra, and is "ROOT" only when there is no intent at
        // all.
        noteId = intent != null ? intent.getStringExtra("id") : "ROOT";
        // set Preferences:
        if (settings.isCapSentences()) {
            titleEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
            valueEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            titleEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
            valueEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        // set NoteData:
        try {
            SharedPreferences preferences = getSharedPreferences("fastNote", MODE_PRIVATE);
            // A stored parent entry marks an existing draft. The id is re-read from it, and the
            // reminder is rebuilt through setReminder, which recomputes the date from the current
            // day.
            if (preferences.contains(parentIdKey + noteId)) {
                noteId = preferences.getString(parentIdKey + noteId, "ROOT");
                String title = preferences.getString(titleKey + noteId, "");
                String value = preferences.getString(valueKey + noteId, "");
                int reminder = preferences.getInt(reminderKey + noteId, 0);
                titleEdit.setText(title);
                valueEdit.setText(value);
                setReminder(reminder);
            }
            // Each undo history is restored in its own try, so a corrupt entry for one field does
            // not stop the other from loading.
            try{
                titleUndoHelper = new TextUndoManager(titleEdit);
                titleUndoHelper.restoreState(preferences, titleUndoKey + noteId);
            } catch (Exception ignored) {
            }
            try{
                valueUndoHelper = new TextUndoManager(valueEdit);
                valueUndoHelper.restoreState(preferences, valueUndoKey + noteId);
            } catch (Exception ignored) {
            }
            // The stored cursor is clamped to the restored text; for example a stored 120 with 80
            // characters of text becomes 80.
            if(preferences.contains(titleCursorKey + noteId)) {
                titleCursor = preferences.getInt(titleCursorKey + noteId, -1);
                titleCursor = Math.min(titleCursor, titleEdit.getText().toString().length());
            }
            if(preferences.contains(valueCursorKey + noteId)) {
                valueCursor = preferences.getInt(valueCursorKey + noteId, -1);
                valueCursor = Math.min(valueCursor, valueEdit.getText().toString().length());
            }
            // The body cursor takes priority over the title cursor. Scrolling is posted because
            // the layout is not measured yet.
            if(valueCursor>=0){
                if(!valueEdit.isFocused()) valueEdit.requestFocus();
                int len = valueEdit.getText().toString().length();
                valueEdit.setSelection(Math.min(len, valueCursor));
                scheduleScrollToCursor();
            } else if(titleCursor >= 0) {
                if(!titleEdit.isFocused()) titleEdit.requestFocus();
                int len = titleEdit.getText().toString().length();
                titleEdit.setSelection(Math.min(len, titleCursor));
            }
        } catch(Exception ignored) {
        }
        // Both managers must exist, because onPause calls saveState on them without a null check.
        if(titleUndoHelper ==null && titleEdit!=null) titleUndoHelper = new TextUndoManager(titleEdit);
        if(valueUndoHelper ==null && valueEdit!=null) valueUndoHelper = new TextUndoManager(valueEdit);

        // From here on, every pause writes the draft until save or delete clears the flag.
        dirty = true;
    }
    @Override
    protected void onPause() {
        if(dirty) {
            final String title = getTitleText();
            final String value = getValueText();
            final SharedPreferences.Editor preferences = getSharedPreferences("fastNote", MODE_PRIVATE).edit();
            preferences.putString(parentIdKey + noteId, noteId);
            preferences.putString(titleKey + noteId, title);
            preferences.putString(valueKey + noteId, value);
            // The reminder state (0 to 2) is stored rather than the time, so reopening recomputes
            // the date relative to that day.
            preferences.putInt(reminderKey + noteId, (Integer) reminderIcon.getTag());
            titleUndoHelper.saveState(preferences, titleUndoKey + noteId);
            valueUndoHelper.saveState(preferences, valueUndoKey + noteId);
            // Storing -1 for an unfocused field means only the field that had focus gets it back
            // in onCreate.
            titleCursor = !titleEdit.isFocused() ? -1 : titleEdit.getSelectionStart();
            preferences.putInt(titleCursorKey + noteId, titleCursor);
            valueCursor = !valueEdit.isFocused() ? -1 : valueEdit.getSelectionStart();
            preferences.putInt(valueCursorKey + noteId, valueCursor);
            preferences.apply();
        }
        super.onPause();
    }
    /**
     * Queues scrollToCursor on the scroll view so it runs after layout; any exception from posting
     * is ignored.
     */
    private void scheduleScrollToCursor(){
        try{
            scrollView.post(() -> scrollToCursor());
        } catch (Exception ignored) {
        }
    }
}
