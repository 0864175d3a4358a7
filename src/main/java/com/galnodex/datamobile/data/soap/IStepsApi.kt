/*
 * Declares loading of steps from the service, handing each parsed step to the supplied callback
 * one by one.
 */
package com.galnodex.datamobile.data.soap

import com.galnodex.datamobile.data.soap.dto.DmStepDto
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

interface IStepsApi {

	@Throws(IOException::class, XmlPullParserException::class)
	fun getStepsFromApi(addStepToDb: (step: DmStepDto) -> Unit)
}
