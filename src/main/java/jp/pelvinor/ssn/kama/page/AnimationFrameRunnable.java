/*
 * Advances one frame of a page-turn animation held in the shared SlotAnimator, and does work only
 * while its running state is 1. Each frame measures the milliseconds since the previous frame and
 * spends them on the start delay first. On the first frame after the delay it places the slots for
 * the chosen mode, then adds the elapsed time to tick. When tick reaches distance it clamps tick,
 * stops the animation, queues the enter-and-play script call and resets the slots. Last, it maps
 * tick/distance through the interpolator and moves the outgoing and active slots for the mode.
 */
package jp.pelvinor.ssn.kama.page;

import android.os.Debug;

class AnimationFrameRunnable implements Runnable {

	final KMPageActivity.SlotAnimator anim;

	AnimationFrameRunnable(KMPageActivity.SlotAnimator anim) { this.anim = anim; }

	@Override
	public void run() {
		int prev;
		int next;
		switch (anim.running) {
		case 1:
			anim.lastFrameTime = System.currentTimeMillis();
			// catchUp is the wall time since the previous frame, because startTime is set to this
			// frame's time at the end of every pass; for example, startTime 1000 and now 1033 give
			// 33.
			long catchUp = (anim.lastFrameTime - anim.startTime);
			// With periodMs 16 and catchUp 33, skipped is (33 - 2) / 16 = 1, so phaseA advances
			// and lastStep keeps the largest such count seen.
			long skipped = (catchUp - 1 - 1) / anim.periodMs;
			if (anim.delayMs > 0) {
				// still waiting for the start delay
				anim.delayMs -= catchUp;
				// The delay can go negative, for example 7 ms left minus a 33 ms frame gives -26.
				// The next frame then starts the animation, and that overshoot is not added to
				// tick.
				anim.startTime = anim.lastFrameTime;
				break;
			}
			anim.delayMs = 0;
			// endValue is a horizontal offset that the slot calls below scale by fade or
			// alphaRatio.
			float ofsX = anim.endValue;
			if (skipped >= 1) {
				anim.phaseA++;
			}
			if (skipped > anim.lastStep) {
				anim.lastStep = skipped;
			}
			// tick is still 0 only on the first frame after the delay. The active slot is made
			// transparent, and for modes 0 to 2 the incoming slot is laid out one webViewWidth
			// away, on the pageDirection side for next and the opposite side for prev.
			if (anim.tick == 0) {
				// not yet started: place the slots for the chosen mode
				next = anim.page.getActiveSlot();
				anim.setSlotAlpha(next, 0.0F);
				switch (anim.mode) {
				case 0:
					prev = anim.page.getPrevSlot();
					anim.fadeSlot(prev, 0.0F, 0.0F, 0);
					next = anim.page.getNextSlot();
					anim.layoutSlot(next, anim.page.webViewWidth * anim.page.pageDirection, anim.page.webViewWidth * anim.page.pageDirection, 0.0f, 1.0f);
					anim.applyLayerTween(next, 1.0f * anim.page.pageDirection, 1.0f * anim.page.pageDirection, 0.0f, 1.0f, -2.0f, 0);
					break;
				case 1:
					next = anim.page.getNextSlot();
					anim.fadeSlot(next, 0.0F, 0.0F, 0);
					prev = anim.page.getPrevSlot();
					anim.layoutSlot(prev, -anim.page.webViewWidth * anim.page.pageDirection, -anim.page.webViewWidth * anim.page.pageDirection, 0.0f, 1.0f);
					anim.applyLayerTween(prev, -1.0f * anim.page.pageDirection, -1.0f * anim.page.pageDirection, 0.0f, 1.0f, -2.0f, 0);
					break;
				case 2:
					next = anim.page.getNextSlot();
					anim.layoutSlot(next, anim.page.webViewWidth * anim.page.pageDirection, anim.page.webViewWidth * anim.page.pageDirection, 0.0f, 1.0f);
					anim.applyLayerTween(next, 1.0f * anim.page.pageDirection, 1.0f * anim.page.pageDirection, 0.0f, 1.0f, -2.0f, 0);
					break;
				case 3:
					next = anim.page.getActiveSlot();
					anim.fadeSlot(next, 0.0F, 0.0F, 0);
					break;
				}
			}
			// tick grows by real elapsed milliseconds rather than by frame count, so the
			// animation's length follows wall time even when frames arrive late.
			anim.lastTick++;
			anim.tick += catchUp;
			anim.phaseB++;
			anim.phaseC++;
			if (anim.tick >= anim.distance) {
				// end animation
				anim.tick = anim.distance;
				anim.running = 0;
				// The script calls are queued to the UI thread, and tracing is stopped only when
				// the page is ready.
				anim.page.runOnUiThread(new EnterPlayRunnable(this));
				anim.page.setJumpBlocked(false);
				next = anim.page.getActiveSlot();
				anim.fadeSlot(next, 0.0F, anim.startValue, anim.distance);
				// The jump icon is shown over distance only when the page has branches and the
				// icon is not already visible.
				if (anim.page.branchCount > 0 && !anim.page.jumpIconVisible) {
					anim.page.showJumpIcon(anim.distance);
				}
				switch (anim.mode) {
				case 0:
				case 1:
				case 3:
					next = anim.page.getNextSlot();
					anim.fadeSlot(next, 0.0F, 0.0F, 0);
					prev = anim.page.getPrevSlot();
					break;
				}
				// Tracing is stopped once, and methodTracing is cleared so it is not stopped again.
				if (anim.page.pageReady && anim.page.methodTracing == 1) {
					Debug.stopMethodTracing();
					anim.page.methodTracing = 0;
				}
			}
			// For example, tick 150 of distance 300 gives 0.5. A distance of 0 gives 1.0, which
			// jumps straight to the end state without dividing by zero.
			float ratio = (anim.distance > 0) ? ((float) anim.tick) / anim.distance : 1.0F;
			float fade = anim.interpolator.getInterpolation(ratio);
			float alphaRatio = 1.0F - fade;
			// In modes 0 to 2 the leaving slot's offset shrinks with alphaRatio while the active
			// slot's offset grows with fade. Mode 3 moves only the active slot. canStart gates
			// each layout pass and canStop gates each layer tween.
			switch (anim.mode) {
			case 0:
				prev = anim.page.getPrevSlot();
				if (anim.canStart()) {
					anim.layoutSlot(prev, -anim.page.webViewWidth * anim.page.pageDirection, -anim.page.webViewWidth * anim.page.pageDirection, ofsX * alphaRatio, fade);
				}
				if (anim.canStop()) {
					anim.applyLayerTween(prev, 0.0f * anim.page.pageDirection, 0.0f * anim.page.pageDirection, alphaRatio, fade, -1.0F, 0);
				}
				next = anim.page.getActiveSlot();
				if (anim.canStart()) {
					anim.layoutSlot(next, anim.page.pageDirection * 0, anim.page.pageDirection * 0, fade * ofsX, 0.0F);
				}
				if (anim.canStop()) {
					anim.applyLayerTween(next, 1.0f * anim.page.pageDirection, 0.0f * anim.page.pageDirection, 1.0F, fade, 0.0F, 0);
				}
				break;
			case 1:
				next = anim.page.getNextSlot();
				if (anim.canStart()) {
					anim.layoutSlot(next, anim.page.webViewWidth * anim.page.pageDirection, anim.page.webViewWidth * anim.page.pageDirection, ofsX * alphaRatio, fade);
				}
				if (anim.canStop()) {
					anim.applyLayerTween(next, 0.0f * anim.page.pageDirection, 0.0f * anim.page.pageDirection, alphaRatio, fade, -1.0F, 0);
				}
				next = anim.page.getActiveSlot();
				if (anim.canStart()) {
					anim.layoutSlot(next, anim.page.pageDirection * 0, anim.page.pageDirection * 0, fade * ofsX, 0.0F);
				}
				if (anim.canStop()) {
					anim.applyLayerTween(next, -1.0f * anim.page.pageDirection, 0.0f * anim.page.pageDirection, 1.0F, fade, 0.0F, 0);
				}
				break;
			case 2:
				prev = anim.page.getPrevSlot();
				if (anim.canStart()) {
					anim.layoutSlot(prev, -anim.page.webViewWidth * anim.page.pageDirection, -anim.page.webViewWidth * anim.page.pageDirection, ofsX * alphaRatio, fade);
				}
				if (anim.canStop()) {
					anim.applyLayerTween(prev, 0.0f * anim.page.pageDirection, 0.0f * anim.page.pageDirection, alphaRatio, fade, 0.0F, 0);
				}
				next = anim.page.getActiveSlot();
				if (anim.canStart()) {
					anim.layoutSlot(next, anim.page.pageDirection * 0, anim.page.pageDirection * 0, fade * ofsX, 0.0F);
				}
				if (anim.canStop()) {
					anim.applyLayerTween(next, 0.0f * anim.page.pageDirection, 0.0f * anim.page.pageDirection, 1.0F, fade, -1.0F, anim.repeatCount);
				}
				break;
			case 3:
				next = anim.page.getActiveSlot();
				if (anim.canStart()) {
					anim.layoutSlot(next, anim.page.pageDirection * 0, anim.page.pageDirection * 0, fade * ofsX, 0.0F);
				}
				if (anim.canStop()) {
					anim.applyLayerTween(next, 0.0f * anim.page.pageDirection, 0.0f * anim.page.pageDirection, fade, fade, -1.0F, anim.repeatCount);
				}
				break;
			}
			// Resetting startTime here makes the next frame's catchUp measure from this frame.
			anim.startTime = anim.lastFrameTime;
			anim.frameStart = System.currentTimeMillis();
			// A garbage collection is requested only on the frame that finished the animation.
			if (anim.tick >= anim.distance) {
				System.gc();
			}
			break;
		}
	}
}
