package jp.pelvinor.ssn.kama.ja.pages;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Arrays;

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
	 * The load itself is posted to the UI thread, the only one a WebView takes calls on.
	 */
	protected Integer loadData(final String... params) {
		final WebView webView = view.get();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				webView.loadDataWithBaseURL(params[0], params[1], params[2], params[3], params[4]);
			}
		});
		return 0;
	}

	protected void handleProgress(Integer... values) {
	}

	protected void releaseView(Integer result) {
		view = null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute on this raw type hands over an Object[], which no cast makes a String[].
		return loadData(Arrays.copyOf(params, params.length, String[].class));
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
