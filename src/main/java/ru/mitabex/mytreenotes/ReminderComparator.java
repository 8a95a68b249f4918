/*
 * Orders notes by a time derived from each note's reminder settings, smallest first. For each note
 * it builds a date table with DateUtils.buildDateTable and picks a slot with
 * DateUtils.resolveSlot. It then takes the time from the table's previous or next row, or from the
 * stored completion time. A null note, a reminder date of zero or less, or a null table leaves
 * that note's time at 0.
 */
package ru.mitabex.mytreenotes;

import java.util.Comparator;
import java.util.Date;

import ru.mitabex.mytreenotes.date.DateUtils;

public class ReminderComparator implements Comparator {

    @Override
    public int compare(Object oObj1, Object oObj2) {
        return compareByReminder((MyNote)oObj1, (MyNote)oObj2);
    }
    
    public int compareByReminder(MyNote note0, MyNote note1) {

        long time0 = 0L, time1 = 0L;

        // Runs once per note, index 0 then index 1. Each continue leaves that note's time at its
        // initial 0.
        for (int i = 0; i < 2; ++i) {
            int days, period, repeatDays;
            long reminderDate;
            long timeDone;

            if (i == 0) {
                if (note0 == null) continue;
                reminderDate = note0.getReminderDate();
                if (reminderDate <= 0L) continue;
                timeDone = note0.getReminderDone();
                days = note0.getReminderCheckDays();
                period = note0.getReminderPeriod();
                repeatDays = note0.getRepeatDays();
            } else {
                if (note1 == null) continue;
                reminderDate = note1.getReminderDate();
                if (reminderDate <= 0L) continue;
                timeDone = note1.getReminderDone();
                days = note1.getReminderCheckDays();
                period = note1.getReminderPeriod();
                repeatDays = note1.getRepeatDays();
            }

            Date[][] dates = DateUtils.buildDateTable(reminderDate, days, period, timeDone, repeatDays);

            if (dates != null) {
                // Only a slot value of 5 changes the result below; there a positive completion
                // time may be replaced by the next-row date.
                int slot = DateUtils.resolveSlot(dates, reminderDate, days, period, timeDone, false, false);

                Date date = dates[DateUtils.rowPrevious][DateUtils.colAt];
                Date dateAfter = dates[DateUtils.rowNext][DateUtils.colAt];
                long time = date.getTime();

                // Example: a timeDone of -1000 becomes 1000. A positive timeDone with slot 5 and
                // period 0 stays as stored; with period 3 it becomes the next-row date.
                if (timeDone != 0) { // Дата показа изменена в связи с выполнением задачи
                    if (timeDone < 0) { // Задача выполнена без указания даты следующего выполнения
                        timeDone *= -1;
                    } else if (slot == 5) { // Задача выполнена с указанием даты следующего выполнения
                        if (period > 0) {
                            timeDone = dateAfter.getTime();
                        }
                    } else {
                        timeDone = time;
                    }
                } else {
                    timeDone = time;
                }

                if (i == 0) {
                    time0 = timeDone;
                } else {
                    time1 = timeDone;
                }
            }
        }

        // Comparing rather than subtracting the longs avoids overflow and limits the result to -1,
        // 0 or 1.
        if (time0 == time1) return 0;
        if (time0 > time1) return 1;
        return -1;
        
    }
}
