/*
 * Loads the genre navigation tree once and serves it as top-level categories and per-parent
 * subcategory lists. Each getter calls doRequest. While mGroups is empty, doRequest runs the fetch
 * on a new thread and blocks the caller until it finishes. Because doRequest is synchronized,
 * concurrent callers wait instead of starting a second fetch. A failed or empty fetch leaves
 * mGroups empty, so the next call tries again.
 */
package utilities;

import api.DataTypes;
import api.OrbitManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class FetchCategoriesTask {

	ArrayList<DataTypes.Genre> mGroups;
	Map<Integer, ArrayList<DataTypes.Genre>> mChildren;
	private CountDownLatch latch = new CountDownLatch(1);

	public FetchCategoriesTask() {
		synchronized (this) {
			if(mGroups == null) mGroups = new ArrayList<DataTypes.Genre>();
			if(mChildren == null) mChildren = new HashMap<Integer, ArrayList<DataTypes.Genre>>();
		}
	}

	public List<DataTypes.Genre> getCategories() {
		doRequest();
		return mGroups;
	}

	/**
	 * Returns null for an id that has no recorded children.
	 */
	public List<DataTypes.Genre> getSubCategory(int id) {
		doRequest();
		return mChildren.get(id);
	}

	private synchronized void doRequest() {
		try {
			if(mGroups.size() == 0)
			{
				// A fresh latch for each attempt, because a latch that has already counted down
				// cannot block again.
				latch = new CountDownLatch(1);
				new Thread(new Task()).start();
				// Waits for the worker; an interruption is rethrown as a RuntimeException.
				latch.await();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private class Task implements Runnable {
		@Override
		public void run() {
			try {
				// Do the request...
				DataTypes.GenreList request = OrbitManager.newApi().getBrowse().getNavigation();

				if (request != null) {
					// The first genre is taken as the root, and its direct children become the
					// groups; an empty list throws, which is caught below.
					int rootID = request.Genres[0].ID;
					for (DataTypes.Genre genre : request.Genres) {
						if (genre.ParentId == rootID) {
							mGroups.add(genre);
						}
					}

					// A genre is attached only when its parent is the most recent group before it
					// in list order. E.g. [1, 10(p1), 11(p10), 20(p1), 21(p20)] gives {10:[11],
					// 20:[21]}; a genre whose parent is 11 is dropped.
					DataTypes.Genre preGenre = null;
					for (DataTypes.Genre genre : request.Genres) {
						
						if(genre.ID == rootID) continue;
						
						if(genre.ParentId == rootID) {
							preGenre = genre;
						} else if(preGenre != null && genre.ParentId == preGenre.ID) {
							if (!mChildren.containsKey(genre.ParentId))
								mChildren.put(genre.ParentId, new ArrayList<DataTypes.Genre>());
							mChildren.get(genre.ParentId).add(genre);
							
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Counted down in finally, so the waiting caller is always released, even on
				// failure.
				latch.countDown();
			}
		}
	}
}
