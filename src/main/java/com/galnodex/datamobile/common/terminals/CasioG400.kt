/*
 * Drives a Casio handheld's built-in scanner through ScannerLibrary and passes scans to a
 * ScanInterface. connectToScanner registers a broadcast receiver for the library's intent output,
 * then opens the library on an IO coroutine. Each broadcast reads into a shared result buffer, and
 * the decoded text and mapped symbology go to sendBarcode. The library and buffer live in the
 * companion, so all instances share them. Every access locks on the companion object, so opening,
 * reading and closing never overlap, and setContext always closes before reconnecting.
 */
package com.galnodex.datamobile.common.terminals

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.instruments.SoundInstruments
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.utils.UtilsNew
import jp.casio.ht.devicelibrary.ScannerLibrary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CasioG400(
    internal var context: Context,
    internal var mScanInterface: ScanInterface
) : BaseScanner() {

    companion object {
        internal var mScanLib: ScannerLibrary? = null
        internal var mScanResult: ScannerLibrary.ScanResult? = null

    }

    /**
     * Kept so that closeScanner can cancel an initialization that has not yet taken the lock.
     */
    private var initJob: Job? = null
    /**
     * Guards unregisterReceiver, which throws on a receiver that is not registered, so closing
     * twice is harmless.
     */
    private var receiverRegistered = false

    private val ScanResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            synchronized(CasioG400) {
                // A broadcast that arrives before initScanner has finished, or after closeScanner,
                // finds null here and is ignored.
                if (mScanLib == null || mScanResult == null) return
                // Fills the reused mScanResult in place; the lock stops closeScanner from nulling
                // it in the middle of the read.
                mScanLib!!.getScanResult(mScanResult)

                // A zero-length read produces no callback and no error sound.
                if (mScanResult!!.length > 0) {
                    this@CasioG400.sendBarcode(
                        BarcodeArgs(
                            String(mScanResult!!.value, Charsets.UTF_8),
                            getBarcodeType(mScanResult!!.symbologyID)
                        )
                    )
                }
            }
        }
    }

    /**
     * Creates the shared library and buffer and enables symbology ids 4, 10, 9, 20 and 12, the
     * same ids getBarcodeType maps.
     */
    fun initScanner() {
        mScanLib = ScannerLibrary()
        mScanResult = ScannerLibrary.ScanResult()

        mScanLib!!.setSymbologyEnable(4, 1)
        mScanLib!!.setSymbologyEnable(10, 1)
        mScanLib!!.setSymbologyEnable(9, 1)
        mScanLib!!.setSymbologyEnable(20, 1)
        mScanLib!!.setSymbologyEnable(12, 1)

        mScanLib!!.setTriggerKeyMode(0)
        mScanLib!!.setTriggerKeyTimeout(3000)
        mScanLib!!.setOutputType(2) // Set output type to Intent.
        // The scanner is opened last, after every setting has been applied.
        mScanLib!!.openScanner()
    }


    /*===============================================================================================
    ===========================================Override===========================================
    ===============================================================================================*/
    override fun connectToScanner(): Boolean {
        val filter = IntentFilter()
        filter.addAction("device.common.USERMSG")
        // The receiver is registered before the library opens, so early broadcasts fall into
        // onReceive's null check.
        context.registerReceiver(ScanResultReceiver, filter)
        receiverRegistered = true
        var res = true
        try {
            // The try only covers launching the coroutine, not exceptions thrown inside
            // initScanner, so res is true once launch returns.
            initJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                synchronized(CasioG400) {
                    // Skips initialization if closeScanner cancelled the job while it waited for
                    // the lock.
                    if (isActive) initScanner()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            res = false
        }
        return res
    }

    override fun closeScanner() {
        // A pending initScanner is cancelled and the receiver is unregistered whenever it is
        // registered; the library is closed once initScanner has set mScanLib.
        synchronized(CasioG400) {
            initJob?.cancel()
            initJob = null
            if (receiverRegistered) {
                receiverRegistered = false
                try {
                    context.unregisterReceiver(ScanResultReceiver)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (mScanLib == null) return
            try {
                mScanLib!!.closeScanner()
                // These are cleared only after closeScanner succeeds; if it throws, the library
                // and buffer stay set.
                mScanLib = null
                mScanResult = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun sendBarcode(mBarcodeArgs: BarcodeArgs) {
        try {
            // Null or empty text plays the scanner error sound instead of reaching the interface.
            if (mBarcodeArgs.barcode != null && mBarcodeArgs.barcode != "") {
                mScanInterface.onBarcodeScanned(mBarcodeArgs)
            } else {
                SoundInstruments.getInstance().play(Enums.SoundType.ScannerError)
            }
        } catch (e: Exception) {
            // Exceptions from the callback or the sound player are printed and swallowed.
            e.printStackTrace()
        }
    }

    /**
     * No action here; scans arrive only through the broadcast receiver.
     */
    override fun onStartScan() {}

    override fun openSettings() {
        AlertInstruments.getInstance().showToast(
            UtilsNew.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm)
        )
    }

    override fun setContext(mContext: Context) {
        // Closing first unregisters the receiver from the old context before the new one registers
        // it again.
        closeScanner()
        context = mContext
        connectToScanner()
    }

    override fun setContext(mContext: Context, mInterface: ScanInterface) {
        closeScanner()
        context = mContext
        mScanInterface = mInterface
        connectToScanner()
    }


    /*===============================================================================================
    =============================================Other=============================================
    ===============================================================================================*/
    // Maps the scanner library's symbology id to the app's barcode type
    private fun getBarcodeType(id: Int): Enums.BarcodeTypes {
        // Example: id 12 gives GS1, and an id that initScanner did not enable gives UNKNOWN.
        return when (id) {
            4 -> Enums.BarcodeTypes.CODE128
            12 -> Enums.BarcodeTypes.GS1
            20 -> Enums.BarcodeTypes.PDF417
            9 -> Enums.BarcodeTypes.DATA_MATRIX
            10 -> Enums.BarcodeTypes.EAN13
            else -> Enums.BarcodeTypes.UNKNOWN
        }
    }

}
