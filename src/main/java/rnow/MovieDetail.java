/*
 * Shows a movie's detail screen. The ratings row is bound straight from the parcel's meta values.
 * A background check against the local library then marks the title as owned, merges the cached
 * library meta values into the parcel, and binds the header, body, action buttons and images on
 * the UI thread. Bonus or bundle titles also fetch their bundle items as clickable rows. Each row
 * loads a full title summary and opens another instance of this screen for result 88. Result codes
 * 88 and 86 pass back up the chain of screens, and 85 reloads the purchased title. The tasks share
 * mFtParcel and the inherited actions, header and image fields. The task handle fields stop
 * duplicate runs.
 */
package rnow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.Api;
import api.BoxartCache;
import api.DataTypes.BundleItemExt;
import api.DataTypes.BundleListingExtResponse;
import api.DataTypes.FullTitlePurchased;
import api.DataTypes.LibraryBrowseItem;
import api.DataTypes.NameAndValue;
import api.DataTypes.Product;
import api.OrbitManager;

import com.squareup.picasso.Picasso;

import db.LibraryService;

import java.io.IOException;
import java.util.ArrayList;

import tracking.GATracker;

import utilities.CommonUtility;
import utilities.GlobalUtils;
import utilities.StringUtils;

import view.SynopsisBody;
import view.SynopsisHeader;

public class MovieDetail extends TitleDetail {

	/**
	 * Handles to the running tasks, kept so that a new run can either replace the old one or be
	 * skipped while the old one is still pending or running.
	 */
	GetBundleListExtTask 	getBundleList;
	GetBonusFullTitle 		getBonusTitle;
	CheckIfOwnTitleTask 	checkTitle;
	
	BoxartCache.OnCachedListener listener;
	String na = "N/A";
	
	@Override
	protected void onStart() {
		super.onStart();
		GATracker.getInstance().sendView("Movie Details");
	}

	@Override
	protected void setUpFragment() {
	}

	@Override
	protected void bindMovieDetail() throws InterruptedException {
		// Only the ratings are bound here. The rest of the screen is bound in
		// CheckIfOwnTitleTask.onPostExecute once the ownership check has run.
		if(mFtParcel !=  null){
			if(mFtParcel.metaValues != null){
				
				String flixReview = StringUtils.formaterAppraisal( CommonUtility.getFlixsterUsers(mFtParcel.metaValues) );
				
				if(flixReview != null && !flixReview.equals("")){
					((TextView)findViewById(R.id.user_review_text)).setTypeface(GlobalUtils.getTypeFace(this, "OPENSANS_LIGHT"));
					((TextView)findViewById(R.id.user_review_text)).setText(flixReview+"%");
					
					if(Integer.parseInt(flixReview) >= 60){
						((ImageView)findViewById(R.id.user_review_icon)).setImageResource(R.drawable.flixstar_popcorn);
					}else{
						((ImageView)findViewById(R.id.user_review_icon)).setImageResource(R.drawable.flixstar_popcorn_black);
					}
				}else{
					((TextView)findViewById(R.id.user_review_text)).setTypeface(GlobalUtils.getTypeFace(this, "OPENSANS_LIGHT"));
					((TextView)findViewById(R.id.user_review_text)).setText(na);
				}
				
				String tomatoRating = StringUtils.formaterAppraisal( CommonUtility.getCriticsReview(mFtParcel.metaValues) );

				if(tomatoRating != null && !tomatoRating.equals("")){
					((TextView)findViewById(R.id.reviews_text)).setTypeface(GlobalUtils.getTypeFace(this, "OPENSANS_LIGHT"));
					((TextView)findViewById(R.id.reviews_text)).setText(tomatoRating+"%");
					
					if(Integer.parseInt(tomatoRating) >= 60){
						((ImageView)findViewById(R.id.reviews_icon)).setImageResource(R.drawable.tomato_rating);
					}else{
						((ImageView)findViewById(R.id.reviews_icon)).setImageResource(R.drawable.tomato_rating_black);
					}
				}else{
					((TextView)findViewById(R.id.reviews_text)).setTypeface(GlobalUtils.getTypeFace(this, "OPENSANS_LIGHT"));
					((TextView)findViewById(R.id.reviews_text)).setText(na);
				}
				
				// The ratings row is hidden only when both texts read N/A. If just one is missing,
				// it shows N/A next to the other rating.
				if(((TextView)findViewById(R.id.reviews_text)).getText().toString().trim().equals(na) && ((TextView)findViewById(R.id.user_review_text)).getText().toString().trim().equals(na) ){
					((TextView)findViewById(R.id.user_review_text)).setVisibility(View.GONE);
					((TextView)findViewById(R.id.reviews_text)).setVisibility(View.GONE);
					((ImageView)findViewById(R.id.reviews_icon)).setVisibility(View.GONE);
					((ImageView)findViewById(R.id.user_review_icon)).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.reviews_layout)).setVisibility(View.GONE);
				}
			}
			
