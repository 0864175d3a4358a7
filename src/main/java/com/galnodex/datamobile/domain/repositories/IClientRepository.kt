/*
 * Declares client storage, where lookups by id or barcode have nullable results.
 */
package com.galnodex.datamobile.domain.repositories

import com.galnodex.datamobile.domain.entities.ClientEntity

interface IClientRepository {
    fun save(clientEntity: ClientEntity)
    fun clear()
    fun getById(id: String): ClientEntity?
    fun getByBarcode(barcode: String): ClientEntity?
    fun getListByFilter(value: String): List<ClientEntity>
}
