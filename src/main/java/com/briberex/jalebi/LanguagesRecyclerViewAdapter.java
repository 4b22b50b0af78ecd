/*
 * Shows language names as buttons and reports which row the user taps, marking the chosen row with
 * a tick. onBindViewHolder draws the tick from mSelectedPosition. The view holder's click handler
 * updates that position, tells the listener and asks for every row to be rebound.
 */
package com.briberex.jalebi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class LanguagesRecyclerViewAdapter extends RecyclerView.Adapter<LanguagesRecyclerViewAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onLanguageSelected(int position);
    }

    /**
     * Held by reference, not copied; its size drives getItemCount.
     */
    ArrayList<String> languages;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts at NO_POSITION, so no row shows a tick until one is tapped.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    public LanguagesRecyclerViewAdapter(ArrayList<String> languages) {
        this.languages = languages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_language_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        viewHolder.buttonLanguage.setText(languages.get(position));
        // Only the selected row carries the tick, recycled rows included.
        viewHolder.buttonLanguage.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                position == mSelectedPosition ? R.drawable.ic_tick : 0, 0);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button buttonLanguage;

        public ViewHolder(View itemView) {
            super(itemView);
            buttonLanguage = itemView.findViewById(R.id.button_language);
            // The button and the whole row both send clicks to this same handler.
            buttonLanguage.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored entirely, including the selection and the
            // tick.
            if (mOnItemClickListener == null) return;
            // The tick is drawn on the tapped row; binding the rows again clears it from the others.
            buttonLanguage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
            // If getAdapterPosition returns NO_POSITION, no row matches after the rebind and the
            // tick disappears.
            mSelectedPosition = getAdapterPosition();
            mOnItemClickListener.onLanguageSelected(getAdapterPosition());
            notifyDataSetChanged();
        }
    }
}
