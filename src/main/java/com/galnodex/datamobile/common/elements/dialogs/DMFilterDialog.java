/*
 * Builds the filter and sort dialog from the values given to newInstance. It shows a spinner of
 * filter fields preselected by name, a text value, an ascending checkbox, and up to three views
 * the screen supplies through the setters before showing. Apply sends the chosen field name, the
 * typed value, the unchanged sorting name and the direction to the listener; Cancel sends nothing.
 * All state lives in fields, not in arguments, so it exists only in the instance that newInstance
 * built.
 */
package com.galnodex.datamobile.common.elements.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.adapters.spinners.SpinnerFilters_Adapter;
import com.galnodex.datamobile.common.helpers.interfaces.OnFilterChangedListener;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.Filter;

import java.util.ArrayList;

/**
 * Filter and sorting of a list screen: the field to filter on, its value (etFilterValue) and the
 * sort direction. The screen may add its own views. "Применить" reports the choice.
 */
public class DMFilterDialog extends DialogFragment {

    /**
     * Empty by default, so a null list from newInstance hides the spinner.
     */
    ArrayList<Filter> mFilters = new ArrayList<>();
    String mFilterName, mFilterValue, mSortingName;
    Enums.SortingValues mSortingValue;
    boolean mShowSorting;
    View mCustomElement, mCustomFilterElement, mCustomSortingElement;
    OnFilterChangedListener mOnFilterChangedListener;

    public static DMFilterDialog newInstance(ArrayList<Filter> filters, String filterName, String filterValue,
                                             String sortingName, Enums.SortingValues sortingValue, boolean showSorting) {
        DMFilterDialog dialog = new DMFilterDialog();
        // The caller's list is stored as given; it is not copied.
        if (filters != null) dialog.mFilters = filters;
        dialog.mFilterName = filterName;
        dialog.mFilterValue = filterValue;
        dialog.mSortingName = sortingName;
        dialog.mSortingValue = sortingValue;
        dialog.mShowSorting = showSorting;
        return dialog;
    }

    public void setCustomElement(View customElement) { mCustomElement = customElement; }

    public void setmCustomFilterElement(View customFilterElement) { mCustomFilterElement = customFilterElement; }

    public void setmCustomSortingElement(View customSortingElement) { mCustomSortingElement = customSortingElement; }

    public void setOnFilterChangedListener(OnFilterChangedListener listener) { mOnFilterChangedListener = listener; }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter, null);

        Spinner spnrFilterField = view.findViewById(R.id.spnrFilterField);
        EditText etFilterValue = view.findViewById(R.id.etFilterValue);
        CheckBox cbFilterSortingAsc = view.findViewById(R.id.cbFilterSortingAsc);

        spnrFilterField.setAdapter(new SpinnerFilters_Adapter(getActivity(), mFilters));
        // With no fields, the spinner is hidden and Apply reports mFilterName unchanged.
        spnrFilterField.setVisibility(mFilters.isEmpty() ? View.GONE : View.VISIBLE);
        // The loop does not stop at a match, so when names repeat the last one wins. With no
        // match, the spinner stays on its first item.
        for (int i = 0; i < mFilters.size(); i++)
            if (mFilters.get(i).getName().equals(mFilterName)) spnrFilterField.setSelection(i);

        etFilterValue.setText(mFilterValue);
        // Any value other than Asce, null included, leaves the box unchecked, so Apply then
        // reports Desc.
        cbFilterSortingAsc.setChecked(mSortingValue == Enums.SortingValues.Asce);
        // Even when the sorting row is hidden, Apply still reports a direction, taken from the box
        // as set here.
        view.findViewById(R.id.llFilterSorting).setVisibility(mShowSorting ? View.VISIBLE : View.GONE);

        // Each custom view goes into its own frame; a null view leaves that frame empty.
        addCustom(view.findViewById(R.id.flFilterCustom), mCustomElement);
        addCustom(view.findViewById(R.id.flFilterCustomFilter), mCustomFilterElement);
        addCustom(view.findViewById(R.id.flFilterCustomSorting), mCustomSortingElement);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.res_filter_title)
                .setView(view)
                .setPositiveButton(R.string.res_filter_apply, (dialog, which) -> {
                    // With no listener, Apply only closes the dialog.
                    if (mOnFilterChangedListener == null) return;
                    // mSortingName is passed through as given; the dialog has no control that
                    // changes it.
                    String filterName = mFilters.isEmpty() ? mFilterName : ((Filter) spnrFilterField.getSelectedItem()).getName();
                    mOnFilterChangedListener.onFilterChanged(filterName, etFilterValue.getText().toString(), mSortingName,
                            cbFilterSortingAsc.isChecked() ? Enums.SortingValues.Asce : Enums.SortingValues.Desc);
                })
                .setNegativeButton(R.string.res_filter_cancel, null)
                .create();
    }

    /** Puts a screen's own view into its place, taking it from an earlier dialog first. */
    private void addCustom(FrameLayout place, View custom) {
        if (custom == null) return;
        // A view can have only one parent. A view the screen keeps between showings must leave the
        // old frame first, or addView throws IllegalStateException.
        if (custom.getParent() != null) ((ViewGroup) custom.getParent()).removeView(custom);
        place.addView(custom);
    }
}
