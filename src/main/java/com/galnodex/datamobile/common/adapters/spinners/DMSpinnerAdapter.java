/*
 * Spinner adapter whose closed state always shows the dots icon and whose drop-down lists the
 * strings, one per row.
 */
package com.galnodex.datamobile.common.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnodex.datamobile.R;

import java.util.List;

public class DMSpinnerAdapter extends ArrayAdapter<String> {

    private final Context context;
    List<String> mArray;

    public DMSpinnerAdapter(Context context, List<String> mArray) {
        super(context, R.layout.spinner, mArray);
        this.context = context;
        this.mArray = mArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = new ImageView(context);
        rowView.setBackgroundResource(R.drawable.icon_dots_w);

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.spinner, parent, false);

        TextView tv = (TextView) rowView.findViewById(R.id.text_spin);
        tv.setTextSize(18);
        tv.setText(mArray.get(position));

        return rowView;
    }
}
