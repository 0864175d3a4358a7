package com.galnodex.datamobile.common.extensions

// SQL literals for values spliced into query text: text quoted with quotes doubled, numbers as they
// are, booleans as 1/0, null as NULL. Kotlin calls both x.toSql() and toSql(x).

fun String?.toSql(): String = if (this == null) "NULL" else "'" + replace("'", "''") + "'"

fun Number?.toSql(): String = this?.toString() ?: "NULL"

fun Boolean?.toSql(): String = if (this == null) "NULL" else if (this) "1" else "0"

@JvmName("toSqlValue")
fun toSql(value: String?): String = value.toSql()

@JvmName("toSqlValue")
fun toSql(value: Number?): String = value.toSql()

@JvmName("toSqlValue")
fun toSql(value: Boolean?): String = value.toSql()

/** Like toSql, but null gives the empty literal ''. */
fun String?.toSqlNotNull(): String = (this ?: "").toSql()

@JvmName("toSqlNotNullValue")
fun toSqlNotNull(value: String?): String = value.toSqlNotNull()

/** LIKE pattern literal that matches the text anywhere: "ab" → '%ab%'. */
fun String.toSqlLike(): String = "%$this%".toSql()
