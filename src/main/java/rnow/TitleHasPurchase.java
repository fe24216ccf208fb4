/*
 * Handles an already-purchased error by showing TitleHasPurchasedDialog with the title's name and
 * the padding view hidden; cancelling the dialog also finishes the activity.
 */
package rnow;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

public class TitleHasPurchase extends ErrorTypeHandler{

	public TitleHasPurchase(Activity activity) {
		super(activity);
	}

	@Override
	public void handles() {
		TitleHasPurchasedDialog errorHandler = new TitleHasPurchasedDialog(this.activity, R.style.alert_dialog);
		errorHandler.setOnCancelListener(dismiss());
		// The dialog must be shown before these lookups, since its onCreate sets the content view
		// on the first show and the views do not exist before that.
		errorHandler.show();
		
		TextView movieTile = (TextView) errorHandler.findViewById(R.id.dpMovieTitle);
		movieTile.setText(fullTitleParcel.getName());
		errorHandler.findViewById(R.id.dpPadding).setVisibility(View.GONE);
	}
	
	private DialogInterface.OnCancelListener dismiss(){
		return new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				// Closing the activity on cancel means backing out of the dialog also leaves the
				// screen.
				activity.finish();
			}
		};
	}
}
