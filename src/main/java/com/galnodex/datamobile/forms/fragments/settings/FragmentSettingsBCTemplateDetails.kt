/*
 * Edits one barcode template, taken from the "BCTemplate" Parcelable argument or a blank
 * BCTemplate when that argument is absent. onCreateView fills two spinners from enum names and
 * twelve EditTexts from the template. The EditTexts are matched index by index between the ids in
 * fields and the values array. Save reads the widgets back in the same order into mBCTemplate and
 * hands it to the listener set through setEditorListener. Leaving the screen is done by
 * updateContent, not by the Save handler itself.
 */
package com.galnodex.datamobile.forms.fragments.settings

import android.os.Bundle
import android.support.v7.widget.AppCompatSpinner
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.extensions.toIntSafety
import com.galnodex.datamobile.common.helpers.interfaces.OnBCTemplateEditorListener
import com.galnodex.datamobile.common.obj.BCTemplate
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.utils.UtilsNew

/**
 * Редактор шаблона штрихкода (аргументы "BCTemplate", "IsNew"). Сохранить - поля переносятся
 * в mBCTemplate и передаются слушателю, затем экран закрывается (updateContent).
 */
class FragmentSettingsBCTemplateDetails : DMBaseFragment() {

    /**
     * Read from the "IsNew" argument; in this class it only chooses which toolbar title is shown.
     */
    var isNew = false
    var mBCTemplate = BCTemplate()
    private var editorListener: OnBCTemplateEditorListener? = null

    /**
     * None is left out, so spinner position i always maps to types[i] when the template is saved.
     */
    private val types = Enums.TypeBarcodeTemplate.values().filter { it != Enums.TypeBarcodeTemplate.None }
    /**
     * The order here must match the values array and the indices used in Save: 0 is total length,
     * 1 is prefix, then start/end pairs for BC, KG, GM, SN and QTY.
     */
    private val fields = intArrayOf(R.id.etBCTemplateLength, R.id.etBCTemplatePrefix, R.id.etBCTemplateBCStart,
            R.id.etBCTemplateBCEnd, R.id.etBCTemplateKGStart, R.id.etBCTemplateKGEnd, R.id.etBCTemplateGMStart,
            R.id.etBCTemplateGMEnd, R.id.etBCTemplateSNStart, R.id.etBCTemplateSNEnd, R.id.etBCTemplateQTYStart,
            R.id.etBCTemplateQTYEnd)

    fun setEditorListener(listener: OnBCTemplateEditorListener?) {
        editorListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        isNew = arguments?.getBoolean("IsNew") ?: false
        mBCTemplate = arguments?.getParcelable("BCTemplate") ?: BCTemplate()
        parentActivity.initToolbar(R.menu.menu_empty, UtilsNew.getInstance().getResourcesString(
                if (isNew) R.string.res_bc_templates_new else R.string.res_bc_template_edit), null, R.drawable.ic_back)
        parentActivity.setToolbarNavigationOnClickListener(View.OnClickListener { parentActivity.onBackPressed() })

        val view = inflater.inflate(R.layout.fragment_settings_bc_template_details, null)
        val spnrType = view.findViewById<AppCompatSpinner>(R.id.spnrBCTemplateType)!!
        spnrType.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, types.map { it.getName() })
        // indexOfFirst gives -1 when the stored Type matches no listed name, for example "None".
        // Math.max turns that into 0, so the first type is preselected.
        spnrType.setSelection(Math.max(0, types.indexOfFirst { it.getName() == mBCTemplate.Type }))
        val bcTypes = Enums.BarcodeTemplateBarcodeType.values()
        val spnrBCType = view.findViewById<AppCompatSpinner>(R.id.spnrBCTemplateBarcodeType)!!
        spnrBCType.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, bcTypes.map { it.getName() })
        spnrBCType.setSelection(Math.max(0, bcTypes.indexOfFirst { it.getName() == mBCTemplate.BarcodeType }))

        // This array mixes the two text fields with the ten Int positions. A value of -1 or null
        // shows as an empty field.
        val values = arrayOf(mBCTemplate.TotalLength, mBCTemplate.Prefix, mBCTemplate.BCStart, mBCTemplate.BCEnd,
                mBCTemplate.KGStart, mBCTemplate.KGEnd, mBCTemplate.GMStart, mBCTemplate.GMEnd, mBCTemplate.SNStart,
                mBCTemplate.SNEnd, mBCTemplate.QTYStart, mBCTemplate.QTYEnd)
        // -1 - позиция не задана, поле пустое
        fields.forEachIndexed { i, id -> view.findViewById<EditText>(id)!!.setText(if (values[i] == -1) "" else values[i]?.toString() ?: "") }

        view.findViewById<Button>(R.id.btnBCTemplateSave)!!.setOnClickListener {
            val text = fields.map { view.findViewById<EditText>(it)!!.text.toString().trim() }
            // An empty field becomes -1, meaning the position is unset. Other text goes through
            // toIntSafety after trimming, so "  12 " is converted as "12".
            val pos = text.map { if (it.isEmpty()) -1 else it.toIntSafety(true) }
            mBCTemplate.Type = types[spnrType.selectedItemPosition].getName()
            mBCTemplate.BarcodeType = bcTypes[spnrBCType.selectedItemPosition].getName()
            // The first two fields are stored as raw text; pos[0] and pos[1] are computed but not
            // used.
            mBCTemplate.TotalLength = text[0]
            mBCTemplate.Prefix = text[1]
            mBCTemplate.BCStart = pos[2]; mBCTemplate.BCEnd = pos[3]
            mBCTemplate.KGStart = pos[4]; mBCTemplate.KGEnd = pos[5]
            mBCTemplate.GMStart = pos[6]; mBCTemplate.GMEnd = pos[7]
            mBCTemplate.SNStart = pos[8]; mBCTemplate.SNEnd = pos[9]
            mBCTemplate.QTYStart = pos[10]; mBCTemplate.QTYEnd = pos[11]
            // With no listener set, the template is only updated in memory and nothing else
            // happens.
            editorListener?.onSaved(mBCTemplate)
        }
        return view
    }

    /** После сохранения - возврат к списку шаблонов */
    override fun updateContent() {
        parentActivity.onBackPressed()
    }
}
