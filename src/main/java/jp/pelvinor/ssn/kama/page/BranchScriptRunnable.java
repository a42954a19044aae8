/*
 * Turns the bridge's last argument into a javascript: URL and loads it into the active WebView as
 * a call on window.
 */
package jp.pelvinor.ssn.kama.page;

class BranchScriptRunnable implements Runnable {

	final NameInputJumpRunnable task;

	BranchScriptRunnable(NameInputJumpRunnable task) { this.task = task; }

	@Override
	public void run() {
		String[] split = task.host.lastArgument.split("(\"|')");
		StringBuilder sb = new StringBuilder();
		// quoted arguments are wrapped in escaped quotes
		for (int i = 0; i < split.length; i++) {
			// Splitting on quote characters puts quoted text at the odd indexes, so foo('a')
			// becomes foo("\"a\"").
			if (i % 2 == 1) {
				sb.append("\"\\\"");
				sb.append(split[i]);
				sb.append("\\\"\"");
			} else {
				sb.append(split[i]);
			}
		}
		String url = "javascript:window." + sb.toString();
		task.host.page.getActiveWebView().loadUrl(url);
	}
}
