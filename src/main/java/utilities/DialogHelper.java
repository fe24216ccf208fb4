/*
 * Shows modal message dialogs and toasts, built either from string resource ids or from plain
 * strings. The showMsg and showMsgToast methods work through a static Context that an activity
 * registers with setContext and releases with unsetContext. The resource-id showMsg overloads
 * resolve their strings and pass them to one private showMsg, which builds the dialog and connects
 * both buttons to a ButtonActions listener that reports DialogInterface button constants.
 * showStoreMsg turns an exception into a title, a bold message, detail text and button labels,
 * then uses that same path. The showDialogMsg overloads take a Context argument instead and build
 * a simpler one- or two-button dialog with View.OnClickListener callbacks.
 */
package utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import api.SoapException;
import api.WSSException;

import application.CinemaNowApp;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.net.ssl.SSLException;

public class DialogHelper {

	/**
	 * Shared by every showMsg, showStoreMsg and showMsgToast call; while it is null those methods
	 * do nothing and show nothing.
	 */
	public static Context mContext = null;

	static public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Clears the field only if the caller is still the registered context, so an activity torn
	 * down after another one registered cannot wipe the newer registration.
	 */
	static public void unsetContext(Context context) {
		if (mContext == context) {
			mContext = null;
		}
	}

	/**
	 * Resolves each id, joins the texts with newlines and sets the duration from the total word
	 * count at 500 per word, with a floor of 1500; e.g. messages of 3 and 5 words give 8 words and
	 * a duration of 4000.
	 */
	static public void showMsgToast(int ...msgId) {
		if (mContext != null) {

			String[] strs = new String[msgId.length];

			for(int i=0; i < msgId.length; i++){
				strs[i] = mContext.getString(msgId[i]);
			}

			int count = 0;
			String msg = "";
			for(String text : strs)
			{
				if(text != null)
				{
					text.trim();
					// Words are counted by splitting on single spaces.
					count += text.split(" ").length;
					// A newline goes only between messages, never before the first one.
					if(!msg.equals(""))
						msg += "\n";
					msg += text;
				}
			}

			Toast.makeText(mContext, msg, Math.max(1500, count * 500)).show();
		}
	}

	/**
	 * Unboxes into an int array for the varargs overload; a null element in the Vector would throw
	 * during unboxing.
	 */
	static public void showMsgToast(Vector<Integer> msgIds) {

		int msgId[] = new int[msgIds.size()];
		
		for(int i=0; i < msgIds.size(); i++){
			msgId[i] = msgIds.get(i);
		}
		
		showMsgToast(msgId);
	}
	
	/**
	 * A resource id of 0 for the ok, cancel or bold text leaves that part out, but titleId is
	 * always resolved and must be a real id; plain text is centred horizontally and no key
	 * listener is set.
	 */
	static public void showMsg(int titleId, int okTextId, int cancelTextId,
			boolean okFirst, DialogInterface.OnClickListener buttonAction, int boldTextId,
			int ...plainTextId
			) {
		if (mContext != null) {
			String titleText = mContext.getString(titleId);
			String okText = (okTextId==0) ? null : mContext.getString(okTextId);
			String cancelText = (cancelTextId==0) ? null : mContext.getString(cancelTextId);
			String boldText = (boldTextId==0) ? null : mContext.getString(boldTextId);
			// The varargs array is null only when a caller passes an explicit null; a call with no
			// plain ids gives an empty array.
			String[] plainText = (plainTextId==null) ? null :  new String[plainTextId.length];
			if(plainText != null){
				for(int i=0; i<plainTextId.length; i++){
					plainText[i] = mContext.getString(plainTextId[i]);
				}
			}

			showMsg(titleText, okText, cancelText, okFirst, buttonAction, null, boldText, Gravity.CENTER_HORIZONTAL, plainText);
		}
	}

	/**
	 * Same resolution as the overload above, but it forwards a key listener; because the dialog is
	 * made non-cancelable, that listener is the only way to react to keys such as back.
	 */
	static public void showMsg(int titleId, int okTextId, int cancelTextId,
			boolean okFirst, DialogInterface.OnClickListener buttonAction, DialogInterface.OnKeyListener keyAction,
			int boldTextId, int ...plainTextId) {

		if (mContext != null) {			
			String titleText = mContext.getString(titleId);
			String okText = (okTextId==0) ? null : mContext.getString(okTextId);
			String cancelText = (cancelTextId==0) ? null : mContext.getString(cancelTextId);
			String boldText = (boldTextId==0) ? null : mContext.getString(boldTextId);
			String[] plainText = (plainTextId==null) ? null :  new String[plainTextId.length];
			if(plainText != null){
				for(int i=0; i<plainTextId.length; i++){
					plainText[i] = mContext.getString(plainTextId[i]);
				}
			}
			showMsg(titleText, okText, cancelText, okFirst, buttonAction, keyAction, 
					boldText, Gravity.CENTER_HORIZONTAL, plainText);
		}
	}

