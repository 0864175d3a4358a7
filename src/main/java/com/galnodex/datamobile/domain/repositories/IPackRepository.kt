package com.galnodex.datamobile.domain.repositories

import com.galnodex.datamobile.domain.entities.TaskEntity

/**
 * Pallets and boxes of EGAIS-opt documents.
 */
interface IPackRepository {
    /** Log rows of the document already carrying this pack (as pack, box or pallet). */
    fun getCountInOptLog(pack: String, docOutId: String): Int
    /** What the server says the pack holds (OnEgaisPalletScan). */
    fun getPackContent(pack: String, docOutId: String): List<TaskEntity>
    /** A new box number from the server (OnNewPack), "" if none. */
    fun getNewPack(docOutId: String): String
    /** A new pallet or box number from the server (OnNewPack_EGAIS), "" if none. */
    fun getNewPalletOrBox(docOutId: String): String
}
