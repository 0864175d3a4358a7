/*
 * Connects the app to a Zebra scanner through DataWedge broadcast intents and passes scanned
 * barcodes to a ScanInterface. connectToScanner enables DataWedge and pushes one profile
 * configuration whose intent plugin sends scans as com.galnodex.datamobile.SCAN broadcasts. It
 * then registers myDataReceiver for that action. The receiver reads the barcode text and label
 * type, maps the type through GetClearTypeBarcode and GetTypeBarcode, and hands the result to
 * sendBarcode. The context and interface are shared mutable state: the two-argument setContext
 * closes the old registration before connecting again.
 */
package com.galnodex.datamobile.common.terminals

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.instruments.SoundInstruments
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.utils.UtilsNew

class Zebra(
        internal var context: Context,
        internal var mScanInterface: ScanInterface
) : BaseScanner() {
    /**
     * Handles the reply to the profile-list request sent by disableFrofiles. For each returned
     * profile name other than DataMobile it broadcasts a SET_CONFIG with PROFILE_ENABLED set to
     * false, so a list of A, DataMobile and B sends two disable broadcasts.
     */
    private val intentBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val availableProfiles = intent.getStringArrayExtra("com.symbol.datawedge.api.RESULT_GET_PROFILES_LIST")
            if (intent.hasExtra("com.symbol.datawedge.api.RESULT_GET_PROFILES_LIST")) {
                for (i in 0..availableProfiles!!.size - 1) {
                    if (availableProfiles[i] != "DataMobile") {
                        val profiles = Bundle()
                        profiles.putString("PROFILE_NAME", availableProfiles[i])
                        profiles.putString("PROFILE_ENABLED", "false")
                        val i = Intent()
                        i.action = "com.symbol.datawedge.api.ACTION"
                        i.putExtra("com.symbol.datawedge.api.SET_CONFIG", profiles)
                        context.sendBroadcast(i)
                    }
                }
            }
        }
    }

    val TAG_DATA_STRING = "com.zalvidor.emdk.datawedge.data_string"
    val TAG_DATA_BC_TYPE = "com.zalvidor.emdk.datawedge.label_type"
    /**
     * Registered in connectToScanner. Broadcasts without the data string extra are dropped, a
     * missing type becomes UNKNOWN, and any other type is trimmed and mapped before the scan goes
     * to sendBarcode.
     */
    private val myDataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val scannedBarcode = intent.getStringExtra(TAG_DATA_STRING)
            if (scannedBarcode != null) {
                val type = intent.getStringExtra(TAG_DATA_BC_TYPE)
                val bType = if (type == null) Enums.BarcodeTypes.UNKNOWN else GetTypeBarcode(GetClearTypeBarcode(type))
                sendBarcode(BarcodeArgs(scannedBarcode!!, bType))
            }
        }
    }

    /**
     * Swaps only the context and leaves receiver registration untouched, unlike the two-argument
     * overload.
     */
    override fun setContext(mContext: Context) {
        this.context = mContext
    }

    /**
     * Order matters: closeScanner must run while context still holds the old context, because
     * unregisterReceiver is called on it. connectToScanner then registers myDataReceiver on the
     * new one.
     */
    override fun setContext(mContext: Context, mInterface: ScanInterface) {
        closeScanner()
        this.context = mContext
        this.mScanInterface = mInterface
        connectToScanner()
    }

    override fun onStartScan() {}

    /**
     * Resets the keystroke plugin and turns its output off, so scans reach the app only through
     * the intent plugin.
     */
    private fun keystrokeConfigBundle(): Bundle {
        val bKeyStroke = Bundle()
        bKeyStroke.putString("PLUGIN_NAME", "KEYSTROKE")
        bKeyStroke.putString("RESET_CONFIG", "true")
        val keystrokePropertiesBundle = Bundle()
        keystrokePropertiesBundle.putString("keystroke_output_enabled", "false")
        bKeyStroke.putBundle("PARAM_LIST", keystrokePropertiesBundle)
        return bKeyStroke
    }

    /**
     * Keeps the existing barcode plugin config (RESET_CONFIG false), selects the scanner
     * automatically and enables scanner input.
     */
    private fun barcodeConfigBundle(): Bundle {
        val bBarcode = Bundle()
        bBarcode.putString("PLUGIN_NAME", "BARCODE")
        bBarcode.putString("RESET_CONFIG", "false")
        val barcodePropertiesBundle = Bundle()
        barcodePropertiesBundle.putString("scanner_selection", "auto")
        barcodePropertiesBundle.putString("scanner_input_enabled", "true")
        bBarcode.putBundle("PARAM_LIST", barcodePropertiesBundle)
        return bBarcode
    }

    private fun intentConfigBundle(): Bundle {
        val bIntent = Bundle()
        bIntent.putString("PLUGIN_NAME", "INTENT")
        bIntent.putString("RESET_CONFIG", "true")
        val intentProperties = Bundle()
        intentProperties.putString("intent_output_enabled", "true")
        // Must equal the action that connectToScanner registers myDataReceiver for, or scans never
        // reach the app.
        intentProperties.putString("intent_action", "com.galnodex.datamobile.SCAN")
        intentProperties.putString("intent_category", Intent.CATEGORY_DEFAULT)
        intentProperties.putString("intent_delivery", "2")

        bIntent.putBundle("PARAM_LIST", intentProperties)
        return bIntent
    }

    /**
     * Asks DataWedge for its profile list and registers intentBroadcastReceiver for the result
     * action, where every profile except DataMobile is disabled.
     */
    private fun disableFrofiles() {
        val profilesListIntent = Intent()
        profilesListIntent.action = "com.symbol.datawedge.api.ACTION"
        profilesListIntent.putExtra("com.symbol.datawedge.api.GET_PROFILES_LIST", "")
        profilesListIntent.putExtra("SEND_RESULT", "true")
        context.sendBroadcast(profilesListIntent)

        val filter = IntentFilter()
        filter.addAction("com.symbol.datawedge.api.RESULT_ACTION")
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        context.registerReceiver(intentBroadcastReceiver, filter)
    }

    /**
     * Returns false only when one of these calls throws. The broadcasts carry no confirmation that
     * DataWedge applied the configuration.
     */
    override fun connectToScanner(): Boolean {
        try {
            val enableIntent = Intent()
            enableIntent.action = "com.symbol.datawedge.api.ACTION"
            enableIntent.putExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE", true)
            context.sendBroadcast(enableIntent)

            val profileConfig = Bundle()
            profileConfig.putString("PROFILE_NAME", "Profile0 (default)")
            profileConfig.putString("PROFILE_ENABLED", "true")
            profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST")

            val bIntent = intentConfigBundle()
            val bBarcode = barcodeConfigBundle()
            val bKeyStroke = keystrokeConfigBundle()

            val barcodeConfigList = ArrayList<Bundle>()
            barcodeConfigList.add(bIntent)
            barcodeConfigList.add(bBarcode)
            barcodeConfigList.add(bKeyStroke)
            // All three plugin bundles go to DataWedge in one SET_CONFIG request under
            // PLUGIN_CONFIG.
            profileConfig.putParcelableArrayList("PLUGIN_CONFIG", barcodeConfigList)

            val setConfigIntent = Intent()
            setConfigIntent.setAction("com.symbol.datawedge.api.ACTION")
            setConfigIntent.putExtra("com.symbol.datawedge.api.SET_CONFIG", profileConfig)
            context.sendBroadcast(setConfigIntent)

            //Add Intent filter
            val filter = IntentFilter()
            filter.addAction("com.galnodex.datamobile.SCAN")
            filter.addCategory(Intent.CATEGORY_DEFAULT)
            context.registerReceiver(myDataReceiver, filter)

            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
     * example on a second close or a close before any connect. The catch only prints the error, so
     * repeated calls do not propagate it.
     */
    override fun closeScanner() {
        try {
            context.unregisterReceiver(myDataReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null or empty text plays the scanner error sound instead of reaching the interface.
     * Exceptions thrown by the interface's handler are caught and printed here.
     */
    override fun sendBarcode(mBarcodeArgs: BarcodeArgs) {
        try {
            if (mBarcodeArgs.barcode != null && mBarcodeArgs.barcode != "") {
                mScanInterface.onBarcodeScanned(mBarcodeArgs)
            } else {
                SoundInstruments.getInstance().play(Enums.SoundType.ScannerError)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun openSettings() {
        AlertInstruments.getInstance().showToast(UtilsNew.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm))
    }

    private fun GetClearTypeBarcode(mType: String): String {
        // Keeps characters from index 11 to the end. A 16-character type string yields its last 5
        // characters and an 11-character one yields an empty string. Anything shorter makes
        // substring throw StringIndexOutOfBoundsException.
        return mType.substring(11, mType.length)
    }

    private fun GetTypeBarcode(mType: String): Enums.BarcodeTypes {
        // Exact, case-sensitive match on the trimmed type. EAN128 maps to GS1, and anything else,
        // including an empty string, becomes UNKNOWN.
        when (mType) {
            "PDF417" -> return Enums.BarcodeTypes.PDF417
            "DATAMATRIX" -> return Enums.BarcodeTypes.DATA_MATRIX
            "EAN13" -> return Enums.BarcodeTypes.EAN13
            "CODE128" -> return Enums.BarcodeTypes.CODE128
            "EAN128" -> return Enums.BarcodeTypes.GS1
            else -> return Enums.BarcodeTypes.UNKNOWN
        }
    }
}
