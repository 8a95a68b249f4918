/*
 * Lists saved branch files so the user can pick one to import, delete or share, and returns the
 * import choice to the caller as the activity result. The branchFiles list and selectedPosition
 * are the shared state, and each toolbar action reads them. Toolbar items open dialogs. A
 * ConfirmDialog's Yes button calls performAction with its title string id, which serves as the
 * action code. Importing takes two dialogs: ImportTypeDialog stores a mode through
 * onImportTypeSelected, which then shows a ConfirmDialog titled with that mode. Later loads and
 * deletions keep selectedPosition pointing at the same file, and the list and selection are saved
 * when the activity is recreated.
 */
package ru.mitabex.mytreenotes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mitabex.mytreenotes.widget.ActionToolbar;
import ru.mitabex.mytreenotes.util.ExportPaths;

public class BranchFileRestoreActivity extends BaseFileActivity {

    private ActionToolbar toolbar;
    private ArrayList<BackupFileInfo> branchFiles;
    private BranchFileAdapter adapter;
    /**
     * Index into branchFiles of the highlighted row, or -1 when no row is highlighted. Import,
     * delete and share only open their dialogs when this is at least 0.
     */
    public int selectedPosition = -1;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance of this
     * activity is alive.
     */
    public static BranchFileRestoreActivity instance;
    /**
     * Mode picked in ImportTypeDialog (0 to 3). It is stored here because the confirmation dialog
     * carries only title and message ids, and performAction reads it later to build the result.
     */
    private int importType;
    /**
     * Last enabled state pushed to the share item, so that setItemEnabled runs only when the state
     * changes.
     */
    private boolean shareEnabled = false;

    /**
     * The ids match those registered in onCreate. Import, delete and share do nothing without a
     * non-empty list and a selection, but they still return true, which consumes the click.
     */
    private final ActionToolbar.MenuClickListener menuListener = new ActionToolbar.MenuClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 1000:
                    finish();
                    return true;
                case 1020:
                    if(branchFiles.size() > 0 && selectedPosition >= 0) {
                        ImportTypeDialog.newInstance().show(getFragmentManager(),"branchRestore");
                    }
                    return true;
                case 1030:
                    if(branchFiles.size() > 0 && selectedPosition >= 0) {
                        // The title string id becomes the action code that performAction switches
                        // on when the user confirms.
                        ConfirmDialog.newInstance(R.string.branch_delete_title, R.string.branch_delete_message).show(getFragmentManager(), "branchDelete");
                    }
                    return true;
                case 1040:
                    if(branchFiles.size() > 0 && selectedPosition >= 0) {
                        ConfirmDialog.newInstance(R.string.branch_share_title, R.string.branch_share_message).show(getFragmentManager(), "branchShare");
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // The theme is chosen before setContentView so the layout is inflated with it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = prefs.getString("pref_key_theme", "0");

        if(theme.equals("1")){
            setTheme(R.style.MyThemeDark);
        } else  {
            setTheme(R.style.MyThemeLight);
        }

        setContentView(R.layout.activity_branch_file_restore);

        toolbar = new ActionToolbar(this);
        toolbar.setLargeIcon(prefs.getBoolean("pref_key_toolbar_big_icon", false));
        toolbar.setButtonGlowId(1020);
        toolbar.setOnMenuItemClickListener(menuListener);
        toolbar.addButton(1000, R.drawable.icon_arrow_left, R.string.word_close, 0);

        toolbar.addItem(1020, R.drawable.icon_import_branch, R.string.word_import);
        toolbar.addItem(1030, R.drawable.icon_delete, R.string.word_delete);
        toolbar.addItem(1040, R.drawable.icon_share, R.string.word_share);

        Toolbar actToolbar = new Toolbar(this);
        // Converts 48dp to pixels with a densityDpi/160 scale. For example, at 480 dpi this gives
        // 48 * 3 = 144 px.
        LinearLayout.LayoutParams actToolbarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(48 * (this.getResources().getDisplayMetrics().densityDpi / 160f)));//48dp height
        actToolbar.setLayoutParams(actToolbarLayoutParams);

