/*
 * Lists the notes below the application's current note that have a reminder and whose entry
 * reports itself included, as sorted scheduler entries beside an optional month calendar whose
 * days are coloured by their entries' state. reloadEvents walks the note tree through
 * collectEvents, sorts the entries, colours the calendar days and then reselects the stored day
 * through selectDate. List taps and calendar taps both end in selectDate, which moves the
 * highlight and redraws both views. The chosen entry, chosen day, calendar visibility and
 * day-colour maps are static, so they outlive one activity instance. The Done and Later dialogs
 * rewrite the selected note's completion time, save the whole tree and reload, and filter history
 * is kept as JSON in shared preferences.
 */
package ru.mitabex.mytreenotes.ui.scheduler;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.GestureTouchListener;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.ads.BannerAds;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.date.CalendarSync;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.service.ReminderStore;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;
import ru.mitabex.mytreenotes.ui.myPassword.MyPassword;
import ru.mitabex.mytreenotes.ui.share.ShareActivity;
import ru.mitabex.mytreenotes.ui.toolBarItemOrder.ToolBarItemOrderActivity;

public class SchedulerActivity extends AppCompatActivity
        implements ListDialogFragment.ListItemListener {
    /**
     * Item ids for the list's context menu, matched in onContextItemSelected.
     */
    private final int contextOpen = 101;
    private final int contextGoto = 102;
    private final int contextShare = 103;
    private final int contextExport = 104;
    private final int contextCalendar = 105;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private final int requestPassword = 1;
    private final int requestEdit = 2;
    private final int requestToolBarOrder = 3;
    /**
     * Dialog codes passed to ListDialogFragment and handed back to onItemChosen to tell the three
     * dialogs apart.
     */
    private final int dialogDone = 1;
    private final int dialogLater = 2;
    private final int dialogHistory = 3;
    /**
     * Toolbar button ids; the switch in menuListener uses their literal values 3000 to 3009, so
     * the constants and the cases must change together.
     */
    private final int menuClose = 3000;
    private final int menuEdit = 3001;
    private final int menuNone = 3002;
    private final int menuLater = 3003;
    private final int menuDone = 3004;
    private final int menuCalendar = 3005;
    private final int menuFilter = 3006;
    private final int menuExport = 3007;
    private final int menuHistory = 3008;
    private final int menuCustomToolbar = 3009;
    /**
     * Saved filters, newest first, static so other code can share the one list; addToHistory swaps
     * in a new list rather than editing this one in place.
     */
    public static List<SchedulerFilter> historyList = new ArrayList();
    /**
     * Gson needs this captured generic type to rebuild a List of SchedulerFilter rather than a
     * list of plain maps.
     */
    public static Type historyType = new TypeToken<List<SchedulerFilter>>() {
    }.getType();
    /**
     * Upper bound on the history length, enforced by addToHistory.
     */
    public static int maxHistorySize = 15;
    /**
     * Shared-preferences file and key that hold the history JSON.
     */
    public static String prefsName = "filter_settings";
    public static String historyKey = "key_history";
    /**
     * Colours currently shown per day, selection highlight included; setDayMarker and selectDate
     * write here and push the same values into the calendar.
     */
    private static HashMap<Date, Drawable> drawableByDate = new HashMap();
    private static HashMap<Date, Integer> markerIdByDate = new HashMap();
    /**
     * Base colours per day without the highlight, written by setDayColors; selectDate copies them
     * back when a day loses the highlight, and a day absent from them cannot be highlighted or
     * picked in the calendar.
     */
    private static HashMap<Date, Drawable> colorDrawableByDate = new HashMap();
    private static HashMap<Date, Integer> colorIdByDate = new HashMap();
    /**
     * Static so a recreated activity restores the calendar's open or closed state through
     * toggleCalendar(false).
     */
    private static boolean calendarVisible = false;
    /**
     * Index into eventList of the chosen entry, or -1 for none; the actions check it through
     * hasSelection before use.
     */
    public static int selectedIndex = -1;
    /**
     * Midnight of the chosen calendar day in milliseconds; 0 means none yet, and onCreate replaces
     * it with a normalised midnight.
     */
    public static long selectedDateMillis = 0L;
    /**
     * Live activity, set in onCreate and cleared in onDestroy under the class lock.
     */
    private static SchedulerActivity instance = null;
    private final AppPreferences settings = MainApplication.getDataStore();
    /**
     * Entries shown by the adapter; reloadEvents clears and refills this same list so the adapter
     * keeps its reference.
     */
    private final ArrayList<SchedulerEntry> eventList = new ArrayList();
    private SchedulerAdapter adapter;
    private ListView listView;
    private LinearLayout calendarContainer;
    private CaldroidFragment caldroidFragment;
    private SchedulerColors colorScheme;
    private ScrollToolbar toolBar;
    /**
     * Dispatches toolbar buttons by the literal ids of the menu constants; Later and Done need a
     * selected entry and otherwise show a short toast, and the case for 3002 does nothing but
     * report the click handled.
     */
    private final ScrollToolbar.OnMenuItemClickListener menuListener = new ScrollToolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 3000:
                    finish();
                    return true;
                case 3001:
                    editEvent();
                    return true;
                case 3002:
                    return true;
                case 3003:
                    if (!hasSelection()) {
                        Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        showLaterDialog();
                    }
                    return true;
                case 3004:
                    if (!hasSelection()) {
                        Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        showDoneDialog();
                    }
                    return true;
                case 3005:
                    toggleCalendar(true);
                    return true;
                case 3006:
                    SchedulerFilterDialog.getInstance().show(getFragmentManager(), "");
                    return true;
                case 3007:
                    exportToCalendar();
                    return true;
                case 3008:
                    showHistory();
                    return true;
                case 3009:
                    // The current button order is copied into an ArrayList so it can travel as a
                    // serializable extra; the reordered list comes back through onActivityResult.
                    ArrayList list = new ArrayList<>(toolBar.getItems());
                    Intent intent = new Intent(getBaseContext(), ToolBarItemOrderActivity.class);
                    intent.putExtra("items", list);
                    startActivityForResult(intent, requestToolBarOrder);
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Builds 400 day choices from today forward, so dialog position i means today plus i days, the
     * same offset onItemChosen adds for dialogLater. Each line is the formatted day plus a plural
     * hint for i, e.g. position 3 shows the day three days ahead with the hint for 3.
     */
    private void showLaterDialog() {
        Calendar chosen = Calendar.getInstance();
        // Midnight, so each added day lands on the start of the next day.
        DateUtils.clearTimeFields(chosen);
        int n = 400;
        CharSequence items[] = new CharSequence[n];
        Date date;

        date = chosen.getTime();
        items[0] = DateUtils.formatDayTitle(date.getTime());
        items[0] += "\n(" +
                getBaseContext().getResources().getString(R.string.word_today) + ")";
        for (int i = 1; i < n; i++) {
            chosen.add(Calendar.DAY_OF_MONTH, 1);
            date = chosen.getTime();
            items[i] = DateUtils.formatDayTitle(date.getTime());
            String hint = MainApplication.getAppContext().getResources()
                    .getQuantityString(R.plurals.plurals_text_notify_next_days, i,
                            i);
            items[i] += "\n(" + hint + ")";
        }
        ListDialogFragment
                .create(dialogLater, 0, R.string.reminder_later,
                        items, 0, R.string.word_yes,
                        R.string.word_cancel, 0)
                .show(getFragmentManager(), "dialogLater");
    }

    /**
     * Same layout as the Later dialog but walking backwards: position i is i days before today,
     * matching the subtraction onItemChosen performs for dialogDone.
     */
    private void showDoneDialog() {
        Calendar chosen = Calendar.getInstance();
        DateUtils.clearTimeFields(chosen);
        int n = 400;
        CharSequence items[] = new CharSequence[n];
        Date date;

        date = chosen.getTime();
        items[0] = DateUtils.formatDayTitle(date.getTime());
        items[0] += "\n(" +
                getBaseContext().getResources().getString(R.string.word_today) + ")";
        for (int i = 1; i < n; i++) {
            chosen.add(Calendar.DAY_OF_MONTH, -1);
            date = chosen.getTime();
            items[i] = DateUtils.formatDayTitle(date.getTime());
            String hint = MainApplication.getAppContext().getResources()
                    .getQuantityString(R.plurals.plurals_text_notify_missed, i,
                            i);
            items[i] += "\n(" + hint + ")";
        }
        ListDialogFragment
                .create(dialogDone, 0, R.string.reminder_done,
                        items, 0, R.string.word_yes,
                        R.string.word_cancel, 0)
                .show(getFragmentManager(), "dialogDone");
    }

    /**
     * Returns the activity registered by onCreate; when none is registered it constructs and
     * stores a new object, so the result is never null.
     */
    public static synchronized SchedulerActivity getInstance() {
        if (instance == null) {
            instance = new SchedulerActivity();
        }
        return instance;
    }

    /**
     * Opens the system calendar app on the event whose id comes from the selected note, by
     * appending that id to the events content URI.
     */
    private void openInCalendar() {
        if (hasSelection()) {
            // The calendar event id is derived from the note id's hash
            int id = eventList
                    .get(SchedulerActivity.selectedIndex).note.getId().hashCode();
            // Negated so the id appended to the URI is not negative, e.g. -57 becomes 57.
            id = (id < 0) ? id * -1 : id;
            Uri uri = ContentUris
                    .withAppendedId(CalendarContract.Events.CONTENT_URI, id);
            startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
        } else {
            Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the selected note to CalendarSync to be written as a calendar event.
     */
    private void exportToCalendar() {
        if (hasSelection()) {
            SchedulerEntry entry = eventList
                    .get(SchedulerActivity.selectedIndex);
            CalendarSync.getInstance().saveEvent(entry.note);
        } else {
            Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the selected note in EditActivity; the editor receives the note and its parent through
     * the NoteNavigator statics, not the intent, so both must be set before the start.
     */
    private void editEvent() {
        if (hasSelection()) {
            SchedulerEntry entry = eventList
                    .get(SchedulerActivity.selectedIndex);
            NoteNavigator.previousNote = entry.note;
            NoteNavigator.currentNote = entry.note.getParent();
            EditActivity.propertiesShown = false;
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra(AppUtils.storedStringA, AppUtils.storedStringD);
            // The result comes back under requestEdit in onActivityResult.
            startActivityForResult(intent, requestEdit);
        } else {
            Toast.makeText(this, R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when selectedIndex points at an existing entry that carries a note; an index past
     * the end throws inside get and is reported as no selection.
     */
    private boolean hasSelection() {
        if (SchedulerActivity.selectedIndex < 0) {
            return false;
        }
        try {
            SchedulerEntry entry = eventList
                    .get(SchedulerActivity.selectedIndex);
            return (entry != null && entry.note != null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds the entries from the note tree, sorts them with the ascending comparator for sort
     * order 0 and the descending one otherwise, scrolls the list, recomputes every day colour and
     * reselects the stored day. It uses adapter, listView, colorScheme and caldroidFragment, which
     * is why onCreate calls it only after creating them.
     */
    private void reloadEvents() {
        eventList.clear();
        collectEvents(eventList, null);
        if (settings.getSortOrder() == 0) {
            Collections.sort(eventList, new AscendingEntryComparator());
        } else {
            Collections.sort(eventList, new DescendingEntryComparator());
        }
        scrollToSelected();
        // Fresh maps drop the colours of days that no longer have entries.
        markerIdByDate = new HashMap();
        drawableByDate = new HashMap();
        colorIdByDate = new HashMap();
        colorDrawableByDate = new HashMap();
        // Colour each day of the calendar according to the state of its events
        for (SchedulerEntry entry : eventList) {
            // Only placeholder entries colour their day; other entries are skipped here.
            if (!entry.placeholder) continue;
            Date date = DateUtils.toDate(entry.time);
            // State 3 uses the today colours and also makes that entry the selection; states 1, 2
            // and 4 each get their own pair, state 5 takes the state 1 or state 2 pair depending
            // on marked, and any other state leaves the day uncoloured.
            if (entry.state == 3) {
                setDayColors(date, colorScheme.blackColor, colorScheme.todayBackground);
                setDayMarker(date, colorScheme.blackColor, colorScheme.todayBackground);
                SchedulerActivity.selectedIndex = eventList.indexOf(entry);
            } else if (entry.state == 1) {
                setDayColors(date, colorScheme.titleTextColor, colorScheme.otherBackground);
                setDayMarker(date, colorScheme.titleTextColor, colorScheme.otherBackground);
            } else if (entry.state == 2) {
                setDayColors(date, colorScheme.valueTextColor, colorScheme.upcomingBackground);
                setDayMarker(date, colorScheme.valueTextColor, colorScheme.upcomingBackground);
            } else if (entry.state == 4) {
                setDayColors(date, colorScheme.notePathTextColor, colorScheme.missedBackground);
                setDayMarker(date, colorScheme.notePathTextColor, colorScheme.missedBackground);
            } else if (entry.state == 5) {
                if (!entry.marked) {
                    setDayColors(date, colorScheme.titleTextColor, colorScheme.otherBackground);
                    setDayMarker(date, colorScheme.titleTextColor, colorScheme.otherBackground);
                } else {
                    setDayColors(date, colorScheme.valueTextColor, colorScheme.upcomingBackground);
                    setDayMarker(date, colorScheme.valueTextColor, colorScheme.upcomingBackground);
                }
            }
        }
        // Empty maps are not pushed; each setDayMarker call above has already sent its own day.
        if (markerIdByDate.size() > 0) {
            caldroidFragment.setTextColorForDates(markerIdByDate);
        }
        if (drawableByDate.size() > 0) {
            caldroidFragment.setBackgroundDrawableForDates(drawableByDate);
        }
        // Re-highlights the stored day now that the base colours exist, and picks its matching
        // entry.
        selectDate(DateUtils.toDate(selectedDateMillis), true);
    }

    /**
     * Scrolls the list to the placeholder row nearest the chosen day; it is posted to the list so
     * it runs after the adapter's change has been laid out.
     */
    private void scrollToSelected() {
        if (eventList.size() > 0) {
            Runnable moveList = new Runnable() {
                @Override
                public void run() {
                    // Ascending: the first placeholder at or after the day, or the last
                    // placeholder when all are earlier; e.g. placeholders on the 3rd, 8th and 12th
                    // with the 10th chosen give the 12th. Descending: the last placeholder before
                    // the first earlier one, so 12th, 8th, 3rd with the 10th gives the 12th. With
                    // no qualifying placeholder n stays -1 and the list does not move.
                    int n = -1;
                    for (int i = 0; i < eventList.size(); i++) {
                        SchedulerEntry entry = eventList.get(i);
                        if (!entry.placeholder) continue;
                        if (settings.getSortOrder() == 0) {
                            if (entry.time >= selectedDateMillis) {
                                n = i;
                                break;
                            }
                        } else if (entry.time < selectedDateMillis) {
                            break;
                        }
                        n = i;
                    }
                    if (n >= 0) {
                        listView.setSelection(n);
                    }
                }
            };
            listView.post(moveList);
        }
    }

    /**
     * Records a day's base colours: a text colour resource id and a drawable made from a
     * background colour resource.
     */
    private void setDayColors(Date date, int txt, int bgd) {
        colorIdByDate.put(date, txt);
        colorDrawableByDate.put(date, new ColorDrawable(ContextCompat.getColor(this, bgd)));
    }

    /**
     * Moves the highlight to the day holding date: the old day gets its base colours back, the new
     * day is highlighted only if it has base colours, and selectedDateMillis is updated either
     * way. With select true the list scrolls and the selection becomes the first non-placeholder
     * entry timed at that midnight; with false the caller has set selectedIndex.
     */
    private void selectDate(Date date, boolean select) {
        Calendar chosen = Calendar.getInstance();
        chosen.setTime(date);
        // Time cleared so the key matches the midnight dates used in the colour maps.
        DateUtils.clearTimeFields(chosen);
        Date backDate = chosen.getTime();
        Date removeSel = DateUtils.toDate(SchedulerActivity.selectedDateMillis);
        // Restore the normal colours of the previously selected day
        if (SchedulerActivity.selectedDateMillis > 0 &&
                colorIdByDate.containsKey(removeSel) &&
                colorDrawableByDate.containsKey(removeSel)
        ) {
            // Copies the base colours into the shown maps and into the calendar; a failure of the
            // text-colour call is ignored so the background is still restored.
            markerIdByDate.put(removeSel, colorIdByDate.get(removeSel));
            try {
                caldroidFragment.setTextColorForDate(markerIdByDate.get(removeSel), removeSel);
            } catch(Exception e) {}
            drawableByDate.put(removeSel, colorDrawableByDate.get(removeSel));
            caldroidFragment.setBackgroundDrawableForDate(drawableByDate.get(removeSel), removeSel);
        }
        SchedulerActivity.selectedDateMillis = backDate.getTime();
        if (SchedulerActivity.selectedDateMillis > 0 &&
                colorIdByDate.containsKey(backDate) &&
                colorDrawableByDate.containsKey(backDate)
        ) {
            setDayMarker(backDate, colorScheme.whiteColor, colorScheme.selectedCursorBackground);
        }
        if (select) {
            scrollToSelected();
            for (SchedulerEntry entry : eventList) {
                if (entry.placeholder) continue;
                if (entry.time == SchedulerActivity.selectedDateMillis) {
                    SchedulerActivity.selectedIndex = eventList.indexOf(entry);
                    break;
                }
            }
        }
        // Both views redraw so the new highlight and selected row appear.
        caldroidFragment.refreshView();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reports whether the lock interval has passed; with create true it also opens the password
     * screen, and the passwordActive flag stops a second start while one is open.
     */
    private boolean checkPassword(boolean create) {
        boolean hide = AppUtils.isCheckIntervalElapsed();
        if (create && hide && !MyPassword.passwordActive) {
            Intent password = new Intent(this, MyPassword.class);
            password.putExtra("passwordVariant", MyPassword.VARIANT_TIMEOUT);
            password.putExtra("passwordHintResId", R.string.word_enter_password);
            startActivityForResult(password, requestPassword);
            MyPassword.passwordActive = true;
        }
        return hide;
    }

    /**
     * Sets the colours actually shown for a day, storing them in the shown maps and applying them
     * to the calendar at once; errors from the text-colour call are ignored so the background
     * still applies.
     */
    private void setDayMarker(Date date, int txtT, int bgT) {
        markerIdByDate.put(date, txtT);
        try {
            caldroidFragment.setTextColorForDate(markerIdByDate.get(date), date);
        } catch (Exception e) {}
        drawableByDate.put(date, new ColorDrawable(
                ContextCompat.getColor(this, bgT)));
        caldroidFragment.setBackgroundDrawableForDate(drawableByDate.get(date), date);
    }

    /**
     * With toggle true the calendar opens or closes, and opening jumps to today and selects it;
     * with toggle false the stored visibility is reapplied and an open calendar reselects the
     * stored day.
     */
    private void toggleCalendar(boolean toggle) {
        if (toggle) {
            if (calendarVisible) {
                calendarContainer.setVisibility(View.GONE);
                calendarVisible = false;
            } else {
                calendarContainer.setVisibility(View.VISIBLE);
                calendarVisible = true;
                Calendar date = Calendar.getInstance();
                DateUtils.clearTimeFields(date);
                selectDate(DateUtils.
                        toDate(date.getTimeInMillis()), true);
                caldroidFragment.moveToDate(
                        DateUtils.toDate(SchedulerActivity.selectedDateMillis));
            }
        } else {
            if (calendarVisible) {
                calendarContainer.setVisibility(View.VISIBLE);
                selectDate(DateUtils.
                        toDate(SchedulerActivity.selectedDateMillis), true);
            } else {
                calendarContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Depth-first walk over the note tree, starting from the application's current note when
     * current is null. Each note with a reminder date gets its date table built and an entry made,
     * added only when the entry reports itself included. Children are visited whether or not their
     * parent has a reminder, so among the entries added here a parent's comes before its
     * descendants'.
     */
    private void collectEvents(ArrayList<SchedulerEntry> eventList,
                               MyNote current) {
        if (current == null) {
            for (MyNote note : MainApplication.getCurrentNote().getChildren()) {
                if (note.hasReminderDate()) {
                    Date[][] table = DateUtils.buildDateTable(
                            note.getReminderDate(),
                            note.getReminderCheckDays(),
                            note.getReminderPeriod(),
                            note.getReminderDone(),
                            note.getRepeatDays());
                    SchedulerEntry event = new SchedulerEntry(
                            note, eventList, table);
                    if (event.included) eventList.add(event);
                }
                collectEvents(eventList, note);
            }
        } else {
            for (MyNote note : current.getChildren()) {
                if (note.hasReminderDate()) {
                    Date[][] table = DateUtils.buildDateTable(
                            note.getReminderDate(),
                            note.getReminderCheckDays(),
                            note.getReminderPeriod(),
                            note.getReminderDone(),
                            note.getRepeatDays());
                    SchedulerEntry event = new SchedulerEntry(
                            note, eventList, table);
                    if (event.included) eventList.add(event);
                }
                collectEvents(eventList, note);
            }
        }
    }

    /**
     * Returns false only for a position outside the list, such as the -1 pointToPosition gives
     * between rows; a placeholder row returns true without changing the selection. A real entry
     * becomes the selection, its day is highlighted without scrolling the list, and the calendar
     * pages to that month.
     */
    private boolean selectPosition(int position) {
        if (position <= -1 || position >= eventList.size()) { return false; }
        SchedulerEntry entry = eventList.get(position);
        if (!entry.placeholder) {
            SchedulerActivity.selectedIndex = position;
            selectDate(DateUtils.toDate(entry.time), false);
            caldroidFragment.moveToDate(
                    DateUtils.toDate(SchedulerActivity.selectedDateMillis));
        }
        return true;
    }

    /**
     * Opens the share screen for the selected note, passing it through the NoteNavigator statics
     * as editEvent does.
     */
    private void shareEvent() {
        if (hasSelection()) {
            SchedulerEntry entry = eventList
                    .get(SchedulerActivity.selectedIndex);
            NoteNavigator.previousNote = entry.note;
            NoteNavigator.currentNote = entry.note.getParent();
            Intent intent = new Intent(getBaseContext(), ShareActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.pref_title_note_image_path_not_set,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The chosen position returns to onItemChosen under dialogHistory and indexes historyList
     * directly, since labels are built in list order.
     */
    public void showHistory() {
        String[] items = historyLabels();
        if (items == null || items.length == 0) {
            Toast.makeText(MainApplication.getAppContext(),
                    R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        ListDialogFragment.createList(dialogHistory, items)
                .show(getFragmentManager(), "dialogHistory");
    }

    /**
     * Replaces the history with the JSON stored in preferences, or leaves it empty when nothing is
     * stored or the JSON cannot be read; the final getHistoryItem(0) adds a default filter to an
     * empty list.
     */
    public void loadHistory() {
        historyList.clear();
        String data = getSharedPreferences(prefsName, 0)
                .getString(historyKey, "");
        data = (data == null) ? "" : data;
        if (data.length() > 0) {
            try {
                // Gson's new list replaces the cleared one.
                historyList = (List<SchedulerFilter>)
                        new Gson().fromJson(data, historyType);
            } catch (Exception e) {
                historyList.clear();
            }
        }
        getHistoryItem(0);
    }

    /**
     * Writes the history as JSON after adding a default filter to an empty list; if serialising
     * fails the whole preferences file and the list are cleared instead. apply writes
     * asynchronously.
     */
    public void saveHistory() {
        SharedPreferences.Editor preference = MainApplication.getAppContext()
                .getSharedPreferences(prefsName, 0).edit();
        try {
            getHistoryItem(0);
            String json = new Gson().toJson(historyList);
            preference.putString(historyKey, json);
        } catch (Exception e) {
            preference.clear();
            historyList.clear();
        }
        preference.apply();
    }

    /**
     * Turns each saved filter into a comma-separated label in list order. A filter matching the
     * default reads as the all word alone; otherwise text, date mode, note filter and set flags
     * are appended, e.g. text "work", mode 2, note filter 1 and active give "work, " then the
     * week, with-a-reminder and active words. Mode 4 adds " = " and the day count, and unknown
     * modes or note filters add nothing.
     */
    public String[] historyLabels() {
        if (historyList.size() == 0) return new String[0];
        Resources resources = MainApplication.getAppContext().getResources();
        SchedulerFilter defaultFilter = SchedulerFilter.createDefault();
        String[] items = new String[historyList.size()];
        for (int i = 0; i < historyList.size(); i++) {
            items[i] = "";
            SchedulerFilter historyFilter = historyList.get(i);
            if (historyFilter.matches(defaultFilter)) {
                items[i] = resources.getString(R.string.word_all);
            } else {
                if (historyFilter.getText().length() > 0) {
                    items[i] += historyFilter.getText();
                }
                // A comma is added only when the label already has text, so no label starts with a
                // separator.
                if (historyFilter.getMode() == 0) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.word_all_dates).toString();
                } else if (historyFilter.getMode() == 1) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.word_today).toString();
                } else if (historyFilter.getMode() == 2) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.word_week).toString();
                } else if (historyFilter.getMode() == 3) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.word_month).toString();
                } else if (historyFilter.getMode() == 4) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.word_number_of_days).toString();
                    items[i] += " = " + historyFilter.getDays();
                }
                if (historyFilter.getNoteFilter() == 0) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.text_all_events).toString();
                } else if (historyFilter.getNoteFilter() == 1) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.word_with_a_reminder).toString();
                } else if (historyFilter.getNoteFilter() == 2) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.word_without_a_reminder).toString();
                }
                if (historyFilter.isActive()) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.word_active).toString();
                }
                if (historyFilter.isExpired()) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.word_expired).toString();
                }
                if (historyFilter.isCompleted()) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.word_completed).toString();
                }
                if (historyFilter.isFlagged()) {
                    if (items[i].length() > 0) {
                        items[i] += ", ";
                    }
                    items[i] += resources.getText(R.string.word_show_groupings).toString();
                }
            }
        }
        return items;
    }

    /**
     * Public entry point for reloading the entries from outside this class.
     */
    public void refreshEvents() {
        reloadEvents();
    }

    /**
     * Puts filter first and keeps earlier entries after it, dropping any equal to it in text,
     * mode, days, note filter and the four flags, and stopping at maxHistorySize. E.g. with 15
     * saved and filter new, the result is filter plus the first 14 old ones; if filter equals the
     * entry at index 3, that one moves to the front and the rest keep their order.
     */
    public void addToHistory(SchedulerFilter filter) {
        List<SchedulerFilter> newHistory = new ArrayList<>();
        newHistory.add(filter);
        for (SchedulerFilter entry : historyList) {
            if (newHistory.size() >= maxHistorySize) break;
            boolean equals = true;
            equals = (!entry.getText().equals(filter.getText())) ?
                    false : equals;
            equals = (entry.getMode() != filter.getMode()) ?
                    false : equals;
            equals = (entry.getDays() != filter.getDays()) ?
                    false : equals;
            equals = (entry.isActive() != filter.isActive()) ?
                    false : equals;
            equals = (entry.isExpired() != filter.isExpired()) ?
                    false : equals;
            equals = (entry.isCompleted() != filter.isCompleted()) ?
                    false : equals;
            equals = (entry.getNoteFilter() != filter.getNoteFilter()) ?
                    false : equals;
            equals = (entry.isFlagged() != filter.isFlagged()) ?
                    false : equals;
            if (equals) continue;
            newHistory.add(entry);
        }
        historyList = newHistory;
    }
    /**
     * On an empty list a default filter is added and returned; a position out of range yields a
     * fresh default that is not stored.
     */
    public SchedulerFilter getHistoryItem(int position) {
        SchedulerFilter item;
        try {
            if (historyList.size() > 0) {
                item = historyList.get(position);
            } else {
                item = SchedulerFilter.createDefault();
                historyList.add(item);
            }
        } catch (Exception e) {
            item = SchedulerFilter.createDefault();
        }
        return item;
    }

    /**
     * Handles the three list dialogs: positions are the day offsets of showDoneDialog and
     * showLaterDialog, or a history index; other buttons and codes are ignored.
     */
    @Override
    public void onItemChosen(int dialogCode,
                             int which, int position) {
        if (dialogCode == dialogDone && which == DialogInterface.BUTTON_POSITIVE) {
            if (hasSelection()) {
                SchedulerEntry entry = eventList
                        .get(SchedulerActivity.selectedIndex);
                // Snapshot used to undo the changes if saving fails; it is deleted afterwards on
                // both paths.
                MyNote copy = MyNote.getNoteCopy(entry.note);
                Calendar chosen = Calendar.getInstance();
                // Position counts days back from now: 0 keeps the current time of day, any other
                // position uses that day's midnight, e.g. position 2 on the 10th at 15:00 gives
                // the 8th at 00:00.
                chosen.add(Calendar.DAY_OF_MONTH, position * -1);
                if (position > 0) {
                    DateUtils.clearTimeFields(chosen);
                }
                Date date = chosen.getTime();
                entry.note.setReminderDone(date.getTime());
                if (entry.note.isReminderDateChangeOnCompletion()) {
                    // When completion moves the reminder, the new reminder date is the chosen
                    // day's midnight, even for position 0.
                    DateUtils.clearTimeFields(chosen);
                    date = chosen.getTime();
                    entry.note.setReminderDate(date.getTime());
                }
                entry.note.updateDate();
                // The whole tree from the current note is saved, since the edited note lives
                // inside it.
                if (NoteStorage.getInstance().
                        saveDatabase(MainApplication.getCurrentNote())) {
                    ReminderStore reminderStore = ReminderStore.getInstance();
                    if (entry.note.isReminderDateChangeOnCompletion()) {
                        reminderStore.saveDoneTime(
                                entry.note.getId(),
                                entry.note.getReminderDate(),
                                entry.note.getReminderDone());
                    } else {
                        reminderStore.saveDoneTime(
                                entry.note.getId(), null,
                                entry.note.getReminderDone());
                    }
                    // Cleared before reloading because the list is rebuilt and old indexes no
                    // longer match.
                    SchedulerActivity.selectedIndex = -1;
                    reloadEvents();
                    // A completed note with the case flag has its calendar event removed.
                    if (entry.note.isCaseFlag()) {
                        CalendarSync.getInstance().deleteEvent(entry.note);
                    }
                } else {
                    if (copy != null) {
                        MyNote.restoreCopy(entry.note, copy);
                    }
                    Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                }
                if (copy != null) {
                    copy.delete();
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (dialogCode == dialogLater && which == DialogInterface.BUTTON_POSITIVE) {
            if (hasSelection()) {
                SchedulerEntry entry = eventList
                        .get(SchedulerActivity.selectedIndex);
                MyNote copy = MyNote.getNoteCopy(entry.note);
                Calendar chosen = Calendar.getInstance();
                DateUtils.clearTimeFields(chosen);
                // Position counts days after today's midnight, e.g. position 1 means tomorrow at
                // 00:00.
                chosen.add(Calendar.DAY_OF_MONTH, position);
                Date date = chosen.getTime();
                // A postponed reminder is stored as a negative time
                entry.note.setReminderDone(date.getTime() * -1L);
                entry.note.updateDate();
                if (NoteStorage.getInstance().
                        saveDatabase(MainApplication.getCurrentNote())) {
                    ReminderStore reminderStore = ReminderStore.getInstance();
                    // null leaves the stored reminder date alone; only the done time is recorded.
                    reminderStore.saveDoneTime(
                            entry.note.getId(), null, entry.note.getReminderDone());
                    SchedulerActivity.selectedIndex = -1;
                    reloadEvents();
                    // A postponed note with the case flag has its calendar event written again
                    // with the new time.
                    if (entry.note.isCaseFlag()) {
                        CalendarSync.getInstance().saveEvent(entry.note);
                    }
                } else {
                    if (copy != null) {
                        MyNote.restoreCopy(entry.note, copy);
                    }
                    Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                }
                if (copy != null) {
                    copy.delete();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.pref_title_note_image_path_not_set,
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // position is -1 when nothing was picked; otherwise the chosen filter moves to the front,
        // is saved and the entries reload.
        if (dialogCode == dialogHistory && position >= 0) {
            addToHistory(getHistoryItem(position));
            saveHistory();
            refreshEvents();
        }
    }

    /**
     * An accepted password redraws the list. An edit returning an empty cmd reloads in place,
     * while any other cmd is passed on with the note id to this activity's caller and this
     * activity finishes. A toolbar-order result replaces the button order.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestPassword && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
        if (requestCode == requestEdit && resultCode == RESULT_OK && data != null) {
            String cmd = data.getStringExtra("cmd");
            if (cmd.isEmpty()) {
                SchedulerActivity.selectedIndex = -1;
                reloadEvents();
            } else {
                String id = data.getStringExtra("id");
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("cmd", cmd);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        if (requestCode == requestToolBarOrder && resultCode == RESULT_OK && data != null) {
            List replacement = (List) data.
                    getSerializableExtra("items");
            toolBar.setIndexItems(replacement);
        }
    }

    /**
     * An open calendar is closed first; only the next back press leaves.
     */
    @Override
    public void onBackPressed() {
        if (SchedulerActivity.calendarVisible) {
            calendarContainer.setVisibility(View.GONE);
            SchedulerActivity.calendarVisible = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs context actions on the selection made by the long press that opened the menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case contextOpen:
                editEvent();
                break;
            case contextShare:
                shareEvent();
                break;
            case contextExport:
                exportToCalendar();
                break;
            case contextGoto:
                // Returns the note id with the goto command to the caller and closes.
                if (hasSelection()) {
                    SchedulerEntry entry = eventList
                            .get(SchedulerActivity.selectedIndex);
                    Intent intent = new Intent();
                    intent.putExtra("id", entry.note.getId());
                    intent.putExtra(AppUtils.storedStringA, "goto");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
                }
                break;
            case contextCalendar:
                openInCalendar();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up history, theme, toolbar, calendar fragment, list and gestures in that order, then
     * loads entries. The theme is set before setContentView so the layout uses it, and
     * reloadEvents runs only after the adapter, list and calendar exist.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when AppUtils flags the activity to finish, leaving the rest unset.
        if (AppUtils.finishIfFlagged(this)) return;
        synchronized (SchedulerActivity.class) {
            instance = this;
        }
        loadHistory();
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
        colorScheme = new SchedulerColors(this, settings.isLightTheme());
        setContentView(R.layout.activity_scheduler);
        overridePendingTransition(0, 0);
        toolBar = new ScrollToolbar(this);
        toolBar.setKeyOrder("toolbar_scheduler");
        toolBar.setLargeIcon(settings.isToolbarBigIcon());
        toolBar.setButtonGlowId(menuEdit);
        toolBar.setOnMenuItemClickListener(menuListener);
        toolBar.addButton(menuClose, R.drawable.icon_arrow_left, R.string.word_close, 0);
        toolBar.appendButton(menuFilter, R.drawable.icon_filter, R.string.word_filter);
        toolBar.appendButton(menuLater, R.drawable.icon_later, R.string.reminder_later);
        toolBar.appendButton(menuEdit, R.drawable.icon_lead_pencil, R.string.word_edit);
        toolBar.appendButton(menuDone, R.drawable.icon_check, R.string.reminder_done);
        toolBar.appendButton(menuCalendar, R.drawable.icon_calendar, R.string.word_calendar);
        toolBar.appendButton(menuExport, R.drawable.icon_upload, R.string.word_export_to_calendar);
        toolBar.appendButton(menuHistory, R.drawable.icon_bookmark, R.string.text_history);
        // Reordering the toolbar is reached from the overflow menu.
        toolBar.addOverflowItem(menuCustomToolbar, R.drawable.icon_custom_toolbar, R.string.text_custom_toolbar);
        LinearLayout container = (LinearLayout) findViewById(R.id.LinearLayoutMain);
        toolBar.attachTo(this, container, settings.isToolbarPosition());
        calendarContainer = (LinearLayout) findViewById(R.id.sched_LL_caldroid);
        calendarContainer.setVisibility(View.GONE);
        caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        // The calendar opens on the stored day's month, or today's when none, and the stored value
        // is normalised to that day's midnight.
        Calendar c = Calendar.getInstance();
        if (SchedulerActivity.selectedDateMillis > 0) {
            c.setTime(DateUtils.toDate(SchedulerActivity.selectedDateMillis));
        }
        DateUtils.clearTimeFields(c);
        SchedulerActivity.selectedDateMillis = c.getTimeInMillis();
        // Caldroid counts months from 1 while Calendar.MONTH starts at 0.
        args.putInt("month", c.get(Calendar.MONTH) + 1);
        args.putInt("year", c.get(Calendar.YEAR));
        args.putBoolean("squareTextViewCell", false);
        args.putInt("startDayOfWeek", c.getFirstDayOfWeek());
        args.putBoolean("sixWeeksInCalendar", false);
        // Taps on days outside the shown month still reach onSelectDate, which then pages the
        // calendar.
        args.putBoolean("enableClickOnDisabledDates", true);
        args.putInt("themeResource", settings.isLightTheme() ?
                R.style.CaldroidDefault : R.style.CaldroidDefaultDark);
        caldroidFragment.setArguments(args);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.sched_LL_caldroid, caldroidFragment);
        t.commit();
        CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onLongClickDate(Date date, View view) {
            }
            @Override
            public void onChangeMonth(int month, int year) {
            }
            @Override
            public void onCaldroidViewCreated() {
            }
            @Override
            public void onSelectDate(Date date, View view) {
                // Date.getMonth is 0-based, hence the +1; months are counted with their years.
                // Tapping a day from the neighbouring month pages the calendar one month that way.
                int shownMonth = caldroidFragment.getYear() * 12 + caldroidFragment.getMonth();
                int tappedMonth = (date.getYear() + 1900) * 12 + date.getMonth() + 1;
                if (shownMonth < tappedMonth) {
                    caldroidFragment.nextMonth();
                } else if (shownMonth > tappedMonth) {
                    caldroidFragment.prevMonth();
                }
                caldroidFragment.refreshView();
                // Days without base colours cannot be selected.
                if (!colorDrawableByDate.containsKey(date)) {
                    return;
                }
                selectDate(date, true);
            }
        };
        caldroidFragment.setCaldroidListener(listener);
        // The adapter shares eventList and the colour scheme, so refilling the list and notifying
        // updates it.
        adapter = new SchedulerAdapter(this, eventList, colorScheme);
        listView = (ListView) findViewById(R.id.listViewEvents);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // Reports the list's own long click as handled; the gesture listener below selects the row
        // first and opens the context menu itself.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int index, long id) {
                return true;
            }
        });
        reloadEvents();
        listView.setDivider(settings.isLightTheme() ?
                AppCompatResources.getDrawable(this, R.color.gray_color) :
                AppCompatResources.getDrawable(this, R.color.gray_color));
        listView.setDividerHeight(1);
        // A tap selects a row, a double tap selects and edits, and a long press selects and opens
        // the context menu; edit and menu run only when the touch hit a row.
        listView.setOnTouchListener(new GestureTouchListener(this) {
            @Override
            public boolean onSingleTapConfirmedAt(int x, int y) {
                int n = listView.pointToPosition(x, y);
                selectPosition(n);
                return true;
            }
            @Override
            public boolean onDoubleTapAt(int x, int y) {
                int n = listView.pointToPosition(x, y);
                if (selectPosition(n)) {
                    editEvent();
                }
                return true;
            }
            @Override
            public void onLongPressAt(int x, int y) {
                int n = listView.pointToPosition(x, y);
                if (selectPosition(n)) {
                    listView.showContextMenu();
                }
            }
        });
        // Restores the calendar visibility kept from an earlier instance.
        toggleCalendar(false);
    }

    /**
     * The header shows the title only for a real entry; all five actions are always listed and
     * each checks the selection itself.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (SchedulerActivity.selectedIndex > -1 &&
                SchedulerActivity.selectedIndex < eventList.size()) {
            SchedulerEntry entry = eventList
                    .get(SchedulerActivity.selectedIndex);
            if (!entry.placeholder) {
                menu.setHeaderTitle(entry.note.getShortTitle());
            }
        }
        menu.add(0, contextOpen, 0, R.string.action_context_open);
        menu.add(0, contextGoto, 0, R.string.word_goto);
        menu.add(0, contextShare, 0, R.string.word_share);
        menu.add(0, contextExport, 0, R.string.word_export_to_calendar);
        menu.add(0, contextCalendar, 0, R.string.text_open_in_android_calendar);
    }

    /**
     * Clears the selection, and unregisters only when this object is still the registered one, so
     * a newer instance registered first keeps its place.
     */
    @Override
    protected void onDestroy() {
        SchedulerActivity.selectedIndex = -1;
        synchronized (SchedulerActivity.class) {
            if (instance == this) {
                instance = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Pauses the banner and checks the lock interval without opening the password screen.
     */
    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        BannerAds.getInstance().pauseAd();
        checkPassword(false);
        super.onPause();
    }

    /**
     * A flagged activity finishes at once; otherwise the password screen opens if the lock
     * interval has passed, and the banner is shown in the main layout and refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.finishIfFlagged(this)) { finish(); return; }
        checkPassword(true);
        BannerAds.getInstance().showBanner(this, R.id.LinearLayoutMain);
        BannerAds.getInstance().refreshAd();
    }
}
