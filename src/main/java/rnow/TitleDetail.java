/*
 * Abstract detail screen for one title; subclasses supply setUpFragment and bindMovieDetail, which
 * loadTitle calls in that order. onCreate takes the title from a FullTitleParcel or a TitleId
 * extra, or from the saved bundle on recreation. When casting is enabled, a cast consumer shows or
 * hides the mini controller and re-runs actions.checkIfTitleIsCasting on each callback. onResume
 * registers the consumer, mini controller, UI counter and autoplay receiver, and onPause removes
 * them, so the two must stay paired. onActivityResult turns result codes 69 and 96 into a
 * stream-player launch or an autoplay service start. Two AsyncTasks load the boxart: one scaled to
 * the screen and one blurred as the background.
 */
package rnow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import api.BoxartCache;
import api.DataTypes;

import application.CinemaNowApp;

import autoplay.AutoPlayService;
import autoplay.AutoPlayUtil;

import chromecast.MiniController;
import chromecast.NoConnectionException;
import chromecast.TransientNetworkDisconnectionException;
import chromecast.VideoCastConsumerImpl;
import chromecast.VideoCastManager;

import com.google.android.gms.cast.ApplicationMetadata;
import com.squareup.picasso.Picasso;

import db.LibraryCacheNew;

import java.util.Stack;

import tvshow.PhoneTvShowEpisodesFragment;

import utilities.GlobalUtils;

import view.SynopsisHeader;

import widevine.WidevineStreamPlayer;

public abstract class TitleDetail extends BaseActivity {
	public MovieTVShowDetailActions actions;
	public Activity context;
	public FullTitleParcel mFtParcel;
	protected BoxartCache.BoxartRequest mSource;
	protected Handler handler = new Handler();

	/**
	 * mTitleID stays 0 when the intent has no extras; only the value -1 finishes the activity.
	 */
	protected int mTitleID, mPassID;
	protected Stack<Integer> mHistory = new Stack<Integer>();

	public Context movieContext = this;

	protected String mRuntime = "";
	protected abstract void bindMovieDetail() throws InterruptedException;
	protected abstract void setUpFragment();
	protected SynopsisHeader header;

	private VideoCastConsumerImpl mCastConsumer;
	private MiniController mc;
	private VideoCastManager mCastManager;

