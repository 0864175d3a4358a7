/*
 * Declares loading of document steps from the SOAP service, handing each parsed step to a
 * caller-supplied callback instead of returning a list.
 */
package com.galnodex.datamobile.data.soap

import com.galnodex.datamobile.data.soap.dto.DmDocStepsDto
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

interface IDocStepsApi {

	@Throws(IOException::class, XmlPullParserException::class)
	fun getDocStepsFromApi(addDocStepToDb: (docStep: DmDocStepsDto) -> Unit)

	/**
	 * Same callback contract, but reads from a parser the caller supplies.
	 */
	@Throws(IOException::class, XmlPullParserException::class)
	fun getStepsFromDoc(addDocStepToDb: (docStep: DmDocStepsDto) -> Unit, parser: XmlPullParser)
}
