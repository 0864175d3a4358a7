/*
 * Declares an empty class with no members or behavior.
 */
package com.galnodex.datamobile.common.helpers

class BTPrinterManager
