/*
 * Persists notes as a JSON object with a "notes" array in FastNotes.json inside the app's private
 * files directory. loadNotes reads the whole file and turns each array element into a Note.
 * saveNotes reads the current file, appends the given notes to its array and writes the whole
 * object back. deleteFile and hasFile act on the same path, which every method rebuilds from the
 * Context on each call.
 */
package ru.mitabex.mytreenotes.data.notes;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteStore {

    private Context context;

    public NoteStore(Context context) {
        this.context = context;
    }

    /**
     * Returns the file text decoded as UTF-8, or an empty string when the file is missing or a
     * read throws.
     */
    private String readFile() {
        String json="";
        File file = new File(context.getFilesDir().getPath() + File.separator + "FastNotes.json");
        if (file.exists()) {
            try {
                InputStream is = new FileInputStream(file);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            } catch (IOException e) {
                return "";
            }
        }
        return json;
    }

    /**
     * Truncates and rewrites the file; a null json leaves it empty. Text is encoded with the
     * platform default charset, and false is returned only on IOException.
     */
    private boolean writeFile(String json){
        File file = new File(context.getFilesDir().getPath() + File.separator + "FastNotes.json");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file, false);
            if(json!=null) fos.write(json.getBytes());
            fos.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * An empty or unparsable file, or one whose object lacks a "notes" array, gives an empty list.
     * An element that is not an object is skipped while the rest still load, and missing keys fall
     * back to "" for strings and 0 for dates.
     */
    public List<Note> loadNotes() {
        List<Note> notes = new ArrayList<>();
        JSONArray jsonArray=null;
        String json = readFile();
        if(!json.isEmpty()) {
            try {
                JSONObject fileJson = new JSONObject(json);
                jsonArray = fileJson.getJSONArray("notes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Note note = new Note();
                    note.setParentId(obj.optString("parentId"));
                    note.setId(obj.optString("id"));
                    note.setTitle(obj.optString("title"));
                    note.setValue(obj.optString("value"));
                    note.setDate(obj.optLong("date"));
                    note.setReminderDate(obj.optLong("reminderDate"));
                    notes.add(note);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return notes;
    }

/**
 * Does nothing when the file is absent.
 */
public void deleteFile() {
    File file = new File(context.getFilesDir().getPath() + File.separator + "FastNotes.json");
    if (file.exists()) {
        file.delete();
    }
}

public boolean hasFile() {
    File file = new File(context.getFilesDir().getPath() + File.separator + "FastNotes.json");
    return  file.exists();
}

    /**
     * Existing entries stay, because notes are appended to the array already on disk, so saving
     * the same list twice stores each note twice. A file with unparsable JSON or without a "notes"
     * array is replaced by a fresh object, dropping its previous content.
     */
    public boolean saveNotes(List<Note> notes) {
        JSONObject fileJson=null;
        JSONArray jsonArray=null;
        String json=readFile();
        if(json.isEmpty()){
            fileJson=new JSONObject();
            jsonArray=new JSONArray();
        }
        else {
            try{
                fileJson=new JSONObject(json);
                jsonArray = fileJson.getJSONArray("notes");
            }
            catch (JSONException e){
                fileJson=new JSONObject();
                jsonArray=new JSONArray();
            }
        }

        // A note whose fields cannot be put returns false before anything is written, leaving the
        // file unchanged.
        for(int i=0;i<notes.size();i++) {
            Note note = notes.get(i);
            JSONObject obj = new JSONObject();
            try {
                obj.put("parentId", note.getParentId());
                obj.put("id",note.getId());
                obj.put("title", note.getTitle());
                obj.put("value", note.getValue());
                obj.put("date", note.getDate());
                obj.put("reminderDate", note.getReminderDate());
                jsonArray.put(obj);

            } catch (JSONException e) {
                return false;
            }
        }
        try {
            fileJson.put("notes", jsonArray);
        } catch (JSONException e) {
            return false;
        }
        // Returns writeFile's result, so false can also mean the write itself failed.
        return writeFile(fileJson.toString());
    }
}