	/**
	 * Set only when the activity is recreated from a saved bundle.
	 */
	boolean alreadyCreated=false;
	Bundle savedState=null;
	View invisibleScrollTop = null;
	LinearLayout titleHeader = null;
	ImageView thumbBackground = null;
	ProgressDialog autoPlayProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);

		// Any exception or error from showing the action bar is printed and startup continues.
		try{
			this.getSupportActionBar().show();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception c) {
			c.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		// When shouldFinish is true this returns before setContentView, so no views, cast consumer
		// or title data are set up.
		if(shouldFinish())
			return;

		this.setContentView(R.layout.title_detail);
		this.findViewById(R.id.backgroundImage).setVisibility(android.view.View.VISIBLE);

		invisibleScrollTop = findViewById(R.id.invisibleScrollTop);
		titleHeader = (LinearLayout) findViewById(R.id.title_header);
		thumbBackground = (ImageView) findViewById(R.id.thumbBackground);

		if(titleHeader != null){
			// match the spacer's height to the header once it has been laid out
			titleHeader.post(new Runnable(){
				@Override
				public void run() {
					invisibleScrollTop.getLayoutParams().height = titleHeader.getHeight();
					invisibleScrollTop.setLayoutParams(invisibleScrollTop.getLayoutParams());
				}
			});
		}

		mc = (MiniController) findViewById(R.id.miniController); 

		if(CinemaNowApp.chromeCastEnabled){
			CinemaNowApp.getInstatnce();
			mCastManager = CinemaNowApp.getCastManager(this);
			mCastManager.setContext(this);

			// Each callback wraps checkIfTitleIsCasting in its own catch, so a failing check never
			// stops cast events from being handled.
			mCastConsumer = new VideoCastConsumerImpl(){

				@Override
				public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
						boolean wasLaunched) {
					try {
						// On connect, the mini controller is shown only if remote media is already
						// loaded; disconnect and stop failures hide it.
						if(findViewById(R.id.miniController) != null){
							if(mCastManager.isRemoteMediaLoaded()){
								findViewById(R.id.miniController).setVisibility(View.VISIBLE);
							}
						}
					} catch (TransientNetworkDisconnectionException e) {
						e.printStackTrace();
					} catch (NoConnectionException e) {
						e.printStackTrace();
					}
					try{
						if(actions != null)
							actions.checkIfTitleIsCasting(mFtParcel);
					}catch(Exception c){
						c.printStackTrace();
					}   
				}

				@Override
				public void onApplicationStatusChanged(String appStatus) {
					try{
						if(actions != null)
							actions.checkIfTitleIsCasting(mFtParcel);
					}catch(Exception c){
						c.printStackTrace();
					}   
				}

				@Override
				public void onApplicationDisconnected(int errorCode) {
					if(findViewById(R.id.miniController) != null)
						findViewById(R.id.miniController).setVisibility(View.GONE);
					try{
						if(actions != null)
							actions.checkIfTitleIsCasting(mFtParcel);
					}catch(Exception c){
						c.printStackTrace();
					}     
				}

				@Override
				public void onRemoteMediaPlayerMetadataUpdated() {
					try{
						if(actions != null)
							actions.checkIfTitleIsCasting(mFtParcel);
					}catch(Exception c){
						c.printStackTrace();
					}     
				}

				@Override
				public void onRemoteMediaPlayerStatusUpdated() {
					try{
						if(actions != null)
							actions.checkIfTitleIsCasting(mFtParcel);
					}catch(Exception c){
						c.printStackTrace();
					}     
				}

				@Override
				public void onVolumeChanged(double value, boolean isMute) {

				}

				@Override
				public void onApplicationStopFailed(int errorCode) {
					if(findViewById(R.id.miniController) != null)
						findViewById(R.id.miniController).setVisibility(View.GONE);
					try{
						if(actions != null)
							actions.checkIfTitleIsCasting(mFtParcel);
					}catch(Exception c){
						c.printStackTrace();
					}     
				}

				@Override
				public void onDataMessageSendFailed(int errorCode) {
					try{
						if(actions != null)
							actions.checkIfTitleIsCasting(mFtParcel);
					}catch(Exception c){
						c.printStackTrace();
					}    
				}

				@Override
				public void onDataMessageReceived(String message) {
					try{
						if(actions != null)
							actions.checkIfTitleIsCasting(mFtParcel);
					}catch(Exception c){
						c.printStackTrace();
					}    
				}
			};
		}

		// restore the season selected in the episode fragment
		if (savedInstanceState != null){
			alreadyCreated = true;
			savedState = savedInstanceState;
			// Bundle.getString returns the "Season 0" default only if the stored value is null,
			// since the key's presence is checked first.
			if(this.getSupportFragmentManager().findFragmentByTag("episodeFragment")!= null){
				try{
					if(savedInstanceState.containsKey("seasonKey"))
						((PhoneTvShowEpisodesFragment)this.getSupportFragmentManager().findFragmentByTag("episodeFragment")).alreadySelectedSeason.Name = savedInstanceState.getString("seasonKey", "Season 0");
				}catch(Exception c){
					c.printStackTrace();
				}
			}
		}

		// On a fresh launch the parcel is preferred; the int extra is read only when no parcel was
		// passed.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null){								
				mFtParcel = extras.getParcelable("parcel_full_title");
				if (mFtParcel != null)
					mTitleID = mFtParcel.getTitleID();
				else
					mTitleID = extras.getInt("TitleId");
			}
			if (mTitleID == -1){
				this.finish();
				return;
			}
		} else {
			// Reads the same key that onSaveInstanceState writes, which may hold the episode
			// fragment's current title instead of the original parcel.
			mFtParcel = savedInstanceState.getParcelable("titleData");
		}    

		loadTitle(mTitleID);
	}

	protected void loadTitle(int titleId) {
		// The header is looked up only once, so later loadTitle calls reuse it.
		if(header == null)
			header = (SynopsisHeader) findViewById(R.id.synopsisActionHeader);
		setUpFragment();
		try {
			bindMovieDetail();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			findViewById(R.id.backgroundImage).setVisibility(android.view.View.INVISIBLE);
		}catch(Exception a){
			a.printStackTrace();
		}

		// Undoes each registration from onResume; mCastManager and mc are only set up when casting
		// is enabled.
		if(CinemaNowApp.chromeCastEnabled){
			mCastManager.removeMiniController(mc);
			mc.removeOnMiniControllerChangedListener(mCastManager);
			mCastManager.removeVideoCastConsumer(mCastConsumer);
			mCastManager.decrementUiCounter();
		}
		AutoPlayUtil.unRegisterRecieverForStoreItem(this);
		// The progress dialog from a result-96 autoplay start is dismissed here so it does not
		// outlive the paused window.
		if(autoPlayProgressDialog != null)
			try{
				autoPlayProgressDialog.dismiss();
				autoPlayProgressDialog = null;
			}catch(Exception a){
				a.printStackTrace();
			}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(mCastManager != null && CinemaNowApp.chromeCastEnabled){
			mCastManager.addVideoCastConsumer(mCastConsumer);
			mCastManager.incrementUiCounter();
			mc.setOnMiniControllerChangedListener(mCastManager);
			mCastManager.addMiniController(mc);
			try {
				// The controller is visible only when both connected and media-loaded; either cast
				// exception hides it.
				boolean connected =  mCastManager.isConnected() && mCastManager.isRemoteMediaLoaded();
				if(connected)
					mc.setVisibility(View.VISIBLE);
				else
					mc.setVisibility(View.GONE);
			}catch(TransientNetworkDisconnectionException c){
				c.printStackTrace();
				mc.setVisibility(View.GONE);
			}catch (NoConnectionException e) {
				e.printStackTrace();
				mc.setVisibility(View.GONE);
			}
		} else 
			mc.setVisibility(View.GONE);
		try{
			if(actions != null)
				actions.checkIfTitleIsCasting(mFtParcel);
		}catch(Exception c){
			c.printStackTrace();
		}
		AutoPlayUtil.registerRecieverForStoreItem(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is picked by resultCode, not requestCode: 69 carries a serialized libraryItem
		// and 96 a bundleItem.
		switch(resultCode){
		case 69:
			if(data != null){
				LibraryCacheNew.LibraryItem li = null;
				try{
					li = (LibraryCacheNew.LibraryItem) data.getSerializableExtra("libraryItem");
				}catch(Exception c){
					c.printStackTrace();
				}
				if(li != null){
					// Only PassID and Name come from the library item; every other extra is a
					// fixed value.
					Intent intent = new Intent(this, WidevineStreamPlayer.class);
					intent.setClass(this, WidevineStreamPlayer.class);
					intent.putExtra("PassID", li.PassID);
					intent.putExtra("REMAINING_LICENSES", 2);
					intent.putExtra("IsResume", false);
					intent.putExtra("RemainHour", 0);
					intent.putExtra("titleName", li.Name);
					intent.putExtra("isMovie", false);
					intent.putExtra("isRental", false);
					intent.putExtra("isHD", true);
					intent.putExtra("isUV", true);
					startActivityForResult(intent, 0);
				}
			}
			break;
		case 96:
			if(data != null){
				try{
					DataTypes.BundleItem bi = (DataTypes.BundleItem) data.getSerializableExtra("bundleItem");
					if(bi != null){
						// The service is started as "season" or "episode" depending on the bundle
						// item; both branches then show the same cancelable loading dialog.
						if(AutoPlayUtil.bundleItemIsSeason(bi.TitleID)){
							AutoPlayService.startServiceForStoreItem(this, "season", bi.TitleID);
							autoPlayProgressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
							autoPlayProgressDialog.setMessage("Loading " + bi.Name);
							autoPlayProgressDialog.setCancelable(true);
							autoPlayProgressDialog.setCanceledOnTouchOutside(true);
							autoPlayProgressDialog.show();
						} else {
							AutoPlayService.startServiceForStoreItem(this, "episode", bi.TitleID);
							autoPlayProgressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
							autoPlayProgressDialog.setMessage("Loading " + bi.Name);
							autoPlayProgressDialog.setCancelable(true);
							autoPlayProgressDialog.setCanceledOnTouchOutside(true);
							autoPlayProgressDialog.show();
						}
					}
				}catch(Exception c){
					c.printStackTrace();
				}
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the cached runtime, or an empty string while no parcel is present.
	 */
	protected String setRunTime(){
		if(mFtParcel != null)
			mRuntime = mFtParcel.getRunTime();
		return mRuntime;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		outState.putBoolean("im not dead", true);
		// titleData is written from the parcel first, then overwritten by the episode fragment's
		// currentTitle when that fragment exists.
		outState.putParcelable("titleData", mFtParcel);
		if(this.getSupportFragmentManager().findFragmentByTag("episodeFragment")!= null){
			try{
				outState.putParcelable("titleData", ((PhoneTvShowEpisodesFragment)this.getSupportFragmentManager().findFragmentByTag("episodeFragment")).currentTitle);
				outState.putString("seasonKey", ((PhoneTvShowEpisodesFragment)this.getSupportFragmentManager().findFragmentByTag("episodeFragment")).seasonName);
			}catch(Exception c){
				c.printStackTrace();
			}
		}
	}

	/**
	 * Computes a scale factor off the UI thread and then loads the boxart at that size. A result
	 * of 0 means the fetch failed, and the image is loaded unscaled. Example: screen height 1920
	 * and bitmap 400x600 give 1920*0.45/600 = 1.44, so the boxart is resized to 576x864.
	 */
	class ResizeThumbImage extends AsyncTask<String, Void, Float> {
		String boxartPrefix = "";
		float orgWidth, orgHeight;

		@Override
		protected Float doInBackground(String[] params) {
			Float scaleVal = (float) 0.0;
			// The background step measures the params[0] boxart, but onPostExecute loads
			// mFtParcel's boxart prefix, so mFtParcel must be set by then.
			boxartPrefix = GlobalUtils.buildBoxartCache(context, params[0]);
			try{
				Bitmap temp  = Picasso.with(context).load(boxartPrefix).get();

				Display display = getWindowManager().getDefaultDisplay(); 
				Point size = new Point();
				// Before Honeycomb, Display.getSize is not available, so the older width and
				// height getters are used.
				if(GlobalUtils.isOlderThanHoneyComb())
					size.set(display.getWidth(), display.getHeight());
				else
					display.getSize(size); 

				orgHeight = temp.getHeight();
				orgWidth = temp.getWidth();
				// scale the boxart to 45% of the screen height
				scaleVal = size.y * 0.45f / orgHeight;
			}catch(Exception c){
				c.printStackTrace();
			}

			return scaleVal;
		}

		@Override
		public void onPostExecute(Float scaleVal){
			if(scaleVal != 0){
				Picasso.with(context).load(GlobalUtils.buildBoxartCache(context, mFtParcel.getBoxartPrefix()))
				.placeholder(R.drawable.boxart_placeholder_small).resize((int)(orgWidth * scaleVal), (int)(orgHeight * scaleVal)).into((ImageView)findViewById(R.id.boxart));
			}else{
				Picasso.with(context).load(GlobalUtils.buildBoxartCache(context, mFtParcel.getBoxartPrefix()))
				.placeholder(R.drawable.boxart_placeholder_small).into((ImageView)findViewById(R.id.boxart));
			}
		}
	}

	/**
	 * Runs only on Honeycomb or later. It fetches the boxart, copies it to RGB_565 (two bytes per
	 * pixel), blurs it with radius 18 and scales it to the spacer's width. On an Error such as
	 * running out of memory it asks for garbage collection and returns whatever bitmap the last
	 * finished step produced, or null.
	 */
	class GetBackgroundImage extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String[] params) {
			Bitmap temp = null;
			if(!GlobalUtils.isOlderThanHoneyComb()){
				if(params != null){
					try{
						temp = Picasso.with(TitleDetail.this).load(GlobalUtils.buildBoxartCache(TitleDetail.this, params[0])).get();
						temp = temp.copy(Bitmap.Config.RGB_565, true);
						temp = GlobalUtils.fastblur(temp, 18, Bitmap.Config.RGB_565);
						temp = GlobalUtils.scaleBitmapToNewWidth(temp, invisibleScrollTop.getWidth(), Bitmap.Config.RGB_565);
					}catch(Exception c){
						c.printStackTrace();
					}catch(Error e){
						e.printStackTrace();
						System.gc();
					}
				}
			}

			return temp;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public void onPostExecute(Bitmap backgroundImg) {
			if(backgroundImg != null){
				try{
					BitmapDrawable bd = new BitmapDrawable(getResources(), backgroundImg);
					// Alpha 100 of 255 draws the blurred image at about 39% opacity.
					bd.setAlpha(100);
					if(!GlobalUtils.isOlderThanHoneyComb()){
						try{
							// The image starts fully transparent and fades in over 900 ms.
							thumbBackground.setAlpha(0f);
							thumbBackground.setImageDrawable(bd);
							thumbBackground.animate().alpha(1f).setDuration(900);
						}catch(Exception c){
							c.printStackTrace();
						}
					} else {
						thumbBackground.setImageDrawable(bd);
					}
				}catch(Exception c){
					c.printStackTrace();
				}catch(Error e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A load-error box where either button dismisses it and finishes the hosting activity.
	 */
	public static class LoadErrorMessageBox extends MessageBox {

		protected void onPositiveClicked() {
			super.onPositiveClicked();

			try{
				dismiss();
				getActivity().finish();
			}catch (Exception c){
				c.printStackTrace();
			}

		}

		protected void onNegativeClicked() {
			dismiss();
			super.onNegativeClicked();
			getActivity().finish();
		}
	}
}
