/*
 * Lets the user style closed captions and shows the result on a sample text view. The settings are
 * an on/off switch, text size, text opacity, background opacity, font, text color, background
 * color and text effect. onCreate loads the font map and a screen-based size multiplier.
 * onCreateView inflates the layout and gives each control a listener, then posts setUpCCSettings
 * to load saved values into the shared current* fields, the preview and the controls. On every
 * onPause, save writes those fields to the default SharedPreferences, sends analytics events and
 * then calls the optional close callback.
 */
package cc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Locale;

import tracking.GATracker;

import utilities.GlobalUtils;

import view.CustomTextView;
import view.Switch;

/**
 * The listeners, setUpCCSettings, addToFontMultiplier and save all read and write the fields
 * below, so any change to one field's meaning has to be carried through each of them.
 */
public class ClosedCaptionSettings_Fragment extends DialogFragment {
	
	// bundle
	Bundle args = null;
	
	// Views
	RelativeLayout mainRL;
	/**
	 * Clickable rows for the text effects. A click stores code 0 (plain), 1 (stroke), 2 (big
	 * shadow) or 3 (part shadow), and setBackgroundForChosenTxtEffct then outlines the chosen row.
	 */
	RelativeLayout bigShadowRL;
	RelativeLayout partShadowRL;
	RelativeLayout strokeShadowRL;
	RelativeLayout plainShadowRL;
	
	/**
	 * Panel holding the controls. Its own click listener consumes taps on it, so they never reach
	 * mainRL, which closes the screen.
	 */
	LinearLayout mainInnerLL;
	
	Switch ccSettingsOnOffSwitch;
	
	/**
	 * Preview view. Every listener applies its change here right away, so the user sees the result
	 * before anything is saved.
	 */
	CustomTextView demoTextView;
	
	SeekBar textSizeSeek;
	SeekBar textOpacitySeek;
	SeekBar backgroundOpacitySeek;
	
	Spinner fontSpinner;
	/**
	 * Keys of typeFaces in the map's iteration order. Index i here is spinner position i, both in
	 * FontSelectionAdapter and in onItemSelected.
	 */
	String[] fontNames;
	
	RadioGroup colorRadioGroup;
	RadioGroup bckgrndRadioGroup;
	
	/*
	 * CONSTANTS
	 */
	
	final int seekMax = 100;
	/**
	 * Equals 40 on the 0..100 scale. The size listener ignores progress at or below this, so
	 * dragging cannot make the preview smaller than 40 percent of currentTextSizeMax.
	 */
	final int textSizeSeekMin = (int)(seekMax * 0.40);
	/**
	 * Full alpha. Opacity progress 0..100 is mapped onto 0..alphaMax, and stored alphas are mapped
	 * back the same way.
	 */
	final int alphaMax = 255;
	
	final String previewMessage = "Lorem ipsum dolor sit amet, cons";
	
	/* 
	 * FIELDS depending on devices
	 */
	
	int textSizeMaxAtStart = 30;
	/**
	 * Not used in the code shown here.
	 */
	int textBoxMaxWidth = 0;
	/**
	 * When nonzero, save stores the text size capped at this value and stores this value as the
	 * max size. At zero, the stored max falls back to textSizeMaxAtStart.
	 */
	int textSizeLimitSetByScreen = 0;
	/**
	 * Screen-based factor from getMulitplier. setUpCCSettings multiplies the resource max text
	 * size by it. It is 1 when getMulitplier fails.
	 */
	float fontSizeMultiplier = 1f;
	
	/* 
	 * VARIABLES FOR PREFERENCES 
	 */
	
	private int currentScreenOrientation;
	
	/**
	 * Preview state that the listeners, setUpCCSettings and addToFontMultiplier write and that
	 * save persists. Alphas run 0..255, colors are packed ARGB ints taken from resources, and the
	 * effect is a code from 0 to 3.
	 */
	private int currentTextSize = 0;
	private int currentTextAlpha = 0;
	private int currentBackgroundAlpha = 0;
	private int currentTextColor = 0;
	private int currentTextEffect = 0;
	private int currentBackgroundColor = 0;
	private String currentFont = "";
	
	/**
	 * Counts the skipped first spinner selection. Once it is above zero, every later selection is
	 * applied.
	 */
	private int fontSelectedCounter = 0;
	/**
	 * Size limit for the CASUAL font, equal to 85 percent of textSizeMaxAtStart. It is computed in
	 * setUpCCSettings.
	 */
	private int casualTextSizeMax = 0;
	/**
	 * Text size at progress 100. It stays zero until setUpCCSettings sets it to textSizeMaxAtStart
	 * or to casualTextSizeMax, and the progress formulas divide by it.
	 */
	private int currentTextSizeMax = 0;
	
	/**
	 * Keeps addToFontMultiplier from running before currentTextSizeMax and casualTextSizeMax are
	 * set.
	 */
	private boolean setUpFinished = false;
	
