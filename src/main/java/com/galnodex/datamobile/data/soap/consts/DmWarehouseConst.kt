package com.galnodex.datamobile.data.soap.consts

/** Свойства DMWarehouse - Справочник */
object DmWarehouseConst {
    var TAG: String = "DMWarehouse"
        private set

    var ID: String = "DMWarehouseID" // string
        private set
    var NAME: String = "DMWarehouseName" // string
        private set

    // SOAP свойства конвертации конфигурации
    var GET_REQUEST: String = "GetWarehouses"
        private set
    /**
     * Same "SN" and "UserName" names as the GetSteps, GetDocSteps and GetUserBooks groups.
     */
    var SN: String = "SN" // string
        private set
    var USER_NAME: String = "UserName" // string
        private set
}
