/*
 * Shows and edits the stored RateGoodsID setting, either typed into a masked text dialog opened
 * from its subtitle row or taken from a scanned barcode. Both paths update the subtitle, assign
 * DMSettings.RateGoodsID and call DMSettings.saveSettings, in that order. The open input dialog is
 * registered with the activity through ViewUtils, and nullabeOpenedDialog clears that registration
 * when the host is SettingsActivityNew.
 */
package com.galnodex.datamobile.forms.fragments.settings

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.common.helpers.ViewUtils
import com.galnodex.datamobile.forms.activities.SettingsActivityNew
import com.galnodex.dmelements.dialogs.DMInputTextDialog
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener
import com.galnodex.dmelements.views.DMSubtitleView

class OnlineCatalogFragment : DMBaseFragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_settings_online_catalog, null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty menu leaves back navigation as the only toolbar action.
        parentActivity.initToolbar(R.menu.menu_empty, UtilsNew.getInstance().getResourcesString(
                R.string.res_settings_online_catalog_of_arts), null, R.drawable.ic_back)
        parentActivity.setToolbarNavigationOnClickListener{parentActivity.onBackPressed()}


        // The subtitle starts out showing the currently stored value.
        this.view!!.findViewById<DMSubtitleView>(R.id.dmsvSettingsOnlineCatalogRateGoodsID)
                .setSubtitle(DMSettings.RateGoodsID)
        this.view!!.findViewById<DMSubtitleView>(R.id.dmsvSettingsOnlineCatalogRateGoodsID)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val v = this@OnlineCatalogFragment.view!!.findViewById<DMSubtitleView>(R.id.dmsvSettingsOnlineCatalogRateGoodsID)
                        // Pre-filled with the stored value; combining the text class with the
                        // password variation masks the typed characters.
                        val dialog = DMInputTextDialog.newInstance(
                                v.getTitle(),
                                null, DMSettings.RateGoodsID,
                                UtilsNew.getInstance().getResourcesString(R.string.res_ok),
                                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                                null, InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                            // The order here matches onBarcodeScanned: subtitle, then stored
                            // value, then persist.
                            override fun onTextInputComplete(input: String?, extra: String?) {
                                val v = this@OnlineCatalogFragment.view!!.findViewById<DMSubtitleView>(R.id.dmsvSettingsOnlineCatalogRateGoodsID)
                                v.setSubtitle(input)

                                DMSettings.RateGoodsID = input
                                DMSettings.saveSettings()
                            }
                        })
                        dialog.show(parentActivity.supportFragmentManager, "INPUT_RATE_GOODS_ID_DIALOG")

                        // Records this dialog as the activity's opened settings dialog;
                        // nullabeOpenedDialog passes null to clear it.
                        ViewUtils.setOpenedSettingsDialog(parentActivity, dialog)
                    }
                } )

    }

    fun nullabeOpenedDialog(){
        // Does nothing when the host is any other activity.
        if(parentActivity is SettingsActivityNew){
            (parentActivity as SettingsActivityNew).setOpenedDialog(null)
        }
    }

    override fun onBarcodeScanned(mBarcodeArgs: BarcodeArgs?) {
        // The base handler runs first, even for barcodes this method then ignores.
        super.onBarcodeScanned(mBarcodeArgs)
        // Null args, a null barcode or an empty one are ignored, but a barcode made only of spaces
        // has length above zero and is stored.
        if (mBarcodeArgs == null || mBarcodeArgs.barcode == null || mBarcodeArgs.barcode.length <= 0) return
        val v = view!!.findViewById<DMSubtitleView>(R.id.dmsvSettingsOnlineCatalogRateGoodsID)
        v.setSubtitle(mBarcodeArgs.barcode)

        DMSettings.RateGoodsID = mBarcodeArgs.barcode
        DMSettings.saveSettings()
    }


}
