/*
 * Renders each HistoryCheck of a list as a row of three text views for company, INN and date, for
 * use by a ListView through ArrayAdapter. getView inflates a row and picks the item at the given
 * position from the same list handed to the superclass. For each field it either fills a resource
 * format string with the value or hides the view when the value is null or empty.
 */
package com.galnodex.datamobile.common.adapters.listviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.obj.checkmark.HistoryCheck;
import com.galnodex.datamobile.common.utils.UtilsNew;

import java.util.List;

public class CheckMarkHistoryAdapter extends ArrayAdapter<HistoryCheck> {
    private final Context context;
    /**
     * getView reads items from this field by position instead of calling getItem; it is the list
     * passed to the superclass constructor.
     */
    List<HistoryCheck> mArrHistory;

    public CheckMarkHistoryAdapter(Context context, List<HistoryCheck> values) {
        super(context, R.layout.adaper_checkmark_history, values);
        this.context = context;
        mArrHistory = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so each row starts with all three views visible and
        // only the checks below decide what is hidden.
        View rowView = vi.inflate(R.layout.adaper_checkmark_history, parent, false);

        TextView tvCompany = (TextView) rowView.findViewById(R.id.tvCheckMarkAdapterHistoryCompany);
        TextView tvINN = (TextView) rowView.findViewById(R.id.tvCheckMarkAdapterHistoryINN);
        TextView tvDate = (TextView) rowView.findViewById(R.id.tvCheckMarkAdapterHistoryDate);

        HistoryCheck oHistory = mArrHistory.get(position);

        // Each of the three blocks feeds its value into a resource format string through
        // String.format; a null or empty value collapses the view with GONE, so it takes no space
        // in the row.
        if (!CommonExtKt.javaNullOrEmpty(oHistory.Company)) {
            tvCompany.setText(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_checkmark_history_company), oHistory.Company));
        } else {
            tvCompany.setVisibility(View.GONE);
        }

        if (!CommonExtKt.javaNullOrEmpty(oHistory.INN)) {
            tvINN.setText(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_checkmark_history_inn), oHistory.INN));
        } else {
            tvINN.setVisibility(View.GONE);
        }

        if (!CommonExtKt.javaNullOrEmpty(oHistory.Date)) {
            tvDate.setText(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_checkmark_history_date), oHistory.Date));
        } else {
            tvDate.setVisibility(View.GONE);
        }

        return rowView;
    }
}
