package jp.pelvinor.ssn.kama.ja.audio;

import android.content.Context;

import jp.pelvinor.ssn.kama.ja.util.FileUtils;

/**
 * Two players for crossfading: a new track starts on the idle one while the old one fades out.
 */
public class DualPlayer {

	SoundPlayer primary;
	SoundPlayer secondary;

	DualPlayer(Context context) {
		primary = new SoundPlayer(context);
		secondary = new SoundPlayer(context);
	}

	public SoundPlayer getPrimary() {
		return primary;
	}

	public void update(long delta) {
		primary.update(delta);
		secondary.update(delta);
	}
	public void play(String path, float volume, float fadein, float fadeout, int loop) {
		String name = FileUtils.stripExtension(path);
		String primaryPath = primary.getPath();

		// Same track still playing: keep it and only raise its loop count, e.g. 1 left and loop 3
		// gives 3. A track that has stopped or is fading out is started again as a new one.
		if(primaryPath != null && primaryPath.length()>= 0 && primaryPath.equals(name) && primary.isPlaying()) {
			int loopCount = primary.getLoopCount();

			if(loopCount<loop) {
				// 再開時に既定値まで戻す
				primary.setLoopCount(loop);
			}
		}
		else {
			//swap
			swap();
			// After the swap, secondary holds the old track and fades out over fadeout seconds.
			primary.play(path, volume, fadein, fadeout, loop);
			secondary.fadeTo(fadeout);
		}
	}

	public void pause() {
		primary.pause();
		secondary.pause();
	}

	public void resume() {
		primary.resume();
		secondary.resume();
	}

	public void swap() {
		SoundPlayer temp = primary;
		primary = secondary;
		secondary = temp;

	}

	public void release() {
		if(primary != null) {
			primary.release();
			primary = null;
		}

		if(secondary != null) {
			secondary.release();
			secondary = null;
		}
	}
}
