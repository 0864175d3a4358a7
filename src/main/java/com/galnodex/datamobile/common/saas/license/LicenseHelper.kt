/*
 * Builds license text for display. It shows the current license state text when DMLicType reports
 * OK and a demo label from resources otherwise, and it also gives a device-ID label. It can also
 * trigger a license-info lookup through Licensing using the app context.
 */
package com.galnodex.datamobile.common.saas.license

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.Licensing
import com.galnodex.datamobile.common.obj.DMLicType
import com.galnodex.datamobile.common.utils.UtilsNew

object LicenseHelper {


    @JvmStatic
    fun getTypeLicense(): String{
        return if(DMLicType.DM_LICENSE_STATE === DMLicType.LicenseState.OK){
            "${DMLicType.DM_LICENSE_STATE_TEXT}"
        }else{
            UtilsNew.getInstance().getResourcesString(R.string.res_demo)
        }
    }

    fun checkLicenseOfflineLicense() {
        Licensing.GetLicenseInfo(Core.getContext())
    }

    @JvmStatic
    fun getIdForLicense(): String {
        // Example: a DeviceID of abc gives "ID : abc".
        return "ID : ${DMSettings.DeviceID}"
    }

}
