/*
 * Shows a settings screen of on/off switches that choose which item fields a document view
 * displays, and saves each change. When the view is created, a main-thread coroutine reads the
 * filter, document id and template id from the fragment arguments, loads the stored DocView on the
 * IO dispatcher (or a new DocView if none is stored), and hands it to data binding. onViewCreated
 * makes the fragment the change listener of every switch. Any visible switch change copies the
 * state of all switches into docView and launches a background save. docView and the three keys
 * are shared between the loading coroutine and the change handler; until loading finishes docView
 * is null, so the setters in the handler are skipped.
 */
package com.galnodex.datamobile.forms.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.obj.DocView
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.databinding.FragmentSettingsDocViewBinding
import com.galnodex.dmelements.views.DMSwitchView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own CompoundButton listener, so one handler serves every switch on the screen.
 */
class FragmentItemsSettingsNew : DMBaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * The same instance is bound to the layout and changed by onCheckedChanged, so what is saved
     * is the bound object.
     */
    var docView: DocView? = null
    /**
     * Set in onCreateView before the loading coroutine is launched; that coroutine uses it after
     * the read.
     */
    lateinit var binding: FragmentSettingsDocViewBinding
    /**
     * Passed unchanged to both readDocViewSettings and saveDocViewSettings.
     */
    var docFilter: Enums.DMDocFilters? = null
    /**
     * Starts as an empty string; the loading coroutine replaces it with the argument or with null
     * when the key is absent.
     */
    var docId: String? = ""
    /**
     * Same rule as docId: an empty string until loading runs, then the argument or null.
     */
    var templateId: String? = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The superclass result is not used; this fragment returns its own inflated binding root.
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToParent is false because the fragment framework attaches the returned root view
        // itself.
        binding = FragmentSettingsDocViewBinding.inflate(inflater, container, false)

        // Hides the camera button, then sets an empty menu, the settings title and a back icon.
        getParentActivity().setCameraButtonVisibility(false)
        getParentActivity().initToolbar(
            R.menu.menu_empty,
            UtilsNew.getInstance().getResourcesString(R.string.res_menu_settings),
            null,
            R.drawable.ic_back
        )
        // Toolbar navigation simply delegates to the activity's back handling.
        getParentActivity().setToolbarNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getParentActivity().onBackPressed()
            }
        })

        // Runs on Main, so reading arguments and setting the binding happen on the UI thread; only
        // the settings read is moved to IO.
        GlobalScope.launch(Dispatchers.Main) {
            // The cast is to a non-null type, so the argument must be present and be a
            // DMDocFilters, or the coroutine throws.
            docFilter = arguments?.getSerializable(Constants.BUNDLE_DOC_VIEW_TYPE) as Enums.DMDocFilters
            // get only checks that the key exists; getString then returns null if the stored value
            // is not a String.
            docId = if (arguments?.get("docId") != null) arguments?.getString("docId") else null
            templateId = if (arguments?.get("templateId") != null) arguments?.getString("templateId") else null

            // The elvis fallback means docView is never left null once this completes, even for a
            // document with no saved settings.
            docView = withContext(Dispatchers.IO) {
                DMSettings.readDocViewSettings(docFilter, docId, templateId) ?: DocView()
            }
            // Data binding then sets each switch's checked state from docView's flags.
            binding.setDocView(docView)
        }

        return binding.root
    }

    /**
     * Listeners are attached here, after the view exists, because requireView throws before
     * onCreateView has returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each of the 29 lookups uses a safe call, so a switch missing from the layout is skipped.
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateSumOfAll)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateName)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateBarcode)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateTaskSelected)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateLimit)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplatePrice)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateSumOfRows)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateLostSelect)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateSN)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateCell)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplatePack)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateLogRowsCount)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr1)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr2)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr3)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr4)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr5)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr6)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr7)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr8)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr9)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr10)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateComment)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisManufacturer)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisImporter)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisAlcocode)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisPercentAlco)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisCapacity)?.setOnCheckChangedListener(this)
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisTypeAlco)?.setOnCheckChangedListener(this)
    }

    /**
     * The handler ignores which switch changed. It reads every switch again and rewrites every
     * flag, so a single toggle, for example Price, sets all 29 flags from the current screen. A
     * switch that cannot be found is written as false.
     */
    override fun onCheckedChanged(cb: CompoundButton?, isChecked: Boolean) {

        // Changes from hidden switches are ignored
        if (cb != null && cb.visibility == View.GONE) return

        // Установка свойств
        docView?.setShowSumOfAll(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateSumOfAll)?.isChecked ?: false)
        // All setters use safe calls, so nothing is written while docView is still loading or if
        // it is null.
        docView?.setShowArtName(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateName)?.isChecked ?: false)
        docView?.setShowBarcode(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateBarcode)?.isChecked ?: false)
        docView?.setShowTaskSelected(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateTaskSelected)?.isChecked ?: false)
        docView?.setShowLimit(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateLimit)?.isChecked ?: false)
        docView?.setShowPrice(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplatePrice)?.isChecked ?: false)
        docView?.setShowSumOfRows(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateSumOfRows)?.isChecked ?: false)
        docView?.setShowLostSelect(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateLostSelect)?.isChecked ?: false)
        docView?.setShowSN(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateSN)?.isChecked ?: false)
        docView?.setShowCell(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateCell)?.isChecked ?: false)
        docView?.setShowPack(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplatePack)?.isChecked ?: false)
        docView?.setShowLogRowsCount(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateLogRowsCount)?.isChecked ?: false)
        docView?.setShowAttr1(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr1)?.isChecked ?: false)
        docView?.setShowAttr2(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr2)?.isChecked ?: false)
        docView?.setShowAttr3(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr3)?.isChecked ?: false)
        docView?.setShowAttr4(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr4)?.isChecked ?: false)
        docView?.setShowAttr5(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr5)?.isChecked ?: false)
        docView?.setShowAttr6(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr6)?.isChecked ?: false)
        docView?.setShowAttr7(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr7)?.isChecked ?: false)
        docView?.setShowAttr8(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr8)?.isChecked ?: false)
        docView?.setShowAttr9(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr9)?.isChecked ?: false)
        docView?.setShowAttr10(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateAttr10)?.isChecked ?: false)
        docView?.setShowTaskComment(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateComment)?.isChecked ?: false)
        // The setter names are kept exactly as the DocView API spells them; each line maps one
        // switch id to one flag.
        docView?.setShowEgaisManufacter(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisManufacturer)?.isChecked ?: false)
        docView?.setShowEgaisImporter(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisImporter)?.isChecked ?: false)
        docView?.setShowEgaisAlcocode(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisAlcocode)?.isChecked ?: false)
        docView?.setShowEgaisPercentAlco(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisPercentAlco)?.isChecked ?: false)
        docView?.setShowEgaisCapacity(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisCapacity)?.isChecked ?: false)
        docView?.setShowEgaisTypeAlco(requireView().findViewById<DMSwitchView>(R.id.dmswSettingsTemplateEgaisTypeAlco)?.isChecked ?: false)

        // The save runs on IO with the same filter, document id and template id that were used for
        // reading, so the settings are written back under the keys they were loaded from. Each
        // change launches its own save.
        GlobalScope.launch(Dispatchers.IO) {
            DMSettings.saveDocViewSettings(docFilter, docView, docId, templateId)
        }
    }
}
