/*
 * A WebViewClient tied to one slot and the shared PageData. When a page finishes loading and
 * executeJs is on, it hands the view to ScriptFlags.init, which sends indexMap to the page script.
 */
package jp.pelvinor.ssn.kama.ja.View;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.pages.ScriptFlags;

/**
 * The client of one page slot: once a page loaded into the active slot has finished, its script
 * chain starts with the flags of data.
 */
public class KMWebViewClient extends WebViewClient {
	private final int slot;
	private final PageData data;
	private boolean executeJs;

	public KMWebViewClient(int slot, PageData data) {
		this.slot = slot;
		this.data = data;
	}

	public void setExecuteJs(boolean executeJs) {
		this.executeJs = executeJs;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Off until setExecuteJs(true), so loads run no script by default.
		if (executeJs) {
			ScriptFlags.init(slot, view, data);
		}
	}
}
