/*
 * Settings screen fragment that holds one text field and puts each scanned barcode into it,
 * replacing whatever text was there.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.BarcodeArgs;

public class FragmentSettingsUnload extends DMBaseFragment {

    EditText edit_unload_barcode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with a null parent, so the root view's layout_* attributes are
        // not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_settings_unload, null);
        edit_unload_barcode = (EditText) view.findViewById(R.id.edit_unload_barcode);
        return view;

    }


    @Override
    public void onBarcodeScanned(BarcodeArgs args) {
        // The field is only set in onCreateView, so this relies on the view having been created
        // first.
        edit_unload_barcode.setText(args.getBarcode());
    }
}
