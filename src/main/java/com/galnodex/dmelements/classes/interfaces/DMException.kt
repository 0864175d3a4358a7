/*
 * Exception whose message is a settable property overriding Throwable's message.
 */
package com.galnodex.dmelements.classes.interfaces

class DMException(override var message: String): Exception(message)
