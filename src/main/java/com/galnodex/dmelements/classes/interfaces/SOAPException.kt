/*
 * Exception whose message is a settable property, so it can be reassigned after construction.
 */
package com.galnodex.dmelements.classes.interfaces

class SOAPException(override var message: String): Exception(message)
