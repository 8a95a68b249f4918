/*
 * Reverses the ascending rule: the larger time plus sortOffset comes first, ties on that sum put
 * the larger time first, and 0 results only when both time and offset match.
 */
package ru.mitabex.mytreenotes.ui.scheduler;

import java.util.Comparator;

public class DescendingEntryComparator implements Comparator {
    public int compareEntries(SchedulerEntry a, SchedulerEntry b) {
        if (a.time == b.time && a.sortOffset == b.sortOffset) {
            return 0;
        } else if (a.time + a.sortOffset > b.time + b.sortOffset
                || (a.time + a.sortOffset == b.time + b.sortOffset && a.time > b.time)) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareEntries((SchedulerEntry) o1, (SchedulerEntry) o2);
    }
}
