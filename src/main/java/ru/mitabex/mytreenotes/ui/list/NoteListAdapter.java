/*
 * Binds each note of the current folder to a RecyclerView row and adds per-row controls chosen by
 * the current folder's flags: a play icon for text-to-speech, a check icon for task lists, and
 * minus and plus icons that step numeric values. Each control view carries its view holder as tag,
 * so the shared listeners can find the row's adapter position and look the note up in notes. Value
 * steps go through Calculator, which rewrites the note's value and recalculates from the first
 * list entry. Afterwards the whole list is refreshed and NoteStorage.isLocked is set. Icon presses
 * and drag moves are forwarded to actionListener.
 */
package ru.mitabex.mytreenotes.ui.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.list.ItemStyleListener;
import ru.mitabex.mytreenotes.list.TreeEditListener;
import ru.mitabex.mytreenotes.date.Calculator;
import ru.mitabex.mytreenotes.date.SpeechHelper;
import ru.mitabex.mytreenotes.ui.NoteItemAdapter;
import ru.mitabex.mytreenotes.ui.NoteViewHolder;

public class NoteListAdapter extends NoteItemAdapter<NoteViewHolder> implements TreeEditListener {
    /**
     * Registered with SpeechHelper before speaking; when speech ends it redraws every row on the
     * UI thread, where RecyclerView notifications must run. It casts context to Activity, so the
     * adapter must be built with an Activity context.
     */
    private final SpeechHelper.SpeechCallback speechCallback = new SpeechHelper.SpeechCallback() {
        @Override
        public void onSpeechFinished() {

            Activity activity = (Activity) context;

            activity.runOnUiThread(new Runnable() {

                public void run() {
                    notifyDataSetChanged();
                }

            });
        }
    };

    /**
     * Toggles speech. While any note is being spoken, a tap on any play icon stops it. Otherwise
     * the tapped note is spoken in the locale stored on its parent, provided its value or title is
     * non-empty, and notifyItemChanged redraws that row so bindRow can show the animated icon.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int pos = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
            MyNote note = notes.get(pos);
            SpeechHelper speech = SpeechHelper.getInstance();
            if (speech != null) {
                if (speech.getCurrentNote() != null) {
                    speech.stop();
                } else if (note.getValueOrTitle().length() > 0) {
                    Locale speechLocale = AppUtils.parseLocale(note.getParent().getLngTTS());
                    speech.setCallback(speechCallback);
                    speech.speak(note, speechLocale);
                    notifyItemChanged(pos);
                }
            }
        }
    };

    /**
     * Subtracts one unit of the value's last decimal place, where that place is given by c.scale
     * after the current value has been parsed as the first term.
     */
    private final View.OnClickListener decrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int pos = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
            MyNote note = notes.get(pos);

            Calculator c = new Calculator();
            // decLeft is the length of the value's numeric prefix, which mergeText replaces with
            // the result.
            int decLeft = c.createTerm(note.getValue()).length; // сначала определим сколько цифр после запятой в текущем значении ноты

            // Builds the step 10^-scale by repeated division: scale 0 leaves 1, and scale 2 gives
            // roughly 0.01 as a double.
            double inc = 1;
            for (int i = 0; i < c.scale; i++) inc = inc / 10;

            // The double is inexact, so it is turned into a BigDecimal and rounded to c.scale
            // digits with rounding mode 4 (ROUND_HALF_UP). For example, new BigDecimal(0.01) is
            // slightly above 0.01 and prints "0.01" after setScale(2, 4). If this throws, the step
            // stays "1".
            String incStr = "1";
            try {
                incStr = new BigDecimal(inc).setScale(c.scale, 4).toString();
            } catch (Exception ignore) {
            }

            // The negated step is added as a second term, so evaluateFormatted yields value minus
            // step; mergeText then splices that result into the original text using decLeft.
            c.createTerm("-" + incStr);

            String text = c.mergeText(note.getValue(), c.evaluateFormatted(null), decLeft);

