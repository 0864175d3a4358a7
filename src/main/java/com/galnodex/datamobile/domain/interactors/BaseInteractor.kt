package com.galnodex.datamobile.domain.interactors

import android.os.Handler
import android.os.Looper

/**
 * Base of the interactors that report to an observer; the reports arrive on the main thread.
 */
open class BaseInteractor<O : BaseInteractor.IObserver>(protected val observer: O) {

    interface IObserver {
        /** The work has started; [message] says what is being done. */
        fun onStartProcess(message: String)
        fun onError(message: String?)
    }

    private val handler = Handler(Looper.getMainLooper())

    protected fun onStartProcess(message: String) {
        handler.post { observer.onStartProcess(message) }
    }

    protected fun onError(message: String?) {
        handler.post { observer.onError(message) }
    }
}
