/*
 * Runs the main screen of a note tree. The screen lists the notes, switches toolbars, hands off to
 * editor, search, import and settings activities, and saves or rolls back every change. Shared
 * static state in NoteNavigator holds the note actions apply to (previousNote), the note whose
 * children are listed (currentNote), the checked ids and a stack of note ids for link navigation.
 * viewMode fills visibleNotes from that state, and notesAdapter draws those rows. Every edit that
 * changes the tree follows one order: copy the whole tree, change the live tree, call
 * NoteStorage.saveDatabase, and on failure install the copy and find the selection again by id.
 * Reminder changes are staged in ReminderStore and committed or discarded together with that save.
 * Incoming intents are often parked in SharedPreferences files, and onResume later consumes them
 * one at a time.
 */
package ru.mitabex.mytreenotes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.regex.Matcher;

import ru.mitabex.mytreenotes.ads.BannerAds;
import ru.mitabex.mytreenotes.billing.AdErrorInfo;
import ru.mitabex.mytreenotes.billing.BillingClient;
import ru.mitabex.mytreenotes.billing.BillingInventory;
import ru.mitabex.mytreenotes.billing.PurchaseInfo;
import ru.mitabex.mytreenotes.cloud.CloudSync;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.list.ItemStyleListener;
import ru.mitabex.mytreenotes.list.TouchCallback;
import ru.mitabex.mytreenotes.service.ReminderStore;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.ListDividerDecoration;
import ru.mitabex.mytreenotes.ui.NoteBaseAdapter;
import ru.mitabex.mytreenotes.ui.about.AboutActivity;
import ru.mitabex.mytreenotes.ui.backupFileRestore.BackupFileRestoreActivity;
import ru.mitabex.mytreenotes.ui.baseFileRestore.BaseFileRestoreActivity;
import ru.mitabex.mytreenotes.ui.branchFileRestore.BranchFileRestoreActivity;
import ru.mitabex.mytreenotes.ui.dialog.ActionItemsDialog;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;
import ru.mitabex.mytreenotes.ui.dialog.ExportDialog;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;
import ru.mitabex.mytreenotes.ui.dialog.SortDialogFragment;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;
import ru.mitabex.mytreenotes.ui.find.FindActivity;
import ru.mitabex.mytreenotes.ui.groupSettings.GroupSettingsActivity;
import ru.mitabex.mytreenotes.ui.importTxt.ImportTxtActivity;
import ru.mitabex.mytreenotes.ui.keyword.KeywordActivity;
import ru.mitabex.mytreenotes.ui.list.NoteListAdapter;
import ru.mitabex.mytreenotes.ui.list.NoteTreeAdapter;
import ru.mitabex.mytreenotes.ui.myCloudImport.MyCloudImportActivity;
import ru.mitabex.mytreenotes.ui.myPassword.MyPassword;
import ru.mitabex.mytreenotes.ui.reminderView.ReminderViewActivity;
import ru.mitabex.mytreenotes.ui.scheduler.SchedulerActivity;
import ru.mitabex.mytreenotes.ui.settings.FragmentPreferences;
import ru.mitabex.mytreenotes.ui.share.ShareActivity;
import ru.mitabex.mytreenotes.ui.toolBarItemOrder.ToolBarItemOrderActivity;
import ru.mitabex.mytreenotes.date.BackupCreator;
import ru.mitabex.mytreenotes.date.Calculator;
import ru.mitabex.mytreenotes.date.CalendarSync;
import ru.mitabex.mytreenotes.date.CrashHandler;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.date.Logger;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.data.notes.Note;
import ru.mitabex.mytreenotes.data.notes.NoteStore;

