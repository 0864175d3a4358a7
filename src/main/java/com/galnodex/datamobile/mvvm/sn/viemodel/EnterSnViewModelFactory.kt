/*
 * Builds EnterSnViewModel instances for ViewModelProvider, holding the SN utilities, repository,
 * step settings and extra text given at construction and passing them to the view model's
 * constructor.
 */
package com.galnodex.datamobile.mvvm.sn.viemodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import com.galnodex.datamobile.mvvm.data.repositories.SnRepository
import com.galnodex.datamobile.mvvm.sn.SnUtils
import com.galnodex.datamobile.mvvm.sn.step.SnStepSettings

class EnterSnViewModelFactory(
    var snUtils: SnUtils,
    var snRepository: SnRepository,
    var stepSettings: SnStepSettings,
    var additionalInfo: String
) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only a request for EnterSnViewModel receives the four held values, passed in constructor
        // order.
        return if (modelClass == EnterSnViewModel::class.java)
            EnterSnViewModel(snUtils, snRepository, stepSettings, additionalInfo) as T
        else EnterSnViewModel() as T
    }
}
