package com.galnodex.datamobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galnodex.datamobile.domain.menuCreation.MenuCreator;
import com.galnodex.datamobile.domain.menuCreation.MenuElement;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.SplashActivityNew;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** The program's start, then login as the administrator (no password): the main screen. */
    public static MainActivity mainScreen() throws InterruptedException {
        start();
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        login.onEnterPressed();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
    }

    /** Taps the entry of the main screen's Operations menu with this text. */
    public static void operation(MainActivity main, int textId) {
        for (MenuElement element : MenuCreator.INSTANCE.getMenuOperations())
            if (element.getText().equals(main.getString(textId))) element.getOnClickFun().invoke();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
