package com.galnodex.datamobile.common.saas.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.saas.SaasChecker
import com.galnodex.datamobile.common.saas.SaasState
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.forms.fragments.settings.license.SaasSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Checks the SaaS subscription of this device. checkGuidSynch answers at once (called on IO at the
 * start); every screen sets saasSpName, which checks again in the background and posts the state
 * to stateValue while SaaS is on.
 */
class SaasCheckerViewModel(application: Application) : AndroidViewModel(application) {
    val stateValue = MutableLiveData<SaasState>()
    val saasSpName = MutableLiveData<String>()
    private val checker = SaasChecker()

    private val spNameObserver = Observer<String> {
        if (DMSettings.useSaas)
            GlobalScope.launch(Dispatchers.IO) { stateValue.postValue(checkGuidSynch()) }
    }

    init {
        saasSpName.observeForever(spNameObserver)
    }

    fun checkGuidSynch(): SaasState? {
        if (!UtilsNew.instance.isNetworkConnected())
            return SaasState(Enums.SaasStates.NO_NETWORK, "Нет подключения к сети")
        val settings = SaasSettings(getApplication())
        return checker.checkGuid(settings.merchantId, settings.deviceId.ifEmpty { DMSettings.DeviceID }, settings.decsription)
    }

    override fun onCleared() {
        saasSpName.removeObserver(spNameObserver)
    }
}
