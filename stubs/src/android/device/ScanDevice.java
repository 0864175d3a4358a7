// Stand-in for the Urovo-type device scanner (android.device.ScanDevice); scans arrive by broadcast.
package android.device;

public class ScanDevice {
    public boolean openScan() { return true; }

    public boolean stopScan() { return true; }

    public boolean closeScan() { return true; }
}
