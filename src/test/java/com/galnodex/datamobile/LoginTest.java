/*
 * Drives the login screen under Robolectric against a local AccountingServer that each test starts
 * on its own data directory. It checks that a good login opens MainActivity, and that the
 * connection bar turns from green to red once the server stops. It checks that a user missing from
 * the server's users file, or a wrong device password, leaves the user on login with the server's
 * message shown. It also checks that the settings connection check shows the server's description.
 * DMSettings keeps its settings in static fields, and setUp rewrites the web ones after
 * TestApp.start for each test.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.SettingsActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import stand_in.server.AccountingServer;

/** Online login through the accounting server stand-in, its refusals, and the connection bar of the screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The server's data directory. The unknown-user test rewrites users.txt inside it before the
     * login screen is built.
     */
    private Path data;
    private AccountingServer server;

    @Before
    public void setUp() throws Exception {
        data = TestApp.serverData();
        // The port argument is 0, and setUp reads the address back with getUrl rather than
        // building it here.
        server = new AccountingServer(0, data).start();
        TestApp.start();
        DMSettings.WebUse = true;
        DMSettings.WebPath = server.getUrl();
        DMSettings.WebLogin = "tsduser";
        DMSettings.WebPass = "123";
        // Timeout of 5. The first test advances the main looper 8 seconds on each poll, which is
        // longer than this.
        DMSettings.WebTimeout = 5;
    }

    @After
    public void tearDown() {
        // The first test has already stopped the server partway through, so stop runs a second
        // time for that test.
        server.stop();
    }

    /**
     * Builds a login screen and returns it once the user spinner is filled. The null check comes
     * before getCount because the adapter may not be set yet when setup returns.
     */
    private LoginActivityNew loginScreen() throws InterruptedException {
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        Spinner users = login.findViewById(R.id.spnrLoginUsers);
        TestApp.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
        return login;
    }

    @Test
    public void onlineLoginOpensMainWhoseBarIsGreenUntilTheServerStops() throws Exception {
        // Set before either activity is built, because the bar assertions below depend on the
        // indicator being on.
        DMSettings.ShowIndicatorStateServer = true;
        LoginActivityNew login = loginScreen();
        login.findViewById(R.id.btnDoLogin).performClick();
        // The intent the login screen started is passed to buildActivity, so MainActivity is
        // created from the same intent and extras.
        Intent next = TestApp.nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View bar = main.findViewById(R.id.rlConnectionBar);
        TestApp.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertTrue(ScreenText.of(main).contains("Сервер доступен"));
        // The background is read as a ColorDrawable. The ARGB value has alpha FF, so the green is
        // opaque.
        assertEquals(0xFF499239, ((ColorDrawable) bar.getBackground()).getColor());

        server.stop();
        // After the server stops, each poll advances the main looper's clock by 8 seconds, so
        // delayed work the screen posts gets to run before the text is read again.
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            return ScreenText.of(main).contains("Нет связи с сервером");
        });
        // This ARGB value has alpha AA, so the red is partly transparent, unlike the opaque green
        // above.
        assertEquals(0xAACC0000, ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void unknownUserFaultTextReachesTheUser() throws Exception {
        // Only the ivanov line is left in users.txt, so the user the login screen offers
        // (Администратор, as the expected message shows) is missing on the server.
        Files.write(data.resolve("users.txt"), "ivanov;Иванов И.И.;1;false;false\n".getBytes("UTF-8"));
        LoginActivityNew login = loginScreen();
        login.findViewById(R.id.btnDoLogin).performClick();
        TestApp.waitFor(() -> ScreenText.of(login).contains("Пользователь Администратор не найден"));
        // A null next started activity means the click opened nothing, and the user stays on
        // login.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverRefusingTheDeviceLoginStopsTheLogin() throws Exception {
        // Only the password is wrong, so the server refuses the device and its 401 text reaches
        // the screen.
        DMSettings.WebPass = "wrong";
        LoginActivityNew login = loginScreen();
        login.findViewById(R.id.btnDoLogin).performClick();
        TestApp.waitFor(() -> ScreenText.of(login).contains("401"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void onlineSettingsConnectionCheckShowsTheServerInfo() throws Exception {
        SettingsActivityNew settings = Robolectric.buildActivity(SettingsActivityNew.class).setup().get();
        // Each click opens a further settings page whose views appear later, so each button is
        // waited for before it is clicked.
        TestApp.waitFor(() -> settings.findViewById(R.id.btnOpenExchangeOnlineSettings) != null);
        settings.findViewById(R.id.btnOpenExchangeOnlineSettings).performClick();
        TestApp.waitFor(() -> settings.findViewById(R.id.btnSettingsExchangeOnlineCheckConnection) != null);
        settings.findViewById(R.id.btnSettingsExchangeOnlineCheckConnection).performClick();
        TestApp.waitFor(() -> ScreenText.of(settings).contains("Учётный сервер DataMobile (заместитель)"));
    }
}
