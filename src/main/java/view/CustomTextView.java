/*
 * A TextView that paints its text in several passes. Each outer shadow is drawn in its own pass,
 * then an optional stroke pass, then the normal fill on top. The setters store the settings and
 * request a redraw. During onDraw, the frozen flag blocks the redraw and relayout requests that
 * the temporary shadow and colour changes would otherwise start.
 */
package view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that can draw an outline (stroke) and any number of outer shadows behind its text,
 * as the caption styles need.
 */
public class CustomTextView extends TextView {

	private float strokeWidth = 0;
	private int strokeColor = 0;
	/**
	 * Each entry is {radius, dx, dy, color}, with the colour stored as a float.
	 */
	private final List<float[]> outerShadows = new ArrayList<float[]>();
	// Set while onDraw changes colours and shadows, so those changes don't ask for another draw.
	private boolean frozen = false;

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStroke(float width, int color) {
		strokeWidth = width;
		strokeColor = color;
		invalidate();
	}

	public void clearOuterShadows() {
		outerShadows.clear();
		invalidate();
	}

	public void addOuterShadow(float r, float dx, float dy, int color) {
		outerShadows.add(new float[] { r, dx, dy, color });
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		frozen = true;
		if (!outerShadows.isEmpty()) {
			for (float[] shadow : outerShadows) {
				// One full text pass per shadow, so several shadows stack.
				setShadowLayer(shadow[0], shadow[1], shadow[2], (int) shadow[3]);
				super.onDraw(canvas);
			}
			// Clears the shadow so the stroke and fill passes draw without it. This also removes
			// any shadow set from outside through setShadowLayer.
			setShadowLayer(0, 0, 0, 0);
		}
		if (strokeWidth > 0) {
			// Saved before setTextColor replaces the whole colour list, so the fill pass can
			// restore it.
			ColorStateList textColors = getTextColors();
			Paint paint = getPaint();
			// ROUND joins avoid spikes at sharp glyph corners in the outline.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(strokeWidth);
			setTextColor(strokeColor);
			super.onDraw(canvas);
			paint.setStyle(Paint.Style.FILL);
			setTextColor(textColors);
		}
		// The fill pass comes last so the text sits on top of its outline and shadows.
		super.onDraw(canvas);
		frozen = false;
	}

	@Override
	public void invalidate() {
		// Ignored while frozen, since setShadowLayer and setTextColor call it during drawing.
		if (!frozen)
			super.invalidate();
	}

	@Override
	public void requestLayout() {
		if (!frozen)
			super.requestLayout();
	}
}
