/*
 * Collects contact details for a license request and passes them to OnLicQueryListener as five
 * strings when the send button is pressed. The fields are email, name, phone, company and license
 * type, plus a switch that adds a suffix to the type. newInstance stores the button captions and
 * the title in the arguments for the base dialog. getDialogBuilder builds the dialog around the
 * form from getBodyView. The listener comes from the host activity in onAttach or from the setter.
 */
package com.galnodex.datamobile.common.elements.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.helpers.interfaces.OnLicQueryListener;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.dialogs.DMBaseDialog;
import com.galnodex.dmelements.views.DMEditText;
import com.galnodex.dmelements.views.DMSwitchView;

public class DMLicQueryDialog extends DMBaseDialog {
    DMEditText dmetDialogLicEmail;
    DMEditText dmetDialogLicFIO;
    DMEditText dmetDialogLicPhone;
    DMEditText dmetDialogLicCompany;
    AppCompatSpinner spDialogLicType;
    DMSwitchView dmsvDialogLicEGAIS;

    OnLicQueryListener mOnLicQueryListener;

    public static DMLicQueryDialog newInstance() {
        DMLicQueryDialog dialog = new DMLicQueryDialog();
        Bundle args = new Bundle();
        // These argument keys are read by the base dialog. getPositiveButtonText below returns the
        // send caption stored here.
        args.putString("PositiveButtonText", UtilsNew.Companion.getInstance().getResourcesString(R.string.res_send));
        args.putString("NegativeButtonText", UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel));
        args.putString("Title", UtilsNew.Companion.getInstance().getResourcesString(R.string.res_enter_data));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getBodyView());
        // The send handler reads the views bound in getBodyView, so it depends on that method
        // having returned a view.
        builder.setPositiveButton(getPositiveButtonText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener, pressing send only dismisses the dialog and the entered data
                // is dropped.
                if (getOnLicQueryListener() != null) {
                    // The fifth argument is the selected spinner text. The fixed suffix is
                    // appended only when the switch is checked, so an unchecked switch sends the
                    // spinner text unchanged.
                    getOnLicQueryListener().onCommit(DMLicQueryDialog.this.dmetDialogLicEmail.getText().toString(),
                            DMLicQueryDialog.this.dmetDialogLicFIO.getText().toString(),
                            DMLicQueryDialog.this.dmetDialogLicPhone.getText().toString(),
                            DMLicQueryDialog.this.dmetDialogLicCompany.getText().toString(),
                            DMLicQueryDialog.this.spDialogLicType.getSelectedItem().toString() + (
                                    dmsvDialogLicEGAIS.isChecked() ? " (ЕГАИС)" : ""));
                }
                // Dismisses whether or not a listener was called.
                dismiss();
            }
        });

        // The close button ignores the form and only dismisses.
        builder.setNegativeButton(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        // The single & runs both getters. The neutral button appears only when both the text and
        // the listener are non-null.
        if (getNeutralButtonText() != null & getClickNeutralButton() != null)
            builder.setNeutralButton(getNeutralButtonText(), getClickNeutralButton());
        return builder;
    }

    protected View getBodyView() {
        try {
            // The inflater comes from the activity's system service. The view is inflated without
            // a parent, and the dialog hosts it.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_get_license, null);
            dmetDialogLicEmail = dialogView.findViewById(R.id.dmetDialogLicEmail);
            dmetDialogLicFIO = dialogView.findViewById(R.id.dmetDialogLicFIO);
            dmetDialogLicPhone = dialogView.findViewById(R.id.dmetDialogLicPhone);
            dmetDialogLicCompany = dialogView.findViewById(R.id.dmetDialogLicCompany);
            spDialogLicType = dialogView.findViewById(R.id.spDialogLicType);
            dmsvDialogLicEGAIS = dialogView.findViewById(R.id.dmsvDialogLicEGAIS);
            spDialogLicType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                    // Position 0 switches the option off and disables it, so that type can never
                    // carry the suffix. Other positions re-enable the switch but keep its current
                    // checked state.
                    if (position == 0) {
                        dmsvDialogLicEGAIS.setEnabled(false);
                        dmsvDialogLicEGAIS.setChecked(false);
                    } else {
                        dmsvDialogLicEGAIS.setEnabled(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            return dialogView;
        } catch (Exception ex) {
            // Any failure while binding shows an error dialog and returns null, so the builder
            // gets a null view.
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_dialog),
                    ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Auto-wires the host activity as the listener when it implements the interface. Otherwise
        // setOnLicQueryListener must supply one.
        if (context instanceof OnLicQueryListener)
            mOnLicQueryListener = (OnLicQueryListener) context;
    }

    public OnLicQueryListener getOnLicQueryListener() {
        return mOnLicQueryListener;
    }

    public void setOnLicQueryListener(OnLicQueryListener onLicQueryListener) {
        this.mOnLicQueryListener = onLicQueryListener;
    }
}
