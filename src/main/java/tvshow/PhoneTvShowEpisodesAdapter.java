/*
 * Feeds a season screen's episode list in one of two modes, chosen by which constructor was used:
 * owned library items, or store titles that carry Buy or Watch buttons. A non-empty library list
 * always takes precedence in getCount, getItem and getView. Row clicks open EpisodeDetail through
 * showTitleDetails. A Watch click stores the clicked view in mViewRef and starts GetFSForWatch,
 * which loads the purchased title in the background. It then either starts a cast task when a cast
 * session is connected or calls watch, which may anchor an HD/SD popup to that stored view.
 */
package tvshow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import chromecast.GetStreamingAssetForChromeCastTask;

import db.LibraryService;

import java.io.IOException;
import java.util.ArrayList;

import rnow.Actions;
import rnow.BaseAction;
import rnow.EpisodeDetail;
import rnow.FullTitleParcel;
import rnow.MediaManager;
import rnow.PopupButtons;
import rnow.SeasonDetail;
import rnow.WatchAction;

import services.LocalContentItem;

import utilities.GlobalUtils;
import utilities.StringUtils;

public class PhoneTvShowEpisodesAdapter extends BaseAdapter {

    /**
     * Store-mode titles, set only by the DataTypes.FullTitle[] constructor and left null
     * otherwise; getCount reports 0 rows when this is null and libraryItems is empty.
     */
    private FullTitleParcel[] episodes;

    private FragmentActivity activity;

    /**
     * Button from the most recent Watch click; GetFSForWatch reads it after its background work,
     * so a later click before that finishes changes which view anchors the watch popup.
     */
    private View mViewRef;

    /**
     * Library-mode rows; whenever this list is non-empty every adapter method reads from it and
     * ignores episodes.
     */
    private ArrayList<DataTypes.LibraryBrowseItem> libraryItems = new ArrayList<DataTypes.LibraryBrowseItem>();

    /**
     * Created lazily on the first watch call and reused for every later one; its callbacks do
     * nothing.
     */
    WatchAction mWatchAction;

