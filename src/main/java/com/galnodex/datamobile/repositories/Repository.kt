/*
 * Holds one shared instance of each repository, each one created by lazy on its first use.
 * Kotlin's default lazy mode synchronizes that creation, so concurrent first calls still build
 * just one. Each constructor call wires DAOs, each given its own DTO mapper for the local tables,
 * together with Soap web-service APIs and mappers between DTOs and domain entities. Soap's API
 * values are read when a repository is first used, not when Repository itself loads.
 */
package com.galnodex.datamobile.repositories

import com.galnodex.datamobile.data.db.impl.ClientDao
import com.galnodex.datamobile.data.db.impl.DocInsertLogDao
import com.galnodex.datamobile.data.db.impl.DocInsertTaskDao
import com.galnodex.datamobile.data.db.impl.DocSelectLogDao
import com.galnodex.datamobile.data.db.impl.DocSelectTaskDao
import com.galnodex.datamobile.data.db.impl.DocStepsDao
import com.galnodex.datamobile.data.db.impl.DocStepsValueDao
import com.galnodex.datamobile.data.db.impl.OptLogDao
import com.galnodex.datamobile.data.db.impl.StepsDao
import com.galnodex.datamobile.data.db.impl.UserBooksDao
import com.galnodex.datamobile.data.db.impl.WarehouseDao
import com.galnodex.datamobile.data.db.mappers.ClientDtoMapper
import com.galnodex.datamobile.data.db.mappers.DocInsertLogDtoMapper
import com.galnodex.datamobile.data.db.mappers.DocInsertTaskDtoMapper
import com.galnodex.datamobile.data.db.mappers.DocSelectLogDtoMapper
import com.galnodex.datamobile.data.db.mappers.DocSelectTaskDtoMapper
import com.galnodex.datamobile.data.db.mappers.DocStepsDtoMapper
import com.galnodex.datamobile.data.db.mappers.DocStepsValueDtoMapper
import com.galnodex.datamobile.data.db.mappers.OptLogDtoMapper
import com.galnodex.datamobile.data.db.mappers.StepsDtoMapper
import com.galnodex.datamobile.data.db.mappers.UserBooksDtoMapper
import com.galnodex.datamobile.data.db.mappers.WarehouseDtoMapper
import com.galnodex.datamobile.data.soap.Soap
import com.galnodex.datamobile.repositories.mappers.ClientDtoToClientEntityMapper
import com.galnodex.datamobile.repositories.mappers.DmPackArtDtoToTaskEntityMapper
import com.galnodex.datamobile.repositories.mappers.DocInsertTaskDtoToTaskEntityMapper
import com.galnodex.datamobile.repositories.mappers.DocSelectTaskDtoToTaskEntityMapper
import com.galnodex.datamobile.repositories.mappers.LogEntityToDocInsertLogDtoMapper
import com.galnodex.datamobile.repositories.mappers.LogEntityToDocSelectLogDtoMapper
import com.galnodex.datamobile.repositories.mappers.WarehouseDtoToWarehouseEntityMapper

/**
 * Репозитории приложения: каждый собран со своими DAO (локальная база) и API веб-сервиса (Soap).
 */
object Repository {
    /**
     * Four local DAOs (steps, document steps, user books, document step values) are paired with
     * three Soap APIs of the same areas.
     */
    val steps: StepsRepository by lazy {
        StepsRepository(
            StepsDao(StepsDtoMapper()),
            DocStepsDao(DocStepsDtoMapper()),
            UserBooksDao(UserBooksDtoMapper()),
            DocStepsValueDao(DocStepsValueDtoMapper()),
            Soap.stepsApi, Soap.docStepsApi, Soap.userBooksApi
        )
    }

    val warehouses: WarehouseRepository by lazy {
        WarehouseRepository(WarehouseDao(WarehouseDtoMapper()), Soap.warehouseApi, WarehouseDtoToWarehouseEntityMapper())
    }

    /**
     * Select and insert task data each get their own DAO and DTO-to-entity mapper, and cellApi is
     * the only Soap API given.
     */
    val tasks: TaskRepository by lazy {
        TaskRepository(
            DocSelectTaskDao(DocSelectTaskDtoMapper()), DocInsertTaskDao(DocInsertTaskDtoMapper()),
            Soap.cellApi, DocSelectTaskDtoToTaskEntityMapper(), DocInsertTaskDtoToTaskEntityMapper()
        )
    }

    /**
     * One DAO over the opt log plus packApi, with a mapper that turns pack article DTOs into
     * TaskEntity rows.
     */
    val packs: PackRepository by lazy {
        PackRepository(OptLogDao(OptLogDtoMapper()), Soap.packApi, DmPackArtDtoToTaskEntityMapper())
    }

    /**
     * Built from local DAOs only, with no Soap API, and its mappers go from entities to DTOs.
     */
    val logs: LogRepository by lazy {
        LogRepository(
            DocSelectLogDao(DocSelectLogDtoMapper()), DocInsertLogDao(DocInsertLogDtoMapper()),
            LogEntityToDocSelectLogDtoMapper(), LogEntityToDocInsertLogDtoMapper()
        )
    }

    /**
     * Same shape as warehouses: one DAO, clientApi and a DTO-to-entity mapper.
     */
    val clients: ClientRepository by lazy {
        ClientRepository(ClientDao(ClientDtoMapper()), Soap.clientApi, ClientDtoToClientEntityMapper())
    }

    /**
     * Takes no constructor arguments, unlike the others.
     */
    val users: UserRepository by lazy { UserRepository() }
}
