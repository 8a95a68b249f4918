/*
 * Builds the rows of an AdapterView from a list of SelectableNote items. Each row shows a title, a
 * value, an optional event date and the modification time, plus an icon that toggles the item's
 * checked flag. Row text is cut to character limits. The limits are estimated by measuring runs of
 * the digit 8 at the list font sizes against the screen width minus a 48dp icon column. Those
 * limits are recomputed in notifyDataSetChanged, which also runs after every icon tap, so getView
 * trims with the limits from the latest call. Colors, font sizes and line counts come from
 * AppPreferences on every bind.
 */
package ru.mitabex.mytreenotes.ui.myCloudImport;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.date.DateUtils;

public class CloudImportAdapter extends BaseAdapter {

    /**
     * Shared preference store, read both in updateCharLimits and on every row bind.
     */
    private final AppPreferences settings = MainApplication.getDataStore();
    private final Context context;
    /**
     * Held by reference, so toggling a row's checked flag changes the SelectableNote objects in
     * the caller's own list. That is how selections reach the code that owns the list.
     */
    private final ArrayList<SelectableNote> items;
    private final LayoutInflater inflater;
    /**
     * Pixel width of 48dp, subtracted from the screen width to get the text width. At a density of
     * 2.0 it is 96.
     */
    private final int checkBoxSize;
    /**
     * Screen width in pixels, taken once in the constructor.
     */
    private int screenWidth = 0;
    /**
     * Character caps for title and value text. They are set only by updateCharLimits.
     */
    private int titleCharLimit;
    private int valueCharLimit;
    /**
     * Device time format, used for the time part of the modification stamp.
     */
    private final DateFormat timeFormat;

