/*
 * Reports the dialog's choice: one AII for quantity, with a default-logic flag, or a whole GS1Tags
 * for serial numbers.
 */
package com.galnodex.datamobile.common.helpers.interfaces

import com.galnodex.datamobile.common.helpers.GS1FullParser
import com.galnodex.datamobile.common.obj.GS1Tags

/** Выбор AI в диалоге DMSelectGSAIDialog подтверждён */
interface OnGS1DialogCommited {

    fun onQtyCommit(aii: GS1FullParser.AII, useDefaultLogic: Boolean)

    fun onSNCommit(tags: GS1Tags)
}
