/*
 * Sends notes to a sync server and merges the server's reply back into the local note tree.
 * syncNotes builds NoteRecords from selectedNotes or from a depth-first walk of the whole tree,
 * and sendRecords posts them. Each reply record is found by id and passed to NoteRecord.applyTo,
 * after which the tree is saved and, on success, widgets of changed notes are refreshed.
 * syncCurrentNote does the same for the single static currentNote but does not save. Static fields
 * carry progress across calls: updatedCount and syncAttempts grow until resetCounters, while
 * conflictCount is recounted on every reply and read by isSyncDone.
 */
package ru.mitabex.mytreenotes.cloud;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.date.CalendarSync;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.widgets.widgetNote.WidgetNoteConfigureActivity;

public class CloudSync {

    /**
     * showProgress is called just before a request is queued, and showResult once when that
     * request answers or fails.
     */
    public interface StatusCallback {
        void showProgress(final String message);
        void showResult(final String message);
    }

    /**
     * Notes whose id does not have exactly this many characters are never sent.
     */
    private static final int NOTE_ID_SIZE = 36;
    /**
     * The two limits are in bytes, not characters, so multi-byte text reaches them with fewer
     * characters.
     */
    private static final int MAX_BYTES_TITLE = 10000;
    private static final int MAX_BYTES_VALUE = 1000000;

    private static CloudSync instance;
    private final Context context;
    private CloudApi api;

    /**
     * Static counters are shared by every call; syncAttempts goes up once per answered or failed
     * request.
     */
    public static int syncAttempts = 0;
    /**
     * Not cleared per request, so a result message reports the total since the last resetCounters.
     */
    public static int updatedCount = 0;
    private static int conflictCount = 0;
    public static List<MyNote> pendingNotes = new ArrayList<MyNote>();
    /**
     * When non-empty, syncNotes sends only these notes instead of walking the whole tree.
     */
    public static List<MyNote> selectedNotes = new ArrayList<MyNote>();
    public static MyNote currentNote = null;

