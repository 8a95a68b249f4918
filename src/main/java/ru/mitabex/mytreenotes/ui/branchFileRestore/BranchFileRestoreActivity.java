/*
 * Lets the user pick a branch backup matching "branch.mtnt" from local files merged with files
 * that Drive sync delivers, then import, delete or share it. An import goes through two dialogs.
 * First, menuListener opens a ListDialogFragment offering four import types. Then onItemChosen
 * records the choice in importBranchType and opens a ConfirmDialog, and onChoice returns the file
 * and that type to the caller. Delete and share open a ConfirmDialog directly and run in onChoice.
 * The branchFiles list is shared by reference with BackupListAdapter, which holds the selected
 * index, and Drive deletions finish later in onFileDeleted.
 */
package ru.mitabex.mytreenotes.ui.branchFileRestore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.DateComparator;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.NoteItem;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.DriveSyncActivity;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;

/**
 * Both dialog listeners are needed because an import passes through a ListDialogFragment and every
 * action ends in a ConfirmDialog.
 */
public class BranchFileRestoreActivity extends DriveSyncActivity
        implements ConfirmDialog.ConfirmListener, ListDialogFragment.ListItemListener {

    /**
     * Import mode 0 to 3 set in onItemChosen and returned as the importBranchType extra; it stays
     * 0 until a mode is chosen.
     */
    private int importBranchType;
    private ArrayList<NoteItem> branchFiles;

    /**
     * Key for the serialized branchFiles in the saved state, so Drive entries survive recreation.
     */
    private final String branchFilesKey = "listBranchFiles";
    private final String selectedPositionKey = "lvSelectedPosition";

    /**
     * Action codes passed to ConfirmDialog and returned as the action argument of onChoice.
     */
    private final int restoreAction = 1; // для ConfirmListener
    private final int deleteAction = 2;
    private final int shareAction = 3;

    /**
     * Request code for the import-type list dialog, checked in onItemChosen.
     */
    private final int importTypeRequest = 4;
    /**
     * Toolbar ids matched by menuListener's switch; their constant initializers make them usable
     * as case labels.
     */
    private final int closeMenuId = 1000;
    private final int importMenuId = 1020;
    private final int deleteMenuId = 1030;
    private final int shareMenuId = 1040;

    private BackupListAdapter adapter;
    /**
     * Kept as a field so the adapter's type callback can enable or disable the share button.
     */
    private ScrollToolbar toolbar;

    private final AppPreferences settings = MainApplication.getDataStore();


    public BranchFileRestoreActivity() {

    }

    // ..........................................
    // методы интерфейса ConfirmListener
    // ..........................................


    @Override
    public void onChoice(int action, int result) {

        if (result == Activity.RESULT_OK) {
            // Read when the dialog is confirmed; every menu path that opens a dialog first
            // requires it to be at least 0.
            int pos = adapter.getSelectedPosition();
            switch (action) {
                case restoreAction:
                    // выбранное имя файла возвращаем вызывающей активности для загрузки
                    Intent intent = new Intent();
                    // importBranchType comes from onItemChosen, which for an import runs before
                    // this confirmation.
                    intent.putExtra("branchFileName", branchFiles.get(pos).getPath());
                    intent.putExtra("importBranchType", importBranchType);
                    intent.putExtra("fileId", branchFiles.get(pos).getTag());
                    intent.putExtra("secure", branchFiles.get(pos).getSelected());
                    intent.putExtra("importType", branchFiles.get(pos).getType());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case deleteAction:
                    // storedIntB entries are deleted through deleteDriveFile by tag, and the list
                    // stays as it is until onFileDeleted reports back.
                    if (branchFiles.get(pos).getType() == AppUtils.storedIntB) {
                        deleteDriveFile(branchFiles.get(pos).getTag());
                        return;
                    }

                    File branchFile = new File(branchFiles.get(pos).getPath());
                    // The row is removed only after a successful local delete, and then the
                    // highlight is cleared.
                    if (branchFile.exists() && branchFile.delete()) {
                        branchFiles.remove(pos);
                        adapter.setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case shareAction:
                    // Sharing does nothing when the exchange path is empty.
                    String sxPath = StoragePaths.getExchangePath();
                    if (!sxPath.isEmpty()) {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MyTreeNotes: " + branchFiles.get(pos).getName());
                        // Long date and medium time in the default locale, used only in the
                        // message text.
                        java.text.DateFormat dateFormat = DateFormat.getDateTimeInstance(
                                DateFormat.LONG, DateFormat.MEDIUM);
                        String dateStr = dateFormat.format(branchFiles.get(pos).getDate());
                        String message = "MyTreeNotes: \nFile: " + branchFiles.get(pos).getName()
                                + "\nDate: " + dateStr;
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        // The attachment is looked up by the item's name inside the exchange
                        // folder, not at the item's own path; if no such file exists, nothing is
                        // sent and no message is shown.
                        File extFile = new File(sxPath);
                        File fileWithinExt = new File(extFile, branchFiles.get(pos).getName());
                        if (fileWithinExt.exists()) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileWithinExt));
                            String chooserTitle = getResources().getString(R.string.send_branch);
                            // Any exception from starting the chooser becomes a toast instead of
                            // ending the activity.
                            try {
                                startActivity(Intent.createChooser(shareIntent, chooserTitle));
                            } catch (Exception ex) {
                                Toast.makeText(this, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
            }
        }
    }


    // .......................................................
    // обработка событий Google Drive
    // .......................................................


    @Override
    public void onFilesLoaded(List<NoteItem> gdList, boolean loadCompleted) {
        super.onFilesLoaded(gdList, loadCompleted);

        if (loadCompleted) {
            // Only a completed, non-empty Drive result is merged.
            if (gdList != null && gdList.size() > 0) {
                // Remembers the selected item so indexOf can find it again after the date sort
                // reorders the merged list. For example, index 1 becomes 3 if two newly added
                // files sort ahead of it.
                NoteItem selected = adapter != null && adapter.getSelectedPosition() >= 0 ? branchFiles.get(adapter.getSelectedPosition()) : null;
                branchFiles.addAll(gdList);
                Collections.sort(branchFiles, new DateComparator());
                if (selected != null)
                    adapter.setSelectedPosition(branchFiles.indexOf(selected));
                if (adapter!= null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFileDeleted(String fileId, boolean resultOK) {

        if (!resultOK) {
            Toast.makeText(this, R.string.text_google_drive_error_delete_file,
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (fileId != null) {
            int pos = -1;
            // Finds the first row whose non-null tag equals fileId; rows with no tag are skipped.
            for (int i = 0; i < branchFiles.size(); i++) {
                if (branchFiles.get(i).getTag() != null &&
                        branchFiles.get(i).getTag().equals(fileId)) {
                    pos = i;
                    break;
                }
            }
            if (pos > -1) {
                // Keeps the highlight on the same item. If row 3 is selected, removing row 1 moves
                // the highlight to 2, removing row 3 clears it, and removing row 5 leaves it at 3.
                branchFiles.remove(pos);
                if (pos == adapter.getSelectedPosition())
                    adapter.setSelectedPosition(-1);
                else if (pos < adapter.getSelectedPosition())
                    adapter.setSelectedPosition(adapter.getSelectedPosition() - 1);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }


    // методы интерфеса ListItemListener используются для выбора типа
    // импорта ветки в ListDialogFragment-окне


    @Override
    public void onItemChosen(int request, int result, int item) {
        // Results for other requests, and results that are not OK, are ignored.
        if ((request == importTypeRequest) && (result == Activity.RESULT_OK)) {
            int message = 0;
            int title = 0;
            // Each item index maps to the same importBranchType value and to the title and message
            // of its confirmation.
            switch (item) {
                case 0:
                    importBranchType = 0;
                    title = R.string.text_import_type_id_new;
                    message = R.string.text_import_type_id_new_description_branch;
                    break;
                case 1:
                    importBranchType = 1;
                    title = R.string.text_import_type_id_update;
                    message = R.string.text_import_type_id_update_description_branch;
                    break;
                case 2:
                    importBranchType = 2;
                    title = R.string.text_import_type_id_update_and_structure;
                    message = R.string.text_import_type_id_update_and_structure_description_branch;
                    break;
                case 3:
                    importBranchType = 3;
                    title = R.string.text_import_type_id_only_new;
                    message = R.string.text_import_type_id_only_new_description_branch;
                    break;
            }

            // An item outside 0 to 3 leaves title at 0, so no confirmation opens and
            // importBranchType keeps its previous value.
            if (title != 0) {
                new ConfirmDialog(restoreAction, title, message).show(getFragmentManager(), "branchSelectType");
            }
        }
    }


    // события работы с окном
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ВСЕГДА СТАВИМ ТЕМУ ДО setContentView(...) !!!
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
        setContentView(R.layout.activity_branch_file_restore);

        toolbar = new ScrollToolbar(this);
        toolbar.setLargeIcon(settings.isToolbarBigIcon());
        toolbar.setButtonGlowId(importMenuId);
        toolbar.setOnMenuItemClickListener(this.menuListener);

        toolbar.addButton(closeMenuId, R.drawable.icon_arrow_left,
                R.string.word_close, 0);
        toolbar.appendButton(importMenuId, R.drawable.icon_import_branch,
                R.string.word_import);
        toolbar.appendButton(deleteMenuId, R.drawable.icon_delete,
                R.string.word_delete);
        toolbar.appendButton(shareMenuId, R.drawable.icon_share,
                R.string.word_share);

        LinearLayout layout = findViewById(R.id.LinearLayoutMain);
        toolbar.attachTo(this, layout, settings.isToolbarPosition());

        // дополнительно для обработки событий GoogleDrive
        // список файлов на GoogleDrive в этой активности должен сохраняться
        if (savedInstanceState != null) {
            // Restores the Drive-sync-complete flag, false if it is absent.
            setDriveSyncComplete(savedInstanceState.getBoolean("GoogleDriveComplete", false));
        }
        // The saved list is reused only when there is saved state and the flag equals the current
        // Google Drive setting; otherwise storage is listed again for "branch.mtnt". For example,
        // the flag true with the setting now off gives a fresh local list.
        branchFiles = ((savedInstanceState == null) || (isDriveSyncComplete() != settings.isCloudGoogleDisk())) ?
                NoteStorage.getInstance().listBackupFiles("branch.mtnt") :
                (ArrayList<NoteItem>) savedInstanceState.getSerializable(branchFilesKey);

        ListView lvBranchFiles = findViewById(R.id.listViewBranch);
        // The adapter keeps this same list object, so edits to branchFiles appear after
        // notifyDataSetChanged.
        adapter = new BackupListAdapter(this, branchFiles);
        // Share is enabled only while the adapter reports the type storedIntC; any other reported
        // type disables it.
        adapter.setListener(new BackupListAdapter.OnTypeSelectListener() {
            @Override
            public void onTypeSelected(int type) {
                toolbar.setItemEnabled(shareMenuId, type == AppUtils.storedIntC);
            }
        });
        lvBranchFiles.setAdapter(adapter);
        lvBranchFiles.setDivider(ContextCompat.getDrawable(
                this, settings.isLightTheme() ? R.color.lv_DividerColor : R.color.lv_DividerColor_Dark));
        lvBranchFiles.setDividerHeight(1);

        lvBranchFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap only moves the highlight; the toolbar actions read it later.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(branchFilesKey, branchFiles);
        // Nothing is stored when no row is selected, so onRestoreInstanceState then leaves the
        // adapter's selection as it is.
        if (adapter.getSelectedPosition() >= 0)
            outState.putInt(selectedPositionKey, adapter.getSelectedPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the adapter exists when the saved index is applied.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(selectedPositionKey))
            adapter.setSelectedPosition(savedInstanceState.getInt(selectedPositionKey));
    }


    // работа с меню активности: обработка его событий

    private final ScrollToolbar.OnMenuItemClickListener menuListener = new ScrollToolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case closeMenuId:
                    finish();
                    return true;

                case importMenuId:
                    // The four labels follow the order of onItemChosen's cases 0 to 3, so
                    // reordering one list means reordering the other. An empty list or no
                    // selection consumes the tap without a dialog.
                    if ((branchFiles.size() > 0) && (adapter.getSelectedPosition() >= 0)) {
                        // choice import type
                        ListDialogFragment.create(importTypeRequest, R.drawable.ic_warning, R.string.action_Import_Branch,
                                        new String[]{getResources().getString(R.string.text_import_type_id_new),
                                                getResources().getString(R.string.text_import_type_id_update),
                                                getResources().getString(R.string.text_import_type_id_update_and_structure),
                                                getResources().getString(R.string.text_import_type_id_only_new)},
                                        0, R.string.word_yes, R.string.word_cancel, 0)
                                .show(getFragmentManager(), "branchRestore");
                    }
                    return true;

                case deleteMenuId:
                    if ((branchFiles.size() > 0) && (adapter.getSelectedPosition() >= 0)) {
                        // The delete confirmation opens only when there is a selected row.
                        new ConfirmDialog(deleteAction, R.string.branch_delete_title, R.string.branch_delete_message).
                                show(getFragmentManager(), "branchDelete");
                    }
                    return true;

                case shareMenuId:
                    // Share asks for confirmation first, and the file is looked up only after the
                    // user confirms.
                    if ((branchFiles.size() > 0) && (adapter.getSelectedPosition() >= 0)) {
                        new ConfirmDialog(shareAction, R.string.branch_share_title, R.string.branch_share_message).
                                show(getFragmentManager(), "branchShare");
                    }
                    return true;
            }
            // Ids other than the four toolbar buttons are reported as unhandled.
            return false;
        }
    };


    @Override
    public String getFileNameFilter() {
        // The same suffix is used for the local listing in onCreate.
        return "branch.mtnt";
    }

    @Override
    public boolean useFolderTree() {
        return false;
    }

}
