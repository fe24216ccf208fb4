package view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import rnow.FullTitleParcel;

import utilities.GlobalUtils;
import utilities.StringUtils;

public class SynopsisBody extends FrameLayout {
   
	private Context mContext;
	
	public SynopsisBody(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.synopsis_body, this);
        
        TextView actorLable =      (TextView)findViewById(R.id.synopsis_actors_label);
        TextView directorLable =   (TextView)findViewById(R.id.synopsis_directors_label);
        TextView producerLable =   (TextView)findViewById(R.id.synopsis_producers_label);
        TextView writersLable =    (TextView)findViewById(R.id.synopsis_writers_label);
        TextView copyrightLable =  (TextView)findViewById(R.id.synopsis_copyright_label);
        
        // Which font all five labels get depends on this GlobalUtils flag.
        if(GlobalUtils.isSainsburys()) {
        	actorLable.setTypeface((GlobalUtils.getTypeFace(mContext, "FONT_TAHOMA_REGULAR")));
        	directorLable.setTypeface((GlobalUtils.getTypeFace(mContext, "FONT_TAHOMA_REGULAR")));
        	producerLable.setTypeface((GlobalUtils.getTypeFace(mContext, "FONT_TAHOMA_REGULAR")));
        	writersLable.setTypeface((GlobalUtils.getTypeFace(mContext, "FONT_TAHOMA_REGULAR")));
        	copyrightLable.setTypeface((GlobalUtils.getTypeFace(mContext, "FONT_TAHOMA_REGULAR")));
        } else {
        	actorLable.setTypeface((GlobalUtils.getTypeFace(mContext, "OPENSANS_LIGHT")));
        	directorLable.setTypeface((GlobalUtils.getTypeFace(mContext, "OPENSANS_LIGHT")));
        	producerLable.setTypeface((GlobalUtils.getTypeFace(mContext, "OPENSANS_LIGHT")));
        	writersLable.setTypeface((GlobalUtils.getTypeFace(mContext, "OPENSANS_LIGHT")));
        	copyrightLable.setTypeface((GlobalUtils.getTypeFace(mContext, "OPENSANS_LIGHT")));
        }
        

	}
		
	/**
	 * Fills one row and returns the alternate flag for the next row. Empty or null text hides the
	 * row's parent container and passes the flag on unchanged. Shown text marks the parent
	 * selected with the current flag and returns the flag flipped. Example: synopsis shown
	 * (false→true), actors empty (stays true), directors shown selected (true→false). The text is
	 * HTML-decoded and then parsed with Html.fromHtml, so markup renders instead of showing as
	 * tags.
	 */
	boolean setTextRow(int id, String string, boolean isAlternate, boolean isEpisode) {	

		TextView text = (TextView)findViewById(id);
		View detail = (View)text.getParent();
		if (string != null && string.length() > 0) {
			text.setText(Html.fromHtml(StringUtils.htmlDecode(string)));
			detail.setSelected(isAlternate);
			detail.setVisibility(View.VISIBLE);
			return !isAlternate;

		} else {
			detail.setVisibility(View.GONE);
		}
		
		return isAlternate;
	}
	
	public void bindBody(FullTitleParcel titleListing) {

		invalidate();
		requestLayout();
		
		findViewById(R.id.synopsis_body_layout).setVisibility(View.VISIBLE);
		final TextView synopsis = (TextView) findViewById(R.id.synopsis_body_synopsis);
		// The synopsis is capped at ten lines before its text is set.
		synopsis.setMaxLines(10);
		
		boolean isAlternate = setTextRow(R.id.synopsis_body_synopsis, titleListing.getShortSynopsis(), false, false);
		isAlternate = setTextRow(R.id.synopsis_actors, titleListing.getActors(), isAlternate, false);
		isAlternate = setTextRow(R.id.synopsis_directors, titleListing.getDirectors(), isAlternate, false);
		isAlternate = setTextRow(R.id.synopsis_producers, titleListing.getProducers(), isAlternate, false);
		isAlternate = setTextRow(R.id.synopsis_writers, titleListing.getWriters(), isAlternate, false);
		// This is the last row, so its returned flag is not needed.
		setTextRow(R.id.synopsis_copyright, titleListing.getCopyRight(), isAlternate, false);
		
        // The body image appears only in landscape and is hidden in portrait.
        if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.synopsis_body_image).setVisibility(View.GONE);
		} else {
			findViewById(R.id.synopsis_body_image).setVisibility(View.VISIBLE);
		}
	}
	
	public void bindEpisodeBody(FullTitleParcel titleListing) {
        TextView episodeName  = (TextView)findViewById(R.id.synopsis_episode_name);
        episodeName.setVisibility( View.VISIBLE);
        episodeName.setText(titleListing.getName());
        
        // The episode name is shown in addition to the normal body rows, which bindBody still
        // fills.
        bindBody(titleListing);
	}
}
