/*
 * Full-screen PIN entry screen that builds a digit keypad and toolbar, reads the purpose of the
 * password from the launching intent extra passwordVariant, and checks or stores the typed text.
 * Keypad presses arrive through the shared touch listener, which animates the button and then
 * calls performClick, so onClick edits the field. The OK button, the IME Done action and reaching
 * 8 characters all call submitPassword. submitPassword shares state with the rest of the app
 * through AppGlobals and MainApplication: it puts the text into appPassword or itemPassword and
 * returns RESULT_OK with the variant, or it counts a failure and after ten failures wipes the
 * password, key and note list and sets forceLock.
 */
package ru.mitabex.mytreenotes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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

import ru.mitabex.mytreenotes.ui.ActionToolbar;

/**
 * Активити ввода пароля с цифровой клавиатурой.
 */
public class MyPassword extends AppCompatActivity implements View.OnClickListener {

    /**
     * Public static flag; this class only ever assigns false to it, in onCreate, onPause,
     * onDestroy, and in onResume when checkLock returns false.
     */
    public static boolean unlocked = false;

    private EditText passwordField;
    /**
     * Purpose of the entry, compared with the passwordVariant fields of MainActivity.instance;
     * stays 0 when the intent has no extras, and Bundle.getInt also yields 0 for a missing key.
     */
    private int passwordVariant = 0;

    /**
     * Обработчик нажатий в меню тулбара
     */
    private final ActionToolbar.ItemClickListener toolbarMenuListener = new ActionToolbar.ItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = false;

            // Only item 1000, the back arrow added in onCreate, is handled, and it behaves exactly
            // like the hardware Back key; item 1010 and any other id return false, so the click is
            // not consumed.
            switch(item.getItemId()) {
                case 1000:
                    MyPassword.this.onBackPressed();
                    result = true;
                    break;
            }

