package com.galnodex.datamobile.common.obj

/**
 * Поле списка, по которому можно фильтровать или сортировать: имя поля и его заголовок.
 */
class Filter(var name: String = "", var title: String = "") {
    override fun toString(): String = title
}
