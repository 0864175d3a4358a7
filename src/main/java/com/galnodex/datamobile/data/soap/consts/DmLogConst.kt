/*
 * Holds the element names of a DMLog record. Each property can be read anywhere, but only this
 * object can reassign it.
 */
package com.galnodex.datamobile.data.soap.consts

object DmLogConst {
    var TAG: String = "DMLog"
        private set

    var DATE: String = "DMLogDate"
        private set
    var TYPE: String = "DMLogType"
        private set
    var DATA: String = "DMLogData"
        private set
    var USERNAME: String = "DMLogUserName"
        private set
    /**
     * Maps to DMDocOutID, unlike DmDocStepConst.DOC_ID, which uses DMDocId.
     */
    var DOC_ID: String = "DMDocOutID"
        private set
    var DocRow: String = "DMDocRec"
        private set
}
