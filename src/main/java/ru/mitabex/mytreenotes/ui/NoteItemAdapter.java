/*
 * Binds one note row: its title and value text, the reminder date line, attachment or custom icons
 * on the right, the layered icon on the left, and the colors. Subclasses create the holder through
 * createNoteViewHolder, and onBindViewHolder casts it back to V before calling bindNote. Binding
 * reads shared NoteNavigator state. A non-empty checkedIds means selection mode, currentNote's
 * level decides the first row's icon, and previousNote picks out the highlighted row. Most view
 * properties are set on every branch because holders are reused for other notes.
 */
package ru.mitabex.mytreenotes.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.IconHelper;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.list.ItemStyleListener;
import ru.mitabex.mytreenotes.date.DateUtils;

/**
 * The adapter works on RecyclerView.ViewHolder while V narrows it; the unchecked cast in
 * onBindViewHolder depends on createNoteViewHolder returning a V.
 */
public abstract class NoteItemAdapter<V extends NoteViewHolder> extends NoteBaseAdapter<RecyclerView.ViewHolder> {

    public NoteItemAdapter(Context context, List noteList, ItemStyleListener itemStyleListener) {
        super(context, noteList, itemStyleListener);
    }

    public void bindNote(V holder, int position) {
        MyNote note = notes.get(position);
        boolean selectionMode = !NoteNavigator.checkedIds.isEmpty();

        // Even positions use alternating color 2 and odd positions color 1, so row 0 gets color 2.
        int background = (position % 2 == 0) ? settings.getAlternatingColor2() : settings.getAlternatingColor1();
        boolean showDateLine = settings.isShowReminderDate() && note.hasReminderDate();

        Date[][] table = null;
        boolean checked = selectionMode && NoteNavigator.checkedIds.contains(note.getId());
        // textColor1 comes from the transparent-color setting and later paints the middle layout's
        // background.
        int textColor1 = settings.getTransparentColor();
        int textColor0 = settings.getNoteTextColor();
        int textColor2 = settings.getText2Color();

        if (settings.isMonospacedValue()) {
            holder.valueText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
        } else {
            holder.valueText.setTypeface(null, Typeface.NORMAL);
        }
        holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getListTitleFontSize());

