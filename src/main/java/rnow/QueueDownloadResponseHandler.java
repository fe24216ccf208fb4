/*
 * Its handles() shows an error dialog with the generic purchase-failure text and no extra title,
 * and the dialog's single button finishes the activity.
 */
package rnow;

import android.app.Activity;
import android.content.DialogInterface;

import utilities.DialogHelper;

/**
 * Handles an order whose title could not be queued for download: the error is shown and the
 * activity finishes.
 */
public class QueueDownloadResponseHandler extends ErrorTypeHandler {

	public QueueDownloadResponseHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void handles() {
		// Unlike GeneralResponseHandler, there is no isFinishing check, so the dialog is requested
		// whatever state the activity is in.
		DialogHelper.showMsg(R.string.error, R.string.ok, 0, true,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}, 0, new int[] { R.string.PurchaseFailed_Generic });
	}
}
