/*
 * Builds one tab of the settings screen. The tab type read from the fragment arguments picks which
 * of five button panels is shown. Each button then pushes another settings fragment onto the
 * parent activity, opens the scanner settings, or runs a database task. Licence flags from
 * DMLicType hide the online-exchange button and block the EGAIS screen. Two inner tasks copy the
 * single file dm_base.db byte for byte between the app's database directory and the folder given
 * by Constants.dbLocalPath(): export goes one way and restore the other. Each task shows a wait
 * dialog and reports success with a toast, or failure with the caught exception text as an error.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.dmelements.dialogs.DMWaitDialog;
import com.galnodex.dmelements.dialogs.DMYesNoDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One class serves every settings tab; what an instance shows depends only on mCurrentTypeTab,
 * while all button handlers are wired the same way for every tab.
 */
public class FragmentSettingsGeneralTab extends DMBaseFragment {

    /**
     * Panels for the five tabs, one per Enums.TabSettings case handled in onCreateView; only the
     * one matching mCurrentTypeTab is made visible there.
     */
    LinearLayout llSettingsTabCommon;
    LinearLayout llSettingsTabDB;
    LinearLayout llSettingsTabDevices;
    LinearLayout llSettingsTabExchange;
    LinearLayout llSettingsTabTemplate;

    /**
     * Tab this instance shows, given either by the arguments or by setCurrentTypeTab; if it is
     * still null when onCreateView reaches the switch, switching on a null enum throws
     * NullPointerException.
     */
    Enums.TabSettings mCurrentTypeTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setParentActivity((DMBaseFragmentActivity)getActivity());
        // Keeps this fragment object across configuration changes, so fields such as
        // mCurrentTypeTab outlive activity recreation, while the view is still rebuilt by this
        // method each time.
        setRetainInstance(true);
        setBarElevation(0);

        // Inflated with no parent, so the root's layout parameters are not resolved against
        // container; the fragment machinery attaches the returned view.
        final View v = inflater.inflate(
                R.layout.fragment_settings_general, null, false);

        llSettingsTabCommon = (LinearLayout)v.findViewById(R.id.llSettingsTabCommon);
        llSettingsTabDB = (LinearLayout)v.findViewById(R.id.llSettingsTabDB);
        llSettingsTabDevices = (LinearLayout)v.findViewById(R.id.llSettingsTabDevices);
        llSettingsTabExchange = (LinearLayout)v.findViewById(R.id.llSettingsTabExchange);
        llSettingsTabTemplate = (LinearLayout)v.findViewById(R.id.llSettingsTabTemplate);

        // When arguments exist they override any value set earlier through setCurrentTypeTab; if
        // the key is absent, getSerializable yields null and the field becomes null.
        if (getArguments() != null) {
            mCurrentTypeTab = (Enums.TabSettings) getArguments().getSerializable(Core.BUNDLE_TYPE_TAB_SETTINGS);
        }

        // Only the matching panel is set visible; this method never hides the other panels, so
        // they keep the visibility the layout gives them.
        switch (mCurrentTypeTab) {

            case COMMON:
                llSettingsTabCommon.setVisibility(View.VISIBLE);
                break;

            case DB:
                llSettingsTabDB.setVisibility(View.VISIBLE);
                break;

            case DEVICE:
                llSettingsTabDevices.setVisibility(View.VISIBLE);
                break;

            case EXCHANGE:
                llSettingsTabExchange.setVisibility(View.VISIBLE);
                break;

            case TEMPLATE:
                llSettingsTabTemplate.setVisibility(View.VISIBLE);
                break;
        }

