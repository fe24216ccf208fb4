/*
 * Activity that loads the URL from the "weburl" intent extra into an in-app WebView under a fixed
 * title, with JavaScript, zoom and saving of passwords and form data turned off.
 */
package utilities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import rnow.BaseActivity;

public class EmbededBrowserActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All setup is skipped when shouldFinish() returns true.
		if (!shouldFinish()) {

			setContentView(R.layout.embeded_browser);

			TextView text = (TextView) findViewById(R.id.embeded_browser_title);
			text.setText("Terms of Service");
			String url;	
			// The launching intent must carry extras; getExtras() returns null otherwise and this
			// line throws.
			url = getIntent().getExtras().getString("weburl");
			final WebView webView = (WebView)findViewById(R.id.embeded_browser_webview);		
			// A plain WebViewClient keeps navigation to followed links inside this WebView.
			webView.setWebViewClient(new WebViewClient());

			WebSettings webSettings = webView.getSettings();
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(false);
			webSettings.setSupportZoom(false);

			webView.loadUrl(url);
		}

	}


}
