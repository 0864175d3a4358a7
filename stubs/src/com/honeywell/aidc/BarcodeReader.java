// Stand-in for the Honeywell AIDC SDK (BarcodeReader), members the app calls only.
package com.honeywell.aidc;

import java.util.HashMap;
import java.util.Map;

import stand_in.ScanInput;

/** decode(true) reads the next ScanInput barcode: a BarcodeReadEvent, or a failure when none. */
public class BarcodeReader {
    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);
        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener { void onTriggerEvent(TriggerStateChangeEvent event); }

    private final Map<String, Object> properties = new HashMap<>();
    private BarcodeListener barcodeListener;

    public void addBarcodeListener(BarcodeListener listener) { barcodeListener = listener; }

    /**
     * No trigger events are ever sent here, unlike the SDK, which reports hardware trigger
     * presses.
     */
    public void addTriggerListener(TriggerListener listener) {}

    public void claim() {}

    public void close() {}

    public void aim(boolean on) {}

    public void light(boolean on) {}

    public void decode(boolean on) {
        if (!on || barcodeListener == null) return;
        final BarcodeListener l = barcodeListener;
        // Reads reach the listener synchronously and with an empty code ID, unlike the SDK's
        // asynchronous events, which carry one.
        final String data = ScanInput.next();
        if (data == null) l.onFailureEvent(new BarcodeFailureEvent());
        else l.onBarcodeEvent(new BarcodeReadEvent(data, ""));
    }

    public void setProperty(String name, boolean value) { properties.put(name, value); }

    public void setProperty(String name, String value) { properties.put(name, value); }

    public boolean getBooleanProperty(String name) throws UnsupportedPropertyException {
        Object v = properties.get(name);
        if (!(v instanceof Boolean)) throw new UnsupportedPropertyException(name);
        return (Boolean) v;
    }

    public String getStringProperty(String name) throws UnsupportedPropertyException {
        Object v = properties.get(name);
        if (!(v instanceof String)) throw new UnsupportedPropertyException(name);
        return (String) v;
    }
}
