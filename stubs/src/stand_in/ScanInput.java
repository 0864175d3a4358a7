// Stand-in: the one shared input of all vendor scanner SDK stand-ins (not part of any vendor SDK).
package stand_in;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Barcodes the "hardware" reads next. Tests offer barcodes here; when the app triggers a scan (or
 * the SDK asks for its result), a stand-in takes the next one and hands it over through the
 * callback, handler or listener the real SDK would use. An offered "" is an empty read.
 */
public final class ScanInput {
    private static final ConcurrentLinkedQueue<String> QUEUE = new ConcurrentLinkedQueue<>();

    private ScanInput() {}

    public static void offer(String barcode) { QUEUE.offer(barcode == null ? "" : barcode); }

    /** The next barcode, or null when nothing was offered. */
    public static String next() { return QUEUE.poll(); }

    /** The next barcode as UTF-8 bytes, or null when nothing was offered. */
    public static byte[] nextBytes() {
        String s = QUEUE.poll();
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    public static boolean isEmpty() { return QUEUE.isEmpty(); }

    public static void clear() { QUEUE.clear(); }

    /** Runs a callback on the main thread, as the SDKs deliver their results asynchronously. */
    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
