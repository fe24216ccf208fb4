/*
 * Shows the episode list for one season of a TV show on a phone, with a button that opens a season
 * picker. The first onResume picks one of three start paths: library mode groups owned episodes by
 * season, a show title fetches its season listing and then the first season's episodes, and a
 * season title fetches its own episodes directly. Each path ends in setData or a task's
 * onPostExecute, which binds a PhoneTvShowEpisodesAdapter and resizes the list to fit its rows.
 * Four AsyncTasks share fields with the UI thread (bl, seasonsAndTitles, alreadySelectedSeason,
 * the cached episode arrays and fromOnCreate). Header refreshes go back to the host through
 * titleUpdateInterface.
 */
package tvshow;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import db.LibraryService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import rnow.BaseFragment;
import rnow.FullTitleParcel;
import rnow.MediaManager;

import utilities.DialogHelper;
import utilities.GlobalUtils;
import utilities.Internet;

public class PhoneTvShowEpisodesFragment extends BaseFragment {
    /**
     * True until the first onResume runs its start path. Later resumes only rebind the selected
     * season from cached data.
     */
    private boolean isNeedFetchWhenResume = true;
    private View episodesView;
    public String seasonName = "";
    /**
     * Bundle key under which onSaveInstanceState stores the current seasonName.
     */
    final String seasonKey = "seasonKey";
    Button seasonSelector;
    private FullTitleParcel tvShowParcel;
    public FullTitleParcel currentTitle;
    Bundle args = null;
    /**
     * isUserLibrary switches to grouping episodes from the library cache. localDataOnly makes
     * FetchLibrarySeasonsTask read the offline cache even when a connection exists. onCreate
     * forces both on when there is no connection.
     */
    boolean isUserLibrary = false, localDataOnly = false;
    /**
     * Season listing passed to the season picker. In library mode FetchLibrarySeasonsTask rebuilds
     * its BundleItems as one item per owned season.
     */
    public DataTypes.BundleList bl = null;
    /**
     * Owned episodes keyed by season number. TreeMap keeps keys ascending, so firstKey() is the
     * lowest season. setData and GetSeasonParcel read it with BundleItem.ItemNumber as the key.
     */
    TreeMap<Integer, ArrayList<DataTypes.LibraryBrowseItem>> seasonsAndTitles = new TreeMap<Integer, ArrayList<DataTypes.LibraryBrowseItem>>();
    /**
     * Online episodes from the last FetchEpisodesDataTask, rebound by setData when no new data is
     * requested.
     */
    DataTypes.FullTitle[] currentEpisodesFT = null;
    /**
     * Offline episodes gathered by FetchEpisodesDataTask. They are rebound by setData when there
     * is no connection.
     */
    ArrayList<DataTypes.LibraryBrowseItem> currentEpisodesLBI = new ArrayList<DataTypes.LibraryBrowseItem>();
    /**
     * Season currently shown. Later resumes rebind it, and GetSeasonParcel uses its ItemNumber to
     * find episodes in seasonsAndTitles.
     */
    public DataTypes.BundleItem alreadySelectedSeason = null;
    /**
     * Receives the season's FullTitle whenever a task loads it. It can be null, and every call
     * site checks for that before use.
     */
    titleUpdateInterface updateInterface = null;
    /**
     * When set from the arguments, the first fetch uses the parcel's season title ID instead of
     * the ID passed in. Each task's onPostExecute clears it, so only the first fetch is affected.
     */
    boolean fromOnCreate = false;

    /**
     * Supplies the listener that receives season header updates.
     */
    public PhoneTvShowEpisodesFragment(PhoneTvShowEpisodesFragment.titleUpdateInterface updateInterface) {
        this.updateInterface = updateInterface;
    }

