/*
 * Callbacks that report whether reading the QR settings succeeded, or failed with an error text.
 */
package com.galnodex.datamobile.common.helpers.interfaces

interface OnQRSettingsListener {

    fun onReadSettingsSuccess()

    fun onReadSettingsError(mError: String)

}
