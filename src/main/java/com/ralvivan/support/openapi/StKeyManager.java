package com.ralvivan.support.openapi;

import android.content.Context;
import android.os.Handler;

import com.ralvivan.v;
import com.ralvivan.z;

/** the API used for the manager of keys */
public final class StKeyManager {

	private StKeyManager() {
	}

	public enum ShortcutKey {
		Scan,
		Rfid,
		F1,
		F2;

		/**
		 * A key exists only when getKeycode returns a non-null code.
		 */
		public boolean isExists() {
			return getKeycode() != null;
		}

		public Integer getKeycode() {
			switch (this) {
			case Scan:
				return v.Scan.a();
			case Rfid:
				return v.Rfid.a();
			case F1:
				return v.F1.a();
			case F2:
				return v.F2.a();
			default:
				// Cannot be reached with the four constants; a new constant without a case throws
				// here.
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * @param sk @see {@link ShortcutKey}
	 * @return the monitor of the key
	 */
	public static ShortcutKeyMonitor getInstanceOfShortcutKeyMonitor(
			ShortcutKey sk) {
		// An unavailable key is rejected with IllegalArgumentException before any monitor is
		// obtained.
		if (!ShortcutKeyMonitor.isShortcutKeyAvailable(sk)) {
			throw new IllegalArgumentException("Current shortcut key (" + sk
					+ ") is not available");

		}
		return z.b(sk);
	}

	public abstract static class ShortcutKeyMonitor {

		/**
		 * @param sk
		 * @return whether the key is available
		 */
		public static boolean isShortcutKeyAvailable(ShortcutKey sk) {
			return z.a(sk);
		}

		/**
		 * @return @see {@link ShortcutKey}
		 */
		public static ShortcutKey[] getAvailableShortcutKeys() {
			return z.a();
		}

		protected ShortcutKeyMonitor() {
			// Throws unless this object is a z, so application code cannot subclass the monitor.
			if (!(this instanceof z)) {
				throw new IllegalAccessError();
			}
		}

		/**
		 * @param context
		 * @param keyDownListener
		 * @param handler
		 */
		public abstract void reset(Context context,
				ShortcutKeyListener keyDownListener,
				Handler handler);

		/**
		 * @return success
		 */
		public abstract boolean startMonitor();

		/**
		 * @return boolean
		 */
		public abstract boolean isMonitoring();

		public abstract void stopMonitor();

		public abstract static class ShortcutKeyEvent {
			protected ShortcutKeyEvent() {
				// Likewise, only z.a instances can be constructed as events.
				if (!(this instanceof z.a)) {
					throw new IllegalAccessError();
				}
			}
		}

		public abstract static class ShortcutKeyListener {
			public abstract void onKeyDown(int keycode, int repeat,
					ShortcutKeyEvent keyEvent);

			/**
			 * A no-op by default; override it only when key releases matter.
			 */
			public void onKeyUp(int keycode, int repeat, ShortcutKeyEvent keyEvent) {
			}
		}
	}

}
