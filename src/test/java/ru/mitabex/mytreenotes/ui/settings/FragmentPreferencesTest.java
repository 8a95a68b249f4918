/*
 * Drives the settings screen under Robolectric and checks what each preference change leaves
 * behind: the password held by MainApplication, the database file on disk, the values
 * AppPreferences reads back, the enabled state of related rows and the result the screen returns.
 * reset puts the static flags of AppUtils, MyPassword and MainApplication back to known values
 * before each test, and open builds the activity and reaches its SettingsFragment. The helpers
 * click a row the way the list would, fill and confirm the password dialog, read the saved
 * database as text, and try loading it with a candidate password. A small content provider
 * registered under the calendar authority supplies two calendars for the calendar tests.
 */
package ru.mitabex.mytreenotes.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.myPassword.MyPassword;

@RunWith(RobolectricTestRunner.class)
public class FragmentPreferencesTest {
    /**
     * screen is the activity under test and fragment its settings fragment; only open sets them,
     * so a test calls open before touching either.
     */
    private FragmentPreferences screen;
    private SettingsFragment fragment;

    /**
     * Static fields keep their values from one test to the next, so each one these tests set or
     * read is put back first; otherwise a password or timeout left by one test would change the
     * next.
     */
    @Before
    public void reset() {
        AppUtils.finishOnExit = false;
        AppUtils.pendingCount = 0;
        AppUtils.lastTitle = null;
        AppUtils.lastText = null;
        AppUtils.checkIntervalMillis = 0;
        MyPassword.passwordActive = false;
        MainApplication.setSearchText(null);
        // Each test begins from an empty note with no parent as the current note.
        MainApplication.setCurrentNote(new MyNote(null));
    }

    /** The state after a password was set: the password in memory and both flags on. */
    private static void passwordIsSet(String password) {
        // The in-memory password is the text MainApplication returns from getSearchText, which is
        // where the tests read it back.
        MainApplication.setSearchText(password);
        // commit writes both flags synchronously, so the fragment that open builds afterwards sees
        // them as on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_base_protect", true).putBoolean("pref_key_password", true).commit();
    }

