/*
 * Sends a warehouse and reads one from a supplied parser; both results may be null.
 */
package com.galnodex.datamobile.data.soap

import com.galnodex.datamobile.data.soap.dto.DMWarehouseDto
import org.xmlpull.v1.XmlPullParser

interface IWarehouseApi {

	fun setWarehouse(dmWarehouseDto: DMWarehouseDto): String?
	fun getWarehouse(parser: XmlPullParser): DMWarehouseDto?
}
