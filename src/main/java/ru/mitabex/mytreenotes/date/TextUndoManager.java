/*
 * Records each change made to a TextView as an edit, holding a start offset, the removed text and
 * the inserted text, and replays those edits backwards or forwards for undo and redo. A
 * TextWatcher pushes edits into an EditHistory list that has a cursor position. undo and redo move
 * that cursor and rewrite the editable, while the ignoreChanges flag keeps their own rewrites out
 * of the history. saveState writes the history into SharedPreferences together with a hash of the
 * current text, and restoreState reloads it only when the text still has that hash.
 */
package ru.mitabex.mytreenotes.date;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.util.LinkedList;

/* Управляющий класс для Undo и Redo редактора */

public class TextUndoManager {
    private TextView view;
    private EditHistory history;
    private TextChangeListener listener;
    /**
     * Set only around the replace calls in undo and redo, so the watcher does not record a
     * replayed change as a new edit.
     */
    private boolean ignoreChanges = false;

    /**
     * Registers the watcher at once, so any change made to the view's text after construction,
     * including a programmatic setText, becomes an edit.
     */
    public TextUndoManager(TextView view) {
        this.view = view;
        this.history = new EditHistory();

        listener = new TextChangeListener();
        this.view.addTextChangedListener(listener);
    }

    /**
     * Returns true without touching the history when nothing was saved under key. It returns false
     * when the saved hash differs from the current text or when the size, any edit or the position
     * is missing, and leaves any partial state for restoreState to clear. The text must therefore
     * be in the view before restoring.
     */
    private boolean readHistory(SharedPreferences sp, String key) {

        /* Проверим, что хеш текста совпадает с сохранённым */
        String shash = sp.getString(key + ".hash", null);

        if (shash == null)
            return true;

        if (Integer.valueOf(shash) != view.getText().toString().hashCode())
            return false;

        history.clear();

        // A missing value gives -1, which means no limit, since push trims only for maxSize >= 0.
        history.maxSize = sp.getInt(key + ".maxSize", -1);

        int size = sp.getInt(key + ".size", -1);
        if (size == -1) {
            return false;
        }

        for (int i = 0; i < size; i++) {

            String keyEdit = key + "." + i;
            int start = sp.getInt(keyEdit + ".start", -1);
            String before = sp.getString(keyEdit + ".before", null);
            String after = sp.getString(keyEdit + ".after", null);

            if ((start == -1) || (before == null) || (after == null)) {
                return false;
            }

            Edit edit = new Edit(start, before, after);
            // push appends in order and advances position, which the saved value overwrites below;
            // a non-negative maxSize may already trim while loading.
            history.push(edit);

        }

        history.position = sp.getInt(key + ".position", -1);

        if (history.position == -1) {
            return false;
        }

        return true;
    }

    public void undo() {
        Edit edit = history.previous();
        if (edit == null) {
            return;
        }

        Editable editable = view.getEditableText();
        int start = edit.start;
        // The inserted text occupies start to start + after.length(), so that range is swapped
        // back for the removed text; an edit at 4 that typed "ab" over "x" replaces 4..6 with "x".
        int end = start + (edit.after != null ? edit.after.length() : 0);

        ignoreChanges = true;
        editable.replace(start, end, edit.before);
        ignoreChanges = false;

        // All UnderlineSpan instances across the whole text are removed, not only those in the
        // changed range.
        for (UnderlineSpan span : editable.getSpans(0, editable.length(), UnderlineSpan.class)) {
            editable.removeSpan(span);
        }

        Selection.setSelection(editable, edit.before != null ? start + edit.before.length() : start);
    }

