/*
 * Public barcode-scanning facade. A process-wide instance wraps an ab built from a Context and
 * forwards every call to it. The file also defines the init callback, error codes, an immutable
 * barcode result and the scan exception.
 */
package com.ralvivan.iot.support.openapi;

import android.content.Context;

import com.ralvivan.ab;

public class StBarcodeScanOperator {
	private static StBarcodeScanOperator mSinglton = null;
	private ab mOperator = null;

	private StBarcodeScanOperator(Context context) {
		mOperator = ab.a(context);
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static StBarcodeScanOperator getInstance(Context context) {
		if (mSinglton == null) {
			mSinglton = new StBarcodeScanOperator(context);
		}

		return mSinglton;
	}

	public boolean isLibrarySupport() {
		return mOperator.a();
	}

	public void init(InitListener initListener) {
		mOperator.a(initListener);
	}

	public void uninit() {
		mOperator.b();
	}

	public boolean isInited() {
		return mOperator.c();
	}

	public Boolean isEnable() {
		return mOperator.d();
	}

	public BarcodeInfo scan() throws BarcodeScanException {
		return mOperator.e();
	}


	public interface InitListener {
		void onInit(ErrorCode errorCode);
	}

	public enum ErrorCode {
		/**
		 * SUCCESS carries code 0 and ERROR carries 100, kept in the code field.
		 */
		SUCCESS(0), ERROR(100);

		private int code;

		ErrorCode(int code) {
			this.code = code;
		}
	}


	public final static class BarcodeInfo {
		private final byte[] barcodeBytes;

		public BarcodeInfo(byte[] barcodeBytes) {

			// Null is rejected at construction, so getBarcodeValueAsBytes never returns null.
			if (barcodeBytes == null) {
				throw new IllegalArgumentException();
			}
			// The array is copied here and again on read, so neither the supplier nor a reader can
			// change the stored value.
			this.barcodeBytes = barcodeBytes.clone();
		}

		public final byte[] getBarcodeValueAsBytes() {
			return barcodeBytes.clone();
		}
	}


	public static class BarcodeScanException  extends Exception {
		public BarcodeScanException() {
		}

		public BarcodeScanException(String message) {
			super(message);
		}

		public BarcodeScanException(String message, Throwable cause) {
			super(message, cause);
		}

		public BarcodeScanException(Throwable cause) {
			super(cause);
		}
	}
}