    public CloudImportAdapter(Context context, ArrayList<SelectableNote> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        checkBoxSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, metrics));
        screenWidth = metrics.widthPixels;
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    // Приватный статический класс для ViewHolder
    private static class ViewHolder {
        /**
         * Row view references kept in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        private LinearLayout rootLayout;
        private LinearLayout leftLayout;
        private TextView titleView;
        private TextView valueView;
        private TextView dateView;
        private TextView modifiedDateView;
        private ImageView iconView;
    }

    /**
     * Estimates how many characters fit on one line by measuring strings of 8s in throwaway
     * TextViews styled like the list text. It then scales that figure by the configured line
     * counts.
     */
    private void updateCharLimits() {
        TextView tempTitleTextView = new TextView(context);
        TextView tempValueTextView = new TextView(context);
        // The value text is measured monospaced when isMonospacedValue is set, because glyph
        // widths change the estimate.
        tempValueTextView.setTypeface(settings.isMonospacedValue() ? Typeface.MONOSPACE : null, Typeface.NORMAL);
        tempTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getListTitleFontSize());
        tempValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getListValueFontSize());
        // Text may use the screen width minus the icon column, e.g. 1080 - 96 = 984 px.
        int availableWidth = screenWidth - checkBoxSize;
        StringBuilder charCounter = new StringBuilder("888888888");
        // The builder starts one character short of the counter, and each pass appends an 8 so the
        // string length equals the counter. The loop stops at the first length wider than
        // availableWidth, capped at 500 and never below 10. If 30 eights fit and 31 do not,
        // titleCharLimit ends at 31.
        titleCharLimit = 10;
        while (titleCharLimit < 500) {
            charCounter.append('8');
            if (tempTitleTextView.getPaint().measureText(charCounter.toString()) > availableWidth) {
                break;
            }
            titleCharLimit++;
        }
        // Title cap covers all allowed title lines, e.g. 31 * 2 lines = 62.
        titleCharLimit *= settings.getListTitleMaxLines();
        charCounter.setLength(0);
        charCounter.append("888888888");
        valueCharLimit = 10;
        while (valueCharLimit < 500) {
            charCounter.append('8');
            if (tempValueTextView.getPaint().measureText(charCounter.toString()) > availableWidth) {
                break;
            }
            valueCharLimit++;
        }
        // A value line count of 0 leaves the single-line figure. getView then scales it by the
        // title line count for rows without a title.
        if (settings.getListValueMaxLines() > 0) {
            valueCharLimit *= settings.getListValueMaxLines();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectableNote currentNote = items.get(position);
        // A null item gets a freshly inflated error row and convertView is ignored. The holder is
        // still tagged, so the view can later be recycled as a normal row.
        if (currentNote == null) {
            View view = inflater.inflate(R.layout.mycloudimport_list_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.rootLayout = view.findViewById(R.id.mcili_All_LL);
            holder.leftLayout = view.findViewById(R.id.mcili_Left_LL);
            holder.titleView = view.findViewById(R.id.mcili_Left_TextView_Title);
            holder.valueView = view.findViewById(R.id.mcili_Left_TextView_Value);
            holder.dateView = view.findViewById(R.id.mcili_Left_TextView_Date);
            holder.modifiedDateView = view.findViewById(R.id.mcili_Left_TextView_DateMod);
            holder.iconView = view.findViewById(R.id.mcili_ImageView_Icon);
            holder.titleView.setText("!!! ERROR !!!");
            holder.titleView.setTextColor(settings.getNoteTextColor());
            view.setTag(holder);
            return view;
        }

        // Even and odd rows alternate between two colors. A checked row overrides this further
        // down.
        int backColor = (position % 2 == 0) ? settings.getAlternatingColor1() : settings.getAlternatingColor2();
        ViewHolder holder;
        // Views are recycled, so every branch below sets visibility and text both ways rather than
        // relying on the layout's defaults.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mycloudimport_list_item, parent, false);
            holder = new ViewHolder();
            holder.rootLayout = convertView.findViewById(R.id.mcili_All_LL);
            holder.leftLayout = convertView.findViewById(R.id.mcili_Left_LL);
            holder.titleView = convertView.findViewById(R.id.mcili_Left_TextView_Title);
            holder.valueView = convertView.findViewById(R.id.mcili_Left_TextView_Value);
            holder.dateView = convertView.findViewById(R.id.mcili_Left_TextView_Date);
            holder.modifiedDateView = convertView.findViewById(R.id.mcili_Left_TextView_DateMod);
            holder.iconView = convertView.findViewById(R.id.mcili_ImageView_Icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Font sizes are reapplied on each bind so setting changes reach recycled rows.
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getListTitleFontSize());
        holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getListValueFontSize());

        // When both title and value are empty, the title line shows the reminder label and date,
        // or nothing if there is no event date.
        if (currentNote.getNote().getTitle().isEmpty() && currentNote.getNote().getValue().isEmpty()) {
            String dateStr = "";
            // The date is shown only when parseDayKey gives a positive value.
            if (DateUtils.parseDayKey(currentNote.getNote().getDateEvent()) > 0) {
                dateStr = context.getResources().getText(R.string.pref_title_note_reminder_date).toString() + ":\n" +
                        AppUtils.formatDate(DateUtils.parseDayKey(currentNote.getNote().getDateEvent()), 1);
            }
            holder.titleView.setText(dateStr.substring(0, Math.min(titleCharLimit, dateStr.length())));
            holder.titleView.setVisibility(View.VISIBLE);
            // The value is hidden because a recycled row may still have it visible.
            holder.valueView.setVisibility(View.GONE);
        } else {
            if (currentNote.getNote().getValue().isEmpty()) {
                holder.valueView.setVisibility(View.GONE);
            } else {
                // The value is cut to valueCharLimit, e.g. 62 for a 300-character value.
                holder.valueView.setText(currentNote.getNote().getValue().substring(0,
                        Math.min(valueCharLimit, currentNote.getNote().getValue().length())));
                holder.valueView.setVisibility(View.VISIBLE);
            }

            if (currentNote.getNote().getTitle().isEmpty()) {
                holder.titleView.setVisibility(View.GONE);
                // With a value line count of 0, a title-less row lets the value take the title's
                // lines and length. For example, a cap of 31 with 2 title lines gives 62
                // characters over 2 lines.
                if (settings.getListValueMaxLines() == 0) {
                    holder.valueView.setText(currentNote.getNote().getValue().substring(0,
                            Math.min(valueCharLimit * settings.getListTitleMaxLines(),
                                    currentNote.getNote().getValue().length())));
                    holder.valueView.setVisibility(View.VISIBLE);
                    holder.valueView.setMaxLines(settings.getListTitleMaxLines());
                } else {
                    holder.valueView.setMaxLines(settings.getListValueMaxLines());
                }
            } else {
                // The title is cut to titleCharLimit, and the value keeps its own line count.
                holder.titleView.setText(currentNote.getNote().getTitle().substring(0,
                        Math.min(titleCharLimit, currentNote.getNote().getTitle().length())));
                holder.titleView.setVisibility(View.VISIBLE);
                holder.valueView.setMaxLines(settings.getListValueMaxLines());
            }
        }

        holder.titleView.setMaxLines(settings.getListTitleMaxLines());
        // The modification stamp is label, formatted date, then device-format time of the same
        // value.
        holder.modifiedDateView.setText(context.getResources().getText(R.string.word_changed_notes).toString() + ": " +
                AppUtils.formatDate(currentNote.getNote().getDateMod(), 1) + " " +
                timeFormat.format(currentNote.getNote().getDateMod()));

        // The event date line appears only when parseDayKey is positive, the same test used for
        // title-less rows.
        if (DateUtils.parseDayKey(currentNote.getNote().getDateEvent()) > 0) {
            holder.dateView.setText(AppUtils.formatDate(DateUtils.parseDayKey(currentNote.getNote().getDateEvent()), 1));
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }

        // The position is stored in the tag so the click handler reads the position this view was
        // last bound to. The listener is replaced on every bind.
        holder.iconView.setTag(position);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local reads the tag, not the enclosing getView argument.
                int position = (int) view.getTag();
                boolean isCheckedForNoteClick = items.get(position).isChecked();
                items.get(position).setChecked(!isCheckedForNoteClick);
                // Rebinding redraws the icon and background and recomputes the character limits
                // first.
                notifyDataSetChanged();
            }
        });

        // A checked row uses the copy color instead of the alternating one.
        if (currentNote.isChecked()) {
            holder.iconView.setImageResource(R.drawable.ic_note_checked);
            backColor = settings.getCopyNoteColor();
        } else {
            holder.iconView.setImageResource(R.drawable.ic_note_unchecked);
        }

        // Colors are applied after all branches so recycled rows never keep a previous row's
        // colors.
        holder.rootLayout.setBackgroundColor(backColor);
        holder.titleView.setTextColor(settings.getNoteTextColor());
        holder.valueView.setTextColor(settings.getText2Color());
        holder.dateView.setTextColor(settings.getDateTimeColor());

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        updateCharLimits();
        super.notifyDataSetChanged();
    }



}
