/*
 * Holds one batch of notes together with its header fields: comment, version, request date and
 * request status. MyRetrofit2 fills a batch with JSON_Note entries to send and reads the same type
 * back as the reply body. Each public field carries an annotation whose string matches the field's
 * name.
 */
package ru.mitabex.mytreenotes.retrofit2;

import d.d.e.b0.b_2;

import java.util.ArrayList;
import java.util.List;

public class JSON_AllNotes {
    @b_2("comment")
    public String comment;

    @b_2("ver")
    public int ver;

    @b_2("requestDate")
    public long requestDate;

    @b_2("requestStatus")
    public int requestStatus;

    @b_2("notes")
    public List<JSON_Note> notes;

    /**
     * Defaults make a new batch ready to send. ver is 3, equal to MyRetrofit2.FOR_REQUEST_VERSION,
     * and notes starts as an empty list, so getNotes() is non-null until setNotes replaces it.
     */
    public JSON_AllNotes() {
        setComment("");
        setVer(3);
        setRequestDate(0);
        setRequestStatus(0);
        notes = new ArrayList<>();
    }

    public String getComment() {
        return comment;
    }

    public List<JSON_Note> getNotes() {
        return notes;
    }

    public long getRequestDate() {
        return requestDate;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public int getVer() {
        return ver;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setNotes(List<JSON_Note> notes) {
        this.notes = notes;
    }

    public void setRequestDate(long requestDate) {
        this.requestDate = requestDate;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}
