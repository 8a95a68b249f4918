/*
 * Works out repeat dates, notify windows and localized reminder text for dated notes.
 * buildDateTable truncates dates to local midnight and fills a 4×3 table of Dates: one row each
 * for the occurrence before the current one, the occurrence nearest today, the next occurrence,
 * and the completion or postponed date, with columns for window start, the date itself and window
 * end. The row and column indices are static ints read from SecureData when the class loads, so
 * every table built and every table read here use the same layout. resolveSlot classifies today
 * against a table into one of five slot states. describeReminder calls resolveSlot twice and turns
 * the table into text, a day count or a date string, depending on the mode.
 */
package ru.mitabex.mytreenotes.date;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.SecureData;

/**
 * Holds only static members. Every Calendar here comes from Calendar.getInstance(), so results
 * follow the default time zone and locale in effect at call time, and "today" is always the system
 * clock's local midnight.
 */
public final class DateUtils {
    /**
     * Read once at class initialisation and used as an exclusive upper bound: a repeat type is
     * stepped only when 0 < type < this value. The cast requires the stored value to be an
     * Integer.
     */
    private static int REPEATS_DATA_TYPES_COUNT =
            (Integer) SecureData.getInstance().getOrDefault(SecureData.slot1, 0) + 1;
    /**
     * Row index that buildDateTable fills with the occurrence one repeat step before the current
     * one, together with its notify window.
     */
    public static int ROW_SPAN = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot2, 0);
    /**
     * Row indices used as they stand. buildDateTable writes the occurrence nearest today into
     * rowPrevious, the following occurrence into rowNext, and the completion or postponed date
     * into rowCurrent. resolveSlot and describeReminder read the cells back through the same
     * fields.
     */
    public static int rowPrevious = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot3, 0);
    public static int rowNext = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot4, 0);
    public static int rowCurrent = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot5, 0);
    /**
     * Column indices inside each row: colBefore holds the start of the notify window, colAt the
     * date, and colAfter the end of the window.
     */
    public static int colBefore = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot6, 0);
    public static int colAt = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot7, 0);
    public static int colAfter = (Integer) SecureData.getInstance().getOrDefault(SecureData.slot8, 0);

    // Repeat types
    private static final int REPEATS_WEEKLY = 1;
    private static final int REPEATS_MONTHLY = 2;
    private static final int REPEATS_QUARTERLY = 3;
    private static final int REPEATS_BIANNUALLY = 4;
    private static final int REPEATS_ANNUALLY = 5;
    /**
     * Steps by repeatsDaysPeriod days rather than a fixed unit. buildDateTable skips the search
     * for the current occurrence when that period is below 1. Type 0 means no repeat, so
     * countRepeats returns 0 and no stepping happens.
     */
    private static final int REPEATS_DAYS_PERIOD = 6;

    // Slot states
    private static final int SLOT_SPAN = 1;
    private static final int SLOT_PREVIOUS = 2;
    private static final int SLOT_AT = 3;
    private static final int SLOT_MISSED = 4;
    /**
     * resolveSlot starts with this value and replaces it with the computed state unless the
     * completion conditions hold.
     */
    private static final int SLOT_COMPLETED = 5;

    // Reminder description modes
    private static final int REMINDER_TEXT = 0;
    private static final int DAY_SHEET = 1;
    private static final int REMINDER_DAYS = 2;
    /**
     * describeReminder returns the day index as text for any mode other than DAY_SHEET,
     * REMINDER_TEXT and REMINDER_DATE.
     */
    private static final int REMINDER_DATE = 3;

    /**
     * Equal to 24 × 3600 × 1000. Integer division by it truncates toward zero, so 1.9 days of
     * difference counts as 1.
     */
    private static final long MILLIS_PER_DAY = 86400000L;

    /**
     * Whole days from one local midnight to another, each moved by its own zone offset, so a
     * daylight-saving change in between does not cut a day off the count.
     */
    private static int daysBetween(Calendar calendar, Date from, Date to) {
        // Example in UTC+3: from one local midnight to the next, (to + 3 h) − (from + 3 h) =
        // 86400000, giving 1. Across a spring-forward change the raw gap is 23 h, but the offset
        // grows by 1 h, so the result is still 24 h and 1 day.
        return (int) ((to.getTime() + calendar.getTimeZone().getOffset(to.getTime())
                - from.getTime() - calendar.getTimeZone().getOffset(from.getTime())) / MILLIS_PER_DAY);
    }

    // Convert long to date
    public static Date toDate(long time_millis) { return new Date(time_millis); }

    // Start of the day in milliseconds
    public static long startOfDayMillis(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Clearing the hour fields after setTimeInMillis makes getTime recompute with them at
        // zero, which yields local midnight of the same day.
        clearTimeFields(calendar);
        return calendar.getTime().getTime();
    }

    // Convert seconds to milliseconds if the value has at most 10 digits
    public static long secondsToMillis(long timestamp) {
        // Digit count is the only test. 1234567890 (10 digits) becomes 1234567890000, while
        // 12345678901 (11 digits), zero and negatives are returned unchanged.
        return timestamp > 0 && String.valueOf(timestamp).length() <= 10
                ? timestamp * 1000L : timestamp;
    }

    // Date key for day grouping
    public static String toDayKey(long timeMillis) {
        // Non-positive times have no key. Otherwise the pattern gives 8 characters for four-digit
        // years, which matches the length that parseDayKey accepts.
        if (timeMillis <= 0L) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return format.format(toDate(timeMillis));
    }

    // Day title with local week day and full date
    public static String formatDayTitle(long timeMillis) {
        // Non-positive times give an empty title. Otherwise the result is the weekday name, a
        // newline, and the long-format date.
        if (timeMillis <= 0L) {
            return "";
        }
        Date date = toDate(timeMillis);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        String dayWeek = new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
        String result = dayWeek + "\n" + dateFormat.format(date);
        // Uppercases only the first character, because weekday names are lowercase in some
        // locales. The string always contains the newline, so substring(0, 1) cannot fail.
        return result.substring(0, 1).toUpperCase() + result.substring(1);
    }

    /**
     * Counts the repeat steps from the start date's midnight up to the current occurrence of a
     * table built with no notify window and no completion. With that window the table ends on the
     * latest occurrence not after today, or on the start day if the start is today or later, which
     * gives 0. Example: weekly, starting 17 days before today. The table settles on 3 days ago,
     * and the loop goes start → −10 → −3, returning 2.
     */
    public static int countRepeats (long startTimeMillis, int repeatsType, int repeatsDaysPeriod) {

        if (repeatsType == 0) return 0;
        int result = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(startTimeMillis));
        clearTimeFields(calendar);
        Date timeDate = calendar.getTime();
        // Captured once from the start date so that month-based steps always aim back at the
        // original day. Example, monthly from the 31st: the step into February clamps to the 28th.
        // The next step gives March 28, which is reset to the 31st because 31 ≤ 31.
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        Date[][] dateTable = buildDateTable(startTimeMillis, 0,
                repeatsType, 0L, repeatsDaysPeriod);
        // Read through the shared row and column indices. The loop stops at the first step that
        // reaches or passes this date.
        long endTime = dateTable[rowPrevious][colAt].getTime();
        while (timeDate.getTime() < endTime) {
            calendar.setTime(timeDate);
            switch (repeatsType) {
                case REPEATS_WEEKLY:
                    calendar.add(Calendar.DATE, 7);
                    break;
                case REPEATS_MONTHLY:
                    calendar.add(Calendar.MONTH, 1);
                    break;
                case REPEATS_QUARTERLY:
                    calendar.add(Calendar.MONTH, 3);
                    break;
                case REPEATS_BIANNUALLY:
                    calendar.add(Calendar.MONTH, 6);
                    break;
                case REPEATS_ANNUALLY:
                    calendar.add(Calendar.YEAR, 1);
                    break;
                case REPEATS_DAYS_PERIOD:
                    calendar.add(Calendar.DATE, repeatsDaysPeriod);
                    break;
                default:
                    break;
            }
            // Clamping applies only to monthly, quarterly, biannual and annual steps. Weekly and
            // day-period steps keep whatever Calendar.add produced.
            if ((dayOfMonth != calendar.get(Calendar.DAY_OF_MONTH)) &&
                    (repeatsType > REPEATS_WEEKLY) && (repeatsType < REPEATS_DAYS_PERIOD)) {
                if (dayOfMonth <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                } else {
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            }
            timeDate = calendar.getTime();
            result++;
        }
        return result;
    }

    // Resolve slot state: 1 = span, 2 = previous, 3 = at, 4 = missed, 5 = completed
    public static int resolveSlot(Date[][] dateTable, long timeNowMillis, int notifyDateBefore,
                                  int repeatsDateType, long completeTimeMillis,
                                  boolean useCurrentTimeForPrevious, boolean remindLaterAllowCompleted) {
        // Today comes from the system clock truncated to midnight and is independent of
        // timeNowMillis. timeNowMillis is compared as given, without truncation.
        Calendar calendar = Calendar.getInstance();
        Date timeDateNow = DateUtils.toDate(timeNowMillis);
        clearTimeFields(calendar);
        Date timeDateToday = calendar.getTime();

        Date datePreviousBefore = dateTable[rowPrevious][colBefore];
        Date datePrevious = dateTable[rowPrevious][colAt];
        Date dateCurrentAt = dateTable[rowCurrent][colAt];
        Date dateCurrentBefore = dateTable[rowCurrent][colBefore];
        Date dateCurrentAfter = dateTable[rowCurrent][colAfter];
        // The repeat path defaults to SPAN and the single path to PREVIOUS. Each keeps its default
        // when none of its branches match.
        int slotType = SLOT_COMPLETED;
        int repeatsSlot = SLOT_SPAN;
        int singleSlot = SLOT_PREVIOUS;

        if (repeatsDateType > 0) {
            // A negative completion marks a postponement. buildDateTable stored the postponed date
            // in rowCurrent/colAt, so it becomes the reference date, while datePreviousBefore
            // still comes from the occurrence row.
            if (completeTimeMillis < 0L) {
                datePrevious = dateCurrentAt;
            }

            // AT needs today to be the reference day and now to be no later than that midnight.
            // The guard that recurs in these branches keeps SPAN while remindLaterAllowCompleted
            // is set, a postponement is pending, and today is still before the postponed date.
            if (timeDateToday.getTime() == datePrevious.getTime() &&
                    datePrevious.getTime() >= timeDateNow.getTime()) {
                if (!remindLaterAllowCompleted || completeTimeMillis >= 0L ||
                        timeDateToday.getTime() >= dateCurrentAt.getTime()) {
                    repeatsSlot = SLOT_AT;
                }
            } else if (timeDateToday.getTime() >= datePrevious.getTime() &&
                    timeDateToday.getTime() >= timeDateNow.getTime()) {
                if (timeDateToday.getTime() > datePrevious.getTime() &&
                        timeDateToday.getTime() > timeDateNow.getTime() &&
                        (!remindLaterAllowCompleted || completeTimeMillis >= 0L ||
                                timeDateToday.getTime() >= dateCurrentAt.getTime())) {
                    repeatsSlot = SLOT_MISSED;
                }
            } else if (timeDateToday.getTime() >= datePreviousBefore.getTime() &&
                    timeDateToday.getTime() < datePrevious.getTime() &&
                    datePrevious.getTime() >= timeDateNow.getTime() &&
                    (!remindLaterAllowCompleted || completeTimeMillis >= 0L ||
                            timeDateToday.getTime() >= dateCurrentAt.getTime())) {
                repeatsSlot = SLOT_PREVIOUS;
            }
            // A completed repeat stays completed only while today and the completion date are in its span
            if (completeTimeMillis <= 0L || useCurrentTimeForPrevious ||
                    timeDateToday.getTime() < dateCurrentBefore.getTime() ||
                    timeDateToday.getTime() > dateCurrentAfter.getTime() ||
                    dateCurrentAt.getTime() < dateCurrentBefore.getTime() ||
                    dateCurrentAt.getTime() > dateCurrentAfter.getTime()) {
                // Passing useCurrentTimeForPrevious as true always skips COMPLETED, so the caller
                // gets the raw date state. The completion window comes from buildDateTable's
                // rowCurrent cells.
                slotType = repeatsSlot;
            }
        } else {
            // For a non-repeating note, today on the reference day gives AT, unless a pending
            // postponement still lies ahead and remind-later is allowed, in which case it gives
            // SPAN.
            if (timeDateToday.getTime() == datePrevious.getTime()) {
                if (remindLaterAllowCompleted && completeTimeMillis < 0L &&
                        timeDateToday.getTime() < dateCurrentAt.getTime()) {
                    singleSlot = SLOT_SPAN;
                } else {
                    singleSlot = SLOT_AT;
                }
            } else if (timeDateToday.getTime() < datePrevious.getTime()) {
                if (timeDateToday.getTime() < datePreviousBefore.getTime() ||
                        timeDateToday.getTime() >= datePrevious.getTime() ||
                        remindLaterAllowCompleted && completeTimeMillis < 0L &&
                                timeDateToday.getTime() < dateCurrentAt.getTime()) {
                    singleSlot = SLOT_SPAN;
                }
            } else if (timeDateToday.getTime() <= datePrevious.getTime()) {
                singleSlot = SLOT_SPAN;
            } else if (!remindLaterAllowCompleted || completeTimeMillis >= 0L ||
                    timeDateToday.getTime() > dateCurrentAt.getTime()) {
                singleSlot = SLOT_MISSED;
            } else if (timeDateToday.getTime() != dateCurrentAt.getTime()) {
                if (timeDateToday.getTime() < dateCurrentAt.getTime() - notifyDateBefore * MILLIS_PER_DAY) {
                    singleSlot = SLOT_SPAN;
                }
            } else {
                singleSlot = SLOT_AT;
            }
            // A positive completion keeps COMPLETED from the completion day onward, unless the
            // flag asks for the raw date state.
            if (completeTimeMillis <= 0L || useCurrentTimeForPrevious ||
                    timeDateToday.getTime() < dateCurrentAt.getTime()) {
                slotType = singleSlot;
            }
        }
        return slotType;
    }

    // Describe reminder: 0 = reminder text, 1 = day sheet text,
    // 2 = number of days, 3 = date text.
    public static String describeReminder(Date[][] dateTable, long timeNowMillis, int notifyDateBefore,
                                          int repeatsDateType, long completeTimeMillis, int mode) {
        // Template built from the locale's long date pattern, followed by the weekday in
        // parentheses. The cast requires that date format to be a SimpleDateFormat.
        String template = "<{D1}{"
                + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()))
                .toPattern() + " (E)}>";
        // A non-positive now returns an empty string in every mode, before the table is touched.
        if (timeNowMillis <= 0L) return "";

        // With no table, only the text and date modes produce output: the template applied to now.
        // Every other mode returns an empty string.
        if (dateTable == null) {
            if (mode == DAY_SHEET) return "";
            if (mode != REMINDER_TEXT && mode != REMINDER_DATE) {
                return "";
            }
            return DateTemplate.applyTemplate(template, 1, toDate(timeNowMillis));
        }

        String reminderSecondary = "";
        String reminderPrimary = "";
        String reminderAdditional = "";
        // slotState respects the completion and decides whether completion text replaces the date
        // phrase. dayDatesState passes true for both flags, so it can never be COMPLETED, and it
        // chooses between the today, missed and days-ahead wording.
        int slotState = resolveSlot(dateTable, timeNowMillis, notifyDateBefore, repeatsDateType, completeTimeMillis, false, false);
        int dayDatesState = resolveSlot(dateTable, timeNowMillis, notifyDateBefore, repeatsDateType, completeTimeMillis, true, true);
        Date datePrevious = dateTable[rowPrevious][colAt];
        Date dateNext = dateTable[rowNext][colAt];
        Date dateAt = dateTable[rowCurrent][colAt];
        // Matches resolveSlot: a postponed note is described from its postponed date.
        if (completeTimeMillis < 0L) {
            datePrevious = dateAt;
        }

        Date timeDateNow = toDate(timeNowMillis);
        Calendar calendar = Calendar.getInstance();
        clearTimeFields(calendar);
        Date timeDateToday = calendar.getTime();

        // The day sheet shows the weekday title of the reference day, left empty when now is
        // exactly that midnight. The other modes use the template.
        if (mode == DAY_SHEET) {
            if (timeNowMillis != datePrevious.getTime()) {
                reminderPrimary = formatDayTitle(datePrevious.getTime());
            }
        } else {
            reminderPrimary = DateTemplate.applyTemplate(template, 1, datePrevious);
        }

        String reminderDateLine;
        int reminderIndex;
        int dayCount;
        if (dayDatesState != SLOT_SPAN && dayDatesState != SLOT_PREVIOUS) {
            // Today: both counts are 0. The "today" word ends with a colon when a date line
            // follows, and with an exclamation mark otherwise.
            if (dayDatesState == SLOT_AT) {
                String todayWord = MainApplication.getAppContext().getResources().
                        getString(R.string.word_today);
                if (reminderPrimary.length() > 0) {
                    reminderSecondary = todayWord + ":";
                    reminderDateLine = "\n" + reminderPrimary;
                } else {
                    reminderDateLine = "";
                    reminderSecondary = todayWord + "!";
                }
                dayCount = 0;
                reminderIndex = 0;
            } else {
                reminderDateLine = "";
                if (dayDatesState == SLOT_MISSED) {
                    if (timeDateToday.getTime() != datePrevious.getTime()) {
                        // Whole days from the reference day to today, negated into the index.
                        // Missed 3 days ago gives dayCount 3 and reminderIndex −3.
                        dayCount = daysBetween(calendar, datePrevious, timeDateToday);
                    } else {
                        dayCount = 0;
                    }
                    // getQuantityString picks the plural form for dayCount and also formats
                    // dayCount into the text.
                    String missedText = MainApplication.getAppContext().getResources().getQuantityString(
                            R.plurals.plurals_text_notify_missed, dayCount, dayCount);
                    reminderIndex = dayCount * -1;
                    if (reminderPrimary.length() > 0) {
                        reminderSecondary = missedText + ":";
                        reminderDateLine = "\n" + reminderPrimary;
                    } else {
                        reminderSecondary = missedText + ".";
                    }
                } else {
                    dayCount = 0;
                    reminderIndex = 0;
                }
            }
        } else {
            reminderDateLine = "";
            String dateText;
            // Reference already before now: the index is the whole days from today's midnight to
            // now, which is 0 for any now within today, and no date line is shown.
            if (datePrevious.getTime() < timeDateNow.getTime()) {
                reminderIndex = (int) ((timeDateNow.getTime()
                        - timeDateToday.getTime()) / MILLIS_PER_DAY);
                dateText = "";
            } else if (datePrevious.getTime() >= timeDateNow.getTime()) {
                // Reference still ahead: the index counts days from today to it. A reference 4
                // days ahead gives 4, with the plural text, a colon, then the date line.
                reminderIndex = daysBetween(calendar, timeDateToday, datePrevious);
                dateText = reminderPrimary;
            } else {
                dateText = reminderPrimary;
                reminderIndex = 0;
            }
            String nextDaysText = MainApplication.getAppContext().getResources().
                    getQuantityString(R.plurals.plurals_text_notify_next_days, reminderIndex, reminderIndex);
            if (dateText.length() > 0) {
                reminderSecondary = nextDaysText + ":";
                reminderDateLine = "\n" + dateText;
            } else {
                reminderSecondary = nextDaysText + ".";
            }
            // dayCount mirrors the index here. It is reused later for completed repeats.
            dayCount = reminderIndex;
        }

        // Completed dates state
        if (completeTimeMillis != 0L) {
            // Android's time format follows the user's 12- or 24-hour setting.
            java.text.DateFormat timeFormat = android.text.format.DateFormat
                    .getTimeFormat(MainApplication.getAppContext());
            if (completeTimeMillis < 0L) {
                // Reminder postponed to a later date
                if (mode == DAY_SHEET) {
                    // Day sheet for a postponed note: the "later" text and the postponed day's
                    // title. The date line is dropped when that day equals the reference, so it is
                    // not shown twice.
                    reminderAdditional = MainApplication.getAppContext().getResources().
                            getString(R.string.text_notify_later) + "\n"
                            + formatDayTitle(dateAt.getTime());
                    if (dateAt.getTime() == datePrevious.getTime()) reminderDateLine = "";
                } else {
                    reminderDateLine = "";
                    // Other modes: the index and date switch to the postponed day, and the status
                    // line moves into the additional block, so the text reads status, then date.
                    reminderIndex = daysBetween(calendar, timeDateToday, dateAt);
                    reminderPrimary = DateTemplate.applyTemplate(template, 1, dateAt);
                    reminderAdditional = reminderSecondary + "\n" + reminderPrimary;
                    reminderSecondary = "";
                }
            } else if (slotState == SLOT_COMPLETED) {
                // A completion that resolveSlot kept replaces the status and date line with
                // completion details.
                reminderSecondary = "";
                reminderDateLine = "";
                if (mode == DAY_SHEET) {
                    String completedText = MainApplication.getAppContext().getResources().
                            getString(R.string.word_completed) + ":";
                    // The completion day title plus its clock time. For repeats, the next
                    // occurrence's title and the days left until it follow.
                    reminderAdditional = completedText + "\n" + formatDayTitle(completeTimeMillis) +
                            " " + timeFormat.format(DateUtils.toDate(completeTimeMillis));
                    if (repeatsDateType > 0) {
                        reminderAdditional = reminderAdditional + "\n" +
                                MainApplication.getAppContext().getResources().
                                        getString(R.string.text_notify_next);
                        reminderAdditional = reminderAdditional + "\n" +
                                formatDayTitle(dateNext.getTime());
                        int nextDays = daysBetween(calendar, timeDateToday, dateNext);
                        reminderAdditional = reminderAdditional + "\n" +
                                MainApplication.getAppContext().getResources().
                                        getQuantityString(R.plurals.plurals_text_notify_next_days,
                                                nextDays, nextDays);
                    }
                } else {
                    String heading;
                    if (repeatsDateType > 0) {
                        // Next occurrence before now: the index is the whole days from today's
                        // midnight to now. Otherwise it counts days from today to the next
                        // occurrence.
                        if (dateNext.getTime() < timeDateNow.getTime()) {
                            reminderIndex = (int) ((timeDateNow.getTime() -
                                    timeDateToday.getTime()) / MILLIS_PER_DAY);
                        } else if (dateNext.getTime() < timeDateNow.getTime()) {
                            reminderIndex = dayCount;
                        } else {
                            reminderIndex = daysBetween(calendar, timeDateToday, dateNext);
                        }
                        heading = MainApplication.getAppContext().getResources().
                                getQuantityString(R.plurals.plurals_text_notify_next_days,
                                        reminderIndex, reminderIndex);
                        reminderPrimary = DateTemplate.applyTemplate(template, 1, dateNext);
                    } else {
                        // Non-repeating: the index counts days from today to the completion day,
                        // which is zero or negative once the completion lies in the past.
                        reminderIndex = daysBetween(calendar, timeDateToday, dateAt);
                        heading = MainApplication.getAppContext().getResources().
                                getString(R.string.word_completed) + ":";
                        reminderPrimary = DateTemplate.applyTemplate(template, 1,
                                DateUtils.toDate(dateAt.getTime()));
                    }
                    reminderAdditional = heading + "\n" + reminderPrimary;
                }
            }
        }
        // Build result depending on requested mode.
        String reminderText = reminderPrimary;
        // Text and day-sheet modes join the status with the date line, then add any additional
        // block on its own line. The date mode returns the primary date text, and every other mode
        // returns the index, for example "-3" for a note missed 3 days ago.
        if (mode == DAY_SHEET || mode == REMINDER_TEXT) {
            reminderText = reminderSecondary + reminderDateLine;
            if (reminderAdditional.length() > 0) {
                if (reminderText.length() > 0) reminderText += "\n";
                reminderText += reminderAdditional;
            }
        } else if (mode != REMINDER_DATE) {
            reminderText = String.valueOf(reminderIndex);
        }
        return reminderText;
    }

    // Clear time fields
    public static void clearTimeFields(Calendar targetCalendar) {
        // A null calendar is ignored and nothing is cleared.
        if (targetCalendar == null) return;
        // All three hour fields are cleared because Calendar can resolve the hour from HOUR_OF_DAY
        // or from HOUR with AM_PM. Leaving either one set could keep the old hour.
        final int[] timeFields = {
                Calendar.HOUR_OF_DAY,
                Calendar.HOUR,
                Calendar.AM_PM,
                Calendar.MINUTE,
                Calendar.SECOND,
                Calendar.MILLISECOND
        };
        for (int timeField : timeFields) {
            targetCalendar.clear(timeField);
        }
    }

    // Build the table of before/at/after dates for the repeat occurrences and the completion.
    public static Date[][] buildDateTable(long timeMillis, int notifyDateBefore,
                                          int repeatsDateType,
                                          long completeTimeMillis,
                                          int repeatsDaysPeriod)
    {
        // All twelve cells start as one shared Date at epoch zero. A zero start time returns that
        // table unchanged.
        Date emptyDate = toDate(0L);
        Date[][] dateTable = new Date[4][3];
        for (int row = 0; row < 4; row++) {
            Date[] rowDates = dateTable[row];
            rowDates[0] = emptyDate;
            rowDates[1] = emptyDate;
            rowDates[2] = emptyDate;
        }
        if (timeMillis == 0L) return dateTable;

        Date timeDateStartValue = DateUtils.toDate(timeMillis);
        Calendar calendar = Calendar.getInstance();
        clearTimeFields(calendar);
        // Today's midnight: the notify window below is built around today, not around the
        // occurrence.
        Date timeDateNow = calendar.getTime();
        calendar.setTime(timeDateStartValue);
        clearTimeFields(calendar);
        Date timeDateAt = calendar.getTime();
        // Kept from the start date for the month-end clamping in every stepping pass.
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(timeDateNow);
        // The window is today ± notifyDateBefore days. Zero or negative gives a one-day window on
        // today itself, for example today−2 … today+2 for a value of 2.
        if (notifyDateBefore > 0) {
            calendar.add(Calendar.DATE, -notifyDateBefore);
        }
        Date timeDateBefore = calendar.getTime();
        calendar.setTime(timeDateNow);
        if (notifyDateBefore > 0) {
            calendar.add(Calendar.DATE, notifyDateBefore);
        }
        Date timeDateAfter = calendar.getTime();
        boolean timeIsCurrent = (timeDateAt.getTime() >= timeDateBefore.getTime()) &&
                       (timeDateAt.getTime() <= timeDateAfter.getTime());
        // A day-period repeat with a period below 1 leaves the start date in place instead of
        // stepping.
        boolean daysPeriodInvalid = (repeatsDateType == REPEATS_DAYS_PERIOD) &&
                (repeatsDaysPeriod < 1);
        // Move the occurrence by repeat steps until it lies within the notify span around today
        if (!timeIsCurrent && (repeatsDateType > 0) &&
                (repeatsDateType < REPEATS_DATA_TYPES_COUNT) &&
                !daysPeriodInvalid) {
            // Steps forward until the occurrence falls inside today's window or reaches today.
            // Weekly, 17 days back, window 0: −10, −3, then +4 stops the loop.
            if (timeDateAt.getTime() < timeDateNow.getTime()) {
                while (!timeIsCurrent &&
                       (timeDateAt.getTime() < timeDateNow.getTime())) {
                    calendar.setTime(timeDateAt);
                    switch (repeatsDateType) {
                        case REPEATS_WEEKLY:
                            calendar.add(Calendar.DATE, 7);
                            break;
                        case REPEATS_MONTHLY:
                            calendar.add(Calendar.MONTH, 1);
                            break;
                        case REPEATS_QUARTERLY:
                            calendar.add(Calendar.MONTH, 3);
                            break;
                        case REPEATS_BIANNUALLY:
                            calendar.add(Calendar.MONTH, 6);
                            break;
                        case REPEATS_ANNUALLY:
                            calendar.add(Calendar.YEAR, 1);
                            break;
                        case REPEATS_DAYS_PERIOD:
                            calendar.add(Calendar.DATE, repeatsDaysPeriod);
                            break;
                        default:
                            break;
                    }
                    if ((dayOfMonth != calendar.get(Calendar.DAY_OF_MONTH)) &&
                            (repeatsDateType > REPEATS_WEEKLY) && (repeatsDateType < REPEATS_DAYS_PERIOD)) {
                        if (dayOfMonth <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        } else {
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                        }
                    }
                    timeDateAt = calendar.getTime();
                    timeIsCurrent = (timeDateAt.getTime() >= timeDateBefore.getTime()) &&
                                    (timeDateAt.getTime() <= timeDateAfter.getTime());
                }
            } else if ((timeDateAt.getTime() > timeDateNow.getTime()) &&
                    (timeDateStartValue.getTime() < timeDateNow.getTime())) {
                while (!timeIsCurrent &&
                        (timeDateAt.getTime() > timeDateNow.getTime())) {
                    calendar.setTime(timeDateAt);
                    switch (repeatsDateType) {
                        case REPEATS_WEEKLY:
                            calendar.add(Calendar.DATE, -7);
                            break;
                        case REPEATS_MONTHLY:
                            calendar.add(Calendar.MONTH, -1);
                            break;
                        case REPEATS_QUARTERLY:
                            calendar.add(Calendar.MONTH, -3);
                            break;
                        case REPEATS_BIANNUALLY:
                            calendar.add(Calendar.MONTH, -6);
                            break;
                        case REPEATS_ANNUALLY:
                            calendar.add(Calendar.YEAR, -1);
                            break;
                        case REPEATS_DAYS_PERIOD:
                            calendar.add(Calendar.DATE, -repeatsDaysPeriod);
                            break;
                        default:
                            break;
                    }
                    if ((dayOfMonth != calendar.get(Calendar.DAY_OF_MONTH)) &&
                            (repeatsDateType > REPEATS_WEEKLY) && (repeatsDateType < REPEATS_DAYS_PERIOD)) {
                        if (dayOfMonth <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        } else {
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                        }
                    }
                    timeDateAt = calendar.getTime();
                    timeIsCurrent = (timeDateAt.getTime() >= timeDateBefore.getTime()) &&
                                    (timeDateAt.getTime() <= timeDateAfter.getTime());
                }
            }
        }
        // Span around the current occurrence
        calendar.setTime(timeDateAt);
        if (notifyDateBefore > 0) {
            calendar.add(Calendar.DATE, -notifyDateBefore);
        }
        Date currentDateBefore = calendar.getTime();
        calendar.setTime(timeDateAt);
        if (notifyDateBefore > 0) {
            calendar.add(Calendar.DATE, notifyDateBefore);
        }
        Date currentDateAfter = calendar.getTime();
        // Step back once if today is before the span of the current occurrence
        if ((timeDateNow.getTime() < currentDateBefore.getTime()) &&
                (timeDateStartValue.getTime() < timeDateNow.getTime())) {
            // Continuing the example: today is before +4's window and the start is in the past, so
            // the occurrence steps back to −3. With window 2 an occurrence at +1 stays, because
            // today is not before its window start of −1.
            calendar.setTime(timeDateAt);
            // For repeat type 0 or an out-of-range type there is no step, so the occurrence and
            // its window are recomputed unchanged.
            if ((repeatsDateType > 0) &&
                    (repeatsDateType < REPEATS_DATA_TYPES_COUNT)) {
                switch (repeatsDateType) {
                    case REPEATS_WEEKLY:
                        calendar.add(Calendar.DATE, -7);
                        break;
                    case REPEATS_MONTHLY:
                        calendar.add(Calendar.MONTH, -1);
                        break;
                    case REPEATS_QUARTERLY:
                        calendar.add(Calendar.MONTH, -3);
                        break;
                    case REPEATS_BIANNUALLY:
                        calendar.add(Calendar.MONTH, -6);
                        break;
                    case REPEATS_ANNUALLY:
                        calendar.add(Calendar.YEAR, -1);
                        break;
                    case REPEATS_DAYS_PERIOD:
                        calendar.add(Calendar.DATE, -repeatsDaysPeriod);
                        break;
                    default:
                        break;
                }
            }
            timeDateAt = calendar.getTime();
            calendar.setTime(timeDateAt);
            if (notifyDateBefore > 0) {
                calendar.add(Calendar.DATE, -notifyDateBefore);
            }
            currentDateBefore = calendar.getTime();
            calendar.setTime(timeDateAt);
            if (notifyDateBefore > 0) {
                calendar.add(Calendar.DATE, notifyDateBefore);
            }
            currentDateAfter = calendar.getTime();
        }
        // Occurrence before the current one
        calendar.setTime(timeDateAt);
        // Without a valid repeat type no step applies, so the previous row gets the same date as
        // the current occurrence. The next row below does the same.
        if ((repeatsDateType > 0) &&
                (repeatsDateType < REPEATS_DATA_TYPES_COUNT)) {
            switch(repeatsDateType) {
                case REPEATS_WEEKLY:
                    calendar.add(Calendar.DATE, -7);
                    break;
                case REPEATS_MONTHLY:
                    calendar.add(Calendar.MONTH, -1);
                    break;
                case REPEATS_QUARTERLY:
                    calendar.add(Calendar.MONTH, -3);
                    break;
                case REPEATS_BIANNUALLY:
                    calendar.add(Calendar.MONTH, -6);
                    break;
                case REPEATS_ANNUALLY:
                    calendar.add(Calendar.YEAR, -1);
                    break;
                case REPEATS_DAYS_PERIOD:
                    calendar.add(Calendar.DATE, -repeatsDaysPeriod);
                    break;
                default:
                    break;
            }
        }
        Date timeDateAtBefore = calendar.getTime();
        calendar.setTime(timeDateAtBefore);
        if (notifyDateBefore > 0) {
            calendar.add(Calendar.DATE, -notifyDateBefore);
        }
        Date previousDateBefore = calendar.getTime();
        calendar.setTime(timeDateAtBefore);
        if (notifyDateBefore > 0) {
            calendar.add(Calendar.DATE, notifyDateBefore);
        }
        Date previousDateAfter = calendar.getTime();
        // Occurrence after the current one
        calendar.setTime(timeDateAt);
        // One step after the current occurrence, with month-based steps not clamped back to the
        // original day here.
        if ((repeatsDateType > 0) &&
                (repeatsDateType < REPEATS_DATA_TYPES_COUNT)) {
            switch(repeatsDateType) {
                case REPEATS_WEEKLY:
                    calendar.add(Calendar.DATE, 7);
                    break;
                case REPEATS_MONTHLY:
                    calendar.add(Calendar.MONTH, 1);
                    break;
                case REPEATS_QUARTERLY:
                    calendar.add(Calendar.MONTH, 3);
                    break;
                case REPEATS_BIANNUALLY:
                    calendar.add(Calendar.MONTH, 6);
                    break;
                case REPEATS_ANNUALLY:
                    calendar.add(Calendar.YEAR, 1);
                    break;
                case REPEATS_DAYS_PERIOD:
                    calendar.add(Calendar.DATE, repeatsDaysPeriod);
                    break;
                default:
                    break;
            }
        }
        Date nextDateAt = calendar.getTime();
        calendar.setTime(nextDateAt);
        if (notifyDateBefore > 0) {
            calendar.add(Calendar.DATE, -notifyDateBefore);
        }
        Date nextDateBefore = calendar.getTime();
        calendar.setTime(nextDateAt);
        if (notifyDateBefore > 0) {
            calendar.add(Calendar.DATE, notifyDateBefore);
        }
        Date nextDateAfter = calendar.getTime();
        // Completion dates: positive value is the completion time, negative one a postponed date
        Date atDateAt = emptyDate;
        Date atDateBefore;
        Date atDateAfter;
        // A positive completion sets colAt to the completion day's midnight. For repeats the
        // window runs from the current occurrence's window start to the day before the next
        // occurrence's window start. Weekly with 1 day around D gives D−1 to D+5.
        if (completeTimeMillis > 0l) {
            calendar.setTime(toDate(completeTimeMillis));
            clearTimeFields(calendar);
            atDateAt = calendar.getTime();
            calendar.setTime(nextDateBefore);
            if (repeatsDateType > 0) {
                calendar.add(Calendar.DATE, -1);
                atDateAfter = calendar.getTime();
                atDateBefore = currentDateBefore;
            } else {
                // Non-repeating: the window ends on the completion day itself.
                atDateBefore = currentDateBefore;
                atDateAfter = atDateAt;
            }
        } else if (completeTimeMillis < 0l) {
            // The postponed time is the negated value, used without truncation to midnight. Its
            // window is ± notifyDateBefore days, added even when that value is not positive.
            atDateAt = toDate(-1l * completeTimeMillis);
            calendar.setTime(atDateAt);
            calendar.add(Calendar.DATE, -notifyDateBefore);
            atDateBefore = calendar.getTime();
            calendar.setTime(atDateAt);
            calendar.add(Calendar.DATE, notifyDateBefore);
            atDateAfter = calendar.getTime();
        } else {
            // Without a completion or postponement, all three cells stay at epoch zero.
            atDateAfter = atDateAt;
            atDateBefore = atDateAfter;
        }
        // Rows: occurrence before the current one, current occurrence, next occurrence, completion
        dateTable[ROW_SPAN][colBefore] = previousDateBefore;
        dateTable[ROW_SPAN][colAt] = timeDateAtBefore;
        dateTable[ROW_SPAN][colAfter] = previousDateAfter;
        dateTable[rowPrevious][colBefore] = currentDateBefore;
        dateTable[rowPrevious][colAt] = timeDateAt;
        dateTable[rowPrevious][colAfter] = currentDateAfter;
        dateTable[rowNext][colBefore] = nextDateBefore;
        dateTable[rowNext][colAt] = nextDateAt;
        dateTable[rowNext][colAfter] = nextDateAfter;
        dateTable[rowCurrent][colBefore] = atDateBefore;
        dateTable[rowCurrent][colAt] = atDateAt;
        dateTable[rowCurrent][colAfter] = atDateAfter;
        return dateTable;
    }

    // Parse date key to long
    public static long parseDayKey(String dayKey) {
        long result = 0l;
        // Only 8-character keys are parsed, into local midnight of that day in the default time
        // zone. Null, other lengths and any parse exception give 0, which matches toDayKey's empty
        // key for non-positive times.
        if (dayKey != null && dayKey.length() == 8) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            try {
                result = dateToMillis(format.parse(dayKey));
            } catch (Exception e) {
            }
        }
        return result;
    }

    // Convert date to long
    public static long dateToMillis(Date itemDate) { return itemDate.getTime(); }

}
