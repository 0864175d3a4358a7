/*
 * Shows a searchable list of clients and filters it by scanned barcodes. updateContent starts a
 * GetListClients task, which loads the list with an optional keyword, stores it in mListClients
 * and calls setContent. setContent switches between the recycler and an empty-state text.
 * Swipe-to-refresh and search close reload without a filter. Search submit and a barcode scan
 * reload with a keyword. onCreateView binds the views before onActivityCreated creates the adapter
 * and starts the first load.
 */
package com.galnodex.datamobile.forms.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.adapters.recyclers.RVClientsAdapter;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.DMLinearLayoutManager;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Client;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.forms.activities.MainActivity;

import java.util.ArrayList;

public class FragmentClients extends DMBaseFragment {

    // region Inner classes

    class GetListClients extends DMAsyncTask<ArrayList<Client>> {

        /**
         * Keyword for Client.getList; null means no keyword, which is what updateContent() and a
         * blank search submit pass.
         */
        String mFilter;

        public GetListClients(String filter) {
            super(getParentActivity());
            this.mFilter = filter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Turns on the refresh spinner and hides the empty-state text for the length of the
            // load.
            try {
                if (srlClients != null)
                    srlClients.setRefreshing(true);
                if (tvClientsState != null)
                    tvClientsState.setVisibility(View.GONE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<Client> doInBackground(Object... params) {
            // On failure the alert gets this fragment's context, the current view and the
            // exception as well as the message, then null is returned. setContent then treats null
            // as an empty list.
            try {

                return Client.getList(mFilter);

            } catch (Exception e) {
                e.printStackTrace();

                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance()
                        .getResourcesString(R.string.res_error_getting_data),
                    e.getMessage(), FragmentClients.this.getContext(), Core.getCurrentView(), e);

                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Client> clients) {
            super.onPostExecute(clients);

            try {
                if (srlClients != null)
                    srlClients.setRefreshing(false);

                // Swaps in the new list reference. setContent hands it to the adapter, which was
                // built with the earlier list.
                mListClients = clients;
                setContent();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // endregion Inner classes

    // region Standard methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so layout parameters on the layout's root are not applied by
        // the inflater.
        View view = inflater.inflate(R.layout.fragment_clients, null);

        rvClients = (RecyclerView) view.findViewById(R.id.rvClients);
        srlClients = (SwipeRefreshLayout) view.findViewById(R.id.srlClients);
        tvClientsState = (TextView) view.findViewById(R.id.tvClientsState);
        // A pull-to-refresh always reloads unfiltered and drops any current search keyword.
        srlClients.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateContent();
            }
        });

        getParentActivity().setCameraButtonVisibility(true);

        // The title is read through the activity's resources here, not through UtilsNew.
        getParentActivity().initToolbar(R.menu.menu_clients,
            getParentActivity().getResources().getString(R.string.res_menu_clients),
            null, R.drawable.ic_menu_w);
        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getParentActivity()).toggleDrawer();
            }
        });
        setToolbarOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Tapping the search item collapses the search view. Returning true consumes the
                // click.
                if (item.getItemId() == R.id.action_toolbar_clients_search) {
                    getParentActivity().getSearchView().setIconified(true);
                }

                return true;
            }
        });

        // The hint text reuses the arts search hint string.
        getParentActivity().setSearchView(R.id.action_toolbar_clients_search,
            getResources().getString(R.string.res_layout_arts_search_hint),
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Clears focus but leaves the search view expanded. An empty query becomes
                    // null, so a blank submit loads all clients.
                    getParentActivity().getSearchView().clearFocus();
                    getParentActivity().getSearchView().setIconified(false);
                    updateContent(query.isEmpty() ? null : query);

                    // Returning false lets the SearchView also run its default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Text changes do not start a load; only submit filters the list.
                    return true;
                }
            });
        // Closing the search reloads with no filter. Returning false keeps the SearchView's
        // default clear-and-dismiss behaviour.
        getParentActivity().getSearchView().setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                updateContent();
                return false;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        DMLinearLayoutManager llm = new DMLinearLayoutManager(getParentActivity(),
            LinearLayoutManager.VERTICAL, false);
        rvClients.setLayoutManager(llm);
        // The adapter gets the parent activity and the initial empty list. Loaded data reaches it
        // later through updateList.
        mAdapter = new RVClientsAdapter(getParentActivity(), mListClients);
        rvClients.setAdapter(mAdapter);
        // The first load starts only after mAdapter is set, since setContent uses it when the task
        // completes.
        updateContent();
    }

    @Override
    public void updateContent() {
        updateContent(null);
    }

    @Override
    public void updateContent(String keyword) {
        DMAsyncLoader.newInstance().startTask(new GetListClients(keyword));
    }

    @Override
    public void setContent() {
        try {
            // Both a null list from a failed load and an empty result show the empty-state message
            // and hide the recycler.
            if (mListClients == null || mListClients.isEmpty()) {
                tvClientsState.setVisibility(View.VISIBLE);
                rvClients.setVisibility(View.GONE);
                tvClientsState.setText(UtilsNew.Companion.getInstance()
                    .getResourcesString(R.string.res_state_list_of_clients_is_empty));
            }
            else {
                rvClients.setVisibility(View.VISIBLE);
                tvClientsState.setVisibility(View.GONE);
                mAdapter.updateList(rvClients, mListClients);
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            // This error alert also gets the context, current view and exception, in the same way
            // as the background load.
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance()
                    .getResourcesString(R.string.res_error_set_content),
                e.getMessage(), getContext(), Core.getCurrentView(), e);
        }
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs barcodeArgs) {
        // A scanned barcode is shown as the search text and used as the keyword, so the list is
        // filtered by that barcode.
        getParentActivity().getSearchView().OpenSearch(barcodeArgs.getBarcode());
        updateContent(barcodeArgs.getBarcode());
    }
    // endregion Standard methods

    // region Properties

    SwipeRefreshLayout srlClients;
    RecyclerView rvClients;
    RVClientsAdapter mAdapter;
    TextView tvClientsState;
    /**
     * Starts empty rather than null, so the adapter created in onActivityCreated gets a list
     * before any load ends.
     */
    ArrayList<Client> mListClients = new ArrayList<>();

    // endregion Properties
}
