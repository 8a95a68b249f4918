/*
 * Gathers the settings groups behind the single AppPreferences interface and builds them all on
 * the app's default SharedPreferences, so they read and write the same store. Setters and getters
 * pass through to the group that owns each value; only getAlternatingColor2 adds logic, combining
 * two groups. Because the groups cache values, reload must be called after preferences change
 * elsewhere. It refreshes the groups in an order that lets the colors pick up the current theme.
 */
package ru.mitabex.mytreenotes.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsManager implements AppPreferences {
    /**
     * The groups all hold this same instance, so a write through one group is seen by a later
     * reload of any other.
     */
    private final SharedPreferences preferences;

    /**
     * Field names do not all match the groups they hold: appSettings is the security group,
     * exportSettings the toolbar group and noteSettings the scheduler group.
     */
    private final SecuritySettings appSettings;
    private final FontSettings fontSettings;
    private final GeneralSettings generalSettings;
    private final ListSettings listSettings;
    private final EditSettings editSettings;
    private final ToolbarSettings exportSettings;
    private final SchedulerSettings noteSettings;
    private final ArchivesSettings archivesSettings;
    private final ColorSettings colorSettings;

    public SettingsManager(Context context) {
        // This is the app's default preferences file, so managers built from different Contexts of
        // the same app share the same data.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // FontPreferences, GeneralPreferences and the other shown groups load their values in
        // their constructors.
        appSettings = new SecurityPreferences(context, preferences);
        fontSettings = new FontPreferences(context, preferences);
        generalSettings = new GeneralPreferences(context, preferences);
        listSettings = new ListPreferences(context, preferences);
        editSettings = new EditPreferences(context, preferences);
        exportSettings = new ToolbarPreferences(context, preferences);
        noteSettings = new SchedulerPreferences(context, preferences);
        archivesSettings = new ArchivesPreferences(context, preferences);
        // Built last and given generalSettings instead of preferences, because its constructor
        // reads the theme at once; generalSettings must already exist and be loaded.
        colorSettings = new ColorPreferences(context, generalSettings);
    }

    @Override
    public void setBaseProtect(boolean value) {
        appSettings.setBaseProtect(value);
    }

    @Override
    public void setPassword(boolean value) {
        appSettings.setPassword(value);
    }

    @Override
    public void setCloudGoogleDisk(boolean value) {
        // GeneralPreferences writes only when the flag changes and updates its cache at once.
        generalSettings.setCloudGoogleDisk(value);
    }

    @Override
    public void setLockTime(int value) {
        appSettings.setLockTime(value);
    }

    @Override
    public void setArchivesLocation(int value) {
        // ArchivesPreferences writes only when the location changes.
        archivesSettings.setArchivesLocation(value);
    }

    @Override
    public void setCalendarId(int calendarId) {
        noteSettings.setCalendarId(calendarId);
    }

    @Override
    public void reload() {
        // Refreshes every group from the shared store. generalSettings must reload before
        // colorSettings, which reads its theme flag; moving colorSettings earlier would keep the
        // colors of the previous theme.
        appSettings.reload();
        fontSettings.reload();
        generalSettings.reload();
        listSettings.reload();
        editSettings.reload();
        exportSettings.reload();
        noteSettings.reload();
        archivesSettings.reload();
        // Kept last so the theme flag it reads comes from this same reload.
        colorSettings.reload();
    }

    @Override
    public int getAlternatingColor1() {
        // Returned unchanged whatever the alternation flag, and it is the color
        // getAlternatingColor2 falls back on.
        return colorSettings.getAlternatingColor1();
    }

    @Override
    public int getAlternatingColor2() {
        // When the list option for alternating colors is off, this returns the first color, so
        // callers asking for either color get the same value; only when the option is on does the
        // second color come through.
        return isAlternationColors() ? colorSettings.getAlternatingColor2()
                : colorSettings.getAlternatingColor1();
    }

    @Override
    public int getNoteTextColor() {
        return colorSettings.getNoteTextColor();
    }

    @Override
    public int getText2Color() {
        return colorSettings.getText2Color();
    }

    @Override
    public int getSelectedNoteColor() {
        return colorSettings.getSelectedNoteColor();
    }

    @Override
    public int getCopyNoteColor() {
        return colorSettings.getCopyNoteColor();
    }

    @Override
    public int getFolderTextColor() {
        return colorSettings.getFolderTextColor();
    }

    @Override
    public int getText3Color() {
        return colorSettings.getText3Color();
    }

    @Override
    public int getDateTimeColor() {
        return colorSettings.getDateTimeColor();
    }

    @Override
    public int getListTitleMaxLines() {
        return listSettings.getListTitleMaxLines();
    }

    @Override
    public int getListTitleFontSize() {
        return listSettings.getListTitleFontSize();
    }

    @Override
    public int getListValueMaxLines() {
        return listSettings.getListValueMaxLines();
    }

    @Override
    public int getListValueFontSize() {
        return listSettings.getListValueFontSize();
    }

    @Override
    public int getTreeFontSize() {
        return fontSettings.getTreeFontSize();
    }

    @Override
    public int getEditingFontSize() {
        return fontSettings.getEditingFontSize();
    }

    @Override
    public int getKeywordsFontSize() {
        return fontSettings.getKeywordsFontSize();
    }

    @Override
    public boolean isMonospacedValue() {
        return fontSettings.isMonospacedValue();
    }

    @Override
    public boolean isLightTheme() {
        return generalSettings.isLightTheme();
    }

    @Override
    public boolean isFolderMode() {
        return generalSettings.isFolderMode();
    }

    @Override
    public boolean isShowParentFolders() {
        return generalSettings.isShowParentFolders();
    }

    @Override
    public boolean isConfirmExit() {
        return generalSettings.isConfirmExit();
    }

    @Override
    public boolean isCloudGoogleDisk() {
        return generalSettings.isCloudGoogleDisk();
    }

    @Override
    public int getActionLinkNote() {
        return generalSettings.getActionLinkNote();
    }

    @Override
    public int getTransparentColor() {
        return colorSettings.getTransparentColor();
    }

    @Override
    public int getLockTime() {
        // Lock time is held by the security group in appSettings.
        return appSettings.getLockTime();
    }

    @Override
    public int getArchivesLocation() {
        return archivesSettings.getArchivesLocation();
    }

    @Override
    public String getArchivesPath() {
        return archivesSettings.getArchivesPath();
    }

    @Override
    public boolean isArchivesDaily() {
        return archivesSettings.isArchivesDaily();
    }

    @Override
    public boolean isArchivesBeginDay() {
        return archivesSettings.isArchivesBeginDay();
    }

    /**
     * Path, title, value, sort and calendar values all come from the scheduler group held in
     * noteSettings.
     */
    @Override
    public int getPathMaxLines() {
        return noteSettings.getPathMaxLines();
    }

    @Override
    public int getPathFontSize() {
        return noteSettings.getPathFontSize();
    }

    @Override
    public int getTitleMaxLines() {
        return noteSettings.getTitleMaxLines();
    }

    @Override
    public int getTitleFontSize() {
        return noteSettings.getTitleFontSize();
    }

    @Override
    public int getValueMaxLines() {
        return noteSettings.getValueMaxLines();
    }

    @Override
    public int getValueFontSize() {
        return noteSettings.getValueFontSize();
    }

    @Override
    public int getSortOrder() {
        return noteSettings.getSortOrder();
    }

    @Override
    public int getCalendarId() {
        return noteSettings.getCalendarId();
    }

    @Override
    public String getCalendarSummary() {
        return noteSettings.getCalendarSummary();
    }

    @Override
    public boolean isExportToCalendar() {
        return noteSettings.isExportToCalendar();
    }

    /**
     * Toolbar values come from the group held in exportSettings.
     */
    @Override
    public boolean isToolbarBigIcon() {
        return exportSettings.isToolbarBigIcon();
    }

    @Override
    public boolean isToolbarPosition() {
        return exportSettings.isToolbarPosition();
    }

    @Override
    public boolean isCapSentences() {
        return editSettings.isCapSentences();
    }

    @Override
    public boolean isCursorAtStart() {
        return editSettings.isCursorAtStart();
    }

    @Override
    public boolean isReadMode() {
        return editSettings.isReadMode();
    }

    @Override
    public boolean isSaveWithoutConfirmation() {
        return editSettings.isSaveWithoutConfirmation();
    }

    /**
     * Returned as the raw checked string from ListPreferences, not parsed to a number.
     */
    @Override
    public String getNewNotePosition() {
        return listSettings.getNewNotePosition();
    }

    @Override
    public boolean isOneClickOpen() {
        return listSettings.isOneClickOpen();
    }

    @Override
    public boolean isAlternationColors() {
        return listSettings.isAlternationColors();
    }

    @Override
    public boolean isShowReminderDate() {
        return listSettings.isShowReminderDate();
    }
}
