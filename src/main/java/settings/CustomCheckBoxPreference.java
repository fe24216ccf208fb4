/*
 * After the superclass binds the row, replaces the typefaces of the standard title and summary
 * views with app fonts. The fonts are looked up by name through GlobalUtils.getTypeFace, and a
 * GlobalUtils flag decides which pair of names is used.
 */
package settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import utilities.GlobalUtils;

/**
 * A check box preference whose title and summary use the app fonts.
 */
public class CustomCheckBoxPreference extends CheckBoxPreference {

	public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		// The superclass must bind first, so that the standard title and summary views exist and
		// hold their text before their fonts change.
		super.onBindView(view);
		TextView title = (TextView) view.findViewById(android.R.id.title);
		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		String titleFont = GlobalUtils.isSainsburys() ? "MARY_ANN_REGULAR" : "OPENSANS_REGULAR";
		String summaryFont = GlobalUtils.isSainsburys() ? "FONT_TAHOMA_REGULAR" : "OPENSANS_LIGHT";
		// Each view is checked separately, because a layout may lack the standard title or summary
		// id and findViewById then returns null.
		if (title != null) {
			title.setTypeface(GlobalUtils.getTypeFace(getContext(), titleFont));
		}
		if (summary != null) {
			summary.setTypeface(GlobalUtils.getTypeFace(getContext(), summaryFont));
		}
	}
}
