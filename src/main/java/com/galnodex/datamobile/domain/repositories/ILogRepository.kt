/*
 * Declares saving LogEntity batches per DMDocTypeTask and counting entries for a docOutId and
 * cell.
 */
package com.galnodex.datamobile.domain.repositories

import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.domain.entities.LogEntity

interface ILogRepository {
    fun save(docTypeTask: Enums.DMDocTypeTask, list: List<LogEntity>)
    fun getCountByCellWithoutDoc(docOutId: String, cell: String): Int
}
