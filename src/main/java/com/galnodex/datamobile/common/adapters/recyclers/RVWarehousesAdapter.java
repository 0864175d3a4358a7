/*
 * Supplies RVDirsAdapter's title and subtitle for warehouses: getTitle returns the name and
 * getSubtitle the ID. The fragment and list go straight to the base class.
 */
package com.galnodex.datamobile.common.adapters.recyclers;


import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.Warehouse;

import java.util.List;

/**
 * Список складов: имя и код.
 */
public class RVWarehousesAdapter extends RVDirsAdapter<Warehouse> {

    public RVWarehousesAdapter(DMBaseFragment fragment, List<Warehouse> list) {
        super(fragment, list);
    }

    @Override
    String getTitle(Warehouse item) {
        return item.getName();
    }

    @Override
    String getSubtitle(Warehouse item) {
        return item.getId();
    }
}
