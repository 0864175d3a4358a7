package com.galnodex.datamobile.common.saas.response

import android.content.SharedPreferences

/** A SaaS check's answer with the stored token it was made with (written to the log by ExceptionModel). */
class CheckerResponse(
    val message: String?,
    val spKeyIsInitState: Boolean,
    val tokenSPKey: String,
    val token: String?,
    val saasPreference: SharedPreferences
)
