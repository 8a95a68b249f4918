/*
 * Security settings: base protection and password flags, which can only be set, and a lock time,
 * which can be set and read.
 */
package ru.mitabex.mytreenotes.settings;

public interface SecuritySettings {
    void reload();

    void setBaseProtect(boolean value);

    void setPassword(boolean value);

    void setLockTime(int value);

    int getLockTime();
}
