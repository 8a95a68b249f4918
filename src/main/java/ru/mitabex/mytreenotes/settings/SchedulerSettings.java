/*
 * Scheduler settings: how many lines and what font size to use for path, title and value text, the
 * sort order, the target calendar, and whether to export to it.
 */
package ru.mitabex.mytreenotes.settings;

public interface SchedulerSettings {
    void reload();

    int getPathMaxLines();

    int getPathFontSize();

    int getTitleMaxLines();

    int getTitleFontSize();

    int getValueMaxLines();

    int getValueFontSize();

    int getSortOrder();

    int getCalendarId();

    String getCalendarSummary();

    /**
     * This is the only setter, so every other value changes only through reload().
     */
    void setCalendarId(int value);

    boolean isExportToCalendar();
}
