/*
 * Lists incentive apps in a RecyclerView, with each row showing an icon loaded by Picasso, the app
 * name and a reward line. The wording of the reward line depends on mType: 0 for days, 1 for
 * hints, 2 for jalebies. setApps replaces the list and the type together, while addApps appends. A
 * row click is passed to the registered OnItemClickListener with the IncentiveApp at that row's
 * position.
 */
package com.dalrilor.incentiveapps;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.incentiveapps.model.IncentiveApp;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppsRecyclerViewAdapter extends RecyclerView.Adapter<AppsRecyclerViewAdapter.ViewHolder> {

    private List<IncentiveApp> mApps = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Set only by setApps; until then it is 0, so rows show the days wording.
     */
    int mType;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IncentiveApp app = mApps.get(position);
        Picasso.with(holder.context)
                .load(app.imageUrl)
                .into(holder.appIcon);
        holder.appTitle.setText(app.name);
        Log.e("Callback", "mType: "+mType);
        switch (mType) {
            case 0: {
                Calendar calendar = Calendar.getInstance();
                // The span from now to now plus duration is just the duration in whole days; for
                // example, 172,800,000 ms gives "For 2 Days".
                holder.appDesc.setText("For " + getNumberOfDaysBetween(calendar.getTimeInMillis(), (calendar.getTimeInMillis() + app.duration)) + " Days");
            }
                break;
            case 1:
                holder.appDesc.setText("+" + app.hints + " Hints");
                break;
            case 2:
                holder.appDesc.setText("+" + app.jalebies + " Jalebies");
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses this one layout, and the value is passed to onCreateViewHolder as the
        // layout to inflate.
        return R.layout.item_app;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    /**
     * Insertion starts at the old size; with 3 existing items and 2 added, the range reported is
     * start 3, count 2.
     */
    public void addApps(List<IncentiveApp> appItems) {
        int start = mApps.size();
        mApps.addAll(appItems);
        notifyItemRangeInserted(start, appItems.size());
    }

    public void setApps(List<IncentiveApp> appItems, int type) {
        // Keeps the caller's list object, so later addApps and clear calls change that same list.
        this.mApps = appItems;
        this.mType = type;
        notifyDataSetChanged();
    }

    public List<IncentiveApp> getApps() {
        return mApps;
    }

    public void clear() {
        mApps.clear();
        notifyDataSetChanged();
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView appIcon;
        final TextView appTitle;
        final TextView appDesc;
        final Context context;

        ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            appIcon = itemView.findViewById(R.id.app_image);
            appTitle = itemView.findViewById(R.id.app_title);
            appDesc = itemView.findViewById(R.id.app_desc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener == null)
                return;

            // The item is looked up by the holder's current adapter position, so a click maps to
            // the item now shown in that row.
            mOnItemClickListener.onItemClicked(mApps.get(getAdapterPosition()));
        }
    }


    public interface OnItemClickListener {
        void onItemClicked(IncentiveApp appItem);
    }

    /**
     * Differences below 1 ms, including negative ones, return 0. Anything else is converted to
     * whole days with truncation, so 129,600,000 ms gives 1.
     */
    public static long getNumberOfDaysBetween(long startDate, long endDate)
    {
        long days = endDate - startDate;
        if (days < 1)
            return 0;
        return TimeUnit.DAYS.convert(days, TimeUnit.MILLISECONDS);
    }
}
