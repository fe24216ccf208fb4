/*
 * Adapts a BundleList to list rows that show each item's name in the OpenSans font. getItem
 * returns the BundleItem itself, which SeasonFilterActivity reads back when a row is clicked.
 * getItemId returns the item's TitleID.
 */
package tvshow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import api.DataTypes;

import utilities.GlobalUtils;

public class SeasonListAdapter extends BaseAdapter {

	
    private DataTypes.BundleList source;
    private LayoutInflater inflater;

    public SeasonListAdapter(Activity context, DataTypes.BundleList bl) {
        inflater = context.getLayoutInflater();
        source = bl;
    }

    @Override
    public int getCount() {
        // Assumes both the list and its BundleItems array are non-null; either being null throws
        // here.
        return source.BundleItems.length;
    }

    @Override
    public Object getItem(int position) {
        return source.BundleItems[position];
    }

    @Override
    public long getItemId(int position) {
        return source.BundleItems[position].TitleID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused and only relabelled, so a layout is inflated only when the list
        // has no row to recycle.
        if ( view == null ) {
            view = inflater.inflate(R.layout.season_list_item, null);
        }
        TextView t = (TextView) view.findViewById(R.id.tvSeasonTitle);
        t.setText(source.BundleItems[position].Name);
        t.setTypeface(GlobalUtils.getTypeFace(view.getContext(), "OPENSANS_REGULAR"));
        // The item is also stored as the text view's tag, although the selection listener reads
        // getItem instead.
        view.findViewById(R.id.tvSeasonTitle).setTag(source.BundleItems[position]);
        return view;
    }


   
	
}
