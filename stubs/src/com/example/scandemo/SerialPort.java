// Stand-in for the serial-port scanner library of the Cruiser terminal.
package com.example.scandemo;

import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stand_in.ScanInput;

/** scaner_trigon() puts the next ScanInput barcode into the port's input stream. */
public class SerialPort {
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();

    private final InputStream in = new InputStream() {
        @Override
        public int read() { byte[] b = new byte[1]; return read(b, 0, 1) > 0 ? b[0] & 0xff : -1; }

        /** Waits a little for a frame; 0 bytes when none came. */
        @Override
        public int read(byte[] b, int off, int len) {
            try {
                byte[] f = frames.poll(100, TimeUnit.MILLISECONDS);
                if (f == null) return 0;
                int n = Math.min(len, f.length);
                System.arraycopy(f, 0, b, off, n);
                return n;
            } catch (InterruptedException e) { return 0; }
        }
    };

    public SerialPort(int port, int baudrate, int flags) {}

    public InputStream getInputStream() { return in; }

    public void scaner_poweron() {}

    public void scaner_trigon() {
        byte[] data = ScanInput.nextBytes();
        if (data != null && data.length > 0) frames.offer(data);
    }

    public void scaner_trigoff() {}
}
