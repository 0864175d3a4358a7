/*
 * Gathers the values that several screens must agree on: integer request codes, string keys for
 * intent extras and bundle arguments, and the app's folder layout on external storage. Every
 * folder method appends to rootPath(), so each path ends with a slash and a file name can be added
 * directly. For example, inPath() gives the external storage directory followed by
 * /DataMobile/in/.
 */
package com.galnodex.datamobile.common.helpers;

import android.os.Environment;

/**
 * Folders of the app on the device storage, request codes and the keys of extras and arguments.
 */
public class Constants {
    /**
     * No two request codes share a value, so a returned result can be matched to the request that
     * started it.
     */
    public static final int REQUEST_CAMERA_FOR_BC = 49374;
    public static final int REQUEST_JOIN_BC_TO_ART = 101;
    public static final int REQUEST_CHOICE_ART_PRINT = 102;
    public static final int REQUEST_FOR_RESULT_QR_SETTINGS = 103;
    public static final int REQUEST_FOR_RESULT_QR_IMAGE = 104;
    public static final int REQUEST_CREATE_NEW_ART_PHOTO = 105;

    /** The camera scanner returns its barcode under this extra. */
    public static final String INTENT_PHOTOSCANNER_BARCODE = "barcode";
    /**
     * Each key equals its constant's name, so a sender and a receiver only need to use the same
     * constant.
     */
    public static final String INTENT_ART = "INTENT_ART";
    public static final String INTENT_BARCODE = "INTENT_BARCODE";

    public static final String BUNDLE_ART = "BUNDLE_ART";
    public static final String BUNDLE_ART_ID = "BUNDLE_ART_ID";
    public static final String BUNDLE_BARCODE = "BUNDLE_BARCODE";
    public static final String BUNDLE_BARCODE_STRING = "BUNDLE_BARCODE_STRING";
    public static final String BUNDLE_CURRENT_DOC_TASK = "BUNDLE_CURRENT_DOC_TASK";
    public static final String BUNDLE_DOCOUTID = "BUNDLE_DOCOUTID";
    public static final String BUNDLE_DOC_KIND = "BUNDLE_DOC_KIND";
    public static final String BUNDLE_DOC_STEP_ID = "BUNDLE_DOC_STEP_ID";
    public static final String BUNDLE_DOC_VIEW_TYPE = "BUNDLE_DOC_VIEW_TYPE";
    public static final String BUNDLE_FROM_DOC = "BUNDLE_FROM_DOC";
    public static final String BUNDLE_FROM_DOC_ON_OPEN = "BUNDLE_FROM_DOC_ON_OPEN";
    public static final String BUNDLE_FROM_PRINT = "BUNDLE_FROM_PRINT";
    public static final String BUNDLE_SELECTED_ART = "BUNDLE_SELECTED_ART";
    public static final String BUNDLE_TYPE_OPERATION_BARCODE = "BUNDLE_TYPE_OPERATION_BARCODE";

    /** Separates the first and the secondary serial number in one value. */
    public static final String SN2Separator = "|";

    /**
     * The path is built again on each call rather than stored, so it always follows the directory
     * Environment reports at that moment.
     */
    public static String rootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DataMobile/";
    }

    public static String inPath() {
        return rootPath() + "in/";
    }

    public static String outPath() {
        return rootPath() + "out/";
    }

    public static String logPath() {
        return rootPath() + "log/";
    }

    public static String exchangePath() {
        return rootPath() + "exchange/";
    }

    public static String frontolPath() {
        return rootPath() + "frontol/";
    }

    public static String dbLocalPath() {
        return rootPath() + "db/";
    }

    public static String prnMaskPath() {
        return rootPath() + "prn/";
    }

    public static String soundsPath() {
        return rootPath() + "Sounds/";
    }

    public static String imagesPath() {
        return rootPath() + "DMImages/";
    }

    public static String certPath() {
        return rootPath() + "cert/";
    }
}
