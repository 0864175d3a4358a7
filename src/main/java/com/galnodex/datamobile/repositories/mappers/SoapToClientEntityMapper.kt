/*
 * Reads one DMClient element from an XmlPullParser, creating a ClientEntity at its start tag and
 * filling name, id and barcode from the trimmed text of its child elements; returns null if the
 * loop stops before any DMClient start tag.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.domain.entities.ClientEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper
import org.xmlpull.v1.XmlPullParser

object SoapToClientEntityMapper : IMapper<XmlPullParser, ClientEntity?> {

    override fun map(from: XmlPullParser): ClientEntity? {
        var client: ClientEntity? = null

        // Reads until the closing DMClient tag at the starting depth
        val depth = from.depth
        while (!(from.depth == depth && from.eventType == XmlPullParser.END_TAG && "DMClient" == from.name)) {
            val name = from.name
            // The DMClient start tag must come before any child tag, otherwise client is still
            // null and the !! below throws.
            if (from.eventType == XmlPullParser.START_TAG) {
                if (name == "DMClient") {
                    client = ClientEntity()
                } else if (name == "DMName") {
                    // nextText() leaves the parser on the child's end tag, which the next
                    // from.next() steps past; surrounding whitespace is trimmed, e.g. " A1 "
                    // becomes "A1".
                    client!!.name = from.nextText().trim()
                } else if (name == "DMClientID") {
                    client!!.id = from.nextText().trim()
                } else if (name == "DMBarcode") {
                    client!!.barcode = from.nextText().trim()
                }
            } else if (from.eventType == XmlPullParser.END_TAG && name == "DMClient") {
                return client
            }

            from.next()
        }
        return client
    }

}
