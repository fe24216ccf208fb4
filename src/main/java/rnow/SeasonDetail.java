/*
 * Shows the detail screen for one TV season. onCreate reads a title parcel from the launching
 * intent or from saved state, fills the synopsis header and body, loads a scaled boxart thumbnail
 * and a blurred background on AsyncTasks, and hosts an episode-list fragment. When that fragment
 * reports a new season title through its callback, updateSeasonData rebinds the header, the body,
 * the Shop/Buy action button and the images. onResume and onPause register and unregister the cast
 * consumer, the mini controller and the auto-play receiver in matching pairs. onActivityResult
 * branches on result codes returned by screens this activity starts.
 */
package rnow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import api.DataTypes;

import application.CinemaNowApp;

import autoplay.AutoPlayUtil;

import chromecast.MiniController;
import chromecast.NoConnectionException;
import chromecast.TransientNetworkDisconnectionException;
import chromecast.VideoCastConsumerImpl;
import chromecast.VideoCastManager;

import com.google.android.gms.cast.ApplicationMetadata;
import com.squareup.picasso.Picasso;

import db.LibraryCacheNew;
import db.LibraryService;

import tvshow.PhoneTvShowEpisodesFragment;

import utilities.GlobalUtils;
import utilities.Internet;

import view.SynopsisBody;
import view.SynopsisHeader;

import widevine.WidevineStreamPlayer;

public class SeasonDetail extends BaseActivity {

    /**
     * Set in onCreate only when CinemaNowApp.chromeCastEnabled is true; otherwise it stays null,
     * and onResume then hides the mini controller.
     */
    private VideoCastManager mCastManager;
    /**
     * Created at most once in onCreate; it is added to the cast manager in onResume and removed in
     * onPause, so it only receives events while the screen is in front.
     */
    private VideoCastConsumerImpl mCastConsumer;
    private MiniController mc;

    MovieTVShowDetailActions actions;
    SynopsisBody body;
    /**
     * Static reference to the most recently created activity, set at the top of onCreate and
     * returned by getInstance; nothing in this class clears it.
     */
    public static SeasonDetail instance;
    /**
     * The title currently on screen. It is replaced each time the episode fragment reports a new
     * season title, and it is what onSaveInstanceState falls back to storing.
     */
    FullTitleParcel mFtParcel;
    /**
     * Empty on a fresh launch; on restore it is read from the saved "seasonKey" and handed to the
     * rebuilt fragment as "currSeasonName".
     */
    String currSeasonName = "";
    PhoneTvShowEpisodesFragment episodeFragment;

    /**
     * Read from the intent extra "isOwned" (default false). It picks between the Shop and Buy
     * branches in updateSeasonData, is copied onto every new parcel, and reaches the fragment as
     * "isUserLibrary".
     */
    boolean isOwned = false;

    /**
     * Null when the layout has no img_background view. That choice selects the thumbnail path: the
     * resizing task plus the blurred background, or a plain unscaled Picasso load.
     */
    ImageView thumbBackground = null;
    /**
     * Spacer whose height is matched to the header after layout and whose width sets the width of
     * the blurred background bitmap.
     */
    View invisibleScrollTop = null;

    LinearLayout titleHeader;

