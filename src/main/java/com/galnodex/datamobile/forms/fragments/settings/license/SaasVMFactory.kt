/*
 * Factory for ViewModelProvider whose create returns a new SettingsSaasViewModel cast unchecked to
 * T, so callers must request that class.
 */
package com.galnodex.datamobile.forms.fragments.settings.license

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import com.galnodex.datamobile.common.saas.SaasChecker
import com.galnodex.datamobile.forms.fragments.settings.saas.SettingsSaasViewModel

class SaasVMFactory(
    var saasChecker: SaasChecker,
    var saasSettings: SaasSettings
) : ViewModelProvider.NewInstanceFactory(){

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return SettingsSaasViewModel() as T
    }
}