    /**
     * The base URL is read from preferences only here, so it is fixed for the life of the single
     * instance.
     */
    private CloudSync(Context context) {
        this.context = context;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("pref_key_cloud_server_url", "https://sync-service.example/"))
                // Answers are handled on the main thread, as Retrofit does by itself on a device.
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(CloudApi.class);
    }

    private List<NoteRecord> collectAllNotes() {
        // The walk starts at the root of whichever note is current, so the whole tree is covered.
        MyNote startNote = MainApplication.getCurrentNote().getRootNote();
        return collectNotes(startNote);
    }

    /**
     * Pre-order walk that leaves out the starting node itself; a child rejected by toRecord is
     * skipped, but its descendants are still visited.
     */
    private List<NoteRecord> collectNotes(MyNote node) {

        List<NoteRecord> notes = new ArrayList<NoteRecord>();

        for (MyNote child : node.getChildren()) {
            NoteRecord item = toRecord(child);
            if (item != null) {
                notes.add(item);
            }
            notes.addAll(collectNotes(child));
        }
        return notes;
    }

    /**
     * Returns null, so the note is not sent, when its sort sequence is zero or less, its id length
     * is wrong or its title or text is over the byte limit.
     */
    private NoteRecord toRecord(MyNote note) {

        final Resources resources = context.getResources();
        boolean overload = false;

        if (note.getSortSequence() <= 0) {
            return null;
        }

        if (note.getId().length() != NOTE_ID_SIZE) {
            return null;
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        int utfLength = note.getTitle().getBytes().length;

        if (utfLength > MAX_BYTES_TITLE) {
            // The toast quotes at most the first 250 characters of the oversized title.
            Toast.makeText(context,
                    resources.getString(R.string.word_restriction)+"("+resources.getString(R.string.cloud_edit_shared_access)+")!\n"+
                            resources.getString(R.string.hint_title_notes)+":"+"\n"+
                            resources.getString(R.string.word_maximum_length)+" = "+String.valueOf(MAX_BYTES_TITLE)+" "+
                            resources.getString(R.string.word_bytes)+"\n"+
                            resources.getString(R.string.word_current_length)+" = "+String.valueOf(utfLength)+" "+
                            resources.getString(R.string.word_bytes)+"\n"+
                            note.getTitle().substring(0,Math.min(250,note.getTitle().length())),
                    Toast.LENGTH_LONG).show();
            // Both size checks always run, so a note over both limits shows two toasts before
            // being rejected.
            overload = true;
        }

        utfLength = note.getValue().getBytes().length;

        if (utfLength > MAX_BYTES_VALUE) {
            Toast.makeText(context,
                    resources.getString(R.string.word_restriction)+"!\n"+
                            resources.getString(R.string.hint_text_notes)+":"+"\n"+
                            resources.getString(R.string.word_maximum_length)+" = "+String.valueOf(MAX_BYTES_VALUE)+" "+
                            resources.getString(R.string.word_bytes)+"\n"+
                            resources.getString(R.string.word_current_length)+" = "+String.valueOf(utfLength)+" "+
                            resources.getString(R.string.word_bytes)+"\n"+
                            note.getValue().substring(0,Math.min(250,note.getValue().length())),
                    Toast.LENGTH_LONG).show();
            overload = true;
        }

        if (overload) {
            return null;
        }
        else {

            NoteRecord item = new NoteRecord(note.getId());
            // The local sort sequence is sent as the record's status, and it decides which fields
            // are filled.
            item.setStatus(note.getSortSequence());
            // Sequence 2 sends full content; any other positive sequence except 3 sends only the
            // id and status.
            if (note.getSortSequence() == 2) {
                // A changed codeword is sent together with the previous one
                String dl = note.getCodeword();
                if (!dl.equals(note.getCodewordOld())) {
                    dl = dl + "_>__>_" + note.getCodewordOld();
                }
                // Together with the next line, the codeword is Base64-encoded twice before it is
                // sent.
                dl = AppUtils.base64Encode(dl);
                item.setCodeword(AppUtils.base64Encode(dl));
                item.setTitle(note.getTitle());
                item.setValue(note.getValue());
                item.setCheck(note.isTaskCompleted());
                item.setDateEvent(DateUtils.toDayKey(note.getReminderDate()));
                // The modification date is sent in seconds
                long date_Mod = note.getDate();
                // Milliseconds become whole seconds, e.g. 1700000000123 gives 1700000000; zero or
                // negative dates are sent unchanged.
                if (date_Mod > 0) {
                    date_Mod /= 1000L;
                }
                item.setDateMod(date_Mod);
                item.setReadOnly(note.isReadOnly());
            }
            else if (note.getSortSequence() == 3) {
                item.setCodeword(AppUtils.base64Encode(AppUtils.base64Encode(note.getCodeword())));
            }
            return item;
        }
    }

    /**
     * Does nothing but show a toast when the list is empty; otherwise one request carries all
     * records.
     */
    private void sendRecords(List<NoteRecord> items,
                             final StatusCallback callback) {

        final SyncPayload payload = new SyncPayload();
        payload.setNotes(items);
        if (payload.getNotes().size() == 0) {
            Toast.makeText(context, R.string.cloud_empty_shared_notes, Toast.LENGTH_LONG).show();
            return;
        }

        callback.showProgress(context.getResources().getString(R.string.cloud_sync_shared_notes) +
                ": " + payload.getNotes().size());

        getInstance(context).getApi().sync(payload).enqueue(new Callback<SyncPayload>() {
            @Override
            public void onResponse(Call<SyncPayload> call, Response<SyncPayload> response) {

                // Conflicts are counted again from zero for each reply, so isSyncDone reflects
                // only the latest answer.
                conflictCount = 0;
                syncAttempts++;

                final SyncPayload payload = response.body();
                // A missing body, an empty note list or a positive request status all count as
                // "not found"; after that the reply version picks the branch: 0 for maintenance, 2
                // for processing, any other value for the update message.
                if (payload == null || payload.getNotes().size() == 0 || payload.getRequestStatus() > 0) {
                    callback.showResult(context.getResources().getString(R.string.toast_text_not_found));

                } else if (payload.getVersion() == 0) {
                    callback.showResult(context.getResources().getString(R.string.info_cloud_maintenance));

                } else if (payload.getVersion() == 2) {

                    List<MyNote> widgetUpdateNotes = new ArrayList<>();

                    for (NoteRecord item : payload.getNotes()) {

                        // Server dates arrive in seconds and are converted before applyTo compares
                        // them with local dates.
                        item.setDateMod(DateUtils.secondsToMillis(item.getDateMod()));

                        item.setTitle(AppUtils.stripControlChars(item.getTitle()));
                        item.setValue(AppUtils.stripControlChars(item.getValue()));

                        // Reply records whose id is not in the local tree are skipped.
                        MyNote rNote = MyNote.findById(MainApplication.getCurrentNote(), item.getId());

                        if (rNote != null && item.applyTo(rNote)) {
                            updatedCount++;
                            widgetUpdateNotes.add(rNote);
                            // Notes with the case flag that applyTo changed are also written to
                            // the calendar.
                            if (rNote.isCaseFlag()) {
                                CalendarSync.getInstance().saveEvent(rNote);
                            }
                        }
                        // Checked after applyTo, so a note that applyTo set to sequence 2 (e.g.
                        // the server copy is older) counts as a conflict.
                        if (rNote != null && rNote.getSortSequence() > 1) {
                            conflictCount++;
                        }
                    }

                    if (updatedCount > 0) {
                        callback.showResult(context.getResources().getString(R.string.cloud_synchronized) +
                                ": " + updatedCount);
                    }
                    else {
                        callback.showResult(context.getResources().getString(R.string.cloud_already_have_all_data));
                    }

                    // A copy of the updated tree is taken before saving; it is deleted if the save
                    // succeeds and becomes the current note if it fails.
                    MyNote rSavedNote = MyNote.copyTree(MainApplication.getCurrentNote(), null);

                    if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
                        MyNote.deleteNoteAndChildren(rSavedNote);
                        if (widgetUpdateNotes.size() > 0) {
                            WidgetNoteConfigureActivity.updateWidgets(context, widgetUpdateNotes);
                        }
                    }
                    else {
                        MainApplication.setCurrentNote(rSavedNote);
                        Toast.makeText(context, R.string.text_save_error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    callback.showResult(context.getResources().getString(R.string.info_cloud_app_update));
                }
            }

            @Override
            public void onFailure(Call<SyncPayload> call, Throwable t) {

                // A failed request still counts as an attempt, so isSyncDone turns true after
                // three attempts even if conflicts remain.
                syncAttempts++;

                // If earlier replies already updated notes, the total is reported instead of an
                // error.
                if (updatedCount > 0) {
                    callback.showResult(context.getResources().getString(R.string.cloud_synchronized) +
                            ": " + updatedCount);
                }
                else {
                    callback.showResult(context.getResources().getString(R.string.cloud_sync_error));
                }
            }
        });
    }

    /**
     * Synchronized so that only one instance is built; the context from the first call is kept and
     * later contexts are ignored.
     */
    public static synchronized CloudSync getInstance(Context context) {
        if (instance == null) {
            instance = new CloudSync(context);
        }
        return instance;
    }

    public static void resetCounters() {
        syncAttempts = 0;
        updatedCount = 0;
        conflictCount = 0;
        // New lists are assigned, so other code still holding the old lists keeps their contents.
        pendingNotes = new ArrayList<MyNote>();
        selectedNotes = new ArrayList<MyNote>();
    }

    /**
     * True when the last reply found no conflicts or after more than two attempts; e.g.
     * conflictCount 1 with syncAttempts 2 gives false, and with 3 gives true.
     */
    public static boolean isSyncDone() {
        return (conflictCount <= 0 || syncAttempts > 2);
    }

    /**
     * Rejected selected notes are dropped one by one; an empty result ends in sendRecords' empty
     * toast.
     */
    public void syncNotes(final StatusCallback callback) {
        List<NoteRecord> items;
        if (selectedNotes.size() > 0) {
            items = new ArrayList<>();
            for (MyNote note : selectedNotes) {
                NoteRecord item = toRecord(note);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        else {
            items = collectAllNotes();
        }
        sendRecords(items, callback);
    }

    /**
     * showResults only controls the message when nothing was updated: "already have all data" if
     * true, an empty string if false.
     */
    public void syncCurrentNote(final StatusCallback callback, final boolean showResults) {

        // The same toast is shown whether no note is set or the note is rejected by toRecord.
        if (currentNote == null) {
            Toast.makeText(context, R.string.cloud_empty_shared_notes, Toast.LENGTH_LONG).show();
            return;
        }

        final SyncPayload payload = new SyncPayload();
        final List<NoteRecord> items = new ArrayList<NoteRecord>();
        NoteRecord item = toRecord(currentNote);
        if (item == null) {
            Toast.makeText(context, R.string.cloud_empty_shared_notes, Toast.LENGTH_LONG).show();
            return;
        }
        items.add(item);
        payload.setNotes(items);

        callback.showProgress(context.getResources().getString(R.string.cloud_sync_shared_notes));

        getInstance(context).getApi().sync(payload).enqueue(new Callback<SyncPayload>() {
            @Override
            public void onResponse(Call<SyncPayload> call, Response<SyncPayload> response) {

                conflictCount = 0;
                syncAttempts++;

                final SyncPayload payload = response.body();
                if (payload == null || payload.getNotes().size() == 0 || payload.getRequestStatus() > 0) {
                    callback.showResult(context.getResources().getString(R.string.toast_text_not_found));

                } else if (payload.getVersion() == 0) {
                    callback.showResult(context.getResources().getString(R.string.info_cloud_maintenance));

                } else if (payload.getVersion() == 2) {

                    for (NoteRecord item : payload.getNotes()) {

                        item.setDateMod(DateUtils.secondsToMillis(item.getDateMod()));

                        item.setTitle(AppUtils.stripControlChars(item.getTitle()));
                        item.setValue(AppUtils.stripControlChars(item.getValue()));

                        // Unlike sendRecords, reply records are not looked up by id: each one is
                        // applied to currentNote, and the tree is not saved here.
                        if (currentNote != null && item.applyTo(currentNote)) {
                            updatedCount++;
                        }
                        if (currentNote != null && currentNote.getSortSequence() > 1) {
                            conflictCount++;
                        }
                    }

                    if (updatedCount > 0) {
                        callback.showResult(context.getResources().getString(R.string.cloud_synchronized) +
                                ": " + updatedCount);
                    }
                    else if (showResults) {
                        callback.showResult(context.getResources().getString(R.string.cloud_already_have_all_data));
                    }
                    else {
                        callback.showResult("");
                    }

                } else {
                    callback.showResult(context.getResources().getString(R.string.info_cloud_app_update));
                }
            }

            @Override
            public void onFailure(Call<SyncPayload> call, Throwable t) {

                syncAttempts++;

                if (updatedCount > 0) {
                    callback.showResult(context.getResources().getString(R.string.cloud_synchronized) +
                            ": " + updatedCount);
                }
                else {
                    callback.showResult(context.getResources().getString(R.string.cloud_sync_error));
                }
            }
        });
    }

    public CloudApi getApi() {
        return api;
    }
}