    public PhoneTvShowEpisodesAdapter(FragmentActivity activity, ArrayList<DataTypes.LibraryBrowseItem> episodes, ListView episodesList, FullTitleParcel ftp) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list do not alter the rows.
        libraryItems.addAll(episodes);
        this.activity = activity;
        notifyDataSetChanged();
    }

    public PhoneTvShowEpisodesAdapter(FragmentActivity activity, DataTypes.FullTitle[] episodes, ListView episodesList, FullTitleParcel ftp) {
        this.episodes = FullTitleParcel.parseFullTitleArray(episodes);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Library items win when present; for example 0 library items and 12 episodes gives 12
        // rows, and 0 items with null episodes gives 0.
        return (libraryItems.size() > 0) ? libraryItems.size() : (episodes != null ? episodes.length : 0);
    }

    @Override
    public Object getItem(int position) {
        return (libraryItems.size() > 0) ? libraryItems.get(position) : episodes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Last Chromecast asset task started; fireCastTask checks it so that only one runs at a time.
     */
    GetStreamingAssetForChromeCastTask getCastTask = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflation, typefaces and library layout tweaks happen only for new rows; recycled rows
        // keep them and reuse the ViewHolder stored in the tag.
        if (convertView == null) {
            convertView = SeasonDetail.getInstance().getLayoutInflater().inflate(R.layout.episode_list_item, null);

            holder = new ViewHolder();
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.episodes_list_layout);
            holder.uv_indicator = (ImageView) convertView.findViewById(R.id.uv_indicator);
            holder.price = (TextView) convertView.findViewById(R.id.episode_price);
            holder.synopsis = (TextView) convertView.findViewById(R.id.episode_synopsis);
            holder.episode_title = (TextView) convertView.findViewById(R.id.episode_title);
            holder.episode = (TextView) convertView.findViewById(R.id.episode);
            holder.buy = (Button) convertView.findViewById(R.id.buy_button);

            // The brand check picks between two sets of typefaces, applied once per inflated row.
            if (GlobalUtils.isSainsburys()) {

                holder.price.setTypeface(GlobalUtils.getTypeFace(SeasonDetail.getInstance(), "FONT_TAHOMA_REGULAR"));
                holder.synopsis.setTypeface(GlobalUtils.getTypeFace(SeasonDetail.getInstance(), "FONT_TAHOMA_REGULAR"));
                holder.episode_title.setTypeface(GlobalUtils.getTypeFace(SeasonDetail.getInstance(), "MARY_ANN_BOLD"));
                holder.episode.setTypeface(GlobalUtils.getTypeFace(SeasonDetail.getInstance(), "FONT_TAHOMA_BOLD"));
                holder.buy.setTypeface(GlobalUtils.getTypeFace(SeasonDetail.getInstance(), "MARY_ANN_BOLD"));

            } else {

                holder.price.setTypeface(GlobalUtils.getTypeFace(SeasonDetail.getInstance(), "OPENSANS_LIGHT"));
                holder.synopsis.setTypeface(GlobalUtils.getTypeFace(SeasonDetail.getInstance(), "OPENSANS_LIGHT"));
                holder.episode_title.setTypeface(GlobalUtils.getTypeFace(SeasonDetail.getInstance(), "OPENSANS_REGULAR"));
                holder.episode.setTypeface(GlobalUtils.getTypeFace(SeasonDetail.getInstance(), "OPENSANS_REGULAR"));
                holder.buy.setTypeface(GlobalUtils.getTypeFace(SeasonDetail.getInstance(), "OPENSANS_BOLD"));
            }

            // library rows get their own padding and vertically centred content
            if (libraryItems.size() > 0) {
                // The item view is given list-level params that fill the width and wrap the
                // height, since it was inflated without a parent.
                AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(linearParams);

                ((LinearLayout) convertView).setPadding(6, 6, 6, 6);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;

                RelativeLayout rlLayout = (RelativeLayout) convertView.findViewById(R.id.episodes_list_relative_layout);
                rlLayout.setLayoutParams(layoutParams);
            }
            // The holder is stored in the tag so recycled views skip the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        if (libraryItems.size() == 0) {
            // A pass ID of 0 from the library service means the episode is not owned, so the row
            // offers Buy; any other value means it is owned and offers Watch.
            int passID = LibraryService.getInstance().getPassIDFromTitleID(episodes[position].getTitleID());

            if (passID == 0) {
                holder.buy.setVisibility(View.VISIBLE);
                holder.buy.setText("Buy");
                // The HD or SD price string is chosen by the parcel's isHD flag, and the price is
                // formatted into that resource string.
                if(episodes[position].isHD()){
            		holder.price.setText(getResourceString(R.string.buy_for_hd, episodes[position].getBuyPrice()));
            	}else{
            		holder.price.setText(getResourceString(R.string.buy_for_sd, episodes[position].getBuyPrice()));
            	}
                holder.buy.setOnClickListener(buyAction(episodes[position]));
            } else {
            	holder.price.setText("");
                holder.buy.setVisibility(View.VISIBLE);
                holder.buy.setText("Watch");

                // The pass ID is written onto the parcel so that GetFSForWatch and watch can use
                // it later.
                episodes[position].PassID = passID;
               holder.buy.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
				        // The click marks the parcel as owned and records the clicked view before
				        // the async task starts; onPostExecute needs that view as the popup
				        // anchor.
				        episodes[position].isOwned = true;
				        FullTitleParcel ft = episodes[position];
				        mViewRef = v;
	           
				        new GetFSForWatch().execute(ft);
					
					}
               });
            }
        } else {
            // The shown title is the fourth hyphen-separated part of Name, so Name needs at least
            // three hyphens; for example "a-b-c-Pilot" shows "Pilot".
            String[] temp = libraryItems.get(position).Name.split("-");
            // A null or blank synopsis hides the view; it is set visible again otherwise, because
            // the row may be recycled from one where it was hidden.
            if (libraryItems.get(position).Synopsys == null || libraryItems.get(position).Synopsys.trim().equals("")) {
                holder.synopsis.setVisibility(View.GONE);
            } else {
                holder.synopsis.setVisibility(View.VISIBLE);
                holder.synopsis.setText(libraryItems.get(position).Synopsys);
            }
            holder.episode_title.setText(temp[3]);
            holder.episode.setText("Season " + libraryItems.get(position).SeasonNumber + " Episode " + libraryItems.get(position).EpisodeNumber);
            // Library rows have no purchase button.
            holder.buy.setVisibility(View.GONE);
            convertView.requestLayout();
        }

        if (libraryItems.size() > 0) {
            // Library rows open details by title ID alone, while store rows pass the whole parcel
            // so its data can travel with the intent.
            holder.linearLayout.setOnClickListener(showTitleDetails(libraryItems.get(position).TitleID));
        } else {
            holder.linearLayout.setOnClickListener(showTitleDetails(episodes[position]));
        }

        // Reset to hidden first because a recycled row may still show the indicator from an
        // earlier item.
        holder.uv_indicator.setVisibility(View.GONE);
        if (libraryItems.size() > 0) {
            if (libraryItems.get(position).HasUV) {
                holder.uv_indicator.setVisibility(View.VISIBLE);
            }
        } else if (episodes[position].getBooleanMetadata("HasUV")) {
            holder.uv_indicator.setVisibility(View.VISIBLE);
        }

        // Store-mode text is filled here for both the Buy and Watch cases.
        if (libraryItems.size() <= 0) {
            holder.synopsis.setText(episodes[position].getShortSynopsis());
            holder.episode_title.setText(episodes[position].getName());
            holder.episode.setText(episodes[position].getFullEpisodeNumber());
        }

        return convertView;
    }

    /**
     * Formats a string resource with the price as its single argument, using SeasonDetail's
     * resources.
     */
    private String getResourceString(int id, double price){
    	return SeasonDetail.getInstance().getResources().getString(id, price);
    }

    /**
     * Builds a Buy click handler that sorts the episode's products into HD and SD buy SKUs and
     * then either buys at once or lets the user choose through a popup.
     */
    public View.OnClickListener buyAction(final FullTitleParcel episode) {

        return (new View.OnClickListener() {
            public void onClick(View v) {

                final PopupButtons popup = new PopupButtons(v);
                popup.setButtons(SeasonDetail.getInstance().getString(R.string.popup_buy) + " " + SeasonDetail.getInstance().getString(R.string.popup_hd),
                		SeasonDetail.getInstance().getString(R.string.popup_buy) + " " + SeasonDetail.getInstance().getString(R.string.popup_sd));

                DataTypes.Product sdBuyProduct = null, hdBuyProduct = null;
                // When several products share a class, the last one found wins; HDUVBuy and HDBuy
                // count as HD, UVBuy and Buy count as SD.
                for (Object object : episode.getAvailableProducts()) {
                    DataTypes.Product product = (DataTypes.Product) object;
                    if (product.SkuType == DataTypes.ProductName.HDUVBuy || product.SkuType == DataTypes.ProductName.HDBuy) {
                        hdBuyProduct = product;
                    }
                    else if (product.SkuType == DataTypes.ProductName.UVBuy || product.SkuType == DataTypes.ProductName.Buy) {
                        sdBuyProduct = product;
                    }
                }

                // With only one class present, that product is bought directly; for example only
                // an SD Buy product skips the popup and buys SD.
                if (sdBuyProduct == null || hdBuyProduct == null) {
                    DataTypes.Product product = (sdBuyProduct != null) ? sdBuyProduct : hdBuyProduct;
                    Actions.buy(SeasonDetail.getInstance(), episode, product);
                    return;
                }

                final DataTypes.Product finalHdProduct = hdBuyProduct;
                final DataTypes.Product finalSdProduct = sdBuyProduct;

                // Both prices are shown on the popup; HD goes first to match the button order
                // passed to setButtons.
                popup.setTextPrices(finalHdProduct.Price, finalSdProduct.Price);
                popup.setOnClickListeners(new View.OnClickListener() {
                    public void onClick(View v) {                                                      
                        // button1 is the HD choice and any other button is SD.
                        DataTypes.Product product = v.getId() == R.id.button1 ? finalHdProduct : finalSdProduct;                	
                        Actions.buy(SeasonDetail.getInstance(), episode, product);
                        popup.dismiss();
                    }
                });
                popup.showLikePopDownMenu();
            }
        });
    }

    /**
     * Opens EpisodeDetail for a store title, with request code 2 reported back to the activity
     * passed to the constructor.
     */
    public View.OnClickListener showTitleDetails(final FullTitleParcel episodes) {
        return new View.OnClickListener() {

            public void onClick(View v) {
                Intent showDetailIntent = new Intent(SeasonDetail.getInstance(), EpisodeDetail.class);

                // Ownership is checked again at click time, so a title bought after the row was
                // drawn is sent without its parcel.
                int passID = LibraryService.getInstance().getPassIDFromTitleID(episodes.getTitleID());
                // not owned: pass the full title along
                if (passID == 0) {
                    showDetailIntent.putExtra("parcel_full_title", episodes);
                }

                showDetailIntent.putExtra("TitleId", episodes.getTitleID());
                // The localDataOnly flag is forwarded from the intent of the activity hosting the
                // clicked view, defaulting to false.
                showDetailIntent.putExtra("localDataOnly", ((Activity) v.getContext()).getIntent().getBooleanExtra("localDataOnly", false));
                activity.startActivityForResult(showDetailIntent, 2);
            }
        };
    }

    /**
     * Library-row variant that passes only the title ID and starts the detail screen from the
     * SeasonDetail instance, again with request code 2.
     */
    public View.OnClickListener showTitleDetails(final int titleID) {
        return new View.OnClickListener() {

            public void onClick(View v) {

                Intent showDetailIntent = new Intent(activity, EpisodeDetail.class);
                showDetailIntent.putExtra("TitleId", titleID);
                SeasonDetail.getInstance().startActivityForResult(showDetailIntent, 2);
            }
        };
    }

    /**
     * Caches the row's child views for reuse by getView.
     */
    static final class ViewHolder {
        private LinearLayout linearLayout;
        private Button buy;
        private ImageView uv_indicator;
        private TextView price;
        private TextView synopsis;
        private TextView episode_title;
        private TextView episode;
    }

    /**
     * Works out rental period, display name, HD rights and available Widevine stream qualities,
     * then either plays directly or shows an HD/SD popup anchored to v.
     */
    private void watch(FullTitleParcel fullTitleParcel, View v) {
        // Default rental period used when the parcel has no products; otherwise the first
        // product's RentalPeriod is cast to int.
        int rp = 172800;
        if (fullTitleParcel.getAvailableProducts() != null && fullTitleParcel.getAvailableProducts().length > 0) {
            rp = (int) (fullTitleParcel.getAvailableProducts()[0].RentalPeriod);
        }
        String name = StringUtils.htmlDecode(fullTitleParcel.getName());
        String year = fullTitleParcel.getReleaseYear();
        // A non-blank release year is appended after a space using the year format string, so
        // "Pilot" with year "2010" becomes "Pilot " plus the formatted year.
        if (year != null && year.trim().length() > 0) {
            name += " ";
            name = name.concat(SeasonDetail.getInstance().getString(R.string.title_details_year, year));
        }
        LocalContentItem localContent = MediaManager.getLocalContent(fullTitleParcel.getPassID());
        // A local content item for the pass ID marks the title as downloaded, which rules out the
        // quality popup.
        boolean mIsLocal = localContent != null;

        int passID = fullTitleParcel.getPassID();
        int titleID = fullTitleParcel.getTitleID();

        boolean hdRights = false;
        boolean isHDWidevineStreamingAssetAvailable = false;
        boolean isSDWidevineStreamingAssetAvailable = false;
        // Null products are treated as an empty array; the switch falls through so that any listed
        // HD SKU sets hdRights, and the loop stops at the first one.
        for (DataTypes.Product prod : (fullTitleParcel.getAvailableProducts() != null ? fullTitleParcel.getAvailableProducts() : new DataTypes.Product[0])) {
            switch (prod.SkuType) {
                case HDBuy:
                case HDDCBuy:
                case HDUVBuy:
                case HDRent:
                case HDBuyUpgrade:
                case HDNQBuyUpgrade:
                case HDUPBuyUpgrade:
                case HDUPNQBuyUpgrade:
                    hdRights = true;
            }
            if (hdRights) {
                break;
            }
        }

        for (DataTypes.Product prod : (fullTitleParcel.getAvailableProducts() != null ? fullTitleParcel.getAvailableProducts() : new DataTypes.Product[0])) {
            for (DataTypes.Asset asset : prod.AvailableAssets) {
                // Only Widevine streaming assets count; any file profile other than
                // HIGH_DEFINITION counts as SD, and null assets are skipped.
                if (asset != null && asset.File_DRMProvider == DataTypes.DRMProvider.WIDEVINE && asset.File_AccessType == DataTypes.AccessType.STREAM) {
                    if (asset.File_FileProfile == DataTypes.FileProfile.HIGH_DEFINITION) {
                        isHDWidevineStreamingAssetAvailable = true;
                    } else {
                        isSDWidevineStreamingAssetAvailable = true;
                    }
                }
            }
        }

        if (mWatchAction == null) {
            mWatchAction = new WatchAction(SeasonDetail.getInstance(), new BaseAction.CallBack() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onCancel() {
                }
            });
        }

        // The popup appears only for streamed titles with HD rights on Honeycomb or later when
        // both HD and SD Widevine streams exist; in every other case playback starts at once.
        if (hdRights && !mIsLocal && !GlobalUtils.isOlderThanHoneyComb() && isHDWidevineStreamingAssetAvailable && isSDWidevineStreamingAssetAvailable) {
            final PopupButtons popup = new PopupButtons(v);
            popup.setButtons(SeasonDetail.getInstance().getString(R.string.popup_games_watch) + " " + SeasonDetail.getInstance().getString(R.string.popup_hd), SeasonDetail.getInstance().getString(R.string.popup_games_watch) + " " + SeasonDetail.getInstance().getString(R.string.popup_sd));
            final FullTitleParcel finalFtp = fullTitleParcel;
            final int finalRp = rp;
            final boolean mIsLcl = mIsLocal;            
            final String finalName = name;            	        
            popup.setOnClickListeners(new View.OnClickListener() {
                public void onClick(View v) {
                    // button1 chooses HD; this local flag hides the outer hdRights.
                    boolean hdRights = v.getId() == R.id.button1;
                    mWatchAction.Watch(finalFtp.getPassID(), finalFtp.isRentedTitle(), finalFtp.getRemainingLicenses(), getResumeSeconds(finalFtp, mIsLcl), finalRp, mIsLcl, false, finalName, hdRights, finalFtp.isPassUV(), finalFtp.isMovie());
                    popup.dismiss();
                }
            });
            popup.showLikePopDownMenu();
        } else {
            final FullTitleParcel finalFtp = fullTitleParcel;
            final int finalRp = rp;
            final boolean mIsLcl = mIsLocal;            
            final String finalName = name;
            // HD is forced off only when an SD stream exists and no HD stream does; for example
            // hdRights true, HD asset false and SD asset true plays SD, and otherwise hdRights
            // decides.
            boolean HD = ((isSDWidevineStreamingAssetAvailable == true && isHDWidevineStreamingAssetAvailable == false) ? false : hdRights);
            mWatchAction.Watch(finalFtp.getPassID(), finalFtp.isRentedTitle(), finalFtp.getRemainingLicenses(), getResumeSeconds(finalFtp, mIsLcl), finalRp, mIsLcl, false, finalName, HD, finalFtp.isPassUV(), finalFtp.isMovie());
        }
    }

    /**
     * Returns the larger of the locally saved position and the title's stream start time; for
     * example a saved 120 and a start time of 300 resume at 300.
     */
    private int getResumeSeconds(FullTitleParcel fullTitleParcel, boolean mIsLocal) {
        int seconds = 0;
        if (mIsLocal) {
            // Saved positions for local playback live in default shared preferences, keyed by the
            // pass ID as a string, and default to 0.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SeasonDetail.getInstance());
            String key = "" + fullTitleParcel.getPassID();
            seconds = preferences.getInt(key, 0);
        }
        if (fullTitleParcel.getStreamStartTimeSeconds() > seconds) {
            seconds = fullTitleParcel.getStreamStartTimeSeconds();
        }
        return seconds;
    }

    /**
     * Starts a cast asset lookup for the pass ID only when no task exists or the previous one has
     * finished; a click while one is still running does nothing.
     */
    private void fireCastTask(FullTitleParcel ftp, boolean hdRights) {
        if (getCastTask == null) {
            getCastTask = new GetStreamingAssetForChromeCastTask(SeasonDetail.getInstance(), ftp, hdRights, true);
            getCastTask.execute(ftp.PassID);
        } else {
            if (getCastTask.getStatus() == AsyncTask.Status.FINISHED) {

                getCastTask = new GetStreamingAssetForChromeCastTask(SeasonDetail.getInstance(), ftp, hdRights, true);
                getCastTask.execute(ftp.PassID);
            }
        }
    }

    /**
     * Resolves which title data to play: the purchased title fetched from the library API when
     * possible, otherwise the parcel as given.
     */
    private class GetFSForWatch extends AsyncTask<FullTitleParcel, Void, Object> {
        private boolean mIsLocal;
        
        @Override
        protected Object doInBackground(FullTitleParcel... params) {
            Object o = null;
            if (params != null && params.length != 0) {
                LocalContentItem localContent = MediaManager.getLocalContent(params[0].getPassID());
                mIsLocal = localContent != null;
                int passID = params[0].getPassID();
                int titleID = params[0].getTitleID();

                if (CinemaNowApp.getCastManager(SeasonDetail.getInstance()).isConnected()) {
                }

                // no pass or local copy: use the title as given
                if (passID == 0 || mIsLocal) {
                    o = params[0];
               } else {
                    DataTypes.FullTitlePurchased result = null;
                    try {
                         result = OrbitManager.newApi().getLibrary().getPurchasedTitle(passID, titleID);
                     } catch (IOException e) {
                           // A network failure is logged and falls back to the original parcel, so
                           // playback still proceeds.
                           result = null;
                          e.printStackTrace();
                      }
                  
                    // The fetched title is used only if it has at least one product; watch reads
                    // products for rental period, HD rights and stream assets.
                    if (result != null && result instanceof DataTypes.FullTitlePurchased && (result.AvailableProducts!=null && result.AvailableProducts.length>=1)) {
                        o = result;                  
                    } else {
                    	o = params[0];
                    }
                }          
                
            }

            return o;
        }

        @Override
        protected void onPostExecute(Object result) {
             if (result != null) {
                // A purchased result is wrapped in a new parcel first; with a cast session
                // connected both kinds go to fireCastTask with the parcel's HD flag, otherwise to
                // watch anchored at mViewRef.
                if (result instanceof DataTypes.FullTitlePurchased) {
                    FullTitleParcel ftp = new FullTitleParcel((DataTypes.FullTitlePurchased)result);
                    if (CinemaNowApp.getCastManager(SeasonDetail.getInstance()).isConnected()) {
                        fireCastTask(ftp, ftp.isHD());
                    } else {
                        watch(ftp, mViewRef);
                    }
                } else if (result instanceof FullTitleParcel) {
                if (CinemaNowApp.getCastManager(SeasonDetail.getInstance()).isConnected()) {
                    fireCastTask((FullTitleParcel)result, ((FullTitleParcel)result).isHD());
                } else {
                	watch((FullTitleParcel)result, mViewRef);
                }
                }
            }
        }
    }
}