	/**
	 * Public plain-string entry point without a key listener.
	 */
	static public void showMsg(String titleText, String okText, String cancelText,
			boolean okFirst, DialogInterface.OnClickListener buttonAction,
			String boldText, int plainTextGravity, String... plainText) {
		showMsg(titleText, okText, cancelText,
				okFirst, buttonAction, null, 
				boldText, plainTextGravity, plainText); 
	}

	/**
	 * Builds and shows the dialog. Null ok or cancel text hides that button, and null bold text
	 * leaves the bold view as the layout defines it.
	 */
	static private void showMsg(String titleText, String okText, String cancelText,
			boolean okFirst, DialogInterface.OnClickListener buttonAction, DialogInterface.OnKeyListener keyAction,
			String boldText, int plainTextGravity, String... plainText) {
		if (mContext != null) {
			// mContext must be an Activity here, or the cast throws ClassCastException.
			WindowManager windowManager = ((Activity) mContext).getWindowManager();
			windowManager.getDefaultDisplay();
			Dialog dlg = new Dialog((Activity) mContext, R.style.message_dialog);

			// The layout is picked by okFirst; both layouts must define the bold, plain text,
			// button and divider ids looked up below.
			if (okFirst) {
				dlg.setContentView(R.layout.message_box_ok_first);
			} else {
				dlg.setContentView(R.layout.message_box_cancel_first);
			}

			dlg.setTitle(titleText);

			if (boldText != null) {
				TextView boldTextView = (TextView) dlg.findViewById(R.id.message_box_bold);

				// A GlobalUtils flag chooses between two typefaces for the bold text.
				if(GlobalUtils.isSainsburys())				
					boldTextView.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "FONT_TAHOMA_BOLD"));
				else
					boldTextView.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_REGULAR"));

				boldTextView.setText(boldText);
				boldTextView.setVisibility(View.VISIBLE);
			}

