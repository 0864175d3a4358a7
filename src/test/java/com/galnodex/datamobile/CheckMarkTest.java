package com.galnodex.datamobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.fragments.FragmentCheckMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stand_in.CheckMarkService;

/** Check marks (operations menu): MainActivity's gate, and the screen checking a scanned mark with the check service. */
@RunWith(RobolectricTestRunner.class)
public class CheckMarkTest {
    static final String MARK = "010460000000001521ABC123\u001d93TEST";

    @Test
    public void refusedInDemoEvenWithTheEgaisSettings() throws Exception {
        MainActivity main = TestApp.login();
        DMSettings.EgaisINN = "7701234567";
        DMSettings.EgaisPassword = "secret";
        TestApp.openOperation("opers3");
        assertTrue(ScreenText.of(main).contains(main.getString(R.string.res_egais_lic_not_found)));
        assertFalse(main.getCurrentFragment() instanceof FragmentCheckMark);
    }

    @Test
    public void scannedMarkIsCheckedAndItsHoldersListed() throws Exception {
        CheckMarkService service = new CheckMarkService();
        try {
            FragmentCheckMark.CHECK_SERVICE_URL = service.url;
            MainActivity main = TestApp.login();
            // The screen as the gate opens it (a fresh session, the EGAIS INN and password set).
            DMSettings.CheckmarkCookies = null;
            DMSettings.EgaisINN = "7701234567";
            DMSettings.EgaisPassword = "secret";
            main.setFragment(new FragmentCheckMark(), null, "FragmentCheckMark", false);
            TestApp.waitFor(() -> main.findViewById(R.id.tvCheckMarkState) != null);
            TextView state = main.findViewById(R.id.tvCheckMarkState);

            main.onBarcodeScanned(new BarcodeArgs(MARK));
            TestApp.waitFor(() -> state.getText().toString().endsWith(MARK));
            String screen = ScreenText.of(main);
            assertTrue(screen, screen.contains("Производитель 4600000") && screen.contains("ИНН: 7701234567"));

            // A code with a wrong GTIN check digit is refused by the service; the reason is shown.
            main.onBarcodeScanned(new BarcodeArgs("010460000000001821X"));
            TestApp.waitFor(() -> state.getText().toString().startsWith(main.getString(R.string.res_checkmark_error)));
            assertTrue(state.getText().toString().contains("Марка не распознана"));
        } finally {
            service.stop();
        }
    }
}
