// Stand-in for the DSIC barcode tray AIDL interface (scans arrive by its broadcast).
package app.dsic.barcodetray;

import android.os.IBinder;

public interface IBarcodeInterface {
    void ScanStart();
    void ScanStop();
    void SetRecvType(int type);

    abstract class Stub implements IBarcodeInterface {
        public static IBarcodeInterface asInterface(IBinder binder) {
            return new Stub() {
                public void ScanStart() {}
                public void ScanStop() {}
                public void SetRecvType(int type) {}
            };
        }
    }
}
