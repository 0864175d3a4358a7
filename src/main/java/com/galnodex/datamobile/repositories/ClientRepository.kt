/*
 * Stores and reads client records in a local DAO, converting between the DAO row type and the
 * domain client entity. Reads build an SQL spec object and pass any found row through the injected
 * mapper, while saves create a fresh reverse mapper on every call. loadFromServer sends the device
 * ID and user name from global settings to the client API. onLoad turns one server client item
 * into a new row and inserts it.
 */
package com.galnodex.datamobile.repositories

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.data.db.IDao
import com.galnodex.datamobile.data.db.dto.ClientDto
import com.galnodex.datamobile.data.db.spec.SelectClientByBarcodeSqlSpec
import com.galnodex.datamobile.data.db.spec.SelectClientByIdSqlSpec
import com.galnodex.datamobile.data.db.spec.SelectClientListByFilterSqlSpec
import com.galnodex.datamobile.data.soap.IClientApi
import com.galnodex.datamobile.data.soap.dto.DmClientDto
import com.galnodex.datamobile.domain.entities.ClientEntity
import com.galnodex.datamobile.domain.repositories.IClientRepository
import com.galnodex.datamobile.repositories.mappers.ClientDtoToClientEntityMapper
import com.galnodex.datamobile.repositories.mappers.ClientEntityToClientDtoMapper

class ClientRepository(
    private val clientDao: IDao<ClientDto>,
    private val clientApi: IClientApi,
    private val fromDtoMapper: ClientDtoToClientEntityMapper
) : IClientRepository {

    override fun save(clientEntity: ClientEntity) {
        clientDao.insert(ClientEntityToClientDtoMapper().map(clientEntity))
    }

    override fun clear() {
        // The table is named here by a string literal, so renaming the clients table means
        // changing this text too.
        clientDao.deleteAll("clients")
    }

    override fun getByBarcode(barcode: String): ClientEntity? {
        val dto = clientDao.getItem(SelectClientByBarcodeSqlSpec(barcode))
        // A barcode with no matching row gives null, and the mapper runs only on a found row.
        return if (dto != null) fromDtoMapper.map(dto) else null
    }

    override fun getById(id: String): ClientEntity? {
        val dto = clientDao.getItem(SelectClientByIdSqlSpec(id))
        return if (dto != null) fromDtoMapper.map(dto) else null
    }

    override fun getListByFilter(value: String): List<ClientEntity> {
        val resultList = mutableListOf<ClientEntity>()
        // Rows are mapped one by one in the order the query returns them; an empty result gives an
        // empty list.
        val list =
            clientDao.getList(SelectClientListByFilterSqlSpec(value))
        for (item in list) {
            resultList.add(fromDtoMapper.map(item))
        }

        return resultList
    }

    fun loadFromServer() {
        // Nothing is returned or stored here; the call only passes the two settings values to the
        // API.
        clientApi.load(DMSettings.DeviceID, DMSettings.Username)
    }

    fun onLoad(soapDto: DmClientDto) {

        // The row is built field by field rather than through a mapper, so only id, name and
        // barcode are set and other ClientDto fields keep their defaults.
        val newDto = ClientDto()
        newDto.id = soapDto.id
        newDto.name = soapDto.name
        newDto.barcode = soapDto.barcde
        clientDao.insert(newDto)

    }


}
