package com.galnodex.datamobile.common.instruments

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.galnodex.datamobile.common.Core

/** Whether the phone state permission (needed for the device id) is granted. */
class PhoneInstruments private constructor() {
    fun checkPermissions(): Boolean =
            ContextCompat.checkSelfPermission(Core.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED

    companion object {
        val instance = PhoneInstruments()
    }
}
