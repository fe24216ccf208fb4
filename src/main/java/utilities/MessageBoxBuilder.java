/*
 * Builds and fills a two-button message dialog whose title, bold headline, plain body lines and
 * button labels come either from resource ids or from strings, and a nonzero id always wins over
 * the matching string. Callers first store values with setMsgValues or setErrorMsgValues. They
 * then call create to inflate the ok-first or cancel-first layout, prepare to fill it, and show;
 * prepare and show use the dialog made by create, so that order is required. saveState and
 * restoreState carry the stored values through a Bundle by the same id-over-text rule, and
 * ButtonActions forwards clicks to the supplied listener before dismissing.
 */
package utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import api.ResponseException;
import api.SoapException;
import api.WSSException;

import application.CinemaNowApp;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.HttpHostConnectException;

public class MessageBoxBuilder implements DialogBuilder {
	private Dialog dlg;
	/**
	 * Chooses the layout in create; true puts the OK button first.
	 */
	private boolean okFirst;
	private DialogInterface.OnClickListener dlgClickListener;
	private DialogInterface.OnCancelListener dlgCancelListener;
	/**
	 * String fallbacks, used by prepare only when the matching id field is zero.
	 */
	private String okText, cancelText, titleText, boldText, plainTexts[];
	/**
	 * Resource ids, where zero means not set, so prepare falls back to the string fields or hides
	 * the button.
	 */
	private int okId, cancelId, titleId, boldId, plainIds[];
	/**
	 * Applied at the end of prepare; it stays true unless the third constructor passes false.
	 */
	private boolean cancelable = true;

	public MessageBoxBuilder(DialogInterface.OnClickListener listener) {
		this.dlgClickListener = listener;
	}

	public MessageBoxBuilder(DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancellistener) {
		dlgClickListener = listener;
		dlgCancelListener = cancellistener;
	}

	public MessageBoxBuilder(DialogInterface.OnClickListener listener,
			boolean cancelable) {
		this.dlgClickListener = listener;
		this.cancelable = cancelable;
	}

	/**
	 * Stores ids only; any id passed as 0 makes prepare use the string form instead, or hide that
	 * button.
	 */
	public void setMsgValues(int titleTextId, int okBtnTextId,
			int cancelBtnTextId, boolean okFirst, int boldTextId,
			int... plainTextId) {
		this.titleId = titleTextId;
		this.boldId = boldTextId;
		this.plainIds = plainTextId;
		this.okId = okBtnTextId;
		this.cancelId = cancelBtnTextId;
		this.okFirst = okFirst;
	}

	/**
	 * Stores strings only; a null button text whose id is also zero hides that button in prepare.
	 */
	public void setMsgValues(String titleText, String okText,
			String cancelText, boolean okFirst, String boldText,
			String... plainText) {
		this.titleText = titleText;
		this.boldText = boldText;
		this.okFirst = okFirst;
		this.plainTexts = plainText;
		this.okText = okText;
		this.cancelText = cancelText;
	}
	/**
	 * Maps an exception to an error message. The default buttons are Retry and Cancel, and a
	 * single OK button is used when the session counts as expired.
	 */
	public void setErrorMsgValues(Exception error,int titleTextId){
		// string resource ids for the message and button texts
		int boldTextId;
		int plainTextId;
		int okValueId=R.string.label_retry;
		int cancelValueId=R.string.label_cancel;
		// These network exceptions are tested before the IOException branch because
		// UnknownHostException and SocketException are IOExceptions and would otherwise get the
		// generic service text.
		if (error instanceof UnknownHostException ||
				error instanceof SocketException ||
				error instanceof SocketTimeoutException||
				error instanceof HttpHostConnectException) {
			boldTextId=R.string.network_error_bold;
			plainTextId=R.string.check_connection_detail;
		} else if (error instanceof RemoteException) {
			boldTextId = R.string.service_error_bold;
			plainTextId=R.string.check_connection_detail;
		} else if (error instanceof SoapException) {
				boldTextId = R.string.service_error_bold;
				String exceptionId =((SoapException) error).getFaultCode();
				// On a message-expired or invalid-security fault the cancel id becomes 0, so
				// prepare hides the negative button and the divider, leaving only OK.
				if(exceptionId==WSSException.MESSAGE_EXPIRED||exceptionId==WSSException.INVALID_SECURITY){
					plainTextId=R.string.session_expired_detail;
					cancelValueId=0;
					okValueId=R.string.label_ok;
				}
				else{
					plainTextId=R.string.service_error_detail;
				}
		} else if(error instanceof SSLException){
				boldTextId = R.string.service_error_bold;
				plainTextId=R.string.session_expired_detail;
				cancelValueId=0;
				okValueId=R.string.label_ok;
		}
		else if (error instanceof IOException ) {
			boldTextId = R.string.service_error_bold;
			plainTextId=R.string.service_error_detail;
		} else {
			// Any other exception shows the same unknown-error resource as both headline and body.
			plainTextId=boldTextId=R.string.unknown_error_text;
		}
		
		// For a ResponseException the body is built from its code and message, so code 404 with
		// message Not Found gives "404: Not Found".
		if(error instanceof ResponseException)
		{
			String plainText=((ResponseException)error).getResponseCode() + ": " + ((ResponseException)error).getMessage();
			// The first call stores the ids with bold id 0 and an empty plain-id array. The second
			// stores the body text, and its null title and button strings are ignored because
			// those ids are nonzero. prepare then finds no plain ids, shows the text, and leaves
			// the headline empty.
			setMsgValues(titleTextId,okValueId,cancelValueId,true,0);
			setMsgValues(null, null, null, true, null, plainText);
		}
		else
		{	
			setMsgValues(titleTextId,okValueId,cancelValueId,true,boldTextId,plainTextId);
	    }		
	}
	

