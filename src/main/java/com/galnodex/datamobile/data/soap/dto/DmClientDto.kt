/*
 * Mutable client record with id, name and barcde, each nullable and unset by default.
 */
package com.galnodex.datamobile.data.soap.dto

class DmClientDto {
    var id: String? =null
    var name: String? =null
    var barcde: String? =null
}
