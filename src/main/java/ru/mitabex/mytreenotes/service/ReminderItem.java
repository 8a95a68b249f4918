/*
 * Holds one reminder record: a fixed id plus title, date, check days, period, done time, flags and
 * period days. update replaces all of these fields together, while setDate and setDoneTime change
 * one each. ReminderStore builds these records from its XML file and from callers, and reads flag
 * bit 1 through isRepeating to decide whether an item is kept.
 */
package ru.mitabex.mytreenotes.service;

class ReminderItem {
    private final String itemId;
    private String title;
    private long date;
    private int checkDays;
    private int period;
    private long doneTime;
    private int flags;
    private int periodDays;

    ReminderItem(String id, String title, long date, int checkDays, int period, long doneTime, int flags, int periodDays) {
        this.itemId = id;
        this.title = title;
        this.date = date;
        this.checkDays = checkDays;
        this.period = period;
        this.doneTime = doneTime;
        this.flags = flags;
        this.periodDays = periodDays;
    }

    /**
     * Tests one bit counted from 0. For example, flags 6 (binary 110) has bits 1 and 2 set, so
     * isFlagSet(1) is true, while flags 5 (binary 101) gives false.
     */
    private boolean isFlagSet(int bit) {
        return ((flags >> bit) & 1) == 1;
    }

    void setDate(long date) {
        this.date = date;
    }

    void setDoneTime(long millis) {
        this.doneTime = millis;
    }

    /**
     * Replaces every field except the id, which stays fixed so lookups by id keep matching.
     */
    void update(String title, long date, int checkDays, int period, long doneTime, int flags, int periodDays) {
        this.title = title;
        this.date = date;
        this.checkDays = checkDays;
        this.period = period;
        this.doneTime = doneTime;
        this.flags = flags;
        this.periodDays = periodDays;
    }

    String getItemId() {
        return itemId;
    }

    String getTitle() {
        return title;
    }

    long getDate() {
        return date;
    }

    int getCheckDays() {
        return checkDays;
    }

    int getPeriodDays() {
        return periodDays;
    }

    int getPeriod() {
        return period;
    }

    long getDoneTime() {
        return doneTime;
    }

    int getFlags() {
        return flags;
    }

    boolean isRepeating() {
        return isFlagSet(1);
    }
}
