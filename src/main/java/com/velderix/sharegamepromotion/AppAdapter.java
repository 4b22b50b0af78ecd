/*
 * Feeds a GridView with one cell per AppList entry, showing its name and icon in the item_grid
 * layout. The list is kept by reference, so its size decides getCount and each cell reads its
 * entry by position. Cells are recycled through a ViewHolder stored in each view's tag.
 */
package com.velderix.sharegamepromotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberex.jalebi.R;

import java.util.List;

public class AppAdapter extends BaseAdapter {

    private List<AppList> listStorage;
    private LayoutInflater layoutInflater;

    public AppAdapter(Context context, List<AppList> apps) {
        // The inflater is fetched once here and reused for every new cell.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listStorage = apps;
    }

    @Override
    public int getCount() {
        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the AppList entry; getItemId likewise
        // returns the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder listViewHolder;
        // A recycled cell already carries its ViewHolder as tag, so findViewById runs only when a
        // new cell is inflated.
        if (convertView == null) {
            listViewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_grid, parent, false);
            listViewHolder.textInListView = convertView.findViewById(R.id.itemname);
            listViewHolder.imageInListView = convertView.findViewById(R.id.image);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }

        // Name and icon are set on every call because a recycled cell still shows the previous
        // row's values.
        listViewHolder.textInListView.setText(listStorage.get(position).getAppName());
        listViewHolder.imageInListView.setImageDrawable(listStorage.get(position).getAppIcon());
        return convertView;
    }

    /**
     * Caches the two child views of one cell.
     */
    static class ViewHolder {
        TextView textInListView;
        ImageView imageInListView;
    }
}
