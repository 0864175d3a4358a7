/*
 * Shows an editor for one Template's settings, either on its own (found by ID) or as attached to a
 * Doc (found by its out ID), spread over General, Select, Insert and, when licensed, Marking tabs.
 * onCreateView reads the mode from the arguments and prepares the toolbar. onViewCreated builds
 * the tabs, wires the listeners and the Save button, then calls loadData, which fetches the
 * Template in a task and hands it to setContent to fill the controls. validateViewState holds the
 * shared rules: many listeners call it to hide sections and force dependent switches and spinners
 * into matching states. Save runs validateSettings, then save copies the controls back into the
 * Template, and writeData persists it and navigates back.
 */
package com.galnodex.datamobile.forms.fragments.settings

import android.os.Bundle
import android.support.v7.widget.AppCompatSpinner
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TabHost
import android.widget.TextView
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.extensions.toIntSafety
import com.galnodex.dmelements.classes.DMAsyncLoader
import com.galnodex.dmelements.classes.interfaces.TaskCallback
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.DMLicType
import com.galnodex.datamobile.common.obj.Doc
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.Template
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.dmelements.classes.DMThreadTask as ThreadTask
import com.galnodex.dmelements.views.DMEditText
import com.galnodex.dmelements.views.DMSwitchView
import kotlin.text.Regex

class SettingsCurrentTemplateFragment : DMBaseFragment() {

    /**
     * True when editing a document's template rather than a standalone one. It picks the lookup in
     * loadData and the update target in writeData, hides the create-new switch and changes the
     * toolbar title.
     */
    internal var isDoc = false
    /**
     * Set only in template mode, from the "templateID" argument. Because it is lateinit, the
     * Template.getByID lookup in loadData throws if it was never assigned.
     */
    lateinit var templateID: String
    /**
     * Set only in document mode, from the "docOutID" argument. It becomes null when that argument
     * is missing, and loadData's non-null assertion then throws.
     */
    internal var docOutID: String? = ""

    /**
     * Assigned in loadData's onPostExecute once a lookup returns a template. setContent checks
     * isInitialized before using it, while save and writeData assume it is already set.
     */
    lateinit var template: Template
    /**
     * Assigned only in document mode, inside loadData's background lookup. setContent and
     * writeData read it only when isDoc is true.
     */
    lateinit var doc: Doc

