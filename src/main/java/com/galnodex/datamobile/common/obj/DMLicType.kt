/*
 * Holds process-wide license flags: the current edition, the enabled EGAIS and marking modules,
 * and a display text for them. Each set* method raises one edition flag and clears the other
 * edition flags it names. setOnline, setOnlineLite and setStandartPro build DM_LICENSE_STATE_TEXT
 * from the module flags, so those flags must be set before these calls for the text to list the
 * modules. Every member is a mutable var on an object, so any code can read or change it directly.
 */
package com.galnodex.datamobile.common.obj

import com.galnodex.datamobile.common.saas.SaasWorkRequest

object DMLicType {
    var DM_EGAIS: Boolean = false // egais api
    var DM_EGAIS_OPT: Boolean = false //egais opt api
    var DM_MARKING: Boolean = false // marking api
    //онлайн лайт
    var DM_ONLINE_LITE: Boolean = false
    //онлайн
    var DM_ONLINE: Boolean = false
    //стандартная про
    var DM_STANDART_PRO: Boolean = false
    //стандартная
    var DM_STANDART: Boolean = false
    /**
     * The object starts in demo state. DM_NFR, DM_EGAIS_OPT and DM_LICENSE_STATE are never changed
     * by any setter here.
     */
    var DM_DEMO: Boolean = true
    var DM_NFR: Boolean = false
    var DM_LICENSE_STATE_TEXT: String = "Demo"
    var DM_LICENSE_STATE: LicenseState = LicenseState.DEMO

    enum class LicenseState { OK, DEMO, ERROR, NOT_FOUND }

    var saasIsOffline: Boolean = false

    private fun getEgaisState(): String {
        var state = ""
        if (DM_EGAIS) {
            state += "ЕГАИС" + if (DM_EGAIS_OPT) " Опт" else ""
        }
        return state
    }

    private fun getMarkingState(): String {
        var state = ""
        if (DM_MARKING) {
            state += "Маркировка"
        }
        return state
    }

    private fun getModuleState(): String {
        var state = ""
        state += getEgaisState()
        // The comma is added only when both parts are non-empty. DM_EGAIS, DM_EGAIS_OPT and
        // DM_MARKING all true give "ЕГАИС Опт, Маркировка"; DM_MARKING alone gives "Маркировка".
        state += if(getEgaisState() != "" && getMarkingState() != "")", " else ""
        state += getMarkingState()
        return state
    }

    fun setOnline() {
        DM_ONLINE = true
        DM_STANDART_PRO = false
        DM_ONLINE_LITE = false
        DM_STANDART = false
        DM_DEMO = false
        DM_LICENSE_STATE_TEXT = "Online\n${getModuleState()}"
    }

    fun setOnlineLite() {
        DM_ONLINE_LITE = true
        DM_ONLINE = false
        DM_STANDART_PRO = false
        DM_STANDART = false
        DM_DEMO = false
        DM_LICENSE_STATE_TEXT = "OnlineLite\n${getModuleState()}"
    }

    fun setStandartPro() {
        DM_ONLINE = false
        DM_STANDART_PRO = true
        DM_STANDART = false
        DM_DEMO = false
        DM_LICENSE_STATE_TEXT = "StandartPro\n${getModuleState()}"
    }

    /**
     * Unlike the online and pro setters, this one sets a fixed text that lists no modules.
     */
    fun setStandart() {
        DM_LICENSE_STATE_TEXT = "Standart"
        DM_ONLINE = false
        DM_STANDART_PRO = false
        DM_STANDART = true
        DM_DEMO = false
    }

    /**
     * Demo also switches on both modules, and they stay on after any later setter, since none of
     * them clears DM_EGAIS or DM_MARKING.
     */
    fun setDemo() {
        DM_LICENSE_STATE_TEXT = "Demo"
        DM_ONLINE = false
        DM_STANDART_PRO = false
        DM_STANDART = false
        DM_DEMO = true
        DM_EGAIS = true //при демо активируем егаис
        DM_MARKING = true //и маркировку
    }

    /**
     * The flag is stored before SaasWorkRequest is started or stopped, so anything started here
     * already reads the new value.
     */
    fun setSaasOffline(value: Boolean) {
        saasIsOffline = value
        if (saasIsOffline) {
            SaasWorkRequest.start()
        } else {
            SaasWorkRequest.stop()
        }
    }
}
