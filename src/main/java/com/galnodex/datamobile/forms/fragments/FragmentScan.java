/*
 * Scanner screen that shows the most recent barcode in a single text view. onCreateView shows the
 * camera button, sets up the scanner toolbar and makes the navigation icon toggle the drawer. A
 * barcode can arrive in two ways: as the "barcode" extra of an activity result, or through
 * onBarcodeScanned. Both write the same "label: value" text, so the latest one replaces the
 * earlier one.
 */
package com.galnodex.datamobile.forms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.forms.activities.MainActivity;

/**
 * Фрагмент сканирования.
 */
public class FragmentScan extends DMBaseFragment {
    TextView text_barcode;
    public FragmentTransaction transaction;

    public FragmentScan() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_scaner, null);

        text_barcode = (TextView) rootView.findViewById(R.id.text_barcode);
        getParentActivity().setCameraButtonVisibility(true);
        getParentActivity().initToolbar(R.menu.menu_scanner, Utils.getResourcesString(R.string.res_menu_scanner), null, R.drawable.ic_menu_w);
        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getParentActivity()).toggleDrawer();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; a cancelled scan or any other request
        // leaves the current text unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("barcode");
            text_barcode.setText(Utils.getResourcesString(R.string.res_bc) + ": " + result);
        }
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs barcodeData) {
        // Uses the same format as onActivityResult, so both input paths show identical text.
        text_barcode.setText(Utils.getResourcesString(R.string.res_bc) + ": " + barcodeData.getBarcode());
    }
}
