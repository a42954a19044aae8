/*
 * When the media player reaches the end of a track, replays it from the loop start while loops
 * remain, otherwise stops it without a fade.
 */
package jp.pelvinor.ssn.kama.ja.audio;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final SoundPlayer player;

	PlaybackCompletionListener (SoundPlayer player) {
		this.player = player;
	}

	public void onCompletion(MediaPlayer mp) {
		if(!player.isPlaying() || !player.hasLoopsLeft()) {
			player.fadeTo(0.0f);
		}
		else {
			player.startPlayback(player.loopStartMs);
		}
	}
}