        boolean isNumeric;
        if (!note.isNumericValues() && !note.getParent().isNumericValues()) {
            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getListValueFontSize());
            isNumeric = false;
        } else {
            // A value counts as numeric when it starts with a digit or '-': "-5" and "12 kg" do, "
            // 5" does not. Numeric values use the title font size.
            isNumeric = note.getValue().length() > 0 && (Character.isDigit(note.getValue().charAt(0)) || note.getValue().charAt(0) == '-');
            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, isNumeric ? settings.getListTitleFontSize() : settings.getListValueFontSize());
        }

        String titleText = note.getTitle();
        String valueText = note.getValue();
        // With no title and no value, the short title is shown, cut to titleTextLimit, and the
        // value line is hidden.
        if (titleText.isEmpty() && valueText.isEmpty()) {
            holder.titleText.setText(note.getShortTitle().substring(0, Math.min(titleTextLimit, note.getShortTitle().length())));
            holder.titleText.setVisibility(View.VISIBLE);
            holder.valueText.setVisibility(View.GONE);
        } else {
            if (valueText.isEmpty()) {
                // Under a numeric parent an empty value still keeps a visible, empty value line.
                if (note.getParent() != null && note.getParent().isNumericValues()) {
                    holder.valueText.setVisibility(View.VISIBLE);
                    holder.valueText.setText("");
                } else {
                    holder.valueText.setVisibility(View.GONE);
                }
            } else {
                holder.valueText.setText(valueText.substring(0, Math.min(valueTextLimit, valueText.length())));
                holder.valueText.setVisibility(View.VISIBLE);
            }
            if (titleText.isEmpty()) {
                holder.titleText.setVisibility(View.GONE);
                if (settings.getListValueMaxLines() == 0) {
                    // A value line setting of 0 lets a title-less note use the title's line
                    // budget. With valueTextLimit 40 and 2 title lines, up to 80 characters are
                    // shown on at most 2 lines.
                    holder.valueText.setText(valueText.substring(0, Math.min(valueTextLimit * settings.getListTitleMaxLines(), valueText.length())));
                    holder.valueText.setVisibility(View.VISIBLE);
                    if (isNumeric) {
                        holder.valueText.setMaxLines(1);
                    } else {
                        holder.valueText.setMaxLines(settings.getListTitleMaxLines());
                    }
                } else {
                    if (isNumeric) {
                        holder.valueText.setMaxLines(1);
                    } else {
                        holder.valueText.setMaxLines(settings.getListValueMaxLines());
                    }
                }
            } else {
                holder.titleText.setText(titleText.substring(0, Math.min(titleTextLimit, titleText.length())));
                holder.titleText.setVisibility(View.VISIBLE);
                if (isNumeric) {
                    holder.valueText.setMaxLines(1);
                } else {
                    holder.valueText.setMaxLines(settings.getListValueMaxLines());
                }
            }
        }
        holder.titleText.setMaxLines(settings.getListTitleMaxLines());

        if (showDateLine) {
            // The date table is built only when the date line is shown. It is kept for the
            // reminder level below and stays null otherwise.
            table = DateUtils.buildDateTable(note.getReminderDate(), note.getReminderCheckDays(), note.getReminderPeriod(), note.getReminderDone(), note.getRepeatDays());
            holder.dateText.setText(formatDates(table, note));
            holder.timeText.setText(note.getTime());
            holder.dateText.setVisibility(View.VISIBLE);
            if (note.hasTime()) {
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
        } else {
            holder.dateText.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
        }

        // Reused holders still hold the previous note's right-side views, so they are removed
        // before new ones are added.
        holder.rightLayout.removeAllViews();

        if (note.isUrl()) {
            ImageView linkImageView = new ImageView(context);
            linkImageView.setImageResource(R.drawable.ic_openlink);
            linkImageView.setTag(holder);
            linkImageView.setOnClickListener(onLinkClickListener);
            holder.rightLayout.addView(linkImageView);
        }

        // An attachment takes precedence over a custom icon. A custom icon is used only when the
        // list holds exactly two strings. If loading fails, the shared broken-link bitmap is shown
        // without the size and padding settings.
        if (note.hasImage() || note.hasImageName()) {
            ImageView imageView = createImageView(holder, note);
            holder.rightLayout.addView(imageView);
        } else {
            ArrayList icons = note.getIcons();
            if (icons != null && icons.size() == 2) {
                ImageView iconImageView = new ImageView(context);
                Drawable drawable = IconHelper.loadIcon(context, (String) icons.get(0), (String) icons.get(1));
                if (drawable != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                    iconImageView.setLayoutParams(layoutParams);
                    iconImageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                    iconImageView.setImageDrawable(drawable);
                } else {
                    iconImageView.setImageBitmap(AppUtils.brokenLinkBitmap);
                }
                holder.rightLayout.addView(iconImageView);
            }
        }

        int iconRes;
        // In row 0, when the current note's level is above 0, the open folder icon replaces the
        // one getIconResource would choose.
        if (position == 0 && NoteNavigator.currentNote.getLevel() > 0) {
            iconRes = R.drawable.ic_folder_open;
        } else {
            iconRes = getIconResource(note);
        }

        // The layered bitmap is built only when at least one overlay can apply; otherwise the
        // plain resource is set directly.
        if (note.getKeyword().length() > 0 || note.getSort() > 0
                || note.isTextToSpeech()
                || note.isReminderActive() || note.isFolderListOfTasks()
                || note.isTextAsList() || note.isReadOnly()
                || selectionMode
                || note.getSortSequence() > 0) {

            int remindLevel = 0;
            // The last two terms make this true whenever the reminder is inactive or the table is
            // null. A level is therefore computed only for an active reminder whose date line is
            // shown.
            boolean skipRemindIcon = (!note.isReminderActive() && (note.getReminderPeriod() <= 0 || !showDateLine)) || !note.isReminderActive() || table == null;
            if (!skipRemindIcon) {
                remindLevel = DateUtils.resolveSlot(table, note.getReminderDate(), note.getReminderCheckDays(), note.getReminderPeriod(), note.getReminderDone(), false, false);
            }

            int taskLevel = 0;
            // A folder task list takes precedence over a text checklist.
            if (note.isFolderListOfTasks()) {
                taskLevel = AppUtils.combineNoteStates(note);
            } else if (note.isTextAsList()) {
                taskLevel = AppUtils.checklistState(note);
            }

            Bitmap bitmap = buildNoteBitmap(note, iconRes, remindLevel, taskLevel, checked, selectionMode);
            holder.iconView.setImageBitmap(bitmap);
        } else {
            holder.iconView.setImageResource(iconRes);
        }

        // Only in selection mode do icon taps reach onIconClickListener; otherwise the listener is
        // removed and the icon is made non-clickable.
        if (selectionMode) {
            holder.iconView.setTag(holder);
            holder.iconView.setOnClickListener(onIconClickListener);
        } else {
            holder.iconView.setOnClickListener(null);
            holder.iconView.setClickable(false);
        }

        boolean useCustomNoteColor = false;
        int noteTextColor = 0;
        int noteBackColor = 0;
        ArrayList colors = note.getColors();
        // Custom colors need at least two strings. If either one fails to parse, the flag stays
        // false and the default colors are used, even when the first string parsed.
        if (colors != null && colors.size() > 1) {
            try {
                noteTextColor = Color.parseColor((String) colors.get(0));
                noteBackColor = Color.parseColor((String) colors.get(1));
                useCustomNoteColor = true;
            } catch (Exception e) {
                // некорректный цвет - остаются цвета по умолчанию
            }
        }

        int titColor;
        int vColor;
        if (useCustomNoteColor) {
            titColor = noteTextColor;
            vColor = noteTextColor;
        } else {
            titColor = textColor0;
            vColor = textColor2;
        }

        int backColor;
        int foreColor;

        // Background priority runs: the previous note, then a checked note, then the custom color,
        // then the alternating color. On every bind of the previous note's row, the listener also
        // receives its position.
        if (note.equals(NoteNavigator.previousNote)) {
            backColor = settings.getSelectedNoteColor();
            if (useCustomNoteColor) {
                foreColor = noteBackColor;
            } else {
                foreColor = textColor1;
            }
            actionListener.setTextSize(position);
        } else if (checked) {
            backColor = settings.getCopyNoteColor();
            if (useCustomNoteColor) {
                foreColor = noteBackColor;
            } else {
                foreColor = textColor1;
            }
        } else if (useCustomNoteColor) {
            backColor = noteBackColor;
            foreColor = textColor1;
        } else {
            backColor = background;
            foreColor = textColor1;
        }

        holder.rootLayout.setBackgroundColor(backColor);
        holder.middleLayout.setBackgroundColor(foreColor);
        holder.titleText.setTextColor(titColor);
        holder.valueText.setTextColor(vColor);

        // Date and time colors are applied only when the date line is shown.
        if (showDateLine) {
            holder.dateText.setTextColor(settings.getDateTimeColor());
            holder.timeText.setTextColor(settings.getDateTimeColor());
        }
    }

    public abstract V createNoteViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNoteViewHolder(parent, viewType);
    }

    /**
     * The cast is unchecked and relies on every holder coming from createNoteViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNote((V) holder, position);
    }
}
