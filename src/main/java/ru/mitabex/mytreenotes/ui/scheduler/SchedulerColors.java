/*
 * Holds color resource ids, not resolved color values, for the scheduler list; the constructor
 * picks them by theme and SchedulerAdapter passes them to setBackgroundResource. The seven
 * group-by-date backgrounds get the same ids in both themes, and only the selected-cursor and
 * group-gray entries differ.
 */
package ru.mitabex.mytreenotes.ui.scheduler;

import android.content.Context;

import ru.mitabex.mytreenotes.R;

class SchedulerColors {
    /**
     * The day-prefixed fields color the day counter of a header; the others color date headers and
     * alert boxes.
     */
    final int todayBackground;
    final int dayUpcomingBackground;
    final int upcomingBackground;
    final int dayMissedBackground;
    final int missedBackground;
    final int dayOtherBackground;
    final int otherBackground;

    // Цвета
    final int whiteColor = R.color.white_color;
    final int blackColor = R.color.black_color;

    final int titleTextColor = R.color.black_color;
    final int valueTextColor = R.color.black_color;
    final int notePathTextColor = R.color.black_color;

    /**
     * Blank finals, so each one is assigned in both branches of the constructor.
     */
    final int selectedCursorBackground, groupByDateGray;



    SchedulerColors(Context context, boolean isLightTheme) {
        if (!isLightTheme) {
            todayBackground = R.color.schedulerBackgroundGroupByDate_today;
            dayUpcomingBackground = R.color.schedulerBackgroundGroupByDate_day_upcoming;
            upcomingBackground = R.color.schedulerBackgroundGroupByDate_upcoming;
            dayMissedBackground = R.color.schedulerBackgroundGroupByDate_day_missed;
            missedBackground = R.color.schedulerBackgroundGroupByDate_missed;
            dayOtherBackground = R.color.schedulerBackgroundGroupByDate_day_other;
            otherBackground = R.color.schedulerBackgroundGroupByDate_other;

            selectedCursorBackground = R.color.schedulerBackgroundSelectedCursor_Dark;
            groupByDateGray = R.color.schedulerBackgroundGroupByDateGray_Dark;
        } else {
            todayBackground = R.color.schedulerBackgroundGroupByDate_today;
            dayUpcomingBackground = R.color.schedulerBackgroundGroupByDate_day_upcoming;
            upcomingBackground = R.color.schedulerBackgroundGroupByDate_upcoming;
            dayMissedBackground = R.color.schedulerBackgroundGroupByDate_day_missed;
            missedBackground = R.color.schedulerBackgroundGroupByDate_missed;
            dayOtherBackground = R.color.schedulerBackgroundGroupByDate_day_other;
            otherBackground = R.color.schedulerBackgroundGroupByDate_other;

            selectedCursorBackground = R.color.schedulerBackgroundSelectedCursor_Light;
            groupByDateGray = R.color.schedulerBackgroundGroupByDateGray_Light;
        }
    }
}
