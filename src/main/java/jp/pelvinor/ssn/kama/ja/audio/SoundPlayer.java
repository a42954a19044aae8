/*
 * Plays one looping music track from the assets through a MediaPlayer, with volume fades and loop
 * points from a matching .afi header. play loads and prepares the track, the prepared listener
 * starts it with a fade-in, and update, called each tick, advances the fader and jumps back to the
 * loop start once the position passes the loop end. The int field state ties these steps together:
 * 3 loaded, 4 fading in, 5 playing, 1 fading out, 2 stopped, 6 paused, 0 released.
 */
package jp.pelvinor.ssn.kama.ja.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import jp.pelvinor.ssn.kama.ja.util.FileUtils;
import jp.pelvinor.ssn.kama.ja.util.ResourceLoader;

public class SoundPlayer {
	private Context context;
	MediaPlayer mediaPlayer;
	VolumeFader fader;
	private String path;
	private Resources resources;

	private String packageName;
	private float volume;
	private float baseVolume;

	int fadeInMs;
	int state = 0;
	private int fadeOutMs;

	/**
	 * Decremented on each jump back; hasLoopsLeft tests only for non-zero, so a negative count
	 * never reaches zero and loops without end.
	 */
	private int loopsRemaining;

	private int loopEndMs;
	int loopStartMs;

	public SoundPlayer(Context context) {
		this.context = context;
		this.resources = this.context.getResources();
		this.packageName = this.context.getPackageName();

		baseVolume = 1.0f;
		volume = 1.0f;
		fadeInMs = 1;
		fadeOutMs = 1;
		fader = new VolumeFader();
		loopsRemaining = 0;
		loopStartMs = 0;
		loopEndMs = -1;

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setLooping(false);
		mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
		mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener(this));
		mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));
	}

	private void setLoopPoints(AfiHeaderReader afi, int loops) {
		long infoTotalLength = afi.totalLength;
		long infoLoopStart = afi.loopStart;
		long infoLoopEnd = afi.loopEnd;

		int ret2=(int)infoTotalLength;

		//終端自動設定枠
		int ret=mediaPlayer.getDuration();

		//開始位置設定　自動：0
		int s = 0;
		// Header positions are scaled by 1000/totalLength, e.g. loopStart 88200 with totalLength
		// 44100 gives 2000 ms; a totalLength of 0 leaves the start at 0 and the end at the
		// duration.
		if(ret2 > 0) {
			s =(int) (infoLoopStart * 1000 / ret2);
		}

		//終端位置設定
		int e=-1;
		if(ret2>0){
			e=(int) (infoLoopEnd*1000/ret2);
		}

		// An end past the track's duration, or one not set, falls back to the prepared player's
		// duration, which is why this runs only after prepare.
		if(e > ret||e<=0){
			//長すぎる場合は自動長
			e=ret;
		}
		this.loopStartMs = s ;
		this.loopEndMs = e ;

		setLoopCount(loops);
		return;
	}

	void startPlayback(int startMs) {
		try {
			if (startMs < 0) {
				// 負の位置は0にする
				startMs = 0;
			}
			mediaPlayer.seekTo(startMs);
			mediaPlayer.start();
			this.state = 5;
			loopsRemaining--;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void updateVolume(long delta){
		if(!fader.isFinished()) {
			float f = fader.computeVolume(baseVolume, delta);
			mediaPlayer.setVolume(f,f);
		} else {
			// The fader has finished: a fade-in settles into playing, and a finished fade-out is
			// marked stopped, its volume left at 0 by the last step.
			if(this.state == 4) {
				this.state = 5;
			}else if(this.state == 1) {
				this.state = 2;
			}
		}
	}

	private void checkLoop() {
		// Only a started track (4 or 5) is checked, so a paused or fading-out track never jumps
		// back.
		if((this.state == 5 || this.state == 4)&& mediaPlayer.getCurrentPosition() >= loopEndMs)
		{
			startPlayback(this.loopStartMs);
		}
	}

	// --------------------------------------------------------
	// ゲッター/セッター

	final boolean isPlaying(){
		return (this.state == 5 || this.state == 6 || this.state == 4);
	}

	private Resources getResources(){
		return this.resources;
	}

	final boolean hasLoopsLeft(){
		return this.loopsRemaining != 0;
	}

	public void pause() {
		// A track that is fading out is paused too, and ends stopped, so resume leaves it silent.
		if( isPlaying() || this.state == 1) {
			mediaPlayer.pause();
			this.state = this.state == 1 ? 2 : 6;
		}
	}

	/**
	 * seconds of zero or less pause at once. Has no effect unless playing.
	 */
	public void fadeTo(float seconds) {
		this.fadeOutMs = (int) (seconds * 1000);
		if(isPlaying()) {
			if(seconds > 0.0f) {
				this.state = 1;
				this.fader.start(VolumeFader.MODE_FADE_OUT, this.fadeOutMs);
			}
			else {
				mediaPlayer.pause();
				this.state =2;
			}
		}
	}

	public void setLoopCount(int count) {
		if( count != 0) {
			this.loopsRemaining = count;
		} else {
			this.loopsRemaining = 0;
		}
	}

	public void update(long delta) {
		if(this.state == 4  || this.state == 1) {
			updateVolume(delta);
		}
		if(hasLoopsLeft()) {
			checkLoop();
		}
	}

	public void play(String path, float volume, float fadein, float fadeout, int loop) {
		String name = FileUtils.stripExtension(path);
		// Reloads unless the same name is still playing; the name is kept without its extension,
		// so "a.mp3" and "a.ogg" count as one track.
		if(!isPlaying() || this.path == null || !this.path.equals(name)) {
			fadeTo(0.0f);
			mediaPlayer.reset();
			this.path = name;
			this.fadeInMs = (int)(fadein * 1000);
			this.fadeOutMs = (int)(fadeout * 1000);
			baseVolume = volume;

			// Every match is replaced, not only the extension, e.g. "mp4s/a.mp3" becomes
			// "oggs/a.ogg".
			path = path.replaceAll("mp3|mp4|m4a|aif", "ogg");

			AssetFileDescriptor afd = ResourceLoader.loadAssetFileDescriptor(context, path);
			if(afd != null) {
				try {
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// The player keeps its own copy of the descriptor.
					afd.close();
				} catch (IOException e) {
				}
				this.state = 3;
				mediaPlayer.setVolume(0.0f, 0.0f);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				try {
					mediaPlayer.prepare();
				} catch (IOException e) {
				} catch (IllegalStateException e) {
				}

				AfiHeaderReader reader  = new AfiHeaderReader().load(name, this.getResources().getAssets());
				setLoopPoints (reader, loop);
			}
		}
	}

	public void resume() {
		if( isPlaying() ) {
			// Sets state 5, which update does not fade, so a track paused mid fade-in comes back
			// straight at base volume.
			mediaPlayer.setVolume(baseVolume, baseVolume);
			mediaPlayer.start();
			this.state = 5;
		}
	}

	public void release () {
		if(mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// State 0 stops the prepared listener from starting a track after release.
		this.state = 0;
		this.fader = null;
		this.path = null;
		packageName = null;
		resources = null;
		context = null;
	}

	public String getPath() {
		return this.path;
	}

	public int getLoopCount() {
		return loopsRemaining;
	}
}
