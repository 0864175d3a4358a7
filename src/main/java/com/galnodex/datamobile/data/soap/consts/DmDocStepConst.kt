package com.galnodex.datamobile.data.soap.consts

/** Свойства DMDocStep - Шаг документа */
object DmDocStepConst {
    /**
     * Private setters, never called in this object, keep these names fixed.
     */
    var TAG: String = "DMDocStep"
        private set
    var DOC_TAG: String = "DMSteps"
        private set

    // SOAP свойства конвертации конфигурации
    var GET_REQUEST: String = "GetDocSteps"
        private set
    var SN: String = "SN" // string
        private set
    var USER_NAME: String = "UserName" // string
        private set

    var DOC_ID: String = "DMDocId" // string
        private set
    var TEMPLATE_ID: String = "DMTemplateId" // string
        private set
    /**
     * Same name as DmStepConst.ID and DmUserBookConst.STEP_ID.
     */
    var STEP_ID: String = "DMStepId" // string
        private set
    var SORT_NUMBER: String = "DMSortNumber" // int
        private set
}
