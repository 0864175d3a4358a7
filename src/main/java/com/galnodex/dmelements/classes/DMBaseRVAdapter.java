package com.galnodex.dmelements.classes;

import android.support.v7.widget.RecyclerView;

import com.galnodex.dmelements.interfaces.OnItemClickListener;

import java.util.List;

/**
 * RecyclerView adapter base: keeps the row click listener that DMBaseVH reports to, and makes
 * subclasses replace their data through updateList.
 */
public abstract class DMBaseRVAdapter<VH extends DMBaseVH, T> extends RecyclerView.Adapter<VH> {

    OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public abstract void updateList(RecyclerView recyclerView, List<T> data);
}
