/*
 * Settings screen that hosts the settings fragments in one frame, starting with the general page,
 * and routes scanned barcodes. A scan whose text contains "ConnectSettings" is applied as
 * connection settings through QRSettingsHelper. When that call returns true, all local tables are
 * cleared; otherwise an open online settings page reloads its values. A toast follows either way.
 * Any other scan goes into the input dialog registered through setOpenedDialog, if that dialog is
 * showing.
 */
package com.galnodex.datamobile.forms.activities;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.dmelements.views.DMToolbar;
import com.galnodex.datamobile.common.helpers.DBHelper;
import com.galnodex.datamobile.common.helpers.QRSettingsHelper;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.forms.fragments.settings.FragmentSettingsGeneral;
import com.galnodex.datamobile.forms.fragments.settings.FragmentSettingsOnline;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;

/**
 *         <p>
 *          Activity окна настроек программы
 *         </p>
 */
public class SettingsActivityNew extends DMBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        frameFragment = (FrameLayout) findViewById(R.id.fragm_settings);
        setToolbar((DMToolbar) findViewById(R.id.settingsToolbar));
        setAppBarLayout((AppBarLayout) findViewById(R.id.settingsAppBar));
        // The frame is registered with Core before the first fragment is placed into it.
        Core.setCurrentView(frameFragment);

        initToolbar(R.menu.menu_settings, Utils.getResourcesString(R.string.res_menu_settings), null, R.drawable.ic_back);
        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Menu items get no click handler here.
        setToolbarOnMenuItemClickListener(null);

        setFragment(new FragmentSettingsGeneral(), null, TAG_FRAGMENT, false);
    }

    /**
     * Input dialog that receives non-settings scans; null when none is registered.
     */
    public DMInputTextDialog openedDialog = null;

    public void setOpenedDialog(DMInputTextDialog openedDialog) {
        this.openedDialog = openedDialog;
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs barcodeParser) {
        super.onBarcodeScanned(barcodeParser);

        // This is a substring match, so any barcode containing the marker is taken as settings and
        // never reaches the dialog.
        if (barcodeParser.barcode.contains("ConnectSettings"))
        {
            if (QRSettingsHelper.Companion.setConnectSettingsFromQrCode(barcodeParser.barcode, true))
                DBHelper.INSTANCE.clearAllTables(SettingsActivityNew.this, true);
            else {
                if (getCurrentFragment() != null && getCurrentFragment() instanceof FragmentSettingsOnline)
                    ((FragmentSettingsOnline) getCurrentFragment()).setNewOnlineSettings();
            }
            Utils.showToast(String.format(Utils.getResourcesString(R.string.res_connect_settings_has_readed)));
        }
        else {
            // A registered but dismissed dialog is left untouched, and the scan replaces the
            // dialog's text rather than appending to it.
            if (openedDialog != null && openedDialog.getShowsDialog())
                openedDialog.getEditText().setText(barcodeParser.barcode);
        }
    }
}