@SuppressWarnings("ConstantConditions")
public class MainActivity extends androidx.appcompat.app.AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ItemStyleListener,
        ConfirmDialog.ConfirmListener, ListDialogFragment.ListItemListener, ActionItemsDialog.ItemActionListener {

    /**
     * Layout that holds the main toolbar and, when present, the ad layout; the settings result
     * reorders these two children to move the toolbar between the start and the end.
     */
    LinearLayout toolbarContainer;
    private ScrollToolbar mainToolbar;
    private ScrollToolbar selectionToolbar;
    private ScrollToolbar searchToolbar;
    private HorizontalScrollView parentFolderScroll;
    private TextView parentFolderText;
    /**
     * Created by showProgress when a sync starts and dismissed by onSyncDone inside a try block; a
     * later sync round replaces it with a new dialog only when CloudSync.syncAttempts is zero.
     */
    private ProgressDialog progressDialog = null;
    private RecyclerView notesList;
    /**
     * Replaced by setupAdapter on every switch between list and tree view, so code that keeps a
     * reference to the old adapter stops seeing the displayed rows.
     */
    public NoteBaseAdapter notesAdapter;
    /**
     * Null when the inflated layout has no textViewValue view; setTextSize checks this before it
     * renders a note's value.
     */
    private TextView valueView;
    /**
     * The splitter is a drag handle that resizes the note list; its touch listener is attached
     * only when the splitter, its line and the list are all found in the layout.
     */
    private LinearLayout splitter;
    private View splitterLine;
    /**
     * Created only by setupAdapter in list mode, where a TouchCallback lets rows be dragged;
     * setMargin starts drags through it.
     */
    private androidx.recyclerview.widget.ItemTouchHelper dragTouchHelper;
    private LinearLayoutManager layoutManager;
    private ListDividerDecoration dividerDecoration;
    /**
     * LevelNoteNavigator when NoteNavigator.pendingIndex is 0 and TreeWalkNavigator when it is 1;
     * its populateList decides which notes go into visibleNotes.
     */
    private NoteNavigator viewMode;
    /**
     * importType, importFileId and importBranchType are set from the results of the import
     * activities and read when the import runs, which may be only after a password screen returns.
     */
    private int importType;
    private String importFileId;
    private int importBranchType;
    /**
     * Built at the end of onCreate, connected in onStart when the Drive setting is on, and
     * disconnected in onStop; export offers Drive only while it reports connected.
     */
    private GoogleApiClient driveClient;
    /**
     * Null when Play services are unavailable, when setup throws, or after onDestroy; both billing
     * callbacks check it first and return if it is null.
     */
    private BillingClient billingClient;

    private final AppPreferences settings = MainApplication.getDataStore();

    /**
     * Request codes for child activities. Several come from SecureData slots with a default of 0.
     * onActivityResult tests them in a fixed if-else order, so when two codes are equal (for
     * example, several slots missing and all 0) the earlier branch wins.
     */
    private final int requestAbout = 31;
    private final int requestEdit = (int) SecureData.getInstance().getOrDefault(SecureData.slot10, 0);
    private final int requestFind = (int) SecureData.getInstance().getOrDefault(SecureData.slot11, 0);
    private final int requestKeyword = (int) SecureData.getInstance().getOrDefault(SecureData.slot12, 0);
    private final int requestBackupRestore = (int) SecureData.getInstance().getOrDefault(SecureData.slot13, 0);
    private final int requestBranchImport = (int) SecureData.getInstance().getOrDefault(SecureData.slot14, 0);
    private final int requestBaseImport = (int) SecureData.getInstance().getOrDefault(SecureData.slot15, 0);
    private final int requestPassword = (int) SecureData.getInstance().getOrDefault(SecureData.slot16, 0);
    private final int requestSettings = (int) SecureData.getInstance().getOrDefault(SecureData.slot17, 0);
    private final int requestRefresh = (int) SecureData.getInstance().getOrDefault(SecureData.slot18, 0);
    private final int requestReminder = (int) SecureData.getInstance().getOrDefault(SecureData.slot19, 0);
    /**
     * The literal codes 11, 14, 101 and 103 in onActivityResult match requestImportText,
     * requestCloudImport, the Drive resolution request and the toolbar order request.
     */
    private final int requestImportText = 11;
    private final int requestGroupSettings = 12;
    private final int requestScheduler = 13;
    private final int requestCloudImport = 14;

    /**
     * These have the same values as contextOpen, contextAddNote and contextAddFolder declared
     * below.
     */
    private final int contextOpenNote = 101;
    private final int contextAddNoteId = 102;
    private final int contextAddFolderId = 103;

    /**
     * Ids for the main toolbar items. They must differ from one another because
     * toolbarMenuListener tells them apart with one switch and because setItemVisible looks items
     * up by id.
     */
    private final int menuBack = 1009;
    private final int menuAdd = 1010;
    private final int menuAddChild = 1020;
    private final int menuEdit = 1030;
    private final int menuFind = 1040;
    private final int menuDelete = 1050;
    private final int menuSelectCopyMove = 1060;
    private final int menuKeywords = 1070;
    private final int menuShare = 1080;
    private final int menuSort = 1090;
    private final int menuFilter = 1091;
    private final int menuSync = 1092;
    private final int menuCustomToolbar = 1093;
    private final int menuImportExport = 1100;
    private final int menuExportDatabase = 1101;
    private final int menuImportDatabase = 1102;
    private final int menuExportBranch = 1103;
    private final int menuImportBranch = 1104;
    private final int menuRestoreBackup = 1105;
    private final int menuImportTxt = 1106;
    private final int menuImportCloud = 1107;
    private final int menuSettings = 1110;
    private final int menuAbout = 1120;
    private final int menuAds = 1130;
    private final int menuAdsYear = 1131;
    private final int menuAdsMonth = 1132;
    private final int menuFontList = 1140;
    private final int menuTreeView = 1150;
    private final int menuExit = 1160;
    private final int menuScheduler = 1170;

    private final int valueOne = 1;

    /**
     * Selection toolbar ids live in the 2000 range and search toolbar ids in the 3000 range; each
     * toolbar has its own listener.
     */
    private final int menuSelectionClose = 2000;
    private final int menuSelectionCount = 2010;
    private final int menuSelectionCopy = 2020;
    private final int menuSelectionMove = 2030;
    private final int menuSelectionDelete = 2040;
    private final int menuSelectionFind = 2050;
    private final int menuSelectionShare = 2060;
    private final int menuSelectionCheckAll = 2070;
    private final int menuSelectionCancel = 2080;
    private final int menuGroupOperations = 2090;
    private final int menuSelectionAdd = 2100;
    private final int menuSelectionAddFolder = 2110;
    private final int menuSelectionFilter = 2120;

    private final int menuSearchClose = 3000;
    private final int menuSearchFind = 3010;
    private final int menuSearchClear = 3020;

    /**
     * Context menu item ids, created in onCreateContextMenu and handled in onContextItemSelected.
     */
    private final int contextOpen = 101;
    private final int contextAddNote = 102;
    private final int contextAddFolder = 103;
    private final int contextDelete = 109;
    private final int contextShare = 110;
    private final int contextRemind = 111;
    private final int contextMove = 112;
    private final int contextExpandAll = 120;
    private final int contextCollapseAll = 121;
    private final int contextExpandBranch = 122;
    private final int contextProperties = 123;
    private final int contextGoto = 124;
    private final int contextCopyMenu = 125;
    private final int contextCopyLink = 126;
    private final int contextCopyPath = 127;
    private final int contextCopyPathLink = 128;
    private final int contextCopyTitleLink = 129;
    private final int contextCopyTitle = 130;
    private final int contextCopyValue = 131;
    private final int contextCopyTitleValue = 132;
    private final int contextResetNumbers = 133;

    /**
     * Export types that startExport compares against: modeTwo and modeThree write a local file in
     * two formats, and any other value uploads to Drive. StatisticDialog receives them too and
     * shows its export summary for both.
     */
    private final int modeTwo = 2;
    private final int modeThree = 3;

    /**
     * Static so that the search state and the field are shared across activity instances;
     * toggleSearch is the only place in this class that changes searchActive.
     */
    public static boolean searchActive = false;
    public static androidx.appcompat.widget.AppCompatEditText searchField;

    /**
     * Bundle keys under which onSaveInstanceState stores the ids of the selected note, its folder
     * and the checked notes.
     */
    private final String bundleSelectedNoteKey = "lvSelectedNote_id_uuid";
    private final String bundleSelectedParentKey = "lvSelectedParent_id_uuid";
    private final String bundleSelectedNotesKey = "lvSelectedNotes_id_uuid";

    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;

    /**
     * True while selectionToolbar is the action bar's custom view; toggleSelectionBar checks it so
     * that repeated show or hide calls do nothing.
     */
    private boolean selectionMode = false;
    /**
     * The custom view that was showing when search opened (main or selection toolbar), restored
     * when search closes.
     */
    private ScrollToolbar savedCustomView = null;
    /**
     * Rows currently shown, in adapter order. It is filled by viewMode.populateList, and every
     * position the adapter reports indexes into this list.
     */
    public final ArrayList<MyNote> visibleNotes = new ArrayList<>();
    /**
     * Local file to import. It may be a temporary copy ending in ".tmp" made from an incoming
     * intent; handleImportResult deletes such copies after a branch import and clears this field.
     */
    private String importFilePath = null;
    private String incomingFilePath = null;

    /**
     * When true, returning from the editor finishes the activity. It is set when the editor was
     * opened for a widget note or for text shared from another app.
     */
    public static boolean closeAppAfterAction;

    private final int billingRequestCode = 10001;

    /**
     * Handles taps on main toolbar buttons and overflow items; a handled id returns true, and
     * unknown ids or a null item return false.
     */
    private final ScrollToolbar.OnMenuItemClickListener toolbarMenuListener =
        new ScrollToolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item == null) return false;
            switch (item.getItemId()) {
                case menuBack:
                    // An empty link back stack only hides the button. Otherwise the last pushed
                    // note id is popped and opened with the configured link action, passing
                    // startNote false so nothing is pushed again.
                    if (!NoteNavigator.hasUuids())
                        mainToolbar.setItemVisible(menuBack, NoteNavigator.hasUuids());
                    else
                        openNoteById(NoteNavigator.popUuid(), false, settings.getActionLinkNote());
                    return true;
                case menuAdd:
                    addNote();
                    return true;
                case menuAddChild:
                    addFolder();
                    return true;
                case menuEdit:
                    openEditor(false);
                    return true;
                case menuFind:
                    findNotes();
                    return true;
                case menuDelete:
                    deleteSelected();
                    return true;
                case menuSelectCopyMove:
                    // Starts selection mode with the highlighted note checked, which shows the
                    // selection toolbar with a count of 1.
                    addToSelection(NoteNavigator.previousNote);
                    return true;
                case menuKeywords:
                    // Keywords belong to the folder being listed (currentNote), not to the
                    // highlighted row; the requestKeyword result writes them back and saves.
                    if (NoteNavigator.currentNote == null) return false;
                    Intent intent = new Intent(getBaseContext(), KeywordActivity.class);
                    intent.putExtra("keyword", NoteNavigator.currentNote.getKeyword());
                    startActivityForResult(intent, requestKeyword);
                    return true;
                case menuShare:
                    shareNote();
                    return true;
                case menuSort:
                    showSortDialog();
                    return true;
                case menuFilter:
                    if (MainActivity.searchActive)
                        toggleSearch(false);
                    else
                        toggleSearch(true);
                    return true;
                case menuSync:
                    // Counters are reset so a sync started by hand shows its progress dialog;
                    // onSyncDone instead keeps syncAttempts at 1 for its reruns.
                    CloudSync.resetCounters();
                    startSync();
                    return true;
                case menuCustomToolbar: {
                    // Passes a copy of the toolbar's item list to the ordering activity under
                    // request code 103; the reordered list returns through onActivityResult to
                    // setIndexItems.
                    ArrayList list = new ArrayList<>(mainToolbar.getItems());
                    Intent intentOrder = new Intent(getBaseContext(), ToolBarItemOrderActivity.class);
                    intentOrder.putExtra("items", list);
                    startActivityForResult(intentOrder, 103);
                }
                    return true;
                case menuExportDatabase:
                    // Export and import act only when canExportToDrive passes: Drive is connected,
                    // a secondary storage path exists, or write permission is granted, which is
                    // checked last and shows a toast when missing.
                    if (canExportToDrive())
                        exportDatabase();
                    return true;
                case menuImportDatabase:
                    if (canExportToDrive()) {
                        Intent intentImportDatabase = new Intent(getBaseContext(), BaseFileRestoreActivity.class);
                        startActivityForResult(intentImportDatabase, requestBaseImport);
                    }
                    return true;
                case menuExportBranch:
                    if (canExportToDrive())
                        exportBranch();
                    return true;
                case menuImportBranch:
                    if (canExportToDrive()) {
                        Intent intentImportBranch = new Intent(getBaseContext(), BranchFileRestoreActivity.class);
                        startActivityForResult(intentImportBranch, requestBranchImport);
                    }
                    return true;
                case menuRestoreBackup:
                    if (canExportToDrive()) {
                        Intent intentRestoreBackup = new Intent(getBaseContext(), BackupFileRestoreActivity.class);
                        startActivityForResult(intentRestoreBackup, requestBackupRestore);
                    }
                    return true;
                case menuImportTxt:
                    // Importing text files needs the storage write permission; without it
                    // checkStoragePermission shows a toast and nothing is launched.
                    if (checkStoragePermission()) {
                        Intent intentImportTxt = new Intent(getBaseContext(), ImportTxtActivity.class);
                        startActivityForResult(intentImportTxt, requestImportText);
                    }
                    return true;
                case menuImportCloud: {
                    Intent intentImportCloud = new Intent(getBaseContext(), MyCloudImportActivity.class);
                    startActivityForResult(intentImportCloud, requestCloudImport);
                }
                    return true;
                case menuSettings: {
                    Intent intentPref = new Intent(getBaseContext(), FragmentPreferences.class);
                    startActivityForResult(intentPref, requestSettings);
                }
                    return true;
                case menuAbout: {
                    Intent intentAbout = new Intent(getBaseContext(), AboutActivity.class);
                    startActivity(intentAbout);
                }
                    return true;
                // Both subscription items start the purchase flow with a product id from
                // AppUtils.base64Decode; the outcome arrives in billingPurchaseCallback.
                case menuAdsYear:
                    launchPurchase(AppUtils.base64Decode(""));
                    return true;
                case menuAdsMonth:
                    launchPurchase(AppUtils.base64Decode(""));
                    return true;
                case menuTreeView:
                    switchToTreeView();
                    return true;
                case menuFontList:
                    switchToListView();
                    return true;
                case menuExit:
                    exitProgram();
                    return true;

                case menuScheduler: {
                    // Clears the scheduler's static day selection so the scheduler opens without a
                    // preselected day.
                    SchedulerActivity.selectedIndex = -1;
                    SchedulerActivity.selectedDateMillis = 0;
                    Intent intentScheduler = new Intent(getBaseContext(), SchedulerActivity.class);
                    startActivityForResult(intentScheduler, requestScheduler);
                }
                    return true;
            }
            return false;
        }
    };

    /**
     * Handles the selection toolbar, which replaces the main toolbar while notes are checked.
     */
    private final ScrollToolbar.OnMenuItemClickListener selectionMenuListener =
        new ScrollToolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // Closing hides the selection bar, which also clears the checked ids, and leaves
                // search.
                case menuSelectionClose:
                    toggleSelectionBar(false);
                    toggleSearch(false);
                    return true;
                case menuSelectionCopy:
                    copySelected();
                    return true;
                case menuSelectionMove:
                    moveSelected();
                    return true;
                case menuSelectionDelete:
                    deleteSelected();
                    return true;
                case menuSelectionFind:
                    findNotes();
                    return true;
                case menuSelectionShare:
                    shareNote();
                    return true;
                case menuSelectionCheckAll:
                    selectAllNotes();
                    return true;
                case menuSelectionCancel:
                    // The ids are cleared first, so toggleSelectionBar sees an empty set and skips
                    // its own clear and redraw; that is why the redraw is done here.
                    NoteNavigator.checkedIds.clear();
                    toggleSelectionBar(false);
                    notesAdapter.redraw();
                    return true;
                case menuGroupOperations: {
                    Intent intentGroup = new Intent(getBaseContext(), GroupSettingsActivity.class);
                    startActivityForResult(intentGroup, requestGroupSettings);
                }
                    return true;
                case menuSelectionAdd:
                    addNote();
                    return true;
                case menuSelectionAddFolder:
                    addFolder();
                    return true;
                case menuSelectionFilter:
                    if (MainActivity.searchActive)
                        toggleSearch(false);
                    else
                        toggleSearch(true);
                    return true;
            }
            return false;
        }
    };

    /**
     * Handles the search toolbar: the close button and the clear button; the text field itself is
     * watched by the TextWatcher added in toggleSearch.
     */
    private final ScrollToolbar.OnMenuItemClickListener searchMenuListener =
        new ScrollToolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case menuSearchClose:
                    toggleSearch(false);
                    return true;
                case menuSearchClear:
                    // The first press empties the field, which fires the TextWatcher and refreshes
                    // the list; a press on an empty field closes search.
                    if (searchField.getText() != null && searchField.getText().length() > 0)
                        searchField.setText("");
                    else
                        toggleSearch(false);
                    return true;
            }
            return false;
        }
    };

    /**
     * Runs each time the overflow menu opens and recomputes visibility. The ads submenu follows
     * AppUtils.isActive, and only the view switch for the mode not in use is shown (list when
     * pendingIndex is not 0, tree when it is not 1). When AppUtils.flagUnused is set, editing,
     * search, sort and view items are hidden.
     */
    private final ScrollToolbar.OnMenuShowListener toolbarScrollListener = new ScrollToolbar.OnMenuShowListener() {
        @Override
        public void onMenuShow(Menu menu) {
            mainToolbar.setItemVisible(menuAds, AppUtils.isActive());
            mainToolbar.setItemVisible(menuFontList, NoteNavigator.pendingIndex != 0);
            mainToolbar.setItemVisible(menuTreeView, NoteNavigator.pendingIndex != 1);
            if (AppUtils.flagUnused) {
                mainToolbar.setItemVisible(menuFind, false);
                mainToolbar.setItemVisible(menuSettings, false);
                mainToolbar.setItemVisible(menuAdd, false);
                mainToolbar.setItemVisible(menuAddChild, false);
                mainToolbar.setItemVisible(menuSort, false);
                mainToolbar.setItemVisible(menuKeywords, false);
                mainToolbar.setItemVisible(menuDelete, false);
                mainToolbar.setItemVisible(menuAds, false);
                mainToolbar.setItemVisible(menuFontList, false);
                mainToolbar.setItemVisible(menuTreeView, false);
            }
        }
    };


    /**
     * Reconciles stored purchases with the billing inventory. Each of four product ids is looked
     * up, and a purchase counts only when it exists and passes isOwnPackage. The first pair of ids
     * gets a validity window from DateUtils.buildDateTable with 5, the second pair with 2; the
     * window runs from the previous-row date to the next-row date plus two days. If any purchase
     * was recorded, the list is saved and AppUtils.suspendSync runs; otherwise AppUtils.resumeSync
     * runs and stored purchases are cleared.
     */
    private final BillingClient.BillingQueryListener billingQueryCallback =
        new BillingClient.BillingQueryListener() {
        @Override
        public void onQueryComplete(AdErrorInfo errorInfo, BillingInventory inventory) {
            if (billingClient == null) return;
            if (errorInfo.isFailure()) return;

            String[] skus = {
                    AppUtils.base64Decode(""),
                    AppUtils.base64Decode(""),
                    AppUtils.base64Decode(""),
                    AppUtils.base64Decode("")
            };

            PurchaseManager purchaseManager = PurchaseManager.getInstance();
            // One Calendar is reused: it starts at now and later holds each window end so that two
            // days can be added to it.
            Calendar cal = Calendar.getInstance();

            Date dateStart = cal.getTime();
            Date dateEnd = dateStart;
            boolean flagChanged = false;
            boolean check;

            for (String sku : skus) {
                PurchaseInfo info = inventory.getPurchaseInfo(sku);
                check = info != null;
                if (check) check = isOwnPackage(info);
                if (check) {
                    // Reset so that only an owned id matching one of the two pairs below is
                    // recorded; an owned id matching neither is skipped.
                    check = false;
                    if (sku.equalsIgnoreCase(AppUtils.base64Decode("")) ||
                            sku.equalsIgnoreCase(AppUtils.base64Decode(""))) {
                        Date[][] dateTable = DateUtils.buildDateTable(info.getPurchaseTime(), 0, 5, 0, 0);
                        dateStart = dateTable[DateUtils.rowPrevious][DateUtils.colAt];
                        dateEnd = dateTable[DateUtils.rowNext][DateUtils.colAt];
                        // Worked example: if the next-row date is the 10th at 12:00, adding two
                        // days gives an end of the 12th at 12:00, and that end is what
                        // recordPurchase stores.
                        cal.setTime(dateEnd);
                        cal.add(Calendar.DATE, 2);
                        dateEnd = cal.getTime();
                        flagChanged = true;
                        check = true;
                    } else if (sku.equalsIgnoreCase(AppUtils.base64Decode("")) ||
                            sku.equalsIgnoreCase(AppUtils.base64Decode(""))) {
                        Date[][] dateTable = DateUtils.buildDateTable(info.getPurchaseTime(), 0, 2, 0, 0);
                        dateStart = dateTable[DateUtils.rowPrevious][DateUtils.colAt];
                        dateEnd = dateTable[DateUtils.rowNext][DateUtils.colAt];
                        cal.setTime(dateEnd);
                        cal.add(Calendar.DATE, 2);
                        dateEnd = cal.getTime();
                        flagChanged = true;
                        check = true;
                    }
                    if (check)
                        purchaseManager.recordPurchase(sku, dateStart.getTime(), dateEnd.getTime(), false);
                }
            }

            // flagChanged is true as soon as one owned purchase was recorded, so a single valid
            // subscription keeps the saved list.
            if (flagChanged) {
                purchaseManager.savePurchases();
                AppUtils.suspendSync();
            } else {
                AppUtils.resumeSync();
                purchaseManager.clearPurchases();
            }
        }
    };

    /**
     * Handles one finished purchase flow. It applies the same window rules as the inventory query
     * but passes true as the last argument of recordPurchase. It shows the thank-you dialog only
     * when the product matched one of the two pairs.
     */
    BillingClient.BillingPurchaseListener billingPurchaseCallback = new BillingClient.BillingPurchaseListener() {
        @Override
        public void onPurchaseComplete(AdErrorInfo errorInfo, PurchaseInfo info) {
            if (billingClient == null) return;
            if (errorInfo.isFailure()) return;
            boolean check = isOwnPackage(info);
            if (!check) return;

            Calendar cal = Calendar.getInstance();
            Date dateStart = cal.getTime();
            Date dateEnd = dateStart;
            boolean flagChanged = false;
            if (info.getProductId().equalsIgnoreCase(AppUtils.base64Decode("")) ||
                    info.getProductId().equalsIgnoreCase(AppUtils.base64Decode(""))) {
                Date[][] dateTable = DateUtils.buildDateTable(info.getPurchaseTime(), 0, 5, 0, 0);
                dateStart = dateTable[DateUtils.rowPrevious][DateUtils.colAt];
                dateEnd = dateTable[DateUtils.rowNext][DateUtils.colAt];
                cal.setTime(dateEnd);
                cal.add(Calendar.DATE, 2);
                dateEnd = cal.getTime();
                PurchaseManager.getInstance().recordPurchase(
                        info.getProductId(), dateStart.getTime(), dateEnd.getTime(), true);
                flagChanged = true;
            }
            // This is a separate if, not an else-if, so each pair is tested on its own against the
            // product id.
            if (info.getProductId().equalsIgnoreCase(AppUtils.base64Decode("")) ||
                    info.getProductId().equalsIgnoreCase(AppUtils.base64Decode(""))) {
                Date[][] dateTable = DateUtils.buildDateTable(info.getPurchaseTime(), 0, 2, 0, 0);
                dateStart = dateTable[DateUtils.rowPrevious][DateUtils.colAt];
                dateEnd = dateTable[DateUtils.rowNext][DateUtils.colAt];
                cal.setTime(dateEnd);
                cal.add(Calendar.DATE, 2);
                dateEnd = cal.getTime();
                PurchaseManager.getInstance().recordPurchase(
                        info.getProductId(), dateStart.getTime(), dateEnd.getTime(), true);
                flagChanged = true;
            }

            if (flagChanged) {
                AppUtils.suspendSync();
                showAdsPurchased();
            }
            else
                AppUtils.resumeSync();
        }
    };

    /**
     * A false result shows the Drive error toast. Otherwise the export summary opens: type 0
     * (whole tree) maps to modeThree and any other type to modeTwo, and both reach the default
     * branch of StatisticDialog.
     */
    private void showUploadResult(Boolean result, int type) {
        if (!result) {
            Toast.makeText(this, R.string.text_google_drive_error_add_file, Toast.LENGTH_LONG).show();
            return;
        }
        StatisticDialog dialogStatistic = StatisticDialog.newInstance(type == 0 ? modeThree : modeTwo);
        dialogStatistic.show(getFragmentManager(), "statisticAlertDialog");
    }

    /**
     * Moves the highlight to a note without opening it. The listed folder becomes the note's
     * parent, or the note itself when it has children or is a classic folder in folder mode, so
     * going to a folder shows its contents. Tree mode also marks the note in the navigator before
     * the list is rebuilt.
     */
    private void selectNote(MyNote selectedNote) {
        if (selectedNote == null) return;
        NoteNavigator.previousNote = selectedNote;
        NoteNavigator.currentNote = selectedNote.getParent();
        if (searchActive) toggleSearch(false);
        if (NoteNavigator.previousNote.getChildCount() > 0 ||
                settings.isFolderMode() && NoteNavigator.previousNote.isFolderClassic())
            NoteNavigator.currentNote = NoteNavigator.previousNote;
        if (NoteNavigator.pendingIndex == 1)
            viewMode.markSelected(NoteNavigator.previousNote);
        refreshNotes(NoteNavigator.currentNote);
        scrollToSelected();
        updateBackButton();
    }

    /**
     * Applies a sort to a note and all its descendants. A note is changed only when its sort or
     * folder-first flag differs and it has children or is a classic folder. For sorts 5 and 6 the
     * note must also be a task-list folder. Children are always visited, so descendants of a
     * skipped note can still change. Example: sort 5 on a plain folder leaves that folder as it is
     * but still updates task-list folders inside it.
     */
    private void setNoteTypeRecursive(MyNote parent, int sort, boolean showFolderFirst) {
        boolean flagUpdate = parent.getSort() != sort || parent.isSortFolderFirst() != showFolderFirst;
        if (sort == 5 || sort == 6) flagUpdate = flagUpdate && parent.isFolderListOfTasks();
        if (flagUpdate && (parent.isFolderClassic() || parent.getChildCount() > 0)) {
            parent.setSort(sort);
            parent.setSortFolderFirst(showFolderFirst);
            parent.updateDate();
        }
        for (MyNote note : parent.getChildren())
            setNoteTypeRecursive(note, sort, showFolderFirst);
    }

    /**
     * Applies the outcome of any import, both the local ones and those finished by
     * DriveImportTask. Only an OK status with action "importBranch" or "importBase" changes data;
     * other statuses show a message or the newer-version dialog. In every case the import path,
     * the Drive id and AppUtils.lastText are cleared at the end.
     */
    private void handleImportResult(MyNote myNote, NoteStorage.StorageStatus status, String action) {
        Toast toast;
        switch (status) {
            case OK:
                if (action.equals("importBranch")) {
                    // The ids are saved because after a failed save the restored copy holds
                    // different objects, and the selection has to be found again by id.
                    String saveIdNote = null;
                    String saveIdParent = null;
                    if (NoteNavigator.previousNote != null) saveIdNote = NoteNavigator.previousNote.getId();
                    if (NoteNavigator.currentNote != null) saveIdParent = NoteNavigator.currentNote.getId();
                    MyNote daughterNote;
                    // A full copy of the tree taken before pasting; on failure it becomes the
                    // current tree, on success it is freed.
                    MyNote copyOfCurrentNote = MyNote.copyTree(MainApplication.getCurrentNote(), null);
                    // Empties the pending reminder queue so that commitPending or discardPending
                    // covers exactly this import's notes.
                    ReminderStore.getInstance().resetPending();

                    // paste the imported branch into the current folder
                    List<MyNote> pasted = new ArrayList<>();
                    // importBranchType comes from the branch import activity's result and chooses
                    // how the branch is placed; pasteNote adds every inserted note to pasted.
                    daughterNote = MyNote.pasteNote(myNote, NoteNavigator.currentNote, importBranchType, pasted);

                    // update reminder store
                    ReminderStore reminderStore = ReminderStore.getInstance();
                    for (MyNote note : pasted) {
                        // Notes without an active reminder are queued with blank reminder fields
                        // and only their flags.
                        if (note.isReminderActive())
                            reminderStore.queuePendingItem(note.getId(), note.getShortTitle(), note.getReminderDate(),
                                    note.getReminderCheckDays(), note.getReminderPeriod(), note.getReminderDone(),
                                    note.getFlags(), note.getRepeatDays());
                        else
                            reminderStore.queuePendingItem(note.getId(), "", 0L,
                                    0, 0, 0L, note.getFlags(), 0);
                    }

                    // The whole tree is saved, not only the pasted branch, because the branch now
                    // lives inside it.
                    if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
                        MyNote.deleteNoteAndChildren(copyOfCurrentNote);
                        ReminderStore.getInstance().commitPending();
                        NoteNavigator.previousNote = daughterNote;
                        // Selects the imported branch root. Its parent is listed, or the root of
                        // the tree when pasteNote returned a note with no parent.
                        if (daughterNote.getParent() != null)
                            refreshNotes(daughterNote.getParent());
                        else
                            refreshNotes(MainApplication.getCurrentNote().getRootNote());
                        StatisticDialog dialogStatistic = StatisticDialog.newInstance(0);
                        dialogStatistic.show(getFragmentManager(), "statisticAlertDialog");
                    } else {
                        ReminderStore.getInstance().discardPending();
                        // Restores the pre-import tree. The navigator's note references pointed
                        // into the discarded tree, so they are found again by id, and the folder
                        // falls back to the root when its id is gone.
                        MainApplication.setCurrentNote(copyOfCurrentNote);
                        if (saveIdParent != null) {
                            NoteNavigator.currentNote = MyNote.findById(MainApplication.getCurrentNote(), saveIdParent);
                            if (NoteNavigator.currentNote == null)
                                NoteNavigator.currentNote = MainApplication.getCurrentNote().getRootNote();
                        }
                        if (saveIdNote != null)
                            NoteNavigator.previousNote = MyNote.findById(MainApplication.getCurrentNote(), saveIdNote);
                        refreshNotes(NoteNavigator.currentNote);
                        scrollToSelected();
                        toast = Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    // The parsed import tree is freed whether or not the save succeeded, since
                    // only pasted copies stay in the tree.
                    MyNote.deleteNoteAndChildren(myNote);
                    // Only temporary copies are deleted: handleIncomingIntent names them with a
                    // ".tmp" suffix. Files the user picked elsewhere are kept.
                    if (importFilePath.toLowerCase(Locale.getDefault()).contains(".tmp"))
                        NoteStorage.getInstance().deleteFile(importFilePath);
                } else if (action.equals("importBase")) {
                    // isCreatingDefault stays set until onResume resets it after the replaced tree
                    // is shown.
                    NoteStorage.isCreatingDefault = true;
                    if (!NoteStorage.getInstance().saveDatabase(myNote)) {
                        toast = Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        MainApplication.setCurrentNote(myNote);

                        // A base import replaces every note, so all reminder state is dropped. A
                        // breadth-first walk then queues each active reminder in the new tree
                        // before one commit.
                        ReminderStore.getInstance().clearAllState();
                        Queue<MyNote> queue = new LinkedList<>();
                        queue.add(MainApplication.getCurrentNote().getRootNote());
                        MyNote mNote;
                        while (!queue.isEmpty()) {
                            mNote = queue.remove();
                            queue.addAll(mNote.getChildren());
                            if (mNote.isReminderActive())
                                ReminderStore.getInstance()
                                        .queuePendingItem(mNote.getId(),
                                                mNote.getShortTitle(), mNote.getReminderDate(),
                                                mNote.getReminderCheckDays(), mNote.getReminderPeriod(),
                                                mNote.getReminderDone(), mNote.getFlags(), mNote.getRepeatDays());
                        }
                        ReminderStore.getInstance().commitPending();

                        // The old selection cannot exist in the new tree, so it is cleared and the
                        // list is rebuilt from the new tree.
                        NoteNavigator.previousNote = null;
                        refreshNotes(MainApplication.getCurrentNote());
                        StatisticDialog dialogStatistic = StatisticDialog.newInstance(1);
                        dialogStatistic.show(getFragmentManager(), "statisticAlertDialog");
                    }
                }
                break;
            case WRONG_PASSWORD:
                toast = Toast.makeText(this, R.string.toast_text_wrong_password, Toast.LENGTH_SHORT);
                toast.show();
                break;
            case FILE_NOT_FOUND:
                toast = Toast.makeText(this, R.string.toast_text_file_not_found, Toast.LENGTH_SHORT);
                toast.show();
                break;
            case DECRYPT_ERROR:
                toast = Toast.makeText(this, R.string.toast_text_database_decrypt_error, Toast.LENGTH_SHORT);
                toast.show();
                break;
            // Opens a ConfirmDialog of type 4 for branches and 2 for bases; onChoice finishes the
            // activity only for type 1, so these choices just close the dialog.
            case DATABASE_VERSION_NEWER:
                if (action.equals("importBranch")) {
                    ConfirmDialog dialogNewBase = new ConfirmDialog(4, R.drawable.ic_warning,
                            R.string.dialog_install_new_version, 0, 0, 0, R.string.word_cancel);
                    dialogNewBase.show(getFragmentManager(), "dialogImportBranchNewBase");
                } else {
                    ConfirmDialog dialogNewBase = new ConfirmDialog(2, R.drawable.ic_warning,
                            R.string.dialog_install_new_version, 0, 0, 0, R.string.word_cancel);
                    dialogNewBase.show(getFragmentManager(), "dialogImportBranchNewBase");
                }
                break;
            case INTERNAL_MEMORY_VISIBLE_IS_NOT_AVAILABLE:
                // The message prefixes the external storage state so the toast shows why storage
                // was unavailable.
                toast = Toast.makeText(this, "2131558811: " + Environment.getExternalStorageState(), Toast.LENGTH_SHORT);
                toast.show();
                break;
            default:
                toast = Toast.makeText(this, R.string.toast_text_database_corrupted, Toast.LENGTH_SHORT);
                toast.show();
                break;
        }

        // Clears the import inputs so the next import starts from fresh activity results;
        // AppUtils.lastText is also cleared by unlockDatabase and closeDatabase.
        AppUtils.lastText = null;
        importFilePath = null;
        importFileId = null;
    }

    /**
     * -1 is ViewGroup.LayoutParams.MATCH_PARENT for both sizes, so a toolbar set as the action
     * bar's custom view fills the whole bar.
     */
    private void setToolbarLayoutParams(ScrollToolbar myToolbar) {
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(-1, -1);
        myToolbar.setLayoutParams(lp);
    }

    /**
     * A purchase is accepted only when its package name starts with a prefix from
     * AppUtils.base64Decode.
     */
    private boolean isOwnPackage(PurchaseInfo info) {
        return info.getPackageName().startsWith(AppUtils.base64Decode(""));
    }

    /**
     * Swaps the search toolbar in and out of the action bar. Opening takes the edit field, adds a
     * TextWatcher that rebuilds the list from currentNote on every keystroke, stores the previous
     * custom view and shows the keyboard. If the field cannot be found, nothing changes and
     * searchActive stays false. Closing first empties the field, which fires one more refresh,
     * then restores the stored view or the main toolbar.
     */
    private void toggleSearch(boolean showSearch) {
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab == null) return;

        if (showSearch) {
            if (!searchActive) {
                MainActivity.searchField = searchToolbar.getEditText(menuSearchFind);
                if (MainActivity.searchField != null) {
                    MainActivity.searchField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            refreshNotes(NoteNavigator.currentNote);
                            scrollToSelected();
                        }
                    });
                    // The current view may be the selection toolbar, so it is saved so that
                    // closing search returns to it rather than always to the main toolbar.
                    this.savedCustomView = (ScrollToolbar) ab.getCustomView();
                    ab.setCustomView(searchToolbar);
                    setToolbarLayoutParams(searchToolbar);
                    searchActive = true;
                    AppUtils.setKeyboardVisible(MainActivity.searchField, true);
                }
            }
        } else {
            if (searchActive) {
                MainActivity.searchField.setText("");
                AppUtils.setKeyboardVisible(MainActivity.searchField, false);
                if (this.savedCustomView != null) {
                    ab.setCustomView(this.savedCustomView);
                    setToolbarLayoutParams(this.savedCustomView);
                } else {
                    ab.setCustomView(mainToolbar);
                    setToolbarLayoutParams(mainToolbar);
                }
                searchActive = false;
            }
        }
    }

    /**
     * Opens the highlighted note in EditActivity and does nothing when no note is highlighted.
     * Search is closed first. The propertiesShown flag is reset before each launch. Passing true
     * adds the "properties" extra. The result comes back under requestEdit.
     */
    private void openEditor(boolean isOpenProperty) {
        if (searchActive) toggleSearch(false);
        if (NoteNavigator.previousNote == null) return;
        EditActivity.propertiesShown = false;
        Intent intentEdit = new Intent(this, EditActivity.class);
        intentEdit.putExtra(AppUtils.storedStringA, AppUtils.storedStringD);
        if (isOpenProperty)
            intentEdit.putExtra("properties", "1");
        startActivityForResult(intentEdit, requestEdit);
    }

    /**
     * Shows or hides the selection toolbar. selectionMode makes repeated calls no-ops. Hiding also
     * blanks the count label and clears the checked ids, redrawing only when some were set.
     */
    private void toggleSelectionBar(boolean show) {
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (show) {
                if (!this.selectionMode) {
                    this.selectionMode = true;
                    ab.setCustomView(selectionToolbar);
                    setToolbarLayoutParams(selectionToolbar);
                }
            } else {
                if (this.selectionMode) {
                    this.selectionMode = false;
                    ab.setCustomView(mainToolbar);
                    setToolbarLayoutParams(mainToolbar);
                    selectionToolbar.setLabelText(menuSelectionCount, "");
                    if (NoteNavigator.checkedIds.size() > 0) {
                        NoteNavigator.checkedIds.clear();
                        notesAdapter.redraw();
                    }
                }
            }
        }
    }

    /**
     * Returns whether AppUtils reports that the lock interval has elapsed. Gesture and resume
     * handlers pass true and return early on true, so they do nothing while the password screen is
     * opened. onPause passes false and ignores the result.
     */
    private boolean checkPasswordRequired(boolean requestPassword) {
        boolean isExpired = AppUtils.isCheckIntervalElapsed();
        if (requestPassword && isExpired)
            openPassword(MyPassword.VARIANT_TIMEOUT, R.string.word_enter_password);
        return isExpired;
    }

    /**
     * Skipped once CloudSync.syncAttempts is above zero, which onSyncDone sets before rerunning,
     * so a rerun does not stack a second dialog.
     */
    private void showProgress(String message) {
        if (CloudSync.syncAttempts > 0) return;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Runs when a sync round reports its result. If CloudSync is not done, the sync starts again.
     * If notes are pending, each is unprotected and given sort sequence 3, the counters are set
     * for a quiet rerun, and the sync starts again. Only the last round dismisses the dialog,
     * shows the message and redraws. Example: one pending note means two rounds and one toast.
     */
    private void onSyncDone(String message) {
        try {
            if (!CloudSync.isSyncDone()) {
                startSync();
                return;
            }

            if (CloudSync.pendingNotes.size() > 0) {
                for (MyNote parentNote : CloudSync.pendingNotes) {
                    parentNote.setProtectedFlag(false);
                    parentNote.setSortSequence(3);
                }
                CloudSync.syncAttempts = 1;
                CloudSync.updatedCount = 0;
                CloudSync.pendingNotes = new ArrayList<>();
                startSync();
                return;
            }
            // Wrapped with the checks above in a try that ignores every exception, so a failure
            // here does not stop the toast and redraw below.
            progressDialog.dismiss();
        } catch (Exception ignored) {}

        if (!message.isEmpty())
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        notesAdapter.redraw();
    }

    /**
     * A purchase can start only when a billing client exists and reports support; exceptions from
     * the flow are ignored, and an unsupported client gets a toast.
     */
    private void launchPurchase(String sku) {
        if (billingClient != null && billingClient.isSupported()) {
            try {
                billingClient.launchPurchaseFlow(this, sku, billingRequestCode,
                        billingPurchaseCallback, "");
            } catch (Exception ignored) {}
        }
        else
            Toast.makeText(getApplicationContext(), R.string.ads_subs_not_supported, Toast.LENGTH_LONG).show();
    }

    /**
     * Same selection rules as selectNote, but it opens the editor instead of refreshing the list.
     */
    private void selectAndOpenNote(MyNote selectedNote) {
        if (selectedNote == null) return;
        NoteNavigator.previousNote = selectedNote;
        NoteNavigator.currentNote = selectedNote.getParent();
        if (searchActive) toggleSearch(false);
        if (NoteNavigator.previousNote.getChildCount() > 0 ||
                settings.isFolderMode() && NoteNavigator.previousNote.isFolderClassic())
            NoteNavigator.currentNote = NoteNavigator.previousNote;
        if (NoteNavigator.pendingIndex == 1)
            viewMode.markSelected(NoteNavigator.previousNote);
        openEditor(false);
    }

    /**
     * Resets numeric values for the children of a note. A child that is itself numeric is recursed
     * into and left unchanged. Any other child gets a new first line "0" that keeps the "=" part
     * of its old first line, and the old value stays below. Examples: "" becomes "0", "\nx"
     * becomes "0\nx", "abc" becomes "0\nabc", and "12=sum\nrest" becomes "0=sum\n12=sum\nrest".
     */
    private void resetNumericValues(MyNote currentNote) {
        boolean edited = false;
        String itemValue, value;
        int flag, flag3;
        for (MyNote note : currentNote.getChildren()) {
            if (note.isNumericValues()) {
                resetNumericValues(note);
                continue;
            }
            value = note.getValue();
            // flag3 is where "=" first appears and flag is the end of the first line; "=" counts
            // only when it lies on that first line.
            flag3 = value.indexOf("=");
            flag = value.indexOf("\n");
            if (flag < 0) flag = value.length();
            if (value.length() == 0) {
                value = "0";
            } else
            if (value.startsWith("\n"))
                value = "0" + value;
            else
            if (flag3 >= 0 && flag3 < flag) {
                itemValue = value.substring(flag3, flag);
                value = "0" + itemValue + "\n" + value;
            } else
                value = "0" + "\n" + value;
            note.setValue(value);
            edited = true;
        }
        // Totals are recalculated for this note when it is numeric. NoteStorage.isLocked is set so
        // the change is saved later by onPause or closeDatabase, not here.
        if (edited) {
            if (currentNote.isNumericValues()) Calculator.applyToNotes(currentNote);
            NoteStorage.isLocked = true;
        }
    }

    /**
     * Checks one note, updates the count label from the checked-id set and makes sure the
     * selection bar is showing.
     */
    private void addToSelection(MyNote myNote) {
        NoteNavigator.markChecked(myNote);
        selectionToolbar.setLabelText(menuSelectionCount, Integer.toString(NoteNavigator.checkedIds.size()));
        toggleSelectionBar(true);
        notesAdapter.redraw();
    }

    /**
     * Sorts an incoming intent into widget taps, file or text views, shared images, shared text,
     * reminder notifications and the settings error notification. Many cases only write
     * SharedPreferences that onResume consumes later, after the tree is loaded. Intents relaunched
     * from the recents list are ignored so their data is not applied twice.
     */
    private void handleIncomingIntent(Intent intent) {
        // Reset on every intent; only the widget path and the shared-text path later set it again,
        // in onResume.
        closeAppAfterAction = false;
        if (intent == null) return;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return;
        String action = intent.getAction();
        String type = intent.getType();
        String intentText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String callingPackage = intent.getStringExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME);
        Uri uriText = null;
        ArrayList uriImage = new ArrayList();
        // SEND_MULTIPLE carries a list of Uris under EXTRA_STREAM; every other action carries at
        // most one Uri.
        if (intent.getExtras() != null && action != null) {
            if (!Intent.ACTION_SEND_MULTIPLE.equals(action))
                uriText = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
            else
                uriImage = (ArrayList) intent.getExtras().get(Intent.EXTRA_STREAM);
        }
        String reminderId = intent.getStringExtra("mytreenotes_reminder_id");
        int gotError = intent.getIntExtra("NOTIFICATION_ERRORS", 0);

        Uri intentData = intent.getData();

        // Widget tap: if an edit was saved with changes in "editUUID", a tap on a different note
        // only shows a toast. Otherwise unchanged saved edit state is dropped, and the widget's
        // note id and edit flag go to "new_intent_data" for onResume.
        if ("OnClickWidgetNote".equals(intent.getAction())) {
            SharedPreferences settingsUUID = getSharedPreferences("editUUID", MODE_PRIVATE);
            if (settingsUUID.contains("keyCMD") &&
                    settingsUUID.getBoolean("keyisChanged", false)) {
                String saveEditNote = settingsUUID.getString("keySelNote", "");
                String saveEditNoteId = intent.getStringExtra("id");
                if (!saveEditNoteId.isEmpty() && !saveEditNoteId.equals(saveEditNote))
                    Toast.makeText(this, R.string.toast_text_import_error_on_new_intent, Toast.LENGTH_LONG).show();

            } else {
                if (settingsUUID.contains("keyCMD") &&
                        !settingsUUID.getBoolean("keyisChanged", false)) {
                    settingsUUID.edit().clear().apply();
                }
                String saveIntentNoteId = intent.getStringExtra("id");
                boolean saveIntentEdit = intent.getBooleanExtra("edit", false);
                settingsUUID = getSharedPreferences("new_intent_data", MODE_PRIVATE);
                SharedPreferences.Editor editor = settingsUUID.edit();
                editor.putString("keyWidgetNoteId", saveIntentNoteId);
                editor.putBoolean("keyWidgetEditNote", saveIntentEdit);
                editor.apply();
            }
        }

        String path;
        // Opening a file is refused while an interrupted edit is stored under "editUUID".
        if (Intent.ACTION_VIEW.equals(action) && type != null) {
            SharedPreferences settingsUUID = getSharedPreferences("editUUID", MODE_PRIVATE);
            if (settingsUUID.contains("keyCMD")) {
                Toast.makeText(this, R.string.toast_text_import_error_on_new_intent, Toast.LENGTH_LONG).show();
                return;
            }
            incomingFilePath = "";
            if (intentData != null) {
                incomingFilePath = intentData.getPath();
                if (incomingFilePath == null) incomingFilePath = "";
            }
            // Non-text files are handled only when the path ends in ".mtnt", as a branch import;
            // every other type is ignored.
            if (!type.equals("text/plain")) {
                if (incomingFilePath.endsWith(".mtnt")) {
                    importFilePath = null;
                    if (intentData != null) {
                        String scheme = intentData.getScheme();
                        InputStream inputStream;
                        FileOutputStream outputStream;
                        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                            ContentResolver resolver = getContentResolver();
                            final File directory = new File(StoragePaths.getExchangePath());

                            try {
                                // createTempFile adds the ".tmp" suffix, which is what
                                // handleImportResult checks before deleting the copy.
                                final File file = File.createTempFile("temporary", ".tmp", directory);
                                importFilePath = file.getPath();
                                outputStream = new FileOutputStream(file);
                                inputStream = resolver.openInputStream(intentData);

                                if (inputStream != null) {
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    // Copies the stream in 1024-byte blocks until read returns 0
                                    // or less; an IOException is only printed, and importFilePath
                                    // may then point to an empty or partial file.
                                    while ((length = inputStream.read(buffer)) > 0)
                                        outputStream.write(buffer, 0, length);

                                    inputStream.close();
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                            incomingFilePath = intentData.getPath();
                            importFilePath = NoteStorage.getInstance().copyToTempFile(incomingFilePath);
                        }
                    }
                    // Asks before importing. On yes, a file that isValidDatabaseFile accepts goes
                    // through the password screen (VARIANT_SET_PRIMARY, whose result calls
                    // importBranch); other files are imported directly. On cancel the copy is
                    // deleted.
                    if (importFilePath != null) {
                        String message = getResources().getString(R.string.branch_import_message);
                        message += "\n\n" + incomingFilePath;
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                        builder.setTitle(R.string.action_Import_Branch);
                        builder.setMessage(message);
                        builder.setIcon(R.drawable.ic_warning);
                        builder.setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (NoteStorage.getInstance().isValidDatabaseFile(importFilePath))
                                    openPassword(MyPassword.VARIANT_SET_PRIMARY,
                                            R.string.action_Import_Branch);
                                else
                                    importBranch();
                            }
                        });
                        builder.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NoteStorage.getInstance().deleteFile(importFilePath);
                            }
                        });
                        builder.create().show();
                        return;
                    }
                }
                return;
            }
            // A plain-text view is read from the path of its Uri and opened in the editor as a new
            // note; an empty path stops here.
            if (intentData == null || intentData.getLastPathSegment() == null)
                return;
            path = AppUtils.getPathFromUri(this, intentData);
            if (path.length() <= 0) return;
        } else {
            // Intents that are neither SEND nor SEND_MULTIPLE with a type: a reminder id is stored
            // for onResume, and notification error 90001 opens settings. Anything else is ignored.
            if (!((Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) && type != null)) {
                if (reminderId != null) {
                    if (reminderId.length() > 0) {
                        SharedPreferences settingsReminder = getSharedPreferences("reminder_newintent", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settingsReminder.edit();
                        editor.putString("keyReminderId", reminderId);
                        editor.apply();
                    }
                    return;
                }
                if (gotError > 0 && gotError == 90001) {
                    Intent intentPref = new Intent(getBaseContext(), FragmentPreferences.class);
                    startActivityForResult(intentPref, requestSettings);
                }
                return;
            }

            // Reached for any type other than plain text, and for SEND_MULTIPLE of any type. Only
            // images are handled. Each image becomes a new note in the listed folder holding the
            // image path, its display name and its file path as value.
            if (!type.equals("text/plain") || !Intent.ACTION_SEND.equals(action)) {
                if (type.startsWith("image/") &&
                        ((uriText != null && uriText.toString().length() > 0) ||
                                (uriImage != null && uriImage.size() > 0))) {
                    Toast.makeText(this, R.string.toast_text_import_and_saved, Toast.LENGTH_LONG).show();
                    int sizeNew = 0;
                    if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                        String displayName;
                        MyNote parentNote;
                        for (Uri uri : (ArrayList<Uri>) uriImage) {
                            displayName = AppUtils.getDisplayName(uri.toString());
                            if (displayName != null && displayName.length() != 0) {
                                parentNote = new MyNote();
                                parentNote.setParent(NoteNavigator.currentNote);
                                parentNote.setId(MyNote.generateId());
                                parentNote.setIcons((ArrayList) null);
                                parentNote.setImage(AppUtils.getMediaPathFromUri(this, uri.toString()));
                                parentNote.setImageName(AppUtils.getDisplayName(parentNote.getImage()));
                                parentNote.setValue(AppUtils.getFilePathFromUri(parentNote.getImage()));
                                parentNote.updateDate();
                                parentNote.updateUrlFlags();

                                // The new-note position setting places notes at the top, after the
                                // highlighted note, or at the bottom.
                                if (settings.getNewNotePosition().equals("TOP"))
                                    NoteNavigator.currentNote.addChildTop(parentNote);
                                else if (settings.getNewNotePosition().equals("AFTER"))
                                    NoteNavigator.currentNote.addChildAfter(parentNote, NoteNavigator.previousNote);
                                else
                                    NoteNavigator.currentNote.addChildBottom(parentNote);
                                // sizeNew is used only as a flag so the tree is saved and redrawn
                                // once after all images are added.
                                sizeNew = 1;
                            }
                        }
                    } else {
                        String displayName = null;
                        if (uriText != null)
                            displayName = AppUtils.getDisplayName(uriText.toString());
                        if (displayName != null && displayName.length() > 0) {
                            MyNote parentNote;
                            parentNote = new MyNote();
                            parentNote.setParent(NoteNavigator.currentNote);
                            parentNote.setId(MyNote.generateId());
                            parentNote.setIcons((ArrayList) null);
                            parentNote.setImage(AppUtils.getMediaPathFromUri(this, uriText.toString()));
                            parentNote.setImageName(AppUtils.getDisplayName(parentNote.getImage()));
                            parentNote.setValue(AppUtils.getFilePathFromUri(parentNote.getImage()));
                            parentNote.updateDate();
                            parentNote.updateUrlFlags();
                            if (settings.getNewNotePosition().equals("TOP"))
                                NoteNavigator.currentNote.addChildTop(parentNote);
                            else if (settings.getNewNotePosition().equals("AFTER"))
                                NoteNavigator.currentNote.addChildAfter(parentNote, NoteNavigator.previousNote);
                            else
                                NoteNavigator.currentNote.addChildBottom(parentNote);
                            sizeNew = 1;
                        }
                    }
                    if (sizeNew != 0) {
                        saveDatabase();
                        refreshNotes(NoteNavigator.currentNote);
                        scrollToSelected();
                    }
                }
                return;
            }

            // Shared text. When an interrupted edit is stored, the text becomes a note and is
            // saved at once so the pending edit is not disturbed. Otherwise the subject and text
            // go to "newintent" for onResume, which opens the editor.
            if (intentText != null) {
                if (intentText.length() > 0) {
                    String intentSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                    SharedPreferences settingsUUID = getSharedPreferences("editUUID", MODE_PRIVATE);
                    if (settingsUUID.contains("keyCMD")) {
                        Toast.makeText(this, R.string.toast_text_import_and_saved, Toast.LENGTH_LONG).show();
                        MyNote parentNote = new MyNote();
                        parentNote.setParent(NoteNavigator.currentNote);
                        parentNote.setId(MyNote.generateId());
                        if (intentSubject != null && intentSubject.length() > 0) {
                            parentNote.setTitle(intentSubject);
                            Toast.makeText(this, intentSubject, Toast.LENGTH_LONG).show();
                        }
                        parentNote.setValue(intentText);
                        parentNote.updateDate();
                        parentNote.updateUrlFlags();
                        if (settings.getNewNotePosition().equals("TOP"))
                            NoteNavigator.currentNote.addChildTop(parentNote);
                        else if (settings.getNewNotePosition().equals("AFTER"))
                            NoteNavigator.currentNote.addChildAfter(parentNote, NoteNavigator.previousNote);
                        else
                            NoteNavigator.currentNote.addChildBottom(parentNote);
                        saveDatabase();
                        return;
                    }
                    SharedPreferences settingsNewIntent = getSharedPreferences("newintent", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settingsNewIntent.edit();
                    if (intentSubject != null && intentSubject.length() > 0)
                        editor.putString("keySubject", intentSubject);
                    editor.putString("keyText", intentText);
                    // keyCloseApp is true unless the installer-package extra names this app, so
                    // text shared in from elsewhere closes the app once editing ends.
                    editor.putBoolean("keyCloseApp", callingPackage == null || !callingPackage.equals("ru.mitabex.mytreenotes"));
                    editor.apply();
                }
                return;
            }
            // A shared plain-text stream without EXTRA_TEXT is read from its Uri path instead.
            if (uriText == null || uriText.getLastPathSegment() == null)
                return;
            path = AppUtils.getPathFromUri(this, uriText);
            if (path.length() <= 0) return;
        }
        openImportEditor(path.substring(path.lastIndexOf("/") + 1), AppUtils.readTextFile(path));
    }

    /**
     * Unchecks one note. With none left the bar is hidden, which also blanks the label; otherwise
     * the label shows the new count.
     */
    private void removeFromSelection(MyNote myNote) {
        NoteNavigator.unmarkChecked(myNote);
        boolean show;
        if (NoteNavigator.checkedIds.size() == 0)
            show = false;
        else {
            show = true;
            selectionToolbar.setLabelText(menuSelectionCount, Integer.toString(NoteNavigator.checkedIds.size()));
        }
        toggleSelectionBar(show);
        notesAdapter.redraw();
    }

    /**
     * Handles a tap on row position; positions outside visibleNotes, including -1 for a tap on no
     * row, are ignored.
     */
    private void onItemClicked(int position) {
        if (position <= -1 || position >= visibleNotes.size()) return;
        boolean changed;
        MyNote myNote = visibleNotes.get(position);
        if (myNote != null) {
            changed = !myNote.equals(NoteNavigator.previousNote);
            // Tapping a different note abandons any link back stack, so the back button is hidden
            // again.
            if (changed && NoteNavigator.hasPendingUuids) {
                NoteNavigator.clearUuids();
                updateBackButton();
            }
            // selectNote returns true when the navigator changed what the list shows, which needs
            // a redraw and a scroll. Otherwise the tap only moved the highlight, and one-click
            // mode also opens the editor.
            if (viewMode.selectNote(myNote, visibleNotes)) {
                notesAdapter.redraw();
                scrollToSelected();
            } else {
                if (changed)
                    notesAdapter.redraw();
                if (settings.isOneClickOpen())
                    openEditor(false);
            }
        }
    }

    /**
     * Copies the checked notes relative to the highlighted note. Type 0 puts them before it, type
     * 1 inside it, and type 2 after it (also used for sorted folders). Clones are made first and
     * their protection is removed, and the chosen order is kept. Example: checked A and B with
     * type 2 at T gives T, A', B'; with type 0 it gives A', B', T. Reminders for every cloned note
     * are staged and committed only after the save succeeds.
     */
    private void pasteNotes(int selectedType) {
        MyNote saveCurrentNote;
        String saveIdNote = null;
        String saveIdParent = null;
        if (NoteNavigator.previousNote != null) saveIdNote = NoteNavigator.previousNote.getId();
        if (NoteNavigator.currentNote != null) saveIdParent = NoteNavigator.currentNote.getId();
        MyNote copyOfCurrentNote = MyNote.copyTree(MainApplication.getCurrentNote(), null);
        ReminderStore.getInstance().resetPending();

        // collect selected notes
        ArrayList<MyNote> selectedNotes = collectSelectedNotes();

        // create all clones
        ArrayList<MyNote> preparedNotes = new ArrayList<>();
        for (MyNote note : selectedNotes) {
            MyNote clone = note.cloneTree();
            MyNote.clearProtection(clone);
            preparedNotes.add(clone);
        }

        // paste all clones next to the selected note
        saveCurrentNote = null;
        String pattern = "";
        // Only "TOP" puts the first clone at the top; every other setting, "AFTER" included,
        // appends it at the bottom.
        if (selectedType == 1) pattern = settings.getNewNotePosition();

        for (MyNote note : preparedNotes) {
            switch (selectedType) {
                case 0:
                    NoteNavigator.previousNote.getParent().addChildBefore(note, NoteNavigator.previousNote);
                    saveCurrentNote = note;
                    break;
                case 1:
                    // The first clone sets the place, and each later clone goes right after the
                    // previous one so they keep the order of the checked set.
                    if (saveCurrentNote == null) {
                        if (pattern.equals("TOP"))
                            NoteNavigator.previousNote.addChildTop(note);
                        else
                            NoteNavigator.previousNote.addChildBottom(note);
                        saveCurrentNote = note;
                    } else {
                        NoteNavigator.previousNote.addChildAfter(note, saveCurrentNote);
                        saveCurrentNote = note;
                    }
                    break;
                case 2:
                    if (saveCurrentNote == null) saveCurrentNote = NoteNavigator.previousNote;
                    NoteNavigator.previousNote.getParent().addChildAfter(note, saveCurrentNote);
                    saveCurrentNote = note;
                    break;
            }

            // update reminder store
            Queue<MyNote> queue = new LinkedList<>();
            queue.add(note);
            MyNote currentNote;
            while (!queue.isEmpty()) {
                currentNote = queue.remove();
                queue.addAll(currentNote.getChildren());
                if (currentNote.isReminderActive())
                    ReminderStore.getInstance()
                            .queuePendingItem(currentNote.getId(), currentNote.getShortTitle(),
                                    currentNote.getReminderDate(), currentNote.getReminderCheckDays(),
                                    currentNote.getReminderPeriod(), currentNote.getReminderDone(),
                                    currentNote.getFlags(), currentNote.getRepeatDays());
            }
        }

        // The parent of the last pasted note gets its totals recalculated when it holds numeric
        // values.
        if (saveCurrentNote != null && saveCurrentNote.getParent().isNumericValues())
            Calculator.applyToNotes(saveCurrentNote.getParent());

        if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
            NoteNavigator.checkedIds.clear();
            toggleSelectionBar(false);
            MyNote.deleteNoteAndChildren(copyOfCurrentNote);
            ReminderStore.getInstance().commitPending();
        } else {
            for (MyNote note : preparedNotes)
                MyNote.deleteNoteAndChildren(note);

            ReminderStore.getInstance().discardPending();
            MainApplication.setCurrentNote(copyOfCurrentNote);
            if (saveIdParent != null) {
                NoteNavigator.currentNote = MyNote.findById(MainApplication.getCurrentNote(), saveIdParent);
                if (NoteNavigator.currentNote == null)
                    NoteNavigator.currentNote = MainApplication.getCurrentNote().getRootNote();
            }
            if (saveIdNote != null)
                NoteNavigator.previousNote = MyNote.findById(MainApplication.getCurrentNote(), saveIdNote);
            Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
        }
        refreshNotes(NoteNavigator.currentNote);
        scrollToSelected();
    }

    /**
     * Moves the checked notes with the same three placement types as pasteNotes, but inserts the
     * original note objects instead of clones and stages no reminder changes. moveSelected has
     * already refused moves into a checked note's own subtree.
     */
    private void moveNotes(int selectedType) {
        MyNote saveCurrentNote;
        String saveIdNote = null;
        String saveIdParent = null;
        if (NoteNavigator.previousNote != null) saveIdNote = NoteNavigator.previousNote.getId();
        if (NoteNavigator.currentNote != null) saveIdParent = NoteNavigator.currentNote.getId();
        MyNote copyOfCurrentNote = MyNote.copyTree(MainApplication.getCurrentNote(), null);

        // collect selected notes
        ArrayList<MyNote> selectedNotes = collectSelectedNotes();

        // move all selected notes next to the selected note
        saveCurrentNote = null;
        String pattern = "";
        if (selectedType == 1) pattern = settings.getNewNotePosition();

        for (MyNote note : selectedNotes) {
            switch (selectedType) {
                case 0:
                    NoteNavigator.previousNote.getParent().addChildBefore(note, NoteNavigator.previousNote);
                    break;
                case 1:
                    if (saveCurrentNote == null) {
                        if (pattern.equals("TOP"))
                            NoteNavigator.previousNote.addChildTop(note);
                        else
                            NoteNavigator.previousNote.addChildBottom(note);
                    } else
                        NoteNavigator.previousNote.addChildAfter(note, saveCurrentNote);
                    break;
                case 2:
                    if (saveCurrentNote == null) saveCurrentNote = NoteNavigator.previousNote;
                    NoteNavigator.previousNote.getParent().addChildAfter(note, saveCurrentNote);
                    break;
                // An unknown type skips the note and also skips updating saveCurrentNote.
                default:
                    continue;
            }
            saveCurrentNote = note;
        }
        if (saveCurrentNote != null && saveCurrentNote.getParent().isNumericValues())
            Calculator.applyToNotes(saveCurrentNote.getParent());

        if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
            NoteNavigator.checkedIds.clear();
            toggleSelectionBar(false);
            MyNote.deleteNoteAndChildren(copyOfCurrentNote);
        } else {
            MainApplication.setCurrentNote(copyOfCurrentNote);
            if (saveIdParent != null) {
                NoteNavigator.currentNote = MyNote.findById(MainApplication.getCurrentNote(), saveIdParent);
                if (NoteNavigator.currentNote == null)
                    NoteNavigator.currentNote = MainApplication.getCurrentNote().getRootNote();
            }
            if (saveIdNote != null)
                NoteNavigator.previousNote = MyNote.findById(MainApplication.getCurrentNote(), saveIdNote);
            Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
        }
        refreshNotes(NoteNavigator.currentNote);
        scrollToSelected();
    }

    /**
     * Opens the editor in new-note mode with a prefilled title and value; when AppUtils.flagUnused
     * is set, only the info dialog is shown.
     */
    private void openImportEditor(String title, String value) {
        if (AppUtils.flagUnused) {
            showAdsInfo();
            return;
        }
        EditActivity.propertiesShown = false;
        Intent intentEdit = new Intent(this, EditActivity.class);
        intentEdit.putExtra(AppUtils.storedStringA, AppUtils.storedStringB);
        intentEdit.putExtra("impTitle", title);
        intentEdit.putExtra("impValue", value);
        startActivityForResult(intentEdit, requestEdit);
    }

    /**
     * Returns true when a link back stack exists and has entries. A stack flagged as pending but
     * empty is cleared, and the back button then shows only if ids remain.
     */
    private boolean updateBackButton() {
        if (NoteNavigator.hasPendingUuids) {
            if (NoteNavigator.hasUuids()) {
                mainToolbar.setItemVisible(menuBack, NoteNavigator.hasUuids());
                return true;
            } else
                NoteNavigator.clearUuids();
        }
        mainToolbar.setItemVisible(menuBack, NoteNavigator.hasUuids());
        return false;
    }

    /**
     * Shows only the switch to the mode that is not active.
     */
    private void updateListButtons() {
        mainToolbar.setItemVisible(menuFontList, NoteNavigator.pendingIndex != 0);
        mainToolbar.setItemVisible(menuTreeView, NoteNavigator.pendingIndex != 1);
    }

    /**
     * CloudSync reports progress and the final message through this callback, which routes them to
     * showProgress and onSyncDone.
     */
    private void startSync() {
        CloudSync.getInstance(getApplicationContext()).syncNotes(new CloudSync.StatusCallback() {
            @Override
            public void showProgress(String message) {
                MainActivity.this.showProgress(message);
            }

            @Override
            public void showResult(String message) {
                MainActivity.this.onSyncDone(message);
            }
        });
    }

    /**
     * Checks every direct child of the listed folder, not deeper notes; it needs both a
     * highlighted note and a listed folder, and otherwise shows a toast.
     */
    private void selectAllNotes() {
        if (NoteNavigator.previousNote == null || NoteNavigator.currentNote == null) {
            Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
            return;
        }
        if (NoteNavigator.currentNote.getChildCount() == 0) return;
        for (MyNote node : NoteNavigator.currentNote.getChildren())
            NoteNavigator.markChecked(node);
        selectionToolbar.setLabelText(menuSelectionCount, Integer.toString(NoteNavigator.checkedIds.size()));
        notesAdapter.redraw();
    }

    /**
     * Switching to the tree fills the list around the highlighted note, while the list view is
     * filled from the listed folder; both rebuild the adapter and update the view buttons.
     */
    private void switchToTreeView() {
        if (MainApplication.getCurrentNote() != null)
            if (NoteNavigator.pendingIndex != 1) {
                NoteNavigator.pendingIndex = 1;
                viewMode = new TreeWalkNavigator();
                viewMode.populateList(NoteNavigator.previousNote, visibleNotes);
                setupAdapter();
                scrollToSelected();
            }
        updateListButtons();
    }

    private void switchToListView() {
        if (MainApplication.getCurrentNote() != null)
            if (NoteNavigator.pendingIndex != 0) {
                NoteNavigator.pendingIndex = 0;
                viewMode = new LevelNoteNavigator();
                viewMode.populateList(NoteNavigator.currentNote, visibleNotes);
                setupAdapter();
                scrollToSelected();
            }
        updateListButtons();
    }

    /**
     * Only list mode gets a TouchCallback with an ItemTouchHelper for dragging rows; tree mode
     * attaches none.
     */
    private void setupAdapter() {
        if (NoteNavigator.pendingIndex == 0) {
            notesAdapter = new NoteListAdapter(this, visibleNotes, this);
            notesList.setAdapter(notesAdapter);
            TouchCallback callback = new TouchCallback((NoteListAdapter) notesAdapter);
            dragTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(callback);
            dragTouchHelper.attachToRecyclerView(notesList);
        } else {
            notesAdapter = new NoteTreeAdapter(this, visibleNotes, this);
            notesList.setAdapter(notesAdapter);
        }
    }

    /**
     * Sets the protection settings from MainApplication.getSearchText. When it is null,
     * protection, password and lock time are all off and the interval is 0. Otherwise both flags
     * are on, the interval is AppUtils.defaultTimeoutMillis when lock time is 0 or lock time times
     * AppUtils.storedIntE, and the check clock restarts now.
     */
    private void updateSyncState() {
        if (MainApplication.getSearchText() == null) {
            settings.setBaseProtect(false);
            settings.setPassword(false);
            settings.setLockTime(0);
            AppUtils.checkIntervalMillis = 0;
        } else {
            settings.setBaseProtect(true);
            settings.setPassword(true);
            AppUtils.checkIntervalMillis = settings.getLockTime() == 0 ?
                    AppUtils.defaultTimeoutMillis : settings.getLockTime() * AppUtils.storedIntE;
            AppUtils.lastCheckTime = System.currentTimeMillis();
        }
    }

    /**
     * Loads the saved tree, or asks for its password first. When a database file exists and no
     * password is held, the password screen opens and false is returned; its result calls this
     * method again. An OK load installs the tree, sets the protection state and restores the
     * selection. Each other status shows its own message.
     */
    private boolean unlockDatabase() {
        NoteStorage.StorageStatus status = NoteStorage.StorageStatus.ERROR;
        // On a fresh default database the current app version is recorded, so onResume does not
        // show the news screen to a new install.
        if (NoteStorage.getInstance().createDefaultDatabase()) {
            SharedPreferences settingsAbout = getSharedPreferences("about_settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = settingsAbout.edit();
            try {
                editor.putString("key_last_release", AppUtils.getAppVersion(this));
            } catch (Exception e) {
                editor.clear();
            }
            editor.apply();
        }

        if (AppUtils.lastTitle == null && (NoteStorage.getInstance().hasDatabaseFile())) {
            openPassword(MyPassword.VARIANT_UNLOCK, R.string.word_enter_password);
        } else {
            MyNote myNote = new MyNote(null);
            status = NoteStorage.getInstance().loadDatabase(myNote);
            if (status != NoteStorage.StorageStatus.OK)
                Logger.logIfEnabled("Exception:" + status.toString());
            Toast toast;
            switch (status) {
                case OK:
                    MainApplication.setSearchText(AppUtils.lastTitle);
                    AppUtils.pendingCount = 0;
                    MainApplication.setCurrentNote(myNote);
                    updateSyncState();
                    restoreSelection();
                    refreshNotes(NoteNavigator.currentNote);
                    scrollToSelected();
                    break;
                case WRONG_PASSWORD:
                    AppUtils.lastTitle = null;
                    AppUtils.lastText = null;
                    // After ten failed attempts in a row the data is cleared and the activity
                    // finishes. The toast shows the attempts left, for example 7 after the third
                    // failure.
                    AppUtils.pendingCount++;
                    if (AppUtils.pendingCount >= 10) {
                        MainApplication.setSearchText(null);
                        MainApplication.setCurrentNote(null);
                        visibleNotes.clear();
                        notesAdapter.redraw();
                        this.finish();
                    }
                    toast = Toast.makeText(this, String.format(getResources().getString(R.string.toast_text_wrong_password_counter), (10 - AppUtils.pendingCount)),
                            Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case FILE_NOT_FOUND:
                    toast = Toast.makeText(this, R.string.toast_text_file_not_found, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case DECRYPT_ERROR:
                    toast = Toast.makeText(this, R.string.toast_text_database_decrypt_error, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case DATABASE_VERSION_NEWER:
                    ConfirmDialog dialogNewBase = new ConfirmDialog(1, R.drawable.ic_warning,
                            R.string.dialog_install_new_version, 0, 0, 0, R.string.word_cancel);
                    dialogNewBase.show(getFragmentManager(), "dialogOpenNewBase");
                    break;
                default:
                    toast = Toast.makeText(this, R.string.toast_text_database_corrupted, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
            }
        }

        // Also false when the password screen was opened, because status keeps its ERROR default.
        return status == NoteStorage.StorageStatus.OK;
    }

    /**
     * Tests the storage write permission without requesting it; only onCreate requests it, under
     * code 102.
     */
    private boolean checkStoragePermission() {
        boolean result = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
        if (!result)
            Toast.makeText(this, R.string.text_storage_permission_is_needed, Toast.LENGTH_LONG).show();
        return result;
    }

    /**
     * The checks short-circuit in order, so the permission toast appears only when Drive is not
     * connected and no secondary storage path is set.
     */
    private boolean canExportToDrive() {
        return (driveClient != null && driveClient.isConnected()) ||
                !StoragePaths.getSecondaryStoragePath().isEmpty() ||
                checkStoragePermission();
    }

    /**
     * Exports the whole tree (exportAction 0) or the highlighted branch. A non-empty password
     * becomes a key from the crypto provider; an empty one gives null, which means no encryption.
     * modeTwo and modeThree write a local file in the format given by AppUtils.storedIntC or
     * storedIntD and show the summary at once. Any other type uploads in the background.
     */
    public void startExport(String password, String fileTitle, int exportAction, int exportType) {
        MyNote myNote;
        byte[] bArray = null;
        if (password.length() > 0)
            bArray = MainApplication.getCryptoProvider().deriveKey(password).getEncoded();
        if (exportAction == 0)
            myNote = MainApplication.getCurrentNote();
        else
            myNote = NoteNavigator.previousNote;
        if (exportType == modeTwo) {
            NoteStorage.getInstance().exportDatabase(myNote, fileTitle, bArray, AppUtils.storedIntC);
            StatisticDialog dialogStatistic = StatisticDialog.newInstance(exportAction == 0 ? modeThree : modeTwo);
            dialogStatistic.show(getFragmentManager(), "statisticAlertDialog");
        } else if (exportType == modeThree) {
            NoteStorage.getInstance().exportDatabase(myNote, fileTitle, bArray, AppUtils.storedIntD);
            StatisticDialog dialogStatistic = StatisticDialog.newInstance(exportAction == 0 ? modeThree : modeTwo);
            dialogStatistic.show(getFragmentManager(), "statisticAlertDialog");
        } else {
            UploadParams uploadParams = new UploadParams();
            uploadParams.fileTitle = fileTitle;
            uploadParams.encodedPassword = bArray;
            uploadParams.noteToUpload = myNote;
            uploadParams.type = exportAction;
            new DriveUploadTask().execute(uploadParams);
        }
    }

    /**
     * When the highlighted note is the listed folder, copies go straight inside it. Otherwise a
     * dialog offers places, where in folder mode a note that is not a classic folder does not
     * offer "inside".
     */
    private void copySelected() {
        if (NoteNavigator.previousNote != null)
            if (NoteNavigator.previousNote.equals(NoteNavigator.currentNote))
                pasteNotes(1);
            else {
                boolean flag = true;
                if (settings.isFolderMode() && !NoteNavigator.previousNote.isFolderClassic())
                    flag = false;
                CopyNoteDialog dialogCopyNote = CopyNoteDialog.newInstance(
                        NoteNavigator.checkedIds.size(), NoteNavigator.previousNote.getShortTitle(), flag);
                dialogCopyNote.show(getFragmentManager(), "copyNote");
            }
    }

    private void moveSelected() {
        if (NoteNavigator.previousNote != null) {
            boolean flag = true;
            MyNote myNote = NoteNavigator.previousNote;
            // Walks from the target up to the root. Finding a checked note means the target lies
            // inside a note being moved, so the move is refused. Example: with F checked and
            // target F/G/H, the walk meets H, G, then F and stops.
            while (myNote != null && flag) {
                flag = !NoteNavigator.checkedIds.contains(myNote.getId());
                if (flag) myNote = myNote.getParent();
            }
            if (!flag) {
                Toast.makeText(this, R.string.toast_text_you_can_not_move_the_root_folder_to_the_child, Toast.LENGTH_LONG).show();
                return;
            }

            if (NoteNavigator.previousNote.equals(NoteNavigator.currentNote))
                moveNotes(1);
            else {
                boolean folder = true;
                if (settings.isFolderMode() && !NoteNavigator.previousNote.isFolderClassic())
                    folder = false;
                MoveNoteDialog dialogMoveNote = MoveNoteDialog.newInstance(NoteNavigator.checkedIds.size(), NoteNavigator.previousNote.getShortTitle(), folder);
                dialogMoveNote.show(getFragmentManager(), "moveNote");
            }
        }
    }

    /**
     * Needs a loaded tree; the editor is opened in new-note mode and its result arrives under
     * requestEdit.
     */
    private void addNote() {
        if (AppUtils.flagUnused) {
            showAdsInfo();
            return;
        }
        if (MainApplication.getCurrentNote() == null) return;
        EditActivity.propertiesShown = false;
        Intent intentNew = new Intent(this, EditActivity.class);
        intentNew.putExtra(AppUtils.storedStringA, AppUtils.storedStringB);
        startActivityForResult(intentNew, requestEdit);
    }

    private void addFolder() {
        if (AppUtils.flagUnused) {
            showAdsInfo();
            return;
        }
        // Needs a highlighted note except in folder mode. Folder mode sends "newFolder" and
        // otherwise the AppUtils.storedStringC command is sent.
        if (NoteNavigator.previousNote != null || settings.isFolderMode()) {
            EditActivity.propertiesShown = false;
            Intent intentNew = new Intent(this, EditActivity.class);
            intentNew.putExtra(AppUtils.storedStringA, settings.isFolderMode() ?
                    "newFolder" : AppUtils.storedStringC);
            startActivityForResult(intentNew, requestEdit);
        }
    }

    /**
     * Consumes the reminder id saved by handleIncomingIntent: the note is highlighted, its folder
     * listed and the reminder view opened. The saved id is cleared only when it is empty or its
     * note cannot be found.
     */
    private void openReminderNote() {
        SharedPreferences settingsReminder = getSharedPreferences("reminder_newintent", MODE_PRIVATE);
        if (!settingsReminder.contains("keyReminderId")) return;

        String saveReminderEditNoteId = settingsReminder.getString("keyReminderId", "");
        MyNote nextNote = null;
        if (!(saveReminderEditNoteId == null || saveReminderEditNoteId.trim().length() <= 0)) {
            nextNote = MyNote.findById(MainApplication.getCurrentNote(), saveReminderEditNoteId);
            if (nextNote != null) {
                NoteNavigator.previousNote = nextNote;
                NoteNavigator.currentNote = nextNote.getParent();
                refreshNotes(NoteNavigator.currentNote);
                scrollToSelected();
                openReminderView();
            }
        }
        if (nextNote == null)
            settingsReminder.edit().clear().apply();
    }

    /**
     * Resumes an edit stored in "editUUID": the note and its saved folder are selected and the
     * editor relaunched with the saved command and autosave on. A stale entry whose note no longer
     * exists is cleared.
     */
    private void restoreEditState() {
        SharedPreferences settingsUUID = getSharedPreferences("editUUID", MODE_PRIVATE);
        if (!settingsUUID.contains("keyCMD")) return;

        String saveEditNote = settingsUUID.getString("keySelNote", "");
        String saveEditNoteParent = settingsUUID.getString("keySelParNote", "");
        String saveCmd = settingsUUID.getString("keyCMD", "");

        MyNote nextNote;
        MyNote parentNote = null;
        if (saveEditNote == null || saveEditNote.isEmpty())
            nextNote = null;
        else
            nextNote = MyNote.findById(MainApplication.getCurrentNote(), saveEditNote);
        if (saveEditNoteParent != null && !saveEditNoteParent.isEmpty())
            parentNote = MyNote.findById(MainApplication.getCurrentNote(), saveEditNoteParent);

        // the saved note no longer exists
        if (nextNote == null) {
            settingsUUID.edit().clear().apply();
            return;
        }

        NoteNavigator.previousNote = nextNote;
        NoteNavigator.currentNote = parentNote;
        if (NoteNavigator.currentNote == null)
            NoteNavigator.currentNote = NoteNavigator.previousNote.getParent();
        refreshNotes(NoteNavigator.currentNote);
        scrollToSelected();

        EditActivity.propertiesShown = false;
        Intent intentEdit = new Intent(this, EditActivity.class);
        intentEdit.putExtra(AppUtils.storedStringA, saveCmd);
        EditActivity.autoSaveEnabled = true;
        startActivityForResult(intentEdit, requestEdit);
    }

    /**
     * Confirms before deleting. With checked notes the message shows their count, and otherwise
     * the highlighted note's title; the delete itself runs in deleteConfirmed.
     */
    private void deleteSelected() {
        if (NoteNavigator.previousNote == null && NoteNavigator.checkedIds.isEmpty())
            return;

        String str;
        if (!NoteNavigator.checkedIds.isEmpty()) {
            str = getResources().getString(R.string.dialog_deleting_selected_notes_message);
            str = String.format(str, NoteNavigator.checkedIds.size());
        } else {
            str = getResources().getString(R.string.dialog_deleting_notes_message);
            str = String.format(str, NoteNavigator.previousNote.getShortTitle());
        }
        DeleteNoteDialog dialogDeleteNote = DeleteNoteDialog.newInstance(str);
        dialogDeleteNote.show(getFragmentManager(), "deleteNote");
    }

    /**
     * Opens ShareActivity with no extras when there is something to share: a highlighted note or
     * at least one checked note.
     */
    private void shareNote() {
        if (NoteNavigator.previousNote == null && NoteNavigator.checkedIds.size() == 0)
            return;

        Intent shareIntent = new Intent(getBaseContext(), ShareActivity.class);
        startActivity(shareIntent);
    }

    private void showSortDialog() {
        if (NoteNavigator.previousNote != null && NoteNavigator.currentNote != null) {
            DialogFragment dlg = new SortDialogFragment();
            dlg.show(getFragmentManager(), "");
        }
    }

    private void findNotes() {
        if (MainApplication.getCurrentNote() != null) {
            Intent intentFind = new Intent(this, FindActivity.class);
            intentFind.putExtra(AppUtils.storedStringA, AppUtils.storedStringE);
            startActivityForResult(intentFind, requestFind);
        }
    }

    /**
     * Shows the path of the listed folder above the list. It is hidden when the setting is off or
     * the folder is at level 0 or below. The scroll runs in a post so that the new text has been
     * measured, and it moves to the child's full width so the end of the path is what stays
     * visible.
     */
    private void updateParentPath() {
        if (!settings.isShowParentFolders()) {
            if (parentFolderScroll.getVisibility() != View.GONE)
                parentFolderScroll.setVisibility(View.GONE);
            return;
        }
        if (NoteNavigator.currentNote == null || NoteNavigator.currentNote.getLevel() <= 0) {
            if (parentFolderScroll.getVisibility() == View.VISIBLE) {
                parentFolderText.setText(" ");
                parentFolderScroll.setVisibility(View.GONE);
            }
            return;
        }
        if (parentFolderScroll.getVisibility() == View.GONE)
            parentFolderScroll.setVisibility(View.VISIBLE);
        String pathString = (NoteNavigator.currentNote.getPath() + NoteNavigator.currentNote.getShortTitle() + " " + "\\" + " ");
        pathString = pathString.replaceAll("", " ").replaceAll(" +", " ").trim();
        parentFolderText.setText(pathString);
        parentFolderScroll.post(new Runnable() {
            @Override
            public void run() {
                int width = parentFolderScroll.getChildAt(0).getWidth();
                parentFolderScroll.scrollTo(width, 0);
            }
        });
    }

    /**
     * An empty tree is not exported. The default file name is the current time formatted with
     * AppUtils.storedToken, and the Drive option is offered only while the client is connected.
     */
    private void exportDatabase() {
        if (MainApplication.getCurrentNote() == null) return;
        if (MainApplication.getCurrentNote().getChildCount() == 0) return;
        String dateString = new SimpleDateFormat(AppUtils.storedToken, Locale.getDefault()).format(Calendar.getInstance().getTime());
        ExportDialog dialog = new ExportDialog();

        boolean ok = false;
        if (driveClient != null && driveClient.isConnected())
            ok = true;

        dialog.setFileName(dateString);
        dialog.setDialogType(0);
        dialog.setGoogleDriveEnabled(ok);

        dialog.show(getFragmentManager(), "exportpassword");
    }

    /**
     * The default branch file name is the note title, an underscore and the formatted time, with
     * runs of underscores reduced to one.
     */
    private void exportBranch() {
        if (NoteNavigator.previousNote == null) return;
        SimpleDateFormat dateFormat = new SimpleDateFormat(AppUtils.storedToken, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        String dateString = dateFormat.format(calendar.getTime());
        String defaultTitle = NoteNavigator.previousNote.getShortTitle();
        defaultTitle = defaultTitle.replaceAll("", "_").replaceAll("", "_");
        defaultTitle = defaultTitle + "_" + dateString;
        defaultTitle = defaultTitle.replaceAll("_+", "_");
        ExportDialog dialog = new ExportDialog();
        boolean ok = false;
        if (driveClient != null && driveClient.isConnected())
            ok = true;
        dialog.setFileName(defaultTitle);
        dialog.setDialogType(1);
        dialog.setGoogleDriveEnabled(ok);

        dialog.show(getFragmentManager(), "exportpassword");
    }

    private void openReminderView() {
        if (NoteNavigator.currentNote == null) return;
        Intent intentReminder = new Intent(this, ReminderViewActivity.class);
        startActivityForResult(intentReminder, requestReminder);
    }

    /**
     * The selection is saved before anything else so the next start reopens at it. The exit dialog
     * appears only when the setting asks for it and no widget or share flow is waiting to close.
     */
    private void exitProgram() {
        saveSelection();
        if (AppUtils.finishOnExit || this.isFinishing())
            closeDatabase();
        else if (settings.isConfirmExit() && !closeAppAfterAction) {
            DialogFragment dlg = ExitDialog.newInstance();
            dlg.show(getFragmentManager(), "exitProgram");
        } else
            closeDatabase();
    }

    /**
     * A Drive file id takes priority over a local path; both database and backup restores use the
     * "importBase" action in handleImportResult.
     */
    private void importDatabase() {
        if (importFileId != null) {
            new DriveImportTask().execute(importFileId, "importBase");
        } else {
            MyNote myNote = new MyNote(null);
            NoteStorage.StorageStatus status = NoteStorage.getInstance().readEncryptedDatabase(myNote, importFilePath);
            if (status != NoteStorage.StorageStatus.OK)
                Logger.logIfEnabled("Exception:" + status.toString());
            handleImportResult(myNote, status, "importBase");
        }
    }

    /**
     * Backups are read with readDatabaseFile, while database exports are read with
     * readEncryptedDatabase.
     */
    private void importBackup() {
        if (importFileId != null) {
            new DriveImportTask().execute(importFileId, "importBase");
        } else {
            MyNote myNote = new MyNote(null);
            NoteStorage.StorageStatus status = NoteStorage.getInstance().readDatabaseFile(myNote, importFilePath, true);
            if (status != NoteStorage.StorageStatus.OK)
                Logger.logIfEnabled("Exception:" + status.toString());
            handleImportResult(myNote, status, "importBase");
        }
    }

    /**
     * A branch import needs a listed folder to paste into; otherwise it only shows a toast.
     */
    private void importBranch() {
        if (NoteNavigator.currentNote == null) {
            Toast.makeText(this, R.string.toast_text_can_not_be_imported_not_currently_selected_branch, Toast.LENGTH_SHORT).show();
        } else
            if (importFileId != null) {
                new DriveImportTask().execute(importFileId, "importBranch");
            } else {
                MyNote myNote = new MyNote();
                NoteStorage.StorageStatus status = NoteStorage.getInstance().readEncryptedDatabase(myNote, importFilePath);
                if (status != NoteStorage.StorageStatus.OK)
                    Logger.logIfEnabled("Exception:" + status.toString());
                handleImportResult(myNote, status, "importBranch");
            }
    }

    /**
     * Restores the selection saved by saveSelection. The stored folder is used only when it is the
     * note's parent or the note itself; otherwise the parent is listed. A missing note, or one
     * without a parent, falls back to the tree's first child. The stored ids are cleared so they
     * apply only once.
     */
    private void restoreSelection() {
        if (MainApplication.getCurrentNote() == null) return;
        SharedPreferences settingsUUID = getSharedPreferences("lvselUUID", MODE_PRIVATE);
        String saveSel = settingsUUID.getString("keySel", "ROOT");
        String savePar = settingsUUID.getString("keyPar", "ROOT");
        if (settingsUUID.contains("keySel") &&
                settingsUUID.contains("keyPar")) {
            MyNote newNoteNavigator = MyNote.findById(MainApplication.getCurrentNote(), saveSel);
            MyNote newCurrentNote = MyNote.findById(MainApplication.getCurrentNote(), savePar);
            NoteNavigator.previousNote = null;
            NoteNavigator.currentNote = null;
            if (newNoteNavigator != null && newNoteNavigator.getParent() != null) {
                NoteNavigator.previousNote = newNoteNavigator;
                if (newCurrentNote != null &&
                        (newNoteNavigator.getParent().equals(newCurrentNote) || newNoteNavigator.equals(newCurrentNote)))
                    NoteNavigator.currentNote = newCurrentNote;
                else
                    NoteNavigator.currentNote = NoteNavigator.previousNote.getParent();
            } else {
                NoteNavigator.previousNote = null;
                NoteNavigator.currentNote = null;
                if (MainApplication.getCurrentNote().getChildCount() > 0) {
                    NoteNavigator.previousNote = MainApplication.getCurrentNote().getChildren().get(0);
                    NoteNavigator.currentNote = NoteNavigator.previousNote.getParent();
                }
            }
        } else {
            NoteNavigator.previousNote = null;
            NoteNavigator.currentNote = null;
            if (MainApplication.getCurrentNote().getChildCount() > 0) {
                NoteNavigator.previousNote = MainApplication.getCurrentNote().getChildren().get(0);
                NoteNavigator.currentNote = NoteNavigator.previousNote.getParent();
            }
        }
        settingsUUID.edit().clear().apply();
    }

    /**
     * Saves the ids only when the tree, the highlighted note and the listed folder all exist.
     */
    private void saveSelection() {
        if (MainApplication.getCurrentNote() != null && NoteNavigator.previousNote != null &&
                NoteNavigator.currentNote != null) {
            SharedPreferences settingsUUID = getSharedPreferences("lvselUUID", MODE_PRIVATE);
            SharedPreferences.Editor editor = settingsUUID.edit();
            editor.putString("keySel", NoteNavigator.previousNote.getId());
            editor.putString("keyPar", NoteNavigator.currentNote.getId());
            editor.apply();
        }
    }

    /**
     * Turns the checked ids into notes, drops ids no longer in the tree, and drops notes whose
     * direct parent is also checked so a subtree is handled once. Example: checked A and A/B gives
     * only A.
     */
    private ArrayList<MyNote> collectSelectedNotes() {
        ArrayList<MyNote> selectedNotes = new ArrayList<>();
        for (String id : NoteNavigator.checkedIds) {
            MyNote note = MyNote.findById(MainApplication.getCurrentNote(), id);
            if (note != null)
                selectedNotes.add(note);
        }

        // keep only notes whose parent is not selected as well
        ArrayList<MyNote> copyList = new ArrayList<>();
        for (MyNote note : selectedNotes)
            if (!selectedNotes.contains(note.getParent()))
                copyList.add(note);

        return copyList;
    }

    /**
     * Unsaved changes are saved first, and a failed save cancels the close. The globals are then
     * cleared and finishOnExit is set, which makes onCreate, onResume and onActivityResult stop
     * early.
     */
    private void closeDatabase() {
        if (NoteStorage.isLocked) {
            if (!saveDatabase()) return;
            NoteStorage.isLocked = false;
        }
        MainApplication.setSearchText(null);
        AppUtils.lastTitle = null;
        AppUtils.lastText = null;
        MainApplication.setCurrentNote(null);
        visibleNotes.clear();
        notesAdapter.redraw();
        AppUtils.finishOnExit = true;
        this.finish();
    }

    /**
     * Deletes the checked notes, or the highlighted note alone when nothing is checked. Calendar
     * events for flagged notes are removed, reminders in each deleted subtree are turned off and
     * staged, and numeric parents are recalculated. After a successful save, a new highlight is
     * chosen from the nearest surviving ancestor.
     */
    private void deleteConfirmed() {
        ArrayList<String> treeNodes = new ArrayList<>();
        if (NoteNavigator.previousNote != null) {
            treeNodes.add(NoteNavigator.previousNote.getId());
            MyNote myNote = NoteNavigator.previousNote;
            while (true) {
                myNote = myNote.getParent();
                if (myNote != null)
                    treeNodes.add(myNote.getId());
                else
                    break;
            }
        }

        String saveIdNote = null;
        String saveIdParent = null;
        if (NoteNavigator.previousNote != null) saveIdNote = NoteNavigator.previousNote.getId();
        if (NoteNavigator.currentNote != null) saveIdParent = NoteNavigator.currentNote.getId();
        MyNote copyOfCurrentNote = MyNote.copyTree(MainApplication.getCurrentNote(), null);

        // flagErrorDelete remembers that the highlighted note was added to the checked set here,
        // so a failed save removes it again.
        boolean flagErrorDelete = NoteNavigator.checkedIds.isEmpty();
        if (flagErrorDelete)
            NoteNavigator.checkedIds.add(NoteNavigator.previousNote.getId());

        ArrayList<MyNote> selectedNotes = collectSelectedNotes();
        ArrayList<MyNote> parentNotes = new ArrayList<>();
        ReminderStore.getInstance().resetPending();
        for (MyNote note : selectedNotes) {
            if (note.isCaseFlag())
                CalendarSync.getInstance().deleteEvent(note);
            if (note.getParent() != null && note.getParent().isNumericValues())
                if (!parentNotes.contains(note.getParent()))
                    parentNotes.add(note.getParent());

            Queue<MyNote> queue = new LinkedList<>();
            queue.add(note);
            MyNote currentNote;
            while (!queue.isEmpty()) {
                currentNote = queue.remove();
                queue.addAll(currentNote.getChildren());
                if (currentNote.isReminderActive()) {
                    currentNote.setReminderEnabled(false);
                    ReminderStore.getInstance().queuePendingItem(currentNote.getId(),
                            "", 0L, 0, 0, 0L,
                            currentNote.getFlags(), 0);
                }
            }
            MyNote.deleteNoteAndChildren(note);
        }
        for (MyNote parent : parentNotes)
            Calculator.applyToNotes(parent);
        if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
            NoteNavigator.checkedIds.clear();
            toggleSelectionBar(false);

            ReminderStore.getInstance().commitPending();

            // treeNodes holds the highlighted note followed by its ancestors. The first one still
            // in the tree decides the new highlight: its first child if it has children, otherwise
            // the note itself with its parent listed. Example: deleting Work/Projects/Old while
            // Old is highlighted highlights the first note left in Projects.
            if (treeNodes.size() > 0) {
                NoteNavigator.currentNote = null;
                NoteNavigator.previousNote = null;
                for (int i = 0; i < treeNodes.size(); i++) {
                    String selectedNote = treeNodes.get(i);
                    NoteNavigator.currentNote = MyNote.findById(MainApplication.getCurrentNote(), selectedNote);
                    if (NoteNavigator.currentNote != null) {
                        ArrayList<MyNote> childList;
                        if (i != 0)
                            childList = NoteNavigator.currentNote.getChildren();
                        else
                            childList = new ArrayList<>();
                        if (i != 0 && childList.size() > 0)
                            NoteNavigator.previousNote = childList.get(0);
                        else {
                            NoteNavigator.previousNote = NoteNavigator.currentNote;
                            // In folder mode a classic folder with no children stays listed as the
                            // folder instead of moving up to its parent.
                            if (!settings.isFolderMode() || !NoteNavigator.previousNote.isFolderClassic())
                                NoteNavigator.currentNote = NoteNavigator.previousNote.getParent();
                            if (NoteNavigator.currentNote == null)
                                NoteNavigator.currentNote = NoteNavigator.previousNote;
                        }
                    }
                    if (NoteNavigator.currentNote != null) break;
                }
            }
            MyNote.deleteNoteAndChildren(copyOfCurrentNote);

        } else {
            if (flagErrorDelete) NoteNavigator.checkedIds.clear();
            ReminderStore.getInstance().discardPending();
            MainApplication.setCurrentNote(copyOfCurrentNote);
            if (saveIdParent != null) {
                NoteNavigator.currentNote = MyNote.findById(MainApplication.getCurrentNote(), saveIdParent);
                if (NoteNavigator.currentNote == null)
                    NoteNavigator.currentNote = MainApplication.getCurrentNote().getRootNote();
            }
            if (saveIdNote != null)
                NoteNavigator.previousNote = MyNote.findById(MainApplication.getCurrentNote(), saveIdNote);
            Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
        }
        refreshNotes(NoteNavigator.currentNote);
    }

    /**
     * Cancelling the copy dialog only rebuilds the list; pasteNotes did not run.
     */
    private void onCopyCancelled() {
        refreshNotes(NoteNavigator.currentNote);
    }

    /**
     * The dialog's title, message and button text come from AppUtils.base64Decode; it cannot be
     * dismissed except by its button.
     */
    private void showAdsInfo() {
        androidx.appcompat.app.AlertDialog.Builder builder;
        builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(AppUtils.base64Decode(""))
                .setMessage(AppUtils.base64Decode(""))
                .setCancelable(false)
                .setPositiveButton(AppUtils.base64Decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showAdsPurchased() {
        androidx.appcompat.app.AlertDialog.Builder builder;
        builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.ads_after_buy_dialog_title)
                .setMessage(R.string.ads_after_buy_dialog_message)
                .setCancelable(false)
                .setNegativeButton(R.string.word_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown when the tree could not be loaded. It logs only the lengths of the held strings and a
     * few state flags, then closes the data and finishes.
     */
    private void showLoadError() {
        androidx.appcompat.app.AlertDialog.Builder builder;
        builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.word_error)
                .setMessage(R.string.text_error_load_mynote)
                .setCancelable(false)
                .setNegativeButton(R.string.word_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                try {
                    Logger.logDebug("MyLogs",
                            "errorLoadMyNote." +
                                    " passBaseEnter:" + (AppUtils.lastTitle != null ?
                                    String.valueOf(AppUtils.lastTitle.length()) : "null") +
                                    ", passExtEnter:" + (AppUtils.lastText != null ?
                                    String.valueOf(AppUtils.lastText.length()) : "null") +
                                    ", exitMTN:" + (AppUtils.finishOnExit ? "True" : "False") +
                                    ", getMyNote:" + (MainApplication.getCurrentNote() != null ?
                                    String.valueOf(MainApplication.getCurrentNote().getChildCount()) : "null") +
                                    ", isFinishing:" + (isFinishing() ? "True" : "False") +
                                    ", isMyPassStart:" + (MyPassword.passwordActive ? "True" : "False"));
                } catch (Exception e) {
                    Logger.logDebug("MyLogs", "errorLoadMyNote - error to log");
                }
                MainActivity.this.closeDatabase();
                System.gc();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onMoveCancelled() {
        refreshNotes(NoteNavigator.currentNote);
    }

    /**
     * Billing is set up only when Play services report SUCCESS. After setup succeeds the inventory
     * query runs, and its result reaches billingQueryCallback. Any exception leaves billingClient
     * null.
     */
    private void initBilling() {
        try {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (result != ConnectionResult.SUCCESS) {
                billingClient = null;
                return;
            }
            billingClient = new BillingClient(this, AppUtils.base64Decode(""));
            if (billingClient == null) return;
            billingClient.enableDebugLogging(false);
            billingClient.startSetup(new BillingClient.BillingSetupListener() {
                @Override
                public void onSetupComplete(AdErrorInfo errorInfo) {
                    if (!errorInfo.isSuccess()) return;
                    if (billingClient == null) return;
                    try {
                        billingClient.queryInventory(billingQueryCallback);
                    } catch (BillingClient.BillingException ignored) {}
                }
            });
        } catch (Exception e) {
            billingClient = null;
        }
    }

    /**
     * Only ConfirmDialog type 1, the newer-database warning from unlockDatabase, finishes the
     * activity; types 2 and 4 from imports just close.
     */
    @Override
    public void onChoice(int dialogType, int resultCode) {
        if (dialogType == 1)
            finish();
    }

    /**
     * Called by the drag callback. The dragged note moves in visibleNotes and into the target
     * row's parent: after the target when moving down, before it when moving up. Example: rows A,
     * B, C with a drag from 0 to 2 give B, C, A. The change is marked unsaved.
     */
    @Override
    public void setRange(int fromPos, int toPos) {
        MyNote targetNote = visibleNotes.get(toPos);
        MyNote parent = targetNote.getParent();
        MyNote myNote = visibleNotes.remove(fromPos);
        visibleNotes.add(toPos, myNote);

        if (fromPos < toPos)
            parent.addChildAfter(myNote, targetNote);
        else
            parent.addChildBefore(myNote, targetNote);

        notesAdapter.notifyItemMoved(fromPos, toPos);
        NoteStorage.isLocked = true;
    }

    /**
     * passwordActive blocks a second password screen while one is open. The variant tells the
     * requestPassword branch of onActivityResult which action to run after the password is
     * entered.
     */
    public void openPassword(int passwordVariant, int titleId) {
        if (MyPassword.passwordActive) return;
        Intent intent = new Intent(this, MyPassword.class);
        intent.putExtra("passwordVariant", passwordVariant);
        intent.putExtra("passwordHintResId", titleId);
        startActivityForResult(intent, requestPassword);
        MyPassword.passwordActive = true;
    }

    /**
     * The chosen link begins with a four-character prefix, so "mtn:abc" opens the note with id
     * "abc".
     */
    @Override
    public void onItemAction(String result) {
        openNoteById(result.substring(4), true, settings.getActionLinkNote());
    }

    /**
     * Despite its name, renders the value of the note at this row into valueView with clickable
     * links. Note-link matches become spans that highlight the linked note; then web addresses,
     * e-mail addresses and phone numbers are linked.
     */
    @Override
    public void setTextSize(int listItemPosition) {
        if (valueView == null) return;
        MyNote note = visibleNotes.get(listItemPosition);
        SpannableString valueSpannable = new SpannableString(note.getValue());
        Matcher matcherUrl = AppUtils.noteUuidPattern.matcher(valueSpannable);
        while (matcherUrl.find()) {
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    TextView clickView = (TextView) widget;
                    Spanned text = (Spanned) clickView.getText();
                    int nStart = text.getSpanStart(this);
                    int nEnd = text.getSpanEnd(this);
                    // The span text starts with the four-character "mtn:" prefix that the
                    // copy-link items also write, so skipping four characters leaves the id.
                    String selectedText = text.subSequence(nStart + 4, nEnd).toString();
                    MyNote note = MyNote.findById(MainApplication.getCurrentNote(), selectedText);
                    if (note != null) {
                        NoteNavigator.previousNote = note;
                        NoteNavigator.currentNote = note.getParent();
                        refreshNotes(NoteNavigator.currentNote);
                        scrollToSelected();
                    } else {
                        Toast.makeText(getBaseContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            valueSpannable.setSpan(clickSpan, matcherUrl.start(), matcherUrl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getEditingFontSize());
        valueView.setTypeface(settings.isMonospacedValue() ? Typeface.MONOSPACE : null, Typeface.NORMAL);
        valueView.setTextColor(settings.getNoteTextColor());
        valueView.setText(valueSpannable);
        androidx.core.text.util.LinkifyCompat.addLinks(valueView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        androidx.core.text.util.LinkifyCompat.addLinks(valueView,
                AppUtils.phonePattern, "tel:");

        valueView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called from the row; toggles the note's checked state.
     */
    @Override
    public void setTextColor2(int listItemPosition) {
        MyNote note = visibleNotes.get(listItemPosition);
        if (NoteNavigator.checkedIds.contains(note.getId()))
            removeFromSelection(note);
        else
            addToSelection(note);
    }

    /**
     * Flips the task-completed state of the row's note, marks it unsaved and redraws the note and
     * its parent row. A sorted folder is rebuilt because the order may change.
     */
    @Override
    public void setIconSize(int listItemPosition) {
        MyNote note = visibleNotes.get(listItemPosition);
        MyNote parentNote = note.getParent();
        int parentPosition = visibleNotes.indexOf(parentNote);

        note.setTaskCompleted(!note.isTaskCompleted());
        note.updateDate();
        NoteStorage.isLocked = true;
        notesAdapter.notifyItemChanged(parentPosition);
        notesAdapter.notifyItemChanged(listItemPosition);
        if (NoteNavigator.currentNote.isSorted())
            refreshNotes(NoteNavigator.currentNote);
    }

    /**
     * Stores the note's id in pendingTitle so that opening one of its links can push it onto the
     * back stack; onItemAction receives the chosen link.
     */
    @Override
    public void setPadding(int listItemPosition) {
        MyNote myNote = visibleNotes.get(listItemPosition);
        String[] urls = myNote.findLinks();
        if (urls.length > 0) {
            NoteNavigator.pendingTitle = myNote.getId();
            NoteNavigator.pendingBody = "";
            ActionItemsDialog itemsDialog = ActionItemsDialog.newInstance(myNote.getShortTitle(), urls);
            itemsDialog.show(getSupportFragmentManager(), "urlSelect");
        } else {
            NoteNavigator.pendingTitle = "";
            NoteNavigator.pendingBody = "";
        }
    }

    /**
     * Starts a drag on the row's view holder when it is attached; the move then arrives through
     * setRange.
     */
    @Override
    public void setMargin(int listItemPosition) {
        RecyclerView.ViewHolder viewHolder = notesList.findViewHolderForAdapterPosition(listItemPosition);
        if (viewHolder != null)
            dragTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void setIndent(int listItemPosition) {
        onItemClicked(listItemPosition);
    }

    /**
     * Finds the saved note and folder again by id. If either is gone, the first child of the tree
     * is selected; otherwise the checked ids are restored. Any exception is ignored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (MainApplication.getCurrentNote() == null || savedInstanceState == null) return;
        try {
            if (savedInstanceState.containsKey(bundleSelectedNoteKey) &&
                    savedInstanceState.getString(bundleSelectedNoteKey) != null)
                NoteNavigator.previousNote = MyNote.findById(
                        MainApplication.getCurrentNote(), savedInstanceState.getString(
                        bundleSelectedNoteKey));

            if (savedInstanceState.containsKey(bundleSelectedParentKey) &&
                    savedInstanceState.getString(bundleSelectedParentKey) != null)
                NoteNavigator.currentNote = MyNote.findById(
                        MainApplication.getCurrentNote(), savedInstanceState.getString(
                        bundleSelectedParentKey));

            if (NoteNavigator.previousNote == null || NoteNavigator.currentNote == null) {
                Toast.makeText(this, "onRestoreInstanceState - ROOT!!!", Toast.LENGTH_LONG).show();
                NoteNavigator.previousNote = null;
                NoteNavigator.currentNote = null;
                if (MainApplication.getCurrentNote().getChildCount() > 0) {
                    NoteNavigator.previousNote = MainApplication.getCurrentNote().getChildren().get(0);
                    NoteNavigator.currentNote = NoteNavigator.previousNote.getParent();
                }
            } else
                if (savedInstanceState.containsKey(bundleSelectedNotesKey) && NoteNavigator.previousNote != null
                        && NoteNavigator.currentNote != null) {
                    String[] test = savedInstanceState.getStringArray(bundleSelectedNotesKey);
                    if (test != null)
                        Collections.addAll(NoteNavigator.checkedIds, test);
                }
        } catch (Exception e) {
        }
    }

    /**
     * Saves ids, not notes, because the tree objects are found again after recreation; checked ids
     * are written only when there are some.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (MainApplication.getCurrentNote() == null || outState == null) return;

        try {
            if (NoteNavigator.previousNote != null)
                outState.putString(bundleSelectedNoteKey, NoteNavigator.previousNote.getId());

            if (NoteNavigator.currentNote != null)
                outState.putString(bundleSelectedParentKey, NoteNavigator.currentNote.getId());

            if (NoteNavigator.checkedIds != null && NoteNavigator.checkedIds.size() > 0)
                outState.putStringArray(bundleSelectedNotesKey,
                        NoteNavigator.checkedIds.toArray(new String[NoteNavigator.checkedIds.size()]));
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the screen in order: crash handler, theme, layout by orientation, toolbars, list and
     * gestures, licence state, billing, then loading the tree and handling the launch intent. An
     * activity that is already finishing only clears its globals. The Drive client is built last
     * and connected in onStart.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        Logger.disableLogging();

        if (isFinishing()) {
            AppUtils.finishOnExit = true;
            MainApplication.setCurrentNote(null);
            MainApplication.setSearchText(null);
            AppUtils.lastText = null;
            return;
        } else
            AppUtils.finishOnExit = false;

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is set before setContentView so the inflated views use it.
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);

        // The view mode saved by onStop decides which navigator and adapter are created below.
        NoteNavigator.pendingIndex =
                sharedPreferences.getInt("pref_key_list_view_type", 0);

        int contentLayout = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                R.layout.activity_main : R.layout.activity_main_h;
        setContentView(contentLayout);
        overridePendingTransition(0, 0);

        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Requests the storage permission under code 102; onRequestPermissionsResult handles
            // the answer.
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }

        mainToolbar = new ScrollToolbar(this);
        mainToolbar.setKeyOrder("toolbar_main");
        mainToolbar.setLargeIcon(settings.isToolbarBigIcon());
        mainToolbar.setOnMenuItemClickListener(toolbarMenuListener);
        mainToolbar.setOnScrollToolbarMenuShowListener(toolbarScrollListener);
        mainToolbar.appendButton(menuBack, R.drawable.icon_back_list, R.string.word_return);
        mainToolbar.appendButton(menuAdd, R.drawable.icon_add_plus, R.string.word_add_new);
        mainToolbar.appendButton(menuAddChild, R.drawable.icon_add_child, settings.isFolderMode() ?
                R.string.text_add_folder : R.string.action_add_new_child);
        mainToolbar.appendButton(menuEdit, R.drawable.icon_lead_pencil, R.string.word_edit);
        mainToolbar.appendButton(menuFind, R.drawable.icon_magnify, R.string.word_find);
        mainToolbar.appendButton(menuSelectCopyMove, R.drawable.icon_select_copy_move, R.string.action_word_select_copy_move);
        mainToolbar.appendButton(menuSync, R.drawable.icon_autorenew, R.string.word_sync_shared_notes);
        mainToolbar.appendButton(menuScheduler, R.drawable.icon_calendar, R.string.word_task_scheduler);
        mainToolbar.appendButton(menuShare, R.drawable.icon_share, R.string.word_share);
        mainToolbar.appendButton(menuFilter, R.drawable.icon_filter, R.string.word_filter);
        mainToolbar.appendButton(menuFontList, R.drawable.icon_format_align_justify, R.string.pref_title_font_size_list);
        mainToolbar.appendButton(menuTreeView, R.drawable.icon_file_tree, R.string.pref_title_font_size_list_tree);
        mainToolbar.appendButton(menuDelete, R.drawable.icon_delete, R.string.word_delete);
        // These run after the buttons exist because they change the visibility of items added
        // above.
        updateBackButton();
        updateListButtons();

        // Several ids appear both as buttons and as overflow items; both reach toolbarMenuListener
        // with the same id.
        mainToolbar.addOverflowItem(menuDelete, R.drawable.icon_delete, R.string.word_delete);
        mainToolbar.addOverflowItem(menuSelectCopyMove, R.drawable.icon_select_copy_move, R.string.action_word_select_copy_move);
        mainToolbar.addOverflowItem(menuShare, R.drawable.icon_share, R.string.word_share);
        mainToolbar.addOverflowItem(menuScheduler, R.drawable.icon_calendar, R.string.word_task_scheduler);
        mainToolbar.addOverflowItem(menuFilter, R.drawable.icon_filter, R.string.word_filter);
        mainToolbar.addOverflowItem(menuKeywords, R.drawable.icon_keywords, R.string.word_keywords);
        mainToolbar.addOverflowItem(menuSort, R.drawable.icon_sort, R.string.action_sort);

        SubMenu itemImportExport = mainToolbar.addOverflowSubMenu(menuImportExport,
                R.drawable.icon_database, R.string.action_import_export);

        mainToolbar.addMenuItemTo(itemImportExport, menuExportDatabase,
                R.drawable.icon_export_database, R.string.action_Export_Database);
        mainToolbar.addMenuItemTo(itemImportExport, menuImportDatabase,
                R.drawable.icon_import_database, R.string.action_Import_Database);
        mainToolbar.addMenuItemTo(itemImportExport, menuExportBranch,
                R.drawable.icon_export_branch, R.string.action_Export_Branch);
        mainToolbar.addMenuItemTo(itemImportExport, menuImportBranch,
                R.drawable.icon_import_branch, R.string.action_Import_Branch);
        mainToolbar.addMenuItemTo(itemImportExport, menuRestoreBackup,
                R.drawable.icon_import_database, R.string.action_Restore_Backup);
        mainToolbar.addMenuItemTo(itemImportExport, menuImportTxt,
                R.drawable.icon_import_database, R.string.action_import_txt_files);
        mainToolbar.addMenuItemTo(itemImportExport, menuImportCloud,
                R.drawable.icon_import_database, R.string.import_mytreenotes_com);

        mainToolbar.addOverflowItem(menuSettings, R.drawable.icon_settings, R.string.action_settings);
        mainToolbar.addOverflowItem(menuAbout, R.drawable.icon_help_circle, R.string.action_About);

        SubMenu itemAds = mainToolbar.addOverflowSubMenu(menuAds,
                R.drawable.icon_cash, R.string.ads_disable);

        mainToolbar.addMenuItemTo(itemAds, menuAdsMonth,
                R.drawable.icon_cash, R.string.ads_disable_month);
        mainToolbar.addMenuItemTo(itemAds, menuAdsYear,
                R.drawable.icon_cash_multiple, R.string.ads_disable_year);

        mainToolbar.addOverflowItem(menuFontList, R.drawable.icon_format_align_justify, R.string.pref_title_font_size_list);
        mainToolbar.addOverflowItem(menuTreeView, R.drawable.icon_file_tree, R.string.pref_title_font_size_list_tree);

        mainToolbar.addOverflowItem(menuCustomToolbar, R.drawable.icon_custom_toolbar, R.string.text_custom_toolbar);
        mainToolbar.addOverflowItem(menuExit, R.drawable.icon_run, R.string.action_Exit);

        selectionToolbar = new ScrollToolbar(this);
        selectionToolbar.setOnMenuItemClickListener(selectionMenuListener);
        selectionToolbar.setLargeIcon(settings.isToolbarBigIcon());
        // The selection toolbar has a close button at slot 0 and the count label at slot 1, which
        // setLabelText updates.
        selectionToolbar.addButton(menuSelectionClose, R.drawable.icon_arrow_left, R.string.word_close, 0);
        selectionToolbar.addLabel(menuSelectionCount, "", 1);
        selectionToolbar.appendButton(menuSelectionCopy, R.drawable.icon_content_copy, R.string.action_context_copy);
        selectionToolbar.appendButton(menuSelectionMove, R.drawable.icon_cursor_move, R.string.action_context_move);
        selectionToolbar.appendButton(menuSelectionDelete, R.drawable.icon_delete, R.string.word_delete);
        selectionToolbar.addOverflowItem(menuSelectionFind, R.drawable.icon_magnify, R.string.word_find);
        selectionToolbar.addOverflowItem(menuSelectionShare, R.drawable.icon_share, R.string.word_share);
        selectionToolbar.addOverflowItem(menuSelectionFilter, R.drawable.icon_filter, R.string.word_filter);
        selectionToolbar.addOverflowItem(menuGroupOperations, R.drawable.icon_brush, R.string.word_group_operations);
        selectionToolbar.addOverflowItem(menuSelectionAdd, R.drawable.icon_add_plus, R.string.word_add_new);
        selectionToolbar.addOverflowItem(menuSelectionAddFolder, R.drawable.icon_add_child, settings.isFolderMode() ?
                R.string.text_add_folder : R.string.action_add_new_child);
        selectionToolbar.addOverflowItem(menuSelectionCheckAll, R.drawable.icon_check_all, R.string.text_check_all);
        selectionToolbar.addOverflowItem(menuSelectionCancel, R.drawable.icon_select_copy_move, R.string.action_word_select_copy_move);
        // The cancel item reuses the select icon, so its title is rewritten to show that it
        // cancels the selection.
        selectionToolbar.setItemTitle(menuSelectionCancel, getResources().getString(R.string.word_cancel)
                + " (" + getResources().getString(R.string.action_word_select_copy_move) + ")");

        searchToolbar = new ScrollToolbar(this);
        searchToolbar.setLargeIcon(settings.isToolbarBigIcon());
        searchToolbar.setOnMenuItemClickListener(searchMenuListener);
        searchToolbar.addButton(menuSearchClose, R.drawable.icon_arrow_left, R.string.word_close, 0);
        // toggleSearch takes the edit field back by this id.
        searchToolbar.addEditText(menuSearchFind, R.string.word_find, 1);
        searchToolbar.addButton(menuSearchClear, R.drawable.icon_close, R.string.word_close, 2);

        toolbarContainer = this.findViewById(R.id.LinearLayoutMainActivity);
        // The tag "myCustomToolbar" is how the settings result finds the toolbar again to move it.
        mainToolbar.attachTo(this, toolbarContainer, settings.isToolbarPosition(), "myCustomToolbar");

        MobileAds.initialize(this, "");

        this.parentFolderScroll = this.findViewById(R.id.listViewMain_Scroll_parent_folder);
        this.parentFolderText = this.findViewById(R.id.listViewMain_TextView_parent_folder);
        parentFolderText.setMovementMethod(new ScrollingMovementMethod());

        // Resets the wrong-password counter that unlockDatabase uses.
        AppUtils.pendingCount = 0;

        viewMode = NoteNavigator.pendingIndex == 0
                ? new LevelNoteNavigator() : new TreeWalkNavigator();

        valueView = this.findViewById(R.id.textViewValue);
        this.notesList = this.findViewById(R.id.listViewMain);
        layoutManager = new LinearLayoutManager(this);
        this.notesList.setLayoutManager(layoutManager);
        this.splitterLine = this.findViewById(R.id.lvSplitterLine);
        this.splitter = this.findViewById(R.id.lvSplitter);
        if (splitter != null && splitterLine != null && this.notesList != null &&
                sharedPreferences != null) {
            // Restores the stored list width, by default half the screen: 540 px on a screen 1080
            // px wide.
            this.notesList.getLayoutParams().width = sharedPreferences.getInt("lvSplitterPosition",
                    this.getResources().getDisplayMetrics().widthPixels / 2);
            this.notesList.requestLayout();

            // dragging the splitter resizes the list and stores the new width
            splitter.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            splitter.setBackgroundResource(R.color.lv_splitter_move);
                            splitterLine.setBackgroundResource(R.color.lv_splitter_move_line);
                            break;
                        case MotionEvent.ACTION_UP:
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                                    MainActivity.this.getBaseContext());
                            sharedPref.edit().putInt("lvSplitterPosition", notesList.getLayoutParams().width).apply();
                            splitter.setBackgroundResource(R.color.lv_splitter_background);
                            splitterLine.setBackgroundResource(R.color.lv_splitter_background_line);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The new width is the finger's x position minus the splitter's width,
                            // and it is taken only while the finger is right of that width: x 600
                            // with a 20 px splitter gives 580.
                            if (event.getRawX() > splitter.getWidth()) {
                                int newPos = (int) event.getRawX() - splitter.getWidth();
                                notesList.getLayoutParams().width = newPos;
                            }
                            notesList.requestLayout();
                            return true;
                    }
                    return true;
                }
            });
        }
        this.notesList.setOnCreateContextMenuListener(this);

        setupAdapter();

        if (settings.isLightTheme()) {
            parentFolderText.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_color_Light));
            dividerDecoration = new ListDividerDecoration(1, androidx.core.content.ContextCompat.getColor(
                    this, R.color.lv_DividerColor));
        } else {
            parentFolderText.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_color_Dark));
            dividerDecoration = new ListDividerDecoration(1, androidx.core.content.ContextCompat.getColor(
                    this, R.color.lv_DividerColor_Dark));
        }

        this.notesList.addItemDecoration(dividerDecoration);

        // Maps gestures to rows: swipe left opens the editor on properties, swipe right opens the
        // editor, long press opens the context menu, a tap behaves like a click, and a double tap
        // opens the note. The tap and press handlers check the password interval first; swipes do
        // not.
        this.notesList.setOnTouchListener(new GestureTouchListener(this) {
            @Override
            public boolean onSwipeLeft(int x, int y) {
                MyNote myNote;
                View child = notesList.findChildViewUnder(x, y);
                int listIndex = notesList.getChildAdapterPosition(child);
                if (listIndex <= -1 || listIndex >= visibleNotes.size())
                    return true;
                myNote = visibleNotes.get(listIndex);
                NoteNavigator.previousNote = myNote;
                notesAdapter.redraw();
                openEditor(true);
                return true;
            }

            @Override
            public boolean onSwipeRight(int x, int y) {
                MyNote myNote;
                View child = notesList.findChildViewUnder(x, y);
                int listIndex = notesList.getChildAdapterPosition(child);
                if (listIndex <= -1 || listIndex >= visibleNotes.size())
                    return true;
                myNote = visibleNotes.get(listIndex);
                NoteNavigator.previousNote = myNote;
                notesAdapter.redraw();
                openEditor(false);
                return true;
            }

            @Override
            public void onLongPressAt(int x, int y) {
                if (checkPasswordRequired(true)) return;
                MyNote myNote;
                View child = notesList.findChildViewUnder(x, y);
                int listIndex = notesList.getChildAdapterPosition(child);
                if (listIndex <= -1 || listIndex >= visibleNotes.size())
                    return;
                myNote = visibleNotes.get(listIndex);
                NoteNavigator.previousNote = myNote;
                notesAdapter.redraw();
                notesList.showContextMenu();
            }

            @Override
            public boolean onSingleTapConfirmedAt(int x, int y) {
                if (checkPasswordRequired(true)) return true;
                View child = notesList.findChildViewUnder(x, y);
                int listIndex = notesList.getChildAdapterPosition(child);
                onItemClicked(listIndex);
                return true;
            }

            @Override
            public boolean onDoubleTapAt(int x, int y) {
                if (checkPasswordRequired(true)) return true;
                MyNote myNote;
                View child = notesList.findChildViewUnder(x, y);
                int listIndex = notesList.getChildAdapterPosition(child);
                if (listIndex <= -1 || listIndex >= visibleNotes.size())
                    return true;
                myNote = visibleNotes.get(listIndex);
                if (!myNote.equals(NoteNavigator.previousNote)) {
                    NoteNavigator.previousNote = myNote;
                    notesAdapter.redraw();
                }
                openEditor(false);
                return true;
            }
        });

        if (DateUtils.rowNext == 0)
            throw new NullPointerException();

        // AppUtils.flagUnused is set when the signing hash matches neither expected value or the
        // package name lacks the expected prefix. Then editing items are hidden and add and import
        // show the info dialog.
        if (!AppUtils.getSignatureHash(getPackageManager()).equals(AppUtils.base64Decode("")) &&
                !AppUtils.getSignatureHash(getPackageManager()).equals(AppUtils.base64Decode("")))
            AppUtils.flagUnused = true;
        else
            AppUtils.flagUnused = false;

        try {
            if (!getPackageName().startsWith(AppUtils.base64Decode("")))
                AppUtils.flagUnused = true;
        } catch (Exception e) {
            AppUtils.flagUnused = true;
        }

        // A stored active purchase calls AppUtils.suspendSync at start, before the billing query
        // confirms it.
        if (PurchaseManager.getInstance().hasActivePurchase())
            AppUtils.suspendSync();
        else
            AppUtils.resumeSync();

        SecureData.getInstance().restoreState();
        initBilling();

        // A tree already in memory means the activity was recreated, so the selection is restored
        // without loading; otherwise unlockDatabase loads or asks for the password.
        if (MainApplication.getCurrentNote() == null) {
            unlockDatabase();
        } else {
            if (checkPasswordRequired(true)) return;
            updateSyncState();
            restoreSelection();
            refreshNotes(NoteNavigator.currentNote);
            scrollToSelected();
        }

        closeAppAfterAction = false;
        // The launch intent is handled after loading so that shared content can be added to the
        // listed folder.
        handleIncomingIntent(this.getIntent());

        driveClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Uploads a tree to Drive on a background thread, blocking on each call with await. It finds
     * the "MyTreeNotes" folder or creates it in the root, writes the tree into new contents and
     * creates a file there. Any failed step returns false, which showUploadResult turns into a
     * toast.
     */
    private class DriveUploadTask extends AsyncTask<UploadParams, Void, Boolean> {
        private int type;

        @Override
        protected Boolean doInBackground(UploadParams... params) {
            UploadParams uploadParams = params[0];
            type = uploadParams.type;

            Query query = new Query.Builder()
                    .addFilter(Filters.and(Filters.eq(SearchableField.TITLE, "MyTreeNotes"),
                            Filters.eq(SearchableField.TRASHED, false),
                            Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder")))
                    .build();
            DriveApi.MetadataBufferResult queryResult = Drive.DriveApi.query(driveClient, query).await();
            if (!queryResult.getStatus().isSuccess()) return false;

            boolean isExists = false;
            DriveId folderId = null;
            Metadata metadata;
            // The query already filters by title; the first result whose title matches exactly is
            // used.
            for (Iterator<Metadata> iterator = queryResult.getMetadataBuffer().iterator(); iterator.hasNext(); ) {
                metadata = iterator.next();
                if (metadata.getTitle().equals("MyTreeNotes")) {
                    isExists = true;
                    folderId = metadata.getDriveId();
                    break;
                }
            }

            if (!isExists) {
                try {
                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle("MyTreeNotes").build();
                    DriveFolder.DriveFolderResult result = Drive.DriveApi.getRootFolder(driveClient).createFolder(driveClient, metadataChangeSet).await();
                    if (!result.getStatus().isSuccess()) return false;
                    folderId = result.getDriveFolder().getDriveId();
                } catch (Exception e) {
                    return false;
                }
            }

            DriveApi.DriveContentsResult driveContentsResult = Drive.DriveApi.newDriveContents(driveClient).await();

            if (!driveContentsResult.getStatus().isSuccess())
                return false;

            DriveContents driveContents = driveContentsResult.getDriveContents();
            OutputStream outputStream = driveContents.getOutputStream();

            // A null key writes the tree unencrypted, and the "secure" property below records this
            // as "no".
            NoteStorage.getInstance().writeDatabase(uploadParams.noteToUpload, outputStream, uploadParams.encodedPassword);

            CustomPropertyKey customPropertyKey = new CustomPropertyKey("secure", CustomPropertyKey.PUBLIC);

            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setTitle(uploadParams.fileTitle)
                    .setMimeType("text/plain")
                    .setDescription("This is a text file uploaded from MyTreeNotes")
                    .setCustomProperty(customPropertyKey, uploadParams.encodedPassword == null ? "no" : "yes")
                    .build();

            DriveFolder.DriveFileResult mResult = folderId.asDriveFolder().createFile(driveClient, changeSet, driveContents).await();
            if (!mResult.getStatus().isSuccess()) return false;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showUploadResult(result, type);
        }
    }

    /**
     * Carries the export inputs to DriveUploadTask; type is the export action, 0 for the whole
     * tree.
     */
    private static class UploadParams {
        public byte[] encodedPassword;
        public String fileTitle;
        public MyNote noteToUpload;
        public int type;
    }

    /**
     * Reads an exported tree from Drive on a background thread. The result and the action are
     * handed to handleImportResult on the UI thread. A failed open reports FILE_NOT_FOUND, and any
     * status other than OK passes a null tree.
     */
    private class DriveImportTask extends AsyncTask<String, Void, MyNote> {
        private NoteStorage.StorageStatus importResult;
        private String type;

        @Override
        protected MyNote doInBackground(String... params) {
            DriveId id = DriveId.decodeFromString(params[0]);
            type = params[1];

            DriveApi.DriveContentsResult driveContentsResult = id.asDriveFile().open(driveClient, DriveFile.MODE_READ_ONLY, null).await();
            if (!driveContentsResult.getStatus().isSuccess()) {
                importResult = NoteStorage.StorageStatus.FILE_NOT_FOUND;
                return null;
            }
            DriveContents driveContents = driveContentsResult.getDriveContents();
            InputStream inputStream = driveContents.getInputStream();
            MyNote myNote;
            if (type.equals("importBase"))
                myNote = new MyNote(null);
            else
                myNote = new MyNote();
            importResult = NoteStorage.getInstance().readDatabase(myNote, inputStream, true);
            // The contents were opened read-only, so they are discarded rather than committed.
            driveContents.discard(driveClient);
            return importResult == NoteStorage.StorageStatus.OK ? myNote : null;
        }

        @Override
        protected void onPostExecute(MyNote myNote) {
            super.onPostExecute(myNote);
            handleImportResult(myNote, importResult, type);
        }
    }

    /**
     * Shows import or export counts: type 0 gives the branch import counts of copied, created and
     * updated notes, type 1 the number of notes read, and any other type the number written.
     */
    public static class StatisticDialog extends DialogFragment {
        public static StatisticDialog newInstance(int dialogType) {
            StatisticDialog dialog = new StatisticDialog();
            Bundle args = new Bundle();
            args.putInt("dialogType", dialogType);
            dialog.setArguments(args);
            return dialog;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String text;
            String dialogString;
            int dialogType = getArguments().getInt("dialogType", 0);
            switch (dialogType) {
                case 0:
                    dialogString = getResources().getString(R.string.text_statistic_summary_import_branch);
                    text = String.format(dialogString, MyNote.getCopiedCount(), MyNote.getCreatedCount(), MyNote.getUpdatedCount());
                    break;
                case 1:
                    dialogString = getResources().getString(R.string.text_statistic_summary_import_base);
                    text = String.format(dialogString, NoteStorage.getReadCount());
                    break;
                default:
                    dialogString = getResources().getString(R.string.text_statistic_summary_export);
                    text = String.format(dialogString, NoteStorage.getWrittenCount());
                    break;
            }

            androidx.appcompat.app.AlertDialog.Builder builder;
            builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.text_statistic)
                    .setMessage(text)
                    .setPositiveButton(R.string.word_yes, null);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            return dialog;
        }
    }

    /**
     * Asks where to move the checked notes. The options depend on the listed folder's sort. Sort 0
     * offers before, inside (for folders) and after, with after preselected. A sorted folder
     * offers sorted insertion and inside. Example: sort 0 and a folder give options before,
     * inside, after with codes 0, 1, 2 and index 2 checked.
     */
    public static class MoveNoteDialog extends DialogFragment {
        public static MoveNoteDialog newInstance(int title, String subTitle, boolean folder) {
            MoveNoteDialog dialog = new MoveNoteDialog();
            Bundle args = new Bundle();
            args.putInt("selectedNotesCount", title);
            args.putString("titleSelectedNote", subTitle);
            args.putBoolean("isSelectedNoteFolder", folder);
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Cancelling by back or outside touch rebuilds the list just as the cancel button does.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            MainActivity activity = (MainActivity) getActivity();
            activity.onMoveCancelled();
            super.onCancel(dialog);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int selectedNotes = getArguments().getInt("selectedNotesCount");
            final String title = getArguments().getString("titleSelectedNote");
            boolean folder = getArguments().getBoolean("isSelectedNoteFolder");

            String dialogString = getResources().getString(R.string.dialog_moving_selected_notes_title);
            dialogString = String.format(dialogString, selectedNotes);

            int ListSelectedIndex = 0;
            ArrayList<String> items = new ArrayList<>();
            ArrayList<Integer> itemIds = new ArrayList<>();
            if (NoteNavigator.currentNote.getSort() == 0) {
                items.add(String.format(getResources().getString(R.string.dialog_button_insert_before), title));
                itemIds.add(0);
            }
            if (NoteNavigator.currentNote.getSort() > 0) {
                items.add(getResources().getString(R.string.dialog_button_insert_sorting));
                itemIds.add(2);
            }
            if (folder) {
                items.add(String.format(getResources().getString(R.string.dialog_button_insert_inside), title));
                itemIds.add(1);
            }
            if (NoteNavigator.currentNote.getSort() == 0) {
                items.add(String.format(getResources().getString(R.string.dialog_button_insert_after), title));
                itemIds.add(2);
                ListSelectedIndex = items.size() - 1;
            }

            String[] moveItems = items.toArray(new String[items.size()]);
            final Integer[] moveCodes = itemIds.toArray(new Integer[itemIds.size()]);

            androidx.appcompat.app.AlertDialog dialog;
            androidx.appcompat.app.AlertDialog.Builder builder;
            builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_warning)
                    .setTitle(dialogString)
                    .setSingleChoiceItems(moveItems, ListSelectedIndex, null)
                    .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) dialog;
                            ListView lw = alertDialog.getListView();
                            // The checked position indexes moveCodes, which holds the moveNotes
                            // type for each shown option.
                            int pos = lw.getCheckedItemPosition();
                            int code = moveCodes[pos];
                            MainActivity activity = (MainActivity) getActivity();
                            activity.moveNotes(code);
                        }
                    })
                    .setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.onMoveCancelled();
                        }
                    });
            dialog = builder.create();
            return dialog;
        }
    }

    /**
     * Same options as MoveNoteDialog; the chosen code goes to pasteNotes instead of moveNotes.
     */
    public static class CopyNoteDialog extends DialogFragment {
        public static CopyNoteDialog newInstance(int title, String subTitle, boolean folder) {
            CopyNoteDialog dialog = new CopyNoteDialog();
            Bundle args = new Bundle();
            args.putInt("selectedNotesCount", title);
            args.putString("titleSelectedNote", subTitle);
            args.putBoolean("isSelectedNoteFolder", folder);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            MainActivity activity = (MainActivity) getActivity();
            activity.onCopyCancelled();
            super.onCancel(dialog);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int selectedNotes = getArguments().getInt("selectedNotesCount");
            final String title = getArguments().getString("titleSelectedNote");
            boolean folder = getArguments().getBoolean("isSelectedNoteFolder");

            String dialogString = getResources().getString(R.string.dialog_copying_selected_notes_title);
            dialogString = String.format(dialogString, selectedNotes);

            int ListSelectedIndex = 0;
            ArrayList<String> items = new ArrayList<>();
            ArrayList<Integer> itemIds = new ArrayList<>();
            if (NoteNavigator.currentNote.getSort() == 0) {
                items.add(String.format(getResources().getString(R.string.dialog_button_insert_before), title));
                itemIds.add(0);
            }
            if (NoteNavigator.currentNote.getSort() > 0) {
                items.add(getResources().getString(R.string.dialog_button_insert_sorting));
                itemIds.add(2);
            }
            if (folder) {
                items.add(String.format(getResources().getString(R.string.dialog_button_insert_inside), title));
                itemIds.add(1);
            }
            if (NoteNavigator.currentNote.getSort() == 0) {
                items.add(String.format(getResources().getString(R.string.dialog_button_insert_after), title));
                itemIds.add(2);
                ListSelectedIndex = items.size() - 1;
            }

            String[] moveItems = items.toArray(new String[items.size()]);
            final Integer[] moveCodes = itemIds.toArray(new Integer[itemIds.size()]);

            androidx.appcompat.app.AlertDialog dialog;
            androidx.appcompat.app.AlertDialog.Builder builder;
            builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_warning)
                    .setTitle(dialogString)
                    .setSingleChoiceItems(moveItems, ListSelectedIndex, null)
                    .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) dialog;
                            ListView lw = alertDialog.getListView();
                            int pos = lw.getCheckedItemPosition();
                            int code = moveCodes[pos];
                            MainActivity activity = (MainActivity) getActivity();
                            activity.pasteNotes(code);
                        }
                    })
                    .setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.onCopyCancelled();
                        }
                    });
            dialog = builder.create();
            return dialog;
        }
    }

    /**
     * The message is built by deleteSelected; yes runs deleteConfirmed and no just closes.
     */
    public static class DeleteNoteDialog extends DialogFragment {
        public static DeleteNoteDialog newInstance(String title) {
            DeleteNoteDialog dialog = new DeleteNoteDialog();
            Bundle args = new Bundle();
            args.putString("message", title);
            dialog.setArguments(args);
            return dialog;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString("message");

            androidx.appcompat.app.AlertDialog.Builder builder;
            builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.dialog_deleting_notes_title)
                    .setMessage(title)
                    .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.deleteConfirmed();
                        }
                    })
                    .setNegativeButton(R.string.word_no, null);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            return dialog;
        }
    }

    /**
     * Yes closes the data and finishes through closeDatabase; no leaves the app open.
     */
    public static class ExitDialog extends DialogFragment {
        public static ExitDialog newInstance() {
            return new ExitDialog();
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            androidx.appcompat.app.AlertDialog.Builder builder;
            builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.action_Exit)
                    .setMessage(R.string.dialog_title_exit_program)
                    .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ((MainActivity) getActivity()).closeDatabase();
                        }
                    })
                    .setNegativeButton(R.string.word_no, null);
            return builder.create();
        }
    }

    /**
     * Dispatches child activity results by request code in a fixed if-else order, so the first
     * matching code wins. Nothing runs once finishOnExit is set. The editor, search and scheduler
     * branches reselect notes by id and may chain into opening the editor again.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (AppUtils.finishOnExit){return;}

        int parentSortStyle;
        int selectedLevel;
        String command;
        int prevNextIndex;
        // The editor returns the id of the note it ended on and a follow-up command; an id not
        // found in the tree leaves the selection unchanged.
        if (requestCode == requestEdit && MainApplication.getCurrentNote() != null) {
            command = "";
            if (resultCode == RESULT_OK && intent != null) {
                // "id" - selected note id, "cmd" - command to run after editing
                String noteId = intent.getStringExtra("id");
                command = intent.getStringExtra("cmd");

                if (NoteNavigator.previousNote == null || !NoteNavigator.previousNote.getId().equals(noteId)) {
                    MyNote newNoteNavigator = MyNote.findById(MainApplication.getCurrentNote(), noteId);
                    if (newNoteNavigator != null) {
                        NoteNavigator.previousNote = newNoteNavigator;
                        NoteNavigator.currentNote = newNoteNavigator.getParent();
                    }
                }

                // "PrevNext" asks for the next ("1") or previous ("-1") note. parentSortStyle
                // holds the listed folder's level. Stepping needs more than two rows, or more than
                // one at level 0.
                if (intent.hasExtra("PrevNext") && NoteNavigator.currentNote != null && NoteNavigator.previousNote != null) {
                    int parentSize = visibleNotes.size();

                    parentSortStyle = NoteNavigator.currentNote.getLevel();
                    if (parentSize > 2 || (parentSize > 1 && parentSortStyle == 0)) {
                        MyNote myNote = null;
                        String prevNext = intent.getStringExtra("PrevNext");
                        prevNextIndex = visibleNotes.indexOf(NoteNavigator.previousNote);

                        selectedLevel = NoteNavigator.previousNote.getLevel();
                        {
                            if (prevNext.equals("1")) {
                                if (prevNextIndex < parentSize - 1) {
                                    // In tree mode the next note is the next row at the same
                                    // level. Deeper rows are skipped, and reaching a shallower row
                                    // ends the search with no note. Example: rows A(1), A1(2),
                                    // A2(2), B(1) go from A to B.
                                    if (NoteNavigator.pendingIndex == 1) {
                                        // next note on the same tree level
                                        for (int index = prevNextIndex + 1; index <= parentSize - 1; index++) {
                                            myNote = visibleNotes.get(index);
                                            int noteLevel = myNote.getLevel();
                                            if (noteLevel > selectedLevel)
                                                myNote = null;
                                            else if (noteLevel == selectedLevel)
                                                break;
                                            else if (noteLevel < selectedLevel) {
                                                myNote = null;
                                                break;
                                            }
                                        }
                                    } else
                                        myNote = visibleNotes.get(prevNextIndex + 1);
                                }
                            } else
                            if (prevNext.equals("-1")) {
                                if (NoteNavigator.pendingIndex == 1) {
                                    if (prevNextIndex > 0) {
                                        // previous note on the same tree level
                                        for (int index = prevNextIndex - 1; index >= 0; index--) {
                                            myNote = visibleNotes.get(index);
                                            int noteLevel = myNote.getLevel();
                                            if (noteLevel > selectedLevel) {
                                                myNote = null;
                                                continue;
                                            } else if (noteLevel == selectedLevel)
                                                break;
                                            else if (noteLevel < selectedLevel) {
                                                myNote = null;
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // In list mode, when the listed folder's level is above 0,
                                    // index 0 is never chosen, so stepping back stops at index 1.
                                    if (parentSortStyle > 0) {
                                        if (prevNextIndex <= 1)
                                            myNote = visibleNotes.get(1);
                                        else
                                            myNote = visibleNotes.get(prevNextIndex - 1);
                                    } else {
                                        if (prevNextIndex <= 0)
                                            myNote = visibleNotes.get(0);
                                        else
                                            myNote = visibleNotes.get(prevNextIndex - 1);
                                    }
                                }
                            }
                            // In tree mode the new note must be at the level of the current one.
                            if (myNote != null)
                                if (NoteNavigator.pendingIndex != 1 || NoteNavigator.previousNote.getLevel() == myNote.getLevel()) {
                                    NoteNavigator.previousNote = myNote;
                                    NoteNavigator.currentNote = myNote.getParent();
                                }
                        }
                    }
                }

                // Notes with sort sequence above 1 are synced after editing. Sequence 3 also adds
                // the note to the pending list and lowers it to 2, and onSyncDone puts pending
                // notes back to 3 for the next round.
                if (NoteNavigator.previousNote != null && NoteNavigator.previousNote.getSortSequence() > 1) {
                    CloudSync.resetCounters();
                    CloudSync.selectedNotes.add(NoteNavigator.previousNote);
                    if (NoteNavigator.previousNote.getSortSequence() == 3) {
                        CloudSync.pendingNotes.add(NoteNavigator.previousNote);
                        NoteNavigator.previousNote.setSortSequence(2);
                    }
                    startSync();
                }
            }

            // A widget or share flow finishes the activity here; otherwise "open" reopens the
            // editor on the note reached by stepping, and "goto" enters a folder.
            if (closeAppAfterAction)
                finish();
            else
                if (command.equals("open")) {
                    refreshNotes(NoteNavigator.currentNote);
                    openEditor(false);
                } else {
                    if (command.equals("goto")) {
                        if (NoteNavigator.previousNote.getChildCount() > 0 || settings.isFolderMode() && NoteNavigator.previousNote.isFolderClassic()) {
                            NoteNavigator.currentNote = NoteNavigator.previousNote;
                        }
                        if (NoteNavigator.pendingIndex == 1)
                            viewMode.markSelected(NoteNavigator.previousNote);
                    }
                    refreshNotes(NoteNavigator.currentNote);
                    scrollToSelected();
                }
        } else
        if (requestCode == requestFind && MainApplication.getCurrentNote() != null) {
            command = "";
            if (resultCode == RESULT_OK && intent != null) {
                // "id" - selected note id
                String noteId = intent.getStringExtra("id");
                command = intent.getStringExtra(AppUtils.storedStringA);

                if (command.equals("goto") || command.equals("open")) {
                    if (NoteNavigator.previousNote == null || !NoteNavigator.previousNote.getId().equals(noteId)) {
                        MyNote newNoteNavigator = MyNote.findById(MainApplication.getCurrentNote(), noteId);
                        if (newNoteNavigator != null) {
                            NoteNavigator.previousNote = newNoteNavigator;
                            NoteNavigator.currentNote = newNoteNavigator.getParent();
                        }
                    }

                    if (NoteNavigator.previousNote != null) {
                        if (NoteNavigator.previousNote.getChildCount() > 0 ||
                                settings.isFolderMode() && NoteNavigator.previousNote.isFolderClassic())
                            NoteNavigator.currentNote = NoteNavigator.previousNote;
                        if (NoteNavigator.pendingIndex == 1)
                            viewMode.markSelected(NoteNavigator.previousNote);
                    }
                }
            }
            if (!command.equals("open")) {
                refreshNotes(NoteNavigator.currentNote);
                scrollToSelected();
            } else
                openEditor(false);
        } else
        if (requestCode == requestKeyword && MainApplication.getCurrentNote() != null) {
            if (resultCode == RESULT_OK && intent != null) {
                MyNote saveCurrentNote;
                saveCurrentNote = MyNote.getNoteCopy(NoteNavigator.currentNote);
                String keyword = intent.getStringExtra("keyword");
                NoteNavigator.currentNote.setKeyword(keyword);
                NoteNavigator.currentNote.updateDate();
                if (!NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
                    if (saveCurrentNote != null)
                        MyNote.restoreCopy(NoteNavigator.currentNote, saveCurrentNote);
                    Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                }
                if (saveCurrentNote != null)
                    saveCurrentNote.delete();
            }
        } else
        if (requestCode == requestBackupRestore && MainApplication.getCurrentNote() != null) {
            if (resultCode == RESULT_OK && intent != null) {
                importFilePath = intent.getStringExtra("backupFileName");
                importFileId = intent.getStringExtra("fileId");
                if (intent.getBooleanExtra("secure", false))
                    openPassword(MyPassword.VARIANT_CONFIRM, R.string.action_Restore_Backup);
                else
                    importBackup();
            }
        } else
        if (requestCode == requestBranchImport) {
            if (resultCode == RESULT_OK && intent != null) {
                importFilePath = intent.getStringExtra("branchFileName");
                importBranchType = intent.getIntExtra("importBranchType", 0);
                importFileId = intent.getStringExtra("fileId");
                importType = intent.getIntExtra("importType", AppUtils.storedIntC);
                if (intent.getBooleanExtra("secure", false))
                    openPassword(MyPassword.VARIANT_SET_PRIMARY, R.string.action_Import_Branch);
                else
                    importBranch();
            }
        } else
        if (requestCode == requestBaseImport) {
            if (resultCode == RESULT_OK && intent != null) {
                importFilePath = intent.getStringExtra("baseFileName");
                importFileId = intent.getStringExtra("fileId");
                importType = intent.getIntExtra("importType", AppUtils.storedIntC);
                if (intent.getBooleanExtra("secure", false))
                    openPassword(MyPassword.VARIANT_SET_SECONDARY, R.string.action_Import_Database);
                else
                    importDatabase();
            }
        } else
        if (requestCode == requestPassword) {
            if (resultCode == RESULT_OK && intent != null) {
                int variant = intent.getIntExtra("passwordVariant", MyPassword.VARIANT_UNLOCK);
                if (variant == MyPassword.VARIANT_UNLOCK)
                    unlockDatabase();
                else if (variant == MyPassword.VARIANT_SET_SECONDARY)
                    importDatabase();
                else if (variant == MyPassword.VARIANT_SET_PRIMARY)
                    importBranch();
                else if (variant == MyPassword.VARIANT_CONFIRM)
                    importBackup();
                else if (variant == MyPassword.VARIANT_TIMEOUT) {
                    refreshNotes(NoteNavigator.currentNote);
                    scrollToSelected();
                }
            }
        } else
        if (requestCode == requestSettings) {
            if (resultCode == RESULT_OK) {
                updateSyncState();
                ViewGroup myToolbar = this.toolbarContainer.findViewWithTag("myCustomToolbar");
                if (myToolbar != null) {
                    int index = toolbarContainer.indexOfChild(myToolbar);
                    boolean atTop = settings.isToolbarPosition();
                    // The toolbar moves only when its current place disagrees with the setting.
                    // When atTop is true it is appended last and the ad layout put first;
                    // otherwise the toolbar goes first and the ad layout last.
                    if (index == 0 && atTop || (index != 0 && !atTop)) {
                        toolbarContainer.removeViewAt(index);
                        if (atTop)
                            toolbarContainer.addView(myToolbar);
                        else
                            toolbarContainer.addView(myToolbar, 0);
                        LinearLayout adViewLinearLayout = toolbarContainer.findViewWithTag("adViewLinearLayout");
                        if (adViewLinearLayout != null) {
                            toolbarContainer.removeView(adViewLinearLayout);
                            if (atTop)
                                toolbarContainer.addView(adViewLinearLayout, 0);
                            else
                                toolbarContainer.addView(adViewLinearLayout);
                        }
                    }
                }

                boolean changeTheme = false;
                boolean oldFolderMode = false;
                if (intent != null) {
                    changeTheme = intent.getBooleanExtra("themeChange", false);
                    oldFolderMode = intent.getBooleanExtra("folderModeChange", false);
                }

                // A theme change repaints the window background, toolbar, dividers and path text
                // in place; views that were already drawn keep their colours until redrawn.
                if (changeTheme) {
                    if (settings.isLightTheme()) {
                        this.setTheme(R.style.MyThemeLight);
                        getWindow().getDecorView().setBackgroundResource(R.color.lv_BackgroungColor_Alternating1);
                        mainToolbar.setTheme(true);
                        dividerDecoration.setColor(androidx.core.content.ContextCompat.getColor(
                                this, R.color.lv_DividerColor));
                        parentFolderText.setTextColor(androidx.core.content.ContextCompat.getColor(
                                this, R.color.gray_color_Light));
                    } else {
                        this.setTheme(R.style.MyThemeDark);
                        getWindow().getDecorView().setBackgroundResource(R.color.lv_BackgroungColor_Alternating1_Dark);
                        mainToolbar.setTheme(false);
                        dividerDecoration.setColor(androidx.core.content.ContextCompat.getColor(
                                this, R.color.lv_DividerColor_Dark));
                        parentFolderText.setTextColor(androidx.core.content.ContextCompat.getColor(
                                this, R.color.gray_color_Dark));
                    }
                }
                mainToolbar.setItemTitleRes(menuAddChild, settings.isFolderMode() ?
                        R.string.text_add_folder : R.string.action_add_new_child);

                mainToolbar.setLargeIcon(settings.isToolbarBigIcon());
                selectionToolbar.setLargeIcon(settings.isToolbarBigIcon());
                // After a folder-mode change the tree goes through unlockDatabase again, which
                // reloads it or asks for the password.
                if (settings.isFolderMode() && oldFolderMode)
                    unlockDatabase();
                notesAdapter.clearCacheAndRefresh();
            }
        } else if (requestCode == requestRefresh && MainApplication.getCurrentNote() != null) {
            if (resultCode == RESULT_OK)
                notesAdapter.redraw();
        } else
        if (requestCode == requestReminder && MainApplication.getCurrentNote() != null) {
            if (resultCode == RESULT_OK && intent != null) {
                if (NoteNavigator.previousNote == null)
                    return;
                command = intent.getStringExtra(AppUtils.storedStringA);
                if (command.equals(AppUtils.storedStringD))
                    openEditor(false);
            }
        } else
        if (requestCode == 101) {
            if (resultCode == RESULT_OK)
                driveClient.connect();
            else
                settings.setCloudGoogleDisk(false);
        } else
        if (requestCode == billingRequestCode) {
            boolean handled = billingClient == null || billingClient.handleActivityResult(
                    requestCode, resultCode, intent);

            if (!handled)
                super.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 11) {
            refreshNotes(NoteNavigator.currentNote);
        } else
        if (requestCode == 14) {
            refreshNotes(NoteNavigator.currentNote);
            startSync();
        } else
        if (requestCode == requestGroupSettings && MainApplication.getCurrentNote() != null) {
            // nothing to update
        } else
        if (requestCode == requestScheduler && MainApplication.getCurrentNote() != null) {
            command = "";
            if (resultCode == RESULT_OK && intent != null) {
                // "id" - selected note id
                String noteId = intent.getStringExtra("id");
                command = intent.getStringExtra(AppUtils.storedStringA);

                if ((command.equals("goto") || command.equals("open")) &&
                        (NoteNavigator.previousNote == null || !NoteNavigator.previousNote.getId().equals(noteId))) {
                    MyNote newNoteNavigator = MyNote.findById(MainApplication.getCurrentNote(), noteId);
                    if (newNoteNavigator != null) {
                        NoteNavigator.previousNote = newNoteNavigator;
                        NoteNavigator.currentNote = newNoteNavigator.getParent();
                    }
                }
            }
            if (command.equals("open")) {
                openEditor(false);
            } else {
                refreshNotes(NoteNavigator.currentNote);
                scrollToSelected();
            }
        } else
        if (requestCode == 103) {
            if (resultCode == RESULT_OK && intent != null) {
                List itemList = (List) intent.getSerializableExtra("items");
                mainToolbar.setIndexItems(itemList);
            }
        }

        try {
            Class.forName(AppUtils.base64Decode(AppUtils.base64Decode("")));
            NoteStorage.lastError++;
        } catch (Exception e) {
        }
    }

    /**
     * The back key first passes the password check, then closes search, then moves up one level
     * when the navigator can; at the top it exits.
     */
    @Override
    public void onBackPressed() {
        if (checkPasswordRequired(true)) return;
        if (searchActive)
            toggleSearch(false);
        else if (viewMode.navigateUp(visibleNotes)) {
            updateParentPath();
            scrollToSelected();
            notesAdapter.redraw();
        } else
            exitProgram();
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * A fixable failure starts Google's resolution screen with request code 101. If that cannot
     * start, or the failure is not fixable, the Drive setting is turned off, and the unfixable
     * case also shows the Play services error dialog.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        PreferenceManager.getDefaultSharedPreferences(this);

        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 101);
            } catch (IntentSender.SendIntentException e) {
                settings.setCloudGoogleDisk(false);
            }
        } else {
            settings.setCloudGoogleDisk(false);
            GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 0).show();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context actions act on the highlighted note; the menu was built for it in
        // onCreateContextMenu.
        switch (item.getItemId()) {
            case contextOpen:
                openEditor(false);
                break;
            case contextAddNote:
                if (searchActive)
                    toggleSearch(false);
                addNote();
                break;
            case contextAddFolder:
                if (searchActive)
                    toggleSearch(false);
                addFolder();
                break;
            case contextProperties:
                openEditor(true);
                break;
            // Same rules as selectNote: search is closed and a folder is entered instead of its
            // parent being listed.
            case contextGoto:
                if (NoteNavigator.previousNote == null)
                    break;
                if (searchActive)
                    toggleSearch(false);
                if (NoteNavigator.previousNote.getChildCount() > 0 ||
                        settings.isFolderMode() && NoteNavigator.previousNote.isFolderClassic())
                    NoteNavigator.currentNote = NoteNavigator.previousNote;
                if (NoteNavigator.pendingIndex == 1)
                    viewMode.markSelected(NoteNavigator.previousNote);
                refreshNotes(NoteNavigator.currentNote);
                scrollToSelected();
                break;
            case contextDelete:
                deleteSelected();
                break;
            case contextShare:
                if (searchActive)
                    toggleSearch(false);
                shareNote();
                break;
            case contextRemind:
                if (searchActive)
                    toggleSearch(false);
                openReminderView();
                break;
            case contextMove:
                if (searchActive)
                    toggleSearch(false);
                addToSelection(NoteNavigator.previousNote);
                break;
            // Expand all marks the tree root in the navigator and collapse all moves the
            // navigator's selection to the root; both rebuild the rows around the highlighted
            // note.
            case contextExpandAll:
                viewMode.markSelected(MainApplication.getCurrentNote());
                viewMode.populateList(NoteNavigator.previousNote, visibleNotes);
                notesAdapter.redraw();
                scrollToSelected();
                break;
            case contextCollapseAll:
                viewMode.moveSelectionTo(MainApplication.getCurrentNote());
                viewMode.populateList(NoteNavigator.previousNote, visibleNotes);
                notesAdapter.redraw();
                scrollToSelected();
                break;
            case contextExpandBranch:
                if (NoteNavigator.previousNote == null) break;
                viewMode.markSelected(NoteNavigator.previousNote);
                viewMode.populateList(NoteNavigator.previousNote, visibleNotes);
                notesAdapter.redraw();
                scrollToSelected();
                break;
            case contextCopyLink: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Writes the link form "mtn:" followed by the note id, which link clicks and
                    // onItemAction read back by dropping the first four characters.
                    String text = "mtn:" + NoteNavigator.previousNote.getId();
                    ClipData clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
                break;
            case contextCopyPath: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The path is the folder's path, the folder title, a " \ " separator and the
                    // note title.
                    String text = (NoteNavigator.currentNote.getPath() + NoteNavigator.currentNote.getShortTitle() + " " + "\\" + " " +
                            NoteNavigator.previousNote.getShortTitle());
                    text = text.replaceAll("", " ").replaceAll(" +", " ").trim();
                    ClipData clip = ClipData.newPlainText("path", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
                break;
            case contextCopyPathLink: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    String text = (NoteNavigator.currentNote.getPath() + NoteNavigator.currentNote.getShortTitle() + " " + "\\" + " " +
                            NoteNavigator.previousNote.getShortTitle());
                    text = text.replaceAll("", " ").replaceAll(" +", " ").trim();
                    String link = "mtn:" + NoteNavigator.previousNote.getId();
                    text = text + "\n" + link;
                    ClipData clip = ClipData.newPlainText("path", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
                break;
            case contextCopyTitleLink: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    String link = "mtn:" + NoteNavigator.previousNote.getId();
                    String text = NoteNavigator.previousNote.getShortTitle();
                    text = text + "\n" + link;
                    ClipData clip = ClipData.newPlainText("path", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
                break;
            case contextCopyTitle: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    String text = NoteNavigator.previousNote.getTitle();
                    ClipData clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
                break;
            case contextCopyValue: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    String text = NoteNavigator.previousNote.getValue();
                    ClipData clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
                break;
            case contextCopyTitleValue: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    String text = NoteNavigator.previousNote.getTitle();
                    // Puts the title directly before the value, with nothing between them.
                    text = text + "" + NoteNavigator.previousNote.getValue();
                    ClipData clip = ClipData.newPlainText("text", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
                break;
            // Only numeric notes are reset; the whole list is redrawn when the reset set
            // NoteStorage.isLocked.
            case contextResetNumbers: {
                MyNote note = NoteNavigator.previousNote;
                if (note != null && note.isNumericValues()) {
                    resetNumericValues(note);
                    if (NoteStorage.isLocked)
                        notesAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the menu for the highlighted note. Open, add, delete, copy and share items appear
     * only when no notes are checked. Tree mode adds the expand and collapse items, search adds
     * "go to", and numeric notes add the reset item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (NoteNavigator.previousNote == null)
            return;

        menu.setHeaderTitle(NoteNavigator.previousNote.getShortTitle());

        if (NoteNavigator.checkedIds.isEmpty()) {
            menu.add(0, contextOpen, 0, R.string.action_context_open);
            menu.add(0, contextProperties, 0, R.string.action_note_properties);
            menu.add(0, contextAddNote, 0, R.string.word_add_new);
            menu.add(0, contextAddFolder, 0, settings.isFolderMode() ?
                    R.string.text_add_folder : R.string.action_add_new_child);
            menu.add(0, contextMove, 0, R.string.action_word_select_copy_move);
            menu.add(0, contextDelete, 0, R.string.word_delete);
            if (NoteNavigator.previousNote.isReminderActive())
                menu.add(0, contextRemind, 0, R.string.action_context_done_later);
            SubMenu copyMenu = menu.addSubMenu(1, contextCopyMenu, 0,
                    R.string.text_copy_to_clipboard);
            copyMenu.add(1, contextCopyTitleLink, 0, getResources().getString(R.string.word_title) +
                    " + " + getResources().getString(R.string.text_note_link));

            copyMenu.add(1, contextCopyLink, 0, R.string.text_note_link);
            copyMenu.add(1, contextCopyPath, 0, R.string.text_note_path);
            copyMenu.add(1, contextCopyPathLink, 0, getResources().getString(R.string.text_note_path) +
                    " + " + getResources().getString(R.string.text_note_link));
            copyMenu.add(1, contextCopyTitle, 0, R.string.hint_title_notes);
            copyMenu.add(1, contextCopyValue, 0, R.string.hint_text_notes);
            copyMenu.add(1, contextCopyTitleValue, 0, getResources().getString(R.string.word_title) +
                    " + " + getResources().getString(R.string.word_content));
            menu.add(0, contextShare, 0, R.string.word_share);
        }

        if (NoteNavigator.pendingIndex == 1) {
            if (NoteNavigator.previousNote.getChildCount() > 0 ||
                    settings.isFolderMode() && NoteNavigator.previousNote.isFolderClassic())
                menu.add(0, contextExpandBranch, 0, R.string.action_context_expand_branch);
            menu.add(0, contextExpandAll, 0, R.string.action_context_expand_all);
            menu.add(0, contextCollapseAll, 0, R.string.action_context_collapse_all);
        }
        if (searchActive)
            menu.add(0, contextGoto, 0, R.string.word_goto);
        if (NoteNavigator.previousNote.isNumericValues())
            menu.add(0, contextResetNumbers, 0, R.string.text_reset_numeric_values);
    }

    /**
     * Setting finishOnExit makes any later results and resumes of this instance stop early; the
     * billing client is disposed, with errors ignored.
     */
    @Override
    protected void onDestroy() {
        AppUtils.finishOnExit = true;
        NoteNavigator.checkedIds.clear();
        try {
            if (billingClient != null) {
                billingClient.dispose();
                billingClient = null;
            }
        } catch (Exception e) {
            billingClient = null;
        }
        super.onDestroy();
    }

    /**
     * A long back press in list mode climbs from the listed folder to the root. Each step
     * highlights the folder it leaves, so the top-level folder ends up highlighted. Example:
     * listing Work/Projects ends with root listed and Work highlighted.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && NoteNavigator.pendingIndex == 0) {
            MyNote rootNote = MainApplication.getCurrentNote().getRootNote();
            if (NoteNavigator.currentNote == null || NoteNavigator.currentNote.equals(rootNote))
                return true;
            while (!NoteNavigator.currentNote.equals(rootNote)) {
                NoteNavigator.previousNote = NoteNavigator.currentNote;
                NoteNavigator.currentNote = NoteNavigator.currentNote.getParent();
            }
            viewMode.populateList(NoteNavigator.currentNote, visibleNotes);
            scrollToSelected();
            notesAdapter.redraw();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the main toolbar's overflow menu.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            mainToolbar.clickMenuButton();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Errors while handling a new intent are logged, with string lengths only, and shown as a
     * toast instead of being thrown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            handleIncomingIntent(intent);
        } catch (Exception e) {
            try {
                Logger.logDebug("MyLogs",
                        "errorOnNewIntent." +
                                " passBaseEnter:" + (AppUtils.lastTitle != null ?
                                String.valueOf(AppUtils.lastTitle.length()) : "null") +
                                ", passExtEnter:" + (AppUtils.lastText != null ?
                                String.valueOf(AppUtils.lastText.length()) : "null") +
                                ", exitMTN:" + (AppUtils.finishOnExit ? "True" : "False") +
                                ", getMyNote:" + (MainApplication.getCurrentNote() != null ?
                                String.valueOf(MainApplication.getCurrentNote().getChildCount()) : "null") +
                                ", isFinishing:" + (isFinishing() ? "True" : "False") +
                                ", isMyPassStart:" + (MyPassword.passwordActive ? "True" : "False") +
                                ", intent:" + (intent != null ? "True" : "null"));
                Toast.makeText(this, "errorOnNewIntent", Toast.LENGTH_LONG).show();
            } catch (Exception e2) {
                Logger.logDebug("MyLogs",
                        "errorOnNewIntent - error to log");
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * Unsaved changes are saved on each pause, and the flag is cleared only on success so the next
     * pause tries again. The selection and SecureData state are saved for the next start.
     */
    @Override
    protected void onPause() {
        if (NoteStorage.isLocked)
            if (saveDatabase())
                NoteStorage.isLocked = false;

        overridePendingTransition(0, 0);

        if (AppUtils.isActive())
            BannerAds.getInstance().pauseAd();

        SecureData.getInstance().saveState();
        saveSelection();
        checkPasswordRequired(false);
        super.onPause();
    }

    /**
     * For the storage permission request: a grant refreshes adapter caches, and a refusal moves
     * archives from location 2 to 3 when a secondary backup path exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (notesAdapter != null)
                            notesAdapter.clearCacheAndRefresh();
                    } else {
                        if (settings.getArchivesLocation() == 2 &&
                                !StoragePaths.getSecondaryBackupFilePath().isEmpty())
                            settings.setArchivesLocation(3);
                    }
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Loads or unlocks the tree, then merges notes queued in NoteStore. It runs at most one
     * pending action, in this order: widget note, interrupted edit, reminder, news, shared text.
     * Finally it updates ads and the selection bar, runs the scheduled backup and refreshes the
     * path. A missing tree with no password screen open shows the load error.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.finishOnExit || this.isFinishing()) {
            AppUtils.finishOnExit = true;
            exitProgram();
            return;
        }

        if (MainApplication.getCurrentNote() == null)
            unlockDatabase();
        else {
            notesAdapter.redraw();
            if (checkPasswordRequired(true)) return;
        }
        if (MainApplication.getCurrentNote() != null) {

            SharedPreferences settingsAbout = getSharedPreferences("about_settings", MODE_PRIVATE);
            SharedPreferences settingsNewIntent = getSharedPreferences("newintent", MODE_PRIVATE);
            boolean cbShowNews = settingsAbout.getBoolean("key_cb_show_news", true);
            String lastRelease = settingsAbout.getString("key_last_release", "");

            // add notes queued in the note store
            NoteStore noteStore = new NoteStore(this);
            if (noteStore.hasFile()) {
                String position = settings.getNewNotePosition();
                List<Note> noteList = noteStore.loadNotes();
                MyNote note, parentNote;
                List<MyNote> newTree = new ArrayList<>();
                // Each queued note goes under the note whose id it names, or under the tree's top
                // note when that id is not found. An empty id gets a new one, and a non-zero
                // reminder date turns the reminder on.
                for (Note n : noteList) {
                    parentNote = MyNote.findById(MainApplication.getCurrentNote(), n.getParentId());
                    if (parentNote == null) parentNote = MainApplication.getCurrentNote();
                    note = new MyNote();
                    note.setId(n.getId().isEmpty() ? MyNote.generateId() : n.getId());
                    note.setTitle(n.getTitle());
                    note.setValue(n.getValue());
                    note.setDate(n.getDate());
                    if (n.getReminderDate() != 0) {
                        note.setReminderDate(n.getReminderDate());
                        note.setReminderEnabled(true);
                    }
                    newTree.add(note);
                    if (position.equals("TOP"))
                        parentNote.addChildTop(note);
                    else
                        parentNote.addChildBottom(note);
                }

                MyNote copyOfCurrentNote = MyNote.copyTree(MainApplication.getCurrentNote(), null);
                if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
                    MyNote.deleteNoteAndChildren(copyOfCurrentNote);
                    noteStore.deleteFile();
                    refreshNotes(NoteNavigator.currentNote);
                } else {
                    for (MyNote myNote : newTree)
                        MyNote.deleteNoteAndChildren(myNote);
                    MainApplication.setCurrentNote(copyOfCurrentNote);
                    Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                }
            }

            SharedPreferences settingsReminder = getSharedPreferences("new_intent_data", MODE_PRIVATE);
            if (settingsReminder.contains("keyWidgetNoteId")) {
                String saveIntentNoteId = settingsReminder.getString("keyWidgetNoteId", "");
                boolean saveIntentEdit = settingsReminder.getBoolean("keyWidgetEditNote", false);

                SharedPreferences.Editor editor = settingsReminder.edit();
                editor.remove("keyWidgetNoteId");
                editor.remove("keyWidgetEditNote");
                editor.apply();

                // A widget tap highlights its note and enters it when it is a folder or has
                // children; with the edit flag it opens the editor and closes the app afterwards.
                if (NoteNavigator.previousNote == null || !NoteNavigator.previousNote.getId().equals(saveIntentNoteId)) {
                    MyNote newNoteNavigator = MyNote.findById(MainApplication.getCurrentNote(), saveIntentNoteId);
                    if (newNoteNavigator != null) {
                        NoteNavigator.previousNote = newNoteNavigator;
                        NoteNavigator.currentNote = newNoteNavigator.getParent();
                    } else
                        Toast.makeText(this, R.string.toast_text_not_found, Toast.LENGTH_LONG).show();
                }

                if (NoteNavigator.previousNote != null && NoteNavigator.previousNote.getId().equals(saveIntentNoteId)) {
                    if (NoteNavigator.previousNote.isFolderClassic() || NoteNavigator.previousNote.getChildren().size() > 0)
                        NoteNavigator.currentNote = NoteNavigator.previousNote;
                    refreshNotes(NoteNavigator.currentNote);
                    scrollToSelected();
                    if (saveIntentEdit) {
                        closeAppAfterAction = true;
                        openEditor(false);
                    }
                }
            }
            else
            if (getSharedPreferences("editUUID", MODE_PRIVATE).contains("keyCMD")) {
                restoreEditState();
            } else

            if (getSharedPreferences("reminder_newintent", MODE_PRIVATE).contains("keyReminderId"))
                openReminderNote();
            else {
                // News is shown once per new app version while the option is on; unlockDatabase
                // records the version for fresh databases.
                if (cbShowNews && lastRelease != null && !lastRelease.equals(AppUtils.getAppVersion(this))) {
                    Intent intentAbout = new Intent(this, AboutActivity.class);
                    intentAbout.putExtra(AppUtils.storedStringA, "news");
                    startActivityForResult(intentAbout, requestAbout);
                } else
                if (!EditActivity.autoSaveEnabled &&
                        settingsNewIntent.contains("keyText")) {
                    if (settingsNewIntent.contains("keyCloseApp") &&
                            !settingsNewIntent.getBoolean("keyCloseApp", true)) {
                        closeAppAfterAction = false;
                    } else {
                        closeAppAfterAction = true;
                    }
                    EditActivity.propertiesShown = false;
                    Intent intentEdit = new Intent(this, EditActivity.class);
                    intentEdit.putExtra(AppUtils.storedStringA, AppUtils.storedStringB);
                    EditActivity.autoSaveEnabled = true;
                    startActivityForResult(intentEdit, requestEdit);
                }
            }
            if (!EditActivity.autoSaveEnabled && !ReminderViewActivity.foreground &&
                    AppUtils.isActive()) {
                BannerAds.getInstance().showBanner(this, R.id.LinearLayoutMainActivity);
                BannerAds.getInstance().refreshAd();
            }
            if (NoteNavigator.checkedIds.size() > 0) {
                selectionToolbar.setLabelText(menuSelectionCount, Integer.toString(NoteNavigator.checkedIds.size()));
                toggleSelectionBar(true);
            } else {
                toggleSelectionBar(false);
            }

            // The scheduled backup runs unless archives go to location 2 while the permission is
            // missing and Android advises against asking again. Its result sets or clears the
            // error notification.
            if (settings.getArchivesLocation() != 2 ||
                    androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED ||
                    androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new BackupCreator(this, new BackupCreator.BackupListener() {
                    @Override
                    public void onBackupComplete(boolean success) {
                        if (success)
                            BackupCreator.cancelErrorNotification();
                        else
                            BackupCreator.showErrorNotification();
                    }

                    @Override
                    public void onBackupFailed() {

                    }
                }).runScheduledBackup();
            }

            NoteStorage.isCreatingDefault = false;
            updateBackButton();
            updateParentPath();
        } else
        if (!MyPassword.passwordActive)
            showLoadError();

        // With AppUtils.flagUnused set, the info dialog is shown on every resume.
        if (AppUtils.flagUnused) {
            AppUtils.resumeSync();
            showAdsInfo();
        }
    }

    /**
     * Connects to Drive only when the Drive setting is on.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (settings.isCloudGoogleDisk()) {
            if (driveClient != null)
                driveClient.connect();
        }
    }

    /**
     * Saves the current view mode so onCreate opens the same one next time.
     */
    @Override
    protected void onStop() {
        if (driveClient != null)
            driveClient.disconnect();

        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt("pref_key_list_view_type", NoteNavigator.pendingIndex)
                .apply();
        super.onStop();
    }

    /**
     * Saves the tree with a copy kept for rollback. On failure the copy becomes the current tree
     * and a toast is shown. Returns whether the save succeeded.
     */
    public boolean saveDatabase() {
        boolean result = false;
        MyNote copyOfCurrentNote = MyNote.copyTree(MainApplication.getCurrentNote(), null);
        if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
            MyNote.deleteNoteAndChildren(copyOfCurrentNote);
            result = true;
        } else {
            MainApplication.setCurrentNote(copyOfCurrentNote);
            Toast.makeText(getApplicationContext(), R.string.text_save_error, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Opens the note with this id. Action 0 opens it in the editor, 1 highlights it, and any other
     * value asks the user through a list dialog whose answer arrives in onItemChosen. With
     * startNote, the note the link came from is pushed onto the back stack first. An unknown id
     * clears the stack and shows a toast.
     */
    public void openNoteById(final String uuid, boolean startNote, final int action) {
        if (MainApplication.getCurrentNote() == null) return;
        MyNote note = MyNote.findById(MainApplication.getCurrentNote(), uuid);
        if (note == null) {
            Toast.makeText(getBaseContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
            NoteNavigator.clearUuids();
            return;
        }

        if (action == 0) {
            if (startNote) {
                if (NoteNavigator.pendingTitle.length() > 0) {
                    NoteNavigator.pushUuid(NoteNavigator.pendingTitle);
                    NoteNavigator.pendingTitle = "";
                    NoteNavigator.pendingBody = "";
                }
            }
            selectAndOpenNote(note);
        } else if (action == 1) {
            if (startNote) {
                if (NoteNavigator.pendingTitle.length() > 0) {
                    NoteNavigator.pushUuid(NoteNavigator.pendingTitle);
                    NoteNavigator.pendingTitle = "";
                    NoteNavigator.pendingBody = "";
                }
            }
            selectNote(note);
        } else {
            // pendingBody keeps the target id for onItemChosen; when not started from a link,
            // pendingTitle is cleared so nothing gets pushed.
            if (!startNote)
                NoteNavigator.pendingTitle = "";
            NoteNavigator.pendingBody = note.getId();
            String[] items = new String[]{getResources().getString(R.string.word_goto),
                                        getResources().getString(R.string.action_context_open)};
            ListDialogFragment.createList(1, items)
                    .show(getFragmentManager(), "linkAction");
        }

    }

    /**
     * Changes a folder's sort. With applyToAll the whole subtree is updated and a full tree copy
     * is kept; otherwise one note changes and only its copy is kept. It does nothing when the
     * sort, the folder-first flag and applyToAll would change nothing. A failed save restores the
     * matching copy.
     */
    public void applySort(MyNote myNote, int newSort, boolean sortFolderFirst, boolean applyToAll) {
        if (myNote == null) return;
        if (myNote.getSort() != newSort || myNote.isSortFolderFirst() != sortFolderFirst ||
                applyToAll) {
            MyNote saveCopy;
            if (applyToAll)
                saveCopy = MyNote.copyTree(MainApplication.getCurrentNote(), null);
            else
                saveCopy = MyNote.getNoteCopy(myNote);

            if (applyToAll)
                setNoteTypeRecursive(myNote, newSort, sortFolderFirst);
            else
                if ((myNote.getSort() != newSort ||
                        myNote.isSortFolderFirst() != sortFolderFirst)) {
                    myNote.setSort(newSort);
                    myNote.setSortFolderFirst(sortFolderFirst);
                    myNote.updateDate();
                }

            if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
                refreshNotes(myNote);
                scrollToSelected();
                if (saveCopy != null) {
                    if (applyToAll)
                        MyNote.deleteNoteAndChildren(saveCopy);
                    else
                        saveCopy.delete();
                }
            } else {
                if (saveCopy != null) {
                    if (applyToAll)
                        MainApplication.setCurrentNote(saveCopy);
                    else {
                        MyNote.restoreCopy(myNote, saveCopy);
                        saveCopy.delete();
                    }
                }
                Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A null note is ignored; the adapter is redrawn only when populateList reports that the rows
     * changed, but the path bar is always updated.
     */
    public void refreshNotes(MyNote newNoteNavigator) {
        if (newNoteNavigator == null) return;
        if (viewMode.populateList(newNoteNavigator, visibleNotes))
            notesAdapter.redraw();
        updateParentPath();
    }

    /**
     * Handles the link-action list (id 1) when its positive button (-1) is pressed. Choice 0, "go
     * to", highlights the note, and choice 1, "open", opens the editor; both push the source note
     * first. pendingBody is then cleared so the choice is used once.
     */
    @Override
    public void onItemChosen(int selectedIndex, int buttonId, int resultCode) {
        if (NoteNavigator.pendingBody.length() == 0)
            return;
        if (selectedIndex == 1 && buttonId == -1) {
            switch (resultCode) {
                case 0:
                    if (NoteNavigator.pendingTitle.length() > 0) {
                        NoteNavigator.pushUuid(NoteNavigator.pendingTitle);
                    }
                    NoteNavigator.pendingTitle = "";
                    openNoteById(NoteNavigator.pendingBody, false, 1);
                    break;
                case 1:
                    if (NoteNavigator.pendingTitle.length() > 0) {
                        NoteNavigator.pushUuid(NoteNavigator.pendingTitle);
                    }
                    NoteNavigator.pendingTitle = "";
                    openNoteById(NoteNavigator.pendingBody, false, 0);
                    break;
                default:
                    return;
            }
            NoteNavigator.pendingBody = "";
        }
    }

    /**
     * The scroll is posted so it runs after the adapter has laid out the new rows, and it scrolls
     * only when the highlighted note exists and lies outside the visible positions.
     */
    public void scrollToSelected() {
        notesList.post(new Runnable() {
            @Override
            public void run() {
                int noteIndex = visibleNotes.indexOf(NoteNavigator.previousNote);
                if ((noteIndex < layoutManager.findFirstVisibleItemPosition() ||
                        noteIndex > layoutManager.findLastVisibleItemPosition()) &&
                        visibleNotes.size() > 0 && NoteNavigator.previousNote != null &&
                        visibleNotes.indexOf(NoteNavigator.previousNote) >= 0) {
                    layoutManager.scrollToPosition(noteIndex);
                }
            }
        });
        updateParentPath();
    }
}
