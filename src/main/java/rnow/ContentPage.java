/*
 * Declares four callbacks through which a host view hands a page its saved Bundle, visibility
 * changes and the per-view saved states, which are keyed by view id.
 */
package rnow;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * A page that ContentView loads into itself: it is told when it is created, hidden or shown, and
 * destroyed, and gets its saved view states back.
 */
public interface ContentPage {
	public void onCreate(Bundle savedInstanceState);

	public void onDestroy();

	public void onVisibilityChanged(int visibility);

	public void restoreHierarchyState(SparseArray<Parcelable> container);
}
