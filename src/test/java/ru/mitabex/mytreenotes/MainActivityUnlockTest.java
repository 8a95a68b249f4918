/*
 * Checks the password unlock on a fresh start. @Before writes a plain database with one note,
 * saves it again under a password and confirms that the note's title no longer appears in the
 * file. It then clears the statics that a real restart would clear and starts MainActivity.
 * answerPinScreen finds the MyPassword request that main queued, builds that screen from the
 * request, presses the digits and OK, and hands the result code and intent back to main. One test
 * gives the right PIN and expects the notes and an idle lock time; the other counts wrong PINs
 * until the tenth closes the app.
 */
package ru.mitabex.mytreenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.mitabex.mytreenotes.ui.myPassword.MyPassword;

/** A database saved with a password is unlocked through the PIN screen on the next start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUnlockTest {
    /**
     * Indexed by digit value, so '7' - '0' = 7 picks btnPassNum7. A character other than 0-9 gives
     * an index outside the array.
     */
    private static final int[] DIGITS = {R.id.btnPassNum0, R.id.btnPassNum1, R.id.btnPassNum2, R.id.btnPassNum3,
            R.id.btnPassNum4, R.id.btnPassNum5, R.id.btnPassNum6, R.id.btnPassNum7, R.id.btnPassNum8, R.id.btnPassNum9};

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Saves a database with one note under the password, as the settings screen does. */
    @Before
    public void saveProtectedDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File db = new File(context.getFilesDir(), "MyTreeNotes.mtnt");
        try (FileOutputStream out = new FileOutputStream(db)) {
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DB ver=\"8\" date=\"0\">\n"
                    + "<T id=\"ROOT\" title=\"ROOT\"><T id=\"a\" title=\"Secret\"/></T>\n</DB>\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        MyNote notes = new MyNote(null);
        AppUtils.lastTitle = null;
        // The plain file must load first, so that the save below rewrites the same tree under the
        // password.
        assertEquals(NoteStorage.StorageStatus.OK, NoteStorage.getInstance().loadDatabase(notes));
        MainApplication.setSearchText("1234");
        assertTrue(NoteStorage.getInstance().saveDatabase(notes));
        // The title Secret no longer appears in plain text in the saved bytes.
        assertFalse(new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8).contains("Secret"));

        // a new start of the process
        MainApplication.setCurrentNote(null);
        // Resets every static that the load and save above touched. Otherwise main would find the
        // tree already in memory and skip the PIN screen.
        MainApplication.setSearchText(null);
        AppUtils.lastTitle = null;
        AppUtils.lastText = null;
        AppUtils.pendingCount = 0;
        AppUtils.finishOnExit = false;
        AppUtils.checkIntervalMillis = 0;
        MyPassword.passwordActive = false;
        NoteNavigator.currentNote = null;
        NoteNavigator.previousNote = null;
        // Starts main as the launcher does. With the file protected, main queues a MyPassword
        // request and shows no notes.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        main = controller.get();
        MainScreen.idle();
    }

    /** Answers the PIN screen main opened with the digits, and hands its result back to main. */
    private void answerPinScreen(String digits) {
        ShadowActivity.IntentForResult request;
        // Skips any other screens started for result until the MyPassword request. If the queue
        // runs empty, the read returns null and the loop fails.
        do {
            request = shadowOf(main).getNextStartedActivityForResult();
        } while (!request.intent.getComponent().getClassName().equals(MyPassword.class.getName()));
        // -1 is returned only when the extra is missing, so it cannot pass for the unlock variant.
        assertEquals(MyPassword.VARIANT_UNLOCK, request.intent.getIntExtra("passwordVariant", -1));
        MyPassword pin = Robolectric.buildActivity(MyPassword.class, request.intent).setup().get();
        for (char c : digits.toCharArray()) pin.findViewById(DIGITS[c - '0']).performClick();
        pin.findViewById(R.id.btnPassOk).performClick();
        // Passes the PIN screen's own result code and intent back, exactly as Android would on its
        // return.
        shadowOf(main).receiveResult(request.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        MainScreen.idle();
    }

    @Test
    public void theRightPasswordOpensTheNotesAndArmsTheIdleLock() {
        // No tree is loaded before the PIN is entered.
        assertNull(MainApplication.getCurrentNote());
        answerPinScreen("1234");
        assertEquals("Secret", MainScreen.note("a").getTitle());
        // After the unlock, the password stays in memory for later saves.
        assertEquals("1234", MainApplication.getSearchText().toString());
        // lock time 20 minutes (the default setting)
        assertEquals(20 * 60000L, AppUtils.checkIntervalMillis);
    }

    @Test
    public void wrongPasswordsCountAndTheTenthClosesTheApp() {
        // A two-digit PIN that does not match counts as the first wrong attempt.
        answerPinScreen("99");
        assertNull(MainApplication.getCurrentNote());
        assertEquals(1, AppUtils.pendingCount);
        // The toast shows the attempts left: 10 - 1 = 9.
        assertEquals(main.getString(R.string.toast_text_wrong_password_counter, 9), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // back on the main screen, the PIN screen is asked for again
        AppUtils.pendingCount = 9;
        // Pausing and resuming main makes it ask for the PIN screen again.
        controller.pause().resume();
        answerPinScreen("99");
        // The count rises from 9 to 10 with this try. The app clears the password and finishes.
        assertNull(MainApplication.getSearchText());
        assertTrue(main.isFinishing());
    }
}