	Typeface typeFace;
	/**
	 * Replaced in onCreate by the map from GlobalUtils.getFonts, whose keys become fontNames.
	 */
	LinkedHashMap<String, Typeface> typeFaces = new LinkedHashMap<String, Typeface>();
	/**
	 * Spinner adapter. It reads fontNames and typeFaces directly instead of its own ArrayAdapter
	 * list.
	 */
	FontSelectionAdapter fsa = null;

	
	/**
	 * Implemented by the host. onClose is called after each save in onPause.
	 */
	public interface onCloseCallback {
        public void onClose();
    }
	
	/**
	 * Stays null when the fragment is built with the no-argument constructor, so onPause checks it
	 * before use.
	 */
	onCloseCallback callBack = null;
	
	public ClosedCaptionSettings_Fragment(onCloseCallback callBack){
        super();
        
        this.callBack = callBack;
		
	}
	
	public ClosedCaptionSettings_Fragment(){
        super();
		
	}
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        // get the arguments
        args = getArguments();
        
        // Must run before fontNames is built, because fontNames is sized from this map and filled
        // from its keys.
        typeFaces = GlobalUtils.getFonts(getActivity());
        
        fontNames = new String[typeFaces.size()];
        // The array already has the map's exact size, so toArray fills it in place rather than
        // allocating a new one.
        typeFaces.keySet().toArray(fontNames);
        
        if(args != null){
        	
        	
        }
        
        // get values from resources
        textSizeMaxAtStart = getResources().getInteger(R.integer.TEXT_SIZE_MAX_AT_START);
        
        // Must follow the read of TEXT_SIZE_MAX_AT_START, because getMulitplier switches on
        // textSizeMaxAtStart. This call sees the raw resource value; setUpCCSettings scales it
        // later.
        fontSizeMultiplier = getMulitplier();
        
        // current screen orientation (1 is portrait , 2 is landscape  ) 
        currentScreenOrientation = getResources().getConfiguration().orientation;
        
        
        
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = null;
        
