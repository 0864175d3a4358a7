/*
 * RecyclerView adapter showing each DMSn as a row with its serial and its logged and task
 * quantities. Rows are inflated with the fragment's parent activity. updateList replaces the
 * contents of the constructor's list in place, then redraws.
 */
package com.galnodex.datamobile.common.adapters.recyclers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.datamobile.common.obj.DMSn;
import com.galnodex.dmelements.classes.DMBaseRVAdapter;
import com.galnodex.dmelements.classes.DMBaseVH;

import java.util.List;

public class RVSNOnTaskAdapter extends DMBaseRVAdapter<RVSNOnTaskAdapter.ViewHolder, DMSn> {

    DMBaseFragment mFragment;
    List<DMSn> mDMSns;

    public RVSNOnTaskAdapter(DMBaseFragment Fragment, List<DMSn> dmSns) {
        mFragment = Fragment;
        mDMSns = dmSns;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(mFragment.getParentActivity());
        View view = li.inflate(R.layout.adapter_sn_on_task_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            DMSn dmSn = mDMSns.get(position);
            holder.tvSNOnTaskAdapterName.setText(dmSn.getSn());
            // Logged quantity comes first and task quantity second, joined by a slash.
            holder.tvSNOnTaskAdapterQty.setText(Utils.formatDouble(dmSn.getQtyLog()) + "/" + Utils.formatDouble(dmSn.getQtyTask()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        if (mDMSns == null)
            return 0;
        return mDMSns.size();
    }

    /**
     * Clicks on the row go to the holder itself as listener, set up through DMBaseVH with this
     * adapter.
     */
    public class ViewHolder extends DMBaseVH {
        TextView tvSNOnTaskAdapterName;
        TextView tvSNOnTaskAdapterQty;

        public ViewHolder(View itemView) {
            super(itemView, RVSNOnTaskAdapter.this);
            tvSNOnTaskAdapterName = (TextView) itemView.findViewById(R.id.tvSNOnTaskAdapterName);
            tvSNOnTaskAdapterQty = (TextView) itemView.findViewById(R.id.tvSNOnTaskAdapterQty);
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void updateList(RecyclerView mRVDocs, List<DMSn> data) {
        mRVDocs.removeAllViews();
        mDMSns.clear();
        if (data != null) mDMSns.addAll(data);
        notifyDataSetChanged();
    }


}
