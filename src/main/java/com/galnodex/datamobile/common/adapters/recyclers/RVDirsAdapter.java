/*
 * Shared base of the directory lists. Subclasses give only the title, the subtitle and whether a
 * menu exists. The holder reaches back to the adapter at event time, so the fragment and hasMenu
 * decide whether the menu button or a long press opens the fragment's row menu. updateList copies
 * new data into the adapter's own list.
 */
package com.galnodex.datamobile.common.adapters.recyclers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.dmelements.classes.DMBaseRVAdapter;
import com.galnodex.dmelements.classes.DMBaseVH;

import java.util.List;

/**
 * Base of the directory lists: a row with a title and a subtitle. When the list belongs to a
 * fragment, the row's menu button and a long press open fragment.showListItemMenu(view, position).
 */
public abstract class RVDirsAdapter<T> extends DMBaseRVAdapter<RVDirsAdapter.ViewHolder, T> {

    /**
     * Package-private so the holder can check the fragment and the menu setting when an event
     * happens.
     */
    DMBaseFragment mFragment;
    List<T> mList;

    RVDirsAdapter(DMBaseFragment fragment, List<T> list) {
        mFragment = fragment;
        mList = list;
    }

    abstract String getTitle(T item);

    abstract String getSubtitle(T item);

    /** Whether the row has a menu (the fragment's showListItemMenu). */
    boolean hasMenu() {
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dirs_row, parent, false);
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // An exception from a subclass getter is printed, and the row keeps what it already
        // showed, since holders are reused.
        try {
            T item = mList.get(position);
            holder.tvDirsRowTitle.setText(getTitle(item));
            String subtitle = getSubtitle(item);
            holder.tvDirsRowSubtitle.setText(subtitle);
            // An empty or null subtitle is hidden, so the title has the row to itself.
            holder.tvDirsRowSubtitle.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
            // The button is shown only when both a fragment and hasMenu allow it, matching the
            // long-press check.
            holder.ibDirsRowMenu.setVisibility(mFragment != null && hasMenu() ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void updateList(RecyclerView recyclerView, List<T> data) {
        // The screens often pass the adapter's own list: then it is already current (clearing it would empty it)
        if (data == mList) {
            notifyDataSetChanged();
            return;
        }
        // The data is copied into the adapter's own list, which must be mutable; later changes to
        // the caller's list are not shown until the next update.
        mList.clear();
        if (data != null) mList.addAll(data);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends DMBaseVH {
        TextView tvDirsRowTitle;
        TextView tvDirsRowSubtitle;
        ImageButton ibDirsRowMenu;

        /**
         * The adapter is kept so that the listeners read its fragment and menu setting when the
         * event happens.
         */
        public ViewHolder(View itemView, final RVDirsAdapter<?> adapter) {
            super(itemView, adapter);
            tvDirsRowTitle = itemView.findViewById(R.id.tvDirsRowTitle);
            tvDirsRowSubtitle = itemView.findViewById(R.id.tvDirsRowSubtitle);
            ibDirsRowMenu = itemView.findViewById(R.id.ibDirsRowMenu);
            // The holder itself is the click listener.
            itemView.setOnClickListener(this);
            final View.OnLongClickListener showMenu = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read at event time; NO_POSITION, no fragment or no menu
                    // returns false so the long press is not consumed.
                    int pos = getAdapterPosition();
                    if (adapter.mFragment == null || !adapter.hasMenu() || pos == RecyclerView.NO_POSITION) return false;
                    adapter.mFragment.showListItemMenu(v, pos);
                    return true;
                }
            };
            itemView.setOnLongClickListener(showMenu);
            // The button reuses the long-press logic, so both paths run the same checks.
            ibDirsRowMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu.onLongClick(v);
                }
            });
        }
    }
}
