/*
 * Single one-way conversion contract, implemented here by CellArtToLogMapper.
 */
package com.galnodex.datamobile.domain.entities.mappers

interface IMapper<From, To> {
    fun map(from: From): To
}
