/*
 * Lets the user edit one note's settings on a preference screen and applies the edits when the
 * screen closes. onCreate copies the current note's values into member snapshots and into the
 * private "preferences_note" store, then shows PreferencesFragment over the content area. finish
 * reads the store back and compares each value with its snapshot. It writes any differences to the
 * note, and if anything differed it saves the note, cancels its alarm, starts ReminderService and
 * returns RESULT_OK. Otherwise it returns RESULT_CANCELED.
 */
package ru.mitabex.mytreenotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class FragmentPreferencesNote extends Activity {
    /**
     * These snapshot fields hold the note's values as they were in onCreate, so finish can tell
     * which settings the user actually changed.
     */
    private boolean textToSpeechEnabled;
    private boolean reminderEnabled;
    private long reminderDate;
    private int reminderCheckDays;
    private int reminderPeriod;
    private Note selectedNote;

    @Override
    public void finish() {
        SharedPreferences prefs = getSharedPreferences("preferences_note", Context.MODE_PRIVATE);
        boolean newTextToSpeechEnabled = prefs.getBoolean("prefKeyNoteTextToSpeechEnabled", false);
        boolean newReminderEnabled = prefs.getBoolean("prefKeyNoteReminderEnabled", false);
        long newReminderDate = prefs.getLong("prefKeyNoteReminderDate", 0);
        int newReminderCheckDays = 0;
        // Check days are stored as a string, so a missing or non-numeric value (for example "abc")
        // makes parsing throw and leaves 0.
        try {
            newReminderCheckDays = Integer.parseInt(prefs.getString("prefKeyNoteReminderCheckDays", "0"));
        } catch (Exception ignored) {}
        int newReminderPeriod = 0;
        try {
            newReminderPeriod = Integer.parseInt(prefs.getString("prefKeyNoteReminderPeriod", "0"));
        } catch (Exception ignored) {}
        boolean changed = false;
        // Enabling or disabling the reminder and every reminder field set this flag, but
        // text-to-speech does not.
        boolean dateChanged = false;
        if (textToSpeechEnabled != newTextToSpeechEnabled) {
            selectedNote.setTextToSpeechEnabled(newTextToSpeechEnabled);
            changed = true;
        }
        if (reminderEnabled != newReminderEnabled) {
            selectedNote.setReminderEnabled(newReminderEnabled);
            dateChanged = true;
            changed = true;
        }
        if (reminderDate != newReminderDate) {
            selectedNote.setReminderDate(newReminderDate);
            dateChanged = true;
            changed = true;
        }
        if (reminderCheckDays != newReminderCheckDays) {
            selectedNote.setReminderCheckDays(newReminderCheckDays);
            dateChanged = true;
            changed = true;
        }
        if (reminderPeriod != newReminderPeriod) {
            selectedNote.setReminderPeriod(newReminderPeriod);
            dateChanged = true;
            changed = true;
        }
        // For example, a period changed from 7 to 14 sets dateChanged, so the next reminder date
        // goes back to 0.
        if (dateChanged) {
            selectedNote.setNextReminderDate(0);
        }
        if (changed) {
            // The setters run before this point, so the save and the intent extras below carry the
            // updated values.
            selectedNote.save();
            // The note's old alarm is cancelled before ReminderService is started with the new
            // reminder values.
            ReminderScheduler.getInstance().cancel(selectedNote.getAlarmId());
            Intent intent = new Intent(this, ReminderService.class);
            intent.putExtra("cmd", 0);
            intent.putExtra("id", selectedNote.getId());
            intent.putExtra("title", selectedNote.getTitle());
            intent.putExtra("date", selectedNote.getReminderDate());
            intent.putExtra("days", selectedNote.getReminderCheckDays());
            intent.putExtra("period", selectedNote.getReminderPeriod());
            intent.putExtra("done", selectedNote.isDone());
            intent.putExtra("flags", selectedNote.getFlags());
            startService(intent);
            setResult(RESULT_OK);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // setTheme is called before the fragment is added, so the dark theme applies to the whole
        // screen when the stored theme is "1".
        String theme = sharedPref.getString("pref_key_theme", "0");
        if (theme.equals("1")) {
            setTheme(R.style.AppThemeDark);
        }

        // NoteStore.currentNote must already be set when this activity starts, because the calls
        // below dereference it.
        selectedNote = NoteStore.currentNote;
        setTitle(selectedNote.getTitle());

        textToSpeechEnabled = selectedNote.isTextToSpeechEnabled();
        reminderEnabled = selectedNote.isReminderEnabled();
        reminderDate = selectedNote.getReminderDate();
        reminderCheckDays = selectedNote.getReminderCheckDays();
        reminderPeriod = selectedNote.getReminderPeriod();

        SharedPreferences.Editor editor = getSharedPreferences("preferences_note", Context.MODE_PRIVATE).edit();
        // Clearing first removes keys left over from a note edited earlier, so the fragment shows
        // only this note's values.
        editor.clear();
        editor.putString("prefKeyNoteId", selectedNote.getId());
        editor.putLong("prefKeyNoteDate", selectedNote.getDate());
        editor.putBoolean("prefKeyNoteTextToSpeechEnabled", selectedNote.isTextToSpeechEnabled());
        editor.putBoolean("prefKeyNoteReminderEnabled", selectedNote.isReminderEnabled());
        editor.putLong("prefKeyNoteReminderDate", selectedNote.getReminderDate());
        // Check days and period are written as strings, which is why finish parses them with
        // Integer.parseInt.
        editor.putString("prefKeyNoteReminderCheckDays", String.valueOf(selectedNote.getReminderCheckDays()));
        editor.putString("prefKeyNoteReminderPeriod", String.valueOf(selectedNote.getReminderPeriod()));
        editor.apply();

        getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
    }
}
