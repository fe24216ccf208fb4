/*
 * Supplies a grid of boxart tiles for one genre and purchase filter, filling its list page by page
 * from the OrbitManager browse API. loadItemPageable works out the next page from how many items
 * are held, OnLoadPage fetches it, and OnPageLoaded appends the items and records the total that
 * getTotalItemsCount reports. OnLoadPage sleeps until OrbitManager has started, so the thread that
 * loads pages is blocked while it waits. getView binds each held item's boxart through Picasso.
 * changeGenre and clearItems empty the list, so the next load starts again at page one.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import api.DataTypes;
import api.OrbitManager;
import api.ResponseException;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rnow.BaseActivity;
import rnow.ViewHolder;

import utilities.GlobalUtils;

public class MoviesTVShowAdapterGridView extends BaseAdapter implements IMovieAdapter 
{
	public interface OnErrorListener
	{
		
	}
	// page size of each browse request
	private static final int MOVIE_FETCH_TOP_ITEMS_LARGE = 15;
	/**
	 * Total reported for the latest page (possibly corrected or capped), as opposed to getCount,
	 * which is the number of items actually held.
	 */
	protected int mItemCount = 0;
	private ArrayList<DataTypes.BrowseItem> mItems = new ArrayList<DataTypes.BrowseItem>(MOVIE_FETCH_TOP_ITEMS_LARGE);
	protected boolean mIsBuffering = false;
	protected boolean mIsPaused = false;
	private LayoutInflater mInflater;
	private Bitmap mBoxartChild0 = null;
	private int mGenreId;
	private OnErrorListener mErrorListener;
	private  DataTypes.PurchaseTypeFilter mPurchaseType;
	private Activity mActivity;

	public MoviesTVShowAdapterGridView(Activity activity, int genreId, DataTypes.PurchaseTypeFilter purchaseTypeFilter)
	{
		mGenreId = genreId;
		mPurchaseType = purchaseTypeFilter;
		mInflater = LayoutInflater.from(activity);
		mActivity = activity;
	}

	@Override
	public int getCount() 
	{	
	
		return mItems.size();
	}
	
	@Override
	public void changeGenre(int genreId) 
	{
		mBoxartChild0 = null;
		// Calling this with the same genre keeps the held items, so loading continues from the
		// next page.
		if(mGenreId != genreId)
		{
			mItems .clear();

			mGenreId = genreId;
		}
	}
	
	@Override
	public int getTotalItemsCount() 
	{
		return mItemCount;
	}

	public Object getItem(int position) 
	{
		Object result = null;
		
		if(position < mItems.size())
		{
			result = mItems.get(position);
		}

		return result;
	}

	public long getItemId(int position) 
	{
		DataTypes.BrowseItem title = (DataTypes.BrowseItem) getItem(position);
		// The item ID is the TitleID, or 0 for a position beyond the held items.
		return title != null ? title.TitleID : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder ;
		// A recycled view reuses its ViewHolder from the tag instead of inflating the layout
		// again.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.boxart_item_view_only_2_3, null);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.item_boxart);
			holder.mImageView.setMaxHeight(633);
			convertView.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder) convertView.getTag();	
		}
		
		DataTypes.BrowseItem item = (DataTypes.BrowseItem) getItem(position);
		
		holder.mQueryThumbnail = false;
		
		// Loading into the recycled ImageView lets Picasso replace any earlier request for that
		// view; the transparent placeholder shows until the boxart arrives.
		Picasso.with(mActivity)
				.load(GlobalUtils.buildBoxartCache(convertView.getContext(), item.BoxartPrefix))
				.placeholder(R.drawable.transperant_boxart_background)
				.into(holder.mImageView);
		return convertView;
	}
	
	public void loadItemPageable() throws Exception
	{
		// Pages are 1-based and derived from the held count: 0 items gives page 1, and 30 items
		// gives 30/15+1 = 3.
		int pageNo = (mItems.size() / MOVIE_FETCH_TOP_ITEMS_LARGE) + 1;
		
		
		DataTypes.BrowseList result = OnLoadPage(pageNo);
		
		OnPageLoaded(result);
	}

	private DataTypes.BrowseList OnLoadPage(int pageNo) throws Exception
	{
		DataTypes.BrowseList response = null;
		// No request is made while offline or out of region, and null is returned.
		if(!BaseActivity.isOffline && !BaseActivity.isOutofRegion)
		{
		
			// Polls every 10 ms until OrbitManager reports that it has started.
			while(!OrbitManager.isStarted())
				{
					Thread.sleep(10);
				}
			
			
				response = OrbitManager.newApi().getBrowse().getBrowseList(mGenreId, DataTypes.BrowseListSort.standard, pageNo, MOVIE_FETCH_TOP_ITEMS_LARGE, 
						mPurchaseType,DataTypes.ProfileFilter.none);
			// A non-zero ResponseCode is thrown to the caller of loadItemPageable as a
			// ResponseException.
			if(response.ResponseCode != 0)
				throw new ResponseException(response);
			
			//hack to determine the total number of items without the title item count being accurate
			if(pageNo == response.TotalPages)
			{
				// For example, the last page 4 holding 7 items gives 3*15+7 = 52.
				response.TotalItems = (pageNo - 1) * MOVIE_FETCH_TOP_ITEMS_LARGE + response.Items.length;
			}
		}

		return response;
	}
	
	private void OnPageLoaded(DataTypes.BrowseList response)
	{
		// The cap is applied before the total and the items are taken, so both reflect it.
		restrictForTop20(response);
		
		mItemCount = response.TotalItems;
		
		for (int i=0; i<response.Items.length; i++)
		{
			mItems.add(response.Items[i]);
		}
		
		
	}
	
	/**
	 * Crops the top 20 genre's list to at most 20 items and marks it as a single page,
	 * so no further pages are loaded for it.
	 * 
	 * @param response
	 */
	private void restrictForTop20(DataTypes.BrowseList response)
	{
		if(response.GenreID == 12338)
		{
			// For example, page 2 with 15 items gives 15+15 = 30 > 20, so newSize is 20-15 = 5 and
			// the first five items are kept; page 1 with 15 items is left as it is.
			if (response.Items.length + (response.PageNum - 1) * MOVIE_FETCH_TOP_ITEMS_LARGE > 20)
			{
				DataTypes.BrowseItem[] oldItems = response.Items;
				
				int newSize = 20 - (response.PageNum - 1) * MOVIE_FETCH_TOP_ITEMS_LARGE;
				response.Items = new DataTypes.BrowseItem[newSize];
				for (int x=0; x<newSize; x++)
					response.Items[x] = oldItems[x];
				response.TotalPages = 1;
				response.TotalItems = 20;
				response.PageNum = 1;
			}
		}	
	}
	
	@Override
	public void clearItems() 
	{
		mBoxartChild0 = null;
		if(mItems != null)
		{
			mItems.clear();
		}
	}
	
	@Override
	public void setOnErrorListener(OnErrorListener listener) 
	{
		mErrorListener = listener;
	}

	@Override
	public void onCached(String boxartPrefix, Bitmap bitmap) 
	{
		// Only a non-null bitmap that has not been recycled is kept; changeGenre and clearItems
		// reset it to null.
		if(bitmap != null && !bitmap.isRecycled())
		{
			mBoxartChild0 = bitmap;
		}
	}
}
