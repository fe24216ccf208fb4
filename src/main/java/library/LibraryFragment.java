/*
 * Shows the signed-in user's video library as a grid with two spinners, one for category and one
 * for sort order, and opens a title's detail screen when an item is tapped. onActivityCreated
 * builds the views and filter lists from positions saved in the default SharedPreferences, and
 * onPause writes those positions back. The spinner listeners and handleResult pass the chosen
 * filters to LibraryAdapter. A local broadcast receiver, registered in onResume and removed in
 * onPause, hands refresh results from LibraryRefreshService to refreshLibrary. Tapping an item
 * runs GetFullSummaryTask, which fetches title data off the main thread and then opens the detail
 * activity or shows an unplayable dialog chosen by watch status.
 */
package library;

import account.EmptyLibraryDialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import api.DataTypes;
import api.DataTypes.FullTitlePurchased;
import api.DataTypes.Genre;
import api.DataTypes.ProductName;
import api.OrbitManager;
import api.ResponseException;

import application.CinemaNowApp;

import chromecast.MiniController;
import chromecast.NoConnectionException;
import chromecast.TransientNetworkDisconnectionException;
import chromecast.VideoCastManager;

import db.LibraryCacheNew.LibraryItem;
import db.LibraryRefreshService;
import db.LibraryService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import library.LibraryAdapter.onLibraryLoadTaskFinished;

import rnow.Actions;
import rnow.BaseActivity;
import rnow.BaseFragment;
import rnow.CinemaNow;
import rnow.FullTitleParcel;
import rnow.MediaManager;

import services.LocalContentItem;

import tracking.GATracker;

import utilities.CustomTypefaceSpan;
import utilities.DialogHelper;
import utilities.GlobalUtils;
import utilities.Internet;
import utilities.MessageBoxBuilder;

