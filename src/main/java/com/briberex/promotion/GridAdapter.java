/*
 * Supplies a GridView with one cell per entry of an InstalledApps list, showing that entry's name
 * and icon. Position i always reads element i of the list, and the cell count follows the list's
 * current size.
 */
package com.briberex.promotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberex.jalebi.R;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, which is held by reference,
     * so the adapter reads the caller's list directly.
     */
    ArrayList<InstalledApps> installedApps = new ArrayList<InstalledApps>();
    Context context;

    public GridAdapter(Context context, ArrayList<InstalledApps> installedApps) {
        this.installedApps = installedApps;
        this.context = context;
    }

    @Override
    public int getCount() {
        return installedApps.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new cell is inflated only when no recycled one is given; text and icon are set on both.
        if (view == null) {
            view = inflater.inflate(R.layout.item_grid, null);
        }
        TextView textView = view.findViewById(R.id.itemname);
        ImageView imageView = view
                .findViewById(R.id.image);

        // Appending "" yields a String even if appName is null, which then displays as "null".
        textView.setText(installedApps.get(i).appName + "");
        imageView.setImageDrawable(installedApps.get(i).appIcon);
        return view;
    }
}
