/*
 * Fills a title's synopsis header from a FullTitleParcel: title, expiry warning, rating image, UV
 * and DTS logos, and runtime. The constructor inflates the layout, keeps the three text views and
 * picks their fonts from a GlobalUtils flag. showHeader handles movies, seasons, shows and
 * episodes, and fills the header only once per instance because it checks mShowParcel.
 * showEpisodeHeader always overwrites, shows the show name with the season/episode number, and
 * uses displayUvIcon, which works from the product list instead of metadata. Both methods set
 * mShowParcel and apply the same portrait colouring.
 */
package view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import api.DataTypes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rnow.BaseActivity;
import rnow.FullTitleParcel;

import utilities.CommonUtility;
import utilities.Config;
import utilities.GlobalUtils;
import utilities.MpaaRatingUtil;
import utilities.StringUtils;

public class SynopsisHeader extends FrameLayout
{
	public Context context;
	public FullTitleParcel mShowParcel;
	private TextView titleText;
	private TextView expireWarning;
	private TextView runtimeText;
	
	public SynopsisHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.synopsis_header, this);
		
        titleText = (TextView)findViewById(R.id.synopsis_title_text);
        expireWarning = (TextView)findViewById(R.id.synopsis_expire_warning);
        runtimeText = (TextView)findViewById(R.id.synopsis_runtime_text);
        
        if(GlobalUtils.isSainsburys()) {
        	titleText.setTypeface((GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD")));
        	runtimeText.setTypeface((GlobalUtils.getTypeFace(context, "FONT_TAHOMA_BOLD")));
        	expireWarning.setTypeface((GlobalUtils.getTypeFace(context, "FONT_TAHOMA_BOLD")));
        } else {
	        titleText.setTypeface((GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT")));
	        runtimeText.setTypeface((GlobalUtils.getTypeFace(context, "OPENSANS_REGULAR")));
	        expireWarning.setTypeface((GlobalUtils.getTypeFace(context, "OPENSANS_REGULAR")));
	    }
	}
	
	public void showHeader(final FullTitleParcel fullTitleParcel )
	{
		// After the first fill, later calls are ignored even with a different parcel. A prior
		// showEpisodeHeader also sets mShowParcel, which blocks this method.
		if (mShowParcel != null) return;

		mShowParcel = fullTitleParcel;
		
		String mpaaRating = fullTitleParcel.getRating(FullTitleParcel.getRatingType(context));

		if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {			
			titleText.setTextColor(Color.WHITE);
			// Adjust the movie title text size for multi lines wrapping issue
			if (titleText.getTextSize() > 55) {
				titleText.setTextSize(55);
			}
			runtimeText.setTextColor(Color.WHITE);
		}
			
		if (fullTitleParcel.isMovie()){
			String mtitleName = StringUtils.htmlDecode(fullTitleParcel.getName());
			// Matches a bracketed group of four characters, such as "(1995)". Only the last six
			// characters are tested, so the group must end the title. Example: "Heat (1995)" has
			// length 11; substring(5) is "(1995)", which matches, so the title becomes "Heat "
			// with its trailing space kept.
			final Pattern pattern = Pattern.compile("[(][1|2][0-9][0-9][0-9][)]");
			  // Avoid a StringIndexOutOfBoundsException on titles shorter than six characters.
			if(mtitleName.length() >= 6){
				  String lastSixChars = mtitleName.substring(mtitleName.length() - 6);
				  final Matcher matcher = pattern.matcher(lastSixChars);
				  
				  if(matcher.find()){
					  mtitleName = mtitleName.substring(0, mtitleName.length() - 6);
				  }
			}
			titleText.setText(mtitleName);
		}
		else if (fullTitleParcel.isTvSeason()){
			// Seasons and episodes show the series name from the "ShowName" metadata,
			// HTML-decoded. A TV show uses its own name without decoding.
			final String tvShowName = fullTitleParcel.getStringMetadata("ShowName");
			titleText.setText(StringUtils.htmlDecode(tvShowName));
		}
		else if (fullTitleParcel.isTvShow()){
			titleText.setText(fullTitleParcel.getName());
		}
		else if (fullTitleParcel.isTvEpisode()){
			final String tvShowName = fullTitleParcel.getStringMetadata("ShowName");
			titleText.setText(StringUtils.htmlDecode(tvShowName));
		}
		
		// Display expiration message.
		if(fullTitleParcel.getExpirationMessage() != null && !fullTitleParcel.getExpirationMessage().trim().equals("")){
			expireWarning.setText(fullTitleParcel.getExpirationMessage());
		} else	{
			expireWarning.setVisibility(View.GONE);
		}

		// populate MPAA / DHR rating
		ImageView mpaaImage = (ImageView)findViewById(R.id.mpaa_image);
		mpaaImage.setImageResource(MpaaRatingUtil.getMpaaRatingResId(getContext(),mpaaRating,FullTitleParcel.getRatingType(context)));

		// display UV logo
		ImageView ivUV = (ImageView) this.findViewById(R.id.synopsis_uv_logo);
		// parseBoolean yields true only for "true" in any case, so missing metadata counts as no
		// UV.
		boolean showUV = Boolean.parseBoolean(fullTitleParcel.getStringMetadata("HasUV"));
		// The logo needs UV enabled app-wide and either the metadata flag or isPassUV. Otherwise
		// its visibility is left as the layout sets it.
		if( (BaseActivity.uvEnabled && showUV) || (BaseActivity.uvEnabled && fullTitleParcel.isPassUV())){
			ivUV.setVisibility(View.VISIBLE);
			ivUV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Uri url = Uri.parse("https://www.uvvu.com");
					CommonUtility.navigate(context, url);
				}
			});	
		}

		// Show DTS Icon for eligible movies
		if(fullTitleParcel.getAvailableProducts() != null && Config.useDTS){
			// Walks products, then assets, then audio profiles, skipping null lists. The logo is
			// shown if any profile is DTS Express 5.1 or stereo and the title is HD. The walk does
			// not stop after a match.
			for(DataTypes.Product prod : fullTitleParcel.getAvailableProducts()) {
				if(prod.AvailableAssets != null) {
					for(DataTypes.Asset asset : prod.AvailableAssets) {
						if(asset.AvailableAudioProfiles != null) {
							for(DataTypes.AudioFile audio : asset.AvailableAudioProfiles) {
								if( (audio.AudioAssetProfile == DataTypes.AudioProfile.DTS_Express_51 || audio.AudioAssetProfile == DataTypes.AudioProfile.DTS_Express_Stereo) && fullTitleParcel.isHD()) {
									ImageView dts = (ImageView) this.findViewById(R.id.synopsis_dts_logo);
									dts.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
		}

		String titleRunTime = getRunTime(fullTitleParcel);
		// The runtime view is shown only when the display string differs from exactly "0 minute".
		// An empty string from getRunTime still passes this check.
		if (!titleRunTime.equals("0 minute") && runtimeText != null) {
			runtimeText.setVisibility(View.VISIBLE);
			runtimeText.setText(titleRunTime);
		}
	}
	
	/**
	 * Scans the products in order and stops at the first one whose IsUV equals "true" ignoring
	 * case, keeping that raw string. A product that fails the cast or has a null IsUV throws, is
	 * logged and skipped. A null or empty array leaves isUv empty, so no logo is shown.
	 */
	private void displayUvIcon(Object[] AvailableProducts, ImageView ivUV) {
		String isUv = "";
		if (AvailableProducts == null || AvailableProducts.length == 0) {
			isUv = "";
		} else {
			for (Object prd : AvailableProducts) {
				try {
					DataTypes.Product product = (DataTypes.Product) prd;
					if (product.IsUV.equalsIgnoreCase("true")) {
						isUv = product.IsUV;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if (BaseActivity.uvEnabled && isUv.equals("True")) {
			ivUV.setVisibility(View.VISIBLE);
			ivUV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Uri url = Uri.parse("https://www.uvvu.com");
					CommonUtility.navigate(context, url);
				}
			});	

		}
	}
	
	public void showEpisodeHeader(FullTitleParcel fullTitleParcel, String runTime )
	{
		mShowParcel = fullTitleParcel;
		fullTitleParcel.getReleaseYear();
		
		// The rating is read for the rating type tied to this view's context, the same lookup
		// showHeader uses.
		String mpaaRating = fullTitleParcel.getRating(FullTitleParcel.getRatingType(getContext()));

		if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			titleText.setTextColor(Color.WHITE);
			// Adjust the movie title text size for multi lines wrapping issue
			if (titleText.getTextSize() > 55) {
				titleText.setTextSize(55);
			}
			runtimeText.setTextColor(Color.WHITE);
		}
		
		titleText.setText(StringUtils.htmlDecode(fullTitleParcel.getStringMetadata("ShowName")));
		
		
		TextView seasonEpisodeNumber = (TextView)findViewById(R.id.season_episode_number);
		// The season/episode number view is made visible for episodes only, since showHeader never
		// touches it.
		seasonEpisodeNumber.setText(fullTitleParcel.getFullEpisodeNumber());
		seasonEpisodeNumber.setVisibility(View.VISIBLE);

		// populate MPAA / DHR rating
		ImageView mpaaImage = (ImageView)findViewById(R.id.mpaa_image);
		mpaaImage.setImageResource(MpaaRatingUtil.getMpaaRatingResId(getContext(),mpaaRating,FullTitleParcel.getRatingType(context)));

		ImageView ivUV = (ImageView) this.findViewById(R.id.synopsis_uv_logo);
		Object[] AvailableProducts = fullTitleParcel.getAvailableProducts();

		displayUvIcon(AvailableProducts, ivUV);
	}
	
	/**
	 * Returns an empty string for a null parcel, so callers can compare the result without a null
	 * check.
	 */
	private String getRunTime(FullTitleParcel fullTitleParcel) {
		String titleRunTime = "";
		if (fullTitleParcel != null) {
			titleRunTime = fullTitleParcel.getRunTimeForDisplay();
		}
		
		return titleRunTime;
	}
}
