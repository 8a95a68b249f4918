/*
 * Android screen that lists text files from storage and lets the user check some of them, then
 * import or delete them from a custom toolbar. The activity owns one list that the adapter
 * displays. Toolbar taps open confirmation dialogs, and on confirm the checked items are collected
 * and handed to the presenter. The View2 methods update that same list in place and report results
 * back to the user. In onCreate the theme must be set before the layout, and the list and adapter
 * must exist before items are loaded or restored. The list is saved into the bundle so that a
 * recreated activity restores it instead of reloading.
 */
package ru.mitabex.mytreenotes.importtxt;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.TxtFileItem;
import ru.mitabex.mytreenotes.view.ActionToolbar;
import ru.mitabex.mytreenotes.util.StorageUtils;

public class ImportTxtActivity extends AppCompatActivity implements ImportTxtContract.View2 {

	/**
	 * The adapter is built on this same instance in onCreate, so it is only changed in place
	 * (clear, addAll, remove) and never reassigned; otherwise the ListView would stop reflecting
	 * it.
	 */
	private List<TxtFileItem> txtFiles;
	private ImportTxtAdapter adapter;

	private ImportTxtContract.Presenter presenter;

	/**
	 * These ids must match the buttons added in onCreate: 1000 closes, 1040 checks all, 1050
	 * clears all, 1020 imports and 1030 deletes. Any other id returns false, leaving the item
	 * unhandled.
	 */
	private final ActionToolbar.ItemClickListener menuListener = new ActionToolbar.ItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			boolean lResult = false;
			switch (item.getItemId()) {
				case 1000:
					finish();
					lResult = true;
					break;
				case 1020:
					// With nothing checked the tap is still reported as handled, but no dialog
					// opens.
					if (hasChecked()) {
						showImportDialog();
					}
					lResult = true;
					break;
				case 1030:
					if (hasChecked()) {
						showDeleteDialog();
					}
					lResult = true;
					break;
				case 1040:
					for (TxtFileItem item2 : txtFiles) {
						item2.setChecked(true);
					}
					// Only the item flags change here, so the adapter must be notified or the
					// visible checkboxes keep their old state.
					adapter.notifyDataSetChanged();
					lResult = true;
					break;
				case 1050:
					for (TxtFileItem item2 : txtFiles) {
						item2.setChecked(false);
					}
					adapter.notifyDataSetChanged();
					lResult = true;
					break;
			}

