/*
 * Inflates the TV seasons layout into itself when built from XML attributes, and adds no other
 * behaviour of its own.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class TVShowSeasonsView extends FrameLayout {
	
	private Context	mContext;
	private Object[] listHasUV = null;
	
	public TVShowSeasonsView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.mContext = context;
	    LayoutInflater.from(context).inflate(R.layout.tv_seasons_view, this);
	}
	
}
