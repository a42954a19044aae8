/*
 * A TimerTask that passes the animator's tickRunnable to the page's UI thread each time the timer
 * fires.
 */
package jp.pelvinor.ssn.kama.page;

import java.util.TimerTask;

class PeriodicUiTask extends TimerTask {

	final KMPageActivity.SlotAnimator anim;

	PeriodicUiTask(KMPageActivity.SlotAnimator anim) { super(); this.anim = anim; }

	@Override
	public void run() {
		anim.page.runOnUiThread(anim.tickRunnable);
	}
}
