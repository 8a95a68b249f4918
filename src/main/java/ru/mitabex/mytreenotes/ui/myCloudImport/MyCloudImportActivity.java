/*
 * Fetches shared notes from a cloud service by either an id or a codeword and lists the ones that
 * are missing locally or differ from the local copy. The user then ticks some and inserts them
 * under the current note. The sync toolbar button calls startImport, which validates the input,
 * builds a SyncPayload and enqueues a request; the callback refills items, and showMessage
 * dismisses the progress dialog and refreshes the adapter. The import button walks the checked
 * items, creating new MyNote children or updating existing ones, optionally queues them in
 * CloudSync.pendingNotes, then finishes with RESULT_OK. The check-all, clear-all and import
 * buttons are shown only while items is non-empty.
 */
package ru.mitabex.mytreenotes.ui.myCloudImport;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.cloud.CloudSync;
import ru.mitabex.mytreenotes.cloud.NoteRecord;
import ru.mitabex.mytreenotes.cloud.SyncPayload;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class MyCloudImportActivity extends AppCompatActivity {

    private final AppPreferences settings = MainApplication.getDataStore();

    private HorizontalScrollView parentFolderScroll;
    private ListView listView;
    private CloudImportAdapter adapter;
    /**
     * Passed to CloudImportAdapter in onCreate, so every clear or add here must be followed by
     * notifyDataSetChanged to redraw.
     */
    private final ArrayList<SelectableNote> items = new ArrayList<>();

    private RadioGroup variantGroup;
    private EditText codewordEdit;
    private RadioButton codewordRadio, idRadio;
    private ImageView codewordAddButton;
    private CheckBox disableSharedCheck;
    /**
     * Loaded on the first click of the add button and reused for the rest of the activity's life.
     */
    private ArrayList<String> codewords = null;

    /**
     * A new dialog is created on each sync; showMessage is what dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Used as switch case labels and toolbar button ids, so they must stay constant and distinct.
     */
    private final int menuCloseId = 1000;
    private final int menuCheckAllId = 1001;
    private final int menuClearAllId = 1002;
    private final int menuImportId = 1003;
    private final int menuSyncId = 1004;
    private final int menuSettingsId = 1005;

    ScrollToolbar toolbar;
    private final ScrollToolbar.OnMenuItemClickListener menuItemListener = new ScrollToolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case menuCloseId: {
                    finish();
                    return true;
                }
                case menuCheckAllId: {
                    for (SelectableNote item:items) item.setChecked(true);
                    adapter.notifyDataSetChanged();
                    return true;
                }
                case menuClearAllId: {
                    for (SelectableNote item:items) item.setChecked(false);
                    adapter.notifyDataSetChanged();
                    return true;
                }
                case menuImportId: {
                    // Without a current note nothing is imported and the activity stays open.
                    if(NoteNavigator.currentNote == null) return true;
                    CloudSync.resetCounters();
                    MyNote note;
                    for(SelectableNote item:items) {
                        if(!item.isChecked()) continue;
                        final NoteRecord itemNote = item.getNote();
                        // The lookup searches from MainApplication.getCurrentNote(); null means
                        // the note does not exist locally yet.
                        note = MyNote.findById(MainApplication.getCurrentNote(), itemNote.getId());
                        if(note == null) {
                            note = new MyNote();
                            note.setParent(NoteNavigator.currentNote);
                            note.setId(itemNote.getId());
                            // Placement follows the preference: "TOP" goes first, "AFTER" goes
                            // after NoteNavigator.previousNote, and any other value goes last.
                            if(settings.getNewNotePosition().equals("TOP"))
                                NoteNavigator.currentNote.addChildTop(note);
                            else if(settings.getNewNotePosition().equals("AFTER"))
                                NoteNavigator.currentNote.addChildAfter(note, NoteNavigator.previousNote);
                            else
                                NoteNavigator.currentNote.addChildBottom(note);
                            // Fields are copied from the record. The date is already in
                            // milliseconds because onResponse converted it, and the reminder date
                            // is parsed from the record's day key.
                            note.setTitle(itemNote.getTitle());
                            note.setValue(itemNote.getValue());
                            note.setTaskCompleted(itemNote.isCheck());
                            note.setCodeword(itemNote.getCodeword());
                            note.setCodewordOld("");
                            note.setReadOnly(itemNote.isReadOnly());
                            note.setReminderDate(DateUtils.parseDayKey(itemNote.getDateEvent()));
                            note.setDate(itemNote.getDateMod());
                            note.updateUrlFlags();
                            // Both new and existing notes get the protected flag; sort sequence is
                            // 1 for newly created notes and 2 for existing ones.
                            note.setProtectedFlag(true);
                            note.setSortSequence(1);
                        }
                        else {
                            // For an existing note only the codeword may change, and only in
                            // codeword mode when the typed text differs; every other field is left
                            // as it was.
                            if(variantGroup.getCheckedRadioButtonId() == R.id.amci_rb_codeword) {
                                if(!note.getCodeword().equals(codewordEdit.getText().toString()))
                                    note.setCodeword(codewordEdit.getText().toString());
                            }
                            note.setProtectedFlag(true);
                            note.setSortSequence(2);
                        }
                        // Applies to new and existing notes alike, whenever the
                        // disable-shared-access box is ticked.
                        if(disableSharedCheck.isChecked()) CloudSync.pendingNotes.add(note);
                    }
                    // Reached even when no item was checked, so the caller always gets RESULT_OK
                    // here.
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                case menuSyncId: {
                    AppUtils.setKeyboardVisible(codewordEdit, false);
                    startImport();
                    return true;
                }
                case menuSettingsId: {
                    toggleVariantVisibility();
                    return true;
                }
                default:
                    return false;
            }
        }
    };

    private void toggleVariantVisibility() {
        // The checkbox follows the group's new visibility. Because onCreate calls this once, the
        // start-up state is the opposite of the layout's.
        variantGroup.setVisibility(variantGroup.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        disableSharedCheck.setVisibility(variantGroup.getVisibility());
    }

    private void updateMenuItems() {
        boolean b = items.size() > 0;
        toolbar.setItemVisible(menuCheckAllId, b);
        toolbar.setItemVisible(menuClearAllId, b);
        toolbar.setItemVisible(menuImportId, b);
    }

    private void startImport() {
        // Without a root note to compare against, the sync silently does nothing.
        if(MainApplication.getCurrentNote() == null) return;
        // Empty input is rejected before the mode is checked.
        if(codewordEdit.getText().toString().isEmpty()) {
            Toast.makeText(MyCloudImportActivity.this, R.string.pref_title_note_image_path_not_set, Toast.LENGTH_LONG).show();
            return;
        }

        SyncPayload payload = new SyncPayload();
        // Id mode needs exactly 36 characters; for example, 35 or 37 characters clear the current
        // results and show "not found".
        if(variantGroup.getCheckedRadioButtonId() == R.id.amci_rb_id) {
            if(codewordEdit.getText().toString().length() != 36) {
                Toast.makeText(MyCloudImportActivity.this, R.string.toast_text_not_found, Toast.LENGTH_LONG).show();
                items.clear();
                updateMenuItems();
                adapter.notifyDataSetChanged();
                return;
            }

            NoteRecord record;
            // The request carries one record whose id is the typed text, with status 1.
            record = new NoteRecord(codewordEdit.getText().toString());
            record.setStatus(1);
            payload.getNotes().add(record);
        }
        else if(variantGroup.getCheckedRadioButtonId() == R.id.amci_rb_codeword) {
            // Codeword mode needs at least 20 characters; for example, 19 characters are rejected
            // and the list is cleared.
            if(codewordEdit.getText().toString().length() < 20) {
                Toast.makeText(MyCloudImportActivity.this, R.string.toast_text_not_found, Toast.LENGTH_LONG).show();
                items.clear();
                updateMenuItems();
                adapter.notifyDataSetChanged();
                return;
            }

            // In codeword mode the payload has no notes; the typed text goes in the comment,
            // Base64-encoded twice, together with request status 51.
            payload.setRequestStatus(51);
            payload.setComment(AppUtils.base64Encode(AppUtils.base64Encode(codewordEdit.getText().toString())));
        }
        else {
            // With neither radio button checked, no request is made.
            Toast.makeText(MyCloudImportActivity.this, R.string.pref_title_note_image_path_not_set, Toast.LENGTH_LONG).show();
            return;
        }

        showProgress(getResources().getString(R.string.cloud_get_data));

        CloudSync.resetCounters();

        // The request is asynchronous; Retrofit on Android delivers onResponse and onFailure on
        // the main thread, so views are touched directly.
        CloudSync.getInstance(getApplicationContext())
                .getApi()
                .requestNotes(payload)
                .enqueue(new Callback<SyncPayload>() {
                    @Override
                    public void onResponse(Call<SyncPayload> _call, final Response<SyncPayload> _response) {
                        boolean hasNewRecords = false;
                        SelectableNote itemNote;

                        // Earlier results are dropped first, so the list never mixes two
                        // responses.
                        items.clear();
                        updateMenuItems();

                        SyncPayload payload = _response.body();
                        // A null body, an empty note list or a positive request status all count
                        // as "not found".
                        if ((payload == null) || (payload.getNotes().size() == 0) || (payload.getRequestStatus() > 0))
                            showMessage(getResources().getString(R.string.toast_text_not_found), false);
                        else {
                            // Version 0 shows a maintenance notice, version 2 is processed, and
                            // any other version asks for an app update.
                            if (payload.getVersion() == 0) {
                                showMessage(getResources().getString(R.string.info_cloud_maintenance), false);
                            } else if (payload.getVersion() == 2) {
                                MyNote note;
                                for (NoteRecord record : payload.getNotes()) {
                                    // Each record is normalized before comparison and import: the
                                    // date changes from seconds to milliseconds, title and value
                                    // lose control characters, and status becomes 1.
                                    record.setDateMod(DateUtils.secondsToMillis(record.getDateMod()));
                                    record.setTitle(AppUtils.stripControlChars(record.getTitle()));
                                    record.setValue(AppUtils.stripControlChars(record.getValue()));
                                    record.setStatus(1);
                                    note = MyNote.findById(MainApplication.getCurrentNote(), record.getId());
                                    // Records missing locally are listed; those found locally are
                                    // listed only when matches() reports a difference. Both
                                    // branches build the same item.
                                    if (note == null) {
                                        hasNewRecords = true;
                                        itemNote = new SelectableNote(record.getId());
                                        itemNote.setNote(record);
                                        // In codeword mode the typed codeword is attached to the
                                        // record, otherwise an empty one; import later copies this
                                        // into new notes.
                                        if (variantGroup.getCheckedRadioButtonId() == R.id.amci_rb_codeword)
                                            itemNote.getNote().setCodeword(codewordEdit.getText().toString());
                                        else itemNote.getNote().setCodeword("");
                                        items.add(itemNote);
                                        continue;
                                    }
                                    if (!record.matches(note)) {
                                        hasNewRecords = true;
                                        itemNote = new SelectableNote(record.getId());
                                        itemNote.setNote(record);
                                        if (variantGroup.getCheckedRadioButtonId() == R.id.amci_rb_codeword)
                                            itemNote.getNote().setCodeword(codewordEdit.getText().toString());
                                        else itemNote.getNote().setCodeword("");
                                        items.add(itemNote);
                                    }
                                }
                                updateMenuItems();
                                // An empty message skips the toast but still dismisses the dialog
                                // and refreshes the adapter.
                                showMessage((hasNewRecords ? "" : getResources().getString(R.string.cloud_already_have_all_data)), false);
                            } else {
                                showMessage(getResources().getString(R.string.info_cloud_app_update), false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SyncPayload> _call, Throwable _t) {
                        // A failed request leaves an empty list with its action buttons hidden.
                        items.clear();
                        updateMenuItems();
                        showMessage(getResources().getString(R.string.cloud_sync_error), false);
                    }
                });
    }

    private void showProgress(final String text) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.setIndeterminate(false);
        // The dialog is cancelable, but the callback still runs and updates the list if the user
        // dismisses it.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void showMessage(final String message, final boolean setResultOK) {
        // Any exception from dismissing the dialog is ignored.
        if(!message.isEmpty()) Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        try { progressDialog.dismiss(); } catch (Exception ignored) {}
        // Every call shown here passes false, so it always ends by refreshing the adapter rather
        // than finishing.
        if(setResultOK) {
            setResult(RESULT_OK);
            finish();
        }
        else adapter.notifyDataSetChanged();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with it.
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
        setContentView(R.layout.activity_mycloudimport);

        codewordRadio = (RadioButton) findViewById(R.id.amci_rb_codeword);
        idRadio = (RadioButton) findViewById(R.id.amci_rb_id);
        codewordEdit = (EditText) findViewById(R.id.amci_edittext_codeword);
        codewordAddButton = (ImageView) findViewById(R.id.amci_imageview_codeword_add);
        disableSharedCheck = (CheckBox) findViewById(R.id.amci_checkbox_disable_shared_access);

        variantGroup = (RadioGroup) findViewById(R.id.amci_rg_variant);
        toggleVariantVisibility();
        // Switching modes adjusts the hint, text size and codeword-picker visibility; the initial
        // look comes from the layout, since this runs only on change.
        variantGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                switch(checkedId){
                    case R.id.amci_rb_codeword: {
                        codewordEdit.setHint(R.string.word_codeword);
                        codewordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                        codewordAddButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    case R.id.amci_rb_id: {
                        codewordEdit.setHint("id");
                        codewordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                        codewordAddButton.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });
        codewordAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The codeword list is read once on the first click and reused after that.
                if(codewords == null) codewords = MyNote.getAllCodewords();
                if(codewords.size() > 0) {
                    PopupMenu popup = new PopupMenu(v.getContext(), v);
                    Menu popupMenu = popup.getMenu();
                    for (String codeword:codewords) popupMenu.add(codeword);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // The chosen codeword replaces the field text, and the cursor moves to
                            // its end.
                            codewordEdit.setText(menuItem.getTitle());
                            codewordEdit.setSelection(codewordEdit.getText().length());
                            return true;
                        }
                    });
                    popup.show();
                }
                else
                    Toast.makeText(getBaseContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
            }
        });

        // menu

        toolbar = new ScrollToolbar(this);
        toolbar.setLargeIcon(settings.isToolbarBigIcon());
        // The import button is the one given the glow highlight.
        toolbar.setButtonGlowId(menuImportId);
        toolbar.setOnMenuItemClickListener(menuItemListener);
        toolbar.addButton(menuCloseId, R.drawable.icon_arrow_left, R.string.word_close, 0);
        toolbar.appendButton(menuSettingsId, R.drawable.icon_settings, R.string.action_settings);
        toolbar.appendButton(menuCheckAllId, R.drawable.icon_check_all, R.string.text_check_all);
        toolbar.appendButton(menuClearAllId, R.drawable.icon_checkbox_blank_outline, R.string.text_clear_check_all);
        toolbar.appendButton(menuImportId, R.drawable.icon_import_database, R.string.word_import);
        toolbar.appendButton(menuSyncId, R.drawable.icon_autorenew, R.string.word_sync_shared_notes);
        LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutMain);
        // Where the toolbar attaches within the main layout follows the preference.
        toolbar.attachTo(this, layout, settings.isToolbarPosition());

        adapter = new CloudImportAdapter(this, items);
        listView = (ListView) findViewById(R.id.amci_ListView);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setDivider(AppCompatResources.getDrawable(this, R.color.gray_color));
        listView.setDividerHeight(1);

        parentFolderScroll = (HorizontalScrollView) findViewById(R.id.amci_Scroll_parent_folder);
        TextView parentFolderText = (TextView) findViewById(R.id.amci_TextView_parent_folder);
        View parentFolderViewDiv = findViewById(R.id.amci_View_parent_folder_separator);
        // If either navigator note is null, the parent path is hidden regardless of the
        // preference.
        boolean isFake = (NoteNavigator.previousNote == null || NoteNavigator.currentNote == null);
        if(settings.isShowParentFolders() && !isFake) {
            String parentFolderPath = NoteNavigator.previousNote.getPath();
            // The path is flattened to one line; for example, "Home\r\n  Work " becomes "Home
            // Work".
            if(!parentFolderPath.isEmpty()) {
                // Remove line-feeds
                parentFolderPath = parentFolderPath.replaceAll("\\r\\n|\\r|\\n", " ");
                // Replace two or more spaces with single space
                parentFolderPath = parentFolderPath.replaceAll(" +", " ");
                // Remove leading and trailing spaces
                parentFolderPath = parentFolderPath.trim();

                parentFolderText.setText(parentFolderPath);
                // Posted so it runs after layout, when the child's width is known. Scrolling to
                // that width shows the end of the path.
                parentFolderScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        parentFolderScroll.scrollTo(parentFolderScroll.getChildAt(0).getWidth(), 0);
                    }
                });
            }
            else {
                parentFolderScroll.setVisibility(View.GONE);
                parentFolderText.setVisibility(View.GONE);
                parentFolderViewDiv.setVisibility(View.GONE);
            }
        }
        else {
            parentFolderScroll.setVisibility(View.GONE);
            parentFolderText.setVisibility(View.GONE);
            parentFolderViewDiv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume items is empty, so check-all, clear-all and import start hidden.
        updateMenuItems();
    }

}
