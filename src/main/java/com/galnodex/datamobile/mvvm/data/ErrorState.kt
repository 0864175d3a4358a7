package com.galnodex.datamobile.mvvm.data

import java.io.Serializable

/** An error to show: whether there is one and its text. */
data class ErrorState(val hasError: Boolean, val errorMessage: String) : Serializable
