/*
 * Opens the operation "opers2" twice on a logged-in main screen. With WebUse off it must show the
 * need-network message. With WebUse on, the demo licence must refuse it with the online-licence
 * message, and FragmentFastAccess must not become the current fragment.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.fragments.FragmentFastAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fast access (operations menu): the online and online-licence gate. */
@RunWith(RobolectricTestRunner.class)
public class FastAccessTest {

    @Test
    public void refusedOfflineThenByTheDemoLicence() throws Exception {
        MainActivity main = TestApp.login();
        DMSettings.WebUse = false;
        TestApp.openOperation("opers2");
        assertTrue(ScreenText.of(main).contains(main.getString(R.string.res_need_network_for_operation)));

        // Only the setting changes between the two attempts on the same screen, so the second
        // refusal comes from the licence check rather than the network check.
        DMSettings.WebUse = true;
        TestApp.openOperation("opers2");
        assertTrue(ScreenText.of(main).contains(main.getString(R.string.res_need_only_online)));
        assertFalse(main.getCurrentFragment() instanceof FragmentFastAccess);
    }
}
