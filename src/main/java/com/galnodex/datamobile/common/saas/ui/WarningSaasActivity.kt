/*
 * A screen that shows the error message of the ErrorState passed in the SAAS_ERROR_STATE extra and
 * closes when its button is tapped.
 */
package com.galnodex.datamobile.common.saas.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.R
import com.galnodex.datamobile.mvvm.data.ErrorState

/** Shows why the SaaS subscription check failed (extra SAAS_ERROR_STATE). */
class WarningSaasActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warning_saas)
        // A missing extra gives null and an empty message. An extra of another type would throw on
        // the cast.
        val state = intent.getSerializableExtra("SAAS_ERROR_STATE") as ErrorState?
        findViewById<TextView>(R.id.tvWarningSaasMessage)!!.text = state?.errorMessage ?: ""
        findViewById<Button>(R.id.btnWarningSaasClose)!!.setOnClickListener { finish() }
    }
}
