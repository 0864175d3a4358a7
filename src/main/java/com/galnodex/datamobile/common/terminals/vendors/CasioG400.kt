/*
 * Connects the device's scanner library to the app's Scanner base class and delivers scans by
 * broadcast. connect registers a receiver for the "device.common.USERMSG" action, then runs
 * initScanner on an IO coroutine. initScanner creates the library object and a result holder,
 * enables five symbologies and opens the scanner. On each broadcast, the receiver reads the latest
 * result into the shared holder and passes its UTF-8 text and mapped barcode type to
 * onBarcodeScanned. disconnect undoes this, and setupContext runs disconnect, swaps context and
 * listener, then runs connect.
 */
package com.galnodex.datamobile.common.terminals.vendors

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.enums.BarcodeTypes
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.terminals.Scanner
import com.galnodex.datamobile.common.terminals.ScannerListener
import com.galnodex.datamobile.common.terminals.ScannerParams
import com.galnodex.datamobile.common.utils.UtilsNew
import jp.casio.ht.devicelibrary.ScannerLibrary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CasioG400(
    context: Context, params: ScannerParams, scannerListener: ScannerListener
) : Scanner(context, params, scannerListener) {

    override val isBroadcastMode = true

    private val scanResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent,
        ) {
            // The receiver is registered before initScanner creates the library and stays active
            // after disconnect clears it, so broadcasts in either window are ignored.
            if (mScanLib != null) {
                mScanLib!!.getScanResult(mScanResult)
                // A zero-length read is dropped, so empty results never reach the listener.
                if (mScanResult!!.length > 0) {
                    onBarcodeScanned(BarcodeArgs(
                        data = mScanResult!!.value.toString(Charsets.UTF_8),
                        barcodeType = getBarcodeType(mScanResult!!.symbologyID),
                    ))
                }
            }
        }
    }

    /** Функция инициализации сканера */
    fun initScanner() {
        // シンボルライブラリの生成
        mScanLib = ScannerLibrary()
        // スキャン結果格納用オブジェクトの生成
        mScanResult = ScannerLibrary.ScanResult()
        // シンボロジを設定(インターフェース仕様書参照)
        mScanLib!!.setSymbologyEnable(4, 1)
        // With the call above, this enables the IDs 4, 10, 9, 20 and 12, which getBarcodeType maps
        // to CODE128, EAN, DATA_MATRIX, PDF417 and GS1.
        mScanLib!!.setSymbologyEnable(10, 1)
        mScanLib!!.setSymbologyEnable(9, 1)
        mScanLib!!.setSymbologyEnable(20, 1)
        mScanLib!!.setSymbologyEnable(12, 1)

        // スキャンタイムアウトを設定　本体側から設定された時間、連続読みが可能
        mScanLib!!.setTriggerKeyMode(0)
        mScanLib!!.setTriggerKeyTimeout(3000)
        // ユーザーメッセージイベントによるスキャン結果の出力タイプを設定(インターフェース仕様書参照)
        mScanLib!!.setOutputType(2)
        // スキャナーを開く
        mScanLib!!.openScanner()
    }

    /** Подключение терминала */
    override fun connect(): Boolean {
        // ユーザーメッセージイベントを受信する設定
        val filter = IntentFilter()
        filter.addAction("device.common.USERMSG")
        // The receiver is tied to the current context, so it must be unregistered from that same
        // context before setupContext swaps it.
        context.registerReceiver(scanResultReceiver, filter)

        var result = false
        try {
            // 初期化
            CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                initScanner()
            }

            // This is set once the coroutine is launched, before initScanner runs, so exceptions
            // thrown inside initScanner are not caught here.
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /** Отключение сканера */
    override fun disconnect() {
        try {
            // This has its own try block, so failing to unregister, for example because nothing
            // was registered, does not stop the library from being closed.
            context.unregisterReceiver(scanResultReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (mScanLib != null) {
            try {
                mScanLib!!.closeScanner()
                // Clearing both fields makes the receiver skip later broadcasts and lets the next
                // connect create new ones.
                mScanLib = null
                mScanResult = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Открыть настройки сканера */
    override fun openSettings() {
        AlertInstruments.getInstance().showToast(UtilsNew.getInstance().getResourcesString(R.string.notification_scanner_settings_in_system_app))
    }

    /** Установка контекста */
    override fun setupContext(context: Context, scannerListener: ScannerListener) {
        // Перед установкой нового контекста закрываем старый (если есть) соединение.
        disconnect()
        this.context = context
        this.scannerListener = scannerListener

        // Пытаемся подключиться
        connect()
    }

    private fun getBarcodeType(type: Int): BarcodeTypes {
        // For example, symbologyID 9 gives DATA_MATRIX, and any ID not listed here gives UNKNOWN.
        return when (type) {
            4 -> BarcodeTypes.CODE128
            10 -> BarcodeTypes.EAN
            9 -> BarcodeTypes.DATA_MATRIX
            20 -> BarcodeTypes.PDF417
            12 -> BarcodeTypes.GS1
            21 -> BarcodeTypes.QR_CODE
            else -> BarcodeTypes.UNKNOWN
        }
    }

    override fun canChangeScanButton(): Boolean = false

    companion object {
        /**
         * These fields live in the companion object, so every instance shares one library and one
         * result holder, and disconnect on any instance closes it for all.
         */
        internal var mScanLib: ScannerLibrary? = null
        internal var mScanResult: ScannerLibrary.ScanResult? = null    // スキャン結果格納用変数
    }
}
