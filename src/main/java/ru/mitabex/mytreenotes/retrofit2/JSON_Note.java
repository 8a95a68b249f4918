/*
 * Represents one note as exchanged with the server and maps between it and a local MyNote.
 * MyRetrofit2 builds instances from MyNote objects to send, then calls updateNote on each returned
 * entry, whose status code decides how the local note changes. The check, readonly and api flags
 * are stored as ints with boolean accessors, and equalsNote compares every exchanged field against
 * a MyNote.
 */
package ru.mitabex.mytreenotes.retrofit2;

import d.d.e.b0.b_2;

import j.o;

import k.a.a.h0.i_2;

import ru.mitabex.mytreenotes.MyNote;

public class JSON_Note {
    /**
     * Values held in status. updateNote acts on 1, 2, 3, 12 and 13; any other value,
     * SA_STATUS_DISABLE included, leaves the note untouched and returns false.
     */
    public static final int SA_STATUS_DISABLE = 0;
    public static final int SA_STATUS_OK = 1;
    public static final int SA_STATUS_WRITE = 2;
    public static final int SA_STATUS_DELETE = 3;
    public static final int SA_STATUS_NEXT_WRITE = 12;
    public static final int SA_STATUS_ACCESS_DENIED_READONLY = 13;
    @b_2("id")
    public String id;
    @b_2("status")
    public int status;
    @b_2("title")
    public String title;
    @b_2("value")
    public String value;
    @b_2("codeword")
    public String codeword;
    @b_2("check")
    public int check;
    @b_2("readonly")
    public int readonly;
    @b_2("dateevent")
    public String dateevent;
    @b_2("datemod")
    public long datemod;
    @b_2("api")
    public int api;
    /**
     * Only the id comes from the argument; every other field starts empty, zero or false with
     * status SA_STATUS_DISABLE, so a note sent without further setters carries just its id and
     * status.
     */
    public JSON_Note(String idNote) {
        this.id = idNote;
        codeword = "";
        title = "";
        value = "";
        check = 0;
        dateevent = "";
        datemod = 0;
        status = SA_STATUS_DISABLE;
        readonly = 0; // 0-false, 1-true
        api = 0; // 0-false, 1-true
    }
    /**
     * Returns true only when id, title, value, check flag, codeword, event date, modification time
     * and readonly flag all match, stopping at the first mismatch. The codeword is compared after
     * passing note.p() through o.g, and the event date after formatting note.P() with i_2.c.
     */
    public boolean equalsNote(MyNote note) {
        if (!note.C().equals(getId())) {
            return false;
        }
        if (!note.Y().equals(getTitle())) { // Если название не совпадает, то заметка не равна
            return false;
        }
        if (!note.b0().equals(getValue())) { // Если значение не совпадает, то заметка не равна
            return false;
        }
        if (note.z0() != getCheck()) { // Если признак не совпадает, то заметка не равна
            return false;
        }
        if (!o.g(note.p()).equals(getCodeword())) {
            return false;
        }
        if (!getDateevent().equals(i_2.c(note.P()))) { // Если дата не совпадает, то заметка не равна
            return false;
        }
        long dateForNote = note.u();
        // Drops the remainder below a thousand before comparing, e.g. 1234567 becomes 1234000.
        dateForNote = (dateForNote / 1000) * 1000;
        if (getDatemod() != dateForNote) {
            return false;
        }
        if (note.s0() != getReadonly()) {
            return false;
        }
        return true;
    }
    /**
     * Only a stored 1 reads as true, so any other int stored in a flag reads as false.
     */
    public boolean getApi() {
        return api == 1;
    }
    public boolean getCheck() {
        return check == 1;
    }
    public String getCodeword() {
        return codeword;
    }
    public String getDateevent() {
        return dateevent;
    }
    public long getDatemod() {
        return datemod;
    }
    public String getId() {
        return id;
    }
    public boolean getReadonly() {
        return readonly == 1;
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
    public void setApi(boolean api) {
        this.api = api ? 1 : 0;
    }
    public void setCheck(boolean check) {
        this.check = check ? 1 : 0;
    }
    public void setCodeword(String codeword) {
        this.codeword = codeword;
    }
    public void setDateevent(String dateevent) {
        this.dateevent = dateevent;
    }
    public void setDatemod(long datemod) {
        this.datemod = datemod;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setReadonly(boolean readonly) {
        this.readonly = readonly ? 1 : 0;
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
    /**
     * Applies this server entry to the local note according to status and returns true when
     * content, date or deletion state was changed; statuses 12 and 13 and unhandled codes return
     * false.
     */
    public boolean updateNote(MyNote note) {
        boolean noteUpdated = false;
        // For status 1 the server copy wins only when its datemod is strictly later than the local
        // time truncated to whole thousands. Equal times only call c1(1) and clear codewordOld,
        // and a later local time only calls c1(2).
        if (getStatus() == SA_STATUS_OK) { // Если на сервере успешно, то сверяем дату последнего изменения
            long dateForNote = note.u();
            dateForNote = (dateForNote / 1000) * 1000;
            if (getDatemod() > dateForNote) { // Если на сервере более поздняя дата изменения, то обновляем
                note.MyNoteSetTitle(note.a, getTitle());
                note.MyNoteSetValue(note.a, getValue());
                note.MyNoteSetTaskCompleted(note.a, getCheck());
                // The stored codeword key is cleared when o.g(note.p()) differs from the server
                // codeword. The flag is set to true at the end of the branch, so the return value
                // does not depend on this comparison.
                noteUpdated = o.g(note.p()).equals(codeword);
                if (!noteUpdated) {
                    note.T0("codeword", "");
                }
                note.MyNoteSetReminderDate(note.a, i_2.n(getDateevent()));
                note.MyNoteSetDate(note.a, getDatemod());
                note.c1(1);
                note.T0("codewordOld", "");
                note.MyNoteSetReadOnly(note.a, getReadonly());
                note.k1();
                noteUpdated = true;
            } else if (getDatemod() == dateForNote) { // Если дата на сервере такая же как на устройстве, то делаем минимальное действие
                note.c1(1);
                note.T0("codewordOld", "");
            } else { // На устройстве более поздняя дата изменения
                note.c1(2);
            }
        } else if (getStatus() == SA_STATUS_WRITE) { // Если на сервере успешно записано
            note.MyNoteSetDate(note.a, getDatemod());
            noteUpdated = o.g(note.p()).equals(codeword);
            if (!noteUpdated) {
                note.T0("codeword", "");
            }
            note.c1(1);
            note.T0("codewordOld", "");
            noteUpdated = true;
        } else if ((getStatus() == SA_STATUS_NEXT_WRITE) || (getStatus() == SA_STATUS_ACCESS_DENIED_READONLY)) {
            if (getStatus() == SA_STATUS_ACCESS_DENIED_READONLY) {
                note.MyNoteSetDate(note.a, 0); // Сбрасываем дату изменения
            }
            note.c1(2);
        } else if (getStatus() == SA_STATUS_DELETE) {
            note.c1(0);
            if (note.w0()) {
                note.b1(false);
            }
            if (note.K("codeword").length() > 0) {
                note.T0("codeword", "");
                note.T0("codewordOld", "");
            }
            if (note.U() != 0) {
                note.c1(0);
            }
            noteUpdated = true;
        }
        return noteUpdated;
    }
}
