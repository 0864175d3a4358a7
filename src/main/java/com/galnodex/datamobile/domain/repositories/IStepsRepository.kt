/*
 * Declares storage for steps, document step values and user book elements, written from String
 * payloads or read through an XmlPullParser. Each area has its own clear method, and the server
 * loads can throw IO or XML parsing errors.
 */
package com.galnodex.datamobile.domain.repositories

import com.galnodex.datamobile.domain.entities.DocStepsValueEntity
import com.galnodex.datamobile.domain.entities.StepsEntity
import com.galnodex.datamobile.domain.entities.UserBookElementEntity
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

interface IStepsRepository {
    fun saveStep(text: String)
    /**
     * The result is nullable, so callers must handle a missing step.
     */
    fun getStepById(id: String): StepsEntity?
    fun getStepsByTemplate(id: String): List<StepsEntity>
    fun getStepsByDoc(id: String): List<StepsEntity>
    fun clearSteps()
    fun saveTemplateSteps(text: String)

    fun saveDocSteps(text: String)
    fun addStepsOfDoc(jsonLine: String, docOutId: String)
    /**
     * The result is a nullable String, so a row may have no SOAP text.
     */
    fun getSOAPStepsByDocRow(docOutId: String, rowId: Int, allStepsByDoc: Boolean): String?
    fun addDocStepValueToDb(docStepsValueEntity: DocStepsValueEntity)
    fun clearStepsInDoc()
    fun addStepsValuesInDoc(docId: String, rowId: Int): String
    fun getUserBookById(id: String): UserBookElementEntity?
    fun clearSingleUserbook(id: String)

    /**
     * This returns a mutable ArrayList rather than the read-only List used by the other getters.
     */
    fun getUserBookElementsByStepId(id: String): ArrayList<UserBookElementEntity>
    fun saveUserBookElement(text: String)
    @Throws(IOException::class, XmlPullParserException::class)
    fun loadStepsFromServer(needclear: Boolean = false)
    @Throws(IOException::class, XmlPullParserException::class)
    fun loadDocStepsFromServer(needclear: Boolean = false)
    @Throws(IOException::class, XmlPullParserException::class)
    fun loadDocStepsFromDoc(parser: XmlPullParser)
    @Throws(IOException::class, XmlPullParserException::class)
    fun loadUserBooksFromServer(needclear: Boolean = false)
}
