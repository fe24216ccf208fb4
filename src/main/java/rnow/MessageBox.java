/*
 * Every text and button id is stored in the fragment's arguments Bundle, which the fragment
 * manager keeps across recreation, and onCreateDialog rebuilds the dialog from those values
 * through MessageBoxBuilder. Setters therefore write nothing but Bundle entries, and later setters
 * overwrite earlier ones under the same key. Clicks on the two buttons are routed to
 * onPositiveClicked and onNegativeClicked, which do nothing unless a subclass overrides them.
 */
package rnow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import utilities.MessageBoxBuilder;

/**
 * A message box kept by the fragment manager. The texts live in the arguments, under the keys of
 * MessageBoxBuilder's saved state, so a recreated box shows the same message. Subclasses say what
 * the two buttons do.
 */
public class MessageBox extends DialogFragment {

	/**
	 * Creating the Bundle here lets every setter write into getArguments without checking for
	 * null.
	 */
	public MessageBox() {
		setArguments(new Bundle());
	}

	protected void onPositiveClicked() {
	}

	protected void onNegativeClicked() {
	}

	/**
	 * Texts picked by the kind of error, as MessageBoxBuilder picks them.
	 */
	public void setError(Exception error) {
		// A builder without a listener is used only to work out the texts and write them into the
		// arguments through saveState. The title passed is whatever setTitleId stored earlier, so
		// setTitleId must come first; otherwise 0 is passed.
		MessageBoxBuilder builder = new MessageBoxBuilder(null);
		builder.setErrorMsgValues(error, getArguments().getInt("TITLE_ID"));
		builder.saveState(getArguments());
	}

	public void setTitleId(int titleId) {
		getArguments().putInt("TITLE_ID", titleId);
	}

	public void setMsgId(int titleId, int okId, int cancelId, boolean okFirst) {
		getArguments().putInt("TITLE_ID", titleId);
		getArguments().putInt("OK_ID", okId);
		getArguments().putInt("CANCEL_ID", cancelId);
		getArguments().putBoolean("OK_FIRST", okFirst);
	}

	public void setOkId(int okId) {
		getArguments().putInt("OK_ID", okId);
	}

	public void setBoldId(int boldId) {
		getArguments().putInt("BOLD_ID", boldId);
	}

	public void setPlainIds(int... plainIds) {
		getArguments().putIntArray("PLAIN_IDS", plainIds);
	}

	public void setPlainTexts(String... plainTexts) {
		getArguments().putStringArray("PLAIN_TEXTS", plainTexts);
	}

	public void show(FragmentManager manager) {
		show(manager, "MessageBox");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only the positive and negative buttons are forwarded; any other which value is ignored.
		MessageBoxBuilder builder = new MessageBoxBuilder(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					onPositiveClicked();
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					onNegativeClicked();
				}
			}
		});
		// restoreState must run before create, or the dialog would be built from the builder's
		// empty defaults.
		builder.restoreState(getArguments());
		Dialog dialog = builder.create(getActivity());
		builder.prepare(getActivity());
		return dialog;
	}
}
