/*
 * Extends the platform MediaController with a MediaRouteButton registered with the app's cast
 * manager. The button is visible only when cast providers exist and the device allows casting from
 * the player. Otherwise it is made invisible rather than gone, so it still takes its space.
 */
package rnow;

import android.app.Activity;
import android.support.v7.app.MediaRouteButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import application.CinemaNowApp;

import utilities.CommonUtility;

/**
 * The trailer player's controls: the platform controller with a cast button in its top right
 * corner.
 */
public class TrailerMediaController extends MediaController {

	public MediaRouteButton mediaRouteButton;

	public TrailerMediaController(Activity activity) {
		super(activity);
		mediaRouteButton = new MediaRouteButton(activity);
		CinemaNowApp.getCastManager(activity).addMediaRouterButton(mediaRouteButton);
		mediaRouteButton.setVisibility(CinemaNowApp.getCastManager(activity).anyProvidersAvailable()
				&& CommonUtility.deviceShouldAllowChromecastFromPlayer() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setAnchorView(View view) {
		// The platform controller rebuilds its views here, so the cast button is added back after.
		super.setAnchorView(view);
		// setAnchorView can run more than once, so the button is removed from any earlier parent
		// first; addView throws for a child that still has a parent.
		if (mediaRouteButton.getParent() != null)
			((ViewGroup) mediaRouteButton.getParent()).removeView(mediaRouteButton);
		// MediaController is itself a FrameLayout, so these params pin the button to the top right
		// corner over the controls.
		addView(mediaRouteButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}
}
