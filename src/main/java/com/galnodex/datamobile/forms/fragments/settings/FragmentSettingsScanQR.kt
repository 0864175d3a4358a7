/*
 * Loads device settings from a QR code, which can come from a camera scan or from an image picked
 * from storage, and offers a way to open the QR generator screen. A floating action button opens
 * and closes a menu of three action buttons. Scan and image results come back through
 * onActivityResult, or through the shared listener on QRDeviceSettings, and are passed to
 * QRDeviceSettings for parsing. It reports back through onReadSettingsSuccess or
 * onReadSettingsError. The fragment registers itself as that static listener in onCreateView and
 * clears it in onDestroy.
 */
package com.galnodex.datamobile.forms.fragments.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.helpers.Animations
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.helpers.QRDeviceSettings
import com.galnodex.datamobile.common.helpers.interfaces.OnQRSettingsListener
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.utils.UtilsNew

class FragmentSettingsScanQR : DMBaseFragment(), OnQRSettingsListener {

    /**
     * The menu starts closed, and this value is flipped only at the end of changeFBSearchState.
     */
    private var fabMenuIsOpen = false
    private lateinit var fbSettingsQRActions: FloatingActionButton
    private lateinit var btnSettingsQRScan: Button
    private lateinit var btnSettingsQRSelectFile: Button
    private lateinit var btnSettingsQRGenerate: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val mView = inflater.inflate(R.layout.fragment_qr_settings, null)

        // Every parentActivity access asserts non-null, so this throws if the fragment is not
        // attached to its activity.
        parentActivity!!.initToolbar(R.menu.menu_empty, UtilsNew.getInstance().getResourcesString(R.string.res_settings_scan_qr_with_settings), null, R.drawable.ic_back)
        parentActivity!!.setCameraButtonVisibility(false)
        parentActivity!!.setToolbarNavigationOnClickListener { parentActivity!!.onBackPressed() }

        btnSettingsQRSelectFile = mView.findViewById(R.id.btnSettingsQRSelectFile)
        btnSettingsQRScan = mView.findViewById(R.id.btnSettingsQRScan)
        btnSettingsQRGenerate = mView.findViewById(R.id.btnSettingsQRGenerate)
        fbSettingsQRActions = mView.findViewById(R.id.fbSettingsQRActions)
        // The static field holds one listener, so a fragment created later replaces this one as
        // the callback target.
        QRDeviceSettings.SettingsListener = this

        fbSettingsQRActions.setOnClickListener {
            changeFBSearchState()
        }

        // Each action button first runs changeFBSearchState, which closes the menu and keeps
        // fabMenuIsOpen in step with the animations, and then performs its action.
        btnSettingsQRScan.setOnClickListener {
            changeFBSearchState()
            QRDeviceSettings.startScan(parentActivity!!)
        }

        btnSettingsQRSelectFile.setOnClickListener {
            changeFBSearchState()
            showFileChoiceDialog()
        }

        btnSettingsQRGenerate.setOnClickListener {
            changeFBSearchState()
            parentActivity!!.setFragment(FragmentSettingsScanQRGenerate(), null, parentActivity!!.TAG_FRAGMENT, true)
        }
        return mView
    }

    override fun onDestroy() {
        // Cleared before the fragment is destroyed so that QRDeviceSettings stops calling back
        // into it.
        QRDeviceSettings.SettingsListener = null
        super.onDestroy()
    }

    /**
     * Reached both from QRDeviceSettings through the listener and from onActivityResult after a
     * camera scan, so both paths parse the text the same way.
     */
    override fun onBarcodeScanned(mBarcodeArgs: BarcodeArgs) {
        QRDeviceSettings.readFromString(mBarcodeArgs.barcode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera scan returns its text as an intent extra, while the image picker returns a
        // content URI. Cancelled results and unknown request codes are ignored.
        if (requestCode == Constants.REQUEST_FOR_RESULT_QR_SETTINGS && resultCode == Activity.RESULT_OK) {
            val barcode = data?.getStringExtra(Constants.INTENT_PHOTOSCANNER_BARCODE)
            if (barcode != null)
                onBarcodeScanned(BarcodeArgs(barcode))
        } else if (requestCode == Constants.REQUEST_FOR_RESULT_QR_IMAGE && resultCode == Activity.RESULT_OK) {
            // Returns without doing anything if the intent or its URI is missing.
            val selectedImageUri = (data ?: return).data ?: return
            // A failure to read the image is printed and then swallowed here. Any message the user
            // sees has to come from onReadSettingsError.
            try {
                QRDeviceSettings.readFromUri(selectedImageUri)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun changeFBSearchState() {
        // When the menu is open, the FAB rotates back, the buttons play their close animation and
        // stop taking clicks. When it is closed, each step is reversed.
        if (fabMenuIsOpen) {
            fbSettingsQRActions.startAnimation(Animations.rotateBackwardQRFab(parentActivity!!))
            btnSettingsQRScan.startAnimation(Animations.closeQRFab(parentActivity!!))
            btnSettingsQRSelectFile.startAnimation(Animations.closeQRFab(parentActivity!!))
            btnSettingsQRGenerate.startAnimation(Animations.closeQRFab(parentActivity!!))

            btnSettingsQRScan.isClickable = false
            btnSettingsQRSelectFile.isClickable = false
            btnSettingsQRGenerate.isClickable = false
        } else {
            fbSettingsQRActions.startAnimation(Animations.rotateForwardQRFab(parentActivity!!))
            btnSettingsQRScan.startAnimation(Animations.openQRFab(parentActivity!!))
            btnSettingsQRGenerate.startAnimation(Animations.openQRFab(parentActivity!!))
            btnSettingsQRSelectFile.startAnimation(Animations.openQRFab(parentActivity!!))

            btnSettingsQRScan.isClickable = true
            btnSettingsQRSelectFile.isClickable = true
            btnSettingsQRGenerate.isClickable = true
        }

        fabMenuIsOpen = !fabMenuIsOpen
    }

    /**
     * Asks the system for any image through ACTION_GET_CONTENT, wrapped in a chooser. The result
     * arrives in onActivityResult under REQUEST_FOR_RESULT_QR_IMAGE. A failure to launch is
     * printed and then ignored.
     */
    fun showFileChoiceDialog() {
        try {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(intent, "Выберите изображение"), Constants.REQUEST_FOR_RESULT_QR_IMAGE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * After a successful read, Core is initialized again and the current scanner reference is
     * dropped, in that order, before the activity's initScanner is called.
     */
    override fun onReadSettingsSuccess() {
        AlertInstruments.getInstance().showSnackBar(UtilsNew.getInstance().getResourcesString(R.string.res_settings_state_qr_settings_success))

        Core.initialization()
        Core.Scanner = null      // Уничтожение объекта сканера
        parentActivity!!.initScanner()
    }

    /**
     * The message from QRDeviceSettings is shown to the user as it is.
     */
    override fun onReadSettingsError(mError: String) {
        AlertInstruments.getInstance().showError(mError)
    }

}
