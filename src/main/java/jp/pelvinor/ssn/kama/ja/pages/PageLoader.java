/*
 * A Runnable for a worker thread. It posts message 1, runs the licence check held by the
 * application's settings, then posts -1, so the handler sees the start and the end of the check.
 */
package jp.pelvinor.ssn.kama.ja.pages;

import android.content.Context;
import android.os.Handler;

import jp.pelvinor.ssn.kama.page.KMApplication;

/**
 * The splash screen's worker: 1 shows the wait dialog, the licence check runs, -1 reports it done.
 */
public class PageLoader implements Runnable {
	private final Handler handler;
	private final Context context;
	private final KMApplication app;

	public PageLoader(Handler handler, Context context, KMApplication app) {
		this.handler = handler;
		this.context = context;
		this.app = app;
	}

	@Override
	public void run() {
		this.handler.sendEmptyMessage(1);
		this.app.getSettings().check(this.context);
		this.handler.sendEmptyMessage(-1);
	}
}
