package com.galnodex.datamobile.common;

import android.content.Context;
import android.provider.Settings;

import com.galnodex.datamobile.common.obj.DMLicType;

import stand_in.LicenceSource;

/**
 * The device identity and the licence state. The licence is asked from the licence source for this
 * device; without a licence the app stays in its demo state with its limits.
 */
public class Licensing {

    /** A stable id of this device: its Android id, upper case. */
    public static String GetDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty())
            id = android.os.Build.SERIAL;
        return id.toUpperCase();
    }

    public static void GetLicenseInfo(Context context) {
        DMLicType.INSTANCE.setDemo();
        String licence;
        try {
            licence = LicenceSource.getLicence(DMSettings.DeviceID);
        } catch (Exception e) {
            DMLicType.INSTANCE.setDM_LICENSE_STATE(DMLicType.LicenseState.ERROR);
            return;
        }
        // No licence can be checked on this device: a missing one leaves the demo, anything else is incorrect.
        DMLicType.INSTANCE.setDM_LICENSE_STATE(licence == null ? DMLicType.LicenseState.NOT_FOUND : DMLicType.LicenseState.ERROR);
    }
}
