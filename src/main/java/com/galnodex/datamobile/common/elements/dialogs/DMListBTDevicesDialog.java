/*
 * Turns Bluetooth devices into two-line rows of name and MAC. It then opens the shared
 * checked-list dialog with the row whose MAC equals selectedMac marked.
 */
package com.galnodex.datamobile.common.elements.dialogs;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.obj.BluetoothDevice;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.dialogs.DMListDialog;

import java.util.ArrayList;

/**
 * Список Bluetooth-устройств (имя и MAC); отмечено устройство с выбранным MAC
 */
public class DMListBTDevicesDialog extends DMListDialog {

    public static DMListBTDevicesDialog newInstance(String title, ArrayList<BluetoothDevice> devices, String selectedMac) {
        String[] items = new String[devices.size()];
        // Stays -1 when no MAC matches. Devices with a null MAC are never matched, and if several
        // devices match, the last one is used.
        int checked = -1;
        for (int i = 0; i < devices.size(); i++) {
            items[i] = devices.get(i).getName() + "\n" + devices.get(i).getMAC();
            if (devices.get(i).getMAC() != null && devices.get(i).getMAC().equals(selectedMac))
                checked = i;
        }
        DMListBTDevicesDialog dialog = new DMListBTDevicesDialog();
        // Rows keep the order of devices, so the checked index and any chosen row index point into
        // the caller's list.
        dialog.setArguments(DMListDialog.newInstanceChecked(title, items,
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), checked).getArguments());
        return dialog;
    }
}
