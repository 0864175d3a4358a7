/*
 * Settings screen for offline exchange that edits the static fields of DMSettings. onCreateView
 * binds the views, copies the current DMSettings values into the subtitles and switches, and then
 * attaches listeners. Each switch, list dialog or text dialog writes its new value to DMSettings,
 * calls saveDMSettings at once, and refreshes the shown text. The exchange type chooses which
 * blocks are visible, through checkUITypeExchange. Two buttons run checks on the values shown on
 * screen: one creates the local subfolders through checkOfflineDir and reports on them, and the
 * other starts the CheckFTP background task.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.DMFTPClient;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;
import com.galnodex.dmelements.dialogs.DMListDialog;
import com.galnodex.dmelements.dialogs.DMWaitDialog;
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener;
import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener;
import com.galnodex.dmelements.views.DMSubtitleView;
import com.galnodex.dmelements.views.DMSwitchView;

import java.io.File;

public class FragmentSettingsOffline extends DMBaseFragment {

    /**
     * View references are filled by findViewById in onCreateView and stay null until then, so
     * every listener and helper below depends on that method having run first.
     */
    LinearLayout llSettingsExchangeOfflineLocal;
    LinearLayout llSettingsExchangeOfflineFTP;
    Button btnSettingsExchangeOfflineCheckLocalDirs;
    Button btnSettingsCheckFTPDirs;
    DMSwitchView dmswSettingsExchangeOfflineUseBOM;
    DMSwitchView dmswSettingsExchangeOfflineFTPWithSN;
    DMSwitchView dmswSettingsExchangeCanUnloadDocManyTimes;
    DMSubtitleView dmsvSettingsExchangeOfflineDir;
    DMSubtitleView dmsvSettingsExchangeOfflineEncodingUnload;
    DMSubtitleView dmsvSettingsExchangeOfflineEncodingLoad;
    DMSubtitleView dmsvSettingsExchangeOfflineImagePath;
    DMSubtitleView dmsvSettingsExchangeOfflineFTPAddress;
    DMSubtitleView dmsvSettingsExchangeOfflineType;
    DMSubtitleView dmsvSettingsExchangeOfflineFTPPort;
    DMSubtitleView dmsvSettingsExchangeOfflineFTPPassword;
    DMSubtitleView dmsvSettingsExchangeOfflineFTPLogin;

    /**
     * Labels for the exchange types, indexed by DMSettings.TypeOffline; the chosen position, not
     * the label, is what gets stored.
     */
    String[] mArrayTypesExchange;
    /**
     * Encoding names for both encoding pickers; here the chosen string itself is stored, and it
     * also marks the checked item on the next open.
     */
    String[] mArrayEncodings;

    /**
     * Builds the screen in a fixed order: inflate, toolbar, resource arrays, view binding, initial
     * values, visibility, then listeners. The listeners come last so that filling in the starting
     * values fires none of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // No parent is passed, so the inflated tree is not attached here; it is returned at the
        // end and placed by the fragment framework.
        View rootView = inflater.inflate(R.layout.fragment_settings_offline, null);

        // The toolbar uses an empty menu and a back icon, and its navigation click is routed to
        // the activity's back handling.
        getParentActivity().initToolbar(R.menu.menu_empty,
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_settings),
                null,
                R.drawable.ic_back);
        getParentActivity().setToolbarNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getParentActivity().onBackPressed();
            }
        });

        // Both arrays must be loaded before checkUITypeExchange runs below, because it indexes
        // mArrayTypesExchange.
        mArrayTypesExchange = getResources().getStringArray(R.array.res_array_types_offline_exchange);
        mArrayEncodings = getResources().getStringArray(R.array.res_encodings);

        llSettingsExchangeOfflineLocal = rootView.findViewById(R.id.llSettingsExchangeOfflineLocal);
        llSettingsExchangeOfflineFTP = rootView.findViewById(R.id.llSettingsExchangeOfflineFTP);
        btnSettingsExchangeOfflineCheckLocalDirs = rootView.findViewById(R.id.btnSettingsExchangeOfflineCheckLocalDirs);
        btnSettingsCheckFTPDirs = rootView.findViewById(R.id.btnSettingsCheckFTPDirs);
        dmswSettingsExchangeOfflineUseBOM = rootView.findViewById(R.id.dmswSettingsExchangeOfflineUseBOM);
        dmswSettingsExchangeOfflineFTPWithSN = rootView.findViewById(R.id.dmswSettingsExchangeOfflineFTPWithSN);
        dmswSettingsExchangeCanUnloadDocManyTimes = rootView.findViewById(R.id.dmswSettingsExchangeCanUnloadDocManyTimes);
        dmsvSettingsExchangeOfflineDir = rootView.findViewById(R.id.dmsvSettingsExchangeOfflineDir);
        dmsvSettingsExchangeOfflineEncodingUnload = rootView.findViewById(R.id.dmsvSettingsExchangeOfflineEncodingUnload);
        dmsvSettingsExchangeOfflineEncodingLoad = rootView.findViewById(R.id.dmsvSettingsExchangeOfflineEncodingLoad);
        dmsvSettingsExchangeOfflineImagePath = rootView.findViewById(R.id.dmsvSettingsExchangeOfflineImagePath);
        dmsvSettingsExchangeOfflineFTPAddress = rootView.findViewById(R.id.dmsvSettingsExchangeOfflineFTPAddress);
        dmsvSettingsExchangeOfflineType = rootView.findViewById(R.id.dmsvSettingsExchangeOfflineType);
        dmsvSettingsExchangeOfflineFTPPort = rootView.findViewById(R.id.dmsvSettingsExchangeOfflineFTPPort);
        dmsvSettingsExchangeOfflineFTPPassword = rootView.findViewById(R.id.dmsvSettingsExchangeOfflineFTPPassword);
        dmsvSettingsExchangeOfflineFTPLogin = rootView.findViewById(R.id.dmsvSettingsExchangeOfflineFTPLogin);

        // The subtitles become the working copy of each text value, because the check buttons and
        // the dialog prefills read the subtitle text and not DMSettings. FTPPort is an int and
        // goes through string concatenation to become text.
        dmsvSettingsExchangeOfflineDir.setSubtitle(DMSettings.LocalPath);
        dmsvSettingsExchangeOfflineFTPAddress.setSubtitle(DMSettings.FTPPath);
        dmsvSettingsExchangeOfflineFTPLogin.setSubtitle(DMSettings.FTPLogin);
        dmsvSettingsExchangeOfflineFTPPassword.setSubtitle(DMSettings.FTPPass);
        dmsvSettingsExchangeOfflineFTPPort.setSubtitle(DMSettings.FTPPort + "");
        dmsvSettingsExchangeOfflineImagePath.setSubtitle(DMSettings.ImagesDir + "");

        // The switches are set before their listeners exist, so these calls write nothing back and
        // do not trigger saveDMSettings.
        dmswSettingsExchangeOfflineFTPWithSN.setChecked(DMSettings.SNInPath);
        dmswSettingsExchangeOfflineUseBOM.setChecked(DMSettings.EncodingUnloadUseBOM);
        dmswSettingsExchangeCanUnloadDocManyTimes.setChecked(DMSettings.CanUnloadOfflineDocManyTimes);
        dmsvSettingsExchangeOfflineEncodingUnload.setSubtitle(DMSettings.EncodingUnload);
        dmsvSettingsExchangeOfflineEncodingLoad.setSubtitle(DMSettings.EncodingLoad);

        // Sets the type subtitle and hides or shows the local and FTP blocks to match the stored
        // TypeOffline.
        checkUITypeExchange();

        // Each switch handler stores its flag and saves it right away, so a toggle takes effect
        // with no separate apply step.
        dmswSettingsExchangeOfflineUseBOM.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                DMSettings.EncodingUnloadUseBOM = check;
                DMSettings.saveDMSettings();
            }
        });

        dmswSettingsExchangeOfflineFTPWithSN.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                DMSettings.SNInPath = check;
                DMSettings.saveDMSettings();
            }
        });

        dmswSettingsExchangeCanUnloadDocManyTimes.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                DMSettings.CanUnloadOfflineDocManyTimes = check;
                DMSettings.saveDMSettings();
            }
        });

        // Checks or creates the in, out and log folders, plus Frontol when that unload is enabled,
        // and shows one toast with a line per folder. The subtitle is joined straight to the
        // folder name with no separator added, so "/sdcard/DM/" gives "/sdcard/DM/in/" while
        // "/sdcard/DM" would give "/sdcard/DMin/".
        btnSettingsExchangeOfflineCheckLocalDirs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String sResult = "IN: " + checkOfflineDir(dmsvSettingsExchangeOfflineDir.getSubtitle() + "in/") + "\n";
                sResult += "OUT: " + checkOfflineDir(dmsvSettingsExchangeOfflineDir.getSubtitle() + "out/") + "\n";
                sResult += "LOG: " + checkOfflineDir(dmsvSettingsExchangeOfflineDir.getSubtitle() + "log/");
                // The Frontol folder is checked only when DMSettings.CanUnloadToFrontol is set;
                // that flag is not edited on this screen.
                if (DMSettings.CanUnloadToFrontol)
                    sResult += "\nFRONTOL: " + checkOfflineDir(dmsvSettingsExchangeOfflineDir.getSubtitle() + "Frontol/");
                AlertInstruments.Companion.getInstance().showToast(sResult);
            }
        });

        // The CheckFTP constructor shows its wait dialog as soon as the task object is built,
        // before DMAsyncLoader starts the background work.
        btnSettingsCheckFTPDirs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The check uses the values shown on screen, not DMSettings. The port text is
                // converted the same way as when it is stored.
                DMAsyncLoader.newInstance().startTask(new CheckFTP(getParentActivity(),
                        dmsvSettingsExchangeOfflineFTPAddress.getSubtitle(),
                        CommonExtKt.toIntSafety(dmsvSettingsExchangeOfflineFTPPort.getSubtitle(), true),
                        dmsvSettingsExchangeOfflineFTPLogin.getSubtitle(),
                        dmsvSettingsExchangeOfflineFTPPassword.getSubtitle(),
                        dmswSettingsExchangeOfflineFTPWithSN.isChecked()));
            }
        });

        // Opens a single-choice list with the current TypeOffline checked. Choosing an item stores
        // its position, saves it, and calls checkUITypeExchange so the subtitle and block
        // visibility update at once.
        dmsvSettingsExchangeOfflineType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsExchangeOfflineType.getTitle(), mArrayTypesExchange, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.TypeOffline);
                dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                    @Override
                    public void onItemSelected(String item, int position) {
                        // The position index is what gets persisted, so the order of entries in
                        // the type array decides what each stored value means.
                        DMSettings.TypeOffline = position;
                        DMSettings.saveDMSettings();
                        checkUITypeExchange();
                    }

                    // Only single selection is handled; the multi-select callback is left empty.
                    @Override
                    public void onItemsSelected(String[] items, int[] positions) {

                    }
                });
                dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG");
            }
        });

        // Picks the encoding used for unloading. The stored name comes from mArrayEncodings and
        // also serves as the preselected item the next time the list opens.
        dmsvSettingsExchangeOfflineEncodingUnload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsExchangeOfflineEncodingUnload.getTitle(), mArrayEncodings, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.EncodingUnload);
                dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                    @Override
                    public void onItemSelected(String item, int position) {
                        DMSettings.EncodingUnload = item;
                        DMSettings.saveDMSettings();
                        dmsvSettingsExchangeOfflineEncodingUnload.setSubtitle(item);
                    }

                    @Override
                    public void onItemsSelected(String[] items, int[] positions) {

                    }
                });
                dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG");
            }
        });

        // Same flow as the unload encoding, but for loading. The two values are stored separately
        // and can differ.
        dmsvSettingsExchangeOfflineEncodingLoad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsExchangeOfflineEncodingLoad.getTitle(), mArrayEncodings, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.EncodingLoad);
                dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                    @Override
                    public void onItemSelected(String item, int position) {
                        DMSettings.EncodingLoad = item;
                        DMSettings.saveDMSettings();
                        dmsvSettingsExchangeOfflineEncodingLoad.setSubtitle(item);
                    }

                    @Override
                    public void onItemsSelected(String[] items, int[] positions) {

                    }
                });
                dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG");
            }
        });

        // Each text setting uses the same pattern: a dialog prefilled with the current subtitle,
        // and on completion the value is stored in DMSettings, saved, and echoed to the subtitle.
        // Cancelling leaves both untouched.
        dmsvSettingsExchangeOfflineFTPAddress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DMInputTextDialog dmInputTextDialog = DMInputTextDialog.newInstance(dmsvSettingsExchangeOfflineFTPAddress.getTitle(), null, dmsvSettingsExchangeOfflineFTPAddress.getSubtitle(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, 1);
                dmInputTextDialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String value, String tag) {
                        DMSettings.FTPPath = value;
                        DMSettings.saveDMSettings();
                        dmsvSettingsExchangeOfflineFTPAddress.setSubtitle(value);
                    }
                });
                // The text dialogs are shown through getFragmentManager, while the list dialogs
                // above use the activity's support fragment manager.
                dmInputTextDialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        dmsvSettingsExchangeOfflineFTPLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DMInputTextDialog dmInputTextDialog = DMInputTextDialog.newInstance(dmsvSettingsExchangeOfflineFTPLogin.getTitle(), null, dmsvSettingsExchangeOfflineFTPLogin.getSubtitle(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, 1);
                dmInputTextDialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String value, String tag) {
                        DMSettings.FTPLogin = value;
                        DMSettings.saveDMSettings();
                        dmsvSettingsExchangeOfflineFTPLogin.setSubtitle(value);
                    }
                });
                dmInputTextDialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        dmsvSettingsExchangeOfflineFTPPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DMInputTextDialog dmInputTextDialog = DMInputTextDialog.newInstance(dmsvSettingsExchangeOfflineFTPPassword.getTitle(), null, dmsvSettingsExchangeOfflineFTPPassword.getSubtitle(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, 1);
                dmInputTextDialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String value, String tag) {
                        DMSettings.FTPPass = value;
                        DMSettings.saveDMSettings();
                        dmsvSettingsExchangeOfflineFTPPassword.setSubtitle(value);
                    }
                });
                dmInputTextDialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        // Changing the local path affects the next local folder check, since that button builds
        // its paths from this subtitle.
        dmsvSettingsExchangeOfflineDir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DMInputTextDialog dmInputTextDialog = DMInputTextDialog.newInstance(dmsvSettingsExchangeOfflineDir.getTitle(), null, dmsvSettingsExchangeOfflineDir.getSubtitle(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, 1);
                dmInputTextDialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String value, String tag) {
                        DMSettings.LocalPath = value;
                        DMSettings.saveDMSettings();
                        dmsvSettingsExchangeOfflineDir.setSubtitle(value);
                    }
                });
                dmInputTextDialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        // The port dialog passes 2 as its last argument, while the other text dialogs pass 1.
        dmsvSettingsExchangeOfflineFTPPort.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DMInputTextDialog dmInputTextDialog = DMInputTextDialog.newInstance(dmsvSettingsExchangeOfflineFTPPort.getTitle(), null, dmsvSettingsExchangeOfflineFTPPort.getSubtitle(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, 2);
                dmInputTextDialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String value, String tag) {
                        // The stored port is the integer produced by toIntSafety, and the
                        // subtitle shows it.
                        DMSettings.FTPPort = CommonExtKt.toIntSafety(value, true);
                        DMSettings.saveDMSettings();
                        // The subtitle is set from the stored integer, not the typed text, so the
                        // screen always shows exactly what was saved.
                        dmsvSettingsExchangeOfflineFTPPort.setSubtitle("" + DMSettings.FTPPort);
                    }
                });
                dmInputTextDialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        dmsvSettingsExchangeOfflineImagePath.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DMInputTextDialog dmInputTextDialog = DMInputTextDialog.newInstance(dmsvSettingsExchangeOfflineImagePath.getTitle(), null, dmsvSettingsExchangeOfflineImagePath.getSubtitle(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, 1);
                dmInputTextDialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String value, String tag) {
                        DMSettings.ImagesDir = value;
                        DMSettings.saveDMSettings();
                        dmsvSettingsExchangeOfflineImagePath.setSubtitle(value);
                    }
                });
                dmInputTextDialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        return rootView;
    }

    /**
     * Updates the type subtitle and the visible blocks from DMSettings.TypeOffline. Type 0 shows
     * only the local block; type 1 shows both the local and FTP blocks; any other in-range index
     * changes the subtitle but leaves visibility as it was. An index outside the array throws
     * before setSubtitle, and the catch only prints it, so the screen keeps its previous state.
     */
    private void checkUITypeExchange() {
        try {
            dmsvSettingsExchangeOfflineType.setSubtitle(mArrayTypesExchange[DMSettings.TypeOffline]);
            if (DMSettings.TypeOffline == 0) {
                llSettingsExchangeOfflineLocal.setVisibility(View.VISIBLE);
                llSettingsExchangeOfflineFTP.setVisibility(View.GONE);
            } else if (DMSettings.TypeOffline == 1) {
                llSettingsExchangeOfflineLocal.setVisibility(View.VISIBLE);
                llSettingsExchangeOfflineFTP.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a status text for one folder. An existing folder gives the "OK" string. A missing
     * one is created with mkdirs, including any missing parents; it gives the error string if
     * creation fails and the "created" string if it succeeds. Any exception is shown in a
     * one-button dialog and also returns the error string. Each branch calls getActivity, so the
     * fragment must be attached when this runs.
     */
    private String checkOfflineDir(String path) {
        try {
            File dir = new File(path);
            if (dir.exists() == false) {
                if (!dir.mkdirs())
                    return getActivity().getResources().getString(R.string.res_DirError);
                // After a folder is created, a media scanner broadcast is sent for its file Uri so
                // the system indexes the new folder.
                Uri uri = Uri.fromFile(dir);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                getActivity().sendBroadcast(intent);
                return getActivity().getResources().getString(R.string.res_wasCreater);
            }
            return getActivity().getResources().getString(R.string.res_DirIsOK);
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showDialogOneBtn(getActivity(), null, e + "", "Ок", null);
            return getActivity().getResources().getString(R.string.res_DirError);
        }
    }

    /**
     * Background FTP connection test. The server, port, credentials and serial-number flag are
     * copied at click time, so edits made while the task runs do not affect it. The wait dialog is
     * shown with the tag "CheckFTP".
     */
    class CheckFTP extends DMAsyncTask<Boolean> {
        String Server;
        int Port;
        String Username;
        String Password;
        boolean SNInPath;

        public CheckFTP(DMBaseFragmentActivity activity, String sServer, int iPort, String sUsername, String sPassword, boolean bSNInPath) {
            super(activity);
            Server = sServer;
            Port = iPort;
            Username = sUsername;
            Password = sPassword;
            SNInPath = bSNInPath;
            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(null, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_FTPConnecting), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel)), "CheckFTP");
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Starts as false, so the result is true only when connectToFTP itself returns true.
            Boolean bResult = false;
            try {
                DMFTPClient ftp = new DMFTPClient();
                // logoutFromFTP runs in finally whether connecting succeeds, fails or throws. If
                // connect returned true and logout then throws, bResult is already true; the outer
                // catch reports the error, and the method still returns true.
                try {
                    bResult = ftp.connectToFTP(Server, Port, Username, Password, SNInPath);
                } finally {
                    ftp.logoutFromFTP();
                }
            } catch (Exception e) {
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),e.getMessage());
                e.printStackTrace();
            }
            return bResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // True shows the success message; false covers both a refused connection and an
            // exception caught in doInBackground.
            if (result) {
                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_ftp_connect_success));
            } else {
                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_ftp_connect_error));
            }
        }
    }
}
