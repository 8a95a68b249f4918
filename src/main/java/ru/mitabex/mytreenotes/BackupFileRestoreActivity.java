/*
 * Shows backup files found in local folders, plus any that the base class reports from Google
 * Drive, in a list where the user picks one entry and then restores or deletes it from the
 * toolbar. onCreate builds the toolbar and the list, either scanning folders through
 * loadBackupFiles or taking the list back from saved state. Toolbar taps open BackupConfirmDialog,
 * and its Yes button calls performAction with the dialog's title resource as the action key. A
 * restore hands the chosen file's path, Drive id and secure flag back to the calling activity. A
 * local deletion happens at once, while a Drive deletion's outcome arrives later in onFileDeleted,
 * and all of these steps read or reset the shared selectedPosition.
 */
package ru.mitabex.mytreenotes;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import ru.mitabex.mytreenotes.storage.ExportPaths;
import ru.mitabex.mytreenotes.toolbar.ActionToolbar;

public class BackupFileRestoreActivity extends BaseFileActivity {

    /**
     * Static handle to the running instance, assigned in onCreate and set back to null in
     * onDestroy.
     */
    public static BackupFileRestoreActivity backupActivity;

    /**
     * Index into backupFiles of the row the user tapped, or -1 when nothing is selected; the
     * restore and delete buttons do nothing while it is negative.
     */
    public int selectedPosition = -1;

    /**
     * Entries shown in the list, kept in FileDateComparator order; once the adapter exists, each
     * change to this list is followed by notifyDataSetChanged on backupAdapter.
     */
    private ArrayList<BackupFileInfo> backupFiles;
    private BackupFileAdapter backupAdapter;


    /**
     * Handles taps on the toolbar buttons whose ids 1000, 1020 and 1030 are registered in
     * onCreate; returning false for any other id leaves that item unhandled.
     */
    private final ActionToolbar.MenuClickListener menuListener = new ActionToolbar.MenuClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            boolean handler = true;

