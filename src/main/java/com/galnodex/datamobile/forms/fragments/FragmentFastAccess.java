/*
 * Looks up a barcode on the server and shows the reply as plain text, an HTML page or a loaded
 * URL. A lookup can start from the "barcode" argument, from the search button, from a scan or from
 * an activity result with request code 1. Each goes through getDataFromServer, which starts a
 * FastAccess task whose string result goes to setContent. When the fragment is opened from a
 * document, the "typeFastAccess" argument can make the task call the document lookup with "DocID".
 * The same flag also switches the toolbar navigation to back instead of the drawer.
 */
package com.galnodex.datamobile.forms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.SOAP_Old;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.dmelements.dialogs.DMWaitDialog;
import com.galnodex.dmelements.views.DMEditText;

public class FragmentFastAccess extends DMBaseFragment {

    // region Inner classes

    class FastAccess extends DMAsyncTask<String> {

        /**
         * Barcode sent to the server call. It can be the empty string when a document-level lookup
         * starts without a scan.
         */
        String barcode;

        public FastAccess(String barcode) {

            // The wait dialog is shown as soon as the task is built, under the tag "FastAccess",
            // before the task has started.
            super(getParentActivity());
            this.barcode = barcode;
            String loadingMsg = UtilsNew.Companion.getInstance()
                    .getResourcesString(R.string.res_load_data_from_server) ;
            DMWaitDialog progressDlg = DMWaitDialog.newInstanceSpinner(null,
                    loadingMsg, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel));

            showWaitProgressDialog(progressDlg, "FastAccess");
        }

