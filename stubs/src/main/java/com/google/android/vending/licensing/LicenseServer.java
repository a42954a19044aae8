// Stand-in for the Google Play licence server and its client library. No server can be reached
// here, so every check is refused.
package com.google.android.vending.licensing;

public class LicenseServer {
	/** Receives the server's answer to a check. */
	public interface Callback {
		void allow();

		void dontAllow(boolean retry);

		void applicationError();
	}

	public static void check(String packageName, byte[] salt, Callback callback) {
		callback.dontAllow(false);
	}
}
