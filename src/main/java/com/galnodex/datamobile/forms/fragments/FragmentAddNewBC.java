/*
 * Form that adds a barcode to an article, or edits an existing one, and stores it in the local
 * base. The arguments bundle supplies the article (or only its id), the old barcode and the open
 * mode, and together these decide between add and edit. Save, from the button or Enter, checks the
 * value, rejects a barcode already held by another article and writes the row with change flags.
 * When the form was opened from printing, it hands the new barcode to the print fragment and then
 * goes back. Online, in add mode, a background task asks the server for a generated barcode and
 * puts it in the field.
 */
package com.galnodex.datamobile.forms.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.helpers.SOAP_Old;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.dmelements.dialogs.DMWaitDialog;
import com.galnodex.dmelements.views.DMEditText;

/**
 * Новый штрихкод товара или изменение штрихкода: значение (ввод или скан), единица и коэффициент.
 * Saved to the local base as changed (unloaded with the changed goods); online a barcode can be
 * generated on the server (GenerateNewBC). Opened from the goods card and from printing.
 */
public class FragmentAddNewBC extends DMBaseFragment {

    /**
     * Comes from the bundle; if none is given, a new Art is built with only the "artID" string as
     * its id.
     */
    Art mArt;
    /**
     * The barcode being edited; null in add mode.
     */
    Barcode mOldBarcode;
    /**
     * Defaults to adding and is overwritten only when the bundle carries a mode.
     */
    Enums.TypeOpenBarcodeForm mType = Enums.TypeOpenBarcodeForm.AddNewBC;

    DMEditText dmetAddBCBarcode;
    DMEditText dmetAddBCUnitName;
    DMEditText dmetAddBCUnitQty;

