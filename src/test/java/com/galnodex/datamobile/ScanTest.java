package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMCameraScanner;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import stand_in.ScanInput;

/** A scan reaching the Scanner screen (operations menu): broadcast terminal, SDK terminal, keyboard wedge, camera. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    static final String EAN = "4601234567893";

    @Before
    public void reset() {
        Core.Scanner = null;
        ScanInput.clear();
    }

    /** Logs in, chooses the terminal as the devices settings do, and opens the Scanner entry of the operations menu. */
    static MainActivity scannerScreen(String device) throws InterruptedException {
        MainActivity main = TestApp.login();
        DMSettings.Device = device;
        Core.Scanner = null;
        main.initScanner();
        TestApp.openOperation("opers5");
        TestApp.waitFor(() -> main.findViewById(R.id.text_barcode) != null);
        return main;
    }

    static String shown(MainActivity main) {
        return ((TextView) main.findViewById(R.id.text_barcode)).getText().toString();
    }

    @Test
    public void broadcastTerminalDeliversTheVendorsBroadcast() throws Exception {
        MainActivity main = scannerScreen("Cipher");
        main.sendBroadcast(new Intent("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP").putExtra("Decoder_Data", EAN));
        TestApp.waitFor(() -> shown(main).endsWith(EAN));
        assertEquals(main.getString(R.string.res_bc) + ": " + EAN, shown(main));
    }

    @Test
    public void scanKeyTriggersTheSdkTerminalsScan() throws Exception {
        MainActivity main = scannerScreen("DataLogic");
        DMSettings.Scankey = KeyEvent.KEYCODE_F1;
        ScanInput.offer(EAN);
        long t = SystemClock.uptimeMillis();
        main.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1, 0));
        main.dispatchKeyEvent(new KeyEvent(t, t + 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1, 0));
        TestApp.waitFor(() -> shown(main).endsWith(EAN));
        assertTrue(ScanInput.isEmpty());
    }

    @Test
    public void emptyReadPlaysTheScannerErrorAndShowsNothing() throws Exception {
        MainActivity main = scannerScreen("Cipher");
        String before = shown(main);
        main.sendBroadcast(new Intent("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP").putExtra("Decoder_Data", ""));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, shown(main));

        Field f = SoundInstruments.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        ShadowSoundPool pool = shadowOf((android.media.SoundPool) f.get(SoundInstruments.Companion.getInstance()));
        String error = Constants.soundsPath() + Enums.SoundType.ScannerError.defaultFileName;
        pool.notifyPathLoaded(error, true);
        assertTrue(pool.wasPathPlayed(error));
        assertFalse(pool.wasPathPlayed(Constants.soundsPath() + Enums.SoundType.ScannerOk.defaultFileName));
    }

    static KeyEvent key(long time, int code, int meta) {
        return new KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0, meta);
    }

    @Test
    public void keyboardWedgeBuildsTheBarcodeFromQuickKeysUntilEnter() throws Exception {
        MainActivity main = scannerScreen("Universal");
        DMSettings.UseScannerAsCursor = true;
        DMSettings.ScannerCursorSensitivity = 50;
        String before = shown(main);

        // Typed by hand: keys further apart than the sensitivity never make a barcode.
        long t = SystemClock.uptimeMillis();
        main.dispatchKeyEvent(key(t, KeyEvent.KEYCODE_4, 0));
        main.dispatchKeyEvent(key(t + 300, KeyEvent.KEYCODE_6, 0));
        main.dispatchKeyEvent(key(t + 600, KeyEvent.KEYCODE_ENTER, 0));
        assertEquals(before, shown(main));

        // The scanner's burst: Shift + 1 is "!", a Shift meta state upper-cases a letter.
        t += 1000;
        main.dispatchKeyEvent(key(t, KeyEvent.KEYCODE_4, 0));
        main.dispatchKeyEvent(key(t + 10, KeyEvent.KEYCODE_SHIFT_LEFT, 0));
        main.dispatchKeyEvent(key(t + 20, KeyEvent.KEYCODE_1, 0));
        main.dispatchKeyEvent(key(t + 30, KeyEvent.KEYCODE_A, KeyEvent.META_SHIFT_ON));
        main.dispatchKeyEvent(key(t + 40, KeyEvent.KEYCODE_B, 0));
        main.dispatchKeyEvent(key(t + 50, KeyEvent.KEYCODE_ENTER, 0));
        assertEquals(main.getString(R.string.res_bc) + ": 4!Ab", shown(main));
    }

    @Test
    public void cameraResultFromTheSoftScanButtonIsTheScan() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity main = scannerScreen("Universal");
        DMSettings.UseSoftScannerButton = true;
        main.setCameraButtonVisibility(true);
        main.getButtonCameraScanner().getFab().performClick();
        Intent open = TestApp.nextStarted(main);
        assertEquals(DMCameraScanner.class.getName(), open.getComponent().getClassName());

        DMCameraScanner camera = Robolectric.buildActivity(DMCameraScanner.class, open).setup().get();
        camera.handleResult(new Result(EAN, null, null, BarcodeFormat.EAN_13));
        assertTrue(camera.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(main.getString(R.string.res_bc) + ": " + EAN, shown(main));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }
}
