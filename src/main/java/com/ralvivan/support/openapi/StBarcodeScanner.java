/*
 * Barcode scanning API built over a model object obtained from aj. Every lifecycle call reaches
 * that model through the BarcodeScannerModelUnknown interface, which is fetched once and cached.
 * init registers a private proxy listener with the model. The proxy sends each barcode to a
 * one-shot listener while scanBarcodeInfo is waiting, and otherwise to the application's listener.
 * scanBarcodeInfo runs a full init, trigger, wait of up to 3 s, stop and uninit cycle. scan turns
 * the resulting bytes into a String without its trailing line ending. Public operations
 * synchronize on the single instance.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.aj;
import com.ralvivan.gl;
import com.ralvivan.gt;
import com.ralvivan.support.openapi.StBarcodeScanner.BarcodeScannerModelUnknown.BsmUnknownBarcode;
import com.ralvivan.support.openapi.StBarcodeScanner.BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReference;

/** the API used for scanning barcode */
public final class StBarcodeScanner {
	/**
	 * Set only while scanBarcodeInfo waits, and it takes precedence over the application listener.
	 * It is cleared after the first barcode and again in that method's finally block.
	 */
	private BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerScanOnce = null;
	/**
	 * Application listener, set by setOnBarcodeScannedLisener and reset to null by every init.
	 */
	private BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListener = null;

	/**
	 * Registered with the model by init. It delivers each barcode to exactly one listener, the
	 * one-shot first, and drops the barcode when both listeners are null.
	 */
	private final BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerProxy = new BsmUnknownOnNewBarcodeScannedListener() {
		@Override
		public void onNewBarcodeScanned(
				final BsmUnknownBarcode scBarcodeBarcode) {
			if (gt.a()) {
				gt.f(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:",
						scBarcodeBarcode);
			}

			BsmUnknownOnNewBarcodeScannedListener listener;
			// Each field is read into a local once, so the null check and the call use the same
			// reference even if the field is cleared between them.
			listener = BsmUnknownOnNewBarcodeScannedListenerScanOnce;
			if (listener != null) {
				if (gt.a())
					gt.f(TAG,
							"BsmUnknownOnNewBarcodeScannedListenerProxy:ScanOnce",
							scBarcodeBarcode);
				listener.onNewBarcodeScanned(scBarcodeBarcode);
				return;
			}
			listener = BsmUnknownOnNewBarcodeScannedListener;
			if (listener != null) {
				if (gt.a())
					gt.f(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:Lisener",
							scBarcodeBarcode);
				listener.onNewBarcodeScanned(scBarcodeBarcode);
				return;
			}
		}
	};
	/**
	 * Holds the model interface once first requested; the class used on that first call fixes what
	 * later calls may ask for.
	 */
	private Object moduleApi = null;

	/**
	 * The model's boolean result is discarded.
	 */
	public synchronized void trigScan() {
		barcodeScannerModelUnknown().trigScan();
	}

	public enum BarcodeScannerModel {BarcodeScannerModelK, BarcodeScannerModelUnknown}

	/**
	 * @return the scanner, or null on an incompatible platform
	 */
	public synchronized static StBarcodeScanner getInstance() {
		// mayUhfExits is true exactly when ApiInfo.isPlatformCompatible is true.
		if (!ApiInfo.mayUhfExits()) {
			return null;
		}
		if (mSinglton == null) {
			mSinglton = new StBarcodeScanner(null);
		}
		return mSinglton;
	}

	/**
	 * The model must be non-null and must equal getBarcodeScannerModel of the existing instance;
	 * any mismatch throws IllegalArgumentException instead of creating a second scanner.
	 */
	public synchronized static StBarcodeScanner getInstance(BarcodeScannerModel barcodeScannerModel) {
		if (!ApiInfo.mayUhfExits()) {
			return null;
		}
		if (barcodeScannerModel == null) {
			throw new IllegalArgumentException("pamrameter is null");
		}
		if (mSinglton == null) {
			mSinglton = new StBarcodeScanner(barcodeScannerModel);
		}
		if (barcodeScannerModel != mSinglton.getBarcodeScannerModel()) {
			throw new IllegalArgumentException();
		}
		return mSinglton;
	}

