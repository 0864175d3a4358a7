/*
 * Reports whether the app context holds the camera permission; the private constructor leaves the
 * companion's single instance as the only way to reach it.
 */
package com.galnodex.datamobile.common.instruments

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.galnodex.datamobile.common.Core

/** Whether the camera permission is granted. */
class CameraInstruments private constructor() {
    fun checkPermissions(): Boolean =
            ContextCompat.checkSelfPermission(Core.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    companion object {
        val instance = CameraInstruments()
    }
}
