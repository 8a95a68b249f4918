package ru.mitabex.mytreenotes;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Test fixture: Robolectric uses it as the application in tests (Test + application class name).
 * The hidden values of SecureData's cache (slots 1-35) are absent from the program, so before the
 * program's own onCreate runs this fills the cache with values the tests choose, the way the
 * code's writers and readers need them: distinct request codes, password variants and storage
 * types, date-table indices within the ranges DateUtils gives, the command key and commands equal
 * to the literals their readers compare with, a date pattern and a time unit.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        fillSecureDataCache();
        super.onCreate();
    }

    static void fillSecureDataCache() {
        try {
            Field field = SecureData.class.getDeclaredField("cachedJson");
            field.setAccessible(true);
            JSONObject cache = (JSONObject) field.get(SecureData.getInstance());
            // DateUtils: highest repeat type, rows (span, previous, next, current), columns (before, at, after)
            int[] dateTable = {6, 0, 1, 2, 3, 0, 1, 2};
            for (int i = 0; i < dateTable.length; i++) cache.put(String.valueOf(i + 1), dateTable[i]);
            cache.put("9", "yyyyMMdd_HHmm");                       // file-name date pattern (callers may add "ss")
            for (int i = 10; i <= 19; i++) cache.put(String.valueOf(i), 100 + i); // request codes
            cache.put("20", "");
            for (int i = 21; i <= 24; i++) cache.put(String.valueOf(i), i - 20); // storage types
            cache.put("25", "cmd");                                  // intent-extra key of commands
            cache.put("26", "newThis");                              // new note
            cache.put("27", "newChild");                             // new child note
            cache.put("28", "edit");                                 // edit note
            cache.put("29", "find");                                 // find mode
            for (int i = 30; i <= 34; i++) cache.put(String.valueOf(i), i - 29); // password-dialog variants
            cache.put("35", 60000);                                  // ms per lock-time unit (minutes)
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
