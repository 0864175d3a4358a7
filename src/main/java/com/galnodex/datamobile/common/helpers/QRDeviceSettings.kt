/*
 * Moves the device's DMSettings values into and out of a QR payload. toString builds three lines:
 * a header tag, one line of semicolon-separated fields read by position, and the barcode templates
 * as JSON after a prefix. readSettingsFromString parses that same layout back into DMSettings and
 * the template store, then saves the settings. readFromString and readFromUri run that parse on an
 * AsyncDataLoader, which first turns the raw value or URI into text through QRSettingsHelper and
 * reports the outcome to the shared SettingsListener.
 */
package com.galnodex.datamobile.common.helpers

import android.app.Activity
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.elements.DMCameraScanner
import com.galnodex.datamobile.common.extensions.toBooleanSafety
import com.galnodex.datamobile.common.extensions.toIntSafety
import com.galnodex.datamobile.common.extensions.toStringSafety
import com.galnodex.datamobile.common.helpers.interfaces.OnQRSettingsListener
import com.galnodex.datamobile.common.obj.BCTemplate
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.forms.activities.CameraClass
import com.galnodex.dmelements.classes.DMAsyncLoader
import com.galnodex.dmelements.classes.DMAsyncTask
import com.galnodex.dmelements.dialogs.DMWaitDialog

/**
 * All members live in the companion object, so callers use them without creating an instance.
 */
