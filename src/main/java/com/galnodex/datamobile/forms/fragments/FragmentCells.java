/*
 * Shows a searchable list of cells and looks up a single cell by scanned barcode. updateContent
 * starts a GetListCells task, which loads the list, stores it in mListCells and calls setContent.
 * setContent then shows either the list or an empty-state message. Swipe-to-refresh, search submit
 * and search close all reload through updateContent, and the refresh and close paths always load
 * without a filter. onCreateView must bind the views before onActivityCreated builds the adapter
 * and starts the first load, because setContent uses both.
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
import com.galnodex.datamobile.common.adapters.recyclers.RVCellsAdapter;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.DMLinearLayoutManager;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Cell;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.dmelements.interfaces.OnItemClickListener;

import java.util.ArrayList;

public class FragmentCells extends DMBaseFragment {

    // region Inner classes

    class GetListCells extends DMAsyncTask<ArrayList<Cell>> {

        /**
         * Keyword passed to Cell.getList; null when no keyword was given, which is what
         * updateContent() and an empty search submit pass.
         */
        String mFilter;

        public GetListCells(String filter) {
            super(getParentActivity());
            this.mFilter = filter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides any earlier empty-state message while the refresh spinner is shown, so the old
            // message does not show during a load.
            try {
                if (srlCells != null)
                    srlCells.setRefreshing(true);
                if (tvCellsState != null)
                    tvCellsState.setVisibility(View.GONE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<Cell> doInBackground(Object... params) {
            // A failed load shows an error alert and returns null. onPostExecute still stores that
            // null, and setContent treats it as an empty list.
            try {

                return Cell.getList(mFilter);

            } catch (Exception e) {
                e.printStackTrace();

                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance()
                        .getResourcesString(R.string.res_error_getting_data),
                    e.getMessage());

                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Cell> cells) {
            super.onPostExecute(cells);

            try {
                if (srlCells != null)
                    srlCells.setRefreshing(false);

                // Replaces the list reference instead of filling the old one. The adapter was
                // built with the earlier list, so setContent must pass this new list to it through
                // updateList.
                mListCells = cells;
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

        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied by the inflater.
        View view = inflater.inflate(R.layout.fragment_cells, null);

        rvCells = (RecyclerView)view.findViewById(R.id.rvCells);
        srlCells = (SwipeRefreshLayout)view.findViewById(R.id.srlCells);
        tvCellsState = (TextView)view.findViewById(R.id.tvCellsState);
        // A pull-to-refresh reloads with no keyword, so it drops any search filter that was
        // applied.
        srlCells.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateContent();
            }
        });

        // The toolbar menu, title, navigation icon and camera button are set up again each time
        // this view is created.
        getParentActivity().setCameraButtonVisibility(true);
        getParentActivity().initToolbar(R.menu.menu_cells,
            UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_cells),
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

                // Collapses the search view when its menu item is tapped. Returning true marks the
                // click as handled.
                if (item.getItemId() == R.id.action_toolbar_cells_search) {
                    getParentActivity().getSearchView().setIconified(true);
                }

                return true;
            }
        });
        // The hint text reuses the arts search hint string resource.
        getParentActivity().setSearchView(R.id.action_toolbar_cells_search, UtilsNew.Companion.getInstance()
            .getResourcesString(R.string.res_layout_arts_search_hint), new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Clears focus but keeps the search view expanded. An empty query is turned into
                // null, so submitting blank text loads the full list.
                getParentActivity().getSearchView().clearFocus();
                getParentActivity().getSearchView().setIconified(false);
                updateContent(query.isEmpty() ? null : query);

                // Returning false lets the SearchView also run its default submit behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing only edits the text. Filtering happens on submit alone, so each keystroke
                // does not start a load.
                return true;
            }
        });
        // Closing the search reloads the unfiltered list. Returning false keeps the SearchView's
        // default clear-and-collapse behaviour.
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
        rvCells.setLayoutManager(llm);
        // The adapter starts with the initial empty list. Real data reaches it later through
        // updateList in setContent.
        mAdapter = new RVCellsAdapter(this, mListCells);
        rvCells.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int pos) {

            }
        });

        // The first load starts only after mAdapter exists, because setContent calls
        // mAdapter.updateList once the task finishes.
        updateContent();
    }

    @Override
    public void setContent() {
        try {
            // A null list (failed load) and an empty list both lead here: the message is shown and
            // the recycler is hidden.
            if (mListCells == null || mListCells.isEmpty()) {
                tvCellsState.setVisibility(View.VISIBLE);
                rvCells.setVisibility(View.GONE);
                tvCellsState.setText(UtilsNew.Companion.getInstance()
                    .getResourcesString(R.string.res_state_list_of_cells_is_empty));
            }
            else {
                rvCells.setVisibility(View.VISIBLE);
                tvCellsState.setVisibility(View.GONE);
                // The adapter receives the recycler view as well as the new list.
                mAdapter.updateList(rvCells, mListCells);
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance()
                    .getResourcesString(R.string.res_error_set_content),
                e.getMessage());
        }
    }

    @Override
    public void updateContent() {
        updateContent(null);
    }

    @Override
    public void updateContent(String keyword) {
        DMAsyncLoader.newInstance().startTask(new GetListCells(keyword));
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs barcodeArgs) {

        // Runs at once in this method rather than through an async task. The list on screen is not
        // changed.
        Cell cell = Cell.getCellByBCClear(barcodeArgs.getBarcode());

            // No match shows a toast with the scanned barcode put into the not-found message by
            // String.format. A match shows a one-button dialog with the cell's name and barcode on
            // two lines separated by CRLF.
            if (cell == null) {
                AlertInstruments.Companion.getInstance().showToast(String.format(UtilsNew.Companion.getInstance()
                        .getResourcesString(R.string.res_cell_not_found_by_bc),
                    barcodeArgs.getBarcode()));
            } else {
                AlertInstruments.Companion.getInstance().showDialogOneBtn(getParentActivity(), null,
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cell_name) + ": "
                        + cell.getName() + "\r\n" +
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cell_bc) + ": "
                        + cell.getBarcode(), "Ок", null);
            }

    }

    // endregion Standard methods

    // region Properties

    SwipeRefreshLayout srlCells;
    RecyclerView rvCells;
    RVCellsAdapter mAdapter;
    TextView tvCellsState;
    /**
     * Starts as an empty list rather than null, so the adapter built in onActivityCreated gets a
     * list before the first load ends.
     */
    ArrayList<Cell> mListCells = new ArrayList<>();

    // endregion Properties
}
