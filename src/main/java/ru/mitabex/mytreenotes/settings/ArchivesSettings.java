/*
 * Contract for reading archive options, reloading them, and changing the archive location.
 */
package ru.mitabex.mytreenotes.settings;

public interface ArchivesSettings {
    void setArchivesLocation(int value);
    void reload();

    int getArchivesLocation();
    String getArchivesPath();
    boolean isArchivesDaily();
    boolean isArchivesBeginDay();
}
