package com.galnodex.datamobile.mvvm.sn

import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.mvvm.data.repositories.SnRepository
import com.galnodex.datamobile.mvvm.data.settings.SnSettings
import com.galnodex.datamobile.mvvm.sn.step.SnStepSettings
import com.galnodex.datamobile.mvvm.sn.viemodel.EnterSnViewModelFactory

/**
 * Each call builds a new factory with a new repository and SnUtils, so nothing is kept between SN
 * steps here.
 */
object SnStepInjector {

    /**
     * Return repository instance for work with SN data.
     */
    private fun getSnRepository(): SnRepository {
        return SnRepository(SQLiteDB.getInstance())
    }

    /**
     * Return instance of SN utils class.
     */
    private fun getSnUtils(snStepSettings: SnStepSettings): SnUtils {
        // SnUtils combines the app-wide SN settings with the settings of the current step.
        return SnUtils(getSnSettings(), snStepSettings)
    }

    /**
     * Return instance of SN settings.
     */
    private fun getSnSettings(): SnSettings {
        return SnSettings.getFromSettings()
    }

    /**
     * Providing instance of EnterSNViewModel Factory.
     */
    fun getSnViewModelFactory(
        stepSettings: SnStepSettings,
        additionalInfo: String
    ): EnterSnViewModelFactory {
        // The same step settings object goes to SnUtils and to the factory, so both see one
        // configuration.
        return EnterSnViewModelFactory(
            getSnUtils(stepSettings),
            getSnRepository(),
            stepSettings,
            additionalInfo
        )
    }
}
