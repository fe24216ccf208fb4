/*
 * Shows a video player's controls (play/pause, 30-second skips, a 0–1000 seek bar, time labels, a
 * caption menu and a media route button) in a separate panel window, and draws timed-text captions
 * into a LinearLayout the caller supplies. Call setMediaPlayer and setAnchorView first, because
 * most paths use mPlayer without a null check and setAnchorView inflates the views. show() adds
 * the window and hide() removes it; mHandler keeps the progress refresh running and schedules the
 * auto-hide. The caption menu writes the openCCSettings and cc_language preferences, and
 * initCCSettingsData reads them back. For captions, setSubtitles and then initSubtitlesTask start
 * a chain of one-shot Timer tasks, each timed to the next caption boundary using a binary search
 * over the paragraph list. The static mLangList and defaultLanugageIndex, and the
 * enableLineThrough flag, carry state between methods.
 */
package widevine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.appcompat.R;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import application.CinemaNowApp;

import cc.ClosedCaptionSettings_Fragment;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import services.HeaderStyle;
import services.P;
import services.Region;
import services.Subtitles;

import tracking.GATracker;

import utilities.ColorTransferUtil;
import utilities.CommonUtility;
import utilities.Config;
import utilities.GlobalUtils;

import view.CustomTextView;

public class WVMediaControllerNew extends MediaController{
	/**
	 * Auto-hide delay in milliseconds. show() and most listeners pass it so the controls fade 4 s
	 * after the last interaction; show(0) queues no fade.
	 */
	private static final int sDefaultTimeout = 4000;
	/**
	 * Handler message codes. FADE_OUT hides the controls and asks the activity for full screen.
	 * SHOW_PROGRESS refreshes the bar and queues itself again while the controls are visible and
	 * the player is playing.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	ListView contentView;
	/**
	 * Static, so a list given to setLangList is still used by later controller instances. A menu
	 * row at adapter position 3 or above maps to entry position minus 3, so row 3 reads index 0.
	 */
	private static String[] mLangList= {"english"};
	/**
	 * Adapter row that is checked when the caption menu opens. It is static, so the choice
	 * outlives one controller. 3 is the first language row, after Custom Settings, the separator
	 * and Captions Off.
	 */
	public static int defaultLanugageIndex=3;
    private LinearLayout linearShow;
	private MediaPlayerControl  mPlayer;
    private Context             mContext;
    private ProgressBar         mProgress;
	private FragmentActivity    mParentActivity;
    private View                mAnchor;
    private View                mRoot;
    private View.OnClickListener mNextListener,mPrevListener;
    StringBuilder               mFormatBuilder;
    Formatter                   mFormatter;
    private ImageButton         mPauseButton;
    private ImageButton         mCcToggleButton;
    private ImageButton         mFfwdButton;
    private ImageButton         mRewButton;
    private ImageButton         mNextButton;
    private ImageButton         mPrevButton;

