/*
 * Shows a searchable, pull-to-refresh list of warehouses inside the parent activity, switching
 * between the list and an empty-state message. onCreateView sets up the toolbar, the camera button
 * and the search listeners. onActivityCreated binds the adapter to listWarehouses and starts the
 * first load. Each reload goes through updateContent(mFilter), which cancels the previous job,
 * fetches on the IO dispatcher, then back on the main thread replaces listWarehouses and calls
 * setContent. Loads run in the fragment's own coroutine scope, whose children are cancelled when
 * the view is destroyed.
 */
package com.galnodex.datamobile.forms.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.adapters.recyclers.RVWarehousesAdapter
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.helpers.DMLinearLayoutManager
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.Warehouse
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.forms.activities.MainActivity

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentWarehouses() : DMBaseFragment(), CoroutineScope {

    /**
     * Main dispatcher keeps launched blocks on the UI thread. SupervisorJob plus cancelChildren in
     * onDestroyView leaves the scope itself alive, so a recreated view can still launch loads.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    lateinit var adapter: RVWarehousesAdapter
    var listWarehouses: ArrayList<Warehouse> = ArrayList()
    /**
     * Holds the latest load so a new request can cancel the one still running and an older result
     * cannot overwrite a newer one.
     */
    private var updateJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val mView = inflater.inflate(R.layout.fragment_warehouses, null)

        getParentActivity().setCameraButtonVisibility(true)
        getParentActivity().initToolbar(R.menu.menu_warehouses, UtilsNew.getInstance().getResourcesString(R.string.res_menu_warehouses), null, R.drawable.ic_menu_w)

        setToolbarNavigationOnClickListener(View.OnClickListener {
            (getParentActivity() as MainActivity).toggleDrawer()
        })

        /// Функции для toolbar меню
        setToolbarOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_toolbar_warehouses_search -> {
                        getParentActivity().getSearchView().isIconified = true
                    }
                }
                return true
            }
        })

        /// Поиск и его слушатели
        getParentActivity().setSearchView(R.id.action_toolbar_warehouses_search, UtilsNew.getInstance().getResourcesString(R.string.res_layout_arts_search_hint), object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                getParentActivity().getSearchView().clearFocus()
                getParentActivity().getSearchView().isIconified = false
                // An empty submitted query becomes null, so it loads the unfiltered list exactly
                // like updateContent().
                updateContent(if (query.isEmpty()) null else query)
                // Returning false leaves the SearchView's default submit handling in place after
                // the load has been started.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // Returning true without loading means typing alone never filters; only a submit
                // or a close triggers a fetch.
                return true
            }
        })
        getParentActivity().getSearchView().setOnCloseListener(SearchView.OnCloseListener {
            // Closing the search reloads the full list, and returning false lets the SearchView
            // clear and collapse as usual.
            updateContent()
            false
        })

        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // RecyclerView for warehouses
        val llManager = DMLinearLayoutManager(parentActivity as Context, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rvWarehouses).layoutManager = llManager
        // The adapter starts with the current list object, but updateContent assigns a new list
        // each time. That is why setContent hands the new list over through adapter.updateList.
        adapter = RVWarehousesAdapter(this, listWarehouses)
        view!!.findViewById<RecyclerView>(R.id.rvWarehouses).adapter = adapter

        /// RefreshListener for SwipeRefreshLayouts
        view!!.findViewById<SwipeRefreshLayout>(R.id.srlWarehouses).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                updateContent()
            }
        })

        updateContent()
    }

    override fun onDestroyView() {
        // Stops any running load before the view goes away, because its later steps dereference
        // view!! and would throw once it is null.
        coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    override fun setContent() {
        try {
            // An empty result shows the state text instead of the list. This includes the empty
            // list that getWarehouseList returns on failure.
            if (listWarehouses.isEmpty()) {
                view!!.findViewById<TextView>(R.id.tvWarehousesState).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.rvWarehouses).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tvWarehousesState).text = UtilsNew.getInstance().getResourcesString(R.string.res_state_list_of_warehouses_is_empty)
            } else {
                view!!.findViewById<RecyclerView>(R.id.rvWarehouses).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tvWarehousesState).visibility = View.GONE
                adapter.updateList(view!!.findViewById(R.id.rvWarehouses), listWarehouses)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            AlertInstruments.getInstance().showError(UtilsNew.getInstance().getResourcesString(R.string.res_error_set_content), if(ex.message != null) ex.message!! else "")
        }
    }

    override fun updateContent() {
        updateContent(null)
    }

    override fun updateContent(mFilter: String?) {
        // A refresh, search or close that arrives while a load is still running drops that load
        // rather than queueing behind it.
        updateJob?.cancel()
        updateJob = launch {
            startUpdate()
            // If this job is cancelled while the fetch runs, withContext throws on return. The
            // stale result is then never assigned and setContent is not called.
            val result = withContext(Dispatchers.IO) {
                getWarehouseList(mFilter)
            }
            // The spinner is stopped before the new list is shown, so the refresh indicator never
            // stays on over fresh content.
            finishUpdate()
            listWarehouses = result
            setContent()
        }
    }

    /// Выполняется перед обновлением данных
    private fun startUpdate() {
        try {
            // Each view lookup is checked separately. If the view itself is already gone, view!!
            // throws and the catch below keeps the load going.
            if (view!!.findViewById<SwipeRefreshLayout>(R.id.srlWarehouses) != null)
                view!!.findViewById<SwipeRefreshLayout>(R.id.srlWarehouses).isRefreshing = true
            if (view!!.findViewById<TextView>(R.id.tvWarehousesState) != null)
                view!!.findViewById<TextView>(R.id.tvWarehousesState).visibility = View.GONE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /// Получение данных
    private fun getWarehouseList(mFilter: String?): ArrayList<Warehouse> {
        return try {
            Warehouse.getList(mFilter)
        }catch (ex: Exception){
            ex.printStackTrace()
            // A failed fetch is reported and turned into an empty list, so the caller always
            // receives a list and shows the empty state.
            AlertInstruments.getInstance().showError(UtilsNew.getInstance().getResourcesString(R.string.res_error_getting_data), if(ex.message != null) ex.message!! else "")
            ArrayList()
        }
    }

    /// Выполняется после обновления данных
    private fun finishUpdate() {
        try {
            if (view!!.findViewById<SwipeRefreshLayout>(R.id.srlWarehouses) != null)
                // Runs whether the fetch succeeded or failed, since getWarehouseList never throws.
                view!!.findViewById<SwipeRefreshLayout>(R.id.srlWarehouses).isRefreshing = false
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