            return result;
        }
    };


    /**
     * Проверяет введённый пароль: при успехе возвращает результат и закрывает активити, иначе считает неверные попытки.
     */
    private void submitPassword() {
        // Заносим пароль во временный глобальный контейнер
        if((passwordVariant == MainActivity.instance.passwordVariantNoteOpen) || (passwordVariant == MainActivity.instance.passwordVariantNoteSet) || (passwordVariant == MainActivity.instance.passwordVariantNoteChange)) {
            // The three note variants keep the text in itemPassword and every other variant keeps
            // it in appPassword; both are reset to null further down if the check fails.
            AppGlobals.itemPassword = passwordField.getText().toString();
        }
        else {
            AppGlobals.appPassword = passwordField.getText().toString();
        }
        // The soft keyboard is hidden on every submit, whether or not the check then passes.
        AppGlobals.setKeyboardVisible(passwordField, false);
        // Если пароль не задан, то мы успешно ввели нулевой пароль
        if(MainApplication.getPassword() == null) {
            // With no password set, any text, including an empty one, is accepted; the variant is
            // put into the result extra passwordVariant.
            android.content.Intent result = new android.content.Intent();
            result.putExtra("passwordVariant", passwordVariant);
            setResult(RESULT_OK, result);
            finish();
        }
        else {
            // Проверка пароля в зависимости от предназначения пароля
            if(passwordVariant == MainActivity.instance.passwordVariantApp) {
                // App variant: exact string comparison with the stored password. On a match the
                // failure counter resets and the activity returns RESULT_OK; a mismatch falls
                // through to the failure handling below.
                if (MainApplication.getPassword().equals(passwordField.getText().toString())) {
                    AppGlobals.wrongPasswordCount = 0; // Обнуляем счетчик неверных попыток
                    android.content.Intent result = new android.content.Intent();
                    result.putExtra("passwordVariant", passwordVariant);
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                }
            }
            else if((passwordVariant == MainActivity.instance.passwordVariantNoteOpen) || (passwordVariant == MainActivity.instance.passwordVariantNoteSet) || (passwordVariant == MainActivity.instance.passwordVariantNoteChange)) {
                // The note variants are not compared with the app password: the typed text is left
                // in AppGlobals.itemPassword, the counter resets and the activity finishes with
                // RESULT_OK.
                AppGlobals.itemPassword = passwordField.getText().toString();
                AppGlobals.wrongPasswordCount = 0; // Обнуляем счетчик неверных попыток
                android.content.Intent result = new android.content.Intent();
                result.putExtra("passwordVariant", passwordVariant);
                setResult(RESULT_OK, result);
                finish();
                return;
            }
            else if(passwordVariant == MainActivity.instance.passwordVariantTimed) {
                // Timed variant: same comparison as the app variant, and it also records the entry
                // time in milliseconds.
                if (MainApplication.getPassword().equals(passwordField.getText().toString())) {
                    AppGlobals.timedPasswordTime = System.currentTimeMillis(); // Фиксируем время ввода пароля
                    AppGlobals.wrongPasswordCount = 0; // Обнуляем счетчик неверных попыток
                    android.content.Intent result = new android.content.Intent();
                    result.putExtra("passwordVariant", passwordVariant);
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                }
            }
            // Reached only after a failed comparison, or for a variant value that none of the
            // branches above handles. setText("") fires afterTextChanged with length 0, which is
            // below the auto-submit threshold, so submitting does not recurse.
            AppGlobals.appPassword = null;
            AppGlobals.itemPassword = null;
            passwordField.setText("");
            AppGlobals.wrongPasswordCount++;
            // The counter lives in AppGlobals, so it carries over between launches of this screen
            // until a correct entry resets it. Failures 1 to 9 only show a toast. The tenth clears
            // the stored password and key, empties MainActivity's note list and refreshes its
            // adapter, closes this screen and sets forceLock.
            if(AppGlobals.wrongPasswordCount >= 10) { // Если ввели неверный пароль 10 раз
                MainApplication.setPassword(null);
                MainApplication.setKey(null);
                MainActivity.instance.noteList.clear();
                MainActivity.instance.noteAdapter.notifyDataSetChanged();
                finish();
                AppGlobals.forceLock = true; // Флаг принудительной блокировки программы
            }
            else {
                // Remaining attempts are 10 minus the counter; for example, after the third
                // failure the toast shows 7.
                Toast.makeText(MyPassword.this, String.format(getResources().getString(R.string.toast_text_wrong_password_counter), 10 - AppGlobals.wrongPasswordCount), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Функция обрабатывает нажатие апаратной клавиши Назад
     */
    @Override
    public void onBackPressed() {
        // Note variants only cancel the request. App and timed variants also clear the stored
        // password, key and both typed texts, then set forceLock after finish().
        if ((passwordVariant == MainActivity.instance.passwordVariantNoteOpen) || (passwordVariant == MainActivity.instance.passwordVariantNoteSet) || (passwordVariant == MainActivity.instance.passwordVariantNoteChange)) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else {
            MainApplication.setKey(null);
            MainApplication.setPassword(null);
            AppGlobals.appPassword = null;
            AppGlobals.itemPassword = null;
            setResult(RESULT_CANCELED);
            finish();
            AppGlobals.forceLock = true; // Флаг принудительной блокировки программы
        }
    }


    /**
     * Обрабатывает нажатия кнопок цифровой клавиатуры и вставляет цифру в позицию курсора
     */
    @Override
    public void onClick(View v) {
        // Empty by default so that the Delete, OK and keyboard buttons reach the shared insertion
        // code below with nothing to insert; the keyboard button has no branch here and is handled
        // in the touch listener.
        String sNum = "";

        if (v.getId() == R.id.btnPassNum1) {
            sNum = "1";
        } else if (v.getId() == R.id.btnPassNum2) {
            sNum = "2";
        } else if (v.getId() == R.id.btnPassNum3) {
            sNum = "3";
        } else if (v.getId() == R.id.btnPassNum4) {
            sNum = "4";
        } else if (v.getId() == R.id.btnPassNum5) {
            sNum = "5";
        } else if (v.getId() == R.id.btnPassNum6) {
            sNum = "6";
        } else if (v.getId() == R.id.btnPassNum7) {
            sNum = "7";
        } else if (v.getId() == R.id.btnPassNum8) {
            sNum = "8";
        } else if (v.getId() == R.id.btnPassNum9) {
            sNum = "9";
        } else if (v.getId() == R.id.btnPassNum0) {
            sNum = "0";
        } else if (v.getId() == R.id.btnPassDel) {
            String str;
            // Removes the one character before the selection end, like Backspace. For example,
            // "1234" with the cursor after "3" (sCurs 3) becomes "12" + "4" = "124" and the cursor
            // moves to 2; at position 0 nothing changes.
            int sCurs = passwordField.getSelectionEnd();
            str = passwordField.getText().toString();
            if (sCurs > 0) {
                str = str.substring(0, sCurs - 1) + str.substring(sCurs, str.length());
                passwordField.setText(str);
                passwordField.setSelection(sCurs - 1 + "".length());
            }
        } else if (v.getId() == R.id.btnPassOk) {
            // Submitting may finish the activity or clear the field; the insertion below then adds
            // the empty sNum, which leaves the text unchanged.
            submitPassword();
        }
        Editable et = passwordField.getText();
        int start = passwordField.getSelectionStart();
        int end = passwordField.getSelectionEnd();
        // A collapsed cursor gets the digit inserted at its position, while a selected range is
        // replaced by the digit. The LengthFilter set in onCreate also applies to these edits, so
        // digits beyond the maximum length are dropped.
        if (start == end) {
            et.insert(start, sNum);
        } else {
            et.replace(start, end, sNum);
        }
    }


    /**
     * Создаёт интерфейс ввода пароля: тулбар, цифровую клавиатуру и поле пароля
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first, before any early return, so each new instance starts with the flag false.
        unlocked = false;

        // When the app is closing or checkLock reports a lock, the method returns before any
        // layout is built and before passwordField is assigned.
        if(AppGlobals.isClosing() || AppGlobals.checkLock(this)) {
            return;
        }
        // MainActivity.instance is read here and in every variant comparison, so it must already
        // exist when this screen starts.
        if(MainActivity.instance.isFinishing()) { // Главное окно закрывается, MyPassword не запускаем
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Определяем тему приложения
        String sThdType = prefs.getString("pref_key_theme", "0");
        // The theme must be set before setContentView so the layout inflates with it; "1" selects
        // the dark theme, and any other stored value selects the light one.
        if (sThdType.equals("1")) {
            setTheme(R.style.MyThemeDark);
        } else {
            setTheme(R.style.MyThemeLight);
        }

		// Portrait and landscape use separate layouts; both must contain llMyPasswordBackground,
		// etPassword and every keypad button id looked up below.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.activity_mypassword);
		}
		else {
			setContentView(R.layout.activity_mypassword_h);
		}

		// Custom toolbar content: item 1000 is the back arrow handled by toolbarMenuListener, and
		// item 1010 is a text caption.
		ActionToolbar actionToolbar = new ActionToolbar(this);
		actionToolbar.setOnMenuItemClickListener(toolbarMenuListener);
        actionToolbar.addIconItem(1000, R.drawable.icon_arrow_left, R.string.word_close, MenuItem.SHOW_AS_ACTION_NEVER);
		actionToolbar.addTextItem(1010, R.string.word_enter_password, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Создаём объект Toolbar
		Toolbar tbActivityToolbar = new Toolbar(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 48 dp converted to pixels with the density scale densityDpi/160; for example, densityDpi
		// 480 gives 48 * 3 = 144 px.
		int heightToolbarDp = Math.round(48f * (metrics.densityDpi / 160f));
		LinearLayout.LayoutParams tbActivityToolbarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightToolbarDp);
		tbActivityToolbar.setLayoutParams(tbActivityToolbarParams);
		// Получаем базовый лэйаут
		LinearLayout llMain = (LinearLayout) MyPassword.this.findViewById(R.id.llMyPasswordBackground);
		// Помещаем на базовый лэйаут созданный объект класса Toolbar в положеньи, указанном в настройках
		boolean blToolbarPosPref = prefs.getBoolean("pref_key_toolbar_position", false);
		// true appends the toolbar after the layout's existing children, and false inserts it as
		// the first child.
		if(blToolbarPosPref) {
			llMain.addView(tbActivityToolbar);
		}
		else {
			llMain.addView(tbActivityToolbar, 0);
		}
		// The created Toolbar becomes the support action bar, and the ActionToolbar is then shown
		// inside it as its custom view.
		setSupportActionBar(tbActivityToolbar);
		// Добавляем наш тулбар как кастомное вью в ActionBar
		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
			ab.setCustomView(actionToolbar);
			Toolbar.LayoutParams abcvLayoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
			actionToolbar.setLayoutParams(abcvLayoutParams);
			// Получаем родительский контейнер кастомного вью в баре и убираем у него все отступы
			Toolbar parent =(Toolbar) ab.getCustomView().getParent();
			// Padding and content insets of the enclosing Toolbar are zeroed so that the custom
			// view spans its full width.
			parent.setPadding(0,0,0,0);
			parent.setContentInsetsAbsolute(0, 0);
		}

		// Начиная с SDK 21 устанавливаем градиентный фон активити
		if(Build.VERSION.SDK_INT >= 21) {
            // Any exception while setting the gradient is ignored, and the background from the
            // layout stays.
            try {
				if(sThdType.equals("1")) {
                    llMain.setBackgroundResource(R.drawable.mypassword_activity_gradient_dark);
                } else {
                    llMain.setBackgroundResource(R.drawable.mypassword_activity_gradient_light);
                }
            } catch(Exception e) { /* Do nothing */ }
		}

		ImageButton btnPassNum1 = (ImageButton) findViewById(R.id.btnPassNum1);			// 1
		ImageButton btnPassNum2 = (ImageButton) findViewById(R.id.btnPassNum2);			// 2
		ImageButton btnPassNum3 = (ImageButton) findViewById(R.id.btnPassNum3);			// 3
		ImageButton btnPassNum4 = (ImageButton) findViewById(R.id.btnPassNum4);			// 4
		ImageButton btnPassNum5 = (ImageButton) findViewById(R.id.btnPassNum5);			// 5
		ImageButton btnPassNum6 = (ImageButton) findViewById(R.id.btnPassNum6);			// 6
		ImageButton btnPassNum7 = (ImageButton) findViewById(R.id.btnPassNum7);			// 7
		ImageButton btnPassNum8 = (ImageButton) findViewById(R.id.btnPassNum8);			// 8
		ImageButton btnPassNum9 = (ImageButton) findViewById(R.id.btnPassNum9);			// 9
		ImageButton btnPassNum0 = (ImageButton) findViewById(R.id.btnPassNum0);			// 0
		ImageButton btnPassDel = (ImageButton) findViewById(R.id.btnPassDel);			// Удалить
		ImageButton btnPassOk = (ImageButton) findViewById(R.id.btnPassOk);				// OK
		ImageButton btnKeyboard = (ImageButton) findViewById(R.id.btnKeyboard);			// Клавиатура
		passwordField = (EditText) findViewById(R.id.etPassword);						// Введенный пароль

		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The IME Done action submits the same way as the OK button; any other action
				// returns false and gets the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitPassword();
					handled = true;
				}
				return handled;
			}
		});

        passwordField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(android.text.Editable s) {
                // Submits automatically once the field holds 8 or more characters. If the maximum
                // length from AppGlobals.crypto is below 8, only OK or Done can submit.
                if(passwordField.getText().length() >= 8) { // Если длина вводимого пароля 8 или больше, автоматически подтверждаем его
                    submitPassword();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

		// Назначение кнопкам событий клика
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

		// Ограничиваем длину пароля
        passwordField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(AppGlobals.crypto.getMaxPasswordLength())});

		// Устанавливаем назначение пароля и подсказку в поле ввода
        if(getIntent() != null) {
            Bundle myIntentExtraBundle = getIntent().getExtras();
            if (myIntentExtraBundle != null) {
                // passwordVariant and passwordHintResId come from the launching intent; a hint id
                // of 0 or below, including a missing one, leaves the field without a hint.
                passwordVariant = myIntentExtraBundle.getInt("passwordVariant");
                int nPasswordHintId = myIntentExtraBundle.getInt("passwordHintResId");
                if (nPasswordHintId > 0) {
                    passwordField.setHint(nPasswordHintId);
                } else {
                    passwordField.setHint(""); // Подсказка не передана, оставляем поле без подсказки
                }
            }
        }

		// Скрываем программную клавиатуру
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Очищаем сохранённые значения паролей
        if ((passwordVariant == MainActivity.instance.passwordVariantNoteOpen) || (passwordVariant == MainActivity.instance.passwordVariantNoteSet) || (passwordVariant == MainActivity.instance.passwordVariantNoteChange)) {
            // Typed passwords left from earlier are cleared on each start. Note variants clear
            // only itemPassword, and the other variants clear both.
            AppGlobals.itemPassword = null;
        }
        else {
            AppGlobals.appPassword = null;
            AppGlobals.itemPassword = null;
        }

		// Анимация нажатия и отпускания кнопок клавиатуры
		final View.OnTouchListener viewTouchListener = new View.OnTouchListener() {
            // Shared by all 13 keypad buttons. Returning true for DOWN and UP consumes the touch,
            // so the buttons' own click handling does not run. The UP branch therefore calls
            // performClick itself, which reaches onClick; other actions such as MOVE return false.
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                boolean result = false;
                int btnId = v.getId();
                // On press, the button image is replaced with its press transition, which runs for
                // 100 ms; an id without a case keeps resId 0 and is not animated.
                if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                    result = true;
                    int resId = 0;
                    switch(btnId) {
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
                        case R.id.btnPassNum0:
                            resId = R.drawable.transition_password_0_bg;
                            break;
                        case R.id.btnPassDel:
                            resId = R.drawable.transition_password_del_bg;
                            break;
                        case R.id.btnPassOk:
                            resId = R.drawable.transition_password_ok_bg;
                            break;
                        case R.id.btnKeyboard:
                            resId = R.drawable.transition_keyboard_off_on;
                            break;
                    }
                    if(resId != 0) {
                        // The resource must be a TransitionDrawable, because the cast fails for
                        // any other drawable type.
                        TransitionDrawable trDr = (TransitionDrawable) ContextCompat.getDrawable(v.getContext(), resId);
                        if(trDr != null) {
                            // findViewById with the view's own id returns the view itself, so ib
                            // is the touched button.
                            ImageButton ib = (ImageButton) v.findViewById(btnId);
                            ib.setImageDrawable(trDr);
                            trDr.startTransition(100);
                        }
                    }
                }
                else if(ev.getAction() == MotionEvent.ACTION_UP) {
                    result = true;
                    int resId = 0;
                    switch(btnId) {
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
                        case R.id.btnPassNum0:
                            resId = R.drawable.transition_password_0_gb;
                            break;
                        case R.id.btnPassDel:
                            resId = R.drawable.transition_password_del_gb;
                            break;
                        case R.id.btnPassOk:
                            resId = R.drawable.transition_password_ok_gb;
                            break;
                        case R.id.btnKeyboard:
                            resId = R.drawable.transition_keyboard_on_off;
                            AppGlobals.setKeyboardVisible(passwordField, true);
                            break;
                    }
                    if(resId != 0) {
                        TransitionDrawable trDr = (TransitionDrawable) ContextCompat.getDrawable(v.getContext(), resId);
                        if(trDr != null) {
                            ImageButton ib = (ImageButton) v.findViewById(btnId);
                            ib.setImageDrawable(trDr);
                            if(btnId == R.id.btnKeyboard) {
                                trDr.setCrossFadeEnabled(true);
                            }
                            else {
                                trDr.setCrossFadeEnabled(false);
                            }
                            trDr.startTransition(500);
                        }
                    }
                    // Called after the animation starts, so within this listener a digit is
                    // inserted or the password is submitted only on release and never on press.
                    v.performClick();
                }
                return result;
            }
        };

        btnPassNum1.setOnTouchListener(viewTouchListener);
        btnPassNum2.setOnTouchListener(viewTouchListener);
        btnPassNum3.setOnTouchListener(viewTouchListener);
        btnPassNum4.setOnTouchListener(viewTouchListener);
        btnPassNum5.setOnTouchListener(viewTouchListener);
        btnPassNum6.setOnTouchListener(viewTouchListener);
        btnPassNum7.setOnTouchListener(viewTouchListener);
        btnPassNum8.setOnTouchListener(viewTouchListener);
        btnPassNum9.setOnTouchListener(viewTouchListener);
        btnPassOk.setOnTouchListener(viewTouchListener);
        btnPassDel.setOnTouchListener(viewTouchListener);
        btnPassNum0.setOnTouchListener(viewTouchListener);
        btnKeyboard.setOnTouchListener(viewTouchListener);
    }


    /**
     * Сбрасывает флаг разблокировки при уничтожении активити
     */
	@Override
	protected void onDestroy() {
		unlocked = false;
		super.onDestroy();
	}

    /**
     * Сбрасывает флаг разблокировки при уходе активити на паузу
     */
	@Override
	protected void onPause() {
		unlocked = false;
		super.onPause();
	}

    /**
     * Сбрасывает флаг разблокировки, если проверка блокировки не сработала
     */
	@Override
	protected void onResume() {
		super.onResume();
        if(!AppGlobals.checkLock(this)) {
            unlocked = false;
        }
    }

}