        LinearLayout ll;
        ll = (LinearLayout)findViewById(R.id.LinearLayoutMain);
        // When the preference is true the toolbar is added after the existing children. Otherwise
        // it becomes the first child.
        if(prefs.getBoolean("pref_key_toolbar_position", false)) {
            ll.addView(actToolbar);
        } else {
            ll.addView(actToolbar, 0);
        }
        setSupportActionBar(actToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(toolbar);

            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(
                    Toolbar.LayoutParams.MATCH_PARENT,
                    Toolbar.LayoutParams.MATCH_PARENT);
            toolbar.setLayoutParams(lp);

            // The custom view's parent is the support Toolbar. Zeroing its padding and content
            // insets lets the custom toolbar span the full width.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }

        if(savedInstanceState != null) {
            setGoogleDriveComplete(savedInstanceState.getBoolean("GoogleDriveComplete", false));
        }

        boolean isCloudEnabled = prefs.getBoolean("pref_key_cloud_google_disk", false);

        // The saved list is reused only if the cloud setting has not changed
        if(savedInstanceState != null && isCloudEnabled() == isCloudEnabled) {
            // This list was stored by onSaveInstanceState, so reusing it skips reloading from
            // DataStore.
            branchFiles = (ArrayList<BackupFileInfo>) savedInstanceState.getSerializable("listBranchFiles");
        } else{
            // Fresh load of all files with this name, used on first start or when the cloud
            // setting differs from the saved state.
            branchFiles = DataStore.getInstance().loadFiles("branch.mtnt");
        }
        ListView branchList = (ListView) findViewById(R.id.listViewBranch);
        adapter = new BranchFileAdapter(this, branchFiles);
        adapter.setTypeChangeListener(new BranchFileAdapter.TypeChangeListener() {
            @Override
            public void onTypeChanged(int type) {
                // Only local files can be shared. The adapter reports the type, and the share item
                // is toggled to match.
                boolean curEnabled = type == AppSettings.TYPE_LOCAL;
                if(shareEnabled != curEnabled) {
                    shareEnabled = type == AppSettings.TYPE_LOCAL;
                    toolbar.setItemEnabled(1040, shareEnabled);
                }
            }
        } );

        branchList.setAdapter(adapter);
        if(theme.equals("1")){
            branchList.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor_Dark));
        } else {
            branchList.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor));
        }
        branchList.setDividerHeight(1);
        branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is tracked by position only. The rows are then redrawn.
                BranchFileRestoreActivity.this.selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFilesLoaded(List<BackupFileInfo> fileInfos, boolean isLoadingMore){
        super.onFilesLoaded(fileInfos, isLoadingMore);

        if(isLoadingMore && fileInfos != null && fileInfos.size() > 0){
            BackupFileInfo selected = selectedPosition >= 0 && selectedPosition < branchFiles.size() ? branchFiles.get(selectedPosition) : null;
            branchFiles.addAll(fileInfos);

            Collections.sort(branchFiles, new FileDateComparator());
            if(selected != null) {
                selectedPosition = branchFiles.indexOf(selected);
            }
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onFileDeleted(String fileId, boolean isOk){
        if(isOk){
            if(fileId != null){
                for(int i = 0; i < branchFiles.size(); i++){
                    if(branchFiles.get(i).getFileId() != null && branchFiles.get(i).getFileId().equals(fileId)){
                        branchFiles.remove(i);
                        if(i == selectedPosition){
                            selectedPosition = -1;
                        } else if(i < selectedPosition){
                            selectedPosition--;
                        }

                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.text_google_drive_error_delete_file, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public String getFileName(){
        return "branch.mtnt";
    }

    @Override
    public boolean isCloudSupported(){
        return false;
    }

    /**
     * actionId is a string resource id: one of the four import-type titles, or the delete or share
     * title. Every branch reads branchFiles.get(selectedPosition), so a valid selection is a
     * precondition.
     */
    private void performAction(int actionId) {
        switch (actionId) {
            case R.string.text_import_type_id_new:
            case R.string.text_import_type_id_update:
            case R.string.text_import_type_id_update_and_structure:
            case R.string.text_import_type_id_only_new:
                // The caller receives the file path, the chosen mode, the cloud file id, the
                // secure flag and the storage type, and then the activity closes.
                Intent intent = new Intent();
                intent.putExtra("branchFileName", branchFiles.get(selectedPosition).getPath());
                intent.putExtra("importBranchType", importType);
                intent.putExtra("fileId", branchFiles.get(selectedPosition).getFileId());
                intent.putExtra("secure", branchFiles.get(selectedPosition).isSecure());
                intent.putExtra("importType", branchFiles.get(selectedPosition).getType());
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.string.branch_delete_title: {
                // Cloud entries are deleted asynchronously, and the list is updated later in
                // onFileDeleted.
                if(branchFiles.get(selectedPosition).getType() == AppSettings.TYPE_CLOUD){
                    deleteFromCloud(branchFiles.get(selectedPosition).getFileId());
                } else {
                    File file = new File(branchFiles.get(selectedPosition).getPath());
                    if (file.exists()) {
                        // The entry is removed from the list only when the file existed and was
                        // actually deleted. Otherwise the list stays unchanged with no message.
                        if (file.delete()) {
                            branchFiles.remove(selectedPosition);
                            selectedPosition = -1;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            break;
            case R.string.branch_share_title: {
                // The attachment is looked up by the entry's name inside the export directory, not
                // at the entry's own path. If that file is absent, no share intent is started.
                String exportDir = ExportPaths.getExportDir();
                if (!exportDir.isEmpty()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MyTreeNotes: " + branchFiles.get(selectedPosition).getName());
                    // Formats a long date and a medium time in the default locale.
                    String dtText = DateFormat.getDateTimeInstance(DateFormat.LONG,
                            DateFormat.MEDIUM).format(branchFiles.get(selectedPosition).getDate());
                    String notificationText = "MyTreeNotes: \n" + "File: " + branchFiles.get( selectedPosition).getName() + "\n" + "Date: " + dtText;
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, notificationText);
                    File directory = new File(exportDir);
                    File fileWithinMyDir = new File(directory,branchFiles.get(selectedPosition).getName());
                    if (fileWithinMyDir.exists()) {
                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(fileWithinMyDir));
                        String chooserTitle = getResources().getString(R.string.send_branch);
                        // startActivity throws if no app can handle the chooser intent, so the
                        // exception is caught and reported with a toast.
                        try {
                            startActivity(Intent.createChooser(shareIntent, chooserTitle));
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.mainInstance, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference keeps it from pointing at a destroyed activity.
        instance = null;
        selectedPosition = -1;
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is written only when a row was selected, so without it selectedPosition keeps
        // its initial -1.
        if (savedInstanceState.containsKey("lvSelectedPosition")){
            selectedPosition = savedInstanceState.getInt("lvSelectedPosition");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The whole list is serialized, so onCreate can reuse it without reloading as long as the
        // cloud setting has not changed.
        savedInstanceState.putSerializable("listBranchFiles", branchFiles);
        if(selectedPosition >= 0) {
            savedInstanceState.putInt("lvSelectedPosition", selectedPosition);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    public static class ImportTypeDialog extends DialogFragment {

        /**
         * Takes no arguments. The selected file is read from the activity later, not passed to the
         * dialog.
         */
        public static BranchFileRestoreActivity.ImportTypeDialog newInstance() {
            return new BranchFileRestoreActivity.ImportTypeDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The order of this array must match both the position mapping in onClick and the
            // cases in onImportTypeSelected.
            String[] spText = new String[]{
                    getResources().getString(R.string.text_import_type_id_new),
                    getResources().getString(R.string.text_import_type_id_update),
                    getResources().getString(R.string.text_import_type_id_update_and_structure),
                    getResources().getString(R.string.text_import_type_id_only_new)
            };

            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.action_Import_Branch)

                    .setSingleChoiceItems(spText, 0, null)

                    .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            int importType;
                            // Maps the checked row to a mode. Any position other than 0 to 2,
                            // including -1 when nothing is checked, falls to mode 3.
                            switch (((AlertDialog) dialog).getListView().getCheckedItemPosition()) {
                                case 0:
                                    importType = 0;
                                    break;
                                case 1:
                                    importType = 1;
                                    break;
                                case 2:
                                    importType = 2;
                                    break;
                                default:
                                    importType = 3;
                                    break;
                            }
                            ((BranchFileRestoreActivity) getActivity()).onImportTypeSelected(importType);
                        }
                    })

                    .setNegativeButton(R.string.word_cancel, null).create();

        }
    }

    public static class ConfirmDialog extends DialogFragment {

        /**
         * The ids are passed in the arguments bundle so they survive the fragment being recreated.
         */
        public static BranchFileRestoreActivity.ConfirmDialog newInstance(int titleId, int messageId) {
            BranchFileRestoreActivity.ConfirmDialog dialog = new BranchFileRestoreActivity.ConfirmDialog();

            Bundle args = new Bundle();
            args.putInt("title", titleId);
            args.putInt("message", messageId);
            dialog.setArguments(args);

            return dialog;
        }

        /**
         * Kept in a field so the Yes listener can pass it to performAction as the action code.
         */
        private int title;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            title = getArguments().getInt("title");
            int message = getArguments().getInt("message");

            return new AlertDialog.Builder(getActivity())

                    .setIcon(R.drawable.ic_warning)
                    .setTitle(title)
                    .setMessage(message)

                    .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The title id tells the activity which action was confirmed
                                    ((BranchFileRestoreActivity) getActivity()).performAction(ConfirmDialog.this.title);
                                }
                            }
                    )
                    .setNegativeButton(R.string.word_no, null).create();

        }
    }

    /**
     * Stores the mode and asks for a second confirmation that shows that mode's description. The
     * dialog title is the mode's title id, which performAction handles as an import. For example,
     * mode 2 produces the update-and-structure title, and on Yes the result carries
     * importBranchType 2.
     */
    private void onImportTypeSelected(int importType) {
        this.importType = importType;

        int titleId = 0;
        int messageId = 0;

        switch(importType) {
            case 0:
                titleId = R.string.text_import_type_id_new;
                messageId = R.string.text_import_type_id_new_description_branch;
                break;
            case 1:
                titleId = R.string.text_import_type_id_update;
                messageId = R.string.text_import_type_id_update_description_branch;
                break;
            case 2:
                titleId = R.string.text_import_type_id_update_and_structure;
                messageId = R.string.text_import_type_id_update_and_structure_description_branch;
                break;
            case 3:
                titleId = R.string.text_import_type_id_only_new;
                messageId = R.string.text_import_type_id_only_new_description_branch;
                break;
        }

        // A mode outside 0 to 3 leaves titleId at 0, so no dialog appears.
        if(titleId != 0) {
            BranchFileRestoreActivity.ConfirmDialog.newInstance(titleId, messageId).show(getFragmentManager(),"branchSelectType");
        }
    }
}
