package com.galnodex.datamobile.common.obj

/** Признаки новых данных на сервере и результат загрузки заголовков документов */
class IsNewData {
    @JvmField var needClearArts = false
    @JvmField var needClearEgaisArts = false
    @JvmField var needClearCells = false
    @JvmField var needClearTemplates = false
    @JvmField var needClearTemplatesEgaisOpt = false
    @JvmField var needClearUsers = false
    @JvmField var needClearDocs = false
    @JvmField var needClearClients = false
    @JvmField var needClearUnits = false
    @JvmField var needClearWarehouses = false
    @JvmField var needClearEgaisMarks = false
    @JvmField var needClearDocSteps = false
    @JvmField var hasNewArts = false
    @JvmField var hasNewEgaisArts = false
    @JvmField var hasNewCells = false
    @JvmField var hasNewTemplates = false
    @JvmField var hasNewTemplatesEgaisOpt = false
    @JvmField var hasNewUsers = false
    @JvmField var hasNewDocs = false
    @JvmField var hasNewClients = false
    @JvmField var hasNewUnits = false
    @JvmField var hasNewWarehouses = false
    @JvmField var hasNewEgaisMarks = false
    @JvmField var hasNewDocSteps = false
    @JvmField var needCheckFTP = false
    /** Результат загрузки заголовков документов */
    @JvmField var wasAddedDocs = false
    @JvmField var wasUpdatedDocs = false
    @JvmField var wasDeletedDocs = false
    @JvmField var hasImportant = false
}
