package com.galnodex.datamobile.common.obj

import java.util.Date

/**
 * Общие константы объектов.
 */
object Const {
    /** Начальная (пустая) дата */
    @JvmField
    val dateInitial: Date = Date(0)
}