    /**
     * Leaves updateInterface null, so season summaries are loaded but never pushed to a host.
     */
    public PhoneTvShowEpisodesFragment() {
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the cached episodes, seasons and flags across configuration
        // changes. That lets the later-resume path in onResume rebind without fetching.
        setRetainInstance(true);
        if (!shouldFinish()) {
            args = getArguments();
            if (args != null) {
                isUserLibrary = args.getBoolean("isUserLibrary", false);
                localDataOnly = args.getBoolean("localDataOnly", false);
                fromOnCreate = args.getBoolean("fromOnCreate", false);
                currentTitle = args.getParcelable("titleParcel");
                // tvShowParcel keeps the title the fragment was opened with. currentTitle is later
                // replaced by whichever season summary a task loads.
                tvShowParcel = currentTitle;
            }
            // Without a connection, library mode with local data is forced regardless of the
            // arguments, because the online listings cannot be fetched.
            if (!Internet.connected(getActivity())) {
                isUserLibrary = true;
                localDataOnly = true;
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        episodesView = inflater.inflate(R.layout.phone_fragment_tv_show_episodes, container, false);
        return episodesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (shouldFinish()) {

        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onPause() {
        // Tasks are cancelled only when the activity is finishing. A plain pause leaves them
        // running so their results still bind when the user returns.
        if (getActivity().isFinishing()) cancelTasks();
        super.onPause();
    }

    /**
     * The parameter receives a season name, which is stored in seasonName and shown on the button.
     * Any failure, such as episodesView not yet being inflated, is caught and printed, leaving the
     * button unchanged.
     */
    public void setUpSeasonSelector(final String tvShowName) {
        try {
            seasonName = tvShowName;
            seasonSelector = (Button) episodesView.findViewById(R.id.ptvs_season_selector);
            seasonSelector.setTypeface(GlobalUtils.getTypeFace(getActivity(), "OPENSANS_REGULAR"));
            seasonSelector.setText(tvShowName);
            // The picker is always opened for the show's title ID from the original parcel, not
            // for the season currently displayed.
            seasonSelector.setOnClickListener(showSeasonsList(tvShowParcel.getShowTitleID()));
            seasonSelector.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the chosen task starts, so only one start path ever runs per
        // instance.
        if (isNeedFetchWhenResume) {
            isNeedFetchWhenResume = false;
            if (isUserLibrary) {
                launchFetchLibrarySeasonsTask();
            } else if (tvShowParcel.isTvShow()) {
                launchFetchSeasonsTask(tvShowParcel.getTitleID());
                setUpSeasonSelector(tvShowParcel.getSeasonName());
            } else {

                // The parcel already is a season, so a BundleItem is built from it to act as the
                // selected season. The season's episodes are then fetched by its season title ID.
                DataTypes.BundleItem item = new DataTypes.BundleItem();
                item.TitleID = tvShowParcel.getTitleID();
                item.Name = tvShowParcel.getSeasonName();
                alreadySelectedSeason = item;
                setUpSeasonSelector(tvShowParcel.getSeasonName());
                launchFetchEpisodesDataTask(tvShowParcel.getSeasonTitleID());
            }
        } else {
            // In library mode setData rebuilds the list from seasonsAndTitles. Otherwise it
            // rebinds the cached episode arrays without a network call.
            if (alreadySelectedSeason != null)
                setData(alreadySelectedSeason, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(seasonKey, seasonName);
    }


    /**
     * Builds the season button's click handler. It starts SeasonFilterActivity with request code
     * 1, which onActivityResult matches. The known season listing goes along only when it has at
     * least one item.
     */
    private View.OnClickListener showSeasonsList(final int titleID) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SeasonFilterActivity.class);
                intent.putExtra("TITLE_ID", titleID);
                if (bl != null && bl.BundleItems.length > 0)
                    intent.putExtra("bundlelist", bl);
                startActivityForResult(intent, 1);

            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to

        if (requestCode == 1) {
            // Make sure the request was successful
            if (-1 == resultCode) {

                DataTypes.BundleItem item = (DataTypes.BundleItem) data.getSerializableExtra("SEASON_SELECTED");
                alreadySelectedSeason = item;
                // isAlreadySelected also relabels the button when the name differs. Data is
                // reloaded only when the picked season's name differs from the button text.
                if (!isAlreadySelected(item))
                    setData(item, true);
            }
        }
    }

    /**
     * Shows a season's episodes by one of three routes. In library or offline mode the list comes
     * from seasonsAndTitles by ItemNumber. Online with isNeedNewData, a fresh fetch is started by
     * the season's TitleID. Otherwise the cached arrays are rebound. A null item does nothing.
     */
    public void setData(DataTypes.BundleItem item, boolean isNeedNewData) {
        if (item != null) {
            setUpSeasonSelector(item.Name);
            if ((isUserLibrary || !Internet.connected(getActivity()))) {
                ListView episodesList;
                episodesList = (ListView) episodesView.findViewById(R.id.episodes_list);
                episodesList.setScrollContainer(false);
                // seasonsAndTitles.get returns null when ItemNumber is not a grouped season
                // number, so the key must come from the BundleItems built by
                // FetchLibrarySeasonsTask.
                episodesList.setAdapter(new PhoneTvShowEpisodesAdapter(getActivity(), seasonsAndTitles.get(item.ItemNumber), episodesList, tvShowParcel));
                episodesList.setVisibility(View.VISIBLE);
                setListViewHeightBasedOnChildren(episodesList);
                episodesList.invalidate();
                // With a connection, the first episode's title ID is used to look up the season's
                // full summary so the host header can show it.
                if (Internet.connected(getActivity()))
                    launchGetSeasonParcel(seasonsAndTitles.get(item.ItemNumber).get(0).TitleID);
            } else if (isNeedNewData) {
                launchFetchEpisodesDataTask(item.TitleID);
            } else {
                episodesView.findViewById(R.id.scrtv_progress_line).setVisibility(View.INVISIBLE);
                ListView episodesList;
                episodesList = (ListView) episodesView.findViewById(R.id.episodes_list);
                episodesList.setScrollContainer(false);
                // The connection state at rebind time picks the cache: the online FullTitle array
                // or the offline library items.
                if (Internet.connected(getActivity()))
                    episodesList.setAdapter(new PhoneTvShowEpisodesAdapter(getActivity(), currentEpisodesFT, episodesList, tvShowParcel));
                else
                    episodesList.setAdapter(new PhoneTvShowEpisodesAdapter(getActivity(), currentEpisodesLBI, episodesList, tvShowParcel));
                episodesList.setVisibility(View.VISIBLE);
                setListViewHeightBasedOnChildren(episodesList);
            }
        }
    }


    /**
     * Compares the button's current text with the picked season name. When they differ it writes
     * the new name to the button and returns false, so the caller loads the new season.
     */
    private boolean isAlreadySelected(DataTypes.BundleItem item) {
        Button season = (Button) episodesView.findViewById(R.id.ptvs_season_selector);
        season.setTypeface(GlobalUtils.getTypeFace(getActivity(), "OPENSANS_REGULAR"));
        if (season.getText().equals(item.Name)) {
            return true;
        } else {
            season.setText(item.Name);
            return false;
        }
    }

    /**
     * Create a listener for the Error Dialog
     */
    private DialogInterface.OnClickListener onDialogClick() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
    }

    /**
     * Joins the TitleIDs of all bundle items with commas for the plural summary request. For
     * example, items 11, 12 and 13 give "11,12,13", and an empty item array gives "".
     */
    public String parseBundle(DataTypes.BundleList items) {

        String retVal = "";

        boolean isFirst = true;

        if (items.BundleItems.length > 0) {
            for (DataTypes.BundleItem item : items.BundleItems) {
                retVal += isFirst ? item.TitleID : "," + item.TitleID;
                isFirst = false;
            }
        }

        return retVal;
    }

    /**
     * Sizes a ListView in two passes. First it measures row 0 and sets the height to that row
     * height × item count × 1.25. Then, after layout, a posted runnable sums the laid-out child
     * heights. With a 100 px first row and 8 items, the first pass gives 1000 px. Lists with zero
     * or one item keep their current height.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {


        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null && listAdapter.getCount() > 1) {

            // AT_MOST with the list's width lets the row wrap its content within the list, while
            // UNSPECIFIED height gives its natural height.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
            View listItem = null;

            listItem = listAdapter.getView(0, listItem, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);


            int totalHeight = listItem.getMeasuredHeight();

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = (int) (totalHeight * listAdapter.getCount() * 1.25F);

            listView.setLayoutParams(params);
            listView.requestLayout();
            // Once laid out, recompute the height from the actual row heights
            final ListView listTest = (ListView) episodesView.findViewById(R.id.episodes_list);
            // Posting defers the second pass until the list has laid out its children, so
            // getChildAt returns rows with real heights.
            listTest.post(new Runnable() {
                public void run() {
                    try {
                        View firstView;
                        firstView = ((ListView) episodesView.findViewById(R.id.episodes_list)).getChildAt(0);
                        // The total starts at the first row's height, and the loop then adds each
                        // child from index 0 up to the adapter count. A child that is not laid out
                        // makes getChildAt return null, and the catch below drops that pass.
                        int totalHeight2 = firstView.getHeight();
                        for (int i = 0; ((ListView) episodesView.findViewById(R.id.episodes_list)).getAdapter().getCount() > i; i++) {
                            View mView = ((ListView) episodesView.findViewById(R.id.episodes_list)).getChildAt(i);
                            totalHeight2 += mView.getHeight();
                        }
                        ViewGroup.LayoutParams params2 = ((ListView) episodesView.findViewById(R.id.episodes_list)).getLayoutParams();
                        // When there are no layout params the height cannot be set, so it is
                        // applied as a minimum height instead.
                        if (params2 != null) {
                            params2.height = totalHeight2;
                            ((ListView) episodesView.findViewById(R.id.episodes_list)).setLayoutParams(params2);
                            ((ListView) episodesView.findViewById(R.id.episodes_list)).requestLayout();
                        } else {
                            ((ListView) episodesView.findViewById(R.id.episodes_list)).setMinimumHeight(totalHeight2);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    //-- Tasks --//
    FetchEpisodesDataTask fetchEpisodesDataTask = null;
    GetSeasonParcel getSeasonParcel = null;
    FetchLibrarySeasonsTask fetchLibrarySeasonsTask = null;
    FetchSeasonsTask fetchSeasonsTask = null;

    /**
     * Loads one season's episodes. Online, it gets the season's bundle listing, then summaries for
     * all listed episodes and for the season title. Offline, it reads the library cache by the
     * title's name. An IOException is kept in mError so onPostExecute can show a dialog instead of
     * a list.
     */
    public class FetchEpisodesDataTask extends AsyncTask<Integer, Void, Object[]> {
        private IOException mError;
        DataTypes.FullTitle seasonTitle = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                getActivity().findViewById(R.id.progress_bar_root).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object[] doInBackground(Integer... params) {
            DataTypes.BundleList bundleData;
            int titleID;
            // The application instance is used for the connectivity check because getActivity()
            // may already be null on the background thread.
            if (Internet.connected(CinemaNowApp.getInstatnce())) {
                try {
                    if (fromOnCreate) titleID = currentTitle.getSeasonTitleID();
                    else titleID = params[0];
                    bundleData = OrbitManager.newApi().getBrowse().getBundleListing(titleID);
                    if (bundleData != null) {
                        // parseBundle turns the listing into one comma-separated ID string, so all
                        // episode summaries come back in a single request.
                        DataTypes.BrowseItem[] the_fts = OrbitManager.newApi().getTitleData().getFullSummaryPlural(parseBundle(bundleData), true);
                        // The season summary is kept on the task and handed to the host in
                        // onPostExecute.
                        seasonTitle = OrbitManager.newApi().getTitleData().getFullSummary(bundleData.BundleTitleID, true);
                        return the_fts;
                    }
                } catch (IOException e) {
                    mError = e;
                    e.printStackTrace();
                }
            } else {
                try {
                    if (fromOnCreate) titleID = currentTitle.getSeasonTitleID();
                    else titleID = params[0];
                    // Offline lookup is by the current title's name, not by titleID.
                    ArrayList<DataTypes.LibraryBrowseItem> temp = LibraryService.getInstance().getLibraryCacheByTVShowName(currentTitle.name, true);
                    if (temp != null) {
                        DataTypes.LibraryBrowseItem[] libraryBrowseItems = new DataTypes.LibraryBrowseItem[temp.size()];
                        temp.toArray(libraryBrowseItems);
                        return (Object[]) libraryBrowseItems;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when no listing was returned, on an IOException online, or on any failure
            // offline.
            return null;
        }

        @Override
        protected void onPostExecute(final Object[] episodes) {
            try {
                getActivity().findViewById(R.id.progress_bar_root).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even on error, so later fetches always use the title ID they were given.
            if (fromOnCreate) fromOnCreate = false;
            if (mError != null) {
                DialogHelper.showStoreMsg(mError, onDialogClick());
            } else {
                // Online results are bound only when the task was not cancelled and the fragment
                // still has an activity. The else branch handles offline, cancelled or detached
                // cases.
                if (Internet.connected(getActivity()) && !isCancelled() && getActivity() != null) {
                    if (seasonTitle != null && updateInterface != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // currentTitle is replaced before the host is notified, so both
                                // describe the same season.
                                currentTitle = new FullTitleParcel(seasonTitle);
                                updateInterface.onUpdate(seasonTitle);
                            }

                        });
                    }


                    currentEpisodesFT = (DataTypes.FullTitle[]) episodes;


                    ListView episodesList;
                    episodesList = (ListView) episodesView.findViewById(R.id.episodes_list);
                    episodesList.setScrollContainer(false);

                    episodesList.setAdapter(new PhoneTvShowEpisodesAdapter(getActivity(),
                            (DataTypes.FullTitle[]) episodes, episodesList, tvShowParcel));
                    episodesList.setVisibility(View.VISIBLE);
                    setListViewHeightBasedOnChildren(episodesList);
                } else {
                    if (seasonTitle != null && updateInterface != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                currentTitle = new FullTitleParcel(seasonTitle);
                                updateInterface.onUpdate(seasonTitle);
                            }

                        });
                    }
                    // Offline items are appended to currentEpisodesLBI, and the list is bound to
                    // that field so setData can rebind it later.
                    for (int i = 0; episodes != null && episodes.length > i; i++)
                        currentEpisodesLBI.add((DataTypes.LibraryBrowseItem) episodes[i]);

                    ListView episodesList;
                    episodesList = (ListView) episodesView.findViewById(R.id.episodes_list);
                    episodesList.setScrollContainer(false);
                    episodesList.setAdapter(new PhoneTvShowEpisodesAdapter(getActivity(), currentEpisodesLBI, episodesList, tvShowParcel));
                    episodesList.setVisibility(View.VISIBLE);
                    setListViewHeightBasedOnChildren(episodesList);
                    try {
                        getActivity().findViewById(R.id.progress_bar_root).setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Fetches a show's season listing, then starts the episode fetch for the first season. The
     * title ID used is stored on the task.
     */
    private class FetchSeasonsTask extends AsyncTask<Integer, Void, DataTypes.BundleList> {
        private Exception mError;
        private Integer titleID;

        @Override
        protected void onPreExecute() {
            try {
                getActivity().findViewById(R.id.progress_bar_root).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected DataTypes.BundleList doInBackground(Integer... _titleID) {

            try {
                // The parcel's season ID is preferred only on the first fetch and only when it is
                // nonzero. A zero ID falls back to the ID passed in.
                if (fromOnCreate && currentTitle.getSeasonTitleID() != 0)
                    titleID = currentTitle.getSeasonTitleID();
                else
                    titleID = _titleID[0];
                return OrbitManager.newApi().getBrowse().getBundleListing(titleID);
            } catch (IOException e) {
                mError = e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(DataTypes.BundleList bundleList) {
            if (mError != null) {
                DialogHelper.showStoreMsg(mError, onDialogClick());
            } else {
                if (fromOnCreate) fromOnCreate = false;
                // The first listed season becomes the default selection. A null or empty listing
                // leaves the list and selection unchanged.
                if (bundleList != null && bundleList.BundleItems.length != 0) {
                    setUpSeasonSelector(bundleList.BundleItems[0].Name);
                    alreadySelectedSeason = bundleList.BundleItems[0];
                    launchFetchEpisodesDataTask(bundleList.BundleItems[0].TitleID);
                    try {
                        getActivity().findViewById(R.id.progress_bar_root).setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        /**
         * Runs instead of onPostExecute after cancel(), so the progress bar does not stay visible.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                getActivity().findViewById(R.id.progress_bar_root).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the library view. It collects owned episodes for the show, drops ones not stored
     * locally when offline, and groups them by season into seasonsAndTitles. It then rewrites bl
     * so the picker lists one "Season N" item per group. These fields are written on the
     * background thread and read by setData and the picker on the UI thread.
     */
    private class FetchLibrarySeasonsTask extends AsyncTask<Void, Void, TreeMap<Integer, ArrayList<DataTypes.LibraryBrowseItem>>> {
        /**
         * Season number from the parcel's name, or "" when the name has no second word.
         */
        String seasonNum = "";
        DataTypes.FullTitle seasonTitle = null;

        @Override
        public void onPreExecute() {
            try {
                getActivity().findViewById(R.id.progress_bar_root).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected TreeMap<Integer, ArrayList<DataTypes.LibraryBrowseItem>> doInBackground(Void... params) {
            ArrayList<DataTypes.LibraryBrowseItem> allSeasonsTitles;
            String tvShowName = "";
            // The show name comes from a metadata entry whose key is "showname" in any case. If
            // several match, the last one wins.
            if (tvShowParcel.metaValues.length > 0) {
                for (int j = 0; tvShowParcel.metaValues.length > j; j++) {
                    if (tvShowParcel.metaValues[j].KeyName.toLowerCase().equals("showname")) {
                        tvShowName = tvShowParcel.metaValues[j].KeyValue;
                    }
                }
            }
            try {
                // The second space-separated word of the name is taken as the season number, so
                // "Season 3" gives "3". A one-word name throws, which is caught, and seasonNum
                // stays "".
                seasonNum = tvShowParcel.name.split(" ")[1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            allSeasonsTitles = new ArrayList<DataTypes.LibraryBrowseItem>();
            // Online library data is used only when a connection exists and localDataOnly is off.
            if (!localDataOnly && Internet.connected(CinemaNowApp.getInstatnce()))
                allSeasonsTitles = LibraryService.getInstance().getOnlineLibraryCacheByTVShowName(tvShowName);
            else
                allSeasonsTitles = LibraryService.getInstance().getOfflineLibraryCacheByTVShowName(tvShowName);
            if (!Internet.connected(CinemaNowApp.getInstatnce())) {
                for (int i = 0; allSeasonsTitles.size() > i; i++) {

                    // Offline, only episodes that MediaManager has stored locally can play. Others
                    // are removed, and i-- keeps the loop on the element that shifted into the
                    // removed slot.
                    if (MediaManager.getLocalONLY(allSeasonsTitles.get(i).PassID) == null) {
                        allSeasonsTitles.remove(i);
                        i--;
                    }
                }
            }
            if (allSeasonsTitles.size() > 0) {
                for (int i = 0; allSeasonsTitles.size() > i; i++) {
                    // Groups items by SeasonNumber while keeping their order within each season.
                    // For example, items in seasons 2, 1 and 2 give {1: [second], 2: [first,
                    // third]}.
                    if (!seasonsAndTitles.containsKey(allSeasonsTitles.get(i).SeasonNumber)) {
                        seasonsAndTitles.put(allSeasonsTitles.get(i).SeasonNumber, new ArrayList<DataTypes.LibraryBrowseItem>());
                        seasonsAndTitles.get(allSeasonsTitles.get(i).SeasonNumber).add(allSeasonsTitles.get(i));
                    } else seasonsAndTitles.get(allSeasonsTitles.get(i).SeasonNumber).add(allSeasonsTitles.get(i));
                }
                if (seasonsAndTitles.size() > 0) {

                    // bl is created only when absent, so a listing fetched just below can replace
                    // it.
                    if (bl == null) bl = new DataTypes.BundleList();
                    if (Internet.connected(getCinemaNowApplication())) {
                        try {
                            // With a season number from the name, the listing is looked up through
                            // the first episode of that season. Otherwise it is looked up through
                            // the first owned episode.
                            if (!seasonNum.equals("")) {
                                for (DataTypes.LibraryBrowseItem item : allSeasonsTitles) {
                                    try {
                                        if (item.SeasonNumber == Integer.valueOf(seasonNum)) {
                                            DataTypes.BundleList listing = OrbitManager.newApi().getBrowse().getBundleListing(item.TitleID);
                                            if (listing != null) {
                                                bl = listing;
                                                seasonTitle = OrbitManager.newApi().getTitleData().getFullSummary(bl.BundleTitleID, true);
                                                // The season summary is flagged owned because it was
                                                // reached through the user's library.
                                                if (seasonTitle != null) seasonTitle.isOwned = true;
                                            }
                                            break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                DataTypes.BundleList listing = OrbitManager.newApi().getBrowse().getBundleListing(allSeasonsTitles.get(0).TitleID);
                                if (listing != null) {
                                    bl = listing;
                                    seasonTitle = OrbitManager.newApi().getTitleData().getFullSummary(bl.BundleTitleID, true);
                                    if (seasonTitle != null) seasonTitle.isOwned = true;
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    Integer[] seasonNums = new Integer[seasonsAndTitles.size()];
                    seasonsAndTitles.keySet().toArray(seasonNums);
                    // Whatever listing was fetched, its items are replaced by one item per grouped
                    // season in ascending order. Each item is named "Season N" and carries the
                    // ItemNumber and TitleID of that season's first episode.
                    bl.BundleItems = new DataTypes.BundleItem[seasonNums.length];
                    for (int i = 0; seasonNums.length > i; i++) {
                        DataTypes.BundleItem item = new DataTypes.BundleItem();
                        item.ItemNumber = seasonsAndTitles.get(seasonNums[i]).get(0).SeasonNumber;
                        item.Name = "Season " + item.ItemNumber;
                        item.TitleID = seasonsAndTitles.get(seasonNums[i]).get(0).TitleID;
                        bl.BundleItems[i] = item;
                    }
                }
            }
            return seasonsAndTitles;

        }

        @Override
        public void onPostExecute(final TreeMap<Integer, ArrayList<DataTypes.LibraryBrowseItem>> allSeasonTitles) {
            if (allSeasonTitles != null && allSeasonTitles.size() > 0) {
                // On the first load, or when no current season name was passed, the lowest season
                // is bound at once. The season matching seasonNum, or the first season, is then
                // selected.
                if (fromOnCreate || args.getString("currSeasonName", "").equals("")) {
                    ListView episodesList;
                    episodesList = (ListView) episodesView.findViewById(R.id.episodes_list);
                    episodesList.setScrollContainer(false);
                    episodesList.setAdapter(new PhoneTvShowEpisodesAdapter(getActivity(), allSeasonTitles.get(allSeasonTitles.firstKey()), episodesList, tvShowParcel));
                    episodesList.setVisibility(View.VISIBLE);
                    setListViewHeightBasedOnChildren(episodesList);
                    episodesList.invalidate();
                    if (!seasonNum.trim().equals("")) {
                        try {
                            for (DataTypes.BundleItem item : bl.BundleItems) {
                                // Matches by the number after the space in "Season N" against the
                                // parcel's season number.
                                if (item.Name.split(" ")[1].equals(seasonNum.trim())) {
                                    setUpSeasonSelector(item.Name);
                                    alreadySelectedSeason = item;
                                    // In library mode setData rebinds this season from
                                    // seasonsAndTitles and, when online, starts GetSeasonParcel
                                    // for its first episode.
                                    setData(item, true);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        setUpSeasonSelector(bl.BundleItems[0].Name);
                        alreadySelectedSeason = bl.BundleItems[0];
                        setData(bl.BundleItems[0], true);
                    }
                } else {

                    // A current season name passed in the arguments is matched against the item
                    // names when the parcel name gave no season number. Otherwise the number is
                    // matched as above.
                    if (seasonNum.trim().equals("")) {
                        for (int i = 0; bl.BundleItems.length > i; i++) {
                            if (bl.BundleItems[i].Name.equals(args.getString("currSeasonName", ""))) {
                                setUpSeasonSelector(bl.BundleItems[i].Name);
                                alreadySelectedSeason = bl.BundleItems[i];
                                setData(bl.BundleItems[i], true);
                                break;
                            }
                        }
                    } else {
                        try {
                            for (DataTypes.BundleItem item : bl.BundleItems) {
                                if (item.Name.split(" ")[1].equals(seasonNum.trim())) {
                                    setUpSeasonSelector(item.Name);
                                    alreadySelectedSeason = item;
                                    setData(item, true);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    getActivity().findViewById(R.id.progress_bar_root).setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Finds the season summary for an owned episode. It fetches the episode's summary and reads
     * its SeasonTitleID, then fetches that season's summary. If the first episode has no season
     * ID, the selected season's second episode is tried, or its only episode. Null is returned
     * offline, when no season ID is found, or on failure.
     */
    private class GetSeasonParcel extends AsyncTask<Integer, Void, DataTypes.FullTitle> {

        @Override
        protected DataTypes.FullTitle doInBackground(Integer... titleID) {
            try {
                if (Internet.connected(getCinemaNowApplication())) {
                    DataTypes.FullTitle _title = OrbitManager.newApi().getTitleData().getFullSummary(titleID[0], true);
                    // alreadySelectedSeason must be set before this task runs, because its
                    // ItemNumber keys the lookup. setData sets it at every call site that reaches
                    // here.
                    if (_title.SeasonTitleID == 0 && seasonsAndTitles.get(alreadySelectedSeason.ItemNumber).size() > 0) {
                        if (seasonsAndTitles.get(alreadySelectedSeason.ItemNumber).size() > 1)
                            _title = OrbitManager.newApi().getTitleData().getFullSummary(seasonsAndTitles.get(alreadySelectedSeason.ItemNumber).get(1).TitleID, true);
                        else
                            _title = OrbitManager.newApi().getTitleData().getFullSummary(seasonsAndTitles.get(alreadySelectedSeason.ItemNumber).get(0).TitleID, true);
                    }
                    if (_title.SeasonTitleID != 0) {
                        _title = OrbitManager.newApi().getTitleData().getFullSummary(_title.SeasonTitleID, true);
                        return _title;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(final DataTypes.FullTitle newSeasonData) {
            if (newSeasonData != null && updateInterface != null) {
                // The result comes from the user's library, so it is marked owned before the host
                // shows it.
                newSeasonData.isOwned = true;
                if (getActivity() != null) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                currentTitle = new FullTitleParcel(newSeasonData);
                                updateInterface.onUpdate(newSeasonData);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only one episode fetch runs at a time. A new task is created because an AsyncTask instance
     * can execute only once, and a running one is cancelled first so its result does not overwrite
     * the newer one. The three launch methods below follow the same rule for their tasks.
     */
    void launchFetchEpisodesDataTask(int titleID) {
        if (fetchEpisodesDataTask == null) {
            fetchEpisodesDataTask = new FetchEpisodesDataTask();
            fetchEpisodesDataTask.execute(titleID);
        } else if (fetchEpisodesDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            fetchEpisodesDataTask = new FetchEpisodesDataTask();
            fetchEpisodesDataTask.execute(titleID);
        } else {
            fetchEpisodesDataTask.cancel(true);
            fetchEpisodesDataTask = new FetchEpisodesDataTask();
            fetchEpisodesDataTask.execute(titleID);
        }
    }

    void launchGetSeasonParcel(int titleID) {
        if (getSeasonParcel == null) {
            getSeasonParcel = new GetSeasonParcel();
            getSeasonParcel.execute(titleID);
        } else if (getSeasonParcel.getStatus() == AsyncTask.Status.FINISHED) {
            getSeasonParcel = new GetSeasonParcel();
            getSeasonParcel.execute(titleID);
        } else {
            getSeasonParcel.cancel(true);
            getSeasonParcel = new GetSeasonParcel();
            getSeasonParcel.execute(titleID);
        }
    }


    void launchFetchLibrarySeasonsTask() {
        if (fetchLibrarySeasonsTask == null) {
            fetchLibrarySeasonsTask = new FetchLibrarySeasonsTask();
            fetchLibrarySeasonsTask.execute();
        } else if (fetchLibrarySeasonsTask.getStatus() == AsyncTask.Status.FINISHED) {
            fetchLibrarySeasonsTask = new FetchLibrarySeasonsTask();
            fetchLibrarySeasonsTask.execute();
        } else {
            fetchLibrarySeasonsTask.cancel(true);
            fetchLibrarySeasonsTask = new FetchLibrarySeasonsTask();
            fetchLibrarySeasonsTask.execute();
        }
    }

    void launchFetchSeasonsTask(int titleID) {
        if (fetchSeasonsTask == null) {
            fetchSeasonsTask = new FetchSeasonsTask();
            fetchSeasonsTask.execute(titleID);
        } else if (fetchSeasonsTask.getStatus() == AsyncTask.Status.FINISHED) {
            fetchSeasonsTask = new FetchSeasonsTask();
            fetchSeasonsTask.execute(titleID);
        } else {
            fetchSeasonsTask.cancel(true);
            fetchSeasonsTask = new FetchSeasonsTask();
            fetchSeasonsTask.execute(titleID);
        }
    }

    /**
     * Cancels each task that is still pending or running. Cancelled tasks skip onPostExecute, so
     * they stop touching the views once the activity is finishing.
     */
    void cancelTasks() {
        if (fetchSeasonsTask != null && (fetchSeasonsTask.getStatus() == AsyncTask.Status.PENDING || fetchSeasonsTask.getStatus() == AsyncTask.Status.RUNNING)) {
            fetchSeasonsTask.cancel(true);
        }
        if (fetchEpisodesDataTask != null && (fetchEpisodesDataTask.getStatus() == AsyncTask.Status.PENDING || fetchEpisodesDataTask.getStatus() == AsyncTask.Status.RUNNING)) {
            fetchEpisodesDataTask.cancel(true);
        }
        if (fetchLibrarySeasonsTask != null && (fetchLibrarySeasonsTask.getStatus() == AsyncTask.Status.PENDING || fetchLibrarySeasonsTask.getStatus() == AsyncTask.Status.RUNNING)) {
            fetchLibrarySeasonsTask.cancel(true);
        }
        if (getSeasonParcel != null && (getSeasonParcel.getStatus() == AsyncTask.Status.PENDING || getSeasonParcel.getStatus() == AsyncTask.Status.RUNNING)) {
            getSeasonParcel.cancel(true);
        }
    }


    /**
     * Implemented by the host to receive the season FullTitle loaded by FetchEpisodesDataTask or
     * GetSeasonParcel. Calls are always made on the UI thread.
     */
    public interface titleUpdateInterface {
        void onUpdate(DataTypes.FullTitle item);
    }
}
