/*
 * Shows a settings screen with twelve rows: ten attribute names and two generate parameters, each
 * backed by a static field of DMSettings. When the view is created, each row is bound to its
 * layout view and shows the stored value as its subtitle. Tapping a row opens a text-input dialog
 * prefilled with the row's current subtitle. When the dialog reports completion, the handler
 * writes the value into the matching DMSettings field, persists it with saveDMSettings and puts it
 * back in the row's subtitle. The fragment holds no other state, and every row follows this same
 * read, edit, save and refresh path.
 */
package com.galnodex.datamobile.forms.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.dmelements.dialogs.DMInputTextDialog
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener
import com.galnodex.dmelements.views.DMSubtitleView

/**
 * All setup happens in onCreateView, so the row bindings and listeners are rebuilt each time the
 * fragment's view is created.
 */
class FragmentSettingsAttrsNew : DMBaseFragment() {

    /**
     * These hold the ten attribute rows. They are nullable, so a row whose id is missing from the
     * layout is skipped by every later ?. call rather than throwing.
     */
    private var dmsvSettingsAttrName1: DMSubtitleView? = null
    private var dmsvSettingsAttrName2: DMSubtitleView? = null
    private var dmsvSettingsAttrName3: DMSubtitleView? = null
    private var dmsvSettingsAttrName4: DMSubtitleView? = null
    private var dmsvSettingsAttrName5: DMSubtitleView? = null
    private var dmsvSettingsAttrName6: DMSubtitleView? = null
    private var dmsvSettingsAttrName7: DMSubtitleView? = null
    private var dmsvSettingsAttrName8: DMSubtitleView? = null
    private var dmsvSettingsAttrName9: DMSubtitleView? = null
    private var dmsvSettingsAttrName10: DMSubtitleView? = null
    /**
     * These two rows edit DMSettings.GenerateParam1 and GenerateParam2 by the same path as the
     * attribute rows.
     */
    private var dmsvSettingsGenerate1: DMSubtitleView? = null
    private var dmsvSettingsGenerate2: DMSubtitleView? = null

