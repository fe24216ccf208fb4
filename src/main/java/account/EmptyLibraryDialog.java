/*
 * A dialog with no title bar and a transparent window that shows a fixed HTML message about an
 * empty library and an OK button. The fonts depend on GlobalUtils.isSainsburys(). The dialog
 * cannot be cancelled, so the caller must use the public btnTxt to dismiss it.
 */
package account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import utilities.GlobalUtils;

public class EmptyLibraryDialog extends Dialog {

	public Button btnTxt;
	public TextView messageTxt;

	public EmptyLibraryDialog(Context context) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Android requires this call before setContentView, so it must stay above the layout
		// inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.empty_library_dialog);
		btnTxt = (Button) findViewById(R.id.button_ok);
		messageTxt = (TextView) findViewById(R.id.empty_library_text);

		if (GlobalUtils.isSainsburys()) {
			// Set Typeface
			btnTxt.setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
			messageTxt.setTypeface(GlobalUtils.getTypeFace(context, "FONT_TAHOMA_REGULAR"));
		} else {
			btnTxt.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
			messageTxt.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT")); 
		}
		String message = "Your library is currently empty.<br> Buy or rent a movie or TV show today and start building your CinemaNow library.<br><br>";
		// Html.fromHtml turns each <br> into a line break, which leaves two blank lines under the
		// text.
		messageTxt.setText(Html.fromHtml(message));
		this.setCancelable(false);
	}
}
