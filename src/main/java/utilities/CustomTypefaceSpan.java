/*
 * Draws and measures its text in one given typeface, so a Spannable can mix fonts. Both the draw
 * and the measure callbacks apply the same changes to the paint, which keeps the measured width
 * matching what is drawn.
 */
package utilities;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that draws and measures its text with the given typeface.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

	private final Typeface mTypeface;

	public CustomTypefaceSpan(Typeface typeface) {
		mTypeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(Paint paint) {
		// The style bits the new typeface lacks are faked, as the platform's TypefaceSpan does.
		Typeface old = paint.getTypeface();
		// A paint with no typeface counts as plain style, so nothing is faked.
		int oldStyle = old == null ? 0 : old.getStyle();
		// Keeps only the bits the old style has and the new typeface lacks. For example, an old
		// bold style with a regular new typeface gives BOLD & ~NORMAL = BOLD, so the text is drawn
		// fake-bold.
		int fake = oldStyle & ~mTypeface.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}
		if ((fake & Typeface.ITALIC) != 0) {
			// A negative skew slants glyphs to the right, imitating italics.
			paint.setTextSkewX(-0.25f);
		}
		paint.setTypeface(mTypeface);
	}
}
