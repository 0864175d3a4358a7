/*
 * Declares how the CellArtEntity records of a given cell are listed.
 */
package com.galnodex.datamobile.domain.repositories

import com.galnodex.datamobile.domain.entities.CellArtEntity

interface ICellContentRepository {
	fun getList(cell: String): List<CellArtEntity>
}
