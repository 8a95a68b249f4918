/*
 * Contract for cached general options, refreshed by reload, with a setter that persists the cloud
 * flag.
 */
package ru.mitabex.mytreenotes.settings;

public interface GeneralSettings {
    void setCloudGoogleDisk(boolean value);
    void reload();

    boolean isLightTheme();
    boolean isFolderMode();
    boolean isShowParentFolders();
    boolean isConfirmExit();
    boolean isCloudGoogleDisk();
    int getActionLinkNote();
}
