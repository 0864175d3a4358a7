/*
 * Supplies RVDirsAdapter's title and subtitle for units of measure from the public Name and ID
 * fields. The fragment and list go straight to the base class.
 */
package com.galnodex.datamobile.common.adapters.recyclers;


import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.Unit;

import java.util.List;

/**
 * Список единиц измерения: имя и код.
 */
public class RVUnitsAdapter extends RVDirsAdapter<Unit> {

    public RVUnitsAdapter(DMBaseFragment fragment, List<Unit> list) {
        super(fragment, list);
    }

    @Override
    String getTitle(Unit item) {
        return item.Name;
    }

    @Override
    String getSubtitle(Unit item) {
        return item.ID;
    }
}
