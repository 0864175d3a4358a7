/*
 * Keeps the load log lines for display. Lines can come from the background thread of the load
 * task, so every change to the list and every notify is moved onto the main thread. The list is
 * the caller's own, so the caller must change it only through updateList and addItem.
 */
package com.galnodex.datamobile.common.adapters.recyclers;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.dmelements.classes.DMBaseRVAdapter;
import com.galnodex.dmelements.classes.DMBaseVH;

import java.util.List;

/**
 * Строки журнала загрузки данных. Строки могут приходить из фонового потока задачи загрузки,
 * поэтому список меняется только в главном потоке.
 */
public class RVLoadDataAdapter extends DMBaseRVAdapter<RVLoadDataAdapter.ViewHolder, String> {

    /**
     * The caller's list, not a copy; it is changed only on the main thread.
     */
    private final List<String> mLines;
    /**
     * Handler bound to the main looper, used for changes requested from other threads.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RVLoadDataAdapter(List<String> lines) {
        mLines = lines;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_load_data_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvLoadDataItem.setText(mLines.get(position));
    }

    @Override
    public int getItemCount() {
        return mLines.size();
    }

    @Override
    public void updateList(final RecyclerView recyclerView, final List<String> data) {
        // The whole list is replaced on the main thread; null data leaves the log empty.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mLines.clear();
                if (data != null) mLines.addAll(data);
                notifyDataSetChanged();
            }
        });
    }

    /** Добавляет строку в конец журнала и прокручивает к ней. */
    public void addItem(final RecyclerView recyclerView, final String line) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mLines.add(line);
                // The new line is the last index, e.g. with 3 lines the added one is at index 3,
                // which is also the scroll target.
                notifyItemInserted(mLines.size() - 1);
                if (recyclerView != null) recyclerView.scrollToPosition(mLines.size() - 1);
            }
        });
    }

    /**
     * On the main thread the change runs at once; from other threads it is posted, and posted
     * changes run in the order they were posted.
     */
    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mMainHandler.post(r);
    }

    public class ViewHolder extends DMBaseVH {
        TextView tvLoadDataItem;

        public ViewHolder(View itemView) {
            super(itemView, RVLoadDataAdapter.this);
            tvLoadDataItem = (TextView) itemView.findViewById(R.id.tvLoadDataItem);
        }
    }
}
