package com.galnodex.datamobile.common.marking

/**
 * A marking code of one kind: parseBC() splits it into EAN, SN, FULL (and MRC, CRYPTO where the kind has them).
 */
interface Marking {
    fun parseBC(): HashMap<String, String>
}
