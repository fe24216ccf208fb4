/*
 * Shows a dialog with a title, a message and two buttons, all read from the fragment arguments
 * under TITLE, MESSAGE, OK_BTN_TEXT, CANCEL_BTN_TEXT and CANCELABLE. onCreateDialog inflates the
 * layout and wires both buttons to one click handler, which reports the click to an optional
 * ButtonListener and then dismisses. The listener comes only from the constructor and is dropped
 * in onDetach; after that, clicks still dismiss but notify no one.
 */
package utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TwoButtonDialogFragment extends DialogFragment {
	TextView title, message;
	Button ok, cancel;
	private ButtonListener mListener;
	Dialog dialog = null;
	Bundle args = null;

	public interface ButtonListener {
		void onButtonClick(int value);
	}

	public TwoButtonDialogFragment() {
	}

	public TwoButtonDialogFragment(ButtonListener listener) {
		mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		args = getArguments();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		try {
			args = getArguments();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final View v = getActivity().getLayoutInflater().inflate(
					R.layout.two_button_dialog, null);

			title = (TextView) v.findViewById(R.id.title);
			message = (TextView) v.findViewById(R.id.message);
			ok = (Button) v.findViewById(R.id.button_ok);
			cancel = (Button) v.findViewById(R.id.button_cancel);
			ok.setOnClickListener(clickListener);
			cancel.setOnClickListener(clickListener);

			title.setText(args.getString("TITLE"));
			message.setText(args.getString("MESSAGE"));
			// The getString overload that takes a default is used only on newer platforms, so on
			// older ones a missing label leaves the button text null.
			if (GlobalUtils.isOlderThanHoneyComb()) {
				ok.setText(args.getString("OK_BTN_TEXT"));
				cancel.setText(args.getString("CANCEL_BTN_TEXT"));
			} else {
				ok.setText(args.getString("OK_BTN_TEXT", "ok"));
				cancel.setText(args.getString("CANCEL_BTN_TEXT", "cancel"));
			}
			builder.setView(v);
			builder.setCancelable(args.getBoolean("CANCELABLE", true));
			dialog = builder.create();
			return dialog;
		} catch (Exception error) {
			error.printStackTrace();
			return null;
		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_ok:
				if (mListener != null) {
					mListener.onButtonClick(0);
				}
				dialog.dismiss();
				break;
			case R.id.button_cancel:
				if (mListener != null) {
					mListener.onButtonClick(DialogInterface.BUTTON_POSITIVE);
				}
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