	private StBarcodeScanner(BarcodeScannerModel barcodeScannerModel) {
		mBase = aj.a(barcodeScannerModel);
	}

	public BarcodeScannerModel getBarcodeScannerModel() {
		return mBase.a();
	}

	/**
	 * @param barcodeScannerModelInterffacesClass BarcodeScannerModelK\BarcodeScannerModelUnknown
	 */
	@SuppressWarnings("all")
	public final <BarcodeScannerModelX> BarcodeScannerModelX getBarcodeScannerInterfaceAs(
			Class<BarcodeScannerModelX> barcodeScannerModelInterffacesClass) {
		if (barcodeScannerModelInterffacesClass == null) {
			throw new IllegalArgumentException();
		}
		// The first request asks mBase for the class and caches the answer. A later request for a
		// class the cached object is not an instance of throws IllegalArgumentException.
		if (moduleApi == null) {
			return (BarcodeScannerModelX) (moduleApi = mBase
					.a(barcodeScannerModelInterffacesClass));
		}
		if (!barcodeScannerModelInterffacesClass.isInstance(moduleApi)) {
			throw new IllegalArgumentException();
		}
		return barcodeScannerModelInterffacesClass.cast(moduleApi);
	}

	/**
	 * initialize barcode-scanner service
	 *
	 * @return true on success
	 */
	public synchronized boolean init() throws InterruptedException {
		// Because init clears the application listener, setOnBarcodeScannedLisener has to be
		// called after init for that listener to receive barcodes.
		BsmUnknownOnNewBarcodeScannedListener = null;
		// The proxy is registered before the model's init, so a barcode arriving during
		// initialization still has a route.
		barcodeScannerModelUnknown()
				.setBsmUnknownOnNewBarcodeScannedListener(
						BsmUnknownOnNewBarcodeScannedListenerProxy);
		return barcodeScannerModelUnknown().init();
	}

	/**
	 * stop scanning
	 *
	 * @throws IllegalStateException
	 */
	public synchronized void stopScan() throws IllegalStateException {
		barcodeScannerModelUnknown().stopScan();
	}

	/** uninitialize barcode-scanner service */
	public synchronized void uninit() {
		barcodeScannerModelUnknown().uninit();
	}

	public synchronized void setOnBarcodeScannedLisener(
			BsmUnknownOnNewBarcodeScannedListener bsmUnknownOnNewBarcodeScannedListener) {
		BsmUnknownOnNewBarcodeScannedListener = bsmUnknownOnNewBarcodeScannedListener;
	}

	/**
	 * is service have be inited ?
	 *
	 * @return true .yes
	 */
	public synchronized boolean isInited() {
		return barcodeScannerModelUnknown().isInited();
	}

	/**
	 * scans once, decoding with the default charset
	 *
	 * @throws InterruptedException
	 * @throws IllegalStateException
	 * @throws UnsupportedEncodingException
	 */
	public synchronized String scan() throws InterruptedException,
			IllegalStateException, UnsupportedEncodingException {
		// Decodes with the name of the JVM default charset.
		return scan(Charset.defaultCharset().displayName());
	}

	/**
	 * @param charsetName
	 * @throws InterruptedException
	 * @throws IllegalStateException
	 * @throws UnsupportedEncodingException
	 */
	public synchronized String scan(String charsetName)
			throws InterruptedException, IllegalStateException,
			UnsupportedEncodingException {
		final BarcodeInfo barcodeInfo;

		barcodeInfo = scanBarcodeInfo();

		// Null here means init failed or no barcode arrived within the timeout.
		if (barcodeInfo == null) {
			return null;
		}
		return pure(barcodeInfo.getBarcodeValueAsBytes(), charsetName);
	}

