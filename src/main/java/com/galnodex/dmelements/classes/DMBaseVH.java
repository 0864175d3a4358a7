package com.galnodex.dmelements.classes;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder that passes clicks on itself to its adapter's OnItemClickListener with the row
 * position. Subclasses register it with itemView.setOnClickListener(this).
 */
public class DMBaseVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected DMBaseRVAdapter mAdapter;

    public DMBaseVH(View itemView, DMBaseRVAdapter adapter) {
        super(itemView);
        mAdapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // Clicks during a layout pass have no position yet and are dropped.
        if (position == RecyclerView.NO_POSITION) return;
        if (mAdapter != null && mAdapter.getOnItemClickListener() != null)
            mAdapter.getOnItemClickListener().onClick(v, position);
    }
}
