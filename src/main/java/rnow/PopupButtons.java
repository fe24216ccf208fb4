/*
 * Shows a centred popup with two buttons and two optional price labels in the anchor view's
 * window. The constructor builds the PopupWindow and then inflates the content through onCreate,
 * so setButtons, setTextPrices and setOnClickListeners can be called right after construction.
 * showLikePopDownMenu runs preShow, which sets size, background and touch handling, and then
 * displays the popup. A touch outside the popup dismisses it through the touch interceptor.
 */
package rnow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import utilities.GlobalUtils;

public class PopupButtons {	
	
	private Context context;
	private final PopupWindow window;
	private final WindowManager windowManager;
	protected final View anchor;
	private Drawable background = null;
	public View root;
	private Button button1;
	private Button button2;
	private TextView textView1;
	private TextView textView2;
	
	public PopupButtons(View anchor) {
		this.anchor = anchor;
		context = anchor.getContext();
		window = new PopupWindow(context);
		
		// ACTION_OUTSIDE events reach this interceptor only when the window is outside-touchable,
		// which preShow sets before showing.
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					PopupButtons.this.window.dismiss();
					return true;
				}
				return false;
			}
		});

		windowManager = (WindowManager) this.anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		onCreate();
	}
	

	protected void onCreate() {
		// The local root shadows the field; setContentView stores it in this.root, and the lookups
		// below use that field.
		ViewGroup root = (ViewGroup) ((LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.place_active_buttons, null);
		setContentView(root);
		button1 = (Button) this.root.findViewById(R.id.button1);
		button2 = (Button) this.root.findViewById(R.id.button2);
		textView1 = (TextView) this.root.findViewById(R.id.txtViewRent);
		textView2 = (TextView) this.root.findViewById(R.id.txtViewBuy);
		
		button1.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
		button2.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_BOLD"));
		textView1.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_REGULAR"));
		textView2.setTypeface(GlobalUtils.getTypeFace(context, "OPENSANS_REGULAR"));
		// The price labels start hidden and appear only after setTextPrices.
		textView1.setVisibility(View.GONE);
		textView2.setVisibility(View.GONE);
	}
	
	/**
	 * Both buttons share one listener, which can tell them apart by the clicked view's id, button1
	 * or button2.
	 */
	public void setOnClickListeners(View.OnClickListener listener) {		
		button1.setOnClickListener(listener);
		button2.setOnClickListener(listener);		
	}
	
	public void setButtons(String text1, String text2) {		
		button1.setText(text1);
		button2.setText(text2);		
	}
	
	public void setTextPrices(double value1, double value2) {
		// Each value is passed as the format argument of the declared_price string.
		textView1.setText(context.getString(R.string.declared_price, value1));
		textView2.setText(context.getString(R.string.declared_price, value2));
		textView1.setVisibility(View.VISIBLE);
		textView2.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Empty hook that preShow calls before configuring the window; subclasses can override it.
	 */
	protected void onShow() {}

	private void preShow() {
		// Throws if no content view is set, for example when an overriding onCreate never calls
		// setContentView.
		if (root == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		onShow();
		if (background == null) {
			// With no custom background, an empty BitmapDrawable is used, so the window always
			// gets a background drawable.
			window.setBackgroundDrawable(new BitmapDrawable());
		} else {
			window.setBackgroundDrawable(background);
		}
		window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);		
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}

	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	public void showLikePopDownMenu() {
		showLikePopDownMenu(0, 0);
	}

	public void showLikePopDownMenu(int xOffset, int yOffset) {
		preShow();
		window.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		// Shown centred in the window that holds the anchor, using the pop-down animation.
		window.showAtLocation(this.anchor, Gravity.CENTER, 0, 0);
	}
		
	public void dismiss() {
		window.dismiss();
	}
}
