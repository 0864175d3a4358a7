/*
 * Shows the device settings as a QR code. The QRDeviceSettings text is encrypted by
 * QRSettingsHelper, encoded by ZXing into an 800 by 800 bit matrix and painted pixel by pixel into
 * a bitmap. Any failure is caught and shown in an error dialog, including a null result from
 * encryption. The view is still returned, with no image.
 */
package com.galnodex.datamobile.forms.fragments.settings

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.helpers.QRDeviceSettings
import com.galnodex.datamobile.common.helpers.QRSettingsHelper
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.utils.UtilsNew
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/** QR-код с настройками устройства (зашифрованный), его читает FragmentSettingsScanQR */
class FragmentSettingsScanQRGenerate : DMBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        parentActivity.initToolbar(R.menu.menu_empty, UtilsNew.getInstance().getResourcesString(R.string.res_settings_qr_generate), null, R.drawable.ic_back)
        parentActivity.setToolbarNavigationOnClickListener(View.OnClickListener { parentActivity.onBackPressed() })
        val view = inflater.inflate(R.layout.fragment_settings_scan_qr_generate, null)
        try {
            // A null result is turned into an exception so that it goes through the same error
            // dialog as encoding failures.
            val text = QRSettingsHelper.encryptText(QRDeviceSettings.toString(true)) ?: throw Exception("Не удалось зашифровать настройки")
            val size = 800
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
            // RGB_565 is enough because only black and white are drawn and no alpha is needed.
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
            for (x in 0 until size)
                for (y in 0 until size)
                    // Set matrix cells become black modules; every other pixel is white.
                    bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
            view.findViewById<ImageView>(R.id.ivSettingsQRCode)!!.setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            AlertInstruments.getInstance().showError(UtilsNew.getInstance().getResourcesString(R.string.res_error), e.message)
        }
        return view
    }
}
