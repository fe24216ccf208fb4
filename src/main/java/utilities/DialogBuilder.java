package utilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Implementations build a dialog, refresh it before showing, and carry its state through a Bundle
 * on save and restore.
 */
public interface DialogBuilder {

	/**
	 * Create or build the dialog to be displayed.
	 * @param context The context that will return the dialog to the caller.
	 * @return The dialog to be displayed.*/
	Dialog create(Context context);
	
	/** Prepare the dialog for display.
	 * @param context The context that will return the dialog to the caller.*/
	void prepare(Context context);

	/** Restore the state of the dialog from the bundle.
	 * @param savedInstanceState The bundle containing the saved state info for the dialog.*/
	void restoreState(Bundle savedInstanceState);

	/** Save the state of the dialog to the bundle.
	 * @param savedInstanceState The bundle to save the state info for the dialog to.*/
	void saveState(Bundle savedInstanceState);
}
