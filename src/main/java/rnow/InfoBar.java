/*
 * Black-backed bar that inflates a layout with an info text line and a user-name line, and updates
 * the name on sign-in and sign-out events. The constructor only records the optional android:text
 * resource id, and onFinishInflate creates the child views and applies it. The authentication
 * callbacks post their work to the name view, so they must not fire before inflation has finished.
 * dispose detaches the bar from OrbitManager's listener list.
 */
package rnow;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import api.OrbitManager;

public class InfoBar extends FrameLayout implements OrbitManager.OnAuthenticationListener{

	/**
	 * Longer names are cut to this length plus "...", so a 20-character name shows as its first 16
	 * characters followed by "...".
	 */
	private final int USER_NAME_EXCEED = 16;
		
	/**
	 * Child views don't exist yet at construction, so the text id is only stored here and applied
	 * in onFinishInflate.
	 */
	public InfoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//Check if the user supplied a text, if so use it as the info text.
		mTextId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
										   "text", -1);
		
		this.setBackgroundColor(Color.BLACK);
		
		
	}
		
	private TextView mInfoText;
	private TextView mInfoUser;
	private int mTextId;
	
	/**
	 * Works only after onFinishInflate, because mInfoText is null until then.
	 */
	public void setText (String text){
		mInfoText.setText(text);
	}
	
	private void setUserName (String userName){
		if (userName.length() > USER_NAME_EXCEED)
			userName = userName.substring(0, USER_NAME_EXCEED) + "...";
		mInfoUser.setText(userName);
	}
	
	@Override
	protected void onFinishInflate() {

		// Inflating with this view as root attaches the layout's children to the bar, which the
		// findViewById calls below rely on.
		LayoutInflater.from(getContext()).inflate(R.layout.info_bar, this);
		mInfoText =  (TextView) findViewById(R.id.info_text);
		mInfoUser =  (TextView) findViewById(R.id.user_name);
		
		if (mTextId != -1)
			mInfoText.setText(mTextId);
		
		
		
	}

	@Override
	public void onSignIn(final String userName) {
		// Posting to the view runs setUserName on the UI thread, so the listener may be called
		// from any thread.
		mInfoUser.post(new Runnable() {
			
			@Override
			public void run() {
				setUserName(userName);
				
			}
		});
		
	}

	@Override
	public void onSignOut() {
		mInfoUser.post(new Runnable() {
			
			@Override
			public void run() {
				// An empty name clears the label and is never truncated.
				setUserName("");
				
			}
		});
	}
	
	public void dispose (){
		OrbitManager.removeAuthenticationListener(this);
	}
	
	
}
