/*
 * Keeps the security settings (base protection, password flag, lock time) in fields that are
 * loaded from SharedPreferences. Each setter updates the field and writes to preferences only when
 * the value actually changes. reload() reads all three again, with resource defaults as fallbacks.
 */
package ru.mitabex.mytreenotes.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.mitabex.mytreenotes.R;

public class SecurityPreferences implements SecuritySettings {
    private final Context context;
    private final SharedPreferences preferences;

    private boolean baseProtect;
    private boolean password;

    private int lockTime;

    public SecurityPreferences(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        reload();
    }

    @Override
    public void setBaseProtect(boolean value) {
        // Comparing with the cached value first skips a preferences write when nothing changed.
        // apply() saves the change asynchronously.
        if (baseProtect != value) {
            baseProtect = value;
            preferences.edit().putBoolean("pref_key_base_protect", value).apply();
        }
    }

    @Override
    public void setPassword(boolean value) {
        if (password != value) {
            password = value;
            preferences.edit().putBoolean("pref_key_password", value).apply();
        }
    }

    @Override
    public void setLockTime(int value) {
        if (lockTime != value) {
            lockTime = value;
            // The lock time is stored as a string because reload() reads it with getString and
            // parses it.
            preferences.edit().putString("pref_key_lock_time", String.valueOf(value)).apply();
        }
    }

    @Override
    public void reload() {
        Resources resources = context.getResources();

        baseProtect = preferences.getBoolean("pref_key_base_protect", resources.getBoolean(R.bool.preferenceSecurityBaseProtect));
        password = preferences.getBoolean("pref_key_password", resources.getBoolean(R.bool.preferenceSecurityPassword));
        try {
            // There is no range check, so any integer string is accepted. Text that cannot be
            // parsed gives a lock time of 20.
            lockTime = Integer.parseInt(preferences.getString("pref_key_lock_time", resources.getString(R.string.preferenceSecurityLockTime)));
        } catch (NumberFormatException ne) {
            lockTime = 20;
        }
    }

    @Override
    public int getLockTime() {
        return lockTime;
    }
}
