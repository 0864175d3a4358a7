/*
 * Shows goods in the shared directory row: the name as title and attributes 1 and 2 as subtitle.
 * The menu is on, but it appears only when a fragment is given.
 */
package com.galnodex.datamobile.common.adapters.recyclers;

import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.Art;

import java.util.List;

/**
 * Список товаров: имя и атрибуты 1, 2; меню строки - у фрагмента.
 */
public class RVArtsAdapter extends RVDirsAdapter<Art> {

    public RVArtsAdapter(DMBaseFragment fragment, List<Art> list) {
        super(fragment, list);
    }

    /**
     * The activity is not kept: the base gets no fragment, so the menu button stays hidden and a
     * long press does nothing.
     */
    public RVArtsAdapter(DMBaseFragmentActivity activity, List<Art> list) {
        super(null, list);
    }

    @Override
    String getTitle(Art item) {
        return item.getName();
    }

    @Override
    String getSubtitle(Art item) {
        return joinAttrs(item.getAttr1(), item.getAttr2());
    }

    @Override
    boolean hasMenu() {
        return true;
    }

    /**
     * Joins the non-empty attributes with a comma: ("A", "B") gives "A, B", ("", "B") gives "B",
     * ("A", null) gives "A", and two nulls give an empty string.
     */
    private static String joinAttrs(String a1, String a2) {
        if (a1 == null || a1.isEmpty()) return a2 == null ? "" : a2;
        return a2 == null || a2.isEmpty() ? a1 : a1 + ", " + a2;
    }
}
