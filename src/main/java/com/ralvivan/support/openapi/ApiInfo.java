package com.ralvivan.support.openapi;

import com.ralvivan.bj;

/** this class can be used for finding if some devices exits */
public final class ApiInfo {
	private ApiInfo() {
	}

	/**
	 * Not tied to Version: getVer gives 2.7, Version gives 1.2.3.84.
	 */
	@Deprecated
	private final static float Ver = 2.7F;

	/**
	 * @return the version of the library
	 */
	public static Version getVersion() {
		return new Version();
	}

	/**
	 * is some device exists ?
	 * <p>
	 * true: if compatible platform<br>
	 * false: for incompatible platform
	 * 
	 * @return false\true
	 */
	public static boolean isPlatformCompatible() {
		return bj.b();
	}

	/**
	 * @return boolean
	 */
	static boolean mayBarcodeExits() {
		// Same result as isPlatformCompatible; the device itself is not checked.
		return (!isPlatformCompatible()?false:true);
	}

	/**
	 * @return boolean
	 */
	static boolean mayUhfExits() {
		return (!isPlatformCompatible()?false:true);
	}

	/**
	 * @return float
	 */
	@Deprecated
	public static float getVer() {
		return Ver;
	}
	/** version of libirary android */
	public final static class Version {

		/**
		 * Static fields, so all Version objects report identical numbers.
		 */
		private static int major = 1;
		private static int minor = 2;
		private static int patch = 3;
		private static int revision = 84;
		private static String suffix = "release";


		private Version() {
		}

		public int getMajor() {
			return major;
		}

		public int getMinor() {
			return minor;
		}

		public int getPatch() {
			return patch;
		}

		public int getReversion() {
			return revision;
		}

		public String getSuffix() {
			return suffix;
		}

		@Override
		public String toString() {
			// Produces "1.2.3.84.release" with the current values.
			String buf = "";
			buf += major;
			buf += '.';
			buf += minor;
			buf += '.';
			buf += patch;
			buf += '.';
			buf += revision;
			buf += '.';
			buf += suffix;
			return buf;
		}
	}

}
