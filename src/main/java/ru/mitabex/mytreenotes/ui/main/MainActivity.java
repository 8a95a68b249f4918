package ru.mitabex.mytreenotes.ui.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.l;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.mitabex.mytreenotes.AlternateNoteHandler;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.DefaultNoteHandler;
import ru.mitabex.mytreenotes.FlatViewMode;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteSelection;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.ReminderScheduler;
import ru.mitabex.mytreenotes.SecureData;
import ru.mitabex.mytreenotes.TouchGestureListener;
import ru.mitabex.mytreenotes.TreeViewMode;
import ru.mitabex.mytreenotes.ads.AdsManager;
import ru.mitabex.mytreenotes.ads.billing.BillingHelper;
import ru.mitabex.mytreenotes.ads.billing.BillingResult;
import ru.mitabex.mytreenotes.ads.billing.Inventory;
import ru.mitabex.mytreenotes.ads.billing.Purchase;
import ru.mitabex.mytreenotes.cloud.CloudApiFactory;
import ru.mitabex.mytreenotes.cloud.CloudNote;
import ru.mitabex.mytreenotes.cloud.CloudSharedNotes;
import ru.mitabex.mytreenotes.config.settings.AppSettings;
import ru.mitabex.mytreenotes.service.ReminderService;
import ru.mitabex.mytreenotes.toolbar.ActionToolbar;
import ru.mitabex.mytreenotes.ui.NoteListAdapter;
import ru.mitabex.mytreenotes.ui.about.AboutActivity;
import ru.mitabex.mytreenotes.ui.backupFileRestore.BackupFileRestoreActivity;
import ru.mitabex.mytreenotes.ui.baseFileRestore.BaseFileRestoreActivity;
import ru.mitabex.mytreenotes.ui.branchFileRestore.BranchFileRestoreActivity;
import ru.mitabex.mytreenotes.ui.dialogs.ActionDialogFactory;
import ru.mitabex.mytreenotes.ui.dialogs.ExportPasswordDialog;
import ru.mitabex.mytreenotes.ui.dialogs.NoteActionDialog;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;
import ru.mitabex.mytreenotes.ui.find.FindActivity;
import ru.mitabex.mytreenotes.ui.groupSettings.GroupSettingsActivity;
import ru.mitabex.mytreenotes.ui.importTxt.ImportTxtActivity;
import ru.mitabex.mytreenotes.ui.keyword.KeywordActivity;
import ru.mitabex.mytreenotes.ui.myCloudImport.MyCloudImportActivity;
import ru.mitabex.mytreenotes.ui.myPassword.MyPassword;
import ru.mitabex.mytreenotes.ui.reminderView.ReminderViewActivity;
import ru.mitabex.mytreenotes.ui.scheduler.SchedulerActivity;
import ru.mitabex.mytreenotes.ui.settings.FragmentPreferences;
import ru.mitabex.mytreenotes.ui.share.ShareActivity;
import ru.mitabex.mytreenotes.util.AdConsentChecker;
import ru.mitabex.mytreenotes.util.CrashHandler;
import ru.mitabex.mytreenotes.util.DateUtils;
import ru.mitabex.mytreenotes.util.FileUtils;
import ru.mitabex.mytreenotes.util.Logger;

