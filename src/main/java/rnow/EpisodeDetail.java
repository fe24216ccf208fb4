/*
 * Shows the detail screen for a TV episode, built on TitleDetail. The episode data lives in
 * mFtParcel: when it is missing, bindMovieDetail starts GetFTParcel, which builds it off the UI
 * thread from the library, the title service or local content. That task's onPostExecute then
 * binds the header, body, actions and images the same way bindMovieDetail does. RefreshFTPTask
 * replaces the parcel after a child activity returns result code 85 and rebinds only the action
 * buttons.
 */
package rnow;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import api.BoxartCache;
import api.DataTypes;
import api.OrbitManager;

import com.squareup.picasso.Picasso;

import db.LibraryService;

import java.io.IOException;
import java.util.HashMap;

import services.LocalContentItem;

import tracking.GATracker;

import utilities.GlobalUtils;
import utilities.Internet;

import view.SynopsisBody;
import view.SynopsisHeader;

public class EpisodeDetail extends TitleDetail {

	BoxartCache.OnCachedListener thisListener = null;

	@Override
	protected void onStart() {
		super.onStart();
		GATracker.getInstance().sendView("TV Show Details");
	}

	@Override
	protected void bindMovieDetail() throws InterruptedException {
		findViewById(R.id.see_now).setVisibility(View.GONE);
		// With no parcel nothing can be bound yet; GetFTParcel completes the binding or shows a
		// load error.
		if (mFtParcel == null) {
			new GetFTParcel().execute();
			return;
		}

		findViewById(R.id.ProgressBar).setVisibility(View.GONE);
		header = (SynopsisHeader) findViewById(R.id.synopsis_header);
		header.showEpisodeHeader(mFtParcel, setRunTime());

		SynopsisBody body = (SynopsisBody) findViewById(R.id.real_synopsis_body);
		body.bindEpisodeBody(mFtParcel);

		actions = (MovieTVShowDetailActions) findViewById(R.id.movie_details_actions);
		actions.setTitle(mFtParcel);
		try {
			// When invisibleScrollTop exists the thumbnail goes through ResizeThumbImage;
			// otherwise Picasso loads the cached boxart into the icon and shows the placeholder
			// until it arrives.
			if (invisibleScrollTop != null) {
                new ResizeThumbImage().execute(mFtParcel.getBoxartPrefix());
            } else {
                Picasso.with(this).load(GlobalUtils.buildBoxartCache(this, mFtParcel.getBoxartPrefix() )).placeholder(R.drawable.movie_placeholder).into((ImageView) findViewById(R.id.cinemanow_icon));
            }

			if (thumbBackground != null) {
                new GetBackgroundImage().execute(mFtParcel.getBoxartPrefix());
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// actions stays null until a parcel has been bound, so a resume that comes before loading
		// skips the refresh.
		if (actions != null) {
            actions.updateVideoActions(mFtParcel);
        }
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see rnow.BaseActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 86 and 88 are passed on to this activity's caller and the screen closes, but only
		// when data is present; without data they are ignored.
		if(resultCode == 88 || resultCode == 86 ){
			if(data != null){
				setResult(resultCode, data);
				finish();
			}
		}
		else
		if(resultCode == 85){

			if(mFtParcel != null){
				// mTitleID is reset from the current parcel so the refresh fetches the same title.
				mTitleID = mFtParcel.getTitleID();
				findViewById(R.id.ProgressBar).setVisibility(View.VISIBLE);
				RefreshFTPTask refresh = new RefreshFTPTask();
				refresh.execute();
			}

		}
	}

	class RefreshFTPTask extends AsyncTask<Void, Void, FullTitleParcel>{

		protected FullTitleParcel doInBackground(Void... params) {
			DataTypes.FullTitlePurchased ftpurchased = null;
			// The pass ID comes from the local library by title ID; an IOException or a nonzero
			// ResponseCode yields null, which leaves the current parcel in place.
			int passID = LibraryService.getInstance().getPassIDFromTitleID( mFtParcel.getTitleID() );

			try {
				ftpurchased = OrbitManager.newApi().getLibrary().getPurchasedTitle(passID, mTitleID);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if ( ftpurchased != null && ftpurchased.ResponseCode == 0 ) {
				return new FullTitleParcel(ftpurchased);
			}
			return null;
		}

		protected void onPostExecute(FullTitleParcel result) {
			findViewById(R.id.ProgressBar).setVisibility(View.GONE);

			if(result != null){
				SynopsisBody body = (SynopsisBody) findViewById(R.id.real_synopsis_body);

				// Only the actions view is rebound with the refreshed title; the header and body
				// keep the earlier data.
				actions = (MovieTVShowDetailActions) body.findViewById(R.id.movie_details_actions);
				actions.setTitle(result);
				mFtParcel = result;
			}
		}
	}

	@Override
	protected void setUpFragment() {
		//Do nothing. override to avoid setting episode detail fragment.
	}

	private class GetFTParcel extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			int passId;
			if (mFtParcel == null) {
				try {

					// A pass ID above 0 fetches the purchased title; otherwise the public full
					// summary is used.
					passId = LibraryService.getInstance().getPassIDFromTitleID(mTitleID);
					if (Internet.connected(getApplicationContext())) {
						if (passId > 0) {
                            mFtParcel = new FullTitleParcel(OrbitManager.newApi().getLibrary().getPurchasedTitle(passId, mTitleID));
                        } else {
                            mFtParcel = new FullTitleParcel(OrbitManager.newApi().getTitleData().getFullSummary(mTitleID, true));
                        }
						// Metadata is merged: parcel values are keyed by KeyName, then library
						// values with a non-blank KeyValue replace or add entries. For example,
						// parcel {Rating: PG} and library {Rating: blank, Genre: Drama} give
						// Rating PG plus Genre Drama. The new array follows the HashMap's order,
						// not the source order.
						if(passId != 0){
							//if owned, grab owned library values.
							DataTypes.LibraryBrowseItem lbi = LibraryService.getInstance().getOnlineLibraryCacheByPassId(passId);
							if(lbi != null){
								HashMap<String, DataTypes.NameAndValue>  temp = new HashMap<String, DataTypes.NameAndValue>();
								for(int i = 0; mFtParcel.metaValues != null && mFtParcel.metaValues.length > i; i++){
									temp.put(mFtParcel.metaValues[i].KeyName, mFtParcel.metaValues[i]);
								}
								for(int i = 0; lbi.MetaValues.length > i; i++){
									if(lbi.MetaValues[i].KeyValue != null && !lbi.MetaValues[i].KeyValue.trim().equals("")){
										temp.put(lbi.MetaValues[i].KeyName, lbi.MetaValues[i]);
									}
								}
								DataTypes.NameAndValue[] newValues = new DataTypes.NameAndValue[temp.size()];
			                    temp.values().toArray(newValues);
								mFtParcel.metaValues = newValues;
								temp.clear();
							}
						}
						else{
				        	//network enabled but there is no passId, try the local content
				    		mFtParcel = new FullTitleParcel(  MediaManager.getLocalContent(passId).mContent );
				        }

						// Each parcel built on this connected path is marked owned, and PassID is
						// read again from the library.
						mFtParcel.isOwned = true;
						mFtParcel.PassID = (LibraryService.getInstance().getPassIDFromTitleID(mTitleID));

					} else {
						try{
							// Offline, only locally stored content is tried; if there is none,
							// mFtParcel stays null.
							LocalContentItem lci = MediaManager.getLocalONLY(passId);
							if(lci != null && lci.mContent != null){
								mFtParcel = new FullTitleParcel( lci.mContent );
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e2) {
					// Failures are only logged, so a null mFtParcel is the only error signal that
					// reaches onPostExecute.
					e2.printStackTrace();
				}
			}
			return null;
		}

		public void onPostExecute(Void nothing) {
			// With no parcel from any source, the load error box is shown instead of binding.
			if (mFtParcel == null) {
		        LoadErrorMessageBox lem = new LoadErrorMessageBox();
		        lem.setOkId( R.string.load_error_ok );
		        lem.setBoldId( R.string.cant_load );
		        lem.setPlainIds( R.string.try_again_later_msg );
		        lem.show( getSupportFragmentManager() );
		        return;
			}

			header = (SynopsisHeader) findViewById(R.id.synopsis_header);
			header.showEpisodeHeader(mFtParcel, setRunTime());

			SynopsisBody body = (SynopsisBody) findViewById(R.id.real_synopsis_body);
			body.bindEpisodeBody(mFtParcel);

			actions = (MovieTVShowDetailActions) findViewById(R.id.movie_details_actions);
			actions.setTitle(mFtParcel);

			try {
				// Requests the boxart from BoxartCache with priority and keeps the result in
				// mSource.
				mSource = BoxartCache.getInstance().getOnPriority(mFtParcel.getBoxartPrefix(), thisListener);

			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// The progress bar is hidden only after binding, and only when it exists and is
			// showing.
			if (findViewById(R.id.ProgressBar) != null && findViewById(R.id.ProgressBar).isShown()) {
				findViewById(R.id.ProgressBar).setVisibility(View.GONE);
			}
			try {
				if (invisibleScrollTop != null) {
                    new ResizeThumbImage().execute(mFtParcel.getBoxartPrefix());
                } else {
                    Picasso.with(EpisodeDetail.this).load(GlobalUtils.buildBoxartCache(EpisodeDetail.this, mFtParcel.getBoxartPrefix() )).placeholder(R.drawable.movie_placeholder).into((ImageView)findViewById(R.id.cinemanow_icon));
                }
				if (thumbBackground != null) {
                    new GetBackgroundImage().execute(mFtParcel.getBoxartPrefix());
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
