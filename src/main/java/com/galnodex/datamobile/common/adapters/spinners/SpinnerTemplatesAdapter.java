/*
 * Spinner adapter for Template objects that shows each template's name in the closed spinner and
 * in its drop-down. Both views build the same row: they inflate the spinner layout, set the text
 * size to 18 sp and show the name at that position.
 */
package com.galnodex.datamobile.common.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.obj.Template;

import java.util.List;

/**
 * Extends the raw ArrayAdapter, so the superclass holds the items as plain objects; row text comes
 * from mArray, not from getItem.
 */
public class SpinnerTemplatesAdapter extends ArrayAdapter {

    private final Context context;
    List<Template> mArray;

    public SpinnerTemplatesAdapter(Context context, List<Template> mArray) {
        super(context, R.layout.spinner, mArray);
        this.context = context;
        this.mArray = mArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.spinner, parent, false);

        TextView tv = (TextView) rowView.findViewById(R.id.text_spin);
        tv.setTextSize(18);
        // A null Template at this position throws here, since getName is called on it directly.
        tv.setText(mArray.get(position).getName());

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.spinner, parent, false);

        TextView tv = (TextView) rowView.findViewById(R.id.text_spin);
        tv.setTextSize(18);
        tv.setText(mArray.get(position).getName());

        return rowView;
    }
}