            note.setValue(text);
            note.updateDate();

            // The first list entry serves as the root for recalculation, and notifyDataSetChanged
            // redraws every row with the recalculated values, not only the tapped one.
            MyNote root = notes.get(0);

            Calculator.applyToNotes(root);

            NoteListAdapter.this.notifyDataSetChanged();

            // выставляем флаг необходимости перезаписи файла данных
            NoteStorage.isLocked = true;

        }
    };

    /**
     * Same steps as decrementListener with a positive step: the term added is +10^-scale, e.g.
     * "0.1" when c.scale is 1.
     */
    private final View.OnClickListener incrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int pos = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
            MyNote note = notes.get(pos);

            Calculator c = new Calculator();
            int decLeft = c.createTerm(note.getValue()).length; // сначала определим сколько цифр после запятой в текущем значении ноты

            double inc = 1;
            for (int i = 0; i < c.scale; i++) inc = inc / 10;

            String incStr = "1";
            try {
                incStr = new BigDecimal(inc).setScale(c.scale, 4).toString();
            } catch (Exception ignore) {
            }

            c.createTerm(incStr);
            String text = c.mergeText(note.getValue(), c.evaluateFormatted(null), decLeft);

            note.setValue(text);
            note.updateDate();

            MyNote root = notes.get(0);

            Calculator.applyToNotes(root);

            NoteListAdapter.this.notifyDataSetChanged();

            // выставляем флаг необходимости перезаписи файла данных
            NoteStorage.isLocked = true;

        }
    };


    public NoteListAdapter(Context context, List<MyNote> notes, ItemStyleListener listener) {
        super(context, notes, listener);
    }

    /**
     * Runs for each row: first the shared note binding from the base class, then the icon
     * listeners, the optional right-side icons and the left margin.
     */
    public void bindRow(DimmableViewHolder dimmableViewHolder, int pos) {

        super.bindNote(dimmableViewHolder, pos);

        MyNote note = notes.get(pos);

        // Long-press and tap on the icon (setMargin and setIndent on actionListener) are attached
        // only when no notes are checked and the parent's sort value is not above 0; in that mode
        // the click sound is turned off.
        boolean withoutTabs = NoteNavigator.checkedIds.isEmpty();
        boolean sorted = (note.getParent().getSort() > 0);

        if (!withoutTabs || sorted) {
            dimmableViewHolder.iconView.setOnLongClickListener(null);
            dimmableViewHolder.iconView.setSoundEffectsEnabled(true);
        } else {
            dimmableViewHolder.iconView.setTag(dimmableViewHolder);
            dimmableViewHolder.iconView.setOnLongClickListener(longClickListener);
            dimmableViewHolder.iconView.setSoundEffectsEnabled(false);
            dimmableViewHolder.iconView.setOnClickListener(clickListener);
        }

        // если в папке разрешено текст воспринимать через TTS, то разместить иконку для speech

        if (NoteNavigator.currentNote.isTextToSpeech() && !note.equals(NoteNavigator.currentNote)) {

            ImageView imageView = new ImageView(context);

            // Only the note SpeechHelper is currently speaking gets the animated transition
            // background, and the callback is re-attached so the end of speech still redraws the
            // list. Every other row, and every row before SpeechHelper is ready, gets the static
            // off icon.
            if (SpeechHelper.ready) {
                SpeechHelper speech = SpeechHelper.getInstance();
                if ((speech != null) && (note.equals(speech.getCurrentNote()))) {

                    speech.setCallback(speechCallback);
                    TransitionDrawable transition = (TransitionDrawable) ContextCompat.getDrawable(context, R.drawable.transition_play_bg);
                    if (transition != null) {
                        imageView.setImageDrawable(transition);
                        transition.startTransition(200);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_play_off);
                }
            } else {
                imageView.setImageResource(R.drawable.ic_play_off);
            }

            // назначим слушатель
            imageView.setTag(dimmableViewHolder);
            imageView.setOnClickListener(playClickListener);
            dimmableViewHolder.rightLayout.addView(imageView);

        }

        // если это папка список дел, то разместить иконки для выполнения дела и его изменения

        if (NoteNavigator.currentNote.isFolderListOfTasks() && !note.equals(NoteNavigator.currentNote) && !note.isFolderListOfTasks()) {

            // Task rows show a checked or unchecked icon according to isTaskCompleted; a tap goes
            // to onNoteClickListener with the holder as tag.
            ImageView img = new ImageView(context);
            img.setImageResource((note.isTaskCompleted()) ? R.drawable.ic_listoftasks_check : R.drawable.ic_listoftasks_uncheck);

            img.setTag(dimmableViewHolder);
            img.setOnClickListener(onNoteClickListener);
            dimmableViewHolder.rightLayout.addView(img);

        }

        // Minus and plus icons appear only for plain notes inside a numeric folder, not for the
        // folder's own row or for nested numeric folders.
        if (NoteNavigator.currentNote.isNumericValues() && !note.equals(NoteNavigator.currentNote) && !note.isNumericValues()) {

            ImageView img1 = new ImageView(context);
            img1.setImageResource(R.drawable.ic_numeric_values_minus);

            img1.setTag(dimmableViewHolder);
            img1.setOnClickListener(decrementListener);
            dimmableViewHolder.rightLayout.addView(img1);

            ImageView img2 = new ImageView(context);
            img2.setImageResource(R.drawable.ic_numeric_values_plus);

            img2.setTag(dimmableViewHolder);
            img2.setOnClickListener(incrementListener);
            dimmableViewHolder.rightLayout.addView(img2);

        }

        // позиционируем левую область

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) dimmableViewHolder.leftLayout.getLayoutParams();

        // Rows after the first get a left margin of 12 when drag is off, i.e. when the current
        // note is not the root; setMargins takes pixels, not dp.
        if ((pos > 0) && !isDragEnabled()) {
            params.setMargins(12, 0, 0, NoteStorage.lastError);
        } else {
            params.setMargins(0, 0, 0, NoteStorage.lastError);
        }

    }

    /**
     * Both icon listeners read the holder from the view tag that bindRow sets just before
     * attaching them.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {

            RecyclerView.ViewHolder dimmableViewHolder = (RecyclerView.ViewHolder) view.getTag();
            int pos = dimmableViewHolder.getAdapterPosition();

            actionListener.setMargin(pos);

            return true;
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {

            RecyclerView.ViewHolder dimmableViewHolder = (RecyclerView.ViewHolder) view.getTag();
            int pos = dimmableViewHolder.getAdapterPosition();

            actionListener.setIndent(pos);

        }
    };


    @Override
    public void bindNote(NoteViewHolder dimmableViewHolder, int pos) {
        bindRow((DimmableViewHolder) dimmableViewHolder, pos);
    }

    /**
     * Drag is enabled only while the navigator shows the note whose id is "ROOT".
     */
    @Override
    public boolean isDragEnabled() {
        MyNote note = NoteNavigator.currentNote;
        return (note.getId().equals("ROOT"));
    }


    // далее выполняем действия на основании интерфейса TreeEditListener

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Reports the dragged range to actionListener; the shown code does not reorder notes
        // itself.
        actionListener.setRange(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int pos) {
    }

    /**
     * Both creation paths inflate row_listview and wrap it in a DimmableViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @Override
    public NoteViewHolder createNoteViewHolder(ViewGroup view, int i) {
        return createRow(view, i);
    }

    public DimmableViewHolder createRow(ViewGroup viewGroup, int position) {
        View itemView = inflater.inflate(R.layout.row_listview, viewGroup, false);
        return new DimmableViewHolder(itemView);
    }

    /**
     * The cast holds because every holder of this adapter is built by createRow.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DimmableViewHolder dimmableViewHolder = (DimmableViewHolder) viewHolder;
        bindRow(dimmableViewHolder, position);
    }

}
