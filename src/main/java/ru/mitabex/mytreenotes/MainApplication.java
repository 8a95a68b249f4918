/*
 * Android Application subclass that sets up the app's shared services once per process in onCreate
 * and then hands them out through static getters, so each getter returns null if called before
 * onCreate has run. It also keeps per-run state, the current note and the search text, which
 * onCreate clears. The single CipherBase instance wraps DesCipher and builds a DES SecretKeySpec
 * from the raw key bytes on every encrypt and decrypt call.
 */
package ru.mitabex.mytreenotes;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import ru.mitabex.mytreenotes.ads.BannerAds;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.settings.SettingsManager;
import ru.mitabex.mytreenotes.date.NotificationChannels;
import ru.mitabex.mytreenotes.crypto.CipherBase;
import ru.mitabex.mytreenotes.crypto.DesCipher;
import ru.mitabex.mytreenotes.service.ReminderScheduler;

// Класс приложения, хранящий контекст.
public class MainApplication extends Application {
    private static Context appContext;
    private static MyNote currentNote;
    private static CharSequence searchText;

    private static final CipherBase cryptoProvider= new CipherBase() {
        @Override
        public String encrypt(String strToEncrypt, byte[] key) {
            return DesCipher.encrypt(strToEncrypt, new SecretKeySpec(key, "DES"));
        }

        @Override
        public String decrypt(String strToDecrypt, byte[] key) {
            return DesCipher.decrypt(strToDecrypt, new SecretKeySpec(key, "DES"));
        }

        @Override
        public int getCipherMode() {
            return 8;
        }

        @Override
        public SecretKey deriveKey(CharSequence value) {
            return DesCipher.deriveKey(value);
         }
    };

    private static AppPreferences dataStore;

    /**
     * Replacing the current note first deletes the previous one together with its children through
     * MyNote.deleteNoteAndChildren, so the old note is gone after this call; passing null deletes
     * the old note and leaves no current note.
     */
    public static void setCurrentNote(MyNote currentNote) {
        if(MainApplication.currentNote!=null)
            MyNote.deleteNoteAndChildren(MainApplication.currentNote);
        MainApplication.currentNote = currentNote;
    }

    public static void setSearchText(CharSequence searchText) {
        MainApplication.searchText = searchText;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static MyNote getCurrentNote() {
        return currentNote;
    }

    public static CharSequence getSearchText() {
        return searchText;
    }

    public static CipherBase getCryptoProvider() {
        return cryptoProvider;
    }

    public static AppPreferences getDataStore() {
        return dataStore;
    }

    @Override
    public void onCreate() {
        try {
            // Loading AsyncTask before anything else makes its static initialisation run on the
            // main thread; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {
            // ignored
        }
        super.onCreate();
        // This must come before the steps below, because later code such as SecureData reads the
        // context through getAppContext.
        appContext = getApplicationContext();

        // Создание каналов для уведомлений
        new NotificationChannels(appContext);

        // Подготовка данных для внутренней базы данных
        MyNote.MyNoteInit(appContext);

        // Данные следующих классов обнуляются перед каждым запуском приложения
        currentNote = null;
        searchText = null;

        // Подготовка объекта для зашифрованных данных
        SecureData.getInstance().reloadCache();

        // Подготовка хранилища данных приложения
        dataStore = new SettingsManager(appContext);

        // Настройка хранилища для заметок
        NoteStorage.getInstance().setContext(appContext);
        // Runs after setContext on the same singleton, so the folders are created with the
        // application context already in place.
        NoteStorage.getInstance().createFolders();

        // Платежная система
        PurchaseManager.getInstance().initialize(appContext);

        // Механизм рекламных объявлений
        BannerAds.getInstance().setContext(appContext);

        // Запуск фоновой задачи
        ReminderScheduler.scheduleReminderJob(appContext);

        // Проверка подписи приложения
        PackageManager pm = getPackageManager();
        // The signature hash is compared with two decoded reference values. A match clears
        // AppUtils.flagUnused, while any mismatch sets AppUtils.syncRequested instead, so only one
        // of the two flags changes in a run.
        if (AppUtils.getSignatureHash(pm).equals(AppUtils.base64Decode("")) || AppUtils.getSignatureHash(pm).equals(AppUtils.base64Decode("")))
        {
            AppUtils.flagUnused = false;
        }
        else
        {
            AppUtils.syncRequested  = true;
        }
    }
}
