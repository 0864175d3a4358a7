package com.galnodex.datamobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.fragments.FragmentFastAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stand_in.server.AccountingServer;

/** Fast access (operations menu): the online and online-licence gate, and the lookup on the server. */
@RunWith(RobolectricTestRunner.class)
public class FastAccessTest {

    @Test
    public void refusedOfflineThenByTheDemoLicence() throws Exception {
        MainActivity main = TestApp.login();
        DMSettings.WebUse = false;
        TestApp.openOperation("opers2");
        assertTrue(ScreenText.of(main).contains(main.getString(R.string.res_need_network_for_operation)));

        DMSettings.WebUse = true;
        TestApp.openOperation("opers2");
        assertTrue(ScreenText.of(main).contains(main.getString(R.string.res_need_only_online)));
        assertFalse(main.getCurrentFragment() instanceof FragmentFastAccess);
    }

    @Test
    public void lookupFromADocumentAnswersFromTheServer() throws Exception {
        AccountingServer server = new AccountingServer(0, TestApp.serverData()).start();
        try {
            MainActivity main = TestApp.login();
            DMSettings.WebPath = server.getUrl();
            DMSettings.WebLogin = "tsduser";
            DMSettings.WebPass = "123";

            // As a document screen opens it: the goods of document D00001 looked up by barcode.
            Bundle args = new Bundle();
            args.putString("barcode", "4600000000017");
            args.putBoolean("fromDoc", true);
            args.putSerializable("typeFastAccess", Enums.TypeFastAccess.ArtInDoc);
            args.putString("DocID", "D00001");
            main.setFragment(new FragmentFastAccess(), args, "FragmentFastAccess", true);
            TestApp.waitFor(() -> main.findViewById(R.id.tvFastAccessText) != null);
            TextView answer = main.findViewById(R.id.tvFastAccessText);
            TestApp.waitFor(() -> answer.getText().toString().contains("Документ: D00001"));
            assertTrue(answer.getText().toString().startsWith("Молоко 3,2% 1 л\nЦена: 89.90\nОстаток: "));

            // A barcode the server does not know: its refusal shows as the load error.
            main.onBarcodeScanned(new BarcodeArgs("1111111111111"));
            TestApp.waitFor(() -> answer.getText().toString().equals(main.getString(R.string.res_load_error)));
        } finally {
            server.stop();
        }
    }
}
