/*
 * Shows the page named by the launching Intent's FILE_URL extra in a WebView, with JavaScript,
 * zoom and saving of passwords and form data all turned off.
 */
package rnow;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ViewHtmlActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns before inflating any layout when the base activity reports that it should
		// finish.
		if (shouldFinish())
        {
            return;
        }

		setContentView(R.layout.viewhtml_activity);
		
		String title = getIntent().getStringExtra("TITLE");
		String fileURL = getIntent().getStringExtra("FILE_URL");
		showPage(title, fileURL);
	}
	
	
	private void showPage(String title, String fileURL) {
		// Remove previous saved data.
		WebView htmlContent = (WebView) findViewById(R.id.viewHtmlWebView);
		WebSettings webSettings = htmlContent.getSettings();

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(false);
		webSettings.setSupportZoom(false);

		// show page data
		htmlContent.loadUrl(fileURL);
	}
}
