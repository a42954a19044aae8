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
		this.status = retry ? 3 : 2;
	}

	@Override
	public void applicationError() {
		this.status = 4;
	}

	public static byte[] createSaltBytes() {
		return new byte[] {
				46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113 };
	}
}
