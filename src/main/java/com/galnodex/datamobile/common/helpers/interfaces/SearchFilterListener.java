package com.galnodex.datamobile.common.helpers.interfaces;

import com.galnodex.datamobile.common.obj.Enums;

/** Told when a list screen's filter or sorting changes. */
public interface SearchFilterListener {
    void onFilterChanged(String currentFilterName, String currentFilterValue, String currentSortingName, Enums.SortingValues currentSortingValue);
}
