/*
 * Settings dialog for setting, changing or removing the application password through three
 * length-limited fields. showDialog installs its own OK handler, so the dialog stays open on
 * validation errors and closes only through dismiss(). A successful change is persisted with
 * ReminderScheduler.save and rolled back in memory if that save fails. After any close,
 * onDialogClosed writes into the preferences whether a password now exists.
 */
package ru.mitabex.mytreenotes;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Диалоговая настройка установки, смены и отключения пароля
 */
public class PreferenceChangePassword extends DialogPreference {

    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    public PreferenceChangePassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Привязываем к виджету файл с макетом диалогового окна
        setDialogLayoutResource(R.layout.dialog_change_password);
    }

    /**
     * Находит поля ввода паролей и ограничивает их длину.
     * Поле текущего пароля скрывается, если пароль ещё не задан.
     */
    @Override
    protected void onBindDialogView(View view) {
        currentPasswordField = (EditText) view.findViewById(R.id.editTextCurrentPassword);
        // All three fields get the maximum length from AppGlobals.crypto.getMaxPasswordLength.
        currentPasswordField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(AppGlobals.crypto.getMaxPasswordLength())});
        newPasswordField = (EditText) view.findViewById(R.id.editTextNewPassword);
        newPasswordField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(AppGlobals.crypto.getMaxPasswordLength())});
        confirmPasswordField = (EditText) view.findViewById(R.id.editTextConfirmPassword);
        confirmPasswordField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(AppGlobals.crypto.getMaxPasswordLength())});
        if(MainApplication.getPassword() == null) {
            // The hidden field still exists, so the OK handler reads an empty string from it.
            currentPasswordField.setVisibility(View.GONE);
        }
        super.onBindDialogView(view);
    }

    /**
     * Синхронизирует флаги настроек с наличием пароля после закрытия диалога
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // pref_key_password is rewritten on every close from the actual password state, whichever
        // way the dialog was closed.
        boolean osh_password_on_off = MainApplication.getPassword() != null;
        getSharedPreferences().edit().putBoolean("pref_key_password", osh_password_on_off).apply();

        // Приводим флаг защиты базы в соответствие с наличием пароля
        if ((!positiveResult) && (osh_password_on_off != getSharedPreferences().getBoolean("pref_key_base_protect", false))) {
            getSharedPreferences().edit().putBoolean("pref_key_base_protect", osh_password_on_off).apply();
        }

        super.onDialogClosed(positiveResult);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setIcon(R.drawable.ic_menu_login);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Показывает клавиатуру и назначает свой обработчик кнопке OK, чтобы диалог не закрывался при ошибке
     */
    @Override
    protected void showDialog (Bundle state) {
        super.showDialog(state);
        Window w = super.getDialog().getWindow();
        if (w != null) {
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // The button can be fetched only after super.showDialog has shown the AlertDialog.
        // Replacing its listener removes the default close-on-click, so the handler decides when
        // to dismiss.
        Button btnSave = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        btnSave.setOnClickListener(saveClickListener);
    }


    /**
     * Обработчик кнопки OK диалога смены пароля
     */
    private  final View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Проверяем введённый текущий пароль
			String sOldOshPassword = currentPasswordField.getText().toString();
			// A stored password must match the current field exactly; a mismatch closes the dialog
			// instead of allowing a retry.
			if ((MainApplication.getPassword() != null) && !MainApplication.getPassword().equals(sOldOshPassword)) {
				Toast.makeText(getContext(), R.string.toast_text_wrong_password, Toast.LENGTH_LONG).show();
				getDialog().dismiss();
			} else {
				// Получаем значения паролей для сравнения перед сохранением
				String sNewOshPassword = newPasswordField.getText().toString();
				String sRepeatedNewOshPassword = confirmPasswordField.getText().toString();
				// Checks run in order: an empty new password when none is set, then a differing
				// confirmation, then a new password equal to the current one; each failure only
				// shows a toast and keeps the dialog open. For example, with stored "1234" and
				// both new fields empty, all checks pass and the password is disabled.
				if (MainApplication.getPassword() == null && sNewOshPassword.length() == 0) {
					Toast.makeText(getContext(), R.string.word_enter_password, Toast.LENGTH_LONG).show();
				} else if (!sNewOshPassword.equals(sRepeatedNewOshPassword)) {
					Toast.makeText(getContext(), R.string.toast_text_passwords_do_not_match, Toast.LENGTH_LONG).show();
				} else if (sNewOshPassword.equals(sOldOshPassword)) {
					Toast.makeText(getContext(), R.string.toast_text_current_and_new_password_are_the_same, Toast.LENGTH_LONG).show();
				} else {
					// Сохраняем текущие значения, чтобы откатить их при ошибке сохранения
					CharSequence tmpOshPassword = MainApplication.getPassword();
					// Snapshot of the password, the typed app password and the timestamp, restored
					// when the save below returns false.
					CharSequence tmpAppPassword = AppGlobals.appPassword;
					long tmpTime = AppGlobals.passwordTimestamp;
					int message;
					if(sNewOshPassword.length() > 0) {
						MainApplication.setPassword(sNewOshPassword);
						message = R.string.toast_text_new_password_set;
					}
					else {
						MainApplication.setPassword(null);
						AppGlobals.appPassword = null;
						AppGlobals.passwordTimestamp = 0;
						message = R.string.toast_text_password_disable;
					}

					// The notes root is saved after the password change. Only a successful save
					// closes the dialog; a failed save restores the snapshot and leaves the dialog
					// open.
					if(ReminderScheduler.getInstance().save(MainApplication.getNotesRoot())) {
						Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
						getDialog().dismiss();
					}
					else {
						MainApplication.setPassword(tmpOshPassword); // Откатываем настройки пароля
						AppGlobals.appPassword = tmpAppPassword;
						AppGlobals.passwordTimestamp = tmpTime;
						Toast.makeText(getContext(), R.string.text_save_error, Toast.LENGTH_LONG).show();
					}

				}
			}
        }
	};
}