/**
 * Implements the Drive client's connection callbacks, of which only onConnectionFailed does any
 * work. It also implements ActionDialogFactory.DialogListener, whose onDialogResult finishes the
 * activity for dialog id 1 only.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    ActionDialogFactory.DialogListener
{
    /**
     * Fetched from search toolbar item 3010 each time search mode turns on. A new text watcher is
     * attached to it each time, and every text change repopulates the list from parentNote.
     */
    public static l searchEditText;
    /**
     * Set to the current activity at the start of onCreate. Code here uses it as the Context for
     * intents and dialogs, and in closeApp and checkPassword to reach visibleNotes and
     * noteAdapter.
     */
    public static MainActivity instance;
    /**
     * True while the search toolbar is the action bar's custom view; only setSearchMode changes
     * it.
     */
    public static boolean searchMode = false;
    /**
     * The custom view that was showing when search mode began, put back when search mode ends.
     * Because it is static, it outlives a single activity instance.
     */
    private static ActionToolbar savedCustomView = null;

    /**
     * Built at the end of onCreate, connected in onStart only when cloud sync is enabled, and
     * disconnected in onStop. The export dialogs offer the cloud target only while it reports
     * connected, and both Drive tasks call it from background threads.
     */
    private GoogleApiClient driveClient;
    /**
     * Read from the branch-import screen's result and passed to MyNote.attachCopy when the
     * imported branch is merged into the tree.
     */
    private int importBranchType;

    /* Custom Actionbar*/
    private ActionToolbar mainToolbar;
    /**
     * Pane that shows the text of the note the adapter binds. Layouts without it get no bind
     * listener in setupNoteAdapter.
     */
    private TextView valueTextView;
    /**
     * Draggable divider between the list and the value pane, used only when the layout has it
     * together with splitterLine and the list. The list width set by dragging is stored under
     * "lvSplitterPosition".
     */
    private LinearLayout splitter;
    private View splitterLine;
    private ListView noteListView;
    public NoteListAdapter noteAdapter;
    /**
     * FlatViewMode when NoteSelection.viewType is 0 and TreeViewMode when it is 1. It fills
     * visibleNotes and handles going back, expanding and collapsing.
     */
    private NoteSelection listMode;
    private int importType;
    /**
     * Drive id from the restore or import screens. When it is non-null, the import methods read
     * through OpenDriveFileTask instead of the local importFileName; handleImportResult clears it.
     */
    private String importFileId;
    /**
     * Stays null when Play services are unavailable or setup throws. Both billing listeners check
     * it before acting, and onDestroy disposes it and sets it back to null.
     */
    private BillingHelper billingClient;
    private ActionToolbar selectionToolbar;
    private ActionToolbar searchToolbar;
    private HorizontalScrollView parentScroll;
    private TextView parentFolderText;
    /**
     * Replaced by each showProgress call and dismissed by hideProgress, so only the latest dialog
     * is tracked.
     */
    private ProgressDialog progressDialog;

    private final AppSettings settings = MainApplication.getSettings();

    /**
     * Request codes for the child screens. Most come from SecureData with 0 as the fallback and
     * are read when the activity object is built, which is before onCreate calls
     * SecureData.load(). If two codes end up equal, the first matching branch of the else-if chain
     * in onActivityResult handles the result.
     */
    private final int requestAbout = 31;
    private final int requestEditNote = (Integer) SecureData.getInstance().get(SecureData.REQUEST_EDIT_NOTE, 0);
    private final int requestFind = (Integer) SecureData.getInstance().get(SecureData.REQUEST_FIND, 0);
    private final int requestKeyword = (Integer) SecureData.getInstance().get(SecureData.REQUEST_KEYWORD, 0);
    private final int requestBackupRestore = (Integer) SecureData.getInstance().get(SecureData.REQUEST_BACKUP_RESTORE, 0);
    private final int requestBranchImport = (Integer) SecureData.getInstance().get(SecureData.REQUEST_BRANCH_IMPORT, 0);
    private final int requestBaseImport = (Integer) SecureData.getInstance().get(SecureData.REQUEST_BASE_IMPORT, 0);
    private final int requestPassword = (Integer) SecureData.getInstance().get(SecureData.REQUEST_PASSWORD, 0);
    private final int requestSettings = (Integer) SecureData.getInstance().get(SecureData.REQUEST_SETTINGS, 0);
    private final int requestRefresh = (Integer) SecureData.getInstance().get(SecureData.REQUEST_REFRESH, 0);
    private final int requestReminder = (Integer) SecureData.getInstance().get(SecureData.REQUEST_REMINDER, 0);
    /**
     * Fixed request codes. The billing flow uses 10001 and the Drive connection resolution uses
     * 101, both written out literally where they are used.
     */
    private final int requestImportTxt = 11;
    private final int requestGroupSettings = 12;
    private final int requestScheduler = 13;
    private final int requestMyCloudImport = 14;

    /**
     * Sent to MyPassword with requestPassword and returned in the "passwordVariant" extra.
     * onActivityResult tests them in the order open, base, branch, backup and refresh, so when
     * values coincide the earlier one wins; a missing extra counts as open.
     */
    public final int passwordVariantOpen = (Integer) SecureData.getInstance().get(SecureData.PASSWORD_VARIANT_OPEN, 0);
    public final int passwordVariantImportBranch = (Integer) SecureData.getInstance().get(SecureData.PASSWORD_VARIANT_IMPORT_BRANCH, 0);
    public final int passwordVariantImportBase = (Integer) SecureData.getInstance().get(SecureData.PASSWORD_VARIANT_IMPORT_BASE, 0);
    public final int passwordVariantRefresh = (Integer) SecureData.getInstance().get(SecureData.PASSWORD_VARIANT_REFRESH, 0);
    public final int passwordVariantRestoreBackup = (Integer) SecureData.getInstance().get(SecureData.PASSWORD_VARIANT_RESTORE_BACKUP, 0);

    /**
     * True while selectionToolbar is the custom view. NoteSelection.selectedNotes can hold ids
     * independently, and onResume brings the two back in line.
     */
    private boolean selectionMode = false;
    /**
     * Rows the list shows. listMode fills this same instance in place and the adapter keeps a
     * reference to it, so it must be changed rather than replaced. Gesture handlers map touched
     * row positions into it.
     */
    public final ArrayList<MyNote> visibleNotes = new ArrayList<>();
    /**
     * Local path of the file to import. For content URIs it is a temporary ".tmp" copy, which the
     * branch import deletes afterwards; handleImportResult sets it back to null.
     */
    private String importFileName = null;
    /**
     * Path from a VIEW intent, shown in the branch-import confirmation; it is empty when the URI
     * has no path.
     */
    private String importPath = null;
    /**
     * Set in onResume from "keyCloseApp" when shared text opens the editor. When that editor
     * returns, requestExit runs without the exit dialog. handleIntent resets it.
     */
    private boolean closeAppOnExit = false;

    /**
     * Maps the main toolbar ids registered in onCreate to actions. It returns false for unknown
     * ids, and for 1070 when no parentNote is open.
     */
    private final ActionToolbar.OnMenuItemClickListener toolbarMenuListener =
            new ActionToolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean bRet = true;

                    switch (item.getItemId()) {
                        case 1010:
                            addNote();
                            break;

                        case 1020:
                            addFolder();
                            break;

                        case 1030:
                            openEditNote(false);
                            break;

                        case 1040:
                            openFind();
                            break;

                        case 1050:
                            confirmDelete();
                            break;

                        case 1060:
                            selectNote(NoteSelection.selectedNote);
                            break;

                        case 1070: {
                            // Keywords belong to the open folder, so nothing starts without
                            // parentNote; the requestKeyword branch of onActivityResult writes the
                            // result back to it.
                            if (NoteSelection.parentNote == null) {
                                bRet = false;
                                break;
                            }

                            Intent intent = new Intent(getBaseContext(), KeywordActivity.class);
                            intent.putExtra("keyword", NoteSelection.parentNote.getKeyword());
                            startActivityForResult(intent, requestKeyword);
                        }
                        break;

                        case 1080:
                            shareNotes();
                            break;

                        case 1090:
                            showNoteDialog();
                            break;

                        case 1091:
                            // Toggles search mode; the same toggle exists as item 2120 on the
                            // selection toolbar.
                            if (searchMode)
                                setSearchMode(false);
                            else
                                setSearchMode(true);
                            break;

                        case 1092:
                            syncSharedNotes();
                            break;

                        case 1101:
                            exportDatabase();
                            break;

                        case 1102: {
                            Intent intent = new Intent(getBaseContext(), BaseFileRestoreActivity.class);
                            startActivityForResult(intent, requestBaseImport);
                        }
                        break;

                        case 1103:
                            exportNote();
                            break;

                        case 1104: {
                            Intent intent = new Intent(getBaseContext(), BranchFileRestoreActivity.class);
                            startActivityForResult(intent, requestBranchImport);
                        }
                        break;

                        case 1105: {
                            Intent intent = new Intent(getBaseContext(), BackupFileRestoreActivity.class);
                            startActivityForResult(intent, requestBackupRestore);
                        }
                        break;

                        case 1106: {
                            Intent intent = new Intent(getBaseContext(), ImportTxtActivity.class);
                            startActivityForResult(intent, requestImportTxt);
                        }
                        break;

                        case 1107: {
                            Intent intent = new Intent(getBaseContext(), MyCloudImportActivity.class);
                            startActivityForResult(intent, requestMyCloudImport);
                        }
                        break;

                        case 1110: {
                            Intent intent = new Intent(getBaseContext(), FragmentPreferences.class);
                            startActivityForResult(intent, requestSettings);
                        }
                        break;

                        case 1120: {
                            Intent intent = new Intent(getBaseContext(), AboutActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 1131:
                            // Items 1131 and 1132 both start the purchase flow, each with the SKU
                            // that AppUtils.readText returns for it.
                            purchaseItem(AppUtils.readText(""));
                            break;

                        case 1132:
                            purchaseItem(AppUtils.readText(""));
                            break;

                        case 1140:
                            switchToTreeMode();
                            break;

                        case 1150:
                            switchToFolderMode();
                            break;

                        case 1160:
                            requestExit();
                            break;

                        case 1170: {
                            // Clears the scheduler's static inputs before launch: mode 2, no note
                            // (-1) and time 0. onResume also starts the scheduler on its own
                            // whenever scheduleMode is 2 and the editor was not started from an
                            // intent.
                            SchedulerActivity.scheduleMode = 2;
                            SchedulerActivity.scheduleNoteId = -1;
                            SchedulerActivity.scheduleTime = 0L;

                            Intent intent = new Intent(getBaseContext(), SchedulerActivity.class);
                            startActivityForResult(intent, requestScheduler);
                        }
                        break;

                        default:
                            bRet = false;
                    }
                    return bRet;
                }
            };

    /**
     * Handles the toolbar shown while notes are multi-selected. 2000 leaves both selection and
     * search mode, and 2080 drops every selected id before leaving selection mode.
     */
    private final ActionToolbar.OnMenuItemClickListener selectionMenuListener =
            new ActionToolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean bRet = true;
                    switch (item.getItemId()) {
                        case 2000:
                            setSelectionMode(false);
                            setSearchMode(false);
                            break;

                        case 2020:
                            copySelected();
                            break;

                        case 2030:
                            moveSelected();
                            break;

                        case 2040:
                            confirmDelete();
                            break;

                        case 2050:
                            openFind();
                            break;

                        case 2060:
                            shareNotes();
                            break;

                        case 2070:
                            selectAllChildren();
                            break;

                        case 2080:
                            // Clearing the set first means setSelectionMode(false) finds it empty
                            // and skips its own clear and notify, so notify is called here
                            // instead.
                            NoteSelection.selectedNotes.clear();
                            setSelectionMode(false);
                            noteAdapter.notifyDataSetChanged();
                            break;

                        case 2090: {
                            Intent intent = new Intent(getBaseContext(), GroupSettingsActivity.class);
                            startActivityForResult(intent, requestGroupSettings);
                        }
                        break;

                        case 2100:
                            addNote();
                            break;

                        case 2110:
                            addFolder();
                            break;

                        case 2120:
                            if (searchMode)
                                setSearchMode(false);
                            else
                                setSearchMode(true);
                            break;

                        default:
                            bRet = false;
                    }
                    return bRet;
                }
            };

    /**
     * Handles the search toolbar: 3000 leaves search, and 3020 empties the field, which makes the
     * text watcher repopulate the list with no filter text.
     */
    private final ActionToolbar.OnMenuItemClickListener searchMenuListener = new ActionToolbar.OnMenuItemClickListener() {

        @Override public boolean onMenuItemClick(MenuItem item) {
            boolean bRet = true;

            switch (item.getItemId()) {
                case 3000:
                    setSearchMode(false);
                    break;

                case 3020:
                    searchEditText.setText("");
                    break;

                default:
                    bRet = false;
            }
            return bRet;
        }
    };

    /**
     * Runs each time the overflow menu opens, so visibility follows the current state. Item 1140
     * hides in flat view (viewType 0) and 1150 in tree view (viewType 1), so only the switch to
     * the other view shows.
     */
    private final ActionToolbar.OnScrollToolbarMenuShowListener scrollMenuListener = new ActionToolbar.OnScrollToolbarMenuShowListener() {

        @Override public void onScrollToolbarMenuShow(Menu menu) {
            mainToolbar.setItemVisible(1130, AppUtils.isAdsEnabled());
            mainToolbar.setItemVisible(1140, NoteSelection.viewType != 0);
            mainToolbar.setItemVisible(1150, NoteSelection.viewType != 1);

            // Applied after the lines above, so restricted mode hides these items even when those
            // lines made them visible.
            if (AppUtils.isRestricted) {
                mainToolbar.setItemVisible(1040, false);
                mainToolbar.setItemVisible(1110, false);
                mainToolbar.setItemVisible(1010, false);
                mainToolbar.setItemVisible(1020, false);
                mainToolbar.setItemVisible(1090, false);
                mainToolbar.setItemVisible(1070, false);
                mainToolbar.setItemVisible(1050, false);
                mainToolbar.setItemVisible(1130, false);
                mainToolbar.setItemVisible(1140, false);
                mainToolbar.setItemVisible(1150, false);
            }
        }
    };

    // Restores the ad-free periods of the purchases found in the inventory
    private final BillingHelper.OnInventoryListener inventoryListener
                = new BillingHelper.OnInventoryListener() {

        // Checks four SKUs. For each owned purchase whose package passes isOwnPackageNote, it
        // works out a period and hands it to ReminderScheduler with the flag false. If any period
        // is scheduled, the scheduler is enabled and AppUtils.showAds() is called; if none is,
        // AppUtils.hideAds() is called and the scheduler is disabled.
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

            if (billingClient == null || result.isFailure())
                return;

            String[] skus = new String[] {
                    AppUtils.readText(""),
                    AppUtils.readText(""),
                    AppUtils.readText(""),
                    AppUtils.readText("") };

            boolean isChangedOptions = false;

            ReminderScheduler scheduler = ReminderScheduler.getInstance();

            Calendar calendar = Calendar.getInstance();
            Date startDate = calendar.getTime();
            // Starts equal to startDate, but each branch that schedules sets both dates first, so
            // this value never reaches the scheduler.
            Date endDate = startDate;

            for (String sku : skus) {

                Purchase purchase = inventory.getPurchase(sku);

                if (purchase != null && isOwnPackageNote(purchase)) {

                    boolean addSchedule;

                    if (sku.equalsIgnoreCase(AppUtils.readText("")) ||
                        sku.equalsIgnoreCase(AppUtils.readText(""))) {

                        // The first SKU pair passes 5 to computeRange and the second pair passes
                        // 2. In both, the window runs from the range's start to its end plus two
                        // calendar days; for example, a range ending on day D gives an end date of
                        // D+2 at the same time of day.
                        Date[][] range = DateUtils.computeRange(purchase.getPurchaseTime(), 0, 5, 0L);

                        startDate = range[DateUtils.START_ROW][DateUtils.COLUMN];

                        calendar.setTime(range[DateUtils.END_ROW][DateUtils.COLUMN]);
                        calendar.add(Calendar.DATE, 2);

                        endDate = calendar.getTime();

                        addSchedule = true;
                        isChangedOptions = true;
                    }
                    else if (sku.equalsIgnoreCase(AppUtils.readText("")) ||
                        sku.equalsIgnoreCase(AppUtils.readText(""))) {

                        Date[][] range = DateUtils.computeRange(purchase.getPurchaseTime(), 0, 2, 0L);

                        startDate = range[DateUtils.START_ROW][DateUtils.COLUMN];

                        calendar.setTime(range[DateUtils.END_ROW][DateUtils.COLUMN]);
                        calendar.add(Calendar.DATE, 2);

                        endDate = calendar.getTime();

                        addSchedule = true;
                        isChangedOptions = true;
                    }
                    else {
                        addSchedule = false;
                    }

                    // SKUs outside both pairs fall through with addSchedule false and do not count
                    // toward isChangedOptions.
                    if (addSchedule)
                        scheduler.schedule(sku, startDate.getTime(), endDate.getTime(), false);
                }
            }

            if (isChangedOptions) {
                scheduler.enable();
                AppUtils.showAds();
            }
            else {
                AppUtils.hideAds();
                scheduler.disable();
            }
        }
    };

    private final BillingHelper.OnPurchaseFinishedListener purchaseListener
                = new BillingHelper.OnPurchaseFinishedListener() {

        // Handles a finished purchase. It computes the same periods as the inventory check but
        // schedules with the flag true, and on a match it also shows the thank-you dialog. Failed
        // results, a null helper or a foreign package stop it before any change.
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {

            if (billingClient == null || result.isFailure() || !isOwnPackageNote(purchase))
                return;

            Calendar calendar = Calendar.getInstance();
            calendar.getTime();

            boolean isChangedOptions = false;

            // The two SKU checks are separate ifs, not else-if, so a SKU that matched both would
            // be scheduled twice.
            if (purchase.getSku().equalsIgnoreCase(AppUtils.readText("")) ||
                purchase.getSku().equalsIgnoreCase(AppUtils.readText(""))) {

                Date[][] range = DateUtils.computeRange(purchase.getPurchaseTime(), 0, 5, 0L);

                Date startDate = range[DateUtils.START_ROW][DateUtils.COLUMN];

                calendar.setTime(range[DateUtils.END_ROW][DateUtils.COLUMN]);
                calendar.add(Calendar.DATE, 2);

                Date endDate = calendar.getTime();

                ReminderScheduler.getInstance().schedule(purchase.getSku(), startDate.getTime(), endDate.getTime(), true);

                isChangedOptions = true;
            }

            if (purchase.getSku().equalsIgnoreCase(AppUtils.readText("")) ||
                purchase.getSku().equalsIgnoreCase(AppUtils.readText(""))) {

                Date[][] range = DateUtils.computeRange(purchase.getPurchaseTime(), 0, 2, 0L);

                Date startDate = range[DateUtils.START_ROW][DateUtils.COLUMN];

                calendar.setTime(range[DateUtils.END_ROW][DateUtils.COLUMN]);
                calendar.add(Calendar.DATE, 2);

                Date endDate = calendar.getTime();

                ReminderScheduler.getInstance().schedule(purchase.getSku(), startDate.getTime(), endDate.getTime(), true);

                isChangedOptions = true;
            }

            if (isChangedOptions) {
                AppUtils.showAds();
                showPurchaseThanks();
            }
            else {
                AppUtils.hideAds();
            }
        }
    };

    /**
     * Result of the Drive upload. On failure it shows a toast. On success, dialogType 0 (whole
     * database) maps to statistic mode 3 and any other type to mode 2; StatisticDialogFragment
     * sends both to its export-count message.
     */
    private void showStatisticDialog(Boolean resultOK, int dialogType)  {
        if (!resultOK) {
            Toast.makeText(this, R.string.text_google_drive_error_add_file, Toast.LENGTH_LONG).show();
        }
        else {
            StatisticDialogFragment.newInstance(dialogType == 0 ? 3 : 2)
                .show(getFragmentManager(), "statisticAlertDialog");
        }
    }

    /**
     * Depth-first walk that gathers the notes to send to the cloud. With a null start it walks the
     * root's children, and it recurses into every child whether or not that child was added. A
     * note is a candidate when its status is above 0 and its id is 36 characters long, the length
     * of a canonical UUID string.
     */
    private void collectNotesForSync(List<CloudNote> list, MyNote currentNote)
    {
        if (currentNote == null) {

            for (MyNote note : MainApplication.getRootNote().getChildren()) {

                if (note.getStatus() > 0 && note.getId().length() == 36) {

                    // Maximum sizes in bytes of the title and the text of a shared note
                    int LEN_title = 10000;
                    int LEN_value = 1000000;

                    int titleBytesLength = note.getTitle().getBytes().length;
                    int valueBytesLength = note.getValue().getBytes().length;

                    boolean skipped = false;

                    if (titleBytesLength > LEN_title) {
                        // The toast quotes at most the first 250 characters of the oversized title
                        // so it stays readable. An oversized title or text only skips this note;
                        // its children are still visited.
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.word_restriction) + "(" +
                                        getResources().getString(R.string.cloud_edit_shared_access) + ")!\n" +
                                        getResources().getString(R.string.hint_title_notes) + ":\n" +
                                        getResources().getString(R.string.word_maximum_length) + " = " + String.valueOf(LEN_title) + " " +
                                        getResources().getString(R.string.word_bytes) + "\n" +
                                        getResources().getString(R.string.word_current_length) + " = " + String.valueOf(titleBytesLength) + " " +
                                        getResources().getString(R.string.word_bytes) + "\n" +
                                        note.getTitle().substring(0, Math.min(250, note.getTitle().length())),
                                Toast.LENGTH_LONG).show();
                        skipped = true;
                    }

                    if (valueBytesLength > LEN_value) {
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.word_restriction) + "!\n" +
                                        getResources().getString(R.string.hint_text_notes) + ":\n" +
                                        getResources().getString(R.string.word_maximum_length) + " = " + String.valueOf(LEN_value) + " " +
                                        getResources().getString(R.string.word_bytes) + "\n" +
                                        getResources().getString(R.string.word_current_length) + " = " + String.valueOf(valueBytesLength) + " " +
                                        getResources().getString(R.string.word_bytes) + "\n" +
                                        note.getValue().substring(0, Math.min(250, note.getValue().length())),
                                Toast.LENGTH_LONG).show();
                        skipped = true;
                    }

                    if (!skipped) {
                        CloudNote cloudNote = new CloudNote(note.getId());
                        cloudNote.setStatus(note.getStatus());
                        // Only status 2 sends the full content. Other positive statuses send just
                        // the id and status.
                        if (note.getStatus() == 2) {
                            cloudNote.setOwnerId(note.getOwnerId());
                            cloudNote.setTitle(note.getTitle());
                            cloudNote.setValue(note.getValue());
                            cloudNote.setShared(note.isShared());
                            cloudNote.setSyncTimeText(DateUtils.formatSyncTime(note.getSyncTime()));
                            // Converts milliseconds to seconds; for example 1,500,000 ms becomes
                            // 1,500. Zero and negative values are sent unchanged.
                            long timestamp = note.getDate();
                            if (timestamp > 0L)
                                timestamp /= 1000L;
                            cloudNote.setTimestamp(timestamp);
                        }
                        list.add(cloudNote);
                    }
                }

                collectNotesForSync(list, note);
            }
        }
        else {

            // Same filtering and conversion as the branch above; the two branches differ only in
            // where the children come from.
            for (MyNote note : currentNote.getChildren()) {

                if (note.getStatus() > 0 && note.getId().length() == 36) {

                    // Maximum sizes in bytes of the title and the text of a shared note
                    int LEN_title = 10000;
                    int LEN_value = 1000000;

                    int titleBytesLength = note.getTitle().getBytes().length;
                    int valueBytesLength = note.getValue().getBytes().length;

                    boolean skipped = false;

                    if (titleBytesLength > LEN_title) {
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.word_restriction) + "(" +
                                        getResources().getString(R.string.cloud_edit_shared_access) + ")!\n" +
                                        getResources().getString(R.string.hint_title_notes) + ":\n" +
                                        getResources().getString(R.string.word_maximum_length) + " = " + String.valueOf(LEN_title) + " " +
                                        getResources().getString(R.string.word_bytes) + "\n" +
                                        getResources().getString(R.string.word_current_length) + " = " + String.valueOf(titleBytesLength) + " " +
                                        getResources().getString(R.string.word_bytes) + "\n" +
                                        note.getTitle().substring(0, Math.min(250, note.getTitle().length())),
                                Toast.LENGTH_LONG).show();
                        skipped = true;
                    }

                    if (valueBytesLength > LEN_value) {
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.word_restriction) + "!\n" +
                                        getResources().getString(R.string.hint_text_notes) + ":\n" +
                                        getResources().getString(R.string.word_maximum_length) + " = " + String.valueOf(LEN_value) + " " +
                                        getResources().getString(R.string.word_bytes) + "\n" +
                                        getResources().getString(R.string.word_current_length) + " = " + String.valueOf(valueBytesLength) + " " +
                                        getResources().getString(R.string.word_bytes) + "\n" +
                                        note.getValue().substring(0, Math.min(250, note.getValue().length())),
                                Toast.LENGTH_LONG).show();
                        skipped = true;
                    }

                    if (!skipped) {
                        CloudNote cloudNote = new CloudNote(note.getId());
                        cloudNote.setStatus(note.getStatus());
                        if (note.getStatus() == 2) {
                            cloudNote.setOwnerId(note.getOwnerId());
                            cloudNote.setTitle(note.getTitle());
                            cloudNote.setValue(note.getValue());
                            cloudNote.setShared(note.isShared());
                            cloudNote.setSyncTimeText(DateUtils.formatSyncTime(note.getSyncTime()));
                            long timestamp = note.getDate();
                            if (timestamp > 0L)
                                timestamp /= 1000L;
                            cloudNote.setTimestamp(timestamp);
                        }
                        list.add(cloudNote);
                    }
                }

                collectNotesForSync(list, note);
            }
        }
    }

    /**
     * Applies a finished import. It is called directly for local files or from
     * OpenDriveFileTask.onPostExecute, with importType "importBranch" or "importBase". Whatever
     * the outcome, it ends by clearing the file password, importFileName and importFileId.
     */
    private void handleImportResult(MyNote tmpNote, NoteStorage.Result importResult, String importType) {
        switch (importResult) {
            case OK:

                // Branch import merges tmpNote into the open folder, so the current tree is
                // changed and a checkpoint is needed.
                if (importType.equals("importBranch")) {

                    String id = null;
                    if (NoteSelection.selectedNote != null)
                        id = NoteSelection.selectedNote.getId();

                    String pid = null;
                    if (NoteSelection.parentNote != null)
                        pid = NoteSelection.parentNote.getId();

                    // Checkpoint to roll back to if saving fails
                    MyNote oldRootNote = MyNote.createCheckpoint(MainApplication.getRootNote(), null);

                    // ReminderService gets mode 1 before the tree changes. After the save it gets
                    // mode 3 on success or mode 6 on failure, the same sequence copy and delete
                    // use.
                    Intent odwIntent = new Intent(this, ReminderService.class);
                    odwIntent.putExtra(AppUtils.EXTRA_MODE, 1);
                    startService(odwIntent);

                    // attachCopy takes its copy mode from importBranchType, as set by the
                    // branch-import screen.
                    MyNote node = MyNote.attachCopy(tmpNote, NoteSelection.parentNote, importBranchType);

                    // After a successful save the new node is selected and its parent is shown, or
                    // the root's default parent if the node has no parent; statistic mode 0 then
                    // reports the imported, updated and skipped counts.
                    if (NoteStorage.getInstance().save(MainApplication.getRootNote())) {
                        MyNote.discard(oldRootNote);

                        Intent odwIntent2 = new Intent(this, ReminderService.class);
                        odwIntent2.putExtra(AppUtils.EXTRA_MODE, 3);
                        startService(odwIntent2);

                        NoteSelection.selectedNote = node;
                        refreshNote(node.getParent() != null ? node.getParent() : MainApplication.getRootNote().getDefaultParent());

                        StatisticDialogFragment.newInstance(0)
                            .show(getFragmentManager(), "statisticAlertDialog");
                    }
                    else {
                        Intent odwIntent2 = new Intent(this, ReminderService.class);
                        odwIntent2.putExtra(AppUtils.EXTRA_MODE, 6);
                        startService(odwIntent2);

                        // The old parentNote and selectedNote objects belong to the discarded
                        // tree, so they are looked up again by id in the restored checkpoint; a
                        // parent that is missing falls back to the default parent.
                        MainApplication.setRootNote(oldRootNote);

                        if (pid != null) {
                            NoteSelection.parentNote = MyNote.findById(MainApplication.getRootNote(), pid);
                            if (NoteSelection.parentNote == null) NoteSelection.parentNote = MainApplication.getRootNote().getDefaultParent();
                        }

                        if (id != null) {
                            NoteSelection.selectedNote = MyNote.findById(MainApplication.getRootNote(), id);
                        }

                        refreshNote(NoteSelection.parentNote);
                        refreshList();

                        Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                    }

                    // The parsed tree is dropped on both paths. Only temporary copies, whose names
                    // contain ".tmp" as handleIntent creates them, are deleted from disk.
                    MyNote.discard(tmpNote);
                    if (importFileName.toLowerCase(Locale.getDefault()).contains(".tmp"))
                        NoteStorage.getInstance().deleteFile(importFileName);
                    break;
                }

                // Base import replaces the whole tree. The current root is not touched unless the
                // save succeeds, so no checkpoint is taken and a failed save only shows a toast.
                if (importType.equals("importBase")) {

                    // Set before saving; onResume sets it back to false once the main screen
                    // resumes with a tree.
                    NoteStorage.isImporting = true;

                    if (NoteStorage.getInstance().save(tmpNote)) {
                        MainApplication.setRootNote(tmpNote);

                        Intent odwIntent = new Intent(this, ReminderService.class);
                        odwIntent.putExtra(AppUtils.EXTRA_MODE, 4);
                        startService(odwIntent);

                        // After the new root is installed, its default parent is committed between
                        // ReminderService modes 4 and 3. The selection is then cleared, the root
                        // is shown and statistic mode 1 reports the imported count.
                        MyNote.commit(MainApplication.getRootNote().getDefaultParent());

                        Intent odwIntent2 = new Intent(this, ReminderService.class);
                        odwIntent2.putExtra(AppUtils.EXTRA_MODE, 3);
                        startService(odwIntent2);

                        NoteSelection.selectedNote = null;

                        refreshNote(MainApplication.getRootNote());

                        StatisticDialogFragment.newInstance(1)
                            .show(getFragmentManager(), "statisticAlertDialog");
                        break;
                    }

                    Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                }

                break;

            case WRONG_PASSWORD:
                Toast.makeText(this, R.string.toast_text_wrong_password, Toast.LENGTH_SHORT).show();
                break;

            case DATABASE_CORRUPTED:
                Toast.makeText(this, R.string.toast_text_database_corrupted, Toast.LENGTH_SHORT).show();
                break;

            case FILE_NOT_FOUND:
                Toast.makeText(this, R.string.toast_text_file_not_found, Toast.LENGTH_SHORT).show();
                break;

            case DECRYPT_ERROR:
                Toast.makeText(this, R.string.toast_text_database_decrypt_error, Toast.LENGTH_SHORT).show();
                break;

            case DATABASE_VERSION_NEWER:

                // Branch imports use dialog id 4 and base imports id 2. onDialogResult acts only
                // on id 1, so for these ids the dialog changes nothing here.
                ActionDialogFactory dialog;
                if (importType.equals("importBranch"))
                    dialog = ActionDialogFactory.create(4, R.drawable.ic_warning, R.string.dialog_install_new_version, 0, 0, 0, R.string.word_cancel);
                else
                    dialog = ActionDialogFactory.create(2, R.drawable.ic_warning, R.string.dialog_install_new_version, 0, 0, 0, R.string.word_cancel);

                dialog.show(getFragmentManager(), "dialogImportBranchNewBase");

                break;

            case INTERNAL_MEMORY_VISIBLE_IS_NOT_AVAILABLE:
                Toast.makeText(this, "2131493214: " + Environment.getExternalStorageState(), Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(this, R.string.toast_text_database_corrupted, Toast.LENGTH_SHORT).show();
                break;
        }

        // Runs after every case, including errors, so a failed import never leaves a file name,
        // Drive id or file password behind for the next one.
        AppUtils.enteredFilePassword = null;
        importFileName = null;
        importFileId = null;
    }

    /**
     * Swaps the action bar's custom view between the search toolbar and the view that was showing
     * before. It does nothing without a support action bar or when the mode already matches, and
     * search mode starts only if the toolbar supplies a field.
     */
    private void setSearchMode(boolean on) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            if (on) {
                if (!searchMode) {

                    searchEditText = searchToolbar.getSearchEditText(3010);
                    if (searchEditText != null) {

                        searchEditText.addTextChangedListener(new TextWatcher() {

                            @Override public void afterTextChanged(Editable s) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                                refreshNote(NoteSelection.parentNote);
                                refreshList();
                            }
                        });

                        // Saves the main or selection toolbar so that leaving search returns to
                        // it; if nothing was saved, mainToolbar is used instead.
                        savedCustomView = (ActionToolbar) supportActionBar.getCustomView();
                        supportActionBar.setCustomView(searchToolbar);
                        setFullWidthLayout(searchToolbar);

                        searchMode = true;
                        AppUtils.setViewShown(searchEditText, true);
                    }
                }
            }
            else if (searchMode) {

                // Clearing the text fires the watcher, so the list is repopulated without the
                // filter before the toolbar is swapped back.
                searchEditText.setText("");
                AppUtils.setViewShown(searchEditText, false);

                if (savedCustomView != null) {
                    supportActionBar.setCustomView(savedCustomView);
                    setFullWidthLayout(savedCustomView);
                }
                else {
                    supportActionBar.setCustomView(mainToolbar);
                    setFullWidthLayout(mainToolbar);
                }

                searchMode = false;
            }
        }
    }

    /**
     * Leaves search mode and, if a note is selected, opens it in the editor. The intent carries
     * only the mode and an optional properties flag, so it does not pass the note itself.
     */
    private void openEditNote(boolean properties) {

        if (searchMode)
            setSearchMode(false);

        if (NoteSelection.selectedNote == null)
            return;

        // Cleared before every editor launch here, so the editor is started without that flag set.
        EditActivity.fromSavedState = false;
        Intent intent = new Intent(MainActivity.instance, EditActivity.class);
        intent.putExtra(AppUtils.EXTRA_MODE, AppUtils.MODE_EDIT);

        if (properties)
            intent.putExtra("properties", "1");

        startActivityForResult(intent, requestEditNote);
    }

    /**
     * Swaps the custom view between selectionToolbar and mainToolbar. Leaving selection mode also
     * blanks the counter item 2010 and drops every selected id, notifying the adapter only if
     * there were any.
     */
    private void setSelectionMode(boolean on) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            if (on) {
                if (!selectionMode) {
                    selectionMode = true;
                    supportActionBar.setCustomView(selectionToolbar);
                    setFullWidthLayout(selectionToolbar);
                }
            }
            else if (selectionMode) {
                selectionMode = false;
                supportActionBar.setCustomView(mainToolbar);
                setFullWidthLayout(mainToolbar);
                selectionToolbar.setItemText(2010, "");
                if (NoteSelection.selectedNotes.size() > 0) {
                    NoteSelection.selectedNotes.clear();
                    noteAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Prefix test on the purchase's package name; both billing listeners ignore purchases that
     * fail it.
     */
    private boolean isOwnPackageNote(Purchase purchase) {
        return purchase.getPackageName().startsWith(AppUtils.readText(""));
    }

    /**
     * Cancelable, so the user can dismiss it before the network call answers; hideProgress then
     * swallows the failed dismiss.
     */
    private void showProgress(String tmpText) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(tmpText);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);

        progressDialog.show();
    }

    /**
     * An empty text shows no toast. Any exception from dismiss is swallowed, including the
     * NullPointerException when no dialog was ever created.
     */
    private void hideProgress(String text) {

        if (!text.isEmpty())
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();

        try {
            progressDialog.dismiss();
        }
        catch (Exception e) {
            // Empty
        }
    }

    /**
     * Request code 10001 matches the onActivityResult branch that gives the result to
     * billingClient, which reports through purchaseListener. Exceptions from starting the flow are
     * ignored.
     */
    private void purchaseItem(String itemId) {

        if (billingClient != null && billingClient.isSupported()) {
            try {
                billingClient.launchPurchaseFlow(this, itemId, 10001, purchaseListener, "");
            }
            catch (Exception ignored) {
            }
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.ads_subs_not_supported, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the top-level selected notes next to or into selectedNote. actionMode 0 inserts
     * before it; 1 inserts inside it, first when the sort order is "TOP" and last otherwise; 2
     * inserts after it. Each copy is committed. A successful save clears the selection and
     * discards the checkpoint; a failed one discards the copies and restores the checkpoint.
     */
    private void copyNotes(int actionMode) {

        String selId = null;
        if (NoteSelection.selectedNote != null)
            selId = NoteSelection.selectedNote.getId();

        String pselId = null;
        if (NoteSelection.parentNote != null)
            pselId = NoteSelection.parentNote.getId();

        // Checkpoint
        MyNote rootBackup = MyNote.createCheckpoint(MainApplication.getRootNote(), null);

        Intent odwIntent = new Intent(this, ReminderService.class);
        odwIntent.putExtra(AppUtils.EXTRA_MODE, 1);
        startService(odwIntent);

        // getSelectedNotes drops notes whose parent is also selected, since copying the parent
        // already brings them along.
        ArrayList<MyNote> selected = getSelectedNotes();
        ArrayList<MyNote> toCopy = new ArrayList<>();

        for (MyNote note : selected) {
            toCopy.add(note.copyForList());
        }

        // The sort order is read only for mode 1, the only mode that places notes by it.
        String en_order_by = actionMode == 1 ? settings.getSortOrder() : "";

        for (MyNote note : toCopy) {

            switch (actionMode) {

                case 0:
                    NoteSelection.selectedNote.getParent().insertBefore(note, NoteSelection.selectedNote);
                    break;

                case 1:
                    if (en_order_by.equals("TOP"))
                        NoteSelection.selectedNote.addChildFirst(note);
                    else
                        NoteSelection.selectedNote.addChildLast(note);
                    break;

                case 2:
                    NoteSelection.selectedNote.getParent().insertAfter(note, NoteSelection.selectedNote);
                    break;

                default:
                    break;
            }

            MyNote.commit(note);
        }

        if (NoteStorage.getInstance().save(MainApplication.getRootNote())) {
            NoteSelection.selectedNotes.clear();
            setSelectionMode(false);
            MyNote.discard(rootBackup);

            Intent odwIntent2 = new Intent(this, ReminderService.class);
            odwIntent2.putExtra(AppUtils.EXTRA_MODE, 3);
            startService(odwIntent2);
        }
        else {
            // The copies point into the tree that is about to be replaced, so they are discarded
            // before the checkpoint goes back.
            for (MyNote note : toCopy)
                MyNote.discard(note);

            Intent odwIntent2 = new Intent(this, ReminderService.class);
            odwIntent2.putExtra(AppUtils.EXTRA_MODE, 6);
            startService(odwIntent2);

            MainApplication.setRootNote(rootBackup);

            if (pselId != null) {
                NoteSelection.parentNote = MyNote.findById(MainApplication.getRootNote(), pselId);
                if (NoteSelection.parentNote == null) NoteSelection.parentNote = MainApplication.getRootNote().getDefaultParent();
            }

            if (selId != null) {
                NoteSelection.selectedNote = MyNote.findById(MainApplication.getRootNote(), selId);
            }

            Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
        }

        // Runs on both paths, so after a failure the restored tree is what the list shows.
        refreshNote(NoteSelection.parentNote);
        refreshList();
    }

    /**
     * Moves the selected notes themselves, using the same three modes as copyNotes. Unlike
     * copying, it sends nothing to ReminderService and commits nothing. moveSelected has already
     * rejected moving a note into itself or a descendant.
     */
    private void moveNotes(int actionMode) {

        String selId = null;
        if (NoteSelection.selectedNote != null)
            selId = NoteSelection.selectedNote.getId();

        String pselId = null;
        if (NoteSelection.parentNote != null)
            pselId = NoteSelection.parentNote.getId();

        // Checkpoint
        MyNote rootBackup = MyNote.createCheckpoint(MainApplication.getRootNote(), null);

        ArrayList<MyNote> selected = getSelectedNotes();

        String en_order_by = actionMode == 1 ? settings.getSortOrder() : "";

        for (MyNote note : selected) {

            switch (actionMode) {

                case 0:
                    NoteSelection.selectedNote.getParent().insertBefore(note, NoteSelection.selectedNote);
                    continue;

                case 1:
                    if (en_order_by.equals("TOP")) {
                        NoteSelection.selectedNote.addChildFirst(note);
                        continue;
                    }
                    NoteSelection.selectedNote.addChildLast(note);
                    continue;

                case 2:
                    NoteSelection.selectedNote.getParent().insertAfter(note, NoteSelection.selectedNote);
                    continue;

                default:
                    continue;
            }
        }

        // A successful save clears the selection and drops the checkpoint. On failure, the
        // checkpoint restores the old positions and the selection is found again by id.
        if (NoteStorage.getInstance().save(MainApplication.getRootNote())) {
            NoteSelection.selectedNotes.clear();
            setSelectionMode(false);
            MyNote.discard(rootBackup);
        }
        else {
            MainApplication.setRootNote(rootBackup);

            if (pselId != null) {
                NoteSelection.parentNote = MyNote.findById(MainApplication.getRootNote(), pselId);
                if (NoteSelection.parentNote == null) NoteSelection.parentNote = MainApplication.getRootNote().getDefaultParent();
            }

            if (selId != null) {
                NoteSelection.selectedNote = MyNote.findById(MainApplication.getRootNote(), selId);
            }

            Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
        }

        refreshNote(NoteSelection.parentNote);
        refreshList();
    }

    /**
     * Turns an incoming intent into pending work. VIEW and SEND imports are handled or stored
     * here; a reminder id is stored for onResume; NOTIFICATION_ERRORS equal to 90001 opens the
     * settings screen.
     */
    private void handleIntent(Intent intent) {

        closeAppOnExit = false;

        // Intents relaunched from the recent-apps list carry FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY,
        // so skipping them keeps an old view or share from being applied again.
        if (intent == null ||
            ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0))
            return;

        String action = intent.getAction();
        String type = intent.getType();
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        String installerPackage = intent.getStringExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME);
        Uri streamUri = null;
        if (intent.getExtras() != null)
            streamUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);

        String reminderId = intent.getStringExtra("mytreenotes_reminder_id");
        int notificationErrors = intent.getIntExtra("NOTIFICATION_ERRORS", 0);

        Uri dataUri = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && type != null) {

            // A pending edit command in "editUUID" blocks imports until onResume has handled it
            // through handleEditUuidIntent.
            if (getSharedPreferences("editUUID", Context.MODE_PRIVATE).contains("keyCMD")) {
                Toast.makeText(instance, R.string.toast_text_import_error_on_new_intent, Toast.LENGTH_LONG).show();
                return;
            }

            // importPath is never left null here, so the endsWith test below cannot throw.
            if (dataUri != null) {
                importPath = dataUri.getPath();
                if (importPath == null)
                    importPath = "";
            } else {
                importPath = "";
            }

            // A plain-text view opens the new-note editor with the URI's last path segment as the
            // title and the file name of its path as the value; no import dialog is shown.
            if (type.equals("text/plain")) {
                if (dataUri != null && dataUri.getLastPathSegment() != null)
                    openEditWithImport(dataUri.getLastPathSegment(), AppUtils.getFileName(importPath));
                return;
            }

            // Only paths ending in ".mtnt" are treated as branch imports; other types fall through
            // with no action.
            if (importPath.endsWith(".mtnt")) {

                importFileName = null;

                if (dataUri != null) {

                    String scheme = dataUri.getScheme();

                    // Content URIs cannot be read as paths, so the stream is copied into a new
                    // ".tmp" file in the app's temp directory, 1024 bytes at a time, and that copy
                    // becomes importFileName.
                    if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

                        ContentResolver cr = getContentResolver();

                        File tmp = new File(FileUtils.getTempDirectory());
                        try {
                            File tmpFile = File.createTempFile("temporary", ".tmp", tmp);
                            importFileName = tmpFile.getPath();

                            FileOutputStream output = new FileOutputStream(tmpFile);
                            InputStream is = cr.openInputStream(dataUri);

                            if (is != null) {

                                int bytesRead;
                                byte[] buffer = new byte[1024];
                                while ((bytesRead = is.read(buffer)) > 0) {
                                    output.write(buffer, 0, bytesRead);
                                }

                                is.close();
                                output.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // File URIs are copied through NoteStorage.copyToTemp, which supplies
                    // importFileName.
                    if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                        importPath = dataUri.getPath();
                        importFileName = NoteStorage.getInstance().copyToTemp(importPath);
                    }
                }

                // The user confirms the import first. Yes asks for the branch password when
                // NoteStorage.fileExists reports the file, and otherwise imports at once; Cancel
                // deletes the temporary copy.
                if (importFileName != null) {

                    String dialogMessage = getResources().getString(R.string.branch_import_message) + "\n\n" + importPath;

                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.instance);
                    dialog.setTitle(R.string.action_Import_Branch);
                    dialog.setMessage(dialogMessage);
                    dialog.setIcon(R.drawable.ic_warning);
                    dialog.setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (NoteStorage.getInstance().fileExists(importFileName))
                                requestPassword(passwordVariantImportBranch, R.string.action_Import_Branch);
                            else
                                importBranch();
                        }
                    });
                    dialog.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NoteStorage.getInstance().deleteFile(importFileName);
                        }
                    });
                    dialog.create().show();
                }
            }
        } else if (Intent.ACTION_SEND.equals(action) && type != null) {

            // Same guard as for VIEW: no shared content is accepted while an edit command is
            // pending.
            if (getSharedPreferences("editUUID", Context.MODE_PRIVATE).contains("keyCMD")) {
                Toast.makeText(instance, R.string.toast_text_import_error_on_new_intent, Toast.LENGTH_LONG).show();
                return;
            }

            if (type.equals("text/plain")) {
                if (text != null) {

                    if (text.length() > 0) {

                        // Shared text is only stored under "newintent". onResume opens the
                        // new-note editor from it, and keyCloseApp decides whether the app closes
                        // when that editor returns.
                        SharedPreferences.Editor prefs = getSharedPreferences(
                                "newintent", Context.MODE_PRIVATE).edit();
                        prefs.putString("keyText", text);

                        // keyCloseApp is false only when the installer extra equals this app's own
                        // package id; any other value or a missing extra stores true.
                        if (installerPackage != null && installerPackage.equals("ru.mitabex.mytreenotes")) {
                            prefs.putBoolean("keyCloseApp", false);
                        } else {
                            prefs.putBoolean("keyCloseApp", true);
                        }

                        prefs.apply();
                    }
                } else if (streamUri != null && streamUri.getLastPathSegment() != null) {
                    openEditWithImport(streamUri.getLastPathSegment(), AppUtils.getFileName(streamUri.getPath()));
                }
            }
        } else if (reminderId != null) {

            // Stored for handleReminderIntent, which onResume calls; an empty id stores nothing.
            if (reminderId.length() > 0) {

                SharedPreferences.Editor prefs = getSharedPreferences(
                        "reminder_newintent", Context.MODE_PRIVATE).edit();
                prefs.putString("keyReminderId", reminderId);
                prefs.apply();
            }
        } else if (notificationErrors > 0 && notificationErrors == 90001) {
            startActivityForResult(new Intent(getBaseContext(), FragmentPreferences.class), requestSettings);
        }
    }

    /**
     * Adds the note to the multi-selection, updates counter 2010 and shows the selection toolbar.
     */
    private void selectNote(MyNote note)
    {
        NoteSelection.select(note);
        selectionToolbar.setItemText(2010, Integer.toString(NoteSelection.selectedNotes.size()));
        setSelectionMode(true);
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * When the last note is deselected, selection mode ends; otherwise the counter is updated.
     */
    private void deselectNote(MyNote note)
    {
        NoteSelection.deselect(note);

        if (NoteSelection.selectedNotes.size() == 0)
            setSelectionMode(false);
        else
        {
            selectionToolbar.setItemText(2010, Integer.toString(NoteSelection.selectedNotes.size()));
            setSelectionMode(true);
        }

        noteAdapter.notifyDataSetChanged();
    }

    /**
     * With a multi-selection the message gives the number of notes; otherwise it names the single
     * selected note. Confirming calls deleteSelectedNotes, and nothing happens when neither kind
     * of selection exists.
     */
    private void confirmDelete()
    {
        if (NoteSelection.selectedNote != null || !NoteSelection.selectedNotes.isEmpty()) {

            DeleteNoteDialogFragment.newInstance(
                !NoteSelection.selectedNotes.isEmpty() ?
                    String.format(
                        getResources().getString(R.string.dialog_deleting_selected_notes_message),
                        NoteSelection.selectedNotes.size()) :
                    String.format(
                        getResources().getString(R.string.dialog_deleting_notes_message),
                        NoteSelection.selectedNote.getDisplayName())
                ).show(getFragmentManager(), "deleteNote");
        }
    }

    /**
     * -1 is MATCH_PARENT for width and height. It is called after each setCustomView so that the
     * toolbar fills the action bar.
     */
    private void setFullWidthLayout(ActionToolbar toolbar)
    {
        toolbar.setLayoutParams(new Toolbar.LayoutParams(-1, -1));
    }

    /**
     * Adds every child of the open folder to the selection and updates counter 2010. It does not
     * switch toolbars itself; it is reached from the selection toolbar, which is already showing.
     */
    private void selectAllChildren() {

        if (NoteSelection.selectedNote != null && NoteSelection.parentNote != null) {
            if (NoteSelection.parentNote.getChildCount() != 0L) {
                for (MyNote note : NoteSelection.parentNote.getChildren()) {
                    NoteSelection.select(note);
                }

                selectionToolbar.setItemText(2010, Integer.toString(NoteSelection.selectedNotes.size()));
                noteAdapter.notifyDataSetChanged();
            }
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ShareActivity gets no extras, so starting it is limited to when a single or multi-selection
     * exists.
     */
    private void shareNotes() {

        if (NoteSelection.selectedNote != null || NoteSelection.selectedNotes.size() != 0) {
            startActivity(new Intent(getBaseContext(), ShareActivity.class));
        }
    }

    /**
     * Offers to export the selected note's branch through ExportPasswordDialog in export mode 1.
     */
    private void exportNote() {

        if (NoteSelection.selectedNote == null)
            return;

        SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.DATE_PATTERN, Locale.getDefault());

        // The title is the display name plus a stamp in AppUtils.DATE_PATTERN, and runs of
        // underscores shrink to one; for example "My__note_" becomes "My_note_".
        String fileTitle = (NoteSelection.selectedNote.getDisplayName()
            .replaceAll("", "_")
            .replaceAll("", "_") + "_" + sdf.format(Calendar.getInstance().getTime()))
            .replaceAll("_+", "_");

        ExportPasswordDialog dialog = new ExportPasswordDialog();
        dialog.setFileName(fileTitle);
        dialog.setExportMode(1);
        // The cloud target is offered only while the Drive client reports connected.
        dialog.setCloudAvailable(driveClient != null && driveClient.isConnected());
        dialog.show(getFragmentManager(), "exportpassword");
    }

    /**
     * ReminderViewActivity gets no extras, so it needs an open folder; a RESULT_OK in edit mode
     * comes back as a request to open the editor.
     */
    private void openReminder() {
        if (NoteSelection.parentNote != null) {
            startActivityForResult(new Intent(MainActivity.instance, ReminderViewActivity.class), requestReminder);
        }
    }

    /**
     * Saves the selection first so the next start can restore it. The exit dialog appears only
     * when it is enabled in settings, the app is not already exiting or finishing, and
     * closeAppOnExit is false; in every other case the app closes at once.
     */
    private void requestExit() {

        saveSelection();

        if (!AppUtils.isExiting && !isFinishing()) {
            if (settings.isExitDialogEnabled() && !closeAppOnExit) {
                ExitDialogFragment.newInstance().show(getFragmentManager(), "exitProgram");
            }
            else {
                closeApp();
            }
        }
        else {
            closeApp();
        }
    }

    /**
     * Reads the file into a new root. A Drive id goes through OpenDriveFileTask and a local file
     * through readFile; a result other than OK is logged, and every local result is then passed on
     * to handleImportResult.
     */
    private void importBase() {

        if (importFileId != null) {
            new OpenDriveFileTask().execute(importFileId, "importBase");
        }
        else {
            MyNote rootNode = new MyNote(null);
            NoteStorage.Result importResult = NoteStorage.getInstance().readFile(rootNode, importFileName);

            if (importResult != NoteStorage.Result.OK)
                Logger.error("Exception:" + importResult.toString());

            handleImportResult(rootNode, importResult, "importBase");
        }
    }

    /**
     * Same as importBase, except that a local file is read with readBackupFile. Drive files take
     * the same path as importBase.
     */
    private void importBaseEncrypted() {

        if (importFileId != null) {
            new OpenDriveFileTask().execute(importFileId, "importBase");
        }
        else {
            MyNote rootNode = new MyNote(null);
            NoteStorage.Result importResult = NoteStorage.getInstance().readBackupFile(rootNode, importFileName, true);

            if (importResult != NoteStorage.Result.OK)
                Logger.error("Exception:" + importResult.toString());

            handleImportResult(rootNode, importResult, "importBase");
        }
    }

    /**
     * Branch imports attach to the open folder, so they are refused with a toast when there is
     * none. The no-argument MyNote constructor is used here, as OpenDriveFileTask also does for
     * branches.
     */
    private void importBranch() {

        if (NoteSelection.parentNote == null) {
            Toast.makeText(this, R.string.toast_text_can_not_be_imported_not_currently_selected_branch, Toast.LENGTH_SHORT).show();
        }
        else if (importFileId != null) {
            new OpenDriveFileTask().execute(importFileId, "importBranch");
        }
        else {
            MyNote rootNode = new MyNote();
            NoteStorage.Result importResult = NoteStorage.getInstance().readFile(rootNode, importFileName);

            if (importResult != NoteStorage.Result.OK)
                Logger.error("Exception:" + importResult.toString());

            handleImportResult(rootNode, importResult, "importBranch");
        }
    }

    /**
     * Applies the ids that saveSelection stored under "lvselUUID". A stored parent is kept only if
     * it is the selected note's parent or the selected note itself; otherwise the selected note's
     * parent is used. If the selected note is missing or has no parent, the root's first child is
     * selected. The stored ids are cleared afterwards, so each save is restored at most once.
     */
    private void restoreSelection() {
        if (MainApplication.getRootNote() == null)
            return;

        SharedPreferences prefs = getSharedPreferences("lvselUUID", Context.MODE_PRIVATE);

        String selectedUUID = prefs.getString("keySel", "ROOT");
        String parentUUID = prefs.getString("keyPar", "ROOT");

        // The "ROOT" defaults above are never used, because this check requires both keys to be
        // present.
        if (prefs.contains("keySel") && prefs.contains("keyPar")) {
            MyNote selectedNote = MyNote.findById(MainApplication.getRootNote(), selectedUUID);
            MyNote parentNote = MyNote.findById(MainApplication.getRootNote(), parentUUID);

            NoteSelection.selectedNote = null;
            NoteSelection.parentNote = null;

            if (selectedNote != null && selectedNote.getParent() != null) {

                NoteSelection.selectedNote = selectedNote;

                if (parentNote != null) {
                    // Example: a selected note N under P with stored parent P keeps P; with a
                    // stored parent Q elsewhere, the parent becomes P.
                    if (!selectedNote.getParent().equals(parentNote) && !selectedNote.equals(parentNote)) {
                        NoteSelection.parentNote = NoteSelection.selectedNote.getParent();
                    }
                    else {
                        NoteSelection.parentNote = parentNote;
                    }
                }
                else {
                    NoteSelection.parentNote = NoteSelection.selectedNote.getParent();
                }
            }
            else if (MainApplication.getRootNote().getChildCount() > 0L) {
                // Also reached when the stored ids no longer exist in the tree; with an empty root
                // both stay null.
                NoteSelection.selectedNote = MainApplication.getRootNote().getChildren().get(0);
                NoteSelection.parentNote = NoteSelection.selectedNote.getParent();
            }
        }
        else {
            NoteSelection.selectedNote = null;
            NoteSelection.parentNote = null;

            if (MainApplication.getRootNote().getChildCount() > 0L) {
                NoteSelection.selectedNote = MainApplication.getRootNote().getChildren().get(0);
                NoteSelection.parentNote = NoteSelection.selectedNote.getParent();
            }
        }

        prefs.edit().clear().apply();
    }

    /**
     * Writes nothing unless a tree, a selected note and a parent all exist, so restoreSelection's
     * first-child fallback applies after a save was skipped.
     */
    private void saveSelection() {

        if (MainApplication.getRootNote() != null &&
            NoteSelection.selectedNote != null &&
            NoteSelection.parentNote != null) {

            SharedPreferences.Editor prefs = getSharedPreferences("lvselUUID", Context.MODE_PRIVATE).edit();
            prefs.putString("keySel", NoteSelection.selectedNote.getId());
            prefs.putString("keyPar", NoteSelection.parentNote.getId());
            prefs.apply();
        }
    }

    // Selected notes without the ones whose parent is selected too
    private ArrayList<MyNote> getSelectedNotes() {

        // Ids that no longer match any note are dropped here without notice.
        ArrayList<MyNote> tmpNotes = new ArrayList<>();
        for (String id : NoteSelection.selectedNotes) {
            MyNote foundNote = MyNote.findById(MainApplication.getRootNote(), id);
            if (foundNote != null)
                tmpNotes.add(foundNote);
        }

        ArrayList<MyNote> selectedNotes = new ArrayList<>();

        // Only the direct parent is checked. Selecting A, A/B and C gives [A, C]; selecting A and
        // A/B/C without A/B keeps both, because C's parent B is not selected.
        for (MyNote note : tmpNotes) {
            if (!tmpNotes.contains(note.getParent()))
                selectedNotes.add(note);
        }

        return selectedNotes;
    }

    /**
     * Clears the session and file passwords and drops the tree before finishing, so no notes stay
     * in memory. isExiting makes onActivityResult return early.
     */
    private void closeApp() {

        MainApplication.setSessionPassword(null);
        AppUtils.enteredPassword = null;
        AppUtils.enteredFilePassword = null;

        MainApplication.setRootNote(null);

        instance.visibleNotes.clear();
        instance.noteAdapter.notifyDataSetChanged();

        AppUtils.isExiting = true;

        finish();
    }

    /**
     * Deletes the single selected note or the multi-selection, then selects the nearest note that
     * is still there. A successful save clears the multi-selection; on failure the checkpoint is
     * restored.
     */
    private void deleteSelectedNotes() {

        // Holds the selected note's id followed by every ancestor's id up to the root; after
        // deletion these are searched in order for the new selection.
        ArrayList<String> refreshNotes = new ArrayList<>();

        if (NoteSelection.selectedNote != null) {
            refreshNotes.add(NoteSelection.selectedNote.getId());
            for (MyNote findNote = NoteSelection.selectedNote.getParent(); findNote != null; findNote = findNote.getParent()) {
                refreshNotes.add(findNote.getId());
            }
        }

        String selId = null;
        if (NoteSelection.selectedNote != null)
            selId = NoteSelection.selectedNote.getId();

        String pselId = null;
        if (NoteSelection.parentNote != null)
            pselId = NoteSelection.parentNote.getId();

        // Checkpoint
        MyNote rootBackup = MyNote.createCheckpoint(MainApplication.getRootNote(), null);

        // A single note is pushed into selectedNotes for a moment, so getSelectedNotes handles
        // both cases the same way; if the save fails it is taken out again.
        boolean singleNote = NoteSelection.selectedNotes.isEmpty();
        if (singleNote) {
            NoteSelection.selectedNotes.add(NoteSelection.selectedNote.getId());
        }

        ArrayList<MyNote> selectedNotes = getSelectedNotes();

        Intent odwIntent = new Intent(this, ReminderService.class);
        odwIntent.putExtra(AppUtils.EXTRA_MODE, 1);
        startService(odwIntent);

        // Each note is marked deleted and then discarded, between ReminderService modes 1 and 3
        // (or 6 on failure).
        for (MyNote note : selectedNotes) {
            MyNote.markDeleted(note);
            MyNote.discard(note);
        }

        if (NoteStorage.getInstance().save(MainApplication.getRootNote())) {
            NoteSelection.selectedNotes.clear();
            setSelectionMode(false);

            Intent odwIntent2 = new Intent(this, ReminderService.class);
            odwIntent2.putExtra(AppUtils.EXTRA_MODE, 3);
            startService(odwIntent2);

            if (refreshNotes.size() > 0) {

                // Select the nearest note that is still there
                NoteSelection.parentNote = null;
                NoteSelection.selectedNote = null;

                // Example: deleting N under P, where P still has children [X, Y], makes X selected
                // with P as parent. If P is now empty, P becomes selected and P's parent the
                // parent, unless folder mode is on and P is a folder, in which case P stays the
                // parent.
                for (int l = 0; l < refreshNotes.size(); l++) {

                    String nId = refreshNotes.get(l);

                    NoteSelection.parentNote = MyNote.findById(MainApplication.getRootNote(), nId);
                    if (NoteSelection.parentNote != null) {

                        ArrayList<MyNote> list;
                        // Index 0 is the selected note itself. If it survived, as it can when it
                        // was not in the multi-selection, it stays selected rather than its first
                        // child being picked.
                        if (l != 0)
                            list = NoteSelection.parentNote.getChildren();
                        else
                            list = new ArrayList<>();

                        if (l != 0 && list.size() > 0) {
                            NoteSelection.selectedNote = list.get(0);
                        }
                        else {
                            NoteSelection.selectedNote = NoteSelection.parentNote;
                            if (!settings.isFolderMode() || !NoteSelection.selectedNote.isFolder())
                                NoteSelection.parentNote = NoteSelection.selectedNote.getParent();

                            // A top-level note has no parent, so it becomes its own parent rather
                            // than leaving parentNote null.
                            if (NoteSelection.parentNote == null) NoteSelection.parentNote = NoteSelection.selectedNote;
                        }
                    }

                    if (NoteSelection.parentNote != null) break;
                }
            }

            MyNote.discard(rootBackup);
        }
        else {
            if (singleNote)
                NoteSelection.selectedNotes.clear();

            Intent odwIntent2 = new Intent(this, ReminderService.class);
            odwIntent2.putExtra(AppUtils.EXTRA_MODE, 6);
            startService(odwIntent2);

            MainApplication.setRootNote(rootBackup);

            if (pselId != null) {
                NoteSelection.parentNote = MyNote.findById(MainApplication.getRootNote(), pselId);
                if (NoteSelection.parentNote == null) NoteSelection.parentNote = MainApplication.getRootNote().getDefaultParent();
            }

            if (selId != null) {
                NoteSelection.selectedNote = MyNote.findById(MainApplication.getRootNote(), selId);
            }

            Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
        }

        // Only refreshNote runs here, not refreshList, so the list is not scrolled to the new
        // selection.
        refreshNote(NoteSelection.parentNote);
    }

    /**
     * Called when the copy dialog is cancelled; it repaints the open folder without changing the
     * tree.
     */
    private void refreshCurrentNote() {
        refreshNote(NoteSelection.parentNote);
    }

    /**
     * Not cancelable; the only way out is its single button.
     */
    private void showLicenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(AppUtils.readText(""))
            .setMessage(AppUtils.readText(""))
            .setCancelable(false)
            .setPositiveButton(AppUtils.readText(""), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

        builder.create().show();
    }

    private void showPurchaseThanks() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.ads_after_buy_dialog_title)
            .setMessage(R.string.ads_after_buy_dialog_message)
            .setCancelable(false)
            .setNegativeButton(R.string.word_close, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

        builder.create().show();
    }

    /**
     * Same as refreshCurrentNote, used by the move dialog.
     */
    private void refreshCurrentNoteOnCancel() {
        refreshNote(NoteSelection.parentNote);
    }

    // Sets up in-app billing and checks the purchases once it is ready
    private void initGoogleDrive() {

        try {
            // Billing is tried only when Play services report SUCCESS; any exception during setup
            // also leaves billingClient null.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                billingClient = null;
            }
            else {
                billingClient = new BillingHelper(this, AppUtils.readText(""));

                if (billingClient != null) {

                    billingClient.enableDebugLogging(false);

                    // Setup finishes asynchronously. Only a successful setup, with the helper not
                    // yet disposed, queries the inventory, and the answer goes to
                    // inventoryListener.
                    billingClient.startSetup(new BillingHelper.OnSetupFinishedListener() {

                        @Override
                        public void onSetupFinished(BillingResult result) {

                            if (result.isSuccess() && billingClient != null) {
                                billingClient.queryInventory(inventoryListener);
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            billingClient = null;
        }
    }

    /**
     * Sends the shared notes found by collectNotesForSync to the cloud API and merges the notes it
     * returns into the local tree by id. The Retrofit callbacks run on the main thread, so they
     * update views and the tree directly.
     */
    private void syncSharedNotes()
    {
        if (MainApplication.getRootNote() == null)
            return;

        CloudSharedNotes sharedNotes = new CloudSharedNotes();
        collectNotesForSync(sharedNotes.getNotes(), null);

        // When no note qualifies, no request is made and only a toast is shown.
        if (sharedNotes.getNotes().size() == 0) {
            Toast.makeText(this, R.string.cloud_empty_shared_notes, Toast.LENGTH_LONG).show();
            return;
        }

        showProgress(getResources().getString(R.string.cloud_sync_shared_notes) + ": " + sharedNotes.getNotes().size());

        CloudApiFactory.getInstance(getApplicationContext())
            .createApi()
            .syncSharedNotes(sharedNotes)
            .enqueue(new Callback<CloudSharedNotes>() {

                @Override
                public void onResponse(Call<CloudSharedNotes> call, Response<CloudSharedNotes> response) {

                    CloudSharedNotes sharedNotes = response.body();

                    // Retrofit gives a null body for non-success HTTP codes, so those responses
                    // end in the "not found" toast, as do empty lists and positive error codes.
                    if (sharedNotes != null && sharedNotes.getNotes().size() != 0 && sharedNotes.getErrorCode() <= 0) {

                        // statusCode 0 gives the maintenance message, any value other than 1 gives
                        // the update message, and only 1 merges data.
                        if (sharedNotes.getStatusCode() == 0) {
                            hideProgress(getResources().getString(R.string.info_cloud_maintenance));
                        }
                        else if (sharedNotes.getStatusCode() != 1) {
                            hideProgress(getResources().getString(R.string.info_cloud_app_update));
                        }
                        else {
                            int countSynced = 0;

                            for (CloudNote cloudNote : sharedNotes.getNotes()) {

                                // The text sync time is parsed into a timestamp before mergeCloud
                                // runs; a merge counts only when mergeCloud returns true.
                                cloudNote.setTimestamp(DateUtils.parseSyncTime(cloudNote.getSyncTimeText()));

                                MyNote note = MyNote.findById(MainApplication.getRootNote(), cloudNote.getId());
                                if (note != null && note.mergeCloud(cloudNote))
                                    countSynced++;
                            }

                            if (countSynced > 0)
                                hideProgress(getResources().getString(R.string.cloud_synchronized) + ": " + countSynced);
                            else
                                hideProgress(getResources().getString(R.string.cloud_already_have_all_data));

                            // Checkpoint
                            MyNote rootBackup = MyNote.createCheckpoint(MainApplication.getRootNote(), null);

                            // The checkpoint is taken after the merge, just before saving; on
                            // failure it is put back and a toast is shown.
                            if (NoteStorage.getInstance().save(MainApplication.getRootNote())) {
                                MyNote.discard(rootBackup);
                            }
                            else {
                                MainApplication.setRootNote(rootBackup);
                                Toast.makeText(getApplicationContext(), R.string.text_save_error, Toast.LENGTH_LONG).show();
                            }

                            noteAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        hideProgress(getResources().getString(R.string.toast_text_not_found));
                    }
                }

                @Override
                public void onFailure(Call<CloudSharedNotes> call, Throwable t) {
                    hideProgress(getResources().getString(R.string.cloud_sync_error));
                }
            });
    }

    /**
     * Sets viewType 1 with a TreeViewMode filled from selectedNote. A swipe left calls it. The
     * adapter is rebuilt because it is given the view type when it is created.
     */
    private void switchToFolderMode() {

        if (MainApplication.getRootNote() != null && NoteSelection.viewType != 1) {
            NoteSelection.viewType = 1;
            listMode = new TreeViewMode();
            listMode.populate(NoteSelection.selectedNote, visibleNotes);

            setupNoteAdapter();
            refreshList();
        }
    }

    /**
     * Sets viewType 0 with a FlatViewMode filled from parentNote. A swipe right calls it.
     */
    private void switchToTreeMode() {

        if (MainApplication.getRootNote() != null && NoteSelection.viewType != 0) {
            NoteSelection.viewType = 0;
            listMode = new FlatViewMode();
            listMode.populate(NoteSelection.parentNote, visibleNotes);

            setupNoteAdapter();
            refreshList();
        }
    }

    /**
     * Builds a new adapter over visibleNotes for the current view type and attaches it to the
     * list. It runs at startup and at each view switch.
     */
    private void setupNoteAdapter() {

        noteAdapter = new NoteListAdapter(this, visibleNotes, NoteSelection.viewType);

        if (valueTextView != null) {

            // Each bind writes the bound note's text into the value pane, using the font size from
            // settings and the row's text colour.
            noteAdapter.setOnBindListener(new NoteListAdapter.OnBindListener() {

                @Override
                public void onBind(MyNote note, int textColor) {
                    valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getFontSize());
                    valueTextView.setTextColor(textColor);
                    valueTextView.setText(note.getValue());
                }
            });
        }

        // A click on the row's selection control toggles the note's id in the multi-selection.
        noteAdapter.setOnNoteClickListener(new NoteListAdapter.OnNoteClickListener() {

            @Override
            public void onNoteClick(MyNote note) {

                if (NoteSelection.selectedNotes.contains(note.getId()))
                    deselectNote(note);
                else
                    selectNote(note);
            }
        });

        // A long click toggles the note's done flag and saves the whole tree. If the save fails,
        // both the note and the open folder are restored from the snapshots taken first, and the
        // snapshots are released either way.
        noteAdapter.setOnNoteLongClickListener(new NoteListAdapter.OnNoteLongClickListener() {

            @Override
            public void onNoteLongClick(MyNote note) {

                MyNote tmpSelected = MyNote.snapshot(NoteSelection.parentNote);
                MyNote tmpNote = MyNote.snapshot(note);

                note.setDone(!note.isDone());
                note.save();

                // For an editable folder of type 5 or 6, a handler is set on the folder before the
                // tree is saved.
                if (NoteSelection.parentNote.isEditable()) {
                    if (NoteSelection.parentNote.getNoteType() == 5) {
                        MyNote.setHandler(NoteSelection.parentNote, new DefaultNoteHandler());
                    } else if (NoteSelection.parentNote.getNoteType() == 6) {
                        MyNote.setHandler(NoteSelection.parentNote, new AlternateNoteHandler());
                    }
                }

                if (!NoteStorage.getInstance().save(MainApplication.getRootNote())) {

                    if (tmpNote != null)
                        MyNote.restoreFrom(note, tmpNote);

                    if (tmpSelected != null)
                        MyNote.restoreFrom(NoteSelection.parentNote, tmpSelected);

                    Toast.makeText(getBaseContext(), R.string.text_save_error, Toast.LENGTH_LONG).show();
                }

                if (tmpNote != null)
                    tmpNote.release();
                if (tmpSelected != null)
                    tmpSelected.release();

                noteAdapter.notifyDataSetChanged();
            }
        });

        noteListView.setAdapter(noteAdapter);
    }

    /**
     * Sets the lock settings from whether a database exists. Without one, lock and password are
     * off and the delay is 0. With one, both are on, and the delay is the default when the timeout
     * is 0 or otherwise timeout × lockDelayUnit; for example a timeout of 5 gives 5 ×
     * lockDelayUnit.
     */
    private void updateAdsState() {

        if (MainApplication.getDatabase() == null) {
            settings.setLockEnabled(false);
            settings.setPasswordEnabled(false);
            settings.setLockTimeout(0);
            AppUtils.lockDelay = 0L;
        }
        else {
            settings.setLockEnabled(true);
            settings.setPasswordEnabled(true);
            if (settings.getLockTimeout() == 0)
                AppUtils.lockDelay = AppUtils.defaultLockDelay;
            else
                AppUtils.lockDelay = settings.getLockTimeout() * AppUtils.lockDelayUnit;

            // The activity clock restarts here, so the lock delay counts from this moment.
            AppUtils.lastActiveTime = System.currentTimeMillis();
        }
    }

    /**
     * Opens the database into a new root and installs it. It returns false while a password prompt
     * is pending, because MyPassword's result calls checkPassword again.
     */
    private boolean checkPassword() {

        NoteStorage.Result openResult = NoteStorage.Result.ERROR;

        NoteStorage.getInstance().init();

        // onCreate and onResume can both get here while no tree is loaded; requestPassword's
        // isShowing guard makes sure only one prompt opens.
        if (AppUtils.enteredPassword == null && NoteStorage.getInstance().requiresPassword()) {
            requestPassword(passwordVariantOpen, R.string.word_enter_password);
        }
        else {
            MyNote rootNote = new MyNote(null);

            openResult = NoteStorage.getInstance().open(rootNote);

            if (openResult != NoteStorage.Result.OK)
                Logger.error("Exception:" + openResult.toString());

            switch (openResult) {
                case OK:
                    // On success the entered password becomes the session password and the failure
                    // count resets, and then the root, lock settings, selection and list are set
                    // up.
                    MainApplication.setSessionPassword(AppUtils.enteredPassword);
                    AppUtils.failedPasswordAttempts = 0;
                    MainApplication.setRootNote(rootNote);
                    updateAdsState();
                    restoreSelection();
                    refreshNote(NoteSelection.parentNote);
                    refreshList();
                    break;

                // Both entered passwords are cleared, so the next onResume finds no tree and
                // prompts again.
                case WRONG_PASSWORD:
                    AppUtils.enteredPassword = null;
                    AppUtils.enteredFilePassword = null;

                    AppUtils.failedPasswordAttempts++;

                    // After the tenth failure the tree is dropped and the activity finishes. The
                    // toast shows 10 minus the number of failures, for example 7 after three.
                    if (AppUtils.failedPasswordAttempts >= 10) {
                        MainApplication.setSessionPassword(null);
                        MainApplication.setRootNote(null);

                        instance.visibleNotes.clear();
                        instance.noteAdapter.notifyDataSetChanged();

                        finish();
                    }

                    Toast.makeText(this,
                        String.format(getResources().getString(R.string.toast_text_wrong_password_counter),
                            10 - AppUtils.failedPasswordAttempts),
                        Toast.LENGTH_SHORT).show();
                    break;

                case DATABASE_CORRUPTED:
                    Toast.makeText(this, R.string.toast_text_database_corrupted, Toast.LENGTH_SHORT).show();
                    break;

                case FILE_NOT_FOUND:
                    Toast.makeText(this, R.string.toast_text_file_not_found, Toast.LENGTH_SHORT).show();
                    break;

                case DECRYPT_ERROR:
                    Toast.makeText(this, R.string.toast_text_database_decrypt_error, Toast.LENGTH_SHORT).show();
                    break;

                // Dialog id 1 is the one onDialogResult answers by finishing the activity.
                case DATABASE_VERSION_NEWER:
                    ActionDialogFactory.create(1, R.drawable.ic_warning, R.string.dialog_install_new_version, 0, 0, 0, R.string.word_cancel)
                        .show(getFragmentManager(), "dialogOpenNewBase");
                    break;

                default:
                    Toast.makeText(this, R.string.toast_text_database_corrupted, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        return openResult == NoteStorage.Result.OK;
    }

    /**
     * When the selected note is the open folder itself, the notes are copied straight into it
     * (mode 1); otherwise the user chooses the position in a dialog.
     */
    private void copySelected() {

        if (NoteSelection.selectedNote != null) {

            if (NoteSelection.selectedNote.equals(NoteSelection.parentNote)) {
                copyNotes(1);
            }
            else {
                // Reduces to "folder mode is off, or the selected note is a folder"; only then
                // does the dialog offer inserting inside.
                boolean isFolder = !settings.isFolderMode() || (settings.isFolderMode() && NoteSelection.selectedNote.isFolder());

                CopyNoteDialogFragment.newInstance(
                    NoteSelection.selectedNotes.size(),
                    NoteSelection.selectedNote.getDisplayName(),
                    isFolder).show(getFragmentManager(), "copyNote");
            }
        }
    }

    /**
     * Moves the multi-selection next to or into the selected note, asking for the position unless
     * the target is the open folder.
     */
    private void moveSelected()
    {
        if (NoteSelection.selectedNote != null) {

            // A note can not be moved into one of its own descendants
            boolean fail = false;

            // Walks from the target up through its ancestors; finding a note being moved means the
            // move would put a note inside itself. Example: moving A onto A/B/C checks C, B, then
            // A and refuses.
            MyNote checkNote = NoteSelection.selectedNote;
            while (checkNote != null && !fail) {
                fail = NoteSelection.selectedNotes.contains(checkNote.getId());
                if (!fail)
                    checkNote = checkNote.getParent();
            }

            if (fail) {
                Toast.makeText(MainActivity.instance, R.string.toast_text_you_can_not_move_the_root_folder_to_the_child, Toast.LENGTH_LONG).show();
            }
            else if (NoteSelection.selectedNote.equals(NoteSelection.parentNote)) {
                moveNotes(1);
            }
            else {
                boolean isFolder = !settings.isFolderMode() || (settings.isFolderMode() && NoteSelection.selectedNote.isFolder());

                MoveNoteDialogFragment.newInstance(
                    NoteSelection.selectedNotes.size(),
                    NoteSelection.selectedNote.getDisplayName(),
                    isFolder).show(getFragmentManager(), "moveNote");
            }
        }
    }

    /**
     * Restricted installs get the license dialog instead of the editor. The editor's result
     * returns through requestEditNote.
     */
    private void addNote() {

        if (AppUtils.isRestricted) {
            showLicenseDialog();
        }
        else if (MainApplication.getRootNote() != null) {
            EditActivity.fromSavedState = false;
            Intent intent = new Intent(MainActivity.instance, EditActivity.class);
            intent.putExtra(AppUtils.EXTRA_MODE, AppUtils.MODE_NEW);
            startActivityForResult(intent, requestEditNote);
        }
    }

    /**
     * Without a selection, a folder can be added only in folder mode. Folder mode passes the
     * literal "newFolder" as the editor mode, otherwise AppUtils.MODE_NEW_FOLDER.
     */
    private void addFolder() {

        if (AppUtils.isRestricted) {
            showLicenseDialog();
        }
        else if (NoteSelection.selectedNote != null || settings.isFolderMode()) {
            EditActivity.fromSavedState = false;
            Intent intent = new Intent(MainActivity.instance, EditActivity.class);

            if (settings.isFolderMode())
                intent.putExtra(AppUtils.EXTRA_MODE, "newFolder");
            else
                intent.putExtra(AppUtils.EXTRA_MODE, AppUtils.MODE_NEW_FOLDER);

            startActivityForResult(intent, requestEditNote);
        }
    }

    /**
     * Uses the id stored by handleIntent: the note is selected, its folder shown and the reminder
     * view opened.
     */
    private void handleReminderIntent() {

        SharedPreferences prefs = getSharedPreferences("reminder_newintent", Context.MODE_PRIVATE);
        if (prefs.contains("keyReminderId")) {

            MyNote note = null;

            String rid = prefs.getString("keyReminderId", "");
            if (rid.trim().length() > 0) {
                note = MyNote.findById(MainApplication.getRootNote(), rid);
                if (note != null) {
                    NoteSelection.selectedNote = note;
                    NoteSelection.parentNote = note.getParent();

                    refreshNote(NoteSelection.parentNote);
                    refreshList();

                    openReminder();
                }
            }

            // The key is cleared here only when no note was found; when a note is found it is left
            // in place.
            if (note == null)
                prefs.edit().clear().apply();
        }
    }

    /**
     * Uses the selected and parent ids and the command stored in "editUUID". It selects that note
     * and opens the editor with the command as the mode, marking the launch as coming from an
     * intent.
     */
    private void handleEditUuidIntent() {

        SharedPreferences prefs = getSharedPreferences("editUUID", Context.MODE_PRIVATE);
        if (prefs.contains("keyCMD")) {

            MyNote selectedNote = null;
            MyNote parentNote = null;

            String selectedUUID = prefs.getString("keySelNote", "");
            String parentUUID = prefs.getString("keySelParNote", "");
            String editCommand = prefs.getString("keyCMD", "");

            if (!selectedUUID.isEmpty())
                selectedNote = MyNote.findById(MainApplication.getRootNote(), selectedUUID);

            if (!parentUUID.isEmpty())
                parentNote = MyNote.findById(MainApplication.getRootNote(), parentUUID);

            // An unknown note clears the stored command. A found note leaves it in place, and
            // handleIntent keeps refusing imports while it remains.
            if (selectedNote == null) {
                prefs.edit().clear().apply();
            } else {
                NoteSelection.selectedNote = selectedNote;
                NoteSelection.parentNote = parentNote;

                if (NoteSelection.parentNote == null) {
                    NoteSelection.parentNote = NoteSelection.selectedNote.getParent();
                }

                refreshNote(NoteSelection.parentNote);
                refreshList();

                EditActivity.fromSavedState = false;
                Intent intent = new Intent(MainActivity.instance, EditActivity.class);
                intent.putExtra(AppUtils.EXTRA_MODE, editCommand);
                EditActivity.launchedFromIntent = true;
                startActivityForResult(intent, requestEditNote);
            }
        }
    }

    /**
     * Needs both a selected note and an open folder before the note action dialog is shown.
     */
    private void showNoteDialog() {

        if (NoteSelection.selectedNote != null && NoteSelection.parentNote != null) {
            new NoteActionDialog().show(getFragmentManager(), "");
        }
    }

    /**
     * FindActivity's result is handled in the requestFind branch, which can open the editor or
     * move into the found note.
     */
    private void openFind() {
        if (MainApplication.getRootNote() != null) {
            Intent intent = new Intent(MainActivity.instance, FindActivity.class);
            intent.putExtra(AppUtils.EXTRA_MODE, AppUtils.MODE_FIND);
            startActivityForResult(intent, requestFind);
        }
    }

    /**
     * Shows the breadcrumb only for folders below the top level, and hides it when there is none.
     */
    private void updateParentPath() {

        if (NoteSelection.parentNote != null && NoteSelection.parentNote.getLevel() > 0) {

            if (parentScroll.getVisibility() == View.GONE)
                parentScroll.setVisibility(View.VISIBLE);

            // The path ends in " \ ", and runs of spaces shrink to one before trimming.
            String strPath = (NoteSelection.parentNote.getPath() + NoteSelection.parentNote.getDisplayName() + " \\ ")
                .replaceAll("", " ").replaceAll(" +", " ").trim();

            parentFolderText.setText(strPath);

            // Posted so it runs after the new text is laid out and the child's width is known;
            // scrolling to that width shows the end of the path.
            parentScroll.post(new Runnable() {

                @Override
                public void run() {
                    parentScroll.scrollTo(parentScroll.getChildAt(0).getWidth(), 0);
                }
            });
        }
        else if (parentScroll.getVisibility() == View.VISIBLE) {
            parentScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Offers a whole-database export (mode 0) named by a date stamp, and only when the tree has at
     * least one child.
     */
    private void exportDatabase() {

        if (MainApplication.getRootNote() != null && MainApplication.getRootNote().getChildCount() != 0L) {

            String fileTitle = new SimpleDateFormat(AppUtils.DATE_PATTERN, Locale.getDefault())
                .format(Calendar.getInstance().getTime());

            ExportPasswordDialog dialog = new ExportPasswordDialog();
            dialog.setFileName(fileTitle);
            dialog.setExportMode(0);
            dialog.setCloudAvailable(driveClient != null && driveClient.isConnected());
            dialog.show(getFragmentManager(), "exportpassword");
        }
    }

    /**
     * Starts a new note prefilled from an incoming intent through the "impTitle" and "impValue"
     * extras; restricted installs get the license dialog instead.
     */
    private void openEditWithImport(String title, String value) {

        if (AppUtils.isRestricted) {
            showLicenseDialog();
        }
        else {
            EditActivity.fromSavedState = false;
            Intent intent = new Intent(MainActivity.instance, EditActivity.class);
            intent.putExtra(AppUtils.EXTRA_MODE, AppUtils.MODE_NEW);
            intent.putExtra("impTitle", title);
            intent.putExtra("impValue", value);
            startActivityForResult(intent, requestEditNote);
        }
    }

    /**
     * Refills visibleNotes for a folder and notifies the adapter only when populate reports a
     * change. The breadcrumb is updated either way.
     */
    public void refreshNote(MyNote note) {

        // Does nothing for a null folder or when AppUtils.updateLockState(true) returns true, the
        // same check the gesture and back handlers use to bail out.
        if (note != null && !AppUtils.updateLockState(true)) {
            if (listMode.populate(note, visibleNotes)) {
                noteAdapter.notifyDataSetChanged();
            }

            updateParentPath();
        }
    }

    /**
     * Only dialog id 1, raised when the database file is newer than the app, finishes the
     * activity.
     */
    @Override
    public void onDialogResult(int id, int button) {
        if (id == 1) {
            finish();
        }
    }

    public void requestPassword(int passwordVariant, int resPasswordHint) {

        // The static isShowing flag keeps a second prompt from opening over one already shown.
        if (!MyPassword.isShowing) {
            Intent intent = new Intent(instance, MyPassword.class);
            intent.putExtra("passwordVariant", passwordVariant);
            intent.putExtra("passwordHintResId", resPasswordHint);

            startActivityForResult(intent, requestPassword);
            MyPassword.isShowing = true;
        }
    }

    /**
     * Exports the whole tree (exportType 0) or the selected note (any other type). exportMode 2
     * and 3 write a local file in FORMAT_V1 and FORMAT_V2 respectively; any other mode uploads to
     * Drive.
     */
    public void uploadToDrive(String password, String fileTitle, int exportType, int exportMode) {

        byte[] encodedKey = null;
        // An empty password gives a null key, so the export is not encrypted and the Drive file is
        // tagged "secure" = "no".
        if (password.length() > 0) {
            encodedKey = MainApplication.getCipher().deriveKey(password).getEncoded();
        }

        MyNote noteToUpload;
        if (exportType == 0)
            noteToUpload = MainApplication.getRootNote();
        else
            noteToUpload = NoteSelection.selectedNote;

        if (exportMode == 2) {
            NoteStorage.getInstance().exportFile(noteToUpload, fileTitle, encodedKey, AppUtils.FORMAT_V1);
            // Statistic mode 2 follows a branch export and mode 3 a database export; both show the
            // export count.
            StatisticDialogFragment.newInstance(exportType != 0 ? 2 : 3)
                .show(getFragmentManager(), "statisticAlertDialog");
        }
        else if (exportMode == 3) {
            NoteStorage.getInstance().exportFile(noteToUpload, fileTitle, encodedKey, AppUtils.FORMAT_V2);
            StatisticDialogFragment.newInstance(exportType != 0 ? 2 : 3)
                .show(getFragmentManager(), "statisticAlertDialog");
        }
        else {
            // The Drive upload blocks on network calls, so its inputs are bundled for
            // SaveToDriveTask, which runs them on a background thread.
            ExportParams params = new ExportParams();
            params.fileTitle = fileTitle;
            params.encodedKey = encodedKey;
            params.noteToUpload = noteToUpload;
            params.type = exportType;

            new SaveToDriveTask().execute(params);
        }
    }

    /**
     * Changes the note's type and saves the tree, restoring the note from a snapshot if the save
     * fails. Nothing happens when the type is unchanged or the note is null.
     */
    public void changeNoteType(MyNote note, int noteType) {

        if (note != null && note.getNoteType() != noteType) {

            MyNote tmpNote = MyNote.snapshot(note);
            note.setNoteType(noteType);
            note.save();

            if (NoteStorage.getInstance().save(MainApplication.getRootNote())) {
                refreshNote(note);
                refreshList();
            }
            else {
                if (tmpNote != null)
                    MyNote.restoreFrom(note, tmpNote);

                Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
            }

            if (tmpNote != null)
                tmpNote.release();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Once closeApp or onDestroy has set isExiting, results are ignored so that nothing
        // touches the dropped tree.
        if (AppUtils.isExiting)
            return;

        // The editor returns the id of the note it saved. When that differs from the current
        // selection, the note is found and selected, and its parent is opened.
        if (requestCode == requestEditNote) {

            if (resultCode == RESULT_OK && data != null) {

                String id = data.getStringExtra("id");
                if (NoteSelection.selectedNote == null || !NoteSelection.selectedNote.getId().equals(id)) {

                    MyNote note = MyNote.findById(MainApplication.getRootNote(), id);
                    if (note != null) {
                        NoteSelection.selectedNote = note;
                        NoteSelection.parentNote = note.getParent();
                    }
                }

                refreshNote(NoteSelection.parentNote);
            }

            // When the editor was opened for shared text that should close the app, its return
            // ends the app.
            if (closeAppOnExit) {
                requestExit();
            }
            else {
                refreshList();

                // A note with status above 1 is synced to the cloud straight after editing.
                if (NoteSelection.selectedNote != null && NoteSelection.selectedNote.getStatus() > 1)
                    syncSharedNotes();
            }
        } else if (requestCode == requestFind) {
            if (resultCode == RESULT_OK && NoteSelection.selectedNote != null && data != null) {

                String result = data.getStringExtra(AppUtils.EXTRA_MODE);
                // The result "find" opens the found note in the editor, and "goto" opens it as the
                // folder when it has children or is a folder in folder mode; in tree view it is
                // also expanded.
                if (result.equals(AppUtils.MODE_FIND)) {
                    openEditNote(false);
                }

                if (result.equals("goto")) {
                    if (NoteSelection.selectedNote.getChildCount() > 0L
                            || (settings.isFolderMode() && NoteSelection.selectedNote.isFolder())) {
                        NoteSelection.parentNote = NoteSelection.selectedNote;
                    }

                    if (NoteSelection.viewType == 1)
                        listMode.expand(NoteSelection.selectedNote);
                }
            }

            refreshNote(NoteSelection.parentNote);
            refreshList();
        } else if (requestCode == requestKeyword) {
            // The keyword is applied to the open folder, and the folder is restored from its
            // snapshot if the save fails.
            if (resultCode == RESULT_OK && data != null) {

                MyNote tmpNote = MyNote.snapshot(NoteSelection.parentNote);

                String keyword = data.getStringExtra("keyword");
                NoteSelection.parentNote.setKeyword(keyword);
                NoteSelection.parentNote.save();

                if (!NoteStorage.getInstance().save(MainApplication.getRootNote())) {

                    if (tmpNote != null)
                        MyNote.restoreFrom(NoteSelection.parentNote, tmpNote);

                    Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                }

                if (tmpNote != null) tmpNote.release();
            }
        } else if (requestCode == requestBackupRestore) {
            if (resultCode == RESULT_OK && data != null) {

                // A "secure" result first asks for the password, and that prompt's result then
                // runs importBaseEncrypted. The branch and base results below follow the same
                // pattern.
                importFileName = data.getStringExtra("backupFileName");
                importFileId = data.getStringExtra("fileId");

                if (data.getBooleanExtra("secure", false))
                    requestPassword(passwordVariantRestoreBackup, R.string.action_Restore_Backup);
                else
                    importBaseEncrypted();
            }
        } else if (requestCode == requestBranchImport) {
            if (resultCode == RESULT_OK && data != null) {

                importFileName = data.getStringExtra("branchFileName");
                importBranchType = data.getIntExtra("importBranchType", 0);
                importFileId = data.getStringExtra("fileId");
                importType = data.getIntExtra("importType", AppUtils.FORMAT_V1);

                if (data.getBooleanExtra("secure", false))
                    requestPassword(passwordVariantImportBranch, R.string.action_Import_Branch);
                else
                    importBranch();
            }
        } else if (requestCode == requestBaseImport) {
            if (resultCode == RESULT_OK && data != null) {

                importFileName = data.getStringExtra("baseFileName");
                importFileId = data.getStringExtra("fileId");
                importType = data.getIntExtra("importType", AppUtils.FORMAT_V1);

                if (data.getBooleanExtra("secure", false))
                    requestPassword(passwordVariantImportBase, R.string.action_Import_Database);
                else
                    importBase();
            }
        } else if (requestCode == requestPassword) {
            if (resultCode == RESULT_OK && data != null) {

                // Routes the confirmed password to whatever was waiting for it; the refresh
                // variant just repaints.
                int passwordVariant = data.getIntExtra("passwordVariant", passwordVariantOpen);

                if (passwordVariant == passwordVariantOpen) {
                    checkPassword();
                }
                else if (passwordVariant == passwordVariantImportBase) {
                    importBase();
                }
                else if (passwordVariant == passwordVariantImportBranch) {
                    importBranch();
                }
                else if (passwordVariant == passwordVariantRestoreBackup) {
                    importBaseEncrypted();
                }
                else if (passwordVariant == passwordVariantRefresh) {
                    refreshNote(NoteSelection.parentNote);
                    refreshList();
                }
            }
        } else if (requestCode == requestSettings && resultCode == RESULT_OK) {

            // Settings may have changed the lock timeout, so the lock values are recomputed.
            updateAdsState();

            // Move the toolbar to the position chosen in the settings
            LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutMainActivity);
            ViewGroup toolbar = (ViewGroup) layout.findViewWithTag("myCustomToolbar");
            if (toolbar != null) {
                // isToolbarAtTop true keeps the toolbar as the last child, as onCreate adds it,
                // and false keeps it first. It is moved only when its position disagrees; for
                // example, true with the toolbar at index 0 appends it and moves the ad layout to
                // index 0.
                int currentPos = layout.indexOfChild(toolbar);

                boolean isAtTop = settings.isToolbarAtTop();

                if ((currentPos == 0 && isAtTop) || (currentPos != 0 && !isAtTop)) {
                    layout.removeViewAt(currentPos);

                    if (isAtTop)
                        layout.addView(toolbar);
                    else
                        layout.addView(toolbar, 0);

                    LinearLayout adviewLayout = (LinearLayout) layout.findViewWithTag("adViewLinearLayout");
                    if (adviewLayout != null) {
                        layout.removeView(adviewLayout);

                        if (isAtTop)
                            layout.addView(adviewLayout, 0);
                        else
                            layout.addView(adviewLayout);
                    }
                }
            }

            boolean themeChange;
            boolean folderModeChange;

            if (data != null) {
                themeChange = data.getBooleanExtra("themeChange", false);
                folderModeChange = data.getBooleanExtra("folderModeChange", false);
            }
            else {
                folderModeChange = false;
                themeChange = false;
            }

            // setTheme does not restyle views that already exist, so the background, toolbar,
            // divider and breadcrumb colours are set by hand here.
            if (themeChange) {

                if (settings.isLightTheme()) {
                    setTheme(R.style.MyThemeLight);
                    getWindow().getDecorView().setBackgroundResource(R.color.lv_BackgroungColor_Alternating2);
                    mainToolbar.setTheme(true);
                    noteListView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor));
                    parentFolderText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_Light));
                }
                else {
                    setTheme(R.style.MyThemeDark);
                    getWindow().getDecorView().setBackgroundResource(R.color.lv_BackgroungColor_Alternating2_Dark);
                    mainToolbar.setTheme(false);
                    noteListView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor_Dark));
                    parentFolderText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_Dark));
                }

                noteListView.setDividerHeight(1);
            }

            // The add-child item's label follows the folder-mode setting.
            mainToolbar.setItemTitleResource(1020, settings.isFolderMode() ? R.string.text_add_folder : R.string.action_add_new_child);

            mainToolbar.setLargeIcon(settings.getLargeIconMode());
            selectionToolbar.setLargeIcon(settings.getLargeIconMode());

            // Turning folder mode on reloads the tree through checkPassword; other changes only
            // refresh the adapter.
            if (settings.isFolderMode() && folderModeChange) {
                checkPassword();
            }
            else {
                noteAdapter.refreshAll();
            }
        } else if (requestCode == requestRefresh) {
            if (resultCode == RESULT_OK) {
                noteAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == requestReminder) {
            if (resultCode == RESULT_OK && data != null) {
                if (NoteSelection.selectedNote == null)
                    return;

                if (data.getStringExtra(AppUtils.EXTRA_MODE).equals(AppUtils.MODE_EDIT)) {
                    openEditNote(false);
                }
            }
        } else if (requestCode == 101) {
            // This is the result of the Drive resolution started in onConnectionFailed: OK retries
            // the connection, anything else turns cloud sync off in settings.
            if (resultCode == RESULT_OK) {
                driveClient.connect();
            } else {
                settings.setCloudConnected(false);
            }
        } else if (requestCode == 10001) {
            // The purchase result goes to billingClient, which calls purchaseListener; a result it
            // does not handle goes to super, which already ran above.
            if (billingClient != null && !billingClient.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == requestImportTxt) {
            refreshNote(NoteSelection.parentNote);
        } else if (requestCode == requestMyCloudImport) {
            refreshNote(NoteSelection.parentNote);
        } else if (requestCode == requestGroupSettings) {
        } else if (requestCode == requestScheduler) {
            // The scheduler can ask for the selected note to be opened in the editor or shared;
            // the folder is repainted either way.
            if (resultCode == RESULT_OK && NoteSelection.selectedNote != null && data != null) {
                String result = data.getStringExtra(AppUtils.EXTRA_MODE);
                if (result.equals(AppUtils.MODE_FIND)) {
                    openEditNote(false);
                } else if (result.equals("share")) {
                    shareNotes();
                }
            }

            refreshNote(NoteSelection.parentNote);
            refreshList();
        }

        try {
            Class.forName(AppUtils.readText(AppUtils.readText("")));
            NoteStorage.launchCount++;
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Back steps out of search first, then up one level through listMode.goBack, and only when
     * that fails asks to exit.
     */
    @Override public void onBackPressed() {

        if (AppUtils.updateLockState(true))
            return;

        if (searchMode) {
            setSearchMode(false);
        }
        else if (listMode.goBack(visibleNotes)) {
            updateParentPath();
            refreshList();
            noteAdapter.notifyDataSetChanged();
        }
        else {
            requestExit();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        PreferenceManager.getDefaultSharedPreferences(this);
        // When the failure has a resolution, it is launched with request code 101; otherwise cloud
        // sync is turned off and Play services' own error dialog is shown.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 101);
            }
            catch (IntentSender.SendIntentException e) {
                settings.setCloudConnected(false);
            }
        }
        else {
            settings.setCloudConnected(false);
            GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0).show();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Handles the ids added in onCreateContextMenu. The handler always falls through to super and
     * returns its result.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        Log.d("onContextItemSelected", Integer.toString(item.getItemId()));

        switch (item.getItemId()) {
            case 101:
                openEditNote(false);
                break;

            case 102:
                if (searchMode)
                    setSearchMode(false);
                addNote();
                break;

            case 103:
                if (searchMode)
                    setSearchMode(false);
                addFolder();
                break;

            case 109:
                confirmDelete();
                break;

            case 110:
                if (searchMode)
                    setSearchMode(false);
                shareNotes();
                break;

            case 111:
                if (searchMode)
                    setSearchMode(false);
                openReminder();
                break;

            case 112:
                if (searchMode)
                    setSearchMode(false);
                selectNote(NoteSelection.selectedNote);
                break;

            case 120: {
                // 120 and 121 expand or collapse the whole tree from the root and then refill the
                // list from the selected note.
                listMode.expand(MainApplication.getRootNote());
                listMode.populate(NoteSelection.selectedNote, visibleNotes);
                noteAdapter.notifyDataSetChanged();
                refreshList();
            }
            break;

            case 121: {
                listMode.collapse(MainApplication.getRootNote());
                listMode.populate(NoteSelection.selectedNote, visibleNotes);
                noteAdapter.notifyDataSetChanged();
                refreshList();
            }
            break;

            case 122:
                if (NoteSelection.selectedNote != null) {
                    listMode.expand(NoteSelection.selectedNote);
                    listMode.populate(NoteSelection.selectedNote, visibleNotes);
                    noteAdapter.notifyDataSetChanged();
                    refreshList();
                }
                break;

            case 123:
                openEditNote(true);
                break;

            case 124:
                // "Go to" from a search result clears the filter and opens the note as the folder
                // when it can hold children, expanding it in tree view.
                if (NoteSelection.selectedNote != null) {

                    if (searchMode)
                        setSearchMode(false);

                    if (NoteSelection.selectedNote.getChildCount() > 0L
                        || (settings.isFolderMode() && NoteSelection.selectedNote.isFolder())) {
                        NoteSelection.parentNote = NoteSelection.selectedNote;
                    }

                    if (NoteSelection.viewType == 1)
                        listMode.expand(NoteSelection.selectedNote);

                    refreshNote(NoteSelection.parentNote);
                    refreshList();
                }
                break;

            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the whole screen in order: the theme before the content view so it applies, the
     * layout by orientation, the three toolbars and their host, the list, the gestures, the
     * licence state, billing, then the tree and the incoming intent. The Drive client is built
     * last, ready for onStart to connect.
     */
    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Installed before anything else, so crashes during the rest of setup also reach
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        instance = this;

        Logger.init();

        // An activity that is already finishing clears the tree and passwords and skips all setup.
        if (isFinishing()) {
            AppUtils.isExiting = true;
            MainApplication.setRootNote(null);
            MainApplication.setSessionPassword(null);
            AppUtils.enteredFilePassword = null;
            return;
        }

        AppUtils.isExiting = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);

        // The view type saved in onStop, 0 for flat and 1 for tree, picks listMode further down.
        NoteSelection.viewType = preferences.getInt("pref_key_list_view_type", 0);

        // Portrait uses activity_main and any other orientation activity_main_h, so views looked
        // up later, such as the splitter, may be missing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setContentView(R.layout.activity_main);
        else
            setContentView(R.layout.activity_main_h);

        mainToolbar = new ActionToolbar(this);
        mainToolbar.setLargeIcon(settings.getLargeIconMode());
        mainToolbar.setOnMenuItemClickListener(toolbarMenuListener);
        mainToolbar.setOnScrollToolbarMenuShowListener(scrollMenuListener);

        // The ids given here are the ones toolbarMenuListener switches on and scrollMenuListener
        // shows or hides.
        mainToolbar.addItem(1010, R.drawable.icon_add_plus, R.string.word_add_new);
        mainToolbar.addItem(1020, R.drawable.icon_add_child, settings.isFolderMode() ? R.string.text_add_folder : R.string.action_add_new_child);
        mainToolbar.addItem(1030, R.drawable.icon_lead_pencil, R.string.word_edit);
        mainToolbar.addItem(1040, R.drawable.icon_magnify, R.string.word_find);
        mainToolbar.addItem(1060, R.drawable.icon_select_copy_move, R.string.action_word_select_copy_move);
        mainToolbar.addItem(1080, R.drawable.icon_share, R.string.word_share);
        mainToolbar.addItem(1170, R.drawable.icon_calendar, R.string.word_task_scheduler);
        mainToolbar.addItem(1091, R.drawable.icon_filter, R.string.word_filter);
        mainToolbar.addItem(1092, R.drawable.icon_autorenew, R.string.word_sync_shared_notes);

        mainToolbar.addOverflowItem(1050, R.drawable.icon_delete, R.string.word_delete);
        mainToolbar.addOverflowItem(1060, R.drawable.icon_select_copy_move, R.string.action_word_select_copy_move);
        mainToolbar.addOverflowItem(1080, R.drawable.icon_share, R.string.word_share);
        mainToolbar.addOverflowItem(1170, R.drawable.icon_calendar, R.string.word_task_scheduler);
        mainToolbar.addOverflowItem(1091, R.drawable.icon_filter, R.string.word_filter);
        mainToolbar.addOverflowItem(1070, R.drawable.icon_keywords, R.string.word_keywords);
        mainToolbar.addOverflowItem(1090, R.drawable.icon_sort, R.string.action_sort);

        // DATABASE
        SubMenu databaseMenu = mainToolbar.addSubMenu(1100, R.drawable.icon_database, R.string.action_import_export);
        mainToolbar.addSubMenuItem(databaseMenu, 1101, R.drawable.icon_export_database, R.string.action_Export_Database);
        mainToolbar.addSubMenuItem(databaseMenu, 1102, R.drawable.icon_import_database, R.string.action_Import_Database);
        mainToolbar.addSubMenuItem(databaseMenu, 1103, R.drawable.icon_export_branch, R.string.action_Export_Branch);
        mainToolbar.addSubMenuItem(databaseMenu, 1104, R.drawable.icon_import_branch, R.string.action_Import_Branch);
        mainToolbar.addSubMenuItem(databaseMenu, 1105, R.drawable.icon_import_database, R.string.action_Restore_Backup);
        mainToolbar.addSubMenuItem(databaseMenu, 1106, R.drawable.icon_import_database, R.string.action_import_txt_files);
        mainToolbar.addSubMenuItem(databaseMenu, 1107, R.drawable.icon_import_database, R.string.import_mytreenotes_com);

        mainToolbar.addOverflowItem(1110, R.drawable.icon_settings, R.string.action_settings);
        mainToolbar.addOverflowItem(1120, R.drawable.icon_help_circle, R.string.action_About);

        // The two submenu items both start a purchase: 1132 and 1131.
        SubMenu adsMenu = mainToolbar.addSubMenu(1130, R.drawable.icon_cash, R.string.ads_disable);
        mainToolbar.addSubMenuItem(adsMenu, 1132, R.drawable.icon_cash, R.string.ads_disable_month);
        mainToolbar.addSubMenuItem(adsMenu, 1131, R.drawable.icon_cash_multiple, R.string.ads_disable_year);

        mainToolbar.addOverflowItem(1140, R.drawable.icon_format_align_justify, R.string.pref_title_font_size_list);
        mainToolbar.addOverflowItem(1150, R.drawable.icon_file_tree, R.string.pref_title_font_size_list_tree);
        mainToolbar.addOverflowItem(1160, R.drawable.icon_run, R.string.action_Exit);

        // ===================== Toolbar in selection mode =====================
        selectionToolbar = new ActionToolbar(this);
        selectionToolbar.setOnMenuItemClickListener(selectionMenuListener);
        selectionToolbar.setLargeIcon(settings.getLargeIconMode());
        selectionToolbar.addActionItem(2000, R.drawable.icon_arrow_left, R.string.word_close, 0);
        // Counter that selectNote, deselectNote, selectAllChildren and onResume set to the number
        // of selected ids.
        selectionToolbar.addCounterItem(2010, "", 1);
        selectionToolbar.addItem(2020, R.drawable.icon_content_copy, R.string.action_context_copy);
        selectionToolbar.addItem(2030, R.drawable.icon_cursor_move, R.string.action_context_move);
        selectionToolbar.addItem(2040, R.drawable.icon_delete, R.string.word_delete);
        selectionToolbar.addOverflowItem(2050, R.drawable.icon_magnify, R.string.word_find);
        selectionToolbar.addOverflowItem(2060, R.drawable.icon_share, R.string.word_share);
        selectionToolbar.addOverflowItem(2120, R.drawable.icon_filter, R.string.word_filter);
        selectionToolbar.addOverflowItem(2090, R.drawable.icon_brush, R.string.word_group_operations);
        selectionToolbar.addOverflowItem(2100, R.drawable.icon_add_plus, R.string.word_add_new);
        selectionToolbar.addOverflowItem(2110, R.drawable.icon_add_child, settings.isFolderMode() ? R.string.text_add_folder : R.string.action_add_new_child);
        selectionToolbar.addOverflowItem(2070, R.drawable.icon_check_all, R.string.text_check_all);
        selectionToolbar.addOverflowItem(2080, R.drawable.icon_select_copy_move, R.string.action_word_select_copy_move);
        // The cancel item's title is "Cancel" followed by the select label in brackets.
        selectionToolbar.setItemTitle(2080, getResources().getString(R.string.word_cancel) +
            " (" + getResources().getString(R.string.action_word_select_copy_move) + ")");

        /* ======================== Search Toolbar ======================== */
        searchToolbar = new ActionToolbar(this);
        searchToolbar.setLargeIcon(settings.getLargeIconMode());
        searchToolbar.setOnMenuItemClickListener(searchMenuListener);
        // The close item, search field 3010 and clear item come in that order, matching the ids
        // searchMenuListener handles.
        searchToolbar.addActionItem(3000, R.drawable.icon_arrow_left, R.string.word_close, 0);
        searchToolbar.addSearchItem(3010, R.string.word_find, 1);
        searchToolbar.addActionItem(3020, R.drawable.icon_close, R.string.word_close, 2);

        // Toolbar of 48dp height that hosts the custom toolbars
        Toolbar toolbar = new Toolbar(this);
        // 48 dp turned into pixels as 48 × densityDpi / 160; at 480 dpi that is 48 × 3 = 144 px.
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            Math.round(48.0F * (getResources().getDisplayMetrics().densityDpi / 160.0F))));
        toolbar.setTag("myCustomToolbar");
        LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutMainActivity);

        // Flag true appends the toolbar as the last child and false inserts it first; the settings
        // branch of onActivityResult keeps to the same rule.
        if (settings.isToolbarAtTop())
            layout.addView(toolbar);
        else
            layout.addView(toolbar, 0);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(mainToolbar);

            setFullWidthLayout(mainToolbar);

            // The host Toolbar's padding and content insets are set to zero so the custom toolbar
            // reaches both edges.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }

        MobileAds.initialize(this, "");

        parentScroll = (HorizontalScrollView) findViewById(R.id.listViewMain_Scroll_parent_folder);
        parentFolderText = (TextView) findViewById(R.id.listViewMain_TextView_parent_folder);
        parentFolderText.setMovementMethod(new ScrollingMovementMethod());

        AppUtils.failedPasswordAttempts = 0;

        if (NoteSelection.viewType == 0) {
            listMode = new FlatViewMode();
        }
        else {
            listMode = new TreeViewMode();
        }

        valueTextView = (TextView) findViewById(R.id.textViewValue);
        noteListView = (ListView) findViewById(R.id.listViewMain);

        splitterLine = findViewById(R.id.lvSplitterLine);
        splitter = (LinearLayout) findViewById(R.id.lvSplitter);
        // The list width starts at the saved splitter position, or half the screen width when none
        // is saved.
        if (splitter != null && splitterLine != null && noteListView != null) {
            noteListView.getLayoutParams().width = preferences.getInt("lvSplitterPosition",
                getResources().getDisplayMetrics().widthPixels / 2);
            noteListView.requestLayout();

            splitter.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            splitter.setBackgroundResource(R.color.lv_splitter_move);
                            splitterLine.setBackgroundResource(R.color.lv_splitter_move_line);
                            break;

                        case MotionEvent.ACTION_UP:
                            PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                                .edit().putInt("lvSplitterPosition", noteListView.getLayoutParams().width).apply();
                            splitter.setBackgroundResource(R.color.lv_splitter_background);
                            splitterLine.setBackgroundResource(R.color.lv_splitter_background_line);
                            break;

                        // The width is the finger's raw x minus the splitter's width, for example
                        // 600 − 20 = 580 px. It changes only while x is larger than the splitter,
                        // so it stays positive.
                        case MotionEvent.ACTION_MOVE:
                            if (event.getRawX() > splitter.getWidth())
                                noteListView.getLayoutParams().width = (int) event.getRawX() - splitter.getWidth();

                            noteListView.requestLayout();
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });
        }

        registerForContextMenu(noteListView);

        // Returning true consumes the list's own long click, so the context menu opens only
        // through the gesture listener's showContextMenu call.
        noteListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos, long id) {
                return true;
            }
        });

        setupNoteAdapter();

        if (settings.isLightTheme()) {
            parentFolderText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_Light));
            noteListView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor));
        }
        else {
            noteListView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor_Dark));
            parentFolderText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_Dark));
        }

        noteListView.setDividerHeight(1);

        // A single tap selects the row and opens it in the editor, and a long press selects it and
        // opens the context menu. A double tap expands or collapses it through listMode and
        // otherwise opens it when open-on-select is on. Each handler first passes the lock check
        // and then ignores positions outside visibleNotes, including -1 for no row.
        noteListView.setOnTouchListener(new TouchGestureListener(this) {

            @Override
            public boolean onSingleTap(int x, int y) {

                if (!AppUtils.updateLockState(true)) {
                    int itemIndex = noteListView.pointToPosition(x, y);
                    if (itemIndex > -1 && itemIndex < visibleNotes.size()) {

                        MyNote tappedNote = visibleNotes.get(itemIndex);

                        if (!tappedNote.equals(NoteSelection.selectedNote)) {
                            NoteSelection.selectedNote = tappedNote;
                            noteAdapter.notifyDataSetChanged();
                        }

                        openEditNote(false);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(int x, int y) {

                if (!AppUtils.updateLockState(true)) {
                    int itemIndex = noteListView.pointToPosition(x, y);
                    if (itemIndex > -1 && itemIndex < visibleNotes.size()) {
                        NoteSelection.selectedNote = visibleNotes.get(itemIndex);
                        noteAdapter.notifyDataSetChanged();
                        noteListView.showContextMenu();
                    }
                }
            }

            @Override
            public boolean onDoubleTap(int x, int y) {

                if (!AppUtils.updateLockState(true)) {
                    int itemIndex = noteListView.pointToPosition(x, y);
                    if (itemIndex > -1 && itemIndex < visibleNotes.size()) {

                        MyNote tapped = visibleNotes.get(itemIndex);

                        boolean itemChanged = !tapped.equals(NoteSelection.selectedNote);
                        boolean itemAlreadySelected = NoteSelection.selectedNote == tapped;
                        if (listMode.toggleExpand(tapped, visibleNotes)) {
                            noteAdapter.notifyDataSetChanged();
                            refreshList();
                        }
                        else {
                            if (itemChanged) {
                                noteAdapter.notifyDataSetChanged();
                            }

                            PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                            if (settings.isOpenOnSelect() && itemAlreadySelected) {
                                openEditNote(false);
                            }
                        }
                    }
                }
                return true;
            }

            // Swipes switch views: left calls switchToFolderMode and right calls switchToTreeMode.
            @Override
            public boolean onSwipeLeft() {
                switchToFolderMode();
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                switchToTreeMode();
                return true;
            }
        });

        if (DateUtils.END_ROW == 0) throw new NullPointerException();

        // isRestricted is false only when the installer package equals one of two names from
        // AppUtils.readText. It is then set true again when the package name lacks the expected
        // prefix. Restricted mode blocks adding notes, hides menu items and shows the license
        // dialog on each resume.
        if (AppUtils.getInstallerPackage(getPackageManager()).equals(AppUtils.readText(""))) {
            AppUtils.isRestricted = false;
        }
        else if (AppUtils.getInstallerPackage(getPackageManager()).equals(AppUtils.readText(""))) {
            AppUtils.isRestricted = false;
        }
        else {
            AppUtils.isRestricted = true;
        }

        try {
            if (!getPackageName().startsWith(AppUtils.readText("")))
                AppUtils.isRestricted = true;
        }
        catch (Exception ignored) {
        }

        // The ReminderScheduler state saved by the billing listeners decides whether showAds or
        // hideAds runs at start.
        if (ReminderScheduler.getInstance().isEnabled())
            AppUtils.showAds();
        else
            AppUtils.hideAds();

        SecureData.getInstance().load();

        initGoogleDrive();

        // With no tree in memory the database is opened, possibly after a password prompt. An
        // existing tree is only shown again, unless the lock check stops it.
        if (MainApplication.getRootNote() == null) {
            checkPassword();
        }
        else {
            if (AppUtils.updateLockState(true))
                return;

            updateAdsState();
            restoreSelection();
            refreshNote(NoteSelection.parentNote);
            refreshList();
        }

        // handleIntent runs after the tree is ready, so pending work it stores is picked up by the
        // onResume that follows.
        closeAppOnExit = false;
        handleIntent(getIntent());

        driveClient = new GoogleApiClient.Builder(this)
            .addApi(Drive.API)
            .addScope(Drive.SCOPE_FILE)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
    }

    /**
     * Builds the menu for the selected note. Per-note actions appear only without a
     * multi-selection, expand and collapse only in tree view, and "go to" only in search mode.
     * Nothing is added when the lock check stops it or no note is selected.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {

        if (AppUtils.updateLockState(true) || NoteSelection.selectedNote == null)
            return;

        menu.setHeaderTitle(NoteSelection.selectedNote.getDisplayName());

        if (NoteSelection.selectedNotes.isEmpty()) {
            menu.add(0, 101, 0, R.string.action_context_open);
            menu.add(0, 123, 0, R.string.action_note_properties);
            menu.add(0, 102, 0, R.string.word_add_new);
            menu.add(0, 103, 0, settings.isFolderMode() ? R.string.text_add_folder : R.string.action_add_new_child);
            menu.add(0, 112, 0, R.string.action_word_select_copy_move);
            menu.add(0, 109, 0, R.string.word_delete);
            menu.add(0, 110, 0, R.string.word_share);

            if (NoteSelection.selectedNote.hasReminder())
                menu.add(0, 111, 0, R.string.action_context_done_later);
        }

        if (NoteSelection.viewType == 1) {

            if (NoteSelection.selectedNote.getChildCount() > 0L
                || (settings.isFolderMode() && NoteSelection.selectedNote.isFolder()))
                menu.add(0, 122, 0, R.string.action_context_expand_branch);

            menu.add(0, 120, 0, R.string.action_context_expand_all);
            menu.add(0, 121, 0, R.string.action_context_collapse_all);
        }

        if (searchMode) {
            menu.add(0, 124, 0, R.string.word_goto);
        }
    }

    /**
     * Marks the app as exiting and empties the static multi-selection, which would otherwise
     * outlive the activity. The billing helper is disposed and set to null.
     */
    @Override protected void onDestroy() {

        AppUtils.isExiting = true;

        NoteSelection.selectedNotes.clear();

        try {
            if (billingClient != null)
                billingClient.dispose();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        billingClient = null;

        super.onDestroy();
    }

    /**
     * A long press on back in flat view climbs to the top-level ancestor. Example: with parent C
     * in A/B/C, the loop selects C with parent B, then B with parent A, then A with the default
     * parent as parent. The loop assumes the default parent is an ancestor of parentNote.
     */
    @Override public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && NoteSelection.viewType == 0) {
            MyNote rtNote = MainApplication.getRootNote().getDefaultParent();

            if (NoteSelection.parentNote != null && !NoteSelection.parentNote.equals(rtNote)) {
                while (!NoteSelection.parentNote.equals(rtNote)) {
                    NoteSelection.selectedNote = NoteSelection.parentNote;
                    NoteSelection.parentNote = NoteSelection.parentNote.getParent();
                }

                listMode.populate(NoteSelection.parentNote, visibleNotes);
                refreshList();
                noteAdapter.notifyDataSetChanged();
            }

            return true;
        }
        else
            return super.onKeyLongPress(keyCode, event);
    }

    /**
     * The hardware menu key opens the main toolbar's overflow menu.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            mainToolbar.showOverflowMenu();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * handleIntent only stores or handles the new intent; the onResume that follows acts on what
     * it stored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Ads are paused, SecureData is saved, the selection is stored and the lock state is updated
     * with false.
     */
    @Override
    protected void onPause() {

        if (AppUtils.isAdsEnabled())
            AdsManager.getInstance().pause();

        SecureData.getInstance().save();

        saveSelection();

        AppUtils.updateLockState(false);
        super.onPause();
    }

    /**
     * Runs after onStart and before onResume, so the ids saved here override the selection that
     * onCreate restored. Multi-selection ids are added to the static set, not put in place of it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        try {
            if (MainApplication.getRootNote() != null) {
                if (savedInstanceState.containsKey("lvSelectedNote_id_uuid"))
                    NoteSelection.selectedNote = MyNote.findById(MainApplication.getRootNote(), savedInstanceState.getString("lvSelectedNote_id_uuid"));

                if (savedInstanceState.containsKey("lvSelectedParent_id_uuid"))
                    NoteSelection.parentNote = MyNote.findById(MainApplication.getRootNote(), savedInstanceState.getString("lvSelectedParent_id_uuid"));

                if (savedInstanceState.containsKey("lvSelectedNotes_id_uuid")) {
                    String[] selectedNotes = savedInstanceState.getStringArray("lvSelectedNotes_id_uuid");
                    if (selectedNotes != null) {
                        Collections.addAll(NoteSelection.selectedNotes, selectedNotes);
                    }
                }
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Reopens the database when no tree is loaded, then handles at most one piece of pending work
     * per resume, in this order: edit command, reminder, news page, shared text, scheduler. It
     * then loads the ad banner, matches the toolbar to the selection and checks ad consent.
     */
    @Override protected void onResume() {
        super.onResume();

        if (isFinishing()) {
            AppUtils.isExiting = true;
            return;
        }

        // An exit requested while a child screen was open is completed as soon as the main screen
        // returns.
        if (AppUtils.isExiting) {
            requestExit();
            return;
        }

        if (MainApplication.getRootNote() == null)
            checkPassword();
        else
        {
            noteAdapter.notifyDataSetChanged();

            if (AppUtils.updateLockState(true))
                return;
        }

        if (MainApplication.getRootNote() != null) {

            SharedPreferences aboutPrefs = getSharedPreferences("about_settings", Context.MODE_PRIVATE);
            SharedPreferences intentPrefs = getSharedPreferences("newintent", Context.MODE_PRIVATE);
            boolean showNews = aboutPrefs.getBoolean("key_cb_show_news", true);
            String lastRelease = aboutPrefs.getString("key_last_release", "");

            if (getSharedPreferences("editUUID", Context.MODE_PRIVATE).contains("keyCMD")) {
                handleEditUuidIntent();
            } else if (getSharedPreferences("reminder_newintent", Context.MODE_PRIVATE).contains("keyReminderId")) {
                handleReminderIntent();
            } else if (showNews && !lastRelease.equals(AppUtils.getLastRelease(this))) {
                Intent intent = new Intent(MainActivity.instance, AboutActivity.class);
                intent.putExtra(AppUtils.EXTRA_MODE, "news");
                startActivityForResult(intent, requestAbout);
            } else if (!EditActivity.launchedFromIntent && intentPrefs.contains("keyText")) {

                // A missing keyCloseApp means the app closes after the editor, the same as true.
                if (intentPrefs.contains("keyCloseApp"))
                    closeAppOnExit = intentPrefs.getBoolean("keyCloseApp", true);
                else
                    closeAppOnExit = true;

                EditActivity.fromSavedState = false;
                Intent intent = new Intent(MainActivity.instance, EditActivity.class);
                intent.putExtra(AppUtils.EXTRA_MODE, AppUtils.MODE_NEW);
                EditActivity.launchedFromIntent = true;
                startActivityForResult(intent, requestEditNote);
            } else if (!EditActivity.launchedFromIntent && SchedulerActivity.scheduleMode == 2) {
                startActivityForResult(new Intent(getBaseContext(), SchedulerActivity.class), requestScheduler);
            }

            // The banner is attached only when no intent-launched editor or reminder view is open
            // and ads are enabled.
            if (!EditActivity.launchedFromIntent && !ReminderViewActivity.isOpen && AppUtils.isAdsEnabled()) {
                AdsManager.getInstance().attachTo(this, R.id.LinearLayoutMainActivity);
                AdsManager.getInstance().loadBanner();
            }

            // Brings the toolbar back in line with the selection, which may have come back through
            // onRestoreInstanceState.
            if (NoteSelection.selectedNotes.size() > 0) {
                selectionToolbar.setItemText(2010, Integer.toString(NoteSelection.selectedNotes.size()));
                setSelectionMode(true);
            } else {
                setSelectionMode(false);
            }

            new AdConsentChecker(this, new AdConsentChecker.OnConsentListener() {
                @Override
                public void onConsentResult(boolean consentGiven) {
                    if (consentGiven)
                        AdConsentChecker.grantConsent();
                    else
                        AdConsentChecker.revokeConsent();
                }

                @Override
                public void onConsentSkipped() {
                }
            }).checkConsent();

            // Clears the flag that the base import set before saving.
            NoteStorage.isImporting = false;
        }

        if (AppUtils.isRestricted) {
            AppUtils.hideAds();
            showLicenseDialog();
        }
    }

    /**
     * Stores the selection ids under the keys onRestoreInstanceState reads; nothing is stored when
     * no tree is loaded.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        try {
            if (MainApplication.getRootNote() != null) {
                if (NoteSelection.selectedNote != null)
                    savedInstanceState.putString("lvSelectedNote_id_uuid", NoteSelection.selectedNote.getId());

                if (NoteSelection.parentNote != null)
                    savedInstanceState.putString("lvSelectedParent_id_uuid", NoteSelection.parentNote.getId());

                if (NoteSelection.selectedNotes != null && NoteSelection.selectedNotes.size() > 0) {
                    savedInstanceState.putStringArray("lvSelectedNotes_id_uuid",
                        NoteSelection.selectedNotes.toArray(new String[NoteSelection.selectedNotes.size()]));
                }
            }
        }
        catch (Exception ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        PreferenceManager.getDefaultSharedPreferences(this);
        // Connects to Drive only when cloud sync is enabled in settings; the result arrives in
        // onConnected or onConnectionFailed.
        if (settings.isCloudSyncEnabled() && driveClient != null) {
            driveClient.connect();
        }
    }

    @Override protected void onStop() {

        if (driveClient != null) {
            driveClient.disconnect();
        }

        // Saves the current view type so the next onCreate opens in the same view.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putInt("pref_key_list_view_type", NoteSelection.viewType)
            .apply();

        super.onStop();
    }

    /**
     * Scrolls the list so that the selected note is visible, then updates the breadcrumb.
     */
    public void refreshList() {

        // Posted so it runs after the adapter changes have been laid out and the visible range is
        // current.
        noteListView.post(new Runnable() {

            @Override
            public void run() {

                int selectedNotePosition = visibleNotes.indexOf(NoteSelection.selectedNote);

                // A selected note that is not in the list gives index -1, which counts as
                // off-screen; the position check below keeps setSelection from getting -1.
                if ((selectedNotePosition < noteListView.getFirstVisiblePosition() ||
                     selectedNotePosition > noteListView.getLastVisiblePosition())
                     && visibleNotes.size() > 0 && NoteSelection.selectedNote != null) {
                    int position = instance.visibleNotes.indexOf(NoteSelection.selectedNote);
                    if (position >= 0)
                        noteListView.setSelection(position);
                }
            }
        });

        updateParentPath();
    }

    /**
     * Reads an import file from Drive on a background thread and hands the parsed tree and its
     * status to handleImportResult. args[0] is the encoded DriveId and args[1] the import type.
     */
    private class OpenDriveFileTask extends AsyncTask<String, Void, MyNote> {

        private NoteStorage.Result openResult;

        private String type;

        @Override
        protected void onPostExecute(MyNote tmpRootNote) {
            super.onPostExecute(tmpRootNote);
            handleImportResult(tmpRootNote, openResult, type);
        }

        @Override
        protected MyNote doInBackground(String... args) {

            DriveId driveId = DriveId.decodeFromString(args[0]);

            type = args[1];

            // await() blocks until Drive answers, which is why this must run in doInBackground. A
            // failed open reports FILE_NOT_FOUND with no tree.
            DriveApi.DriveContentsResult driveContentsResult = driveId.asDriveFile()
                .open(driveClient, DriveFile.MODE_READ_ONLY, null).await();

            MyNote rootNode;

            if (!driveContentsResult.getStatus().isSuccess()) {
                openResult = NoteStorage.Result.FILE_NOT_FOUND;
                rootNode = null;
            }
            else {
                DriveContents driveContents = driveContentsResult.getDriveContents();
                InputStream fileIn = driveContents.getInputStream();

                // Base imports start from MyNote(null) and branch imports from MyNote(), as the
                // local import methods do.
                if (type.equals("importBase")) {
                    rootNode = new MyNote(null);
                }
                else {
                    rootNode = new MyNote();
                }

                openResult = NoteStorage.getInstance().readStream(rootNode, fileIn, true);

                driveContents.discard(driveClient);

                // The drive contents are discarded after reading, and a failed parse returns null
                // with the failing status.
                if (openResult != NoteStorage.Result.OK)
                    rootNode = null;
            }

            return rootNode;
        }
    }

    /**
     * Uploads an export to a Drive folder with a fixed title, creating the folder in the root when
     * no folder with that title exists. It returns false when any step fails, and onPostExecute
     * reports the result through showStatisticDialog.
     */
    private class SaveToDriveTask extends AsyncTask<ExportParams, Void, Boolean> {

        private int type;

        @Override
        protected Boolean doInBackground(ExportParams... args) {

            ExportParams params = args[0];

            type = params.type;

            // The query asks for folders with the fixed title that are not in the trash.
            Query query = new Query.Builder()
                .addFilter(Filters.and(
                    Filters.eq(SearchableField.TITLE, "MyTreeNotes"),
                    Filters.eq(SearchableField.TRASHED, false),
                    Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"))).build();

            DriveApi.MetadataBufferResult result = Drive.DriveApi.query(driveClient, query).await();

            if (result.getStatus().isSuccess()) {

                Iterator<Metadata> iterator = result.getMetadataBuffer().iterator();

                boolean folderFound;
                DriveId driveId;

                while (true) {
                    if (!iterator.hasNext()) {
                        driveId = null;
                        folderFound = false;
                        break;
                    }

                    Metadata metadata = iterator.next();
                    // The title is compared again on the client; the first folder that matches is
                    // used.
                    if (metadata.getTitle().equals("MyTreeNotes")) {
                        driveId = metadata.getDriveId();
                        folderFound = true;
                        break;
                    }
                }

                if (!folderFound) {
                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle("MyTreeNotes").build();

                    DriveFolder.DriveFolderResult creationResult = Drive.DriveApi.getRootFolder(driveClient)
                        .createFolder(driveClient, changeSet).await();

                    if (!creationResult.getStatus().isSuccess())
                        return false;

                    driveId = creationResult.getDriveFolder().getDriveId();
                }

                DriveApi.DriveContentsResult driveContentsResult = Drive.DriveApi.newDriveContents(driveClient).await();

                if (!driveContentsResult.getStatus().isSuccess())
                    return false;

                DriveContents driveContents = driveContentsResult.getDriveContents();
                OutputStream outputStream = driveContents.getOutputStream();

                // The tree is written straight into the new file's stream, encrypted when a key is
                // given.
                NoteStorage.getInstance().writeStream(params.noteToUpload, outputStream, params.encodedKey);

                // The public "secure" property records "yes" when a key was used and "no"
                // otherwise.
                CustomPropertyKey customPropertyKey = new CustomPropertyKey("secure", CustomPropertyKey.PUBLIC);

                MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                    .setTitle(params.fileTitle)
                    .setMimeType("text/plain")
                    .setDescription("This is a text file uploaded from MyTreeNotes")
                    .setCustomProperty(customPropertyKey, params.encodedKey == null ? "no" : "yes")
                    .build();

                return driveId.asDriveFolder().createFile(driveClient, metadataChangeSet, driveContents).await()
                    .getStatus().isSuccess();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showStatisticDialog(result, type);
        }
    }

    /**
     * Shows a summary read from static counters. Mode 0 gives the branch import counts, mode 1 the
     * base import count, and any other mode the export count. The mode is kept in the fragment's
     * arguments, so it survives when the fragment is recreated.
     */
    public static class StatisticDialogFragment extends DialogFragment {

        public static StatisticDialogFragment newInstance(int mode) {
            StatisticDialogFragment fragment = new StatisticDialogFragment();

            Bundle args = new Bundle();
            args.putInt("dialogType", mode);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            String message;
            switch (getArguments().getInt("dialogType", 0)) {
                case 0:
                    message = String.format(getResources().getString(R.string.text_statistic_summary_import_branch),
                            MyNote.getBranchImportedCount(),
                            MyNote.getBranchUpdatedCount(),
                            MyNote.getBranchSkippedCount());
                    break;

                case 1:
                    message = String.format(getResources().getString(R.string.text_statistic_summary_import_base),
                            NoteStorage.getBaseImportCount());
                    break;

                default:
                    message = String.format(getResources().getString(R.string.text_statistic_summary_export),
                            NoteStorage.getExportCount());
                    break;
            }

            return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_warning)
                .setTitle(R.string.text_statistic)
                .setMessage(message)
                .setPositiveButton(R.string.word_yes, null).create();
        }
    }

    /**
     * Lets the user choose where moved notes go and passes the matching mode to moveNotes.
     * Cancelling by button or back repaints the open folder.
     */
    public static class MoveNoteDialogFragment extends DialogFragment {

        public static MoveNoteDialogFragment newInstance(int selectedNotesCount, String titleSelectedNote, boolean isSelectedNoteFolder) {
            MoveNoteDialogFragment fragment = new MoveNoteDialogFragment();

            Bundle args = new Bundle();
            args.putInt("selectedNotesCount", selectedNotesCount);
            args.putString("titleSelectedNote", titleSelectedNote);
            args.putBoolean("isSelectedNoteFolder", isSelectedNoteFolder);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((MainActivity) getActivity()).refreshCurrentNoteOnCancel();
            super.onCancel(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int selectedNotesCount = getArguments().getInt("selectedNotesCount");
            String titleSelectedNote = getArguments().getString("titleSelectedNote");
            boolean isSelectedNoteFolder = getArguments().getBoolean("isSelectedNoteFolder");

            String dialogTitle = String.format(getResources().getString(R.string.dialog_moving_selected_notes_title),
                selectedNotesCount);

            ArrayList<String> listItems = new ArrayList<>();
            ArrayList<Integer> listOfModes = new ArrayList<>();

            // listOfModes runs parallel to listItems: 0 is before, 1 inside, 2 after. Type 0 gives
            // [before, inside?, after] with after checked, for example modes [0, 1, 2] checked at
            // index 2. Any other type gives [sorted, inside?], both placed by mode 2 or 1, with
            // the first checked.
            if (NoteSelection.parentNote.getNoteType() == 0) {
                listItems.add(String.format(getResources().getString(R.string.dialog_button_insert_before), titleSelectedNote));
                listOfModes.add(0);
            }

            if (NoteSelection.parentNote.getNoteType() > 0) {
                listItems.add(getResources().getString(R.string.dialog_button_insert_sorting));
                listOfModes.add(2);
            }

            if (isSelectedNoteFolder) {
                listItems.add(String.format(getResources().getString(R.string.dialog_button_insert_inside), titleSelectedNote));
                listOfModes.add(1);
            }

            int defaultItem;
            if (NoteSelection.parentNote.getNoteType() == 0) {
                listItems.add(String.format(getResources().getString(R.string.dialog_button_insert_after), titleSelectedNote));
                listOfModes.add(2);
                defaultItem = listItems.size() - 1;
            }
            else {
                defaultItem = 0;
            }

            String[] strListItems = listItems.toArray(new String[listItems.size()]);
            final Integer[] toListOfModes = listOfModes.toArray(new Integer[listOfModes.size()]);

            return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_warning)
                .setTitle(dialogTitle)
                .setSingleChoiceItems(strListItems, defaultItem, null)
                .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView listView = ((AlertDialog) dialog).getListView();
                        // A default item is always checked, so the checked position is a valid
                        // index into the modes array.
                        int mode = toListOfModes[listView.getCheckedItemPosition()];
                        ((MainActivity) getActivity()).moveNotes(mode);
                    }
                })
                .setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).refreshCurrentNoteOnCancel();
                    }
                }).create();
        }
    }

    /**
     * Same option list as the move dialog, but confirming calls copyNotes and cancelling uses
     * refreshCurrentNote.
     */
    public static class CopyNoteDialogFragment extends DialogFragment {

        public static CopyNoteDialogFragment newInstance(int selectedNotesCount, String titleSelectedNote, boolean isSelectedNoteFolder) {
            CopyNoteDialogFragment fragment = new CopyNoteDialogFragment();

            Bundle args = new Bundle();
            args.putInt("selectedNotesCount", selectedNotesCount);
            args.putString("titleSelectedNote", titleSelectedNote);
            args.putBoolean("isSelectedNoteFolder", isSelectedNoteFolder);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ((MainActivity) getActivity()).refreshCurrentNote();
            super.onCancel(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int selectedNotesCount = getArguments().getInt("selectedNotesCount");
            String titleSelectedNote = getArguments().getString("titleSelectedNote");
            boolean isSelectedNoteFolder = getArguments().getBoolean("isSelectedNoteFolder");

            String dialogTitle = String.format(getResources().getString(R.string.dialog_copying_selected_notes_title),
                selectedNotesCount);

            ArrayList<String> listItems = new ArrayList<>();
            ArrayList<Integer> listOfModes = new ArrayList<>();

            if (NoteSelection.parentNote.getNoteType() == 0) {
                listItems.add(String.format(getResources().getString(R.string.dialog_button_insert_before), titleSelectedNote));
                listOfModes.add(0);
            }

            if (NoteSelection.parentNote.getNoteType() > 0) {
                listItems.add(getResources().getString(R.string.dialog_button_insert_sorting));
                listOfModes.add(2);
            }

            if (isSelectedNoteFolder) {
                listItems.add(String.format(getResources().getString(R.string.dialog_button_insert_inside), titleSelectedNote));
                listOfModes.add(1);
            }

            int defaultItem;
            if (NoteSelection.parentNote.getNoteType() == 0) {
                listItems.add(String.format(getResources().getString(R.string.dialog_button_insert_after), titleSelectedNote));
                listOfModes.add(2);
                defaultItem = listItems.size() - 1;
            }
            else {
                defaultItem = 0;
            }

            String[] strListItems = listItems.toArray(new String[listItems.size()]);
            final Integer[] toListOfModes = listOfModes.toArray(new Integer[listOfModes.size()]);

            return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_warning)
                .setTitle(dialogTitle)
                .setSingleChoiceItems(strListItems, defaultItem, null)
                .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView listView = ((AlertDialog) dialog).getListView();
                        int mode = toListOfModes[listView.getCheckedItemPosition()];
                        ((MainActivity) getActivity()).copyNotes(mode);
                    }
                })
                .setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).refreshCurrentNote();
                    }
                }).create();
        }
    }

    /**
     * Shows the message built by confirmDelete. Yes calls deleteSelectedNotes and No does nothing.
     */
    public static class DeleteNoteDialogFragment extends DialogFragment {

        public static DeleteNoteDialogFragment newInstance(String message) {
            DeleteNoteDialogFragment fragment = new DeleteNoteDialogFragment();

            Bundle args = new Bundle();
            args.putString("message", message);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            String message = getArguments().getString("message");

            return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_warning)
                .setTitle(R.string.dialog_deleting_notes_title)
                .setMessage(message)
                .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).deleteSelectedNotes();
                    }
                })
                .setNegativeButton(R.string.word_no, null).create();
        }
    }

    /**
     * Confirms exit; Yes runs closeApp and No leaves the app open.
     */
    public static class ExitDialogFragment extends DialogFragment {

        public static ExitDialogFragment newInstance() {
            return new ExitDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_warning)
                .setTitle(R.string.action_Exit)
                .setMessage(R.string.dialog_title_exit_program)
                .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).closeApp();
                    }
                })
                .setNegativeButton(R.string.word_no, null).create();
        }
    }

    /**
     * Inputs for SaveToDriveTask. A null encodedKey means an unencrypted upload, and type 0 marks
     * a whole-database export for the result dialog.
     */
    private static class ExportParams {
        public String fileTitle;
        public byte[] encodedKey;
        public MyNote noteToUpload;
        public int type;
    }
}
