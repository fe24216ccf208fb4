/*
 * Shows the overview tab for one TV show. onCreate reads either a full-title parcel or a bare
 * title id from the launching activity's intent, and onCreateView inflates the layout and starts
 * an Initialize task. That task fetches the full summary only when no parcel was supplied, then
 * checks the wish list. Back on the UI thread it either shows an error dialog whose positive
 * button reruns the load, or reveals the content, fills the header and requests boxart. The boxart
 * comes back through onCached and is posted to the fragment's handler to set the thumbnail;
 * mFtParcel, mSource and showOverview are shared between the fragment and its task.
 */
package tvshow;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.BoxartCache;
import api.DataTypes;
import api.OrbitManager;

import java.io.IOException;

import rnow.BaseFragment;
import rnow.FullTitleParcel;

import utilities.DialogHelper;

import view.SynopsisHeader;

@SuppressLint("ShowToast")
public class PhoneTvShowOverviewFragment extends BaseFragment {
    private SynopsisHeader header;
    private FullTitleParcel mFtParcel;
    private BoxartCache.BoxartRequest mSource;
    private int mTitleID;
    private View showOverview;
    /**
     * Bound to the looper of the thread that constructs the fragment; onCached posts thumbnail
     * updates through it instead of touching the ImageView directly.
     */
    private Handler handler = new Handler();
    
   
    
