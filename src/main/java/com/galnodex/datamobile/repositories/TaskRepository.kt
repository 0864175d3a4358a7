/*
 * Reads and updates per-cell tasks for two kinds of document, using the select task table for
 * Select and the insert task table for every other type. finishCell marks a cell as finished
 * through an update spec. getListByCell reads outstanding tasks for a cell by pairing each task
 * table with its log table. It asks the server for the cell content only when the local lookup
 * finds nothing and the online license flag is set. getLostTask works out one remaining quantity
 * for a document with a raw query on the shared SQLite helper.
 */
package com.galnodex.datamobile.repositories

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.obj.DMLicType
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.SOAPException
import com.galnodex.datamobile.data.db.IDao
import com.galnodex.datamobile.data.db.consts.DocInsertLogConst
import com.galnodex.datamobile.data.db.consts.DocInsertTaskConst
import com.galnodex.datamobile.data.db.consts.DocSelectLogConst
import com.galnodex.datamobile.data.db.consts.DocSelectTaskConst
import com.galnodex.datamobile.data.db.dto.DocInsertTaskDto
import com.galnodex.datamobile.data.db.dto.DocSelectTaskDto
import com.galnodex.datamobile.data.db.spec.SelectLostTaskByCellSqlSpec
import com.galnodex.datamobile.data.db.spec.UpdateIsFinishedCellSqlSpec
import com.galnodex.datamobile.data.soap.ICellApi
import com.galnodex.datamobile.domain.entities.TaskEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper
import com.galnodex.datamobile.domain.repositories.ITaskRepository
import com.galnodex.datamobile.repositories.mappers.DmCellArtDtoToTaskEntityMapper

class TaskRepository(
    private val docSelectTaskDao: IDao<DocSelectTaskDto>,
    private val docInsertTaskDao: IDao<DocInsertTaskDto>,
    private val soap: ICellApi,
    private val fromDocSelectTaskDtoMapper: IMapper<DocSelectTaskDto, TaskEntity>,
    private val fromDocInsertTaskDtoMapper: IMapper<DocInsertTaskDto, TaskEntity>
) : ITaskRepository {

    /**
     * The finished flag is always passed as true; nothing in this class sets it back.
     */
    override fun finishCell(docTypeTask: Enums.DMDocTypeTask, docId: String, cell: String) {
        if (docTypeTask == Enums.DMDocTypeTask.Select) {
            docSelectTaskDao.exec(
                UpdateIsFinishedCellSqlSpec(
                    DocSelectTaskConst,
                    docId,
                    cell,
                    true
                )
            )
        } else {
            docInsertTaskDao.exec(
                UpdateIsFinishedCellSqlSpec(
                    DocInsertTaskConst,
                    docId,
                    cell,
                    true
                )
            )
        }
    }

    override fun getListByCell(
        docTypeTask: Enums.DMDocTypeTask,
        docId: String,
        cell: String
    ): List<TaskEntity> {

        val result = mutableListOf<TaskEntity>()

        if (docTypeTask == Enums.DMDocTypeTask.Select) {

            // The spec is given both the task table and its matching log table, so its query can
            // compare the tasks with what has been logged for the same document and cell.
            val taskList = docSelectTaskDao.getList(
                SelectLostTaskByCellSqlSpec(
                    DocSelectTaskConst,
                    DocSelectLogConst,
                    docId,
                    cell
                )
            )
            if (taskList.isNotEmpty()) {
                for (item in taskList)
                    result.add(fromDocSelectTaskDtoMapper.map(item))
            }

        } else {

            val taskList = docInsertTaskDao.getList(
                SelectLostTaskByCellSqlSpec(
                    DocInsertTaskConst,
                    DocInsertLogConst,
                    docId,
                    cell
                )
            )
            if (taskList.isNotEmpty()) {
                for (item in taskList)
                    result.add(fromDocInsertTaskDtoMapper.map(item))
            }

        }

        // Nothing found locally: ask the server for the cell content
        if (result.isEmpty() && DMLicType.DM_ONLINE) {
            // A SOAPException is caught and ignored, so a failed server call returns the empty
            // local result; other exception types still propagate.
            try {
                val soapList = soap.getCellContent(
                    DMSettings.DeviceID,
                    DMSettings.Username,
                    cell
                )
                if (soapList.isNotEmpty()) {
                    for (soapItem in soapList) {
                        // Server items are not written to the local tables. The requested docId is
                        // set on each mapped entity so that it belongs to the same document as the
                        // local results would.
                        val entity = DmCellArtDtoToTaskEntityMapper().map(soapItem)
                        entity.docId = docId
                        result.add(entity)
                    }
                }
            } catch (e: SOAPException) {

            }
        }
        return result
    }

    /**
     * Sums Task over the document's task rows and subtracts the sum of Qty over its log rows whose
     * IsDeleted is 0 or null. IFNULL makes an empty side count as 0. For example, tasks of 10 and
     * 5 with log rows of 4 (not deleted) and 3 (deleted) give 15 - 4 = 11. The result is negative
     * when more has been logged than tasked. Only docId and qty are set, and if no row comes back
     * qty keeps its default.
     */
    override fun getLostTask(docId: String): TaskEntity {
        val result = TaskEntity()
        result.docId = docId
        // docId is bound twice because each subquery has its own placeholder; use closes the
        // cursor once the value is read.
        SQLiteDB.getInstance().rawQuery(
            "SELECT (SELECT IFNULL(SUM(Task), 0) FROM DocEgaisOptTask WHERE docID = ?)" +
                " - (SELECT IFNULL(SUM(Qty), 0) FROM DocEgaisOptLog WHERE docID = ? AND IFNULL(IsDeleted, 0) = 0)",
            arrayOf(docId, docId)
        ).use { if (it.moveToFirst()) result.qty = it.getFloat(0) }
        return result
    }

}
