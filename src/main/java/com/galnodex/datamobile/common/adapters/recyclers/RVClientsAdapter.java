/*
 * Shows clients in the shared directory row: the name as title and the barcode as subtitle, with
 * no row menu.
 */
package com.galnodex.datamobile.common.adapters.recyclers;

import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.Client;

import java.util.List;

/**
 * Список контрагентов: имя и штрихкод.
 */
public class RVClientsAdapter extends RVDirsAdapter<Client> {

    public RVClientsAdapter(DMBaseFragment fragment, List<Client> list) {
        super(fragment, list);
    }

    /**
     * The activity is not kept; the base gets no fragment.
     */
    public RVClientsAdapter(DMBaseFragmentActivity activity, List<Client> list) {
        super(null, list);
    }

    @Override
    String getTitle(Client item) {
        return item.Name;
    }

    @Override
    String getSubtitle(Client item) {
        return item.Barcode;
    }
}
