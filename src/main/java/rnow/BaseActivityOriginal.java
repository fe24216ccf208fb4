/*
 * Base activity with a fullscreen window and no title bar. shouldFinish redirects to
 * SplashActivity when no Api exists, unless BaseActivity's static offline or out-of-region flag is
 * set. Dialogs come from DialogBuilders addressed by list index, and these builders and
 * BaseActions are saved and restored under index-based bundle keys. Api and ApiAsync are created
 * lazily and cached, and requestLoaderId hands out increasing loader ids.
 */
package rnow;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import api.Api;
import api.ApiAsync;
import api.OrbitManager;

import java.util.Vector;

import utilities.DialogBuilder;
import utilities.DialogToast;

/**
 * BaseActivity - Use as base Activity class.
 * 
 * 
 */
public class BaseActivityOriginal extends AppCompatActivity {
	public Vector<DialogBuilder> mDialogBuilders = new Vector<DialogBuilder>();
	protected Vector<BaseAction> mActions = new Vector<BaseAction>();


	protected boolean isDestoryed = false;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

	}




	/**
	 * Check OrbitManager when this Activity start. If Api is null, then current
	 * activity change to {@link SplashActivity} and Finish itself.
	 *
	 * @return Whether finish itself.
	 */
	protected boolean shouldFinish() {
		// Unlike BaseActivity, there is no skip flag; only BaseActivity's shared static flags can
		// prevent the redirect.
		if (OrbitManager.newApi() == null && !BaseActivity.isOffline && !BaseActivity.isOutofRegion) {
			Intent it = new Intent(this, SplashActivity.class);
			startActivity(it);
			finish();
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */

	@Override
	protected void onResume() {
		super.onResume();
		DialogToast.setContext(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestoryed = true;

		// Free memory
		mDialogBuilders.clear();

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog=null;
		try{
			// Id -1 gives no dialog. An id past the end makes Vector.get throw
			// ArrayIndexOutOfBoundsException, which is logged, and null is returned.
			dialog = id == -1 ? null : mDialogBuilders.get(id).create(this);
		}
		catch(ArrayIndexOutOfBoundsException aiob)
		{
			aiob.printStackTrace();
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id != -1){
			mDialogBuilders.get(id).prepare(this);
			try{
				mDialogBuilders.get(id).prepare(this);
			}
			catch(ArrayIndexOutOfBoundsException aiob)
			{
				aiob.printStackTrace();
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Index i must refer to the same builder or action as when the state was saved, so the
		// lists must be rebuilt in the same order first.
		for (int i = 0; i < mDialogBuilders.size(); i++) {
			Bundle b = savedInstanceState.getBundle("MESSAGE_BOX" + i);
			mDialogBuilders.get(i).restoreState(b);
		}
		for (int i = 0; i < mActions.size(); i++) {
			Bundle b = savedInstanceState.getBundle("BASE_ACTIONS" + i);
			mActions.get(i).restoreState(b);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each builder and action writes into its own Bundle, stored under its index.
		for (int i = 0; i < mDialogBuilders.size(); i++) {
			Bundle b = new Bundle();
			mDialogBuilders.get(i).saveState(b);
			outState.putBundle("MESSAGE_BOX" + i, b);
		}
		for (int i = 0; i < mActions.size(); i++) {
			Bundle b = new Bundle();
			mActions.get(i).saveState(b);
			outState.putBundle("BASE_ACTIONS" + i, b);
		}
	}

	private Api mApi = null;

	/**
	 * Use api instead of {@link OrbitManager#newApi()}.
	 *
	 */
	public Api getApi() {
		// Only a non-null Api is cached; a null result means the next call tries newApi again.
		if (mApi == null)
			mApi = OrbitManager.newApi();
		return mApi;
	}

	private ApiAsync mApiAsync = null;

	/**
	 * Use apiAsync instead of {@link OrbitManager#newApiAsync()}.
	 *
	 */
	public ApiAsync getApiAsync() {
		// Cached the same way as the Api: it is created on first use and kept while non-null.
		if (mApiAsync == null)
			mApiAsync = OrbitManager.newApiAsync();
		return mApiAsync;
	}

	private int mLoaderCount = 0;

	/**
	 * Request Loader ID.
	 *
	 * @return Loader Index.
	 */
	public int requestLoaderId() {
		// Returns the count and then increments it, so ids go 0, 1, 2 and never repeat within one
		// activity instance.
		return mLoaderCount++;
	}
}
