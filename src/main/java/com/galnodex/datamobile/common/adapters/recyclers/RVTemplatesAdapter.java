/*
 * Supplies RVDirsAdapter's title and subtitle for document templates. getTitle returns the
 * template name, getSubtitle returns its ID, and the fragment and list go straight to the base
 * class.
 */
package com.galnodex.datamobile.common.adapters.recyclers;


import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.Template;

import java.util.List;

/**
 * Список шаблонов документов: имя и код.
 */
public class RVTemplatesAdapter extends RVDirsAdapter<Template> {

    public RVTemplatesAdapter(DMBaseFragment fragment, List<Template> list) {
        super(fragment, list);
    }

    @Override
    String getTitle(Template item) {
        return item.getName();
    }

    @Override
    String getSubtitle(Template item) {
        return item.getId();
    }
}
