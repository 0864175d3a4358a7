/*
 * Subclasses must supply doInBackground, which may throw, plus handlers for its result and its
 * error. The pre-execute and progress hooks do nothing, and onSOAPException returns false unless
 * overridden.
 */
package com.galnodex.dmelements.classes.interfaces

abstract class TaskCallback<T> {
    open    fun onPreExecute()                                          { }
    @Throws(Exception::class)
    abstract fun doInBackground(): T?
    abstract fun onPostExecute(result: T?)
    abstract fun onTaskError(ex: Exception)
    open    fun onProgressUpdate(vararg values: Any)                    { }
    open    fun onSOAPException(ex: Exception?): Boolean                { return false }
}
