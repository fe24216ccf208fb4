/*
 * Lists the episodes of a season and fills in each row's details in the background. The row view
 * for each position is inflated once and cached in the views array instead of recycling
 * convertView. Creating a row queues a FetchDataTask in the DataRequestPool, which runs these
 * tasks one at a time in the order rows were first shown. Each finished task tells the pool to
 * start the next one, then fills the rating, price, synopsis and UV badge. It also attaches a
 * click that opens EpisodeDetail.
 */
package tvshow;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import api.DataTypes;
import api.OrbitManager;

import java.io.IOException;
import java.util.LinkedList;

import rnow.EpisodeDetail;
import rnow.FullTitleParcel;

import utilities.GlobalUtils;

 public class TvShowEpisodesListAdapter extends BaseAdapter {

	
	private int[] colors = new int[] {R.color.list_row_background_color_light, R.color.list_row_background_color_dark};
    private DataTypes.BundleList episodes;
	private FragmentActivity activity;
	private View[] views;
	private DataRequestPool requestPool;

    public TvShowEpisodesListAdapter(FragmentActivity activity, DataTypes.BundleList episodes) {
        this.episodes = episodes;
        this.activity = activity;
        // The cache is sized once from the initial array, so the episode array must not change
        // length afterwards.
        views = new View[episodes.BundleItems.length];
        requestPool = new DataRequestPool();
    }

    @Override
    public int getCount() {

        return episodes.BundleItems.length;
    }

    @Override
    public Object getItem(int position) {
        return episodes.BundleItems[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which is consistent with hasStableIds returning false.
        return 0;
    }
    
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return episodes == null || episodes.BundleItems == null || episodes.BundleItems.length == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
    	// convertView is ignored so that each position keeps its own view and triggers its fetch
    	// only once. For example, with 20 episodes up to 20 views stay in memory and 20 requests
    	// run one after another.
    	View convert = views[position];
        if ( convert == null ) {
            convert = activity.getLayoutInflater().inflate(R.layout.tv_show_episode_list_item, null);
            requestPool.enqueueDataRequest(episodes.BundleItems[position], convert);
            views[position] = convert;
        }
        
        TextView textView = (TextView) convert.findViewById(R.id.tvShowEpisodeTitle);
        textView.setText(episodes.BundleItems[position].Name);
        
        TextView textEpisode = (TextView) convert.findViewById(R.id.tvShowEpisodeItem);
        // No separator is added, so ItemNumber 3 gives "Episode3".
        textEpisode.setText("Episode"+episodes.BundleItems[position].ItemNumber);
        textEpisode.setTypeface(GlobalUtils.getTypeFace(activity, "OPENSANS_REGULAR"));
        // Every row is given the first colour regardless of position.
        convert.setBackgroundResource(colors[0]);
        return convert;
    }

    class FetchDataTask extends AsyncTask<Integer, Void, DataTypes.FullTitle> {

        private DataTypes.BundleItem bundleItem;
        private View view;
        private DataRequestPool pool;

        public FetchDataTask(DataTypes.BundleItem bundleItem, View convertView, DataRequestPool dataRequestPool) {
            this.bundleItem = bundleItem;
            this.view = convertView;            
            this.pool = dataRequestPool;
        }

        @Override
        protected void onPreExecute() {
            
        }

        @Override
        protected DataTypes.FullTitle doInBackground(Integer... params) {               
            DataTypes.FullTitle fullTitle = null;
            try {
                fullTitle = OrbitManager.newApi().getTitleData().getFullSummary(bundleItem.TitleID, true);
                
            } catch (IOException e) {
                e.printStackTrace();
            }                        
            return fullTitle;
        }

        @Override
        protected void onPostExecute(DataTypes.FullTitle fullTitle) {
        	// Let the pool start the next queued request.
        	pool.onRequestFinished();
        	// After a failed fetch the row keeps no click listener and its detail fields stay in
        	// their layout state.
        	if (fullTitle == null) {
        		return;
        	}
        	view.findViewById(R.id.sLayout).setOnClickListener(showTitleDetails(fullTitle));
        	FullTitleParcel wrapper = new FullTitleParcel(fullTitle);
        	
        	if (wrapper.getBooleanMetadata("HasUV")) {
        		view.findViewById(R.id.sLayout_uv).setVisibility(View.VISIBLE);
        	}
        	
        	final RatingBar rating = (RatingBar) view.findViewById(R.id.sLayout_rating);
        	// The rating and other details come from the FullTitleParcel metadata accessors, not
        	// from the raw FullTitle.
        	rating.setRating(wrapper.getFloatMetadata("YourRating"));
        	rating.setVisibility(View.VISIBLE);
        	final TextView buyInfo = (TextView) view.findViewById(R.id.sLayout_buy_info);
        	buyInfo.setText("Buy for " + wrapper.getBuyPrice());
        	buyInfo.setVisibility(View.VISIBLE);
        	final TextView synopsis = (TextView) view.findViewById(R.id.sLayout_short_synopsis);
        	synopsis.setText(wrapper.getShortSynopsis());
        	synopsis.setVisibility(View.VISIBLE);
        }
    }

    private class DataRequestPool {
    	
    	/**
    	 * Holds pending tasks in FIFO order; currentRequest is non-null exactly while a task is
    	 * executing.
    	 */
    	LinkedList<FetchDataTask> queue = new LinkedList<FetchDataTask>();
    	FetchDataTask currentRequest;
    	
    	public void enqueueDataRequest(DataTypes.BundleItem bundleItem, View convertView) {
    		queue.add(new FetchDataTask(bundleItem, convertView, this));  
    		// A request starts at once only when the pool is idle; otherwise it waits for
    		// onRequestFinished.
    		if (noTaskRunning()) {
    			runNextRequest();
    		}
    	}

    	private boolean noTaskRunning() {
    		return currentRequest == null;
    	}
    	
    	private void runNextRequest() {
    		// removeFirst throws on an empty queue, but both callers guarantee an element: enqueue
    		// has just added one and onRequestFinished checks first.
    		currentRequest = queue.removeFirst();
    		currentRequest.execute();
    	}

    	public void onRequestFinished() {
    		// The current request is cleared before the next one starts, so noTaskRunning stays
    		// accurate if the queue is empty.
    		currentRequest = null;
    		if (!queue.isEmpty()) {
    			runNextRequest();
    		}
    	}
		
	}

	/**
	 * Passes both the parcel and the id under the same keys PhoneTvShowOverviewFragment reads, so
	 * the detail screen can skip refetching the summary.
	 */
	public android.view.View.OnClickListener showTitleDetails(final DataTypes.FullTitle fullTitle) {
    	return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent titleIntent = new Intent(activity, EpisodeDetail.class);    	                
				titleIntent.putExtra("parcel_full_title", new FullTitleParcel(fullTitle));
				titleIntent.putExtra("TitleId", fullTitle.TitleID);				
				activity.startActivity(titleIntent);
			}
		};
    } 
}
