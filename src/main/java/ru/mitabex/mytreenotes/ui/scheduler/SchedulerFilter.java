/*
 * Holds the scheduler's filter settings: tag text, a date-range mode with a day count, three state
 * switches, a reminder-activity choice and a flagged switch. matches compares two filters field by
 * field, and setDaysFromString turns typed input into a day count.
 */
package ru.mitabex.mytreenotes.ui.scheduler;

public class SchedulerFilter {
    private String text;
    /**
     * Date-range mode read by SchedulerEntry: 0 no limit, 1 today, 2 a week, 3 thirty-one days, 4
     * the days field.
     */
    private int mode;
    private int days;
    private boolean active;
    private boolean expired;
    private boolean completed;
    /**
     * 0 keeps any note, 1 only notes with an active reminder, 2 only notes with an inactive one.
     */
    private int noteFilter;
    private boolean flagged;

    /**
     * The defaults filter nothing out: no text, no date limit and every state shown, with 31 days
     * kept ready for mode 4.
     */
    public SchedulerFilter() {
        text = "";
        mode = 0;
        days = 31;
        active = true;
        expired = true;
        completed = true;
        noteFilter = 0;
        flagged = true;
    }

    /**
     * Sets the same values as the constructor, through the setters.
     */
    public static SchedulerFilter createDefault() {
        SchedulerFilter filter = new SchedulerFilter();
        filter.setText("");
        filter.setMode(0);
        filter.setDays(31);
        filter.setActive(true);
        filter.setExpired(true);
        filter.setCompleted(true);
        filter.setNoteFilter(0);
        filter.setFlagged(true);
        return filter;
    }

    public int getMode() {
        return mode;
    }

    public int getNoteFilter() {
        return noteFilter;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Equal only if all eight fields match; a null argument is never equal. Text is compared with
     * equals, so this filter's text must be non-null.
     */
    public boolean matches(SchedulerFilter other) {
        if (other == null) {
            return false;
        }
        if (!getText().equals(other.getText())) {
            return false;
        }
        if (getMode() != other.getMode()) {
            return false;
        }
        if (getDays() != other.getDays()) {
            return false;
        }
        if (isActive() != other.isActive()) {
            return false;
        }
        if (isExpired() != other.isExpired()) {
            return false;
        }
        if (isCompleted() != other.isCompleted()) {
            return false;
        }
        if (getNoteFilter() != other.getNoteFilter()) {
            return false;
        }
        return isFlagged() == other.isFlagged();
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Values below 1 clamp to 1 and unparsable input resets to 31; for example, "0" → 1, "abc" →
     * 31 and "7" → 7.
     */
    public void setDaysFromString(String daysText) {
        try {
            int newDays = Integer.valueOf(daysText);
            if (newDays < 1) {
                newDays = 1;
            }
            days = newDays;
        } catch (Exception exception) {
            days = 31;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setNoteFilter(int noteFilter) {
        this.noteFilter = noteFilter;
    }

    public int getDays() {
        return days;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getText() {
        return text;
    }
}