    /**
     * Reads the mode and identifiers from the arguments, sets up the host activity's toolbar and
     * inflates the settings layout. It runs before onViewCreated, which relies on isDoc already
     * being set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val arguments = this.arguments
        if (arguments != null) {
            // getBoolean returns false when the key is absent, so a missing "isDoc" selects
            // template mode, which then requires "templateID".
            isDoc = arguments.getBoolean("isDoc")
            if (!isDoc)
                // The non-null assertion throws if template mode is chosen without a "templateID"
                // argument.
                templateID = arguments.getString("templateID")!!
            else
                docOutID = arguments.getString("docOutID")
        }

        // Each call asserts that the parent activity is present. The toolbar gets the templates
        // menu, an empty title that setContent later replaces, and the back icon.
        getParentActivity()!!.setCameraButtonVisibility(false)
        getParentActivity()!!.initToolbar(R.menu.menu_templates_current, "", null, R.drawable.ic_back)
        // Tapping the navigation icon behaves like the back button.
        getParentActivity()!!.setToolbarNavigationOnClickListener(View.OnClickListener { getParentActivity()!!.onBackPressed() })
        getParentActivity()!!.setToolbarOnMenuItemClickListener(null)

        // The layout is inflated without a parent, so its root layout parameters are not resolved
        // against container.
        return inflater.inflate(R.layout.fragment_setting_templates, null)
    }

    /**
     * Builds the tab host, attaches the listeners that enforce the dependency rules, wires Save
     * and then starts loadData. The listeners are attached first, so any callbacks triggered while
     * setContent fills the controls apply the same rules.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isDoc)
            // In document mode the create-new switch is hidden, but setContent still loads its
            // value and save still writes it back.
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEnableNew).visibility = View.GONE

        val tabHost = view.findViewById<TabHost>(android.R.id.tabhost)

        // A TabHost obtained through findViewById needs setup() before tabs can be added.
        tabHost.setup()
        tabHost.tabWidget.setDividerDrawable(R.drawable.tab_devider)

        // Each tab gets an inflated adapter_tab indicator with a caption from string resources.
        // Its content is an existing child layout referenced by ID, so switching tabs only shows
        // and hides parts of the one inflated layout.
        var tabSpec = tabHost.newTabSpec("General")
        var viewTab = LayoutInflater.from(getParentActivity()).inflate(R.layout.adapter_tab, null)
        var textView = viewTab.findViewById<TextView>(R.id.tab_item_text)
        textView.text = UtilsNew.getInstance().getResourcesString(R.string.res_temp_sett_gen)
        tabSpec.setContent(R.id.rlTemplateSettingsCommon)
        tabSpec.setIndicator(viewTab)
        tabHost.addTab(tabSpec)

        tabSpec = tabHost.newTabSpec("Select")
        viewTab = LayoutInflater.from(getParentActivity()).inflate(R.layout.adapter_tab, null)
        textView = viewTab.findViewById(R.id.tab_item_text)
        textView.text = UtilsNew.getInstance().getResourcesString(R.string.res_temp_sett_select)

        tabSpec.setContent(R.id.rlTemplateSettingsSelect)
        tabSpec.setIndicator(viewTab)
        tabHost.addTab(tabSpec)

        tabSpec = tabHost.newTabSpec("Insert")
        viewTab = LayoutInflater.from(getParentActivity()).inflate(R.layout.adapter_tab, null)
        textView = viewTab.findViewById(R.id.tab_item_text)
        textView.text = UtilsNew.getInstance().getResourcesString(R.string.res_temp_sett_insert)
        tabSpec.setContent(R.id.rlTemplateSettingsInsert)
        tabSpec.setIndicator(viewTab)
        tabHost.addTab(tabSpec)

        // The Marking tab and its content exist only when the DM_MARKING license flag is set.
        // Otherwise the marking layout is hidden and no tab points at it, though its controls are
        // still loaded and saved.
        if (DMLicType.DM_MARKING) {
            requireView().findViewById<View>(R.id.rlTemplateSettingsMarking).visibility = View.VISIBLE

            tabSpec = tabHost.newTabSpec("Marking")
            viewTab = LayoutInflater.from(getParentActivity()).inflate(R.layout.adapter_tab, null)
            textView = viewTab.findViewById(R.id.tab_item_text)
            textView.text = UtilsNew.getInstance().getResourcesString(R.string.res_temp_sett_markings)
            tabSpec.setContent(R.id.rlTemplateSettingsMarking)
            tabSpec.setIndicator(viewTab)
            tabHost.addTab(tabSpec)
        } else
            requireView().findViewById<View>(R.id.rlTemplateSettingsMarking).visibility = View.GONE

        // Opens on the General tab, however many tabs were added.
        tabHost.currentTab = 0

        //Set listeners
        val onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Shared by the cell, serial-number and SN-type spinners. Any selection change reruns
            // validateViewState, and the empty onNothingSelected leaves the state as it is.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                validateViewState()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        val onCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
            // Used by the switches below that have no pairing of their own. Any toggle simply
            // reruns the dependency rules.
            override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
                validateViewState()
            }
        }

        // These spinners have no direct pairing logic. They only affect visibility and enabled
        // states through validateViewState.
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectUseCell).onItemSelectedListener = onItemSelectedListener
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseCell).onItemSelectedListener = onItemSelectedListener
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertEnterCell).onItemSelectedListener = onItemSelectedListener
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectUseSN).onItemSelectedListener = onItemSelectedListener
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseSN).onItemSelectedListener = onItemSelectedListener

        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertEnterCell).onItemSelectedListener = onItemSelectedListener
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectEnterCell).onItemSelectedListener = onItemSelectedListener

        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectSNType).onItemSelectedListener = onItemSelectedListener
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertSNType).onItemSelectedListener = onItemSelectedListener

        val onCheckedChangeListenerMarking = object : CompoundButton.OnCheckedChangeListener {
            // UseMarking and EgaisUse exclude each other: while marking is on, EGAIS is unchecked.
            // If that change reaches the EGAIS listener, it finds EGAIS off and leaves marking
            // alone, so the pair settles after one step.
            override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
                if (requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisUse) != null &&
                        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseMarking).isChecked) {
                    requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisUse).isChecked = false
                }
                validateViewState()
            }
        }

        val onCheckedChangeListenerEgais = object : CompoundButton.OnCheckedChangeListener {
            // The mirror rule: checking EGAIS unchecks marking. For example, with marking on and
            // EGAIS switched on, marking ends off and validateViewState then hides the marking
            // parameters.
            override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
                if (requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseMarking) != null &&
                        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisUse).isChecked) {
                    requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseMarking).isChecked = false
                }
                validateViewState()
            }
        }

        // The EGAIS and marking switches get the exclusive listeners. The other switches wired
        // here only rerun validateViewState.
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisUse).setOnCheckChangedListener(onCheckedChangeListenerEgais)
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsMultiDocUse).setOnCheckChangedListener(onCheckedChangeListener)

        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseInsert).setOnCheckChangedListener(onCheckedChangeListener)
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseSelect).setOnCheckChangedListener(onCheckedChangeListener)

        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectQuantEnable).setOnCheckChangedListener(onCheckedChangeListener)
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertQuantEnable).setOnCheckChangedListener(onCheckedChangeListener)
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectEnterToCommit).setOnCheckChangedListener(onCheckedChangeListener)
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertEnterToCommit).setOnCheckChangedListener(onCheckedChangeListener)
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertTaskInsertOnSelect).setOnCheckChangedListener(onCheckedChangeListener)
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseMarking).setOnCheckChangedListener(onCheckedChangeListenerMarking)

        // This listener does not call validateViewState; it only adjusts the PDF417 spinner.
        // Moving PDF417 to position 0 reports position 0 to its listener, which changes nothing,
        // so the two spinners do not bounce.
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsEgaisDataMatrix).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The third DataMatrix option resets the PDF417 choice to the first one
                if (position == 2)
                    requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsEgaisEnterPDF417Barcode).setSelection(0)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsEgaisEnterPDF417Barcode).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Worked case: with DataMatrix at 2, choosing PDF417 option 1 moves DataMatrix to 1.
            // The DataMatrix listener then sees position 1 and leaves PDF417 alone, so the pair
            // (DataMatrix 2, PDF417 1) cannot stay selected.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The second PDF417 option is incompatible with the third DataMatrix option
                if ((position == 1) and (requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsEgaisDataMatrix).selectedItemPosition == 2))
                    requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsEgaisDataMatrix).setSelection(1)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // UseArts and OnArtReplaceMode exclude each other: checking one clears the other. Only
        // this listener reruns validateViewState; the replace-mode listener below does not.
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertUseArts).setOnCheckChangedListener { button, arg1 ->
            if (arg1)
                requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertOnArtReplaceMode).isChecked = !arg1

            validateViewState()
        }

        // Checking replace mode clears UseArts, while unchecking it leaves UseArts unchanged.
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertOnArtReplaceMode).setOnCheckChangedListener { button, arg1 ->
            if (arg1)
                requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertUseArts).isChecked = !arg1
        }


        // Save checks the serial-number masks first. Any exception thrown while copying values,
        // such as an enum lookup with an out-of-range spinner position, is shown as a toast and
        // printed.
        requireView().findViewById<Button>(R.id.btnTemplateSettingsSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    if (validateSettings()) {
                        save()
                    }
                } catch (ex: Exception) {
                    AlertInstruments.getInstance().showToast("$ex")
                    ex.printStackTrace()
                }
            }
        })

        // On each tab change, focus is cleared from the three text fields and requested on three
        // switches in turn. Each successful requestFocus takes focus from the one before, so the
        // last of them that can take focus ends up holding it.
        tabHost.setOnTabChangedListener { s ->
            requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsMultiDocTimeout).clearFocus()
            requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsSelectSNRule).clearFocus()
            requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsInsertSNRule).clearFocus()

            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEnableNew).requestFocus()
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseSelect).requestFocus()
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseInsert).requestFocus()
        }

        // Loading starts last, after all listeners exist.
        loadData()
    }

    /**
     * Recomputes visibility, enabled states and forced values from the current controls only,
     * never from the template, so it works both after setContent and after each user change.
     * Setting switches or spinners here can notify the listeners above, which may call this method
     * again.
     */
    private fun validateViewState() {
        if (DMLicType.DM_ONLINE_LITE) requireView().findViewById<LinearLayout>(R.id.llTemplateSettingsMultiDoc).visibility = View.GONE
        // Without the EGAIS license, the EGAIS block is hidden and its main controls are disabled,
        // so they keep their loaded values and save writes those values back unchanged.
        if (!DMLicType.DM_EGAIS) {
            requireView().findViewById<LinearLayout>(R.id.llTemplateSettingsEgais).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llTemplateSettingsEgais).isEnabled = false
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisUse).isEnabled = false
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisDateBottling).isEnabled = false
            requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsEgaisDataMatrix).isEnabled = false
        }

        // The multi-doc settings block is shown only while the MultiDoc switch is on.
        requireView().findViewById<LinearLayout>(R.id.llTemplateSettingsMultiDoc).visibility = if (requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsMultiDocUse).isChecked) View.VISIBLE else View.GONE

        // Only the exact text "0" is replaced with "10". Text such as "00", or an empty field, is
        // left as it is for save to convert.
        if (requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsMultiDocTimeout).text.toString() == "0")
            requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsMultiDocTimeout).setText("10")

        requireView().findViewById<LinearLayout>(R.id.llTemplateSettingsMultiDoc).visibility = if (requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsMultiDocUse).isChecked) View.VISIBLE else View.GONE
        // The EGAIS and marking parameter blocks each follow their own switch.
        requireView().findViewById<LinearLayout>(R.id.llTemplateSettingsEgaisParams).visibility = if (requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisUse).isChecked) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.llTemplateSettingsMarking).visibility = if (requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseMarking).isChecked) View.VISIBLE else View.GONE

        // With insertion off, its block is hidden and the three insert-task switches are forced
        // off, so save stores them as false.
        if (!requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseInsert).isChecked) {
            requireView().findViewById<LinearLayout>(R.id.llTemplateSettingsInsert).visibility = View.GONE

            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertTaskInsertOnSelect).isChecked = false
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertUseArts).isChecked = false
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertOnArtReplaceMode).isChecked = false
        } else
            requireView().findViewById<LinearLayout>(R.id.llTemplateSettingsInsert).visibility = View.VISIBLE

        if (!requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseSelect).isChecked)
            requireView().findViewById<LinearLayout>(R.id.llTemplateSettingsSelect).visibility = View.GONE
        else
            requireView().findViewById<LinearLayout>(R.id.llTemplateSettingsSelect).visibility = View.VISIBLE

        // Position 0 of each use-cell spinner hides the matching cell parameters; any other
        // position shows them.
        if (requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectUseCell).selectedItemPosition == 0)
            requireView().findViewById<LinearLayout>(R.id.llSelectCellParams).visibility = View.GONE
        else
            requireView().findViewById<LinearLayout>(R.id.llSelectCellParams).visibility = View.VISIBLE

        if (requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseCell).selectedItemPosition == 0)
            requireView().findViewById<LinearLayout>(R.id.llInsertCellParams).visibility = View.GONE
        else
            requireView().findViewById<LinearLayout>(R.id.llInsertCellParams).visibility = View.VISIBLE

        // Turning serial numbers off (position 0) also clears the matching "SN on task" switch, so
        // a hidden switch is never saved as on.
        if (requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseSN).selectedItemPosition == 0) {
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertSNOnTask).isChecked = false
            requireView().findViewById<LinearLayout>(R.id.llInsertSnParams).visibility = View.GONE
        } else
            requireView().findViewById<LinearLayout>(R.id.llInsertSnParams).visibility = View.VISIBLE

        if (requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectUseSN).selectedItemPosition == 0) {
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectSNOnTask).isChecked = false
            requireView().findViewById<LinearLayout>(R.id.llSelectSnParams).visibility = View.GONE
        } else
            requireView().findViewById<LinearLayout>(R.id.llSelectSnParams).visibility = View.VISIBLE

        // QuantEnable implies EnterToCommit, and the order of the two rules matters. If
        // QuantEnable is on and EnterToCommit is off, the first rule turns EnterToCommit on and
        // the second then finds it on, so both end on rather than both off.
        if (requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertQuantEnable).isChecked)
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertEnterToCommit).isChecked = true
        if (!requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertEnterToCommit).isChecked)
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertQuantEnable).isChecked = false

        // The same pair of rules, applied to the select side.
        if (requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectQuantEnable).isChecked)
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectEnterToCommit).isChecked = true
        if (!requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectEnterToCommit).isChecked)
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectQuantEnable).isChecked = false


        // Without TaskInsertOnSelect, the article-insert and replace-mode switches are cleared, so
        // neither can stay on while it is off.
        if (!requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertTaskInsertOnSelect).isChecked) {
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertUseArts).isChecked = false
            requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertOnArtReplaceMode).isChecked = false
        }

        // When the insert task comes from the select log and articles are not used, the insert
        // cell choice is restricted. Use-cell position 3 drops to 2, and the enter-cell spinner is
        // forced to 0 and disabled; for example, use-cell 3 with enter-cell 2 becomes use-cell 2
        // with enter-cell 0. In every other combination the enter-cell spinner stays editable.
        if (requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertTaskInsertOnSelect).isChecked and !requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertUseArts).isChecked) {
            if (requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseCell).selectedItemPosition == 1)
                requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertEnterCell).setSelection(0)

            if (requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseCell).selectedItemPosition == 3)
                requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseCell).setSelection(2)

            requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertEnterCell).setSelection(0)
            requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertEnterCell).isEnabled = false
        } else
            requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertEnterCell).isEnabled = true

        // SN type position 0 hides the rule label and field, but the rule text is still saved.
        // validateSettings checks the rule only when the chosen type is SNType.DATE.
        if (requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertSNType).selectedItemPosition == 0) {
            requireView().findViewById<TextView>(R.id.dmtvTemplateSettingsInsertSNRule).visibility = View.GONE
            requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsInsertSNRule).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.dmtvTemplateSettingsInsertSNRule).visibility = View.VISIBLE
            requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsInsertSNRule).visibility = View.VISIBLE
        }

        if (requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectSNType).selectedItemPosition == 0) {
            requireView().findViewById<TextView>(R.id.dmtvTemplateSettingsSelectSNRule).visibility = View.GONE
            requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsSelectSNRule).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.dmtvTemplateSettingsSelectSNRule).visibility = View.VISIBLE
            requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsSelectSNRule).visibility = View.VISIBLE
        }
    }

    /**
     * Fills the controls from the loaded template and sets the toolbar title, and does nothing
     * until loadData has assigned the template. Spinner selections use each enum's value, which
     * must match both the item's position and the enum's declaration order, because save maps
     * positions back through values(). It ends with validateViewState, so the loaded values pass
     * through the dependency rules.
     */
    override fun setContent() {
        if (!this::template.isInitialized)
            return

        if (isDoc)
            // In document mode the title joins a document label from resources, doc.number and the
            // template name. doc is always set in this mode by the time the template has loaded.
            getParentActivity()!!.setToolbarText(UtilsNew.getInstance().getResourcesString(R.string.res_doc) + " " + doc.number + " (" + template.name + ")", null)
        else
            getParentActivity()!!.setToolbarText(template.name, null)

        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisUse).isChecked = template.useEgais
        // EGAIS values are loaded even without the EGAIS license; validateViewState then hides or
        // disables their controls.
        requireView().findViewById<AppCompatSpinner>(R.id.spnrEgaisVersion).setSelection(template.egaisVersion.value)
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisDateBottling).isChecked = template.useDateBottling
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsEgaisDataMatrix).setSelection(template.useDataMatrixBarcode.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsEgaisEnterPDF417Barcode).setSelection(template.enterPDF417.value)
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisCompare).isChecked = template.egaisCompare
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateEgaisGetDateBottlingFromServer).isChecked = template.getDateBottlingFromServer

        // Select-tab values follow. Each spinner position comes from an enum's value, the reverse
        // of the values() lookup in save.
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectEnterToCommit).isChecked = template.selectSettings.enterToCommit
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectQuantEnable).isChecked = template.selectSettings.quantEnable
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectWriteRecordToWS).isChecked = template.selectSettings.writeRecordToWS
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectUseCellOnTask).isChecked = template.selectSettings.useCellOnTask
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectSNOnTask).isChecked = template.selectSettings.useSNOnTask
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectGetCellsFromServer).isChecked = template.selectSettings.getCellsListFromServer
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectSNUnique).isChecked = template.selectSettings.useUniqueSN
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectPrintLabel).setSelection(template.selectSettings.printLabel.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectOnArtScan).setSelection(template.selectSettings.onArtScan.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectOnTaskQty).setSelection(template.selectSettings.onTaskQty.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectOnLimitQty).setSelection(template.selectSettings.onLimitQty.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectUseCell).setSelection(template.selectSettings.useCell.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectUseSN).setSelection(template.selectSettings.useSN.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectUsePack).setSelection(template.selectSettings.usePack.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectEnterCell).setSelection(template.selectSettings.enterCellType.value)

        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectSNType).setSelection(template.selectSettings.snType.value)
        // The rule text is loaded whatever the SN type is; validateViewState decides whether its
        // field is shown.
        requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsSelectSNRule).setText(template.selectSettings.snRule)

        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseInsert).isChecked = template.insertSettings.use
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertEnterToCommit).isChecked = template.insertSettings.enterToCommit
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertQuantEnable).isChecked = template.insertSettings.quantEnable
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertWriteRecordToWS).isChecked = template.insertSettings.writeRecordToWS
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertUseCellOnTask).isChecked = template.insertSettings.useCellOnTask
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertSNUnique).isChecked = template.insertSettings.useUniqueSN
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertSNOnTask).isChecked = template.insertSettings.useSNOnTask
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertGetCellsFromServer).isChecked = template.insertSettings.getCellsListFromServer

        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertPrintLabel).setSelection(template.insertSettings.printLabel.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertOnArtScan).setSelection(template.insertSettings.onArtScan.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertOnTaskQty).setSelection(template.insertSettings.onTaskQty.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertOnLimitQty).setSelection(template.insertSettings.onLimitQty.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseCell).setSelection(template.insertSettings.useCell.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseSN).setSelection(template.insertSettings.useSN.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUsePack).setSelection(template.insertSettings.usePack.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertEnterCell).setSelection(template.insertSettings.enterCellType.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertSNType).setSelection(template.insertSettings.snType.value)
        requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsInsertSNRule).setText(template.insertSettings.snRule)

        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsMultiDocUse).isChecked = template.isMultiDoc
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsMultiDocSound).isChecked = template.multiDocPlaySound
        // The timeout is shown as text. A stored 0 becomes "10" once validateViewState runs.
        requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsMultiDocTimeout).setText("" + template.multiDocTimeout)

        // This switch is loaded even in document mode, where onViewCreated has hidden it.
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEnableNew).isChecked = template.canCreateNew
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsLoadRowsOnOpen).isChecked = template.loadRowsOnOpen
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseOnlineArtsCatalog).isChecked = template.useOnlineArtsCatalog
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsNewPackOnWS).isChecked = template.newPackOnWS
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseAllBarcodes).isChecked = template.useAllBarcode
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsLoadArtsWithRows).isChecked = template.loadArtsWithRows
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseBCTemplates).isChecked = template.useBCTemplates
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsCellWithoutScan).isChecked = template.noScanCell
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsArtWithoutScan).isChecked = template.noScanArt
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsDisableManualChangeClient).isChecked = template.disableManualChangeClient
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUniqueBC).isChecked = template.uniqueBarcode

        // Loaded late, next to the insert switches whose states depend on it.
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseSelect).isChecked = template.selectSettings.use
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertTaskInsertOnSelect).isChecked = template.useSelectLogAsInsertTask
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertUseArts).isChecked = template.useArtInsert
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertOnArtReplaceMode).isChecked = template.oneArtReplaceMode
        // The switches above may have run the dependency rules before UseArts was loaded, so the
        // insert cell spinners are set from the template again.
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseCell).setSelection(template.insertSettings.useCell.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertEnterCell).setSelection(template.insertSettings.enterCellType.value)

        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisUseCheckmark).isChecked = template.useEgaisCheckmark

        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateEgaisUseBlankA).isChecked = template.useBlankA
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateEgaisUseBlankB).isChecked = template.useBlankB

        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsOnNewArt).setSelection(template.onNewArt.value)
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsOnUploadIncorrectDoc).setSelection(template.onUploadIncorrect.value)

        // The option spinner is enabled only for the Ingnore and WithQuestion choices. This
        // listener is set on every setContent call, replacing the previous one, and it does not
        // call validateViewState.
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsOnUploadIncorrectDoc).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsOnUploadIncorrectDocOption).isEnabled = (position == Enums.UnloadIncorrectDoc.Ingnore.value || position == Enums.UnloadIncorrectDoc.WithQuestion.value)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // The option is loaded whether or not its spinner is enabled, and save stores it either
        // way.
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsOnUploadIncorrectDocOption).setSelection(template.onUploadIncorrectOption.value)

        // This is set after EgaisUse. If the marking listener runs on this change, a template with
        // both useEgais and isMarkingsDoc true loads with the EGAIS switch off, and save would
        // then store useEgais as false.
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseMarking).isChecked = template.markingSettings.isMarkingsDoc
        requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsMarkingOnCheckTask).setSelection(template.markingSettings.checkTask.value)

        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsImportantDoc).isChecked = template.importantDoc

        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectUsePhotofixation).isChecked = template.selectSettings.usePhotofixation
        requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertUsePhotofixation).isChecked = template.insertSettings.usePhotofixation

        // Applies the dependency rules to the loaded state, which can change controls away from
        // the template's values before the user edits anything.
        validateViewState()
    }

    /**
     * Checks the date-based serial-number masks on both tabs when their SN type is DATE, and shows
     * an error and returns false at the first failure. Each mask is lowercased for checking but
     * saved with its original case. A spinner position outside SNType.values() throws here, and
     * the Save button's catch reports it.
     */
    private fun validateSettings(): Boolean {
        if (Enums.SNType.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectSNType).selectedItemPosition] == Enums.SNType.DATE) {
            val snRule = requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsSelectSNRule).text.toString().toLowerCase()
            // Select rules: the mask may contain only d, m, y and non-word characters. Year must
            // be yy, yyyy or absent; month mm or absent; day d, dd or absent; each as one run. For
            // example, "dd.mm.yyyy", "dd.yy" and "--" pass, while "yyy", "mm.mm" and "dd_mm" fail,
            // the last because an underscore is a word character.
            if (snRule.isBlank()) {
                AlertInstruments.getInstance().showError("Подбор: Маска серийного номера пуста")

                return false
            } else if (Regex("[^dmy\\W]+").containsMatchIn(snRule) ||
                    !Regex("^[^y]*([y]{2}|[y]{4}|[y]{0})[^y]*$").matches(snRule) ||
                    !Regex("^[^m]*([m]{2}|[m]{0})[^m]*$").matches(snRule) ||
                    !Regex("^[^d]*([d]|[d]{2}|[d]{0})[^d]*$").matches(snRule)) {
                AlertInstruments.getInstance().showError("Подбор: Маска серийного номера некорректна")

                return false
            }
        }

        if (Enums.SNType.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertSNType).selectedItemPosition] == Enums.SNType.DATE) {
            val snRule = requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsInsertSNRule).text.toString().toLowerCase()
            // Insert rules are stricter: year (yy or yyyy), month (mm) and day (d or dd) must each
            // appear once. So "dd.yy" passes on the select side but fails here, while "d/mm/yy"
            // passes both.
            if (snRule.isBlank()) {
                AlertInstruments.getInstance().showError("Размещение: Маска серийного номера пуста")

                return false
            } else if (Regex("[^dmy\\W]+").containsMatchIn(snRule) ||
                    !Regex("^[^y]*([y]{2}|[y]{4})[^y]*$").matches(snRule) ||
                    !Regex("^[^m]*([m]{2})[^m]*$").matches(snRule) ||
                    !Regex("^[^d]*([d]|[d]{2})[^d]*$").matches(snRule)) {
                AlertInstruments.getInstance().showError("Размещение: Маска серийного номера некорректна")

                return false
            }
        }

        return true
    }

    /**
     * Copies the controls back into the template in place, turning spinner positions into enums
     * through values(), then hands off to writeData. The template object is already changed before
     * the write starts, so a failed write still leaves it modified in memory.
     */
    private fun save() {
        // General-tab switches map one-to-one onto template flags.
        template.canCreateNew = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEnableNew).isChecked
        template.loadRowsOnOpen = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsLoadRowsOnOpen).isChecked
        template.newPackOnWS = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsNewPackOnWS).isChecked
        template.useAllBarcode = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseAllBarcodes).isChecked
        template.loadArtsWithRows = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsLoadArtsWithRows).isChecked
        template.useBCTemplates = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseBCTemplates).isChecked
        template.noScanCell = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsCellWithoutScan).isChecked
        template.noScanArt = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsArtWithoutScan).isChecked
        template.disableManualChangeClient = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsDisableManualChangeClient).isChecked
        template.uniqueBarcode = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUniqueBC).isChecked

        // By now validateViewState has cleared these three whenever insertion or
        // TaskInsertOnSelect is off.
        template.useSelectLogAsInsertTask = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertTaskInsertOnSelect).isChecked
        template.useArtInsert = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertUseArts).isChecked
        template.oneArtReplaceMode = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertOnArtReplaceMode).isChecked

        template.isMultiDoc = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsMultiDocUse).isChecked
        template.multiDocPlaySound = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsMultiDocSound).isChecked
        // The text goes through toIntSafety. Whenever validateViewState has run, a lone "0" has
        // already been turned into "10".
        template.multiDocTimeout = requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsMultiDocTimeout).text.toString().toIntSafety(true)
        // A position outside the enum's values, such as -1 when nothing is selected, throws here
        // and is reported by the Save button's catch.
        template.onNewArt = Enums.OnNewArt.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsOnNewArt).selectedItemPosition]
        template.onUploadIncorrect = Enums.UnloadIncorrectDoc.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsOnUploadIncorrectDoc).selectedItemPosition]
        template.onUploadIncorrectOption = Enums.UnloadIncorrectDocOption.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsOnUploadIncorrectDocOption).selectedItemPosition]

        template.useEgaisCheckmark = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisUseCheckmark).isChecked
        // Read even without the EGAIS license, when the switch is disabled and keeps its loaded
        // value.
        template.useEgais = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisUse).isChecked
        template.egaisVersion = Enums.EgaisVersion.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrEgaisVersion).selectedItemPosition]
        template.useDateBottling = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisDateBottling).isChecked
        template.useDataMatrixBarcode = Enums.EnterDataMatrix.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsEgaisDataMatrix).selectedItemPosition]
        template.enterPDF417 = Enums.EnterPDF417.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsEgaisEnterPDF417Barcode).selectedItemPosition]
        template.egaisCompare = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsEgaisCompare).isChecked
        template.useBlankA = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateEgaisUseBlankA).isChecked
        template.useBlankB = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateEgaisUseBlankB).isChecked
        template.getDateBottlingFromServer = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateEgaisGetDateBottlingFromServer).isChecked

        template.useOnlineArtsCatalog = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseOnlineArtsCatalog).isChecked

        //Select
        template.selectSettings.use = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseSelect).isChecked
        template.selectSettings.quantEnable = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectQuantEnable).isChecked
        template.selectSettings.enterToCommit = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectEnterToCommit).isChecked
        template.selectSettings.writeRecordToWS = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectWriteRecordToWS).isChecked
        template.selectSettings.useCellOnTask = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectUseCellOnTask).isChecked
        template.selectSettings.useSNOnTask = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectSNOnTask).isChecked
        template.selectSettings.getCellsListFromServer = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectGetCellsFromServer).isChecked
        template.selectSettings.printLabel = Enums.PrintArt.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectPrintLabel).selectedItemPosition]
        template.selectSettings.onArtScan = Enums.OnArtScan.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectOnArtScan).selectedItemPosition]
        template.selectSettings.onTaskQty = Enums.OnTaskQty.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectOnTaskQty).selectedItemPosition]
        template.selectSettings.onLimitQty = Enums.OnLimitQty.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectOnLimitQty).selectedItemPosition]
        template.selectSettings.useCell = Enums.UseCell.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectUseCell).selectedItemPosition]
        template.selectSettings.useSN = Enums.UseSN.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectUseSN).selectedItemPosition]
        template.selectSettings.usePack = Enums.UsePack.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectUsePack).selectedItemPosition]
        template.selectSettings.enterCellType = Enums.EnterCellType.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectEnterCell).selectedItemPosition]
        template.selectSettings.useUniqueSN = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectSNUnique).isChecked
        template.selectSettings.usePhotofixation = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsSelectUsePhotofixation).isChecked

        // Type and rule are saved whether or not the rule field is visible; only the DATE type has
        // passed the mask checks in validateSettings.
        template.selectSettings.snType = Enums.SNType.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsSelectSNType).selectedItemPosition]
        template.selectSettings.snRule = requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsSelectSNRule).text.toString()

        //Insert
        template.insertSettings.use = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseInsert).isChecked
        template.insertSettings.quantEnable = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertQuantEnable).isChecked
        template.insertSettings.enterToCommit = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertEnterToCommit).isChecked
        template.insertSettings.writeRecordToWS = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertWriteRecordToWS).isChecked
        template.insertSettings.useCellOnTask = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertUseCellOnTask).isChecked
        template.insertSettings.useSNOnTask = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertSNOnTask).isChecked
        template.insertSettings.getCellsListFromServer = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertGetCellsFromServer).isChecked
        template.insertSettings.printLabel = Enums.PrintArt.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertPrintLabel).selectedItemPosition]
        template.insertSettings.onArtScan = Enums.OnArtScan.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertOnArtScan).selectedItemPosition]
        template.insertSettings.onTaskQty = Enums.OnTaskQty.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertOnTaskQty).selectedItemPosition]
        template.insertSettings.onLimitQty = Enums.OnLimitQty.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertOnLimitQty).selectedItemPosition]
        template.insertSettings.useCell = Enums.UseCell.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseCell).selectedItemPosition]
        template.insertSettings.useSN = Enums.UseSN.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUseSN).selectedItemPosition]
        template.insertSettings.usePack = Enums.UsePack.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertUsePack).selectedItemPosition]
        template.insertSettings.enterCellType = Enums.EnterCellType.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertEnterCell).selectedItemPosition]
        template.insertSettings.useUniqueSN = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertSNUnique).isChecked
        template.insertSettings.usePhotofixation = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsInsertUsePhotofixation).isChecked

        template.insertSettings.snType = Enums.SNType.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsInsertSNType).selectedItemPosition]
        template.insertSettings.snRule = requireView().findViewById<DMEditText>(R.id.dmetTemplateSettingsInsertSNRule).text.toString()

        // Marking values are read even when the Marking tab was never added.
        template.markingSettings.isMarkingsDoc = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsUseMarking).isChecked
        template.markingSettings.checkTask = Enums.MarkingCheckTask.values()[requireView().findViewById<AppCompatSpinner>(R.id.spnrTemplateSettingsMarkingOnCheckTask).selectedItemPosition]

        template.importantDoc = requireView().findViewById<DMSwitchView>(R.id.dmswTemplateSettingsImportantDoc).isChecked

        // Persisting and leaving the screen are handed to writeData's task.
        writeData()
    }

    /**
     * Looks up the template in a task named "LOAD_TEMPLATE". In document mode it goes through the
     * Doc found by docOutID and also keeps that Doc in doc; otherwise it uses templateID. A null
     * result, from a missing document or template, sends the user back.
     */
    private fun loadData() {
        DMAsyncLoader.newInstance().startTask(ThreadTask.newInstance("LOAD_TEMPLATE", object : TaskCallback<Template>() {
            override fun doInBackground(): Template? {
                if (isDoc) {
                    // The non-null assertion requires docOutID, and this branch is reached only in
                    // document mode.
                    val foundDoc = Doc.getByOutID(docOutID!!)
                    if (foundDoc != null) {
                        // doc is assigned before its template is returned, so it is already set
                        // when onPostExecute receives the result and calls setContent.
                        doc = foundDoc

                        return doc.template
                    } else
                        return null
                } else
                    return Template.getByID(templateID)
            }

            override fun onPostExecute(result: Template?) {
                if (result != null) {
                    template = result
                    // Errors while filling the controls are only printed; the screen stays open
                    // with whatever had been filled.
                    try {
                        setContent()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else
                    getParentActivity()!!.onBackPressed()
            }

            override fun onTaskError(ex: Exception) {
                // Lookup exceptions are shown under a resource title with the exception message,
                // or an empty text when the message is null.
                AlertInstruments.getInstance().showError(UtilsNew.getInstance().getResourcesString(R.string.res_error), ex.message ?: "")
            }
        }))
    }

    /**
     * Persists in a task named "WRITE_TEMPLATE". In document mode the edited template is attached
     * to doc and the document is updated; otherwise the template updates itself.
     */
    private fun writeData() {
        DMAsyncLoader.newInstance().startTask(ThreadTask.newInstance("WRITE_TEMPLATE", object : TaskCallback<Boolean>() {
            override fun doInBackground(): Boolean {
                if (isDoc) {
                    // The document's template is replaced by the edited object before update is
                    // called on the document.
                    doc.template = template
                    doc.update()
                } else
                    template.update()

                // Always returns true; onPostExecute ignores the result.
                return true
            }

            override fun onPostExecute(result: Boolean?) {
                // Closes the screen through back navigation.
                getParentActivity()!!.onBackPressed()
            }

            override fun onTaskError(ex: Exception) {
                // The error shows the exception message, or a fixed fallback text when the message
                // is null.
                AlertInstruments.getInstance().showError(UtilsNew.getInstance().getResourcesString(R.string.res_error), ex.message
                        ?: "Неизвестная ошибка")
            }
        }))
    }
}
