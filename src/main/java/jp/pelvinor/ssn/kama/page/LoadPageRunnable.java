/*
 * Hands a preloader's background name and slot index to the page's setSlotBackground.
 */
package jp.pelvinor.ssn.kama.page;

class LoadPageRunnable implements Runnable {

	final KMPageActivity.BgPreloader request;

	LoadPageRunnable(KMPageActivity.BgPreloader request) { this.request = request; }

	@Override
	public void run() {
		request.page.setSlotBackground(request.bgName, request.slotIndex);
	}
}
