// Stand-in for the DSIC barcode tray AIDL interface (scans arrive by its broadcast).
package app.dsic.barcodetray;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.IBinder;

import stand_in.ScanInput;

/** ScanStart() reads the next ScanInput barcode and sends it as the tray's decoding broadcast. */
public interface IBarcodeInterface {
    void ScanStart();
    void ScanStop();
    void SetRecvType(int type);

    abstract class Stub implements IBarcodeInterface {
        public static IBarcodeInterface asInterface(IBinder binder) {
            return new Stub() {
                public void ScanStart() {
                    final String data = ScanInput.next();
                    if (data != null) ScanInput.post(() -> ActivityThread.currentApplication().sendBroadcast(
                            new Intent("app.dsic.barcodetray.BARCODE_BR_DECODING_DATA")
                                    .putExtra("EXTRA_BARCODE_DECODED_SYMBOLE", 0).putExtra("EXTRA_BARCODE_DECODED_DATA", data)));
                }
                public void ScanStop() {}
                public void SetRecvType(int type) {}
            };
        }
    }
}
