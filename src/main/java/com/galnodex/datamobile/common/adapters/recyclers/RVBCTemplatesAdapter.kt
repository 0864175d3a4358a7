/*
 * Shows barcode templates, one DMSubtitleView per row, built in code with no layout file. A tap
 * passes the row's position to the fragment's row menu.
 */
package com.galnodex.datamobile.common.adapters.recyclers

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.obj.BCTemplate
import com.galnodex.dmelements.views.DMSubtitleView

/** Список шаблонов штрихкодов; нажатие на строку открывает меню строки во фрагменте */
class RVBCTemplatesAdapter(private val fragment: DMBaseFragment, private val items: List<BCTemplate>)
    : RecyclerView.Adapter<RVBCTemplatesAdapter.VH>() {

    class VH(val view: DMSubtitleView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = DMSubtitleView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val template = items[position]
        // The prefix is added in brackets only when present, e.g. type "A" with prefix "21" gives
        // "A (21)".
        holder.view.setTitle(template.Type + if (template.Prefix.isNullOrEmpty()) "" else " (" + template.Prefix + ")")
        holder.view.setSubtitle(template.BarcodeType + ", " + template.TotalLength)
        // The position is read at click time rather than bind time, so the menu gets the row's
        // current place after inserts or moves; it can be NO_POSITION (-1) while the row is being
        // removed.
        holder.view.setOnClickListener { fragment.showListItemMenu(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = items.size
}
