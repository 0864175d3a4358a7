package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.SplashActivityNew;
import com.galnodex.datamobile.forms.activities.WelcomePageNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

/** The program's start: splash → welcome pages on the first launch → login screen with the database's users. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void grantPermissions() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper until the condition holds (background work resumes on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstLaunchWelcomesThenLaterLaunchGoesStraightToLoginWithTheUsers() throws Exception {
        SplashActivityNew splash = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(WelcomePageNew.class.getName(), next.getComponent().getClassName());

        WelcomePageNew welcome = Robolectric.buildActivity(WelcomePageNew.class, next).setup().get();
        Button nextButton = welcome.findViewById(R.id.btnWelcomeScreenNext);
        for (int page = 0; page < 5; page++) nextButton.performClick();
        assertEquals(LoginActivityNew.class.getName(), nextStarted(welcome).getComponent().getClassName());

        // A new start reads what the first one saved: no welcome pages any more.
        DMSettings.IsFirstLaunch = true;
        splash = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        next = nextStarted(splash);
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());

        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, next).setup().get();
        Spinner users = login.findViewById(R.id.spnrLoginUsers);
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
        assertNotNull(users.getSelectedItem());
        assertTrue(ScreenText.of(login).contains("Администратор"));
    }
}
