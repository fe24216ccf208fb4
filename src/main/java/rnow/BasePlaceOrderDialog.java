/*
 * Base dialog for placing an order that inflates a given layout and fills in the movie title and
 * the UV logo. The constructor inflates the layout. The caller must call setmTitleListing and
 * setUvVisibility before the dialog is created, because onCreate reads both fields. onCreate also
 * recolours the platform title divider when one is present.
 */
package rnow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utilities.StringUtils;

public class BasePlaceOrderDialog extends Dialog {

    protected View layout;
    protected FullTitleParcel mTitleListing;
    protected int uvVisibility;
    protected Context context;


	public BasePlaceOrderDialog(final Context context, int style,int layBase) {
		super(context, style);
        this.context = context;
		// Inflated with a null root, so the view is not attached to any parent here.
		layout = LayoutInflater.from(this.context).inflate(layBase,
                null);
		super.setCancelable(true);
	}
	
	public void setmTitleListing(FullTitleParcel titleListing) {
		mTitleListing = titleListing;
	}

    public void setUvVisibility(int uvVisible) {
        uvVisibility = uvVisible;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Modify the dialog divider
		int dividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = findViewById(dividerId);
		if (divider != null){
		    divider.setBackgroundColor(getContext().getResources().getColor(R.color.cargo));
		}
		
		// Show the movie title, adding the release year unless the title already ends with one
		TextView titleMovie = (TextView) layout
                .findViewById(R.id.movieTitle);
		if (titleMovie != null) {
		    // Throws if mTitleListing was not set before the dialog is created.
		    String mtitleName =  StringUtils.htmlDecode(mTitleListing.getName());
            String year = mTitleListing.getReleaseYear();
            // Matches an opening parenthesis, one character from the class [1|2], three digits and
            // a closing parenthesis. It is tested only on the last six characters, so "Alien
            // (1979)" is shown as is, while "Alien" with year "1979" becomes "Alien (1979)".
            Pattern p = Pattern.compile("[(][1|2][0-9][0-9][0-9][)]");
            if (mtitleName.length() >= 6) {
                Matcher matcher = p.matcher(mtitleName.substring(mtitleName.length() - 6));
                if (matcher.find()) {
                    titleMovie.setText(mtitleName);
                } else {
                    if (year != null && !"".equals(year)) {
                        titleMovie.setText(mtitleName + " (" + year + ")");
                    } else {
                        titleMovie.setText(mtitleName);
                    }
                }
            } else {
                // Names shorter than six characters can't end with a year tag, so the year is
                // appended when it is non-empty.
                if (year != null && !"".equals(year)) {
                    titleMovie.setText(mtitleName + " (" + year + ")");
                } else {
                    titleMovie.setText(mtitleName);
                }
            }
		}

        ImageView uvLogo = (ImageView) layout
                    .findViewById(R.id.ultraviolet_logo);
        if(uvLogo != null) {
            ImageView i = (ImageView) uvLogo.findViewById(R.id.ultraviolet_logo);
            if (i != null) {
                // uvVisibility defaults to 0, which is View.VISIBLE, when setUvVisibility was
                // never called.
                i.setVisibility(uvVisibility);
            }
        }
	}
}
