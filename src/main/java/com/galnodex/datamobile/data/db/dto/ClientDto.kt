/*
 * Mutable client record; every field starts null until set.
 */
package com.galnodex.datamobile.data.db.dto

class ClientDto {
    var id: String? = null
    var name: String? = null
    var barcode: String? = null
}
