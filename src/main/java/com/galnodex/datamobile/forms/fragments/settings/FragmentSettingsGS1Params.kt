/*
 * Provides the settings screen for GS1 parsing: which application identifiers feed the serial
 * number, the secondary serial number and the quantity, and the length used for tag 10. Every edit
 * follows the same path: write the new value into DMSettings, call saveGS1Settings to persist it,
 * then call setContent to rebuild the subtitles from DMSettings. setVisibilityTag10Length ties the
 * tag 10 length row to the primary serial-number tags, and it clears the stored length when tag 10
 * is not used. Views are looked up through requireView on each use, so these methods only work
 * once the view exists.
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
import com.galnodex.datamobile.common.elements.dialogs.DMSelectGSAIDialog
import com.galnodex.datamobile.common.extensions.toIntSafety
import com.galnodex.datamobile.common.helpers.GS1FullParser
import com.galnodex.datamobile.common.helpers.interfaces.OnGS1DialogCommited
import com.galnodex.datamobile.common.obj.GS1Tags
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.dmelements.dialogs.DMInputTextDialog
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener
import com.galnodex.dmelements.views.DMSubtitleView

/**
 * Фрагмент с параметрами GS1
 *
 */
class FragmentSettingsGS1Params: DMBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_settings_gs1_params, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar gets an empty menu, the GS1 settings title and a back icon, and its
        // navigation click is routed to the activity's back handling.
        parentActivity.initToolbar(R.menu.menu_empty, UtilsNew.getInstance().getResourcesString(R.string.res_settings_gs1), null, R.drawable.ic_back)
        parentActivity.setToolbarNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                parentActivity.onBackPressed()
            }
        })

        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1AiInSN).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDialogChoiceAi(DMSelectGSAIDialog.TypeAiDialog.SN)
            }
        })

        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1AiInSN2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDialogChoiceAi(DMSelectGSAIDialog.TypeAiDialog.SN2)
            }
        })

        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1AiInQty).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDialogChoiceAi(DMSelectGSAIDialog.TypeAiDialog.QTY)
            }
        })

        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1tag10Lenght).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The dialog is titled with the row's title and prefilled with the row's current
                // subtitle, which setContent keeps equal to DMSettings.GS1Tag10Length. It accepts
                // numeric input only.
                val dialog = DMInputTextDialog.newInstance(
                    requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1tag10Lenght).title,
                    null,
                    requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1tag10Lenght).subtitle,
                    UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                    UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                    null,
                    InputType.TYPE_CLASS_NUMBER
                )
                dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener{
                    override fun onTextInputComplete(text: String?, secondText: String?) {
                        try {
                            // The entered text is converted, saved and then echoed back into the
                            // row's subtitle. Any exception thrown along the way is printed, and
                            // the stored setting stays unchanged.
                            val value = text.toIntSafety(true)
                            DMSettings.GS1Tag10Length = value
                            DMSettings.saveGS1Settings()
                            requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1tag10Lenght).subtitle = value.toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
                // The dialog receives a minimum of zero and is told that empty input is not
                // allowed.
                dialog.setMinValue(0f)
                dialog.setCanBeEmpty(false)
                // This throws NullPointerException if the fragment has no fragment manager, for
                // example when it is not attached.
                dialog.show(fragmentManager ?: throw NullPointerException(), "DIALOG_EDIT")
            }
        })

        // The secondary serial-number row is only switched to visible here. When UseSecondarySN is
        // false, it keeps whatever visibility the layout gives it.
        if(DMSettings.UseSecondarySN){
            requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1AiInSN2).visibility = View.VISIBLE
        }

        // This must run before setContent, because it may reset GS1Tag10Length to 0, and
        // setContent should then display 0.
        setVisibilityTag10Length(DMSettings.gs1AiSn)

        setContent()

    }

    fun showDialogChoiceAi(type: DMSelectGSAIDialog.TypeAiDialog){
        try {
            // QTY and the else branch, which is SN, call newInstance with only the current value.
            // Only SN2 passes its type explicitly.
            val dialog = when (type) {
                DMSelectGSAIDialog.TypeAiDialog.QTY -> {
                    DMSelectGSAIDialog.newInstance(DMSettings.gs1AiQty)
                }
                DMSelectGSAIDialog.TypeAiDialog.SN2 -> {
                    DMSelectGSAIDialog.newInstance(DMSettings.gs1AiSn2, DMSelectGSAIDialog.TypeAiDialog.SN2)
                }
                else -> {
                    DMSelectGSAIDialog.newInstance(DMSettings.gs1AiSn)
                }

            }
            // The listener captures type, so the single onSNCommit callback can serve both the
            // primary and the secondary serial-number dialogs.
            dialog.setOnGS1DialogCommited(object : OnGS1DialogCommited{
                override fun onQtyCommit(
                    aii: GS1FullParser.AII,
                    useDefaultLogic: Boolean
                ) {
                    DMSettings.gs1AiQty = aii
                    DMSettings.gs1QtyLogicDefault = useDefaultLogic
                    DMSettings.saveGS1Settings()
                    setContent()
                }

                override fun onSNCommit(tags: GS1Tags) {
                    // Only a change to the primary tag set can show or hide the tag 10 length row,
                    // and that change may also reset the stored length.
                    if (type == DMSelectGSAIDialog.TypeAiDialog.SN2) {
                        DMSettings.gs1AiSn2 = tags
                    } else {
                        DMSettings.gs1AiSn = tags
                        setVisibilityTag10Length(tags)
                    }
                    DMSettings.saveGS1Settings()
                    setContent()
                }
            })
            dialog.show(parentActivity.supportFragmentManager, "DialogChoiceAi")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun setVisibilityTag10Length(tags: GS1Tags) {
        // Example: if gs1AiSn contains code "10" with useAsSN true, the row is shown. If "10" is
        // present with useAsSN false, or is absent, the length is set to 0, saved, and the row is
        // hidden.
        if(tags.data.any { it.code == "10" && it.useAsSN }) {
            requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1tag10Lenght).visibility = View.VISIBLE
        } else {
            DMSettings.GS1Tag10Length = 0
            DMSettings.saveGS1Settings()
            requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1tag10Lenght).visibility = View.GONE
        }
    }

    /**
     * Установка значений в интерфейс
     *
     */
    override fun setContent() {

        var sn2: String = ""
        var sn: String = ""

        // Builds the subtitle from the codes marked useAsSN, in list order. Example: codes "21"
        // and "10" both marked give "[21] [10] " with a trailing space. If none are marked, the
        // subtitle is empty.
        DMSettings.gs1AiSn.data.filter {
            it.useAsSN
        }.forEach { sn += "[${it.code}] " }

        // The secondary list is filtered by useAsSN2 rather than useAsSN.
        DMSettings.gs1AiSn2.data.filter {
            it.useAsSN2
        }.forEach { sn2 += "[${it.code}] " }

        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1AiInSN2).subtitle = sn2
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1AiInSN).subtitle = sn
        // Quantity uses a single identifier, so its code is shown on its own in brackets.
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1AiInQty).subtitle = "[${DMSettings.gs1AiQty.code}]"
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsGS1tag10Lenght).subtitle = "${DMSettings.GS1Tag10Length}"

    }
}
