/*
 * Keeps local tables of steps, step-to-document and step-to-template links, user book elements and
 * per-row step values in line with data that arrives as semicolon-separated text, as JSON, or as
 * SOAP/XML read by the API classes. Every save path is an upsert. It looks up an existing row by
 * its natural keys and inserts when none is found, otherwise it updates, first copying the stored
 * id onto the new object where rows are keyed by id. For server loads, the repository hands a
 * callback to the API, which calls it once per parsed item; each callback stores the item and
 * bumps a shared counter that is posted to a single-shot event. Reads map DAO rows to domain
 * entities, and row values can be exported as JSON or as a SOAP string.
 */
package com.galnodex.datamobile.repositories

import com.google.gson.GsonBuilder
import com.galnodex.datamobile.common.extensions.toSOAP
import com.galnodex.dmelements.obj.SOAPData
import com.galnodex.datamobile.data.db.IDao
import com.galnodex.datamobile.data.db.consts.StepsConst
import com.galnodex.datamobile.data.db.dto.DocStepsDto
import com.galnodex.datamobile.data.db.dto.DocStepsValueDto
import com.galnodex.datamobile.data.db.dto.StepsDto
import com.galnodex.datamobile.data.db.dto.UserBooksDto
import com.galnodex.datamobile.data.db.spec.DeleteSingleUserBookByStepIdSqlSpec
import com.galnodex.datamobile.data.db.spec.DeleteTemplatesDocStepsSqlSpec
import com.galnodex.datamobile.data.db.spec.SelectDocRowStepsValuesByIdsSqlSpec
import com.galnodex.datamobile.data.db.spec.SelectDocStepsByIdsSqlSpec
import com.galnodex.datamobile.data.db.spec.SelectDocStepsValueByIdsSqlSpec
import com.galnodex.datamobile.data.db.spec.SelectStepByIdSqlSpec
import com.galnodex.datamobile.data.db.spec.SelectStepsByDocIdSqlSpec
import com.galnodex.datamobile.data.db.spec.SelectStepsByTemplateIdSqlSpec
import com.galnodex.datamobile.data.db.spec.SelectUserBookByStepIdSqlSpec
import com.galnodex.datamobile.data.db.spec.SelectUserBookElementByIdSqlSpec
import com.galnodex.datamobile.data.soap.IDocStepsApi
import com.galnodex.datamobile.data.soap.IStepsApi
import com.galnodex.datamobile.data.soap.IUserBooksApi
import com.galnodex.datamobile.data.soap.consts.DmStepConst
import com.galnodex.datamobile.data.soap.dto.DmDocStepsDto
import com.galnodex.datamobile.data.soap.dto.DmStepDto
import com.galnodex.datamobile.data.soap.dto.DmUserBookDto
import com.galnodex.datamobile.domain.entities.DocStepsValueEntity
import com.galnodex.datamobile.domain.entities.StepsEntity
import com.galnodex.datamobile.domain.entities.UserBookElementEntity
import com.galnodex.datamobile.domain.repositories.IStepsRepository
import com.galnodex.datamobile.mvvm.SingleLiveEvent
import com.galnodex.datamobile.repositories.mappers.DocStepsValueEntityToDocStepValueDtoMapper
import com.galnodex.datamobile.repositories.mappers.SoapToDbDocStepsDtoMapper
import com.galnodex.datamobile.repositories.mappers.SoapToDbStepDtoMapper
import com.galnodex.datamobile.repositories.mappers.SoapToDbUserBookDtoMapper
import com.galnodex.datamobile.repositories.mappers.StepsDtoToStepsEntityMapper
import com.galnodex.datamobile.repositories.mappers.UserBooksDtoToUserBooksEntityMapper
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class StepsRepository(
    private val stepsDao: IDao<StepsDto>,
    private val docStepsDao: IDao<DocStepsDto>,
    private val userBooksDao: IDao<UserBooksDto>,
    private val docStepsValueDao: IDao<DocStepsValueDto>,
    private val stepsApi: IStepsApi,
    private val docStepsApi: IDocStepsApi,
    private val userBooksApi: IUserBooksApi
) : IStepsRepository {

    /**
     * Receives the running item count after each stored item, and the total once more when a
     * server load ends normally.
     */
    private val liveEvent = SingleLiveEvent<Int>()

    /**
     * Set for the duration of a server load and reset to false only when the load finishes without
     * an exception.
     */
    private var needClear: Boolean = false // Нужно ли выполнить перед импортом
    /**
     * Shared by all three server loads and reset to zero at the start of each one, so overlapping
     * loads would share one tally.
     */
    private var count = 0

    /**
     * Expects at least five semicolon-separated fields: the step id is field 2, the element id is
     * field 3 and the name is field 4. A shorter line throws IndexOutOfBoundsException. Single
     * quotes in the name become double quotes, so "a;b;S1;E7;It's" stores id E7, stepId S1 and
     * name It"s.
     */
    override fun saveUserBookElement(text: String) {
        val splitResult = text.split(";")
        val element = UserBooksDto().apply {
            id = splitResult[3]
            name = splitResult[4].replace("'", "\"")
            stepId = splitResult[2]
        }

        if (getUserBookById(element.id ?: "") == null) {
            userBooksDao.insert(element)
        } else {
            userBooksDao.update(element)
        }

    }

    /**
     * The field order differs from the user book line. The name is field 2, the raw data type is
     * field 3 and the id is field 4. The type passes through StepsConst twice to reach its stored
     * form.
     */
    override fun saveStep(text: String) {
        val splitResult = text.split(";")
        val steps = StepsDto().apply {
            id = splitResult[4]
            name = splitResult[2].replace("'", "\"")
            dataType = StepsConst.setDataTypeDB(StepsConst.getDataType(splitResult[3]))
        }

        if (getStepById(steps.id ?: "") == null) {
            stepsDao.insert(steps)
        } else {
            stepsDao.update(steps)
        }
    }

    /**
     * Field 3 is read as the document id here, while saveTemplateSteps reads the same position as
     * a template id. The step id is field 2 and the sort number is field 4.
     */
    override fun saveDocSteps(text: String) {
        val splitResult = text.split(";")
        val docSteps = DocStepsDto().apply {
            docId = splitResult[3]
            stepId = splitResult[2]
            sortNumber = splitResult[4]
        }
        saveDocSteps(docSteps)
    }

    override fun saveTemplateSteps(text: String) {
        val splitResult = text.split(";")
        val docSteps = DocStepsDto().apply {
            templateId = splitResult[3]
            stepId = splitResult[2]
            sortNumber = splitResult[4]
        }
        saveTemplateSteps(docSteps)
    }

    /**
     * Looks the link up by document and step, passing an empty template id. When a link is found,
     * its id is copied over so the update hits that row instead of adding a duplicate. A null
     * docId or stepId becomes "", which makes getDocStepsById return null, so such a link is
     * always inserted.
     */
    private fun saveDocSteps(docSteps: DocStepsDto) {
        val oldItem = getDocStepsById(docSteps.docId ?: "", "", docSteps.stepId ?: "")
        if (oldItem == null) {
            docStepsDao.insert(docSteps)
        } else {
            docSteps.id = oldItem.id
            docStepsDao.update(docSteps)
        }
    }

    /**
     * Uses the same upsert as saveDocSteps, but keyed by template and step with an empty document
     * id.
     */
    private fun saveTemplateSteps(docSteps: DocStepsDto) {
        val oldItem = getDocStepsById("", docSteps.templateId ?: "", docSteps.stepId ?: "")
        if (oldItem == null) {
            docStepsDao.insert(docSteps)
        } else {
            docSteps.id = oldItem.id
            docStepsDao.update(docSteps)
        }
    }

    /**
     * Returns null without querying when stepId is empty or when both docId and templateId are empty.
     */
    fun getDocStepsById(docId: String, templateId: String, stepId: String): DocStepsDto? {
        return if ((docId.isNotEmpty() || templateId.isNotEmpty()) && stepId.isNotEmpty()) docStepsDao.getItem(
            SelectDocStepsByIdsSqlSpec(docId, templateId, stepId)
        )
        else null
    }

    override fun getUserBookById(id: String): UserBookElementEntity? {
        return userBooksDao.getItem(SelectUserBookElementByIdSqlSpec(id))?.let {
            UserBooksDtoToUserBooksEntityMapper().map(it)
        }
    }

    override fun getStepById(id: String): StepsEntity? {
        return stepsDao.getItem(SelectStepByIdSqlSpec(id))?.let {
            StepsDtoToStepsEntityMapper().map(it)
        }
    }

    /**
     * Resolves each template link to its step row with one query per link. Links whose step is not
     * in the steps table are skipped, so the result can be shorter than the link list. The order
     * follows the link query.
     */
    override fun getStepsByTemplate(id: String): List<StepsEntity> {
        val docSteps = docStepsDao.getList(SelectStepsByTemplateIdSqlSpec(id))
        val steps = arrayListOf<StepsEntity>()
        docSteps.forEach { docStep ->
            stepsDao.getItem(SelectStepByIdSqlSpec(docStep.stepId ?: ""))?.let {
                steps.add(StepsDtoToStepsEntityMapper().map(it))
            }
        }
        return steps
    }

    /**
     * Uses the same resolution as getStepsByTemplate, starting from the links of a document.
     */
    override fun getStepsByDoc(id: String): List<StepsEntity> {
        val docSteps = docStepsDao.getList(SelectStepsByDocIdSqlSpec(id))
        val steps = arrayListOf<StepsEntity>()
        docSteps.forEach { docStep ->
            stepsDao.getItem(SelectStepByIdSqlSpec(docStep.stepId ?: ""))?.let {
                steps.add(StepsDtoToStepsEntityMapper().map(it))
            }
        }
        return steps
    }

    /**
     * Rows without an id are left out of the result.
     */
    override fun getUserBookElementsByStepId(id: String): ArrayList<UserBookElementEntity> {
        return ArrayList<UserBookElementEntity>().apply {
            userBooksDao.getList(SelectUserBookByStepIdSqlSpec(id)).forEach { dto ->
                dto.id?.let { this.add(UserBooksDtoToUserBooksEntityMapper().map(dto)) }
            }
        }
    }

    override fun clearSteps() {
        // Wipes the whole steps table by name; links and user book elements stay in place.
        stepsDao.deleteAll("steps")
    }

    override fun clearStepsInDoc() {
        docStepsDao.exec(DeleteTemplatesDocStepsSqlSpec())
    }

    override fun clearSingleUserbook(id: String) {
        userBooksDao.exec(DeleteSingleUserBookByStepIdSqlSpec(id))
    }

    /**
     * Parses a JSON array of links and overwrites each docId with docOutId, whatever the JSON
     * held. Each link is then upserted by document and step.
     */
    override fun addStepsOfDoc(jsonLine: String, docOutId: String) {
        val docSteps =
            GsonBuilder().create().fromJson(jsonLine, Array<DocStepsDto>::class.java).toList()
        docSteps.forEach { docSteps ->
            docSteps.docId = docOutId
            saveDocSteps(docSteps)
        }
    }

    /**
     * Serializes only the fields marked with Gson's Expose annotation. An empty docId makes the
     * lookup return null, which Gson writes as "null".
     */
    override fun addStepsValuesInDoc(docId: String, rowId: Int): String {
        return GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            .toJson(getDocRowStepValuesById(docId, rowId)).toString()
    }

    override fun addDocStepValueToDb(docStepsValueEntity: DocStepsValueEntity) {
        saveDocStepValue(docStepsValueEntity)
    }

    /**
     * A missing docId or stepId becomes "" and a missing rowId becomes 0. With an empty key the
     * lookup returns null, so the value is inserted as a new row. On a match, the stored id is
     * written into the caller's entity before mapping, so the update targets that row and the
     * caller sees the id.
     */
    private fun saveDocStepValue(docStepValue: DocStepsValueEntity) {
        val oldItem =
            getDocStepValueById(
                docStepValue.docId ?: "",
                docStepValue.rowId ?: 0,
                docStepValue.stepId ?: ""
            )
        if (oldItem == null) {
            docStepsValueDao.insert(DocStepsValueEntityToDocStepValueDtoMapper().map(docStepValue))
        } else {
            docStepValue.id = oldItem.id
            docStepsValueDao.update(DocStepsValueEntityToDocStepValueDtoMapper().map(docStepValue))
        }
    }

    /**
     * Returns null without querying when docId or stepId is empty. rowId is passed through
     * unchecked, including 0.
     */
    fun getDocStepValueById(docId: String, rowId: Int, stepId: String): DocStepsValueDto? {
        return if (docId.isNotEmpty() && stepId.isNotEmpty()) docStepsValueDao.getItem(
            SelectDocStepsValueByIdsSqlSpec(docId, rowId, stepId)
        )
        else null
    }

    /**
     * allStepsByDoc goes to the query spec unchanged. An empty docId gives null rather than an
     * empty list.
     */
    fun getDocRowStepValuesById(
        docId: String,
        rowId: Int,
        allStepsByDoc: Boolean = false
    ): List<DocStepsValueDto>? {
        return if (docId.isNotEmpty()) docStepsValueDao.getList(
            SelectDocRowStepsValuesByIdsSqlSpec(docId, rowId, allStepsByDoc)
        )
        else null
    }

    /**
     * Загрузить с сервера шаги и обновить таблицу в БД.
     * @param needClear - определяет нужно ли стереть данные в БД.
     * @exception Exception В случае ошибок Exception.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    override fun loadStepsFromServer(needClear: Boolean) {
        // The counter restarts before the optional clear, so the posted values count only the
        // items stored in this load.
        count = 0
        this.needClear = needClear
        if (needClear) {
            clearSteps()
        }
        // The API calls addStepsToDb once per parsed step. If the call throws, the exception
        // leaves this method before the final post, and needClear stays set.
        stepsApi.getStepsFromApi(::addStepsToDb)
        liveEvent.postValue(count)
        this.needClear = false
    }

    /**
     * Загрузить с сервера шаги связанные с документами и обновить таблицу в БД.
     * @param needClear - очищать ли БД перед загрузкой в бд.
     * @exception Exception В случае ошибок Exception.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    override fun loadDocStepsFromServer(needClear: Boolean) {
        count = 0
        this.needClear = needClear
        if (needClear) {
            clearStepsInDoc()
        }
        docStepsApi.getDocStepsFromApi(::addDocStepToDb)
        liveEvent.postValue(count)
        this.needClear = false
    }

    /**
     * Загрузить шаги связанные с конкретным документом и обновить таблицу в БД.
     * @param parser - парсер.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    override fun loadDocStepsFromDoc(parser: XmlPullParser) {
        // Uses the caller's parser. It neither resets the counter nor posts a final total,
        // although each stored link still increments count and posts it.
        docStepsApi.getStepsFromDoc(::addDocStepToDb, parser)
    }

    /**
     * Загрузить с сервера список пользовательских справочников.
     * @param needClear - определяет нужно ли стереть данные в БД.
     * @exception Exception В случае ошибок Exception.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    override fun loadUserBooksFromServer(needClear: Boolean) {
        count = 0
        this.needClear = needClear
        if (needClear) {
            // The user_books table is cleared through stepsDao, which takes the table name as an
            // argument.
            stepsDao.deleteAll("user_books")
        }
        userBooksApi.getUserBooksFromApi(::addUserBookElementToDb)
        liveEvent.postValue(count)

        this.needClear = false
    }

    /**
     * Функция добавления в бд шаг связанного с документом с сервера для парсера
     */
    fun addDocStepToDb(dmDocStepsDto: DmDocStepsDto) {
        val docSteps = SoapToDbDocStepsDtoMapper.map(dmDocStepsDto)

        // A link with no document id is stored as a template link, keyed by template and step.
        // Otherwise it is keyed by document and step.
        if (docSteps.docId == null) saveTemplateSteps(docSteps)
        else saveDocSteps(docSteps)
        count++
        liveEvent.postValue(count)
    }

    /**
     * Функция добавления в бд шаг с сервера для парсера
     */
    fun addStepsToDb(dmStepDto: DmStepDto) {
        // Upserts by step id in the same way as saveStep, then counts the item.
        val step = SoapToDbStepDtoMapper.map(dmStepDto)
        if (getStepById(step.id ?: "") == null) {
            stepsDao.insert(step)
        } else {
            stepsDao.update(step)
        }
        count++
        liveEvent.postValue(count)
    }


    /**
     * Функция добавления в бд пользовательский справочник с сервера для парсера
     */
    fun addUserBookElementToDb(dmUserBookDto: DmUserBookDto) {
        // Upserts by element id in the same way as saveUserBookElement, then counts the item.
        val userBook = SoapToDbUserBookDtoMapper.map(dmUserBookDto)
        if (getUserBookById(userBook.id ?: "") == null) {
            userBooksDao.insert(userBook)
        } else {
            userBooksDao.update(userBook)
        }
        count++
        liveEvent.postValue(count)
    }

    /**
     * Returns null for an empty docOutId, for a null lookup and for a row with no values.
     * Otherwise each value becomes a SOAPData record of step id, value, document id, row id and
     * artId. Each record is added to the outer SOAPData under DmStepConst.DOC_ROW_STEP in its
     * string form, and the outer SOAPData's string is returned.
     */
    override fun getSOAPStepsByDocRow(
        docOutId: String,
        rowId: Int,
        allStepsByDoc: Boolean
    ): String? {
        if (docOutId.isEmpty()) return null
        getDocRowStepValuesById(docOutId, rowId, allStepsByDoc)?.let { values ->
            if (values.isNotEmpty()) {
                val dom = SOAPData()
                values.forEach {
                    val row = SOAPData()
                        .add("DMStepId", it.stepId.toSOAP())
                        .add("DMValue", it.stepValue.toSOAP())
                        .add("DMDocId", it.docId.toSOAP())
                        .add("DMRowId", it.rowId.toSOAP())
                        .add("DMArtId", it.artId.toSOAP())
                    dom.add(DmStepConst.DOC_ROW_STEP, row.toString(), false)
                }
                return dom.toString()
            }
        }
        return null
    }

}
