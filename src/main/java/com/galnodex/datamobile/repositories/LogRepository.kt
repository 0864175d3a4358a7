/*
 * Keeps log entries for two kinds of document task, each in its own DAO: the Select kind and every
 * other kind. save picks one DAO by task type and maps and inserts each entity in list order.
 * getCountByCellWithoutDoc builds the same count spec once for each log table constant and adds
 * the two counts.
 */
package com.galnodex.datamobile.repositories

import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.data.db.IDao
import com.galnodex.datamobile.data.db.consts.DocInsertLogConst
import com.galnodex.datamobile.data.db.consts.DocSelectLogConst
import com.galnodex.datamobile.data.db.dto.DocInsertLogDto
import com.galnodex.datamobile.data.db.dto.DocSelectLogDto
import com.galnodex.datamobile.data.db.spec.SelectLogCountByCellWithoutDocSqlSpec
import com.galnodex.datamobile.domain.entities.LogEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper
import com.galnodex.datamobile.domain.repositories.ILogRepository

class LogRepository(
    private val docSelectLogDao: IDao<DocSelectLogDto>,
    private val docInsertLogDao: IDao<DocInsertLogDto>,
    private val toDocSelectLogDtoMapper: IMapper<LogEntity, DocSelectLogDto>,
    private val toDocInsertLogDtoMapper: IMapper<LogEntity, DocInsertLogDto>,
) : ILogRepository {

    override fun getCountByCellWithoutDoc(docOutId: String, cell: String): Int {
        // Both log tables are counted whatever the document type, so a cell with 3 matching rows
        // in the select log and 2 in the insert log returns 5.
        return docSelectLogDao.getCount(
            SelectLogCountByCellWithoutDocSqlSpec(
                DocSelectLogConst,
                docOutId,
                cell
            )
        ) +
                docInsertLogDao.getCount(
                    SelectLogCountByCellWithoutDocSqlSpec(
                        DocInsertLogConst,
                        docOutId,
                        cell
                    )
                )
    }

    override fun save(docTypeTask: Enums.DMDocTypeTask, list: List<LogEntity>) {
        // Any type other than Select is written to the insert log. Each item is a separate insert,
        // and an empty list inserts nothing.
        if (docTypeTask == Enums.DMDocTypeTask.Select) {
            for (item in list) {
                docSelectLogDao.insert(toDocSelectLogDtoMapper.map(item))
            }
        } else {
            for (item in list) {
                docInsertLogDao.insert(toDocInsertLogDtoMapper.map(item))
            }
        }

    }


}
