/*
 * Pairs a NoteRecord with a checked flag, starting unchecked, for the rows of CloudImportAdapter,
 * which flips the flag when a row's icon is tapped.
 */
package ru.mitabex.mytreenotes.ui.myCloudImport;

import ru.mitabex.mytreenotes.cloud.NoteRecord;

public class SelectableNote {
    boolean checked;
    NoteRecord note;

    public SelectableNote(String noteTitle) {
        note = new NoteRecord(noteTitle);
        setChecked(false);
    }

    public boolean isChecked() {
        return checked;
    }

    public NoteRecord getNote() {
        return note;
    }

    public void setNote(NoteRecord note) {
        this.note = note;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
