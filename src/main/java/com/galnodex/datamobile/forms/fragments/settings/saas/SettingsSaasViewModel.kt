/*
 * Drives the SaaS settings screen: LiveData fields carry visibility states for the view,
 * onSaasSettingOff clears the local database in the background while a progress indicator replaces
 * the content container, and a checked-change listener stores the toggle in two settings stores.
 */
package com.galnodex.datamobile.forms.fragments.settings.saas

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.view.View
import android.widget.CompoundButton
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.helpers.DBHelper
import com.galnodex.datamobile.forms.fragments.settings.license.SaasSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Модель данных фрагмента настроек SaaS
class SettingsSaasViewModel : ViewModel() {
    var saasIsChecked = MutableLiveData<Boolean>()
    var settingsVisibility = MutableLiveData<Int>()
    var showWaiting = MutableLiveData<Int>()
    var containerVisibilityState = MutableLiveData<Int>()

    /**
     * Only the waiting indicator gets an initial value; the container state stays unset until the
     * first showProgress call.
     */
    init {
        showWaiting.postValue(View.GONE)
    }

    fun onSaasSettingOff() {
        CoroutineScope(Dispatchers.Main).launch {
            showProgress(true)
            // The database is cleared on the IO dispatcher, and the following showProgress(false)
            // runs only after both the clear and the two-second delay finish.
            withContext(Dispatchers.IO) {
                DBHelper.clearBase()
                delay(2000)
            }
            showProgress(false)
        }
    }

    /**
     * postValue is used so this works from any thread; the indicator and the container always get
     * opposite visibilities.
     */
    private fun showProgress(isShowing: Boolean) {
        if (isShowing) {
            showWaiting.postValue(View.VISIBLE)
            containerVisibilityState.postValue(View.GONE)
        } else {
            showWaiting.postValue(View.GONE)
            containerVisibilityState.postValue(View.VISIBLE)
        }
    }

    val saveSaasEnabled =
        CompoundButton.OnCheckedChangeListener { _, state: Boolean ->
            DMSettings.useSaas = state
            // The flag is saved in DMSettings and again in SaasSettings so that both stores hold
            // the same state.
            DMSettings.saveDMSettings()
            // The start reads the flag from the SaaS settings
            SaasSettings(Core.getContext()).apply { useSaas = state }.saveSettings()
        }
}
