/*
 * Shows the barcode templates held in BCTemplatesCore.BCTemplates as a list, lets the user add,
 * edit and delete them, and exports them as one text file. onCreateView builds the views and
 * creates bctCore, then onActivityCreated calls updateContent, which reads the templates and binds
 * a fresh adapter to the shared list. Add and edit open a details fragment, whose save callback
 * writes back through bctCore. The export menu item starts a coroutine on the main thread that
 * switches to IO and writes the file either locally or over FTP, chosen by DMSettings.TypeOffline.
 */
package com.galnodex.datamobile.forms.fragments.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.adapters.recyclers.RVBCTemplatesAdapter
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.helpers.BCTemplatesCore
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.helpers.DMFTPClient
import com.galnodex.datamobile.common.helpers.DMLinearLayoutManager
import com.galnodex.datamobile.common.helpers.interfaces.OnBCTemplateEditorListener
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.BCTemplate
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.dmelements.dialogs.DMWaitDialog
import com.galnodex.dmelements.views.DMSwitchView

import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.net.ftp.FTP

import kotlin.coroutines.CoroutineContext

class FragmentSettingsBCTemplate : DMBaseFragment(), CoroutineScope {
    lateinit var bctCore: BCTemplatesCore
    private lateinit var mAdapter: RVBCTemplatesAdapter
    private lateinit var rvBCTemplates: RecyclerView
    /**
     * The Main dispatcher means coroutines started by launch begin on the UI thread, so the wait
     * dialog can be shown before the work moves to IO. SupervisorJob keeps a failed child from
     * cancelling the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_settings_bc_templates, null)
        rvBCTemplates = view.findViewById(R.id.rvBCTemplates)
        val fbAddTemplate =  view.findViewById<FloatingActionButton>(R.id.fbAddTemplate)
        val dmcbBCTemplatesUnloaFullBarcode =  view.findViewById<DMSwitchView>(R.id.dmcbBCTemplatesUnloaFullBarcode)
        this.parentActivity
                .initToolbar(R.menu.menu_bc_templates, UtilsNew.instance.getResourcesString(R.string.res_menu_settings), null, R.drawable.ic_back)
        this.parentActivity.setToolbarNavigationOnClickListener(View.OnClickListener { parentActivity.onBackPressed() })
        try {
            bctCore =  BCTemplatesCore()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // The saved state is applied before the change listener is attached, so this initial value
        // is not written back into DMSettings.
        dmcbBCTemplatesUnloaFullBarcode.setCheckedWithoutListener(DMSettings.BCTemplates_UnloadFullBC!!)

        fbAddTemplate.setOnClickListener {
            // Index -1 is never used for a new template, because the save callback checks
            // fragment.isNew and calls add instead of change.
            setDetailsFragment(true, BCTemplate(), -1)
        }

        dmcbBCTemplatesUnloaFullBarcode.setOnCheckChangedListener { _, _ ->
            run {
                DMSettings.BCTemplates_UnloadFullBC = dmcbBCTemplatesUnloaFullBarcode.isChecked
            }
        }

        // The listener returns false for every item, including the upload item after it has
        // started its coroutine.
        this.setToolbarOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_bc_templates_upload -> {
                    launch {
                        this@FragmentSettingsBCTemplate.unloadBCTemplates()
                    }
                }
            }
            false
        })
        return view
    }

    /**
     * onSaved ignores its template argument and reads fragment.mBCTemplate and fragment.isNew, so
     * the details fragment's own state decides between add and change. Index is used only for
     * change. The list is saved after each edit, and then the details view is refreshed.
     */
    private fun setDetailsFragment(mIsNew: Boolean, bcTemplate: BCTemplate, index: Int){
        val mActivity = parentActivity
        val fragment:FragmentSettingsBCTemplateDetails = FragmentSettingsBCTemplateDetails()
        fragment.setEditorListener(object : OnBCTemplateEditorListener {
            override fun onSaved(template: BCTemplate?) {
                try {
                    if(fragment.isNew) bctCore.add(fragment.mBCTemplate)
                    else bctCore.change(index, fragment.mBCTemplate)
                    bctCore.save()
                    fragment.updateContent()
                } catch (e: java.lang.Exception) {
                    AlertInstruments.instance.showError(UtilsNew.instance.getResourcesString(R.string.res_error), e.message?: "")
                }
            }
        })
        val arg = Bundle()
        arg.putParcelable("BCTemplate", bcTemplate)
        arg.putBoolean("IsNew", mIsNew)
        mActivity.setFragment(fragment as DMBaseFragment, arg, "BCTemplateDetails", true)
    }


