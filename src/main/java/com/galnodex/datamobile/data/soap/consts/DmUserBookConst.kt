package com.galnodex.datamobile.data.soap.consts

/** Свойства DMUserBookElement - Справочник */
object DmUserBookConst {
    var TAG: String = "DMUserBookElement"
        private set

    // SOAP свойства конвертации конфигурации
    var GET_REQUEST: String = "GetUserBooks"
        private set
    /**
     * Same "SN" and "UserName" names as the other Get request groups in this package.
     */
    var SN: String = "SN" // string
        private set
    var USER_NAME: String = "UserName" // string
        private set
    var ID: String = "DMUserBookElementId" // string
        private set
    var NAME: String = "DMUserBookElementName" // string
        private set
    /**
     * Holds "DMStepId", the same name as DmStepConst.ID.
     */
    var STEP_ID: String = "DMStepId" // string
        private set
}
