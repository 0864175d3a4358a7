/*
 * Shows the device's license ID and license type, lets the user copy the ID to the clipboard, and
 * lets them send a license request. onCreateView calls Licensing.GetLicenseInfo, then fills the
 * labels from DMLicType and DMSettings.DeviceID. The request button needs a network connection and
 * opens DMLicQueryDialog. Its onCommit checks the contact fields, then hands a SendQueryLic task
 * to DMAsyncLoader. The task shows a spinner from its constructor, sends the labelled values as
 * one newline-joined string through LicenceSource.sendRequest, and reports success or the error in
 * a dialog.
 */
package com.galnodex.datamobile.forms.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.Licensing;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.elements.dialogs.DMLicQueryDialog;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.datamobile.common.helpers.interfaces.OnLicQueryListener;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.dmelements.dialogs.DMWaitDialog;

import stand_in.LicenceSource;

public class FragmentLicense extends DMBaseFragment {
    /**
     * License type text for the type label, set once in onCreateView. The onCommit parameter of
     * the same name shadows it, so a request carries the type picked in the dialog, not this
     * value.
     */
    String typeLic;

    public FragmentLicense() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_license, null);

        final Button btnLicenseGet = (Button) rootView.findViewById(R.id.btnLicenseGet);
        final Button btnLicenseCopyID = (Button) rootView.findViewById(R.id.btnLicenseCopyID);
        final TextView tvLicenseID = (TextView) rootView.findViewById(R.id.tvLicenseID);
        final TextView tvLicenseType = (TextView) rootView.findViewById(R.id.tvLicenseType);
        final TextView tvLicenseTypeNFR = (TextView) rootView.findViewById(R.id.tvLicenseTypeNFR);

        // Runs before the license state, type text, NFR flag and device ID are read below, so
        // those reads happen after this call.
        Licensing.GetLicenseInfo(getContext());
        // Captured as a final local, so the copy listener copies the ID as it was when the view
        // was created, even if DMSettings.DeviceID changes later.
        final String id = DMSettings.DeviceID;
        // Only the OK state shows the stored type text; every other state shows the demo label.
        // Appending "" turns a null text into the string "null" instead of throwing.
        if (DMLicType.INSTANCE.getDM_LICENSE_STATE() == DMLicType.LicenseState.OK) {
            typeLic = DMLicType.INSTANCE.getDM_LICENSE_STATE_TEXT() + "";
        } else {
            typeLic = Utils.getResourcesString(R.string.res_demo);
        }
        // GONE removes the NFR label from the layout entirely rather than leaving an empty gap.
        tvLicenseTypeNFR.setVisibility(DMLicType.INSTANCE.getDM_NFR() ? View.VISIBLE : View.GONE);

        getParentActivity().setCameraButtonVisibility(false);
        getParentActivity().initToolbar(R.menu.menu_lic, Utils.getResourcesString(R.string.res_menu_lics), null, R.drawable.ic_menu_w);
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException when the navigation icon is tapped.
        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getParentActivity()).toggleDrawer();
            }
        });

        tvLicenseID.setText(getResources().getString(R.string.res_lic_id) + ": " + id);
        tvLicenseType.setText(Utils.getResourcesString(R.string.res_type_lic) + ": " + typeLic);

        btnLicenseCopyID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getParentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the bare ID, without the label prefix shown in tvLicenseID.
                clipboard.setText(id);
                Utils.showToast(Utils.getResourcesString(R.string.res_id_was_copied));
            }
        });

        btnLicenseGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the dialog never opens and only a toast is shown.
                if (Utils.isNetworkConnected(getParentActivity())) {
                    DMLicQueryDialog dmLicQueryDialog = DMLicQueryDialog.newInstance();
                    dmLicQueryDialog.setOnLicQueryListener(new OnLicQueryListener() {
                        @Override
                        public void onCommit(String email, String fio, String telephone, String company, String typeLic) {
                            // The flag stays true only if all four contact fields are non-empty;
                            // typeLic is not checked. For example, email "a@b" with an empty fio
                            // gives false, so a toast is shown and nothing is sent.
                            boolean flag = true;
                            flag &= (email.length() > 0);
                            flag &= (fio.length() > 0);
                            flag &= (telephone.length() > 0);
                            flag &= (company.length() > 0);
                            if (flag) {
                                DMAsyncLoader dmAsyncLoader = DMAsyncLoader.newInstance();
                                // Each value is prefixed with its localized label, and the device
                                // ID with "ID: ", so the six strings arrive already labelled for
                                // the request body.
                                SendQueryLic sqldOp = new SendQueryLic(getParentActivity(),
                                        Utils.getResourcesString(R.string.res_lic_email) + ": " + email,
                                        Utils.getResourcesString(R.string.res_lic_fio) + ": " + fio,
                                        Utils.getResourcesString(R.string.res_lic_phone) + ": " + telephone,
                                        Utils.getResourcesString(R.string.res_lic_company) + ": " + company,
                                        Utils.getResourcesString(R.string.res_lic_type_lic) + ": " + typeLic,
                                        "ID: " + DMSettings.DeviceID);
                                dmAsyncLoader.startTask(sqldOp);
                            } else {
                                Utils.showToast(Utils.getResourcesString(R.string.res_lic_data_is_empty));
                            }
                        }
                    });
                    dmLicQueryDialog.show(getFragmentManager(), "GetLicDialog");
                } else {
                    Utils.showToast(Utils.getResourcesString(R.string.res_need_network_for_operation));
                }
            }
        });
        return rootView;
    }

    /**
     * Background task that sends one license request, built and started only from the dialog's
     * onCommit.
     */
    class SendQueryLic extends DMAsyncTask {
        String Mail;//email
        String FIO;//fio
        String Telephone;//phone
        String Company;//company
        String Type;
        String ID;

        /**
         * The wait dialog is shown here in the constructor, so the spinner appears as soon as the
         * task is built, before startTask runs it.
         */
        public SendQueryLic(DMBaseFragmentActivity dmBaseFragmentActivity, String mail, String fio, String phone,
                            String comapany, String type, String ID) {
            super(dmBaseFragmentActivity);
            this.Mail = mail;
            this.FIO = fio;
            this.Telephone = phone;
            this.Company = comapany;
            this.Type = type;
            this.ID = ID;
            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(null, Utils.getResourcesString(R.string.res_sending),
                    Utils.getResourcesString(R.string.res_cancel)), "SendQueryLic");
        }

        @Override
        protected Object doInBackground(Object... object) {
            try {
                // Joins the six values with "\n" in a fixed order: Mail, FIO, Telephone, Company,
                // Type, ID.
                LicenceSource.sendRequest(Mail + "\n" + FIO + "\n" + Telephone + "\n" + Company + "\n" + Type + "\n" + ID);
                // Reached only if sendRequest returns without throwing; any exception skips it and
                // goes to the error dialog instead.
                Utils.showDialog(getParentActivity(), Utils.getResourcesString(R.string.res_lic_query_thankyou));
            } catch (Exception e) {
                // The error dialog appends the exception's toString on a new line after the
                // localized error text.
                Utils.showDialog(getParentActivity(), Utils.getResourcesString(R.string.res_lic_query_error) + "\r\n" + e);
                e.printStackTrace();
            }
            // Always returns null, so onPostExecute always receives null.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }
}
