/*
 * Moves one float between from and to over durationMs and writes it into the sprite from a daemon
 * Timer thread every 1000/fps milliseconds. start schedules a fixed-rate task that calls step.
 * step measures the time against a start time shifted by the delay, eases it and writes the value.
 * At the end step calls reset, which cancels only the task, so start can run again. release
 * cancels the timer itself, and after that start does nothing.
 */
package jp.pelvinor.ssn.kama.ja.View;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Timer;
import java.util.TimerTask;

import jp.pelvinor.ssn.kama.ja.graphics.ModelTransform;

/**
 * Tweens one property of a background sprite from one value to another on a Timer, as the
 * reader's SlotAnimator does for the slots. The mask names the property: 16 or 64 scale X, 32 or
 * 128 scale Y, 256 brightness. The renderer reads the sprite itself.
 */
public class TweenAnimator {
	private final ModelTransform sprite;
	private final float from;
	private final float to;
	private final int durationMs;
	private final int periodMs;
	private final int mask;
	private final Interpolator interpolator;
	/**
	 * A daemon timer, so a running tween never keeps the process alive; it is null after release.
	 */
	private Timer timer = new Timer(true);
	private TimerTask task;
	private long startTime;

	/** offset is kept as in SlotAnimator (callers pass 0); interpolatorType 0 decelerates, else accelerates then decelerates. */
	public TweenAnimator(ModelTransform sprite, float from, float to, int durationMs, int offset,
			int interpolatorType, int fps, int mask) {
		this.sprite = sprite;
		this.from = from;
		this.to = to;
		this.durationMs = durationMs;
		// Integer division: 60 fps gives a 16 ms period.
		this.periodMs = 1000 / fps;
		this.mask = mask;
		this.interpolator = interpolatorType == 0 ? new DecelerateInterpolator() : new AccelerateDecelerateInterpolator();
	}

	public void start(int delayMs) {
		if (timer != null) {
			startTime = System.currentTimeMillis() + delayMs;
			task = new TimerTask() {
				@Override
				public void run() {
					step();
				}
			};
			// Ticks start at once even though startTime may lie ahead; step ignores those early
			// ticks.
			timer.scheduleAtFixedRate(task, 0, periodMs);
		}
	}

	/** Writes the value for the time passed; the last step writes to and stops. */
	void step() {
		long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed < 0) {
			return;
		}
		// Clamped at 1 so a late tick lands exactly on to: with durationMs 300, an elapsed 150
		// gives 0.5 and an elapsed 320 gives 1.
		float ratio = elapsed >= durationMs ? 1.0f : (float) elapsed / durationMs;
		float value = from + (to - from) * interpolator.getInterpolation(ratio);
		// Only the first matching bit counts, in the order X, Y, brightness. A mask with none of
		// them writes nothing but still ends the tween.
		if ((mask & (16 | 64)) != 0) {
			sprite.setScaleX(value);
		} else if ((mask & (32 | 128)) != 0) {
			sprite.setScaleY(value);
		} else if ((mask & 256) != 0) {
			sprite.setBrightness(value);
		}
		if (ratio >= 1.0f) {
			reset();
		}
	}

	/** Stops the tween where it is. */
	public void reset() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public void release() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
}
