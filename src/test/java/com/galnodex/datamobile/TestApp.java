package com.galnodex.datamobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.SplashActivityNew;
import com.galnodex.datamobile.forms.activities.WelcomePageNew;
import android.widget.Spinner;
import com.galnodex.datamobile.domain.menuCreation.MenuCreator;
import com.galnodex.datamobile.domain.menuCreation.MenuElement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Shared steps of the Robolectric tests: the program's start, and waiting for work that resumes on the main looper. */
public class TestApp {

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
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

    /** The program's start (splash) up to the screen it leads to; returns the intent of that screen. */
    public static Intent start() throws InterruptedException {
        grantPermissions();
        return nextStarted(Robolectric.buildActivity(SplashActivityNew.class).setup().get());
    }

    /** A fresh copy of the accounting server stand-in's data folder (the server writes into it). */
    public static Path serverData() throws IOException {
        Path dir = Files.createTempDirectory("server-data");
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
            for (Path f : (Iterable<Path>) files::iterator)
                Files.copy(f, dir.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir;
    }

    /** From the program's start through the welcome pages and the login (first user, empty password) to the main screen. */
    public static MainActivity login() throws InterruptedException {
        LoginActivityNew login = loginScreen(() -> { });
        login.findViewById(R.id.btnDoLogin).performClick();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
    }

    /** Taps an entry of the main screen's operations menu (ids opers1..opers6). */
    public static void openOperation(String id) {
        for (MenuElement item : MenuCreator.INSTANCE.getMenuOperations())
            if (id.equals(item.getId())) item.getOnClickFun().invoke();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the start (through the welcome pages) to the login screen with its users; prepare runs once the settings are read. */
    public static LoginActivityNew loginScreen(Runnable prepare) throws InterruptedException {
        Intent next = start();
        if (next.getComponent().getClassName().equals(WelcomePageNew.class.getName())) {
            WelcomePageNew welcome = Robolectric.buildActivity(WelcomePageNew.class, next).setup().get();
            for (int page = 0; page < 5; page++) welcome.findViewById(R.id.btnWelcomeScreenNext).performClick();
            next = nextStarted(welcome);
        }
        prepare.run();
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, next).setup().get();
        Spinner users = login.findViewById(R.id.spnrLoginUsers);
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
        return login;
    }

    /** Logs in from the start as the named user, typing the password, and opens the main screen. */
    public static ActivityController<MainActivity> mainScreen(Runnable prepare, String userName, String password) throws InterruptedException {
        LoginActivityNew login = loginScreen(prepare);
        selectUser(login, userName);
        ((android.widget.EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btnDoLogin).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static void selectUser(LoginActivityNew login, String userName) {
        for (int i = 0; i < login.getMUsers().size(); i++)
            if (login.getMUsers().get(i).UserName.equals(userName))
                ((android.widget.Spinner) login.findViewById(R.id.spnrLoginUsers)).setSelection(i);
    }

    /** What the user sees: the screen (with its snackbars), the latest toast and the open dialogs. */
    public static String shown(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder(ScreenText.of(screen)).append(ShadowToast.getTextOfLatestToast()).append('\n');
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) out.append(ScreenText.of(dialog));
        return out.toString();
    }

    /** The button of the open dialog that has this text. */
    public static void clickButton(String text) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) clickText(dialog.getWindow().getDecorView(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean clickText(android.view.View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText()))
            return view.performClick();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
