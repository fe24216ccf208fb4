/*
 * Grid-based subview. setupViews finds a GridView in the fragment's activity and attaches an
 * IMovieAdapter and the given listeners. Later calls read that grid for visibility, the last
 * visible position and thumbnail reloads. mGrid and adapter stay null until setupViews runs, so
 * the methods that use mGrid need it called first.
 */
package subviews;

import adapters.IMovieAdapter;
import adapters.MoviesTVShowAdapterGridView;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import api.DataTypes;

import com.cinemanow.R;
import com.squareup.picasso.Picasso;

import rnow.BaseMovieAndTvFragment;
import rnow.ViewHolder;

import utilities.GlobalUtils;

public class MoviesActivityGridView extends BaseSubview {
	private IMovieAdapter adapter;
	
	public GridView mGrid;

	public MoviesActivityGridView(Fragment f) {
		super(f);
	}

	@Override
	public void setupViews(int adapter_view_id, IMovieAdapter theAdapter, AbsListView.OnScrollListener onScroll, AdapterView.OnItemClickListener onItemClick) {
		adapter = theAdapter;
		mGrid = (GridView) fragment.getActivity().findViewById(adapter_view_id);
		// The adapter must also be a ListAdapter, otherwise this cast throws ClassCastException.
		mGrid.setAdapter((ListAdapter) adapter);
		mGrid.setOnScrollListener(onScroll);
		mGrid.setOnItemClickListener(onItemClick);
	}
	
	@Override
	public void setupViews(int adapter_view_id, AbsListView.OnScrollListener onScroll, AdapterView.OnItemClickListener onItemClick) {
		// Builds a default grid adapter for the fragment's category with the purchase filter set
		// to any. The fragment must be a BaseMovieAndTvFragment or the cast fails.
		setupViews(adapter_view_id, 
				new MoviesTVShowAdapterGridView(fragment.getActivity(), ((BaseMovieAndTvFragment) fragment).getCategoryId(), DataTypes.PurchaseTypeFilter.any),
				onScroll, onItemClick);
	}

	@Override
	public IMovieAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void updateMovieThubnails(IMovieAdapter mAdapter, int firstVisiblePosition, int lastVisiblePosition) {
		GridView grid = mGrid;
		int childrenCount = grid.getChildCount();
		// Child j shows adapter position firstVisiblePosition + j, and the loop stops at whichever
		// runs out first, the range end or the child count. For example, first=10 and last=15 with
		// 4 children reloads positions 10 to 13.
		for (int i = firstVisiblePosition, j = 0; 
				i <= lastVisiblePosition && j < childrenCount;
				i++, j++) {

			View view = grid.getChildAt(j);
			ViewHolder holder = (ViewHolder) view.getTag();

			// Only children whose holder asks for a thumbnail get one, and every child must carry
			// a ViewHolder tag.
			if (holder.mQueryThumbnail) {
				DataTypes.BrowseItem title = (DataTypes.BrowseItem) mAdapter.getItem(i);
				// Picasso loads the boxart cache location built from the item's prefix and shows
				// the placeholder until the image arrives.
				Picasso.with(mGrid.getContext())
				.load(GlobalUtils.buildBoxartCache(mGrid.getContext(), title.BoxartPrefix))
				.placeholder(R.drawable.boxart_placeholder).into(holder.mImageView);
			}
		}
	}

	@Override
	public int getLastVisiblePosition() {
		return this.mGrid.getLastVisiblePosition();
	}

	@Override
	public void setViewVisibility(int i) {
		mGrid.setVisibility(i);
	}

	@Override
	public View getView() {
		return mGrid;
	}
}
