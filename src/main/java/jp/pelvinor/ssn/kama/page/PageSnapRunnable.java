/*
 * Keeps the thumbnail strip and list strip aligned to whole items. Each pass records the thumbnail
 * scroll position and waits for the strip to come to rest between items. It then rounds the
 * position to the nearest index and either sets both strips there at once or eases the thumbnail
 * strip toward it before aligning both.
 */
package jp.pelvinor.ssn.kama.page;

import android.view.View;

/**
 * Polls every 16 ms and snaps the thumbnail strip to the nearest item. snapState 0 is idle, 1
 * computes the target and 2 eases toward it.
 */
class PageSnapRunnable implements Runnable {

	final KMPageJumpActivity activity;

	PageSnapRunnable(KMPageJumpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int present = activity.thumbScrollView.getScrollX();
		int diff = present - activity.thumbScrollOffset;
		int surplus = present % activity.thumbItemWidth;
		activity.thumbScrollOffset = present;
		// scrolling has stopped between two items: start snapping after a few frames
		if (activity.snapState == 0 && !activity.touching && diff == 0 && surplus != 0) {
			// Eight qualifying passes, about 128 ms at 16 ms apart, must build up before snapping
			// starts.
			if (++activity.scrollSyncState >= 8) {
				activity.scrollSyncState = 0;
				activity.snapState = 1;
			}
		}
		if (activity.snapState == 1) {
			// With thumbItemWidth 200 and present 530, the index is 2 and the surplus is 130.
			// Since 130 > 100 the index rounds up to 3, giving thumbLastX 600.
			activity.listScrollOffset = present / activity.thumbItemWidth;
			if (surplus > activity.thumbItemWidth / 2) {
				activity.listScrollOffset++;
			}
			activity.thumbLastX = activity.thumbItemWidth * activity.listScrollOffset;
			activity.listLastX = activity.listItemWidth * activity.listScrollOffset;
			int shift = activity.thumbLastX - present;
			// A gap of 10 px or less is closed at once; a larger gap is eased in state 2.
			if (Math.abs(shift) > 10) {
				activity.snapState = 2;
			} else {
				activity.listScrollView.scrollTo(activity.listLastX, 0);
				activity.thumbScrollView.scrollTo(activity.thumbLastX, 0);
			}
		}
		if (activity.snapState == 2) {
			int shift = activity.thumbLastX - present;
			if (Math.abs(shift) > 10) {
				// Each pass closes a quarter of the gap; a shift of 70 becomes 52 after int
				// truncation.
				shift *= 0.75F;
				activity.thumbScrollView.scrollTo(present + shift, 0);
			} else {
				activity.snapState = 0;
				// At the last item both strips scroll fully right, so the strip ends flush instead
				// of at the computed offset.
				if (activity.listScrollOffset >= activity.thumbPageCount - 1) {
					activity.listScrollView.fullScroll(View.FOCUS_RIGHT);
					activity.thumbScrollView.fullScroll(View.FOCUS_RIGHT);
				} else {
					activity.listScrollView.scrollTo(activity.listLastX, 0);
					activity.thumbScrollView.scrollTo(activity.thumbLastX, 0);
				}
			}
		}
		// updateRunnable is posted again 16 ms later on every pass, whatever the state.
		activity.handler.postDelayed(activity.updateRunnable, 16);
	}
}
