/*
 * Shows one of three legal documents in a WebView, chosen by the "EXTRA_DOC_TYPE" intent extra.
 * onCreate reads that extra, sets a matching title, then starts RetrievePolicyTask, which fetches
 * the text through getApi().getUtility() off the main thread while a loading panel is visible. If
 * the fetch yields null, the task loads a bundled asset page for the same type instead.
 * onPostExecute reads the activity's menuType field, so onCreate must set it before calling
 * execute.
 */
package rnow;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import application.CinemaNowApp;

import tracking.GATracker;

public class Eula extends BaseActivity {

	private Intent intent;
	private Bundle bundle;
	
	private WebView webkiteula;
	
	private String menuType = "";
	
	protected View loadingPanel = null;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup is skipped when shouldFinish() is true, so no layout, title or fetch
        // happens then.
        if(!shouldFinish())
        {
        	hideActionBar();
        	if (CinemaNowApp.getInstatnce().isTablet()) {
            	initialWindow();
            }
	        setContentView(R.layout.eula);
	        // Must run after setContentView so findViewById can locate web_eula, and before the
	        // extra is read below, because it fills the bundle field.
	        initialize();
			
	        webkiteula.setVisibility(View.VISIBLE);
	        webkiteula.getSettings().setDefaultTextEncodingName("utf-8");
	        
	    	// A value other than the three known keys keeps the default title, makes the task
	    	// return null, and leaves onPostExecute with no page to load.
	    	menuType = bundle.getString("EXTRA_DOC_TYPE");
	        if(menuType.equals("Eend_User_License_Agreement"))
	        {
	        	this.setTitle(R.string.String_Eend_User_License_Agreement);
	        }else if(menuType.equals("Term_of_Service"))
	        {
	        	this.setTitle(R.string.String_Term_of_Service);
	        }else if(menuType.equals("Privacy_Policy"))
	        {
	        	this.setTitle(R.string.String_Privacy_Policy);
	        }

			GATracker.getInstance().sendView("EULA");
			new RetrievePolicyTask().execute(menuType);
	    	
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so no options menu opens from this screen.
		if(keyCode == KeyEvent.KEYCODE_MENU) return true;
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Replaces a missing intent or extras with empty ones, so the reads in onCreate never start
	 * from a null bundle.
	 */
	private void initialize(){
    	intent = getIntent();
		if ( intent == null ){
			intent = new Intent();
		}
		
		bundle = intent.getExtras();
		if (bundle == null){
			bundle = new Bundle();
		}
		
		webkiteula = (WebView)findViewById(R.id.web_eula);
	}
	
	private void initialWindow() {
		Window window = this.getWindow();
		
		// get device screen
    	WindowManager wm = this.getWindowManager();
    	Display display = wm.getDefaultDisplay();
    	WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        
    	// Both sides come from the shorter screen dimension, giving a square dialog; for example,
    	// a 1280x800 landscape screen yields 640x640.
    	if(display.getWidth() > display.getHeight()) {
    		lp.height = (int)(display.getHeight() * 0.8);
            lp.width  = (int)(display.getHeight() * 0.8);
    	} else {
    		lp.width  = (int)(display.getWidth() * 0.8);
    		lp.height = (int)(display.getWidth() * 0.8);
    	}
    	lp.dimAmount = 0.5f;
    	window.setAttributes(lp);
    	window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	class RetrievePolicyTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... menu){
			// Only the first argument is used.
			String menuType = menu[0];
			String result = null;
			try{
				if(menuType.equals("Eend_User_License_Agreement"))
				{
					result = Eula.this.getApi().getUtility().getEulaText();
				}else if(menuType.equals("Term_of_Service"))
				{
					result = Eula.this.getApi().getUtility().getTermsOfService();
				}else if(menuType.equals("Privacy_Policy"))
				{
					result = Eula.this.getApi().getUtility().getPrivacyPolicy();
				}
			}catch(Exception e){
				// On any exception the result stays null, which sends onPostExecute to the bundled
				// fallback page.
				e.printStackTrace();
				return result;
			}
			return result;
		}
		
		@Override
        protected void onPostExecute(String result){
			// The panel is hidden before either branch runs, so it disappears even when no page is
			// loaded.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			
			if(result != null){
				Eula.this.webkiteula.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
			}else{
				// fall back to the bundled document
				if(Eula.this.menuType.equals("Eend_User_License_Agreement")){
					Eula.this.webkiteula.loadUrl("file:///android_asset/RESEULA-f2.htm");
				}else if(Eula.this.menuType.equals("Term_of_Service")){
					Eula.this.webkiteula.loadUrl("file:///android_asset/TermOfService.htm");
				}else if(Eula.this.menuType.equals("Privacy_Policy")){
					Eula.this.webkiteula.loadUrl("file:///android_asset/Privacy.htm");
				}
			}
		}

	}
	
}
