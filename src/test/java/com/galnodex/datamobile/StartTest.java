/*
 * Runs the program's start twice in one Robolectric test: the first splash leads through five
 * welcome pages to login, and the second goes straight to login, where the test waits for the user
 * list to load before checking it. Each screen is built from the intent its predecessor started,
 * and the waits run the main looper through the TestApp helpers.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.SplashActivityNew;
import com.galnodex.datamobile.forms.activities.WelcomePageNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program's start: splash → welcome pages on the first launch → login screen with the database's users. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchWelcomesThenLaterLaunchGoesStraightToLoginWithTheUsers() throws Exception {
        TestApp.grantPermissions();
        SplashActivityNew splash = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        // nextStarted idles the main looper and polls every 20 ms, up to 500 times, until the
        // splash starts its next screen; otherwise it fails with "timed out".
        Intent next = TestApp.nextStarted(splash);
        assertEquals(WelcomePageNew.class.getName(), next.getComponent().getClassName());

        WelcomePageNew welcome = Robolectric.buildActivity(WelcomePageNew.class, next).setup().get();
        Button nextButton = welcome.findViewById(R.id.btnWelcomeScreenNext);
        // The fifth tap on Next leaves the last welcome page and starts the login screen.
        for (int page = 0; page < 5; page++) nextButton.performClick();
        assertEquals(LoginActivityNew.class.getName(), TestApp.nextStarted(welcome).getComponent().getClassName());

        // A new start reads what the first one saved: no welcome pages any more.
        DMSettings.IsFirstLaunch = true;
        // The second splash expects login even though the static flag was set back to true, so it
        // must decide from what the first run saved.
        splash = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        next = TestApp.nextStarted(splash);
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the splash's own intent, so it receives whatever the
        // splash put into it.
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, next).setup().get();
        Spinner users = login.findViewById(R.id.spnrLoginUsers);
        // The users spinner is filled by background work that resumes on the main looper, so the
        // selection is read only once the adapter holds at least one entry.
        TestApp.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
        assertNotNull(users.getSelectedItem());
        assertTrue(ScreenText.of(login).contains("Администратор"));
    }
}
