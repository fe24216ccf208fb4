/*
 * Message box whose negative button only dismisses; subclasses supply the positive action.
 */
package rnow;

public abstract class OneButtonMessageBox extends MessageBox {

	@Override
	protected void onNegativeClicked() {
		dismiss();
	}
	
	@Override
	protected abstract void onPositiveClicked();
}
