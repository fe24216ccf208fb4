/*
 * Shows the store screen: a grid of titles filtered by a category and a sub-category picked from
 * two spinners or from picker screens. The selection is held in three places at once: this
 * fragment's fields, the app-wide category and sub-category on CinemaNowApp, and spinner positions
 * in the activity's private preferences. onActivityCreated restores the selection, and setupViews
 * matches the saved positions against the navigation lists, fills both spinners, points the grid
 * adapter at the sub-category ID and starts loading. Spinner changes and picker results update all
 * three copies, and updateMovieGrid then cancels any running load and switches the grid's genre.
 * When casting is enabled, the cast mini controller is attached in setupViews and onResume and
 * detached in onPause.
 */
package store;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import api.DataTypes;

import application.CinemaNowApp;

import chromecast.MiniController;
import chromecast.NoConnectionException;
import chromecast.TransientNetworkDisconnectionException;
import chromecast.VideoCastManager;

import filter.SubCategoriesActivity;

import java.util.List;

import rnow.BaseMovieAndTvFragment;
import rnow.CinemaNow;

import subviews.MoviesActivityGridView;

import tracking.GATracker;

import utilities.CustomTypefaceSpan;
import utilities.GlobalUtils;
import utilities.MessageBoxBuilder;

public class StoreFragment extends BaseMovieAndTvFragment {

	/**
	 * Assigned only when casting is enabled; setupViews reads it only under the same check.
	 */
	VideoCastManager mCastManager;
	MiniController mc;
	
	/**
	 * Grid column counts; these defaults are replaced from integer resources in onActivityCreated
	 * and applied in onConfigurationChanged.
	 */
	int portraitColumnCount = 2;
	int landscapeColumnCount = 3;
	

	/**
	 * Top-level categories from the navigation data; categoryPosition indexes this list and the
	 * category spinner's adapter in the same order.
	 */
	private List<DataTypes.Genre> genreList;
	/**
	 * Sub-categories of the current category; subCategoryPosition indexes it and the sub-category
	 * spinner's adapter.
	 */
	private List<DataTypes.Genre> genreListSub;
	private DataTypes.Genre category;
	private DataTypes.Genre subCategory;
	private Spinner categorySpinner;
	private Spinner subCategorySpinner;
	private ArrayAdapter categoryAdapter;
	private ArrayAdapter subCategoryAdapter;
	private int categoryPosition;
	private int subCategoryPosition;

	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Views are looked up through getActivity().findViewById, so the activity's content must
		// be the store layout before setupViews runs.
		this.getActivity().setContentView(R.layout.store_screen);

		if (CinemaNowApp.chromeCastEnabled)
		mCastManager = CinemaNowApp.getCastManager(getActivity());

		// If either app-wide selection is missing, start from named defaults and let a saved
		// bundle override them; otherwise reuse the app-wide selection.
		if ((CinemaNowApp.getInstatnce().getCategory() == null) || ((CinemaNowApp.getInstatnce().getSubCategory() == null))) {
			category = new DataTypes.Genre();
			category.Name = "Movies";

			subCategory = new DataTypes.Genre();
			subCategory.Name = "New Releases";
			categoryPosition = 0;
			subCategoryPosition = 0;


			handleBundle(savedInstanceState);
		} else {
			category = CinemaNowApp.getInstatnce().getCategory();
			subCategory = CinemaNowApp.getInstatnce().getSubCategory();
			this.mCategoryId = subCategory.ID;
		}

		mNavigation = getString(R.string.navi_store);

		portraitColumnCount = getActivity().getResources().getInteger(R.integer.store_gridview_portrait_columns);
		landscapeColumnCount = getActivity().getResources().getInteger(R.integer.store_gridview_landscape_columns);
		
		SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
		// The saved spinner positions override the zeros set above in both branches; a first run
		// reads 0 for each.
		categoryPosition = sharedPref.getInt("SELECTED_STORE_CATEGORY_POS_KEY", 0);
		subCategoryPosition = sharedPref.getInt("SELECTED_STORE_SUBCATEGORY_POS_KEY", 0);	

		// Publish the selection before setupViews, which reads the navigation data and may replace
		// both genres by position.
		CinemaNowApp.getInstatnce().setCategory(category);
		CinemaNowApp.getInstatnce().setSubCategory(subCategory);
		setupViews();

