/*
 * Shows a screen telling the user they cannot sign in, set up from two intent extras. isActivated
 * decides the button label, whether offline title and text from the intent replace the defaults,
 * and whether the button opens CinemaNow before closing. Fonts come from one of two families,
 * chosen by a GlobalUtils flag.
 */
package rnow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import utilities.GlobalUtils;

public class Unsupport_region extends Activity {

	public Button btnVisit_Library = null;
	public Intent intent = null;
	public Bundle bundle = null;
	public TextView tvSignin_hint_info, tvReadMore, sign_in_forgotPwd_link;
	/**
	 * Passed to BaseActivity only when the button launches CinemaNow.
	 */
	public boolean isOutOfRegion = false;
	/**
	 * -1 when the extra is missing; with that value the button neither gets relabeled nor launches
	 * anything, and it only closes the screen.
	 */
	public int isActivated = -1;
	public String title = "", text = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cannt_signin_layout);

		intent = getIntent();
		isOutOfRegion = intent.getBooleanExtra("isOutofRegion", false);
		isActivated = intent.getIntExtra("isActivated", -1);
		
		Typeface boldtf = null;
		Typeface regulartf = null;
		Typeface lighttf = null;

		if (GlobalUtils.isSainsburys()) {
			boldtf = GlobalUtils.getTypeFace(this,
					"MARY_ANN_BOLD");
			regulartf = GlobalUtils.getTypeFace(this,
					"FONT_TAHOMA_BOLD");
			lighttf = GlobalUtils.getTypeFace(this,
					"FONT_TAHOMA_REGULAR");
		} else {
			boldtf = GlobalUtils.getTypeFace(this,
					"OPENSANS_BOLD");
			regulartf = GlobalUtils.getTypeFace(this,
					"OPENSANS_REGULAR");
			lighttf = GlobalUtils.getTypeFace(this,
					"OPENSANS_LIGHT");
		}

		btnVisit_Library = (Button) findViewById(R.id.btnVisit_Library);
		btnVisit_Library.setTypeface(lighttf);

		tvSignin_hint_info = (TextView) findViewById(R.id.tvSignin_hint_info);
		tvSignin_hint_info.setTypeface(regulartf);

		tvReadMore = (TextView) findViewById(R.id.tvReadMore);
		tvReadMore.setTypeface(regulartf);

		sign_in_forgotPwd_link = (TextView) findViewById(R.id.sign_in_forgotPwd_link);
		sign_in_forgotPwd_link.setTypeface(regulartf);

		// A value of 3 matches both this check and the next one, so it gets the Exit label and
		// also the offline text.
		if(isActivated==1 || isActivated==3)
			btnVisit_Library.setText("Exit");
		
		if (isActivated==2 || isActivated==3) {
			title = intent.getStringExtra("account_offline_title");
			text = intent.getStringExtra("account_offline_text");
			// Empty or missing extras keep the layout's default text.
			if (title != null && !title.equals("")) {
				tvSignin_hint_info.setText(title);
				tvSignin_hint_info.setTextColor(getResources().getColor(R.color.bt));
			}
			if (text != null && !text.equals("")) {
				tvReadMore.setText(text);
			}
			sign_in_forgotPwd_link.setVisibility(View.GONE);
		}

		btnVisit_Library.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only 0 and 2 lead to CinemaNow; the static flag is set before startActivity so
				// the new screen can read it. Every value closes this screen.
				if(isActivated == 0 || isActivated == 2)
				{
					Intent intent = new Intent(Unsupport_region.this, CinemaNow.class);
					BaseActivity.isOutofRegion = isOutOfRegion;
					startActivity(intent);
				}
				finish();
			}
		});
	}

}
