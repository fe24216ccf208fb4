/*
 * Subclass of ErrorTypeHandler whose handles() shows a single error dialog and finishes the
 * activity when its button is clicked.
 */
package rnow;

import android.app.Activity;
import android.content.DialogInterface;

import utilities.DialogHelper;

/**
 * Handles a failed or cancelled order that has no more specific handler: a cancelled order only
 * finishes the activity, any other failure shows the generic purchase error first.
 */
public class GeneralResponseHandler extends ErrorTypeHandler {

	public GeneralResponseHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void handles() {
		// When the activity is already finishing, nothing is shown and the handler does nothing.
		if (activity.isFinishing()) {
			return;
		}
		// The only button's listener finishes the activity, so closing the dialog by its button
		// always ends this screen.
		DialogHelper.showMsg(R.string.purchaseFailed, R.string.ok, 0, true,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}, R.string.error, new int[] { R.string.PurchaseFailed_Generic });
	}
}
