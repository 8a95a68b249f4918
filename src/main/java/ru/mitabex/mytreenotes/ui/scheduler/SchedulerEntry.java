/*
 * Builds one scheduler row for a note. It resolves the reminder's state, picks one of the
 * precomputed dates for the row, derives an hhmm sort offset, and applies the filter held in
 * SchedulerActivity's first history item. An included note then makes sure a placeholder header
 * exists in the shared list for its time, creating one if needed, and marks that header when the
 * note is due. Placeholders carry the group's display text and take the opposite sort extreme from
 * untimed notes.
 */
package ru.mitabex.mytreenotes.ui.scheduler;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class SchedulerEntry {
    private final AppPreferences settings = MainApplication.getDataStore();

    /**
     * Cleared by the tag, date-range, state or reminder filters; an excluded note adds nothing to
     * the shared list.
     */
    boolean included = true;
    /**
     * True only for group header entries made by addPlaceholder, which have no note.
     */
    boolean placeholder = false;
    /**
     * Set on a placeholder when a due note joins its time group.
     */
    boolean marked = false;
    private Date[][] dates;
    /**
     * Slot code from DateUtils.resolveSlot; the filters treat 1 to 3, 4 and 5 as separate groups,
     * switched by isActive, isExpired and isCompleted.
     */
    int state;
    /**
     * Milliseconds of the chosen date from the dates array; entries with equal time share one
     * placeholder.
     */
    long time;
    MyNote note;
    String valueText;
    String label;
    /**
     * Time of day as an hhmm number, which the comparators add to time.
     */
    int sortOffset;

    public SchedulerEntry(MyNote item, ArrayList<SchedulerEntry> entries, Date[][] datesArray) {
        dates = datesArray;
        state = DateUtils.resolveSlot(datesArray, item.getReminderDate(), item.getReminderCheckDays(),
                item.getReminderPeriod(), item.getReminderDone(), false, true);
        Calendar calendar = Calendar.getInstance();
        DateUtils.clearTimeFields(calendar);
        // Today's date with time fields cleared, the base for the date-range filter modes.
        Date today = calendar.getTime();

        // reminderDone is signed: a negative value holds the date negated, so the sign is stripped
        // before converting, and the sign still picks the row below.
        long done = item.getReminderDone();
        Date doneDate;
        if (done < 0) {
            doneDate = DateUtils.toDate(-1 * done);
            calendar.setTime(doneDate);
        } else {
            doneDate = DateUtils.toDate(done);
            calendar.setTime(doneDate);
        }
        // doneTime is the done date with its time fields cleared, compared against the previous
        // row's before-date.
        DateUtils.clearTimeFields(calendar);
        long doneTime = calendar.getTimeInMillis();

        // Row choice: a never-done reminder uses the previous row and a negative done uses the
        // current row. A periodic reminder done before the previous before-date stays on the
        // previous row and otherwise moves to the next row, and a one-off done reminder uses the
        // current row.
        if (done == 0) {
            time = datesArray[DateUtils.rowPrevious][DateUtils.colAt].getTime();
        } else if (done < 0) {
            time = datesArray[DateUtils.rowCurrent][DateUtils.colAt].getTime();
        } else if (item.getReminderPeriod() > 0) {
            if (doneTime < datesArray[DateUtils.rowPrevious][DateUtils.colBefore].getTime()) {
                time = datesArray[DateUtils.rowPrevious][DateUtils.colAt].getTime();
            } else {
                time = datesArray[DateUtils.rowNext][DateUtils.colAt].getTime();
            }
        } else {
            time = datesArray[DateUtils.rowCurrent][DateUtils.colAt].getTime();
        }

        note = item;
        // Ordinary entries hold value "0" and an empty label; only placeholders get display text.
        valueText = "0";
        label = "";
        // Times are compared as hhmm numbers, so 2500 sorts after and -1 before any time of day
        if (item.hasTime()) {
            // getTime is expected as "HH:mm"; removing the colon gives, for example, "14:05" →
            // 1405 and "09:30" → 930.
            sortOffset = Integer.valueOf(item.getTime().replace(":", ""));
        } else {
            sortOffset = (settings.getSortOrder() == 0 ? 2500 : -1);
        }

        // The filter is read from SchedulerActivity's live instance, so entries can only be built
        // while that activity exists.
        SchedulerFilter filter = SchedulerActivity.getInstance().getHistoryItem(0);
        if (filter.getText().length() > 0) {
            // Filter text holds one fragment per line. The note passes if any fragment is a
            // substring of any space-separated tag, ignoring case; for example, fragment "work"
            // matches tag "Homework". Blank lines are skipped, and text made only of blank lines
            // excludes the note.
            String[] tagFilters = filter.getText().toLowerCase().split("\n");
            boolean matchesTag = false;
            for (String tagFilter : tagFilters) {
                tagFilter = tagFilter.trim();
                if (tagFilter.length() == 0) {
                    continue;
                }
                String[] noteTags = note.getTags().toLowerCase().split(" ");
                for (String tag : noteTags) {
                    tag = tag.trim();
                    if (tag.length() > 0) {
                        matchesTag = tag.contains(tagFilter);
                        if (matchesTag) {
                            break;
                        }
                    }
                }
                if (matchesTag) {
                    break;
                }
            }
            included = matchesTag;
        }

        // Modes limit how far ahead time may be: 1 up to today, 2 seven days, 3 thirty-one days, 4
        // the filter's own day count. 86400000 ms is one day, and any other mode adds no limit.
        if (filter.getMode() == 1) {
            if (time > today.getTime()) {
                included = false;
            }
        } else if (filter.getMode() == 2) {
            if (time > today.getTime() + (long) 7 * 86400000L) {
                included = false;
            }
        } else if (filter.getMode() == 3) {
            if (time > today.getTime() + (long) 31 * 86400000L) {
                included = false;
            }
        } else if (filter.getMode() == 4) {
            // days is an int multiplied by a long, so the product cannot overflow; for example, 31
            // days → 2678400000 ms.
            long extra = filter.getDays() * 86400000L;
            if (time > today.getTime() + extra) {
                included = false;
            }
        }

        // State switches: an unticked switch drops its states, and completed state 5 is dropped
        // only for non-periodic reminders.
        if (!filter.isActive() && (state >= 1 && state <= 3)) {
            included = false;
        }
        if (!filter.isExpired() && state == 4) {
            included = false;
        }
        if (!filter.isCompleted() && state == 5 && note.getReminderPeriod() == 0) {
            included = false;
        }
        // Note filter 1 keeps only active reminders, 2 keeps only inactive ones, and 0 keeps both.
        if (filter.getNoteFilter() == 1) {
            if (!note.isReminderActive()) {
                included = false;
            }
        } else if (filter.getNoteFilter() == 2) {
            if (note.isReminderActive()) {
                included = false;
            }
        }

        // Excluded notes stop here, so they never create or mark a placeholder.
        if (!included) {
            return;
        }

        SchedulerEntry placeholder = null;
        boolean markGroup = false;
        // Scans for same-time entries. It remembers the placeholder, and it sets markGroup when
        // another note already shares this time and this note is due (states 2 to 4, or state 5
        // for a periodic reminder done before the previous before-date).
        for (SchedulerEntry existing : entries) {
            if (existing.time == time) {
                if (existing.placeholder) {
                    placeholder = existing;
                } else {
                    boolean isDue = false;
                    if (state >= 2 && state <= 4) {
                        isDue = true;
                    } else if (state == 5) {
                        if (note.getReminderPeriod() > 0 &&
                                doneTime < datesArray[DateUtils.rowPrevious][DateUtils.colBefore].getTime()) {
                            isDue = true;
                        }
                    }
                    if (isDue) {
                        markGroup = true;
                    }
                }
            }
        }
        // When no placeholder exists, one is always added, and it is marked when this note is due
        // even if the note is alone.
        if (placeholder == null) {
            boolean createPlaceholder = false;
            if (state >= 2 && state <= 4) {
                createPlaceholder = true;
            } else if (state == 5) {
                if (note.getReminderPeriod() > 0 &&
                        doneTime < datesArray[DateUtils.rowPrevious][DateUtils.colBefore].getTime()) {
                    createPlaceholder = true;
                }
            }
            placeholder = addPlaceholder(entries);
            if (createPlaceholder) {
                markGroup = true;
            }
        }
        if (markGroup && placeholder != null) {
            placeholder.marked = true;
        }
    }

    /**
     * Used only by addPlaceholder, skipping the note and filter logic.
     */
    private SchedulerEntry() {
    }

    /**
     * Builds the group header for this entry's time from this note's reminder data and appends it
     * to the shared list.
     */
    private SchedulerEntry addPlaceholder(ArrayList<SchedulerEntry> entries) {
        SchedulerEntry entry = new SchedulerEntry();
        entry.note = null;
        // Takes the opposite extreme to untimed notes: -1 precedes every hhmm value in ascending
        // order, and 2500 follows them all.
        entry.sortOffset = (settings.getSortOrder() == 0 ? -1 : 2500);
        entry.time = time;
        entry.placeholder = true;
        entry.dates = dates;
        entry.state = state;
        // Mode 2 gives the value text and mode 3 the label; an empty value falls back to "0".
        entry.valueText = DateUtils.describeReminder(dates, time, note.getReminderCheckDays(),
                note.getReminderPeriod(), note.getReminderDone(), 2);
        if (entry.valueText.isEmpty()) {
            entry.valueText = "0";
        }
        entry.label = DateUtils.describeReminder(dates, time, note.getReminderCheckDays(),
                note.getReminderPeriod(), note.getReminderDone(), 3).toUpperCase();
        // Compares with today's cleared date, so only today's group gets the extra lowercase line.
        Calendar calendar = Calendar.getInstance();
        DateUtils.clearTimeFields(calendar);
        if (calendar.getTime().getTime() == entry.time) {
            Resources resources = MainApplication.getAppContext().getResources();
            entry.label = entry.label + "\n" + resources.getString(R.string.word_today).toLowerCase();
        }
        entries.add(entry);
        return entry;
    }
}