        @Override
        protected String doInBackground(Object... params) {
            try {

                // Doc and ArtInDoc types call the document lookup with docID. Any other type,
                // including null when no arguments were given, uses the plain barcode lookup.
                if (mTypeFastAccess == Enums.TypeFastAccess.Doc || mTypeFastAccess == Enums.TypeFastAccess.ArtInDoc)
                    return SOAP_Old.FastAccessDoc(docID, barcode);
                else
                    return SOAP_Old.FastAccess(barcode);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, so the screen shows the load-error text instead of
            // a server reply.
            return UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_error);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                setContent(s);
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

        View view = inflater.inflate(R.layout.fragment_fast_access, null);

        // Arguments are optional. Without them, mBarcode, mTypeFastAccess and docID stay null and
        // fromDoc stays false.
        if (getArguments() != null) {
            mBarcode = getArguments().getString("barcode");
            fromDoc = getArguments().getBoolean("fromDoc");
            if (fromDoc) {
                // The type is read only when fromDoc is set, and DocID only for Doc or ArtInDoc
                // types.
                mTypeFastAccess = (Enums.TypeFastAccess) getArguments().getSerializable("typeFastAccess");
                if (mTypeFastAccess == Enums.TypeFastAccess.Doc || mTypeFastAccess == Enums.TypeFastAccess.ArtInDoc) {
                    docID = getArguments().getString("DocID");
                }
            }
        }

        getParentActivity().setCameraButtonVisibility(true);
        // When opened from a document, the navigation icon is a back arrow, and the click handler
        // below goes back instead of toggling the drawer.
        getParentActivity().initToolbar(R.menu.menu_fast_access,
            UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_fa),
            null, (fromDoc ? R.drawable.ic_back : R.drawable.ic_menu_w));
        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromDoc)
                    getParentActivity().onBackPressed();
                else
                    ((MainActivity) getParentActivity()).toggleDrawer();
            }
        });

        ImageButton ibFastAccessSearch = (ImageButton) view.findViewById(R.id.ibFastAccessSearch);
        // These views must be bound before the lookups below start, because onBarcodeScanned
        // writes into dmetFastAccessBC.
        dmetFastAccessBC = (DMEditText) view.findViewById(R.id.dmetFastAccessBC);
        svFastAccessText = (ScrollView) view.findViewById(R.id.svFastAccessText);
        wvFastAccessText = (WebView) view.findViewById(R.id.wvFastAccessText);
        // An initial scale of 1, together with overview mode and a wide viewport, makes pages
        // start zoomed out to fit the screen. Pinch zoom stays on, and the on-screen zoom buttons
        // are hidden.
        wvFastAccessText.setInitialScale(1);
        wvFastAccessText.getSettings().setJavaScriptEnabled(true);
        wvFastAccessText.getSettings().setSupportZoom(true);
        wvFastAccessText.getSettings().setLoadWithOverviewMode(true);
        wvFastAccessText.getSettings().setUseWideViewPort(true);
        wvFastAccessText.getSettings().setBuiltInZoomControls(true);
        wvFastAccessText.getSettings().setDisplayZoomControls(false);
        wvFastAccessText.setWebChromeClient(new WebChromeClient());
        wvFastAccessText.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvFastAccessText.setScrollbarFadingEnabled(false);
        tvFastAccessText = (TextView) view.findViewById(R.id.tvFastAccessText);
        tvFastAccessText.setLinksClickable(true);
        tvFastAccessText.setMovementMethod(new LinkMovementMethod());

        // A barcode passed in the arguments is looked up at once and copied into the input field.
        if (mBarcode != null)
            onBarcodeScanned(new BarcodeArgs(mBarcode));

        // A Doc type also starts a lookup with an empty barcode. If a barcode argument was given
        // too, two tasks are started.
        if (mTypeFastAccess == Enums.TypeFastAccess.Doc)
            getDataFromServer("");

        // The search button looks up whatever text is in the input field, including an empty
        // field.
        ibFastAccessSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBarcodeScanned(new BarcodeArgs(dmetFastAccessBC.getText().toString()));
            }
        });

        // The scan prompt is set after any lookup has been started. A result delivered to
        // setContent later replaces it.
        tvFastAccessText.setText("" + UtilsNew.Companion.getInstance().getResourcesString(R.string.res_do_scan_bc));

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with RESULT_OK reads the "barcode" extra and looks it up. Unlike a scan,
        // this path does not copy the barcode into the input field.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK)
                    getDataFromServer(data.getStringExtra("barcode"));
                break;
        }
    }

    // endregion Standard methods

    // region Methods

    private void getDataFromServer(String barcode) {
        DMAsyncLoader.newInstance().startTask(new FastAccess(barcode));
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs barcodeArgs) {
        // The field shows the barcode that is being looked up, so the search button can repeat the
        // lookup.
        dmetFastAccessBC.setText("" + barcodeArgs.getBarcode());
        getDataFromServer(barcodeArgs.getBarcode());
    }

    public void setContent(String content) {

        // A null result is ignored, so whatever was shown before stays on screen.
        if (content == null)
            return;

        boolean isUrl = URLUtil.isValidUrl(content)
                || content.startsWith("www") || content.startsWith("http");
        // The HTML test lowercases with Locale.ROOT, so "<!DOCTYPE HTML" and "<HTML" both match
        // regardless of the device locale.
        String lower = content.toLowerCase(Locale.ROOT);
        boolean isHtml = lower.contains("<html") || lower.contains("<!doctype html");
        if (isHtml || isUrl) {
            try {
                // HTML is checked first, so a reply that looks like both a URL and HTML is
                // rendered as markup. A "www" address is passed through URLUtil.guessUrl to add a
                // scheme before loading.
                if (isHtml)
                    wvFastAccessText.loadDataWithBaseURL(null, content, "text/html", "UTF-8", "about:blank");
                else if (isUrl)
                    wvFastAccessText.loadUrl(content.startsWith("www") ? URLUtil.guessUrl(content) : content);
                svFastAccessText.setVisibility(View.GONE);
                wvFastAccessText.setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // Plain text goes into the scrolling text view, and the web view is hidden.
            tvFastAccessText.setText(content);
            svFastAccessText.setVisibility(View.VISIBLE);
            wvFastAccessText.setVisibility(View.GONE);
        }
    }

    // endregion Methods

    // region Properties

    Enums.TypeFastAccess mTypeFastAccess;
    /**
     * True when the fragment was opened from a document. It decides the navigation icon and the
     * click action.
     */
    boolean fromDoc;
    /**
     * Set only for Doc and ArtInDoc types. It is sent with the barcode to the document lookup.
     */
    String docID;
    /**
     * Barcode from the arguments, looked up once when the view is created; null when none was
     * given.
     */
    String mBarcode = null;
    DMEditText dmetFastAccessBC;
    ScrollView svFastAccessText;
    TextView tvFastAccessText;
    WebView wvFastAccessText;

    // endregion Properties
}
