/*
 * Looks up a barcode on the Rate&Goods product API and turns each returned product into a
 * SelectedArt. getArtsOnBarcode builds the query URL from the configured application id and a
 * pre-encoded filter whose gtin value is the URL-encoded barcode. It then reads the whole response
 * as text, parses it with Gson into RateAndGoodsObj and maps the results. A failure while reading
 * becomes a DMException carrying a user-facing message.
 */
package com.galnodex.datamobile.common.helpers

import com.google.gson.Gson
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.obj.Art
import com.galnodex.datamobile.common.obj.DMException
import com.galnodex.datamobile.common.obj.RateAndGoodsObj
import com.galnodex.datamobile.common.obj.SelectedArt
import java.net.URL
import java.net.URLEncoder

class RateAndGoodsHelper {
    companion object {
        @Throws(Exception::class)
        fun getArtsOnBarcode(barcode: String): List<SelectedArt>? {

            var json = ""
            try {
                json = URL(
                    "https://api.ratengoods.com/data-api/" +
                        "scanport/v0.10/product/?" +
                        "application_id=" +
                            DMSettings.RateGoodsID +
                        "&filter=%7B%22gtin%22%3A+%22" + URLEncoder.encode(barcode, "UTF-8") + "%22%7D"
                ).readText()
            } catch (ex: Exception) {
                // Every exception from building or reading the URL is replaced by this
                // DMException, so the caller sees only the service message and not the cause.
                throw DMException("Сервис Rate&Goods не отвечает. " +
                        "Проверьте идентификатор сервиса в настройках DataMobile"
                )
            }
            val arts: MutableList<SelectedArt> = mutableListOf()
            // Gson returns null for an empty body, which is why the check below uses a safe call.
            val info = Gson().fromJson(json, RateAndGoodsObj::class.java)
            //Получаем массив номенклатуры
            if (info?.results == null) {
                // No results gives an empty list, not null, even though the return type allows
                // null.
                return arts
            }
            //Теперь преобразуем их к нашему типу
            for (r in info.results!!) {
                // Each result yields one SelectedArt carrying the scanned barcode, the measure
                // units as the barcode name and the title as the art name, with missing values set
                // to empty strings.
                val art = SelectedArt()
                art.barcode.Barcode = barcode
                art.barcode.Name = r.measure?.units?: ""
                val artEntity = Art()
                artEntity.name = r.title?: ""
                art.art = artEntity
                arts.add(art)
            }
            return arts
        }
    }
}