    public void redo() {
        Edit edit = history.next();
        if (edit == null) {
            return;
        }

        Editable editable = view.getEditableText();
        int start = edit.start;
        // Mirrors undo: the range that held the removed text gets the inserted text again, and
        // next() has already advanced position.
        int end = start + (edit.before != null ? edit.before.length() : 0);

        ignoreChanges = true;
        editable.replace(start, end, edit.after);
        ignoreChanges = false;

        for (UnderlineSpan span : editable.getSpans(0, editable.length(), UnderlineSpan.class)) {
            editable.removeSpan(span);
        }

        Selection.setSelection(editable, edit.after != null ? start + edit.after.length() : start);
    }

    public void saveState(SharedPreferences.Editor editor, String key) {

        // restoreState compares against this hash, so the text saved now must match what the view
        // shows when restoring. Edits go under key.0, key.1 and so on, and this method only fills
        // editor, so the caller must apply or commit it.
        String shash = String.valueOf(view.getText().toString().hashCode());
        editor.putString(key + ".hash", shash);

        editor.putInt(key + ".maxSize", history.maxSize);
        editor.putInt(key + ".position", history.position);

        editor.putInt(key + ".size", history.items.size());

        int i = 0;
        for (Edit o : history.items) {

            String keyEdit = key + "." + i;

            editor.putInt(keyEdit + ".start", o.start);
            editor.putString(keyEdit + ".before", o.before.toString());
            editor.putString(keyEdit + ".after", o.after.toString());
            i++;
        }
    }

    /**
     * On false the possibly half-loaded history is cleared; true is also returned when no history
     * was saved, which keeps the current one.
     */
    public boolean restoreState(SharedPreferences sp, String key) {

        boolean res = readHistory(sp, key);
        if (!res)
            history.clear();

        return res;
    }

    /**
     * One change: at offset start, before was removed and after was inserted, and either may be
     * empty.
     */
    private final class Edit {
        private final int start;
        private final CharSequence before;
        private final CharSequence after;

        public Edit(int start, CharSequence before, CharSequence after) {
            super();
            this.start = start;
            this.before = before;
            this.after = after;
        }
    }

    private final class TextChangeListener implements TextWatcher {
        private CharSequence textBefore;
        private CharSequence textAfter;

        @Override
        public void beforeTextChanged(CharSequence sequence, int index, int oldLen, int newLen) {
            if (ignoreChanges)
                return;
            // Captures the oldLen characters about to be replaced at index; onTextChanged pairs
            // them with the new text.
            textBefore = sequence.subSequence(index, oldLen + index);
        }

        @Override
        public void afterTextChanged(Editable sequence) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int index, int oldLen, int newLen) {
            if (ignoreChanges) {
                return;
            }
            textAfter = sequence.subSequence(index, newLen + index);

            // Each change the view reports becomes its own edit; consecutive changes are not
            // merged.
            history.push(new Edit(index, textBefore, textAfter));
        }
    }

    /**
     * position counts the edits currently applied: items before it can be undone, and items from
     * it on can be redone.
     */
    private final class EditHistory {
        private int position = 0;
        /**
         * Negative means unlimited; only readHistory sets it, from preferences.
         */
        private int maxSize = -1;

        private final LinkedList<Edit> items = new LinkedList<Edit>();

        /**
         * Drops the oldest edits until the size fits, moving position back with them; maxSize 2
         * with items A,B,C and position 3 leaves B,C and position 2.
         */
        private void trim() {
            while (items.size() > maxSize) {
                items.removeFirst();
                position--;
            }

            if (position < 0) {
                position = 0;
            }
        }

        private Edit previous() {

            if (position == 0) {
                return null;
            }

            return items.get(--position);
        }

        private Edit next() {

            if (position >= items.size()) {
                return null;
            }

            return items.get(position++);
        }

        private void push(Edit edit) {

            // A new edit discards the redo tail: with items A,B,C and position 1, pushing D leaves
            // A,D and position 2.
            while (items.size() > position) {
                items.removeLast();
            }

            items.add(edit);
            position++;

            if (maxSize >= 0) {
                trim();
            }
        }

        private void clear() {
            position = 0;
            items.clear();
        }
    }
}
