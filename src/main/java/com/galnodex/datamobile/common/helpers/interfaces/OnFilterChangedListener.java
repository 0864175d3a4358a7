package com.galnodex.datamobile.common.helpers.interfaces;

import com.galnodex.datamobile.common.obj.Enums;

/** Result of the filter dialog: the chosen filter and sorting. */
public interface OnFilterChangedListener {
    void onFilterChanged(String currentFilterName, String currentFilterValue, String currentSortingName, Enums.SortingValues currentSortingValue);
}
