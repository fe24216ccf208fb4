/*
 * TextView that applies a default text appearance and one of two typefaces, picked by a
 * GlobalUtils check. setCustomSettings runs in each constructor; through chaining the one-argument
 * constructor applies it three times, which gives the same result.
 */
package rnow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import utilities.GlobalUtils;

public class BaseTextView extends TextView{

	
	 public BaseTextView(Context context) {
	 	this(context, null);
	 	setCustomSettings(context);
	 }

	 public BaseTextView(Context context, AttributeSet attrs) {
	 	this(context, attrs, 0);
	 	setCustomSettings(context);	
	 }

	 public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
	 	super(context, attrs, defStyle);
		 	setCustomSettings(context);
		 }
	 
	 private void setCustomSettings(Context context){
		 setTextAppearance(context,  R.style.BaseTextViewDefault );
		 if (GlobalUtils.isSainsburys())
			 setTypeface(GlobalUtils.getTypeFace(context, "MARY_ANN_BOLD"));
		 else
			 setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_LIGHT"));
	 }
  }