    @Override
    public void onCreate(Bundle onSaveState) {
        super.onCreate(onSaveState);

        instance = this;
        setContentView(R.layout.season_main);

        // The loading indicator stays visible until a parcel is known; it is hidden once mFtParcel
        // is non-null and again in onPause.
        findViewById(R.id.loadingHook).setVisibility(View.VISIBLE);

        // Action bar setup is best effort: any exception, such as a null bar or a null title, is
        // printed and the rest of the screen is still built.
        try {
            getSupportActionBar().show();
            getSupportActionBar().setTitle(GlobalUtils.formatStringTypeFace(getSupportActionBar().getTitle().toString(), "OPENSANS_LIGHT"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        actions = (MovieTVShowDetailActions) findViewById(R.id.titleActions);
        body = (SynopsisBody) findViewById(R.id.bodyFrag);


        mc = (MiniController) findViewById(R.id.miniController);

        thumbBackground = (ImageView)findViewById(R.id.img_background);

        invisibleScrollTop = findViewById(R.id.space);
        titleHeader = (LinearLayout)findViewById(R.id.actHeader);

        if (titleHeader != null) {
            // Posting defers the work until after the first layout pass, when titleHeader has a
            // real height; reading getHeight directly in onCreate would give 0.
            titleHeader.post(new Runnable() {
                @Override
                public void run() {
                    invisibleScrollTop.getLayoutParams().height = titleHeader.getHeight();
                    // Setting the same LayoutParams object back is what makes the view lay out
                    // again at the new height.
                    invisibleScrollTop.setLayoutParams(invisibleScrollTop.getLayoutParams());
                }
            });
        }


        if (CinemaNowApp.chromeCastEnabled) {
            CinemaNowApp.getInstatnce();
            // Get the casting manager and add to it the mini controller
            mCastManager = CinemaNowApp.getCastManager(this);
            // Create the cast consumer once; it is registered in onResume
            if (mCastConsumer == null) {
                mCastConsumer = new VideoCastConsumerImpl() {
                    @Override
                    public void onApplicationConnected(ApplicationMetadata appMetadata,
                                                       String sessionId, boolean wasLaunched) {
                        try {
                            // The mini controller is shown only if remote media is already loaded;
                            // a network exception leaves its visibility unchanged.
                            if (findViewById(R.id.miniController) != null) {
                                if (mCastManager.isRemoteMediaLoaded()) {
                                    findViewById(R.id.miniController).setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (TransientNetworkDisconnectionException e) {
                            e.printStackTrace();
                        } catch (NoConnectionException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onApplicationStatusChanged(String appStatus) {
                    }

                    @Override
                    public void onApplicationDisconnected(int errorCode) {
                        if (findViewById(R.id.miniController) != null) {
                            findViewById(R.id.miniController).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onRemoteMediaPlayerMetadataUpdated() {
                    }

                    @Override
                    public void onRemoteMediaPlayerStatusUpdated() {
                    }

                    @Override
                    public void onVolumeChanged(double value, boolean isMute) {
                    }

                    @Override
                    public void onApplicationStopFailed(int errorCode) {
                        if (findViewById(R.id.miniController) != null) {
                            findViewById(R.id.miniController).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onDataMessageSendFailed(int errorCode) {
                    }

                    @Override
                    public void onDataMessageReceived(String message) {
                    }
                };
            }
        }

        //      If we have any previous session data saved use it

        if (onSaveState == null) {


            // Fresh launch: the parcel comes from the "parcel_full_title" extra. If it is missing
            // or its title ID is -1 the activity finishes and returns, so the rest of onCreate
            // never runs without a parcel.
            Bundle bundleExtras = getIntent().getExtras();
            if (bundleExtras != null) {
                mFtParcel = (FullTitleParcel) bundleExtras.getParcelable("parcel_full_title");
                isOwned = bundleExtras.getBoolean("isOwned", false);

            }

            if (mFtParcel == null || mFtParcel.getTitleID() == -1) {
                finish();
                return;
            }

        } else {
            // Restore: ownership still comes from the intent, while the parcel and season name
            // come from the keys that onSaveInstanceState wrote.
            isOwned = getIntent().getBooleanExtra("isOwned", false);
            mFtParcel = onSaveState.getParcelable("titleData");
            currSeasonName = onSaveState.getString("seasonKey", "");

        }

        if (mFtParcel != null) {

            findViewById(R.id.loadingHook).setVisibility(View.INVISIBLE);
            findViewById(R.id.estimatedSizeErrorTxt).setVisibility(View.GONE);
            ((SynopsisHeader) findViewById(R.id.headerFrag)).invalidate();
            ((SynopsisHeader) findViewById(R.id.headerFrag)).showHeader(mFtParcel);

            // With a non-zero season title ID, a non-empty season synopsis from LibraryService
            // replaces the parcel's short synopsis; an empty string keeps the one already there.
            // Unlike updateSeasonData, this runs whether or not the device is online.
            if (mFtParcel.seasonTitleID != 0)
            {
                String seasonSynop = LibraryService.getInstance().getSeasonSynopsisByTitleID(mFtParcel.getSeasonTitleID());

                if(!seasonSynop.equals(""))
                    mFtParcel.setShortSynopsis(seasonSynop);
            }


            body.invalidate();
            body.bindBody(mFtParcel);


            try{


                 // Two thumbnail paths. With a background view, ResizeThumbImage scales the boxart
                 // to 45% of the screen height. Without one, Picasso loads it unscaled with a
                 // placeholder.
                 if (thumbBackground != null){
                     new ResizeThumbImage().execute(mFtParcel.getBoxartPrefix());
                }else{

                     Picasso.with(SeasonDetail.this)
                             .load(GlobalUtils.buildBoxartCache(SeasonDetail.this,mFtParcel.getBoxartPrefix()))
                             .placeholder(R.drawable.ic_noboxart)
                             .into((ImageView) SeasonDetail.this.findViewById(R.id.Thumbnail));
                }

                if (thumbBackground != null )
                    new GetBackgroundImage().execute(mFtParcel.getBoxartPrefix());




            }catch ( Exception e){
                e.printStackTrace();
            }

            if (onSaveState == null){

                // Fresh launch: build the episode fragment with a callback that rebinds this
                // screen whenever it reports a new season title.
                FragmentManager fm = getSupportFragmentManager();
                episodeFragment = new PhoneTvShowEpisodesFragment(new PhoneTvShowEpisodesFragment.titleUpdateInterface() {
                    @Override
                    public void onUpdate(final DataTypes.FullTitle newSeasonTitle) {

                        // The Handler binds to the Looper of whichever thread calls onUpdate, so
                        // that thread must have a Looper; the rebuild runs as a later message on
                        // it.
                        final Handler h = new Handler();

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                // The activity's ownership flag is copied onto the new parcel
                                // before updateSeasonData receives it together with the fragment's
                                // bl field.
                                mFtParcel = new FullTitleParcel(newSeasonTitle);
                                mFtParcel.isOwned = isOwned;
                                updateSeasonData(mFtParcel,episodeFragment.bl);
                            }
                        });
                    }
                });

                Bundle b = new Bundle();
                b.putBoolean("isUserLibrary", isOwned);
                b.putBoolean("localDataOnly", getIntent().getBooleanExtra("localDataOnly", false));
                b.putParcelable("titleParcel", mFtParcel);
                b.putString("currSeasonName", currSeasonName);
                // Always true on this branch, because it is only reached when onSaveState is null.
                b.putBoolean("fromOnCreate", onSaveState == null);

                episodeFragment.setArguments(b);

                fm.beginTransaction().replace(R.id.episodeHolder, episodeFragment, "episodeFragment").commit();
            }
            else{

                if (episodeFragment != null) {

                    // Reattaches the existing fragment and reselects the saved season, defaulting
                    // to "season 0", then reloads that season with the second argument false.
                    if (onSaveState != null && onSaveState.containsKey("seasonKey")){
                        getSupportFragmentManager().beginTransaction().replace(R.id.episodeHolder, episodeFragment, "episodeFragment").commit();
                        episodeFragment.setUpSeasonSelector(onSaveState.getString("seasonKey", "season 0")); //default
                        episodeFragment.setData(episodeFragment.alreadySelectedSeason,false);


                    }

                }else{

                    // Restore path: the fragment is rebuilt as on a fresh launch, but fromOnCreate
                    // is false and the restored season name is passed. replace() swaps out
                    // whatever fragment is already in episodeHolder.
                    FragmentManager fm = getSupportFragmentManager();
                    episodeFragment = new PhoneTvShowEpisodesFragment(new PhoneTvShowEpisodesFragment.titleUpdateInterface() {
                        @Override
                        public void onUpdate(final DataTypes.FullTitle newSeasonTitle) {

                            final Handler h = new Handler();

                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    mFtParcel = new FullTitleParcel(newSeasonTitle);
                                    mFtParcel.isOwned = isOwned;
                                    updateSeasonData(mFtParcel,episodeFragment.bl);
                                }
                            });
                        }
                    });

                    Bundle b = new Bundle();
                    b.putBoolean("isUserLibrary", isOwned);
                    b.putBoolean("localDataOnly", getIntent().getBooleanExtra("localDataOnly", false));
                    b.putParcelable("titleParcel", mFtParcel);
                    b.putBoolean("fromOnCreate", onSaveState == null);
                    b.putString("currSeasonName", currSeasonName);
                    episodeFragment.setArguments(b);

                    fm.beginTransaction().replace(R.id.episodeHolder, episodeFragment, "episodeFragment").commit();

                }

            }

        }


    }

    @Override
    public void onResume() {

        super.onResume();
        // Each incrementUiCounter here is matched by a decrementUiCounter in onPause. The mini
        // controller is visible only when the manager is connected and remote media is loaded;
        // either connection exception hides it.
        if (mCastManager != null && CinemaNowApp.chromeCastEnabled) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
            mCastManager.incrementUiCounter();
            mc.setOnMiniControllerChangedListener(mCastManager);
            mCastManager.addMiniController(mc);
            try {
                if (mCastManager.isConnected() && mCastManager.isRemoteMediaLoaded()) {
                    mc.setVisibility(View.VISIBLE);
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
        } else {
            mc.setVisibility(View.GONE);
        }
        // Registered on every resume and unregistered in onPause, so the receiver is active only
        // while the screen is in front.
        AutoPlayUtil.registerRecieverForStoreItem(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try
        {
            // Hides the loading indicator when leaving; a failed lookup is printed and teardown
            // continues.
            findViewById(R.id.loadingHook).setVisibility(View.INVISIBLE);
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        // Undoes the onResume registrations in reverse order.
        if (CinemaNowApp.chromeCastEnabled) {
            mCastManager.removeMiniController(mc);
            mc.removeOnMiniControllerChangedListener(mCastManager);
            mCastManager.removeVideoCastConsumer(mCastConsumer);
            mCastManager.decrementUiCounter();
        }
        AutoPlayUtil.unRegisterRecieverForStoreItem(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marker flag stored under "im not dead"; nothing in this class reads it back.
        outState.putBoolean("im not dead", true);

        // The activity's parcel is stored first as a fallback. When the episode fragment exists,
        // its currentTitle and seasonName overwrite it, so a restore reopens the season last
        // shown. If reading the fragment throws, whatever was already put stays.
        outState.putParcelable("titleData",mFtParcel); //Only really care to store the title parcel
        if (getSupportFragmentManager().findFragmentByTag("episodeFragment") != null){
            try{
                outState.putParcelable("titleData", ((PhoneTvShowEpisodesFragment)getSupportFragmentManager().findFragmentByTag("episodeFragment")).currentTitle);
                outState.putString("seasonKey", ((PhoneTvShowEpisodesFragment)getSupportFragmentManager().findFragmentByTag("episodeFragment")).seasonName);
            }catch ( Exception e ){
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, so a code means the same thing whichever
        // request started the child.
        switch (resultCode){
            // Codes 86 and 88 pass the same result and data up to this activity's caller and close
            // it, but only when data is present.
            case 86: {
                if (data != null) {
                    setResult(resultCode,data);
                    finish();
                }
                break;
            }
            case 88: {
                if (data != null) {
                    setResult(resultCode,data);
                    finish();
                }
                break;
            }
            // Code 96: if the result carries a "bundleItem", its TitleID goes to
            // AutoPlayUtil.bundleItemIsSeason; cast or lookup failures are printed and ignored.
            case 96:
            {
                if(data != null)
                {
                    try
                    {
                        DataTypes.BundleItem bi = (DataTypes.BundleItem) data.getSerializableExtra("bundleItem");

                        if(bi != null)
                            AutoPlayUtil.bundleItemIsSeason(bi.TitleID);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                break;

            }
            // Code 69: a "libraryItem" in the result starts streaming in the Widevine player with
            // fixed extras: 2 remaining licenses, not a resume, 0 remaining hours, not a movie,
            // not a rental, HD and UV.
            case 69: {

                LibraryCacheNew.LibraryItem li = null;
                if (data != null){
                    try{
                         li = (LibraryCacheNew.LibraryItem) data.getSerializableExtra("libraryItem");
                    }catch ( Exception e ){
                        e.printStackTrace();
                    }
                         if (li != null){
                             Intent intent = new Intent(this, WidevineStreamPlayer.class);
                             intent.setClass(this, WidevineStreamPlayer.class);
                             intent.putExtra("PassID",li.PassID);// pass Id
                             intent.putExtra("REMAINING_LICENSES",2);
                             intent.putExtra("IsResume",false);
                             intent.putExtra("RemainHour", 0);
                             intent.putExtra("titleName", (li.Name));
                             intent.putExtra("isMovie",false);
                             intent.putExtra("isRental",false);
                             intent.putExtra("isHD",true);
                             intent.putExtra("isUV",true);
                             startActivityForResult(intent, 0);
                         }
                 }
                break;
            }
            // Code 85 reloads the fragment's already-selected season with the second argument
            // true, unlike the restore path, which passes false.
            case 85: {
                if (episodeFragment != null){
                    episodeFragment.setData(episodeFragment.alreadySelectedSeason,true);
                }

                break;
            }


        }


    }

    /**
     * The parameter shadows the field of the same name, so every use below, including the click
     * listeners, refers to the parcel passed in.
     */
    private void updateSeasonData(FullTitleParcel mFtParcel, DataTypes.BundleList bundlelist){


        ((SynopsisHeader) findViewById(R.id.headerFrag)).invalidate();
        ((SynopsisHeader) findViewById(R.id.headerFrag)).showHeader(mFtParcel);

        // Here the local season synopsis replaces the parcel's only when offline, with a non-zero
        // season title ID and a non-empty result.
        if(!Internet.connected(getCinemaNowApplication()) && mFtParcel.seasonTitleID != 0)
        {
            String seasonSynop = LibraryService.getInstance().getSeasonSynopsisByTitleID(mFtParcel.getSeasonTitleID());

            if(!seasonSynop.equals(""))
                mFtParcel.setShortSynopsis(seasonSynop);
        }

        body.bindBody(mFtParcel);

        // Three outcomes. Online and owned gives a Shop button. Online, not owned and a non-null
        // product list gives a Buy button. Anything else (offline, or not owned with no product
        // list) hides the actions view.
        if (Internet.connected(getApplicationContext()) && isOwned) {

            actions.setVisibility(View.VISIBLE);
            ((LinearLayout)actions.findViewById(R.id.openDownloadsMenu)).setVisibility(View.VISIBLE);
            ((LinearLayout)actions.findViewById(R.id.closeDownloadsMenu)).setVisibility(View.GONE);
            final Button shopButton = ((Button) actions.findViewById(R.id.shopSeason));

            shopButton.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_BOLD"));

            shopButton.setText("Shop" +"\n" + "Season");

            // The tag carries the parcel into the listener. The click then changes that same
            // object (unowned, PassID 0, type TV_Season) before opening its detail screen as a
            // purchasable season.
            shopButton.setTag(mFtParcel); //Pass along the magic box

            shopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FullTitleParcel mFtParcel = (FullTitleParcel) v.getTag();
                    mFtParcel.isOwned = false;
                    mFtParcel.PassID = 0;
                    mFtParcel.titleType = DataTypes.TitleClassification.TV_Season;
                    Actions.startDetailActivity(v.getContext(), mFtParcel, false);
                }
            });

        } else if (Internet.connected(getApplicationContext()) && !isOwned && (mFtParcel.getAvailableProducts() != null)) {
            actions.setVisibility(View.VISIBLE);
            actions.invalidate();
            actions.requestLayout();
            ((LinearLayout)actions.findViewById(R.id.openDownloadsMenu)).setVisibility(View.VISIBLE);
            ((LinearLayout)actions.findViewById(R.id.closeDownloadsMenu)).setVisibility(View.GONE);
            final Button shopButton = ((Button) actions.findViewById(R.id.shopSeason));
            shopButton.setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(), "OPENSANS_BOLD"));
            shopButton.setText("Buy" +"\n" + "Season");
            shopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Scan the products: any HD buy SKU goes to hdBuyProduct and any SD buy SKU to
                    // sdBuyProduct, with the last match of each kind winning. Rent SKUs are
                    // skipped.
                    DataTypes.Product sdBuyProduct = null;
                    DataTypes.Product hdBuyProduct = null;

                    for (DataTypes.Product product : mFtParcel.getAvailableProducts()) {

                        if (product.SkuType == DataTypes.ProductName.HDUVBuy || product.SkuType == DataTypes.ProductName.HDBuy) {
                            hdBuyProduct = product;
                        } else if (product.SkuType == DataTypes.ProductName.UVBuy
                                || product.SkuType == DataTypes.ProductName.Buy) {
                            sdBuyProduct = product;
                        } else if (product.SkuType == DataTypes.ProductName.HDRent) {

                            //Not used for now
                        } else if (product.SkuType == DataTypes.ProductName.Rent) {
                            //Not used for now
                        }
                    }

                    // With both kinds present, a popup offers HD on button1 and SD on the other
                    // button. Otherwise SD is bought if present, else HD; the product is null when
                    // the list holds no buy SKUs.
                    if ((sdBuyProduct != null) && (hdBuyProduct != null)) {

                        final DataTypes.Product sdProduct = sdBuyProduct;
                        final DataTypes.Product hdProduct = hdBuyProduct;
                        final PopupButtons popup = new PopupButtons(v);
                        popup.setButtons(
                                getString(R.string.buy) + getString(R.string.hd),
                                getString(R.string.buy) + " " + getString(R.string.sd));
                        // Prices follow the button order: HD first, then SD.
                        popup.setTextPrices(hdProduct.Price, sdProduct.Price);
                        popup.setOnClickListeners(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DataTypes.Product product;
                                // Only button1 means HD; any other clicked id is treated as SD.
                                if (v.getId() == R.id.button1) {
                                    product = hdProduct;
                                } else {
                                    // sd
                                    product = sdProduct;
                                }
                                Actions.buy(SeasonDetail.this, mFtParcel, product);
                                popup.dismiss();
                            }
                        });
                        popup.showLikePopDownMenu();

                    } else {
                        DataTypes.Product product;
                        if (sdBuyProduct != null)
                            product = sdBuyProduct;
                        else
                            product = hdBuyProduct;
                        Actions.buy(SeasonDetail.this, mFtParcel, product);
                    }

                }
            });

        } else {
            actions.setVisibility(View.INVISIBLE);
        }

        // Images are reloaded for the new parcel along the same two paths as in onCreate.
        try{

            if (thumbBackground != null) {
                new ResizeThumbImage().execute(mFtParcel.getBoxartPrefix());
            }else{

                Picasso.with(SeasonDetail.this)
                        .load(GlobalUtils.buildBoxartCache(SeasonDetail.this,mFtParcel.getBoxartPrefix()))
                        .placeholder(R.drawable.ic_noboxart)
                        .into((ImageView) SeasonDetail.this.findViewById(R.id.Thumbnail));
            }

            if (thumbBackground != null )
                new GetBackgroundImage().execute(mFtParcel.getBoxartPrefix());
        }catch ( Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Returns the last activity whose onCreate ran, which may already be finished.
     */
    public static SeasonDetail getInstance(){return instance;}

    /**
     * Loads the boxart once off the main thread to learn its size, and returns a factor that makes
     * its height 45% of the screen height. For example, a 1920-pixel-tall screen and a 400x600
     * image give 1920*0.45/600 = 1.44, so onPostExecute resizes it to 576x864.
     */
    class ResizeThumbImage extends AsyncTask<String, Void, Float> {

        String boxartPrefix = "";
        float orgHeight;
        float orgWidth;

        @Override
        protected Float doInBackground(String... params) {
            // 0 acts as the failure value: if the download or measuring throws, it stays 0 and
            // onPostExecute falls back to an unscaled load.
            Float scaleVal = 0f;
            boxartPrefix = GlobalUtils.buildBoxartCache(SeasonDetail.this, params[0]);
            try{

                Bitmap temp = Picasso.with(SeasonDetail.this).load(boxartPrefix).get();

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();

                if (GlobalUtils.isOlderThanHoneyComb()) {
                    // Before Honeycomb the screen size comes from the older getWidth/getHeight
                    // calls; newer versions fill the Point through getSize.
                    size.set(display.getWidth(), display.getHeight());
                } else {
                    display.getSize(size);
                }

                orgHeight = temp.getHeight();
                orgWidth = temp.getWidth();

                scaleVal = (float) size.y * .45f / orgHeight;

            }catch ( Exception e){
                e.printStackTrace();
            }

            return scaleVal;

        }

        @Override
        public void onPostExecute(Float scaleVal) {


            // The URL is rebuilt from the activity's current mFtParcel, not from the prefix passed
            // to execute.
            if (scaleVal != 0f){
                Picasso.with(SeasonDetail.this)
                        .load(GlobalUtils.buildBoxartCache(SeasonDetail.this,mFtParcel.getBoxartPrefix()))
                        .placeholder(R.drawable.ic_noboxart)
                        .resize((int)(orgWidth * scaleVal), (int)(orgHeight * scaleVal))
                        .into((ImageView) SeasonDetail.this.findViewById(R.id.Thumbnail));
            }else{
                Picasso.with(SeasonDetail.this)
                        .load(GlobalUtils.buildBoxartCache(SeasonDetail.this,mFtParcel.getBoxartPrefix()))
                        .placeholder(R.drawable.ic_noboxart)
                        .into((ImageView) SeasonDetail.this.findViewById(R.id.Thumbnail));
            }

        }
    }
    /**
     * On Honeycomb and newer, downloads the boxart, blurs it with radius 18 in RGB_565, and scales
     * it to the spacer's width. It returns null on older versions or when the params array is
     * null, and may return a partly processed or null bitmap when a step fails. Errors such as
     * running out of memory are caught as well, and System.gc() is then requested.
     */
    class GetBackgroundImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap temp = null;
            if (!GlobalUtils.isOlderThanHoneyComb()) {
                if (params != null)
                    try {

                        temp = Picasso.with(SeasonDetail.this)
                                .load(GlobalUtils.buildBoxartCache(SeasonDetail.this,params[0]))
                                .get();

                        temp = GlobalUtils.fastblur(temp, 18, Bitmap.Config.RGB_565);

                        // Uses the spacer's width as measured when this line runs on the
                        // background thread.
                        temp = GlobalUtils.scaleBitmapToNewWidth(temp, invisibleScrollTop.getWidth(), Bitmap.Config.RGB_565);
                    } catch (Exception e) {
                        e.printStackTrace();

                    } catch (Error e) {
                        e.printStackTrace();
                        System.gc();
                    }
            }

            return temp;
        }

        @Override
        public void onPostExecute(Bitmap backgroundImg) {

            if (backgroundImg != null) {

                try {
                    BitmapDrawable bd = new BitmapDrawable(getResources(), backgroundImg);
                    // An alpha of 100 out of 255 keeps the background faint; on newer versions the
                    // view also fades from 0 to 1 over 900 ms.
                    bd.setAlpha(100);
                    if (!GlobalUtils.isOlderThanHoneyComb()) {
                        try {
                            thumbBackground.setAlpha(0f);
                            thumbBackground.setImageDrawable(bd);
                            thumbBackground.animate().alpha(1f).setDuration(900);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        thumbBackground.setImageDrawable(bd);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                } catch (Error e){ e.printStackTrace(); }
            }

        }
    }

}
