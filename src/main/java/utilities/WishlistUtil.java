/*
 * Adds or removes one title on the user's wishlist on a background AsyncTask and reports the
 * outcome back on the UI thread. addWishlist and removeWishlist check sign-in through
 * OrbitManager, store the title parcel in mFtp and start a WishListTask. The task shows a loading
 * view, calls the wishlist API, then clears OrbitManager.mLatestWishlistStutas, notifies the
 * listener on success, sends a tracking event built from mFtp and shows a toast. mFtp is shared by
 * the instance and its tasks, so onPostExecute reads whatever parcel the latest call stored.
 */
package utilities;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import api.DataTypes;
import api.OrbitManager;

import java.io.IOException;

import rnow.Actions;
import rnow.FullTitleParcel;

import tracking.GATracker;

public class WishlistUtil
{
	private Activity activity;
	private FullTitleParcel mFtp;
	
	public enum WishListAction
	{
		ADD,
		REMOVE
	}
	
	public WishlistUtil(Activity activity)
	{
		this.activity = activity;
	}
	
	public void addWishlist(int mTitleID, FullTitleParcel ftp){
		// Cleared before the sign-in check, so a call that stops here leaves no parcel behind.
		mFtp = null;
		if( !OrbitManager.getIsSignIn() ) {
			{
				// When not signed in, the user is sent to sign in with a wishlist-specific prompt
				// and no request is made.
				Actions.signIn(activity, activity.getString(R.string.sign_in_to_wishlist));
				return;
			}
		}
		
		mFtp = ftp;
		new WishListTask(WishListAction.ADD)
		.execute(mTitleID);
	}
	
	public void removeWishlist(int mTitleID, FullTitleParcel ftp){
		mFtp = null;
		// Unlike addWishlist, this returns quietly when not signed in and shows no sign-in prompt.
		if( !OrbitManager.getIsSignIn() ) {
			return;
		}
		
		mFtp = ftp;
		new WishListTask(WishListAction.REMOVE)
		.execute(mTitleID);
	}
	
	public static interface OnWishListChangeListener
	{
		public void onWishListChanged(boolean isAdded);
	}
	
	private OnWishListChangeListener mListener;
	
	public void setOnWishListChangeListener(OnWishListChangeListener listener)
	{
		this.mListener = listener;
	}
	
	/**
	 * Runs one add or remove request: the Integer parameter is the title id, and the result is the
	 * response code, or -1 if the API call throws IOException.
	 */
	private class WishListTask extends AsyncTask<Integer, Void, Object>
	{
		private WishListAction action;
		private View loadingView;
		
		public WishListTask(WishListAction action)
		{
			this.action = action;
		}

		@Override
		protected void onPreExecute()
		{
			// The view is looked up in the hosting activity's layout, and it may be absent.
			loadingView = activity.findViewById(R.id.loading);
			
			if (loadingView != null)
			{
				// Show progress bar if we have one
				loadingView.setVisibility(View.VISIBLE);
	            loadingView.bringToFront();
			}
		}

		@Override
		protected Object doInBackground(Integer... params)
		{
			try
			{
				DataTypes.StandardResponse resp;
				
				if(action.equals(WishListAction.ADD))
					resp = OrbitManager.newApi().getWishList().addItemToWishList( params[0]);
				else
					resp = OrbitManager.newApi().getWishList().removeItemFromWishList( params[0]);
				
				return resp.ResponseCode;
				
			}

			catch (IOException e)
			{
				e.printStackTrace();
				// Any nonzero value, including this -1, takes the failure branch in onPostExecute.
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// Reset the cached wishlist status
			OrbitManager.mLatestWishlistStutas = false;
			
			Integer resultCode = (Integer)result;
			
			String message = "";
			
			// Only code 0 counts as success. The listener gets true for ADD and false for REMOVE.
			if (resultCode == 0)
			{
				if (mListener != null)
					mListener.onWishListChanged(WishListAction.ADD.equals(action));
				
				if(action.equals(WishListAction.ADD)){
					message = activity.getString(R.string.added_removed_wishlist, "Added to");
					
					if(mFtp != null){
						String category = mFtp.isMovie() ? "Movie" : "TV";
						String uv = mFtp.hasUV() ? "UV":"not UV";
						String hd = mFtp.isHD() ? "HD":"SD";
						String action = "Add to Wishlist";
						
						// The label joins four parts with " | ", for example "Movie | HD | <name>
						// | not UV" for an HD movie without UV.
						GATracker.getInstance().sendEvent("Wishlist", action, category + " | " + hd + " | " + mFtp.getName() + " | " + uv);
					}
				}else{
					message = activity.getString(R.string.added_removed_wishlist, "Removed from");
					
					if(mFtp != null){
						String category = mFtp.isMovie() ? "Movie" : "TV";
						String uv = mFtp.hasUV() ? "UV":"not UV";
						String hd = mFtp.isHD() ? "HD":"SD";
						String action = "Remove from Wishlist";
						
						GATracker.getInstance().sendEvent("Wishlist", action, category + " | " + hd + " | " + mFtp.getName() + " | " + uv);
					}
				}
			}
			else
			{
				if(action.equals(WishListAction.ADD)){
					// On add, code 47 gets its own message resource. Every other add failure, and
					// every remove failure, uses the generic failed_request text.
					if ((int)resultCode == 47) {
						message = activity.getString(R.string.errorcode_47);
					} else {
						message = activity.getString(R.string.failed_request, "add to");
					}
				}else{
					message = activity.getString(R.string.failed_request, "remove from");
				}
			}
			
			if (loadingView != null)
			{
				// Hide the progress bar
				loadingView.setVisibility(View.GONE);
				
				// The toast sits inside the loadingView check, so an activity without a loading
				// view shows no message at all.
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
			
			
		}
	}
}
