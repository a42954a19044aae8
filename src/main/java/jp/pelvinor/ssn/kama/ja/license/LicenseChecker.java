/*
 * Starts a licence query through LicenseServer with the package name and a fixed salt. The answer
 * arrives as callbacks that store a status code. getStatus reads 0 until one of them has run.
 */
package jp.pelvinor.ssn.kama.ja.license;

import android.content.Context;

import com.google.android.vending.licensing.LicenseServer;

/**
 * Asks the licence server whether this install may run. Status: 0 no answer yet (retry), 1 allowed,
 * 2 not allowed, 3 retry, 4 error.
 */
public class LicenseChecker implements LicenseServer.Callback {
	private int status;

	public int getStatus() {
		return this.status;
	}

	public void check(Context context) {
		LicenseServer.check(context.getPackageName(), createSaltBytes(), this);
	}

	@Override
	public void allow() {
		this.status = 1;
	}

	@Override
	public void dontAllow(boolean retry) {
		// A refusal that may be retried maps to 3, a final one to 2.
		this.status = retry ? 3 : 2;
	}

	@Override
	public void applicationError() {
		this.status = 4;
	}

	public static byte[] createSaltBytes() {
		return new byte[] {
				12, -87, 101, 33, -4, 58, -120, 77, 9, -61, 42, 116, -29, 90, 5, -66 };
	}
}
