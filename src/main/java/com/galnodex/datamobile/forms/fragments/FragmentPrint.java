/*
 * Shows one article with its barcode, unit, prices and attributes, and sends a label print job for
 * it. The article can come from the fragment arguments (a document or an article card), a scanned
 * barcode, the toolbar search, or the article chooser's result. Lookups run in the FindArt
 * background task, which either stores the match in the shared currentArt and currentBarcode
 * fields or asks the user to pick one of several. setContent redraws the screen from those two
 * fields and, with the print-after-scan switch on, calls onEnterPressed at once. onEnterPressed
 * checks quantity, marking and licence, then hands a PrinterData to PrinterService.
 */
package com.galnodex.datamobile.forms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.PrinterService;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.BCTemplatesCore;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.SOAP_Old;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.BCTemplate;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.DocStep;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.PrinterData;
import com.galnodex.datamobile.common.obj.SelectedArt;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.NewDocActivity;
import com.galnodex.datamobile.forms.activities.ChoiceArtsActivity;
import com.galnodex.dmelements.dialogs.DMListDialog;
import com.galnodex.dmelements.dialogs.DMWaitDialog;
import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener;
import com.galnodex.dmelements.views.DMEditText;
import com.galnodex.dmelements.views.DMSwitchView;

import java.util.ArrayList;

/**
 * Each lookup, scan and chooser result writes currentArt and currentBarcode, and setContent and
 * onEnterPressed read them back, so the two fields must always be set as a pair.
 */
public class FragmentPrint extends DMBaseFragment {

    DrawerLayout dlPrint;
    DMSwitchView dmswPrintOnScan, dmswPrintKM;
    ScrollView svFrPrintContent;
    TextView tvFrPrintDoScanArt, tvPrintArtName, tvPrintBarcode, tvPrintUnit, tvPrintPack, tvPrintWeightModifer;
    TextView tvPrintPrice, tvPrintPriceDiscount;
    TextView tvPrintAttr1, tvPrintAttr2, tvPrintAttr3, tvPrintAttr4, tvPrintAttr5, tvPrintAttr6, tvPrintAttr7, tvPrintAttr8, tvPrintAttr9, tvPrintAttr10;
    DMEditText dmetPrintQty, dmetPrintWeight;
    FloatingActionButton fbPrintingSend;
    /**
     * Filled only when opened from a document; it carries the article, barcode and quantity that
     * the document already selected.
     */
    SelectedArt CurrentSelectedArt;
    /**
     * setContent dereferences currentBarcode whenever this is non-null, so a non-null article with
     * a null barcode would fail there.
     */
    Art currentArt;
    public Barcode currentBarcode;
    /**
     * These flags come from the arguments. Any of them set means the screen was opened from
     * elsewhere: navigation goes back instead of toggling the main drawer, and the search, add,
     * sidebar, camera and generate actions are hidden.
     */
    boolean FromCard = false, FromDocOnOpen = false, FromDoc = false;
    /**
     * Both are read from the arguments only when FromDocOnOpen is set; otherwise they stay null.
     */
    String DMDocOutID;
    Enums.DMDocTypeTask CurrentDocTask;
    /**
     * Weight or coefficient shown in dmetPrintWeight; zero is shown as "1", so a fresh screen
     * starts with a coefficient of one.
     */
    float currentQty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Set only in card mode without document flags; it lets a card that passes an article ID
        // but no barcode still trigger a lookup below.
        String strArtID = null;
        final View view = inflater.inflate(R.layout.fragment_printing, null);
        dlPrint = (DrawerLayout) view.findViewById(R.id.dlPrint);
        // A plain "barcode" argument yields a Barcode object whose code alone is set; its name and
        // quantity stay at their defaults until a lookup replaces it.
        if (getArguments() != null) {
            String strBarcode = getArguments().getString("barcode");
            if (strBarcode != null) {
                currentBarcode = new Barcode();
                currentBarcode.Barcode = strBarcode;
            }
            FromCard = getArguments().getBoolean("fromCard");
            FromDoc = getArguments().getBoolean(Constants.BUNDLE_FROM_DOC);
            FromDocOnOpen = getArguments().getBoolean(Constants.BUNDLE_FROM_DOC_ON_OPEN);
            // The document path requires the selected-art parcelable, because it is dereferenced
            // here without a null check; the document's article, barcode and quantity are taken as
            // they are.
            if (FromDocOnOpen || FromDoc) {
                CurrentSelectedArt = getArguments().getParcelable(Constants.BUNDLE_SELECTED_ART);
                currentArt = CurrentSelectedArt.getArt();
                currentBarcode = CurrentSelectedArt.getBarcode();
                currentQty = CurrentSelectedArt.getQty();
                if (FromDocOnOpen) {
                    DMDocOutID = getArguments().getString(Constants.BUNDLE_DOCOUTID);
                    CurrentDocTask = (Enums.DMDocTypeTask) getArguments().getSerializable(Constants.BUNDLE_CURRENT_DOC_TASK);
                }
            } else {
                if (FromCard)
                    strArtID = getArguments().getString(Constants.BUNDLE_ART_ID);
            }
        }

