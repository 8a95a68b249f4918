package ru.mitabex.mytreenotes.ui.edit;
import android.widget.PopupMenu;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Comparator;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;
import ru.mitabex.mytreenotes.ui.dialog.DatePickerFragment;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;
import ru.mitabex.mytreenotes.ui.dialog.TimePickerFragment;

public class EditActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener,
        ListDialogFragment.ListItemListener,
        ConfirmDialog.ConfirmListener,
        TimePickerFragment.TimeSetListener, DatePickerFragment.OnDateChosenListener {

private int markerIndex = 0; // [0]marker: {-} {+} [+] [-]
private int BODY_INDEX = 1;   // [1]title
private int SUFFIX_INDEX = 2; // [2]tags

private class NoteItem {
    public NoteItem(int position, String string) {
        this.position = position;
        title = "";
        tags = "";
        this.setChecked(false);
        this.setExpanded(false);

        // A null line leaves an unchecked, collapsed item with empty title and tags.
        if (string == null) return;

        String[] parts = splitParts(string);

        // An unrecognised marker keeps the unchecked, collapsed defaults set above.
        if (parts[markerIndex].equals("[-]")) {
            this.setChecked(false);
            this.setExpanded(false);
        } else if (parts[markerIndex].equals("[+]")) {
            this.setChecked(true);
            this.setExpanded(false);
        } else if (parts[markerIndex].equals("{-}")) {
            this.setChecked(false);
            this.setExpanded(true);
        } else if (parts[markerIndex].equals("{+}")) {
            this.setChecked(true);
            this.setExpanded(true);
        }

        if (parts[SUFFIX_INDEX].length() > 0) {
            setTags(parts[SUFFIX_INDEX]);
        }

        title = parts[BODY_INDEX];
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setTags(String tags) {
        this.tags = tags.length() > 0 ? "[" + tags + "]" : "";
    }

    String title;
    private String tags;
    int position;
    private boolean expanded;
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Inverse of the constructor's marker parsing: braces mean expanded and "+" means checked, so
     * "{+}" is checked and expanded.
     */
    public String toMarkup() {
        return
                isChecked() && isExpanded() ? "{+}"
              : isChecked() && !isExpanded() ? "[+]"
              : !isChecked() && isExpanded() ? "{-}"
              : "[-]";
    }

    public String getBracketedTags() {
        return  tags;
    }

    /**
     * Strips every bracket, including ones inside the tag text, so tags "[a]b", stored as
     * "[[a]b]", come back as "ab".
     */
    public String getTags() {
        return  tags.replace("[", "").replace("]", "");
    }

    public boolean isExpanded() {
        return expanded;
    }
}

/**
 * Raw Comparator: anything that is not a NoteItem fails at the cast with ClassCastException.
 */
private class TitleComparator implements Comparator {
    /**
     * Ignores case, so "abc" and "ABC" compare equal.
     */
    public int compareTitles(NoteItem item1, NoteItem item2) {
        return item1.title.compareToIgnoreCase(item2.title);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareTitles((NoteItem) o1, (NoteItem) o2);
    }
}

}
