/*
 * Describes a SOAP call by its function name and the request body text.
 */
package com.galnodex.datamobile.data.soap.spec

interface ISoapSpecification {
    fun getRequestFun(): String
    fun getRequestData(): String
}