	/**
	 * inits the scanner, waits up to 3s for one barcode, then stops and uninits
	 *
	 * @return barcodeInfo
	 * @throws IllegalStateException
	 * @throws InterruptedException
	 */
	public synchronized BarcodeInfo scanBarcodeInfo()
			throws InterruptedException, IllegalStateException {
		final AtomicReference<byte[]> result;

		// Precondition: the scanner must be uninitialized, because this method owns the whole
		// init-to-uninit cycle and would otherwise end the caller's session.
		if (barcodeScannerModelUnknown().isInited()) {
			throw new IllegalStateException(
					"this method must be called when the device is not inited");
		}

		if (!init()) {
			return null;
		}

		result = new AtomicReference<byte[]>();
		// Keeps the first barcode only. Later deliveries see a non-null result and return. The
		// value is set under result's monitor with notifyAll, so the waiting thread wakes.
		BsmUnknownOnNewBarcodeScannedListenerScanOnce = new BsmUnknownOnNewBarcodeScannedListener() {
			@Override
			public void onNewBarcodeScanned(BsmUnknownBarcode scBarcodeBarcode) {
				if (gt.a())
					gt.f(TAG, "BsmUnknownOnNewBarcodeScannedListenerScanOnce ",
							scBarcodeBarcode);
				if (result.get() != null) {
					return;
				}
				synchronized (result) {
					result.set(scBarcodeBarcode.getBarcodeBytes());
					result.notifyAll();
				}
				BsmUnknownOnNewBarcodeScannedListenerScanOnce = null;
			}
		};

		// The trigger comes after the one-shot listener is installed, so a fast barcode is not
		// routed to the application listener instead.
		barcodeScannerModelUnknown().trigScan();

		try {
			byte[] out;

			// The result is checked under the same lock before waiting, so a notify that lands
			// between trigScan and wait is not lost. If wait(3000) ends by timeout, out stays
			// null.
			synchronized (result) {
				if ((out = result.get()) == null) {
					result.wait(3000);
					out = result.get();
				}
			}

			if (gt.a()) {
				gt.f(TAG, "scan out " + gl.k(out));
			}
			if (out == null) {
				return null;
			}

			if (gt.a()) {
				gt.f(TAG, "scan :ret: ", gl.k(out));
			}

			return new BarcodeInfo(out);
		} catch (InterruptedException ite) {
			throw new InterruptedException();
		} finally {
			// On every path, including a timeout or an interruption, the one-shot listener is
			// cleared and the model is stopped and uninitialized. Both calls reenter this object's
			// lock, which is already held.
			BsmUnknownOnNewBarcodeScannedListenerScanOnce = null;
			stopScan();
			uninit();
		}
	}

	/**
	 * Null or empty bytes give null, and an unknown charset name throws
	 * UnsupportedEncodingException. Only one trailing terminator is stripped, for example
	 * "ABC\r\n" becomes "ABC" while "ABC\n\n" becomes "ABC\n".
	 */
	private static final String pure(byte[] barcodeBytes, String charsetName)
			throws UnsupportedEncodingException {
		String barcode = null;

		if (barcodeBytes == null) {
			return null;
		}
		if (barcodeBytes.length == 0) {
			return null;
		}

		barcode = new String(barcodeBytes, charsetName);
		if (gt.a()) {
			gt.f(TAG, "pure charsetName: " + charsetName);
		}
		// CRLF is tested before CR and LF alone; testing LF first would turn "ABC\r\n" into
		// "ABC\r".
		if (barcode.endsWith("\r\n")) {
			barcode = barcode.substring(0, barcode.lastIndexOf("\r\n"));
		} else if (barcode.endsWith("\r")) {
			barcode = barcode.substring(0, barcode.lastIndexOf("\r"));
		} else if (barcode.endsWith("\n")) {
			barcode = barcode.substring(0, barcode.lastIndexOf("\n"));
		}
		return barcode;
	}

