/*
 * Feeds the library grid with poster tiles, loading its items through a background AsyncTask that
 * reads either the offline library plus downloaded titles or the online library for the selected
 * master and slave filters. Every entry point that changes what is shown (the constructor,
 * changeWheelOption, changeFilterOption, showLocalContent and getLibrary) packs genre1, genre2 and
 * onDevice values into a Bundle and runs a new GetDataAndSortForTvShows task. That task builds its
 * own loaded list off the UI thread. In onPostExecute it copies that list into the adapter's list,
 * removes duplicates, lapsed rentals, disallowed ratings and bundle members, sorts by the chosen
 * sub-category and notifies the grid. getView then reads the list to draw posters, episode badges
 * and the expiry warning, and close() must be called to unregister the authentication listener
 * added in the constructor.
 */
package library;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import api.DataTypes;
import api.DataTypes.Genre;
import api.DataTypes.LibMasterWheelOptions;
import api.DataTypes.LibSlaveWheelOptions;
import api.DataTypes.LibraryBrowseItem;
import api.DataTypes.ProductName;
import api.DataTypes.PurchaseTypeFilter;
import api.DataTypes.TitleClassification;
import api.OrbitManager;
import api.OrbitManager.OnAuthenticationListener;

import application.CinemaNowApp;

import com.squareup.picasso.Picasso;

import db.LibraryCacheNew;
import db.LibraryCacheNew.LibraryItem;
import db.LibraryRefreshService;
import db.LibraryService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import rnow.MediaManager;
import rnow.ViewHolder;

import services.LocalContentItem;

import utilities.CommonUtility;
import utilities.GlobalUtils;
import utilities.Internet;

/**
 * Registered with OrbitManager as an authentication listener from the constructor until close() or
 * showLocalContent() removes it; sign-in marks the fragment for refresh and sign-out cancels the
 * timer.
 */
public class LibraryAdapter extends BaseAdapter implements OnAuthenticationListener {


    /**
     * True while the grid shows offline and downloaded content; getView then shows
     * episodesOwnedInSeries instead of tvShowCount, and changeWheelOption clears it first whenever
     * Movies is chosen.
     */
    public boolean showLocal;
    /**
     * Rows the grid displays. Only onPostExecute replaces its contents, on the UI thread, so
     * getCount and getView see either the previous result or the finished new one.
     */
    ArrayList<LibraryItem> list = new ArrayList<LibraryItem>();
    public LibraryFragment libraryFragment;
    /**
     * Latest load task. Each reload creates a fresh instance because an AsyncTask can be executed
     * only once.
     */
    public GetDataAndSortForTvShows getData = null;
    /**
     * Reset to 0 by changeWheelOption and showLocalContent each time a new selection is loaded.
     */
    public int retryCount = 0;

    /**
     * Last slave and master wheel choices, both All until changeWheelOption stores new ones.
     */
    public LibSlaveWheelOptions slaveFilterValue = LibSlaveWheelOptions.All;
    public LibMasterWheelOptions masterFilterValue = LibMasterWheelOptions.All;
    /**
     * SharedPreferences keys for the saved master and slave wheel positions and the on-device
     * flag, read by the constructor and getWheelFilterOptions.
     */
    final String masterKey = "masterKey";
    final String slaveKey = "slaveKey";
    final String onDeviceKey = "onDeviceKey";
    /**
     * Toggled by setRefreshPaused.
     */
    private boolean IsPauseRefreshTask = false;

    /**
     * Bundle keys passed to GetDataAndSortForTvShows: the master position, the slave position or
     * genre id, and whether to load on-device content.
     */
    final String genre1 = "genre1";
    final String genre2 = "genre2";
    final String onDevice = "onDevice";
    /**
     * Bundle of the last task that began loading in doInBackground; getLibrary re-runs with it, so
     * a refresh repeats the current selection. It is written from the background thread.
     */
    Bundle currentTaskBundle = null;
    /**
     * Static, so the grid of the most recently constructed adapter is shared by every instance;
     * getView reads its first visible position and the expiration sort uses its Context.
     */
    private static GridView mGrid;
    private boolean mIsAllAllSelected = false;
    private Map<Integer, Integer> mExpire = new HashMap<Integer, Integer>();

    private Timer timer;
    /**
     * Sub-category chosen in changeFilterOption; onPostExecute sorts by its Name ("Expiration
     * Date", "A-Z" or "Z-A"), and null leaves the loaded order.
     */
    private Genre subCategory;

    /**
     * Called from onPostExecute after the list has been replaced and filtered, just before
     * notifyDataSetChanged.
     */
    private onLibraryLoadTaskFinished onTaskFinish;

    public interface onLibraryLoadTaskFinished {
        public void onFinish();
    }


