package com.galnodex.datamobile.common.terminals;

import com.galnodex.datamobile.common.obj.BarcodeArgs;

public interface ScanInterface {

    /*
     * Бросается интерфейсом, когда просканировали шк. Не сообщает код ошибки.
     */
    void onBarcodeScanned(BarcodeArgs barcode);
}
