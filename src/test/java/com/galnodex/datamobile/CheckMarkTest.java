package com.galnodex.datamobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.fragments.FragmentCheckMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Check marks (operations menu): MainActivity's gate. */
@RunWith(RobolectricTestRunner.class)
public class CheckMarkTest {

    @Test
    public void refusedInDemoEvenWithTheEgaisSettings() throws Exception {
        MainActivity main = TestApp.login();
        DMSettings.EgaisINN = "7701234567";
        DMSettings.EgaisPassword = "secret";
        TestApp.openOperation("opers3");
        assertTrue(ScreenText.of(main).contains(main.getString(R.string.res_egais_lic_not_found)));
        assertFalse(main.getCurrentFragment() instanceof FragmentCheckMark);
    }
}
