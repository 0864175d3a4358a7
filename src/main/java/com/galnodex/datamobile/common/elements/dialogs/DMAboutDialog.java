/*
 * Builds the about dialog from the dialog_about layout. The app's version name from the package
 * manager and DMSettings.DeviceID fill two formatted strings, and the manual button calls the
 * listener. The listener is held only in this instance, not in the fragment arguments.
 */
package com.galnodex.datamobile.common.elements.dialogs;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.helpers.interfaces.OnAboutDialogListener;

/**
 * "О программе": the version and the device ID, with a button that opens the user manual through
 * the listener.
 */
public class DMAboutDialog extends DialogFragment {

    private OnAboutDialogListener mOnAboutDialogListener;

    public static DMAboutDialog newInstance() {
        return new DMAboutDialog();
    }

    public void setOnAboutDialogListener(OnAboutDialogListener listener) {
        mOnAboutDialogListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because AlertDialog takes the view through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_about, null);

        String version = "";
        // If the package lookup fails, the version stays empty and the dialog still opens.
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) { e.printStackTrace(); }

        ((TextView) view.findViewById(R.id.tvAboutVersion)).setText(getString(R.string.res_about_version, version));
        ((TextView) view.findViewById(R.id.tvAboutDeviceID)).setText(getString(R.string.res_about_device_id, DMSettings.DeviceID));

        Button btnAboutManual = view.findViewById(R.id.btnAboutManual);
        btnAboutManual.setOnClickListener(v -> {
            // This button sits inside the custom view, not among the dialog buttons, so a click
            // does not close the dialog. With no listener, the click does nothing.
            if (mOnAboutDialogListener != null) mOnAboutDialogListener.onManualButtonClicked();
        });

        // The close button has no handler; AlertDialog dismisses the dialog for it on its own.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.res_about_title)
                .setView(view)
                .setPositiveButton(R.string.res_about_close, null)
                .create();
    }
}
