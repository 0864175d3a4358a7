/*
 * Drives the app's start-up screens under Robolectric and prints the visible text of each one.
 * `show` advances the main looper by one simulated second and then dumps the screen through
 * `ScreenText`. The test walks splash, then the welcome pages if the splash asked for them, then
 * login. Each screen is built from the intent that the previous one started.
 */
package com.galnodex.datamobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.SplashActivityNew;
import com.galnodex.datamobile.forms.activities.WelcomePageNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The program's start under Robolectric (README: mvn -B -q test -Dtest=ProgramStart): the launcher, then each
 * screen it leads to, printing what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    /**
     * Idling the main looper first lets posted and delayed UI work run, so the printed text is
     * what the screen holds after one second of simulated time.
     */
    private static void show(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        System.out.print(ScreenText.of(screen));
    }

    @Test
    public void start() throws Exception {
        // Permissions are granted before the splash is built, so its setup does not stop at a
        // permission request.
        TestApp.grantPermissions();
        Activity screen = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        show(screen);
        // Takes the intent the splash started. That intent decides whether the welcome pages come
        // next or login comes straight away.
        Intent next = TestApp.nextStarted(screen);
        // The welcome pages appear only when the splash targeted `WelcomePageNew`. Otherwise the
        // splash's own intent is passed on to `LoginActivityNew`.
        if (next.getComponent().getClassName().equals(WelcomePageNew.class.getName())) {
            screen = Robolectric.buildActivity(WelcomePageNew.class, next).setup().get();
            Button nextButton = screen.findViewById(R.id.btnWelcomeScreenNext);
            // Shows and then presses Next five times, so five page states are printed. The last
            // press is expected to leave the welcome screen and start the next activity.
            for (int page = 0; page < 5; page++) {
                show(screen);
                nextButton.performClick();
            }
            next = TestApp.nextStarted(screen);
        }
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, next).setup().get();
        // The user spinner gets its adapter only after loading, so the login screen is printed
        // once the list is there.
        TestApp.waitFor(() -> ((android.widget.Spinner) login.findViewById(R.id.spnrLoginUsers)).getAdapter() != null);
        show(login);
    }
}
