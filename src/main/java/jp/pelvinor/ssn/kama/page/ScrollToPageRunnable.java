/*
 * Scrolls the thumbnail strip to the current chapter; for example, index 4 with thumbItemWidth 120
 * scrolls to x = 480.
 */
package jp.pelvinor.ssn.kama.page;

class ScrollToPageRunnable implements Runnable {

	final KMPageJumpActivity activity;

	ScrollToPageRunnable(KMPageJumpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int x;
		x = activity.chapterRepository.getCurrentIndex() * activity.thumbItemWidth;
		activity.thumbScrollView.scrollTo(x, 0);
	}
}
