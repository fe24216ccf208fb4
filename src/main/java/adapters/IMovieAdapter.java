/*
 * Contract for a genre-based, page-loaded movie list adapter that is also told when a boxart
 * bitmap is cached.
 */
package adapters;

import api.BoxartCache;

public interface IMovieAdapter extends BoxartCache.OnCachedListener
{
	void changeGenre(int genreId);
	int getTotalItemsCount();
	void loadItemPageable() throws Exception;
	void clearItems();
	void setOnErrorListener(MoviesTVShowAdapterGridView.OnErrorListener listener);
	Object getItem(int position);
	int getCount();
}