        getParentActivity().setCameraButtonVisibility(true);
        // The navigation icon matches the click handler below: a back arrow whenever any opening
        // flag is set, the menu icon otherwise.
        getParentActivity().initToolbar(R.menu.menu_print, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_print), null, FromCard || FromDocOnOpen || FromDoc ? R.drawable.ic_back : R.drawable.ic_menu_w);

        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same flag test as the icon choice, so the icon and the action stay in
                // step; the cast to MainActivity assumes the standalone mode is hosted there.
                if (FromCard || FromDocOnOpen || FromDoc) {
                    getParentActivity().onBackPressed();
                } else {
                    ((MainActivity) getParentActivity()).toggleDrawer();
                }
            }
        });

        setToolbarOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the generate, search, add and sidebar items are handled; every item click
                // returns true, so no other handler sees it.
                if (item.getItemId() == R.id.action_toolbar_print_generate_bc) {
                    showGenerateBCFragment();
                } else if (item.getItemId() == R.id.action_toolbar_print_arts_search) {
                    getParentActivity().getSearchView().setIconified(true);
                } else if (item.getItemId() == R.id.action_toolbar_print_arts_add) {
                    // The chooser returns a barcode and an article in its result intent, which
                    // onActivityResult reads under the same request code.
                    Intent intent = new Intent(getActivity(), ChoiceArtsActivity.class);
                    intent.putExtra("TypeSelectArt", Enums.TypeSelectArt.SelectArtID);
                    startActivityForResult(intent, Constants.REQUEST_CHOICE_ART_PRINT);
                } else if (item.getItemId() == R.id.action_toolbar_open_sidebar) {
                    changeStateRightDrawer();
                }
                return true;
            }
        });

        // Инициализация searchView
        getParentActivity().setSearchView(R.id.action_toolbar_print_arts_search, getResources().getString(R.string.res_barcode), new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                getParentActivity().getSearchView().clearFocus();
                getParentActivity().getSearchView().setIconified(false);
                if (!query.isEmpty()) {
                    findArt(query, null);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; a lookup starts only on submit.
                return true;
            }
        });

        // The two switches sit in the right-hand drawer, so they are looked up through dlPrint
        // rather than through the content view.
        dmswPrintOnScan = (DMSwitchView) dlPrint.findViewById(R.id.barcode_print_sidebar_switch_print_after_scan);
        dmswPrintKM = (DMSwitchView) dlPrint.findViewById(R.id.barcode_print_sidebar_switch_print_km);
        svFrPrintContent = (ScrollView) view.findViewById(R.id.svFrPrintContent);
        tvFrPrintDoScanArt = (TextView) view.findViewById(R.id.tvFrPrintDoScanArt);
        tvPrintArtName = (TextView) view.findViewById(R.id.tvPrintArtName);
        tvPrintBarcode = (TextView) view.findViewById(R.id.tvPrintBarcode);
        tvPrintUnit = (TextView) view.findViewById(R.id.tvPrintUnit);
        tvPrintPrice = (TextView) view.findViewById(R.id.tvPrintPrice);
        tvPrintPriceDiscount = (TextView) view.findViewById(R.id.tvPrintPriceDiscount);
        tvPrintPack = (TextView) view.findViewById(R.id.tvPrintPack);
        tvPrintAttr1 = (TextView) view.findViewById(R.id.tvPrintAttr1);
        tvPrintAttr2 = (TextView) view.findViewById(R.id.tvPrintAttr2);
        tvPrintAttr3 = (TextView) view.findViewById(R.id.tvPrintAttr3);
        tvPrintAttr4 = (TextView) view.findViewById(R.id.tvPrintAttr4);
        tvPrintAttr5 = (TextView) view.findViewById(R.id.tvPrintAttr5);
        tvPrintAttr6 = (TextView) view.findViewById(R.id.tvPrintAttr6);
        tvPrintAttr7 = (TextView) view.findViewById(R.id.tvPrintAttr7);
        tvPrintAttr8 = (TextView) view.findViewById(R.id.tvPrintAttr8);
        tvPrintAttr9 = (TextView) view.findViewById(R.id.tvPrintAttr9);
        tvPrintAttr10 = (TextView) view.findViewById(R.id.tvPrintAttr10);
        dmetPrintQty = (DMEditText) view.findViewById(R.id.dmetPrintQty);
        dmetPrintWeight = (DMEditText) view.findViewById(R.id.dmetPrintWeight);
        tvPrintWeightModifer = (TextView) view.findViewById(R.id.tvPrintWeightModifer);
        fbPrintingSend = (FloatingActionButton) view.findViewById(R.id.fbPrintingSend);

        // Clearing focus and then requesting it again, followed by selectAll, makes each tap
        // select the whole value, so the next keystrokes replace it instead of appending.
        dmetPrintQty.setClickable(true);
        dmetPrintWeight.setClickable(true);
        dmetPrintQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dmetPrintQty.clearFocus();
                dmetPrintQty.requestFocus();
                dmetPrintQty.selectAll();
            }
        });
        dmetPrintWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dmetPrintWeight.clearFocus();
                dmetPrintWeight.requestFocus();
                dmetPrintWeight.selectAll();
            }
        });

        // Only in landscape does the keyboard's Done action on the quantity field print and hide
        // the keyboard; the handler returns true for every editor action, consuming them all.
        if (DMSettings.AppOrientation.isLandscape()) {
            dmetPrintQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                    if (keyCode == EditorInfo.IME_ACTION_DONE) {
                        onEnterPressed();
                        if (getActivity() != null) {
                            UtilsNew.Companion.getInstance().hideKeyboard(getActivity());
                        }
                    }
                    return true;
                }
            });
        }

        // The floating button is the main print trigger and follows the same validation path as
        // the Done key.
        fbPrintingSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEnterPressed();
            }
        });

        // Opened from a card or document: the article is fixed, so scan-based printing, search,
        // adding, the sidebar, the camera and barcode generation are all hidden.
        if (FromCard || FromDocOnOpen || FromDoc) {
            dmswPrintOnScan.setVisibility(View.GONE);
            getParentActivity().setToolbarButtonVisibility(R.id.action_toolbar_print_arts_add, View.GONE);
            getParentActivity().setToolbarButtonVisibility(R.id.action_toolbar_print_arts_search, View.GONE);
            getParentActivity().setToolbarButtonVisibility(R.id.action_toolbar_open_sidebar, View.GONE);
            getParentActivity().setCameraButtonVisibility(false);
            getParentActivity().setToolbarButtonVisibility(R.id.action_toolbar_print_generate_bc, View.GONE);

            // If both a barcode and an article ID are present, FindArt searches by barcode, since
            // it uses the ID only when the barcode is null or empty.
            if (FromCard && (currentBarcode != null || strArtID != null)) {
                findArt(currentBarcode != null ? currentBarcode.Barcode : null, strArtID);
            }
        }

        // The marking switch stays visible only when the marking licence flag is set and either
        // online licence flag is set; otherwise marking labels cannot be chosen.
        if ((!DMLicType.INSTANCE.getDM_MARKING()) || !(DMLicType.INSTANCE.getDM_ONLINE_LITE() || DMLicType.INSTANCE.getDM_ONLINE())) {
            dmswPrintKM.setVisibility(View.GONE);
        }

        // Preselects the quantity text so the first input replaces it.
        dmetPrintQty.setSelected(true);
        dmetPrintQty.selectAll();
        // Товар из документа или прежний (после нового штрихкода) показывается сразу
        if (currentArt != null) setContent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Toggles the right-hand drawer. Closing it refocuses the quantity field with the keyboard,
     * and opening it hides the keyboard so the drawer is not covered. Any exception is only
     * printed.
     */
    private void changeStateRightDrawer() {
        try {
            if (dlPrint.isDrawerOpen(Gravity.END)) {
                dlPrint.closeDrawer(Gravity.END);
                openKeyboard();
            } else {
                dlPrint.openDrawer(Gravity.END);
                UtilsNew.Companion.getInstance().hideKeyboard(getParentActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        DocStep cellStep = null;
        DocStep artStep = null;
        if (getParentActivity() instanceof NewDocActivity) {
            for (DocStep step : ((NewDocActivity) getParentActivity()).getSteps()) {
                if (step.getState().equals(Enums.DMDocState.WaitCell)) {
                    cellStep = step;
                } else if (step.getState().equals(Enums.DMDocState.WaitArt)) {
                    artStep = step;
                }
            }
            if (cellStep == null && artStep == null)
                return super.onBackPressed();
            if (((NewDocActivity) getParentActivity()).getCurrentCell() != null) {
                if (!((NewDocActivity) getParentActivity()).getCurrentCell().getBarcode().isEmpty()) {
                    ((NewDocActivity) getParentActivity()).doStep(artStep, null, false);
                    return true;
                } else if (artStep != null) {
                    ((NewDocActivity) getParentActivity()).showBaseStep(null, false);
                    return true;
                }
            }
        }

        UtilsNew.Companion.getInstance().hideKeyboard(getParentActivity());
        return super.onBackPressed();
    }

    /**
     * Focus must move to the quantity field before showKeyboard, so typed input lands in it.
     */
    public void openKeyboard() {
        dmetPrintQty.requestFocus();
        UtilsNew.Companion.getInstance().showKeyboard(dmetPrintQty);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CHOICE_ART_PRINT) {
            if (resultCode == Activity.RESULT_OK) {
                currentBarcode = data.getParcelableExtra(Constants.INTENT_BARCODE);
                currentArt = data.getParcelableExtra(Constants.INTENT_ART);
                setContent();
            }
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getActivity() != null) {
                UtilsNew.Companion.getInstance().hideKeyboard(getActivity());
            }
        }
    }

    /**
     * The lookup runs off the main thread through DMAsyncLoader; its result arrives in
     * FindArt.onPostExecute, which updates the shared fields.
     */
    private void findArt(String Barcode, String ArtID) {
        DMAsyncLoader.newInstance().startTask(new FindArt(Barcode, ArtID));
    }

    /**
     * Opens barcode generation for the current article. It is refused under the lite online
     * licence or with no article. The bundle carries the article ID, the article, the current
     * barcode string when there is one, and the AddNewBC operation. BUNDLE_FROM_PRINT is false
     * only in card mode.
     */
    private void showGenerateBCFragment() {
        if (DMLicType.INSTANCE.getDM_ONLINE_LITE()) {
            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_need_only_online));
            return;
        }

        if (currentArt == null) {
            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.sett_art_not_selected));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("artID", currentArt.getId());
        if (currentBarcode != null) {
            bundle.putString(Constants.BUNDLE_BARCODE_STRING, currentBarcode.Barcode);
        }
        bundle.putParcelable(Constants.BUNDLE_ART, currentArt);
        bundle.putSerializable(Constants.BUNDLE_TYPE_OPERATION_BARCODE, Enums.TypeOpenBarcodeForm.AddNewBC);

        if (FromCard) {
            bundle.putBoolean(Constants.BUNDLE_FROM_PRINT, false);
        } else {
            bundle.putBoolean(Constants.BUNDLE_FROM_PRINT, true);
        }

        getParentActivity().setFragment(new FragmentAddNewBC(), bundle, "TAG_GenerateFragment", true);
    }

    @Override
    public void setContent() {
        if (currentArt == null) {
            svFrPrintContent.setVisibility(View.GONE);
            tvFrPrintDoScanArt.setVisibility(View.VISIBLE);
            fbPrintingSend.hide();
        } else {
            svFrPrintContent.setVisibility(View.VISIBLE);
            tvFrPrintDoScanArt.setVisibility(View.GONE);
            fbPrintingSend.show();

            setTextToTextView(tvPrintArtName, "", currentArt.getName());
            setTextToTextView(tvPrintBarcode, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_bc) + ": ", currentBarcode.Barcode);
            // The unit line joins the barcode's name with its formatted quantity in brackets; for
            // example, a name U with quantity 10 reads as U(10).
            setTextToTextView(tvPrintUnit, "Ед. изм.: ", currentBarcode.Name + "(" + CommonExtKt.formatUI(currentBarcode.Quant) + ")");
            setTextToTextView(tvPrintAttr1, DMSettings.Attr1 + ": ", currentArt.getAttr1());
            setTextToTextView(tvPrintAttr2, DMSettings.Attr2 + ": ", currentArt.getAttr2());
            setTextToTextView(tvPrintAttr3, DMSettings.Attr3 + ": ", currentArt.getAttr3());
            setTextToTextView(tvPrintAttr4, DMSettings.Attr4 + ": ", currentArt.getAttr4());
            setTextToTextView(tvPrintAttr5, DMSettings.Attr5 + ": ", currentArt.getAttr5());
            setTextToTextView(tvPrintAttr6, DMSettings.Attr6 + ": ", currentArt.getAttr6());
            setTextToTextView(tvPrintAttr7, DMSettings.Attr7 + ": ", currentArt.getAttr7());
            setTextToTextView(tvPrintAttr8, DMSettings.Attr8 + ": ", currentArt.getAttr8());
            setTextToTextView(tvPrintAttr9, DMSettings.Attr9 + ": ", currentArt.getAttr9());
            setTextToTextView(tvPrintAttr10, DMSettings.Attr10 + ": ", currentArt.getAttr10());
            // A currentQty of 0 displays "1", and 1.25 displays "1.25"; the weight unit beside it
            // is the barcode's name.
            dmetPrintWeight.setText(currentQty == 0 ? "1" : String.valueOf(currentQty));
            tvPrintWeightModifer.setText(currentBarcode.Name);

            // A price label appears only for a positive value, so zero or negative prices hide it
            // instead of showing a zero amount.
            if (currentArt.getPrice() > 0) {
                tvPrintPrice.setText(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_price_title), CommonExtKt.formatUI(currentArt.getPrice()), DMSettings.CurrentCurrency));
                tvPrintPrice.setVisibility(View.VISIBLE);
            } else {
                tvPrintPrice.setVisibility(View.GONE);
            }
            if (currentArt.getPriceDiscount() > 0) {
                tvPrintPriceDiscount.setText(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_price_discount_title), CommonExtKt.formatUI(currentArt.getPriceDiscount()), DMSettings.CurrentCurrency));
                tvPrintPriceDiscount.setVisibility(View.VISIBLE);
            } else {
                tvPrintPriceDiscount.setVisibility(View.GONE);
            }

            // Print-after-scan prints straight away, but only for an article with a non-empty ID;
            // without one it asks the user to select an article.
            if (dmswPrintOnScan.isChecked()) {
                if (!currentArt.getId().equals("")) {
                    onEnterPressed();
                } else
                    AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_select_art));
            }
        }
    }

    /**
     * A null or empty value clears and hides the view, so missing attributes leave no blank "name:
     * " lines; the prefix is added only when a value is shown.
     */
    public void setTextToTextView(TextView TV, String Prefix, String Value) {
        if (CommonExtKt.javaNullOrEmpty(Value)) {
            TV.setText("");
            TV.setVisibility(View.GONE);
        } else {
            TV.setText(Prefix + Value);
            TV.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBarcodeScanned(BarcodeArgs mBarcodeArgs) {
        currentBarcode = new Barcode();
        BCTemplate BCT = BCTemplatesCore.getBCTemplate(mBarcodeArgs.getBarcode());
        if (BCT.isFind && BCT.TypeTemplate == Enums.TypeBarcodeTemplate.Art) {
            currentBarcode.Barcode = BCT.Barcode;
            currentQty = Float.valueOf(BCT.KG + "." + BCT.GM);
        } else {
            currentBarcode.Barcode = mBarcodeArgs.getBarcode();
            currentQty = 1;
        }
        findArt(currentBarcode.Barcode, null);
    }

    /**
     * Background lookup that returns every matching SelectedArt; the result list drives whether
     * the fragment sets the article directly or asks the user to choose.
     */
    class FindArt extends DMAsyncTask<ArrayList<SelectedArt>> {
        String barcode;
        String ArtID;

        /**
         * The wait dialog is shown as soon as the task is built, under the "FindArt" tag, before
         * the task starts.
         */
        public FindArt(String Barcode, String ArtID) {
            super(FragmentPrint.this.getParentActivity());
            this.barcode = Barcode;
            this.ArtID = ArtID;
            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(null,
                    FragmentPrint.this.getParentActivity().getResources().getString(R.string.res_art_finding),
                    FragmentPrint.this.getParentActivity().getResources().getString(R.string.res_cancel)), "FindArt");
        }

        @Override
        protected ArrayList<SelectedArt> doInBackground(Object... objects) {
            try {
                if (ArtID != null && CommonExtKt.javaNullOrEmpty(barcode)) {
                    return SelectedArt.Companion.getByID(ArtID);
                } else {
                    if (DMSettings.WebUse) {
                        return SOAP_Old.GetArtOnBC(barcode);
                    } else {
                        return SelectedArt.Companion.getByBC(barcode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SelectedArt> selectedArts) {
            super.onPostExecute(selectedArts);
            try {
                if (selectedArts == null || selectedArts.size() == 0)
                    AlertInstruments.Companion.getInstance().showToast(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_not_found_by_bc), barcode));
                else {
                    if (selectedArts.size() == 1) {
                        SelectedArt finArt = selectedArts.get(0);
                        currentArt = finArt.getArt();
                        currentBarcode = finArt.getBarcode();
                        setContent();
                    } else if (selectedArts.size() > 1) {
                        showAllArtsOnBC(selectedArts);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog's names are built in list order, so the position it reports indexes straight back
     * into arrayArt.
     */
    private void showAllArtsOnBC(ArrayList<SelectedArt> listArt) {
        final ArrayList<SelectedArt> arrayArt = listArt;
        String[] arrayName = new String[arrayArt.size()];
        for (int i = 0; i < arrayArt.size(); i++) {
            arrayName[i] = arrayArt.get(i).getArt().getName();
        }

        DMListDialog dialog = DMListDialog.newInstanceSingle(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_select_art), arrayName, new String[]{UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel)});
        dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
            @Override
            public void onItemSelected(String item, int position) {
                SelectedArt selectedArt = arrayArt.get(position);
                currentArt = selectedArt.getArt();
                // A search from the toolbar may run before any barcode was set
                if (currentBarcode == null) {
                    currentBarcode = new Barcode();
                }
                // The chosen barcode's fields are copied into the current Barcode object in place,
                // and its article ID is set to the chosen article, so barcode and article stay
                // paired.
                currentBarcode.ArtID = currentArt.getId();
                currentBarcode.Barcode = selectedArt.getBarcode().Barcode;
                currentBarcode.Name = selectedArt.getBarcode().Name;
                currentBarcode.Quant = selectedArt.getBarcode().Quant;
                setContent();
            }

            @Override
            public void onItemsSelected(String[] items, int[] positions) {
            }
        });
        dialog.show(getFragmentManager(), "TAG_ShowAllArtOnBCDialog");
    }

    @Override
    public boolean onEnterPressed() {
        if (currentArt != null && !(currentArt.getId().equals(""))) {
            if (dmetPrintQty.getText().toString().isEmpty()) {
                AlertInstruments.Companion.getInstance().showSnackBar(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_doc_enter_qty));
                return true;
            }

            if (dmswPrintKM.isChecked() && currentArt.getMarkType() == Enums.MarkType.USUAL) {
                AlertInstruments.Companion.getInstance().showSnackBar(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_doc_not_mark));
                return true;
            }

            if (DMLicType.INSTANCE.getDM_STANDART()) {
                // No printing under the standard licence
                return true;
            } else {
                PrinterData printOut = new PrinterData();
                // A marking print uses the KM type and the KM print mask; all other prints use the
                // article type and the ordinary mask.
                if (dmswPrintKM.isChecked() && currentArt.getMarkType() != Enums.MarkType.USUAL) {
                    printOut.setType(Enums.TypePrint.KM);
                    printOut.setPrn(DMSettings.PrnMaskKM);
                } else {
                    printOut.setType(Enums.TypePrint.ART);
                    printOut.setPrn(DMSettings.PrnMask);
                }
                printOut.setArt(currentArt);
                printOut.setBarcode(currentBarcode);
                // The quantity must be an integer string because it goes through Integer.parseInt,
                // for example "3" becomes 3 labels' quantity. The coefficient is the weight text,
                // a space and the unit name, so weight "2" with unit name U gives "2 U".
                printOut.setQty(Integer.parseInt(dmetPrintQty.getText().toString()));
                printOut.setCoef(dmetPrintWeight.getText().toString() + " " + currentBarcode.Name);
                PrinterService.Companion.print(getParentActivity(), printOut);
            }
        } else
            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_select_art));
        return true;
    }
}