	private final static String TAG = "StBarcodeScanner";
	private final aj mBase;
	private static StBarcodeScanner mSinglton = null;

	final public static class BarcodeInfo {
		private final byte[] barcodeBytes;

		/**
		 * Only this class creates results. The copy made here and in the getter keeps stored bytes
		 * independent of the scanner's buffers.
		 */
		private BarcodeInfo(byte[] barcodeBytes) {

			if (barcodeBytes == null) {
				throw new IllegalArgumentException();
			}
			this.barcodeBytes = barcodeBytes.clone();
		}

		public final byte[] getBarcodeValueAsBytes() {
			return barcodeBytes.clone();
		}
	}

	/**
	 * Every lifecycle method goes through this lookup, so the cached model object must extend
	 * BarcodeScannerModelUnknown.
	 */
	private BarcodeScannerModelUnknown barcodeScannerModelUnknown() {
		return getBarcodeScannerInterfaceAs(BarcodeScannerModelUnknown.class);
	}

	/**
	 * Model variant with explicit startScan and stopScan, a parameter setter, and barcodes that
	 * may carry a decoded image; reached only through getBarcodeScannerInterfaceAs.
	 */
	public abstract static class BarcodeScannerModelK {
		public abstract Boolean isInited();

		/**
		 * before invoking 'init' method, The parameters can be specified with
		 * this method
		 * 
		 * @param name
		 * @param value
		 */
		@Deprecated
		public abstract boolean setParameter(int name, int value);

		public abstract void setOnNewBsmUnknownOnNewBarcodeScannedListener(
				OnNewBsmkOnNewBarcodeScannedListener listener);

		public abstract static class BsmkBarcode {
			public abstract boolean isDecodedImageAttached();

			public abstract byte[] getDecodedImage();

			public abstract byte[] getBarcodeBytes();
		}

		public abstract static class OnNewBsmkOnNewBarcodeScannedListener {
			public abstract void onNewBarcodeScanned(
					BsmkBarcode scBarcodeBarcode);
		}

		public abstract boolean init() throws InterruptedException;

		public abstract boolean startScan();

		public abstract boolean stopScan();

		public abstract void uninit();
	}

	/**
	 * Model variant this class drives directly through trigScan, init, stopScan and uninit, with
	 * barcodes pushed to one registered listener.
	 */
	public abstract static class BarcodeScannerModelUnknown {

		public abstract boolean trigScan();

		public abstract boolean isInited();

		public abstract void setBsmUnknownOnNewBarcodeScannedListener(
				BsmUnknownOnNewBarcodeScannedListener listener);

		public abstract static class BsmUnknownOnNewBarcodeScannedListener {
			public abstract void onNewBarcodeScanned(
					BsmUnknownBarcode scBarcodeBarcode);
		}

		public abstract static class BsmUnknownBarcode {
			@Override
			public String toString() {
				String out;
				out = "BsmUnknownBarcode:";

				out = out + "  barcodeBytes:" + gl.b(getBarcodeBytes());

				return out;
			}

			public abstract byte[] getBarcodeBytes();
		}


		/**
		 * The returned barcode exposes the given array itself without a copy, so later writes to
		 * it are seen by listeners.
		 */
		protected static final BsmUnknownBarcode newInstanceOfBsmUnknownBarcode(
				final byte[] barcodeBytes) {
			return new StBarcodeScanner.BarcodeScannerModelUnknown.BsmUnknownBarcode() {

				@Override
				public byte[] getBarcodeBytes() {
					return barcodeBytes;
				}
			};
		}

		public abstract boolean init() throws InterruptedException;

		public abstract boolean stopScan();

		public abstract void uninit();
	}

}
