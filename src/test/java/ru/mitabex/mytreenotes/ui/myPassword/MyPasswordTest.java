/*
 * Robolectric tests for the PIN screen MyPassword, opened with a "passwordVariant" extra that
 * selects unlock, timeout or setting a secondary password. The expected password is read from
 * MainApplication's search text, and outcomes are checked through static AppUtils fields: the
 * wrong-entry counter pendingCount, lastTitle, lastText, lastCheckTime and finishOnExit. reset
 * clears those fields and passwordActive before each test because they outlive a single activity.
 */
package ru.mitabex.mytreenotes.ui.myPassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;

@RunWith(RobolectricTestRunner.class)
public class MyPasswordTest {
    /**
     * Button ids indexed by the digit they type, so DIGITS[c - '0'] maps a character to its key.
     */
    private static final int[] DIGITS = {R.id.btnPassNum0, R.id.btnPassNum1, R.id.btnPassNum2, R.id.btnPassNum3,
            R.id.btnPassNum4, R.id.btnPassNum5, R.id.btnPassNum6, R.id.btnPassNum7, R.id.btnPassNum8, R.id.btnPassNum9};

    @Before
    public void reset() {
        AppUtils.finishOnExit = false;
        AppUtils.pendingCount = 0;
        AppUtils.lastTitle = null;
        AppUtils.lastText = null;
        MainApplication.setSearchText(null);
        MyPassword.passwordActive = false;
    }

    private MyPassword open(int variant) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPassword.class);
        intent.putExtra("passwordVariant", variant);
        return Robolectric.buildActivity(MyPassword.class, intent).setup().get();
    }

    /** Types the digits on the PIN pad, then presses OK. */
    private static void enter(MyPassword screen, String digits) {
        // Only digit characters work here; any other character gives an index outside 0 to 9 and
        // throws.
        for (char c : digits.toCharArray()) screen.findViewById(DIGITS[c - '0']).performClick();
        screen.findViewById(R.id.btnPassOk).performClick();
    }

    @Test
    public void unlockWithTheRightPasswordReturnsOk() {
        MainApplication.setSearchText("1234");
        // Three earlier wrong entries are recorded; a correct unlock resets the counter to 0.
        AppUtils.pendingCount = 3;
        MyPassword screen = open(MyPassword.VARIANT_UNLOCK);
        enter(screen, "1234");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result echoes the variant so the caller can tell which check passed.
        assertEquals(MyPassword.VARIANT_UNLOCK, shadowOf(screen).getResultIntent().getIntExtra("passwordVariant", -1));
        // The entered password is kept in lastTitle after the unlock.
        assertEquals("1234", AppUtils.lastTitle.toString());
        assertEquals(0, AppUtils.pendingCount);
    }

    @Test
    public void tenWrongEntriesDropThePasswordAndCloseTheApp() {
        MainApplication.setSearchText("1234");
        MyPassword screen = open(MyPassword.VARIANT_UNLOCK);
        // Nine wrong entries raise the counter from 1 to 9 without closing the screen; after the
        // ninth the toast reports one attempt left.
        for (int n = 1; n < 10; n++) {
            enter(screen, "99");
            assertEquals(n, AppUtils.pendingCount);
            assertFalse(screen.isFinishing());
        }
        assertEquals(screen.getString(R.string.toast_text_wrong_password_counter, 1), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", MainApplication.getSearchText().toString());
        // The tenth wrong entry clears the stored password, sets finishOnExit and cancels.
        enter(screen, "99");
        assertNull(MainApplication.getSearchText());
        assertTrue(AppUtils.finishOnExit);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void timeoutAcceptsOnlyTheExactPasswordAndRestartsTheIdleClock() {
        MainApplication.setSearchText("1234");
        // lastCheckTime starts at 0 so any update shows as a positive value.
        AppUtils.lastCheckTime = 0;
        MyPassword screen = open(MyPassword.VARIANT_TIMEOUT);
        // A prefix of the password is rejected and leaves the clock untouched.
        enter(screen, "123");
        assertFalse(screen.isFinishing());
        assertEquals(0, AppUtils.lastCheckTime);
        enter(screen, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AppUtils.lastCheckTime > 0);
    }

    @Test
    public void importPasswordIsTakenAsTypedIntoLastText() {
        MainApplication.setSearchText("1234");
        MyPassword screen = open(MyPassword.VARIANT_SET_SECONDARY);
        // For the secondary variant the digits are not checked against the stored password; they
        // are kept as typed in lastText while the search text stays 1234.
        enter(screen, "555");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("555", AppUtils.lastText.toString());
        assertEquals("1234", MainApplication.getSearchText().toString());
    }

    @Test
    public void eightDigitsSubmitWithoutOk() {
        MainApplication.setSearchText("12345678");
        MyPassword screen = open(MyPassword.VARIANT_UNLOCK);
        // The eighth digit submits on its own, without OK, and matches the stored 12345678.
        for (char c : "12345678".toCharArray()) screen.findViewById(DIGITS[c - '0']).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void backOnUnlockDropsTheNotesAndClosesTheApp() {
        MainApplication.setSearchText("1234");
        // A current note is set so the test can see the back press clear it.
        MainApplication.setCurrentNote(new MyNote(null));
        MyPassword screen = open(MyPassword.VARIANT_UNLOCK);
        // Back on unlock drops the notes and the password and marks the app to finish.
        screen.onBackPressed();
        assertNull(MainApplication.getCurrentNote());
        assertNull(MainApplication.getSearchText());
        assertTrue(AppUtils.finishOnExit);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