        try {
            
            // Any exception from here to the end of the try block is printed, and the method then
            // returns a null view.
            view = inflater.inflate(R.layout.fragment_layout_closed_caption_settings, container, false);


            /*
             * GET VIEWS AND SET LISTENERS
             */
            
            mainRL = (RelativeLayout) view.findViewById(R.id.mainRL);
            // A tap outside the inner panel closes the screen by popping the back stack. With no
            // back stack entry, the tap does nothing.
            mainRL.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // exit on click
                    if( getFragmentManager().getBackStackEntryCount() > 0 ) {
                    	getFragmentManager().popBackStack();
                    }
                    
                    
                }
            });
            
            mainInnerLL = (LinearLayout) view.findViewById(R.id.mainInnerLL) ;
            mainInnerLL.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // capture to not close when clicked
                    
                }
            });
            
            ccSettingsOnOffSwitch = (Switch) view.findViewById(R.id.ccSettingsOnOffSwitch);
            
            demoTextView = (CustomTextView) view.findViewById(R.id.demoTextView);
            // Fixed sample text, so size, font and effect changes can be compared on the same
            // characters.
            demoTextView.setText(previewMessage);

            
            textSizeSeek = (SeekBar) view.findViewById(R.id.textSizeSeek);
            // All three seek bars share the 0..seekMax scale. Size maps onto currentTextSizeMax,
            // and both opacities map onto alphaMax.
            textSizeSeek.setMax(seekMax);
            textSizeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    
                }
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {

                    // Only user drags change the size. Calls to setProgress from setUpCCSettings
                    // and addToFontMultiplier move the thumb without resizing again.
                    if (fromUser) {
                        
                        if (progress > textSizeSeekMin) {
                            try {
                                // Example: with currentTextSizeMax 21 and progress 60, the size is
                                // (int)(21 * 0.6) = 12. A max of 0 gives size 0.
                                currentTextSize = (int) (currentTextSizeMax * ((float)progress / (float)seekMax));
                                demoTextView.setTextSize(currentTextSize);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                        }
                    }
                }
            });
            
            
            textOpacitySeek = (SeekBar) view.findViewById(R.id.textOpacitySeek);
            textOpacitySeek.setMax(seekMax);
            textOpacitySeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    
                }
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                		boolean fromUser) {
                    if(fromUser) {
                    	// Progress at or below 20 is ignored. Above it, progress 50 gives alpha
                    	// (int)(255 * 0.5) = 127.
                    	if (progress > (int)(seekMax * 0.20)) {
                            try {
                                currentTextAlpha = (int) (alphaMax * ((float)progress / (float)seekMax));
                                // withAlpha keeps the chosen color's RGB and replaces only its
                                // alpha, so color and opacity stay independent.
                                demoTextView.setTextColor(demoTextView.getTextColors().withAlpha(currentTextAlpha));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                        }
                    	
                    }
                    
                    
                }
            });
            
            backgroundOpacitySeek = (SeekBar) view.findViewById(R.id.backgroundOpacitySeek);
            backgroundOpacitySeek.setMax(seekMax);
            backgroundOpacitySeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    
                }
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                		boolean fromUser) {
                    
                    if(fromUser){
                    	// Progress 0 is ignored, so the lowest alpha a drag can set is (int)(255 *
                    	// 0.01) = 2, and progress 100 gives 255.
                    	if (progress > 0) {
                            try {
                                currentBackgroundAlpha = (int) (alphaMax * ((float)progress / (float)seekMax));
                                // This needs the preview to have a background drawable, which
                                // setUpCCSettings provides through setBackgroundColor. Without
                                // one, the exception is caught and only printed.
                                demoTextView.getBackground().setAlpha(currentBackgroundAlpha);
                                demoTextView.invalidate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }                        
                        }
                    }
                    
                }
            });

            
            // spinner
            fontSpinner = (Spinner) view.findViewById(R.id.fontSpinner);

            
            fsa = new FontSelectionAdapter(getActivity(), R.layout.dropdown_item);
            fsa.setDropDownViewResource(R.layout.dropdown);
            fontSpinner.setAdapter(fsa);
            // Returning false lets every touch reach the spinner's normal handling.
            fontSpinner.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            
            fontSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedView,
                        int position, long id) {

                    // the first selection callback comes from the initial layout and is skipped
                    if (fontSelectedCounter > 0) {
                        // position is an index into fontNames, the same array that the adapter's
                        // getItem reads.
                        currentFont = fontNames[position];
                        typeFace = typeFaces.get(currentFont);

                        demoTextView.setTypeface(typeFace);
                        // fontTV is the closed-spinner text that getView inflates, so the spinner
                        // itself also shows the chosen font.
                        TextView typeFaceTextView = (TextView) fontSpinner.findViewById(R.id.fontTV);
                        typeFaceTextView.setTypeface(typeFace);

                        // Until setup ends, a selection only updates the typefaces. Afterwards it
                        // also rescales the size for the CASUAL limit.
                        if (setUpFinished) {
                            addToFontMultiplier(currentFont);
                        }
                    } else {
                        fontSelectedCounter++;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    
                }
            });

            // color changed listener
            colorRadioGroup = (RadioGroup) view.findViewById(R.id.colorRadioGroup);
            colorRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Each case loads one resource color and applies it to the preview. The same
                    // eight resources back the background group and the radio button matching in
                    // setUpCCSettings.
                    switch (checkedId) {
                        case R.id.colorWhite: {
                                currentTextColor = getResources().getColor(R.color.TEXT_COLOR1);
                                // setTextColor replaces the whole color, including its alpha, so
                                // the next line applies currentTextAlpha again to keep the chosen
                                // opacity.
                                demoTextView.setTextColor(currentTextColor);
                                demoTextView.setTextColor(demoTextView.getTextColors().withAlpha(currentTextAlpha));
                                demoTextView.invalidate();
                            break;
                        }
                        case R.id.colorYellow: {
                            currentTextColor = getResources().getColor(R.color.TEXT_COLOR2);
                            demoTextView.setTextColor(currentTextColor);
                            demoTextView.setTextColor(demoTextView.getTextColors().withAlpha(currentTextAlpha));
                            demoTextView.invalidate();
                            break;
                        }
                        case R.id.colorGreen: {
                            currentTextColor = getResources().getColor(R.color.TEXT_COLOR3);
                            demoTextView.setTextColor(currentTextColor);
                            demoTextView.setTextColor(demoTextView.getTextColors().withAlpha(currentTextAlpha));
                            demoTextView.invalidate();
                            break;
                        }
                        case R.id.colorCyan: {
                            currentTextColor = getResources().getColor(R.color.TEXT_COLOR4);
                            demoTextView.setTextColor(currentTextColor);
                            demoTextView.setTextColor(demoTextView.getTextColors().withAlpha(currentTextAlpha));
                            demoTextView.invalidate();
                            break;
                        }
                        case R.id.colorBlue: {
                            currentTextColor = getResources().getColor(R.color.TEXT_COLOR5);
                            demoTextView.setTextColor(currentTextColor);
                            demoTextView.setTextColor(demoTextView.getTextColors().withAlpha(currentTextAlpha));
                            demoTextView.invalidate();
                            break;
                        }
                        case R.id.colorMagenta: {
                            currentTextColor = getResources().getColor(R.color.TEXT_COLOR6);
                            demoTextView.setTextColor(currentTextColor);
                            demoTextView.setTextColor(demoTextView.getTextColors().withAlpha(currentTextAlpha));
                            demoTextView.invalidate();
                            break;
                        }
                        case R.id.colorRed: {
                            currentTextColor = getResources().getColor(R.color.TEXT_COLOR7);
                            demoTextView.setTextColor(currentTextColor);
                            demoTextView.setTextColor(demoTextView.getTextColors().withAlpha(currentTextAlpha));
                            demoTextView.invalidate();
                            break;
                        }
                        case R.id.colorBlack: {
                            currentTextColor = getResources().getColor(R.color.TEXT_COLOR8);
                            demoTextView.setTextColor(currentTextColor);
                            demoTextView.setTextColor(demoTextView.getTextColors().withAlpha(currentTextAlpha));
                            demoTextView.invalidate();
                            break;
                        }
                        // Unknown ids leave the color and preview unchanged.
                        default: {
                            break;
                        }
                    }

                }
                
            });
            
            bckgrndRadioGroup = (RadioGroup) view.findViewById(R.id.bckgrndRadioGroup);
            bckgrndRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    
                    switch (checkedId) {
                    case R.id.bckgrndColorWhite: {
                            currentBackgroundColor = getResources().getColor(R.color.TEXT_COLOR1);
                            // setBackgroundColor replaces the background drawable at full color
                            // alpha, so currentBackgroundAlpha is applied again right after.
                            demoTextView.setBackgroundColor(currentBackgroundColor);
                            demoTextView.getBackground().setAlpha(currentBackgroundAlpha);
                            demoTextView.invalidate();
                        break;
                    }
                    case R.id.bckgrndColorYellow: {
                        currentBackgroundColor = getResources().getColor(R.color.TEXT_COLOR2);
                        demoTextView.setBackgroundColor(currentBackgroundColor);
                        demoTextView.getBackground().setAlpha(currentBackgroundAlpha);
                        demoTextView.invalidate();
                        break;
                    }
                    case R.id.bckgrndColorGreen: {
                        currentBackgroundColor = getResources().getColor(R.color.TEXT_COLOR3);
                        demoTextView.setBackgroundColor(currentBackgroundColor);
                        demoTextView.getBackground().setAlpha(currentBackgroundAlpha);
                        demoTextView.invalidate();
                        break;
                    }
                    case R.id.bckgrndColorCyan: {
                        currentBackgroundColor = getResources().getColor(R.color.TEXT_COLOR4);
                        demoTextView.setBackgroundColor(currentBackgroundColor);
                        demoTextView.getBackground().setAlpha(currentBackgroundAlpha);
                        demoTextView.invalidate();
                        break;
                    }
                    case R.id.bckgrndColorBlue: {
                        currentBackgroundColor = getResources().getColor(R.color.TEXT_COLOR5);
                        demoTextView.setBackgroundColor(currentBackgroundColor);
                        demoTextView.getBackground().setAlpha(currentBackgroundAlpha);
                        demoTextView.invalidate();
                        break;
                    }
                    case R.id.bckgrndColorMagenta: {
                        currentBackgroundColor = getResources().getColor(R.color.TEXT_COLOR6);
                        demoTextView.setBackgroundColor(currentBackgroundColor);
                        demoTextView.getBackground().setAlpha(currentBackgroundAlpha);
                        demoTextView.invalidate();
                        break;
                    }
                    case R.id.bckgrndColorRed: {
                        currentBackgroundColor = getResources().getColor(R.color.TEXT_COLOR7);
                        demoTextView.setBackgroundColor(currentBackgroundColor);
                        demoTextView.getBackground().setAlpha(currentBackgroundAlpha);
                        demoTextView.invalidate();
                        break;
                    }
                    case R.id.bckgrndColorBlack: {
                        currentBackgroundColor = getResources().getColor(R.color.TEXT_COLOR8);
                        demoTextView.setBackgroundColor(currentBackgroundColor);
                        demoTextView.getBackground().setAlpha(currentBackgroundAlpha);
                        demoTextView.invalidate();
                        break;
                    }
                    default: {
                        break;
                    }
                }

                    
                }
            });
            
            
            // text effect layouts
            plainShadowRL = (RelativeLayout) view.findViewById(R.id.plainShadowRL); 
            plainShadowRL.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The plain effect removes both the stroke and any outer shadows.
                    currentTextEffect =  0;
                    setBackgroundForChosenTxtEffct(currentTextEffect);
                    
                    demoTextView.setStroke(0, 0);
                    demoTextView.clearOuterShadows();
                    demoTextView.invalidate();
                    
                }
            });
            
            strokeShadowRL = (RelativeLayout) view.findViewById(R.id.strokeShadowRL);
            
            strokeShadowRL.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    currentTextEffect = 1;
                    setBackgroundForChosenTxtEffct(currentTextEffect);
                    
                    // Stroke effect: a 1-unit outline in the TEXT_COLOR8 resource color with no
                    // outer shadow. Old shadows are cleared so effects never pile up.
                    demoTextView.setStroke(1f, getResources().getColor(R.color.TEXT_COLOR8));
                    demoTextView.clearOuterShadows();
    
                    demoTextView.invalidate();
                }
            });
            
            bigShadowRL= (RelativeLayout) view.findViewById(R.id.bigShadowRL);
            bigShadowRL.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    currentTextEffect = 2;
                    setBackgroundForChosenTxtEffct(currentTextEffect);
                    
                    int color = getResources().getColor(R.color.TEXT_COLOR8);
                    
                    demoTextView.setStroke(1f, color);
                    demoTextView.clearOuterShadows();
                    
                    // Big shadow keeps the stroke and adds one outer shadow with radius 6 and no
                    // offset.
                    demoTextView.addOuterShadow(6, 0, 0, color);

                    demoTextView.invalidate();
                }
            });
            
            partShadowRL = (RelativeLayout) view.findViewById(R.id.partShadowRL);
            partShadowRL.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    currentTextEffect = 3;
                    setBackgroundForChosenTxtEffct(currentTextEffect);
                    
                    int color = getResources().getColor(R.color.TEXT_COLOR8);
                    
                    demoTextView.setStroke(0, 0);
                    demoTextView.clearOuterShadows();
                    // Part shadow has no stroke and one outer shadow with radius 2, offset by 2
                    // and 2.
                    demoTextView.addOuterShadow(2, 2, 2, color);

                    demoTextView.invalidate();
                    
                }
            });
            
            
            
            
            // call when view is rendered
            view.post(new Runnable()
            {
                @Override
                public void run()
                {                   
                    // Posting defers setup until the view has been attached and the message queue
                    // reaches it. By then every listener above exists, so restoring controls also
                    // drives their listeners.
                    setUpCCSettings();
                }
            });

            // Raises the inflated root within its parent's child order so it draws above its
            // siblings.
            view.bringToFront();

        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        
        return view;
    }
    
    
    @Override
    public void onPause() {
        
        // Saving on every pause persists the settings however the screen is left. The callback
        // runs after save, so it sees the committed values.
        super.onPause();
        
        // save on pause
        save();
        
        if(callBack != null){
        	callBack.onClose();
        }
        
    }
    
    @Override
    public void onDetach() {
    	
    	super.onDetach();
    	
        
    }
    
    
	/*
	 * STORE THE SETTINGS IN THE SHARED PREFERENCES
	 */
	
    
    private void save() {


        try {
            
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
           
            Editor editor = prefs.edit();
                        
            // Keys read back by setUpCCSettings. CHROMECAST_FONTSIZE, text_max_size and the capped
            // text_size are written only here.
            editor.putBoolean("customCCSettingsEnabled", ccSettingsOnOffSwitch.isChecked());
            
            editor.putString("text_font", currentFont);
            editor.putInt("text_color", currentTextColor);
            editor.putInt("text_opacity", currentTextAlpha);
            editor.putInt("text_effect", currentTextEffect);
            editor.putInt("bg_color", currentBackgroundColor);
            editor.putInt("bg_opacity", currentBackgroundAlpha);
            // A fraction from 0 to 1 of the size seek bar; see getChromeCastFontSize.
            editor.putFloat("CHROMECAST_FONTSIZE", getChromeCastFontSize());

            // Example: with a limit of 20, size 24 is stored as 20 and size 16 as 16. With a limit
            // of 0, the size is stored unchanged.
            if (textSizeLimitSetByScreen != 0 && (currentTextSize >= textSizeLimitSetByScreen)) {
                editor.putInt("text_size", textSizeLimitSetByScreen);
                
            } else {
                editor.putInt("text_size", currentTextSize);
            }
            
            // textSizeMaxAtStart here is the multiplier-scaled value if setUpCCSettings has run,
            // otherwise the value from onCreate.
            if (textSizeLimitSetByScreen != 0) {
                editor.putInt("text_max_size", textSizeLimitSetByScreen);
            } else {
                editor.putInt("text_max_size", textSizeMaxAtStart);
            }
            
            // commit writes synchronously, so the preferences are on disk before the analytics
            // calls and before onClose.
            editor.commit();
            
            //Send ANALYTICS
            
            
            String switchStatus;
            if (ccSettingsOnOffSwitch.isChecked()) {
                switchStatus = "On" ;
            } else {
                switchStatus = "Off";
            }
            
            // Maps each effect code to an analytics label. A code outside 0..3 sends an empty
            // label.
            String shadowStyle = "";
            if (currentTextEffect == 0) {
                shadowStyle = "None";
            } else if (currentTextEffect == 1) {
                shadowStyle = "Stroke";
            } else if (currentTextEffect == 3) {
                shadowStyle = "Glow";
            } else if (currentTextEffect == 2) {
                shadowStyle = "DropRight";
            }
            
            GATracker.getInstance().sendEvent("Settings",
                    "Closed Captioning Custom", switchStatus);
            // The same switch state is sent twice: mixed case for the Settings event and upper
            // case, with a fixed locale, for this one.
            GATracker.getInstance().sendEvent("CC Custom Setting", "Main Switch",
                    switchStatus.toUpperCase(Locale.US));
            GATracker.getInstance().sendEvent("CC Custom Setting", "Shadow Style",
                    shadowStyle);
            GATracker.getInstance().sendEvent("CC Custom Setting", "Font Style",
                    currentFont.replace("_", " "));
            GATracker.getInstance().sendEvent("CC Custom Setting", "Font Size",
                   currentTextSize+"");
            

        } catch (Exception e) {
            e.printStackTrace();
        }

        

    }
    
    private void setUpCCSettings(){
        
        try {
            
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            
            // Without a saved value, the switch keeps the state given by the layout.
            if(prefs.contains("customCCSettingsEnabled")){
                ccSettingsOnOffSwitch.setChecked(prefs.getBoolean("customCCSettingsEnabled", false));
            }
            // Each read has a default, so a first run gets size 16, a monospace font, full-opacity
            // TEXT_COLOR8 text on a full-opacity TEXT_COLOR1 background, and no effect.
            currentTextSize = prefs.getInt("text_size", 16);
            currentFont = prefs.getString("text_font", "MONOSPACE_SANS_SERIF");
            currentTextColor = prefs.getInt("text_color", getResources().getColor(R.color.TEXT_COLOR8));
            currentTextAlpha = prefs.getInt("text_opacity", 255);
            currentBackgroundColor = prefs.getInt("bg_color", getResources().getColor(R.color.TEXT_COLOR1));
            currentBackgroundAlpha = prefs.getInt("bg_opacity", 255);
            currentTextEffect = prefs.getInt("text_effect", 0);
            
            demoTextView.setTextSize(currentTextSize);
            demoTextView.setTextColor(currentTextColor);
            // Same order as the listeners: set the color first, then apply the alpha, because
            // setTextColor replaces the alpha.
            demoTextView.setTextColor(demoTextView.getTextColors().withAlpha(currentTextAlpha));
            demoTextView.setBackgroundColor(currentBackgroundColor);
            // setBackgroundColor gives the preview a new background drawable, and this alpha is
            // applied to it. The opacity listener depends on that drawable.
            demoTextView.getBackground().setAlpha(currentBackgroundAlpha);
            demoTextView.setTypeface(typeFaces.get(currentFont));
            
            // Selects the spinner row of the saved font. An unknown font name selects nothing, and
            // the preview typeface then comes from typeFaces.get for that name.
            for(int i = 0; fontNames.length > i ; i++){
                if(fontNames[i].equals(currentFont)){
                    fontSpinner.setSelection(i);
                }
            }
            
            // Applies the saved effect code through GlobalUtils rather than the click handlers, so
            // no row click is simulated.
            GlobalUtils.setCustomTextEffect(demoTextView, currentTextEffect, R.color.TEXT_COLOR8);
            
            
            // Checks the radio button whose resource color equals the saved background color.
            // Checking it fires the group listener, which applies the same color and alpha again.
            // A color matching no resource checks nothing.
            if(currentBackgroundColor == getResources().getColor(R.color.TEXT_COLOR8)){
                RadioButton radioButton = (RadioButton) bckgrndRadioGroup.findViewById(R.id.bckgrndColorBlack);
                radioButton.setChecked(true) ;
                
            } else if(currentBackgroundColor == getResources().getColor(R.color.TEXT_COLOR6)){
                RadioButton radioButton = (RadioButton) bckgrndRadioGroup.findViewById(R.id.bckgrndColorMagenta);
                radioButton.setChecked(true) ;
                
            } else if(currentBackgroundColor == getResources().getColor(R.color.TEXT_COLOR5)){
                RadioButton radioButton = (RadioButton) bckgrndRadioGroup.findViewById(R.id.bckgrndColorBlue);
                radioButton.setChecked(true) ;
                
            } else if(currentBackgroundColor == getResources().getColor(R.color.TEXT_COLOR4)){
                RadioButton radioButton = (RadioButton) bckgrndRadioGroup.findViewById(R.id.bckgrndColorCyan);
                radioButton.setChecked(true) ;
                
            } else if(currentBackgroundColor == getResources().getColor(R.color.TEXT_COLOR7)){
                RadioButton radioButton = (RadioButton) bckgrndRadioGroup.findViewById(R.id.bckgrndColorRed);
                radioButton.setChecked(true) ;
                
            } else if(currentBackgroundColor == getResources().getColor(R.color.TEXT_COLOR2)){
                RadioButton radioButton = (RadioButton) bckgrndRadioGroup.findViewById(R.id.bckgrndColorYellow);
                radioButton.setChecked(true) ;
                
            } else if(currentBackgroundColor == getResources().getColor(R.color.TEXT_COLOR1)){
                RadioButton radioButton = (RadioButton) bckgrndRadioGroup.findViewById(R.id.bckgrndColorWhite);
                radioButton.setChecked(true) ;
                
            }  else if(currentBackgroundColor == getResources().getColor(R.color.TEXT_COLOR3)){
                RadioButton radioButton = (RadioButton) bckgrndRadioGroup.findViewById(R.id.bckgrndColorGreen);
                radioButton.setChecked(true) ;
                
            }
            
            // Same matching for text color. A checked button's listener applies the color with
            // currentTextAlpha again.
            if(currentTextColor == getResources().getColor(R.color.TEXT_COLOR8)){
                RadioButton radioButton = (RadioButton) colorRadioGroup.findViewById(R.id.colorBlack);
                radioButton.setChecked(true) ;
                
            } else if(currentTextColor == getResources().getColor(R.color.TEXT_COLOR6)){
                RadioButton radioButton = (RadioButton) colorRadioGroup.findViewById(R.id.colorMagenta);
                radioButton.setChecked(true) ;
                
            } else if(currentTextColor == getResources().getColor(R.color.TEXT_COLOR5)){
                RadioButton radioButton = (RadioButton) colorRadioGroup.findViewById(R.id.colorBlue);
                radioButton.setChecked(true) ;
                
            } else if(currentTextColor == getResources().getColor(R.color.TEXT_COLOR4)){
                RadioButton radioButton = (RadioButton) colorRadioGroup.findViewById(R.id.colorCyan);
                radioButton.setChecked(true) ;
                
            } else if(currentTextColor == getResources().getColor(R.color.TEXT_COLOR7)){
                RadioButton radioButton = (RadioButton) colorRadioGroup.findViewById(R.id.colorRed);
                radioButton.setChecked(true) ;
                
            } else if(currentTextColor == getResources().getColor(R.color.TEXT_COLOR2)){
                RadioButton radioButton = (RadioButton) colorRadioGroup.findViewById(R.id.colorYellow);
                radioButton.setChecked(true) ;
                
            } else if(currentTextColor == getResources().getColor(R.color.TEXT_COLOR1)){
                RadioButton radioButton = (RadioButton) colorRadioGroup.findViewById(R.id.colorWhite);
                radioButton.setChecked(true) ;
                
            }  else if(currentTextColor == getResources().getColor(R.color.TEXT_COLOR3)){
                RadioButton radioButton = (RadioButton) colorRadioGroup.findViewById(R.id.colorGreen);
                radioButton.setChecked(true) ;
                
            }
            
            // check for adjusted text size and set maximum size
            textSizeMaxAtStart = (int) (fontSizeMultiplier * (float)getResources().getInteger(R.integer.TEXT_SIZE_MAX_AT_START));
            
            // textSizeMaxAtStart was just recomputed from the resource, so it does not compound
            // across runs. Example: resource 24 with multiplier 0.89 gives (int)21.36 = 21, and
            // the casual max is (int)(21 * 0.85) = 17.
            casualTextSizeMax = (int) (textSizeMaxAtStart * 0.85f);
            
            if(currentFont.equals("CASUAL")) {
                currentTextSizeMax = casualTextSizeMax;
            }
            else {
                currentTextSizeMax = textSizeMaxAtStart;
            }
            
            // Example: size 16 with max 21 gives progress 16 * 100 / 21 = 76. A size above the max
            // gives more than 100, which the seek bar clamps to its max.
            textSizeSeek.setProgress((currentTextSize * seekMax) / currentTextSizeMax);
            // Example: alpha 127 gives progress 127 * 100 / 255 = 49. Alpha 255 gives 100.
            textOpacitySeek.setProgress((currentTextAlpha * seekMax) / alphaMax);
            
            backgroundOpacitySeek.setProgress((currentBackgroundAlpha * seekMax) / alphaMax);
            
            // Outlines the row for the saved effect code so it matches the preview.
            setBackgroundForChosenTxtEffct(currentTextEffect );
            
            // Set only when set-up completed, so font selections reach addToFontMultiplier only
            // with a size max in place.
            setUpFinished = true;
        } catch (Exception e) {
            // When setup fails, setUpFinished stays false, so later font selections change only
            // the typeface and not the size limit.
            e.printStackTrace();
        }


        return;
    }
    
    /**
     * Called only after setup. It switches currentTextSizeMax for the chosen font and places the
     * size thumb again without going through the user-drag path.
     */
    private void addToFontMultiplier(String font) {
        if (font.equals("CASUAL")) {
            currentTextSizeMax = casualTextSizeMax;
            // CASUAL shrinks the current size by 15 percent, for example 16 becomes (int)13.6 =
            // 13. Each new CASUAL selection shrinks it again.
            currentTextSize = (int) (currentTextSize * 0.85f);
            
            textSizeSeek.setProgress((currentTextSize * seekMax) / currentTextSizeMax);
            demoTextView.setTextSize(currentTextSize);
            
            return;
        }
        else {
            // Other fonts restore the full max but keep the current size, so only the thumb moves.
            // For example, size 13 with max 21 gives progress 61.
            currentTextSizeMax = textSizeMaxAtStart;
            textSizeSeek.setProgress((currentTextSize * seekMax) / currentTextSizeMax);
            demoTextView.setTextSize(currentTextSize);
            
            return;
        }
        
    }
    
    /**
     * Returns a factor of about 1 that scales the resource max text size to the screen. It uses
     * the sum of screen width and height in dp, divided by a fixed figure chosen by
     * textSizeMaxAtStart.
     */
    private float getMulitplier() {
        
        try {
            
            // get display metrics
            WindowManager windowManager =  getActivity().getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // density and densityX are the same metric, so both terms convert pixels to dp the
            // same way.
            float densityX = outMetrics.density;
            float deviceWidth = outMetrics.widthPixels;
            float density = outMetrics.density;
            float deviceHeight = outMetrics.heightPixels;
            
            float small = 746;
            float middle = 790;
            float large = 1120;
            float xLarge = 1680;
            float xxLarge = 1624;
            float xxxLarge = 2000;
            
            // sum of screen width and height in dp
            float actualTotal = ( (deviceWidth/densityX ) + (deviceHeight/density));
            
            float textSizeNormalized = 0;
            
            // Only the listed resource sizes are scaled. Any other value reaches default and gives
            // a factor of 1.
            switch (textSizeMaxAtStart) {
			
			case 14:
				// Example: a 360 x 640 dp screen gives actualTotal 1000, so 1000 * (100 / 746) =
				// 134.05 and the factor is 1.34.
				textSizeNormalized = (actualTotal * (100f / small)); 
				break;
				
			case 18:
				textSizeNormalized = (actualTotal * (100f / middle));
				// Example: actualTotal 900 gives 900 * 100 / 790 = 113.92, plus 30 from the
				// 850..999 band, so 143.92 and a factor of 1.44. A total of 820 loses 5 instead.
				if ((actualTotal >= 800) &&  (actualTotal <= 849)) {
					
				    textSizeNormalized = textSizeNormalized - 5f;
				}
				
				if ((actualTotal >= 850) &&  (actualTotal <= 999)) {
					textSizeNormalized = textSizeNormalized + 30f;
				}
				if (actualTotal >= 1000) {
					textSizeNormalized = textSizeNormalized + 30f;
				}
				
				break;
				
			case 24:
				textSizeNormalized = (actualTotal * (100f / large));
				break;
				
			case 32:
				textSizeNormalized = (actualTotal * (100f / xLarge));
				break;
				
			case 42:
				textSizeNormalized = (actualTotal * (100f / xxLarge));
				break;
				
			case 48:
				textSizeNormalized = (actualTotal * (100f / xxxLarge));
				break;
			default:
				// 100 becomes a factor of 1, so the resource size is used unchanged.
				textSizeNormalized = 100f;
				break;
			}
            
            // Converts the percentage to a factor, for example 89.3 becomes 0.893.
            return 0.01f * textSizeNormalized;
            
        } catch (Exception e) {
            e.printStackTrace();
            // When the activity or display cannot be read, the factor of 1 keeps the resource
            // size.
            return 1f;
        }


            }
    
    
    
    
    
    
    /**
     * Gives the orange outline to the row whose code matches and the plain outline to every other
     * row. A code outside 0..3 leaves all four rows plain.
     */
    private void setBackgroundForChosenTxtEffct(int currentEffect) {
        if(currentEffect == 0){
            plainShadowRL.setBackgroundResource(R.drawable.rounded_corner_outline_orange);
        } else {
            plainShadowRL.setBackgroundResource(R.drawable.rounded_corner_outline);
        }
        if(currentEffect == 1){
            strokeShadowRL.setBackgroundResource(R.drawable.rounded_corner_outline_orange);
        } else {
            strokeShadowRL.setBackgroundResource(R.drawable.rounded_corner_outline);
        }
        if(currentEffect == 3){
            partShadowRL.setBackgroundResource(R.drawable.rounded_corner_outline_orange);
        } else {
            partShadowRL.setBackgroundResource(R.drawable.rounded_corner_outline);
        }
        if(currentEffect == 2){
            bigShadowRL.setBackgroundResource(R.drawable.rounded_corner_outline_orange);
        } else {
            bigShadowRL.setBackgroundResource(R.drawable.rounded_corner_outline);
        }
    }
    private float getChromeCastFontSize() {

        try {

            // Size progress as a fraction of the bar, for example 60 / 100 = 0.6. It is
            // independent of font and screen limits.
            return (float) ((float) textSizeSeek.getProgress() * 1.0 / (textSizeSeek.getMax() * 1.0));

        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when the seek bar cannot be read, as when no view was created.
            return 0.5f;
        }

    }
    
    /**
     * Serves fontNames through overridden count and item methods and shows each name in its own
     * typeface. The base ArrayAdapter list is never filled.
     */
    private class FontSelectionAdapter extends ArrayAdapter<String>{

        LayoutInflater li  = null;
        public FontSelectionAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            
            // Inflater taken from the fragment's activity, which is also the context passed to the
            // constructor.
            li = LayoutInflater.from(getActivity());
        }
        @Override
        public int getCount() {            
            // The row count follows fontNames, so it is fixed once onCreate has built the array.
            return fontNames.length;
        }
        @Override
        public String getItem(int position) {
            
            return fontNames[position];
        }
        @Override
        public long getItemId(int position) {
           
            // Every row has id 0. Selection code uses position, never id.
            return 0;
        }
        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            
            try {

                Holder holder;

                // A recycled row already carries its Holder as a tag, so findViewById runs only
                // once per new row.
                if (convertView == null) {

                    convertView = li.inflate(R.layout.dropdown, null);
                    holder = new Holder();
                    holder.tv = (TextView) convertView
                            .findViewById(R.id.spinnerItem);

                    convertView.setTag(holder);

                } else {

                    holder = (Holder) convertView.getTag();

                }

                // Shows the key with underscores turned into spaces. The same replacement is used
                // for analytics.
                holder.tv.setText(fontNames[position].replace("_", " "));

                holder.tv.setTypeface(typeFaces.get(fontNames[position]));

                return convertView;
                
            } catch (Exception e) {
               e.printStackTrace();
               // On failure the row is null. The spinner receives it as given.
               return null;
            }
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            try {

                Holder holder;

                if (convertView == null) {

                    // The closed-spinner layout. Its fontTV is the view that onItemSelected finds
                    // to change the typeface.
                    convertView = li.inflate(R.layout.dropdown_item, null);
                    holder = new Holder();
                    holder.tv = (TextView) convertView
                            .findViewById(R.id.fontTV);

                    convertView.setTag(holder);

                } else {

                    holder = (Holder) convertView.getTag();

                }

                holder.tv.setText(fontNames[position].replace("_", " "));

                holder.tv.setTypeface(typeFaces.get(fontNames[position]));

                return convertView;
                
            } catch (Exception e) {
               e.printStackTrace();
               return null;
            }
        }
        /**
         * Caches the row's TextView on the view tag for reuse.
         */
        private class Holder {

            TextView tv;

        }
        
    }
    

}
