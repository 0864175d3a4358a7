/*
 * Implements IPackRepository by combining a local DAO for the EGAIS-opt log with PackApi calls to
 * the server. Pack contents are requested with the device id and user name from DMSettings, and
 * each item is mapped to a TaskEntity.
 */
package com.galnodex.datamobile.repositories

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.data.db.IDao
import com.galnodex.datamobile.data.db.consts.OptLogConst
import com.galnodex.datamobile.data.db.dto.OptLogDto
import com.galnodex.datamobile.data.db.spec.SelectDocLogCountByPackSqlSpec
import com.galnodex.datamobile.data.soap.dto.DmPackArtDto
import com.galnodex.datamobile.data.soap.impl.PackApi
import com.galnodex.datamobile.domain.entities.TaskEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper
import com.galnodex.datamobile.domain.repositories.IPackRepository

/**
 * Pallets and boxes: the local EGAIS-opt log and the server's pack operations.
 */
class PackRepository(
    private val optLogDao: IDao<OptLogDto>,
    private val packApi: PackApi,
    private val fromPackArtMapper: IMapper<DmPackArtDto, TaskEntity>
) : IPackRepository {

    override fun getCountInOptLog(pack: String, docOutId: String): Int {
        // Counts log rows of document docOutId that belong to this pack, as selected by the SQL
        // spec.
        return optLogDao.getCount(SelectDocLogCountByPackSqlSpec(OptLogConst, docOutId, pack))
    }

    override fun getPackContent(pack: String, docOutId: String): List<TaskEntity> {
        return packApi.getPackContent(DMSettings.DeviceID, DMSettings.Username, pack, docOutId)
            .map { fromPackArtMapper.map(it) }
    }

    /**
     * A null reply from the server becomes "", so callers test for an empty string instead of
     * null.
     */
    override fun getNewPack(docOutId: String): String = packApi.getNewPack(docOutId) ?: ""

    /**
     * Same rule as getNewPack: a null reply gives "".
     */
    override fun getNewPalletOrBox(docOutId: String): String = packApi.getNewPalletOrBox(docOutId) ?: ""
}
