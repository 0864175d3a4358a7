package com.galnodex.datamobile.data.soap.consts

/** Свойства DMStep - Шаг */
object DmStepConst {
    var TAG: String = "DMStep"
        private set
    // SOAP свойства конвертации конфигурации
    var GET_REQUEST: String = "GetSteps"
        private set
    var SN: String = "SN" // string
        private set
    var USER_NAME: String = "UserName" // string
        private set

    /**
     * "DMStepId" is also the name in DmDocStepConst.STEP_ID and DmUserBookConst.STEP_ID.
     */
    var ID: String = "DMStepId" // string
        private set
    var NAME: String = "DMStepName" // string
        private set
    /**
     * Named TYPE, but the wire name is "DMDataType".
     */
    var TYPE: String = "DMDataType" // int
        private set
    var VALUE: String = "DMValue" // string (составной тэг)
        private set
    var DOC_ROW_STEP: String = "DMStepValue"
        private set
}
