/*
 * Ten attribute captions, each copied from the matching DMSettings field when the instance is
 * created. An existing instance does not follow later changes to the settings.
 */
package com.galnodex.datamobile.mvvm.data.settings

import com.galnodex.datamobile.common.DMSettings

/** Заголовки реквизитов товара Attr1..Attr10 (по умолчанию из настроек) */
class Attrs {
    var attr1: String? = DMSettings.Attr1
    var attr2: String? = DMSettings.Attr2
    var attr3: String? = DMSettings.Attr3
    var attr4: String? = DMSettings.Attr4
    var attr5: String? = DMSettings.Attr5
    var attr6: String? = DMSettings.Attr6
    var attr7: String? = DMSettings.Attr7
    var attr8: String? = DMSettings.Attr8
    var attr9: String? = DMSettings.Attr9
    var attr10: String? = DMSettings.Attr10
}
