/*
 * Splits a 31-character pallet marking code into EAN, SN and FULL entries; validateBC accepts that
 * length only.
 */
package com.galnodex.datamobile.common.marking

class PalletMarking(val barcode: String) : Marking {

    override fun parseBC(): HashMap<String, String> {
        return getInfoFromBC()
    }

    private fun getInfoFromBC(): HashMap<String, String> {
        val codeInfo = HashMap<String, String>()
        // When position 2 is '0', the EAN is the 13 characters 3..15; otherwise it is the 14
        // characters 2..15. The serial is 18..30, which ends at the code's last character.
        if (barcode[2].equals('0')) {
            codeInfo["EAN"] = barcode.substring(3..15)
        } else {
            codeInfo["EAN"] = barcode.substring(2..15)
        }
        codeInfo["SN"] = barcode.substring(18..30)
        codeInfo["FULL"] = barcode
        return codeInfo
    }

    companion object {
        @JvmStatic
        fun validateBC(barcode: String): Boolean {
            return barcode.length == 31
        }
    }
}
