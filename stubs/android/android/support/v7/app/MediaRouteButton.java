// Stand-in for the media-router library's MediaRouteButton (not served by any registry).
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for the media-router library's route button (no registry serves that library): a plain
 * button, inflated from layouts, that the cast manager wires to its device chooser.
 */
public class MediaRouteButton extends ImageButton {

	/**
	 * Clicks do nothing here, unlike the library's button, which opens a route chooser.
	 */
	public MediaRouteButton(Context context) {
		super(context);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
