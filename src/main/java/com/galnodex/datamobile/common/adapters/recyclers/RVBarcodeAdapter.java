/*
 * Shows a good's barcodes in the shared directory row, with the menu on whenever a fragment is
 * given.
 */
package com.galnodex.datamobile.common.adapters.recyclers;

import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.Barcode;

import java.util.List;

/**
 * Штрихкоды товара: значение, единица и коэффициент; меню строки - у карточки товара.
 */
public class RVBarcodeAdapter extends RVDirsAdapter<Barcode> {

    public RVBarcodeAdapter(DMBaseFragment fragment, List<Barcode> list) {
        super(fragment, list);
    }

    @Override
    String getTitle(Barcode item) {
        return item.Barcode;
    }

    @Override
    String getSubtitle(Barcode item) {
        // The unit name is followed by its quantity in square brackets, formatted by formatUI.
        return item.Name + " [" + CommonExtKt.formatUI(item.Quant) + "]";
    }

    @Override
    boolean hasMenu() {
        return true;
    }
}
