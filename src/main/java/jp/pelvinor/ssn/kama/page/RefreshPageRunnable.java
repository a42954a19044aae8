/*
 * Loads the preloader's page name into its slot through the page's navigateSlot, run as a queued
 * task.
 */
package jp.pelvinor.ssn.kama.page;

class RefreshPageRunnable implements Runnable {

	final KMPageActivity.PagePreloader request;

	RefreshPageRunnable(KMPageActivity.PagePreloader request) { this.request = request; }

	@Override
	public void run() {
		request.page.navigateSlot(request.pageName, request.slotIndex);
	}
}
