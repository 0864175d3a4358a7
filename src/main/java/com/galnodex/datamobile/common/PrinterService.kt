package com.galnodex.datamobile.common

import android.content.Context
import android.content.Intent
import com.galnodex.datamobile.common.helpers.BTPrinter
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.PrinterData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Prints a label in the background through BTPrinter (to the paired Bluetooth printer or, with the
 * ToFile variant, to a file) and reports the result as the broadcast every screen listens to.
 */
class PrinterService {
    companion object {
        const val ACTION_RESULT = "com.galnodex.datamobile.common.printerservice.result"

        fun print(context: Context, data: PrinterData) {
            val appContext = context.applicationContext
            GlobalScope.launch(Dispatchers.IO) {
                val result = Intent(ACTION_RESULT)
                val printer = BTPrinter()
                try {
                    if (DMSettings.PrintVariant != Enums.PrintingType.ToFile)
                        printer.openConnection()
                    printer.sendArt(data.art!!, data.barcode!!, data.qty, data.coef, data.prn)
                    result.putExtra("isOk", true).putExtra("message", "Этикетка отправлена на печать")
                } catch (e: Exception) {
                    result.putExtra("isOk", false).putExtra("message", e.message ?: e.toString())
                } finally {
                    try {
                        printer.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                appContext.sendBroadcast(result)
            }
        }
    }
}
