/*
 * Asks the page script to load and returns its result through Android.callbackEvalJs_loadFromProg.
 */
package jp.pelvinor.ssn.kama.page;

import jp.pelvinor.ssn.kama.ja.pages.ScriptFlags;

class LoadFromProgRunnable implements Runnable {

	final KMPageActivity.JsBridge host;

	LoadFromProgRunnable(KMPageActivity.JsBridge host) { this.host = host; }

	@Override
	public void run() {
		ScriptFlags.getWebView().loadUrl("javascript:Android.callbackEvalJs_loadFromProg(window.km.loadFromProg());");
	}
}
