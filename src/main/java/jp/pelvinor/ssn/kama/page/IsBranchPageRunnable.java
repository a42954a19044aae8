/*
 * Asks the page script whether the current page is a branch page; the answer returns through
 * Android.callbackEvalJs_isBranchPage.
 */
package jp.pelvinor.ssn.kama.page;

import jp.pelvinor.ssn.kama.ja.pages.ScriptFlags;

class IsBranchPageRunnable implements Runnable {

	final KMPageActivity.JsBridge host;

	IsBranchPageRunnable(KMPageActivity.JsBridge host) { this.host = host; }

	@Override
	public void run() {
		ScriptFlags.getWebView().loadUrl("javascript:Android.callbackEvalJs_isBranchPage(window.km.isBranchPage());");
	}
}