    internal suspend fun unloadBCTemplates(){
                val dialog =  DMWaitDialog.newInstanceSpinner("","Выгрузка шаблонов","")
        dialog.isCancelable = false
        // The dialog is shown on the main thread before the switch to IO. It is dismissed only in
        // the finally block at the end of the IO work, so every exit path closes it.
        dialog.show(fragmentManager, "uploadingBCTemplates")

        withContext(Dispatchers.IO) {
            try {
                var index = 0
                // Template count on the first line, then one template per line
                val out =
                    StringBuilder(BCTemplatesCore.BCTemplates.size.toString() + "\n" + BCTemplatesCore.BCTemplates.joinToString(separator = "\n"){ it.toString()})
                //FileName
                val outName = "BCTemplates" + "_" + UtilsNew.instance.getCurrentTimeAndDate("ddMMyyyy_HHmmss") + ".dmU"
                //Encoding
                val BOM = String(Character.toChars(0xFEFF))
                // The BOM is added as the character U+FEFF and becomes bytes only when encoded
                // with EncodingUnload. For example, UTF-8 writes it as EF BB BF.
                if (DMSettings.EncodingUnloadUseBOM!!) out.insert(index, BOM)

                // 0 selects a local file and 1 selects FTP. Any other value writes nothing, but
                // the finally block still dismisses the dialog.
                if (DMSettings.TypeOffline == 0) {
                    //File
                    val outFile = File(Constants.outPath() + outName)
                    // createNewFile returns false if the file already exists, and FileOutputStream
                    // then overwrites it. The name carries a timestamp down to the second.
                    outFile.createNewFile()
                    val writer =
                        BufferedWriter(
                            OutputStreamWriter(
                                FileOutputStream(outFile),
                                DMSettings.EncodingUnload
                            )
                        )
                    writer.write(out.toString())
                    writer.close()
                    val uri = Uri.fromFile(outFile)
                    // The media scanner broadcast makes the new file visible to other apps and to
                    // a connected computer without a rescan.
                    val intent =Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = uri
                    Core.getContext().sendBroadcast(intent)
                } else if (DMSettings.TypeOffline == 1) {
                    //FTP
                    val ftp =  DMFTPClient()
                    // If the connection fails, return@withContext leaves only the IO block. The
                    // outer finally still runs and dismisses the dialog.
                    if (!ftp.connectToFTP(
                            DMSettings.FTPPath,
                            DMSettings.FTPPort,
                            DMSettings.FTPLogin,
                            DMSettings.FTPPass,
                            DMSettings.SNInPath
                        )
                    ) {
                        AlertInstruments.instance.showError(
                            UtilsNew.instance.getResourcesString(
                                R.string.res_ftp_connect_error
                            )
                        )
                        ftp.logoutFromFTP()
                        return@withContext
                    }

                    try {
                    // The directory is tried as lowercase "out" first, then uppercase "OUT", then
                    // "out" under the current directory. With SNInPath set, the folder sits under
                    // the device's own DeviceID. The result of the last attempt is not checked, so
                    // storeFile writes into whatever directory is current.
                    if (!DMSettings.SNInPath) {
                        if (!ftp.client.changeWorkingDirectory("/DataMobile/out")) {
                            if (!ftp.client.changeWorkingDirectory("/DataMobile/OUT")) ftp.client.changeWorkingDirectory(ftp.client.printWorkingDirectory() + "/out")
                        }
                    } else {
                        if (!ftp.client.changeWorkingDirectory("/DataMobile/" + DMSettings.DeviceID + "/out")) if (!ftp.client.changeWorkingDirectory(
                                "/DataMobile/" + DMSettings.DeviceID + "/OUT"
                            )
                        ) ftp.client.changeWorkingDirectory(ftp.client.printWorkingDirectory() + "/out")
                    }
                    // Binary type sends the encoded bytes unchanged. In ASCII mode the server
                    // could convert line endings.
                    ftp.client.setFileType(FTP.BINARY_FILE_TYPE)
                    ftp.client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE)
                    //Upload
                    val inputStream = ByteArrayInputStream(
                        out.toString().toByteArray(
                            Charset.forName(DMSettings.EncodingUnload!!)
                        )
                    )
                    // storeFile returns false when the server rejects the upload, and the server's
                    // reply text is then shown as the error.
                    if (!ftp.client.storeFile(outName, inputStream)) AlertInstruments.instance.showError(
                        UtilsNew.instance.getResourcesString(R.string.res_error),
                        ftp.client.replyString ?: ""
                    )
                    inputStream.close()
                    } finally {
                    // Logout runs even if the upload throws. The exception then reaches the outer
                    // catch, which reports it.
                    ftp.logoutFromFTP()
                    }
                }
            } catch (e: Exception) {
                AlertInstruments.instance.showError(
                    UtilsNew.instance.getResourcesString(R.string.res_error),
                    e.message ?: ""
                )
            } finally {
                dialog.dismiss()
            }
        }
    }

    /**
     * Content is loaded here, after the activity exists, because setContent needs parentActivity
     * for the layout manager.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.updateContent()
    }

    /**
     * A read failure is reported, but setContent still runs and shows whatever the shared list
     * currently holds.
     */
    override fun updateContent() {
        try {
            bctCore.read()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            AlertInstruments.instance.showError(UtilsNew.instance.getResourcesString(R.string.res_error), e.message ?: "")
        }
        this.setContent()
    }

    override fun setContent() {
        val mLayoutManager = DMLinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        rvBCTemplates.layoutManager = mLayoutManager
        // A new adapter is created on each refresh instead of notifying the old one, so it always
        // wraps the current list object.
        mAdapter = RVBCTemplatesAdapter(this, BCTemplatesCore.BCTemplates)
        rvBCTemplates.adapter = mAdapter
    }

    /**
     * The position indexes the shared static list directly. Delete saves and then reloads through
     * updateContent, while edit passes the same position on as the index for change.
     */
    override fun showListItemMenu(mView: View, position: Int) {
        try {
            val mBCTemplate = BCTemplatesCore.BCTemplates[position]
            val menu = PopupMenu(this.parentActivity, mView)
            menu.inflate(R.menu.popupmenu_bc_template)
            menu.gravity = Gravity.END
            menu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.popupitem_bc_template_delete -> {
                        try {
                            bctCore.delete(position)
                            bctCore.save()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            AlertInstruments.instance.showError(UtilsNew.instance.getResourcesString(R.string.res_error), e.message ?: "")
                        }
                        updateContent()
                    }
                    R.id.popupitem_bc_template_edit ->
                    { setDetailsFragment(false, mBCTemplate, position)}
                    else -> return@OnMenuItemClickListener false
                }
                true
            })
            menu.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            AlertInstruments.instance.showError(UtilsNew.instance.getResourcesString(R.string.res_error_show_menu), e.message ?: "")
        }

    }

    override fun onPause() {
        // DMSettings is saved on every pause, which persists the full-barcode switch changed on
        // this screen.
        DMSettings.saveDMSettings()
        super.onPause()
    }

    override fun onDestroy() {
        // Cancelling the scope's job cancels any running export coroutine. Any later launch from
        // this scope starts already cancelled.
        coroutineContext[Job]?.cancel()
        super.onDestroy()
    }
}
