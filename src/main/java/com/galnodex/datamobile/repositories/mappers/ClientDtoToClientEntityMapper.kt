/*
 * Turns a stored ClientDto into a domain ClientEntity, replacing each null id, name or barcode
 * with an empty string, so the entity never holds null for these three fields.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.ClientDto
import com.galnodex.datamobile.domain.entities.ClientEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class ClientDtoToClientEntityMapper : IMapper<ClientDto, ClientEntity> {

    override fun map(from: ClientDto): ClientEntity {
        return ClientEntity().apply {
            id = from.id ?: ""
            name = from.name ?: ""
            barcode = from.barcode ?: ""
        }
    }

}
