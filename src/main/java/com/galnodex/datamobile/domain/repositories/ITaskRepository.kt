package com.galnodex.datamobile.domain.repositories

import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.domain.entities.TaskEntity
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

interface ITaskRepository {
    fun finishCell(docTypeTask: Enums.DMDocTypeTask, docId: String, cell: String)
    /**
     * I/O and XML parse failures propagate to the caller.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun getListByCell(docTypeTask: Enums.DMDocTypeTask, docId: String, cell: String): List<TaskEntity>
    /**
     * The return type is non-null, so callers never receive null here.
     * The EGAIS-opt task of the document left after its non-deleted log rows.
     */
    fun getLostTask(docId: String): TaskEntity
}