        // Every button is looked up whatever the tab, so the layout must hold all these ids, even
        // inside hidden panels; a missing one comes back null and the later setVisibility or
        // setOnClickListener call on it throws.
        final Button btnOpenCommon = (Button) v.findViewById(R.id.btnOpenCommonSettings);
        final Button btnOpenDevices = (Button) v.findViewById(R.id.btnOpenDevicesSettings);
        final Button btnOpenArtAttrs = (Button) v.findViewById(R.id.btnOpenArtAttrsSettings);
        final Button btnOpenExchangeOffline = (Button) v.findViewById(R.id.btnOpenExchangeOfflineSettings);
        final Button btnOpenExchangeOnline = (Button) v.findViewById(R.id.btnOpenExchangeOnlineSettings);
        final Button btnOpenExchangeUnload = (Button) v.findViewById(R.id.btnOpenExchangeUnloadSettings);
        final Button btnOpenTemplateAllData = (Button) v.findViewById(R.id.btnOpenTemplateAllDataSettings);
        final Button btnOpenTemplateDiscrepancy = (Button) v.findViewById(R.id.btnOpenTemplateDiscrepancySettings);
        final Button btnOpenTemplateTask = (Button) v.findViewById(R.id.btnOpenTemplateTaskSettings);
        final Button btnOpenPack = (Button) v.findViewById(R.id.btnOpenPackSettings);
        final Button btnOpenTemplateSelected = (Button) v.findViewById(R.id.btnOpenTemplateSelectedSettings);
        final Button btnOpenButton = (Button) v.findViewById(R.id.btnOpenButtonSettings);
        final Button btnExportDB = (Button) v.findViewById(R.id.btnExportDBSettings);
        final Button btnRestoreDB = (Button) v.findViewById(R.id.btnRestoreDBSettings);
        final Button btnOpenClearDB = (Button) v.findViewById(R.id.btnOpenClearDBSettings);
        final Button btnOpenLostSelect = (Button) v.findViewById(R.id.btnOpenLostSelectSettings);
        final Button btnOpenScanner = (Button) v.findViewById(R.id.btnOpenScannerSettings);
        final Button btnOpenBCTemplates = (Button) v.findViewById(R.id.btnOpenBCTemplatesSettings);
        final Button btnOpenPrint = (Button) v.findViewById(R.id.btnOpenPrintSettings);
        final Button btnOpenDoc = (Button) v.findViewById(R.id.btnOpenDocSettings);
        final Button btnOpenEgais = (Button) v.findViewById(R.id.btnOpenEgaisSettings);
        final Button btnOpenGS1 = (Button) v.findViewById(R.id.btnOpenGS1Settings);
        final Button btnOpenOnlineCatalog = (Button) v.findViewById(R.id.btnSettingsOpenOnlineCatalog);
        final Button btnOpenSaas = (Button) v.findViewById(R.id.btnSettingsOpenSaas);

        // The SaaS button is hidden unconditionally and gets no click handler in this method.
        btnOpenSaas.setVisibility(View.GONE);

        // Online exchange is not available with the standard licences
        if (DMLicType.INSTANCE.getDM_STANDART() || DMLicType.INSTANCE.getDM_STANDART_PRO()) {
            btnOpenExchangeOnline.setVisibility(View.GONE);
        }

        // The five item-template buttons (AllData, Discrepancy, Task, Selected, LostSelect) all
        // open FragmentItemsSettingsNew and differ only in the DMDocFilters value stored under
        // BUNDLE_DOC_VIEW_TYPE; each click builds a new Bundle and a new fragment instance.
        btnOpenTemplateAllData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle params = new Bundle();
                params.putSerializable(Core.BUNDLE_DOC_VIEW_TYPE, Enums.DMDocFilters.AllData);

