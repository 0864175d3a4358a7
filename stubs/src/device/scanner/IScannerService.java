// Stand-in for the Point Mobile scanner service AIDL interface (device.scanner.IScannerService).
package device.scanner;

import android.os.IBinder;

import stand_in.ScanInput;

public interface IScannerService {
    void aDecodeAPIInit();
    void aDecodeAPIDeinit();
    void aDecodeSetDecodeEnable(int enable);
    void aDecodeSetResultType(int type);
    void aDecodeSetBeepEnable(int enable);
    /** Fills the result of the read the device's USERMSG broadcast announced. */
    void aDecodeGetResult(DecodeResult result);

    abstract class Stub implements IScannerService {
        /** The host has no ScannerService, so the stand-in answers for it: results come from ScanInput. */
        public static IScannerService asInterface(IBinder binder) {
            return new Stub() {
                public void aDecodeAPIInit() {}
                public void aDecodeAPIDeinit() {}
                public void aDecodeSetDecodeEnable(int enable) {}
                public void aDecodeSetResultType(int type) {}
                public void aDecodeSetBeepEnable(int enable) {}
                public void aDecodeGetResult(DecodeResult result) { result.decodeValue = ScanInput.next(); }
            };
        }
    }
}
