/*
 * ArrayAdapter over a list of SelectedArt items whose rows use the adapter_arts layout.
 */
package com.galnodex.datamobile.common.adapters.listviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.obj.SelectedArt;

import java.util.List;

public class CarnavalArtsAdapter extends ArrayAdapter<SelectedArt> {

    /**
     * This is the same list object handed to the superclass, so a change made through either
     * reference is seen by both.
     */
    List<SelectedArt> arts_info;
    private final Context context;

    public CarnavalArtsAdapter(Context context, List<SelectedArt> arts_info) {
        super(context, R.layout.adapter_arts, arts_info);
        this.context = context;
        this.arts_info = arts_info;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.adapter_arts, parent, false);

        return rowView;
    }

}