		// The error dialog builder is added to mDialogBuilders and answers through mErrorHandler.
		msgBuilderError = new MessageBoxBuilder((DialogInterface.OnClickListener) mErrorHandler);
		mDialogBuilders.add(msgBuilderError);
	}

	protected boolean showHomeButton() {

		return false;
	}

	public void onPause() {
		// The running load is cancelled here, and onResume reloads when it finds the task
		// cancelled.
		super.onPause();

		// Cancel tasks
		if (mInitializer != null)
			mInitializer.cancel(true);

		// Save category and subcategory selections in the pause state
		CinemaNowApp.getInstatnce().setCategory(category);
		CinemaNowApp.getInstatnce().setSubCategory(subCategory);

		// commit writes synchronously, so the positions are stored before the fragment leaves the
		// foreground.
		SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("SELECTED_STORE_CATEGORY_POS_KEY", categoryPosition);
		editor.putInt("SELECTED_STORE_SUBCATEGORY_POS_KEY",subCategoryPosition);	
		editor.commit();
		
		super.onPause();
		if (CinemaNowApp.chromeCastEnabled)
			if(mc != null && this.getActivity() != null)
				try{
					// Detaching can throw when the cast state has changed; the error is only
					// printed so pausing continues.
					CinemaNowApp.getCastManager(getActivity()).removeMiniController(mc);

					mc.removeOnMiniControllerChangedListener(CinemaNowApp.getCastManager(getActivity()));
				}catch(Exception e)
				{
					e.printStackTrace();
				}

	}

	public void onResume() {
		super.onResume();

		// A parental-control change empties the grid and reloads it. In this branch the mini
		// controller is not re-attached here.
		if (IS_CHANGED_PARENTCONTROL) {
			IS_CHANGED_PARENTCONTROL = false;
			subView.getAdapter().clearItems();
			initializeList();
		} else {			
			// check if AsyncTask is cancelled
			if (mInitializer != null) {
				// A load cancelled by onPause or updateMovieGrid is restarted on return.
				if (mInitializer.isCancelled()) {
					initializeList();

				}
			}		
			
			if (mc != null) {

				try {
					if (CinemaNowApp.chromeCastEnabled) {
						CinemaNowApp.getCastManager(getActivity()).addMiniController(mc);				
						mc.setOnMiniControllerChangedListener(CinemaNowApp.getCastManager(getActivity()));
					}

					try {
						if (CinemaNowApp.chromeCastEnabled) {
							// The mini controller shows only while connected with remote media
							// loaded; a transient disconnect or no connection hides it.
							if (CinemaNowApp.getCastManager(getActivity()).isConnected()&& CinemaNowApp.getCastManager(getActivity()).isRemoteMediaLoaded()) {
								mc.setVisibility(View.VISIBLE);
							} else {
								mc.setVisibility(View.GONE);
							}
						} else {
							mc.setVisibility(View.GONE);
						}
					} catch (TransientNetworkDisconnectionException e) {
						e.printStackTrace();
						mc.setVisibility(View.GONE);
					} catch (NoConnectionException e) {
						e.printStackTrace();
						mc.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Cancel tasks
		if (mInitializer != null)
			mInitializer.cancel(true);

		// Clearing the app-wide selection makes the next onActivityCreated take the
		// default-and-bundle path, while the saved positions in preferences survive.
		if (CinemaNowApp.getInstatnce().getCategory() != null)
			CinemaNowApp.getInstatnce().setCategory(null);
		
		if (CinemaNowApp.getInstatnce().getSubCategory() != null)
			CinemaNowApp.getInstatnce().setSubCategory(null);
		
	}

	// Save the selected category id
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// handleBundle reads this key back.
		outState.putInt("CategoryId", mCategoryId);
	}

	/**
	 * Only called when no app-wide selection exists. Each saved genre replaces the default only
	 * when present, and a missing "CategoryId" reads as 0.
	 */
	public void handleBundle(Bundle bundle) {
		if (bundle != null) {
			// category selection
			DataTypes.Genre savedCategory = (DataTypes.Genre) bundle.getSerializable("rnow.filter.CategoriesActivity.categorySelectionExtra");

			if (savedCategory != null) {
				category = savedCategory;
			}

			// subcategory selection
			DataTypes.Genre savedSubCategory = (DataTypes.Genre) bundle
					.getSerializable("rnow.filter.subcategory.SubCategoriesActivity");

			if (savedSubCategory != null) {
				subCategory = savedSubCategory;
			}

			mCategoryId = bundle.getInt("CategoryId");

			// save this for everyone
			CinemaNowApp.getInstatnce().setCategory(category);
			CinemaNowApp.getInstatnce().setSubCategory(subCategory);
		}
	}

	@Override
	protected void setupViews() {
		try {
			// Shows the loading panel from its stub, then builds the grid view once and reuses it
			// until onDetach clears it.
			loadingPanel = ((ViewStub) this.getActivity().findViewById(R.id.loading_stub)).inflate();
			((TextView) getActivity().findViewById(R.id.loading_text)).setText(R.string.loadingText);

			if (subView == null)
				subView = new MoviesActivityGridView(this);

			subView.setupViews(R.id.movies_holder,new ScrollManager(), new MovieViewer() );
			subView.getAdapter().setOnErrorListener(mErrorHandler);

			genreList = CinemaNowApp.getInstatnce().getNavigation().getCategories();

			// Example: a saved category position of 5 with 3 categories resets both positions to 0
			// and takes the first category. An empty list or a negative position returns here, so
			// the spinners and the mini controller are never set up. A null list throws at the
			// size call below; the exception is caught, and setup resumes at the mini controller.
			if (genreList != null && (categoryPosition >= 0 && categoryPosition < genreList.size())) {
				category = genreList.get(categoryPosition);

			} else {

				if (categoryPosition >= genreList.size()&& genreList.size() > 0) {
					categoryPosition = 0;
					subCategoryPosition = 0;

					category = genreList.get(0);
				} else
					return;
			}				

			genreListSub = CinemaNowApp.getInstatnce().getNavigation().getSubCategory(category.ID);

			if (genreListSub != null && (subCategoryPosition >= 0 && subCategoryPosition < genreListSub.size()))
				subCategory = genreListSub.get(subCategoryPosition);

			// Example: category 1 saved with sub-category position 4 when that category has only 2
			// sub-categories falls back to category 0 and its first sub-category, not to
			// sub-category 0 of category 1. A null sub-category list throws here and is caught.
			if (!(categoryPosition < genreList.size() && subCategoryPosition < genreListSub.size())) {
				categoryPosition = 0;
				subCategoryPosition = 0;

				category = genreList.get(0);

				genreListSub = CinemaNowApp.getInstatnce().getNavigation().getSubCategory(category.ID);
				subCategory = genreListSub.get(0);
			}				

			// Adapters are created once and refilled each time, so spinner positions keep matching
			// list indices.
			if (categoryAdapter == null) {
				categoryAdapter = new ArrayAdapter<String>(getActivity(),
						R.layout.sp_item, R.id.itemTextView);
			}

			categoryAdapter.clear();

			for (int i = 0; i < genreList.size(); ++i)
			{
				categoryAdapter.add(genreList.get(i).Name);

			}

			if (subCategoryAdapter == null) {
				subCategoryAdapter = new ArrayAdapter<String>(getActivity(),R.layout.sp_item, R.id.itemTextView);
			}

			subCategoryAdapter.clear();

			for (int i = 0; i < genreListSub.size(); ++i)
				subCategoryAdapter.add(genreListSub.get(i).Name);


			categorySpinner = (Spinner) getActivity().findViewById(R.id.categorySpinner);
			categorySpinner.setAdapter(categoryAdapter);				
			categorySpinner.setSelection(categoryPosition,false);
			categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
					try {
						Log.e("StoreFragment", "Category Spinner");
						// Choosing a category resets the sub-category to the first entry and
						// rebuilds the sub-category spinner. The grid is not reloaded here:
						// updateMovieGrid is called only from the sub-category listener and
						// onActivityResult. With no sub-categories, get(0) throws after the
						// positions and adapter have changed but before the app-wide copies and
						// preferences are updated.
						category = genreList.get(position);
						categoryPosition = position;
						subCategoryPosition = 0;				

						genreListSub = CinemaNowApp.getInstatnce().getNavigation().getSubCategory(category.ID);

						subCategoryAdapter.clear();

						for (int j = 0; j < genreListSub.size(); ++j) {
							subCategoryAdapter.add(genreListSub.get(j).Name);
						}
						subCategorySpinner.setAdapter(subCategoryAdapter);

						subCategory = genreListSub.get(0);

						CinemaNowApp.getInstatnce().setCategory(category);
						CinemaNowApp.getInstatnce().setSubCategory(subCategory);

						SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putInt("SELECTED_STORE_CATEGORY_POS_KEY", categoryPosition);
						editor.putInt("SELECTED_STORE_SUBCATEGORY_POS_KEY",subCategoryPosition);	
						editor.commit();

						GATracker.getInstance().sendEvent("Discovery","Set Store Filter", category.Name + " | "+ subCategory.Name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});


			subCategorySpinner = (Spinner) getActivity().findViewById(R.id.subCategorySpinner);
			subCategorySpinner.setAdapter(subCategoryAdapter);
			subCategorySpinner.setSelection(subCategoryPosition,false);
			subCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {

					Log.e("StoreFragment", "SubCategory Spinner");
					// Unlike the category listener, the lookup and the grid update are outside the
					// try, and the preference write is skipped once the fragment has no activity.
					subCategory = genreListSub.get(position);
					subCategoryPosition = position;
					CinemaNowApp.getInstatnce().setCategory(category);
					CinemaNowApp.getInstatnce().setSubCategory(subCategory);	

					try {

						if(getActivity() != null)
						{
							SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putInt("SELECTED_STORE_CATEGORY_POS_KEY", categoryPosition);
							editor.putInt("SELECTED_STORE_SUBCATEGORY_POS_KEY",subCategoryPosition);	
							editor.commit();							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					GATracker.getInstance().sendEvent("Discovery","Set Store Filter",category.Name + " | " + subCategory.Name);
					updateMovieGrid();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}

			});

			// save this back for everyone
			CinemaNowApp.getInstatnce().setCategory(category);
			CinemaNowApp.getInstatnce().setSubCategory(subCategory);

			// The grid loads the sub-category that the spinners show.
			mCategoryId = subCategory.ID;
			subView.getAdapter().changeGenre(mCategoryId);
			initializeList();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even when the try block failed, but not after the early return above.
		mc = (MiniController) getActivity().findViewById(R.id.miniController);	

		if (CinemaNowApp.chromeCastEnabled) {

			if (!mCastManager.isConnected()) {
				mc.setVisibility(View.INVISIBLE);
			}

			CinemaNowApp.getCastManager(getActivity()).incrementUiCounter();

			// The host activity must be a CinemaNow, because its cast consumer is registered here.
			CinemaNowApp.getCastManager(getActivity()).addVideoCastConsumer(((CinemaNow) getActivity()).mCastConsumer);

			CinemaNowApp.getCastManager(getActivity()).addMiniController(mc);
			mc.setOnMiniControllerChangedListener(CinemaNowApp
					.getCastManager(getActivity()));
		} else {
			mc.setVisibility(View.INVISIBLE);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 returns both genres; request 2, started from the sort/filter menu, returns
		// only the sub-category and keeps the current category. In both cases the positions come
		// from preferences, not from the returned genres.
		if ((Activity.RESULT_OK == resultCode)) {
			switch (requestCode) {
			case 1:
				// category selection
				category = (DataTypes.Genre) data.getExtras().get("rnow.filter.CategoriesActivity.categorySelectionExtra");

				subCategory = (DataTypes.Genre) data.getExtras().get("rnow.filter.subcategory.SubCategoriesActivity");

				// look up last selections while at it
				SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
				categoryPosition  = sharedPref.getInt("SELECTED_STORE_CATEGORY_POS_KEY", 0);
				subCategoryPosition  = sharedPref.getInt("SELECTED_STORE_SUBCATEGORY_POS_KEY", 0);					

				CinemaNowApp.getInstatnce().setCategory(category);
				CinemaNowApp.getInstatnce().setSubCategory(subCategory);
				mCategoryId = subCategory.ID;

				updateMovieGrid();
				break;
			case 2: {
				// subcategory selection
				subCategory = (DataTypes.Genre) data.getExtras().get(
						"rnow.filter.subcategory.SubCategoriesActivity");

				// look up last selections while at it
				SharedPreferences pref = getActivity()
						.getPreferences(Context.MODE_PRIVATE);
				categoryPosition = pref.getInt(
						"SELECTED_STORE_CATEGORY_POS_KEY", 0);
				subCategoryPosition = pref.getInt(
						"SELECTED_STORE_SUBCATEGORY_POS_KEY", 0);

				CinemaNowApp.getInstatnce().setCategory(category);
				CinemaNowApp.getInstatnce().setSubCategory(subCategory);
				mCategoryId = subCategory.ID;

				updateMovieGrid();
			}
				break;
			}
		}
	}

	/**
	 * Any running load is cancelled before the genre switch so its results cannot land in the new
	 * genre; a cancelled load takes its items back, so the grid loads again.
	 */
	private void updateMovieGrid() {
		// Cancel task
		if (mInitializer != null) {
			// The status is read before cancelling. Only an unfinished load has its items cleared;
			// a finished load's items are left for changeGenre to handle.
			boolean unfinished = mInitializer.getStatus() != AsyncTask.Status.FINISHED;
			mInitializer.cancel(true);
			if (unfinished)
				subView.getAdapter().clearItems();
		}

		subView.getAdapter().changeGenre(subCategory.ID);

		// A reload starts only when the adapter is empty after the genre change.
		if (subView.getAdapter().getCount() == 0) {
			initializeList();
		}
	}

	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		for (int i = 0; menu.size() > i; i++) {
			SpannableStringBuilder text = new SpannableStringBuilder();
			text.append(menu.getItem(i).getTitle());
			// Each title is wrapped in a span that covers its full length, so the whole title uses
			// the custom typeface.
			text.setSpan(new CustomTypefaceSpan(GlobalUtils.getTypeFace(getCinemaNowApplication(),"OPENSANS_REGULAR")),0, menu.getItem(i).getTitle().length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			menu.getItem(i).setTitle(text);
		}
		// The sort/filter item is forced visible on every menu preparation.
		if (menu != null)
			menu.findItem(R.id.menuSortFilter).setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuSortFilter) {
			// The picker lists the current category's sub-categories and answers request 2.
			Intent intent = new Intent(getActivity(), SubCategoriesActivity.class);
			intent.putExtra("rnow.filter.CategoriesActivity.categorySelectionExtra", category);
			startActivityForResult(intent, 2);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setMovieTitleCountSubCategoryLabel() {

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Column counts come from the resources read in onActivityCreated; an undefined
		// orientation uses the portrait count. requestLayout applies the new count. This needs
		// subView, which onDetach sets to null.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			((GridView) (subView.getView())).setNumColumns(portraitColumnCount);			
			((GridView) (subView.getView())).requestLayout();
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			((GridView) (subView.getView())).setNumColumns(landscapeColumnCount);			
			((GridView) (subView.getView())).requestLayout();
			break;
		default:
			((GridView) (subView.getView())).setNumColumns(portraitColumnCount);			
			((GridView) (subView.getView())).requestLayout();
			break;
		}	
	}
	
	@Override
	public void onDetach() {		
		super.onDetach();

		// setupViews builds a new grid view when it finds this null.
		subView=null;
	}

	/**
	 * Opens a title's full summary from either a grid item click or a click on a child view whose
	 * tag holds the adapter position.
	 */
	private class MovieViewer implements  View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			DataTypes.BrowseItem item = (DataTypes.BrowseItem) parent.getItemAtPosition(position);
			if (item != null) {
				// A new summary task starts only when none exists or the last one is neither
				// running nor pending. Example: a second tap while the first summary is still
				// loading is ignored.
				if ((mFullSumTask == null) || 
						((mFullSumTask.getStatus() != AsyncTask.Status.RUNNING) &&
						(mFullSumTask.getStatus() != AsyncTask.Status.PENDING))) {

					mFullSumTask = new GetFullSummaryTask();
					mFullSumTask.execute(item.TitleID);
				}
			}

		}

		@Override
		public void onClick(View v) {
			// The view's tag must be an Integer adapter position, or the cast fails.
			Object item = subView.getAdapter().getItem((Integer) v.getTag());

			if (item != null) {
				if ((mFullSumTask == null) || ((mFullSumTask.getStatus() != AsyncTask.Status.RUNNING) && (mFullSumTask.getStatus() != AsyncTask.Status.PENDING)))
				{
					mFullSumTask = new GetFullSummaryTask();
					mFullSumTask.execute(((DataTypes.BrowseItem) item).TitleID);
				}
			}

		}
		
	}
}
