/*
 * Exercises the Scanner operation screen, checking that a barcode from each kind of input ends up
 * in its `text_barcode` view. The inputs are vendor broadcasts, SDK terminals driven by a scan key
 * or the soft button, keyboard-wedge key bursts, and the two camera activities. `scannerScreen`
 * logs in, picks the device and opens the screen. Reads for SDK terminals are queued in
 * `ScanInput` ahead of time. `Core.Scanner` is a shared static terminal, so every test and every
 * device switch resets it before `initScanner` builds a new one.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.elements.DMButtonCameraScanner;
import com.galnodex.datamobile.common.elements.DMCameraScanner;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.terminals.Honeywell75e;
import com.galnodex.datamobile.common.terminals.Universal;
import com.galnodex.datamobile.forms.activities.CameraClass;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.SettingsActivityNew;
import com.galnodex.dmelements.views.DMSubtitleView;
import com.honeywell.aidc.BarcodeReader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import stand_in.ScanInput;

/** A scan reaching the Scanner screen (operations menu): broadcast terminal, SDK terminal, keyboard wedge, camera. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * A 13-digit barcode used as the read in most tests; the screen is expected to show it after
     * the `res_bc` label.
     */
    static final String EAN = "4601234567893";

    /**
     * `Core.Scanner` and the `ScanInput` queue are static. Resetting them keeps a terminal or an
     * unread code left by one test from reaching the next.
     */
    @Before
    public void reset() {
        Core.Scanner = null;
        ScanInput.clear();
    }

    /** Logs in, chooses the terminal as the devices settings do, and opens the Scanner entry of the operations menu. */
    static MainActivity scannerScreen(String device) throws InterruptedException {
        MainActivity main = TestApp.login();
        DMSettings.Device = device;
        // Cleared so that `initScanner` starts from no terminal and builds the one for the device
        // just set, rather than keeping a terminal left from login.
        Core.Scanner = null;
        main.initScanner();
        // The Scanner entry of the operations menu is identified by this key; the barcode view
        // exists only once that screen is open.
        TestApp.openOperation("opers5");
        TestApp.waitFor(() -> main.findViewById(R.id.text_barcode) != null);
        return main;
    }

    /**
     * The barcode view's text holds the label, a colon and the code, which is why the tests
     * compare with `endsWith` or with the full labelled string.
     */
    static String shown(MainActivity main) {
        return ((TextView) main.findViewById(R.id.text_barcode)).getText().toString();
    }

    @Test
    public void broadcastTerminalDeliversTheVendorsBroadcast() throws Exception {
        MainActivity main = scannerScreen("Cipher");
        // The read comes the way the vendor's service sends it: its action with the code in the
        // `Decoder_Data` extra.
        main.sendBroadcast(new Intent("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP").putExtra("Decoder_Data", EAN));
        TestApp.waitFor(() -> shown(main).endsWith(EAN));
        // After the wait, the exact text is checked, so nothing besides the `res_bc` label and ":
        // " may come before the code.
        assertEquals(main.getString(R.string.res_bc) + ": " + EAN, shown(main));
    }

    @Test
    public void zebraWedgeScanWithoutALabelTypeIsStillShown() throws Exception {
        MainActivity main = scannerScreen("Zebra");
        // The extra holds only the data string with no label-type extra, so the screen must still
        // show a read that lacks a symbology.
        main.sendBroadcast(new Intent("com.galnodex.datamobile.SCAN").putExtra("com.zalvidor.emdk.datawedge.data_string", EAN));
        TestApp.waitFor(() -> shown(main).endsWith(EAN));
    }

    @Test
    public void scanKeyStartsAndStopsTheSdkTerminalsScan() throws Exception {
        MainActivity main = scannerScreen("iData_E");
        // The scan key is set after the terminal was made, so the key events below are matched
        // against F1.
        DMSettings.Scankey = KeyEvent.KEYCODE_F1;
        long t = SystemClock.uptimeMillis();
        // Released before anything was read: the reader stops and takes no later barcode.
        main.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1, 0));
        main.dispatchKeyEvent(new KeyEvent(t, t + 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1, 0));
        // The code is queued after the key was released. Had the reader stayed active, it would
        // take the code from the queue.
        ScanInput.offer(EAN);
        // A real sleep, not a looper idle, because the SDK terminal's reading runs outside the
        // main looper; 200 ms is the time it gets to wrongly consume the read.
        Thread.sleep(200);
        assertFalse(ScanInput.isEmpty());

        // The second press comes 1000 ms after the first, with the code already queued, so the
        // reader active during the hold takes it and the screen shows it. Only then is the key
        // released.
        main.dispatchKeyEvent(new KeyEvent(t + 1000, t + 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1, 0));
        TestApp.waitFor(() -> shown(main).endsWith(EAN));
        main.dispatchKeyEvent(new KeyEvent(t + 1000, t + 1100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1, 0));
    }

    @Test
    public void emptyReadPlaysTheScannerErrorAndShowsNothing() throws Exception {
        MainActivity main = scannerScreen("Cipher");
        String before = shown(main);
        // An empty `Decoder_Data` counts as a failed read: the screen text must stay as it was
        // before.
        main.sendBroadcast(new Intent("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP").putExtra("Decoder_Data", ""));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, shown(main));

        // The `SoundPool` is a private field of the `SoundInstruments` singleton, so it is read by
        // reflection to reach Robolectric's `ShadowSoundPool`, which records plays by file path.
        Field f = SoundInstruments.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        ShadowSoundPool pool = shadowOf((android.media.SoundPool) f.get(SoundInstruments.Companion.getInstance()));
        String error = Constants.soundsPath() + Enums.SoundType.ScannerError.defaultFileName;
        // The error sound's file is reported as loaded before the check. The assertions then
        // require that path to have been played and the OK sound's path not to have been.
        pool.notifyPathLoaded(error, true);
        assertTrue(pool.wasPathPlayed(error));
        assertFalse(pool.wasPathPlayed(Constants.soundsPath() + Enums.SoundType.ScannerOk.defaultFileName));
    }

    /**
     * A key-down event whose down time and event time are both `time`, with repeat 0 and the given
     * meta state. The wedge tests depend only on the spacing of these times.
     */
    static KeyEvent key(long time, int code, int meta) {
        return new KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0, meta);
    }

    @Test
    public void keyboardWedgeBuildsTheBarcodeFromQuickKeysUntilEnter() throws Exception {
        MainActivity main = scannerScreen("Universal");
        // With `UseScannerAsCursor` on, keys typed on the screen are gathered as a possible wedge
        // barcode. A gap of up to 50 ms between keys counts as the scanner's burst.
        DMSettings.UseScannerAsCursor = true;
        // Example: keys 300 ms apart exceed the 50 ms limit, so the first sequence below must
        // leave the screen unchanged even though it ends in Enter.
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
        // Keys 10 ms apart form a burst. Shift adds no character, 1 after Shift gives "!", A with
        // `META_SHIFT_ON` gives "A", and B gives "b". Enter ends the code, so the expected code is
        // "4!Ab".
        main.dispatchKeyEvent(key(t, KeyEvent.KEYCODE_4, 0));
        main.dispatchKeyEvent(key(t + 10, KeyEvent.KEYCODE_SHIFT_LEFT, 0));
        main.dispatchKeyEvent(key(t + 20, KeyEvent.KEYCODE_1, 0));
        main.dispatchKeyEvent(key(t + 30, KeyEvent.KEYCODE_A, KeyEvent.META_SHIFT_ON));
        main.dispatchKeyEvent(key(t + 40, KeyEvent.KEYCODE_B, 0));
        main.dispatchKeyEvent(key(t + 50, KeyEvent.KEYCODE_ENTER, 0));
        // Enter closes the burst synchronously here: the text is checked without waiting.
        assertEquals(main.getString(R.string.res_bc) + ": 4!Ab", shown(main));
    }

    @Test
    public void cameraResultFromTheSoftScanButtonIsTheScan() throws Exception {
        // Robolectric reports no camera unless one is added. Camera 0 is registered so the camera
        // activities can start.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity main = scannerScreen("Universal");
        DMSettings.UseSoftScannerButton = true;
        main.setCameraButtonVisibility(true);
        main.getButtonCameraScanner().getFab().performClick();
        // Pressing the soft button starts the camera activity; its intent is captured here and
        // later used to return the result to `main`.
        Intent open = TestApp.nextStarted(main);
        assertEquals(DMCameraScanner.class.getName(), open.getComponent().getClassName());

        DMCameraScanner camera = Robolectric.buildActivity(DMCameraScanner.class, open).setup().get();
        // A ZXing result with the code, no raw bytes and no result points, typed EAN-13; handling
        // it must finish the camera activity.
        camera.handleResult(new Result(EAN, null, null, BarcodeFormat.EAN_13));
        assertTrue(camera.isFinishing());
        // Robolectric does not deliver results between activities it built separately, so the
        // camera's result code and intent are handed to `main` as `onActivityResult`.
        shadowOf(main).receiveResult(open, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(main.getString(R.string.res_bc) + ": " + EAN, shown(main));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // TypeCameraView 1 opens the other camera view, CameraClass; its result reaches the screen too.
        DMSettings.TypeCameraView = 1;
        // `TypeCameraView` is 1 at this point, so the same soft-button press must now start
        // `CameraClass` instead of `DMCameraScanner`.
        main.getButtonCameraScanner().getFab().performClick();
        Intent other = TestApp.nextStarted(main);
        assertEquals(CameraClass.class.getName(), other.getComponent().getClassName());
        CameraClass second = Robolectric.buildActivity(CameraClass.class, other).setup().get();
        second.handleResult(new Result("4607000000005", null, null, BarcodeFormat.EAN_13));
        shadowOf(main).receiveResult(other, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertEquals(main.getString(R.string.res_bc) + ": 4607000000005", shown(main));
    }

    /**
     * A motion event at (x, y) with down time and event time 0 and no meta state; only the action
     * and position matter to the button.
     */
    static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Where the soft scan button's window stands, once its delayed show has run. */
    static String place(DMButtonCameraScanner button) {
        // The button's window appears after a delay, so 300 ms of simulated time are run before
        // its position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The position is kept in the window layout params of the content's root view. Their x and
        // y form the answer, for example "150,300".
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getContentView().getRootView().getLayoutParams();
        // "hidden" when the button window is not showing, so a test can tell "not shown" from any
        // position.
        return button.isShowing() ? at.x + "," + at.y : "hidden";
    }

    @Test
    public void softScanButtonHeldScansAndIsDraggedToAPlaceKeptOverARestart() throws Exception {
        MainActivity main = scannerScreen("DataLogic");
        DMButtonCameraScanner button = main.getButtonCameraScanner();
        // On the DataLogic device the soft scan button must be showing as soon as the Scanner
        // screen opens.
        assertFalse(place(button).equals("hidden"));

        // Internal-scanner mode: holding the button is the terminal's trigger.
        DMSettings.SoftScannerButtonMode = Enums.DMSoftScannerButtonMode.INTERNAL_SCANNER;
        // `initFab` is called again after the mode changes, so the button takes on the new touch
        // behaviour.
        button.initFab();
        ScanInput.offer(EAN);
        button.getFab().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        TestApp.waitFor(() -> shown(main).endsWith(EAN));
        button.getFab().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));

        // Camera mode: a long press lets the button be dragged; lifting the finger saves the place.
        DMSettings.SoftScannerButtonMode = Enums.DMSoftScannerButtonMode.CAMERA;
        button.initFab();
        // The long press is what makes the button draggable; without it the move below is not
        // expected to change the position.
        button.getFab().performLongClick();
        button.getFab().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 300));
        button.getFab().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 300));
        assertEquals("150,300", place(button));

        // A fresh login and Scanner screen build a new button, which must open at the saved
        // 150,300. That shows the place was stored rather than only held in the old window.
        assertEquals("150,300", place(scannerScreen("DataLogic").getButtonCameraScanner()));
    }

    /**
     * Each device the settings offer gets its own terminal, and a read it triggers reaches the screen on the UI thread.
     * The vendors' native libraries exist only on their devices: Robolectric makes System.loadLibrary a no-op here.
     */
    @Test
    @Config(instrumentedPackages = "com.galnodex.datamobile.common.terminals")
    public void everyDeviceChoosesItsTerminalAndATriggeredReadReachesTheScreen() throws Exception {
        MainActivity main = scannerScreen("Universal");
        String[] devices = main.getResources().getStringArray(R.array.res_devices);
        for (int d = 0; d < devices.length; d++) {
            // The previous terminal is closed before the next is made, so it stops reading before
            // the next device's terminal is created.
            Core.Scanner.closeScanner();
            DMSettings.Device = devices[d];
            // Cleared so that `initScanner` builds the terminal for this device instead of keeping
            // the previous one.
            Core.Scanner = null;
            main.initScanner();
            // Starts true, so a terminal that never calls back passes. A call made off the main
            // looper sets it to false.
            boolean[] onUiThread = {true};
            // The listener records whether delivery happened on the main looper and then passes
            // the read to the screen as usual.
            Core.Scanner.setContext(main, args -> {
                onUiThread[0] = Looper.myLooper() == Looper.getMainLooper();
                main.onBarcodeScanned(args);
            });
            // Runs any work the terminal posted while starting before the device setting and the
            // terminal's class are checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Initialising a terminal must not change the chosen device; the message names the
            // device that fails.
            assertEquals(devices[d], DMSettings.Device);
            // Only "Universal" and "MPTIC" may give the `Universal` terminal. Any other device
            // must get a terminal that is not `Universal`.
            assertEquals(devices[d], Arrays.asList("Universal", "MPTIC").contains(devices[d]), Core.Scanner instanceof Universal);

            // A different code for each device, for example d = 3 gives "4600000003", so a read
            // left from an earlier device can't satisfy the check.
            String code = "460000000" + d;
            ScanInput.offer(code);
            main.startScan();
            // Waits at most about 10 × 20 ms, idling the looper each time, for the terminal to
            // take the queued code.
            for (int i = 0; i < 10 && !ScanInput.isEmpty(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
            // Terminals whose SDK took the read must deliver it; broadcast terminals leave it (their broadcast is the scan).
            if (ScanInput.isEmpty()) TestApp.waitFor(() -> shown(main).endsWith(code));
            // Stopped each round so the reader is not left active when the next device's terminal
            // replaces it.
            main.stopScan();
            // Checked after `stopScan`, so a delivery made during the stop is counted as well.
            assertTrue(devices[d], onUiThread[0]);
            ScanInput.clear();
        }
    }

    @Test
    public void honeywell75eSettingsFromTheDevicesSettingsAreAppliedToTheReaderOnTheNextStart() throws Exception {
        // Uses the settings-screen helpers of `SettingsTest` to pick the Honeywell device the way
        // a user would, via its index in `res_devices`.
        SettingsActivityNew settings = SettingsTest.settings();
        DMBaseFragment devices = SettingsTest.open(settings, R.id.btnOpenDevicesSettings);
        SettingsTest.click(devices, R.id.dmsvSettingsCurrentDevice);
        SettingsTest.choose(Arrays.asList(settings.getResources().getStringArray(R.array.res_devices)).indexOf("Honeywell"));
        SettingsTest.click(devices, R.id.bSettingsCurrentDeviceSettings);
        // The device settings open as a dialog fragment with this tag; its view holds the
        // symbology rows.
        View dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("honeywell75e_settings_dialog")).getView();
        DMSubtitleView checkDigit = dialog.findViewById(R.id.dmsv_code39_check_digit_mode);
        // The Code 39 check-digit mode shows "checkAndStrip" before any change.
        assertEquals("checkAndStrip", checkDigit.getSubtitle());
        checkDigit.performClick();
        SettingsTest.idle();
        // `choose` picks the first list item whose text starts with "check"; the subtitle must
        // then read exactly "check".
        SettingsTest.choose("check");
        assertEquals("check", checkDigit.getSubtitle());
        // Code 39 off hides its check-digit row.
        dialog.findViewById(R.id.dmsv_honeywell75e_code_39).performClick();
        SettingsTest.idle();
        assertEquals(View.GONE, checkDigit.getVisibility());

        // Cleared so that the next settings start builds a new Honeywell terminal, which reads the
        // saved settings.
        Core.Scanner = null;
        // A new settings activity is built so the terminal is created again.
        SettingsTest.settings();
        SettingsTest.idle();
        // The new terminal's `BarcodeReader` must carry both changes: Code 39 disabled and
        // check-digit mode "check".
        BarcodeReader reader = ((Honeywell75e) Core.Scanner).barcodeReader;
        assertFalse(reader.getBooleanProperty("DEC_CODE39_ENABLED"));
        assertEquals("check", reader.getStringProperty("DEC_CODE39_CHECK_DIGIT_MODE"));
    }
}
