/*
 * Shows word, character and row counts for a text passed in through setData. The text is kept
 * across re-creation through the saved instance state.
 */
package ru.mitabex.mytreenotes.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.mitabex.mytreenotes.R;

public class StatisticsDialogFragment extends DialogFragment
{
	private String text;
	public StatisticsDialogFragment ()
	{
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog dialog;
		String message = "";
		// Restores the text only when setData was not called on this instance. If text is still
		// null, split throws, the exception is caught and an empty message is shown.
		if (text == null && savedInstanceState != null)
			text = savedInstanceState.getString("text");
		try
		{
			String s2;
			int j;
			int k;
			int words = 0;
			int symbols = 0, symbols2 = 0;
			// Words are tokens split on spaces only, so tabs do not separate them. For "ab cd\nef"
			// the result is 3 words, 6 characters without spaces, 7 with spaces, 2 rows and 8 in
			// total, since the total also counts newlines. split drops trailing empty strings, so
			// trailing newlines add no rows.
			String[] paragraph = text.split("\n");
			int rows = paragraph.length;
			for (k = 0; k < paragraph.length; k++)
			{
				String[] words_array = paragraph[k].split(" ");
				for (j = 0; j < words_array.length; j++)
				{
					if (words_array[j].trim().length() > 0)
						words++;
				}
				symbols += paragraph[k].length();
				s2 = paragraph[k].replace(" ", "");
				symbols2 += s2.length();
			}
			message = getActivity().getResources().getText(R.string.statistic_words).toString()
					+ " " + words + "\n" + getActivity().getResources()
							.getText(R.string.statistic_chars_without_spaces).toString()
					+ " " + symbols2 + "\n" + getActivity().getResources()
					.getText(R.string.statistic_chars_with_spaces).toString()
					+ " " + symbols + "\n" + getActivity().getResources()
					.getText(R.string.statistic_rows).toString() + " " + rows + "\n" + getActivity()
					.getResources().getText(R.string.statistic_total_characters).toString() + " " + text.length();
		}
		catch (Exception e)
		{
		
		}
		
		dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.text_statistic)
				.setMessage(message)
				.setPositiveButton(R.string.word_close, null)
				.create();
		return dialog;
	}
	public void setData(String text) {
		this.text = text;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("text", text);
	}
}
