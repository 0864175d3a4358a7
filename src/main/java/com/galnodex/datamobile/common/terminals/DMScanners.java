/*
 * Picks the scanner implementation that matches the device name stored in DMSettings.Device. The
 * name is compared case-insensitively against a fixed chain of names, the first match wins, and an
 * unknown name gets the Universal scanner. Several names share one class: "Universal" and "MPTIC"
 * both map to Universal, "PointMobile" and "PM550" both map to PointMobile, and "Motorola" is
 * obtained through getInstance rather than a constructor. If building the scanner throws, the user
 * sees a toast with the error, Universal is returned, and the setting is overwritten and saved.
 * The method only builds the scanner and never calls connectToScanner; that is left to the caller.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.Context;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class DMScanners {

    /**
     * Each branch and the catch assign a scanner before returning; only an exception thrown while
     * building the Universal fallback inside the catch would escape.
     */
    public static BaseScanner getScanner(Context context, ScanInterface scanInterface){

        BaseScanner scanner = null;

        try {

            // A null Device makes this call throw, and the catch below turns that into the
            // Universal fallback, saving "Universal" as the device.
            if (DMSettings.Device.equalsIgnoreCase("Universal")) {
                scanner = new Universal(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Honeywell 70e")) {
                scanner = new Honeywell(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Honeywell")) {
                scanner = new Honeywell75e(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Reckon")) {
                scanner = new Reckon(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Cruiser")) {
                scanner = new Cruiser(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("MPTIC")) {
                scanner = new Universal(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Urovo")) {
                scanner = new Urovo(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Motorola")) {
                // This is the one branch that obtains its scanner from getInstance instead of
                // calling new.
                scanner = Motorola.getInstance(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Zebra")) {
                scanner = new Zebra(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("PointMobile")) {
                scanner = new PointMobile(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Cipher")) {
                scanner = new Cipher(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("iData_E")) {
                scanner = new IData_E(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("iData_V")){
                scanner = new IData_V(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Smart.Droid")){
                scanner = new SmartDroid(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("DataLogic")){
                scanner = new DataLogic(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("SpeedData")){
                scanner = new SpeedData(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("MobileBase")){
                scanner = new MobileBase(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("GlobalPOS")){
                scanner = new GlobalPOS(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Vioteh")){
                scanner = new Vioteh(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Caribe")){
                scanner = new Caribe(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Newland Symphone N2S 2D")){
                scanner = new NewLand_Symphone(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("NewLand MT65/90")){
                scanner = new NewLandMT65_90(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Unitech")){
                scanner = new Unitech(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("DataLogic (Broadcast)")){
                // Matching is on the whole string, so "DataLogic (Broadcast)" does not fall into
                // the earlier "DataLogic" branch.
                scanner = new DataLogicBroadcast(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Chainway")){
                scanner = new Chainway(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Bluebird")){
                scanner = new Bluebird(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Smart.Lite")){
                scanner = new SmartLite(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Senter")){
                scanner = new Senter(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("CasioG400")){
                scanner = new CasioG400(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("PM550")){
                scanner = new PointMobile(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Smart.Pro/Touch")){
                scanner = new SmartPro(context, scanInterface);

            } else if (DMSettings.Device.equalsIgnoreCase("Zebra MC36")){
                scanner = new ZebraMC36(context, scanInterface);

            } else {
                // An unrecognised name gets Universal without the stored setting being changed,
                // unlike the catch path.
                scanner = new Universal(context, scanInterface);
            }

            System.out.println(DMSettings.Device);
            return scanner;
        }
        catch (Exception e){
            e.printStackTrace();

            // Exceptions from any vendor constructor land here, and the toast adds the exception's
            // text on a new line after the localized message.
            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_connecting_error) + "\n" + e);

            // Fall back to the universal scanner and remember it
            scanner = new Universal(context, scanInterface);
            // Saving makes the fallback last: the next call matches "Universal" directly instead
            // of trying the failing device again.
            DMSettings.Device = "Universal";
            DMSettings.saveSettings();

            return scanner;
        }
    }
}
