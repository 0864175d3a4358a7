/*
 * Shows the SaaS settings screen and binds its layout to SettingsSaasViewModel through data
 * binding. onCreateView sets up the toolbar, obtains the view model and observes saasIsChecked: a
 * checked state makes the settings block visible, any other state hides it and, under a demo
 * licence, asks whether to turn the SaaS setting off. onViewCreated then puts the stored
 * DMSettings.useSaas value on the switch and hides the progress bar. A scanned barcode is written
 * into the merchant id field.
 */
package com.galnodex.datamobile.forms.fragments.settings.saas

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Switch
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.helpers.Utils
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.obj.DMLicType
import com.galnodex.datamobile.databinding.FragmentSaasSettingsBinding
import com.galnodex.dmelements.dialogs.DMYesNoDialog

class FragmentSettingsSaas : DMBaseFragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: SettingsSaasViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        parentActivity.initToolbar(
            R.menu.menu_empty, Utils.getResourcesString(R.string.res_settings_saas_settings),
            null, R.drawable.ic_back
        )
        parentActivity.setCameraButtonVisibility(false)
        parentActivity.setToolbarNavigationOnClickListener(View.OnClickListener { parentActivity.onBackPressed() })
        // Scoped to this fragment, so the same view model instance survives configuration changes
        // while the fragment lives.
        viewModel = ViewModelProviders.of(this).get(
            SettingsSaasViewModel::class.java
        )
        val binding = FragmentSaasSettingsBinding.inflate(inflater, container, false)
        // A null value counts as unchecked here, so it also hides the settings and may open the
        // dialog.
        viewModel.saasIsChecked.observe(
            this,
            Observer { checked ->
                if (checked == true) {
                    viewModel.settingsVisibility.postValue(View.VISIBLE)
                } else {
                    viewModel.settingsVisibility.postValue(View.GONE)
                    // Called on every emission that is not true, not only when the user turns the
                    // switch off.
                    showSaveSaasSettingsDialog()
                }
            })
        binding.viewModel = viewModel
        // Needed so LiveData expressions in the layout update while the fragment is active.
        binding.setLifecycleOwner(this)
        // Bound values first, so the stored setting put on the switch in onViewCreated stays
        binding.executePendingBindings()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertion holds here because onViewCreated runs after onCreateView has
        // returned a view.
        val s = this.view!!.findViewById<Switch>(R.id.svSaasState)
        s.setChecked(DMSettings.useSaas)
        val bar: ProgressBar = this.view!!.findViewById<ProgressBar>(R.id.saasWaitingBar)
        bar.setVisibility(View.GONE)
        val etMerchantId: EditText = this.view!!.findViewById<EditText>(R.id.etMerchantId)
        // Действия клавиатуры в поле поглощаются
        etMerchantId.setOnEditorActionListener { _, _, _ -> true }
    }

    fun showSaveSaasSettingsDialog() {
        // Outside the demo licence nothing is shown and onSaasSettingOff is not called from here.
        if (DMLicType.DM_DEMO) {
            val dialog = DMYesNoDialog.newInstance(
                Utils.getResourcesString(R.string.res_warning),
                Utils.getResourcesString(R.string.res_save_saas_settings),
                Utils.getResourcesString(R.string.res_yes),
                Utils.getResourcesString(R.string.res_no),
                null,
                false
            )
            dialog.setPositiveButtonClick { _, _ -> viewModel.onSaasSettingOff() }
            // Choosing no leaves the view model untouched; the switch stays off and the settings
            // stay hidden.
            dialog.setNegativeButtonClick { _, _ -> }
            dialog.show(fragmentManager, "ShowWarningAboutDeleteData")
        }
    }

    override fun onBarcodeScanned(mBarcodeArgs: BarcodeArgs) {
        val barcode = mBarcodeArgs.barcode
        // A null or empty barcode is ignored; any other value replaces whatever the merchant id
        // field held.
        if (barcode != null) if (barcode.length > 0) {
            val etMarketPos =
                this.view!!.findViewById<EditText>(R.id.etMerchantId)
            etMarketPos.setText(barcode)
        }
    }
}