    /**
     * Registers for authentication events before loading, then picks the first load from saved
     * preferences. A stored on-device flag shows local content; otherwise an online load runs only
     * when LibraryRefreshService is not running, so while a refresh is in progress no task starts
     * here.
     */
    public LibraryAdapter(LibraryFragment libraryFragment, GridView grid, onLibraryLoadTaskFinished listener) {
        // Only Error is caught; an Exception thrown in this block propagates to the caller.
        try {
            mGrid = grid;
            this.libraryFragment = libraryFragment;
            this.onTaskFinish = listener;

            OrbitManager.addAuthenticationListener(this);
            getData = new GetDataAndSortForTvShows();
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(libraryFragment.getActivity());

            if (settings.getBoolean(onDeviceKey, false))
                showLocalContent();
            else if (!LibraryRefreshService.isRunning()) {
                Bundle b = new Bundle();
                // A stored master position of -1 marks the on-device choice; the task then takes
                // its offline branch, while genre1 still carries the -1.
                if (settings.getInt(masterKey, 0) == -1)
                    b.putBoolean(onDevice, true);
                b.putInt(genre1, settings.getInt(masterKey, 0));
                b.putInt(genre2, settings.getInt(slaveKey, 0));
                // With nothing saved both positions default to 0, and genre1 0 loads the whole
                // library via getLibraryByGenre(0, 0).
                getData.execute(b);
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of the constructor's registration: unregisters from OrbitManager and cancels any
     * timer; call it when the grid goes away.
     */
    public void close() {
        OrbitManager.removeAuthenticationListener(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setRefreshPaused(boolean IsPaused) {
        this.IsPauseRefreshTask = IsPaused;
    }

    /**
     * Posts to the UI thread so the fragment's static refresh flag is set there; if the fragment
     * is detached, getActivity() returns null and the resulting exception is caught and printed.
     */
    @Override
    public void onSignIn(String userName) {


        try {


            libraryFragment.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LibraryFragment.setNeedsRefresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the timer on sign-out and drops the reference so a later close() does not cancel it
     * twice.
     */
    @Override
    public void onSignOut() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position at or past the end; e.g. with three items, position 3
        // gives 3 + 1 > 3 and yields null rather than throwing.
        if (list.size() > 0 && position + 1 <= list.size())
            return list.get(position);
        return null;
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // Uses the title's PassID as the row id, falling back to 0 when getItem returns null.
        LibraryItem title = (LibraryItem) getItem(position);
        return title != null ? title.PassID : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(libraryFragment.getActivity()).inflate(
                    R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.image);
            holder.mImageView.setMaxHeight(633);

            holder.mTextView = (TextView) convertView.findViewById(R.id.txtvw_title);
            holder.episodeTxt = (TextView) convertView.findViewById(R.id.library_episode_count_txt);
            // The brand check picks the episode badge background here and the badge typefaces
            // below.
            if (GlobalUtils.isSainsburys())
                holder.episodeTxt.setBackgroundResource(R.drawable.orange_episode_bg);
            else
                holder.episodeTxt.setBackgroundResource(R.drawable.episodebg);
            holder.seasonTxt = (TextView) convertView.findViewById(R.id.library_season_count_txt);
            // The season label is hidden on creation and hidden again for TV items in getView, so
            // only the episode badge can appear.
            holder.seasonTxt.setVisibility(View.GONE);

            // Typeface lookup failures are printed, and the tiles keep the default font.
            try {
                if (GlobalUtils.isSainsburys()) {
                    holder.episodeTxt.setTypeface(GlobalUtils.getTypeFace(convertView.getContext(), "FONT_TAHOMA_BOLD"));
                    holder.seasonTxt.setTypeface(GlobalUtils.getTypeFace(convertView.getContext(), "FONT_TAHOMA_REGULAR"));
                } else {
                    holder.episodeTxt.setTypeface(GlobalUtils.getTypeFace(convertView.getContext(), "OPENSANS_REGULAR"));
                    holder.seasonTxt.setTypeface(GlobalUtils.getTypeFace(convertView.getContext(), "OPENSANS_LIGHT"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Titles are not shown on tiles; the poster alone identifies the item.
            if (holder.mTextView != null)
                holder.mTextView.setVisibility(View.GONE);

            holder.expiresWarning = (ImageView) convertView.findViewById(R.id.no_of_days_left);
            holder.expire = (ImageView) convertView.findViewById(R.id.expires);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 0 is rebound only while the grid's first visible position is 4 or less; e.g.
        // with first visible position 10, a call for position 0 returns the recycled view
        // unchanged.
        if (position != 0 || mGrid.getFirstVisiblePosition() <= 4) {

            LibraryItem item = (LibraryItem) getItem(position);
            if (item != null) {
                // Only TV episodes, seasons and shows get a count badge; every other
                // classification hides the badge holder.
                if (item.TitleClassification == TitleClassification.TV_Episode ||
                        item.TitleClassification == TitleClassification.TV_Season ||
                        item.TitleClassification == TitleClassification.TV_Show) {
                    // Online counts come from tvShowCount; a value of 1 or less blanks the text
                    // and hides the holder, so a single-episode show shows no badge.
                    if (item.tvShowCount > 1) {
                        convertView.findViewById(R.id.library_txtView_holder).setVisibility(View.VISIBLE);
                        holder.episodeTxt.setText(item.tvShowCount + "");
                    } else {
                        holder.episodeTxt.setText("");
                        convertView.findViewById(R.id.library_txtView_holder).setVisibility(View.INVISIBLE);
                    }
                    // In local mode the badge is redrawn from episodesOwnedInSeries, the count
                    // doInBackground builds when merging downloaded episodes of one show,
                    // overriding the tvShowCount result above.
                    if (showLocal) {
                        convertView.findViewById(R.id.library_txtView_holder).setVisibility(View.VISIBLE);
                        holder.seasonTxt.setVisibility(View.GONE);
                        if (item.episodesOwnedInSeries > 1)
                            holder.episodeTxt.setText(item.episodesOwnedInSeries + "");
                        else {
                            holder.episodeTxt.setText("");
                            convertView.findViewById(R.id.library_txtView_holder).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.seasonTxt.setVisibility(View.GONE);
                    }
                } else {
                    convertView.findViewById(R.id.library_txtView_holder).setVisibility(View.INVISIBLE);
                }

                // Picasso loads the boxart URL built from the item's BoxartPrefix and shows the
                // placeholder poster until it arrives. into() cancels any earlier request for the
                // recycled ImageView, so an old poster does not land on a reused tile.
                Picasso.with(convertView.getContext()).load(
                        GlobalUtils.buildBoxartCache(
                                convertView.getContext(),
                                item.BoxartPrefix)).placeholder(R.drawable.placeholder_poster).into(
                        holder.mImageView);
                // The expiry marker follows showExpireWarning for the current item and is set both
                // ways, because the tile may be recycled from an item that showed it.
                if (showExpireWarning(item)) {
                    holder.expiresWarning.setVisibility(View.VISIBLE);
                } else {
                    holder.expiresWarning.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Treats expiredTimestamp as minutes left and warns when it is under 1440 (24 * 60); "0" and
     * "-1" never warn. E.g. "600" shows the warning and "2000" does not. A null or non-numeric
     * value ends in the catch and returns false.
     */
    private boolean showExpireWarning(LibraryItem item) {
        boolean showExpireWarning = false;
        try {

            if (item != null && !item.expiredTimestamp.equals("0") && !item.expiredTimestamp.equals("-1")) {
                // warn when less than a day is left
                if (Long.parseLong(item.expiredTimestamp) < (24 * 60)) {
                    showExpireWarning = true;
                    System.out.println("SHOW ITEM EXPIRED TAG ----- ITEM NAME-------------------" + item.Name + "     ITEM TIMESTAMP:" + item.expiredTimestamp);
                }
            }
        } catch (Exception e) {
            System.out.println("ITEM NAME-------------------" + item.Name);
            e.printStackTrace();
        }

        return showExpireWarning;
    }

    /**
     * Applies a wheel choice and starts a load. Movies always clears showLocal first. When local
     * mode or the fragment's on-device flag is set, showLocal becomes true only outside the US
     * device region, and genre2 carries the raw id. Otherwise genre2 carries slave.ordinal(), and
     * id 55 alone switches to local content.
     */
    public void changeWheelOption(int id, LibMasterWheelOptions master, LibSlaveWheelOptions slave) {
        retryCount = 0;
        if (master == LibMasterWheelOptions.Movies)
            showLocal = false;
        // E.g. with showLocal true and master TV_Shows on a US device, showLocal becomes false, so
        // a signed-in user gets an online load unless isOnDeviceSet() is still true.
        if (showLocal || libraryFragment.isOnDeviceSet()) {
            showLocal = !CommonUtility.isUSDeviceRegion();
            genreId = id;
            masterFilterValue = master;
            slaveFilterValue = slave;
            // Local content is shown only for a signed-in user; when signed out, this branch
            // always loads online with genre2 set to the id.
            if (OrbitManager.getIsSignIn()) {
                if (showLocal || libraryFragment.isOnDeviceSet()) {
                    showLocalContent();
                } else {
                    Bundle b = new Bundle();
                    b.putInt(genre1, master.ordinal());
                    b.putInt(genre2, id);
                    b.putBoolean(onDevice, false);
                    getData = new GetDataAndSortForTvShows();
                    getData.execute(b);

                }
            } else {
                Bundle b = new Bundle();
                b.putInt(genre1, master.ordinal());
                b.putInt(genre2, id);
                b.putBoolean(onDevice, false);
                getData = new GetDataAndSortForTvShows();
                getData.execute(b);

            }
        } else {
            // Filter values are stored before loading so the fields match the list about to be
            // requested.
            this.genreId = id;
            masterFilterValue = master;
            slaveFilterValue = slave;

            if (id == 55) {
                showLocalContent();
            } else {
                Bundle b = new Bundle();
                b.putInt(genre1, master.ordinal());
                b.putInt(genre2, slave.ordinal());
                b.putBoolean(onDevice, false);
                getData = new GetDataAndSortForTvShows();
                getData.execute(b);
            }

        }

    }

    /**
     * Last genre id passed to changeWheelOption; showLocalContent sets it to -1.
     */
    public int genreId = 0;

    /**
     * Maps the parent filter's name, ignoring case, to a master wheel option with slave All. E.g.
     * "tv shows" becomes TV_Shows and an unknown name becomes All, while "Downloaded" goes
     * straight to local content. The child is stored first so the resulting load sorts by it.
     */
    public void changeFilterOption(Genre parent, Genre child) {
        subCategory = child;

        if (parent.Name.equalsIgnoreCase("Movies"))
            changeWheelOption(parent.ID, LibMasterWheelOptions.Movies, LibSlaveWheelOptions.All);
        else if (parent.Name.equalsIgnoreCase("TV Shows"))
            changeWheelOption(parent.ID, LibMasterWheelOptions.TV_Shows, LibSlaveWheelOptions.All);
        else if (parent.Name.equalsIgnoreCase("Rented"))
            changeWheelOption(parent.ID, LibMasterWheelOptions.Movie_Rentals, LibSlaveWheelOptions.All);
        else if (parent.Name.equalsIgnoreCase("Purchased"))
            changeWheelOption(parent.ID, LibMasterWheelOptions.Purchases, LibSlaveWheelOptions.All);
        else if (parent.Name.equalsIgnoreCase("Downloaded"))
            showLocalContent();
        else
            changeWheelOption(parent.ID, LibMasterWheelOptions.All, LibSlaveWheelOptions.All);
    }

    /**
     * Switches to offline content. It unregisters from authentication events, so sign-in and
     * sign-out no longer reach this adapter, and runs a task with onDevice true. doInBackground
     * takes its offline branch on that flag alone, so the genre values of 1 select nothing there.
     */
    public void showLocalContent() {
        showLocal = true;

        OrbitManager.removeAuthenticationListener(this);

        genreId = -1;
        retryCount = 0;

        Bundle b = new Bundle();
        b.putInt(genre1, 1);
        b.putInt(genre2, 1);
        b.putBoolean(onDevice, true);

        getData = new GetDataAndSortForTvShows();
        getData.execute(b);
    }


    /**
     * Returns the saved master and slave positions as {master, slave}, each 0 when never saved.
     */
    int[] getWheelFilterOptions() {
        int[] opts = new int[2];
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(CinemaNowApp.getInstatnce());

        opts[0] = settings.getInt(masterKey, 0);
        opts[1] = settings.getInt(slaveKey, 0);
        return opts;
    }

    /**
     * Reloads the current selection. The saved wheel positions are used only when no task has yet
     * started loading; that fallback bundle has no onDevice entry, so it loads online when
     * connected.
     */
    public void getLibrary() {
        try {
            getData = new GetDataAndSortForTvShows();
            if (currentTaskBundle == null) {
                int[] opts = getWheelFilterOptions();
                currentTaskBundle = new Bundle();
                currentTaskBundle.putInt(genre1, opts[0]);
                currentTaskBundle.putInt(genre2, opts[1]);
            }
            getData.execute(currentTaskBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One-shot loader: doInBackground fills the loaded list, and onPostExecute moves it into the
     * adapter's list and applies the filters and sorting. A new instance is needed for every load.
     */
    class GetDataAndSortForTvShows extends AsyncTask<Bundle, Void, Void> {
        /**
         * Parses the titles' last-updated timestamps; each task creates its own instance, so the
         * format object is not shared between tasks.
         */
        SimpleDateFormat dateFormat = null;
        /**
         * Result of this task's background load, copied into the adapter's list only in
         * onPostExecute.
         */
        ArrayList<LibraryItem> loaded = new ArrayList<LibraryItem>();

        public GetDataAndSortForTvShows() {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        }

        @Override
        public void onPreExecute() {

            libraryFragment.showLoadingPanel();
        }

        @Override
        protected Void doInBackground(Bundle... params) {

            // The background rebuild fills this task's own list, which is handed to the adapter
            // on the UI thread in onPostExecute.
            ArrayList<LibraryItem> list = loaded;
            synchronized (list) {
                // The offline branch runs when onDevice is set or there is no connection, so a
                // lost connection falls back to local content for any selection.
                if (params[0].getBoolean(onDevice, false) || !Internet.connected(CinemaNowApp.getInstatnce())) {
                    currentTaskBundle = params[0];
                    list.clear();
                    // Starts from the offline library list before appending downloaded titles
                    // converted to LibraryItem; null entries and failed conversions are skipped.
                    list.addAll(LibraryService.getInstance().getOfflineLibrary(1));

                    List<LocalContentItem> downloadedContent = MediaManager.getAllTitles(true, null);
                    if (downloadedContent != null && downloadedContent.size() > 0) {

                        for (LocalContentItem item : downloadedContent) {
                            if (item != null) {
                                LibraryItem libItem = MediaManager.convert_LocalContentItem_to_LibraryItem(item);
                                if (libItem != null)
                                    list.add(libItem);
                            }
                        }
                        downloadedContent.clear();
                        // Groups TV entries by show. Each entry with a real TVShowName (not null,
                        // empty or "False") counts itself, and every later entry with the same
                        // show name and a different TitleID is counted into it and removed. E.g.
                        // [X ep1, X ep2, Y ep1] with counts starting at 0 ends as [X ep1 with 2, Y
                        // ep1 with 1]. Grouping runs only when there was downloaded content.
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).TVShowName != null && !list.get(i).TVShowName.equals("") && !list.get(i).TVShowName.equals("False")) {
                                    ++list.get(i).episodesOwnedInSeries;
                                }
                                for (int j = i + 1; list.size() > j; j++) {
                                    if (list.get(i).TVShowName != null && !list.get(i).TVShowName.equals("") && !list.get(i).TVShowName.equals("False") && list.get(i).TVShowName.equals(list.get(j).TVShowName) && list.get(i).TitleID != list.get(j).TitleID) {
                                        ++list.get(i).episodesOwnedInSeries;
                                        list.remove(j);
                                        if (j >= i + 1) {
                                            // Steps j back so the entry that shifted into slot j
                                            // after the removal is checked on the next pass.
                                            j--;
                                        }
                                        if (i >= list.size())
                                            break;

                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Connectivity is checked again; if it drops between the two checks, the list
                    // stays empty and only the filters below run.
                    if (Internet.connected(CinemaNowApp.getInstatnce())) {
                        currentTaskBundle = params[0];
                        list.clear();

                        // Master position 0 loads the whole library, with both service arguments
                        // 0.
                        if (params[0].getInt(genre1) == 0) {
                            list.addAll(LibraryService.getInstance().getLibraryByGenre(0, 0));
                        } else {
                            // map the slave wheel position to the service's sub-genre value
                            int gen2 = 0;
                            // Converts the slave wheel position to the service's sub-genre
                            // argument: 0→0, 1→2, 2→3, 3→4, 4→5, and any other value leaves 0.
                            // E.g. position 3 requests sub-genre 4.
                            switch (params[0].getInt(genre2)) {
                                case 0:
                                    gen2 = 0;
                                    break;
                                case 1:
                                    gen2 = 2;
                                    break;
                                case 2:
                                    gen2 = 3;
                                    break;
                                case 3:
                                    gen2 = 4;
                                    break;
                                case 4:
                                    gen2 = 5;
                                    break;
                                default:
                                    break;
                            }
                            // Converts the master position to the service's genre argument: 1→3,
                            // 2→4, 3→3, 4→5, 6→7 and 7→7. Position 5, -1 or any other value
                            // matches no case, so nothing is added and the list stays empty.
                            switch (params[0].getInt(genre1)) {
                                case 0:
                                    list.addAll(LibraryService.getInstance().getLibraryByGenre(0, gen2));
                                    break;
                                case 1:
                                    list.addAll(LibraryService.getInstance().getLibraryByGenre(3, gen2));
                                    break;
                                case 2:
                                    list.addAll(LibraryService.getInstance().getLibraryByGenre(4, gen2));
                                    break;
                                case 3:
                                    list.addAll(LibraryService.getInstance().getLibraryByGenre(3, gen2));
                                    break;
                                case 4:
                                    list.addAll(LibraryService.getInstance().getLibraryByGenre(5, gen2));
                                    break;
                                case 6:
                                    list.addAll(LibraryService.getInstance().getLibraryByGenre(7, gen2));
                                    break;
                                case 7:
                                    list.addAll(LibraryService.getInstance().getLibraryByGenre(7, gen2));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // drop rentals whose remaining time has passed since the last update
                    for (int i = 0; list.size() > i; i++) {
                        if (list.get(i) != null && list.get(i).purchaseType != null && list.get(i).purchaseType == PurchaseTypeFilter.rent && list.get(i).expiredTimestamp != null) {
                            String date = LibraryService.getInstance().getTitleLastUpdatedDate(list.get(i).PassID);
                            if (date != null && !date.trim().equals("")) {
                                if (dateFormat == null) {
                                    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                                }
                                try {
                                    Date lastUpdatedDate = dateFormat.parse(date);
                                    Date now = new Date();

                                    long timeDiff = Math.abs(lastUpdatedDate.getTime() - now.getTime());
                                    long millisToExpire = TimeUnit.MINUTES.toMillis(Long.valueOf(list.get(i).expiredTimestamp));

                                    if (timeDiff > millisToExpire) {
                                        System.out.println("I GOT REMOVED-----------------" + list.get(i).Name);

                                        list.remove(i);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Keeps only titles whose rating appears in the comma-separated allowed list,
                    // ignoring case; "NR" and "Not Rated" both match an allowed "nr". E.g. allowed
                    // "G,PG" keeps "pg" and removes "R". An empty list disables the filter, and a
                    // null Rating lands in the catch and keeps the item.
                    if (CommonUtility.getIfRatingsShouldFilter(libraryFragment.getActivity())) {
                        String ratingsList = CommonUtility.getRatingList(libraryFragment.getActivity());

                        if (!ratingsList.isEmpty() && !ratingsList.trim().equals("")) {
                            String[] ratings = ratingsList.split(",");

                            for (int i = 0; list.size() > i; i++) {
                                boolean ratingFound = false;
                                try {
                                    for (int j = 0; ratings.length > j; j++) {
                                        if (list.get(i).Rating.toLowerCase().equals(ratings[j].toLowerCase())) {
                                            ratingFound = true;
                                        }

                                        if ((list.get(i).Rating.toLowerCase().equals("nr") || list.get(i).Rating.toLowerCase().equals("not rated")) &&
                                                (ratings[j].toLowerCase().equals("nr"))) {
                                            ratingFound = true;
                                        }
                                    }

                                    if (!ratingFound) {
                                        list.remove(i);
                                        // Steps back so the entry that moved into slot i is
                                        // checked next.
                                        i--;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
            return null;
        }


        @Override
        public void onPostExecute(Void nothing) {
            if (!isCancelled()) {
                // The adapter's list is refilled here on the UI thread, so the grid never reads
                // the background list while it is being built.
                list.clear();
                list.addAll(loaded);
                // Removes duplicates: whenever two entries share a TitleID but have different
                // toString() text, the entry at index j is removed. Comparing toString() keeps an
                // entry from matching itself.
                for (int i = 0; list.size() > i; i++) {
                    for (int j = 0; list.size() > j; j++) {
                        try {
                            if (i < list.size() && j < list.size()) {
                                if (list.get(i) != null && list.get(j) != null && !list.get(i).toString().equals(list.get(j).toString())) {
                                    if (i < list.size() && j < list.size()) {
                                        if (list.get(i).TitleID == list.get(j).TitleID) {
                                            try {
                                                list.remove(j);
                                            } catch (Error e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Same lapsed-rental check as in doInBackground, now applied to every result,
                // including offline ones; the last-updated lookup runs on the UI thread here.
                for (int i = 0; list.size() > i; i++) {
                    try {
                        if (list.get(i) == null || list.get(i).purchaseType == null || list.get(i).purchaseType != DataTypes.PurchaseTypeFilter.rent || list.get(i).expiredTimestamp == null) {
                            continue;
                        }

                        String date = LibraryService.getInstance().getTitleLastUpdatedDate(list.get(i).PassID);
                        if (date == null || date.trim().equals("")) {
                            continue;
                        }

                        if (dateFormat == null) {
                            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        }

                        Date lastUpdatedDate = dateFormat.parse(date);
                        Date now = new Date();

                        long timeDiff = Math.abs(lastUpdatedDate.getTime() - now.getTime());
                        long millisToExpire = TimeUnit.MINUTES.toMillis(Long.valueOf(list.get(i).expiredTimestamp));

                        if (timeDiff > millisToExpire) {
                            System.out.println("I GOT REMOVED-----------------" + list.get(i).Name);

                            list.remove(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Same rating filter as in doInBackground; for offline results this is the only
                // pass.
                if (CommonUtility.getIfRatingsShouldFilter(libraryFragment.getActivity())) {
                    String ratingsList = CommonUtility.getRatingList(libraryFragment.getActivity());
                    if (!ratingsList.isEmpty() && !ratingsList.trim().equals("")) {
                        String[] ratings = ratingsList.split(",");
                        for (int i = 0; list.size() > i; i++) {
                            boolean ratingFound = false;
                            try {
                                for (int j = 0; ratings.length > j; j++) {
                                    if (list.get(i).Rating.toLowerCase().equals(ratings[j].toLowerCase())) {
                                        ratingFound = true;
                                    }
                                    if ((list.get(i).Rating.toLowerCase().equals("nr") || list.get(i).Rating.toLowerCase().equals("not rated")) &&
                                            (ratings[j].toLowerCase().equals("nr"))) {
                                        ratingFound = true;
                                    }
                                }
                                if (!ratingFound) {
                                    list.remove(i);
                                    i--;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // If any entry is a Movie bundle, every entry with a non-zero ParentBundleTitleID
                // is removed. E.g. a bundle movie plus two entries whose ParentBundleTitleID is
                // non-zero leaves only the bundle.
                for (int i = 0; list.size() > i; i++) {
                    try {
                        if (list.get(i) == null) {
                            continue;
                        }
                        if (list.get(i).isBundle && list.get(i).TitleClassification == DataTypes.TitleClassification.Movie) {
                            Iterator<LibraryItem> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                try {
                                    LibraryItem title = iterator.next();
                                    if (title != null) {
                                        if (title.ParentBundleTitleID != 0) {
                                            iterator.remove();
                                        }
                                    }
                                } catch (ConcurrentModificationException cme) {
                                    cme.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Sorting happens only for a sub-category set by changeFilterOption; other names
                // leave the filtered order.
                if (subCategory != null && subCategory.Name != null) {
                    synchronized (list) {
                        // For "Expiration Date", each entry gets a rental flag and minutes to
                        // expiry, written back into purchaseType and expiredTimestamp. The list is
                        // then sorted with rentals first and the soonest expiry first.
                        if (subCategory.Name.equalsIgnoreCase("Expiration Date")) {

                            for (int i = 0; i < list.size(); i += 1) {
                                int passID = 0;
                                try {
                                    passID = list.get(i).PassID;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A PassID of 0 or less, including one from a null entry, ends the
                                // pass: that entry and every later one keep their current values
                                // going into the sort.
                                if (passID <= 0) {
                                    break;
                                }

                                // The rental flag comes from the entry's purchaseType, then the
                                // downloaded copy, then the online cache; each source is consulted
                                // only while no earlier one said rental.
                                Boolean isRental = false;
                                Long minsToExpire = new Long(0);
                                Boolean isDownload = false;
                                // The online cache and MediaManager are both looked up by PassID;
                                // a downloaded title takes the first branch below and a cache-only
                                // title the second.
                                LibraryBrowseItem cacheItem = LibraryCacheNew.getInstance(mGrid.getContext()).getOnlineLibraryCacheByPassId(passID);
                                LocalContentItem localContent = MediaManager.getLocalContent(passID);
                                if (localContent != null) {
                                    isDownload = true;
                                }

                                try {
                                    if (list.get(i).purchaseType != null) {
                                        isRental = list.get(i).purchaseType == PurchaseTypeFilter.rent;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (localContent != null && !isRental) {
                                    isRental = localContent.isRental;
                                }

                                if (cacheItem != null && cacheItem.PurchaseType != null && !isRental) {
                                    isRental = cacheItem.PurchaseType == PurchaseTypeFilter.rent;
                                }


                                // For downloaded titles, minutes to expiry come from the first
                                // source that yields non-zero: the catalog rental period, then 30
                                // days after purchase, then the distance to expireOnDate, then the
                                // entry's own expiredTimestamp.
                                if (localContent != null) {

                                    // first try from catalog data
                                    if (minsToExpire == 0 && localContent.mContent.AvailableProducts != null) {
                                        // Every rent or HD rent product with a non-zero
                                        // RentalPeriod reassigns the value, so the last one in
                                        // AvailableProducts wins.
                                        for (int ii = 0; localContent.mContent.AvailableProducts.length > ii; ++ii) {
                                            if (localContent.mContent.AvailableProducts[ii].SkuType == ProductName.HDRent || localContent.mContent.AvailableProducts[ii].SkuType == ProductName.Rent) {
                                                int rentalPeriod = localContent.mContent.AvailableProducts[ii].RentalPeriod;
                                                if (rentalPeriod != 0) {
                                                    // time left = rental period (hours) minus the time since expireOnDate
                                                    try {
                                                        // E.g. a 48-hour rental whose expireOnDate was 10
                                                        // hours ago: 172,800,000 ms minus 36,000,000 ms
                                                        // leaves 136,800,000 ms, which is 38 hours and 0
                                                        // minutes, or 2280 minutes. Both differences are
                                                        // absolute, so an overrun rental also gives a
                                                        // positive value.
                                                        Date expireStartTime = MediaManager.getDateFormat().parse(localContent.expireOnDate);
                                                        Date now = new Date();

                                                        long timeExpired = Math.abs(now.getTime() - expireStartTime.getTime());
                                                        long rentalTime = TimeUnit.HOURS.toMillis(rentalPeriod);
                                                        long timeLeft = Math.abs(rentalTime - timeExpired);

                                                        long hours = TimeUnit.MILLISECONDS.toHours(timeLeft);
                                                        // Minutes beyond the whole hours, so hours * 60 +
                                                        // minutes equals the total whole minutes; e.g. 135
                                                        // minutes gives 2 hours and 15, which adds back to
                                                        // 135.
                                                        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(timeLeft) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeLeft)));

                                                        minsToExpire = hours * 60 + minutes;
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // check purchase date for 30 day expiration
                                    if (minsToExpire == 0) {
                                        try {
                                            Date now = new Date();
                                            Date purchaseDate = MediaManager.getDateFormat().parse(localContent.mContent.DatePurchased);
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(purchaseDate);
                                            c.add(Calendar.DATE, 30);
                                            Date expireOnDate = c.getTime();

                                            minsToExpire = Math.abs(TimeUnit.MILLISECONDS.toMinutes(expireOnDate.getTime() - now.getTime()));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // check expireOnDate
                                    if (minsToExpire == 0) {
                                        try {
                                            Date expireOnTime = MediaManager.getDateFormat().parse(localContent.expireOnDate);
                                            Date now = new Date();

                                            long timeLeft = Math.abs(expireOnTime.getTime() - now.getTime());

                                            minsToExpire = Math.abs(TimeUnit.MILLISECONDS.toMinutes(timeLeft));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // check expireTime if still no data
                                    if (minsToExpire == 0) {
                                        try {
                                            minsToExpire = Long.valueOf(list.get(i).expiredTimestamp);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (minsToExpire == null) {
                                            minsToExpire = new Long(0);
                                        }
                                    }
                                } else if (cacheItem != null) {

                                    if (isDownload) {
                                        Date now = new Date();

                                        // first try from catalog data
                                        if (minsToExpire == 0 && localContent.mContent.AvailableProducts != null) {
                                            for (int ii = 0; localContent.mContent.AvailableProducts.length > ii; ++ii) {
                                                if (localContent.mContent.AvailableProducts[ii].SkuType == ProductName.HDRent || localContent.mContent.AvailableProducts[ii].SkuType == ProductName.Rent) {
                                                    int rentalPeriod = localContent.mContent.AvailableProducts[ii].RentalPeriod;
                                                    if (rentalPeriod != 0) {
                                                        // time left = rental period (hours) minus the time since expireOnDate
                                                        try {
                                                            Date expireStartTime = MediaManager.getDateFormat().parse(localContent.expireOnDate);
                                                            long timeExpired = Math.abs(now.getTime() - expireStartTime.getTime());
                                                            long rentalTime = TimeUnit.HOURS.toMillis(rentalPeriod);
                                                            long timeLeft = Math.abs(rentalTime - timeExpired);

                                                            long hours = TimeUnit.MILLISECONDS.toHours(timeLeft);
                                                            long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(timeLeft) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeLeft)));

                                                            minsToExpire = hours * 60 + minutes;
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // check purchase date for 30 day expiration
                                        if (minsToExpire == 0) {
                                            try {
                                                Date purchaseDate = MediaManager.getDateFormat().parse(cacheItem.PurchaseDate);
                                                Calendar c = Calendar.getInstance();
                                                c.setTime(purchaseDate);
                                                c.add(Calendar.DATE, 30);
                                                Date expireOnDate = c.getTime();

                                                minsToExpire = Math.abs(TimeUnit.MILLISECONDS.toMinutes(expireOnDate.getTime() - now.getTime()));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // check expireTime if still no data
                                        if (minsToExpire == 0) {
                                            try {
                                                minsToExpire = Long.valueOf(list.get(i).expiredTimestamp);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (minsToExpire == null) {
                                                minsToExpire = new Long(0);
                                            }
                                        }
                                    } else {
                                        // A title found only in the online cache takes the cache's
                                        // MinutesToExpire directly. Entries found in neither
                                        // source keep 0 minutes.
                                        minsToExpire = (long) cacheItem.MinutesToExpire;
                                    }
                                }

                                // Writes back the computed rental flag, with anything not rental
                                // becoming buy, and the minutes. Both the comparator below and
                                // getView's expiry warning read these; e.g. 600 minutes is stored
                                // as "600", and that tile then shows the warning.
                                try {
                                    if (isRental) {
                                        list.get(i).purchaseType = DataTypes.PurchaseTypeFilter.rent;
                                    } else {
                                        list.get(i).purchaseType = DataTypes.PurchaseTypeFilter.buy;
                                    }

                                    list.get(i).expiredTimestamp = Long.toString(minsToExpire);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Rentals sort ahead of purchases, and ties are ordered by ascending
                            // minutes to expiry.
                            Collections.sort(list, ExpDateComparitor.getComparator(ExpDateComparitor.SORT_BY_IS_RENTAL, ExpDateComparitor.SORT_BY_EXP_DATE));
                        } else if (subCategory.Name.equalsIgnoreCase("A-Z")) {
                            // Orders by name with String.compareTo, which is case-sensitive, so
                            // uppercase names sort before lowercase ones.
                            Collections.sort(list, new LibraryItemNameAToZComparitor());
                        } else if (subCategory.Name.equalsIgnoreCase("Z-A")) {
                            Collections.sort(list, new LibraryItemNameZToAComparitor());
                        }
                    }

                }

                // The listener runs before the grid is told to redraw.
                onTaskFinish.onFinish();
                LibraryAdapter.this.notifyDataSetChanged();
            }

            // The loading panel is hidden only while LibraryRefreshService is idle; a non-empty
            // list then removes the empty-category message and an empty one adds it. While a
            // refresh runs, the panel stays up.
            if (!LibraryRefreshService.isRunning() && list.size() > 0) {
                libraryFragment.hideLoadingPanel(0);
                libraryFragment.removeEmptyCategoryMessage();
            } else if (!LibraryRefreshService.isRunning() && list.size() == 0) {
                libraryFragment.hideLoadingPanel(0);
                libraryFragment.addEmptyCategoryMessage();
            }
        }
    }

    /**
     * Comparators for the expiration sort, combined through getComparator.
     */
    @SuppressWarnings("serial")
    public enum ExpDateComparitor implements Comparator<LibraryItem> {
        SORT_BY_IS_RENTAL {
            @Override
            public int compare(LibraryItem left, LibraryItem right) {

                // Compares right to left, so with true above false, a rental sorts before a
                // purchase.
                Boolean isLeftRental = left.purchaseType == DataTypes.PurchaseTypeFilter.rent;
                Boolean isRightRental = right.purchaseType == DataTypes.PurchaseTypeFilter.rent;

                return isRightRental.compareTo(isLeftRental);
            }
        },
        SORT_BY_EXP_DATE {
            @Override
            public int compare(LibraryItem left, LibraryItem right) {

                // Expects numeric minute strings, which the Expiration Date pass writes for every
                // entry it processes; smaller values sort first.
                Long leftMinsToExpire = Long.parseLong(left.expiredTimestamp);
                Long rightMinsToExpire = Long.parseLong(right.expiredTimestamp);

                return leftMinsToExpire.compareTo(rightMinsToExpire);
            }
        };

        /**
         * Chains the given comparators so the first non-zero result decides; e.g. two rentals tie
         * on SORT_BY_IS_RENTAL and are ordered by SORT_BY_EXP_DATE. Returns 0 when all tie.
         */
        public static Comparator<LibraryItem> getComparator(
                final ExpDateComparitor... multipleOptions) {
            return new Comparator<LibraryItem>() {
                public int compare(LibraryItem o1, LibraryItem o2) {
                    for (ExpDateComparitor option : multipleOptions) {
                        int result = option.compare(o1, o2);
                        if (result != 0) {
                            return result;
                        }
                    }
                    return 0;
                }
            };
        }
    }

    /**
     * Ascending by Name.
     */
    public class LibraryItemNameAToZComparitor implements Comparator<LibraryCacheNew.LibraryItem> {


        @Override
        public int compare(LibraryCacheNew.LibraryItem left, LibraryCacheNew.LibraryItem right) {
            return left.Name.compareTo(right.Name);
        }
    }

    /**
     * Descending by Name, with the arguments swapped.
     */
    public class LibraryItemNameZToAComparitor implements Comparator<LibraryCacheNew.LibraryItem> {

        @Override
        public int compare(LibraryCacheNew.LibraryItem left, LibraryCacheNew.LibraryItem right) {
            return right.Name.compareTo(left.Name);
        }
    }

}
