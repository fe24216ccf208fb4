/*
 * Dialog with the popup_title_has_purchase layout, passed to the base class. On creation it hides
 * the platform title bar, makes the title divider transparent, and applies one of two font sets
 * chosen by a GlobalUtils flag.
 */
package rnow;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import utilities.GlobalUtils;

public class TitleHasPurchasedDialog extends BasePlaceOrderDialog {

	/**
	 * Construct a dialog, which will use the theme specified by themeResId for
	 * its window.
	 * 
	 * @param context
	 *            current context to derive the window manager
	 * @param themeResId
	 *            the style resource describing the theme to use for the window
	 */
	public TitleHasPurchasedDialog(Context context, int themeResId) {
		super(context, themeResId, R.layout.popup_title_has_purchase);  	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout is the resource id handed to the base constructor.
		setContentView(layout);

        // The framework id is looked up by name at runtime; if none exists getIdentifier returns
        // 0, findViewById finds nothing, and the null check skips it.
        int resId = getContext().getResources().getIdentifier("android:id/title", null, null);
        View titleView = findViewById(resId);
        if(titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        resId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View constView = findViewById(resId);
        if(constView != null) {
            constView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_color));
        }
        
		Typeface fontRegular, fontBold, fontLight;
		// In both branches the first face, stored in fontRegular, is a bold font used for the
		// buttons and movie title; the third face is used for the two body strings.
		if(GlobalUtils.isSainsburys()){
        	fontRegular = GlobalUtils.getTypeFace(getContext(), "MARY_ANN_BOLD");
			fontBold = GlobalUtils.getTypeFace(getContext(), "FONT_TAHOMA_BOLD");
			fontLight  = GlobalUtils.getTypeFace(getContext(), "FONT_TAHOMA_REGULAR");
        } else {
        	fontRegular = GlobalUtils.getTypeFace(getContext(), "OPENSANS_BOLD");
 			fontBold = GlobalUtils.getTypeFace(getContext(), "OPENSANS_REGULAR");
 			fontLight  = GlobalUtils.getTypeFace(getContext(), "OPENSANS_LIGHT");
        }

		Button ok_button = (Button) findViewById(R.id.btnOk);
		ok_button.setTypeface(fontRegular);

		Button cancel_button = (Button) findViewById(R.id.btnCancel);
		cancel_button.setTypeface(fontRegular);

		TextView buyAgainText = (TextView) findViewById(R.id.dpString3);
		buyAgainText.setTypeface(fontLight);

		TextView alreadyOwnText = (TextView) findViewById(R.id.dpString2);
		alreadyOwnText.setTypeface(fontLight);

		TextView movieTitle =  (TextView) findViewById(R.id.dpMovieTitle);
		movieTitle.setTypeface(fontRegular);
		
	}
}
