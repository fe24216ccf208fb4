/*
 * Inflates the recommended-titles section into this frame and holds an adapter that shows one
 * boxart per BrowseItem. Each cell loads its image through an ImageCachedManager kept in a
 * per-view holder. Tapping a cell starts a detail activity picked by the adapter's classification,
 * passing the item's TitleID under "TitleId". setTitleClassification reaches the adapter only once
 * the adapter field is non-null.
 */
package rnow;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import api.DataTypes;

import java.util.List;

import utilities.ImageCachedManager;

public class SynopsisRecommended extends FrameLayout {

	private Context mContext;
	private RecommendedMoivesAdapter adapter;

	public SynopsisRecommended(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater inf = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated children straight into the frame, with no
		// extra wrapper view.
		inf.inflate(R.layout.synopsis_recommended, this);
		mContext = context;
	}

	public void setTitleClassification(DataTypes.TitleClassification classification) {
		if(adapter != null)
			adapter.setClassification(classification);
	}

	/**
	 * Classification is read when a cell is clicked, not when it is bound, so a later
	 * setClassification affects views already on screen.
	 */
	private static class RecommendedMoivesAdapter extends BaseAdapter {

		private Context mContext;
		private DataTypes.TitleClassification classification;
		private List<DataTypes.BrowseItem> items;

		@Override
		public int getCount() {
			// The count is always the list size, so items must be set before the grid asks for it.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			Object result = null;
			// Positions at or past the end give null instead of an IndexOutOfBoundsException;
			// getItemId turns that null into id 0.
			if (position < items.size())
				result = items.get(position);
			return result;
		}

		@Override
		public long getItemId(int position) {
			DataTypes.BrowseItem title = (DataTypes.BrowseItem) getItem(position);
			return title != null ? title.TitleID : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A holder is built once per inflated view and kept in its tag, so a recycled view
			// reuses its ImageView and cache manager instead of searching for them again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.browse_gridview_item, null);
				holder = new ViewHolder();
				holder.mImageView = (ImageView) convertView.findViewById(R.id.leftImage);
				holder.manager = new ImageCachedManager(holder.mImageView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageCachedManager manager = holder.manager;
			DataTypes.BrowseItem item = (DataTypes.BrowseItem) getItem(position);
			// The placeholder is set first so a recycled cell does not keep showing the previous
			// title's boxart while the new one loads.
			manager.setImageResource(R.drawable.boxart_placeholder_small);
			manager.setBitmap(item.BoxartPrefix);

			convertView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// With no classification, the intent reopens the same activity class as the
					// hosting context.
					if(classification == null)
						intent = new Intent(mContext, mContext.getClass());
					else {
						switch (classification) {
						case Movie:
							intent = new Intent(mContext, MovieDetail.class);
							break;

						case TV_Episode:
							intent = new Intent(mContext, EpisodeDetail.class);
							break;
						}
					}
					// Position is final and captured, so the click reads the item at that index
					// from the list at click time.
					intent.putExtra("TitleId", items.get(position).TitleID);
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}

		public void setClassification(DataTypes.TitleClassification classification) {
			this.classification = classification;
		}		
	}
}
