package com.galnodex.datamobile.forms.activities;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.helpers.DBHelper;
import com.galnodex.datamobile.common.helpers.QRSettingsHelper;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.forms.fragments.settings.FragmentSettingsGeneral;
import com.galnodex.datamobile.forms.fragments.settings.FragmentSettingsOnline;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;
import com.galnodex.dmelements.views.DMToolbar;

/**
 * Окно настроек программы: корневая страница - вкладки настроек (FragmentSettingsGeneral),
 * разделы открываются во frameFragment поверх неё, Back возвращает назад.
 * Результат "userIsCleared" = true отправляет пользователя на экран входа.
 */
public class SettingsActivityNew extends DMBaseFragmentActivity {

    /** Открытый диалог ввода: в него попадает отсканированный штрихкод */
    public DMInputTextDialog openedDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        frameFragment = (FrameLayout) findViewById(R.id.fragm_settings);
        setToolbar((DMToolbar) findViewById(R.id.settingsToolbar));
        setAppBarLayout((AppBarLayout) findViewById(R.id.settingsAppBar));
        Core.setCurrentView(frameFragment);

        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // После возврата из раздела текущим становится фрагмент, который снова показан
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(frameFragment.getId());
                if (fragment instanceof DMBaseFragment)
                    setCurrentFragment((DMBaseFragment) fragment);
            }
        });

        if (savedInstanceState == null)
            setFragment(new FragmentSettingsGeneral(), null, TAG_FRAGMENT, false);
    }

    public DMInputTextDialog getOpenedDialog() {
        return openedDialog;
    }

    public void setOpenedDialog(DMInputTextDialog openedDialog) {
        this.openedDialog = openedDialog;
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs barcodeParser) {
        super.onBarcodeScanned(barcodeParser);

        if (barcodeParser.barcode.contains("ConnectSettings")) {
            if (QRSettingsHelper.Companion.setConnectSettingsFromQrCode(barcodeParser.barcode, true))
                DBHelper.INSTANCE.clearAllTables(SettingsActivityNew.this, true);
            else {
                if (getCurrentFragment() != null && getCurrentFragment() instanceof FragmentSettingsOnline)
                    ((FragmentSettingsOnline) getCurrentFragment()).setNewOnlineSettings();
            }
            AlertInstruments.Companion.getInstance().showToast(
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_connect_settings_has_readed));
        } else {
            if (openedDialog != null && openedDialog.getShowsDialog())
                openedDialog.getEditText().setText(barcodeParser.barcode);
        }
    }
}
