/*
 * Opens the one-barcode camera screen for a result. The screen's behaviour comes from
 * DMCameraScanner; this class only adds launch helpers that show an error dialog when the activity
 * cannot be started.
 */
package com.galnodex.datamobile.forms.activities;

import android.app.Activity;
import android.content.Intent;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.elements.DMCameraScanner;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.instruments.AlertInstruments;

/**
 * The second camera view (setting TypeCameraView 1): the same one-barcode camera screen, returning
 * the text in the "barcode" extra.
 */
public class CameraClass extends DMCameraScanner {

    public static void open(Activity context) {
        // Uses the shared barcode request code, so the caller's onActivityResult can recognise
        // camera results by Constants.REQUEST_CAMERA_FOR_BC.
        open(context, Constants.REQUEST_CAMERA_FOR_BC);
    }

    public static void open(Activity context, int requestCode) {
        try {
            context.startActivityForResult(new Intent(context, CameraClass.class), requestCode);
        } catch (Exception e) {
            // If the launch fails, a one-button dialog appears instead of a crash, and the caller
            // gets no result.
            AlertInstruments.Companion.getInstance().showDialogOneBtn(context, null,
                    context.getResources().getString(R.string.res_camera_open_error), "Закрыть", null);
        }
    }
}
