/*
 * One shared instance, reached through getInstance or instance, holds a main-thread Handler and
 * the single progress dialog. Each show method wraps its UI work in ui, which posts it to that
 * handler. Methods with an optional context or view fall back to Core's current activity or view.
 * Without either, showSnackBar, showError and showDialogOneBtn show a toast instead, while
 * showDialogList and showProgressDialog show nothing.
 */
package com.galnodex.datamobile.common.instruments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.Toast
import com.galnodex.datamobile.common.Core
import com.galnodex.dmelements.classes.DMUtils

/**
 * Messages to the user: toasts, snackbars on the current view, error snackbars with details, and
 * dialogs. Everything is posted to the main thread, so it may be called from any thread.
 */
class AlertInstruments private constructor() {
    private val TAG = "AlertInstruments"
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Only touched inside ui blocks, so it is read and replaced on the main thread alone.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * The block is posted even when the caller is already on the main thread, so it runs after the
     * current work. An exception from the block is printed rather than reaching the looper.
     */
    private fun ui(block: () -> Unit) {
        handler.post {
            try {
                block()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun showToast(text: String) {
        ui { Toast.makeText(Core.getContext(), text, Toast.LENGTH_LONG).show() }
    }

    fun showSnackBar(text: String) {
        // The view is taken on the calling thread; with no current view the text goes out as a
        // toast.
        val view = Core.getCurrentView()
        if (view == null) showToast(text) else ui { Snackbar.make(view, text, Snackbar.LENGTH_LONG).show() }
    }

    /**
     * A red snackbar on the current screen; with a message, its action opens the details. Without a
     * screen to show it on, a toast with the title and the message.
     */
    @JvmOverloads
    fun showError(title: String, message: String? = null, context: Context? = null, view: View? = null, error: Throwable? = null) {
        Log.e(TAG, "$title ${message ?: ""}", error)
        // A context that isn't an Activity is replaced by Core's current activity.
        val activity = (context as? Activity) ?: Core.getCurrentActivity()
        val target = view ?: Core.getCurrentView()
        if (activity == null || target == null) {
            // Title and message are joined by a line break; with an empty message only the title
            // is shown.
            showToast(if (message.isNullOrEmpty()) title else "$title\n$message")
        } else {
            DMUtils.showError(activity, target, title, if (message.isNullOrEmpty()) null else message)
        }
    }

    @JvmOverloads
    fun showDialogOneBtn(context: Context? = Core.getCurrentActivity(), title: String? = null, message: String,
                         buttonText: String? = null, listener: DialogInterface.OnClickListener? = null) {
        // With no context the message alone goes out as a toast, and the title, button text and
        // listener are dropped.
        val ctx = context ?: return showToast(message)
        ui {
            // Not cancelable, so the dialog closes only through its button.
            AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(false)
                    .setPositiveButton(buttonText ?: "Ок", listener).show()
        }
    }

    fun showDialogTwoBtns(context: Context, title: String?, message: String, yesText: String?, noText: String?,
                          yesListener: DialogInterface.OnClickListener?, noListener: DialogInterface.OnClickListener?) {
        ui {
            AlertDialog.Builder(context).setTitle(title).setMessage(message)
                    .setPositiveButton(yesText ?: "Да", yesListener)
                    .setNegativeButton(noText ?: "Нет", noListener).show()
        }
    }

    fun showDialogThreeBtns(context: Context, title: String?, message: String, firstText: String, secondText: String,
                            thirdText: String, firstListener: DialogInterface.OnClickListener?,
                            secondListener: DialogInterface.OnClickListener?, thirdListener: DialogInterface.OnClickListener? = null) {
        ui {
            AlertDialog.Builder(context).setTitle(title).setMessage(message)
                    .setPositiveButton(firstText, firstListener)
                    .setNegativeButton(secondText, secondListener)
                    .setNeutralButton(thirdText, thirdListener).show()
        }
    }

    /** A list to pick one item from; the listener gets the picked position. */
    fun showDialogList(title: String?, items: List<String>, listener: DialogInterface.OnClickListener) {
        // With no current activity nothing is shown and the listener is never called.
        val ctx = Core.getCurrentActivity() ?: return
        ui { AlertDialog.Builder(ctx).setTitle(title).setItems(items.toTypedArray(), listener).show() }
    }

    /** One progress dialog at a time; cancelling it runs onCancel. */
    fun showProgressDialog(context: Context?, title: String?, message: String, onCancel: () -> Unit) {
        val ctx = context ?: return
        ui {
            // Any earlier dialog is dismissed before it is replaced, so at most one stays on
            // screen.
            progressDialog?.dismiss()
            progressDialog = ProgressDialog(ctx).apply {
                setTitle(title)
                setMessage(message)
                setCancelable(true)
                setOnCancelListener { onCancel() }
                show()
            }
        }
    }

    fun closeProgressDialog(context: Context?) {
        ui {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    companion object {
        private var mInstance: AlertInstruments? = null

        val instance: AlertInstruments
            @JvmName("instanceValue") get() = getInstance()

        /**
         * Created on first use and kept in mInstance for every later call.
         */
        fun getInstance(): AlertInstruments = mInstance ?: AlertInstruments().also { mInstance = it }
    }
}
