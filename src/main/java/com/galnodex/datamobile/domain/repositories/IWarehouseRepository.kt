/*
 * Declares warehouse storage: save, update, clear, building an entity from XML, loading from the
 * server, lookup by id and SOAP serialization, plus a SingleLiveEvent that observers can watch.
 */
package com.galnodex.datamobile.domain.repositories

import com.galnodex.datamobile.domain.entities.WarehouseEntity
import com.galnodex.datamobile.mvvm.SingleLiveEvent
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

interface IWarehouseRepository {
    fun save(warehouseEntity: WarehouseEntity)
    fun update(warehouseEntity: WarehouseEntity)
    fun clear()
    /**
     * The result is nullable, so callers must handle the case where no entity is produced.
     */
    fun getWarehouseEntity(pars: XmlPullParser): WarehouseEntity?
    @Throws(IOException::class, XmlPullParserException::class)
    fun loadWarehousesFromServer(needClear: Boolean)
    fun getById(id: String): WarehouseEntity?
    fun getSOAPObject(warehouseEntity: WarehouseEntity): String
    /**
     * Implementations must supply this event, and they set what its Int payload means.
     */
    val liveEvent: SingleLiveEvent<Int>
}
