/*
 * Splits a cigarette marking code into EAN, SN, MRC, CRYPTO and FULL entries, picking a
 * fixed-offset layout from the code's length. Length 29 is read as a pack and length 39 as a
 * block, and any other length gives an empty map. The static validateBC accepts lengths 18, 29 and
 * 39.
 */
package com.galnodex.datamobile.common.marking

import kotlin.math.pow

class CiggaretMarking(val barcode: String) : Marking {

    override fun parseBC(): HashMap<String, String> {
        return when (barcode.length) {
            29 -> { // упаковка с сигаретами
                getInfoForPack()
            }
            39 -> { // блок с сигаретами
                getInfoForBlock()
            }
            else -> {
                HashMap()
            }
        }
    }

    private fun getInfoForBlock(): HashMap<String, String> {
        val blockInfo = HashMap<String, String>()
        // Block layout: the 14-character GTIN sits at positions 2 to 15 and the 7-character serial
        // at 18 to 24, with the price and crypto tail taken from fixed offsets after them.
        blockInfo["EAN"] = getEanWithoutZero(barcode.substring(2, 16))
        blockInfo["SN"] = barcode.substring(18, 25)
        blockInfo["MRC"] =
            if (barcode.length == 41) barcode.substring(29, 36) else barcode.substring(29, 33)
        blockInfo["CRYPTO"] = if (barcode.length == 41) barcode.substring(37, 41) else barcode.substring(35, 39)
        blockInfo["FULL"] = barcode
        return blockInfo
    }

    private fun getInfoForPack(): HashMap<String, String> {
        val packInfo = HashMap<String, String>()
        // Pack layout: GTIN at 0 to 13, serial at 14 to 20, a four-character base-80 price at 21
        // to 24 and the crypto tail at 25 to 28.
        packInfo["EAN"] = getEanWithoutZero(barcode.substring(0, 14))
        packInfo["SN"] = barcode.substring(14, 21)
        packInfo["MRC"] = decodeMRC(barcode.substring(21, 25))
        packInfo["CRYPTO"] = barcode.substring(25, 29)
        packInfo["FULL"] = barcode
        return packInfo
    }

    /**
     * Drops leading zeros, so "04600000000001" becomes "4600000000001"; a string of zeros only is
     * returned as it is.
     */
    private fun getEanWithoutZero(gtin: String): String {
        for (i in gtin.indices) {
            if (gtin[i] != '0') {
                return gtin.substring(i, gtin.length)
            }
        }
        return gtin
    }

    // Decodes the price from base-80 using the alphabet below
    private fun decodeMRC(mrc: String): String {
        var decodedMRC: UInt = 0u
        for (i in mrc.indices) {
            val index = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"%&'*+-./_,:;=<>?".indexOf(mrc[i])
            if (index >= 0) {
                // Each character adds its alphabet index times 80 raised to its distance from the
                // end, so "BA" gives 1*80 + 0 = 80; any character outside the alphabet throws.
                decodedMRC += (80.0.pow(mrc.length - 1 - i) * index).toInt().toUInt()
            } else {
                throw Exception("Invalid argument: ${mrc[i]} in $mrc")
            }
        }
        return decodedMRC.toString()
    }

    companion object {
        @JvmStatic
        fun validateBC(barcode: String): Boolean {
            return when (barcode.length) {
                18 -> true
                29 -> true // упаковка с сигаретами
                39 -> true // блок с сигаретами
                else -> false
            }
        }
    }
}
