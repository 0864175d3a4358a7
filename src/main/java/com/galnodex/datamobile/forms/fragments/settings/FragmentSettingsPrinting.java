/*
 * Builds the printing settings screen: output type, Bluetooth printer, six print-template choices
 * and printer row length, all read from and written to static DMSettings fields. onCreateView
 * starts a background copy of bundled templates, wires every row to a dialog and calls
 * setUIPrinter, which shows the chosen type and the local-printer block to match
 * DMSettings.PrintVariant. Template dialogs read the shared filesPrn list at click time. The
 * background copy refreshes that list when it finishes. Tapping the printer row lists bonded
 * Bluetooth devices on a background task, then hands them to showDialogChoiceBTDevices. Each
 * selection saves settings and refreshes the affected subtitle.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.elements.dialogs.DMListBTDevicesDialog;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.BluetoothDevice;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;
import com.galnodex.dmelements.dialogs.DMListDialog;
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener;
import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener;
import com.galnodex.dmelements.views.DMSubtitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FragmentSettingsPrinting extends DMBaseFragment {

    /**
     * Rows bound in onCreateView. setUIPrinter and the dialog callbacks use them later, so they
     * must be found before setUIPrinter first runs.
     */
    DMSubtitleView dmsvSettingsPrinterRowLength;
    DMSubtitleView dmsvSettingsTypePrint;
    DMSubtitleView dmsvSettingsPrinter;
    DMSubtitleView dmsvSettingsTemplatePrintingArt;
    DMSubtitleView dmsvSettingsTemplatePrintingArtKM;
    DMSubtitleView dmsvSettingsTemplatePrintingArtInDoc;
    DMSubtitleView dmsvSettingsTemplateArtDiscount;
    DMSubtitleView dmsvSettingsTemplatePack;
    DMSubtitleView dmsvSettingsTemplateDoc;
    /**
     * Container shown only for Bluetooth printing. setUIPrinter switches its visibility whenever
     * the print type changes.
     */
    LinearLayout llSettingsPrinterLocal;

    /**
     * Template file names from the templates folder. All six template dialogs read this shared
     * array. It is null until the first listing, and stays null if File.list returns null because
     * the path is not a readable directory.
     */
    String[] filesPrn = null;

    /**
     * Display names of the print types. Position 0, 1 and 2 must stand for Bluetooth, WebService
     * and ToFile, because both the click handler and setUIPrinter index this array that way.
     */
    String[] mTypesPrint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_settings_printing, null);


        // One try covers the whole setup. Any exception shows a one-button dialog with the
        // exception text, and the inflated view is still returned, possibly with rows left
        // unwired.
        try {
            getParentActivity().initToolbar(R.menu.menu_empty, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_settings), null, R.drawable.ic_back);
            getParentActivity().setToolbarNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentActivity().onBackPressed();
                }
            });

            // Copies bundled templates into the templates folder in the background. filesPrn is
            // read further down and read again when the copy finishes, so the template choices
            // include the copied files.
            DMAsyncLoader.newInstance().startTask(new CheckTemplates());

            // Loaded before setUIPrinter runs below, because setUIPrinter indexes this array.
            mTypesPrint = getResources().getStringArray(R.array.res_array_types_print);

            llSettingsPrinterLocal = (LinearLayout) view.findViewById(R.id.llSettingsPrinterLocal);
            dmsvSettingsTypePrint = (DMSubtitleView) view.findViewById(R.id.dmsvSettingsTypePrint);
            dmsvSettingsPrinter = (DMSubtitleView) view.findViewById(R.id.dmsvSettingsPrinter);
            dmsvSettingsTemplatePrintingArt = (DMSubtitleView) view.findViewById(R.id.dmsvSettingsTemplatePrintingArt);
            dmsvSettingsTemplatePrintingArtKM = (DMSubtitleView) view.findViewById(R.id.dmsvSettingsTemplatePrintingKM);
            dmsvSettingsTemplatePrintingArtInDoc = (DMSubtitleView) view.findViewById(R.id.dmsvSettingsTemplatePrintingArtInDoc);
            dmsvSettingsTemplateArtDiscount = (DMSubtitleView) view.findViewById(R.id.dmsvSettingsTemplateArtDiscount);
            dmsvSettingsTemplateDoc = (DMSubtitleView) view.findViewById(R.id.dmsvSettingsTemplateDoc);
            dmsvSettingsTemplatePack = (DMSubtitleView) view.findViewById(R.id.dmsvSettingsTemplatePack);
            dmsvSettingsPrinterRowLength = (DMSubtitleView) view.findViewById(R.id.dmsvSettingsPrinterRowLength);

            // First listing of the templates folder. If the background copy has not finished yet,
            // it may miss files still being copied until CheckTemplates.onPostExecute lists the
            // folder again.
            filesPrn = new File(Constants.prnMaskPath()).list();

            // With a DM_ONLINE_LITE licence the print-type row is hidden, so the type cannot be
            // changed from this screen. Its subtitle is still set by setUIPrinter.
            if (DMLicType.INSTANCE.getDM_ONLINE_LITE()) {
                dmsvSettingsTypePrint.setVisibility(View.GONE);
            }
            // Needs mTypesPrint and the row views assigned above, so it must stay after them.
            setUIPrinter();


            dmsvSettingsTemplatePrintingArt.setSubtitle(DMSettings.PrnMask);
            dmsvSettingsTemplatePrintingArtKM.setSubtitle(DMSettings.PrnMaskKM);
            dmsvSettingsTemplatePrintingArtInDoc.setSubtitle(DMSettings.PrnMaskInDoc);
            dmsvSettingsTemplateArtDiscount.setSubtitle(DMSettings.PrnMaskDiscount);
            dmsvSettingsTemplateDoc.setSubtitle(DMSettings.PrnMaskDoc);
            dmsvSettingsTemplatePack.setSubtitle(DMSettings.PrnMaskPack);
            // Row length is an int, so it is turned into text for the subtitle.
            dmsvSettingsPrinterRowLength.setSubtitle(""+ DMSettings.PrnRowLength);



            dmsvSettingsTypePrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Converts the enum to the list position to mark as checked. Any value outside
                    // the three cases leaves 0, so Bluetooth is marked.
                    int checkedVal = 0;
                    switch (DMSettings.PrintVariant) {
                        case Bluetooth:
                            checkedVal = 0;
                            break;
                        case WebService:
                            checkedVal = 1;
                            break;
                        case ToFile:
                            checkedVal = 2;
                            break;
                    }

                    DMListDialog listDialog = DMListDialog.newInstanceChecked(dmsvSettingsTypePrint.getTitle(), mTypesPrint, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), checkedVal);
                    listDialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                        @Override
                        public void onItemSelected(String text, int which) {
                            // Reverses the mapping above: position 1 becomes WebService, 2 becomes
                            // ToFile, and 0 or any other position becomes Bluetooth.
                            switch (which) {
                                case 0:
                                    DMSettings.PrintVariant = Enums.PrintingType.Bluetooth;
                                    break;
                                case 1:
                                    DMSettings.PrintVariant = Enums.PrintingType.WebService;
                                    break;
                                case 2:
                                    DMSettings.PrintVariant = Enums.PrintingType.ToFile;
                                    break;
                                default:
                                    DMSettings.PrintVariant = Enums.PrintingType.Bluetooth;
                                    break;
                            }

                            // Saving first and then calling setUIPrinter keeps the local-printer
                            // block and the subtitle in step with the stored type.
                            DMSettings.saveDMSettings();
                            setUIPrinter();
                        }

                        @Override
                        public void onItemsSelected(String[] items, int[] which) {

                        }
                    });
                    listDialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG");
                }
            });

            dmsvSettingsPrinter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Device discovery runs on a background task. The device dialog opens only
                    // from LoadBTDevices.onPostExecute, once the list is ready.
                    DMAsyncLoader.newInstance().startTask(new LoadBTDevices());
                }
            });

            dmsvSettingsTemplatePrintingArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is filled from filesPrn as it is at click time, so it reflects the
                    // refresh made after the template copy. The current PrnMask is passed so the
                    // dialog can mark the stored choice.
                    DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsTemplatePrintingArt.getTitle(),
                            filesPrn, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.PrnMask);
                    dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                        @Override
                        public void onItemSelected(String text, int which) {
                            // The chosen file name is stored as text. It is saved, then shown in
                            // the row.
                            DMSettings.PrnMask = text;
                            DMSettings.saveDMSettings();
                            dmsvSettingsTemplatePrintingArt.setSubtitle(text);
                        }

                        @Override
                        public void onItemsSelected(String[] items, int[] which) {

                        }
                    });
                    dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG");
                }
            });

            dmsvSettingsTemplatePrintingArtKM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same pattern as the article template row, but it reads and writes PrnMaskKM.
                    DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsTemplatePrintingArtKM.getTitle(),
                            filesPrn, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.PrnMaskKM);
                    dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                        @Override
                        public void onItemSelected(String text, int which) {
                            DMSettings.PrnMaskKM = text;
                            DMSettings.saveDMSettings();
                            dmsvSettingsTemplatePrintingArtKM.setSubtitle(text);
                        }

                        @Override
                        public void onItemsSelected(String[] items, int[] which) {

                        }
                    });
                    dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG");
                }
            });


            dmsvSettingsTemplatePrintingArtInDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same pattern, bound to PrnMaskInDoc.
                    DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsTemplatePrintingArtInDoc.getTitle(),
                            filesPrn, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.PrnMaskInDoc);
                    dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                        @Override
                        public void onItemSelected(String text, int which) {
                            DMSettings.PrnMaskInDoc = text;
                            DMSettings.saveDMSettings();
                            dmsvSettingsTemplatePrintingArtInDoc.setSubtitle(text);
                        }

                        @Override
                        public void onItemsSelected(String[] items, int[] which) {

                        }
                    });
                    dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG");
                }
            });

            dmsvSettingsTemplateArtDiscount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same pattern, bound to PrnMaskDiscount.
                    DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsTemplateArtDiscount.getTitle(),
                            filesPrn, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.PrnMaskDiscount);
                    dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                        @Override
                        public void onItemSelected(String text, int which) {
                            DMSettings.PrnMaskDiscount = text;
                            DMSettings.saveDMSettings();
                            dmsvSettingsTemplateArtDiscount.setSubtitle(text);
                        }

                        @Override
                        public void onItemsSelected(String[] items, int[] which) {

                        }
                    });
                    dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG");
                }
            });

            dmsvSettingsTemplateDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same pattern, bound to PrnMaskDoc, the template for whole documents.
                    DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsTemplateDoc.getTitle(),
                            filesPrn, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.PrnMaskDoc);
                    dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                        @Override
                        public void onItemSelected(String text, int which) {
                            DMSettings.PrnMaskDoc = text;
                            DMSettings.saveDMSettings();
                            dmsvSettingsTemplateDoc.setSubtitle(text);
                        }

                        @Override
                        public void onItemsSelected(String[] items, int[] which) {

                        }
                    });
                    dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG");
                }
            });

            dmsvSettingsTemplatePack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same pattern, bound to PrnMaskPack. Each of the six template rows shares the
                    // one filesPrn list, so the same files are offered for every kind of template.
                    DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsTemplatePack.getTitle(),
                            filesPrn, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.PrnMaskPack);
                    dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                        @Override
                        public void onItemSelected(String text, int which) {
                            DMSettings.PrnMaskPack = text;
                            DMSettings.saveDMSettings();
                            dmsvSettingsTemplatePack.setSubtitle(text);
                        }

                        @Override
                        public void onItemsSelected(String[] items, int[] which) {

                        }
                    });
                    dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG");
                }
            });

            dmsvSettingsPrinterRowLength.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input dialog built from the row's title and current subtitle, with the same
                    // trailing argument (2) as the pack-number dialog.
                    DMInputTextDialog inputTextDialog = DMInputTextDialog.newInstance(dmsvSettingsPrinterRowLength.getTitle(),
                            null, dmsvSettingsPrinterRowLength.getSubtitle(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                            UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, 2);
                    inputTextDialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                        @Override
                        public void onTextInputComplete(String text, String tag) {
                            // The inner try keeps any exception from conversion, saving or
                            // updating the subtitle inside this callback. The stack trace is
                            // printed and the stored value may be left unchanged.
                            try {
                                DMSettings.PrnRowLength = CommonExtKt.toIntSafety(text, true);
                                DMSettings.saveDMSettings();
                                // The subtitle is rebuilt from the stored int, not from the typed
                                // text, so it shows exactly what toIntSafety produced.
                                dmsvSettingsPrinterRowLength.setSubtitle("" + DMSettings.PrnRowLength);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    inputTextDialog.show(getFragmentManager(), "DIALOG_EDIT");
                }
            });
        } catch (Exception e) {
            AlertInstruments.Companion.getInstance().showDialogOneBtn(getActivity(), null, "" + e, "ок", null);
            e.printStackTrace();
        }

        return view;

    }

    /**
     * Syncs the screen with DMSettings.PrintVariant and the stored Bluetooth device. It is called
     * once at creation, and again after the type or the device changes.
     */
    public void setUIPrinter() {
        try {
            if (DMSettings.PrintVariant == Enums.PrintingType.Bluetooth) {
                llSettingsPrinterLocal.setVisibility(View.VISIBLE);
                // With no stored device id, a "no device" text is shown. Otherwise name and id are
                // joined, for example name "Printer" and id "X1" give "Printer (X1)".
                if (CommonExtKt.javaNullOrEmpty(DMSettings.BTId))
                    dmsvSettingsPrinter.setSubtitle(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_print_no_device));
                else
                    dmsvSettingsPrinter.setSubtitle(DMSettings.BTName + " (" + DMSettings.BTId + ")");
            } else if (DMSettings.PrintVariant == Enums.PrintingType.WebService || DMSettings.PrintVariant == Enums.PrintingType.ToFile) {
                // For WebService and ToFile the Bluetooth block is hidden. Any other PrintVariant
                // value leaves its visibility as it was.
                llSettingsPrinterLocal.setVisibility(View.GONE);
            }

            int number = 0;
            // Same enum-to-position mapping as the type dialog, so the subtitle shows the matching
            // entry of mTypesPrint. A null PrintVariant makes this switch throw, and the catch
            // below only prints the stack trace.
            switch (DMSettings.PrintVariant) {
                case Bluetooth:
                    number = 0;
                    break;
                case WebService:
                    number = 1;
                    break;
                case ToFile:
                    number = 2;
                    break;
            }

            dmsvSettingsTypePrint.setSubtitle(mTypesPrint[number]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bonded devices for selection, or an error message when the list is empty.
     * Selecting a device stores its name and id, saves the settings and refreshes the printer row.
     */
    public void showDialogChoiceBTDevices(final ArrayList<BluetoothDevice> devices) {
        try {
            if (devices.isEmpty()) {
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_state_bt_devices_is_empty));
                return;
            }

            // The stored BTId is passed along with the list so the dialog can mark the current
            // printer.
            DMListBTDevicesDialog listDialog = DMListBTDevicesDialog.newInstance(dmsvSettingsPrinter.getTitle(), devices, DMSettings.BTId);
            listDialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                @Override
                public void onItemSelected(String mac, int which) {

                    // The device is taken from the list by position, not from the mac argument, so
                    // the dialog's item order must match the order of devices.
                    DMSettings.BTName = devices.get(which).getName();
                    DMSettings.BTId = devices.get(which).getMAC();
                    DMSettings.saveDMSettings();

                    setUIPrinter();
                }

                @Override
                public void onItemsSelected(String[] items, int[] which) {

                }
            });
            listDialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG_SELECTED_BT");
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_dialog), e.getMessage());
        }
    }

    /**
     * Background task that collects the name and address of each bonded Bluetooth device. On
     * failure it returns null, and onPostExecute then shows nothing.
     */
    class LoadBTDevices extends DMAsyncTask<ArrayList<BluetoothDevice>> {

        public LoadBTDevices() {
            super(getParentActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<BluetoothDevice> doInBackground(Object... objects) {
            try {

                ArrayList<BluetoothDevice> devices = new ArrayList<>();
                // BluetoothAdapter.getDefaultAdapter returns null when the device has no
                // Bluetooth, so the loop below would throw. The catch turns that into a null
                // result.
                BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();

                for (android.bluetooth.BluetoothDevice device : mBTAdapter.getBondedDevices()) {
                    devices.add(new BluetoothDevice(device.getName(), device.getAddress()));
                }

                return devices;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BluetoothDevice> devices) {
            super.onPostExecute(devices);
            // A null result means the lookup failed, so no dialog is shown. An empty list still
            // goes on, so the user sees the no-devices message.
            if (devices != null) {
                showDialogChoiceBTDevices(devices);
            }
        }
    }

    /**
     * Background task that fills the templates folder from the app's PrnMask assets, then lists
     * the folder again into filesPrn.
     */
    class CheckTemplates extends DMAsyncTask {
        public CheckTemplates() {
            super(getParentActivity());
        }

        @Override
        protected Object doInBackground(Object... objects) {
            try {
                AssetManager assetManager = getActivity().getAssets();

                // Copy bundled print templates that are missing from the templates folder
                String[] files = assetManager.list("PrnMask");
                // A file already present in the folder is skipped, so an existing template of the
                // same name is never overwritten by the bundled copy.
                for (String filename : files) {
                    // The folder path and file name are joined directly, so prnMaskPath must end
                    // with a separator for this to point inside the folder.
                    File file = new File(Constants.prnMaskPath() + filename);
                    if (!file.exists()) {
                        InputStream in = assetManager.open("PrnMask/" + filename);

                        OutputStream out = new FileOutputStream(Constants.prnMaskPath() + filename);

                        // Copies in 1024-byte chunks. Only the first read bytes of each chunk are
                        // written, so a final partial chunk, for example 300 bytes, adds no extra
                        // data.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }

                        in.close();

                        out.close();
                    }
                }
                return null;
            } catch (Exception e) {
                // Any failure while listing assets or copying ends the task with a one-button
                // dialog that shows the exception text. filesPrn is still listed again in
                // onPostExecute.
                AlertInstruments.Companion.getInstance().showDialogOneBtn(getActivity(), null, "" + e, "Ок", null);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs after the copy whether or not it succeeded. The template dialogs read filesPrn
            // at click time, so they offer the new list without rebuilding the screen.
            filesPrn = new File(Constants.prnMaskPath()).list();
        }
    }
}
