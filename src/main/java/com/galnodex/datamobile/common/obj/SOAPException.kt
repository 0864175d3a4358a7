package com.galnodex.datamobile.common.obj

// Для генерации ошибок по soap
class SOAPException(override var message: String) : Exception(message)
