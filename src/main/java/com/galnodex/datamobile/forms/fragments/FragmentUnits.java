/*
 * Shows a searchable list of units with pull-to-refresh. A search submits a name filter, and
 * closing the search reloads the full list. Both updateContent overloads start a GetListUnits
 * task, which carries the filter, with null meaning no filter. The task turns the spinner on,
 * fetches the units for that filter, stores them in mListUnits and calls setContent, which shows
 * either the list or an empty-state message. onCreateView binds the views and the toolbar
 * callbacks; onActivityCreated attaches the adapter and triggers the first, unfiltered load.
 */
package com.galnodex.datamobile.forms.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.galnodex.datamobile.common.adapters.recyclers.RVUnitsAdapter;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.DMLinearLayoutManager;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Unit;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.forms.activities.MainActivity;

import java.util.ArrayList;

public class FragmentUnits extends DMBaseFragment {

    RecyclerView rvUnits;
    SwipeRefreshLayout srlUnits;
    TextView tvUnitsState;

    RVUnitsAdapter mAdapter;
    /**
     * Empty at first so that the adapter has a list to hold. Each finished load replaces it with a
     * new list, or with null on failure.
     */
    ArrayList<Unit> mListUnits = new ArrayList<>();

    public FragmentUnits() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_units, null);

        rvUnits = view.findViewById(R.id.rvUnits);
        srlUnits = view.findViewById(R.id.srlUnits);
        tvUnitsState = view.findViewById(R.id.tvUnitsState);

        // A pull-to-refresh always reloads without a filter, even while a search query is shown.
        srlUnits.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateContent();
            }
        });
        getParentActivity().setCameraButtonVisibility(false);
        getParentActivity().initToolbar(R.menu.menu_units, getParentActivity().getResources().getString(R.string.res_menu_units), null, R.drawable.ic_menu_w);
        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getParentActivity()).toggleDrawer();
            }
        });
        // Tapping the search menu item collapses the SearchView. Returning true marks every menu
        // click as handled.
        getParentActivity().setToolbarOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_toolbar_units_search) {
                    getParentActivity().getSearchView().setIconified(true);
                }
                return true;
            }
        });
        // On submit, focus is cleared and the view stays expanded. An empty query is turned into
        // null, so submitting "" reloads the full list, while "abc" loads only the units that
        // match "abc".
        getParentActivity().setSearchView(R.id.action_toolbar_units_search, getResources().getString(R.string.res_search_hint_name), new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                getParentActivity().getSearchView().clearFocus();
                getParentActivity().getSearchView().setIconified(false);
                updateContent(s.isEmpty() ? null : s);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone never triggers a load; only a submit does.
                return true;
            }
        });
        // Closing the search view drops any filter by calling the no-argument updateContent, which
        // passes null.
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
        // Runs after onCreateView, so rvUnits is bound here before the adapter is attached.
        DMLinearLayoutManager linearLayoutManager = new DMLinearLayoutManager(this.getParentActivity(), DMLinearLayoutManager.VERTICAL, false);
        rvUnits.setLayoutManager(linearLayoutManager);
        mAdapter = new RVUnitsAdapter(this, mListUnits);
        rvUnits.setAdapter(mAdapter);

        updateContent();
    }

    @Override
    public void updateContent() {
        // Null is the "no filter" value that Unit.getList receives.
        updateContent(null);
    }

    @Override
    public void updateContent(String filter) {
        // Each call builds a new loader and task, with the filter captured in that task.
        DMAsyncLoader loader = DMAsyncLoader.newInstance();
        loader.startTask(new GetListUnits(filter));
    }

    @Override
    public void setContent() {
        try{
            // Null comes from a failed fetch, so an error ends in the same empty state as a query
            // with no matches.
            if (mListUnits == null || mListUnits.isEmpty()) {
                tvUnitsState.setVisibility(View.VISIBLE);
                rvUnits.setVisibility(View.GONE);
                tvUnitsState.setText(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_state_list_of_units_is_empty));
            }
            else {
                rvUnits.setVisibility(View.VISIBLE);
                tvUnitsState.setVisibility(View.GONE);
                // The adapter gets the newly loaded list reference, because each load replaces
                // mListUnits rather than changing the old list.
                mAdapter.updateList(rvUnits, mListUnits);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error report passes the context, the current view and the exception itself to
            // AlertInstruments along with the message.
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_set_content), e.getMessage(), getContext(), Core.getCurrentView(), e);
        }
    }

    class GetListUnits extends DMAsyncTask<ArrayList<Unit>> {

        /**
         * Null loads the unfiltered list; otherwise it holds the submitted search text.
         */
        String mFilter;

        public GetListUnits(String filter) {
            super(getParentActivity());
            mFilter = filter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // Each view is null-checked on its own, so a missing view does not skip the other
                // step.
                if (srlUnits != null) srlUnits.setRefreshing(true);
                if (tvUnitsState != null) tvUnitsState.setVisibility(View.GONE);
            } catch (Exception e) { e.printStackTrace(); }
        }

        @Override
        protected ArrayList<Unit> doInBackground(Object... params) {
            try {
                // On an exception, the error is reported and null is returned, so onPostExecute
                // still runs setContent and shows the empty state.
                return Unit.getList(mFilter);
            } catch (Exception e) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_getting_data), e.getMessage(), FragmentUnits.this.getContext(), Core.getCurrentView(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Unit> result) {
            super.onPostExecute(result);
            try {
                // The spinner stops before the result is stored, on both success and failure.
                if (srlUnits != null) srlUnits.setRefreshing(false);
                mListUnits = result;
                setContent();
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }
}
