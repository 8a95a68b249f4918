/*
 * Lists database files named "base.mtnt", obtained from DataStore and, through the base class,
 * from Google Drive, and lets the user import or delete the selected one. onCreate sets up the
 * theme and toolbar, then takes the list from DataStore.getFileList or from saved state. Toolbar
 * taps open BaseConfirmDialog, whose Yes button calls performAction with the dialog's title
 * resource as the action key. An import hands the file path, Drive id, secure flag and storage
 * type back to the caller. A Drive deletion is finished later in onFileDeleted, which keeps
 * selectedPosition aligned with the shortened list.
 */
package ru.mitabex.mytreenotes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mitabex.mytreenotes.toolbar.ActionToolbar;

public class BaseFileRestoreActivity extends BaseFileActivity {

    /**
     * Static handle to the running instance, assigned in onCreate and set back to null in
     * onDestroy.
     */
    public static BaseFileRestoreActivity baseActivity;

    /**
     * Index into baseFiles of the tapped row, or -1 when nothing is selected; import and delete do
     * nothing while it is negative.
     */
    public int selectedPosition = -1;

    /**
     * Entries shown in the list; once the adapter exists, each change is followed by
     * notifyDataSetChanged on baseAdapter.
     */
    private ArrayList<BackupFileInfo> baseFiles;
    private BaseFileAdapter baseAdapter;

    private final ActionToolbar.MenuClickListener menuListener = new ActionToolbar.MenuClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            boolean handler = true;

