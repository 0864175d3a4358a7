/*
 * Exposes SettingsCurrentTemplateFragment's template property as a bound mutable property
 * reference. get and set read and write it on the fragment given as receiver, while name, owner
 * and signature describe that property for reflection.
 */
package com.galnodex.datamobile.forms.fragments.settings

import com.galnodex.datamobile.common.obj.Template

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SettingsCurrentTemplateFragmentSetContent1(
        fragment: SettingsCurrentTemplateFragment
) : MutablePropertyReference0(fragment) {
    public override fun get(): Any? {
        return (receiver as SettingsCurrentTemplateFragment).template
    }

    /**
     * The cast to Template throws on null or any other type instead of storing it.
     */
    public override fun set(value: Any?): Unit {
        (receiver as SettingsCurrentTemplateFragment).template = value as Template
    }

    override val name: String
        get() = "template"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SettingsCurrentTemplateFragment::class.java)
    }

    override fun getSignature(): String {
        return "getTemplate()Lcom/galnodex/datamobile/common/obj/Template;"
    }
}