    private boolean             mListenersSet;
    public MediaRouteButton mediaRouteButton;
    public boolean              mShowing;
    private boolean             mDragging;
    private boolean             mUseFastForward;
    private boolean             mFromXml;
    public boolean              mHasClosedCaption;
    private boolean             mRestarting;
    private boolean             mIsHD, mIsUV, mIsMovie,mIsRental;
    private String              mTitleName;
    private TextView mEndTime;
    private TextView mCurrentTime;
    public boolean enableLineThrough=false;
    public boolean cctextViewEnabled=false;
    /**
     * Screen width plus height in dp, compared with 1000 to choose the caption top-padding factor.
     * For example, 1280x720 px at density 2 gives 640 + 360 = 1000, which is not below 1000, so
     * the factor is 0.8.
     */
    private float screenTotal=0;
    final WindowManager windowManager;
    /**
     * While this view is shown, show() returns early and does not add the controller window. Set
     * through setAutoPlayDialog.
     */
    View autoPlayDialog = null;
    /**
     * Typefaces keyed by the names that text_font holds, such as "CASUAL". Filled in the
     * constructor and read for every caption view.
     */
    LinkedHashMap<String, Typeface>fonts = new LinkedHashMap<String, Typeface>();
    
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the controller.
	 * Messages run there and touch views, so that thread must be the UI thread.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    enableFullScreen(true);
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    if (!mDragging && mShowing && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Waits until the next whole second of playback. At pos 12345 the delay is
                        // 1000 - 345 = 655 ms, so the next refresh lands near 13000 and the time
                        // label ticks on the second. The loop stops while dragging, hidden or
                        // paused; show() and onStopTrackingTouch start it again.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    /**
     * Toggles playback and re-arms the 4 s hide, so a tap keeps the controls up.
     */
    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
            show(sDefaultTimeout);
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		// State for the current drag: whether the last user change went past the buffered point,
		// and the bar value when the drag began.
		private boolean isOutofRange=false;
		private int progress=0;
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout stops the controls fading during a long drag. Removing
            // SHOW_PROGRESS stops the periodic refresh from moving the thumb under the finger.
            show(3600000);
            mDragging = true;
            this.progress = bar.getProgress();
            mHandler.removeMessages(SHOW_PROGRESS);
            GATracker.getInstance().sendEvent("Video Player", "Begin Scrub", mTitleName, mIsMovie, mIsRental, mIsHD, mIsUV);

        }
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            isOutofRange = false;
             // Buffer percent times 10 matches the bar's 0–1000 range. For a local file, a drag
             // past the buffered point does not seek: at 40% buffered the limit is 400, so
             // progress 450 is out of range.
             int buffpercent = mPlayer.getBufferPercentage()*10;
             if(mIsLocalFile){
                 if(buffpercent < progress){
                     isOutofRange = true;
                 }
             }
            if(!isOutofRange){
	            long duration = mPlayer.getDuration();
	            // Converts the bar value to milliseconds. Duration 600000 with progress 250 gives
	            // 150000. Every user change seeks at once, not only on release. The long product
	            // keeps duration*1000 from overflowing int.
	            long newposition = (duration * progress) / 1000L;
	            mPlayer.seekTo( (int) newposition);
	            if (mCurrentTime != null)
	                mCurrentTime.setText(stringForTime( (int) newposition));
            }else{
                // Out of range: the same value is written back to the bar and no seek is made.
                mProgress.setProgress(progress);
            }
        }
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            setProgress();
            updatePausePlay();
            show(sDefaultTimeout);
            // Ensure that progress is properly updated in the future.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            GATracker.getInstance().sendEvent("Video Player", "End Scrub", mTitleName, mIsMovie, mIsRental, mIsHD, mIsUV);

        }
    };

    
    /**
     * Jumps back 30 s from the current position, refreshes the bar and re-arms the hide.
     */
    private View.OnClickListener mRewListener = new View.OnClickListener() {
        public void onClick(View v) {
        	int pos = 0;
        	try{
        	 pos = mPlayer.getCurrentPosition();
        	}catch(Exception e){}
            // The result is not clamped: at 10000 ms the value passed to seekTo is -20000.
            pos -= 30000; // milliseconds
            mPlayer.seekTo(pos);
            setProgress();
            show(sDefaultTimeout);
            GATracker.getInstance().sendEvent("Video Player", "30-second rewind", mTitleName, mIsMovie, mIsRental, mIsHD, mIsUV);

        }
    };
    PopupWindow pop = null;
    private View.OnClickListener mCCToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A new ListView, adapter and PopupWindow are built on every tap. pop keeps the latest
            // one so that row 0 and hide() can dismiss it.
            contentView =  new ListView(mContext);
            
			contentView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			    @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			    	// Rows: 0 Custom Settings, 1 separator, 2 Captions Off, 3 and above languages.
			    	// A language row records its index, saves mLangList[position-3] as
			    	// cc_language, passes that index to the observer and turns openCCSettings on.
			    	if( position >= 3){
                        defaultLanugageIndex=position;
                        ((CheckBox) view.findViewById(R.id.item_checkbox)).setChecked(true);
                        ((CheckBox) parent.getChildAt(2).findViewById(R.id.item_checkbox)).setChecked(false);
                        SharedPreferences  prefs =  PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("cc_language", mLangList[position-3]);
                        editor.commit();
                        if(mObserver != null){
                        	mObserver.result(position-3);
                        }
                        saveCCswitch(true);
                        GATracker.getInstance().sendEvent("Video Player", "CC Track ",mLangList[position-3]);
                    }
					else if(position == 2){
						((CheckBox) view.findViewById(R.id.item_checkbox)).setChecked(true);
						((CheckBox) parent.getChildAt(3).findViewById(R.id.item_checkbox)).setChecked(false);
                        // Captions Off writes openCCSettings false. saveCCswitch reloads it into
                        // ccSettingsAreEnabled, so updateSubtitlesView draws no text after this.
                        saveCCswitch(false);
					}
					else if(position == 0){
					    // open the closed caption settings fragment
					    if(mPlayer.isPlaying())doPauseResume();
                        // Playback was paused just above. Hiding the video view is posted to the
                        // main looper, so it runs after this click has finished.
                        if(mParentActivity instanceof BaseActivityPlayer){
                            Handler h = new Handler(mContext.getMainLooper());
                            
                            h.post(new Runnable() {             
                                @Override
                                public void run() {
                                    ((BaseActivityPlayer)mParentActivity).setVideoViewHidden(true);
                                }
                            });
                        }
					    
					    // The popup is closed before the settings fragment takes over the content
					    // area.
					    pop.dismiss();
					    
					    try{
					        // Runs when the settings fragment closes. It reloads the preferences
					        // the fragment may have changed, redraws the current captions with
					        // them, re-arms the hide, then resumeAfterCCClose shows the video view
					        // again and restarts playback. It locks the callback object itself.
					        ClosedCaptionSettings_Fragment.onCloseCallback callBack = new ClosedCaptionSettings_Fragment.onCloseCallback(){

                                @Override
                                public void onClose() {
                                    synchronized (this) {
                                        initCCSettingsData();
                                        updateSubtitlesView(getCurrentSubtitles());
                                        refreshAndRescheduleHide(sDefaultTimeout);
                                        
                                        resumeAfterCCClose();
                                    }
                                    
                                }
					            
					        };
					        // The controller window is removed and full screen requested before
					        // the fragment replaces android.R.id.content. The "ccs_Frag"
					        // back-stack entry lets Back return to the player.
					        WVMediaControllerNew.this.hide();
			                enableFullScreen(true);
			                FragmentManager fm =  mParentActivity.getSupportFragmentManager();
					        FragmentTransaction ft =  fm.beginTransaction();
			                ClosedCaptionSettings_Fragment ccs_Frag =  new ClosedCaptionSettings_Fragment(callBack);
			                ft.replace(android.R.id.content, ccs_Frag);                        
			                ft.addToBackStack("ccs_Frag");
			                ft.commit();
					        
					    }catch(Exception e){
					        e.printStackTrace();
					    }
					    return;
			            
					}
                }});
			// Single-choice mode with defaultLanugageIndex checked. The row checkboxes are set
			// separately, from ccSettingsAreEnabled, when the adapter builds each row.
			WVMediaControllerNew.this.contentView.setAdapter(new CCMenuCustomAdapter());
			WVMediaControllerNew.this.contentView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			WVMediaControllerNew.this.contentView.setItemChecked(defaultLanugageIndex,true);
	        pop = new PopupWindow(WVMediaControllerNew.this.contentView);
            // 250 x 190 dp in pixels through convertDPToPixel, for example 500 x 380 px at 320
            // dpi. Focusable, outside-touchable and with a background, so a touch outside closes
            // it.
            pop.setWidth(convertDPToPixel(250));
            pop.setHeight(convertDPToPixel(190));
            pop.setTouchable(true);
            pop.setBackgroundDrawable(WVMediaControllerNew.this.getResources().getDrawable(android.R.drawable.dialog_frame));  
            pop.setFocusable(true);  
            pop.setOutsideTouchable(true); 

            int[] pointsCC = new int[2];    
            int[] pointsDummy = new int[2];    
            v.getLocationOnScreen(pointsCC);
            WVMediaControllerNew.this.mDummyView.getLocationOnScreen(pointsDummy);
            // Centred over mDummyView, the videoControllerAnchor view found in the constructor,
            // not over the tapped CC button.
            pop.showAtLocation(mDummyView, Gravity.CENTER, 0,0);
            WVMediaControllerNew.this.contentView.setItemChecked(defaultLanugageIndex,true);
            // refreshAndRescheduleHide only refreshes progress and the auto-hide timer; it does not add the window
            // again.
            refreshAndRescheduleHide(sDefaultTimeout);
                
        }
    };
    
    /**
     * Jumps forward 30 s, except for a local file whose buffered part ends before the target.
     */
    private View.OnClickListener mFfwdListener = new View.OnClickListener() {
        public void onClick(View v) {
        	 int pos = mPlayer.getCurrentPosition();
		     boolean isOutofRange = false;
		     int buffpercent = mPlayer.getBufferPercentage() * 10;
		     long duration = mPlayer.getDuration();
		     // Buffered point in ms. Duration 100000 with 50% buffered gives 500, then 50000. At
		     // pos 25000 the target 55000 is past that, so a local file does not skip. Streams
		     // skip with no such check.
		     long bufferdPos = (duration * buffpercent) / 1000L;
		     if (mIsLocalFile && bufferdPos < pos + 30000) {// skip 30 seconds
		         isOutofRange = true;
		     }
			 if (isOutofRange == false) {
	        	// No upper bound against the duration is applied here.
	        	pos += 30000; // milliseconds
	            mPlayer.seekTo(pos);
	            setProgress();
	            show(sDefaultTimeout); 
	        	GATracker.getInstance().sendEvent("Video Player", "Skip Forward", mTitleName, mIsMovie, mIsRental, mIsHD, mIsUV);
			 }
        }
    };
    
    /**
     * Caption data built by init(): one CustomTextView per layout region (or one tagged noRegion),
     * the body paragraphs in list order, and the header styles that getStyle searches.
     */
    private List<CustomTextView> listTextviews=null;
	private List<P> listP=null;
	private List<HeaderStyle> listS=null;
	
	private Subtitles subtitles=null;
    /**
     * Index into listP. getCurrentSubtitles writes it on the Timer thread, and findNextPoint
     * writes it on the thread that schedules.
     */
    private int currentPosition = 0;
	/**
	 * Guards init() so caption views are added to the container only once per controller.
	 */
	private boolean isInit = false;
	private WidevineStreamPlayer.Observer mObserver;
	
  public enum TextDecoration{
      none,
      underline,
      noUnderline
  }
    /**
     * The context must be a FragmentActivity, which is cast here, and its layout must contain
     * videoControllerAnchor. Screen size is read only here, so mScreenWidth and mScreenHeight keep
     * their values from construction.
     */
    public WVMediaControllerNew(Context context) {
        super(context);
        mRoot = this;
        mContext = context;
        mUseFastForward = true;
        // With mFromXml true, the visibility branches guarded by !mFromXml in initControllerView
        // and setPrevNextListeners do not run, so those buttons keep their layout visibility.
        mFromXml = true;
        mHasClosedCaption = false; 
        initCCSettingsData();
        mIsLocalFile = false;
        mParentActivity = (FragmentActivity) context;
        windowManager = (WindowManager) context.getSystemService(mParentActivity.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        mScreenHeight= metrics.heightPixels;
        mScreenWidth= metrics.widthPixels;
        screenTotal=(metrics.widthPixels/metrics.density) + (metrics.heightPixels/metrics.density);
        mDummyView= ((Activity) context).findViewById(R.id.videoControllerAnchor);
        fonts = GlobalUtils.getFonts(mParentActivity);
        GATracker.getInstance().sendView("Video Player");
    }

   
    
    /**
     * mRoot is this after construction, so a controller inflated from XML wires up its own child
     * views.
     */
    @Override
    public void onFinishInflate() {
        if (mRoot != null)
            initControllerView(mRoot);
    }

    /**
     * While true, show() returns at once and the controls stay hidden.
     */
    public void setRestarting(boolean flag){
    	mRestarting = flag;
    }
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
       
    }

    private boolean mIsLocalFile=false;
    /**
     * Turns on the buffered-range checks in scrubbing and skip forward.
     */
    public void setIsLocalFilePlayer(boolean isLocalFile){
    	mIsLocalFile = isLocalFile;
    }
    @SuppressLint("NewApi")
    @Override
    public void setAnchorView(View view) {
        // Rebuilds the controller content on every call and keeps the anchor that show() uses for
        // window width and position.
        mAnchor = view;
        boolean hasActionBar = false;
        int actionBarSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        ViewConfiguration config = ViewConfiguration.get(getContext());
	        boolean hasMenuKey = config.hasPermanentMenuKey();
	        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	        // The device is treated as having an action bar when it has neither a permanent menu
	        // key nor a back key. The controls then get a bottom margin equal to the theme's
	        // actionBarSize.
	        if (!hasMenuKey && !hasBackKey) {
	            // The device has an ActionBar.
	            hasActionBar = true;
	        }
	
	        if (hasActionBar) {
	            TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
	                new int[] { android.R.attr.actionBarSize });
	
	            actionBarSize = (int) styledAttributes.getDimension(0, 0);
	            styledAttributes.recycle();
	        }        	
        }

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        if (hasActionBar) {
            frameParams.setMargins(0, 0, 0, actionBarSize);
        }
        // Old content is removed so repeated calls do not stack controller views.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    protected View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater)
                mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setAnchorView applies frameParams when adding it.
        mRoot = inflate.inflate(R.layout.media_controller, null);
        initControllerView(mRoot);
        return mRoot;
    }

    private void initControllerView(View v) {
        // The route button is registered with the cast manager each time the view is inflated. Its
        // visibility depends on chromeCastEnabled, available providers and the device check. If
        // anything throws, the layout's visibility stays.
        mediaRouteButton = (MediaRouteButton)v.findViewById(R.id.media_route_button);
        CinemaNowApp.getInstatnce();
        CinemaNowApp.getCastManager(getContext()).addMediaRouterButton(mediaRouteButton);
        try {
            CinemaNowApp.getInstatnce();
            if(CinemaNowApp.chromeCastEnabled){
                CinemaNowApp.getInstatnce();
                if(CinemaNowApp.getCastManager(getContext()).anyProvidersAvailable() && CommonUtility.deviceShouldAllowChromecastFromPlayer())this.mediaRouteButton.setVisibility(View.VISIBLE); else mediaRouteButton.setVisibility(View.GONE);
            }else{
                mediaRouteButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        mPauseButton = (ImageButton) v.findViewById(R.id.playButton);
        if (mPauseButton != null) {
            // Focus goes to play/pause so key and D-pad input starts there.
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mFfwdButton = (ImageButton) v.findViewById(R.id.ffwdButton);
        if (mFfwdButton != null) {
            mFfwdButton.setOnClickListener(mFfwdListener);
            if (!mFromXml) {
                mFfwdButton.setVisibility(mUseFastForward ? View.VISIBLE : View.GONE);
            }
        }

        mRewButton = (ImageButton) v.findViewById(R.id.rwButton);
        if (mRewButton != null) {
            mRewButton.setOnClickListener(mRewListener);
            if (!mFromXml) {
                mRewButton.setVisibility(mUseFastForward ? View.VISIBLE : View.GONE);
            }
        }
        mCcToggleButton = (ImageButton) v.findViewById(R.id.ccButton);
        if (mCcToggleButton != null) {
            mCcToggleButton.setOnClickListener(mCCToggleListener);

            // mHasClosedCaption is read only when the view is inflated, so set it before
            // setAnchorView if the CC button should show.
            mCcToggleButton.setVisibility(mHasClosedCaption? View.VISIBLE : View.GONE);

        }
        mRewButton = (ImageButton) v.findViewById(R.id.rwButton);
        if (mRewButton != null) {
            mRewButton.setOnClickListener(mRewListener);
            if (!mFromXml) {
                mRewButton.setVisibility(mUseFastForward ? View.VISIBLE : View.GONE);
            }
        }


        // By default these are hidden. They will be enabled when setPrevNextListeners() is called 
        mNextButton = (ImageButton) v.findViewById(R.id.nextButton);
        if (mNextButton != null && !mFromXml && !mListenersSet) {
            mNextButton.setVisibility(View.GONE);
        }
        mPrevButton = (ImageButton) v.findViewById(R.id.prevButton);
        if (mPrevButton != null && !mFromXml && !mListenersSet) {
            mPrevButton.setVisibility(View.GONE);
        }

        mProgress = (ProgressBar) v.findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // The bar runs in thousandths of the duration. The seek math, setProgress and the
            // buffer scaling all rely on this 0–1000 range.
            mProgress.setMax(1000);
        }

        mEndTime = (TextView) v.findViewById(R.id.time);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);
        mFormatBuilder = new StringBuilder();
        // The Formatter writes into mFormatBuilder. stringForTime empties the builder before each
        // use, so the returned string holds only that call's output.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // Preferences are reloaded so a newly inflated view uses the current caption settings.
        initCCSettingsData();
        installPrevNextListeners();
    }
    private boolean ccSettingsAreEnabled = false;
    private boolean customCCSettingsAreEnabled = false;
    private Typeface typeFace = null;
    
    /**
     * Loads caption style and the on/off switch from default SharedPreferences. Stored values are
     * used only when customCCSettingsEnabled is set; otherwise fixed defaults apply.
     */
    private void initCCSettingsData() {
        SharedPreferences  prefs =  PreferenceManager.getDefaultSharedPreferences(mContext);
        ccSettingsAreEnabled = prefs.getBoolean("openCCSettings", false);
        customCCSettingsAreEnabled = prefs.getBoolean("customCCSettingsEnabled", false);
        if(customCCSettingsAreEnabled){
            text_size = prefs.getInt("text_size", 18);
            text_color = prefs.getInt("text_color", ColorTransferUtil.processColor("white"));
            bg_color = prefs.getInt("bg_color", ColorTransferUtil.processColor("black"));
            text_font = prefs.getString("text_font", "MONOSPACE_SANS_SERIF");
            text_opacity = prefs.getInt("text_opacity", 255);
            text_edging = prefs.getString("text_edging", "");
            text_effect = prefs.getInt("text_effect", 0);
            // With custom settings on but no saved bg_opacity, background alpha is 0
            // (transparent). The non-custom branch uses 255 (opaque).
            bg_alpha = prefs.getInt("bg_opacity", 0);
        }else{
            text_size = 18;
            text_color = ColorTransferUtil.processColor("white");
            bg_color = ColorTransferUtil.processColor("black");
            text_font = "MONOSPACE_SANS_SERIF";
            text_opacity = 255;
            text_edging = "";
            text_effect = 0;
            bg_alpha = 255;
        }
    }
    @Override
    public void show() {
        show(sDefaultTimeout);
    }
    
    /**
     * Only disables buttons the player cannot support; re-enabling happens in setEnabled before
     * this runs.
     */
    private void disableUnsupportedButtons() {
        try {
            if (mPauseButton != null && ! this.mPlayer.canPause()) {
                mPauseButton.setEnabled(false);
            }
            if (mRewButton != null && ! this.mPlayer.canSeekBackward()) {
                mRewButton.setEnabled(false);
            }
            if (mFfwdButton != null && !this.mPlayer.canSeekForward()) {
                mFfwdButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // We were given an old version of the interface, that doesn't have
            // the canPause/canSeekXYZ methods. This is OK, it just means we
            // assume the media can be paused and seeked, and so we don't disable
            // the buttons.
        }
    }
    
    @Override
    public void show(int timeout) {
    	// While restarting, nothing is refreshed or scheduled.
    	if(mRestarting) return;
        if (!mShowing && mAnchor != null) {
            
            // While the auto-play view is shown, this returns before the window is added and
            // before any fade is scheduled.
            if(autoPlayDialog != null && autoPlayDialog.isShown()) return;
            
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            disableUnsupportedButtons();
            
            int [] anchorpos = new int[2];
            mAnchor.getLocationOnScreen(anchorpos);
            // Panel window at the bottom, as wide as the anchor and full height, placed by the
            // anchor's screen position plus its height, translucent, with no window animation.
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.gravity = Gravity.BOTTOM;
            p.width = mAnchor.getWidth();
            p.height = LayoutParams.FILL_PARENT;
            p.x = 0;
            p.y = anchorpos[1] + mAnchor.getHeight();
            p.format = PixelFormat.TRANSLUCENT;
            p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            p.token = null;
            p.windowAnimations = 0;
            try {
            	setVisibility(View.VISIBLE);
            	 // Failures to add the window are swallowed and mShowing is still set true. hide()
            	 // later ignores the IllegalArgumentException that removeView may throw.
            	 mParentActivity.getWindowManager().addView(this, p);        
            }catch(Exception e) {
            	 
            }
            
            mShowing = true;
        }
        
        updatePausePlay();

        // Refresh the progress bar now and schedule the auto-hide.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = mHandler.obtainMessage(FADE_OUT);
        // With timeout 0 no new fade is queued, but a FADE_OUT already queued is not removed.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
        try {
            CinemaNowApp.getInstatnce();
            if(CinemaNowApp.getCastManager(getContext()).anyProvidersAvailable() && CommonUtility.deviceShouldAllowChromecastFromPlayer()){
                
                // In WidevineDownloadedPlayer the route button is hidden for rentals; in other
                // activities it shows whenever providers are available and the device allows it.
                if(((Activity)getContext()) instanceof WidevineDownloadedPlayer ){
                    if(((WidevineDownloadedPlayer) getContext()).mIsRental){
                    mediaRouteButton.setVisibility(View.GONE);
                }else{
                    mediaRouteButton.setVisibility(View.VISIBLE);
                }
                }else{
                    mediaRouteButton.setVisibility(View.VISIBLE);
                }
            }else{
                mediaRouteButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as the second half of show(): refresh plus auto-hide, without adding the window or
     * changing mShowing. Used after the caption popup opens and after the settings fragment
     * closes.
     */
    public void refreshAndRescheduleHide(int timeout) {
        // Refresh the progress bar now and schedule the auto-hide.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
        try {
            CinemaNowApp.getInstatnce();
            if(CinemaNowApp.getCastManager(getContext()).anyProvidersAvailable() && CommonUtility.deviceShouldAllowChromecastFromPlayer()){
                
               // The cast is unconditional. For another activity type it throws
               // ClassCastException, the catch below takes it, and the button keeps its
               // visibility.
               if(((WidevineDownloadedPlayer) getContext()).mIsRental){
                    mediaRouteButton.setVisibility(View.GONE);
                }else{
                    mediaRouteButton.setVisibility(View.VISIBLE);
                }
            }else{
                mediaRouteButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the video view back to visible on the main looper. Starts playback only if paused, and
     * doPauseResume also restarts the caption timer.
     */
    public void resumeAfterCCClose(){
        if(mParentActivity instanceof BaseActivityPlayer){
            Handler h = new Handler(mContext.getMainLooper());
            
            h.post(new Runnable() {             
                @Override
                public void run() {
                    ((BaseActivityPlayer)mParentActivity).setVideoViewHidden(false);
                }
            });
        }
        if(!mPlayer.isPlaying()) doPauseResume();
    }
    @Override
    public boolean isShowing() {
        return mShowing;
    }
    
    @Override
    public void hide() {
    	// Does nothing without an anchor. Both Exception and Error are caught and printed, so a
    	// failed hide never propagates.
    	try{
	        if (mAnchor == null) {
	            return;
	        }
	
	        if (mShowing) {
	        	
	        	    try{
	        	    	// The progress loop stops before the window goes away. A FADE_OUT still
	        	    	// queued fires later: hide() then does nothing, but enableFullScreen(true)
	        	    	// still runs.
	        	    	mHandler.removeMessages(SHOW_PROGRESS);
	        	    	mParentActivity.getWindowManager().removeView(this);
	        	    }catch(IllegalArgumentException e) {
	        		
	        	    }
	        	    
	            	mShowing = false;
                    // Closes the caption menu together with the controls.
                    if(pop != null && pop.isShowing()){pop.dismiss();}
            }
    	}catch(Exception e){
    		e.printStackTrace();
    	} 
    	catch(Error err){
    		err.printStackTrace();
    	}
    	
    }
  
    /**
     * 3725000 ms is 3725 s, giving 1 h 2 min 5 s, shown as "1:02:05". 65000 ms has no hours and
     * shows as "01:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private int setProgress() {
        // Returns 0 and leaves the bar alone while the user drags, so the thumb is not
        // overwritten.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress( (int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // Buffer percent to the 0–1000 scale: 40% becomes 400.
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null)
            mEndTime.setText(stringForTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(position));
        return position;
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each ACTION_DOWN toggles the controls. Returning true consumes every touch event
        // reaching this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	if (mShowing) {
	        	hide();
	        	enableFullScreen(true);
	        } else {
	            show(sDefaultTimeout);
	        }
        }
        return true;
    }
    
    private void enableFullScreen(boolean isFullscreen){
        if(mParentActivity instanceof BaseActivityPlayer){
            ((BaseActivityPlayer)mParentActivity).enableFullScreen(isFullscreen);
        }
    }
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Repeat count 0 means a held key toggles only once.
        if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_SPACE)) {
            doPauseResume();
            show(sDefaultTimeout);
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mPlayer.isPlaying()) {
            	mPlayer.pause();
                updatePausePlay();
            }
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
        	// Volume keys are passed on without show(), so changing volume does not bring up the
        	// controls.
        	return super.dispatchKeyEvent(event);
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back hides the controls and then calls the player activity's onBackPressed. Other
        	// contexts only hide.
        	hide();
        	enableFullScreen(true);
            if(mContext != null){
        	if(mContext instanceof WidevineStreamPlayer ){
				((WidevineStreamPlayer)mContext).onBackPressed();	
			}else if(mContext instanceof WidevineDownloadedPlayer ){
				((WidevineDownloadedPlayer)mContext).onBackPressed();
			}
            
            }
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
        	hide();
        	enableFullScreen(true);
			return true;
		}else {
            // Any other key shows the controls, then dispatches as usual.
            show(sDefaultTimeout);
            return super.dispatchKeyEvent(event);
        }

    }

    private void updatePausePlay() {
        if (mRoot == null || mPauseButton == null)
            return;
        
      
        // The icon follows the player's state; called after each toggle, seek release and
        // media-stop.
        if (mPlayer.isPlaying())
            mPauseButton.setImageResource( R.drawable.ic_pause_playing);
        else
        	mPauseButton.setImageResource( R.drawable.ic_play_paused);
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            // Pausing cancels the caption timer so no caption updates fire while paused. A
            // cancelled Timer cannot be reused; scheduleSubtitlesTask makes a new one.
            if(mTimer !=null){
            	mTimer.cancel();
            	mTimer.purge();
            }
            GATracker.getInstance().sendEvent("Video Player", "Pause", mTitleName, mIsMovie, mIsRental, mIsHD, mIsUV);

        } else {
            mPlayer.start();
            // Resuming restarts the caption chain for the container saved by init and sets the
            // container's visibility from the caption switch.
            scheduleSubtitlesTask(linearShow);
						updateSubTitlesView();
            GATracker.getInstance().sendEvent("Video Player", "Play", mTitleName, mIsMovie, mIsRental, mIsHD, mIsUV);
						
        }
        updatePausePlay();
    }
    
    public boolean isPlaying(){
        boolean isPlaying=false;
        // Returns false when the player throws, including the NullPointerException raised before
        // setMediaPlayer.
        try{
         isPlaying = mPlayer.isPlaying();
        }catch(Exception e){
        	
        }
        return isPlaying;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mFfwdButton != null) {
            mFfwdButton.setEnabled(enabled);
        }
        if (mRewButton != null) {
            mRewButton.setEnabled(enabled);
        }
        if (mNextButton != null) {
            // Next and previous are enabled only when a listener for them exists.
            mNextButton.setEnabled(enabled && mNextListener != null);
        }
        if (mPrevButton != null) {
            mPrevButton.setEnabled(enabled && mPrevListener != null);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        // Runs last, so a player that cannot pause or seek keeps those buttons disabled even when
        // enabled is true.
        disableUnsupportedButtons();
    }

    private void saveCCswitch(boolean bool){
    	try{
	    	SharedPreferences  prefs =  PreferenceManager.getDefaultSharedPreferences(mContext);
	        SharedPreferences.Editor editor = prefs.edit();
	        // openCCSettings is shared with initCCSettingsData and updateSubTitlesView. commit
	        // writes synchronously, and the reload updates ccSettingsAreEnabled before the next
	        // caption draw.
	        editor.putBoolean("openCCSettings",bool);
            editor.commit();
            String offOrOn="Off";
            if(bool) offOrOn="On";
            GATracker.getInstance().sendEvent("Settings", "Closed Captioning", offOrOn);
        initCCSettingsData();
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    private int mScreenHeight;
    private int mScreenWidth;
    private View mDummyView;
    /**
     * Adapter for the four fixed menu rows. mSeparatorsSet holds index 1, the blank separator.
     */
    private class CCMenuCustomAdapter extends BaseAdapter {
        private ArrayList<String> mData = new ArrayList<String>();
        private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
        private LayoutInflater mInflater =(LayoutInflater) mParentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        public CCMenuCustomAdapter(){
        	mData.add("Custom Settings");
        	mData.add("");
        	mSeparatorsSet.add(mData.size() - 1);
        	mData.add("Captions Off");
        	mData.add("English");
        	notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public String getItem(int position) {
        	return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder = null;
            // Layout and checkbox state are chosen by position only when a row is first created. A
            // recycled convertView is returned as it is.
            if (convertView == null) {
                holder = new ViewHolder();
                switch(position){
                	case 0:
                		convertView = mInflater.inflate(R.layout.custom_cc_settings_item, null);
                		holder.textView = (TextView)convertView.findViewById(R.id.text);
                		holder.textView.setText(mData.get(position));
                		((CheckBox) convertView.findViewById(R.id.item_checkbox)) .setVisibility(View.GONE);
                		((ImageView) convertView.findViewById(R.id.item_imageView)) .setVisibility(View.VISIBLE);
                		// The icon shows whether custom caption settings were on when the row was
                		// built.
                		if(customCCSettingsAreEnabled)((ImageView) convertView.findViewById(R.id.item_imageView)) .setImageResource(R.drawable.custom_ccsetting_on);
                		else ((ImageView) convertView.findViewById(R.id.item_imageView)) .setImageResource(R.drawable.custom_ccsetting_off);
                		
                		break;
		    		 case 1:  
		                 convertView = mInflater.inflate(R.layout.custom_cc_settings_item_separator, null);
		                 holder.textView = (TextView)convertView.findViewById(R.id.textSeparator);
		                 // The separator row is disabled.
		                 convertView.setEnabled(false);
		                 break;
                	case 2:
                		convertView = mInflater.inflate(R.layout.custom_cc_settings_item, null);
                		holder.textView = (TextView)convertView.findViewById(R.id.text);
                		holder.textView.setText(mData.get(position));
                		((CheckBox) convertView.findViewById(R.id.item_checkbox)) .setChecked(ccSettingsAreEnabled?false:true);
                		break;
                	case 3:
                		convertView = mInflater.inflate(R.layout.custom_cc_settings_item, null);
                		holder.textView = (TextView)convertView.findViewById(R.id.text);
                		holder.textView.setText(mData.get(position));
                		((CheckBox) convertView.findViewById(R.id.item_checkbox)) .setChecked(ccSettingsAreEnabled);
                		break;
                }
                
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }
        public class ViewHolder {
            public TextView textView;
        }

    }
    /** converts dp to pixel */
    private int convertDPToPixel(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline: 250 dp at 480 dpi gives 750 px.
        return (int) (dp * (((float)metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT));
    }
    /**
     * Attaches the stored listeners. A null listener leaves its button disabled.
     */
    private void installPrevNextListeners() {
        if (mNextButton != null) {
            mNextButton.setOnClickListener(mNextListener);
            mNextButton.setEnabled(mNextListener != null);
        }

        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(mPrevListener);
            mPrevButton.setEnabled(mPrevListener != null);
        }
    }

    @Override
    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        mNextListener = next;
        mPrevListener = prev;
        mListenersSet = true;

        // If the views are not built yet, the listeners are only stored; initControllerView
        // installs them when it runs.
        if (mRoot != null) {
            installPrevNextListeners();
            
            if (mNextButton != null && !mFromXml) {
                mNextButton.setVisibility(View.VISIBLE);
            }
            if (mPrevButton != null && !mFromXml) {
                mPrevButton.setVisibility(View.VISIBLE);
            }
        }
    }

	protected void setSubtitles(Subtitles subtitles){
		// Null is ignored, so the earlier subtitles remain.
		if(subtitles!=null){
	      this.subtitles=subtitles;
	    }
	}

	 /**
	  * Does nothing without subtitles. Otherwise builds the caption views once and starts the
	  * Timer chain; linearShow becomes the caption container.
	  */
	 public void initSubtitlesTask(LinearLayout linearShow)
	 {
		 if(subtitles!=null){
		    init(linearShow);
	        scheduleSubtitlesTask(linearShow);
	    }
	 }

     public void scheduleSubtitlesTask(final LinearLayout linearShow)
     {
        if(subtitles!=null){
        	// No timer is started while the paragraph list is missing or empty.
        	if(listP!=null && listP.size()!=0){
	        	 if(mTimer !=null)
	             {
	         		mTimer.cancel();
	         		mTimer.purge();
	         	}
	    		// A fresh Timer is needed because the old one was cancelled. Each Timer has its
	    		// own background thread.
	    		mTimer = new Timer();
	            final int nextPos = findNextPoint();
	            // A negative delay, from findRightPosition returning -1, ends the chain until
	            // doPauseResume or initSubtitlesTask schedules again.
	            if(nextPos >= 0){
	                mTimer.schedule(new TimerTask(){                                 
	                        @Override
	                        public void run() {
	                        	// The current paragraphs are picked on the Timer thread. The views
	                        	// are updated on the UI thread, which then schedules the next
	                        	// task, making a chain of one-shot timers.
	                        	final List<P> subtitles=getCurrentSubtitles();
	                            mParentActivity.runOnUiThread(new Runnable(){
	                                @Override
	                            public void run(){ 
	                            	 updateSubtitlesView(subtitles);
	                                 scheduleSubtitlesTask(linearShow);
	                             }
	                        });
	                    }
	                }, nextPos);
	            }
        	}
        }
     }
     
     /**
      * Returns milliseconds until the next caption boundary. Example at time 5000 with paragraphs
      * [4000-6000], [4000-7000], [8000-9000] and index 0: the ends 6000 and 7000 and the next
      * begin 8000 are collected, the smallest is 6000, so the result is 1000.
      */
     private int findNextPoint() {
 		int nextPointTime=200;
 		int nextPos=0;
 		// With no paragraphs it polls again in 200 ms.
 		if(listP.size()==0){
 			nextPos=200;
 			return nextPointTime;
 		}else{
 			currentPosition = findRightPosition();
 	        if(currentPosition >=0){
 	        	int lastPos = listP.get(currentPosition).getBegin();
 	        	// Moves the index on while playback is still before the indexed paragraph's begin,
 	        	// stopping at the end of the list.
 	        	while(mPlayer.getCurrentPosition() < lastPos){
 	        		currentPosition++;
 	        		if(currentPosition >= listP.size()){
 	        			break;
 	        		} else {
 	        			lastPos = listP.get(currentPosition).getBegin();
 	        		}
 	        	}
 	        	List<Integer> listPos = new ArrayList<Integer>();
 	            if(listP.size() > currentPosition){
 	                // Looks at up to 10 paragraphs. Those sharing lastPos as begin give their end;
 	                // the first with a later begin gives that begin and ends the scan.
 	                for(int i=currentPosition;i< currentPosition + 10;i++){ 
 	                    if(i < listP.size()){
 	                    	int begin=listP.get(i).getBegin();
 							int end=listP.get(i).getEnd();
 	                        if(lastPos==begin){
 	                        	listPos.add(end);
 	                        }	
 	                        if(lastPos < begin){
 	                        	listPos.add(begin);
 	                        	break;
 	                        }	
 	                    }
 	                }
 	            }
         	    if (listPos.size() > 0) {
 	                nextPos = listPos.get(0);
 	                for(int i=0;i<listPos.size();i++){
 	                    if(nextPos > listPos.get(i)) nextPos = listPos.get(i);
 	                }
 	                nextPointTime = nextPos - mPlayer.getCurrentPosition();
 	                // A boundary already passed gives a 200 ms retry instead of an immediate or
 	                // negative delay.
 	                if(nextPointTime <= 0) {
 	                    nextPointTime = 200;
 	                }
 	                return nextPointTime;
 	        	}else{
 	        		return nextPointTime;
 	        	}
 	            
 	        }else{
 	        	// Passes on the -1 from findRightPosition, which scheduleSubtitlesTask treats as
 	        	// "do not schedule".
 	        	nextPos = currentPosition;
 	        	return nextPos;
 	        }
 		}
 	}
	 /**
	  * Collects every paragraph showing at the current time: the one found by search if begin <=
	  * time < end, plus its neighbours with the same begin that have not ended yet.
	  */
	 private List<P>getCurrentSubtitles()
	    {
	    	  List<P> listSameTimeShow = new ArrayList<P>();
	    	  try{
		    	  int currentTime = mPlayer.getCurrentPosition();
		    	  currentPosition = findRightPosition();
		    	  if(listP.get(currentPosition).getBegin() <= currentTime  && listP.get(currentPosition).getEnd() >currentTime){
			    	  listSameTimeShow.add(listP.get(currentPosition));
		    	  }
		          
		    	  // add earlier paragraphs with the same begin time
		    	  int begin = listP.get(currentPosition).getBegin();
		    	  int preSamePos=currentPosition - 1;
		    	  // The backward scan stops before index 0, so it never adds the first paragraph.
		    	  while(preSamePos>0 && begin == listP.get(preSamePos).getBegin())
		    	  {
		    		  if(listP.get(preSamePos).getEnd()>currentTime){
		    			  listSameTimeShow.add(listP.get(preSamePos));
		    		  }
		    		  preSamePos--;
		    	  }
		    	  // add later paragraphs with the same begin time
		    	  int nextSame = currentPosition + 1;
		    	  while((nextSame < listP.size()) && begin == listP.get(nextSame).getBegin())
		    	  {
		    		  if(listP.get(nextSame).getEnd()>currentTime){
		    			  listSameTimeShow.add(listP.get(nextSame));
		    		  }
		    		  nextSame++;
		    	  }
	    	  }catch(Exception e){
	    		  // Any exception, including a -1 index, returns what was gathered so far; a
	    		  // failure at the first lookup returns an empty list.
	    		  e.printStackTrace();
	    	  }
	    	return listSameTimeShow;
	    }

	 	/**
	 	 * Caption style, set by initCCSettingsData. text_size is passed to setTextSize;
	 	 * text_opacity and bg_alpha are alpha values from 0 to 255.
	 	 */
	 	private int text_size=-1;
        private int text_color=-1;
        private int text_effect=0;
        private int bg_color=-1;
        private String text_font="";
        private int text_opacity=0;
        private int bg_alpha=0;
        private String text_edging="";
    /**
     * Hides every caption view, then, if captions are on, gives each current paragraph to the view
     * whose tag equals its region. Views tagged noRegion are laid out by setLayoutParams; region
     * views are placed from the tts origin.
     */
    private void updateSubtitlesView(List<P> listIsShown)
	    {
	        try{
	            if(listTextviews!=null && listTextviews.size()!=0){
	                int j;
	            	for(j=0;j<listTextviews.size();j++){
	            		// Hiding everything first makes captions that have ended disappear; only
	            		// views given a paragraph below are shown again.
	            		listTextviews.get(j).setVisibility(View.INVISIBLE);
	            		listTextviews.get(j).postInvalidate();
	            	}
	            	// Nothing is drawn unless Config.supportClosedCaption is set and
	            	// openCCSettings has been loaded as true.
	            	if(listIsShown!= null && listIsShown.size()!=0 && Config.supportClosedCaption && ccSettingsAreEnabled){
	                    for(int i=0;i<listIsShown.size();i++){
	                        P paragraph = listIsShown.get(i);
	                        CHECKLOOP:
	                        for(j=0;j<listTextviews.size();j++){
	                        	// Tags are region xml_ids, or "noRegion", both set by init.
	                        	if(!listTextviews.get(j).getTag().toString().equalsIgnoreCase(paragraph.getRegion())){
	                        		// paragraphs are shown in the default view when no region matches
	                        		if(listTextviews.get(j).getTag().toString().equalsIgnoreCase("noRegion")){
	                        			CustomTextView tv = listTextviews.get(j);
	                        			HeaderStyle hs = getStyle(paragraph);
	                        			SpannableString content = getTextDecoration(paragraph,hs);
	                        			if(!content.equals(tv.getText())){
	                        				tv.setText(content);
	                        				int currTextSize=text_size;
	                        				float fSize =8;
	                        				float fontMultiplier = 0;
	                        				// Integer arithmetic: a height of 720 gives 720/4 =
	                        				// 180, times 8 = 1440, divided by 100 = 14.
	                        				float fontSize = mScreenHeight/4*8/100;
	                        				float fontScale;
	                        				paragraph.getTts_origin();
	                        				if(text_font.equals("CASUAL")){
	                        					fontMultiplier = (float)0.7;
	                        				}
	                        				if(customCCSettingsAreEnabled){
	                        					tv.setTypeface(fonts.get(text_font));
	                        					fontScale = text_size;
	                        				}else{
	                        					tv.setTypeface(fonts.get(text_font));
	                        					getFontSizeByXML(hs, fontSize, fSize);
	                        				}
	                        				tv.setTextColor(text_color);
	                        				// The text colour's alpha is replaced by text_opacity,
	                        				// and the background's alpha by bg_alpha.
	                        				tv.setTextColor(tv.getTextColors().withAlpha(text_opacity));
	                        				tv.setBackgroundColor(bg_color);
	                        				tv.getBackground().setAlpha(bg_alpha);
	                        				tv.setPadding(1, 1, 1, 1);
	                        				GlobalUtils.setCustomTextEffect(tv, text_effect, R.color.TEXT_COLOR8);
	                        				// The size applied is text_size whichever branch ran
	                        				// above.
	                        				tv.setTextSize(currTextSize);
	                        				tv.setIncludeFontPadding(true);
	                        				// Strike-through comes from the flag getTextDecoration
	                        				// just set; the flag is then cleared for the next
	                        				// paragraph.
	                        				if(enableLineThrough){
	                        					tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	                        				}
	                        				enableLineThrough=false;
	                        				LinearLayout.LayoutParams layparams = setLayoutParams(paragraph,fontMultiplier);
	                        				tv.setLayoutParams(layparams);
	                        				// Shown only while playing and when the text is not
	                        				// blank; otherwise the view stays hidden.
	                        				if(mPlayer != null && mPlayer.isPlaying()){
	                        					if(!tv.getText().toString().trim().equals("")){
	                        						tv.setVisibility(View.VISIBLE);
	                        					}else{
	                        						tv.setVisibility(View.INVISIBLE);
	                        					}
	                        				}
	                        			}else{
	                        				// When the view already holds this text, it stays
	                        				// hidden.
	                        				tv.setVisibility(View.INVISIBLE);
	                        			}
	                        		}
	                        		// Moves on to the next view.
	                        		continue;
	                        	}
                            	CustomTextView tv = listTextviews.get(j);
                            	float fontSize = mScreenHeight/4*8/100;
                            	HeaderStyle hs = getStyle(paragraph);
                            	String origin = paragraph.getTts_origin();
                            	String value="";
                            	// Set default values
                            	float xPos = 40;
                            	float yPos = 80;
                            	float fSize =8;
                            	float fontMultiplier = 0;
                            	float fontScale;
                            	boolean lessPaddingForTop;
                            	float extraPadding;
                            	// Screens under 1000 dp combined get the smaller top-padding
                            	// factor of 0.6; others get 0.8.
                            	if(screenTotal < 1000){
                            		lessPaddingForTop = true;
                            	}else{
                            		lessPaddingForTop = false;
                            	}
                            	if(lessPaddingForTop){
                            		extraPadding = (float) 0.6;
                            	}else{
                            		extraPadding = (float) 0.8;
                            	}

                            	// Obtain the x & y coordinates for Text View placement
                            	if((origin != null) && (!origin.isEmpty())){
                            		// Origin is "x% y%". For "10% 80%", x is the text before the
                            		// first % ("10"), and y runs from two characters past that %
                            		// to the character before the last ("80"). Without an origin,
                            		// 40 and 80 apply.
                            		xPos = Float.parseFloat(origin.substring(0,origin.indexOf("%")));
                            		yPos = Float.parseFloat(origin.substring(origin.indexOf("%")+2,origin.length()-1));
                            	}
                            	// calculate the final x & y position for TextView
                            	float xPosition = (mScreenWidth*xPos)/100;
                            	// On 1280x720 with 10% and 80%, the position is 128 and 576 px.
                            	float yPosition = (mScreenHeight*yPos)/100;

                            	SpannableString content=getTextDecoration(paragraph,hs);
                            	if(!content.equals(tv.getText().toString())){
                            		tv.setText(content);
                            		tv.setTypeface(fonts.get(text_font));
                            		int currTextSize=text_size;
                            		if(text_font.equals("CASUAL")){
                            			fontMultiplier = (float)0.7;
                            		}
                            		if(enableLineThrough){
                            			enableLineThrough=false;
                            		}
                            		if(customCCSettingsAreEnabled){
                            			tv.setTypeface(fonts.get(text_font));
                            			fontScale = text_size;
                            		}else{
                            			tv.setTypeface(fonts.get(text_font));
                            			getFontSizeByXML(hs, fontSize, fSize);
                            			if(hs!= null){
                            				value = hs.getTts_fontSize();
                            			}
                            			if((value != null) && (!value.isEmpty())){
                            				if(value.contains("%")){
                            					fSize = Float.parseFloat(value.substring(0,value.indexOf("%")));
                            					fontScale = mScreenHeight/4*fSize/100;
                            				}else if(value.contains("px")){
                            					fontScale = Float.parseFloat(value.substring(0, value.indexOf("px")));
                            				}else if(value.contains("em")){
                            					fontScale = Float.parseFloat(value.substring(0, value.indexOf("em")));
                            				}else{
                            					fontScale = mScreenHeight/4*fSize/100;
                            				}
                            			}
                            		}
                            		tv.setTextColor(text_color);
                            		tv.setTextColor(tv.getTextColors().withAlpha(text_opacity));

                            		tv.setBackgroundColor(bg_color);
                            		tv.getBackground().setAlpha(bg_alpha);

                            		GlobalUtils.setCustomTextEffect(tv, text_effect, R.color.TEXT_COLOR8);
                            		tv.setPadding(1, 1, 1, 1);
                            		tv.setIncludeFontPadding(true);
                            		tv.setTextSize(currTextSize);
                            		LinearLayout.LayoutParams layparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            		// On 720 px height with factor 0.8: above size 20, pop1 gets
                            		// 288 and other regions (1440/100 = 14) * 0.8 = 11. Otherwise
                            		// pop1 gets (int)(576 * 0.78 - 30) = 419 and other regions 36
                            		// * 0.8 = 28.
                            		if(text_size > 20){
                            			if(paragraph.getRegion().equalsIgnoreCase("pop1")){
                            				layparams.topMargin = (int) (0.5f * yPosition);
                            			}else{
                            				layparams.topMargin = (int) ((((mScreenHeight*2)/100)*extraPadding));
                            			}
                            		}else{
                            			if(paragraph.getRegion().equalsIgnoreCase("pop1")){
                            				layparams.topMargin = (int) ((((int) yPosition*0.78f) - 30f));
                            			}else{
                            				layparams.topMargin = (int) ((((mScreenHeight*5)/100)*extraPadding));
                            			}
                            		}

                            		// The CASUAL font narrows the left margin by 0.7: 128 becomes
                            		// 89.
                            		if(fontMultiplier != 0){
                            			layparams.leftMargin = (int) ((xPosition) * fontMultiplier);
                            		}else{
                            			layparams.leftMargin = (int) (xPosition);
                            		}
                            		tv.setLayoutParams(layparams);

                            		if(mPlayer != null && mPlayer.isPlaying()){
                            			if(!tv.getText().toString().trim().equals("")){
                            				tv.setVisibility(View.VISIBLE);
                            			}else{
                            				tv.setVisibility(View.INVISIBLE);
                            			}
                            		}
                            	}else{
                            		tv.setVisibility(View.INVISIBLE);
                            	}
                            	// A matched paragraph is drawn in its region view once, and the
                            	// search moves to the next paragraph.
                            	break CHECKLOOP;
	                        }
	                    }
	            	}
	            }
	        }catch(Exception e){
	           e.printStackTrace();
	        }
	    }

	  /**
	   * Builds layout params for a noRegion caption. Left or right alignment gets a 10% side
	   * margin (times 0.7 for CASUAL); the default is centred. Top margin on 720 px with factor
	   * 0.8 is 576 * 0.8, which gives 460.
	   */
	  private LinearLayout.LayoutParams setLayoutParams(P paragraph, float fontMultiplier){
	    	LinearLayout.LayoutParams x = null;
	    	boolean makeAdjustment = false;
	    	if(fontMultiplier != 0){
	    		
	    		makeAdjustment = true;
	    	}else{
	    		makeAdjustment = false;
	    	}
	    	int gravity = Gravity.CENTER_HORIZONTAL;
	    	String textAlign = "";
	    	float extraPadding;
	    	if(screenTotal < 1000){
	    		extraPadding = (float) 0.6;
	    	}else{
	    		extraPadding = (float) 0.8;
	    	}
	    	// An empty value, or any value other than left or right, keeps the caption centred.
	    	if(!paragraph.getTts_textAlign().isEmpty()){
	    		textAlign = paragraph.getTts_textAlign();
	    		if(textAlign.equalsIgnoreCase("left")){
	    			gravity = Gravity.LEFT;
	    		}
	    		if(textAlign.equalsIgnoreCase("right")){
	    			gravity = Gravity.RIGHT;
	    		}
	    	}
	    		if(gravity == Gravity.LEFT){
	    			// text aligned from left (10%)
	    			x = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT);
	    			if(makeAdjustment){
						x.leftMargin = (int) (((mScreenWidth*10)/100) * fontMultiplier);}
	    			else{
	    			x.leftMargin = ((mScreenWidth*10)/100);
	    			}
	    		}else if(gravity == Gravity.CENTER_HORIZONTAL){
	    			// text aligned from center
	    			x = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL);
	    		}else if(gravity == Gravity.RIGHT){
	    			// text aligned to right
	    			x = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT);
	    			if(makeAdjustment){
		    			x.rightMargin = (int) (((mScreenWidth*10)/100) * fontMultiplier);}
	    			else{
	    			x.rightMargin = ((mScreenWidth*10)/100);
	    			}
	    		}
	    		x.topMargin=(int) (((mScreenHeight*80)/100) * extraPadding);
	    	return x;
	    }
	    
	    
	  /**
	   * Turns a style's tts font size into pixels. "50%" of a quarter of 720 px gives 180 * 50 /
	   * 100 = 90. "px" and "em" values are used as numbers. With no value, fontSize is returned.
	   */
	  private float getFontSizeByXML(HeaderStyle hs, float fontSize, float fSize)
	    {
		  float fontScale = fontSize;
		  String value="";
		  	if((hs!= null)){
            	value = hs.getTts_fontSize();
            }
            if((value != null) && (!value.isEmpty())){
            	if(value.contains("%")){
                    fontScale = Float.parseFloat(value.substring(0,value.indexOf("%")));
                    fontScale = mScreenHeight/4*fontScale/100;
                    
                }else if(value.contains("px")){
                	fontScale = Float.parseFloat(value.substring(0, value.indexOf("px")));
                    
                }else if(value.contains("em")){
                	fontScale = Float.parseFloat(value.substring(0, value.indexOf("em")));
                }else{
                    fontScale = mScreenHeight/4*fSize/100;
                }
            }
		  return fontScale;
	    }
	  
	 /**
	  * A span style takes precedence over the paragraph style. If several styles share the id, the
	  * last one wins; null means none matched.
	  */
	 public HeaderStyle getStyle(P paragraph)
     {
         HeaderStyle hs = null;
         if(!paragraph.getSpan().getStyle().isEmpty()){
        	 for (int i=0; i<listS.size(); i++) {
        		 if(listS.get(i).getXml_id().equalsIgnoreCase(paragraph.getSpan().getStyle())){
        			 hs = listS.get(i);
        		 }
        	 }
         }else if (!paragraph.getStyle().isEmpty()){
        	for (int i=0; i<listS.size(); i++) {
        		 if(listS.get(i).getXml_id().equalsIgnoreCase(paragraph.getStyle())){
        			 hs = listS.get(i);
        		 }
        	 }
         }
         return hs;
         
     }
	    
	    
	  /**
	   * Underlines the whole text as a span. A line-through decoration only sets
	   * enableLineThrough, which updateSubtitlesView reads. An empty decoration leaves the flag as
	   * it was.
	   */
	  public SpannableString getTextDecoration(P paragraph, HeaderStyle hs){
          String text = paragraph.getSpan().getContent();
          String textDecoration = "";
          if(!paragraph.getSpan().getTts_textDecoration().isEmpty()){
              textDecoration = paragraph.getSpan().getTts_textDecoration();
          }
          SpannableString content = new SpannableString(text);
          if(!textDecoration.isEmpty()){
              if(textDecoration.equalsIgnoreCase("underline")){
                  content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
              }else if(textDecoration.equalsIgnoreCase("lineThrough")){
                  enableLineThrough=true;
              }else if(textDecoration.equalsIgnoreCase("underline lineThrough")){
                  content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                  enableLineThrough=true;
              }else{
                  enableLineThrough=false;
              }
          }
          return content;
      }
	 
	 /**
	  * Binary search over listP for the paragraph at the current time. Example with [0-2000],
	  * [3000-5000], [6000-8000] at 5500: positions 1, 2, 1 narrow small and big to 1 and 2, and
	  * since 5500 > 3000 it returns 1.
	  */
	 private int findRightPosition()
	 {
	 	 int position=0,small=0;
	 	 try{
	     if(listP!=null && listP.size() > 0 && mPlayer != null){
	     	int big=listP.size(),currentTime=0;
	     	currentTime=mPlayer.getCurrentPosition();
	     	// At time 0 it returns 0 without searching.
	     	if(currentTime==0)
	     		return 0;
	     	position=(big+small)/2;

	     	while((currentTime < listP.get(position).getBegin()) || (currentTime >listP.get(position).getEnd())){
				if(currentTime<listP.get(position).getBegin()){
					big=position;
					position=(position+small)/2;
				}else if(currentTime>listP.get(position).getEnd()){
					small=position;
					position=(position+big)/2;
				}
				// Once the range narrows to two neighbours, it returns small if the time is past
				// small's begin, else big.
				if(big-small==1 || position==big){
					if(currentTime>listP.get(small).getBegin())
						return small;
					else
						return big;
				}
			}
	     	return position;
	     }else{
	     	// -1 when there are no paragraphs or no player; the exception path returns -1 too.
	     	return -1;
	     }
	 	 }catch(Exception e){
	 		 e.printStackTrace();
	 	 }
	 	 return -1;
}
	 
	 /**
	  * One-time setup. Saves the container, takes header styles and body paragraphs from the
	  * subtitles, and adds a hidden CustomTextView for each layout region, or one tagged noRegion
	  * when there are none.
	  */
	 private void init(LinearLayout linearShow){
			if(!isInit){
				isInit=true;
				List<Region>listR = null;
				this.linearShow=linearShow;
				if(subtitles!= null){
					listTextviews =new ArrayList<CustomTextView>();
		    		if(subtitles.getHead()!=null && subtitles.getHead().getLayout()!=null && subtitles.getHead().getLayout().size()!=0){
		    			List<Region>layout=new ArrayList<Region>();
		    			listR = subtitles.getHead().getLayout();
		    		}
		    		if (subtitles.getHead()!=null && subtitles.getHead().getHeaderStyle()!=null && subtitles.getHead().getHeaderStyle().size()!=0){
        		   			listS = new ArrayList<HeaderStyle>();
        		   			listS = subtitles.getHead().getHeaderStyle();
		    		}
		    		if(listP ==null){
    		    		listP =new ArrayList<P>();
    		    	}
		    		if(subtitles.getBody()!=null){
		    			// The body's paragraph list replaces the empty list made above.
		    			listP = subtitles.getBody().getDiv();
		    		}
		    		if(listR != null && listR.size() != 0){
			    		for(int i=0;i<listR.size();i++){
			    			final CustomTextView tv = new CustomTextView(mContext);
			    			tv.setTag(listR.get(i).getXml_id());
			    			// Added as GONE; updateSubtitlesView later switches between INVISIBLE
			    			// and VISIBLE.
			    			tv.setVisibility(View.GONE);
			                listTextviews.add(tv); 
			                linearShow.addView(tv); 
			    		}
		    		}else{
		    			CustomTextView tv = new CustomTextView(mContext);
		    			tv.setTag("noRegion");
		    			tv.setVisibility(View.GONE);
		                listTextviews.add(tv); 
		                linearShow.addView(tv);
		    		}
		    	}
			   
			}
		 }
	 /**
	  * Shows the caption container only when closed captions are supported for this title and
	  * switched on. It is hidden when switched off; without support it is left as it is.
	  */
	 private void updateSubTitlesView(){
         boolean isCCOpen = true;
         if(Config.supportClosedCaption && mHasClosedCaption){
             isCCOpen = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("openCCSettings", true);
             if(ccSettingsAreEnabled){

                 if(linearShow != null){
                     // The position check keeps the container hidden before playback starts.
                     // Preferences are reloaded when it appears.
                     if(mPlayer != null && mPlayer.getCurrentPosition() > 0){
                         linearShow.setVisibility(View.VISIBLE);
                         initCCSettingsData();
                     }
                     
                 }
             }else{
                 if(linearShow != null)linearShow.setVisibility(View.INVISIBLE);
             }
         }
     }
    /**
     * Stops caption updates and sends the end-of-session event.
     */
    public void stoped(){
    	if(mTimer !=null)
    	{
    		mTimer.cancel();
    		mTimer.purge();
    	}
		GATracker.getInstance().sendEvent("Video Player", "End Session", mTitleName, mIsMovie, mIsRental, mIsHD, mIsUV);

    }
    private Timer mTimer;

    /**
     * A null list keeps the current static list. The observer is stored as given and receives
     * language indexes from the caption menu.
     */
    public void setLangList(String[] langlist, WidevineStreamPlayer.Observer observer)
    {
    	if(langlist != null){
    		mLangList = langlist;
    	}
    	mObserver = observer;
    }
    
    /**
     * Title and flags sent with every player GATracker event from this controller.
     */
    public void setGATrackerData(String titleName, boolean isMovie, boolean isRental, boolean isHD, boolean isUV)
    {
    	mTitleName = titleName;
    	mIsMovie = isMovie;
    	mIsRental = isRental;
    	mIsHD = isHD;
    	mIsUV = isUV;
    }

    /**
     * While the given view is shown, show() keeps the controls hidden.
     */
    public void setAutoPlayDialog(View view){
        this.autoPlayDialog = view;
    }
   }
