/*
 * Connects to a separate barcode tray service through a bound AIDL interface and receives decoded
 * codes as broadcasts. connectToScanner starts the bind and registers the data receiver in one
 * step. When the service connects, the binder is stored in mBarcode and a message is posted to
 * ServiceConnectionHandler, which asks the service to deliver results as intent events. The
 * receiver drops reads whose symbology is NOT_READ or whose text is null or empty, and passes the
 * rest through sendBarcode to the ScanInterface. onStartScan and onStopScan call the bound service
 * directly, so they depend on the connection callback having run.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.dsic.barcodetray.IBarcodeInterface;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class MobileBase extends BaseScanner {

    Context context;
    ScanInterface mScanInterface;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    private IBarcodeInterface mBarcode;
    /**
     * Message codes posted from the ServiceConnection callbacks to ServiceConnectionHandler.
     */
    private final int SERVICE_CONNECTED = 0;
    private final int SERVICE_DISCONNECTED = 1;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that constructs this object.
     */
    private ServiceConnectionHandler mServiceConnectionHandler = new ServiceConnectionHandler();

    public MobileBase(Context context, ScanInterface scanInterface) {

        this.context = context;
        mScanInterface = scanInterface;
    }

    @Override
    public boolean connectToScanner() {
        try {
            //Bind Service
            Intent intent = new Intent("app.dsic.barcodetray.IBarcodeInterface");
            // Since Android 5 a service is bound by an explicit intent only.
            intent.setPackage("app.dsic.barcodetray");

            // bindService returns at once and the connection arrives later through srvConn, so
            // mBarcode is still null when this method returns true.
            context.bindService(intent, srvConn, Context.BIND_AUTO_CREATE);

            //Register broadcast receiver

            IntentFilter mFilter = new IntentFilter("app.dsic.barcodetray.BARCODE_BR_DECODING_DATA");

            // The receiver is registered whatever bindService returned, so broadcasts are accepted
            // as soon as this call completes.
            context.registerReceiver(mBarcodeReadBroadCast, mFilter);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try {
            // Teardown runs in reverse of connectToScanner: the receiver is detached before the
            // service is unbound.
            context.unregisterReceiver(mBarcodeReadBroadCast);
            context.unbindService(srvConn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStartScan() {
        try {
            // Before the service connects, mBarcode is null and this call throws; the catch
            // answers with the error sound.
            mBarcode.ScanStart();
        } catch (Exception ex) {
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            ex.printStackTrace();
        }

    }

    @Override
    public void onStopScan() {
        try {
            mBarcode.ScanStop();
        } catch (Exception ex) {
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            ex.printStackTrace();
        }

    }

    /**
     * Define broadcast receiver for getting barcode data
     */
    private BroadcastReceiver mBarcodeReadBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("app.dsic.barcodetray.BARCODE_BR_DECODING_DATA")) {
                // A missing symbology extra defaults to -1 and is passed to fromInteger. The read
                // is kept only when the result is anything other than NOT_READ.
                BarcodeDeclaration.SYMBOLOGY_IDENT ie = BarcodeDeclaration.SYMBOLOGY_IDENT.fromInteger(intent.getIntExtra("EXTRA_BARCODE_DECODED_SYMBOLE", -1));
                if (ie != BarcodeDeclaration.SYMBOLOGY_IDENT.NOT_READ) {
                    String barcode = intent.getStringExtra("EXTRA_BARCODE_DECODED_DATA");
                    if (!CommonExtKt.javaNullOrEmpty(barcode)) {
                        // The symbology's integer value travels with the text, so listeners can
                        // tell which code type was read.
                        BarcodeArgs event = new BarcodeArgs(barcode, ie.getValue());
                        sendBarcode(event);
                    }
                }
            }
        }

    };

    /*
    barcode tray connect
     */
    private ServiceConnection srvConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface wraps the raw binder in a proxy exposing the tray's AIDL methods.
            mBarcode = IBarcodeInterface.Stub.asInterface(binder);
            // Posting a message defers the follow-up setup to the handler's looper instead of
            // running it inside this callback.
            mServiceConnectionHandler.sendEmptyMessage(SERVICE_CONNECTED);
        }

        public void onServiceDisconnected(ComponentName name) {
            mServiceConnectionHandler.sendEmptyMessage(SERVICE_DISCONNECTED);
            mBarcode = null;
        }

    };

    class ServiceConnectionHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SERVICE_CONNECTED:
                    Connect();
                    break;
                case SERVICE_DISCONNECTED:
                    Disconnect();
                    break;
            }
        }

        private void Connect() {
            try {
                // Switches the service's output to intents, which is the path
                // mBarcodeReadBroadCast listens on.
                mBarcode.SetRecvType(BarcodeDeclaration.RECEIVE_TYPE.INTENT_EVENT.ordinal());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void Disconnect() {
        }
    }


    @Override
    public void sendBarcode(BarcodeArgs barcodeArgs) {
        try {
            // The receiver already filters out empty text, so the error branch is reached only
            // when sendBarcode is called directly with an empty code.
            if (barcodeArgs.getBarcode() != null && !barcodeArgs.getBarcode().equals("")) {
                mScanInterface.onBarcodeScanned(barcodeArgs);
            } else {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public void setContext(Context context) {
        // The receiver and binding are released against the old context before the field changes,
        // because unregister and unbind must use the context that created them.
        closeScanner();
        this.context = context;
        connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface) {
        closeScanner();
        this.context = context;
        this.mScanInterface = scanInterface;
        connectToScanner();
    }

}
