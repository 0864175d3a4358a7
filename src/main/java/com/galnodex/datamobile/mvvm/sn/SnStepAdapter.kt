/*
 * Shows the serial numbers of a task, one row each, and passes the tapped DMSn to onClick. items
 * is replaced from outside, and whoever replaces it must notify the adapter, as
 * EnterSnViewModel.setAdapterToRecycler does.
 */
package com.galnodex.datamobile.mvvm.sn

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.extensions.formatUI
import com.galnodex.datamobile.common.obj.DMSn

/** Серийные номера по заданию: номер и собрано / задание; нажатие выбирает номер */
class SnStepAdapter(private val onClick: (DMSn) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<DMSn> = listOf()

    /**
     * The holder is an anonymous subclass with no cached views, so bind looks the TextViews up
     * again each time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_sn_on_task_layout, parent, false)) {}

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sn = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvSNOnTaskAdapterName)!!.text = sn.sn
        // Shows the collected quantity, a slash, then the task quantity, both formatted by
        // formatUI.
        holder.itemView.findViewById<TextView>(R.id.tvSNOnTaskAdapterQty)!!.text = sn.qtyLog.formatUI() + "/" + sn.qtyTask.formatUI()
        holder.itemView.setOnClickListener(View.OnClickListener { onClick(sn) })
    }
}
