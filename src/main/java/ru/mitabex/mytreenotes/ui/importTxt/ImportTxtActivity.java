/*
 * Lists text files for import, lets the user tick them, and imports or deletes the ticked ones
 * after a confirmation dialog. The activity is the view half of a small contract: it builds an
 * ImportPresenter over a FileImportModel and asks it to load, import or delete. Results come back
 * through showFiles, removeFiles and showImportSummary. The files list is the same object the
 * adapter holds, so it is only changed in place and each change is followed by
 * notifyDataSetChanged. On recreation the list comes back from the saved state instead of being
 * reloaded.
 */
package ru.mitabex.mytreenotes.ui.importTxt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.NoteItem;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.importTxt.ImportTxtContract.ImportTxtModel;
import ru.mitabex.mytreenotes.ui.importTxt.ImportTxtContract.ImportTxtView;

public class ImportTxtActivity extends AppCompatActivity implements ImportTxtView {
    /**
     * Shared with fileAdapter, so it must never be reassigned; every update clears, fills or trims
     * this one list.
     */
    private List<NoteItem> files;
    private TxtFileAdapter fileAdapter;
    /**
     * Bundle key under which the current list survives activity recreation.
     */
    private final String listFilesKey = "listTxtFiles";
    private ImportTxtModel presenter;
    private final AppPreferences settings = MainApplication.getDataStore();

