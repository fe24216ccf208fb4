/*
 * Groups a row's image and text views with its thumbnail state so they can be reused together
 * without repeated lookups.
 */
package rnow;

import android.widget.ImageView;
import android.widget.TextView;

import utilities.ImageCachedManager;

public class ViewHolder {
	public ImageView mImageView;
	public TextView mTextView;
	public boolean mQueryThumbnail;
	public ImageCachedManager manager;
	
	public TextView episodeTxt;
	public TextView seasonTxt;	
	public ImageView expire;
	public ImageView expiresWarning;
}
