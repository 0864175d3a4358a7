/*
 * Schedules a one-shot background job that runs SaasWorker 30 seconds after start(). Calling
 * start() again cancels the pending job before a new one is enqueued, and stop() cancels the
 * latest one.
 */
package com.galnodex.datamobile.common.saas

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object SaasWorkRequest {

    private var myWorkRequest: OneTimeWorkRequest? = null

    fun start() {
        if (myWorkRequest != null) stop()
        myWorkRequest = OneTimeWorkRequest.Builder(SaasWorker::class.java).setInitialDelay(30L, TimeUnit.SECONDS).build()
        WorkManager.getInstance().enqueue(myWorkRequest!!)
    }

    fun stop() {
        if (myWorkRequest == null) return
        WorkManager.getInstance().cancelWorkById(myWorkRequest!!.id)
    }
}
