/*
 * Abstract base for a subview that binds a movie adapter to an adapter view in the host fragment's
 * activity and wires scroll and click listeners. Subclasses expose the bound view, its adapter and
 * its last visible position, and reload thumbnails for a visible range.
 */
package subviews;

import adapters.IMovieAdapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

public abstract class BaseSubview {
	protected Fragment fragment;

	public BaseSubview(Fragment f) {
		fragment = f;
	}

	public abstract void updateMovieThubnails(IMovieAdapter mAdapter, int firstVisiblePosition, int lastVisiblePosition);

	public abstract void setupViews(int adapter_view_id, IMovieAdapter theAdapter,
			AbsListView.OnScrollListener onScroll, AdapterView.OnItemClickListener onItemClick);
	
	public abstract void setupViews(int adapter_view_id, AbsListView.OnScrollListener onScroll, AdapterView.OnItemClickListener onItemClick);

	public abstract IMovieAdapter getAdapter();

	public abstract int getLastVisiblePosition();

	public abstract void setViewVisibility(int i);

	public abstract View getView();
}
