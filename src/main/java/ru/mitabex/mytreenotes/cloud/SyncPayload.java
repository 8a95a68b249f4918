/*
 * JSON envelope for both requests and replies: a version, request date, request status, comment
 * and a list of NoteRecords. CloudSync reads only the version, status and notes from a reply.
 */
package ru.mitabex.mytreenotes.cloud;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SyncPayload {

    @Expose
    @SerializedName("ver")
    private int version;

    @Expose
    @SerializedName("requestDate")
    private long requestDate;

    @Expose
    @SerializedName("requestStatus")
    private int requestStatus;

    @Expose
    @SerializedName("comment")
    private String comment;

    @Expose
    @SerializedName("notes")
    private List<NoteRecord> notes;

    /**
     * New payloads default to version 2, which is also the only reply version CloudSync processes,
     * and an empty note list, so getNotes is non-null until setNotes is given null.
     */
    public SyncPayload() {
        setComment("");
        setVersion(2);
        setRequestDate(0);
        setRequestStatus(0);
        notes = new ArrayList<NoteRecord>();
    }

    public void setRequestDate(long requestDate) {
        this.requestDate = requestDate;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setNotes(List<NoteRecord> notes) {
        this.notes = notes;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getVersion() {
        return version;
    }

    /**
     * CloudSync treats any positive value in a reply as "not found".
     */
    public int getRequestStatus() {
        return requestStatus;
    }

    public List<NoteRecord> getNotes() {
        return notes;
    }

}
