/*
 * Hides the jump icon at once when the page has no branches but the icon is still showing.
 */
package jp.pelvinor.ssn.kama.page;

class AutoAdvanceRunnable implements Runnable {

	final KMPageActivity.JsBridge host;

	AutoAdvanceRunnable(KMPageActivity.JsBridge host) { this.host = host; }

	@Override
	public void run() {
		if (host.page.branchCount == 0 && host.page.jumpIconVisible) {
			host.page.hideJumpIcon(0);
		}
	}
}
