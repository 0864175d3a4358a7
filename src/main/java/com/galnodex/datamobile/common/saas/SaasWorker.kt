/*
 * A background job that clears the shared flag DMLicType.saasIsOffline when it runs and always
 * reports success. SaasWorkRequest enqueues it after a delay.
 */
package com.galnodex.datamobile.common.saas

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.galnodex.datamobile.common.obj.DMLicType

class SaasWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    override fun doWork(): ListenableWorker.Result {
        DMLicType.saasIsOffline = false
        return ListenableWorker.Result.success()
    }
}
