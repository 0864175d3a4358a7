/*
 * Provides shared lifecycle handling, filter and sorting state, and toolbar hooks for fragments
 * hosted in a DMBaseFragmentActivity. On creation and on resume the fragment registers itself as
 * the activity's current fragment and points Core at its view. It saves the filter name and value,
 * the sorting name and direction, and the update flag into the instance state, and restores them
 * in onCreateView. showFilterMenu opens a DMFilterDialog seeded with that state; the dialog
 * reports back through onFilterChanged, which stores the new values and forwards them to an
 * optional SearchFilterListener. Most other public methods are empty hooks for subclasses to
 * override.
 */
package com.galnodex.datamobile.common.elements;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.adapters.spinners.SpinnerFilters_Adapter;
import com.galnodex.datamobile.common.elements.dialogs.DMFilterDialog;
import com.galnodex.datamobile.common.helpers.interfaces.OnFilterChangedListener;
import com.galnodex.datamobile.common.helpers.interfaces.SearchFilterListener;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.Filter;
import com.galnodex.datamobile.common.utils.UtilsNew;

import java.util.ArrayList;

public abstract class DMBaseFragment extends Fragment implements SearchFilterListener, OnFilterChangedListener {

    /*** AdapterFilters */
    SpinnerFilters_Adapter AdapterFilter;
    /**
     * Sorting
     */
    SpinnerFilters_Adapter AdapterSorting;
    /**
     * Filter choices passed to the filter dialog; setFilterValues replaces the whole list.
     */
    ArrayList<Filter> FilterFields = new ArrayList<>();
    /**
     * Replaced by setSortingValues; showFilterMenu does not pass this list to the dialog.
     */
    ArrayList<Filter> SortingFields = new ArrayList<>();
    String CurrentFilterName = "", CurrentFilterValue = "";
    String CurrentSortingName = "";
    /**
     * Sorting direction used until the dialog or restored state changes it.
     */
    Enums.SortingValues CurrentSortingValue = Enums.SortingValues.Desc;
    DMFilterDialog mFilterDialog;
    PopupWindow popupFilter;
    /**
     * Saved and restored with the instance state; within this class it is read and written only
     * through its accessors.
     */
    private boolean isCanUpdateData = true;
    private View mView;
    private DMBaseFragmentActivity mParentActivity;
    private boolean isDisabledMenuToolbarButton = false;
    /**
     * Optional outside listener that onFilterChanged forwards to; it may stay null.
     */
    SearchFilterListener OnFilterChangedListener;
    private int mBarElevation = 10;
    View.OnClickListener mToolbarNavigationOnClickListener;
    Toolbar.OnMenuItemClickListener mToolbarOnMenuItemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casts the host, so a host that is not a DMBaseFragmentActivity throws ClassCastException
        // here; a null activity stays null, which the check below tolerates.
        setParentActivity((DMBaseFragmentActivity) getActivity());
        setRetainInstance(true);
        // Re-applies the stored elevation so the app bar matches this fragment each time its view
        // is created.
        if (getParentActivity() != null){
            getParentActivity().setCurrentFragment(this);
            setBarElevation(mBarElevation);
        }

        // Restores the values written by onSaveInstanceState under the same keys; a key absent
        // from the bundle would yield null, not the empty-string defaults.
        if (savedInstanceState != null) {
            CurrentFilterName = savedInstanceState.getString("CurrentFilterName");
            CurrentFilterValue = savedInstanceState.getString("CurrentFilterValue");
            CurrentSortingValue = (Enums.SortingValues) savedInstanceState.getSerializable("CurrentSortingValue");
            CurrentSortingName = savedInstanceState.getString("CurrentSortingName");
            isCanUpdateData = savedInstanceState.getBoolean("isCanUpdateData");
        }

        // The base Fragment implementation returns null, so a subclass that needs a view must
        // inflate its own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-points Core at this fragment's view after a result arrives, as onResume and
        // onViewCreated also do.
        Core.setCurrentView(mView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so that later lifecycle calls can restore Core's current view without calling
        // getView.
        mView = view;
        Core.setCurrentView(view);
    }

    /**
     * Re-binds the fragment to a host activity and, if the view already exists, makes it Core's
     * current view again.
     */
    public void setContext(DMBaseFragmentActivity context) {
        if (mView != null) {
            Core.setCurrentView(mView);
        }
        setParentActivity(context);
    }