    //region Menu buttons
    private final int closeMenuId = 1000;
    private final int importMenuId = 1020;
    private final int deleteMenuId = 1030;
    private final int checkAllMenuId = 1040;
    private final int uncheckAllMenuId = 1050;
    /**
     * These ids are final fields set from literals, so they count as constants and can serve as
     * case labels; they must stay distinct and match the ids given to the toolbar in onCreate.
     */
    private final ScrollToolbar.OnMenuItemClickListener menuItemListener = new ScrollToolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case closeMenuId:
                    finish();
                    return true;
                case importMenuId:
                    // Import and delete do nothing when no file is ticked, so an empty
                    // confirmation never appears.
                    if(hasSelection()) showImportDialog();
                    return true;
                case deleteMenuId:
                    if(hasSelection()) showDeleteDialog();
                    return true;
                case checkAllMenuId:
                    // Only the flags change here; the redraw is needed because the adapter reads
                    // each flag when it binds a row.
                    for (NoteItem file : files) file.setSelected(true);
                    fileAdapter.notifyDataSetChanged();
                    return true;
                case uncheckAllMenuId:
                    for (NoteItem file : files) file.setSelected(false);
                    fileAdapter.notifyDataSetChanged();
                    return true;
                default:
                    return false;
            }
        }
    };
    //endregion

    private void deleteSelected() {
        // Only the ticked items are passed on, and the presenter is skipped when there are none.
        // The list itself is not changed here; items leave it only when removeFiles is called
        // back.
        List<NoteItem> list = new ArrayList<>();

        for (NoteItem file : files) if (file.getSelected()) list.add(file);

        if (list.size() > 0) presenter.deleteFiles(list);
    }

    private boolean hasSelection() {
        for (NoteItem file : files) if (file.getSelected()) return true;
        return false;
    }

    private void showImportDialog(){
        final View dialogView = View.inflate(this, R.layout.dialog_import_txt, null);
        final CheckBox deleteFiles = dialogView.findViewById(R.id.cbDeleteFiles);
        final CheckBox createDirs = dialogView.findViewById(R.id.cbCreateDirs);
        final CheckBox removeDotTxt = dialogView.findViewById(R.id.cbRemoveDotTxt);

        // The "create folders" option only matters for ticked files carrying a non-empty tag.
        boolean hasTaggedFiles = false;
        for (NoteItem file : files) {
            if (file.getSelected() && file.getTag() != null && !file.getTag().isEmpty()) {
                hasTaggedFiles = true;
                break;
            }
        }

        // When no ticked file has a tag, the box is hidden and also unchecked, so importSelected
        // receives false for it.
        if(!hasTaggedFiles){
            createDirs.setVisibility(View.GONE);
            createDirs.setChecked(false);
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.word_import)
                .setIcon(R.drawable.ic_warning)
                .setView(dialogView)
                .setMessage(R.string.text_import_data_from_txt_files)
                .setCancelable(false)
                .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checkbox states are read when Yes is pressed, not when the dialog is
                        // built, so the user's last choice is used.
                        importSelected(deleteFiles.isChecked(), createDirs.isChecked(), removeDotTxt.isChecked());
                    }
                })
                .setNegativeButton(R.string.word_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling only closes the dialog; the ticks are left as they were.
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void showDeleteDialog(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.word_delete)
                .setIcon(R.drawable.ic_warning)
                .setMessage(R.string.text_delete_selected_txt_files)
                .setCancelable(false)
                .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                    }
                })
                .setNegativeButton(R.string.word_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * removeStartAndDotTxt receives the state of the cbRemoveDotTxt box.
     */
    private void importSelected(boolean deleteFiles, boolean createDirs, boolean removeStartAndDotTxt) {
        List<NoteItem> list = new ArrayList<>();

        for (NoteItem file : files) if (file.getSelected()) list.add(file);

        if (list.size() > 0) {
            // Like delete, this only starts the work; the outcome arrives later through
            // showImportSummary.
            presenter.importSelected(list, deleteFiles, createDirs, removeStartAndDotTxt);
        }
    }

    private void showImportStatistics(int count){
        // The resource string is a format with one slot for the count; with 3 imported files, 3 is
        // filled in.
        String msg = String.format(getResources().getString(R.string.text_statistic_summary_import), count);
        new AlertDialog.Builder(ImportTxtActivity.this)
                .setTitle(R.string.text_statistic)
                .setIcon(R.drawable.ic_warning)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the summary closes the activity, so a completed import ends
                        // the screen.
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void showToast(int stringID) {
        Toast.makeText(this.getBaseContext(), stringID, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates with the chosen colours.
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
        setContentView(R.layout.activity_import_txt);

        // The presenter must exist before loadFiles is called further down.
        presenter = new ImportPresenter(this, new FileImportModel());

        ScrollToolbar scrollToolbar = new ScrollToolbar(this);
        scrollToolbar.setLargeIcon(settings.isToolbarBigIcon());
        // The import button is the one the toolbar highlights.
        scrollToolbar.setButtonGlowId(importMenuId);
        scrollToolbar.setOnMenuItemClickListener(menuItemListener);

        scrollToolbar.addButton(closeMenuId, R.drawable.icon_arrow_left, R.string.word_close, 0);
        scrollToolbar.appendButton(checkAllMenuId, R.drawable.icon_check_all, R.string.text_check_all);
        scrollToolbar.appendButton(uncheckAllMenuId, R.drawable.icon_checkbox_blank_outline, R.string.text_clear_check_all);
        scrollToolbar.appendButton(importMenuId, R.drawable.icon_import_database, R.string.word_import);
        scrollToolbar.appendButton(deleteMenuId, R.drawable.icon_delete, R.string.word_delete);

        scrollToolbar.attachTo(this, (LinearLayout) findViewById(R.id.LinearLayoutMain), settings.isToolbarPosition());

        // The list is created before the adapter so both refer to the same object.
        files = new ArrayList<>();
        fileAdapter = new TxtFileAdapter(this, files);

        ListView listView = findViewById(R.id.listViewImportTxt);
        listView.setAdapter(fileAdapter);
        listView.setDivider(ContextCompat.getDrawable(ImportTxtActivity.this,
                settings.isLightTheme() ? R.color.lv_DividerColor : R.color.lv_DividerColor_Dark));
        listView.setDividerHeight(1);

        if (savedInstanceState != null) {
            // The saved list goes through showFiles, which sorts it and refills the shared list,
            // instead of triggering a new load.
            showFiles((ArrayList<NoteItem>) savedInstanceState.getSerializable(listFilesKey));
        } else {
            presenter.loadFiles();
        }

        TextView tvImportTxt_Path = findViewById(R.id.importTxt_Path);
        tvImportTxt_Path.setText(StoragePaths.getTxtPath());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The cast holds because files is always the ArrayList created in onCreate.
        savedInstanceState.putSerializable(listFilesKey, (ArrayList<NoteItem>) files);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void showFiles(List<NoteItem> files) {
        // Sorts the incoming list itself by file name, then copies it into the shared list so the
        // adapter keeps its reference.
        Collections.sort(files, new FileNameComparator());

        this.files.clear();
        this.files.addAll(files);
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeFiles(List<NoteItem> files) {
        // removeAll matches items by equals, so the returned items must compare equal to those
        // held here.
        this.files.removeAll(files);
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void showImportSummary(List<NoteItem> importedFiles) {
        // Only the number of imported files is shown.
        showImportStatistics(importedFiles.size());
    }


}