            switch (item.getItemId()) {

                //Close button
                case 1000:
                    finish();
                    break;

                //Import database
                case 1020:

                    //если список не пуст и выбран элемент
                    if (baseFiles.size() > 0 && selectedPosition >= 0) {

                        // The title resource chosen here is the code that performAction switches
                        // on after the user confirms.
                        BaseConfirmDialog.newInstance(R.string.import_title,
                                R.string.import_message)
                                .show(getFragmentManager(), "baseRestore");
                    }
                    break;


                //Delete database
                case 1030:

                    //если список не пуст и выбран элемент
                    if (baseFiles.size() > 0 && selectedPosition >= 0) {

                        // The delete title resource routes the confirmed dialog to the delete
                        // branch of performAction.
                        BaseConfirmDialog.newInstance(R.string.database_delete_title,
                                R.string.database_delete_message)
                                .show(getFragmentManager(), "baseDelete");
                    }
                    break;

                default:
                    handler = false;
                    break;
            }
            return handler;
        }
    };

    //
    // класс диалога подтверждения импорта и удаления базы
    //
    public static class BaseConfirmDialog extends DialogFragment {

        /**
         * Title resource read back from the arguments; it doubles as the action code passed to
         * performAction and must match one of its case labels.
         */
        private int title;

        /**
         * Values travel in the fragment arguments because those survive the framework recreating
         * the dialog through its no-argument constructor.
         */
        public static BaseConfirmDialog newInstance(int title, int message) {

            BaseConfirmDialog dialog = new BaseConfirmDialog();

            Bundle args = new Bundle();
            args.putInt("title", title);
            args.putInt("message", message);
            dialog.setArguments(args);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            title = getArguments().getInt("title");
            int message = getArguments().getInt("message");

            // On Yes the hosting activity is cast to BaseFileRestoreActivity, so the dialog must
            // be shown from it; No only dismisses.
            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            ((BaseFileRestoreActivity) getActivity()).performAction(title);
                        }
                    })
                    .setNegativeButton(R.string.word_no, null)
                    .create();
        }
    }


    //
    // основной обработчик экшн-меню
    //
    private void performAction(int action) {

        // Both branches index baseFiles with selectedPosition and rely on the guard in
        // menuListener having checked that it is non-negative.
        switch (action) {

            case R.string.database_delete_title:

                // A Drive file is deleted through the base class by id; the list is updated only
                // in onFileDeleted once the outcome arrives.
                if (baseFiles.get(selectedPosition).getType() == AppSettings.TYPE_GOOGLE_DRIVE) {

                    //удаление файла в Google Drive
                    deleteGoogleDriveFile(baseFiles.get(selectedPosition).getFileId());
                }
                else {
                    //удаление файла из файлового хранилища
                    File baseFile = new File(baseFiles.get(selectedPosition).getPath());
                    // The entry leaves the list only if the file exists and File.delete succeeds;
                    // otherwise nothing changes and no message is shown.
                    if (baseFile.exists()) {
                        if (baseFile.delete()) {

                            // The selection is cleared so it does not point at the entry that
                            // moved into the removed slot.
                            baseFiles.remove(selectedPosition);
                            selectedPosition = -1;

                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Besides path, Drive id and secure flag, importType carries the entry's storage type,
            // so the caller can tell an AppSettings.TYPE_GOOGLE_DRIVE entry from a local one.
            case R.string.import_title:

                //результирующий интент со всей инфой для обработчика меню
                Intent intent = new Intent();

                //путь к файлу
                intent.putExtra("baseFileName", baseFiles.get(selectedPosition).getPath());
                //идентификатор файла
                intent.putExtra("fileId", baseFiles.get(selectedPosition).getFileId());
                //признак secure
                intent.putExtra("secure", baseFiles.get(selectedPosition).getSecure());
                //тип файла
                intent.putExtra("importType", baseFiles.get(selectedPosition).getType());

                //возвращаем результат вызывающей Activity
                setResult(RESULT_OK, intent);
                //заканчиваем вызываемую Activity
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * The annotation keeps lint from flagging library calls in this method that it marks as
     * restricted.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseActivity = this;

        SharedPreferences sharedSettings = PreferenceManager.getDefaultSharedPreferences(this);

        //устанавливаем стиль в зависимости от выбранной настройки
        String theme = sharedSettings.getString("pref_key_theme", "0");

        // The theme is set before setContentView so the layout inflates with it; "1" means dark
        // and any other value light.
        if (theme.equals("1")) {

            this.setTheme(R.style.MyThemeDark);

        } else {

            this.setTheme(R.style.MyThemeLight);
        }

        setContentView(R.layout.activity_base_file_restore);

        //наш toolbar extended
        final ActionToolbar actionToolbar = new ActionToolbar(this);
        // The button ids added to this ActionToolbar must match the cases handled in menuListener.
        actionToolbar.setLargeIcon(sharedSettings.getBoolean("pref_key_toolbar_big_icon", false));

        //назначаем меню для этой панели
        actionToolbar.setButtonGlowId(1020);

        actionToolbar.setOnMenuItemClickListener(this.menuListener);

        //кнопка закрыть
        actionToolbar.addButton(1000, R.drawable.icon_arrow_left, R.string.word_close, 0);

        //кнопка импорт
        actionToolbar.addMenuButton(1020, R.drawable.icon_import_database, R.string.word_import);

        //кнопка удалить
        actionToolbar.addMenuButton(1030, R.drawable.icon_delete, R.string.word_delete);

        //--------------------------------------------------------------
        //наша toolbar
        Toolbar toolbar = new Toolbar(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        // Example: at 320 dpi the scale is 320 / 160 = 2.0, so the 48 dp toolbar becomes 96 px.
        float scale = densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;

        // Convert the dps to pixels, based on density scale
        int heightToolBar = Math.round(48 * scale);

        toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightToolBar));

        LinearLayout layoutMain = (LinearLayout) findViewById(R.id.LinearLayoutMain);
        // True puts the toolbar at the end of the main layout, false inserts it at index 0 ahead
        // of the list.
        if (sharedSettings.getBoolean("pref_key_toolbar_position", false)) {
            // Внизу если true
            layoutMain.addView(toolbar);
        } else {
            // Вверху
            layoutMain.addView(toolbar, 0);
        }

        //устанавливаем новый toolbar
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setCustomView(actionToolbar);

            actionToolbar.setLayoutParams(
                    new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                            Toolbar.LayoutParams.MATCH_PARENT));

            // Zeroing the parent Toolbar's padding and content insets lets the custom view span
            // the full width.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();

            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }

        //---------------------------------------------------------------

        //восстанавливаем признак Google Drive из сохранённого состояния
        if (savedInstanceState != null) {

            // The saved Drive flag is passed to the base class before the list source is chosen
            // below.
            boolean googleDriveInitComplete = savedInstanceState.getBoolean("GoogleDriveComplete", false);
            setGoogleDriveComplete(googleDriveInitComplete);
        }

        //проверяем настройку "Использовать Google Drive"
        boolean isCloudDiskEnabled = sharedSettings.getBoolean("pref_key_cloud_google_disk", false);


        // A fresh list comes from DataStore.getFileList("base.mtnt") on first start or when
        // isCloudDiskUsed no longer agrees with the Drive preference; otherwise the list saved
        // under "listBaseFiles" is reused.
        if (savedInstanceState == null || (isCloudDiskUsed() != isCloudDiskEnabled)) {

            //данных в сессии нет, значит это самый первый запуск Activity
            //или сменилось состояние настройки Google Drive и пора получить актуальный список файлов
            baseFiles = DataStore.getInstance().getFileList("base.mtnt");
        }
        else {
            //теперь список Base файлов
            baseFiles = (ArrayList<BackupFileInfo>)savedInstanceState.getSerializable("listBaseFiles");
        }

        //Step 2. Create and pass the list items to the adapter.
        baseAdapter = new BaseFileAdapter(this, baseFiles);

        //Step 3. locate listView
        ListView listView = (ListView) this.findViewById(R.id.listViewBase);

        //Step 4. Set the adapter for listView object.
        listView.setAdapter(baseAdapter);

        //назначим разделитель
        if (theme.equals("1")) {

            listView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor_Dark));

        } else {

            listView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor));
        }

        // The height is in pixels, so the divider stays one physical pixel thick at any density.
        listView.setDividerHeight(1);

        // A tap only records the row and redraws the list; actions wait for a confirmed toolbar
        // button.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {

                selectedPosition = position;
                baseAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void onDestroy() {

        //чистим ссылку на активность перед закрытием
        baseActivity = null;

        selectedPosition = -1;

        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate; without the key the selection stays at -1.
        if (savedInstanceState.containsKey("lvSelectedPosition")) {

            selectedPosition = savedInstanceState.getInt("lvSelectedPosition");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        //Добавляем список baseFiles
        outState.putSerializable("listBaseFiles", baseFiles);

        // Only a real selection is stored, so a missing key means none on restore.
        if (selectedPosition >= 0) {

            outState.putInt("lvSelectedPosition", selectedPosition);
        }

        super.onSaveInstanceState(outState);
    }


    //overridable methods from BaseFileActivity

    @Override
    public String getFileName() {

        // These overrides return "base.mtnt" and false, where BackupFileRestoreActivity returns
        // "backup" and true.
        return "base.mtnt";
    }


    @Override
    public boolean isBackupMode() {

        return false;
    }


    @Override
    public void onFilesLoaded(List<BackupFileInfo> files, boolean tokenExpired) {

        super.onFilesLoaded(files, tokenExpired);

        // Drive files are appended and the list re-sorted only when tokenExpired is true and the
        // list is non-empty; the null check covers an adapter that has not been built yet.
        if (tokenExpired && files != null && files.size() > 0) {

            //заполним список из хранилища Google Disk
            baseFiles.addAll(files);

            //сортировка по дате
            Collections.sort(baseFiles, new FileDateComparator());

            //дергаем адаптер для обновления информации в ListView
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFileDeleted(String fileId, boolean fileDeleted) {

        if (!fileDeleted) {

            // A failed Drive deletion shows a long toast and leaves the list as it was.
            Toast.makeText(this, R.string.text_google_drive_error_delete_file, Toast.LENGTH_LONG).show();
        }
        else {

            if (fileId != null) {

                //удаление из списка
                for (int i = 0; i < baseFiles.size(); i++) {

                    // The first entry with a matching Drive id is removed. The selection is
                    // cleared if it was that row, or shifted down by one if the row sat above it:
                    // with row 3 selected and row 1 removed, selectedPosition becomes 2 and still
                    // marks the same file.
                    if (baseFiles.get(i).getFileId() != null && (baseFiles.get(i).getFileId().equals(fileId))) {

                        baseFiles.remove(i);

                        if (i == selectedPosition) {
                            selectedPosition = -1;
                        }
                        else if (i < selectedPosition) {
                            selectedPosition--;
                        }

                        //дергаем адаптер для обновления информации в ListView
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }
}
