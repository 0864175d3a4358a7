/*
 * Runs a data load on a background DMThreadTask and shows its progress as text lines in a
 * RecyclerView. The button calls loadData, whose callback locks the UI through setUILoading, picks
 * server or file loading by DMSettings.WebUse, appends messages through addTextLog, and restores
 * the UI through setUsuall. The shared isLoading flag makes the toolbar and the back button block
 * navigation while a load runs, and asks before cancelling it. The host activity is finished after
 * a load that returns true, or whenever Core.NEED_RELOGIN is set once the load ends.
 */
package com.galnodex.datamobile.forms.fragments

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.LoadHelper
import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.adapters.recyclers.RVLoadDataAdapter
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.dmelements.classes.DMAsyncLoader
import com.galnodex.dmelements.classes.interfaces.TaskCallback
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.domain.interactors.ExportDBInteractor
import com.galnodex.datamobile.forms.activities.MainActivity
import com.galnodex.datamobile.repositories.Repository
import com.galnodex.dmelements.classes.DMThreadTask
import com.galnodex.dmelements.dialogs.DMYesNoDialog

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

// Фрагмент загрузки данных
@SuppressLint("ParcelCreator")
class FragmentLoadData : DMBaseFragment(), CoroutineScope {
    /**
     * True from setUILoading until setUsuall; the toolbar navigation listener and onBackPressed
     * read it to keep the user from leaving while a load runs.
     */
    private var isLoading = false
    /**
     * Kept so that onBackPressed and onDestroy can cancel the running load; each loadData call
     * replaces it.
     */
    private var taskLoad: DMThreadTask<Boolean>? = null

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel the other children of this
     * scope.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    /**
     * Starts empty; onActivityCreated attaches it to the list, and onPreExecute clears it before
     * each load.
     */
    private val adapter = RVLoadDataAdapter(ArrayList())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_load_data, container, false)
        parentActivity!!.initToolbar(
            R.menu.menu_empty,
            UtilsNew.getInstance().getResourcesString(R.string.res_load_data),
            null, R.drawable.ic_menu_w
        )
        // The toolbar gets an empty menu, the load-data title and the menu icon, and the camera
        // button is hidden on this screen.
        parentActivity!!.setCameraButtonVisibility(false)

        // The drawer toggles only while no load runs, so navigation cannot start in the middle of
        // a load.
        this.setToolbarNavigationOnClickListener {
            if (!isLoading)
                (parentActivity as MainActivity).toggleDrawer()
        }

        setLoadLogObserver()

        // Puts the button, drawer and progress bar in the idle state; setUsuall catches its own
        // exceptions.
        setUsuall()

        return view
    }

    private fun setLoadLogObserver(){
        // Each Int the warehouses event emits is formatted into the loaded-warehouses message and
        // added as one log line; the observation follows this fragment's lifecycle.
        Repository.warehouses.liveEvent.observe(this, Observer<Int> {
            val s = String.format(UtilsNew.getInstance()
                .getResourcesString(R.string.res_was_loaded_warehouses),
                "" + it)
            addTextLog(s)
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The views are looked up here because the view returned by onCreateView exists by this
        // point.
        view!!.findViewById<RecyclerView>(R.id.rv_fragment_load_data).adapter = adapter

        view!!.findViewById<Button>(R.id.btnFragmentLoadData).setOnClickListener {
            loadData()
        }
    }

    /**
     * While loading, it shows a yes/no dialog and returns true to consume the back press;
     * otherwise the base class handles it.
     */
    override fun onBackPressed() : Boolean {
        if (isLoading) {
            val dialog = DMYesNoDialog.newInstance(
                UtilsNew.getInstance().getResourcesString(R.string.res_warning),
                UtilsNew.getInstance().getResourcesString(R.string.res_interrupt_load),
                UtilsNew.getInstance().getResourcesString(R.string.res_yes),
                UtilsNew.getInstance().getResourcesString(R.string.res_no), null, false)

            // Yes cancels the task and resets the UI right away, without waiting for the task's
            // own callbacks.
            dialog.setPositiveButtonClick(DialogInterface.OnClickListener { _, _ ->
                taskLoad?.cancel(true)
                setUsuall()
            })

            dialog.setNegativeButtonClick(DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
            })
            dialog.show(fragmentManager!!, "ShowUniqieDialogBC")
            return  true
        } else {
            return  super.onBackPressed()
        }
    }

    /**
     * If view is null, view!! throws; the catch prints the exception and the remaining steps are
     * skipped, so isLoading may stay unchanged.
     */
    fun setUILoading() {
        try {
            view!!.findViewById<Button>(R.id.btnFragmentLoadData)?.isEnabled = false
            (parentActivity as MainActivity).lockDrawer()
            isLoading = true
            view!!.findViewById<ProgressBar>(R.id.pb_fragment_load_data)?.visibility = View.VISIBLE
        }catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * This mirrors setUILoading: the button is enabled, the drawer unlocked, isLoading cleared and
     * the progress bar hidden, with the same catch-and-print behaviour.
     */
    fun setUsuall() {
        try {
            view!!.findViewById<Button>(R.id.btnFragmentLoadData)?.isEnabled = true
            (parentActivity as MainActivity).unlockDrawer()
            isLoading = false
            view!!.findViewById<ProgressBar>(R.id.pb_fragment_load_data)?.visibility = View.GONE
        }catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Each call builds a new task with this callback and hands it to DMAsyncLoader to run.
     */
    fun loadData() {
        taskLoad = DMThreadTask.newInstance(
                "LOAD_DATA_TASK",
                object : TaskCallback<Boolean>() {
                    override fun onPreExecute() {
                        setUILoading()
                        // Clearing the list means each load starts with an empty log.
                        adapter.updateList(view!!.findViewById(R.id.rv_fragment_load_data),
                                ArrayList<String>())
                    }

                    override fun doInBackground(): Boolean {
                        // The running task itself is passed to whichever loader DMSettings.WebUse
                        // selects.
                        val result: Boolean = if (DMSettings.WebUse)
                             SOAP.loadDataFromServer(taskLoad!!)
                        else
                             LoadHelper.loadDataFromFiles(taskLoad)

                        // This blocks the background thread for one second before the log line and
                        // the export.
                        runBlocking {
                            delay(1000)
                        }
                        addTextLog(UtilsNew.getInstance().getResourcesString(R.string.res_process_load_canceled))

                        // The export runs on the main dispatcher in GlobalScope, so it is not tied
                        // to this fragment's job and is not cancelled with it; any exception it
                        // throws is only printed.
                        GlobalScope.launch(Dispatchers.Main + SupervisorJob()) {
                            try {
                                ExportDBInteractor(true).exec()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                        return  result
                    }

                    override fun onPostExecute(result: Boolean?) {
                        try {
                            view!!.findViewById<Button>(R.id.btnFragmentLoadData)?.isEnabled = true
                            setUsuall()
                            setCanUpdateData(true)

                            // If result is null, result!! throws; the catch prints it and the
                            // activity stays open. The relogin flag is cleared before finishing so
                            // that it does not fire again.
                            if (result!! || Core.NEED_RELOGIN ){
                                Core.NEED_RELOGIN = false
                                parentActivity!!.finish()
                            }
                        }catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                    override fun onTaskError(ex: Exception) {
                        addTextLog(UtilsNew.getInstance().getResourcesString(R.string.res_error)
                                + "\n" + ex.message)
                        setUsuall()
                    }

                    // The first value is expected to be an array whose first element is the
                    // message, e.g. values = [arrayOf("text")] logs "text"; any other shape throws
                    // a cast exception, which is printed.
                    override fun onProgressUpdate(vararg values: Any) {
                        try {
                            if (values.isNotEmpty()) {
                                val o = values[0] as Array<*>
                                addTextLog(o[0] as String)
                            }
                        } catch (ex: java.lang.Exception) {
                            ex.printStackTrace()
                        }
                    }
                })

        DMAsyncLoader.newInstance().startTask(taskLoad)
    }

    override fun onDestroy() {
        // A load still running is cancelled so that it does not outlive the fragment.
        taskLoad?.cancel(true)
        super.onDestroy()
    }

    /**
     * Adds one line through the adapter, which also receives the RecyclerView; view!! throws when
     * the fragment has no view.
     */
    fun addTextLog(mText: String) {
        adapter.addItem(view!!.findViewById(R.id.rv_fragment_load_data), mText)
    }

}
