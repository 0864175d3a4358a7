/*
 * Copies id, barcode and name from a ClientEntity into a new ClientDto unchanged; after a round
 * trip through ClientDtoToClientEntityMapper, a null DTO field comes back as an empty string.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.ClientDto
import com.galnodex.datamobile.domain.entities.ClientEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class ClientEntityToClientDtoMapper : IMapper<ClientEntity, ClientDto> {

    override fun map(from: ClientEntity): ClientDto {
        return ClientDto().apply {
            id = from.id
            barcode = from.barcode
            name = from.name
        }
    }

}
