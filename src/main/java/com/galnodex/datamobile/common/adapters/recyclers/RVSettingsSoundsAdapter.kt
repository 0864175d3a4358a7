/*
 * Lists the sound signals, one row per item, built in code as a switch above a file row. The
 * switch changes the item and saves the sound settings at once. The file row stores the row
 * position and signal type on the fragment and opens a picker for an openable audio file, whose
 * result the fragment receives under READ_REQUEST_CODE.
 */
package com.galnodex.datamobile.common.adapters.recyclers

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.LinearLayout
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.helpers.SoundSettingItem
import com.galnodex.datamobile.forms.fragments.settings.FragmentSettingsSounds
import com.galnodex.dmelements.views.DMSubtitleView
import com.galnodex.dmelements.views.DMSwitchView

/**
 * Список звуковых сигналов: переключатель включает сигнал (сохраняется сразу), строка файла
 * открывает выбор звукового файла во фрагменте (READ_REQUEST_CODE).
 */
class RVSettingsSoundsAdapter(private val fragment: FragmentSettingsSounds,
                              private var items: ArrayList<SoundSettingItem>)
    : RecyclerView.Adapter<RVSettingsSoundsAdapter.VH>() {

    class VH(val root: LinearLayout, val swEnabled: DMSwitchView, val svFile: DMSubtitleView) : RecyclerView.ViewHolder(root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val root = LinearLayout(parent.context)
        root.orientation = LinearLayout.VERTICAL
        root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val sw = DMSwitchView(parent.context)
        val sv = DMSubtitleView(parent.context)
        /**
         * The file row's title is fixed; its subtitle shows the item's file name.
         */
        sv.setTitle(parent.context.getString(R.string.res_settings_sound_file))
        root.addView(sw)
        root.addView(sv)
        return VH(root, sw, sv)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.swEnabled.setTitle(item.type.typeName)
        // The state is set without the listener before the new listener is attached, so rebinding
        // a reused row does not fire a save.
        holder.swEnabled.setCheckedWithoutListener(item.isEnabled)
        // The listener is replaced on each bind and holds this item, so a toggle changes only the
        // bound item before the settings are saved.
        holder.swEnabled.setOnCheckChangedListener { _, isChecked ->
            item.isEnabled = isChecked
            DMSettings.saveSoundSettings()
        }
        holder.svFile.setSubtitle(item.filename)
        holder.svFile.setOnClickListener {
            // The position and type are stored on the fragment because the picker's result arrives
            // later with only the request code.
            fragment.adapterPosition = holder.adapterPosition
            fragment.typeID = item.type.id
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "audio/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            fragment.startActivityForResult(intent, FragmentSettingsSounds.READ_REQUEST_CODE)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The list reference is replaced and the RecyclerView's current adapter is notified, so it
     * takes effect when this adapter is attached to that view.
     */
    fun updateList(recyclerView: RecyclerView, list: ArrayList<SoundSettingItem>) {
        items = list
        recyclerView.adapter?.notifyDataSetChanged()
    }
}
