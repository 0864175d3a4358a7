/*
 * Builds an SQL update that sets the IsFinishedCell flag for one cell of one document, in the
 * table named by docTaskConst.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.data.db.consts.IDocTaskConst

/**
 * Спецификация для обновления статуса завершённости ячейки
 */
class UpdateIsFinishedCellSqlSpec(
    private val docTaskConst: IDocTaskConst,
    private val docId: String,
    private val cell: String,
    private val isFinished: Boolean
) : ISqlSpecification {

    /**
     * Rebuilt on each read; every row matching both docID and cell is updated, with values
     * rendered through toSql.
     */
    override val query: String
        get() = """
            update ${docTaskConst.TABLE}
            set IsFinishedCell = ${isFinished.toSql()}
            where docID = ${docId.toSql()}
              and cell = ${cell.toSql()}
        """.trimIndent()
}
