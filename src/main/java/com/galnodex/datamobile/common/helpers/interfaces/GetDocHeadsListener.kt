/*
 * Callbacks for when document-head loading starts and when it is canceled, with optional new-data
 * info.
 */
package com.galnodex.datamobile.common.helpers.interfaces

import com.galnodex.datamobile.common.obj.IsNewData

interface GetDocHeadsListener {

    fun onGetDocHeadsStarted()

    fun onGetDocHeadsCanceled(newData: IsNewData?)

}