            switch (item.getItemId()) {

                //Close button
                case 1000:

                    finish();
                    break;

                //Restore backup button
                case 1020:

                    // Confirmation is offered only when the list has entries and a row is
                    // selected, otherwise the tap is ignored; the title resource passed here is
                    // the code that performAction later switches on.
                    if (backupFiles.size() > 0 && selectedPosition >= 0) {

                        BackupConfirmDialog.newInstance(R.string.action_Restore_Backup,
                                R.string.backup_message)
                                .show(getFragmentManager(),"backupRestore");
                    }
                    break;

                //Delete backup button
                case 1030:

                    // Same guard as for restore; the delete title resource routes the confirmed
                    // dialog to the delete branch of performAction.
                    if (backupFiles.size() > 0 && selectedPosition >= 0) {

                        BackupConfirmDialog.newInstance(R.string.backup_delete_title,
                                R.string.backup_delete_message)
                                .show(getFragmentManager(),"backupDelete");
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
    // класс диалога подтверждения восстановления и удаления бэкапа
    //
    public static class BackupConfirmDialog extends DialogFragment {

        /**
         * Title resource read back from the arguments in onCreateDialog; it doubles as the action
         * code handed to performAction, so it has to equal one of the case labels there.
         */
        private int title;

        /**
         * Title and message go into the fragment arguments rather than constructor parameters
         * because the framework recreates a DialogFragment through its no-argument constructor
         * after a configuration change, and only the arguments survive that.
         */
        public static BackupConfirmDialog newInstance(int title, int message) {

            BackupConfirmDialog dialog = new BackupConfirmDialog();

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

            // On Yes the hosting activity is cast to BackupFileRestoreActivity and given the title
            // as the action, so this dialog must be shown from that activity; No only dismisses.
            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            ((BackupFileRestoreActivity) getActivity()).performAction(title);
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

        // Action codes are the string resource ids used as dialog titles. Both branches index
        // backupFiles with selectedPosition and rely on the guard in menuListener having checked
        // that it is non-negative.
        switch (action) {

            case R.string.backup_delete_title:

                // A Drive entry is removed through the base class by its file id; the list is not
                // changed here but in onFileDeleted once the result comes back.
                if (backupFiles.get(selectedPosition).getType() == AppSettings.TYPE_GOOGLE_DRIVE) {

                    //удаление резервной копии в Google Drive
                    deleteGoogleDriveFile(backupFiles.get(selectedPosition).getFileId());
                }
                else {
                    //удаление резервной копии из файлового хранилища
                    File backupFile = new File(backupFiles.get(selectedPosition).getPath());

                    // A local entry leaves the list only if the file exists and File.delete
                    // returns true; on failure the list and selection stay as they were and no
                    // message is shown.
                    if (backupFile.exists()) {
                        if (backupFile.delete()) {

                            // Clearing the selection after the removal stops selectedPosition from
                            // pointing at whichever entry moved into the freed slot.
                            backupFiles.remove(selectedPosition);
                            selectedPosition = -1;
                            backupAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // The caller receives the file path, Drive id and secure flag as extras with
            // RESULT_OK, and finishing this activity returns control to it.
            case R.string.action_Restore_Backup:

                //результирующий интент со всей инфой для обработчика меню
                Intent intent = new Intent();

                //путь к файлу
                intent.putExtra("backupFileName", backupFiles.get(selectedPosition).getPath());
                //идентификатор файла
                intent.putExtra("fileId", backupFiles.get(selectedPosition).getFileId());
                //признак secure
                intent.putExtra("secure", backupFiles.get(selectedPosition).getSecure());

                //возвращаем результат вызывающей Activity
                setResult(RESULT_OK, intent);
                //заканчиваем вызываемую Activity
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupActivity = this;

        SharedPreferences sharedSettings = PreferenceManager.getDefaultSharedPreferences(this);

        //устанавливаем стиль в зависимости от выбранной настройки
        String theme = sharedSettings.getString("pref_key_theme", "0");

        // The theme has to be applied before setContentView so the layout is inflated with it; the
        // value "1" selects the dark theme, and any other value, including the default "0", the
        // light one.
        if (theme.equals("1")) {

            this.setTheme(R.style.MyThemeDark);
        } else {
            this.setTheme(R.style.MyThemeLight);
        }

        setContentView(R.layout.activity_backup_file_restore);

        //наш toolbar extended
        final ActionToolbar actionToolbar = new ActionToolbar(this);
        // ActionToolbar is the custom view later placed inside the system Toolbar; the button ids
        // added to it must match the cases in menuListener.
        actionToolbar.setLargeIcon(sharedSettings.getBoolean("pref_key_toolbar_big_icon", false));

        //назначаем меню для этой панели
        actionToolbar.setButtonGlowId(1020);

        actionToolbar.setOnMenuItemClickListener(this.menuListener);

        //кнопка закрыть
        actionToolbar.addButton(1000, R.drawable.icon_arrow_left, R.string.word_close, 0);

        //кнопка восстановить бэкап
        actionToolbar.addMenuButton(1020, R.drawable.icon_import_database, R.string.word_import);

        //кнопка удалить бэкап
        actionToolbar.addMenuButton(1030, R.drawable.icon_delete, R.string.word_delete);

        //--------------------------------------------------------------
        //наша toolbar
        Toolbar toolbar = new Toolbar(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        // Scale is the density relative to DENSITY_DEFAULT (160 dpi); on a 480 dpi screen it is
        // 3.0, so the 48 dp toolbar height works out to Math.round(144.0) = 144 px.
        float scale = densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;

        // Convert the dps to pixels, based on density scale
        int heightToolBar = Math.round(48 * scale);

        toolbar.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightToolBar ) );

        LinearLayout layoutMain = (LinearLayout) findViewById(R.id.LinearLayoutMain);
        // When the position preference is true the toolbar is appended at the end of the main
        // layout, otherwise it is inserted at index 0 ahead of the list.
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

        // With the support action bar in place, the home icon and title are hidden and the
        // ActionToolbar fills the bar as its custom view.
        if (actionBar != null) {

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setCustomView(actionToolbar);

            actionToolbar.setLayoutParams(
                    new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                            Toolbar.LayoutParams.MATCH_PARENT));

            // The custom view's parent is the Toolbar created above; zeroing its padding and
            // content insets removes the default start inset so the buttons span the full width.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();

            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }

        //------------------------------------------------------------------------------------------
        //начало работы с Google Drive

        //восстанавливаем признак Google Drive из сохранённого состояния
        if (savedInstanceState != null) {

            // The saved Drive flag is handed to the base class first. The saved list is then
            // reused only when saved state exists and isCloudDiskUsed still agrees with the
            // pref_key_cloud_google_disk setting; otherwise loadBackupFiles rescans the folders,
            // so switching Drive on or off in settings discards the saved list.
            boolean googleDriveInitComplete = savedInstanceState.getBoolean("GoogleDriveComplete", false);
            setGoogleDriveComplete(googleDriveInitComplete);
        }

        //проверяем настройку "Использовать Google Drive"
        boolean isCloudDiskEnabled = sharedSettings.getBoolean("pref_key_cloud_google_disk", false);
        //------------------------------------------------------------------------------------------


        if (savedInstanceState == null || isCloudDiskUsed() != isCloudDiskEnabled) {

            //данных в сессии нет, значит это самый первый запуск Activity, или смена признака вкл/откл хранения на Google Drive
            loadBackupFiles();
        } else {
            //восстанавливаем список бэкапов из сохранённого состояния
            backupFiles = (ArrayList<BackupFileInfo>)savedInstanceState.getSerializable("listBackupFiles");
        }

        //Step 2. Create and pass the list items to the adapter.
        backupAdapter = new BackupFileAdapter(this, backupFiles);

        //Step 3. locate listView
        ListView listView = (ListView) this.findViewById(R.id.listViewBackup);

        //Step 4. Set the adapter for listView object.
        listView.setAdapter(backupAdapter);

        //назначим разделитель
        if (theme.equals("1")) {

            // The dark theme "1" gets the dark divider colour and any other value the light one.
            listView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor_Dark));

        } else {
            listView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor));
        }

        // The divider height is given in pixels, so the line is one physical pixel thick at any
        // density.
        listView.setDividerHeight(1);

        // A tap only records the row index and redraws the list; nothing is restored or deleted
        // until a toolbar action is confirmed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {

                selectedPosition = position;
                backupAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void onDestroy() {

        //чистим ссылку на активность перед закрытием
        backupActivity = null;

        selectedPosition = -1;

        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so the index is applied to the list onCreate already set up;
        // the key is absent when nothing was selected, which leaves the field at -1.
        if (savedInstanceState.containsKey("lvSelectedPosition")) {

            selectedPosition = savedInstanceState.getInt("lvSelectedPosition");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        //Добавляем список backupFiles
        outState.putSerializable("listBackupFiles", backupFiles);

        // Only a real selection is stored, which is why a missing key means no selection on
        // restore.
        if (selectedPosition >= 0) {
            outState.putInt("lvSelectedPosition", selectedPosition);
        }

        super.onSaveInstanceState(outState);
    }


    //overridable methods from BaseFileActivity

    @Override
    public String getFileName() {

        // Overrides of BaseFileActivity; this screen answers "backup" and true, where
        // BaseFileRestoreActivity answers "base.mtnt" and false.
        return "backup";
    }


    @Override
    public boolean isBackupMode() {

        return true;
    }


    //
    // загрузка списка BackupFileInfo для локального хранилища
    //
    private void loadBackupFiles() {

        //папка для поиска бэкапов и тип найденных в ней бэкапов
        class FileKey {
            /**
             * A folder paired with the type given to every backup found beneath it. equals and
             * hashCode cover both fields, so the HashSet drops a folder registered twice with the
             * same type, while the same folder under two different types stays as two keys and is
             * scanned twice.
             */
            private String path;
            private int type;

            FileKey(String path, int type) {

                this.path = path;
                this.type = type;
            }

            @Override
            public boolean equals(Object o) {

                // Checks run null, then identity, then exact class before the fields are compared,
                // with path compared null-safely.
                if (o == null) {
                    return false;
                }

                if (this == o) {
                    return true;
                }

                if (getClass() != o.getClass()) {
                    return false;
                }

                FileKey fileKey = (FileKey) o;

                //сравниваем
                return (path == null ? fileKey.path == null : path.equals(fileKey.path)) &&
                        (type == fileKey.type);
            }

            @Override
            public int hashCode() {
                // Example: a null path gives 0, so the hash is 37 * (0 + 37) + type = 1369 + type;
                // keys that are equal always hash alike because both methods use only path and
                // type.
                int result = path == null ? 0 : path.hashCode();
                result = 37 * (result + 37) + type;

                return result;
            }
        }

        //множество папок для поиска резервных копий (без повторов)
        Set<FileKey> files = new HashSet<>();

        files.add(new FileKey(ExportPaths.getLocalBackupPath(), AppSettings.TYPE_LOCAL_BACKUP));

        files.add(new FileKey(ExportPaths.getAppStoragePath(), AppSettings.TYPE_APP_STORAGE));

        String fileKpPath = ExportPaths.getMainStoragePath();

        //если путь содержит имя папки приложения, то тип бэкапа - папка приложения, иначе пользовательская папка
        int backupType = fileKpPath.contains(ExportPaths.getAppDirName()) ? AppSettings.TYPE_APP_STORAGE : AppSettings.TYPE_USER_STORAGE;

        // The main storage folder counts as app storage when its path contains the app directory
        // name and as user storage otherwise; if it is also the same path as the app storage
        // folder and gets that type, the set keeps a single key for both.
        files.add(new FileKey(fileKpPath, backupType));

        files.add(new FileKey(ExportPaths.getUserBackupPath(), AppSettings.TYPE_USER_STORAGE));

        //найденные файлы резервных копий (без повторов)
        Set<BackupFileInfo> backupFilesForResult = new HashSet<>();

        //ищем файлы бэкапов в каждой папке, включая подпапки
        for (FileKey f : files) {

            //пропускаем пустые пути
            if (!f.path.isEmpty()) {

                // Empty paths are skipped before a File is built, and a folder that does not exist
                // is skipped as well.
                File dir = new File(f.path);

                //если папка с бэкапами не существует - пропускаем, двигаемся дальше
                if (dir.exists()) {

                    //очередь файлов и подпапок для просмотра
                    Queue<File> backupFilesQueue = new LinkedList<>();
                    // listFiles returns null when the folder cannot be read, hence the null
                    // checks; folders are walked breadth-first by appending each subfolder's
                    // children to the FIFO queue.
                    File[] dirFiles = dir.listFiles();
                    if (dirFiles != null) {
                        backupFilesQueue.addAll(Arrays.asList(dirFiles));
                    }

                    while (!backupFilesQueue.isEmpty()) {

                        //извлекаем очередной файл из списка FIFO
                        File backupFile = backupFilesQueue.remove();

                        if (backupFile.isDirectory()) {
                            //список файлов в рассматриваемой подпапке
                            File[] subDirFiles = backupFile.listFiles();
                            if (subDirFiles != null) {
                                backupFilesQueue.addAll(Arrays.asList(subDirFiles));
                            }
                        }
                        else if (backupFile.isFile()) {
                            //проверка файла на формат резервной копии данных

                            //файл должен содержать в имени backup и расширение .mtnt
                            if (backupFile.getName().toLowerCase().contains("backup") && backupFile.getName().toLowerCase().endsWith(".mtnt")) {

                                //размер файла бэкапа должен быть больше 56 байт
                                if (backupFile.length() > 56L) {

                                    // A file is accepted when its lowercased name contains
                                    // "backup", ends in ".mtnt" and it is longer than 56 bytes;
                                    // for example "Notes_Backup.MTNT" of 2 KB passes, "notes.mtnt"
                                    // fails on the name and a 40-byte "backup.mtnt" on size. Its
                                    // last-modified time becomes the entry date.
                                    Date backupDate = new Date(backupFile.lastModified());

                                    BackupFileInfo backupFileInfo = new BackupFileInfo(backupFile.getName(), backupDate);

                                    //размер файла в виде текста
                                    String sizeWithMemory = DataStore.getInstance().formatFileSize(backupFile);

                                    //информация о размере файла
                                    backupFileInfo.setSizeText(sizeWithMemory);
                                    //тип бэкапа
                                    backupFileInfo.setType(f.type);
                                    //размер файла
                                    backupFileInfo.setSize(backupFile.length());
                                    //полный путь к файлу
                                    backupFileInfo.setPath(backupFile.getPath());

                                    //список бэкапов
                                    backupFilesForResult.add(backupFileInfo);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The set is copied into a new list and sorted because HashSet iteration order is
        // unspecified; whether two entries count as duplicates is decided by BackupFileInfo's
        // equals and hashCode.
        backupFiles = new ArrayList<>();

        //добавим файлы в результирующий список
        backupFiles.addAll(backupFilesForResult);

        //сортировка по дате
        Collections.sort(backupFiles, new FileDateComparator());
    }


    @Override
    public void onFilesLoaded(List<BackupFileInfo> files, boolean tokenExpired) {

        // Drive results are merged only when tokenExpired is true and the list is non-empty; they
        // are appended to the local entries and the combined list is re-sorted. The adapter null
        // check covers the case where onCreate has not built it yet.
        super.onFilesLoaded(files, tokenExpired);

        if (tokenExpired && files != null && files.size() > 0) {

            //заполним список из хранилища Google Disk
            backupFiles.addAll(files);

            //сортировка по дате
            Collections.sort(backupFiles, new FileDateComparator());

            //дергаем адаптер для обновления информации в ListView
            if (backupAdapter != null) {
                backupAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onFileDeleted(String fileId, boolean fileDeleted) {

        // A failed Drive deletion shows a long toast and leaves the list untouched.
        if (!fileDeleted) {

            Toast.makeText(this, R.string.text_google_drive_error_delete_file, Toast.LENGTH_LONG).show();
        }
        else {

            // On success the first entry whose Drive id matches is removed and the loop stops;
            // entries with a null id, such as local files, are passed over, and the selection is
            // cleared if the removed row was the selected one.
            if (fileId != null) {

                //удаление из списка
                for (int i = 0; i < backupFiles.size(); i++) {

                    if (backupFiles.get(i).getFileId() != null && (backupFiles.get(i).getFileId().equals(fileId))) {

                        backupFiles.remove(i);

                        if (i == selectedPosition) {
                            selectedPosition = -1;
                        }

                        //дергаем адаптер для обновления информации в ListView
                        if (backupAdapter != null) {
                            backupAdapter.notifyDataSetChanged();
                        }

                        break;
                    }
                }
            }
        }
    }
}
