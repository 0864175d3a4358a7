/*
 * Runs a TaskCallback's work through DMAsyncTask and passes each lifecycle step on to that
 * callback. It can also show a spinner wait dialog when the task is built. If the callback's
 * background work throws, the exception is stored in the error and hasError fields. onPostExecute
 * then sends it down an error path in place of the result.
 */
package com.galnodex.dmelements.classes

import android.support.v4.app.FragmentActivity

import com.galnodex.dmelements.classes.interfaces.TaskCallback
import com.galnodex.dmelements.dialogs.DMWaitDialog

/**
 * Performs long time tasks using async with progress dialog.
 */

open class DMThreadTask<T>(var activity: FragmentActivity?,
                           var titleDialog: String?,
                           var messageDialog: String?,
                           var buttonText: String?,
                           var tag: String,
                           var callback: TaskCallback<T>) : DMAsyncTask<T>(activity) {

    // Поле для временного хранения исключения в асинхронном потоке
    var error: Exception? = null
    /**
     * Set only in doInBackground and read in onPostExecute to choose between the result path and
     * the error path.
     */
    var hasError = false

    init {
        activity?.let {
            // The dialog appears only when there is a non-null activity and a title or message.
            // The tag-only factory therefore never shows one.
            if (messageDialog != null || titleDialog != null) {
                showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(titleDialog, messageDialog, buttonText), tag)
            }
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
        callback.onPreExecute()
    }

    override fun doInBackground(vararg params: Any?): T? {
        return try {
            callback.doInBackground()
        } catch (e: Exception) {
            error = e
            hasError = true
            null
        }
    }

    override fun onPostExecute(result: T?) {
        super.onPostExecute(result)
        // After a failure, the stored exception goes to onTaskError only when onSOAPException
        // returns false for it.
        if (!hasError) callback.onPostExecute(result)
        else if (!callback.onSOAPException(error)) callback.onTaskError(error!!)
    }

    override fun onProgressUpdate(vararg values: Any) {
        super.onProgressUpdate(*values)
        callback.onProgressUpdate(values)
    }

    companion object {
        fun<T> newInstance(activity: FragmentActivity,
                   titleDialog: String?,
                   messageDialog: String?,
                   buttonText: String?,
                   tag: String,
                   callback: TaskCallback<T>): DMThreadTask<T> {
            return DMThreadTask(activity, titleDialog, messageDialog, buttonText, tag, callback)
        }

        fun<T> newInstance(tag: String, callback: TaskCallback<T>): DMThreadTask<T> {
            return DMThreadTask(null, null, null, null, tag, callback)
        }
    }
}