			if (plainText != null) {

				// Every non-null string is written into the same plain_text view, so when several
				// are given only the last non-null one remains; web URLs in it become clickable
				// through Linkify and LinkMovementMethod.
				for(String text : plainText){
					if(text != null)
					{
						SpannableString markupString = new SpannableString(text); 
						Linkify.addLinks(markupString, Linkify.WEB_URLS);

						TextView plainTextView = (TextView) dlg.findViewById(R.id.plain_text);
						plainTextView.setGravity(plainTextGravity);

						if(GlobalUtils.isSainsburys())
							plainTextView.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "FONT_TAHOMA_REGULAR"));
						else
							plainTextView.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_LIGHT"));

						plainTextView.setText(markupString);
						plainTextView.setMovementMethod(LinkMovementMethod.getInstance()); 
					}
				}
			}

			// One listener serves both buttons; it tells them apart by view id.
			ButtonActions clickAction = new ButtonActions(dlg, buttonAction, okFirst);
			Button topButton = null;

			Button buttonPositive = (Button) dlg.findViewById(R.id.button_positive);
			Button buttonNegative = (Button) dlg.findViewById(R.id.button_negative);
			View linearLansLine	= dlg.findViewById(R.id.line_ok_cancel);

			// In ok-first mode each button is shown or hidden on its own, and topButton becomes
			// the positive button if it has text, otherwise the negative one.
			if (okFirst) {
				if (okText != null) {
					buttonPositive.setText(okText);
					buttonPositive.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_BOLD"));
					buttonPositive.setOnClickListener(clickAction);
					buttonPositive.setVisibility(View.VISIBLE);
					topButton = buttonPositive;
				} else {
					buttonPositive.setVisibility(View.GONE);
				}
				if (cancelText != null) {
					buttonNegative.setText(cancelText);
					buttonNegative.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_BOLD"));
					buttonNegative.setOnClickListener(clickAction);
					buttonNegative.setVisibility(View.VISIBLE);
					if (topButton == null)
						topButton = buttonNegative;
				} else {
					buttonNegative.setVisibility(View.GONE);
				}
			} else {
				// In cancel-first mode the labels are swapped: the positive view shows the cancel
				// text and the negative view shows the ok text. The buttons are set up only when
				// both texts are given; otherwise their visibility stays as the layout defines it.
				if ((okText != null) && (cancelText != null)) {
					buttonPositive.setText(cancelText);
					buttonPositive.setOnClickListener(clickAction);
					buttonPositive.setVisibility(View.VISIBLE);
					buttonNegative.setText(okText);
					buttonNegative.setOnClickListener(clickAction);
					buttonNegative.setVisibility(View.VISIBLE);
					topButton = buttonPositive;
				}
			}
			// The first visible button takes focus in touch mode as well, so key navigation starts
			// on it.
			if (topButton != null) {
				topButton.setFocusable(true);
				topButton.setFocusableInTouchMode(true);
			}

			// The divider shows only when both buttons are visible; with a single button it would
			// stand alone.
			if(buttonPositive.getVisibility() == View.VISIBLE
					&& buttonNegative.getVisibility() == View.VISIBLE)
				linearLansLine.setVisibility(View.VISIBLE);
			else 
				linearLansLine.setVisibility(View.GONE);
			
			dlg.setOnKeyListener(keyAction);
			// Back presses and outside touches do not close the dialog, so it closes only through
			// a button, or whatever the key listener does.
			dlg.setCancelable(false);
			dlg.show();
		}
	}

	/**
	 * Uses the default store error title.
	 */
	static public void showStoreMsg(Exception error, DialogInterface.OnClickListener action) {
		DialogHelper.showStoreMsg(error, action, R.string.store_error_title);
	}
	
	/**
	 * Maps the exception to dialog text. E.g. a SocketTimeoutException gives the network error
	 * bold text, the check-connection detail and Retry/Cancel; an expired-session SOAP fault gives
	 * the session-expired detail with only OK, because a negative id of 0 hides the cancel button.
	 * An unrecognised exception shows the unknown-error bold text with the exception's own
	 * message.
	 */
	static public void showStoreMsg(Exception error, DialogInterface.OnClickListener action, int titleId) {
		int message;
		int detail = 0;
		int positive = R.string.label_retry;
		int negative = R.string.label_cancel;
		boolean OKFirst = true;
		
		String errorText="";

		// A null error keeps an empty detail and falls through to the unknown-error branch.
		if (error != null)
			errorText = error.getMessage();
		if (mContext != null) {
			// Order matters: the socket, host and SSL exceptions are all IOException subclasses,
			// so they must be tested before the general IOException branch.
			if ((error instanceof UnknownHostException)
					|| (error instanceof SocketException)
					|| (error instanceof SocketTimeoutException)) {
				message = R.string.network_error_bold;
				detail = R.string.check_connection_detail;
				errorText = mContext.getString(detail);
			} else if (error instanceof RemoteException) {
				message = R.string.service_error_bold;
				detail = R.string.check_connection_detail;
				errorText = mContext.getString(detail);
			} else if (error instanceof SoapException) {
				message = R.string.service_error_bold;
				String faultCode = ((SoapException) error).getFaultCode();
				// Expired-message and invalid-security faults become a session-expired dialog with
				// just an OK button; other SOAP faults keep Retry/Cancel.
				if ((faultCode == WSSException.MESSAGE_EXPIRED) ||
						(faultCode == WSSException.INVALID_SECURITY)) {
					detail = R.string.session_expired_detail;
					positive = R.string.label_ok;
					negative = 0;
				} else {
					detail = R.string.service_error_detail;
				}
				errorText = mContext.getString(detail);
			} else if (error instanceof SSLException) {
				message = R.string.service_error_bold;
				detail = R.string.session_expired_detail;
				positive = R.string.label_ok;
				negative = 0;
				errorText = mContext.getString(detail);
			} else if (error instanceof IOException) {
				message = R.string.service_error_bold;
				detail = R.string.service_error_detail;
				errorText = mContext.getString(detail);
			} else {
				message = R.string.unknown_error_text;
			}
			String positiveText = (positive==0) ? null : mContext.getString(positive);
			String negativeText = (negative==0) ? null : mContext.getString(negative);

			// Any exception while building the dialog, such as a non-Activity context, is printed
			// and swallowed.
			try {
				DialogHelper.showMsg(mContext.getString(titleId), positiveText, negativeText,
						OKFirst, action, mContext.getString(message), Gravity.CENTER_HORIZONTAL, errorText);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as showDialogMsg but uses the warning dialog style, and takes its text as resource ids
	 * resolved against the given context.
	 */
	static public void showDialogWarn(Context context, int title, int message, View.OnClickListener okButtonListener, boolean showCancelButton, int okButtonText) {
		showDialogMsg(context, 
				context.getString(title), 
				context.getString(message), 
				okButtonListener, 
				showCancelButton, 
				context.getString(okButtonText), 
				R.style.message_dialog_warn);
	}
	
	/**
	 * Retry label with a cancel button; the cancel button only dismisses.
	 */
	static public void showNoInternetMessage(Context context, View.OnClickListener okButtonListener, String title) {
		showDialogMsg(context, 
				title, 
				context.getString(R.string.check_connection_detail), 
				okButtonListener, 
				true,
				context.getString(R.string.label_retry));
	}
	
	/**
	 * The overloads below fill in defaults one at a time: no OK listener, no cancel button, an OK
	 * label, the standard dialog style and no cancel listener.
	 */
	static public void showDialogMsg(Context context,
			String title, String message) {
		showDialogMsg(context, title, message, null);
	}

	static public void showDialogMsg(Context context,
			String title, String message, View.OnClickListener okButtonListenner) {
		showDialogMsg(context, title, message, okButtonListenner, false);
	}
	
	static public void showDialogMsg(Context context,
			String title, String message, View.OnClickListener okButtonListener, boolean showCancelButton) {
		showDialogMsg(context, title, message, okButtonListener, showCancelButton, context.getString(R.string.label_ok));
	}
	
	static public void showDialogMsg(Context context,
			String title, String message, View.OnClickListener okButtonListener, boolean showCancelButton, String okButtonText) {
		showDialogMsg(context, title, message, okButtonListener, showCancelButton, okButtonText, R.style.message_dialog);
	}

	static public void showDialogMsg(Context context,
			String title, String message, View.OnClickListener okButtonListener, boolean showCancelButton, String okButtonText, int style) {
			showDialogMsg(context, title, message, okButtonListener, showCancelButton, null, okButtonText, style);
	}
	
	/**
	 * Builds a non-cancelable one-layout dialog whose title, message and OK label are styled
	 * through formatStringTypeFace; it does not use mContext.
	 */
	static public void showDialogMsg(final Context context,
			final String title, String message, final View.OnClickListener okButtonListener, boolean showCancelButton, final View.OnClickListener cancelButtonListener, String okButtonText, int style) {

		final Dialog dialog = new Dialog(context, style);
		dialog.setTitle(GlobalUtils.formatStringTypeFace(title, "OPENSANS_REGULAR"));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_message_one_button);
		TextView textView = (TextView) dialog.findViewById(R.id.dialog_message_text);
		textView.setText(GlobalUtils.formatStringTypeFace(message, "OPENSANS_LIGHT"));
		final Button okButton = (Button) dialog.findViewById(R.id.dialog_message_ok);
		okButton.setText(GlobalUtils.formatStringTypeFace(okButtonText, "OPENSANS_BOLD"));
		// The OK handler runs the caller's listener first, passing the OK button, and then
		// dismisses the dialog.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(okButtonListener != null)
					okButtonListener.onClick(okButton);

				dialog.dismiss();
			}

		});
		
		
		
		Button cancelButton = (Button) dialog.findViewById(R.id.dialog_message_cancel);
		
		if(!showCancelButton){
			cancelButton.setVisibility(View.GONE);
		}else{
			
			// The cancel button keeps the label from the layout and only restyles it.
			cancelButton.setText(GlobalUtils.formatStringTypeFace(cancelButton.getText().toString(), "OPENSANS_BOLD"));
			
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The dialog is dismissed before the cancel listener runs, and the listener
					// receives the OK button as its view argument.
					if(cancelButtonListener != null){
						dialog.dismiss();
						cancelButtonListener.onClick(okButton);
					}else{
						dialog.dismiss();
					}

				}
			});
		}


		dialog.show();
		
	}

	/**
	 * Turns clicks on the custom buttons into DialogInterface callbacks. In cancel-first mode it
	 * reverses the label swap made in showMsg; e.g. a click on button_positive, which shows the
	 * cancel text there, is reported as BUTTON_NEGATIVE. An unknown id reports 0.
	 */
	static class ButtonActions implements View.OnClickListener {

		private Dialog mDialog = null;
		private DialogInterface.OnClickListener mListener = null;
		private boolean mOKButtonFirst = true;

		public ButtonActions(Dialog dlg, DialogInterface.OnClickListener listener, boolean okFirst) {
			mDialog = dlg;
			mListener = listener;
			mOKButtonFirst = okFirst;
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				int whichButton = 0;
				if (mOKButtonFirst) {
					if (v.getId() == R.id.button_positive) {
						whichButton = DialogInterface.BUTTON_POSITIVE;
					} else if (v.getId() == R.id.button_negative) {
						whichButton = DialogInterface.BUTTON_NEGATIVE;
					}
				} else {
					if (v.getId() == R.id.button_positive) {
						whichButton = DialogInterface.BUTTON_NEGATIVE;
					} else if (v.getId() == R.id.button_negative) {
						whichButton = DialogInterface.BUTTON_POSITIVE;
					}
				}
				mListener.onClick(mDialog, whichButton);
			}
			// Closes the dialog after any listener call, whether or not a listener exists;
			// cancel() works despite setCancelable(false), which only blocks user gestures.
			mDialog.cancel();
		}
	}
}
