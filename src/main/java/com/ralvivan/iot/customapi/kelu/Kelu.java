package com.ralvivan.iot.customapi.kelu;

import com.ralvivan.bj;
import com.ralvivan.gr;
import com.ralvivan.gt;

import java.util.Set;

/** the API used for 开路CBM */
public final class Kelu {
	private final static String TAG = "Kelu";
	private static final Kelu singlton = new Kelu();

	private Kelu() {
	}

	/**
	 * get instance
	 * 
	 * @return the singleton
	 */
	public static final Kelu getInstance() {
		return singlton;
	}

	/**
	 * power on the uhf-module ,init the uhf firmware
	 * 
	 * @return (true-success)
	 */
	public boolean powerOn() {
		gr.a(!isPowered(), "device already inited");
		Set<?> rfidInitFailedReasonSet = bj.a().u().a().d();

		// 0. check RFID
		if (rfidInitFailedReasonSet.size() != 0) {
			if (gt.a())
				gt.b(TAG, "uhfH init failed: " + rfidInitFailedReasonSet);
			return false;
		}
		// 1. power on uhf
		bj.a().u().a().a();
		// Success is the same power state isPowered reports, read again after the power-on call.
		return bj.a().u().a().f();
	}

	/** power off the uhf-module */
	public void powerOff() {
		// Does nothing when not powered, so repeated powerOff calls are harmless.
		if (bj.a().u().a().f()) {
			bj.a().u().a().b();
			bj.a().u().a().e();
		}
	}

	/** get is powered on */
	public boolean isPowered() {
		return bj.a().u().a().f();
	}

	/** get UHF serial port path */
	public String serialportPath() {
		return bj.a().u().a().c();
	}
}
