package com.galnodex.datamobile.common.instruments

import android.support.v4.app.FragmentActivity
import com.galnodex.dmelements.dialogs.DMWaitDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The work of a MyAsyncLoader: onProgress runs in the background, onResult on the main thread. */
interface MyAsyncListener<T> {
    fun onProgress(): T
    fun onResult(t: T)
    fun onCanceled()
}

/**
 * Runs a listener's work off the main thread, optionally behind a wait dialog; a cancelled run
 * calls onCanceled instead of onResult.
 */
class MyAsyncLoader<T>(private val activity: FragmentActivity) {
    fun startTask(showDialog: Boolean, title: String?, message: String, listener: MyAsyncListener<T>) {
        val dialog = if (showDialog) DMWaitDialog.newInstanceSpinner(title, message, null) else null
        GlobalScope.launch(Dispatchers.Main) {
            dialog?.show(activity.supportFragmentManager, "MyAsyncLoader")
            try {
                val result = withContext(Dispatchers.IO) { listener.onProgress() }
                listener.onResult(result)
            } catch (e: CancellationException) {
                listener.onCanceled()
            } catch (e: Exception) {
                listener.onCanceled()
            } finally {
                dialog?.dismissAllowingStateLoss()
            }
        }
    }
}
