/*
 * Runs after a page-turn animation ends and asks the page script to enter and then to play, each
 * result returning through its own Android.callbackEvalJs method.
 */
package jp.pelvinor.ssn.kama.page;

import jp.pelvinor.ssn.kama.ja.pages.ScriptFlags;

class EnterPlayRunnable implements Runnable {

	final AnimationFrameRunnable task;

	EnterPlayRunnable(AnimationFrameRunnable task) { this.task = task; }

	@Override
	public void run() {
		ScriptFlags.getWebView().loadUrl("javascript:Android.callbackEvalJs_enterFromProg(window.km.enterFromProg(1));");
		ScriptFlags.getWebView().loadUrl("javascript:Android.callbackEvalJs_playFromProg(window.km.playFromProg());");
	}
}
