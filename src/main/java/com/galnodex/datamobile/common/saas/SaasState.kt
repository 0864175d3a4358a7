package com.galnodex.datamobile.common.saas

import com.galnodex.datamobile.common.obj.Enums

/** The outcome of a SaaS subscription check and the text shown to the user. */
data class SaasState(val saasState: Enums.SaasStates, val message: String)
