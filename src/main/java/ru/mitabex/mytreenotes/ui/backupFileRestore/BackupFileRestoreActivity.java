/*
 * Shows the backup files the user can restore or delete and hands the chosen one back to the
 * caller. Local files are found by scanning up to four folders. Further entries arrive through the
 * drive callbacks of the parent class. All of them go into one date-sorted list, which the adapter
 * shares by reference, so every change to it must be followed by notifyDataSetChanged. The toolbar
 * buttons open a confirm dialog, and its answer comes back through onChoice with request code 1
 * for restore or 2 for delete.
 */
package ru.mitabex.mytreenotes.ui.backupFileRestore;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.DateComparator;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.NoteItem;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.components.ScrollToolbar.OnMenuItemClickListener;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.ui.DriveSyncActivity;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;

public class BackupFileRestoreActivity extends DriveSyncActivity implements ConfirmDialog.ConfirmListener {
   private final AppPreferences settings = MainApplication.getDataStore();
   private final String keyBackupFiles = "listBackupFiles";
   private final String keySelectedPosition = "lvSelectedPosition";
   private final int requestRestore = 1;
   private final int requestDelete = 2;
   private final int menuClose = 1000;
   private final int menuImport = 1020;
   private final int menuDelete = 1030;
   /**
    * Shared with fileAdapter as the same list object, so add, remove and sort here change what the
    * list view shows.
    */
   private ArrayList<NoteItem> backupItems;
   private BackupListAdapter fileAdapter;

   /**
    * Collects every qualifying local backup file from the known folders into backupItems,
    * replacing any previous list, then sorts it with DateComparator.
    */
   private void loadBackupFiles() {
      // A set of BackupSource, whose equals compares path and type, so two sources with the same
      // folder and type are scanned once.
      HashSet set = new HashSet();
      BackupFileRestoreActivity.BackupSource backupSource = new BackupFileRestoreActivity.BackupSource(StoragePaths.getDefaultPath(), AppUtils.storedIntA);
      set.add(backupSource);
      backupSource = new BackupFileRestoreActivity.BackupSource(StoragePaths.getBackupPath(), AppUtils.storedIntC);
      set.add(backupSource);
      String preferredPath = StoragePaths.getPreferredBackupPath();
      int preferredType;
      // The preferred folder takes type storedIntC when it lies under the external path and
      // storedIntD otherwise; the icon shown in the list follows from this type.
      if (preferredPath.contains(StoragePaths.getExternalPath())) {
         preferredType = AppUtils.storedIntC;
      } else {
         preferredType = AppUtils.storedIntD;
      }

      backupSource = new BackupFileRestoreActivity.BackupSource(preferredPath, preferredType);
      set.add(backupSource);
      backupSource = new BackupFileRestoreActivity.BackupSource(StoragePaths.getSecondaryBackupPath(), AppUtils.storedIntD);
      set.add(backupSource);
      HashSet foundItems = new HashSet();
      Iterator iterator = set.iterator();

      while(iterator.hasNext()) {
         backupSource = (BackupFileRestoreActivity.BackupSource)iterator.next();
         // Sources with an empty path are skipped rather than resolved as a File.
         if (!backupSource.path.isEmpty()) {
            File file = new File(backupSource.path);
            if (file.exists()) {
               Queue<File> queue = new LinkedList<>();
               // Walk the directory tree: each subdirectory found is listed in turn
               scan:
               while (true) {
                  // listFiles returns null for an unreadable folder; that folder then adds nothing
                  // and the scan goes on with what is already queued.
                  File[] children = file.listFiles();
                  if (children != null) {
                     queue.addAll(Arrays.asList(children));
                  }

                  while (!queue.isEmpty()) {
                     file = queue.remove();
                     if (file.isDirectory()) {
                        continue scan;
                     }

                     // Keeps only regular files whose lower-cased name contains "backup" and ends
                     // in ".mtnt" and that are longer than 56 bytes. For example, "Backup_1.mtnt"
                     // of 2048 bytes passes, while a 56-byte one does not.
                     if (file.isFile() && file.getName().toLowerCase().contains("backup") && file.getName().toLowerCase().endsWith(".mtnt") && file.length() > 56L) {
                        Date date = new Date(file.lastModified());
                        NoteItem noteItem = new NoteItem(file.getName(), date);
                        // The flag is the result of NoteStorage's isDatabaseFile check; it later
                        // becomes the "secure" extra and picks the secure icon.
                        noteItem.setSelected(NoteStorage.getInstance().isDatabaseFile(file));
                        noteItem.setType(backupSource.type);
                        noteItem.setSize(file.length());
                        noteItem.setPath(file.getPath());
                        foundItems.add(noteItem);
                     }
                  }
                  // Reached once the queue is empty, so the whole tree of this source has been
                  // visited.
                  break;
               }
            }
         }
      }

      // The found items are copied from the set into a new list, because sorting needs list order.
      this.backupItems = new ArrayList();
      this.backupItems.addAll(foundItems);
      Collections.sort(this.backupItems, new DateComparator());
   }