public class LibraryFragment extends BaseFragment implements
		OnItemClickListener {

	/**
	 * Class-wide flags written through the static setters below, so other code can mark state
	 * without holding a fragment instance; the values persist across fragment instances until
	 * overwritten.
	 */
	static private boolean needsRefresh = false;
	static public boolean isAfterBuyTv = false;
	static private boolean shouldChangeCategory = false;
	
	public static void setNeedsRefresh() {
		needsRefresh = true;
	}
	
	/**
	 * Records that a purchase happened and whether it was TV; both flags stay set in static fields
	 * until another call overwrites them.
	 */
	public static void setIsAfterBuyEpisode(boolean isTV){
		shouldChangeCategory = true;
		isAfterBuyTv = isTV;
	}
	
	/**
	 * Kept as a field so showEmptyLibraryPopUP does not stack a second dialog while one is
	 * showing, and so onPause can dismiss it.
	 */
	EmptyLibraryDialog eld;
	ViewStub loadingStub; 
	private View emptyPage;
	VideoCastManager mCastManager;
	MiniController mc;
	
	private View loadingPanel;
	private GridView gridView;
	private LibraryAdapter libraryAdapter;
	private Spinner categorySpinner;
	private Spinner subCategorySpinner;
	private ArrayAdapter categoryAdapter;
	private ArrayAdapter subCategoryAdapter;
	private List<Genre> genreList;
	private List<Genre> genreListSub;
	
	/**
	 * Indices into genreList and genreListSub, loaded from and saved to preferences under the
	 * SELECTED_LIBRARY_* keys; setupFilters range-checks them before use.
	 */
	private int categoryPosition;
	private int subCategoryPosition;
	
	private Genre category;
	private Genre subCategory;

	/**
	 * Set by handlePurchaseIntent only from a non-zero "titleID" extra; otherwise it keeps its
	 * previous value, starting at 0.
	 */
	int newTitleID = 0;
	private boolean enableLocalContent = false;
	private boolean showlocalContent = false;
	
	protected MessageBoxBuilder msgOffline = null;
	/**
	 * View ID given to the empty-category TextView, so addEmptyCategoryMessage can skip adding a
	 * duplicate and removeEmptyCategoryMessage can find the view again.
	 */
	final int messageID = 5656;

	private int genreId = 0;
	/**
	 * Written by GetFullSummaryTask.doInBackground when a call throws or a purchased title returns
	 * a non-zero response code, and read in onPostExecute to pick the error branch; it lives on
	 * the fragment rather than on the task.
	 */
	private Exception error = null;
	/**
	 * The callback forwards the broadcast status to refreshLibrary; because registration spans
	 * only onResume to onPause, refresh results reach the fragment only while it is resumed.
	 */
	private LibraryRefreshReceiver refreshReceiver = new LibraryRefreshReceiver(
			new LibraryRefreshReceiver.LibRefreshInterface() {
				@Override
				public void onRefreshComplete(int status) {
					refreshLibrary(status);
				}
			});
	public Dialog dialog = null;
	
	RelativeLayout mainRL;
	/**
	 * Runs only when shouldFinish() is false: it takes the cast manager when Chromecast is enabled
	 * and reads both column counts from integer resources, which replace the field defaults of 2
	 * and 3 because field initializers run before onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!shouldFinish()){
			if (CinemaNowApp.chromeCastEnabled){
				mCastManager = CinemaNowApp.getCastManager(getActivity());
			}	
			portraitColumnCount = getActivity().getResources().getInteger(R.integer.columnCountPToreki);
			landscapeColumnCount = getActivity().getResources().getInteger(R.integer.columnCountLandr);
		}
	}

	/**
	 * Replaces the activity's content view with the library layout, then reads the saved positions
	 * (default 0) before setupViews and setupFilters; the order matters because setupFilters
	 * selects spinner rows from those positions and calls the adapter that setupViews creates.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setContentView(R.layout.fragment_library);

		DialogHelper.setContext(getActivity());
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		categoryPosition = sharedPref.getInt("SELECTED_LIBRARY_CATEGORY_POS_KEY",
				0);

		subCategoryPosition = sharedPref.getInt("SELECTED_LIBRARY_SUBCATEGORY_POS_KEY", 0);
	
		// Restore the filters previously selected by user
		setupViews();
		setupFilters();

		mc = (MiniController)getActivity().findViewById(R.id.miniController1);
		
		// handleResult copies this flag into showlocalContent, so local mode can be chosen from
		// the category screen only after this point.
		enableLocalContent = true;
		if (BaseActivity.isOutofRegion || BaseActivity.isOffline
				|| showlocalContent) {
			libraryAdapter.showLocalContent();
		}
			
		// The library service is started last, once the adapter and filters exist to display what
		// it loads.
		LibraryService.getInstance().start();
		
	}
	
	public void setupViews() {
		// Any exception here is swallowed; for example, a second inflate after the stub has
		// already replaced itself finds no stub and throws, and loadingPanel then keeps its
		// earlier value.
		try {
			loadingStub = (ViewStub) getActivity().findViewById(R.id.inflateLoading_stub);
			loadingStub.inflate();
			loadingPanel = getActivity().findViewById(R.id.loadingPanel);
		} catch (Exception e1) {
		}
		mainRL = (RelativeLayout)getActivity().findViewById(R.id.rl);
		gridView = (GridView) getActivity().findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);
		
		// An adapter with a null or empty list is closed and dropped, so the next block builds a
		// fresh one; an adapter that still has items is reattached as it is.
		if(libraryAdapter != null && (libraryAdapter.list == null || libraryAdapter.list.size() == 0)){
			libraryAdapter.close();
			libraryAdapter = null;
		}
		
		if (libraryAdapter == null || libraryAdapter.list == null || libraryAdapter.list.size() == 0){
			// Called by the adapter when loading finishes; it acts only when no refresh service is
			// running and the adapter's getData task is FINISHED, then shows or removes the
			// empty-category message by item count.
			onLibraryLoadTaskFinished cb = new onLibraryLoadTaskFinished() {
				
				@Override
				public void onFinish() {
					if(!LibraryRefreshService.isRunning()){
						if(libraryAdapter != null && libraryAdapter.getData.getStatus() == Status.FINISHED){
							if(libraryAdapter.getCount() > 0){
								removeEmptyCategoryMessage();
							}
							else{
								addEmptyCategoryMessage();
							}
						}
					}
				}
			};
			libraryAdapter = new LibraryAdapter(this, gridView, cb);
			gridView.setAdapter(libraryAdapter);
		}
		else{
			gridView.setAdapter(libraryAdapter);
		}
		
		// Without sign-in the loading panel is hidden at once; passing 0 leaves emptyPage
		// untouched.
		if(!OrbitManager.getIsSignIn()){
			hideLoadingPanel(0);
		}
		// The close handler does nothing beyond closing; the builder is added to mDialogBuilders,
		// and its title and text are filled in by onResume when the device is offline.
		msgOffline = new MessageBoxBuilder(
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		mDialogBuilders.add(msgOffline);
		
		GATracker.getInstance().sendView("Video Library");
	}
	
	/**
	 * Rebuilds both filter lists, both spinner adapters and both listeners on every call. Example:
	 * online with a saved categoryPosition of 4, category becomes "Rented"; with a saved 9 the
	 * range check fails, category keeps its previous value, and it becomes All Content only if it
	 * was null.
	 */
	private void setupFilters() {
		categorySpinner = (Spinner)
				getActivity().findViewById(R.id.categorySpinner);
		subCategorySpinner = (Spinner)
				getActivity().findViewById(R.id.subCategorySpinner); 
		
		if (genreList == null) {
			genreList = new ArrayList<Genre>();
		}

		genreList.clear();

		// IDs are used exactly as given; Purchased shares 0 with All Content, and Rented reuses
		// the Movies ID, so ID alone does not tell these entries apart.
		Genre all_content = new Genre();
		all_content.Name = "All Content";
		all_content.ID = 0;

		Genre movies = new Genre();
		movies.Name = "Movies";
		movies.ID = 12988;

		Genre tvshows = new Genre();
		tvshows.Name = "TV Shows";
		tvshows.ID = 12922;
		
		Genre purchased = new Genre();
		purchased.Name = "Purchased";
		purchased.ID = 0;

		Genre rented = new Genre();
		rented.Name = "Rented";
		rented.ID = movies.ID;

		Genre downloaded = new Genre();
		downloaded.Name = "Downloaded";
		downloaded.ID = 55;

		// Six entries are offered only when online, in region and not in local mode; the adapter
		// gets the Genre object, not just its index.
		if (!BaseActivity.isOutofRegion && !BaseActivity.isOffline && !showlocalContent) {
				genreList.add(all_content);
				genreList.add(movies);
				genreList.add(tvshows);
				genreList.add(purchased);
				genreList.add(rented);
				genreList.add(downloaded);
				if (categoryPosition >= 0 && categoryPosition < genreList.size()){
					category = genreList.get(categoryPosition);
				}
				if (category == null) {
					category = all_content;
				}
				
		} else {
			
				// Offline, out of region or in local mode, Downloaded is the only entry, and the
				// position is forced to 0 so the spinner selection and the saved preference stay
				// in range.
				genreList.add(downloaded);

				category = downloaded;
				categoryPosition = 0;
		}

		if (genreListSub == null) {
			genreListSub = new ArrayList<Genre>();
		}

		genreListSub.clear();

		// All four sort entries carry ID 0, so they differ only by name and list position.
		Genre RecentlyPurchased = new Genre();
		RecentlyPurchased.Name = "Recently Purchased";
		RecentlyPurchased.ID = 0;
		genreListSub.add(RecentlyPurchased);

		Genre ExpDateGenre = new Genre();
		ExpDateGenre.Name = "Expiration Date";
		ExpDateGenre.ID = 0;
		genreListSub.add(ExpDateGenre);
		
		Genre AToZGenre = new Genre();
		AToZGenre.Name = "A-Z";
		AToZGenre.ID = 0;
		genreListSub.add(AToZGenre);
		
		Genre ZToAGenre = new Genre();
		ZToAGenre.Name = "Z-A";
		ZToAGenre.ID = 0;
		genreListSub.add(ZToAGenre);
		
		if (subCategoryPosition >= 0 && subCategoryPosition < genreListSub.size()){
			subCategory = genreListSub.get(subCategoryPosition);
		}
		if (subCategory == null){
			subCategory = RecentlyPurchased;
		}
		
		// Each adapter is created once and cleared on every call, so repeated setupFilters calls,
		// such as the one from handlePurchaseIntent, do not duplicate rows.
		if (categoryAdapter == null) {

			categoryAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item_library, R.id.spinnerText);
		}

		categoryAdapter.clear();

		for (int i = 0; i < genreList.size(); i++) {
			categoryAdapter.add(genreList.get(i).Name);
		}
		
		if (subCategoryAdapter == null) {

			subCategoryAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item_library, R.id.spinnerText);
		}

		subCategoryAdapter.clear();

		for (int i = 0; i < genreListSub.size(); i++) {
			subCategoryAdapter.add(genreListSub.get(i).Name);
		}
		
		categorySpinner = (Spinner) getActivity().findViewById(
				R.id.categorySpinner);

		categorySpinner.setAdapter(categoryAdapter);
		// The selection is set before the listener is attached, and the restored filter is pushed
		// to the adapter once at the end of this method.
		categorySpinner.setSelection(categoryPosition, false);
		categorySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Both fields are refreshed from the stored positions, so the adapter receives the
				// category and sort pair together after either spinner changes.
				categoryPosition = position;
				category = genreList.get(categoryPosition);
				subCategory = genreListSub.get(subCategoryPosition);
				libraryAdapter.changeFilterOption(category, subCategory);
				GATracker.getInstance().sendEvent("Discovery", "Set Library Filter", category.Name + " | " + subCategory.Name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		subCategorySpinner = (Spinner) getActivity().findViewById(
				R.id.subCategorySpinner);

		subCategorySpinner.setAdapter(subCategoryAdapter);
		subCategorySpinner.setSelection(subCategoryPosition, false);
		
		subCategorySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				subCategoryPosition = position;
				subCategory = genreListSub.get(subCategoryPosition);
				category = genreList.get(categoryPosition);
				libraryAdapter.changeFilterOption(category, subCategory);
				GATracker.getInstance().sendEvent("Discovery", "Set Library Filter", category.Name + " | " + subCategory.Name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Applies the restored pair; this dereferences libraryAdapter, which is why setupViews
		// must run before setupFilters.
		libraryAdapter.changeFilterOption(category, subCategory);
		categorySpinner.invalidate();
		subCategorySpinner.invalidate();
	}

	@Override
	protected boolean showHomeButton() {
		return false;
	}
	
	/**
	 * Every menu item is retitled with an Open Sans span over its whole title; after that, only
	 * when online, in region and signed in are the refresh and sort/filter items made visible, and
	 * otherwise they keep the visibility set by the menu resource.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		
		for (int i = 0; menu.size() > i; i++) {
			SpannableStringBuilder text = new SpannableStringBuilder();
			text.append(menu.getItem(i).getTitle());
			text.setSpan(new CustomTypefaceSpan(GlobalUtils.getTypeFace(
					getCinemaNowApplication(), "OPENSANS_REGULAR")),
					0, menu.getItem(i).getTitle().length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			menu.getItem(i).setTitle(text);
		}
		
		if(BaseActivity.isOutofRegion || BaseActivity.isOffline){
			return;
		}
		else{
			MenuItem item = menu.findItem(R.id.action_refreshLibrary);
			if(OrbitManager.getIsSignIn()){
				item.setVisible(true);
				menu.findItem(R.id.menuSortFilter).setVisible(true);
			}
		}
	}
	
	/**
	 * Refresh requires sign-in; it shows the loading panel, which refreshLibrary hides when the
	 * result broadcast arrives. Sort/filter opens the category screen and returns true; the
	 * refresh path and all other items return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		
		if(R.id.action_refreshLibrary == id && OrbitManager.getIsSignIn()){
			showLoadingPanel();
			LibraryRefreshService.startRefresh(getActivity());
		}
		else if(R.id.menuSortFilter == id){
			// The category screens answer request 1, read in onActivityResult.
			startActivityForResult(new Intent(getActivity(), LibraryCategoriesActivity.class), 1);
			return true;
		}

		return false;
	}
	
	/**
	 * emptyPage is hidden only for a positive count and only if it has been set; a count of 0
	 * hides the loading panel alone.
	 */
	public void hideLoadingPanel(int countCategory){
		loadingPanel.setVisibility(View.GONE);
		if(countCategory > 0 && emptyPage != null)
			emptyPage.setVisibility(View.GONE);
	}
	
	/**
	 * Null-guarded because the panel exists only if stub inflation in setupViews or onPreExecute
	 * succeeded.
	 */
	public void showLoadingPanel(){
		try{
			if(loadingPanel != null)
				loadingPanel.setVisibility(View.VISIBLE);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops refresh broadcasts, persists both positions with a synchronous commit so a later
	 * onActivityCreated restores them, dismisses the empty-library dialog, and detaches the mini
	 * controller from the cast manager.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		Editor editor = sharedPref.edit();
		editor.putInt("SELECTED_LIBRARY_CATEGORY_POS_KEY", categoryPosition);

		editor
				.putInt("SELECTED_LIBRARY_SUBCATEGORY_POS_KEY",
						subCategoryPosition);

		editor.commit();
	
		
		if (eld != null) {
			if (eld.isShowing()) {
				eld.dismiss();
			}
		}

		if (CinemaNowApp.chromeCastEnabled){
			mCastManager.removeMiniController(mc);
			mc.removeOnMiniControllerChangedListener(mCastManager);
		}	
	}
	
	/**
	 * Registers for refresh broadcasts before any early return, which keeps it paired with the
	 * unregister call in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
				new IntentFilter("db.LibraryRefreshService.RefreshLibrary"));
		
		// Out of region while online changes nothing in this block; only the offline case sets the
		// message text and switches to local content.
		if(BaseActivity.isOutofRegion || BaseActivity.isOffline){
			if(BaseActivity.isOffline){
				msgOffline.setMsgValues(R.string.err_no_connection, R.string.err_no_connection_msg, 0, true, R.string.button_close);
				libraryAdapter.showLocalContent();
			}
		}
		else
		{
			// A signed-out user gets the activation dialog, and the return skips both the adapter
			// setup and the cast setup below.
			if(!OrbitManager.getIsSignIn()){
				showActivationDialog(getString(R.string.err_activation_information));
				return;
			}
			if(libraryAdapter != null){
				libraryAdapter.setRefreshPaused(false);
			}
			
			// Local content is shown when chosen on the category screen or when the onDeviceKey
			// preference is set, whichever holds.
			if (showlocalContent || isOnDeviceSet()) {
				libraryAdapter.showLocalContent();
			}
			if (LibraryRefreshService.isRunning()) {
				showLoadingPanel();
			}
		}
		
		// The mini controller is visible only with a connected cast session and loaded remote
		// media; either cast exception hides it, as does Chromecast being disabled.
		if (CinemaNowApp.chromeCastEnabled){
			mCastManager.addMiniController(mc);
			mc.setOnMiniControllerChangedListener(mCastManager);
			try {
				if (mCastManager.isConnected() && mCastManager.isRemoteMediaLoaded()) {
					mc.setVisibility(View.VISIBLE);
				}else{
					mc.setVisibility(View.GONE);
				}
			} catch (TransientNetworkDisconnectionException e) {
				e.printStackTrace();
				mc.setVisibility(View.GONE);
			} catch (NoConnectionException e) {
				e.printStackTrace();
				mc.setVisibility(View.GONE);
			}
		}else{
			mc.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * The adapter is closed before DialogHelper releases this activity's context, and
	 * super.onDestroy runs last.
	 */
	@Override
	public void onDestroy() {
		if (libraryAdapter != null) {
			libraryAdapter.close();
		}
		
		DialogHelper.unsetContext(getActivity());

		super.onDestroy();
	}
	
	/**
	 * @param errMsg - Message passed on to the activation dialog
	 */
	public void showActivationDialog(String errMsg) {
		// Casts the host activity to AppCompatActivity, so the fragment must be hosted by one.
		Actions.showActivationDialog((AppCompatActivity) getActivity(), errMsg);
	}

	protected AsyncTask<?, ?, ?> mFullSumTask;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A tap starts a summary fetch only when no task exists or the last one is FINISHED; taps
		// while one is pending or running are dropped. onPostExecute clears the field on some
		// paths and onCancelled on cancellation.
		LibraryItem item = (LibraryItem) libraryAdapter.getItem(position);
		
		if(mFullSumTask == null){
			mFullSumTask = new GetFullSummaryTask(item).execute();
		}
		else{
			if(mFullSumTask.getStatus() == Status.FINISHED)
				mFullSumTask = new GetFullSummaryTask(item).execute();
		}
}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK together with request code 1 reaches handleResult; other codes are
		// ignored.
		switch (resultCode) {
		case android.app.Activity.RESULT_OK:
			switch (requestCode) {
			case 1:
				handleResult(data.getExtras());
			}
		}
	}

	private void handleResult(Bundle extras) {
		// The presence of the SHOW_LOCAL_CONTENT key, whatever its value, enables local mode, but
		// only if enableLocalContent was set in onActivityCreated.
		showlocalContent = false;
		if(extras != null){
			if (extras.containsKey("SHOW_LOCAL_CONTENT")) {
				showlocalContent = enableLocalContent;
			}
		}
		if (showlocalContent) {
			libraryAdapter.showLocalContent();
		} else if (extras != null && extras.getInt("SELECTED_MASTER_FILTER_ID_EXTRA", -1) >= 0) {
			// The category screens' choice goes to the same call as the spinners' choice.
			libraryAdapter.changeWheelOption(extras.getInt("GENRE_ID", 0),
					DataTypes.LibMasterWheelOptions.values()[extras.getInt("SELECTED_MASTER_FILTER_ID_EXTRA")],
					DataTypes.LibSlaveWheelOptions.values()[extras.getInt("SELECTED_SLAVE_FILTER_ID_EXTRA", 0)]);
		}

	}
	
	
	@Override
	public void setMovieTitleCountSubCategoryLabel() {
		return;

	}


	/**
	 * Defaults used until onCreate loads the resource values.
	 */
	int portraitColumnCount = 2;
	int landscapeColumnCount = 3;

	/**
	 * Landscape uses landscapeColumnCount, while portrait and any other orientation use
	 * portraitColumnCount; Android calls this method only when the activity handles configuration
	 * changes itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switch(newConfig.orientation){
		case Configuration.ORIENTATION_LANDSCAPE:
			if(gridView != null){
				gridView.setNumColumns(landscapeColumnCount);
				gridView.requestLayout();
			}
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			if(gridView != null){
				gridView.setNumColumns(portraitColumnCount);
				gridView.requestLayout();

			}
			break;
		default:
			if(gridView != null){
				gridView.setNumColumns(portraitColumnCount);
				gridView.requestLayout();

			}
			break;
		}
	}
	
	/**
	 * Clears the adapter's list and drops both references; code that touches libraryAdapter after
	 * this needs setupViews to build a new one.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		libraryAdapter.list.clear();
		gridView = null;
		libraryAdapter = null;
		
	}
	
	/**
	 * Hides the loading panel at once, then after 750 ms checks LibraryService. If the library has
	 * items but the current filter shows none, it adds one centred bold TextView with messageID.
	 * If the library is empty, the activity is present, no refresh is running, navigation index 1
	 * is selected and the user is signed in, it shows the empty-library popup instead.
	 */
	public void addEmptyCategoryMessage() {
		try {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@SuppressLint("NewApi")
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void run() {
					if (LibraryService.getInstance().getLibraryCount() > 0){
						// The findViewById check stops repeated callbacks from stacking several
						// message views.
						if ((libraryAdapter == null || libraryAdapter.getCount() == 0)
								&& (mainRL.findViewById(messageID) == null)) {
							// The delayed run can fire after the fragment has detached, so the
							// context is checked before building the view.
							Context context = getActivity();
							if (context != null) {
								TextView tv = new TextView(context);
								tv.setId(messageID);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								params.addRule(RelativeLayout.CENTER_IN_PARENT);
								tv.setLayoutParams(params);
								tv.setTypeface(GlobalUtils.getTypeFace(getActivity(),
										"OPENSANS_BOLD"));
								mainRL.addView(tv);
								tv.bringToFront();
								tv.setText(getActivity().getText(R.string.category_empty_message));
							}
							
						}	
					}
					else{
						if (getActivity() != null && !LibraryRefreshService.isRunning() && ((AppCompatActivity)getActivity()).getSupportActionBar().getSelectedNavigationIndex() == 1 && OrbitManager.getIsSignIn()){
							showEmptyLibraryPopUP();
						}
					} 
					
				} 
			}, 750);
			
			hideLoadingPanel(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void removeEmptyCategoryMessage(){
		try {
			// A missing view is a no-op; any exception, such as a null mainRL, is printed rather
			// than thrown.
			if(mainRL.findViewById(messageID) != null){
				mainRL.removeView(mainRL.findViewById(messageID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Resets the On Device Key, Resets the wheel filter options, and updates the user preferences 
	 */
	void resetWheelFilterOptions(){
		// Resets memory and stored values together, so the next onActivityCreated restores
		// position 0 and onResume no longer forces local content through onDeviceKey.
		categoryPosition = 0;
		subCategoryPosition = 0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("masterKey", 0);
	    edit.putInt("slaveKey", 0);
		edit.putInt("SELECTED_LIBRARY_CATEGORY_POS_KEY",categoryPosition);
		edit.putInt("SELECTED_LIBRARY_SUBCATEGORY_POS_KEY",subCategoryPosition);
		edit.putBoolean("onDeviceKey", false);
	    edit.commit();
	    showlocalContent = false;
	    libraryAdapter.showLocal = false;
	    if(categorySpinner!=null){
	    	// The selection is posted to the spinner's message queue instead of being set inline;
	    	// the runnable re-checks the field because it runs later.
	    	categorySpinner.post(new Runnable()
	    	{
	    	  @Override
	    	  public void run()
	    	  {
	    		  if(categorySpinner != null)
	    			  categorySpinner.setSelection(0); 
	    	  }
	    	});
	    }
	}	
	
	/*
	 * returns true if the on-device filter preference is set
	 */
	boolean isOnDeviceSet() {
		// Reads the same onDeviceKey that resetWheelFilterOptions clears; onResume uses it to
		// decide whether to show local content.
		return PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("onDeviceKey", false);
	}	
	
	@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showEmptyLibraryPopUP(){
		// A new dialog is built only when none exists or the last one is hidden; its button
		// dismisses it and, inside CinemaNow, selects navigation item 0.
		if (eld == null || eld.isShowing() == false){
			eld = new EmptyLibraryDialog(getActivity());	
			eld.show();
			eld.btnTxt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					eld.dismiss();
					if (getActivity() instanceof CinemaNow){
						((AppCompatActivity)getActivity()).getSupportActionBar().setSelectedNavigationItem(0);
					}
					
				}
			});
		}
	}
	
	
	public void handlePurchaseIntent(Intent data) {
		try {
			// Reset must come before setupFilters, so the rebuilt spinners and the adapter start
			// at position 0, which is All Content when online; any exception is printed and
			// swallowed.
			resetWheelFilterOptions();
			setupFilters();
			if (data != null && data.hasExtra("titleID")){
				int titleID = data.getIntExtra("titleID", 0);
				if (titleID != 0){
					newTitleID = titleID;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    public void refreshLibrary(int LibraryRefreshResult) {
		// Only status 0 reloads the adapter's data; the panel is hidden for every status, and the
		// 1 also hides emptyPage when it is set.
		switch (LibraryRefreshResult) {
		case 0:
			if (libraryAdapter != null) {
				try{
					libraryAdapter.getLibrary();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		}
		hideLoadingPanel(1);
	}
    
	/**
	 * Each task handles one library item, set through the constructor; doInBackground ignores its
	 * titleIDs arguments and reads itemRef.
	 */
	public class GetFullSummaryTask extends AsyncTask<Integer, Void, Object> {
		private LibraryItem itemRef = null;

		public GetFullSummaryTask(LibraryItem item) {
			this.setItem(item);
		}
		
		@Override
		protected void onPreExecute() {
			// Inflates the stub here if setupViews never found the panel, so the panel is shown
			// for every fetch.
			if (loadingPanel == null)
				loadingPanel = ((ViewStub)getActivity().findViewById(R.id.inflateLoading_stub)).inflate();
			loadingPanel.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Integer... titleIDs) {
			Object f = null;
			try {
				if (Internet.connected(getActivity()) && !libraryAdapter.showLocal) {
					
					f = MediaManager.getLocalONLY(itemRef.PassID);
					if(f != null)
						return f;
					
					if (itemRef.Name.toLowerCase().contains("episode") && itemRef.Name.toLowerCase().contains("season")){
						DataTypes.FullTitle ftd = OrbitManager.newApi().getTitleData().getFullSummary(itemRef.TitleID, false);
						if (ftd != null && ftd.ResponseCode == 0){
							ftd = OrbitManager.newApi().getTitleData().getFullSummary(ftd.SeasonTitleID, false);
							if (ftd != null && ftd.ResponseCode == 0)
								return ftd;
						}
					}
						
					f = OrbitManager.newApi().getLibrary().getPurchasedTitle(itemRef.PassID, itemRef.TitleID);
				
					if (f instanceof DataTypes.FullTitlePurchased) {
						DataTypes.FullTitlePurchased mFullTitle = ((DataTypes.FullTitlePurchased) f);
						// For bundled movies the watch status comes from the library item, not
						// from the server response.
						if (itemRef.isBundle && itemRef.TitleClassification == DataTypes.TitleClassification.Movie)
							mFullTitle.WatchStatus = itemRef.watchStatus;
						
						if(mFullTitle.ResponseCode != 0)
							error = new ResponseException(mFullTitle.ResponseCode, mFullTitle.ResponseMessage);
						
						else if(mFullTitle.SeasonTitleID != 0){
							DataTypes.FullTitle season = OrbitManager.newApi().getTitleData().getFullSummary(mFullTitle.SeasonTitleID, false);
							if (season != null && season.ResponseCode == 0){
								season.isOwned = true;
								return season;
							}
						}
					} 
				} else {
					f = MediaManager.getLocalONLY(itemRef.PassID);
					if(f != null)
						return f;
				}
			} catch (Exception e) {
				error = e;
			}

			return f;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			// With no activity it returns before hiding the panel, because getString and the
			// dialogs need an attached fragment.
			if (getActivity() == null){
				return;
			}	
			loadingPanel.setVisibility(View.GONE);		
			
			if(error != null )
			{
				// In the error branch a null result gives the generic dialog, and otherwise the
				// result is wrapped in a parcel by its type and routed by watch status.
				if (result == null) {
					String titleMessage = getString(R.string.err_media_unplayable_title);
					String bodyMessage = getString(R.string.err_media_unplayable_msg);
					DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
				} else{
					FullTitleParcel ftp = null;
					boolean localDataOnly = false;
					
					if (result instanceof FullTitleParcel) {
						ftp = (FullTitleParcel) result;
					}	
					
					if (result instanceof DataTypes.FullTitlePurchased) {
						ftp = new FullTitleParcel((DataTypes.FullTitlePurchased) result);
						localDataOnly = false;
					} else if (result instanceof DataTypes.FullTitle) {
						// Plain summaries are marked owned and given PassID 555 before opening,
						// the same values the no-error branch uses.
						ftp = new FullTitleParcel((DataTypes.FullTitle) result);
						ftp.isOwned = true;
						ftp.PassID = 555;
						localDataOnly = false;
					} else if (result instanceof LocalContentItem) {
						LocalContentItem li = (LocalContentItem) result;
						ftp = new FullTitleParcel(li.mContent);
						localDataOnly = true;
					}
					
					if(ftp != null && ftp.getWatchStatus() != null){
						
						// WatchNow and ExpiredRental open the detail screen and clear
						// mFullSumTask; every other status shows an unplayable dialog with a
						// status-specific message and leaves the field set.
						switch (ftp.getWatchStatus()) {
						case WatchNow:
							Actions.startDetailActivity(getActivity(), ftp, localDataOnly);
							mFullSumTask = null;
							break;
					
						case ExpiredRental:
							Actions.startDetailActivity(getActivity(), ftp, localDataOnly);
							mFullSumTask = null;
							break;
							
						case NotAvailable_Aired_Episode:
							String titleMessage = getString(R.string.err_media_unplayable_title);
							String bodyMessage = getString(R.string.err_media_expired_aired_episode);
							DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
							break;
						case NotAvailable_Device:
							titleMessage = getString(R.string.err_media_unplayable_title);
							bodyMessage = getString(R.string.err_media_expired_device_drm);
							DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
							break;
					
						case NotAvailable_HoldBack:
							titleMessage = getString(R.string.err_media_unplayable_title);
							bodyMessage = getString(R.string.err_media_expired_holdback);
							DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
							break;
						case NotAvailable_In_This_Store:
							titleMessage = getString(R.string.err_media_unplayable_title);
							bodyMessage = getString(R.string.err_media_expired_store_restricted);
							DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
							break;
						case NotAvailable_In_This_Territory:
							titleMessage = getString(R.string.err_media_unplayable_title);
							bodyMessage = getString(R.string.err_media_expired_territory_restricted);
							DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
							break;
						case NotAvailable_LicensorRestricted: 
							titleMessage = getString(R.string.err_media_unplayable_title);
							bodyMessage = getString(R.string.err_media_expired_licensor_restricted);
							DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
							break;
						case NotAvailable_NotArrived: 
							// This case casts the result to FullTitlePurchased, and bundles get no
							// dialog.
							DataTypes.FullTitlePurchased temp = (DataTypes.FullTitlePurchased) result;
							if(!temp.IsBundle){
							titleMessage = getString(R.string.err_media_unplayable_title);
							bodyMessage = getString(R.string.err_media_item_has_not_arrived);
							DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
							}
							break;
						case NotAvailable_Pre_Ordered: 
							titleMessage = getString(R.string.err_media_unplayable_title);
							bodyMessage = getString(R.string.err_media_unplayable_preorder);
							DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
							break;
						default:
							titleMessage = getString(R.string.err_media_unplayable_title);
							bodyMessage = getString(R.string.err_media_unplayable_msg);
							DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
							break;
						}
					}
					else{
						String titleMessage = getString(R.string.err_media_unplayable_title);
						String bodyMessage = getString(R.string.err_media_unplayable_msg);
						DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
					}
				}
				
			}
			else if (result != null){
				
				if (result instanceof FullTitleParcel) {
					FullTitleParcel ftp = (FullTitleParcel) result;
					
					Actions.startDetailActivity(getActivity(), ftp, false);
				
				} else if (result instanceof DataTypes.FullTitlePurchased) {
					
					// The listed unavailable statuses show their dialog and return; any other
					// status, including WatchNow, falls through to open the detail screen.
					if(result != null && ((FullTitlePurchased) result).WatchStatus != null){
						
						String titleMessage;
						String bodyMessage;
				        
						switch (((FullTitlePurchased) result).WatchStatus) {
				      
								case NotAvailable_Aired_Episode:
									titleMessage = getString(R.string.err_media_unplayable_title);
									bodyMessage = getString(R.string.err_media_expired_aired_episode);
									DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
									return;
								case NotAvailable_Device:
									titleMessage = getString(R.string.err_media_unplayable_title);
									bodyMessage = getString(R.string.err_media_expired_device_drm);
									DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
									return;
							
								case NotAvailable_HoldBack:
									titleMessage = getString(R.string.err_media_unplayable_title);
									bodyMessage = getString(R.string.err_media_expired_holdback);
									DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
									return;
								case NotAvailable_In_This_Store:
									titleMessage = getString(R.string.err_media_unplayable_title);
									bodyMessage = getString(R.string.err_media_expired_store_restricted);
									DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
									return;
								case NotAvailable_In_This_Territory:
									titleMessage = getString(R.string.err_media_unplayable_title);
									bodyMessage = getString(R.string.err_media_expired_territory_restricted);
									DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
									return;
								case NotAvailable_LicensorRestricted: 
									titleMessage = getString(R.string.err_media_unplayable_title);
									bodyMessage = getString(R.string.err_media_expired_licensor_restricted);
									DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
									return;
								case NotAvailable_NotArrived: 
									titleMessage = getString(R.string.err_media_unplayable_title);
									bodyMessage = getString(R.string.err_media_item_has_not_arrived);
									DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
									return;
								case NotAvailable_Pre_Ordered: 
									titleMessage = getString(R.string.err_media_unplayable_title);
									bodyMessage = getString(R.string.err_media_unplayable_preorder);
									DialogHelper.showDialogMsg(getActivity(), titleMessage, bodyMessage);	
									return;
								}
					
					}
					
			        FullTitleParcel ftp = new FullTitleParcel((DataTypes.FullTitlePurchased) result);
					mFullSumTask = null;
					Actions.startDetailActivity(getActivity(), ftp, false);
				
				
				}else if (result instanceof DataTypes.FullTitle) {
					// A season or other summary opens as owned with PassID 555, matching the error
					// branch.
					FullTitleParcel ftp = new FullTitleParcel((DataTypes.FullTitle) result);
					mFullSumTask = null;
					ftp.isOwned = true;
					ftp.PassID = 555;
					Actions.startDetailActivity(getActivity(), ftp, false);
				}else if (result instanceof LocalContentItem) {
					LocalContentItem li = (LocalContentItem) result;
					FullTitleParcel ftp = new FullTitleParcel(li, li.mContent);
					
					// For local content, each Rent or HDRent SKU with a non-zero period sets a
					// remaining-time label, and a later matching SKU overwrites an earlier one.
					// Example: a 48-hour period started 9 h 30 m ago leaves 38 h 30 m, so nh is
					// 38, nm is 2310 − 2280 = 30, and the label is "Expires in 38 hr 30 m".
					if (li.mContent.AvailableProducts != null)
					for (int i = 0; i < li.mContent.AvailableProducts.length; i++) {
						if (li.mContent.AvailableProducts[i].SkuType == ProductName.HDRent 
							|| li.mContent.AvailableProducts[i].SkuType == ProductName.Rent) {
							
							int rentalPeriod = li.mContent.AvailableProducts[i].RentalPeriod;
							if (rentalPeriod != 0){
								try{
									Date expireStartTime;
									expireStartTime = MediaManager.getDateFormat().parse(li.expireOnDate);
									Date now = new Date();
									long timeExpired = Math.abs(now.getTime() - expireStartTime.getTime());
									long timerConstant = TimeUnit.HOURS.toMillis(rentalPeriod);
									long timerConstantModifed = Math.abs(timerConstant - timeExpired);
									
									long nh = TimeUnit.MILLISECONDS.toHours(timerConstantModifed);
									long nm = Math.abs(TimeUnit.MILLISECONDS.toMinutes(timerConstantModifed) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timerConstantModifed)));
									
									System.out.println("RENTAL EXPIRATION TIME SET------------------------Expires in " + nh + " hr " + nm + " m");
									
									ftp.setExpirationMessage("Expires in " + nh + " hr " + nm + " m");									
								}catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					// The adapter's local flag is passed through, so the detail screen opens in
					// local-only mode whenever the library is showing local content.
					Actions.startDetailActivity(getActivity(), ftp, libraryAdapter.showLocal);
				}
			}
		}
		
		@Override
		protected void onCancelled(Object result) {
			// Clears the field only if it still points at this task, so the next tap can start a
			// new fetch.
			if(mFullSumTask == this)
				mFullSumTask = null;
		}
		
		public void setItem(LibraryItem item){
			itemRef = item;
		}
	}
}