			this.listener = listener;
			
			// An earlier check is cancelled before a new one starts. A cancelled AsyncTask skips
			// onPostExecute, so only the newest check binds the screen.
			if(checkTitle == null){
				checkTitle = new CheckIfOwnTitleTask();
				checkTitle.execute();
			}else{
				checkTitle.cancel(true);
				checkTitle = new CheckIfOwnTitleTask();
				checkTitle.execute();
			}
		}
	}

	@Override
	protected void onResume() {
		// Each time the screen returns to the front, the action buttons are refreshed from the
		// current parcel, before the superclass resume runs.
		if(actions != null) 
			actions.updateVideoActions(mFtParcel);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 88 || resultCode == 86){
			if(data != null){
				setResult(resultCode,data);
				finish();
			}
		}else if(resultCode == 85 && mFtParcel != null){
			mPassID = data.getIntExtra("passID", 0);
			mTitleID = mFtParcel.getTitleID();
			findViewById(R.id.bonus_loading_wrap).setVisibility(View.VISIBLE);
			RefreshFTPTask refresh = new RefreshFTPTask();
			refresh.execute();
		}
	}
	
	
	/**
	 * Fetches the purchased title off the UI thread and swaps it in as the screen's parcel.
	 */
	class RefreshFTPTask extends AsyncTask<Void, Void, FullTitleParcel>{

		@Override
		protected FullTitleParcel doInBackground(Void... params) {
			FullTitlePurchased ftpurchased = null;
			// The pass ID from the local library takes priority. The one from the result extra is
			// used only when the library returns 0.
			int passID = LibraryService.getInstance().getPassIDFromTitleID(mFtParcel.getTitleID());
			if(passID == 0)
				passID = mPassID;
			try {
				ftpurchased = OrbitManager.newApi().getLibrary().getPurchasedTitle(passID, mTitleID);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A parcel is built only for response code 0. Otherwise null is returned, and
			// onPostExecute just hides the overlay and keeps the old parcel.
			return ftpurchased != null && ftpurchased.ResponseCode == 0 ? new FullTitleParcel(ftpurchased) : null;
		}

		@Override
		protected void onPostExecute(FullTitleParcel result) {
			findViewById(R.id.bonus_loading_wrap).setVisibility(View.GONE);
			if(result != null){
				SynopsisBody body = (SynopsisBody) findViewById(R.id.title_detail_body);
				  // The refreshed parcel goes to the action buttons and then becomes mFtParcel, so
				  // later onResume updates use it.
				  actions = (MovieTVShowDetailActions) body.findViewById(R.id.rent_and_preview);
				  actions.setTitle(result);
				  mFtParcel = result;
			}
		}
	}	
	
	
	/**
	 * Loads the full summary of a clicked bundle item and opens it in a new detail screen.
	 */
	class GetBonusFullTitle extends AsyncTask<Integer, Integer, FullTitleParcel>{

		@Override
		public void onPreExecute(){
			findViewById(R.id.bonus_loading_wrap).setVisibility(View.VISIBLE);
		}
		
		@Override
		protected FullTitleParcel doInBackground(Integer... params) {
			
			FullTitleParcel parcel = null;
			try {
				// params[0] is the title ID from the clicked row's tag. On IOException the parcel
				// stays null, and onPostExecute hides the loading overlay without opening a
				// screen.
				parcel = new FullTitleParcel( OrbitManager.newApi().getTitleData().getFullSummary(params[0], true) );
				

			} catch (IOException e) {
				e.printStackTrace();
			}
			return parcel;
		}

		@Override
		public void onPostExecute(FullTitleParcel ftp){
			findViewById(R.id.bonus_loading_wrap).setVisibility(View.GONE);
			if(ftp != null){
				
				int passID = LibraryService.getInstance().getPassIDFromTitleID( ftp.getTitleID() );
				ftp.setPassID(passID);
				Intent intent = new Intent();
				intent.setClass(MovieDetail.this, MovieDetail.class);
				intent.putExtra("parcel_full_title", ftp);
				intent.putExtra("TitleId", ftp.getTitleID());
				intent.putExtra("BonusTitle", passID == 0 ? true : false);
				intent.putExtra("isBonusTitle", true);
				MovieDetail.this.startActivityForResult(intent, 88);
			}
		}
	}
	
	/**
	 * Fetches the bundle items for the current title and adds one clickable row per item to the
	 * bonus layout.
	 */
	class GetBundleListExtTask extends AsyncTask<Void, Void, BundleItemExt[]>{

		@Override
		protected BundleItemExt[] doInBackground(Void... params) {
			
			try {
				Api.Browse browser = OrbitManager.newApi().new Browse();
				BundleListingExtResponse bler = browser.getBundleListingExt(mFtParcel.getTitleID());
								
				
				// A null response or a non-zero response code gives null, and onPostExecute then
				// adds nothing.
				if(bler != null && bler.ResponseCode == 0){
					return bler.BundleItems;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@SuppressWarnings("deprecation")
		@SuppressLint("InflateParams")
		@Override
		public void onPostExecute(BundleItemExt[] bundleItems){
			if(bundleItems != null){
				try {
					LayoutInflater layoutInflater = LayoutInflater.from(MovieDetail.this);
					// Each item gets a freshly inflated row, which is appended to the bonus layout
					// in response order.
					for(int i =0; bundleItems.length > i; i++){
						BundleItemExt bie = bundleItems[i];
						
						String localName = LibraryService.getInstance().getTitleNameByTitleID(bie.TitleID);
						
						View view = layoutInflater.inflate(R.layout.bonus_replay_layout, null);
						view.setClickable(true);
						view.setBackgroundResource(R.drawable.bg_grey_line_selector);
						
						// The tag carries the title ID, and the click handler reads it back as an
						// Integer for GetBonusFullTitle.
						view.setTag(bie.TitleID);
						view.setOnClickListener(new android.view.View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// A fetch starts only if none exists or the last one has finished.
								// Clicks while a fetch is pending or running are ignored.
								if(getBonusTitle == null){
									getBonusTitle = new GetBonusFullTitle();
									getBonusTitle.execute((Integer)v.getTag());
								}else if(getBonusTitle.getStatus()== AsyncTask.Status.FINISHED){
									getBonusTitle = new GetBonusFullTitle();
									getBonusTitle.execute((Integer)v.getTag());
								}
							}});
						
						// A non-blank name from the local library is preferred over the item's
						// name from the response. Both, and the synopsis, go through Html.fromHtml
						// so that markup renders.
						if( localName != null && !localName.trim().equals("")){
							((TextView) view.findViewById(R.id.bonus_replay_title_texts)).setText(Html.fromHtml(localName));
						}else{
							((TextView) view.findViewById(R.id.bonus_replay_title_texts)).setText(Html.fromHtml(bie.Name));
						}

						((TextView) view.findViewById(R.id.bonus_replay_synopsis)).setText(Html.fromHtml(bie.Synopsys));
						
						// The GlobalUtils flag picks the Mary Ann bold and light fonts. Otherwise
						// Open Sans regular and light are used.
						if(GlobalUtils.isSainsburys()){
							((TextView) view.findViewById(R.id.bonus_replay_title_texts)).setTypeface(GlobalUtils.getTypeFace(MovieDetail.this, "MARY_ANN_BOLD"));
							((TextView) view.findViewById(R.id.bonus_replay_synopsis)).setTypeface(GlobalUtils.getTypeFace(MovieDetail.this, "MARY_ANN_LIGHT"));
						}else{
							((TextView) view.findViewById(R.id.bonus_replay_title_texts)).setTypeface(GlobalUtils.getTypeFace(MovieDetail.this, "OPENSANS_REGULAR"));
							((TextView) view.findViewById(R.id.bonus_replay_synopsis)).setTypeface(GlobalUtils.getTypeFace(MovieDetail.this, "OPENSANS_LIGHT"));
						}
						
						// Picasso loads the smallest boxart variant asynchronously, with a
						// placeholder showing until it arrives.
						Picasso.with(MovieDetail.this)
						.load( GlobalUtils.buildSmallestBoxartCache(MovieDetail.this, bie.BoxartPrefix) )
						.placeholder(R.drawable.boxart_placeholder)
						.into( (ImageView) view.findViewById(R.id.bonus_replay_image) );

						((LinearLayout)findViewById(R.id.title_detail_body_bonus_layout)).addView(view);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Checks ownership against the local library and merges cached data into mFtParcel in the
	 * background. Then it binds the screen and starts the bundle and image loads.
	 */
	class CheckIfOwnTitleTask extends AsyncTask<Void, Void ,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			if(mFtParcel != null){

				// A non-zero pass ID means the title is owned. The parcel is marked owned and
				// stores that ID.
				int passID = LibraryService.getInstance().getPassIDFromTitleID( mFtParcel.getTitleID());

				LibraryBrowseItem lbi = LibraryService.getInstance().getOnlineLibraryCacheByPassId(passID);

				if( passID != 0 ){
					mFtParcel.isOwned = true;
					mFtParcel.setPassID(passID);
					if(lbi!=null && lbi.MetaValues != null){

						// The merged array holds the library cache's meta values first and then
						// the parcel's own, without removing duplicates. For example, 3 cached and
						// 5 parcel values become 8.
						ArrayList<NameAndValue> comboValues = new ArrayList<NameAndValue>();


						for(int i =0; lbi.MetaValues.length > i; i++){
							comboValues.add(lbi.MetaValues[i]);
						}
						for(int i =0; mFtParcel.metaValues != null && mFtParcel.metaValues.length > i; i++){
							comboValues.add(mFtParcel.metaValues[i]);
						}
						NameAndValue[] newValues = new NameAndValue[comboValues.size()];
						for(int j = 0; comboValues.size() > j; j++){
							newValues[j] = comboValues.get(j);
							mFtParcel.metaValues = newValues;
						}
					}
					// Watch status and stream position come from the library cache entry.
					if(lbi != null){
						mFtParcel.setWatchStatus(lbi.WatchStatus);
						mFtParcel.setStreamStartTimeSeconds(lbi.TimeElapsed);
						Product prod = new Product();
						prod.IsUV = mFtParcel.isUV();
						prod.Price = mFtParcel.getBuyPrice();
						// When the owned, cached title lists no products, a single product is set,
						// built from the parcel's UV flag and buy price.
						if(mFtParcel.getAvailableProducts() == null || mFtParcel.getAvailableProducts().length == 0){
							Product[] dummyProds = {prod};
							mFtParcel.setAvailableProducts(dummyProds);
						}
					}
				}
			}else{

				int passID = LibraryService.getInstance().getPassIDFromTitleID( mFtParcel.getTitleID());
				if( passID != 0 ){
					LibraryBrowseItem lbi = LibraryService.getInstance().getOnlineLibraryCacheByPassId(passID);
					if( lbi != null && lbi.MetaValues != null ){
						
						ArrayList<NameAndValue> comboValues = new ArrayList<NameAndValue>();
						
						
						for(int i =0; lbi.MetaValues.length > i; i++){
							comboValues.add(lbi.MetaValues[i]);
						}
						for(int i =0; mFtParcel.metaValues.length > i; i++){
							comboValues.add(mFtParcel.metaValues[i]);
						}
						NameAndValue[] newValues = new NameAndValue[comboValues.size()];
						for(int j = 0; comboValues.size() > j; j++){
							newValues[j] = comboValues.get(j);
							mFtParcel.metaValues = newValues;
						}
					}	
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void nothing){
			
			// The screen is bound only if this check was not cancelled and the activity is not
			// finishing. The bundle fetch and image loads below run in either case.
			if(!isCancelled() && !isFinishing()){
				findViewById(R.id.bonus_loading_wrap).setVisibility(View.GONE);
				header = (SynopsisHeader) findViewById(R.id.title_detail_header);
				header.showHeader(mFtParcel);
				SynopsisBody body = (SynopsisBody) findViewById(R.id.title_detail_body);
				actions = (MovieTVShowDetailActions) body.findViewById(R.id.rent_and_preview);
				actions.setTitle(mFtParcel);

				getIntent().getBooleanExtra("BonusTitle", false);

				// The actions are hidden for a bonus screen whose title has an empty local library
				// name. They are also hidden for a bundle opened directly whose title does have a
				// local name.
				if(LibraryService.getInstance().getTitleNameByTitleID(mFtParcel.getTitleID()).equals("")
						&& getIntent().hasExtra("isBonusTitle"))
				{	
					actions.setVisibility(View.GONE);
				}
				else if( !getIntent().hasExtra("isBonusTitle")  && mFtParcel.isBundle && !LibraryService.getInstance().getTitleNameByTitleID(mFtParcel.getTitleID()).equals("") )
				{
					actions.setVisibility(View.GONE);
				}

				body.bindBody(mFtParcel);
				
				try {
					// The boxart is requested at priority from BoxartCache, with the listener
					// field passed along.
					mSource = BoxartCache.getInstance().getOnPriority(mFtParcel.getBoxartPrefix(), MovieDetail.this.listener);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			//--Autofetch Bonus List
			if(getIntent().hasExtra("BonusTitle") || mFtParcel.isBundle){
				if(getBundleList == null){
					getBundleList = new GetBundleListExtTask();
					getBundleList.execute();
				}else if(getBundleList.getStatus() == AsyncTask.Status.FINISHED){
					getBundleList = new GetBundleListExtTask();
					getBundleList.execute();
				}
			}

			/* Resize & Set The Image */

			try{
				// When invisibleScrollTop exists, the thumbnail goes through the resize task.
				// Otherwise the full boxart is loaded straight into the thumbnail view.
				if(invisibleScrollTop != null){
					new ResizeThumbImage().execute(mFtParcel.getBoxartPrefix());
				}else{
						Picasso.with(MovieDetail.this)
						.load( GlobalUtils.buildBoxartCache(MovieDetail.this, mFtParcel.getBoxartPrefix()) )
						.placeholder(R.drawable.boxart_placeholder)
						.into((ImageView)findViewById(R.id.title_detail_thumb));
				}

			// The background image loads only when thumbBackground is present.
			if(thumbBackground != null){
				new GetBackgroundImage().execute(mFtParcel.getBoxartPrefix());
			}
			}catch(Exception e){e.printStackTrace();}		
		}
	}	
}