   /**
    * Handles the confirm dialog's answer: request 1 means restore and request 2 means delete. Only
    * -1 (Activity.RESULT_OK) acts, so a cancel leaves the list unchanged.
    */
   @Override
   public void onChoice(int requestCode, int resultCode) {
      switch(requestCode) {
      case 1:
         if (resultCode == -1) {
            // The menu only opens the dialog when a row is selected, so this index is expected to
            // be valid.
            int selectedPosition = this.fileAdapter.getSelectedPosition();
            Intent intent = new Intent();
            intent.putExtra("backupFileName", this.backupItems.get(selectedPosition).getPath());
            intent.putExtra("fileId", this.backupItems.get(selectedPosition).getTag());
            intent.putExtra("secure", this.backupItems.get(selectedPosition).getSelected());
            // The caller receives the file path, the item's tag as "fileId" and its flag as
            // "secure", then the screen closes.
            this.setResult(-1, intent);
            this.finish();
         }
         break;
      case 2:
         if (resultCode == -1) {
            int selectedItemPosition = this.fileAdapter.getSelectedPosition();
            // Items of type storedIntB are deleted through the drive; their removal from the list
            // happens later in onFileDeleted.
            if (this.backupItems.get(selectedItemPosition).getType() == AppUtils.storedIntB) {
               this.deleteDriveFile(this.backupItems.get(selectedItemPosition).getTag());
            } else {
               File file = new File(this.backupItems.get(selectedItemPosition).getPath());
               // The row is removed only when the local file existed and was deleted; on failure
               // the list and the selection stay as they were.
               if (file.exists() && file.delete()) {
                  this.backupItems.remove(selectedItemPosition);
                  this.fileAdapter.setSelectedPosition(-1);
                  this.fileAdapter.notifyDataSetChanged();
               }
            }
         }
         break;
      default:
         return;
      }

   }

   @Override
   public void onFilesLoaded(List<NoteItem> result, boolean isLoad) {
      super.onFilesLoaded(result, isLoad);
      if (isLoad && result != null && result.size() > 0) {
         NoteItem selected = this.fileAdapter != null && this.fileAdapter.getSelectedPosition() >= 0 ? this.backupItems.get(this.fileAdapter.getSelectedPosition()) : null;
         this.backupItems.addAll(result);
         Collections.sort(this.backupItems, new DateComparator());
         if (selected != null) {
            this.fileAdapter.setSelectedPosition(this.backupItems.indexOf(selected));
         }
         if (this.fileAdapter != null) {
            this.fileAdapter.notifyDataSetChanged();
         }
      }

   }

   @Override
   public void onFileDeleted(String result, boolean isSuccess) {
      if (!isSuccess) {
         Toast.makeText(this, R.string.text_google_drive_error_delete_file, Toast.LENGTH_LONG).show();
      } else {
         if (result != null) {
            for(int i = 0; i < this.backupItems.size(); ++i) {
               if (this.backupItems.get(i).getTag() != null && this.backupItems.get(i).getTag().equals(result)) {
                  this.backupItems.remove(i);
                  if (this.fileAdapter != null) {
                     // The selection is cleared when the removed row was the selected one, and
                     // moved up by one when the removed row was above it.
                     if (i == this.fileAdapter.getSelectedPosition()) {
                        this.fileAdapter.setSelectedPosition(-1);
                     } else if (i < this.fileAdapter.getSelectedPosition()) {
                        this.fileAdapter.setSelectedPosition(this.fileAdapter.getSelectedPosition() - 1);
                     }

                     this.fileAdapter.notifyDataSetChanged();
                  }
                  break;
               }
            }
         }
      }

   }

   @Override
   public String getFileNameFilter() {
      return "backup";
   }

