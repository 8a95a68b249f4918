/*
 * Sends shared notes to the server and applies the reply back onto the local notes. A lazily
 * created singleton builds the request client in its constructor and exposes a dynamic proxy of
 * MyRetrofit_Post. The sync entry points turn MyNote objects into JSON_Note entries through
 * getJsonNote and post them as one JSON_AllNotes batch. In the asynchronous callback the reply's
 * status and version are checked before each JSON_Note updates its MyNote. Progress over repeated
 * posts lives in static counters that startCyclicSync resets and isCompletedCyclicSync reads, and
 * callers hear of start and end through SyncCallback.
 */
package ru.mitabex.mytreenotes.retrofit2;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import d.d.e.j_2;

import g.t;
import g.x;

import j.b_2;
import j.d0;
import j.d_2;
import j.e0.a.a;
import j.u;
import j.y;
import j.z;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import k.a.a.a0;
import k.a.a.h0.f_2;
import k.a.a.h0.i_2;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.widgets.widgetNote.WidgetNoteConfigureActivity;

public class MyRetrofit2 {

    /**
     * syncStart is called once before a request is sent, and syncEnd once when its reply or
     * failure is handled; syncNotes returns early on an empty batch without calling either.
     */
    public interface SyncCallback { // Callback для обработки завершений синхронизации
        void syncStart(String text); // Что-то начали
        void syncEnd(String text); // Что-то закончили
    }

    /**
     * Read by isCompletedCyclicSync: with the value 2, cycling stops once countCyclicSync reaches
     * 3.
     */
    public static final int MAX_CYCLIC_SYNC = 2; // Константа, сколько раз делать другие запросы POST, до их завершения
    /**
     * Byte limits checked in getJsonNote against getBytes() of the title and value; a note over
     * either limit is left out of the request.
     */
    public static final int LIMIT_TITLE = 10000; // Ограничение на длину заголовка в Байтах
    public static final int LIMIT_VALUE = 1000000; // Ограничение на длину значения в Байтах
    public static final int FOR_REQUEST_VERSION = 3; // Версия отсылаемых данных на сервер
    /**
     * When non-empty, syncSharedNotes sends only these notes instead of walking the whole tree;
     * startCyclicSync replaces it with a new list.
     */
    public static List<MyNote> noteListForSync = new ArrayList<>(); // Переданные заметки для синхронизации
    public static List<MyNote> noteListForDeleteFromServer = new ArrayList<>(); //Набор заметок со статусом Delete, которые будут удалены на сервере
    /**
     * Target of syncOneNote; replies are applied straight to this note, with no lookup by id.
     */
    public static MyNote syncNoteEdit = null; // Заметка на редактировании, обрабатываемая при синхронизации

    public static MyRetrofit2 Instance; // Объект текущего класса
    public final Context context;
    public MyRetrofit_Post myRetrofit_Post; // Обычный POST запрос
    /**
     * Incremented on every reply and every failure, and reset only by startCyclicSync.
     */
    public static int countCyclicSync; // Кол-во POST запросов
    /**
     * Reset to zero at the start of each successful reply, then recounted from the notes whose U()
     * is above 1 afterwards; a failure leaves the previous count in place.
     */
    public static int countForNextSync; // Кол-во заметок для следующей синхронизации
    /**
     * Accumulates over all requests since startCyclicSync, so the sync messages report a running
     * total, not just the last reply.
     */
    public static int countUpdatedNotes; // Кол-во обновлённых заметок

    /**
     * The context from the first call is kept for the life of the instance, and later arguments
     * are ignored. synchronized keeps two threads from each building an instance.
     */
    public static synchronized MyRetrofit2 getInstance(Context context) {
        if (Instance == null) {
            Instance = new MyRetrofit2(context);
        }
        return Instance;
    }

