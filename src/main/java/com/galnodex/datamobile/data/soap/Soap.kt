/*
 * Holds one shared instance of each SOAP API implementation, created on first access to the
 * object, so all callers reach the services through this single entry point.
 */
package com.galnodex.datamobile.data.soap

import com.galnodex.datamobile.data.soap.impl.CellApi
import com.galnodex.datamobile.data.soap.impl.ClientApi
import com.galnodex.datamobile.data.soap.impl.DocStepsApi
import com.galnodex.datamobile.data.soap.impl.InfoApi
import com.galnodex.datamobile.data.soap.impl.PackApi
import com.galnodex.datamobile.data.soap.impl.StepsApi
import com.galnodex.datamobile.data.soap.impl.UserApi
import com.galnodex.datamobile.data.soap.impl.UserBooksApi
import com.galnodex.datamobile.data.soap.impl.WarehouseApi

/**
 * Реализация интерфейса работы с WebApi по протоколу Soap
 * */
object Soap {
    val cellApi: ICellApi = CellApi()
    /**
     * Unlike most fields here, packApi and warehouseApi expose the concrete class types rather
     * than IPackApi and IWarehouseApi.
     */
    val packApi: PackApi = PackApi()
    val warehouseApi: WarehouseApi = WarehouseApi()
    val clientApi: IClientApi = ClientApi()
    val infoApi: IInfoApi = InfoApi()
    val userApi: IUserApi = UserApi()
    val stepsApi: IStepsApi = StepsApi()
    val docStepsApi: IDocStepsApi = DocStepsApi()
    val userBooksApi: IUserBooksApi = UserBooksApi()
}
