/*
 * Fragment that lists a show's episodes. onCreate reads the title parcel from the activity's
 * intent. onActivityCreated then either fetches the show's seasons and afterwards the first
 * season's episodes, or, for a single season, labels the season selector and fetches its episodes
 * directly. Both fetches call getBundleListing off the main thread and report IOExceptions through
 * a store dialog. Results reach the screen through getActivity() view lookups.
 */
package tvshow;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import api.DataTypes;
import api.OrbitManager;

import java.io.IOException;

import rnow.BaseFragment;
import rnow.FullTitleParcel;

import utilities.DialogHelper;
import utilities.GlobalUtils;

public class PhoneTvShowDetail extends BaseFragment {
	private View episodesView; 
	
	private FullTitleParcel tvShowParcel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!shouldFinish()) {
        	// Skipped when shouldFinish is true, and onActivityCreated checks the same condition
        	// before it uses tvShowParcel.
        	tvShowParcel = (FullTitleParcel) getActivity().getIntent().getExtras().getParcelable("parcel_full_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the root view is kept here; the list and selector are looked up later through
        // getActivity().findViewById.
        episodesView = inflater.inflate(R.layout.phone_fragment_tv_show_episodes, container, false);
        return episodesView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	if (!shouldFinish()) {
    		// A whole show goes through its season list first. Any other title is treated as one
    		// season and uses its season title ID.
    		if (tvShowParcel.isTvShow()) {
    			new FetchSeasonsTask().execute(tvShowParcel.getTitleID());
    		}
    		else {
    			Button seasonSelector = (Button)getActivity().findViewById(R.id.ptvs_season_selector);
    	    	seasonSelector.setText(tvShowParcel.getSeasonName());
    	    	seasonSelector.setTypeface(GlobalUtils.getTypeFace(getActivity(), "OPENSANS_REGULAR"));
    			new FetchEpisodesTask().execute(tvShowParcel.getSeasonTitleID());
    		}
    	}
    }

	/**
	 * Listener for the error dialog; its click handler takes no action.
	 */
	public DialogInterface.OnClickListener errorDialogDismissed() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
	}

	private class FetchEpisodesTask extends AsyncTask<Integer, Void, DataTypes.BundleList> 
	{    
		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground has finished.
		 */
		private Exception mError;
	    
	    @Override
	    protected DataTypes.BundleList doInBackground(Integer... TitleID) 
	    {
	    	DataTypes.BundleList esp = null;
	        try 
			{ 
				// Only the first ID passed to execute is used.
				esp = OrbitManager.newApi().getBrowse().getBundleListing(TitleID[0]); 
			} 
			catch(IOException e) 
			{
				mError = e;
				e.printStackTrace(); 
			}
			
			// Stays null when the request threw.
			return esp;
	    }

	    @Override
	    protected void onPostExecute(DataTypes.BundleList episodes)
	    {
	    	if (mError != null) {
	    		DialogHelper.showStoreMsg(mError, errorDialogDismissed());
			}
	    	else if (getActivity() != null) {
		    	// Views are found through getActivity(), so nothing is updated once the fragment
		    	// is detached.
		    	ListView listView = (ListView)getActivity().findViewById(R.id.episodes_list);
		    	// The adapter is rebuilt with every result, replacing any earlier episode list.
		    	listView.setAdapter(new TvShowEpisodesListAdapter(getActivity(), episodes));
	    	}
	    }
	}
	
	
	private class FetchSeasonsTask extends AsyncTask<Integer, Void, DataTypes.BundleList> 
	{    
		private Exception mError;
		
		private Integer titleID;
	    
		@Override
	    protected void onPreExecute() {
			
	    }
		
	    @Override
	    protected DataTypes.BundleList doInBackground(Integer... TitleID) 
	    {
	    	DataTypes.BundleList esp = null;
	        try 
			{ 
	        	titleID = TitleID[0];
				esp = OrbitManager.newApi().getBrowse().getBundleListing(TitleID[0]); 
			} 
			catch(IOException e) 
			{
				mError = e;
				e.printStackTrace(); 
			}

			return esp;
	    }

	    @Override
	    protected void onPostExecute(DataTypes.BundleList episodes)
	    {
	    	// An error shows a dialog. An empty season list leaves the selector and list
	    	// untouched. Otherwise, while still attached, the first season is loaded.
	    	if (mError != null) {
	    		DialogHelper.showStoreMsg(mError, errorDialogDismissed());
			}
	    	else if (getActivity() != null && episodes.BundleItems.length != 0) {
		    	// load the episodes of the first season
		    	Button seasonSelector = (Button)getActivity().findViewById(R.id.ptvs_season_selector);
		    	// For example, a result with seasons S1 and S2 labels the button S1 and fetches
		    	// S1's episodes by its TitleID.
		    	seasonSelector.setText(episodes.BundleItems[0].Name);
		    	seasonSelector.setTypeface(GlobalUtils.getTypeFace(getActivity(), "OPENSANS_REGULAR"));
		    	// The episode request starts on the main thread only after the season request has
		    	// finished, so the two loads run in order.
		    	new FetchEpisodesTask().execute(episodes.BundleItems[0].TitleID);
	    	}
	    }

	    @Override
	    protected void onCancelled()
	    {
	    	super.onCancelled();
	    }
	}
}
