/*
 * Supplies search results to a grid. startSearch fetches the next page of 25 results for the
 * keyword from the remote search API, appends them to mItems and records the server's total count.
 * getView loads each item's box art through Picasso. SearchResultFragment calls startSearch on a
 * background thread and calls it again as the user scrolls, and the page number comes from how
 * many items are already held. Several IMovieAdapter methods only reset the cached bitmap or do
 * nothing.
 */
package search;

import adapters.IMovieAdapter;
import adapters.MoviesTVShowAdapterGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import api.BoxartCache;
import api.DataTypes;
import api.OrbitManager;
import api.ResponseException;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import rnow.ViewHolder;

import tracking.GATracker;

import utilities.GlobalUtils;

public class SearchResultAdapter extends BaseAdapter implements IMovieAdapter, BoxartCache.OnCachedListener {

    private Context context;
    /**
     * Holds every page fetched so far, in order; the initial capacity matches the page size of 25.
     */
    private ArrayList<DataTypes.BrowseItem> mItems = new ArrayList<DataTypes.BrowseItem>(25);
    private LayoutInflater mInflater;
    private String mSearchKeyword;
    private Bitmap mBoxartChild0 = null;
    /**
     * The server-reported total across all pages, set by startSearch; it stays zero until the
     * first successful page.
     */
    protected int mItemCount = 0;

    public SearchResultAdapter(Context context, String searchKeyword) {

        this.context = context;
        this.mSearchKeyword = searchKeyword;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return mItems == null ? 0 : mItems.size();
    }

    /**
     * This is the total on the server, not the loaded count; the fragment compares the two to
     * decide whether more pages remain.
     */
    public int getTotalCount() {

        return mItemCount;
    }

    public Object getItem(int position) {

        if (position >= 0 && position < mItems.size() && mItems != null) {
            return mItems.get(position);
        } else
            return null;
    }

    public long getItemId(int position) {

        DataTypes.BrowseItem item = (DataTypes.BrowseItem) getItem(position);
        // The id is the item's TitleID, or 0 when the position is out of range.
        return item == null ? 0 : item.TitleID;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Rows are recycled: a new row is inflated only when none is passed in, and the holder
        // keeps the thumbnail view so it is not looked up again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.browsemovie_item, null);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DataTypes.BrowseItem item = (DataTypes.BrowseItem) getItem(position);

        // The image source is built from the item's box-art prefix, and the placeholder shows
        // until it loads.
        Picasso.with(convertView.getContext())
                .load(GlobalUtils.buildBoxartCache(convertView.getContext(), item.BoxartPrefix))
                .placeholder(R.drawable.default_image_background).into(holder.mImageView);

        return convertView;
    }

    public void startSearch() throws ResponseException, IOException {

        mBoxartChild0 = null;
        // The next page number comes from the items held: 0 items gives page 1, 25 gives page 2,
        // and 30 also gives page 2.
        int pagenum = mItems.size() / 25 + 1;

        DataTypes.BrowseList list = OrbitManager
                .newApi()
                .getSearch()
                .searchTitleSetOptions(mSearchKeyword, DataTypes.SearchWheelOptions.Title,
                        DataTypes.BrowseListSort.standard, pagenum, 25,
                        DataTypes.PurchaseTypeFilter.any, DataTypes.ProfileFilter.none);

        // A nonzero response code is thrown as ResponseException before mItemCount or mItems
        // change, so a failed page leaves both as they were.
        if (list.ResponseCode != 0) {
            throw new ResponseException(list);
        }

        mItemCount = list.TotalItems;
        // The analytics label joins keyword and total, for example batman | 42.
        GATracker.getInstance().sendEvent("Discovery", "Search", mSearchKeyword + " | " + mItemCount);

        for (int i = 0; i < list.Items.length; i++) {
            mItems.add(list.Items[i]);
        }
    }

    @Override
    public void onCached(String prefix, Bitmap bitmap) {

        // Keeps the bitmap only when it is present and not recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            mBoxartChild0 = bitmap;
        }
    }

    @Override
    public int getTotalItemsCount() {
        return getTotalCount();
    }

    @Override
    public void loadItemPageable() throws Exception {

    }

    @Override
    public void setOnErrorListener(MoviesTVShowAdapterGridView.OnErrorListener listener) {
    }

    @Override
    public void changeGenre(int genreID) {
        mBoxartChild0 = null;
    }

    @Override
    public void clearItems() {
        mBoxartChild0 = null;
    }
}
