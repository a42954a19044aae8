/*
 * Keeps the WebView and the step of the running page-script chain as static state shared with the
 * JavaScript bridge. init records the view, resets the phase and has the page script receive
 * indexMap as JSON. The script's result comes back through the Android bridge object.
 */
package jp.pelvinor.ssn.kama.ja.pages;

import android.webkit.WebView;

import jp.pelvinor.ssn.kama.ja.json.JsonUtil;

/**
 * Starts the page script chain of the active page: the flags go to window.km, which answers
 * through Android.callbackEvalJs_setScriptFlagsFromProg; the bridge then asks isBranchPage and
 * loadFromProg of the same view.
 */
public class ScriptFlags {
	public static final int PHASE_FLAGS = 1;
	public static final int PHASE_BRANCH = 2;
	public static final int PHASE_LOAD = 3;
	private static int phase;
	private static WebView webView;

	/** The step of the chain the page has answered last; init starts again at 0. */
	public static void setPhase(int phase) {
		ScriptFlags.phase = phase;
	}

	public static WebView getWebView() {
		return webView;
	}

	public static void init(int slot, WebView view, PageData data) {
		// Static, so only the most recent view can be reached through getWebView.
		webView = view;
		phase = 0;
		view.loadUrl("javascript:Android.callbackEvalJs_setScriptFlagsFromProg(window.km.setScriptFlagsFromProg("
				+ JsonUtil.toJsonIntMap(data.indexMap) + "));");
	}
}
