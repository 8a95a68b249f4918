/*
 * Lets the user pick a database backup matching "base.mtnt" from local files merged with files
 * that Drive sync delivers. The chosen file is then returned to the calling activity or deleted.
 * The list baseFiles is shared by reference with BaseFileAdapter, which owns the selected index,
 * and every change to the list here is followed by a selection update and notifyDataSetChanged.
 * Toolbar taps only open a ConfirmDialog; the work runs in onChoice when the dialog reports back
 * with its action code. Drive deletions happen in two steps: onChoice starts them and
 * onFileDeleted removes the row.
 */
package ru.mitabex.mytreenotes.ui.baseFileRestore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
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
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.DriveSyncActivity;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;

public class BaseFileRestoreActivity extends DriveSyncActivity
        implements ConfirmDialog.ConfirmListener {

    private BaseFileAdapter adapter;
    /**
     * Serialized into the saved state under baseFilesKey, so a recreated activity can reuse the
     * list, Drive entries included, instead of listing storage again.
     */
    private ArrayList<NoteItem> baseFiles;

    private final String baseFilesKey = "listBaseFiles";
    private final String selectedPositionKey = "lvSelectedPosition";

    /**
     * Action codes given to ConfirmDialog and handed back as the action argument of onChoice.
     */
    private final int restoreAction = 1; // для ConfirmListener
    private final int deleteAction = 2;

    /**
     * Toolbar button ids matched in menuListener. As finals with constant initializers they are
     * compile-time constants, which the switch case labels require.
     */
    private final int closeMenuId = 1000;
    private final int importMenuId = 1020;
    private final int deleteMenuId = 1030;

    private final AppPreferences settings = MainApplication.getDataStore();


    public BaseFileRestoreActivity() {
    }


    // .....................................................................
    // методы интерфейса ConfirmListener:
    // вызывается из ConfirmDialog
    // .....................................................................


    @Override
    public void onChoice(int action, int result) {
        if (result == Activity.RESULT_OK) {
            // The selection is read when the dialog is confirmed; the toolbar opens a dialog only
            // when it is at least 0.
            int pos = adapter.getSelectedPosition();
            switch (action) {
                case restoreAction:
                    // возвращаем выбранный файл БД вызывающей активности
                    Intent intent = new Intent();
                    // The caller receives the path, the tag as fileId, getSelected() as secure and
                    // the type as importType.
                    intent.putExtra("baseFileName", baseFiles.get(pos).getPath());
                    intent.putExtra("fileId", baseFiles.get(pos).getTag());
                    intent.putExtra("secure", baseFiles.get(pos).getSelected());
                    intent.putExtra("importType", baseFiles.get(pos).getType());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case deleteAction:
                    // storedIntB entries are deleted through deleteDriveFile with their tag. The
                    // list is left as it is here and changes only when onFileDeleted receives a
                    // matching id.
                    if (baseFiles.get(pos).getType() == AppUtils.storedIntB) {
                        deleteDriveFile(baseFiles.get(pos).getTag());
                        return;
                    }

                    File baseFile = new File(baseFiles.get(pos).getPath());
                    // A local row is removed only if the file existed and was deleted; otherwise
                    // the list and selection stay as they were. After a removal no row is
                    // highlighted.
                    if (baseFile.exists() && baseFile.delete()) {
                        baseFiles.remove(pos);
                        adapter.setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                    }
            }
        }
    }


    // .....................................................................
    // обработка событий Google Drive
    // .....................................................................


    @Override
    public void onFilesLoaded(List<NoteItem> gdList, boolean loadCompleted) {
        super.onFilesLoaded(gdList, loadCompleted);

        // Partial loads are ignored, and so are null or empty results.
        if (loadCompleted) {
            if (gdList != null && gdList.size() > 0) {
                // The selected item object is remembered before sorting so the highlight can
                // follow it. If it was at index 2 and two merged files sort ahead of it, indexOf
                // moves the highlight to 4.
                NoteItem selected = adapter != null && adapter.getSelectedPosition() >= 0 ? baseFiles.get(adapter.getSelectedPosition()) : null;
                baseFiles.addAll(gdList);
                Collections.sort(baseFiles, new DateComparator());
                if (selected != null)
                    adapter.setSelectedPosition(baseFiles.indexOf(selected));
                if (adapter!= null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFileDeleted(String fileId, boolean resultOK) {

        // On failure the row stays in the list and only a toast is shown.
        if (!resultOK) {
            Toast.makeText(BaseFileRestoreActivity.this, R.string.text_google_drive_error_delete_file, Toast.LENGTH_LONG).show();
            return;
        }

        if (fileId != null) {
            int pos = -1;
            // Matches the first row whose tag equals fileId; rows with no tag are skipped.
            for (int i = 0; i < baseFiles.size(); i++) {
                if (baseFiles.get(i).getTag() != null &&
                        baseFiles.get(i).getTag().equals(fileId)) {
                    pos = i;
                    break;
                }
            }
            if (pos > -1) {
                baseFiles.remove(pos);
                // The selection is reset when the removed row was the selected one, and moved up
                // by one when the removed row was above it.
                if (pos == adapter.getSelectedPosition()) {
                    adapter.setSelectedPosition(-1);
                } else if (pos < adapter.getSelectedPosition()) {
                    adapter.setSelectedPosition(adapter.getSelectedPosition() - 1);
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }


    // .....................................................................
    // события работы с активностью
    // .....................................................................


    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ВСЕГДА СТАВИМ ТЕМУ ДО setContentView(...) !!!
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);

        setContentView(R.layout.activity_base_file_restore);

        ScrollToolbar toolbar = new ScrollToolbar(this);
        toolbar.setLargeIcon(settings.isToolbarBigIcon());
        toolbar.setButtonGlowId(importMenuId);
        toolbar.setOnMenuItemClickListener(menuListener);

        toolbar.addButton(closeMenuId, R.drawable.icon_arrow_left,
                R.string.word_close, 0);
        toolbar.appendButton(importMenuId, R.drawable.icon_import_database,
                R.string.word_import);
        toolbar.appendButton(deleteMenuId, R.drawable.icon_delete,
                R.string.word_delete);

        LinearLayout layout = findViewById(R.id.LinearLayoutMain);
        toolbar.attachTo(this, layout, settings.isToolbarPosition());

        // дополнительно для обработки событий GoogleDrive
        // список файлов на GoogleDrive в этой активности должен сохраняться
        if (savedInstanceState != null) {
            // Restores the Drive-sync-complete flag stored under "GoogleDriveComplete", with false
            // as the default.
            setDriveSyncComplete(savedInstanceState.getBoolean("GoogleDriveComplete", false));
        }

        // The saved list is reused only when there is saved state and that flag equals the current
        // Google Drive setting; otherwise storage is listed again. For example, saved state with
        // the flag true but the setting now off gives a fresh local list.
        baseFiles = ((savedInstanceState == null) || (isDriveSyncComplete() != settings.isCloudGoogleDisk())) ?
                NoteStorage.getInstance().listBackupFiles("base.mtnt") :
                (ArrayList<NoteItem>) savedInstanceState.getSerializable(baseFilesKey);
        // The adapter keeps this same list object, so later edits to baseFiles appear after
        // notifyDataSetChanged.
        adapter = new BaseFileAdapter(this, baseFiles);

        ListView lvBackupFiles = findViewById(R.id.listViewBase);
        lvBackupFiles.setAdapter(adapter);
        lvBackupFiles.setDivider(ContextCompat.getDrawable(this, settings.isLightTheme() ? R.color.lv_DividerColor : R.color.lv_DividerColor_Dark));
        lvBackupFiles.setDividerHeight(1);

        lvBackupFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only moves the highlight; import and delete act on it later.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(baseFilesKey, baseFiles);
        // Nothing is stored when no row is selected, so after a restore the adapter keeps its
        // constructor default, which is row 0 for a non-empty list.
        if (adapter.getSelectedPosition() >= 0)
            outState.putInt(selectedPositionKey, adapter.getSelectedPosition());
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, so the adapter already exists when the saved index is
        // applied.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(selectedPositionKey)) {
            adapter.setSelectedPosition(savedInstanceState.getInt(selectedPositionKey));
        }
    }


    // ACTION MENU ACTION:

    private final ScrollToolbar.OnMenuItemClickListener menuListener = new ScrollToolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

                case closeMenuId:
                    finish();
                    return true;

                case importMenuId:
                    // With an empty list or no selection, the tap is consumed but no dialog opens.
                    if ((baseFiles.size()>0) && (adapter.getSelectedPosition()>=0))
                        new ConfirmDialog(restoreAction, R.string.import_title, R.string.import_message).
                                show(getFragmentManager(), "baseRestore");
                    return true;

                case deleteMenuId:
                    if ((baseFiles.size()>0) && (adapter.getSelectedPosition()>=0))
                        new ConfirmDialog(deleteAction, R.string.database_delete_title, R.string.database_delete_message).
                                show(getFragmentManager(), "baseDelete");
                    return true;
            }
            // Ids other than the three toolbar buttons are reported as unhandled.
            return false;
        }
    };


    @Override
    public String getFileNameFilter() {
        // The same suffix is used for the local listing in onCreate.
        return "base.mtnt";
    }

    @Override
    public boolean useFolderTree() {
        return false;
    }


}