	/**
	 * Replaces any earlier dialog; the content view must be set here before prepare looks up its
	 * child views.
	 */
	@Override
	public Dialog create(Context context) {
		dlg = new Dialog(context, R.style.message_box_dialog);
		if (okFirst){
			dlg.setContentView(R.layout.message_box_ok_first);
		}else {
			dlg.setContentView(R.layout.message_box_cancel_first);
		}
		return dlg;
	}

	public void show() {
		dlg.show();
	}
	
	@Override
	public void prepare(Context context) {
		// A nonzero title id wins; otherwise the title string is used, which may be null.
		if (titleId != 0)
		{
			dlg.setTitle(titleId);
		}
		else
		{
			dlg.setTitle(titleText);
		}
		TextView boldTextView = (TextView) dlg.findViewById(R.id.message_box_bold);
		// A GlobalUtils flag picks between two typeface sets, and the same flag is checked again
		// for the body and the buttons.
		if (GlobalUtils.isSainsburys()) 
			boldTextView.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"FONT_TAHOMA_BOLD"));
		else
	    	boldTextView.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_REGULAR"));
		if (boldId != 0)
		{
			boldTextView.setText(boldId);
		}
		else
		{
			boldTextView.setText(boldText);
		}
		
		// Each body line gets a trailing newline, so ids for lines A and B give "A\nB\n". Ids are
		// used whenever any are set, and strings otherwise.
		StringBuilder strBuf = new StringBuilder();
		if ((plainIds != null) && (plainIds.length != 0))
		{
			for (int plainTextId : plainIds)
			{
				strBuf.append(context.getString(plainTextId)).append( '\n');
			}
		}
		else if ((plainTexts != null) && (plainTexts.length != 0))
		{
			for (String plainText : plainTexts)
			{
				strBuf.append(plainText).append( '\n');
			}
		}
		
		// With no body lines the plain text view keeps whatever the layout defines.
		if (!( "".equals(strBuf.toString())))
		{
			TextView plainTextView= (TextView) dlg.findViewById(R.id.plain_text);
			if (GlobalUtils.isSainsburys()) 
				plainTextView.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"FONT_TAHOMA_REGULAR"));
			else
				plainTextView.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_LIGHT"));
		plainTextView.setText(strBuf.toString());
		}
		
		// One handler serves both buttons and tells them apart by view id.
		ButtonActions clickAction = new ButtonActions(dlg, dlgClickListener);
		Button buttonPositive = (Button) dlg.findViewById(R.id.button_positive);
		Button buttonNegative = (Button) dlg.findViewById(R.id.button_negative);
		if (GlobalUtils.isSainsburys()) {
		  buttonPositive.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"MARY_ANN_BOLD"));
		  buttonNegative.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"MARY_ANN_BOLD"));
		  }
		else {
		  buttonPositive.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_BOLD"));
		  buttonNegative.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),"OPENSANS_BOLD"));
		  }
		View linearLansLine = dlg.findViewById(R.id.line_ok_cancel);
		
		// Null unless the constructor that takes a cancel listener was used.
		dlg.setOnCancelListener(dlgCancelListener);
		buttonPositive.setOnClickListener(clickAction);
		// The id is used first, then the string; with neither, the button is set to GONE and takes
		// no space.
		if (okId != 0) {
			buttonPositive.setText(okId);
			buttonPositive.setVisibility(View.VISIBLE);
		} else if (okText != null) {
			buttonPositive.setText(okText);
			buttonPositive.setVisibility(View.VISIBLE);
		} else {
			buttonPositive.setVisibility(View.GONE);
		}
		buttonNegative.setOnClickListener(clickAction);
		if (cancelId != 0) {
			buttonNegative.setText(cancelId);
			buttonNegative.setVisibility(View.VISIBLE);
		} else if (cancelText != null) {
			buttonNegative.setText(cancelText);
			buttonNegative.setVisibility(View.VISIBLE);
		} else {
			buttonNegative.setVisibility(View.GONE);
		}
		// The divider between the buttons shows only when both are visible.
		if (buttonPositive.getVisibility() == View.VISIBLE && buttonNegative.getVisibility() == View.VISIBLE)
		{
			linearLansLine.setVisibility(View.VISIBLE);
		}
		else
		{
			linearLansLine.setVisibility(View.GONE);
		}
		dlg.setCancelable(cancelable);
	}

	/**
	 * Turns a view click into DialogInterface button constants, so callers can use a standard
	 * dialog click listener.
	 */
	class ButtonActions implements android.view.View.OnClickListener {
		private Dialog mDialog = null;
		private DialogInterface.OnClickListener mListener = null;

		public ButtonActions(Dialog dlg, DialogInterface.OnClickListener listener) {
			mDialog = dlg;
			mListener = listener;
		}

		@Override
		public void onClick(View v) {			
			if (mListener != null)
			{
				// Stays 0 if the clicked view is neither button.
				int whichButton=0;
				if(v.getId()==R.id.button_positive)
				{
					whichButton=DialogInterface.BUTTON_POSITIVE;
				}
				else if(v.getId()==R.id.button_negative)
				{
					whichButton=DialogInterface.BUTTON_NEGATIVE;
				}
				
				mListener.onClick(mDialog,whichButton);
			}
			// The dialog is dismissed whether or not a listener is set.
			mDialog.dismiss();
		}
	}

	@Override
	public void restoreState(Bundle outState) {
		if (outState.containsKey("TITLE_ID"))
		{
			titleId = outState.getInt("TITLE_ID");
		}
		else
		{
			titleText = outState.getString("TITLE_TEXT");
		}
		if (outState.containsKey("BOLD_ID"))
		{
			boldId = outState.getInt("BOLD_ID");
		}
		else
		{
			boldText = outState.getString("BOLD_TEXT");
		}
		// When neither plain key is present, no body lines were saved and both fields keep their
		// current values.
		if (outState.containsKey("PLAIN_IDS"))
		{
			plainIds = outState.getIntArray("PLAIN_IDS");
		}
		else if (outState.containsKey("PLAIN_TEXTS"))
		{
			plainTexts = outState.getStringArray("PLAIN_TEXTS");
		}
		if (outState.containsKey("OK_ID"))
		{
			okId = outState.getInt("OK_ID");
		}
		else
		{
			okText = outState.getString("OK_TEXT");
		}
		if (outState.containsKey("CANCEL_ID"))
		{
			cancelId = outState.getInt("CANCEL_ID");
		}
		else if (outState.containsKey("CANCEL_TEXT"))
		{
			cancelText = outState.getString("CANCEL_TEXT");
		}
		okFirst = outState.getBoolean("OK_FIRST");
	}

	@Override
	public void saveState(Bundle savedInstanceState) {
		if (titleId != 0)
		{
			savedInstanceState.putInt("TITLE_ID", titleId);
		}
		else
		{
			savedInstanceState.putString("TITLE_TEXT", titleText);
		}
		if (boldId != 0)
		{
			savedInstanceState.putInt("BOLD_ID", boldId);
		}
		else
		{
			savedInstanceState.putString("BOLD_TEXT", boldText);
		}
		if ((plainIds != null) && (plainIds.length > 0))
		{
			savedInstanceState.putIntArray("PLAIN_IDS", plainIds);
		}
		else if ((plainTexts != null) && (plainTexts.length > 0))
		{
			savedInstanceState.putStringArray("PLAIN_TEXTS", plainTexts);
		}
		if (okId != 0)
		{
			savedInstanceState.putInt("OK_ID", okId);
		}
		else
		{
			savedInstanceState.putString("OK_TEXT", okText);
		}
		if (cancelId != 0)
		{
			savedInstanceState.putInt("CANCEL_ID", cancelId);
		}
		else if ((cancelText != null) && (cancelText.length() > 0))
		{
			savedInstanceState.putString("CANCEL_TEXT", cancelText);
		}
		savedInstanceState.putBoolean("OK_FIRST", okFirst);
	}
}
