package com.galnodex.datamobile.common.obj

/** Шаг ввода строки документа: состояние ожидания и, для шагов справочника, код шага */
class DocStep(var state: Enums.DMDocState, var stepId: String = "", var name: String = "")
