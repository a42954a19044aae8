/*
 * Handles a shake by jumping to host.jumpTarget. It disables the tilt sensor, hides the active
 * WebView, sets and advances to the target and loads it into the active slot. It then records the
 * page and an _inp action in pageNavigator, and finally locks input. A toast of "current >>>>
 * next" appears only when debugToast is on, and step events are ignored.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.Gravity;
import android.widget.Toast;

import jp.pelvinor.ssn.kama.ja.View.ViewAnimationHelper;
import jp.pelvinor.ssn.kama.ja.device.ShakeDetector;

class TransitionListener implements ShakeDetector.ShakeListener {

	final KMPageActivity.JsBridge host;

	TransitionListener(KMPageActivity.JsBridge host) { this.host = host; }

	@Override
	public void onShake() {
		host.page.tiltSensor.setEnabled(false);
		ViewAnimationHelper.setAlpha(host.page.getActiveWebView(), 0.0f);
		host.page.logDebug("@a@a[inp]");
		host.page.setNextPage(host.jumpTarget, true);
		host.page.logDebug("@@@@[INP]");
		if (host.page.debugToast) {
			Toast msg = Toast.makeText(host.context.getApplicationContext(), host.page.currentPage + " >>>> " + host.page.nextPage, Toast.LENGTH_SHORT);
			msg.setGravity(Gravity.CENTER, 0, 0);
			msg.show();
		}
		host.page.advancePage(host.jumpTarget);
		// The target loads into the slot that is active before setActiveSlot(0) below changes it.
		host.page.navigateSlot(host.jumpTarget, host.page.getActiveSlot());
		host.page.pageNavigator.addPage(host.jumpTarget, true, true, false);
		host.page.pageNavigator.markAction("_inp", 0, 100000);
		host.page.pageNavigator.commitAction("_inp", 0, 100000);
		host.page.lockInput(true);
		host.page.setActiveSlot(0);
	}

	@Override
	public void onStep(int step) {
	}
}
