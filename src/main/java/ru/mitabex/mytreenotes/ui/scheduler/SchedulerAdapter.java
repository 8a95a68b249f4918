/*
 * Binds scheduler entries to list rows, where each entry is either a date group header
 * (placeholder) or a note row with time, path, title and value. The constructor resolves theme
 * colors once and estimates how many characters fit across the screen. getView then reuses rows
 * through a ViewHolder stored in the view tag and fills each row from its entry and the app
 * preferences. Headers and alert boxes take their colors from the SchedulerColors resource ids.
 * Header visibility follows the grouping flag of history filter 0 in SchedulerActivity, and row
 * highlighting follows SchedulerActivity.selectedIndex.
 */
package ru.mitabex.mytreenotes.ui.scheduler;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class SchedulerAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Entries are read by position straight from this list, so getView sees its current contents
     * on each redraw.
     */
    private final ArrayList<SchedulerEntry> items;
    private final LayoutInflater inflater;

    private final SchedulerColors colors;
    /**
     * Preferences are read both at construction and on every getView call, so font sizes and text
     * colors track settings while the character caps and theme colors stay as they were when the
     * adapter was built.
     */
    private final AppPreferences settings = MainApplication.getDataStore();

    // Цвета из ресурсов (текст, фон)
    private int whiteColor, blackColor;
    /**
     * timeTextColor and dateTextColor hold resolved color values, while groupBackground holds a
     * color resource id because it is passed to setBackgroundResource.
     */
    private int timeTextColor, dateTextColor, groupBackground;
    /**
     * Character caps used to cut title and value strings; set once in measureColumnLimits.
     */
    private int titleMaxChars, valueMaxChars;

    SchedulerAdapter(Context context, ArrayList<SchedulerEntry> items, SchedulerColors colors) {
        this.context = context;
        this.items = items;
        this.colors = colors;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both steps read settings, so colors and caps reflect the preferences at the moment the
        // adapter is built.
        initColors();
        measureColumnLimits();
    }

    /**
     * In the dark theme the date text is black and the time uses the dark time color; the light
     * theme gives white date text and the light time color.
     */
    private void initColors() {
        blackColor = ContextCompat.getColor(context, R.color.black_color);
        whiteColor = ContextCompat.getColor(context, R.color.white_color);

        if (!settings.isLightTheme()) {
            timeTextColor = ContextCompat.getColor(context, R.color.schedulerTextColorTime_Dark);
            dateTextColor = blackColor;
            groupBackground = R.color.gray_color_Dark;
        } else {
            timeTextColor = ContextCompat.getColor(context, R.color.schedulerTextColorTime_Light);
            dateTextColor = whiteColor;
            groupBackground = R.color.gray_color_Light;
        }
    }

    /**
     * Grows a run of '8' characters one at a time, measuring it with a default TextView paint,
     * until it is wider than the screen in pixels. The count starts at 10 with 9 characters, and
     * when an n-character string first overflows the count equals n, so if 40 fit and 41 do not,
     * the cap is 41. The loop stops at 500 whatever the width.
     */
    private void measureColumnLimits() {
        // Вычисление максимального количества символов заголовка и текста по ширине экрана
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        TextView tv1 = new TextView(context);
        TextView tv2 = new TextView(context);

        StringBuilder b = new StringBuilder();
        b.append("888888888");
        titleMaxChars = 10;
        while (titleMaxChars < 500) {
            b.append('8');
            if (tv1.getPaint().measureText(b.toString()) > maxWidth) {
                break;
            }
            titleMaxChars++;
        }

        // Unlike the value cap, this product is taken for any setting: a title line setting of 2
        // turns 41 into 82, and a setting of 0 makes the cap 0.
        titleMaxChars *= settings.getTitleMaxLines();

        b.setLength(0);
        b.append("888888888");
        valueMaxChars = 10;
        while (valueMaxChars < 500) {
            b.append('8');
            if (tv2.getPaint().measureText(b.toString()) > maxWidth) {
                break;
            }
            valueMaxChars++;
        }
        // A value line setting of 0 or less keeps the single-line count, but getView then shows no
        // value at all.
        if (settings.getValueMaxLines() > 0)
            valueMaxChars *= settings.getValueMaxLines();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id names a position rather than a particular entry.
        return i;
    }

    @Override
    public View getView(int ind, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Even positions take the first alternating color and odd ones the second, for example
        // position 3 gets color 2; the selected row overrides this further down.
        int rowBackgroundColor = (ind % 2 == 0) ? settings.getAlternatingColor1() : settings.getAlternatingColor2();

        // Line limits are applied only when a row is first inflated; recycled rows keep the limits
        // they were built with.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scheduler_list_item, parent, false);
            holder = new ViewHolder();

            holder.groupByDateLayout = convertView.findViewById(R.id.sched_LL_GroupByDate);
            holder.dateText = convertView.findViewById(R.id.sched_TextView_Date);
            holder.alertBoxLayout = convertView.findViewById(R.id.sched_LL_AlertBox);
            holder.itemLayout = convertView.findViewById(R.id.sched_LL_SchedulerItem);
            holder.timePathLayout = convertView.findViewById(R.id.sched_LL_TimePath);
            holder.timeText = convertView.findViewById(R.id.sched_TextView_Time);
            holder.daysText = convertView.findViewById(R.id.sched_TextView_Days);
            holder.notePathText = convertView.findViewById(R.id.sched_TextView_NotePath);
            // A setting of 0 or less leaves maxLines untouched.
            if (settings.getPathMaxLines() > 0)
                holder.notePathText.setMaxLines(settings.getPathMaxLines());
            holder.titleText = convertView.findViewById(R.id.sched_TextView_NoteTitle);
            if (settings.getTitleMaxLines() > 0)
                holder.titleText.setMaxLines(settings.getTitleMaxLines());
            holder.valueText = convertView.findViewById(R.id.sched_TextView_NoteValue);
            if (settings.getValueMaxLines() > 0)
                holder.valueText.setMaxLines(settings.getValueMaxLines());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Colors, sizes and typeface are reset on every bind because a recycled row may have been
        // styled for a struck-out or different entry.
        holder.timeText.setTextColor(timeTextColor);

        holder.notePathText.setTextColor(settings.getText3Color());
        holder.titleText.setTextColor(settings.getNoteTextColor());
        holder.valueText.setTextColor(settings.getText2Color());
        holder.notePathText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getPathFontSize());
        holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTitleFontSize());
        holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getValueFontSize());
        if (settings.isMonospacedValue())
            holder.valueText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
        else
            holder.valueText.setTypeface(null, Typeface.NORMAL);

        SchedulerEntry item = (SchedulerEntry) getItem(ind);

        String time = "";
        String date = "";
        String daysString = "";
        String path = "";
        String title = "";
        String text = "";

        if (item.placeholder) {
            // В позиции с номером ind задан заголовок группы с датой (item.label) и количеством дней (item.valueText)
            date = item.label;
            daysString = item.valueText;

            // The day count must be a plain integer string, or this call throws
            // NumberFormatException. Zero means today, positive values mean future dates and
            // negative values mean past dates.
            int days = Integer.valueOf(daysString);

            // Headers are shown only when the first history filter has its grouping flag set;
            // otherwise they collapse to nothing while still taking a list position.
            boolean mode = SchedulerActivity.getInstance().getHistoryItem(0).isFlagged();
            if (mode)
                holder.groupByDateLayout.setVisibility(View.VISIBLE);
            else
                holder.groupByDateLayout.setVisibility(View.GONE);

            // Hiding the note and alert parts is needed because this view may have been a note row
            // before it was recycled.
            holder.itemLayout.setVisibility(View.GONE);
            holder.alertBoxLayout.setVisibility(View.GONE);

            holder.dateText.setTextColor(dateTextColor);
            holder.dateText.setBackgroundResource(groupBackground);

            holder.daysText.setTextColor(blackColor);

            holder.daysText.setTextColor(blackColor);

            holder.dateText.setTextColor(blackColor);

            // Zero days hides the counter and uses the today background. For other day counts, the
            // marked flag picks the upcoming or missed colors and unmarked headers use the neutral
            // pair; for example, -3 with marked set gives the missed colors.
            if (days == 0) {
                holder.daysText.setVisibility(View.GONE);

                holder.dateText.setBackgroundResource(colors.todayBackground);
            } else if (days > 0) {
                holder.daysText.setVisibility(View.VISIBLE);

                if (item.marked) {
                    holder.daysText.setBackgroundResource(colors.dayUpcomingBackground);
                    holder.dateText.setBackgroundResource(colors.upcomingBackground);
                } else {
                    holder.daysText.setBackgroundResource(colors.dayOtherBackground);
                    holder.dateText.setBackgroundResource(colors.otherBackground);
                }
            } else {
                holder.daysText.setVisibility(View.VISIBLE);

                if (item.marked) {
                    holder.daysText.setBackgroundResource(colors.dayMissedBackground);
                    holder.dateText.setBackgroundResource(colors.missedBackground);
                } else {
                    holder.daysText.setBackgroundResource(colors.dayOtherBackground);
                    holder.dateText.setBackgroundResource(colors.otherBackground);
                }
            }
        } else {
            // With no note attached, the six strings stay empty and the row shows only its empty
            // layout.
            if (item.note != null) {
                time = item.note.getTime();
                // The path is shown only when path lines are enabled; line breaks become spaces
                // and runs of spaces collapse, so "a\n\n b" becomes "a b".
                if (settings.getPathMaxLines() > 0)
                    path = item.note.getPath().replaceAll("\\r\\n|\\r|\\n", " ").replaceAll(" +", " ").trim();
                else
                    path = "";
                // The title is cut to titleMaxChars characters; Math.min lets shorter titles pass
                // unchanged.
                title = item.note.getShortTitle().substring(0, Math.min(titleMaxChars, item.note.getShortTitle().length()));
                // As with the path, a value line setting of 0 or less leaves the value empty,
                // which hides it below.
                if (settings.getValueMaxLines() > 0)
                    text = item.note.getValue().substring(0, Math.min(valueMaxChars, item.note.getValue().length()));
                else
                    text = "";
            }

            holder.groupByDateLayout.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);

            // The time/path strip collapses when both strings are empty; otherwise each part is
            // shown or hidden on its own.
            if (time.isEmpty() && path.isEmpty()) {
                holder.timePathLayout.setVisibility(View.GONE);
            } else {
                holder.timePathLayout.setVisibility(View.VISIBLE);
                if (time.isEmpty())
                    holder.timeText.setVisibility(View.GONE);
                else
                    holder.timeText.setVisibility(View.VISIBLE);
                if (path.isEmpty())
                    holder.notePathText.setVisibility(View.GONE);
                else
                    holder.notePathText.setVisibility(View.VISIBLE);
            }

            // State 5 with a reminder period of 0 is drawn struck through and gray; the else
            // branch clears the strike flag so a recycled row does not keep it.
            if (item.state == 5 && item.note.getReminderPeriod() == 0) {
                holder.notePathText.setPaintFlags(holder.titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.valueText.setPaintFlags(holder.titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.notePathText.setTextColor(ContextCompat.getColor(context, R.color.gray_color));
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.gray_color));
                holder.valueText.setTextColor(ContextCompat.getColor(context, R.color.gray_color));
            } else {
                holder.notePathText.setPaintFlags(holder.titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.valueText.setPaintFlags(holder.titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }

        // The value line is hidden when it is empty or identical to the title, so the same text is
        // not shown twice.
        if (!text.isEmpty() && !title.equals(text))
            holder.valueText.setVisibility(View.VISIBLE);
        else
            holder.valueText.setVisibility(View.GONE);
        // Text is set for every row type; strings the branches above left empty clear any stale
        // text from a recycled row.
        holder.timeText.setText(time);
        holder.dateText.setText(date);
        holder.daysText.setText(daysString);
        holder.notePathText.setText(path);
        holder.titleText.setText(title);
        holder.valueText.setText(text);

        // The selected position overrides the alternating color.
        if (ind == SchedulerActivity.selectedIndex) convertView.setBackgroundColor(settings.getSelectedNoteColor());
        else convertView.setBackgroundColor(rowBackgroundColor);

        // States 2, 3 and 4 show the alert box with the upcoming, today or missed background, and
        // any other state hides it. Headers skip this step because their branch already hid the
        // box.
        if (!item.placeholder) {
            if (item.state == 2) {
                holder.alertBoxLayout.setVisibility(View.VISIBLE);
                holder.alertBoxLayout.setBackgroundResource(colors.upcomingBackground);
            } else if (item.state == 3) {
                holder.alertBoxLayout.setVisibility(View.VISIBLE);
                holder.alertBoxLayout.setBackgroundResource(colors.todayBackground);
            } else if (item.state == 4) {
                holder.alertBoxLayout.setVisibility(View.VISIBLE);
                holder.alertBoxLayout.setBackgroundResource(colors.missedBackground);
            } else
                holder.alertBoxLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the child views of one row so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        LinearLayout groupByDateLayout;
        LinearLayout alertBoxLayout;
        LinearLayout itemLayout;
        LinearLayout timePathLayout;
        TextView timeText;
        TextView dateText;
        TextView daysText;
        TextView notePathText;
        TextView titleText;
        TextView valueText;
    }
}
