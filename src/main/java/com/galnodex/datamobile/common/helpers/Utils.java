/*
 * Static helpers used across the app: parsing and rounding numbers, formatting dates, user
 * feedback (toasts, red error snackbars, alert dialogs, the soft keyboard), notifications, device
 * identifiers and media-scanner broadcasts. Most UI helpers take the current activity, view or
 * context from Core and post their work with runOnUiThread, so callers on background threads can
 * use them. Failures are mostly caught and printed rather than thrown; the parsing helpers fall
 * back to zero or to the input and report through showError. Every showError overload ends in the
 * four-argument version, and every showSnackbar overload ends in the five-argument version.
 */
package com.galnodex.datamobile.common.helpers;

import android.util.DisplayMetrics;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.elements.DMCameraScanner;
import com.galnodex.datamobile.forms.activities.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utils {

    // проверка на null & empty
    public static boolean nullOrEmpty(String str) {
        if (str == null) return true;
        if (str.isEmpty()) return true;
        // The literal text "null" also counts as empty, so a value that was turned into a string
        // from null is treated as missing; the match is case-sensitive, so "NULL" is not empty.
        if(str.equals("null"))return true;
        return false;
    }

    // получение корректной строки (убираем одинарные кавычки)
    public static String getCorrectString(String str) {
        if (str == null) return "";
        // Every single quote is removed, not escaped: "it's" becomes "its", and null becomes an
        // empty string rather than staying null.
        return str.replace("'", "");
    }
    // преобразование логического значения в целое
    public static Integer boolToInt(boolean flg) {
        try {
            return flg ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatDouble(double dbl){
        return formatDouble(dbl, false );
    }

    public static String formatDouble(double dbl, boolean clearStr){
        try {
            String dslstr = NumberFormat.getInstance().format(dbl);
            if(clearStr){
                return dslstr.replace("\u00a0", "");
            }
            return dslstr;
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(dbl);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Only checks that an active network exists; isConnected is not called, so a network
            // that is still connecting also counts.
            return networkInfo != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike most helpers here nothing is caught, so an exception from the vibrator service
     * reaches the caller.
     */
    public static void doVibro(Context context, int milliseconds) {
        Vibrator vibr = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibr.vibrate(milliseconds);
    }

    public static void setSleepMode(Activity activity, boolean sleepMode) {
        try {
            // True adds FLAG_KEEP_SCREEN_ON, so the screen stays awake while this window is
            // visible; false clears the flag and lets the device sleep again.
            if (sleepMode) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard() {
        try {
            Activity activity = Core.getCurrentActivity();
            // The keyboard is hidden through the window token of whatever view has focus in Core's
            // current activity; with no focused view nothing happens.
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) Core.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showKeyboard(EditText editText) {
        try {
            InputMethodManager mgr = (InputMethodManager) Core.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(editText, 0);
            // A forced toggle follows showSoftInput so the keyboard still appears when the first
            // request has no effect; focus is requested on the field afterwards.
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            editText.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pushMessage(Context context, String title, String body) {
        try {
            // Tapping the notification opens MainActivity; FLAG_CANCEL_CURRENT drops an earlier
            // pending intent with the same request code 0 before this one is created.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(title);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setContentText(body);
            Notification notification = builder.build();
            // Defaults are set on the built Notification so the system sound and vibration play
            // along with it.
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            // The id is fixed at 1, so each call replaces the previous notification instead of
            // adding another.
            nm.notify(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(final String text) {
        try {
            // The toast is posted through Core's current activity but is built with Core's
            // context; an exception while posting is only printed.
            Core.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(Core.getContext(), text, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showError(String error) {
        showError(Core.getCurrentActivity(), Core.getCurrentView(), error, null);
    }

    public static void showError(int resTitle) {
        showError(Core.getCurrentActivity(), Core.getCurrentView(), getResourcesString(resTitle), null);
    }

    public static void showError(int resTitle, String error) {
        showError(Core.getCurrentActivity(), Core.getCurrentView(), getResourcesString(resTitle), error);
    }

    public static void showError(String title, String error) {
        showError(Core.getCurrentActivity(), Core.getCurrentView(), title, error);
    }

    public static void showError(int resTitle, int resError) {
        showError(Core.getCurrentActivity(), Core.getCurrentView(), getResourcesString(resTitle), getResourcesString(resError));
    }
    public static void showError(View view, String title) {
        showError(Core.getCurrentActivity(), view, title, null);
    }

    public static void showError(final Context context, final View mView, final String mTitleText, final String mErrorText) {
        try {
            // A context that is not an Activity fails this cast, and the exception is caught and
            // printed, so no snackbar appears.
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The title is placed inside an HTML font tag to make the text white, so
                        // any markup characters in it, such as "<" or "&", are parsed as HTML.
                        final Snackbar mSnackbar = Snackbar.make(mView, Html.fromHtml("<font color=\"#ffffff\">" + mTitleText + "</font>"), Snackbar.LENGTH_LONG);
                        ViewGroup group = (ViewGroup) mSnackbar.getView();
                        group.setBackgroundColor(context.getResources().getColor(R.color.res_red_dark));
                        mSnackbar.setActionTextColor(Color.WHITE);
                        // With error details present, the snackbar stays until dismissed and gets
                        // a details action; without them it keeps LENGTH_LONG and has no action.
                        if (mErrorText != null) {
                            mSnackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                            mSnackbar.setAction(context.getResources().getString(R.string.res_snackbar_error_details), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSnackbar.dismiss();
                                    // The details dialog opens on Core's activity at the moment of
                                    // the click, which may differ from the context passed in.
                                    Utils.showDialog(Core.getCurrentActivity(), mErrorText);
                                }
                            });
                        }

                        // Returning false lets the touched view still handle the touch, so the
                        // first tap anywhere dismisses the snackbar and also reaches the control.
                        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                if (mSnackbar.isShown()) {
                                    mSnackbar.dismiss();
                                }
                                return false;
                            }
                        };

                        ArrayList<View> allViews = mView.getTouchables();
                        for (View view : allViews) {
                            // setOnTouchListener replaces any touch listener those views already
                            // had, and the listener remains after the snackbar is gone.
                            view.setOnTouchListener(onTouchListener);
                        }
                        mSnackbar.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Short form: an optional action with LENGTH_SHORT.
     */
    public static void showSnackbar(View view, String mText, String mActionText, View.OnClickListener mListener) {
        showSnackbar(view, mText, mActionText, Snackbar.LENGTH_SHORT, mListener);
    }

    public static void showSnackbar(String mText) {
        showSnackbar(Core.getCurrentView(), mText, null, null);
    }

    public static void showSnackbar(int id) {
        showSnackbar(Core.getCurrentView(), getResourcesString(id), null, null);
    }

    public static void showSnackbar(View view, String mText) {
        showSnackbar(view, mText, null, null);
    }

    /**
     * Text is wrapped in a white font tag as in showError, but the default background is kept and
     * nothing is posted to the UI thread.
     */
    public static void showSnackbar(View view, String mText, String mActionText, int duration, View.OnClickListener mListener) {
        try {
            Snackbar mSnackbar = Snackbar.make(view, Html.fromHtml("<font color=\"#ffffff\">" + mText + "</font>"), duration);
            // The action is added only when both the label and the listener are given.
            if (mActionText != null & mListener != null) {
                mSnackbar.setAction(mActionText, mListener);
            }
            mSnackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(Activity activity, String text) {
        // Single-button form with a fixed Russian close label.
        showDialog(activity, text, "Закрыть");
    }

    public static void showDialog(final Activity context, final String mText, final String resTextPositiveButton) {
        try {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The dialog cannot be cancelled by back or an outside tap, so the button
                        // that cancels it is the only way out.
                        builder.setCancelable(false);
                        builder.setMessage(mText);
                        builder.setPositiveButton(resTextPositiveButton,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(final Activity context, final String mText, final String resTextPositiveButton,
                                  final DialogInterface.OnClickListener mPositiveClick, final String resTextNegativeButton,
                                  final DialogInterface.OnClickListener mNegativeClick) {
        try {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setMessage(mText);
                        // A button is added only when its label is non-empty and it has a
                        // listener; a null label throws inside run, and that exception is caught,
                        // so no dialog appears.
                        if (!resTextPositiveButton.isEmpty() && mPositiveClick != null)
                            builder.setPositiveButton(resTextPositiveButton, mPositiveClick);
                        if (!resTextNegativeButton.isEmpty() && mNegativeClick != null)
                            builder.setNegativeButton(resTextNegativeButton, mNegativeClick);
                        AlertDialog alert = builder.create();

                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getOrientation(Activity context){
        // Returns one of the Configuration.ORIENTATION_* constants.
        return context.getResources().getConfiguration().orientation;
    }

    public static int stringToInt(String str) {
        int value = 0;
        try {
            // Empty, null or "null" input returns 0 without showing any error.
            if(nullOrEmpty(str)){return value;}
            // The text is cut at the first dot, so "12.9" gives 12 and "-3.5" gives -3; a comma is
            // not handled, so "12,5" fails, an error is shown and 0 is returned.
            if (str.contains(".")) str = str.substring(0, str.indexOf("."));
            value = Integer.parseInt(str);
        } catch (Exception e) {
            System.out.println("" + e);
            showError(getResourcesString(R.string.res_error_convert_value), str + "\n" + e);
        }
        return value;
    }
    public static double stringToDouble(String str) {
        double value = 0;
        try {
            if(nullOrEmpty(str)){return value;}
            // parseDouble accepts forms such as "1e3" and surrounding whitespace, but not a
            // decimal comma; a failure shows an error and returns 0.
            value = Double.parseDouble(str);
        } catch (Exception e) {
            System.out.println("" + e);
            showError(getResourcesString(R.string.res_error_convert_value), str + "\n" + e);
        }
        return value;
    }
    public static float stringToFloat(String str) {
        float value = 0;
        try {
            if(nullOrEmpty(str)){return value;}
            // Same rules as stringToDouble, but the text is parsed as a float.
            value = Float.parseFloat(str);
        } catch (Exception e) {
            System.out.println("" + e);
            showError(getResourcesString(R.string.res_error_convert_value), str + "\n" + e);
        }
        return value;
    }

    public static boolean stringToBoolean(String str) {
        // Only the exact texts "true" and "1" give true; "TRUE", "yes", "2" and null all give
        // false.
        if ((str != null) && (!str.equals("")) && (!str.equals("false")) && !str.equals("0")) {
            return (str.equals("true") || str.equals("1"));
        }
        return false;
    }

    public static void startCameraScanner(Activity context){
        DMCameraScanner.open(context);
    }

    /**
     * Copies src over dest in 1 KB chunks, then asks the media scanner to index dest so other apps
     * can see the new file.
     */
    public static boolean copyFile(Context context, String src, String dest) throws Exception {
        int BUFFER_SIZE = 1024;
        InputStream fis = null;
        OutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);

            byte[] buffer = new byte[BUFFER_SIZE];
            int noOfBytes = 0;
            // read returns -1 at end of stream, and the > 0 test stops the loop there.
            while ((noOfBytes = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, noOfBytes);
            }
            fis.close();
            fos.close();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(dest)));
            context.sendBroadcast(intent);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (fis != null) try { fis.close(); } catch (Exception ignored) {}
            if (fos != null) try { fos.close(); } catch (Exception ignored) {}
            // Both streams are closed and the failure is rethrown wrapped in a new Exception, so
            // the method either returns true or throws and never returns false.
            throw new Exception(e);
        }
    }

    // получение мак адреса Wifi (wifi включается при необходимости)
    public static String getMacWifi(Context context) {
        String wifiMac = null;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // If Wi-Fi is off it is switched on; when the request is accepted the method does not
        // return until the manager reports it enabled, and it is left on afterwards.
        boolean wifiRequested = manager.isWifiEnabled() || manager.setWifiEnabled(true);
        while (wifiRequested && !manager.isWifiEnabled()) {}
        // If Wi-Fi could not be switched on, the result stays null.
        if (manager.isWifiEnabled()) {
            WifiInfo wInfo = manager.getConnectionInfo();
            wifiMac = wInfo.getMacAddress();
        }

        return wifiMac;
    }

    // получение мак адреса Bluetoooth
    public static String getMacBluetooth(Context context) {
        String btMac = null;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            btMac = mBluetoothAdapter.getAddress();
            // Colons are stripped, so "00:11:22:33:44:55" becomes "001122334455".
            btMac = btMac.replaceAll(":", "");
            // если адрес начинается или заканчивается на 000, берём его из системных настроек
            if (btMac.endsWith("000") || btMac.startsWith("000")) {
                // The value read from secure settings is returned as stored; colons are not
                // stripped from it.
                btMac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // When reading the address throws, the adapter is switched on if needed, the address
            // is read again without colons, and then disable is called on the adapter.
            boolean btRequested = mBluetoothAdapter.isEnabled() || mBluetoothAdapter.enable();
            while (btRequested && !mBluetoothAdapter.isEnabled()) {}

            if (mBluetoothAdapter.isEnabled()) btMac = mBluetoothAdapter.getAddress().replaceAll(":", "");
            mBluetoothAdapter.disable();
        }
        return btMac;
    }

    public static String getDeviceID() {
        // A fixed fallback string is returned when the property cannot be read.
        String serial = "9A8G7T2C";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // SystemProperties is not public API, so it is reached through reflection; get is
            // static, so the receiver passed to invoke is ignored, and any failure is swallowed.
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
        }
        return serial;
    }

    public static String getResourcesString(int resId) {
        // Resolved through Core's context, so these helpers need no context argument.
        return Core.getContext().getResources().getString(resId);
    }

    public static int getResourcesColor(int resId) {
        return Core.getContext().getResources().getColor(resId);
    }

    public static Point GetScreenSize(Context context){
        try {            // Определение размера дисплея
            Point size = new Point();
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            int width, height;
            // Display.getSize exists from API 13; on older systems the width and height getters
            // are used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                display.getSize(size);
                width = size.x;
                height = size.y;
            } else{
                width = display.getWidth();  // Для версии ниже 3.0
                height = display.getHeight();
            }

            return new Point(width, height);
        } catch (Exception e) {
            // Any failure, including a context that is not an Activity, returns Point(0, 0).
            return new Point();
        }
    }
    public static double roundDoubleWhole(double val) {
        try{
            // DecimalFormat rounds HALF_EVEN, so 2.5 becomes 2 and 3.5 becomes 4; a decimal comma
            // from the locale is turned into a dot so parseDouble can read it back.
            DecimalFormat df = new DecimalFormat("###");
            String valStr = df.format(val);
            valStr = valStr.replace(',','.');
            double newVal = Double.parseDouble(valStr);
            return newVal;
        }catch (Exception e){e.printStackTrace();}
        return val;
    }
    public static double roundDouble3(double val) {
        try{
            // Rounds through the text form to at most three decimals: 1.23456 becomes 1.235, and
            // 2.5 stays 2.5.
            double newVal = Double.parseDouble(roundDouble3AsString(val));
            return newVal;
        }catch (Exception e){e.printStackTrace();}
        return val;
    }
    public static float roundFloat_3(float val) {
        try{
            // The float is widened to a double before formatting, so 0.1f, which widens to
            // 0.10000000149..., comes back as exactly 0.1f.
            float newVal = Float.parseFloat(roundDouble3AsString(val));
            return newVal;
        }catch (Exception e){e.printStackTrace();}
        return val;
    }
    public static double roundDouble2(double val) {
        try{
            double newVal = Double.parseDouble(roundDouble2AsString(val));
            return newVal;
        }catch (Exception e){e.printStackTrace();}
        return val;
    }
    public static String roundDouble2AsString(double val) {
        try{
            // "###.##" keeps at most two decimals and drops trailing zeros, so 3.14159 gives
            // "3.14" and 2.0 gives "2"; the pattern has no grouping, so large values carry no
            // separators.
            DecimalFormat df = new DecimalFormat("###.##");
            String valStr = df.format(val);
            valStr = valStr.replace(',','.');
            return valStr;
        }catch (Exception e){e.printStackTrace();}
        return val+"";
    }
    public static String roundDouble3AsString(double val) {
        try{
            // Same as the two-decimal form with up to three decimals, so 1.2 gives "1.2" and
            // 1.23456 gives "1.235".
            DecimalFormat df = new DecimalFormat("###.###");
            String valStr = df.format(val);
            valStr = valStr.replace(',','.');
            return valStr;
        }catch (Exception e){e.printStackTrace();}
        return val+"";
    }

    public static String getRoundNumbersString( float value, String pattern) throws Exception{
        // The pattern comes from the caller, and an invalid pattern throws
        // IllegalArgumentException straight to the caller.
        DecimalFormat decaFormat = new DecimalFormat(pattern);
        String str = decaFormat.format(value);
        // Every comma is replaced, so this gives a dot decimal in comma-decimal locales.
        str = str.replace(',','.');

        return str;
    }

    public static float convertPixelsToDp(float px) {
        // dp = px / (densityDpi / 160); on a 320 dpi screen, 96 px gives 48 dp.
        return px / (Core.getContext().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }


    public static boolean isTabletLandsape() {
        try {
            // Reads the isTablet boolean resource of the current activity, which the system picks
            // by its resource qualifiers; any failure gives false.
            return Core.getCurrentActivity().getResources().getBoolean(R.bool.isTablet);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static java.lang.String getCurrentTimeAndDate() {
        // Local time with no zone, formatted in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return df.format(new Date());
    }

    public static String getPrintTimeAndDate(){
        return getPrintTimeAndDate("yyyy-MM-dd HH:mm:ss");
    }
    public static String getPrintTimeAndDate(String pattern){
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(new Date());
    }

    public static java.lang.String getCurrentTimeMessage() {
        // Locale.US keeps day and month names in English whatever the device language, and Z adds
        // the numeric zone offset.
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        return df.format(new Date());
    }

    public static java.lang.String GetCurrentTimeAndDateUnloadDoc() {
        // The result has the same "yyyy-MM-dd'T'HH:mm:ss" shape as getCurrentTimeAndDate, joined
        // from two separately formatted parts.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(new Date());
        SimpleDateFormat df1 = new SimpleDateFormat("HH:mm:ss");
        String time = df1.format(new Date());
        return date + "T" + time;
    }

    public static java.lang.String getUnloadTimeAndDate() {
        // Digits only, with day, month and four-digit year, then an underscore, then hours,
        // minutes and seconds.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy_HHmmss");
        return df.format(new Date());
    }

    public static java.lang.String getDateBottlingInsert(String _dateAlc) {
        try {
            if (_dateAlc.equals("")) return "";
            // чтение даты
            if (_dateAlc.length() != 6) return "";
            SimpleDateFormat sdBottling = new SimpleDateFormat("ddMMyy");
            // A two-digit year is placed within 80 years before and 20 years after now, and
            // lenient parsing rolls an out-of-range day or month into a later date instead of
            // failing.
            java.util.Date dateBottling = sdBottling.parse(_dateAlc);
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy H:mm:ss");
            // The result has the form "dd-MM-yyyy H:mm:ss" with the time at 0:00:00, which
            // getDateBottlingInFormat reads back.
            return df.format(dateBottling);
        } catch (Exception e) {
            showError(getResourcesString(R.string.res_error), "" + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }
    public static java.lang.String getDateBottlingInFormat(String _dateAlc) {
        try {
            if (Utils.nullOrEmpty(_dateAlc)) return "";

            SimpleDateFormat sdExGet = new SimpleDateFormat("dd-MM-yyyy H:mm:ss");
            // The text must start in the "dd-MM-yyyy H:mm:ss" form that getDateBottlingInsert
            // produces; the time is dropped when the date is written back as ddMMyy.
            java.util.Date dateEx = sdExGet.parse(_dateAlc);
            SimpleDateFormat txtExdate = new SimpleDateFormat("ddMMyy");
            String dateToReturn = txtExdate.format(dateEx);
            return dateToReturn;
        } catch (Exception e) {
            e.printStackTrace();
            showError(getResourcesString(R.string.res_error), "" + e.getMessage());
            return "";
        }
    }

    public static String getDecodedPDF417Barcode(String pdf417Barcode) {
        String rezult = "";
        // A 150-character code returns an empty string with no message, while a length other than
        // 68 shows an error and returns null, so callers can tell the two cases apart.
        if (pdf417Barcode.length() == 150) {
            return "";
        }
        if (pdf417Barcode.length() != 68) {
            showError(getResourcesString(R.string.res_pdf417_decode_error_length), "Неверный формат штрихкода");
            return null;
        }
        try {
            String prefix = pdf417Barcode.substring(3, 8);
            String base36Field = "";
            int lenght = 0;

            // Five zeros at positions 3 to 7 select an 11-character field from position 8;
            // otherwise a 12-character field starts at position 7, and both fields end before
            // position 19.
            if (prefix.equals("00000")) {
                base36Field = pdf417Barcode.substring(8, 19);
                lenght = 11;
            } else {
                base36Field = pdf417Barcode.substring(7, 19);
                lenght = 12;
            }

            String alf = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            int digit = 0;
            long placeValue = 0;
            long value = 0;

            for (int i = 1; i <= lenght; i++) {
                // основание 36
                placeValue = 1;
                // The inner loop builds 36 to the power (lenght - i), the place value of the i-th
                // character from the left.
                for (int j = 1; j <= lenght - i; j++) {
                    placeValue *= 36;
                }
                // Each character's value is its position in alf, so "A" is 10 and "Z" is 35; a
                // field ending in "1Z" after leading zeros adds 1*36 + 35 = 71.
                digit = alf.indexOf(base36Field.substring(i - 1, (i - 1) + 1));
                value += digit * placeValue;
            }
            rezult = String.valueOf(value);

            // 36^12 is about 4.7e18, below Long.MAX_VALUE, so the value fits in a long and in 19
            // digits; it is left-padded with zeros to 19, so 71 becomes "0000000000000000071".
            rezult = String.format("%19s", rezult).replace(' ', '0');
            return rezult;

        } catch (Exception ex) {
            showError(getResourcesString(R.string.res_pdf417_decode_error), "Неверный формат штрихкода.");
            return "";
        }

    }
    public static String getDateFromSOAPDate(String dateValue) {
        return getDateFromSOAPDate(dateValue, null);
    }

    public static String getDateFromSOAPDate(String dateValue, String pattern) {
        // resultDate holds the input from before the quotes are removed, so a failed parse returns
        // it exactly as given, quotes included, and null input returns null.
        String resultDate = dateValue;
        try {
            dateValue = dateValue.replace("'", "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // parse reads from the start and ignores trailing text such as fractions of a second
            // or a zone.
            Date date = sdf.parse(dateValue);
            String patternDefault = "dd.MM.yyyy HH:mm:ss";
            if (pattern == null) pattern = patternDefault;
            SimpleDateFormat sdf2 = new SimpleDateFormat(pattern);
            boolean timeIsZero = date.getHours() == 0 & date.getMinutes() == 0 & date.getSeconds() == 0;
            // A time of exactly midnight is shown as a date only, and this overrides a pattern
            // passed by the caller.
            if (timeIsZero) sdf2 = new SimpleDateFormat("dd.MM.yyyy");
            resultDate = sdf2.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultDate;
    }

    public static String getValueWith2Symbols(double valueDouble)
    {
        // A double's text always has a decimal part, so 7.0 arrives as "7.0" and returns "7.00".
        return getValueWith2Symbols(valueDouble+"");
    }

    public static String getValueWith2Symbols(String value) {

        String resultValue = value;
        try {
            value = value.replace(",", ".");
            resultValue = value;
            String[] values = value.split("\\.");
            // Without a decimal point the value is returned as is, so "7" stays "7".
            if(values.length == 1) return value;

            String mainNumber = values[0];
            String afterPoint = values[1];

            // Digits past the second are cut, not rounded, and one digit is padded: "3.456" gives
            // "3.45", "3.5" gives "3.50", and "3,5" first becomes "3.5".
            if (afterPoint.length() == 1) {
                afterPoint = afterPoint +"0";
            } else if (afterPoint.length() > 2) {
                afterPoint = afterPoint.substring(0, 2);
            }
            resultValue = mainNumber + "." + afterPoint;

            return resultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultValue;
    }

    public static void setTextInUI(final TextView mTextVew,final String mText){
        try {
            Core.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The update is posted to Core's current activity; a null view or text is
                    // ignored.
                    if(mText != null && mTextVew!= null){
                        mTextVew.setText(mText);
                    }else return;
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public static void startScanFile(File file) {
        try {
            Uri uri = Uri.fromFile(file);

            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(uri);
            // The broadcast goes through Core's context and only asks the media scanner to index
            // this one file.
            Core.getContext().sendBroadcast(scanFileIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startScanDir(File directory) {
        try {
            // A hidden marker file is created so the media scanner is pointed at this directory;
            // if the marker already exists, the method returns without scanning.
            File f = new File(directory.getAbsolutePath() + "/.dmdir");
            if (f.exists()) return;
            f.createNewFile();

            Uri uri = Uri.fromFile(f);

            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(uri);
            Core.getContext().sendBroadcast(scanFileIntent);
            // The marker is deleted right after the broadcast is sent, while the scan itself is
            // run by the system.
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFileExtension(String fileFullName){
        try{
            String[] strings = fileFullName.split("\\.");
            // Takes the text after the last dot: "archive.tar.gz" gives "gz", a name with no dot
            // such as "README" comes back whole, and "a." gives "a" because split drops trailing
            // empty parts.
            String extension = strings[strings.length-1];
            return  extension;
        }catch (Exception e){
            e.printStackTrace();
            return fileFullName;
        }
    }
    public static int booleanToInt(boolean x) {
        return x? 1:0;
    }
    public static boolean intToBool(int x) {
        // Only exactly 1 is true, so 2 gives false here but true in intToBoolean; zero and
        // negatives are false in both.
        return x==1;
    }
    public static boolean intToBoolean(int x) {
        return x>=1;
    }
}
