package com.galnodex.datamobile.common;

import android.content.Context;
import android.view.View;

import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.instruments.FileInstruments;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.terminals.BaseScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Holds what the whole app shares: the application context, the current activity and its view, and
 * the device scanner.
 */
public class Core {
    public static final int REQUEST_CAMERA_FOR_BC = Constants.REQUEST_CAMERA_FOR_BC;
    public static final String BUNDLE_DOC_VIEW_TYPE = Constants.BUNDLE_DOC_VIEW_TYPE;
    public static final String BUNDLE_TYPE_TAB_SETTINGS = "BUNDLE_TYPE_TAB_SETTINGS";
    public static final String BUNDLE_BARCODE_ARGS = "BUNDLE_BARCODE_ARGS";

    /** Set by a load that changed the users, so the user has to log in again. */
    public static boolean NEED_RELOGIN = false;
    public static BaseScanner Scanner;

    private static Context context;
    private static DMBaseFragmentActivity currentActivity;
    private static View currentView;

    /** Called once by the application before any activity is created. */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        FileInstruments.Companion.init(context);
    }

    /** Reloads the settings, e.g. after they were read from a QR code. */
    public static void initialization() {
        DMSettings.initialization(context);
    }

    public static Context getContext() {
        return context;
    }

    public static DMBaseFragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(DMBaseFragmentActivity activity) {
        currentActivity = activity;
    }

    public static View getCurrentView() {
        return currentView;
    }

    public static void setCurrentView(View view) {
        currentView = view;
    }

    public static void checkDirs() {
        FileInstruments.Companion.getInstance().checkDirs();
    }

    /** Copies each default sound file the app ships (assets/sounds) into the sounds folder where it is missing. */
    public static void checkSounds() throws Exception {
        File dir = new File(Constants.soundsPath());
        if (!dir.exists()) dir.mkdirs();
        for (Enums.SoundType type : Enums.SoundType.values()) {
            File file = new File(dir, type.defaultFileName);
            if (file.exists()) continue;
            try (InputStream in = context.getAssets().open("sounds/" + type.defaultFileName);
                 FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            }
        }
    }
}
