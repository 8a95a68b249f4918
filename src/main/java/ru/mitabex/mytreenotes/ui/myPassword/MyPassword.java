/*
 * Shows a digit keypad and a password field, and returns the entry to the launching activity
 * through setResult with a passwordVariant extra. The launcher picks the mode through the
 * passwordVariant and passwordHintResId intent extras. In the three setting modes any entry is
 * accepted and kept in AppUtils.lastText. In unlock and timeout modes the entry is kept in
 * AppUtils.lastTitle and, when MainApplication.getSearchText() is set, must equal it. Wrong
 * entries raise the shared AppUtils.pendingCount, and reaching ten closes the screen and sets
 * AppUtils.finishOnExit. An entry is submitted by the OK button, the keyboard's Done action, or
 * reaching eight characters.
 */
package ru.mitabex.mytreenotes.ui.myPassword;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.SecureData;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class MyPassword extends AppCompatActivity implements View.OnClickListener {


    /**
     * Mode codes are read from SecureData slots when the class loads, defaulting to 0. They are
     * matched by value against the passwordVariant extra.
     */
    public static final int VARIANT_UNLOCK = (int) SecureData.getInstance()
            .getOrDefault(SecureData.slot30, 0);
    public static final int VARIANT_SET_PRIMARY = (int) SecureData.getInstance()
            .getOrDefault(SecureData.slot31, 0);
    public static final int VARIANT_SET_SECONDARY = (int) SecureData.getInstance()
            .getOrDefault(SecureData.slot32, 0);
    public static final int VARIANT_TIMEOUT = (int) SecureData.getInstance()
            .getOrDefault(SecureData.slot33, 0);
    public static final int VARIANT_CONFIRM = (int) SecureData.getInstance()
            .getOrDefault(SecureData.slot34, 0);
    /**
     * Shared static flag that onCreate, onPause, onResume and onDestroy here all set to false.
     */
    public static boolean passwordActive = false;

    private EditText passwordField;




    private final AppPreferences settings = MainApplication.getDataStore();
    /**
     * Mode of this screen, from the passwordVariant extra. It is 0 when the extra is absent.
     */
    private int passwordVariant = 0;

    @Override
    public void onBackPressed() {
        // Backing out of a setting mode only cancels, leaving app state untouched.
        if (passwordVariant == VARIANT_SET_SECONDARY || passwordVariant == VARIANT_SET_PRIMARY
                || passwordVariant == VARIANT_CONFIRM) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Backing out of any other mode clears the current note, the comparison text and both
        // stored entries. It then cancels and sets finishOnExit.
        MainApplication.setCurrentNote(null);
        MainApplication.setSearchText(null);
        AppUtils.lastTitle = null;
        AppUtils.lastText = null;
        setResult(RESULT_CANCELED);
        finish();
        AppUtils.finishOnExit = true;
    }

    private void submitPassword() {
        String text;
        if (passwordVariant == VARIANT_SET_SECONDARY || passwordVariant == VARIANT_SET_PRIMARY
                || passwordVariant == VARIANT_CONFIRM) {
            // The entry is stored before any check, in lastText for setting modes and lastTitle
            // otherwise. Success results carry it to the caller this way.
            AppUtils.lastText = text = passwordField.getText().toString();
        } else {
            AppUtils.lastTitle = text = passwordField.getText().toString();
        }
        // The keyboard is hidden before the screen finishes or shows a toast.
        AppUtils.setKeyboardVisible(passwordField, false);

        // With no comparison text set, any entry in any mode is returned as RESULT_OK.
        if (MainApplication.getSearchText() == null) {
            Intent data = new Intent();
            data.putExtra("passwordVariant", passwordVariant);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        // In unlock mode a match resets the wrong-entry count and returns OK. A mismatch falls
        // through to the failure path below.
        if (passwordVariant == VARIANT_UNLOCK) {
            if (MainApplication.getSearchText().equals(text)) {
                AppUtils.pendingCount = 0;
                Intent data = new Intent();
                data.putExtra("passwordVariant", passwordVariant);
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        } else if (passwordVariant == VARIANT_SET_SECONDARY || passwordVariant == VARIANT_SET_PRIMARY
                || passwordVariant == VARIANT_CONFIRM) {
            // Setting modes are always accepted. The field is re-read into lastText and the count
            // is reset.
            AppUtils.lastText = passwordField.getText().toString();
            AppUtils.pendingCount = 0;
            Intent data = new Intent();
            data.putExtra("passwordVariant", passwordVariant);
            setResult(RESULT_OK, data);
            finish();
            return;
        } else if (passwordVariant == VARIANT_TIMEOUT && MainApplication.getSearchText().equals(text)) {
            AppUtils.lastCheckTime = System.currentTimeMillis();
            AppUtils.pendingCount = 0;
            Intent data = new Intent();
            data.putExtra("passwordVariant", passwordVariant);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        // Failure path, also reached by any unrecognized mode: the stored entries and the field
        // are cleared.
        AppUtils.lastTitle = null;
        AppUtils.lastText = null;
        // Clearing the field fires afterTextChanged, but the empty length is below 8, so it does
        // not resubmit.
        passwordField.setText("");
        AppUtils.pendingCount++;
        // The toast shows attempts left: after the 7th wrong entry pendingCount is 7 and it shows
        // 3.
        if (AppUtils.pendingCount < 10) {
            Toast.makeText(this,
                    String.format(getResources().getString(R.string.toast_text_wrong_password_counter),
                            10 - AppUtils.pendingCount),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // At the tenth wrong entry the comparison text is dropped and the screen closes with
        // finishOnExit set.
        MainApplication.setSearchText(null);
        AppUtils.finishOnExit = true;
        finish();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The digit to insert. It stays empty for delete, OK and keyboard, so the insert at the
        // end leaves the text unchanged.
        String light = "";
        if (viewId == R.id.btnPassNum1) light = "1";
        else if (viewId == R.id.btnPassNum2) light = "2";
        else if (viewId == R.id.btnPassNum3) light = "3";
        else if (viewId == R.id.btnPassNum4) light = "4";
        else if (viewId == R.id.btnPassNum5) light = "5";
        else if (viewId == R.id.btnPassNum6) light = "6";
        else if (viewId == R.id.btnPassNum7) light = "7";
        else if (viewId == R.id.btnPassNum8) light = "8";
        else if (viewId == R.id.btnPassNum9) light = "9";
        else if (viewId == R.id.btnPassNum0) light = "0";
        else if (viewId == R.id.btnPassDel) {
            // Removes the character before the cursor. For "1234" with the cursor at 3 this gives
            // "124", and the cursor moves to 2.
            int cursorPosition = passwordField.getSelectionEnd();
            String fullText = passwordField.getText().toString();
            if (cursorPosition > 0) {
                String newText = fullText.substring(0, cursorPosition - 1) + fullText.substring(cursorPosition, fullText.length());
                passwordField.setText(newText);
                // light is empty in this branch, so the new cursor is cursorPosition - 1.
                passwordField.setSelection(cursorPosition + light.length() - 1);
            }
        } else if (viewId == R.id.btnPassOk) {
            submitPassword();
        }

        Editable oldText = passwordField.getText();
        int cursorPosition = passwordField.getSelectionStart();
        int selectionEnd = passwordField.getSelectionEnd();
        // With a selection, the chosen digit replaces the selected range instead of being
        // inserted.
        if (cursorPosition == selectionEnd) oldText.insert(cursorPosition, light);
        else oldText.replace(cursorPosition, selectionEnd, light);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any layout is set when finishIfFlagged reports true.
        if (AppUtils.finishIfFlagged(this)) return;
        passwordActive = false;
        // The theme is applied before setContentView so the inflated views use it.
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
        // Portrait and landscape use separate keypad layouts.
        setContentView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                R.layout.activity_mypassword : R.layout.activity_mypassword_h);

        ScrollToolbar scrollToolbar = new ScrollToolbar(this);
        scrollToolbar.setOnMenuItemClickListener(menuItemListener);
        // The close button is routed through menuItemListener to onBackPressed.
        scrollToolbar.addButton(MENU_CLOSE_ID, R.drawable.icon_arrow_left, R.string.word_close, 0);
        scrollToolbar.addLabelRes(MENU_TITLE_ID, R.string.word_enter_password, 1);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.llMyPasswordBackground);
        scrollToolbar.attachTo(this, mainLayout, settings.isToolbarPosition());

        // Gradient backgrounds apply only on API 21 and up. Any failure is ignored and the
        // layout's own background stays.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (!settings.isLightTheme())
                    mainLayout.setBackgroundResource(R.drawable.mypassword_activity_gradient_dark);
                else mainLayout.setBackgroundResource(R.drawable.mypassword_activity_gradient_light);
            } catch (Exception ignored) {
            }
        }

        ImageButton btnPassNum1 = (ImageButton) findViewById(R.id.btnPassNum1);
        ImageButton btnPassNum2 = (ImageButton) findViewById(R.id.btnPassNum2);
        ImageButton btnPassNum3 = (ImageButton) findViewById(R.id.btnPassNum3);
        ImageButton btnPassNum4 = (ImageButton) findViewById(R.id.btnPassNum4);
        ImageButton btnPassNum5 = (ImageButton) findViewById(R.id.btnPassNum5);
        ImageButton btnPassNum6 = (ImageButton) findViewById(R.id.btnPassNum6);
        ImageButton btnPassNum7 = (ImageButton) findViewById(R.id.btnPassNum7);
        ImageButton btnPassNum8 = (ImageButton) findViewById(R.id.btnPassNum8);
        ImageButton btnPassNum9 = (ImageButton) findViewById(R.id.btnPassNum9);
        ImageButton btnPassNum0 = (ImageButton) findViewById(R.id.btnPassNum0);
        ImageButton btnPassDel = (ImageButton) findViewById(R.id.btnPassDel);
        ImageButton btnPassOk = (ImageButton) findViewById(R.id.btnPassOk);
        ImageButton btnKeyboard = (ImageButton) findViewById(R.id.btnKeyboard);

        passwordField = (EditText) findViewById(R.id.etPassword);

        // The keyboard's Done action submits the same way the OK button does.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPassword();
                    return true;
                }
                return false;
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reaching 8 characters submits automatically. A failure then empties the field,
                // so the count starts again.
                if (MyPassword.this.passwordField.getText().length() >= 8) submitPassword();
            }
        });

        // All keypad buttons share onClick, which tells them apart by view id.
        btnPassNum1.setOnClickListener(this);
        btnPassNum2.setOnClickListener(this);
        btnPassNum3.setOnClickListener(this);
        btnPassNum4.setOnClickListener(this);
        btnPassNum5.setOnClickListener(this);
        btnPassNum6.setOnClickListener(this);
        btnPassNum7.setOnClickListener(this);
        btnPassNum8.setOnClickListener(this);
        btnPassNum9.setOnClickListener(this);
        btnPassNum0.setOnClickListener(this);
        btnPassDel.setOnClickListener(this);
        btnPassOk.setOnClickListener(this);
        btnKeyboard.setOnClickListener(this);

        // The field's maximum length is the number returned by getCipherMode().
        passwordField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MainApplication.getCryptoProvider().getCipherMode())
        });

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                passwordVariant = extras.getInt("passwordVariant");
                int hintResId = extras.getInt("passwordHintResId");
                // A missing or zero hint id leaves the field without a hint.
                if (hintResId > 0) passwordField.setHint(hintResId);
                else passwordField.setHint("");
            }
        }
        // The soft keyboard starts hidden, so the on-screen keypad is used unless btnKeyboard is
        // released.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // lastTitle is kept in setting modes and cleared otherwise. lastText is always cleared
        // before entry starts.
        if (passwordVariant != VARIANT_SET_SECONDARY && passwordVariant != VARIANT_SET_PRIMARY
                && passwordVariant != VARIANT_CONFIRM) AppUtils.lastTitle = null;
        AppUtils.lastText = null;

        // Plays a button's pressed and released background transitions. It consumes the touch so
        // the click is fired manually on release.
        View.OnTouchListener btnOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int viewId = view.getId();
                int resId = 0;

                // On press, the matching "_bg" transition drawable is shown and run over 100 ms.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (viewId) {
                        case R.id.btnPassOk:
                            resId = R.drawable.transition_password_ok_bg;
                            break;
                        case R.id.btnPassDel:
                            resId = R.drawable.transition_password_del_bg;
                            break;
                        case R.id.btnPassNum0:
                            resId = R.drawable.transition_password_0_bg;
                            break;
                        case R.id.btnPassNum1:
                            resId = R.drawable.transition_password_1_bg;
                            break;
                        case R.id.btnPassNum2:
                            resId = R.drawable.transition_password_2_bg;
                            break;
                        case R.id.btnPassNum3:
                            resId = R.drawable.transition_password_3_bg;
                            break;
                        case R.id.btnPassNum4:
                            resId = R.drawable.transition_password_4_bg;
                            break;
                        case R.id.btnPassNum5:
                            resId = R.drawable.transition_password_5_bg;
                            break;
                        case R.id.btnPassNum6:
                            resId = R.drawable.transition_password_6_bg;
                            break;
                        case R.id.btnPassNum7:
                            resId = R.drawable.transition_password_7_bg;
                            break;
                        case R.id.btnPassNum8:
                            resId = R.drawable.transition_password_8_bg;
                            break;
                        case R.id.btnPassNum9:
                            resId = R.drawable.transition_password_9_bg;
                            break;
                        case R.id.btnKeyboard:
                            resId = R.drawable.transition_keyboard_off_on;
                            break;
                    }
                    // resId stays 0 for any view not listed, so nothing is swapped.
                    if (resId != 0) {
                        final TransitionDrawable transition
                                = (TransitionDrawable) ContextCompat.getDrawable(view.getContext(), resId);
                        if (transition != null) {
                            ((ImageButton) view.findViewById(viewId)).setImageDrawable(transition);
                            transition.startTransition(100);
                        }
                    }
                    // Consuming the press is what lets the later release reach this listener.
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    switch (viewId) {
                        case R.id.btnPassOk:
                            resId = R.drawable.transition_password_ok_gb;
                            break;
                        case R.id.btnPassDel:
                            resId = R.drawable.transition_password_del_gb;
                            break;
                        case R.id.btnPassNum0:
                            resId = R.drawable.transition_password_0_gb;
                            break;
                        case R.id.btnPassNum1:
                            resId = R.drawable.transition_password_1_gb;
                            break;
                        case R.id.btnPassNum2:
                            resId = R.drawable.transition_password_2_gb;
                            break;
                        case R.id.btnPassNum3:
                            resId = R.drawable.transition_password_3_gb;
                            break;
                        case R.id.btnPassNum4:
                            resId = R.drawable.transition_password_4_gb;
                            break;
                        case R.id.btnPassNum5:
                            resId = R.drawable.transition_password_5_gb;
                            break;
                        case R.id.btnPassNum6:
                            resId = R.drawable.transition_password_6_gb;
                            break;
                        case R.id.btnPassNum7:
                            resId = R.drawable.transition_password_7_gb;
                            break;
                        case R.id.btnPassNum8:
                            resId = R.drawable.transition_password_8_gb;
                            break;
                        case R.id.btnPassNum9:
                            resId = R.drawable.transition_password_9_gb;
                            break;
                        case R.id.btnKeyboard:
                            resId = R.drawable.transition_keyboard_on_off;
                            // Releasing btnKeyboard also shows the soft keyboard.
                            AppUtils.setKeyboardVisible(passwordField, true);
                            break;
                    }
                    if (resId != 0) {
                        final TransitionDrawable transition
                                = (TransitionDrawable) ContextCompat.getDrawable(view.getContext(), resId);
                        if (transition != null) {
                            ((ImageButton) view.findViewById(viewId)).setImageDrawable(transition);
                            // Only the keyboard icon cross-fades. The other buttons' transitions
                            // run without cross-fade.
                            if (viewId == R.id.btnKeyboard)
                                transition.setCrossFadeEnabled(true);
                            else
                                transition.setCrossFadeEnabled(false);
                            transition.startTransition(500);
                        }
                    }
                    // The touch events are consumed, so onClick runs only through this
                    // performClick call.
                    view.performClick();
                    return true;
                } else return false;
            }
        };
        btnPassNum1.setOnTouchListener(btnOnTouchListener);
        btnPassNum2.setOnTouchListener(btnOnTouchListener);
        btnPassNum3.setOnTouchListener(btnOnTouchListener);
        btnPassNum4.setOnTouchListener(btnOnTouchListener);
        btnPassNum5.setOnTouchListener(btnOnTouchListener);
        btnPassNum6.setOnTouchListener(btnOnTouchListener);
        btnPassNum7.setOnTouchListener(btnOnTouchListener);
        btnPassNum8.setOnTouchListener(btnOnTouchListener);
        btnPassNum9.setOnTouchListener(btnOnTouchListener);
        btnPassNum0.setOnTouchListener(btnOnTouchListener);
        btnPassOk.setOnTouchListener(btnOnTouchListener);
        btnPassDel.setOnTouchListener(btnOnTouchListener);
        btnKeyboard.setOnTouchListener(btnOnTouchListener);
    }

    @Override
    protected void onDestroy() {
        // Every lifecycle callback here resets the shared flag.
        passwordActive = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        passwordActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen closes on resume when finishIfFlagged reports true.
        if (AppUtils.finishIfFlagged(this)) {
            finish();
            return;
        }
        passwordActive = false;
    }

    /**
     * Toolbar item ids. menuItemListener compares item ids against MENU_CLOSE_ID.
     */
    private final int MENU_CLOSE_ID = 1000;
    private final int MENU_TITLE_ID = 1010;

    /**
     * Created with the activity object, before onCreate passes it to the toolbar. Only the close
     * item is handled, and other items return false.
     */
    private final ScrollToolbar.OnMenuItemClickListener menuItemListener = new ScrollToolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if (id == MENU_CLOSE_ID) {
                onBackPressed();
                return true;
            }
            return false;
        }
    };


}
