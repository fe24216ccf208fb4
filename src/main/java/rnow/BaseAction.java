/*
 * Base for actions bound to a BaseActivity. Each reports its outcome through an optional CallBack,
 * and the fire methods skip the call when none was given; subclasses save and restore state
 * through a Bundle.
 */
package rnow;

import android.os.Bundle;

public abstract class BaseAction {
	protected BaseActivity mActivity;
	
	public interface CallBack {
		public void onSuccess();
		public void onCancel();
		public void onFail();
	}
	
	private CallBack mCallback;
	
	public BaseAction(BaseActivity activity, CallBack cb) {
		mActivity = activity;
		mCallback = cb;
	}
	
	protected void fireOnCancel() {
		if (mCallback != null)
			mCallback.onCancel();
	}
	
	protected void fireOnFail() {
		if (mCallback != null)
			mCallback.onFail();
	}
	
	protected void fireOnSuccess() {
		if (mCallback != null)
			mCallback.onSuccess();
	}
	
	public abstract void saveState(Bundle b);
	
	public abstract void restoreState(Bundle b);
	
}