                getParentActivity().setFragment(new FragmentItemsSettingsNew(), params, null, true);
            }
        });

        btnOpenTemplateDiscrepancy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle params = new Bundle();
                params.putSerializable(Core.BUNDLE_DOC_VIEW_TYPE, Enums.DMDocFilters.Discrepancy);

                getParentActivity().setFragment(new FragmentItemsSettingsNew(), params, null, true);
            }
        });

        btnOpenTemplateTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle params = new Bundle();
                params.putSerializable(Core.BUNDLE_DOC_VIEW_TYPE, Enums.DMDocFilters.Task);

                getParentActivity().setFragment(new FragmentItemsSettingsNew(), params, null, true);
            }
        });

        btnOpenTemplateSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle params = new Bundle();
                params.putSerializable(Core.BUNDLE_DOC_VIEW_TYPE, Enums.DMDocFilters.Selected);

                getParentActivity().setFragment(new FragmentItemsSettingsNew(), params, null, true);
            }
        });

        btnOpenLostSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle params = new Bundle();
                params.putSerializable(Core.BUNDLE_DOC_VIEW_TYPE, Enums.DMDocFilters.LostSelect);

                getParentActivity().setFragment(new FragmentItemsSettingsNew(), params, null, true);
            }
        });

        // Export starts without confirmation; the task writes to a fixed path, so it replaces any
        // earlier export there.
        btnExportDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMAsyncLoader.newInstance().startTask(new ExportBase());
            }
        });

        btnRestoreDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restore overwrites the live database file, so it starts only after the user
                // answers yes in this dialog.
                final DMYesNoDialog dialog = DMYesNoDialog.newInstance(null,
                        Utils.getResourcesString(R.string.res_question_restore_db));

                dialog.setPositiveButtonClick(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new RestoreBase is created for each confirmation, so its wait dialog
                        // appears only after the user agrees.
                        DMAsyncLoader.newInstance().startTask(new RestoreBase());
                    }
                });

                dialog.setNegativeButtonClick(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // An exception from dismiss is printed and swallowed so it does not
                        // propagate out of the click handler.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Tag under which the dialog is added to the parent activity's fragment manager.
                dialog.show(getParentActivity().getSupportFragmentManager(), "RESTORE_DB_DIALOG");

            }
        });

        btnOpenClearDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().setFragment(new SettingsClearDBFragment(), null, null, true);
            }
        });



        // Like the buttons below, this pushes a fresh settings fragment with no arguments; every
        // setFragment call in this method passes null for the third argument and true for the
        // last.
        btnOpenCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().setFragment(new FragmentSettingsCommon(), null, null, true);
            }
        });

        btnOpenArtAttrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().setFragment(new FragmentSettingsAttrsNew(), null, null, true);
            }
        });

        btnOpenExchangeOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().setFragment(new FragmentSettingsOffline(), null, null, true);
            }
        });

        btnOpenExchangeOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().setFragment(new FragmentSettingsOnline(), null, null, true);
            }
        });

        btnOpenDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().setFragment(new FragmentSettingsDevices(), null, null, true);
            }
        });

        btnOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().setFragment(new FragmentSettingsButtons(), null, null, true);
            }
        });

        btnOpenExchangeUnload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().setFragment(new FragmentSettingsUnload(), null, null, true);
            }
        });

        btnOpenPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().setFragment(new FragmentSettingsPrinting(), null, null, true);
            }
        });

        btnOpenScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanner settings are opened through Core.Scanner rather than by pushing a
                // fragment on the parent activity.
                Core.Scanner.openSettings();
            }
        });

        btnOpenBCTemplates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().setFragment(new FragmentSettingsBCTemplate(), null, null, true);
            }
        });

        btnOpenPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().setFragment(new FragmentSettingsPack(), null, null, true);
            }
        });


        btnOpenDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().setFragment(new FragmentSettingsDocs(), null, null, true);
            }
        });


        btnOpenGS1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().setFragment(new FragmentSettingsGS1Params(), null, null, true);
            }
        });

        btnOpenEgais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The licence is checked at click time, not by hiding the button: without the
                // EGAIS licence an error is shown and no fragment is opened.
                if (!DMLicType.INSTANCE.getDM_EGAIS()) {
                    Utils.showError(Utils.getResourcesString(R.string.res_egais_lic_not_found));
                    return;
                }
                getParentActivity().setFragment(new FragmentSettingsEGAIS(), null, null, true);
            }
        });

        btnOpenOnlineCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().setFragment(new OnlineCatalogFragment(), null, null, true);
            }
        });

        return v;

    }



    /**
     * Accessors for the tab type; a value set before onCreateView is replaced whenever the
     * arguments are present.
     */
    public Enums.TabSettings getCurrentTypeTab() {
        return mCurrentTypeTab;
    }

    public void setCurrentTypeTab(Enums.TabSettings mCurrentTypeTab) {
        this.mCurrentTypeTab = mCurrentTypeTab;
    }

    // Copies the app database to the local export folder
    class ExportBase extends DMAsyncTask<Boolean>{

        /**
         * Text of the exception caught in doInBackground; onPostExecute reads it only when the
         * task returned false.
         */
        String mError;

        public ExportBase() {

            // Built with the fragment's parent activity; the wait dialog, tagged ExportBase, is
            // requested here in the constructor, before DMAsyncLoader starts the task.
            super(FragmentSettingsGeneralTab.this.getParentActivity());

            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(null,
                    Utils.getResourcesString(R.string.res_export_base),
                    Utils.getResourcesString(R.string.res_cancel)), "ExportBase");
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            try {
                // Source is the app's own dm_base.db, and the destination is a fixed name in the
                // export folder; FileOutputStream truncates an existing file, so each export
                // replaces the last.
                String inFileName = getParentActivity().getDatabasePath("dm_base.db").getPath();
                String outFileName = Constants.dbLocalPath() + "dm_base.db";
                // try-with-resources closes both streams even when reading or writing fails, and
                // the exception then reaches the outer catch.
                try (InputStream in = new FileInputStream(inFileName);
                     OutputStream out = new FileOutputStream(outFileName)) {
                    byte[] buffer = new byte[1024];
                    int length;

                    // read returns -1 at end of file, which ends the loop, and only the bytes
                    // actually read are written; for example, a 2500-byte file is copied as 1024 +
                    // 1024 + 452 bytes.
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                }

                // Let the media scanner index the exported file
                Uri uri = Uri.fromFile(new File(Constants.dbLocalPath() + "dm_base.db"));
                // Uses the fragment's getActivity(); an exception here, after the copy has
                // finished, is caught below and still makes the task report failure.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(uri);
                FragmentSettingsGeneralTab.this.getActivity().sendBroadcast(mediaScanIntent);

                return true;

            } catch (Exception e) {
                // Only the exception's toString is kept for the user-facing message; the stack
                // trace goes to standard error.
                mError = e.toString();
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The success toast includes the full export path so the user can find the file.
            if (aBoolean)
                Utils.showToast(Utils.getResourcesString(R.string.res_base_was_exported)
                    + " \"" + Constants.dbLocalPath() + "dm_base.db\"");
            else
                Utils.showError(mError);

        }
    }

    // Overwrites the app database with the copy from the local export folder
    class RestoreBase extends DMAsyncTask<Boolean>{

        /**
         * Holds the caught exception text for onPostExecute, as in ExportBase.
         */
        String mError;

        public RestoreBase() {

            super(FragmentSettingsGeneralTab.this.getParentActivity());

            // Same wait-dialog setup as the export, tagged RestoreBase.
            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(null,
                    Utils.getResourcesString(R.string.res_restore_base),
                    Utils.getResourcesString(R.string.res_cancel)), "RestoreBase");
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            try {

                // The direction is the reverse of ExportBase: the exported copy is the source and
                // the app's database file is the destination, which FileOutputStream truncates
                // before writing.
                String inFileName = Constants.dbLocalPath() + "dm_base.db";

                String outFileName = getParentActivity().getDatabasePath("dm_base.db").getPath();
                // Resources open in order, so if no export exists the input throws
                // FileNotFoundException before the output is opened, and the database file is left
                // untouched.
                try (InputStream in = new FileInputStream(inFileName);
                     OutputStream out = new FileOutputStream(outFileName)) {
                    byte[] buffer = new byte[1024];
                    int length;


                    // Same 1024-byte copy loop as the export; no media scan is sent here, since
                    // the target is in the app's private database directory.
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                }
                return true;

            } catch (Exception e) {
                mError = e.toString();
                // The exception text is printed to standard output as well as stored, and the
                // stack trace goes to standard error.
                System.out.println(e.toString());
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // On success only the restored message is shown, with no path.
            if (aBoolean)
                Utils.showToast(Utils.getResourcesString(R.string.res_base_was_restored));
            else
                Utils.showError(mError);

        }
    }

}
