/*
 * Combines every settings group into one interface with a single reload() that refreshes all of
 * them.
 */
package ru.mitabex.mytreenotes.settings;

public interface AppPreferences extends
        ArchivesSettings,
        ColorSettings,
        EditSettings,
        FontSettings,
        GeneralSettings,
        ListSettings,
        SchedulerSettings,
        SecuritySettings,
        ToolbarSettings {

    @Override
    void reload();
}