   @Override
   public boolean useFolderTree() {
      return true;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The theme is set before setContentView so that the inflated layout uses it.
      this.setTheme(this.settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
      this.setContentView(R.layout.activity_backup_file_restore);
      ScrollToolbar toolbar = new ScrollToolbar(this);
      toolbar.setLargeIcon(this.settings.isToolbarBigIcon());
      // The ids 1000, 1020 and 1030 match the cases in menuListener; 1020 is the import button
      // that glows.
      toolbar.setButtonGlowId(1020);
      toolbar.setOnMenuItemClickListener(this.menuListener);
      toolbar.addButton(1000, R.drawable.icon_arrow_left, R.string.word_close, 0);
      toolbar.appendButton(1020, R.drawable.icon_import_database, R.string.word_import);
      toolbar.appendButton(1030, R.drawable.icon_delete, R.string.word_delete);
      toolbar.attachTo(this, (LinearLayout)this.findViewById(R.id.LinearLayoutMain), this.settings.isToolbarPosition());
      if (savedInstanceState != null) {
         this.setDriveSyncComplete(savedInstanceState.getBoolean("GoogleDriveComplete", false));
      }

      // A saved list is reused only when the saved drive-sync flag matches the current cloud
      // setting. Otherwise the local folders are scanned again.
      if (savedInstanceState != null && this.isDriveSyncComplete() == this.settings.isCloudGoogleDisk()) {
         this.backupItems = (ArrayList)savedInstanceState.getSerializable("listBackupFiles");
      } else {
         this.loadBackupFiles();
      }

      // Built after backupItems is set, because the adapter keeps that list and picks row 0 at
      // start when it is not empty.
      this.fileAdapter = new BackupListAdapter(this, this.backupItems);
      ListView lvBackup = (ListView)this.findViewById(R.id.listViewBackup);
      lvBackup.setAdapter(this.fileAdapter);
      int itemResId = this.settings.isLightTheme() ? R.color.lv_DividerColor : R.color.lv_DividerColor_Dark;
      lvBackup.setDivider(ContextCompat.getDrawable(this, itemResId));
      lvBackup.setDividerHeight(1);
      lvBackup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BackupFileRestoreActivity.this.fileAdapter.setSelectedPosition(position);
            BackupFileRestoreActivity.this.fileAdapter.notifyDataSetChanged();
         }
      });
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      if (savedInstanceState.containsKey("lvSelectedPosition")) {
         this.fileAdapter.setSelectedPosition(savedInstanceState.getInt("lvSelectedPosition"));
      }

   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      outState.putSerializable("listBackupFiles", this.backupItems);
      // The selection is stored only when a row is selected. With no key, the adapter keeps its
      // default, which is row 0 for a non-empty list.
      if (this.fileAdapter.getSelectedPosition() >= 0) {
         outState.putInt("lvSelectedPosition", this.fileAdapter.getSelectedPosition());
      }

      super.onSaveInstanceState(outState);
   }

   /**
    * Close finishes the activity. Import and delete ask for confirmation with request codes 1 and
    * 2, but only when the list is non-empty and a row is selected. Unknown ids return false.
    */
   private final OnMenuItemClickListener menuListener = new OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
         switch(item.getItemId()) {
         case 1000:
            BackupFileRestoreActivity.this.finish();
            return true;
         case 1020:
            if (BackupFileRestoreActivity.this.backupItems.size() > 0 && BackupFileRestoreActivity.this.fileAdapter.getSelectedPosition() >= 0) {
               ConfirmDialog dialog = new ConfirmDialog(1, R.string.action_Restore_Backup, R.string.backup_message);
               dialog.show(BackupFileRestoreActivity.this.getFragmentManager(), "backupRestore");
            }

            return true;
         case 1030:
            if (BackupFileRestoreActivity.this.backupItems.size() > 0 && BackupFileRestoreActivity.this.fileAdapter.getSelectedPosition() >= 0) {
               ConfirmDialog dialog = new ConfirmDialog(2, R.string.backup_delete_title, R.string.backup_delete_message);
               dialog.show(BackupFileRestoreActivity.this.getFragmentManager(), "backupDelete");
            }

            return true;
         default:
            return false;
         }
      }
   };

   // A folder to scan for backups together with the storage type of the files found there
   private class BackupSource {
      private String path;
      private int type;

      BackupSource(String path, int type) {
         this.path = path;
         this.type = type;
      }

      /**
       * Value equality on path, null-aware, and type, so the source set drops exact duplicates.
       */
      @Override
      public boolean equals(Object obj) {
         if (obj == null) {
            return false;
         } else if (this == obj) {
            return true;
         } else if (this.getClass() != obj.getClass()) {
            return false;
         } else {
            BackupFileRestoreActivity.BackupSource other = (BackupFileRestoreActivity.BackupSource)obj;
            if (this.path == null) {
               if (other.path != null) {
                  return false;
               }
            } else if (!this.path.equals(other.path)) {
               return false;
            }

            return this.type == other.type;
         }
      }

      @Override
      public int hashCode() {
         // For example, a null path with type 3 gives (0 + 37) * 37 + 3 = 1372; equal sources
         // always give equal hashes.
         return ((this.path == null ? 0 : this.path.hashCode()) + 37) * 37 + this.type;
      }
   }
}
