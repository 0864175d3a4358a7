package com.galnodex.datamobile.common.obj

import android.content.ContentValues
import com.galnodex.datamobile.common.helpers.SQLiteDB

/**
 * Шаблон заголовка (этикетки) документа, пришедший с шаблоном; привязывается к документу.
 */
class DocLabel {
    var docId: String = ""
    var templateId: String = ""

    fun add() {
        val cv = ContentValues()
        cv.put("docId", docId)
        cv.put("templateId", templateId)
        SQLiteDB.getInstance().insert("doc_label", null, cv)
    }
}
