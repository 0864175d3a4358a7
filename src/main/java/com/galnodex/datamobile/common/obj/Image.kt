package com.galnodex.datamobile.common.obj

/**
 * Фото товара с сервера: товар, код картинки и данные в Base64 (файл imagesPath/<artID>/<id>.png).
 */
class Image {
    var artID: String = ""
    var id: String = ""
    var data: String = ""
}
