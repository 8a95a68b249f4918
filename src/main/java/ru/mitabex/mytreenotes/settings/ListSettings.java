/*
 * Contract for cached list-view options, refreshed by reload: line limits, font sizes, new-note
 * position and display flags.
 */
package ru.mitabex.mytreenotes.settings;

public interface ListSettings {
    void reload();

    int getListTitleMaxLines();
    int getListTitleFontSize();
    int getListValueMaxLines();
    int getListValueFontSize();
    String getNewNotePosition();
    boolean isOneClickOpen();
    boolean isAlternationColors();
    boolean isShowReminderDate();
}
