/*
 * Shows a list of strings, one per row, each in the text_single_line view of the
 * adaper_single_line layout.
 */
package com.galnodex.datamobile.common.adapters.listviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnodex.datamobile.R;

import java.util.ArrayList;

public class SingleLineAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * This is the same list given to the superclass, so the row count and this lookup read the
     * same entries.
     */
    ArrayList<String> arr;

    public SingleLineAdapter(Context context, ArrayList<String> arr) {
        super(context, R.layout.adaper_single_line, arr);
        this.context = context;
        this.arr = arr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.adaper_single_line, parent, false);
        TextView tv = (TextView) rowView.findViewById(R.id.text_single_line);
        // Concatenating with "" turns a null entry into the text "null" instead of throwing.
        tv.setText(""+arr.get(position));
        return rowView;
    }
}
