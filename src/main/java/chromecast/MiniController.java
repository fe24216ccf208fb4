/*
 * Builds its own row in code: a square icon, a single-line title that takes the leftover width,
 * and a play/pause button. The setters change what is shown, and the button only forwards clicks
 * to one listener, which decides whether to pause or play. The playback state picks the button: a
 * pause icon while playing, a play icon while paused, and hidden in any other state.
 */
package chromecast;

import android.content.Context;
import android.net.Uri;
import android.support.v7.media.TvDevice;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * A strip that shows the media playing on the cast device, its box art and title, with a
 * play/pause button. The cast manager fills it and listens to its button.
 */
public class MiniController extends LinearLayout implements IMiniController {
	private ImageView mIcon;
	private TextView mTitle;
	private ImageButton mPlayPause;
	private OnMiniControllerChangedListener mListener;
	private int mStreamType;

	public MiniController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 56 dp converted to pixels. The icon and the button are squares of this size, and the
		// title's side padding is a quarter of it; for example, at density 3.0 that is 168 px and
		// 42 px.
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		mIcon = new ImageView(context);
		mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mIcon, new LayoutParams(size, size));
		mTitle = new TextView(context);
		mTitle.setSingleLine(true);
		mTitle.setPadding(size / 4, 0, size / 4, 0);
		// A width of 0 with weight 1 lets the title take all the width left between the icon and
		// the button.
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mPlayPause = new ImageButton(context);
		mPlayPause.setImageResource(android.R.drawable.ic_media_pause);
		mPlayPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click before a listener is set, or after it is removed, does nothing.
				if (mListener != null) {
					mListener.onPlayPauseClicked(v);
				}
			}
		});
		addView(mPlayPause, new LayoutParams(size, size));
	}

	@Override
	public void setIcon(Uri uri) {
		// A null uri clears the icon, so art from an earlier title does not stay on screen.
		if (uri == null) {
			mIcon.setImageDrawable(null);
		}
		else {
			// Picasso fetches the image and sets it on the view asynchronously.
			Picasso.with(getContext()).load(uri).into(mIcon);
		}
	}

	@Override
	public void setIcon(String uri) {
		setIcon(uri == null ? null : Uri.parse(uri));
	}

	@Override
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	@Override
	public void setPlaybackStatus(int state, int idleReason) {
		switch (state) {
			case TvDevice.STATE_PLAYING:
				mPlayPause.setVisibility(View.VISIBLE);
				mPlayPause.setImageResource(android.R.drawable.ic_media_pause);
				break;
			case TvDevice.STATE_PAUSED:
				mPlayPause.setVisibility(View.VISIBLE);
				mPlayPause.setImageResource(android.R.drawable.ic_media_play);
				break;
			default:
				// INVISIBLE, unlike GONE, keeps the button's space, so the title's width stays the
				// same.
				mPlayPause.setVisibility(View.INVISIBLE);
				break;
		}
	}

	@Override
	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	@Override
	public void setOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
		mListener = listener;
	}

	public void removeOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
		// Only the current listener can clear itself, so removing an outdated listener leaves a
		// newer one in place.
		if (mListener == listener) {
			mListener = null;
		}
	}

	public interface OnMiniControllerChangedListener {
		void onPlayPauseClicked(View v);
	}
}
