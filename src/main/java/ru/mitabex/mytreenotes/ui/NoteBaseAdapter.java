/*
 * Base RecyclerView adapter for a list of notes that prepares what a row needs without binding it
 * itself. It measures how many characters fit in each text field, layers drawables into one icon
 * bitmap per note, and keeps attachment previews in an LRU cache sized in kilobytes. It also turns
 * reminder data into text. The click listeners read the ViewHolder stored as the view's tag to get
 * the adapter position, then pass that position to the ItemStyleListener. Subclasses bind rows
 * with these public helpers and fields. clearCacheAndRefresh drops the cached previews, measures
 * again with the current settings and rebinds every row.
 */
package ru.mitabex.mytreenotes.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.collection.LruCache;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.list.ItemStyleListener;
import ru.mitabex.mytreenotes.date.Calculator;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.settings.AppPreferences;

/**
 * Generic over the holder type, so each subclass picks its own holder; NoteItemAdapter fixes it to
 * RecyclerView.ViewHolder.
 */
public abstract class NoteBaseAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    public final Context context;
    public final LayoutInflater inflater;
    public final AppPreferences settings;

    protected ItemStyleListener actionListener;
    /**
     * The caller's list is kept by reference, so getItemCount and every position lookup read that
     * same list.
     */
    protected List<MyNote> notes;

    private int screenWidth;

    /**
     * Converted once from 4 dp, 48 dp and 12 sp to pixels for the current display; at a density of
     * 2.0, iconSize is 96 px.
     */
    public final int iconPadding;
    public final int iconSize;
    public final int numberTextSize;
    /**
     * Pixel height of the ic_openlink bitmap. It sets the target size for previews and is
     * subtracted from the screen width when the text limits are measured.
     */
    private final int brokenIconHeight;

    /**
     * Character counts filled in by measureTextLimits; subclasses cut note text to these lengths
     * before showing it.
     */
    public int titleTextLimit;
    public int dateTextLimit;
    public int valueTextLimit;
    public int topTextLimit;

    private final LruCache<String, Bitmap> bitmapCache;

    public NoteBaseAdapter(Context context, List<MyNote> notes, ItemStyleListener itemStyleListener) {
        this.settings = MainApplication.getDataStore();
        this.context = context;
        this.notes = notes;
        this.actionListener = itemStyleListener;
        this.inflater = LayoutInflater.from(context);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        iconPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, dm));
        iconSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, dm));
        numberTextSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, dm));
        screenWidth = dm.widthPixels;

        // The cast needs ic_openlink to resolve to a BitmapDrawable; any other drawable type
        // throws here.
        Bitmap brokenBitmap = ((BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_openlink, null)).getBitmap();
        int brokenKb = brokenBitmap.getByteCount() / 1024;
        brokenIconHeight = brokenBitmap.getHeight();
        // размер кэша считается в килобайтах
        bitmapCache = new LruCache<String, Bitmap>(brokenKb * 60) {
            protected int sizeOfBitmap(String key, Bitmap value) {
                // Integer division, so a bitmap under 1 KB counts as 0 and never adds to the
                // limit.
                return value.getByteCount() / 1024;
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }
        };

        measureTextLimits();
    }

    /**
     * Each call paints over what is already on the canvas. Bitmaps are drawn unscaled at the
     * origin, while other drawables such as vectors are stretched to the whole canvas. Drawables
     * that report no intrinsic size are skipped.
     */
    private void drawIcon(Canvas canvas, Drawable base) {
        if (base instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) base).getBitmap();
            if (bmp != null) {
                canvas.drawBitmap(bmp, 0, 0, null);
            }
        } else if (base.getIntrinsicWidth() > 0 && base.getIntrinsicHeight() > 0) {
            base.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            base.draw(canvas);
        }
    }

    // оценивает, сколько символов помещается в строке каждого текстового поля
    private void measureTextLimits() {
        TextView textView_Top = new TextView(context);
        TextView textView_Title = new TextView(context);
        TextView textView_Value = new TextView(context);
        TextView textView_Date = new TextView(context);

        // The monospace choice changes glyph widths, so it has to be applied before the value
        // field is measured.
        textView_Value.setTypeface(settings.isMonospacedValue() ? Typeface.MONOSPACE : null, Typeface.NORMAL);
        textView_Top.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTreeFontSize());
        textView_Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getListTitleFontSize());
        textView_Value.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getListValueFontSize());
        textView_Date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

        // The top, title and value fields lose the width of one icon; the date field is measured
        // against the full screen width.
        int remindIconOffset = screenWidth - brokenIconHeight;
        StringBuilder sb = new StringBuilder("888888888");
        topTextLimit = 10;
        // Each pass adds one '8' and stops once the string is wider than the space. The limit ends
        // as the length of the first string that overflows: if 30 fit and 31 do not, it is 31. The
        // limit is never below 10 and never above 500.
        while (topTextLimit < 500) {
            sb.append('8');
            float textWidth = textView_Top.getPaint().measureText(sb.toString());
            if (textWidth > remindIconOffset) {
                break;
            }
            topTextLimit++;
        }
        // The top limit is scaled by the title's line count, not by a setting of its own.
        topTextLimit *= settings.getListTitleMaxLines();

        sb.setLength(0);
        sb.append("888888888");
        dateTextLimit = 10;
        while (dateTextLimit < 500) {
            sb.append('8');
            float textWidth = textView_Date.getPaint().measureText(sb.toString());
            if (textWidth > screenWidth) {
                break;
            }
            dateTextLimit++;
        }

        sb.setLength(0);
        sb.append("888888888");
        titleTextLimit = 10;
        while (titleTextLimit < 500) {
            sb.append('8');
            float textWidth = textView_Title.getPaint().measureText(sb.toString());
            if (textWidth > remindIconOffset) {
                break;
            }
            titleTextLimit++;
        }
        titleTextLimit *= settings.getListTitleMaxLines();

        sb.setLength(0);
        sb.append("888888888");
        valueTextLimit = 10;
        while (valueTextLimit < 500) {
            sb.append('8');
            float textWidth = textView_Value.getPaint().measureText(sb.toString());
            if (textWidth > remindIconOffset) {
                break;
            }
            valueTextLimit++;
        }
        // A value line count of 0 leaves the one-line limit as it is; bindNote handles that
        // setting separately.
        if (settings.getListValueMaxLines() > 0) {
            valueTextLimit *= settings.getListValueMaxLines();
        }
    }

    /**
     * The clicked view's tag must be its ViewHolder, since the position is read from it.
     */
    public final View.OnClickListener onIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
            actionListener.setTextColor2(pos);
        }
    };

    public final View.OnClickListener onLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
            actionListener.setPadding(pos);
        }
    };

    public final View.OnClickListener onNoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
            actionListener.setIconSize(pos);

            // The recalculation runs only when the clicked note's parent has numeric values set,
            // and only after the listener has been told.
            MyNote note = notes.get(pos);
            if (note.getParent().isNumericValues()) {
                Calculator.applyToNotes(note.getParent());
            }
        }
    };

    private final View.OnClickListener onBrokenImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
            MyNote note = notes.get(index);
            // When the attachment is missing, the broken-image bitmap is cached under the same
            // key loadBitmap uses so later binds show it without retrying. Every row is then rebound.
            if (AppUtils.attachmentExists(note.getImage(), note.getImageName())) {
                AppUtils.openFile(context, note.getImage(), note.getImageName());
            } else {
                bitmapCache.put((note.getImage().length() == 0) ? note.getImageName() : note.getImage(), BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_imagelnk_broken));
                Toast.makeText(v.getContext(), R.string.mainlist_click_broken_image, Toast.LENGTH_LONG).show();
                notifyDataSetChanged();
            }
        }
    };

    /**
     * The key is the path, or the name when the path is empty, the same rule
     * onBrokenImageClickListener uses. On a cache miss a preview scaled to brokenIconHeight is
     * loaded and stored under that key.
     */
    private Bitmap loadBitmap(String imgPath, String imgName) {
        String key = (imgPath.length() == 0) ? imgName : imgPath;
        Bitmap bmp = bitmapCache.get(key);
        if (bmp != null) {
            return bmp;
        }
        bmp = AppUtils.loadScaledPreview(imgPath, imgName, brokenIconHeight);
        bitmapCache.put(key, bmp);
        return bmp;
    }

    /**
     * A note with children is a folder, and gets the "full note" variant when its value is not
     * blank. A childless note shows a closed folder only in folder mode with the classic flag. Any
     * other note gets a sheet icon picked by its line count.
     */
    public int getIconResource(MyNote note) {
        int res;
        boolean isFolder = note.getChildCount() > 0L;

        if (isFolder || (settings.isFolderMode() && note.isFolderClassic())) {
            if (isFolder) {
                boolean hasComment = note.getValue().trim().length() > 0;
                res = hasComment ? R.drawable.ic_folder_full_note : R.drawable.ic_folder_full;
            } else {
                res = R.drawable.ic_folder_close;
            }
        } else {
            // The split uses the untrimmed value and keeps at most 7 pieces, so seven or more
            // lines all give ic_sheet7. "a\nb\nc" gives 3, "a\n" gives 2 because of the trailing
            // empty piece, and a blank value gives 0.
            String[] lines = (note.getValue().trim().length() > 0)
                    ? note.getValue().split("\n", 7)
                    : new String[0];
            int lineCount = lines.length;
            switch (lineCount) {
                case 0:
                    res = R.drawable.ic_sheet0;
                    break;
                case 1:
                    res = R.drawable.ic_sheet1;
                    break;
                case 2:
                    res = R.drawable.ic_sheet2;
                    break;
                case 3:
                    res = R.drawable.ic_sheet3;
                    break;
                case 4:
                    res = R.drawable.ic_sheet4;
                    break;
                case 5:
                    res = R.drawable.ic_sheet5;
                    break;
                case 6:
                    res = R.drawable.ic_sheet6;
                    break;
                default:
                    res = R.drawable.ic_sheet7;
                    break;
            }
        }
        return res;
    }

    /**
     * Builds a square iconSize bitmap: the base icon first, then each overlay that applies, in a
     * fixed order, with later layers on top. The selection checkbox and its number badge are drawn
     * last.
     */
    @SuppressLint("RestrictedApi")
    public Bitmap buildNoteBitmap(MyNote note, int iconRes, int remindLevel, int taskLevel, boolean isChecked, boolean inSelection) {
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawIcon(canvas, AppCompatResources.getDrawable(context, iconRes));

        if (note.getSort() > 0) {
            drawIcon(canvas, AppCompatResources.getDrawable(context, R.drawable.ic_sort));
        }

        if (note.isTextToSpeech()) {
            drawIcon(canvas, AppCompatResources.getDrawable(context, R.drawable.ic_tts));
        }

        // Protected notes with a positive sort sequence get an access overlay: plain for 1, the
        // warning variant for any higher value.
        if (note.isProtected() && note.getSortSequence() > 0) {
            int accessIcon = (note.getSortSequence() == 1)
                    ? R.drawable.ic_shared_access
                    : R.drawable.ic_shared_access_warning;
            drawIcon(canvas, AppCompatResources.getDrawable(context, accessIcon));
        }

        if (note.getKeyword().length() > 0) {
            drawIcon(canvas, AppCompatResources.getDrawable(context, R.drawable.ic_keywords));
        }

        // Levels 1 to 4 each have their own drawable, any level of 5 or more uses ic_reminder_5,
        // and 0 or below adds nothing.
        if (remindLevel > 0) {
            int remindRes;
            switch (remindLevel) {
                case 1:
                    remindRes = R.drawable.ic_reminder_1;
                    break;
                case 2:
                    remindRes = R.drawable.ic_reminder_2;
                    break;
                case 3:
                    remindRes = R.drawable.ic_reminder_3;
                    break;
                case 4:
                    remindRes = R.drawable.ic_reminder_4;
                    break;
                default:
                    remindRes = R.drawable.ic_reminder_5;
                    break;
            }
            drawIcon(canvas, AppCompatResources.getDrawable(context, remindRes));
        }

        if (taskLevel > 0) {
            int taskRes;
            // Level 2 maps to ic_listoftasks_1 and level 3 to ic_listoftasks_2; level 1 and
            // anything above 3 use ic_listoftasks_3.
            switch (taskLevel) {
                case 2:
                    taskRes = R.drawable.ic_listoftasks_1;
                    break;
                case 3:
                    taskRes = R.drawable.ic_listoftasks_2;
                    break;
                default:
                    taskRes = R.drawable.ic_listoftasks_3;
                    break;
            }
            drawIcon(canvas, AppCompatResources.getDrawable(context, taskRes));
        }

        if (note.isReadOnly()) {
            drawIcon(canvas, AppCompatResources.getDrawable(context, R.drawable.ic_readonly));
        }

        if (inSelection) {
            int checkRes = isChecked ? R.drawable.ic_note_checked : R.drawable.ic_note_unchecked;
            drawIcon(canvas, AppCompatResources.getDrawable(context, checkRes));

            if (isChecked) {
                // порядковый номер отмеченной заметки в левом верхнем углу
                String selectedIndex = String.valueOf(NoteNavigator.checkedIds.indexOf(note.getId()) + 1);
                Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                pen.setTextSize(numberTextSize);
                pen.setTextAlign(Paint.Align.LEFT);
                // ascent is negative, so its negation is the baseline's distance from the top. The
                // box is the rounded text size plus 4 px, filled white and then outlined black,
                // with the text inset 2 px.
                float yOff = (-pen.ascent());
                int w = (int) (pen.measureText(selectedIndex) + 0.5f);
                int h = (int) (yOff + pen.descent() + 0.5f);
                pen.setColor(Color.WHITE);
                canvas.drawRect(0, 0, w + 4, h + 4, pen);
                pen.setColor(Color.BLACK);
                pen.setStyle(Paint.Style.STROKE);
                canvas.drawRect(0, 0, w + 4, h + 4, pen);
                pen.setStyle(Paint.Style.FILL);
                canvas.drawText(selectedIndex, 2, yOff + 2, pen);
            }
        }

        return bitmap;
    }

    /**
     * A note with an attachment gets its cached or freshly loaded preview, and tapping it opens
     * the file or marks the preview broken. Without a bitmap, the view shows the broken-image icon
     * and has no listener.
     */
    public ImageView createImageView(RecyclerView.ViewHolder holder, MyNote note) {
        Bitmap bitmap = (note.hasImage() || note.hasImageName())
                ? loadBitmap(note.getImage(), note.getImageName())
                : null;

        ImageView imageView = new ImageView(context);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setTag(holder);
            imageView.setOnClickListener(onBrokenImageClickListener);
        } else {
            imageView.setImageResource(R.drawable.ic_action_imagelnk_broken);
        }
        return imageView;
    }

    /**
     * Returns an empty string when the note is null or has no reminder date. Otherwise the last
     * argument to describeReminder is 0 for an active reminder and 3 for an inactive one.
     */
    public String formatDates(Date[][] table, MyNote note) {
        String text = "";
        if (note != null && note.getReminderDate() != 0L) {
            if (note.isReminderActive()) {
                text = DateUtils.describeReminder(table, note.getReminderDate(), note.getReminderCheckDays(), note.getReminderPeriod(), note.getReminderDone(), 0);
            } else {
                text = DateUtils.describeReminder(table, note.getReminderDate(), note.getReminderCheckDays(), note.getReminderPeriod(), note.getReminderDone(), 3);
            }
        }
        return text;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Limits are measured again before the notify, so the rebound rows use the current font sizes,
     * line counts and typeface.
     */
    public void clearCacheAndRefresh() {
        bitmapCache.evictAll();
        measureTextLimits();
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row while keeping cached previews and the current text limits.
     */
    public void redraw() {
        notifyDataSetChanged();
    }
}
