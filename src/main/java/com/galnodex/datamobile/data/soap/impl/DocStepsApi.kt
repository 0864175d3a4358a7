/*
 * Loads document steps either through a SOAP request or from a parser already inside a document
 * element, mapping each step element to a DmDocStepsDto and passing non-null results to a
 * caller-supplied callback. Both public methods store that callback in addToDb before parsing,
 * because onFoundTag reads it. getDocStepsFromApi relies on BaseApi.execRequest, which calls
 * onFoundTag for every start tag named DmDocStepConst.TAG.
 */
package com.galnodex.datamobile.data.soap.impl

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.dmelements.obj.SOAPData
import com.galnodex.datamobile.data.soap.IDocStepsApi
import com.galnodex.datamobile.data.soap.consts.DmDocStepConst
import com.galnodex.datamobile.data.soap.dto.DmDocStepsDto
import com.galnodex.datamobile.data.soap.mappers.SoapToDmDocStepsDtoMapper
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class DocStepsApi: BaseApi<String>(), IDocStepsApi {

    override fun onFoundTag(parser: XmlPullParser) {
        val dto = SoapToDmDocStepsDtoMapper().map(parser)
        dto?.let { addToDb(it) }
    }

    /**
     * Being lateinit, reading it before either public method sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var  addToDb: (DmDocStepsDto) -> Unit

    @Throws(IOException::class, XmlPullParserException::class)
    override fun getDocStepsFromApi(addDocStepToDb: (DmDocStepsDto) -> Unit) {
        this.addToDb = addDocStepToDb
        execRequest(
            requestFun = DmDocStepConst.GET_REQUEST,
            requestData = SOAPData()
                .add(DmDocStepConst.SN, DMSettings.DeviceID)
                .add(DmDocStepConst.USER_NAME, DMSettings.Username).toString(),
            requestTag = DmDocStepConst.TAG
        )
    }

    @Throws(IOException::class, XmlPullParserException::class)
    override fun getStepsFromDoc(addDocStepToDb: (DmDocStepsDto) -> Unit, parser: XmlPullParser){
        this@DocStepsApi.addToDb = addDocStepToDb
        // Depth is read from the parser's current position; for example, starting at depth 2, a
        // DOC_TAG end tag at depth 3 does not stop the loop.
        val depth = parser.depth
        // читаем до закрывающего тега документа на исходной глубине
        while (depth!=parser.depth||
            parser.eventType != XmlPullParser.END_TAG
            || DmDocStepConst.DOC_TAG != parser.name){
             if (parser.eventType == XmlPullParser.START_TAG && parser.name != null && parser.name == DmDocStepConst.TAG) {
                 onFoundTag(parser)
             }
            parser.next()
        }
    }
}
