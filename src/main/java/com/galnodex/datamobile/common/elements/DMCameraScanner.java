/*
 * Runs a full-screen camera barcode scan that another activity starts for a result, and returns
 * the first code it decodes. open builds an explicit intent and starts it with a request code,
 * which defaults to Constants.REQUEST_CAMERA_FOR_BC. onCreate sets up the toolbar's close and
 * flash actions and puts the scanner view into the layout. The camera runs only between onResume
 * and onPause. handleResult returns the decoded text with RESULT_OK, and the close button returns
 * RESULT_CANCELED.
 */
package com.galnodex.datamobile.common.elements;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.dmelements.views.DMToolbar;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DMCameraScanner extends DMBaseFragmentActivity
        implements ZXingScannerView.ResultHandler {
    /**
     * Current torch state. It starts false by Java default, so the first tap on the flash item
     * turns the light on.
     */
    boolean UseFlash;
    private ZXingScannerView mScannerView;

    public static void open(Activity context) {
        open(context, Constants.REQUEST_CAMERA_FOR_BC);
    }

    public static void open(Activity context, int requestCode) {
        try {
            Intent intent = new Intent(context, DMCameraScanner.class);
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Any exception from starting the activity, such as no matching component, becomes a
            // one-button dialog and does not reach the caller.
            AlertInstruments.Companion.getInstance().showDialogOneBtn(context, null,
                    context.getResources().getString(R.string.res_camera_open_error),
                    "Закрыть", null);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Applies the orientation from settings before any view is built. onResume applies it
        // again on every return.
        setRequestedOrientation(DMSettings.AppOrientation.getValue());

        // The view is created here but added to the layout only at the end of onCreate, after the
        // toolbar is wired.
        mScannerView = new ZXingScannerView(this);
        setContentView(R.layout.dmcamerascanner);
        RelativeLayout rCSView = findViewById(R.id.relScannerToolbar);
        // получаем элемент ActionBar
        DMToolbar toolbar = findViewById(R.id.cameraScannerToolbar);
        setToolbar(toolbar);
        initToolbar(R.menu.menu_camera, getResources().getString(R.string.res_do_scan_bc), null, R.drawable.ic_close_w);
        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The intent carries no "barcode" extra, so the caller gets RESULT_CANCELED with
                // no scan data.
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        setToolbarOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.action_toolbar_camera_flash) {
                    UseFlash = !UseFlash;
                    // The flag, the camera torch and the icon change together, so the icon always
                    // matches the state just sent to the camera.
                    mScannerView.setFlash(UseFlash);
                    item.setIcon(UseFlash ? R.drawable.icon_flash_on : R.drawable.icon_flash_off);
                }
                // Returns true for every item, so the toolbar consumes all menu clicks, not only
                // the flash item.
                return true;
            }
        });

        // Add the scanner view to the layout
        rCSView.addView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        setRequestedOrientation(DMSettings.AppOrientation.getValue());
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here frees the camera whenever the activity leaves the foreground. onResume
        // starts it again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent data = new Intent();
        // The caller reads the decoded text under the "barcode" key, so the receiving side must
        // use the same string.
        data.putExtra("barcode", rawResult.getText());
        setResult(Activity.RESULT_OK, data);
        // Finishing on the first result means each launch returns at most one code.
        finish();
    }
}
