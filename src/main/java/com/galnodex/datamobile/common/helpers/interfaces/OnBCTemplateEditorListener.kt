package com.galnodex.datamobile.common.helpers.interfaces

import com.galnodex.datamobile.common.obj.BCTemplate

/** Шаблон штрихкода сохранён в редакторе */
interface OnBCTemplateEditorListener {

    fun onSaved(template: BCTemplate?)
}