    /**
     * Returns the inflated settings layout after configuring the parent activity's toolbar and
     * wiring all twelve rows to their DMSettings fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is inflated with a null parent and returned as this fragment's view.
        val view = inflater.inflate(R.layout.fragment_settings_attrs, null)

        // Reconfigures the shared activity toolbar for this screen with an empty menu, the
        // settings title and a back icon.
        parentActivity.initToolbar(
            R.menu.menu_empty,
            UtilsNew.getInstance().getResourcesString(R.string.res_menu_settings),
            null,
            R.drawable.ic_back
        )
        // The navigation icon routes to the activity's own back handling, so leaving the screen
        // behaves like the system back button.
        parentActivity.setToolbarNavigationOnClickListener { parentActivity.onBackPressed() }

        // Every findViewById result is stored before any subtitle or listener is set, because the
        // click handlers below read these fields when they run.
        dmsvSettingsAttrName1 = view.findViewById(R.id.dmsvSettingsAttrName1)
        dmsvSettingsAttrName2 = view.findViewById(R.id.dmsvSettingsAttrName2)
        dmsvSettingsAttrName3 = view.findViewById(R.id.dmsvSettingsAttrName3)
        dmsvSettingsAttrName4 = view.findViewById(R.id.dmsvSettingsAttrName4)
        dmsvSettingsAttrName5 = view.findViewById(R.id.dmsvSettingsAttrName5)
        dmsvSettingsAttrName6 = view.findViewById(R.id.dmsvSettingsAttrName6)
        dmsvSettingsAttrName7 = view.findViewById(R.id.dmsvSettingsAttrName7)
        dmsvSettingsAttrName8 = view.findViewById(R.id.dmsvSettingsAttrName8)
        dmsvSettingsAttrName9 = view.findViewById(R.id.dmsvSettingsAttrName9)
        dmsvSettingsAttrName10 = view.findViewById(R.id.dmsvSettingsAttrName10)

        dmsvSettingsGenerate1 = view.findViewById(R.id.dmsvSettingsGenerate1)
        dmsvSettingsGenerate2 = view.findViewById(R.id.dmsvSettingsGenerate2)

        // Seeds each row with the value currently held in DMSettings. Nothing is read from storage
        // here, so the rows show whatever DMSettings holds in memory at this moment.
        dmsvSettingsAttrName1?.setSubtitle(DMSettings.Attr1)
        dmsvSettingsAttrName2?.setSubtitle(DMSettings.Attr2)
        dmsvSettingsAttrName3?.setSubtitle(DMSettings.Attr3)
        dmsvSettingsAttrName4?.setSubtitle(DMSettings.Attr4)
        dmsvSettingsAttrName5?.setSubtitle(DMSettings.Attr5)
        dmsvSettingsAttrName6?.setSubtitle(DMSettings.Attr6)
        dmsvSettingsAttrName7?.setSubtitle(DMSettings.Attr7)
        dmsvSettingsAttrName8?.setSubtitle(DMSettings.Attr8)
        dmsvSettingsAttrName9?.setSubtitle(DMSettings.Attr9)
        dmsvSettingsAttrName10?.setSubtitle(DMSettings.Attr10)

        // The generate rows are seeded the same way from their own DMSettings fields.
        dmsvSettingsGenerate1?.setSubtitle(DMSettings.GenerateParam1)
        dmsvSettingsGenerate2?.setSubtitle(DMSettings.GenerateParam2)

        // Each row's click handler reads its subtitle at click time, not at setup. After an edit,
        // the next dialog is prefilled with the newly saved value.
        dmsvSettingsAttrName1?.setOnClickListener {
            // The dialog gets the row title as its heading and the current subtitle as its
            // starting text. It also gets localized apply and cancel labels, two null arguments
            // and the constant 1, which every row passes.
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsAttrName1?.getTitle(),
                null,
                dmsvSettingsAttrName1?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            // The listener's value is a nullable String and is stored and shown without any check.
            // The extra argument is ignored.
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    // The field is assigned before saveDMSettings runs, so the persisted settings
                    // include the new value.
                    DMSettings.Attr1 = value
                    DMSettings.saveDMSettings()
                    // The subtitle is updated only after saving, so the row shows what was just
                    // stored. Example: the row shows Color, the user enters Size, Attr1 becomes
                    // Size and is saved, and the subtitle changes to Size.
                    dmsvSettingsAttrName1?.setSubtitle(value)
                }
            })
            // fragmentManager!! throws a NullPointerException if the fragment has no manager when
            // the row is tapped. All twelve rows show their dialogs under the same tag,
            // DIALOG_EDIT_ATTR.
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // Attribute row 2 uses the same pattern, bound to DMSettings.Attr2.
        dmsvSettingsAttrName2?.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsAttrName2?.getTitle(),
                null,
                dmsvSettingsAttrName2?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    // Attr2 is assigned first, then saved, then shown, matching row 1's order.
                    DMSettings.Attr2 = value
                    DMSettings.saveDMSettings()
                    dmsvSettingsAttrName2?.setSubtitle(value)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // Attribute row 3 follows the same path, bound to DMSettings.Attr3.
        dmsvSettingsAttrName3?.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsAttrName3?.getTitle(),
                null,
                dmsvSettingsAttrName3?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    DMSettings.Attr3 = value
                    DMSettings.saveDMSettings()
                    dmsvSettingsAttrName3?.setSubtitle(value)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // Attribute row 4 follows the same path, bound to DMSettings.Attr4.
        dmsvSettingsAttrName4?.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsAttrName4?.getTitle(),
                null,
                dmsvSettingsAttrName4?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    DMSettings.Attr4 = value
                    DMSettings.saveDMSettings()
                    dmsvSettingsAttrName4?.setSubtitle(value)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // Attribute row 5 follows the same path, bound to DMSettings.Attr5.
        dmsvSettingsAttrName5?.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsAttrName5?.getTitle(),
                null,
                dmsvSettingsAttrName5?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    DMSettings.Attr5 = value
                    DMSettings.saveDMSettings()
                    dmsvSettingsAttrName5?.setSubtitle(value)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // Attribute row 6 follows the same path, bound to DMSettings.Attr6.
        dmsvSettingsAttrName6?.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsAttrName6?.getTitle(),
                null,
                dmsvSettingsAttrName6?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    DMSettings.Attr6 = value
                    DMSettings.saveDMSettings()
                    dmsvSettingsAttrName6?.setSubtitle(value)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // Attribute row 7 follows the same path, bound to DMSettings.Attr7.
        dmsvSettingsAttrName7?.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsAttrName7?.getTitle(),
                null,
                dmsvSettingsAttrName7?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    DMSettings.Attr7 = value
                    DMSettings.saveDMSettings()
                    dmsvSettingsAttrName7?.setSubtitle(value)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // Attribute row 8 follows the same path, bound to DMSettings.Attr8.
        dmsvSettingsAttrName8?.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsAttrName8?.getTitle(),
                null,
                dmsvSettingsAttrName8?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    DMSettings.Attr8 = value
                    DMSettings.saveDMSettings()
                    dmsvSettingsAttrName8?.setSubtitle(value)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // Attribute row 9 follows the same path, bound to DMSettings.Attr9.
        dmsvSettingsAttrName9?.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsAttrName9?.getTitle(),
                null,
                dmsvSettingsAttrName9?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    DMSettings.Attr9 = value
                    DMSettings.saveDMSettings()
                    dmsvSettingsAttrName9?.setSubtitle(value)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // Attribute row 10 follows the same path, bound to DMSettings.Attr10.
        dmsvSettingsAttrName10?.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsAttrName10?.getTitle(),
                null,
                dmsvSettingsAttrName10?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    // When completion is reported, the value is stored and saved before the
                    // subtitle line runs.
                    DMSettings.Attr10 = value
                    DMSettings.saveDMSettings()
                    // Here the row reference is asserted non-null with !!. If the field were null
                    // when the dialog completes, this would throw after the value was already
                    // saved, instead of skipping the refresh as the ?. rows do.
                    dmsvSettingsAttrName10!!.setSubtitle(value)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // The first generate row reuses the attribute-row dialog flow, including the shared dialog
        // tag, but targets GenerateParam1.
        dmsvSettingsGenerate1?.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsGenerate1?.getTitle(),
                null,
                dmsvSettingsGenerate1?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    // GenerateParam1 is assigned before saveDMSettings so the saved settings carry
                    // the new value.
                    DMSettings.GenerateParam1 = value
                    DMSettings.saveDMSettings()
                    dmsvSettingsGenerate1?.setSubtitle(value)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // The second generate row works the same way and targets GenerateParam2.
        dmsvSettingsGenerate2?.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                dmsvSettingsGenerate2?.getTitle(),
                null,
                dmsvSettingsGenerate2?.getSubtitle(),
                UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
                null,
                1
            )
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(value: String?, extra: String?) {
                    // GenerateParam2 is written, then persisted, then reflected in the row's
                    // subtitle, the same order as every other row.
                    DMSettings.GenerateParam2 = value
                    DMSettings.saveDMSettings()
                    dmsvSettingsGenerate2?.setSubtitle(value)
                }
            })
            // This dialog uses the same DIALOG_EDIT_ATTR tag, so the fragment manager sees no
            // difference between the twelve editors except through their listeners.
            dialog.show(fragmentManager!!, "DIALOG_EDIT_ATTR")
        }

        // The returned view already has every subtitle and click listener in place, so no later
        // lifecycle step is needed before rows become editable.
        return view
    }

}