class QRDeviceSettings {
    companion object {
        /**
         * Must be the whole first line of the payload; readSettingsFromString compares it exactly
         * and rejects anything else.
         */
        const val TAG_START_QR = "DM_QR_SETTINGS"
        /**
         * Prefix of the third payload line, including the trailing colon and space; the reader
         * strips exactly this many characters before parsing the JSON.
         */
        const val TAG_BC_TEMPLATES = "BC_TEMPLATES: "
        const val TAG_FAVORITE_MENU = "FAVORITES: "

        /**
         * Tells AsyncDataLoader which of its two lateinit inputs was set and therefore which
         * QRSettingsHelper call to make.
         */
        enum class ParseType { STRING, URI }

        /**
         * A single shared listener for every load; it must be set before readFromString or
         * readFromUri if the caller wants the result, because onPostExecute does nothing when it
         * is null.
         */
        var SettingsListener: OnQRSettingsListener? = null

        // Запуск камеры QR
        fun startScan(mActivity: Activity) {
            // TypeCameraView 0 opens DMCameraScanner and 1 opens CameraClass, both with the same
            // request code; any other value opens nothing.
            if (DMSettings.TypeCameraView == 0)
                DMCameraScanner.open(mActivity, Constants.REQUEST_FOR_RESULT_QR_SETTINGS)
            else if (DMSettings.TypeCameraView == 1)
                CameraClass.open(mActivity, Constants.REQUEST_FOR_RESULT_QR_SETTINGS)
        }


        // Генерация QR-код
        fun toString(useDeviceSettings: Boolean): String {
            // Fields are positional, so each append here must stay in the same order as the index
            // it is read from in readSettingsFromString; new fields may only be added at the end.
            var result = ""

            // Every field, including the last, gets a trailing ';', so 92 fields split into 93
            // parts on reading, the last one empty.
            result += DMSettings.WebPath + ";"
            result += DMSettings.WebLogin + ";"
            result += DMSettings.WebPass + ";"
            result += DMSettings.Attr1 + ";"
            result += DMSettings.Attr2 + ";"
            result += DMSettings.Attr3 + ";"
            result += DMSettings.Attr4 + ";"
            result += DMSettings.Attr5 + ";"
            result += DMSettings.Attr6 + ";"
            result += DMSettings.Attr7 + ";"
            result += DMSettings.Attr8 + ";"
            result += DMSettings.Attr9 + ";"
            result += DMSettings.Attr10 + ";"
            result += DMSettings.EgaisINN + ";"
            result += DMSettings.EgaisPassword + ";"
            result += DMSettings.AnticaptchaID + ";"
            // Booleans go out as "1" or "0" through boolToString and come back through
            // toBooleanSafety.
            result += boolToString(DMSettings.UseAnticaptcha) + ";"
            result += DMSettings.GenerateParam1 + ";"
            result += DMSettings.GenerateParam2 + ";"
            result += DMSettings.FTPPath + ";"
            result += DMSettings.FTPLogin + ";"
            result += DMSettings.FTPPass + ";"
            result += DMSettings.LocalPath + ";"
            result += DMSettings.PrnMask + ";"
            result += DMSettings.PrnMaskDiscount + ";"
            result += DMSettings.PrnMaskDoc + ";"
            result += DMSettings.PrnMaskPack + ";"
            result += DMSettings.BTName + ";"
            result += DMSettings.BTId + ";"
            result += DMSettings.BarcodeUnload + ";"
            result += DMSettings.BarcodeCreateDoc + ";"
            result += DMSettings.FilesDir + ";"
            result += DMSettings.ImagesDir + ";"
            result += DMSettings.PhotosDir + ";"
            result += DMSettings.EncodingUnload + ";"
            result += DMSettings.EncodingLoad + ";"
            result += DMSettings.PackPrefix + ";"
            result += DMSettings.FilterLastNameDocChoiceSelectedArt + ";"
            result += DMSettings.CurrentCurrency + ";"
            result += DMSettings.Scankey.toString() + ";"
            result += DMSettings.WebTimeout.toString() + ";"
            result += DMSettings.TypeOffline.toString() + ";"
            result += DMSettings.FTPPort.toString() + ";"
            result += DMSettings.PollingInterval.toString() + ";"
            result += DMSettings.PollingIntervalDocs.toString() + ";"
            result += DMSettings.ScannerCursorSensitivity.toString() + ";"
            result += DMSettings.PackID.toString() + ";"
            result += DMSettings.OpenTemplateOnLoginID.toString() + ";"
            result += DMSettings.TypeCameraView.toString() + ";"
            result += DMSettings.SoftScannerButtonPosXPortrait.toString() + ";"
            result += DMSettings.SoftScannerButtonPosYPortrait.toString() + ";"
            result += DMSettings.SoftScannerButtonPosXLandscape.toString() + ";"
            result += DMSettings.SoftScannerButtonPosYLandscape.toString() + ";"
            // Enums are written by their value, while the reader maps index 53 back with
            // values()[n], so both only line up while value matches the ordinal.
            result += DMSettings.SoftScannerButtonMode.value.toString() + ";"
            result += boolToString(DMSettings.NoSleep) + ";"
            result += boolToString(DMSettings.CellWithoutScan) + ";"
            result += boolToString(DMSettings.FocucOnLastScanArt) + ";"
            result += boolToString(DMSettings.ArtWithoutScan) + ";"
            result += boolToString(DMSettings.UseSoftScannerButton) + ";"
            result += boolToString(DMSettings.WebUse) + ";"
            result += boolToString(DMSettings.UseNotif) + ";"
            result += boolToString(DMSettings.EnableSound) + ";"
            result += boolToString(DMSettings.SNInPath) + ";"
            result += boolToString(DMSettings.UseBarcodeUnload) + ";"
            result += boolToString(DMSettings.UseBarcodeCreateDoc) + ";"
            result += boolToString(DMSettings.UseScannerAsCursor) + ";"
            result += boolToString(DMSettings.ShowIndicatorStateServer) + ";"
            result += boolToString(DMSettings.UnloadAllArtWithDoc) + ";"
            result += boolToString(DMSettings.OpenTemplateOnLogin) + ";"
            result += boolToString(DMSettings.SNInDocIsNotEmpty) + ";"
            result += boolToString(DMSettings.ExitFromCellOnFinish) + ";"
            result += boolToString(DMSettings.ShowFilterInDoc) + ";"
            result += boolToString(DMSettings.EncodingUnloadUseBOM) + ";"
            result += boolToString(DMSettings.CanUnloadToFrontol) + ";"
            result += boolToString(DMSettings.CanUnloadOfflineDocManyTimes) + ";"
            result += boolToString(DMSettings.UseNotificationOnEgaisPartArt) + ";"
            // Read back at index 76 with values()[n], which throws if the number is outside the
            // enum's range.
            result += DMSettings.PrintVariant.value.toString() + ";"
            // Writing an empty field here lets the scanning device keep its own Device, because
            // the reader only overwrites it when index 77 is non-empty.
            result += (if (useDeviceSettings) DMSettings.Device else "") + ";"
            result += boolToString(DMSettings.UsePackConditionInDoc) + ";"
            result += boolToString(DMSettings.ShowOnlyNumbersKeyboartOnBarcodeSearch) + ";"
            result += boolToString(DMSettings.UseNotificationOnExpiry) + ";"
            result += DMSettings.DocMaxArtExpiryDate.toString() + ";"
            result += DMSettings.NotLoadDocsWSOnOpen.toString() + ";"
            result += DMSettings.BCTemplates_UnloadFullBC.toString() + ";"
            result += DMSettings.ManualEnterQty.toString() + ";"
            result += DMSettings.ShowWebUseOnLoginScreen.toString() + ";"
            // Read back through OrientationsValues.getById rather than by ordinal.
            result += DMSettings.AppOrientation.value.toString() + ";"
            result += DMSettings.ShowArtInfoOnFormInputSN.toString() + ";"
            result += DMSettings.AcceptAllInCell.toString() + ";"
            result += DMSettings.LoadRowsWithDoc.toString() + ";"
            result += DMSettings.RateGoodsID.toString() + ";"
            result += DMSettings.SNSkipScreen.toString() + ";"

            // Removes line breaks from the joined values so all fields stay on the second line,
            // which the reader takes as dataLines[1].
            result = result.replace("\n", "")

            var fullQr = TAG_START_QR + "\n" + result

            GsonBuilder()
            // Templates are taken from BCTemplatesCore.BCTemplates and serialized with a default
            // Gson, the same shape readSettingsFromString expects as List<BCTemplate>.
            val templates = BCTemplatesCore.BCTemplates
            val bcTemplates = Gson().toJson(templates)
            fullQr += "\n$TAG_BC_TEMPLATES$bcTemplates"

            return fullQr
        }

        // Чтение настроек из QR-кода
        fun readSettingsFromString(data: String): Boolean {
            // Split on "\n" gives header, field line and the optional template line at indices 0,
            // 1 and 2.
            val dataLines = data.split("\n")
            if (dataLines.size < 2)
                throw Exception("Некорректный QR-код")

            if (dataLines[0] != TAG_START_QR)
                throw Exception("Некорректный QR-код")

            val qrData = dataLines[1].split(";")
            // 79 is the minimum because indices 0 to 78 are read without checks below; later
            // fields are read only if the line is long enough.
            if (qrData.size < 79)
                throw Exception("Некорректный QR-код")

            // Any failure is thrown, so this method either returns true or throws, and false
            // reaches the listener only from the catch in doInBackground.
            val result = true

            // Values are written straight into DMSettings one by one; if a later line throws, the
            // earlier fields stay changed in memory and saveSettings at the end is not reached.
            DMSettings.WebPath = qrData[0]
            DMSettings.WebLogin = qrData[1]
            DMSettings.WebPass = qrData[2]
            DMSettings.Attr1 = qrData[3]
            DMSettings.Attr2 = qrData[4]
            DMSettings.Attr3 = qrData[5]
            DMSettings.Attr4 = qrData[6]
            DMSettings.Attr5 = qrData[7]
            DMSettings.Attr6 = qrData[8]
            DMSettings.Attr7 = qrData[9]
            DMSettings.Attr8 = qrData[10]
            DMSettings.Attr9 = qrData[11]
            DMSettings.Attr10 = qrData[12]
            DMSettings.EgaisINN = qrData[13]
            DMSettings.EgaisPassword = qrData[14]
            DMSettings.AnticaptchaID = qrData[15]
            DMSettings.UseAnticaptcha = qrData[16].toBooleanSafety()
            DMSettings.GenerateParam1 = qrData[17]
            DMSettings.GenerateParam2 = qrData[18]
            DMSettings.FTPPath = qrData[19]
            DMSettings.FTPLogin = qrData[20]
            DMSettings.FTPPass = qrData[21]
            DMSettings.LocalPath = qrData[22]
            DMSettings.PrnMask = qrData[23]
            DMSettings.PrnMaskDiscount = qrData[24]
            DMSettings.PrnMaskDoc = qrData[25]
            DMSettings.PrnMaskPack = qrData[26]
            DMSettings.BTName = qrData[27]
            DMSettings.BTId = qrData[28]
            DMSettings.BarcodeUnload = qrData[29]
            DMSettings.BarcodeCreateDoc = qrData[30]
            DMSettings.FilesDir = qrData[31]
            DMSettings.ImagesDir = qrData[32]
            DMSettings.PhotosDir = qrData[33]
            DMSettings.EncodingUnload = qrData[34]
            DMSettings.EncodingLoad = qrData[35]
            DMSettings.PackPrefix = qrData[36]
            DMSettings.FilterLastNameDocChoiceSelectedArt = qrData[37]
            DMSettings.CurrentCurrency = qrData[38]
            // Numeric fields go through toIntSafety, so a text that is not a number does not stop
            // the parse here.
            DMSettings.Scankey = qrData[39].toIntSafety()
            DMSettings.WebTimeout = qrData[40].toIntSafety()
            DMSettings.TypeOffline = qrData[41].toIntSafety()
            DMSettings.FTPPort = qrData[42].toIntSafety()
            DMSettings.PollingInterval = qrData[43].toIntSafety()
            DMSettings.PollingIntervalDocs = qrData[44].toIntSafety()
            DMSettings.ScannerCursorSensitivity = qrData[45].toIntSafety()
            DMSettings.PackID = qrData[46].toIntSafety()
            DMSettings.OpenTemplateOnLoginID = qrData[47].toIntSafety()
            DMSettings.TypeCameraView = qrData[48].toIntSafety()
            DMSettings.SoftScannerButtonPosXPortrait = qrData[49].toIntSafety()
            DMSettings.SoftScannerButtonPosYPortrait = qrData[50].toIntSafety()
            DMSettings.SoftScannerButtonPosXLandscape = qrData[51].toIntSafety()
            DMSettings.SoftScannerButtonPosYLandscape = qrData[52].toIntSafety()
            // values()[n] throws ArrayIndexOutOfBoundsException when n is out of range, which ends
            // the read with an error.
            DMSettings.SoftScannerButtonMode = Enums.DMSoftScannerButtonMode.values()[qrData[53].toIntSafety()]
            DMSettings.NoSleep = qrData[54].toBooleanSafety()
            DMSettings.CellWithoutScan = qrData[55].toBooleanSafety()
            DMSettings.FocucOnLastScanArt = qrData[56].toBooleanSafety()
            DMSettings.ArtWithoutScan = qrData[57].toBooleanSafety()
            DMSettings.UseSoftScannerButton = qrData[58].toBooleanSafety()
            DMSettings.WebUse = qrData[59].toBooleanSafety()
            DMSettings.UseNotif = qrData[60].toBooleanSafety()
            DMSettings.EnableSound = qrData[61].toBooleanSafety()
            DMSettings.SNInPath = qrData[62].toBooleanSafety()
            DMSettings.UseBarcodeUnload = qrData[63].toBooleanSafety()
            DMSettings.UseBarcodeCreateDoc = qrData[64].toBooleanSafety()
            DMSettings.UseScannerAsCursor = qrData[65].toBooleanSafety()
            DMSettings.ShowIndicatorStateServer = qrData[66].toBooleanSafety()
            DMSettings.UnloadAllArtWithDoc = qrData[67].toBooleanSafety()
            DMSettings.OpenTemplateOnLogin = qrData[68].toBooleanSafety()
            DMSettings.SNInDocIsNotEmpty = qrData[69].toBooleanSafety()
            DMSettings.ExitFromCellOnFinish = qrData[70].toBooleanSafety()
            DMSettings.ShowFilterInDoc = qrData[71].toBooleanSafety()
            DMSettings.EncodingUnloadUseBOM = qrData[72].toBooleanSafety()
            DMSettings.CanUnloadToFrontol = qrData[73].toBooleanSafety()
            DMSettings.CanUnloadOfflineDocManyTimes = qrData[74].toBooleanSafety()
            DMSettings.UseNotificationOnEgaisPartArt = qrData[75].toBooleanSafety()
            DMSettings.PrintVariant = Enums.PrintingType.values()[qrData[76].toIntSafety()]
            // An empty field keeps the current Device, matching toString with useDeviceSettings
            // false.
            if (qrData[77].isNotEmpty())
                DMSettings.Device = qrData[77]
            DMSettings.UsePackConditionInDoc = qrData[78].toBooleanSafety()

            // Each block reads fields that older payloads may not contain; for example a payload
            // of 85 parts sets indices 79 to 84 and leaves AppOrientation and later settings
            // unchanged.
            if (qrData.size >= 82) {
                DMSettings.ShowOnlyNumbersKeyboartOnBarcodeSearch = qrData[79].toBooleanSafety()
                DMSettings.UseNotificationOnExpiry = qrData[80].toBooleanSafety()
                DMSettings.DocMaxArtExpiryDate = qrData[81].toIntSafety()
            }

            if (qrData.size >= 84) {
                DMSettings.NotLoadDocsWSOnOpen = qrData[82].toBooleanSafety()
                DMSettings.BCTemplates_UnloadFullBC = qrData[83].toBooleanSafety()
            }
            if (qrData.size >= 85) {
                DMSettings.ManualEnterQty = qrData[84].toBooleanSafety()
            }
            if (qrData.size >= 86) {
                DMSettings.ShowWebUseOnLoginScreen = qrData[85].toBooleanSafety()
            }
            if (qrData.size >= 87) {
                // Orientation is looked up by id instead of by ordinal like the other enums.
                DMSettings.AppOrientation = Enums.OrientationsValues.getById(qrData[86].toIntSafety())
            }
            if (qrData.size >= 88) {
                DMSettings.ShowArtInfoOnFormInputSN = qrData[87].toBooleanSafety()
            }
            if (qrData.size >= 89) {
                DMSettings.AcceptAllInCell = qrData[88].toBooleanSafety()
            }
            if (qrData.size >= 90) {
                DMSettings.LoadRowsWithDoc = qrData[89].toBooleanSafety()
            }
            if (qrData.size >= 91) {
                // Written by toString with toString(), so this reads it back as text rather than
                // as a boolean or number.
                DMSettings.RateGoodsID = qrData[90].toStringSafety()
            }
            if (qrData.size >= 92) {
                DMSettings.SNSkipScreen = qrData[91].toBooleanSafety()
            }
            // The template line is optional; a payload of only two lines updates settings and
            // leaves the stored templates untouched.
            if (dataLines.size >= 3) {
                // Читаем шаблоны ШК
                if (dataLines[2].startsWith(TAG_BC_TEMPLATES)) {
                    try {
                        // Takes everything after the prefix, so the JSON must sit on this one
                        // line.
                        val bcTemplatesJson = dataLines[2].substring(TAG_BC_TEMPLATES.length, dataLines[2].length)
                        // The anonymous TypeToken keeps the List<BCTemplate> generic type so Gson
                        // builds BCTemplate objects instead of maps.
                        val listType = object : TypeToken<List<BCTemplate>>() {

                        }.type

                        val bcTemplatesCore = BCTemplatesCore()
                        // Clears before addAll, so the QR templates replace the existing ones
                        // rather than being merged with them.
                        bcTemplatesCore.clear()
                        val bcTemplates = Gson().fromJson<List<BCTemplate>>(bcTemplatesJson, listType)
                        bcTemplatesCore.addAll(bcTemplates)
                        bcTemplatesCore.save()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Persists the DMSettings fields only once all positional fields have been read
            // without an exception.
            DMSettings.saveSettings()

            return result
        }


        /**
         * Returns at once; the result arrives later through SettingsListener.
         */
        fun readFromString(mValue: String) {
            DMAsyncLoader.newInstance().startTask(AsyncDataLoader(mValue))
        }

        /**
         * Same as readFromString, but the loader reads its text from the URI in the background.
         */
        fun readFromUri(mValue: Uri) {
            DMAsyncLoader.newInstance().startTask(AsyncDataLoader(mValue))
        }

        /**
         * Produces "1" or "0", the form expected by toBooleanSafety on the reading side.
         */
        fun boolToString(mVal: Boolean): String? {
            if (mVal)
                return "1"

            return "0"
        }

        /**
         * Runs the read on a DMAsyncTask bound to the current activity, showing a wait dialog
         * while it works and passing success or the error text to SettingsListener.
         */
        class AsyncDataLoader : DMAsyncTask<Boolean> {
            var mParseType = ParseType.STRING
            /**
             * Only one of mBarcodeValue and mBarcodeUri is set, depending on the constructor;
             * mParseType makes sure the other is never read.
             */
            lateinit var mBarcodeValue: String
            lateinit var mBarcodeUri: Uri
            /**
             * Filled only when doInBackground catches an exception, and passed to
             * onReadSettingsError.
             */
            var mError = ""

            /**
             * Binds the task to Core.getCurrentActivity() at construction time, so it should be
             * created while the target activity is current.
             */
            constructor(mUri: Uri) : super(Core.getCurrentActivity()) {
                mBarcodeUri = mUri

                mParseType = ParseType.URI
            }

            constructor(mValue: String) : super(Core.getCurrentActivity()) {
                mBarcodeValue = mValue

                mParseType = ParseType.STRING
            }

            /**
             * The tag names the wait dialog so the base class can manage it; the text comes from
             * the string resource for reading QR settings.
             */
            override fun onPreExecute() {
                showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(null, UtilsNew.getInstance().getResourcesString(R.string.res_settings_state_reading_qr_settings), null)
                        , "SettingsAsyncDataLoader")
                super.onPreExecute()
            }

            /**
             * Both the text conversion and readSettingsFromString run off the main thread, and
             * every exception from either becomes a false result with mError set.
             */
            override fun doInBackground(vararg params: Any): Boolean? {
                try {
                    val qrString: String
                    // Chooses the QRSettingsHelper call by the input kind recorded in the
                    // constructor.
                    if (mParseType == ParseType.URI)
                        qrString = QRSettingsHelper.getDecryptStringFromUri(mBarcodeUri)
                    else
                        qrString = QRSettingsHelper.getDecryptString(mBarcodeValue)

                    return readSettingsFromString(qrString)
                } catch (e: Exception) {
                    e.printStackTrace()

                    // Uses the exception message, for example the rejection thrown for a wrong
                    // header, and falls back to toString() when the message is null.
                    mError = e.message ?: e.toString()
                    return false
                }

            }

            /**
             * Calls super first, then notifies the listener, choosing success or error from the
             * Boolean produced by doInBackground.
             */
            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)

                if (result!!) {
                    if (SettingsListener != null)
                        SettingsListener!!.onReadSettingsSuccess()
                } else {
                    if (SettingsListener != null)
                        SettingsListener!!.onReadSettingsError(mError)
                }
            }

        }
    }
}
