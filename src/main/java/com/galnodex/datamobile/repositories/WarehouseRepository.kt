/*
 * Keeps warehouse records in a local DAO and syncs them from a SOAP warehouse API, reporting
 * progress through a single live event. loadWarehousesFromServer resets the progress state,
 * optionally clears the table and hands addToDb to the API as a per-item callback. Each item is
 * inserted or updated, and the running count is posted every tenth item and once more at the end.
 * getWarehouseEntity parses one warehouse from an XML parser and stores it only when its id is
 * new. getSOAPObject converts an entity back into the API's string form.
 */
package com.galnodex.datamobile.repositories

import com.galnodex.datamobile.data.db.IDao
import com.galnodex.datamobile.data.db.dto.WarehouseDto
import com.galnodex.datamobile.data.db.spec.SelectWarehouseByIdSqlSpec
import com.galnodex.datamobile.data.soap.dto.DMWarehouseDto
import com.galnodex.datamobile.data.soap.impl.WarehouseApi
import com.galnodex.datamobile.domain.entities.WarehouseEntity
import com.galnodex.datamobile.domain.repositories.IWarehouseRepository
import com.galnodex.datamobile.mvvm.SingleLiveEvent
import com.galnodex.datamobile.repositories.mappers.SoapToWarehouseEntityMapper
import com.galnodex.datamobile.repositories.mappers.WarehouseDtoToWarehouseEntityMapper
import com.galnodex.datamobile.repositories.mappers.WarehouseEntityToSoapMapper
import com.galnodex.datamobile.repositories.mappers.WarehouseEntityToWarehouseDtoMapper
import org.xmlpull.v1.XmlPullParser

class WarehouseRepository(
    private val warehouseDao: IDao<WarehouseDto>,
    private val warehouseApi: WarehouseApi,
    private val fromDtoMapper: WarehouseDtoToWarehouseEntityMapper
) : IWarehouseRepository {
    //region Live data
    override val liveEvent = SingleLiveEvent<Int>()
    //endregion

    //region Fields
    private var count: Int = 0
    /**
     * count and needClear are plain fields shared between a load and its addToDb callbacks, so
     * they assume only one load runs at a time.
     */
    private var needClear: Boolean = false
    //endregion

    //region CRUD
    override fun save(warehouseEntity: WarehouseEntity) {
        warehouseDao.insert(WarehouseEntityToWarehouseDtoMapper().map(warehouseEntity))
    }

    override fun update(warehouseEntity: WarehouseEntity) {
        warehouseDao.update(WarehouseEntityToWarehouseDtoMapper().map(warehouseEntity))
    }

    override fun clear() {
        warehouseDao.deleteAll("warehouses")
    }
    //endregion

    //region Get
    override fun getById(id: String): WarehouseEntity? {
        val warehouseDto = warehouseDao.getItem(SelectWarehouseByIdSqlSpec(id))
        return if (warehouseDto != null) fromDtoMapper.map(warehouseDto) else null
    }
    //endregion

    //region Api
    override fun loadWarehousesFromServer(needClear: Boolean) {
        // Resetting first makes the posted counts cover only this load.
        count = 0
        this.needClear = needClear
        if (needClear) clear()

        // The final count is posted after this call returns, so it covers every item the callback
        // received. For example, 23 items post 10, then 20, then 23.
        warehouseApi.getWarehousesFromApi(::addToDb)

        liveEvent.postValue(count)
        // Resetting the flag means later addToDb calls go back to checking whether each id already
        // exists.
        this.needClear = false
    }

    override fun getWarehouseEntity(pars: XmlPullParser): WarehouseEntity? {
        val soapWarehouse: DMWarehouseDto? = warehouseApi.getWarehouse(pars)

        val warehouseEntity = SoapToWarehouseEntityMapper.map(soapWarehouse)
        // An id that already exists is left unchanged here, unlike in addToDb, which updates it. A
        // null parse result is returned as null without touching the DAO.
        if (warehouseEntity != null && getById(warehouseEntity.id) == null) {
            save(warehouseEntity)
        }

        return warehouseEntity
    }

    override fun getSOAPObject(warehouseEntity: WarehouseEntity): String {
        return warehouseApi.setWarehouse(
            WarehouseEntityToSoapMapper.map(warehouseEntity)
        )
    }
    //endregion

    // Called for each warehouse received from the server; reports progress every 10 items
    fun addToDb(dmWarehouseDto: DMWarehouseDto) {
        val warehouseEntity = SoapToWarehouseEntityMapper.map(dmWarehouseDto)

        if (warehouseEntity != null) {
            // After a clear the table started empty, so the lookup is skipped and each item is
            // inserted. Items the mapper turns into null are neither stored nor counted.
            if (needClear || getById(warehouseEntity.id) == null) {
                save(warehouseEntity)
            } else {
                update(warehouseEntity)
            }

            count++
            if (count % 10 == 0) {
                liveEvent.postValue(count)
            }
        }
    }
}