    public FragmentAddNewBC() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_add_new_bc, null);
        UtilsNew utils = UtilsNew.Companion.getInstance();

        // With no arguments, an empty Bundle makes every lookup below return its default, so the
        // form opens in add mode.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mArt = args.getParcelable(Constants.BUNDLE_ART);
        if (mArt == null) {
            mArt = new Art();
            mArt.setId(args.getString("artID", ""));
        }
        mOldBarcode = args.getParcelable(Constants.BUNDLE_BARCODE);
        if (args.getSerializable(Constants.BUNDLE_TYPE_OPERATION_BARCODE) != null)
            mType = (Enums.TypeOpenBarcodeForm) args.getSerializable(Constants.BUNDLE_TYPE_OPERATION_BARCODE);
        // Edit mode needs both the UpdateBC mode and an old barcode; UpdateBC without an old
        // barcode behaves as add.
        boolean isUpdate = mType == Enums.TypeOpenBarcodeForm.UpdateBC && mOldBarcode != null;

        getParentActivity().initToolbar(R.menu.menu_add_new_bc,
                utils.getResourcesString(isUpdate ? R.string.res_edit_bc : R.string.res_new_bc), null, R.drawable.ic_back);
        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().onBackPressed();
            }
        });
        // Menu clicks are consumed and do nothing.
        setToolbarOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });

        ((TextView) view.findViewById(R.id.tvAddBCArtName)).setText(mArt.getName());
        dmetAddBCBarcode = view.findViewById(R.id.dmetAddBCBarcode);
        dmetAddBCUnitName = view.findViewById(R.id.dmetAddBCUnitName);
        dmetAddBCUnitQty = view.findViewById(R.id.dmetAddBCUnitQty);
        // Fields are prefilled only on first creation; on recreation they are not reset here.
        if (savedInstanceState == null) {
            if (isUpdate) {
                dmetAddBCBarcode.setText(mOldBarcode.Barcode);
                dmetAddBCUnitName.setText(mOldBarcode.Name);
                // Quant is a float, so a quantity of 6 shows as "6.0".
                dmetAddBCUnitQty.setText(String.valueOf(mOldBarcode.Quant));
            } else {
                // In add mode, the barcode can arrive prefilled from the bundle, and the unit
                // defaults to a single unit with quantity "1".
                dmetAddBCBarcode.setText(args.getString(Constants.BUNDLE_BARCODE_STRING, ""));
                dmetAddBCUnitName.setText(utils.getResourcesString(R.string.res_one_unit));
                dmetAddBCUnitQty.setText("1");
            }
        }

        Button btnGenerate = view.findViewById(R.id.btnAddBCGenerate);
        // Generation is offered only with web use on and only when adding.
        btnGenerate.setVisibility(DMSettings.WebUse && !isUpdate ? View.VISIBLE : View.GONE);
        btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMAsyncLoader.newInstance().startTask(new GenerateBC());
            }
        });
        ((FloatingActionButton) view.findViewById(R.id.fbAddBCSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs args) {
        // A scan overwrites the barcode field; the null check covers scans that arrive before the
        // view exists.
        if (dmetAddBCBarcode != null) dmetAddBCBarcode.setText(args.getBarcode());
    }

    @Override
    public boolean onEnterPressed() {
        save();
        return true;
    }

    /**
     * Trims the text and turns a comma into a dot, so "2,5" gives 2.5; "0", "-3", "abc" or an
     * empty field give 1.
     */
    private float getQty() {
        try {
            float qty = Float.parseFloat(dmetAddBCUnitQty.getText().toString().trim().replace(',', '.'));
            return qty > 0 ? qty : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Товар, у которого уже есть такой штрихкод (кроме изменяемого); null - нет. */
    private String findArtOfBarcode(String barcode) {
        // An unchanged value in edit mode skips the lookup, so the barcode is not reported as its
        // own duplicate.
        if (mOldBarcode != null && barcode.equals(mOldBarcode.Barcode)) return null;
        // The LEFT JOIN still finds a barcode whose article is missing from arts and reports its
        // idArt instead of a name; the value is bound as a parameter.
        Cursor c = SQLiteDB.getInstance().rawQuery(
                "SELECT IFNULL(a.name, b.idArt) FROM BarCodes AS b LEFT JOIN arts AS a ON a.id = b.idArt WHERE b.barcode = ?",
                new String[]{barcode});
        try {
            // Only the first match is reported.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // Closing in finally also releases the cursor when reading throws.
            c.close();
        }
    }

    void save() {
        UtilsNew utils = UtilsNew.Companion.getInstance();
        String value = dmetAddBCBarcode.getText().toString().trim();
        // An empty value marks the field with an error, and nothing is saved.
        if (value.isEmpty()) {
            dmetAddBCBarcode.setError(utils.getResourcesString(R.string.res_bc_empty));
            return;
        }
        try {
            // A barcode held by another article is shown as an error naming that article, and the
            // form stays open.
            String otherArt = findArtOfBarcode(value);
            if (otherArt != null) {
                AlertInstruments.Companion.getInstance().showError(String.format(utils.getResourcesString(R.string.res_bc_exists), otherArt));
                return;
            }
            Barcode barcode = new Barcode();
            barcode.Barcode = value;
            barcode.Name = dmetAddBCUnitName.getText().toString().trim();
            barcode.Quant = getQty();
            barcode.ArtID = mArt.getId();
            // Editing keeps the old useSN flag; a new barcode keeps the Barcode default.
            if (mOldBarcode != null) barcode.useSN = mOldBarcode.useSN;
            barcode.IsUpdated = true;
            barcode.manuallyChanged = true;
            // The old value is passed only in edit mode; in add mode null is passed.
            barcode.updateOrInsert(mType == Enums.TypeOpenBarcodeForm.UpdateBC && mOldBarcode != null ? mOldBarcode.Barcode : null);
            // Открыт с печати: печать продолжается с новым штрихкодом
            if (getArguments() != null && getArguments().getBoolean(Constants.BUNDLE_FROM_PRINT)) {
                // The print fragment is found by its tag; instanceof also covers the case where
                // none is found.
                android.support.v4.app.Fragment print = getParentActivity().getSupportFragmentManager().findFragmentByTag("FragmentPrint");
                if (print instanceof FragmentPrint) ((FragmentPrint) print).currentBarcode = barcode;
            }
            AlertInstruments.Companion.getInstance().showSnackBar(utils.getResourcesString(R.string.res_bc_saved));
            // The form closes only after a successful save; an exception at any step keeps it
            // open.
            getParentActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(utils.getResourcesString(R.string.res_error), e.getMessage());
        }
    }

    /** Штрихкод, сгенерированный сервером для товара, подставляется в форму. */
    class GenerateBC extends DMAsyncTask<Barcode> {
        /**
         * Unit and quantity are captured from the form when the task is created, on the UI thread;
         * mQty is the parsed float as text, for example "1.0".
         */
        String mUnitName;
        String mQty;

        GenerateBC() {
            super(FragmentAddNewBC.this.getParentActivity());
            mUnitName = dmetAddBCUnitName.getText().toString().trim();
            mQty = String.valueOf(getQty());
            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(null,
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_bc_generating),
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel)), "GenerateBC");
        }

        @Override
        protected Barcode doInBackground(Object... params) {
            try {
                // Runs off the UI thread; on any exception the error is shown and null is
                // returned.
                return SOAP_Old.GenerateNewBC(mArt.getId(), mUnitName, "", "", mQty);
            } catch (Exception e) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showError(
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Barcode result) {
            super.onPostExecute(result);
            // A null result leaves the field as it was.
            if (result != null && dmetAddBCBarcode != null) dmetAddBCBarcode.setText(result.Barcode);
        }
    }
}
