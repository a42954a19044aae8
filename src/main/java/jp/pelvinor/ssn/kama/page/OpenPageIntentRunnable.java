/*
 * Opens the page activity, clearing any activities above an existing instance of it, and passes
 * the mode given at construction unchanged under the startMode extra.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.Intent;
import android.os.Bundle;

class OpenPageIntentRunnable implements Runnable {

	final KMPageJumpActivity activity;
	private final String mode;

	OpenPageIntentRunnable(KMPageJumpActivity activity, String mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override public void run() {
		Intent intent = new Intent(activity.getApplicationContext(), KMPageActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("startMode", mode);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
