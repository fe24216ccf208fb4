/*
 * Asks for the parental PIN and compares it with the PIN the server returns, in a mode chosen by
 * whether a PCcallBack is given. OK and Enter both reject a blank entry, then run
 * CheckPincodeTask, whose background work returns a numeric code that onPostExecute turns into UI
 * changes. Without a callback, a matching PIN flips the stored ParentalControls flag, switches the
 * account type, saves the rating list and finishes the hosting activity. With a callback, a match
 * or mismatch is only reported. Cancel undoes the checkbox change and reports false.
 */
package settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.Api;
import api.DataTypes;
import api.OrbitManager;

import db.LibraryRefreshService;

import java.io.IOException;
import java.util.Properties;

import rnow.BaseMovieAndTvFragment;

import tracking.GATracker;

import utilities.CommonUtility;
import utilities.DialogToast;
import utilities.GlobalUtils;

public class ParentalControlDialog extends Dialog{

	private Activity activity;
	private View loading;
	/**
	 * Checkbox whose change opened the dialog, or null. Cancel sets it to the opposite of
	 * newValueCheckParentalControl.
	 */
	private CheckBoxPreference parentalControl;
	private Boolean newValueCheckParentalControl;
	private EditText pinEditText;
	private View layout;
	public TextView tvPin_error_message;

	public interface PCcallBack {
		void onReturn(boolean success);
	}

	/**
	 * When non-null, a matching PIN changes no settings and is only reported through onReturn;
	 * onCreate also shows a different prompt.
	 */
	PCcallBack callBack = null;

	public ParentalControlDialog(Activity activity,CheckBoxPreference parentalControl,Boolean newValueCheckParentalControl) {
		super(activity ,R.style.Theme_Custom_Spinner_Dialog_Theme);
		this.activity = activity;
		this.parentalControl = parentalControl;
		this.newValueCheckParentalControl = newValueCheckParentalControl;
		// Inflated here with no parent; onCreate installs it with setContentView.
		layout = LayoutInflater.from(this.activity).inflate(R.layout.parentalcontrol, null);
	}