    @Override
    public void onResume() {
        // Each resume re-registers this fragment and its view, so the fragment that resumed last
        // is the one the activity and Core refer to.
        if (getParentActivity() != null){
            getParentActivity().setCurrentFragment(this);
        }

        if (mView != null) {
            Core.setCurrentView(mView);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("CurrentFilterValue", CurrentFilterValue);
        state.putString("CurrentFilterName", CurrentFilterName);
        state.putString("CurrentSortingName", CurrentSortingName);
        state.putSerializable("CurrentSortingValue", CurrentSortingValue);
        state.putBoolean("isCanUpdateData", isCanUpdateData);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard and any open filter popup before teardown, so neither outlives
        // the fragment.
        if (getActivity() != null)
            UtilsNew.Companion.getInstance().hideKeyboard(getActivity());
        if (isFilterMenuShowing())
            closeFilterMenu();
        super.onDestroy();
    }

    public void setContent() {

    }

    public void initSortingFields() {

    }

    public void initFilterFields() {

    }

    // Заголовок фильтра списка
    public String getFilterBlock(String CurrentFilterName) {
        return "";
    }

    // Заголовок сортировки списка
    public String getSortingBlock(String SortFieldName) {
        return "";
    }

    public void onBarcodeScanned(BarcodeArgs args) {
    }

    public void updateContent() {

    }

    public void updateContent(String s) {

    }

    public void showListItemMenu(View view, int pos) {

    }

    /**
     * Returns false by default; subclasses override this to handle back presses themselves.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void updateUI() {

    }

    public boolean onEnterPressed() {
        return false;
    }

    public void showFilterMenu(View customElement, View customFilterElement, View customSortingElement) {
        try {
            // Seeds the dialog with the filter list and the current state; registering this
            // fragment as its listener routes the user's choice to onFilterChanged.
            DMFilterDialog filterDialog = DMFilterDialog.newInstance(FilterFields, CurrentFilterName, CurrentFilterValue, CurrentSortingName, CurrentSortingValue, true);
            filterDialog.setCustomElement(customElement);
            filterDialog.setmCustomFilterElement(customFilterElement);
            filterDialog.setmCustomSortingElement(customSortingElement);
            filterDialog.setOnFilterChangedListener(this);

            // Needs an attached parent activity; if it is null or showing fails, the exception is
            // caught and reported with showError, and mFilterDialog keeps its earlier value.
            filterDialog.show(getParentActivity().getSupportFragmentManager(), "TAG_FilterDialog");
            mFilterDialog = filterDialog;
        } catch (Exception ex) {
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_filter_show_error), ex.getMessage());
            ex.printStackTrace();
        }

    }

    public EditText getViewFilterDialog() {
        // Valid only after showFilterMenu has shown a dialog that has a Dialog; before that,
        // mFilterDialog or its dialog is null and this call throws.
        return (EditText) mFilterDialog.getDialog().findViewById(R.id.etFilterValue);
    }

    public void closeFilterMenu() {
        // popupFilter may be null; both popup methods treat null as not showing.
        if (popupFilter == null) return;
        if (popupFilter.isShowing()) {
            popupFilter.dismiss();
        }
    }

    public boolean isFilterMenuShowing() {
        if (popupFilter == null) return false;
        return popupFilter.isShowing();
    }

    public void showFilterDialog() {

    }

    public void setFilterValues(ArrayList<Filter> filterFields) {
        // Replaces the list reference, then tells the filter adapter to refresh if one is set.
        this.FilterFields = filterFields;
        if (AdapterFilter != null)
            AdapterFilter.notifyDataSetChanged();
    }

    public void setSortingValues(ArrayList<Filter> filterFields) {
        this.SortingFields = filterFields;
        if (AdapterSorting != null)
            AdapterSorting.notifyDataSetChanged();
    }

    public String getCurrentFilterName() {
        return CurrentFilterName;
    }

    public void setCurrentFilterName(String currentFilterName) {
        this.CurrentFilterName = currentFilterName;
    }

    public String getCurrentSortingName() {
        return CurrentSortingName;
    }

    public void setCurrentSortingName(String currentSortingName) {
        this.CurrentSortingName = currentSortingName;
    }


    public String getCurrentFilterValue() {
        return CurrentFilterValue;
    }

    public void setCurrentFilterValue(String currentFilterValue) {
        this.CurrentFilterValue = currentFilterValue;
    }

    public Enums.SortingValues getCurrentSortingValue() {
        return CurrentSortingValue;
    }

    public void setOnFilterChangedListener(SearchFilterListener onFilterChangedListener) {
        OnFilterChangedListener = onFilterChangedListener;
    }

    @Override
    public void onFilterChanged(String currentFilterName, String currentFilterValue, String currentSortingName, Enums.SortingValues currentSortingValue) {
        this.CurrentFilterName = currentFilterName;
        this.CurrentFilterValue = currentFilterValue;
        this.CurrentSortingName = currentSortingName;
        this.CurrentSortingValue = currentSortingValue;

        // State is stored before forwarding, so a listener that reads the getters sees the new
        // values.
        if (OnFilterChangedListener != null)
            OnFilterChangedListener.onFilterChanged(currentFilterName, currentFilterValue, currentSortingName, currentSortingValue);
    }

    public DMBaseFragmentActivity getParentActivity() {
        return mParentActivity;
    }

    /** The fragment's view; throws when it has none yet (support 28 Fragment lacks this). */
    public final View requireView() {
        View view = getView();
        if (view == null)
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        return view;
    }

    public void setParentActivity(DMBaseFragmentActivity parentActivity) {
        mParentActivity = parentActivity;
    }

    public View.OnClickListener getToolbarNavigationOnClickListener() {
        return mToolbarNavigationOnClickListener;
    }

    public void setToolbarNavigationOnClickListener(View.OnClickListener toolbarNavigationOnClickListener) {
        mToolbarNavigationOnClickListener = toolbarNavigationOnClickListener;
    }

    public Toolbar.OnMenuItemClickListener getToolbarOnMenuItemClickListener() {
        return mToolbarOnMenuItemClickListener;
    }

    public void setToolbarOnMenuItemClickListener(Toolbar.OnMenuItemClickListener toolbarOnMenuItemClickListener) {
        mToolbarOnMenuItemClickListener = toolbarOnMenuItemClickListener;
    }

    public boolean isDisabledMenuToolbarButton() {
        return isDisabledMenuToolbarButton;
    }

    public void setDisabledMenuToolbarButton(boolean disabledMenuToolbarButton) {
        isDisabledMenuToolbarButton = disabledMenuToolbarButton;
    }

    public boolean isCanUpdateData() {
        return isCanUpdateData;
    }

    public void setCanUpdateData(boolean canUpdateData) {
        isCanUpdateData = canUpdateData;
    }

    public int getBarElevation() {
        return mBarElevation;
    }

    public void setBarElevation(int barElevation) {
        // Stored even when there is no parent, so that onCreateView can apply it once the fragment
        // is attached.
        mBarElevation = barElevation;
        if (getParentActivity() != null)
            getParentActivity().setAppBarElevation(mBarElevation);
    }
}