			return lResult;
		}
	};

	/**
	 * Checked items are gathered in list order and passed along with the three dialog options. If
	 * nothing is checked at confirm time, the presenter is not called.
	 */
	private void importChecked(boolean pDeleteFiles, boolean pCreateDir, boolean pRemoveDotTxt) {
		List<TxtFileItem> listImportItems = new ArrayList<TxtFileItem>();
		for (TxtFileItem item : txtFiles) {
			if (item.isChecked()) {
				listImportItems.add(item);
			}
		}
		if (listImportItems.size() > 0) {
			presenter.importItems(listImportItems, pDeleteFiles, pCreateDir, pRemoveDotTxt);
		}
	}

	private void showStatisticDialog(int count) {
		// The resource format receives the count as its only argument, so importing 3 files shows
		// the summary with 3. The single button finishes the activity, and the dialog cannot be
		// cancelled.
		String lMsg = String.format(getResources().getString(R.string.text_statistic_summary_import), count);
		new AlertDialog.Builder(this)
				.setTitle(R.string.text_statistic)
				.setIcon(R.drawable.ic_warning)
				.setMessage(lMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.word_yes, (dialog, id) -> finish())
				.show();
	}

	/**
	 * Mirrors importChecked, sending only the checked items to the presenter and skipping the call
	 * when there are none.
	 */
	private void deleteChecked() {
		List<TxtFileItem> listDeleteItems = new ArrayList<TxtFileItem>();
		for (TxtFileItem item : txtFiles) {
			if (item.isChecked()) {
				listDeleteItems.add(item);
			}
		}
		if (listDeleteItems.size() > 0) {
			presenter.deleteItems(listDeleteItems);
		}
	}

	/**
	 * Stops at the first checked item; an empty list yields false.
	 */
	private boolean hasChecked() {
		boolean lResult = false;
		for (TxtFileItem item : txtFiles) {
			if (item.isChecked()) {
				lResult = true;
				break;
			}
		}
		return lResult;
	}

	private void showImportDialog() {

		View view = View.inflate(this, R.layout.dialog_import_txt, null);
		final CheckBox cb_delete_files = (CheckBox) view.findViewById(R.id.cbDeleteFiles);
		final CheckBox cb_create_dir = (CheckBox) view.findViewById(R.id.cbCreateDirs);
		final CheckBox cb_remove_dotTxt = (CheckBox) view.findViewById(R.id.cbRemoveDotTxt);

		// The create-dirs option only makes sense if a checked file lies in a subfolder
		boolean lHasDirSubnote = false;
		for (TxtFileItem item : txtFiles) {
			if (item.isChecked() && item.getDirName() != null && !item.getDirName().isEmpty()) {
				lHasDirSubnote = true;
				break;
			}
		}
		// Unchecking as well as hiding guarantees pCreateDir is false. For example, if every
		// checked file has a null or empty dir name, the option is invisible and import receives
		// false for it.
		if (!lHasDirSubnote) {
			cb_create_dir.setVisibility(View.GONE);
			cb_create_dir.setChecked(false);
		}

		// The checkbox states are read when Yes is pressed, not when the dialog is built.
		new AlertDialog.Builder(this)
				.setTitle(R.string.word_import)
				.setIcon(R.drawable.ic_warning)
				.setView(view)
				.setMessage(R.string.text_import_data_from_txt_files)
				.setCancelable(false)
				.setPositiveButton(R.string.word_yes, (dialog, id) -> importChecked(cb_delete_files.isChecked(), cb_create_dir.isChecked(), cb_remove_dotTxt.isChecked()))
				.setNegativeButton(R.string.word_no, (dialog, id) -> dialog.cancel())
				.show();
	}

	private void showDeleteDialog() {

		new AlertDialog.Builder(this)
				.setTitle(R.string.word_delete)
				.setIcon(R.drawable.ic_warning)
				.setMessage(R.string.text_delete_selected_txt_files)
				.setCancelable(false)
				.setPositiveButton(R.string.word_yes, (dialog, id) -> deleteChecked())
				.setNegativeButton(R.string.word_no, (dialog, id) -> dialog.cancel())
				.show();
	}

	@Override
	public void showMessage(int resId) {
		Toast.makeText(getBaseContext(), resId, Toast.LENGTH_LONG).show();
	}

	@Override
	public void setItems(List<TxtFileItem> txtFiles) {
		// Copies into the existing list rather than assigning it, keeping the adapter bound.
		// onCreate also uses this path to restore items from the bundle.
		this.txtFiles.clear();
		this.txtFiles.addAll(txtFiles);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void removeItems(List<TxtFileItem> txtFiles) {
		// Each entry is removed via TxtFileItem equality, and only its first match is dropped.
		for (TxtFileItem item : txtFiles) {
			this.txtFiles.remove(item);
		}
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void showImportResult(List<TxtFileItem> listImportedItems) {
		showStatisticDialog(listImportedItems.size());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored value of "1" selects the dark theme; any other value, including the default
		// "0", selects light. setTheme has to run before setContentView to take effect.
		String lThemeName = prefs.getString("pref_key_theme", "0");
		if (lThemeName.equals("1")) {
			setTheme(R.style.MyThemeDark);
		} else {
			setTheme(R.style.MyThemeLight);
		}
		setContentView(R.layout.activity_import_txt);

		presenter = new ImportTxtPresenter(this, new TxtFileLoader());

		ActionToolbar mActionToolbar = new ActionToolbar(this);
		boolean lLargeIcons = prefs.getBoolean("pref_key_toolbar_big_icon", false);
		mActionToolbar.setLargeIcon(lLargeIcons);
		mActionToolbar.setButtonGlowId(1020);
		mActionToolbar.setOnMenuItemClickListener(menuListener);
		mActionToolbar.addLeftButton(1000, R.drawable.icon_arrow_left, R.string.word_close, 0);
		mActionToolbar.addButton(1040, R.drawable.icon_check_all, R.string.text_check_all);
		mActionToolbar.addButton(1050, R.drawable.icon_checkbox_blank_outline, R.string.text_clear_check_all);
		mActionToolbar.addButton(1020, R.drawable.icon_import_database, R.string.word_import);
		mActionToolbar.addButton(1030, R.drawable.icon_delete, R.string.word_delete);

		Toolbar toolbar = new Toolbar(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 48 dp to pixels using densityDpi / 160 as the scale; at 480 dpi this gives 48 *
		// 3 = 144 px.
		int heightActionBar = Math.round(48 * (dm.densityDpi / 160f));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightActionBar);
		toolbar.setLayoutParams(layoutParams);

		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayoutMain);
		boolean lToolbarOnTop = prefs.getBoolean("pref_key_toolbar_position", false);
		// When the preference is true the toolbar is appended after the layout's existing
		// children; otherwise it is inserted as the first child.
		if (lToolbarOnTop) {
			ll.addView(toolbar);
		} else {
			ll.addView(toolbar, 0);
		}
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setCustomView(mActionToolbar);
			mActionToolbar.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
			// Clearing padding and content insets on the hosting Toolbar lets the custom
			// ActionToolbar span the full width.
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setPadding(0, 0, 0, 0);
			parent.setContentInsetsAbsolute(0, 0);
		}

		// Must be created before the restore or load below, because setItems writes into this
		// list.
		txtFiles = new ArrayList<>();
		adapter = new ImportTxtAdapter(this, txtFiles);
		ListView lv = (ListView) findViewById(R.id.listViewImportTxt);
		lv.setAdapter(adapter);
		if (lThemeName.equals("1")) {
			lv.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor_Dark));
		} else {
			lv.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor));
		}
		lv.setDividerHeight(1);

		// On recreation the items come from the saved bundle instead of asking the presenter to
		// load files again.
		if (savedInstanceState != null) {
			setItems((ArrayList<TxtFileItem>)savedInstanceState.getSerializable("listTxtFiles") );
		} else {
			presenter.loadFiles();
		}

		TextView txt_import_Path = (TextView) findViewById(R.id.importTxt_Path);
		txt_import_Path.setText(StorageUtils.getStoragePath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The cast holds because txtFiles is always the ArrayList created in onCreate. The key
		// must match the one read back there.
		outState.putSerializable("listTxtFiles", (ArrayList<TxtFileItem>) this.txtFiles);
		super.onSaveInstanceState(outState);
	}
}