    /**
     * Each call starts a fresh Initialize task, both on first view creation and on a retry from
     * the error dialog.
     */
    private void loadTitleData(int titleId) {
        new Initialize().execute(titleId);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!shouldFinish()){
			Bundle bundle = getActivity().getIntent().getExtras();
			if (bundle != null) {
			    // A supplied parcel takes priority over the plain id, and its presence makes
			    // Initialize skip the network summary fetch.
			    mFtParcel = bundle.getParcelable("parcel_full_title");			    
			    if (mFtParcel != null)
			        mTitleID = mFtParcel.getTitleID();
			    else{
			            mTitleID = bundle.getInt("TitleId");
			    }
			}
			// Only an id of exactly -1 closes the activity; with no extras mTitleID keeps its
			// field default of 0 and loading goes ahead.
			if (mTitleID == -1) {
				getActivity().finish();
			}
		}
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Kept in a field because the task and BitmapUpdater look up every child view through it.
        showOverview = inflater.inflate(R.layout.phone_tvshow_overview_tab,container, false);
        // Loading starts only once the view exists, since onPreExecute already writes into
        // showOverview.
        loadTitleData(mTitleID);
        return showOverview;
    }
    
    
    @Override
	public void onDestroy() {
		
		super.onDestroy();
	}
    
    
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        inflater.inflate(R.menu.show_detail_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
	public void onPrepareOptionsMenu(Menu menu) {

    	super.onPrepareOptionsMenu(menu);    	
    	// The debug entry is the only listed item forced hidden; the others are forced visible on
    	// every prepare.
    	menu.findItem(R.id.menu_store_settings).setVisible(true);
    	menu.findItem(R.id.menu_user_settings).setVisible(true);
    	menu.findItem(R.id.menu_quit_app).setVisible(true);
    	menu.findItem(R.id.menu_settings).setVisible(true);
    	menu.findItem(R.id.menu_log_out).setVisible(true);
    	menu.findItem(R.id.menu_debug_options).setVisible(false);
    }
    
    /**
     * Only the positive button retries, reloading the same mTitleID; any other button just
     * dismisses the dialog.
     */
    public DialogInterface.OnClickListener errorDialorClick(){
    	return new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE)
					loadTitleData(mTitleID);
				
			}
		};
    }
    
    /**
     * mError and wishListResultCode are written in doInBackground and read afterwards in
     * onPostExecute on the UI thread.
     */
    class Initialize extends AsyncTask<Integer, Void, Void>
    	implements BoxartCache.OnCachedListener {
        
    	Exception mError;
    	int wishListResultCode; 
                
    	/**
    	 * Runs on the UI thread before the background work: it shows placeholder title text and
    	 * hides the main content until data arrives.
    	 */
    	@Override
        protected void onPreExecute() {
            TextView txtTitle;
            txtTitle = (TextView) showOverview.findViewById(R.id.tv_show_title);
            txtTitle.setText(R.string.sy_label_tv_show_title);
            showOverview.findViewById(R.id.cl_mainContent).setVisibility(View.GONE);    
        }

        @Override
        protected Void doInBackground(Integer... params) {
        	try {
        		// The fetched parcel is stored on the fragment, so a retry after a failed
        		// wish-list check does not fetch the summary again.
        		if(mFtParcel == null){
        			DataTypes.FullTitle fullTitle = OrbitManager.newApi().getTitleData().getFullSummary(params[0], true);        			
        			mFtParcel = new FullTitleParcel(fullTitle);
        		}
        		DataTypes.StandardResponse rep = OrbitManager.newApi().getWishList().checkTitleAvailableInWishList(params[0]);
        		wishListResultCode = rep.ResponseCode;
			} catch (IOException e) {
				e.printStackTrace();
				mError = e;
			}
			return null;
        }

        
        @Override
        protected void onPostExecute(Void result) {
        	// The fragment may have been detached while the task ran; in that case no view is
        	// touched.
        	if(getActivity() != null){
        		// The spinner is hidden on both the error path and the success path.
        		showOverview.findViewById(R.id.pbLoading).setVisibility(View.GONE);
        		if (mError != null) {
        			DialogHelper.showStoreMsg(mError, errorDialorClick());
        		}
        		else if (mFtParcel != null) {
        			showOverview.findViewById(R.id.cl_mainContent).setVisibility(View.VISIBLE);
        			try {
						bindMovieDetail();
					} catch (InterruptedException e) {
						e.printStackTrace();
						mError = e;
					}
        			
        			// Show UV block.
        			if (mFtParcel.getBooleanMetadata("HasUV")) {
        				showOverview.findViewById(R.id.sl_UV).setVisibility(View.VISIBLE);
        			}
        		}
        	}        	        	        				
        }

        /**
         * Fills the header with the title details and requests its boxart.
         */
        private void bindMovieDetail() throws InterruptedException {
            if (mFtParcel != null) {
            	String tvShowName = mFtParcel.getStringMetadata("ShowName"); 
            	if(tvShowName == null) tvShowName = mFtParcel.getName();
                       
                header = (SynopsisHeader) showOverview.findViewById(R.id.show_title_synopsis_view);
                header.showHeader(mFtParcel);
               
                // The pending request is kept so that onCached can match the returned prefix
                // against it.
                mSource = BoxartCache.getInstance().getOnPriority(mFtParcel.getBoxartPrefix(), this);
            }
        }
        
        
        @Override
        public void onCached(final String boxartPrefix, Bitmap bitmap) {        	
            // A bitmap is accepted when no request is pending or when its prefix matches the
            // pending one. mSource is then cleared either way, so the next callback is accepted
            // whatever its prefix.
            if (mSource == null || boxartPrefix.equals(mSource.mPrefix)) {
        		if (bitmap != null && !bitmap.isRecycled()) {
	            	// The bitmap is handed over through the handler so the ImageView update runs
	            	// on the handler's thread.
	            	handler.post(new BitmapUpdater(bitmap));
        		}
            }         
            
            mSource = null;
        }
        
        private class BitmapUpdater implements Runnable {

			private Bitmap mBitmap;

			public BitmapUpdater(Bitmap bitmap) {
				mBitmap = bitmap;
			}

			@Override
			public void run() {
				ImageView thumbnailView = (ImageView) showOverview.findViewById(R.id.sl_thumbnail_img);
								
				// The bitmap is checked again because it could have been recycled between posting
				// and running.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					thumbnailView.setImageBitmap(mBitmap);
				}
			}
		}
        
    }
}
