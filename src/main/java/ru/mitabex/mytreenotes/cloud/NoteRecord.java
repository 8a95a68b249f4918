/*
 * Carries one note's fields in the JSON exchanged with the sync server and merges a received
 * record into a local MyNote. Booleans are stored as 1 or 0, and dates as a day key string and a
 * modification time. applyTo chooses what to copy by the record's status and sets the note's sort
 * sequence, which the caller reads to count conflicts.
 */
package ru.mitabex.mytreenotes.cloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.crypto.DesCipher;
import ru.mitabex.mytreenotes.date.DateUtils;

public class NoteRecord {

    @Expose
    @SerializedName("id")
    private String noteId;

    @Expose
    @SerializedName("codeword")
    private String codeword;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("check")
    private int check;

    @Expose
    @SerializedName("dateevent")
    private String dateEvent;

    @Expose
    @SerializedName("datemod")
    private long dateMod;

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("readonly")
    private int readOnly;

    /**
     * Every field starts empty or zero, so a record that sets only some fields, such as one with
     * status 3, sends empty strings rather than null.
     */
    public NoteRecord(String id) {
        noteId = id;
        codeword = "";
        title = "";
        value = "";
        check = 0;
        dateEvent = "";
        dateMod = 0;
        status = 0;
        readOnly = 0;
    }

    /**
     * Returns true only when the note was changed in a way the caller counts as an update: status
     * 1 with a newer server date, status 2 or status 3.
     */
    public boolean applyTo(final MyNote rNote) {

        if (getStatus() == 1) {

            // Truncates the local millisecond date to whole seconds so it can equal a date that
            // went through seconds, e.g. 1700000000123 becomes 1700000000000.
            long date_Mod = (rNote.getDate() / 1000L) * 1000L;

            if (getDateMod() > date_Mod) {

                rNote.setTitle(getTitle());
                rNote.setValue(getValue());
                rNote.setTaskCompleted(isCheck());
                // The received codeword is compared with DesCipher.md5 of the local one; if they
                // differ, the local codeword is cleared.
                if (!DesCipher.md5(rNote.getCodeword()).equals(codeword)) {
                    rNote.setCodeword("");
                }
                rNote.setReminderDate(DateUtils.parseDayKey(getDateEvent()));
                rNote.setDate(getDateMod());
                rNote.setSortSequence(1);
                rNote.setCodewordOld("");
                rNote.setReadOnly(isReadOnly());
                rNote.updateUrlFlags();
                return true;

            } else if (getDateMod() == date_Mod) {
                // Same date: the note counts as in sync, but false is returned because nothing was
                // copied.
                rNote.setSortSequence(1);
                rNote.setCodewordOld("");
            } else {
                // Local copy is newer: sequence 2 marks the note as a conflict for the caller.
                rNote.setSortSequence(2);
            }

        } else if (getStatus() == 2) {

            // Only the date and sync marks are updated; title and text are left as they are.
            rNote.setDate(getDateMod());
            if (!DesCipher.md5(rNote.getCodeword()).equals(codeword)) {
                rNote.setCodeword("");
            }
            rNote.setSortSequence(1);
            rNote.setCodewordOld("");
            return true;

        } else if (getStatus() == 12 || getStatus() == 13) {

            // Status 13 also zeroes the local date, so any later server copy with a positive date
            // counts as newer under status 1.
            if (getStatus() == 13) {
                rNote.setDate(0);
            }
            rNote.setSortSequence(2);

        } else if (getStatus() == 3) {

            // Status 3 removes sharing: the sequence is set to 0, and protection and codewords are
            // cleared.
            rNote.setSortSequence(0);

            if (rNote.isProtected()) {
                rNote.setProtectedFlag(false);
            }

            if (rNote.hasCodeword()) {
                rNote.setCodeword("");
                rNote.setCodewordOld("");
            }

            if (rNote.getSortSequence() != 0) {
                rNote.setSortSequence(0);
            }

            return true;
        }

        return false;
    }

    /**
     * True only when every synced field equals the note's, with the codeword compared through its
     * digest and the date truncated to seconds as in applyTo.
     */
    public boolean matches(final MyNote rNote) {

        if (!rNote.getId().equals(getId())) {
            return false;
        }
        if (!rNote.getTitle().equals(getTitle())) {
            return false;
        }
        if (!rNote.getValue().equals(getValue())) {
            return false;
        }
        if (rNote.isTaskCompleted() != isCheck()) {
            return false;
        }
        if (!DesCipher.md5(rNote.getCodeword()).equals(getCodeword())) {
            return false;
        }
        if (!getDateEvent().equals(DateUtils.toDayKey(rNote.getReminderDate()))) {
            return false;
        }
        long date_Mod = (rNote.getDate() / 1000L) * 1000L;
        if (getDateMod() != date_Mod) {
            return false;
        }
        if (rNote.isReadOnly() != isReadOnly()) {
            return false;
        }

        return true;
    }

    public void setDateMod(long dateMod) {
        this.dateMod = dateMod;
    }

    public void setCheck(boolean check) {
        this.check = check ? 1 : 0;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly ? 1 : 0;
    }

    public void setDateEvent(String dateEvent) {
        this.dateEvent = dateEvent;
    }

    public void setCodeword(String codeword) {
        this.codeword = codeword;
    }

    public String getId() {
        return noteId;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCodeword() {
        return codeword;
    }

    /**
     * Any value other than exactly 1 reads as false.
     */
    public boolean isCheck() {
        return check == 1;
    }

    public String getDateEvent() {
        return dateEvent;
    }

    public long getDateMod() {
        return dateMod;
    }

    public boolean isReadOnly() {
        return readOnly == 1;
    }
}
