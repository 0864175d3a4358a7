/*
 * Opens in one of two modes, chosen by the type stored in the arguments. QTY shows the
 * GS1FullParser AIs whose code is in QTY_CODES as a single choice, with a checkbox seeded from
 * DMSettings.gs1QtyLogicDefault, and reports the chosen AI together with the box. SN and SN2
 * receive a GS1Tags set as JSON and show each tag as a checkable row seeded from useAsSN or
 * useAsSN2. Apply writes the boxes back into that flag and reports the whole set.
 */
package com.galnodex.datamobile.common.elements.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.widget.CheckBox
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.helpers.GS1FullParser
import com.galnodex.datamobile.common.helpers.interfaces.OnGS1DialogCommited
import com.galnodex.datamobile.common.obj.GS1Tags
import com.google.gson.Gson

/**
 * Выбор AI GS1: несколько AI для серийного номера (SN, SN2) или один AI количества (QTY)
 * с отметкой "логика по умолчанию".
 */
class DMSelectGSAIDialog : DialogFragment() {

    enum class TypeAiDialog { SN, SN2, QTY }

    /**
     * Held only in this instance, unlike the type and value kept in the arguments.
     */
    private var listener: OnGS1DialogCommited? = null

    fun setOnGS1DialogCommited(listener: OnGS1DialogCommited?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires the arguments bundle that create sets, so the dialog has to be made through a
        // newInstance method.
        val args = arguments!!
        val type = args.getSerializable(ARG_TYPE) as TypeAiDialog
        val builder = AlertDialog.Builder(activity!!)
        builder.setNegativeButton(R.string.res_cancel, null)
        if (type == TypeAiDialog.QTY) {
            val list = GS1FullParser.allAII().filter { it.code in QTY_CODES }
            // Set to -1 when the stored code is not in the list, so the dialog opens with nothing
            // picked and Apply then reports nothing.
            var selected = list.indexOfFirst { it.code == args.getString(ARG_VALUE) }
            val cbDefault = CheckBox(activity)
            cbDefault.setText(R.string.res_gs1_qty_default_logic)
            cbDefault.isChecked = DMSettings.gs1QtyLogicDefault
            builder.setTitle(R.string.res_gs1_ai_qty)
                    .setSingleChoiceItems(list.map { "[${it.code}] ${it.name}" }.toTypedArray(), selected) { _, which -> selected = which }
                    .setView(cbDefault)
                    .setPositiveButton(R.string.res_apply) { _, _ ->
                        if (selected >= 0) listener?.onQtyCommit(list[selected], cbDefault.isChecked)
                    }
        } else {
            // Gson returns null for a null string, which is replaced by an empty tag set.
            val tags = Gson().fromJson(args.getString(ARG_VALUE), GS1Tags::class.java) ?: GS1Tags()
            // This is the array the dialog toggles, so its state after clicks is what Apply writes
            // back. Cancel leaves the tags untouched.
            val checked = tags.data.map { if (type == TypeAiDialog.SN2) it.useAsSN2 else it.useAsSN }.toBooleanArray()
            builder.setTitle(if (type == TypeAiDialog.SN2) R.string.res_gs1_ai_sn2 else R.string.res_gs1_ai_sn)
                    .setMultiChoiceItems(tags.data.map { "[${it.code}] ${it.name}" }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
                    .setPositiveButton(R.string.res_apply) { _, _ ->
                        tags.data.forEachIndexed { i, tag -> if (type == TypeAiDialog.SN2) tag.useAsSN2 = checked[i] else tag.useAsSN = checked[i] }
                        // The listener gets every tag, with only the current mode's flag changed.
                        listener?.onSNCommit(tags)
                    }
        }
        return builder.create()
    }

    companion object {
        private const val ARG_TYPE = "TypeAiDialog"
        private const val ARG_VALUE = "Value"
        /** AI количества и массы */
        private val QTY_CODES = listOf("30", "37", "310", "330")

        /** Выбор AI количества */
        @JvmStatic
        fun newInstance(aii: GS1FullParser.AII?): DMSelectGSAIDialog =
                create(TypeAiDialog.QTY, aii?.code)

        /** Выбор AI серийного номера */
        @JvmStatic
        fun newInstance(tags: GS1Tags?): DMSelectGSAIDialog = newInstance(tags, TypeAiDialog.SN)

        /**
         * A null set is stored as an empty GS1Tags, so onCreateDialog always has JSON to parse.
         */
        @JvmStatic
        fun newInstance(tags: GS1Tags?, type: TypeAiDialog): DMSelectGSAIDialog =
                create(type, Gson().toJson(tags ?: GS1Tags()))

        private fun create(type: TypeAiDialog, value: String?): DMSelectGSAIDialog {
            val dialog = DMSelectGSAIDialog()
            val args = Bundle()
            // The enum is stored as a Serializable and cast back to TypeAiDialog in
            // onCreateDialog.
            args.putSerializable(ARG_TYPE, type)
            args.putString(ARG_VALUE, value)
            dialog.arguments = args
            return dialog
        }
    }
}
