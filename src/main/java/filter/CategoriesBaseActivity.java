package filter;

import adapters.GenreAdapterListView;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import api.DataTypes;

import java.util.List;

import rnow.BaseActivity;

import utilities.DialogHelper;
import utilities.FetchCategoriesTask;

/**
 * Base activity for all activities that will show list of categories on
 * the screen
 * 
 */
public abstract class CategoriesBaseActivity extends BaseActivity implements
		DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Stays null until a subclass sets it in onCreate, so onPause and onResume check for null
	 * before touching it.
	 */
	protected ListView mListView;
	protected String mSelectedPrimaryCategory = "";
	protected String mSelectedSubCategory = "";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false here and in onPrepareOptionsMenu means no options menu is ever shown.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hidden only when the pause is not part of finishing, so a closing screen keeps its list
		// drawn; onResume shows it again.
		if (!isFinishing() && mListView != null)
			mListView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mListView != null)
			mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	/**
	 * Retrieves list of categories in background
	 * 
	 */
	public class CategoryTask extends
			AsyncTask<Void, Void, List<DataTypes.Genre>> {

		// If null is specified, then list of primary categories will be fetched
		// from server
		// else list of secondary categories will be fetched from server based
		// on selection
		private DataTypes.Genre category;

		public CategoryTask(DataTypes.Genre category) {
			this.category = category;
		}

		@Override
		protected List<DataTypes.Genre> doInBackground(Void... arg0) {
			List<DataTypes.Genre> categoriesResult = null;
			// Fetch primary categories, or the sub categories of the given one
			try {
				// A null category fetches the primary categories; otherwise the sub categories of
				// category.ID are fetched.
				if (category == null) {
					FetchCategoriesTask fetchCategoriesTask = new FetchCategoriesTask();
					categoriesResult = fetchCategoriesTask.getCategories();
				} else {
					FetchCategoriesTask fetchCategoriesTask = new FetchCategoriesTask();
					categoriesResult = fetchCategoriesTask.getSubCategory(category.ID);
				}
			} catch (Exception error) {
				error.printStackTrace();
				DialogHelper.showStoreMsg(error,
						CategoriesBaseActivity.this);
				// A failed fetch hands null to onPostExecute, which still hides the progress bar
				// and passes null to the adapter.
				categoriesResult = null;
			}
			return categoriesResult;
		}

		@Override
		protected void onPostExecute(final List<DataTypes.Genre> result) {
			// Do not update the UI if activity has been destroyed
			if (isDestoryed)
				return;
			// Hidden whether or not the fetch succeeded.
			findViewById(R.id.progress_bar).setVisibility(View.GONE);

			// updating to UI
			GenreAdapterListView adapter = new GenreAdapterListView(CategoriesBaseActivity.this,
					R.layout.single_list_item_view);
			adapter.setmList(result);

			mListView.setAdapter(adapter);
		}
	}
}
