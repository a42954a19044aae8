/*
 * Owns the audio channels, two crossfading pairs and a single effects player, and drives them all
 * from one background thread. A single-thread scheduler calls update through SoundTicker with 1 ms
 * between runs, and update passes the wall-clock time since the previous tick to every player, so
 * fades advance by real time. pause and resume forward to every channel and also stop or restart
 * the ticker.
 */
package jp.pelvinor.ssn.kama.ja.audio;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SoundManager {

	private DualPlayer primaryPair;
	private SoundPlayer sePlayer;
	private DualPlayer secondaryPair;
	ScheduledExecutorService executor = null;
	private long previousTime;
	private long currentTime = -1;

	public SoundManager (Context context) {
		primaryPair = new DualPlayer(context);
		this.sePlayer = new SoundPlayer(context);
		secondaryPair = new DualPlayer(context);
		this.currentTime = -1;
		this.previousTime = -1;
		startTicking();
	}

	private void startTicking() {
		if(executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
			executor.scheduleWithFixedDelay(new SoundTicker(this), 0, 1, TimeUnit.MILLISECONDS);
		}
	}

	private void stopTicking() {
		if(executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	public SoundPlayer getPrimaryPlayer() {
		return primaryPair.getPrimary();
	}

	public SoundPlayer getSePlayer() {
		return sePlayer;
	}

	public SoundPlayer getSecondaryPlayer() {
		return secondaryPair.getPrimary();
	}

	public DualPlayer getPrimaryPair () {
		return primaryPair;
	}

	public DualPlayer getSecondaryPair () {
		return secondaryPair;
	}

	public void pause() {
		primaryPair.pause();
		sePlayer.pause();
		secondaryPair.pause();
		stopTicking();
	}

	public void resume() {
		primaryPair.resume();
		sePlayer.resume();
		secondaryPair.resume();
		startTicking();
	}

	public void release() {
		if(primaryPair != null) {
			primaryPair.release();
			primaryPair = null;
		}

		if(sePlayer != null) {
			sePlayer.release();
			sePlayer = null;
		}

		if(secondaryPair != null) {
			secondaryPair.release();
			secondaryPair = null;
		}
		stopTicking();
	}

	public void update() {
		currentTime = System.currentTimeMillis();
		// previousTime begins at -1, so the first delta is the whole epoch time plus one ms; after
		// resume the first delta spans the whole pause, since previousTime is not reset.
		long delta = (currentTime - previousTime);
		primaryPair.update(delta);
		secondaryPair.update(delta);
		sePlayer.update(delta);
		previousTime = currentTime;// this resets a delta for the next update iteration
	}
}
