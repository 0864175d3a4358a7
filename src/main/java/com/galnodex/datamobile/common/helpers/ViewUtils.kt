package com.galnodex.datamobile.common.helpers

import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.forms.activities.SettingsActivityNew
import com.galnodex.dmelements.dialogs.DMInputTextDialog

object ViewUtils {
    fun setOpenedSettingsDialog(
        activity: DMBaseFragmentActivity,
        dialog: DMInputTextDialog
    ) {
        // Only SettingsActivityNew keeps track of the open dialog; for any other activity the call
        // does nothing.
        if (activity is SettingsActivityNew) activity.openedDialog = dialog
    }
}
