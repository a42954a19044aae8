package jp.pelvinor.ssn.kama.page;

class ClearJumpLockRunnable implements Runnable {

	final KMPageJumpActivity activity;

	ClearJumpLockRunnable(KMPageJumpActivity activity) {
		this.activity = activity;
	}

	@Override public void run() {
		// Re-enables the jump screen's buttons and thumbnails, which ignore clicks while
		// navigationLocked is true.
		activity.navigationLocked = false;
	}
}
