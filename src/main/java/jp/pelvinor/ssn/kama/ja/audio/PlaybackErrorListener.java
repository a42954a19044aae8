/*
 * On a media player error, stops the track without a fade; returning false makes the media player
 * then call its completion listener.
 */
package jp.pelvinor.ssn.kama.ja.audio;

import android.media.MediaPlayer;

class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
	
	final SoundPlayer player;

	PlaybackErrorListener (SoundPlayer player) {
		this.player = player;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		player.fadeTo(0.0f);
		return false;
	}

}
