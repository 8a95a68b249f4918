/*
 * Holds one note as six mutable fields: its own id, a parent id string, a title, a text value and
 * two long date values. NoteStore copies these fields to and from JSON keys of the same names.
 */
package ru.mitabex.mytreenotes.data.notes;

public class Note {

    private String parentId;
    private String id;
    private String title;
    private String value;
    private long date;
    private long reminderDate;

    /**
     * Leaves every string empty rather than null and both dates at 0. This matches what
     * NoteStore's optString and optLong give for absent keys, so new and loaded notes start alike.
     */
    public Note(){
        parentId="";
        id="";
        title="";
        value="";
    }

    public Note(String parentId, String id, String title, String value, long date, long reminderDate) {
        this.parentId = parentId;
        this.id = id;
        this.title = title;
        this.value = value;
        this.date = date;
        this.reminderDate = reminderDate;
    }

    public void setReminderDate(long date) {
        this.reminderDate = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public long getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getReminderDate() {
        return reminderDate;
    }
}