	public ParentalControlDialog(Activity activity,CheckBoxPreference parentalControl,Boolean newValueCheckParentalControl ,PCcallBack callBack) {
		super(activity ,R.style.Theme_Custom_Spinner_Dialog_Theme);
		this.activity = activity;
		this.parentalControl = parentalControl;
		this.newValueCheckParentalControl = newValueCheckParentalControl;
		this.callBack = callBack;
		layout = LayoutInflater.from(this.activity).inflate(R.layout.parentalcontrol, null);
		// Not cancelable, so Back cannot close the dialog; it closes only through Cancel or a PIN
		// result, which keeps the callback informed.
		setCancelable(false);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{				
		super.onCreate(savedInstanceState);

		setContentView(layout);
		getWindow().setBackgroundDrawableResource(R.color.transparent);

		//содержит индикатор загрузки
		loading = layout.findViewById(R.id.vwLoading);
		loading.setVisibility(View.GONE);	

		// The dialog's findViewById finds views only after setContentView has run above.
		tvPin_error_message = (TextView)findViewById(R.id.tvPin_error_message);
		tvPin_error_message.setVisibility(View.GONE);

		//нижние кнопки
		//Buttons[0] - cancel button
		Button cancel = (Button)layout.findViewById(R.id.btnCancel);
		cancel.setOnClickListener(onClickParentalControlCancelButton());
		//Buttons[1] - ok button
		Button ok = (Button)layout.findViewById(R.id.btnOk);
		ok.setOnClickListener(onClickParentalControlOkButton());	

		//ссылки для получения и сброса пинкода
		TextView tvNoPinLink = (TextView)findViewById(R.id.tvNoPinLink);
		TextView tvForgetPinLink = (TextView)findViewById(R.id.tvForgetPinLink);
		// Reads parentUrl from the raw url properties resource. If loading fails, url stays "" and
		// both links below receive it.
		Properties prop = new Properties(); 
		String ms = "";
		try {
			prop.load(activity.getResources().openRawResource(R.raw.url));
			ms = prop.getProperty("parentUrl", "");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}

		final String url = ms;
		tvNoPinLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//статический метод открытия ссылки
				CommonUtility.navigate(activity,url);                
			}
		});
		tvForgetPinLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//статический метод открытия ссылки
				CommonUtility.navigate(activity,url);                  
			}
		});

		//edit текст
		pinEditText = (EditText)layout.findViewById(R.id.tvPIN);
		pinEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on key-up, so one Enter press starts one check. Returning true
				// consumes the Enter event.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					if(pinEditText.getText().toString().trim().length() == 0)
					{
						tvPin_error_message.setVisibility(View.VISIBLE);
						pinEditText.selectAll();
						pinEditText.requestFocus();
					}
					else
						//проверка пинкода
						new CheckPincodeTask().execute(pinEditText.getText().toString().trim());

					return true;
				}
				return false;
			}
		});

		setTitle(R.string.parentalSettings);

		Typeface fontBold;
		Typeface fontRegular;
		Typeface fontLight;

		if(GlobalUtils.isSainsburys())
		{
			fontBold = GlobalUtils.getTypeFace(getContext(), "MARY_ANN_BOLD");			
			fontRegular = GlobalUtils.getTypeFace(getContext(), "FONT_TAHOMA_BOLD");
			fontLight = GlobalUtils.getTypeFace(getContext(), "FONT_TAHOMA_REGULAR");	
		}
		else
		{
			fontBold = GlobalUtils.getTypeFace(getContext(), "OPENSANS_BOLD");			
			fontRegular = GlobalUtils.getTypeFace(getContext(), "OPENSANS_REGULAR");
			fontLight = GlobalUtils.getTypeFace(getContext(), "OPENSANS_LIGHT");			
		}

		((TextView) findViewById(R.id.tvPIN_name)).setTypeface(fontRegular);
		((TextView) findViewById(R.id.tvPIN)).setTypeface(fontLight);
		((TextView) findViewById(R.id.tvPin_error_message)).setTypeface(fontRegular);
		((TextView) findViewById(R.id.tvNoPinLink)).setTypeface(fontLight);
		((TextView) findViewById(R.id.tvForgetPinLink)).setTypeface(fontLight);
		((Button) findViewById(R.id.btnCancel)).setTypeface(fontBold);
		((Button) findViewById(R.id.btnOk)).setTypeface(fontBold);

		if(callBack!=null){
			((TextView) findViewById(R.id.tvPIN_name)).setText(R.string.enterPinForChild);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////
	private View.OnClickListener onClickParentalControlOkButton()
	{
		return new View.OnClickListener() {
			public void onClick(View v) {

				// A blank or whitespace-only PIN shows the error text without contacting the
				// server; otherwise the trimmed text is checked.
				if(pinEditText.getText().toString().trim().length() == 0)
				{
					tvPin_error_message.setVisibility(View.VISIBLE);
					pinEditText.selectAll();
					pinEditText.requestFocus();
				}
				else
					//проверка пинкода
					new CheckPincodeTask().execute(pinEditText.getText().toString().trim());
			}
		};
	}

	private View.OnClickListener onClickParentalControlCancelButton()
	{
		return new View.OnClickListener() {
			public void onClick(View v) {

				// ! unboxes newValueCheckParentalControl, so this needs a non-null Boolean. For
				// example, a user ticking the box passes true, and cancel leaves it unticked.
				if (ParentalControlDialog.this.parentalControl != null)
					ParentalControlDialog.this.parentalControl.setChecked(!ParentalControlDialog.this.newValueCheckParentalControl);

				if (callBack != null)
					callBack.onReturn(false);

				ParentalControlDialog.this.dismiss();
			}
		};
	}
	/////////////////////////////////////////////////////////////////////////////////////////

	//task, проверяющий пинкод
	class CheckPincodeTask extends AsyncTask<String, Void, Integer>
	{
		/**
		 * Server reply, kept for the rating list it carries.
		 */
		private DataTypes.ParentalControlResponse mResponse;
		/**
		 * New ParentalControls value after a toggle; onPostExecute reads it to pick the toast and
		 * the analytics label.
		 */
		private boolean isControled = false;
		/**
		 * False only when the server reports a blank PIN; onPostExecute then shows the pinNotSet
		 * text.
		 */
		boolean isPinSet = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();	
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) 
		{
			String inputPin = params[0];
			// Result codes: 1 means the PIN matched and settings were toggled, 4 means a match in
			// callback mode, 5 means a mismatch in callback mode, and 0 covers every other
			// mismatch, error or missing reply.
			Integer checkresult = 1;

			// <!-- УБЕГАЕМ НА СЕРВАК И ВЫПОЛНЯЕМ ПРОВЕРКУ ПИНА -->
			Api.AuthorizeUser authUser = OrbitManager.newApi().getAuthorizeUser();
			SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getContext());

			try 
			{
				DataTypes.NameAndValue nv = new DataTypes.NameAndValue();
				// The request carries a single customdata pair with an empty value.
				nv.KeyName = "customdata";
				nv.KeyValue = "";

				// Blocking network call, which is why it runs in doInBackground and not on the UI
				// thread.
				mResponse = authUser.getParentalControl(new DataTypes.NameAndValue[]{nv});

				//если ответ нормальный и пин валид
				if (mResponse != null && mResponse.ResponseCode == 0 && mResponse.PIN.equals(inputPin))
					//проверяем, аргумент колбека
					if (callBack!= null)
						checkresult = 4;
					else
					{
						//задан ли булеан pc
						isControled =PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("ParentalControls", false);

						//если был задан, тогда меняет значение
						if (isControled)
							isControled = false;
						else
							isControled = true;

						//если isControled == false
						if (!isControled)
							OrbitManager.changeAccountType(DataTypes.UserAccountType.Parent);
						//иначе
						else
							OrbitManager.changeAccountType(DataTypes.UserAccountType.Child);

						// Flag and rating list are committed together and synchronously, which is
						// acceptable here because this runs off the UI thread.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("ParentalControls", isControled);

						String ratingList = CommonUtility.translateRatingList(mResponse.RatingsList);
						editor.putString("RatingList", ratingList);

						editor.commit();		
					}
				else
					//если ответ нормальный и пин не валид
					if (mResponse != null && mResponse.ResponseCode == 0 && !mResponse.PIN.equals(inputPin))
						//проверяем, аргумент в колбек
						if (callBack != null)
							checkresult = 5;
						else
						{
							// A reply with a blank PIN means no PIN has been set, which later
							// selects the pinNotSet message.
							isPinSet = mResponse.PIN.trim().equals("") ? false : true;
							checkresult = 0; 
						}
					else
						//ответ не получен или с ошибкой
						checkresult = 0;

			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				// A network error changes nothing: the layout's error text is shown.
				isPinSet = true;
				checkresult = 0;
			}		

			return checkresult;
		}



		/**
		 * Runs on the UI thread, so it is where the views are changed.
		 */
		protected void onPostExecute(Integer result) 
		{	

			super.onPostExecute(result);
			loading.setVisibility(View.GONE);

			//если pc работает
			if (result == 1)
			{	
				tvPin_error_message.setVisibility(View.GONE);

				LibraryRefreshService.startRefresh(getContext());

				String onOrOff;

				// isControled was set only on the toggle path, which is the only path that returns
				// 1.
				if (!isControled)
				{
					DialogToast.showMsg(new int[]{R.string.pnDisabled});
					onOrOff = "Off";
				}
				else
				{
					DialogToast.showMsg(new int[]{R.string.pnError});
					onOrOff = "On";
				}
				GATracker.getInstance().sendEvent("Settings", "Toggle Parent Controls", onOrOff);

				// The static flag and result code 89 with resetFilters let the previous screen
				// know that filtering must be reset. dismiss comes before finish so the dialog is
				// not left attached to a finishing activity.
				BaseMovieAndTvFragment.IS_CHANGED_PARENTCONTROL = true;
				Intent resetIntent = new Intent();
				resetIntent.putExtra("resetFilters", true);
				activity.setResult(89,  resetIntent);
				dismiss();

				activity.finish();
			}
			else if (result == 4)
			{
				// Code 4 is returned only when a callback exists; the callback gets true and the
				// dialog closes.
				if (callBack != null)
				{
					callBack.onReturn(true);
					ParentalControlDialog.this.dismiss();
				}
			}
			else if (result == 5)
			{
				// A mismatch in callback mode keeps the dialog open for another try.
				if (callBack != null)
					tvPin_error_message.setVisibility(View.VISIBLE);
			}
			else
			{
				// Code 0 shows the error text and selects the entry so it can be retyped at once.
				tvPin_error_message.setVisibility(View.VISIBLE);
				// если пин не задан
				if (!isPinSet)
					tvPin_error_message.setText(R.string.pinNotSet);

				pinEditText.selectAll();
				pinEditText.requestFocus();
			}
		}		
	}	
}
