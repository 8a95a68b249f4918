/*
 * Wraps one shared TextToSpeech engine that reads a note's value or title aloud. getInstance
 * builds it, and the engine's asynchronous init checks the default engine and status. On success
 * it applies the device locale and sets the static ready flag; on failure it shows an error and
 * calls release. speak works only once ready is true, flushes any speech in progress, and on
 * completion clears the current note and calls the registered callback once. release shuts the
 * engine down and clears the instance, so the next getInstance starts a new engine.
 */
package ru.mitabex.mytreenotes.date;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;

public class SpeechHelper {
    private static SpeechHelper  instance;
    private final Context context;
    private TextToSpeech tts = null;
    private HashMap<String, String> utteranceParams = null;
    private MyNote currentNote = null;
    /**
     * Static; it stays false from construction until init succeeds and is reset by release, and
     * speak and stop check it.
     */
    public static boolean ready;
    private SpeechCallback  callback;

    private SpeechHelper() {
        this.context = MainApplication.getAppContext();
        currentNote = null;
        utteranceParams = new HashMap<String, String>();
        // The utterance ID is what lets the completion listener set in speak fire; the stream key
        // sends speech through the music stream.
        utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "E_n_D");

        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // An engine name that is blank, null or cannot be read counts as a failed
                    // init.
                    String engine = "";

                    if (tts != null) {
                        try {
                            engine = tts.getDefaultEngine();
                        } catch (Exception ignored) {
                            // do nothing
                        }
                        if (engine == null) {
                            engine = "";
                        }
                    }

                    if (engine.trim().length() == 0) {
                        Toast.makeText(context, String.format(
                                context.getResources().getText(
                                        R.string.tts_errorinit_engine_init_error).toString(),""),
                                Toast.LENGTH_LONG).show();
                        release();
                        return;
                    }

                    if (status != TextToSpeech.SUCCESS) {
                        Toast.makeText(context, String.format(
                                context.getResources().getText(
                                        R.string.tts_errorinit_engine_init_error).toString(), engine),
                                Toast.LENGTH_LONG).show();
                        release();
                        return;
                    }

                    // Selecting the default engine by package name must succeed before the locale
                    // is applied and ready is set.
                    if (tts.setEngineByPackageName(engine) == TextToSpeech.SUCCESS) {
                        Locale locale = Locale.getDefault();
                        applyLocale(locale);

                        ready = true;

                        Toast.makeText(context, context.getResources().getText(
                                R.string.tts_errorinit_title).toString()
                                + ":\n" + engine, Toast.LENGTH_LONG).show();

                        Toast.makeText(context, context.getResources().getText(
                                R.string.tts_lng).toString()
                                + locale.getDisplayLanguage(), Toast.LENGTH_LONG).show();

                        Toast.makeText(context, context.getResources().getText(
                                R.string.tts_wait).toString(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, String.format(
                                context.getResources().getText(
                                        R.string.tts_errorinit_engine_init_error).toString(), engine),
                                Toast.LENGTH_LONG).show();
                        release();
                        return;
                    }
                }
        });
    }

    /**
     * Leaves the helper unusable: ready goes false, the engine is stopped and shut down, and
     * instance is cleared so getInstance builds a new helper.
     */
    private void release() {
        ready = false;

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        instance     = null;
        tts          = null;

        if (utteranceParams != null) {
            utteranceParams.clear();
            utteranceParams = null;
        }

        currentNote   = null;
    }

    public static synchronized  SpeechHelper  getInstance() {
        if (instance == null) {
            instance = new SpeechHelper();
        }
        return instance;
    }

    /**
     * Returns the setLanguage code, or -3 when there is no engine. Missing data and an unsupported
     * language show a message, while other negative codes return silently; callers treat any
     * negative value as failure.
     */
    private int applyLocale(Locale lng) {
        if (tts == null) return -3;
        int result = tts.setLanguage(lng);
        if (result < 0) {
            Toast toast;
            switch (result) {
                case TextToSpeech.LANG_MISSING_DATA:
                    toast = Toast.makeText(context, context.getResources().getText(
                            R.string.tts_errorinit_lng_not_selected).toString(), Toast.LENGTH_LONG);
                    break;
                case TextToSpeech.LANG_NOT_SUPPORTED:
                    toast = Toast.makeText(context, String.format(context.getResources().getText(
                            R.string.tts_errorinit_lng_not_support).toString(),
                            lng.getDisplayLanguage()), Toast.LENGTH_LONG);
                    break;
                default: return result;
            }
            toast.show();
        }
        return result;
    }

    public MyNote getCurrentNote() {
        return currentNote;
    }

    /**
     * Does nothing before init succeeds or when the locale cannot be set. QUEUE_FLUSH drops
     * anything still queued, and the listener is replaced on every call.
     */
    public void speak(final MyNote note, Locale lng) {

        if (!ready) return;

        if (applyLocale(lng) < 0) return;

        currentNote = note;
        // On completion the current note is cleared, and the callback, if any, runs once and is
        // then dropped, so each speak that needs notice needs its own setCallback.
        tts.setOnUtteranceCompletedListener(
                new TextToSpeech.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        currentNote = null;
                        if (callback != null) {
                            callback.onSpeechFinished();
                            callback = null;
                        }
                    }
                });
        tts.speak(currentNote.getValueOrTitle(), TextToSpeech.QUEUE_FLUSH, utteranceParams);
    }

    /**
     * Applies to the next completed utterance, after which it is cleared.
     */
    public void setCallback(SpeechCallback callback) {
        this.callback = callback;
    }

    public interface SpeechCallback {
        void onSpeechFinished();
    }

    public int isLanguageAvailable(Locale lng) {
        return tts.isLanguageAvailable(lng);
    }

    /**
     * Acts only when ready, so before init or after release it does nothing.
     */
    public void stop() {
        if (ready) {
            tts.stop();
        }
    }
}
