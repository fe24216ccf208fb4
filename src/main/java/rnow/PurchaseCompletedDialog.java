/*
 * Shows the purchase confirmation dialog, styles its buttons and title, and then hides or disables
 * parts of it according to its state. The purchase type and TV season flag are fixed in the
 * constructor and applied in onCreate after the layout is set. On rooted devices the watch and
 * download row is hidden, TV seasons get the watch now and continue buttons disabled, and rentals
 * hide the scroll view.
 */
package rnow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import api.DataTypes;

import application.CinemaNowApp;

import utilities.GlobalUtils;

public class PurchaseCompletedDialog extends BasePlaceOrderDialog {

	ScrollView scroll;
	LinearLayout layout_buttons_watch_download;
	LinearLayout lineH;

	boolean mIsTVSeason = false;
	DataTypes.PurchaseTypeFilter mPurchaseType;

	public PurchaseCompletedDialog(
			Context context, 
			int theme, 
			DataTypes.PurchaseTypeFilter purchaseType,
			boolean isTVSeason) 
	{
		super(context, theme, R.layout.purchase_completed_dialog);
		mPurchaseType = purchaseType;
		mIsTVSeason = isTVSeason;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		setTitle(R.string.activity_title);

		// The platform title and divider ids are looked up by name, and getIdentifier returns 0
		// when no such resource exists. The null checks below skip any view the window doesn't
		// have.
		int titleId = this.getContext().getResources()
				.getIdentifier("android:id/title", null, null);
		int titleDividerId = getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View titleDivider = findViewById(titleDividerId);
		if (titleDivider != null) {
			titleDivider.setBackgroundColor(getContext().getResources()
					.getColor(R.color.color_divider));
		}

		layout_buttons_watch_download = (LinearLayout) findViewById(R.id.buttons_watch_download);
		lineH = (LinearLayout) findViewById(R.id.lineH);

		((Button) findViewById(R.id.btn_continue)).setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),
				"OPENSANS_BOLD"));
		((Button) findViewById(R.id.btn_watch_now)).setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),
				"OPENSANS_BOLD"));

		((Button) findViewById(R.id.btn_return)).setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),
				"OPENSANS_BOLD"));
		((Button) findViewById(R.id.btnDownload)).setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),
				"OPENSANS_BOLD"));

		if (findViewById(titleId) != null) {
			((TextView) findViewById(titleId)).setTypeface(GlobalUtils.getTypeFace(CinemaNowApp.getInstatnce(),
					"OPENSANS_REGULAR"));
		}

		// BaseActivity.isRooted is read when the dialog is created; the button row and its divider
		// line are hidden together.
		if (BaseActivity.isRooted) {
			layout_buttons_watch_download.setVisibility(View.GONE);
			lineH.setVisibility(View.GONE);
		}

		if (mIsTVSeason) {
			((Button) findViewById(R.id.btn_watch_now)).setEnabled(false);
			((Button) findViewById(R.id.btn_continue)).setEnabled(false);
		}

		// Only the rent type hides the scroll view, and only if the layout contains one.
		if ((DataTypes.PurchaseTypeFilter.rent == mPurchaseType)) {
			scroll = (ScrollView) findViewById(R.id.Dialog_ScrollView);
			if (scroll != null)
				scroll.setVisibility(View.GONE);
		}
	}
}