    /**
     * Builds the request machinery inline. It validates the base address, assembles the converter
     * and call-adapter factory lists, checks that MyRetrofit_Post is a plain interface, and wraps
     * it in a java.lang.reflect.Proxy whose handler is a y built from z and the interface.
     */
    public MyRetrofit2(Context context) {
        this.context = context;
        u platform = u.a;
        List converterFactories = new ArrayList<>();
        ArrayList callAdapterFactories = new ArrayList<>();

        d0.b("https://cloud-sync.example/", "baseUrl == null");
        t.a urlBuilder = new t.a();
        urlBuilder.d(null, "https://cloud-sync.example/");
        t baseUrl = urlBuilder.a();
        d0.b(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.f;
        // The last path segment is empty only when the address ends with a slash; any other ending
        // throws IllegalArgumentException here.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) { // Базовый адрес должен заканчиваться на "/"
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        a gsonFactory = new a(new j_2());
        d0.b(gsonFactory, "factory == null");
        converterFactories.add(gsonFactory);

        x client = new x();
        Executor callbackExecutor = platform.b();
        ArrayList adapterFactories = new ArrayList<>(callAdapterFactories);
        adapterFactories.addAll(platform.a(callbackExecutor));
        // Converters go in this order: j.a first, then the factory built on j_2, then
        // platform.c(). The capacity covers the platform.d() entries plus the added ones.
        ArrayList allConverterFactories = new ArrayList<>(platform.d() + converterFactories.size() + 1);
        allConverterFactories.add(new j.a());
        allConverterFactories.addAll(converterFactories);
        allConverterFactories.addAll(platform.c());
        z retrofit = new z(client, baseUrl, Collections.unmodifiableList(allConverterFactories),
                Collections.unmodifiableList(adapterFactories), callbackExecutor, false);

        if (!MyRetrofit_Post.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (MyRetrofit_Post.class.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
        // When retrofit.f is set, each declared non-static method that platformCheck.f rejects is
        // passed to retrofit.b during construction.
        if (retrofit.f) { // Предварительная проверка методов интерфейса
            u platformCheck = u.a;
            for (Method method : MyRetrofit_Post.class.getDeclaredMethods()) {
                if (!platformCheck.f(method) && !Modifier.isStatic(method.getModifiers())) {
                    retrofit.b(method);
                }
            }
        }
        myRetrofit_Post = (MyRetrofit_Post) Proxy.newProxyInstance(MyRetrofit_Post.class.getClassLoader(),
                new Class[]{MyRetrofit_Post.class}, new y(retrofit, MyRetrofit_Post.class));
    }

    /**
     * Returns null, which drops the note, unless U() is positive, the C() string is exactly 36
     * characters long and both size limits hold. Both limits are checked, so a note over both
     * shows two toasts, each quoting at most the first 250 characters.
     */
    private JSON_Note getJsonNote(MyNote myNote) {
        boolean limit = false;
        Resources resources = context.getResources();
        if (myNote.U() > 0) { // Если активирован статус
            if (myNote.C().length() == 36) { // Только заметки с полным идентификатором
                int lengthTitle = myNote.Y().getBytes().length;
                int lengthValue = myNote.b0().getBytes().length;
                if (lengthTitle > LIMIT_TITLE) { // При превышении лимита
                    Toast.makeText(context,
                            resources.getString(R.string.word_restriction) + "(" +
                                    resources.getString(R.string.cloud_edit_shared_access) + ")!\n" +
                                    resources.getString(R.string.hint_title_notes) + ":\n" +
                                    resources.getString(R.string.word_maximum_length) + " = " + String.valueOf(LIMIT_TITLE) + " " +
                                    resources.getString(R.string.word_bytes) + "\n" +
                                    resources.getString(R.string.word_current_length) + " = " + String.valueOf(lengthTitle) + " " +
                                    resources.getString(R.string.word_bytes) + "\n" +
                                    myNote.Y().substring(0, Math.min(250, myNote.Y().length())),
                            Toast.LENGTH_LONG
                    ).show();
                    limit = true;
                }
                if (lengthValue > LIMIT_VALUE) { // При превышении лимита
                    Toast.makeText(context,
                            resources.getString(R.string.word_restriction) + "!\n" +
                                    resources.getString(R.string.hint_text_notes) + ":\n" +
                                    resources.getString(R.string.word_maximum_length) + " = " + String.valueOf(LIMIT_VALUE) + " " +
                                    resources.getString(R.string.word_bytes) + "\n" +
                                    resources.getString(R.string.word_current_length) + " = " + String.valueOf(lengthValue) + " " +
                                    resources.getString(R.string.word_bytes) + "\n" +
                                    myNote.b0().substring(0, Math.min(250, myNote.b0().length())),
                            Toast.LENGTH_LONG
                    ).show();
                    limit = true;
                }
                if (!limit) { // Если нет ограничений по длине данных, то обрабатываем заметку
                    JSON_Note jsonNote = new JSON_Note(myNote.C());
                    // The status copies U(). A value of 2 sends the full content, 3 sends only the
                    // codeword, and any other positive value sends just the id and status with
                    // constructor defaults.
                    jsonNote.setStatus(myNote.U());
                    if (myNote.U() == 2) { // Если нужно записать на сервер
                        // Формируем строку кодслова:
                        String codeword = myNote.p().equals(myNote.q()) ? myNote.p() : myNote.p() + "_>__>_" + myNote.q();
                        jsonNote.setCodeword(a0.L(a0.L(codeword)));
                        jsonNote.setTitle(myNote.Y());
                        jsonNote.setValue(myNote.b0());
                        jsonNote.setCheck(myNote.z0());
                        jsonNote.setDateevent(i_2.c(myNote.P()));
                        long datemod = myNote.u(); // Положительную дату переводим из миллисекунд в секунды
                        // Positive times are divided by 1000, e.g. 1234567 becomes 1234; zero or
                        // negative values pass through unchanged.
                        jsonNote.setDatemod(datemod > 0 ? (datemod / 1000) : datemod);
                        jsonNote.setReadonly(myNote.s0());
                    } else if (myNote.U() == 3) { // Если нужно удалить на сервере
                        jsonNote.setCodeword(a0.L(a0.L(myNote.p())));
                    }
                    return jsonNote;
                }
            }
        }
        return null;
    }

    private List<JSON_Note> getSyncNotes() { // Заметки для синхронизации из дерева:
        return getSyncNotes(MainApplication.c_4.T()); // Начинаем с корня
    }

    /**
     * Depth-first walk: each child's entry comes before the entries of its own children, so the
     * list follows tree order. Notes that getJsonNote rejects are skipped, but their children are
     * still visited.
     */
    private List<JSON_Note> getSyncNotes(MyNote parentNote) { // Заметки для синхронизации:
        List<JSON_Note> arrJsonNote = new ArrayList<>();
        for (MyNote myNote : parentNote.n()) { // Проходим по подзаметкам
            JSON_Note jsonNote = getJsonNote(myNote);
            if (jsonNote != null) { // Если заметка не пустая, то добавляем
                arrJsonNote.add(jsonNote);
            }
            arrJsonNote.addAll(getSyncNotes(myNote)); // Рекурсия
        }
        return arrJsonNote;
    }

    /**
     * True when no note awaits another round, or when more than MAX_CYCLIC_SYNC posts have
     * finished; e.g. countForNextSync 1 with countCyclicSync 3 counts as complete.
     */
    public static boolean isCompletedCyclicSync() {
        return (countForNextSync <= 0) || (countCyclicSync > MAX_CYCLIC_SYNC);
    }

    public MyRetrofit_Post post() {
        return myRetrofit_Post;
    }

    /**
     * Must run before a new series of sync rounds, because the counters and note lists are static
     * and otherwise carry over.
     */
    public static void startCyclicSync() {
        countCyclicSync = 0;
        countUpdatedNotes = 0;
        countForNextSync = 0;
        noteListForDeleteFromServer = new ArrayList<>();
        noteListForSync = new ArrayList<>();
    }

    /**
     * Posts the batch asynchronously and handles the reply in the callback. With an empty batch it
     * returns without any callback, and shows a toast only if no GET notes are pending.
     */
    private void syncNotes(List<JSON_Note> jsonNotes, SyncCallback syncCallback) {
        JSON_AllNotes jsonAllNotes = new JSON_AllNotes();
        jsonAllNotes.setNotes(jsonNotes);
        if (jsonAllNotes.getNotes().size() == 0) { // Проверяем кол-во на наличие для скорости
            if (MyGET_RequestItem.noteListForSync.size() == 0) { //Если нет и заметки с запросом GET, то выходим
                Toast.makeText(context,R.string.cloud_empty_shared_notes, Toast.LENGTH_LONG).show();
            }
            return;
        }
        String text = context.getResources().getString(R.string.cloud_sync_shared_notes) + ": " + jsonAllNotes.getNotes().size();
        if (MyGET_RequestItem.noteListForSync.size() > 0) {
            text += "\n" + context.getResources().getString(R.string.text_execute_GET_requests) + ": " + MyGET_RequestItem.noteListForSync.size();
        }
        syncCallback.syncStart(text); // Оповещаем о старте

        MyRetrofit2.getInstance(context).post().getData(jsonAllNotes).Q(new d_2<JSON_AllNotes>() {
            @Override
            public void onResponse(b_2<JSON_AllNotes> call, j.x<JSON_AllNotes> response) {
                countForNextSync = 0;
                countCyclicSync++; // Кол-во POST запросов
                JSON_AllNotes responseJSON = response.b; // Получаем ответ в объект JSON_AllNotes
                // Checks run in order: no body, no notes or a positive requestStatus first, then
                // version 0, then any version other than FOR_REQUEST_VERSION. Only a reply that
                // passes all three is applied.
                if (responseJSON == null || responseJSON.getNotes().size() == 0 || responseJSON.getRequestStatus() > 0) { // Ошибка в запросе
                    syncCallback.syncEnd(context.getResources().getString(R.string.toast_text_not_found));
                } else if (responseJSON.getVer() == 0) { // Режим обновления базы
                    syncCallback.syncEnd(context.getResources().getString(R.string.info_cloud_maintenance));
                } else if (responseJSON.getVer() != FOR_REQUEST_VERSION) { // Версии не совпадают
                    syncCallback.syncEnd(context.getResources().getString(R.string.info_cloud_app_update));
                } else {
                    List<MyNote> updatedNotes = new ArrayList<>();
                    for (JSON_Note jsonNote : responseJSON.getNotes()) {
                        // Reply values pass through i_2.m and a0.G before updateNote compares or
                        // copies them.
                        jsonNote.setDatemod(i_2.m(jsonNote.getDatemod()));
                        jsonNote.setTitle(a0.G(jsonNote.getTitle()));
                        jsonNote.setValue(a0.G(jsonNote.getValue()));
                        // Notes are matched by id through MyNote.h; ids with no local note are
                        // skipped and not counted.
                        MyNote myNote = MyNote.h(MainApplication.c_4, jsonNote.getId());// Ищем заметку по ID
                        if ((myNote != null) && (jsonNote.updateNote(myNote))) { // Попытка обновить заметку из сервера
                            countUpdatedNotes++;
                            updatedNotes.add(myNote);
                            // An updated note for which i0() is true is also passed to f_2.e().d.
                            if (myNote.i0()) {
                                f_2.e().d(myNote);
                            }
                        }
                        // Counted after updateNote, so the count reflects the status the note is
                        // left with.
                        if ((myNote != null) && (myNote.U() > 1)) { // Подсчёт заметок для следующей синхронизации
                            countForNextSync++;
                        }
                    }
                    // Завершаем вызывающий процесс для ожидания:
                    String messageText;
                    // Message priority: a positive update count first, else "already have all
                    // data" when no GET notes are pending, else the plain synchronized text.
                    if (countUpdatedNotes > 0) {
                        messageText = context.getResources().getString(R.string.cloud_synchronized) + ": " + countUpdatedNotes;
                    } else if (MyGET_RequestItem.noteListForSync.size() == 0) { // Если синхронизировать нечего и нет запроса GET, то отмечаем это
                        messageText = context.getResources().getString(R.string.cloud_already_have_all_data);
                    } else {
                        messageText = context.getResources().getString(R.string.cloud_synchronized);
                    }
                    // syncEnd is called before the save below, so the caller is notified even when
                    // saving fails.
                    syncCallback.syncEnd(messageText);

                    // The result of MyNote.f is taken before k.a.a.x.f().o runs, then handed to
                    // MyNote.g on success or to MainApplication.b on failure. Widgets are notified
                    // only on success and only when at least one note was updated.
                    MyNote firstRootNoteTemp = MyNote.f(MainApplication.c_4, null);
                    if (k.a.a.x.f().o(MainApplication.c_4)) {
                        MyNote.g(firstRootNoteTemp);
                        if (updatedNotes.size() > 0) { // Если было обновление, то уведомляем в виджетах
                            WidgetNoteConfigureActivity.W(context, updatedNotes);
                        }
                    } else {
                        MainApplication.b(firstRootNoteTemp);
                        Toast.makeText(context, R.string.text_save_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onFailure(b_2<JSON_AllNotes> call, Throwable t) {
                countCyclicSync++;
                String messageText;
                if (countUpdatedNotes > 0) {
                    messageText = context.getResources().getString(R.string.cloud_synchronized) + ": " + countUpdatedNotes;
                } else {
                    messageText = context.getResources().getString(R.string.cloud_sync_error);
                }
                syncCallback.syncEnd(messageText); // Оповещаем в случае ошибки о завершении
            }
        });
    }

    /**
     * Sends only syncNoteEdit. It shows a toast and returns without any callback when that note is
     * null or getJsonNote rejects it.
     */
    public void syncOneNote(SyncCallback syncCallback, boolean par_alert_empty_data) {
        if (syncNoteEdit == null) {
            Toast.makeText(context,R.string.cloud_empty_shared_notes, Toast.LENGTH_LONG).show();
            return;
        }
        JSON_AllNotes jsonAllNotes = new JSON_AllNotes();
        List<JSON_Note> jsonNotes = new ArrayList<>();
        JSON_Note jsonNote = getJsonNote(syncNoteEdit);
        if (jsonNote != null) { // Если заметка не пустая, то добавляем
            jsonNotes.add(jsonNote);
        } else {
            Toast.makeText(context,R.string.cloud_empty_shared_notes, Toast.LENGTH_LONG).show();
            return;
        }

        jsonAllNotes.setNotes(jsonNotes);

        syncCallback.syncStart(context.getResources().getString(R.string.cloud_sync_shared_notes)); // Оповещаем о старте

        MyRetrofit2.getInstance(context).post().getData(jsonAllNotes).Q(new d_2<JSON_AllNotes>() {
            @Override
            public void onResponse(b_2<JSON_AllNotes> call, j.x<JSON_AllNotes> response) {
                countForNextSync = 0;
                countCyclicSync++; // Кол-во POST запросов
                JSON_AllNotes responseJSON = response.b; // Получаем ответ в объект JSON_AllNotes
                if (responseJSON == null || responseJSON.getNotes().size() == 0 || responseJSON.getRequestStatus() > 0) { // Ошибка в запросе
                    syncCallback.syncEnd(context.getResources().getString(R.string.toast_text_not_found));
                } else if (responseJSON.getVer() == 0) { // Режим обновления базы
                    syncCallback.syncEnd(context.getResources().getString(R.string.info_cloud_maintenance));
                } else if (responseJSON.getVer() != FOR_REQUEST_VERSION) { // Версии не совпадают
                    syncCallback.syncEnd(context.getResources().getString(R.string.info_cloud_app_update));
                } else {
                    for (JSON_Note jsonNote : responseJSON.getNotes()) {
                        jsonNote.setDatemod(i_2.m(jsonNote.getDatemod()));
                        jsonNote.setTitle(a0.G(jsonNote.getTitle()));
                        jsonNote.setValue(a0.G(jsonNote.getValue()));
                        // Every returned entry is applied to syncNoteEdit. Unlike syncNotes,
                        // nothing is saved here and no widgets are notified.
                        if ((syncNoteEdit != null) && (jsonNote.updateNote(syncNoteEdit))) { // Попытка обновить заметку из сервера
                            countUpdatedNotes++;
                        }
                        if ((syncNoteEdit != null) && (syncNoteEdit.U() > 1)) { // Подсчёт заметок для следующей синхронизации
                            countForNextSync++;
                        }
                    }
                    // Завершаем вызывающий процесс для ожидания:
                    String messageText = "";
                    if (countUpdatedNotes > 0) {
                        messageText = context.getResources().getString(R.string.cloud_synchronized) + ": " + countUpdatedNotes;
                    } else if (par_alert_empty_data) { //Если синхронизировать нечего, то отмечаем это
                        messageText = context.getResources().getString(R.string.cloud_already_have_all_data);
                    }
                    syncCallback.syncEnd(messageText);
                }
            }
            @Override
            public void onFailure(b_2<JSON_AllNotes> call, Throwable t) {
                countCyclicSync++;
                String messageText;
                if (countUpdatedNotes > 0) {
                    messageText = context.getResources().getString(R.string.cloud_synchronized) + ": " + countUpdatedNotes;
                } else {
                    messageText = context.getResources().getString(R.string.cloud_sync_error);
                }
                syncCallback.syncEnd(messageText); // Оповещаем в случае ошибки о завершении
            }
        });
    }

    /**
     * Picks the source of the batch: noteListForSync when non-empty, otherwise the whole tree
     * below MainApplication.c_4.T().
     */
    public void syncSharedNotes(SyncCallback syncCallback) {
        List<JSON_Note> jsonNotes;
        if (noteListForSync.size() > 0) {
            jsonNotes = new ArrayList<>();
            for (MyNote note : noteListForSync) {
                JSON_Note jsonNote = getJsonNote(note);
                if (jsonNote != null) { // Если заметка не пустая, то добавляем
                    jsonNotes.add(jsonNote);
                }
            }
        } else {
            jsonNotes = getSyncNotes();
        }
        syncNotes(jsonNotes,syncCallback);
    }
}
