/*
 * Base for mappers that read one XML element from an XmlPullParser into an object. map walks
 * events from the parser's current position up to the END_TAG at the starting depth. Subclasses
 * supply the entity tag name, the new or default object, and how each child START_TAG fills it.
 */
package com.galnodex.datamobile.data.soap.mappers

import com.galnodex.datamobile.domain.entities.mappers.IMapper
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

abstract class SoapToEntityMapper<To>(): IMapper<XmlPullParser, To> {
    override fun map(from: XmlPullParser): To {
        // With the parser already on a START_TAG the object is new; otherwise getDefault decides
        // the start value.
        var to: To? = if (from.eventType == XmlPullParser.START_TAG) getNew() else getDefault()
        val depth = from.depth
        // Read until the closing tag of this entity at the starting depth
        while (depth != from.depth || from.eventType != XmlPullParser.END_TAG) {
            if (from.eventType == XmlPullParser.START_TAG) {
                // The entity tag at the starting depth gets a fresh object, including on the first
                // pass, while nested tags go to parseTag by name.
                if (from.name == getTagName() && from.depth == depth)
                    to = getNew()
                else
                    parseTag(from, to, from.name)
            }
            from.next()
        }

        // Erasure lets a null from getDefault pass through this cast.
        @Suppress("UNCHECKED_CAST")
        return to as To
    }

    abstract fun getTagName(): String
    abstract fun getNew(): To?
    abstract fun getDefault(): To?
    @Throws(IOException::class, XmlPullParserException::class)
    abstract fun parseTag(from: XmlPullParser, to: To?, tag: String)
}
