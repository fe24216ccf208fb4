/*
 * Adapts a list of genres to a list view. Each row is the caller's layout, inflated once and then
 * reused, with its listItemText view set to the genre name in the app's regular typeface. The list
 * starts empty and is replaced whole by setmList, which also tells the view to redraw.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import api.DataTypes;

import java.util.ArrayList;
import java.util.List;

import utilities.GlobalUtils;

/**
 * List adapter of genres for the category screens: one row per genre, showing its name.
 */
public class GenreAdapterListView extends BaseAdapter 
{
	/**
	 * Never null, because setmList swaps null for an empty list, so getCount and getView need no
	 * check.
	 */
	private List<DataTypes.Genre> mList = new ArrayList<DataTypes.Genre>();
	private LayoutInflater mInflater;
	private Context mContext;
	private int mLayoutId;

	public GenreAdapterListView(Context context, int layoutId)
	{
		mContext = context;
		mLayoutId = layoutId;
		mInflater = LayoutInflater.from(context);
	}

	public void setmList(List<DataTypes.Genre> list)
	{
		// A failed fetch hands in null, which shows an empty list.
		mList = list != null ? list : new ArrayList<DataTypes.Genre>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The row id is the genre's own ID, not its position in the list.
		return mList.get(position).ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A recycled row is reused as it is; only its typeface and text are set again below.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(mLayoutId, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.listItemText);
		textView.setTypeface(GlobalUtils.getTypeFace(mContext, "OPENSANS_REGULAR"));
		textView.setText(mList.get(position).Name);
		return convertView;
	}
}
