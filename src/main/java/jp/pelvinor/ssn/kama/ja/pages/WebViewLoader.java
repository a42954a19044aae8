package jp.pelvinor.ssn.kama.ja.pages;

import android.os.AsyncTask;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Loads HTML into a WebView through AsyncTask, holding the view only weakly.
 */
public class WebViewLoader extends AsyncTask {

	/**
	 * A weak reference, so a pending task does not keep the WebView alive.
	 */
	private WeakReference<WebView> view;
	public WebViewLoader(WebView webView){
		view = new WeakReference<WebView>(webView);
	}

	/**
	 * params must hold five strings, in order: base URL, data, MIME type, encoding, history URL.
	 */
	protected Integer loadData(String... params) {
		view.get().loadDataWithBaseURL(params[0], params[1], params[2], params[3], params[4]);
		return 0;
	}

	protected void handleProgress(Integer... values) {
	}

	protected void releaseView(Integer result) {
		view = null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadData((String[])params);
	}

	@Override
	protected void onCancelled() {
		view = null;
	}

	@Override
	protected void onPostExecute(Object result) {
		releaseView((Integer)result);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		handleProgress((Integer[])values);
	}
}
