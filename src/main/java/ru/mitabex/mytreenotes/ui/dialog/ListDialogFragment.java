/*
 * Shows a choice dialog and reports the pick to the hosting activity, which must implement
 * ListItemListener. The factories store every setting in the arguments bundle. onCreateDialog
 * reads them back, keeps the request code in a field and builds either a tap-to-pick list or a
 * single-choice list with optional buttons. The list is then restyled to match the light or dark
 * theme.
 */
package ru.mitabex.mytreenotes.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;

public class ListDialogFragment extends DialogFragment
{
	/**
	 * Copied from the arguments in onCreateDialog and read by every click listener, so it carries
	 * the caller's code into onItemChosen.
	 */
	private int requestCode;
	
	/**
	 * Builds a single-choice dialog; a resource id of 0 for the icon, title or any button leaves
	 * that part out, and selected is the index checked at start.
	 */
	public static ListDialogFragment create(int requestCode, int icon, int title, CharSequence[] items,
			int selected, int positiveButton, int negativeButton, int neutralButton) {
		ListDialogFragment frag = new ListDialogFragment();
		Bundle dialog = new Bundle();
		dialog.putInt("requestCode", requestCode);
		dialog.putInt("icon", icon);
		dialog.putInt("title", title);
		dialog.putCharSequenceArray("items", items);
		dialog.putInt("selected", selected);
		dialog.putInt("positiveButton", positiveButton);
		dialog.putInt("negativeButton", negativeButton);
		dialog.putInt("neutralButton", neutralButton);
		frag.setArguments(dialog);
		return frag;
	}
	/**
	 * Builds a bare list with no icon, title or buttons; the list flag makes one tap report the
	 * item and close the dialog.
	 */
	public static ListDialogFragment createList(int requestCode, CharSequence[] items) {
		ListDialogFragment frag = new ListDialogFragment();
		Bundle dialog = new Bundle();
		dialog.putInt("requestCode", requestCode);
		dialog.putCharSequenceArray("items", items);
		dialog.putBoolean("list", true);
		frag.setArguments(dialog);
		return frag;
	}
	@Override
	@SuppressLint("RestrictedApi")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		requestCode = getArguments().getInt("requestCode", 0);
		int icon = getArguments().getInt("icon", 0);
		int title = getArguments().getInt("title", 0);
		CharSequence[] items = getArguments().getCharSequenceArray("items");
		int selected = getArguments().getInt("selected", 0);
		int positiveButton = getArguments().getInt("positiveButton", 0);
		int negativeButton = getArguments().getInt("negativeButton", 0);
		int neutralButton = getArguments().getInt("neutralButton", 0);
		boolean list = getArguments().getBoolean("list", false);


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (icon != 0)
			builder.setIcon(icon);
		if (title != 0)
			builder.setTitle(title);
		// In list mode a tap reports button -1, which is the value of
		// DialogInterface.BUTTON_POSITIVE, together with the tapped index.
		if (list)
			builder.setItems(items, new DialogInterface.OnClickListener() {
				// Item clicked
				public void onClick(DialogInterface dialog, int which) {
					((ListItemListener)getActivity()).onItemChosen(requestCode, -1, which);
					dialog.dismiss();
				}
			});
		else
			builder.setSingleChoiceItems(items, selected, positiveButton != 0 ? null :
															new DialogInterface.OnClickListener() {
																		// Item clicked
																public void onClick(DialogInterface dialog, int which) {
																	((ListItemListener)getActivity()).onItemChosen(requestCode, -1, which);
																	dialog.dismiss();
																}
															});
		
		// When a positive button exists, the single-choice list gets no item listener, so taps
		// only move the check and the choice is sent through itemClickListener when a button is
		// pressed.
		if (positiveButton != 0)
			builder.setPositiveButton(positiveButton, itemClickListener);
		if (negativeButton != 0)
			builder.setNegativeButton(negativeButton, itemClickListener);
		if (neutralButton != 0)
			builder.setNeutralButton(neutralButton, itemClickListener);
		AlertDialog dialog = builder.create();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (dialog.getWindow() != null) {
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		}

		ListView listView = dialog.getListView();


		int background;
		if (!MainApplication.getDataStore().isLightTheme()) {


			listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.gray_color_Light));

			background = R.color.popupmenu_background_dark;
		} else {
			listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.reminderView_DateEvent_background_Light));
			background = R.color.popupmenu_background_light;
		}
		listView.setBackgroundResource(background);
		// Set after setDivider, because setDivider replaces the height with the drawable's
		// intrinsic height, which a plain color drawable does not have.
		listView.setDividerHeight(AppUtils.dpToPx(1));

		return dialog;
	}
	
	/**
	 * which is the DialogInterface constant of the pressed button; the position is the list's
	 * checked index, or -1 if nothing is checked.
	 */
	private final DialogInterface.OnClickListener itemClickListener
		= new DialogInterface.OnClickListener() {
			// Button clicked
			public void onClick(DialogInterface dialog, int which) {
				ListView lv = ((AlertDialog)dialog).getListView();
				((ListItemListener)getActivity()).onItemChosen(requestCode, which, lv.getCheckedItemPosition());
			}
	};
	
	public interface ListItemListener
	{
		public void onItemChosen(int requestCode, int button, int position);
	}
}
