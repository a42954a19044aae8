/*
 * Scales a volume linearly up for a fade-in or down to zero for a fade-out, advanced by each
 * computeVolume delta.
 */
package jp.pelvinor.ssn.kama.ja.audio;

public class VolumeFader {
	private static final int MODE_NONE = 0;
	static final int MODE_FADE_IN = 1;
	static final int MODE_FADE_OUT = 2;
	private long duration;
	private long elapsed;
	private int mode;
	private boolean finished;


	public VolumeFader() {
		this.mode = MODE_NONE ;
		this.finished = false;
	}

	public float computeVolume(float volume, long delta) {
		this.elapsed += delta;
		if(elapsed >= duration) {
			elapsed = duration;
			finished = true;
		}

		if ( mode == MODE_FADE_IN ) {
			if ( !finished ) {
				// E.g. duration 1000, elapsed 250, volume 0.8 gives 0.2 here and 0.6 for a
				// fade-out; a duration of 0 finishes on the first call, before any division.
				volume = elapsed * volume / duration ;
			}
		} else if ( mode == MODE_FADE_OUT ) {
			if ( finished ) {
				volume = 0.0f ;
			} else {
				volume = ( duration - elapsed) * volume / (duration) ;
			}
		}
		return volume;
	}

	public void start(int mode, long duration) {
		this.mode = mode;
		this.duration = duration;
		this.elapsed = 0;
		this.finished = false;
	}

	public boolean isFinished() {
		return this.finished;
	}
}
