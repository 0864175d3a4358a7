package com.galnodex.datamobile.common.adapters.spinners;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galnodex.datamobile.common.obj.Filter;

import java.util.List;

/** Filter (or sorting) fields of a list screen in a spinner; each row shows the field title. */
public class SpinnerFilters_Adapter extends ArrayAdapter<Filter> {

    public SpinnerFilters_Adapter(Context context, List<Filter> filters) {
        super(context, android.R.layout.simple_spinner_item, filters);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
