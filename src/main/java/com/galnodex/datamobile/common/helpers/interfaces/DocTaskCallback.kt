/*
 * Lets a caller be notified once a document has unloaded successfully.
 */
package com.galnodex.datamobile.common.helpers.interfaces

interface DocTaskCallback {
    /**
     * Документ успешно выгружен
     */
    fun onDocUnloadedSuccess()
}
