package com.galnodex.datamobile.data.db.dto

/**
 * Задание на выбор кол-ва артикулов из строки документа в ячейке
 */
class DocSelectTaskDto {
  /** Идентификатор задания*/
  var id: Int? = null
  /** Идентификатор документа */
  var docId: String? = null
  /** Идентификатор строки документа */
  var artId: String? = null
  /** Штрихкод артикула */
  var barcode: String? = null
  /** Номер ячейки в которой было выбрано кол-во артикулов */
  var cell: String? = null
  /** Серийный номер 1 */
  var sn: String? = null
  /** Серийный номер 2 */
  var sn2: String? = null
  /** Пак */
  var pack: String? = null
  /** Кол-во единиц товара */
  var qty: Float? = null
  /** Лимит кол-ва выбраных единиц товара */
  var limit: Float? = null
  /** Признак: напечатано ли задание? */
  var isPrinted: Boolean? = null
  /** Признак: выбрана ли полная ячейка артикула? */
  var isFinishedCell: Boolean? = null
  /** Примечание */
  var comment: String? = null
  /** PDF Информация */
  var pdf: String? = null
  /** Цена */
  var price: Float? = null
  /** Коробка */
  var box: String? = null
  /** Допустимая погрешность при завершении задания */
  var tolerance: Float? = null
}
