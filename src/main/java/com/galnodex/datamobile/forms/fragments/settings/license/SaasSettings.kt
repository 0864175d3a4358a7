/*
 * Keeps four SaaS settings in a private SharedPreferences file. The Context constructor loads them
 * into the public properties, and saveSettings writes those properties back. setSaasSettings
 * assigns all four values and then saves them. An instance made with the no-argument constructor
 * has no preferences, so saveSettings on it throws until preferences is assigned.
 */
package com.galnodex.datamobile.forms.fragments.settings.license

import android.content.Context
import android.content.SharedPreferences

class SaasSettings() {

    private val prefName = "Saas_Prefference"

    private val spKeyUseSaas = "SP_KEY_USE_SAAS"
    private val spKeyMerchantId = "SP_MERCHANT_ID"
    /**
     * The description property is stored under this key.
     */
    private val spKeyDescription = "SP_TERMINAL_NAME"
    private val spKeyDeviceId = "SP_DEVICE_ID"

    var useSaas: Boolean = false
    var merchantId: String = ""
    var deviceId: String = ""
    var decsription: String = ""

    lateinit var preferences: SharedPreferences

    constructor(context: Context) : this() {
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

        useSaas = preferences.getBoolean(spKeyUseSaas, false)
        // A missing key returns the empty default, so the non-null assertion holds on a first run.
        merchantId = preferences.getString(spKeyMerchantId, "")!!
        deviceId = preferences.getString(spKeyDeviceId, "")!!
        decsription = preferences.getString(spKeyDescription, "")!!
    }

    fun saveSettings() {
        // All four values go through one editor, so they are written together.
        val editor = preferences.edit()
        editor.putBoolean(spKeyUseSaas, useSaas)
        editor.putString(spKeyMerchantId, merchantId)
        editor.putString(spKeyDeviceId, deviceId)
        editor.putString(spKeyDescription, decsription)

        editor.apply()
        editor.commit()
    }

    fun setSaasSettings(
        deviceId: String
        ,useSaas: Boolean
        ,merchantId: String
        ,description: String){

        this.deviceId = deviceId
        this.useSaas = useSaas
        this.merchantId = merchantId
        this.decsription = description
        saveSettings()
    }
}
