package com.galnodex.datamobile.domain.entities

import com.galnodex.datamobile.data.soap.dto.DmArtDto
import com.galnodex.datamobile.data.soap.dto.DmBarcodeDto

/**
 * One entry of a cell's content (GetCellContent: DMCellArt): the good, its barcode, quantity and place.
 */
class CellArtEntity {
    var art: DmArtDto? = null
    var barcode: DmBarcodeDto? = null
    var qty: Float = 0f
    var sn: String = ""
    var cell: String = ""
    var pack: String = ""
    var box: String = ""
    var pallet: String = ""
}
