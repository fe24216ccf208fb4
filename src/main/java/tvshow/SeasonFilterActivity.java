/*
 * Lets the user pick a season and returns it to the caller. Seasons come either from a serialized
 * BundleList passed in the "bundlelist" extra or from FetchSeasonsTask, which loads them by the
 * TITLE_ID extra. Both paths fill the same ListView with a SeasonListAdapter and attach the same
 * click listener. A click puts the chosen BundleItem on the activity's own intent as
 * SEASON_SELECTED, sets RESULT_OK and finishes. The menu key and the options menu are suppressed.
 */
package tvshow;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import api.DataTypes;

import java.io.IOException;

import rnow.BaseActivity;

public class SeasonFilterActivity extends BaseActivity {
	boolean hadBundleList = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!shouldFinish()){
	        setContentView(R.layout.seasons_dialog);
	        findViewById(R.id.btnTVHeaderClose).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});
	        
	        TextView txtSeason =  (TextView) findViewById(R.id.tv_show_title);
	        txtSeason.setText(R.string.sy_label_tv_show_season);
	        // A list supplied by the caller avoids the network fetch entirely.
	        if(getIntent().hasExtra("bundlelist")){
	        	useExistingBundle();	        	
	        }
	        else{
		        FetchSeasonsTask task = new FetchSeasonsTask();
		        // The id is boxed to Integer to match the task's varargs parameter type.
		        task.execute((Integer)getIntent().getExtras().getInt("TITLE_ID"));
	        }
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key stops it from reaching the base handling.
		if(keyCode == KeyEvent.KEYCODE_MENU) return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	public void useExistingBundle(){
    	findViewById(R.id.pbLoading).setVisibility(View.GONE);
    	 ListView listSeasons = (ListView) findViewById(R.id.seasons_list);
         // The extra must hold a BundleList; any other serialized type fails this cast.
         SeasonListAdapter sla = new SeasonListAdapter(this, (DataTypes.BundleList)(getIntent().getSerializableExtra("bundlelist")));
         listSeasons.setAdapter(sla);
         listSeasons.setOnItemClickListener(onSeasonSelected());
    }
    
    private AdapterView.OnItemClickListener onSeasonSelected() {
    	return new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
    				long arg3) {
    			// The list is looked up by id rather than captured, which works because both
    			// loading paths bind R.id.seasons_list.
    			ListView listSeasons = (ListView) findViewById(R.id.seasons_list);
    			// The result intent is the launching intent itself with the selected item added to
    			// it.
    			SeasonFilterActivity.this.setResult(RESULT_OK,
    					getIntent().putExtra("SEASON_SELECTED", (DataTypes.BundleItem)listSeasons.getAdapter().getItem(position)));
    			SeasonFilterActivity.this.finish();
    		}
		};
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning false here and in onPrepareOptionsMenu means no options menu is ever shown.
    	return false;
    }
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
    
    private class FetchSeasonsTask extends AsyncTask<Integer, Void, DataTypes.BundleList> {
    	private Exception mError;
    	private Integer titleID;
    	@Override
    	protected void onPreExecute() {
    		
    	}

    	@Override
    	protected DataTypes.BundleList doInBackground(Integer... args) {
    		DataTypes.BundleList bundleList = null;
    		try {
			    titleID = args[0]; 
		    	bundleList = getApi().getBrowse().getBundleListing(titleID);
				
			} catch (IOException e) {
				this.mError = e;
				e.printStackTrace();
			}
    		
    		return bundleList;
    	}
    	
    	@Override
    	protected void onPostExecute(DataTypes.BundleList bundleList) {
    		// Nothing is touched if the activity has been destroyed while the fetch ran.
    		if(isDestoryed) return;
    		// Failure finishes without calling setResult, so the caller receives the default
    		// RESULT_CANCELED.
    		if (this.mError != null || bundleList == null) {
    			finish();
    		} else {
	        	findViewById(R.id.pbLoading).setVisibility(View.GONE);
	        	 ListView listSeasons = (ListView) findViewById(R.id.seasons_list);
	             SeasonListAdapter sla = new SeasonListAdapter(SeasonFilterActivity.this, bundleList);
	        	listSeasons.setAdapter(sla);
	        	listSeasons.setOnItemClickListener(onSeasonSelected());
    			
    		}
    	}
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    	    	
    	}
	}
}
