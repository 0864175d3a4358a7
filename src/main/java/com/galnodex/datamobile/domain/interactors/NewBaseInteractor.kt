package com.galnodex.datamobile.domain.interactors

import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * Base of the suspend interactors: their work runs in [job], so stop() cancels it.
 */
open class NewBaseInteractor {
    protected val job: Job = SupervisorJob()

    fun stop() {
        job.cancel()
    }
}
