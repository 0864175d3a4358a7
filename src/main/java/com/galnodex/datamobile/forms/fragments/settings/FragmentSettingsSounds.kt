/*
 * Lets the user change or reset the sound for each sound setting type, listed through
 * RVSettingsSoundsAdapter over the shared DMSettings.soundSettingItems. A picked document returns
 * through onActivityResult. It is named from its provider display name and checked against
 * DataMobile/Sounds on external storage, with a prompt if that file already exists. It is then
 * copied there and stored as the filename of the item whose type id equals typeID. adapterPosition
 * and typeID must be set before the result arrives.
 */
package com.galnodex.datamobile.forms.fragments.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.OpenableColumns
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.adapters.recyclers.RVSettingsSoundsAdapter
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.helpers.SoundSettingItem
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.dmelements.dialogs.DMYesNoDialog

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FragmentSettingsSounds : DMBaseFragment() {

    companion object {
        const val READ_REQUEST_CODE = 42
    }

    /**
     * Both must be non-null for writeFile to act, and both are reset to null only after a
     * successful copy.
     */
    var adapterPosition: Int? = null
    var typeID: Int? = null
    /**
     * Built at fragment construction over the list DMSettings held then, so setDefaults passes the
     * replacement list explicitly.
     */
    private val rvAdapter = RVSettingsSoundsAdapter(this, DMSettings.soundSettingItems)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate fragment layout
        val view = View.inflate(context, R.layout.fragment_settings_sounds, null)
        // Prepare adapter
        val rv = view.findViewById<RecyclerView>(R.id.soundSettingsRV)
        rv.adapter = rvAdapter
        rv.layoutManager = LinearLayoutManager(context)

        // Init toolbar
        parentActivity.initToolbar(
            R.menu.menu_sound_settings_fragment,
            UtilsNew.getInstance().getResourcesString(R.string.res_menu_settings), null, R.drawable.ic_back
        )
        parentActivity.setToolbarNavigationOnClickListener { parentActivity.onBackPressed() }
        // Returns true only for the reset item, marking it consumed.
        parentActivity.setToolbarOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_settings_sound_reset -> {
                    showConfirmDialog(rv)
                    true
                }
                else -> false
            }
        }

        return view
    }

    private fun showConfirmDialog(rv: RecyclerView) {
        val dialog = DMYesNoDialog.newInstance(
            "Сброс",
            "Вы уверены?"
        )
        dialog.setPositiveButtonClick(DialogInterface.OnClickListener{ _, _ ->
            setDefaults(rv)
        })
        dialog.setNegativeButtonClick(DialogInterface.OnClickListener { _, _ ->
            dialog.dismiss()
        })
        dialog.show(fragmentManager, "ResetSoundSettingsDialog")

    }

    private fun setDefaults(rv: RecyclerView) {
        // The parsed defaults replace the whole list, are persisted, and then the adapter is given
        // the new list.
        DMSettings.soundSettingItems = SoundSettingItem.readConfig(SoundSettingItem.getDefaultConfig())
        DMSettings.saveSoundSettings()
        rvAdapter.updateList(rv, DMSettings.soundSettingItems)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, inputIntent: Intent?) {
        // Cancelled results, other request codes and missing intents are ignored.
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK && inputIntent != null) {
            checkFileIsExists(inputIntent.data!!)
        }
    }

    private fun checkFileIsExists(uri: Uri) {
        // Only the display name is used, so two sources with the same display name map to the same
        // path.
        val destinationFile = Environment.getExternalStorageDirectory().toString() + "/DataMobile/Sounds/" + getFileName(uri)

        val file = File(destinationFile)
        // Declining the prompt keeps the old file and leaves adapterPosition and typeID pending.
        if (file.exists()) {

            val dialog = DMYesNoDialog.newInstance(
                    "Перезаписать файл",
                    "Файл уже существует! Перезаписать?")
            dialog.setNegativeButtonClick(DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
            })
            dialog.setPositiveButtonClick(DialogInterface.OnClickListener { _, _ ->
                writeFile(uri, destinationFile)
            })
            dialog.show(fragmentManager, "FileExistsDialog")
        } else {
            writeFile(uri, destinationFile)
        }
    }

    private fun writeFile(uri: Uri, destinationFile : String) {
        val fileName = getFileName(uri)
        // A blank name (no cursor row, or a display name of . or ..) skips the copy and keeps the
        // pending selection.
        if (adapterPosition != null && typeID != null && fileName.isNotBlank()) {
            try {
                savefile(uri, destinationFile)
            } catch (e: IOException) {
                return
            }

            // Stores only the file name, not the path; if no item has this type id, the copied
            // file stays but no setting changes.
            DMSettings.soundSettingItems.firstOrNull { it.type.id == typeID }?.let {
                it.filename = fileName
            }
            DMSettings.saveSoundSettings()

            rvAdapter.notifyItemChanged(adapterPosition!!)
            adapterPosition = null
            typeID = null
        }
    }

    private fun savefile(sourceuri: Uri, destinationFile : String) {
        var input: BufferedInputStream? = null
        var output: BufferedOutputStream? = null
        try {
            input = BufferedInputStream(context!!.contentResolver.openInputStream(sourceuri))
            // append=false truncates an existing file, matching the overwrite prompt.
            output = BufferedOutputStream(FileOutputStream(destinationFile, false))

            val buf = ByteArray(1024)
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte source is written as
            // 1024, 1024 and 452 bytes.
            var len = input.read(buf)
            while (len != -1) {
                output.write(buf, 0, len)
                len = input.read(buf)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        } finally {
            try {
                input?.close()
                output?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun getFileName(uri: Uri): String {
        var res = ""
        // res stays empty when the cursor is null or has no rows.
        val cursor = context!!.contentResolver.query(uri, null, null, null, null, null)
        cursor?.use { c ->
            val nameColumnIndex: Int = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (c.moveToFirst() == true) {
                res = c.getString(nameColumnIndex)
            }
        }
        cursor?.close()
        // File.name keeps the last path segment, so "x/tone.mp3" becomes "tone.mp3"; dot names
        // become empty, which writeFile treats as no name.
        val name = File(res).name
        return if (name == "." || name == "..") "" else name
    }
}
