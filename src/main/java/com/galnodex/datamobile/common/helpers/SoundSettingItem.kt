/*
 * Stores one sound setting per SoundType and converts them to and from a flat semicolon-separated
 * string of id;filename;flag triples. readConfig returns one item for every SoundType value,
 * taking each from the string when its id is found and from defaults otherwise. getDefaultConfig
 * and getConfig append one triple per item, each followed by a semicolon.
 */
package com.galnodex.datamobile.common.helpers

import com.galnodex.datamobile.common.extensions.toBooleanSafety
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.obj.Enums.SoundType

class SoundSettingItem(val type: SoundType,
                       var filename: String,
                       var isEnabled: Boolean) {

    override fun toString(): String {
        return String.format("%d;%s;%s", type.id, filename, isEnabled.toSql())
    }

    companion object {

        @JvmStatic
        @Throws(ArrayIndexOutOfBoundsException::class)
        fun readConfig(inputString: String): ArrayList<SoundSettingItem> {

            val res = ArrayList<SoundSettingItem>(SoundType.values().size)

            val split = inputString.split(";")

            for (soundType in SoundType.values()) {
                // Finds the first token equal to the id text. For "2;b.wav;X" the split is [2,
                // b.wav, X], so pos is 0 for id 2, and the id's two following tokens are read
                // next.
                var pos = split.indexOf("" + soundType.id)

                var item: SoundSettingItem
                if (pos != -1) {
                    // The pre-increments read the token right after the id as the filename and the
                    // one after that as the flag. An id found among the last two tokens throws an
                    // index exception.
                    var fn = split[++pos]
                    var st = split[++pos].toBooleanSafety()
                    item = SoundSettingItem(soundType, fn, st)
                } else {
                    // A type absent from the string falls back to its default file and is enabled.
                    item = SoundSettingItem(soundType, soundType.defaultFileName, true)
                }

                res.add(item)
            }
            return res
        }

        @JvmStatic
        fun getDefaultConfig(): String {
            var value = ""
            for (soundType in SoundType.values()) {
                value += SoundSettingItem(soundType, soundType.defaultFileName, true).toString() + ";"
            }
            // An empty char set trims nothing, so the result keeps its trailing semicolon, and
            // split turns that into a last empty token.
            return value.trimEnd(*charArrayOf())
        }

        @JvmStatic
        fun getConfig(list: List<SoundSettingItem>): String {
            var value = ""
            for (soundType in list) {
                value += soundType.toString() + ";"
            }
            return value.trimEnd(*charArrayOf())
        }
    }
}