    /** Clicks a preference's row on the settings screen. */
    private void click(String key) {
        // Rows are matched to the preference by identity, and onItemClick on the root screen runs
        // the preference's own click handling, as a tap on that row would.
        PreferenceScreen root = fragment.getPreferenceScreen();
        ListAdapter rows = root.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == fragment.findPreference(key)) {
                root.onItemClick(null, null, i, 0);
                return;
            }
        }
        // A key with no row on the screen fails the test, with the key as the message.
        fail(key);
    }

    private void open() {
        // setup takes the activity through create, start and resume; the pending fragment
        // transaction is then run at once so findFragmentById finds the fragment in pref_content.
        screen = Robolectric.buildActivity(FragmentPreferences.class).setup().get();
        screen.getFragmentManager().executePendingTransactions();
        fragment = (SettingsFragment) screen.getFragmentManager().findFragmentById(R.id.pref_content);
    }

    /** Fills the open password dialog and presses OK. */
    private static void fillPasswordDialog(String current, String newPassword, String confirm) {
        // Takes the most recently shown dialog, so this must follow straight after the action that
        // opens the password dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextCurrentPassword)).setText(current);
        ((EditText) dialog.findViewById(R.id.editTextNewPassword)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.editTextConfirmPassword)).setText(confirm);
        // Idling the main looper runs the work the OK click posted, such as a toast, before the
        // caller asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The database lives in the files directory as MyTreeNotes.mtnt; a plain one begins with an
     * XML declaration, which is how the tests tell it from an encrypted one.
     */
    private String databaseText() throws Exception {
        File db = new File(screen.getFilesDir(), "MyTreeNotes.mtnt");
        return new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The candidate password goes into AppUtils.lastTitle before loading, and loadDatabase tries
     * it: a wrong one gives WRONG_PASSWORD and the right one OK.
     */
    private NoteStorage.StorageStatus unlockWith(String password) {
        AppUtils.lastTitle = password;
        return NoteStorage.getInstance().loadDatabase(new MyNote(null));
    }

    @Test
    public void tickingProtectionSetsAPasswordAndSavesTheDatabaseEncrypted() throws Exception {
        open();
        ((CheckBoxPreference) fragment.findPreference("pref_key_base_protect")).setChecked(true);
        // Ticking protection opens the password dialog with no current password; after OK the
        // password is in memory, the file is no longer plain XML and only 1234 opens it.
        fillPasswordDialog("", "1234", "1234");

        assertEquals("1234", MainApplication.getSearchText().toString());
        assertFalse(databaseText().startsWith("<?xml"));
        assertEquals(NoteStorage.StorageStatus.WRONG_PASSWORD, unlockWith("9999"));
        assertEquals(NoteStorage.StorageStatus.OK, unlockWith("1234"));
        assertTrue(fragment.getPreferenceManager().getSharedPreferences().getBoolean("pref_key_password", false));
        // Once protected, the protect box is disabled and the password row enabled, so later
        // changes go through the password row.
        assertFalse(fragment.findPreference("pref_key_base_protect").isEnabled());
        assertTrue(fragment.findPreference("pref_key_password").isEnabled());
    }

    @Test
    public void passwordIsChangedThenRemoved() throws Exception {
        // Starts protected with 1234; changing it needs the current password in the first field.
        passwordIsSet("1234");
        open();
        click("pref_key_password");
        fillPasswordDialog("1234", "5678", "5678");
        assertEquals("5678", MainApplication.getSearchText().toString());
        assertEquals(NoteStorage.StorageStatus.OK, unlockWith("5678"));

        click("pref_key_password");
        // Leaving the new password and its confirmation empty removes protection: the file is
        // plain XML again and the protect box is unticked and usable.
        fillPasswordDialog("5678", "", "");
        assertNull(MainApplication.getSearchText());
        assertTrue(databaseText().startsWith("<?xml"));
        assertFalse(((CheckBoxPreference) fragment.findPreference("pref_key_base_protect")).isChecked());
        assertTrue(fragment.findPreference("pref_key_base_protect").isEnabled());
    }

    @Test
    public void wrongCurrentPasswordChangesNothing() {
        passwordIsSet("1234");
        open();
        click("pref_key_password");
        // A wrong current password closes the dialog with a toast and keeps the old password.
        fillPasswordDialog("1111", "5678", "5678");
        assertEquals("1234", MainApplication.getSearchText().toString());
        assertEquals(screen.getString(R.string.toast_text_wrong_password), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mismatchedConfirmationKeepsTheDialogOpen() {
        open();
        ((CheckBoxPreference) fragment.findPreference("pref_key_base_protect")).setChecked(true);
        // 1234 and 1235 differ, so OK neither sets a password nor closes the dialog.
        fillPasswordDialog("", "1234", "1235");
        assertNull(MainApplication.getSearchText());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void idleTimeoutAsksForThePasswordWhenTheScreenResumes() {
        passwordIsSet("1234");
        AppUtils.checkIntervalMillis = 60000;
        // The last check was 61000 ms ago against an interval of 60000 ms, so the idle time is
        // already one second over when open resumes the screen.
        AppUtils.lastCheckTime = System.currentTimeMillis() - 61000;
        open();
        // The screen starts MyPassword in its timeout variant and marks a password prompt as
        // active; the -1 default makes a missing extra fail.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyPassword.class.getName(), next.getComponent().getClassName());
        assertEquals(MyPassword.VARIANT_TIMEOUT, next.getIntExtra("passwordVariant", -1));
        assertTrue(MyPassword.passwordActive);
    }

    @Test
    public void screenSavesWhatTheSettingsRead() {
        open();
        // AppPreferences reads the values these preferences store, so each setter below is checked
        // through the matching getter.
        AppPreferences settings = MainApplication.getDataStore();
        ((ListPreference) fragment.findPreference("pref_key_font_size_list_tree")).setValue("24");
        ((ListPreference) fragment.findPreference("pref_key_font_size_list")).setValue("28");
        ((ListPreference) fragment.findPreference("pref_key_listview_value_maxlines")).setValue("5");
        ((CheckBoxPreference) fragment.findPreference("pref_key_toolbar_position")).setChecked(true);
        ((CheckBoxPreference) fragment.findPreference("pref_key_toolbar_big_icon")).setChecked(true);
        ((CheckBoxPreference) fragment.findPreference("pref_key_listview_open_one_click")).setChecked(false);
        ((ListPreference) fragment.findPreference("pref_key_new_note_position")).setValue("TOP");
        ((ListPreference) fragment.findPreference("pref_key_scheduler_sort")).setValue("1");
        ((ListPreference) fragment.findPreference("pref_key_scheduler_title_font_size")).setValue("20");
        ((EditTextPreference) fragment.findPreference("pref_key_lock_time")).setText("5");
        ((ListPreference) fragment.findPreference("pref_key_folder_mode")).setValue("1");

        assertEquals(24, settings.getTreeFontSize());
        assertEquals(28, settings.getListTitleFontSize());
        assertEquals(5, settings.getListValueMaxLines());
        assertTrue(settings.isToolbarPosition());
        assertTrue(settings.isToolbarBigIcon());
        assertFalse(settings.isOneClickOpen());
        assertEquals("TOP", settings.getNewNotePosition());
        assertEquals(1, settings.getSortOrder());
        assertEquals(20, settings.getTitleFontSize());
        assertEquals(5, settings.getLockTime());
        // A folder mode value of 1 reads back as folder mode off.
        assertFalse(settings.isFolderMode());

        // Going back returns RESULT_OK. The getBooleanExtra defaults make the checks strict:
        // folderModeChange defaults to false and themeChange to true, so both extras must be
        // present, the first true and the second false.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("folderModeChange", false));
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("themeChange", true));
    }

    @Test
    public void themeChoiceSwitchesToTheDarkStyles() {
        open();
        ((ListPreference) fragment.findPreference("pref_key_theme")).setValue("1");
        // A theme value of 1 makes isLightTheme false.
        assertFalse(MainApplication.getDataStore().isLightTheme());
    }

    @Test
    public void ownArchiveFolderIsNormalisedAndCreated() throws Exception {
        open();
        // A fresh temporary folder keeps the created backup folder apart from other runs.
        File base = Files.createTempDirectory("archives").toFile();
        ((ListPreference) fragment.findPreference("pref_key_archives_location")).setValue("4");
        ((EditTextPreference) fragment.findPreference("pref_key_archives_path_custom"))
                .setText(base.getPath().substring(1) + "/backup//");

        // The path is typed without its leading slash and with a doubled, trailing slash, for
        // example tmp/archives12/backup// for a base of /tmp/archives12; the stored path, the
        // created folder and the row's summary must all be /tmp/archives12/backup.
        String expected = base.getPath() + "/backup";
        // With location 4, getArchivesPath returns the custom path.
        assertEquals(4, MainApplication.getDataStore().getArchivesLocation());
        assertEquals(expected, MainApplication.getDataStore().getArchivesPath());
        assertTrue(new File(expected).isDirectory());
        assertEquals(expected, String.valueOf(fragment.findPreference("pref_key_archives_path_custom").getSummary()));
    }

    @Test
    public void lockTimeZeroShowsTheDefaultMinutes() {
        open();
        ((EditTextPreference) fragment.findPreference("pref_key_lock_time")).setText("0");
        // A lock time of 0 makes the summary show the default timeout, as minutes from
        // AppUtils.defaultTimeoutMillis divided by AppUtils.storedIntE and cut to an int.
        long minutes = AppUtils.defaultTimeoutMillis / AppUtils.storedIntE;
        assertEquals(screen.getString(R.string.pref_summary_lock_time_2, (int) minutes),
                String.valueOf(fragment.findPreference("pref_key_lock_time").getSummary()));
    }

    /** The calendar provider of the device, with two calendars. */
    public static class CalendarProvider extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns the same two rows whatever the uri or selection. Each row has three
         * values, so the projection must have three columns or addRow throws. The ids 3 and 7
         * become entry values, and a summary shows the second value, then the third in brackets on
         * the next line.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{"3", "me@example.org", "me@example.org"});
            cursor.addRow(new Object[]{"7", "me@example.org", "Work"});
            return cursor;
        }
        /**
         * Only query returns data; the other operations report that nothing was done.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void calendarToSyncWithIsChosenFromTheCalendarProvider() {
        // Registers the provider under the calendar authority and grants both calendar
        // permissions, so the screen can list the two calendars.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        open();
        click("pref_key_scheduler_select_calendar_id");
        DynamicPreferenceSelectCalendar calendar =
                (DynamicPreferenceSelectCalendar) fragment.findPreference("pref_key_scheduler_select_calendar_id");
        // -1 comes first, ahead of the ids 3 and 7 from the provider, and clicking the row leaves
        // the selection dialog open.
        assertArrayEquals(new CharSequence[]{"-1", "3", "7"}, calendar.getEntryValues());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The row the user picks in the list
        calendar.setValue("7");

        // Choosing 7 stores that id and the summary from its row, and enables export to the
        // calendar.
        assertEquals(7, MainApplication.getDataStore().getCalendarId());
        assertEquals("me@example.org\n(Work)", MainApplication.getDataStore().getCalendarSummary());
        assertTrue(fragment.findPreference("pref_key_scheduler_export_to_calendar").isEnabled());
    }

    @Test
    public void withoutCalendarPermissionOnlyNoCalendarIsOffered() {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // No permission is granted here, so the provider's calendars are not offered: a single
        // entry remains, a toast asks for the permission and export stays disabled.
        open();
        click("pref_key_scheduler_select_calendar_id");
        DynamicPreferenceSelectCalendar calendar =
                (DynamicPreferenceSelectCalendar) fragment.findPreference("pref_key_scheduler_select_calendar_id");
        assertEquals(1, calendar.getEntryValues().length);
        assertEquals(screen.getString(R.string.text_read_write_calendar_permission_is_needed), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.findPreference("pref_key_scheduler_export_to_calendar").isEnabled());
    }
}
