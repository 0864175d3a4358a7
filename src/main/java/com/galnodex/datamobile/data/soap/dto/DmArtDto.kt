/*
 * A mutable good from a server answer: id, name, ten free attribute strings, price, discount,
 * tolerance, flags and its barcodes.
 */
package com.galnodex.datamobile.data.soap.dto

/**
 * Товар из ответа сервера (элемент DMArt); не заданные значения - null.
 */
class DmArtDto {
    var id: String? = null
    var name: String? = null
    var attr1: String? = null
    var attr2: String? = null
    var attr3: String? = null
    var attr4: String? = null
    var attr5: String? = null
    var attr6: String? = null
    var attr7: String? = null
    var attr8: String? = null
    var attr9: String? = null
    var attr10: String? = null
    var price: Float? = null
    var discount: Float? = null
    var tolerance: Float? = null
    var useSn: Boolean? = null
    var deleted: Boolean? = null
    /**
     * A null list and an empty list are distinct states for a caller to handle.
     */
    var dmBarcodeDtoList: List<DmBarcodeDto>? = null
}
