/*
 * Shows cells in the shared directory row: the name as title and the barcode as subtitle, with no
 * row menu.
 */
package com.galnodex.datamobile.common.adapters.recyclers;


import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.Cell;

import java.util.List;

/**
 * Список ячеек: имя и штрихкод.
 */
public class RVCellsAdapter extends RVDirsAdapter<Cell> {

    public RVCellsAdapter(DMBaseFragment fragment, List<Cell> list) {
        super(fragment, list);
    }

    @Override
    String getTitle(Cell item) {
        return item.Name;
    }

    @Override
    String getSubtitle(Cell item) {
        return item.Barcode;
    }
}
