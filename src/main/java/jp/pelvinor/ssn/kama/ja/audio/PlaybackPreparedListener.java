/*
 * Once the media player is prepared, starts playback and a fade-in of fadeInMs, moving the state
 * to 4; a released player (state 0) is skipped.
 */
package jp.pelvinor.ssn.kama.ja.audio;

import android.media.MediaPlayer;

class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
	
	final SoundPlayer player;

	PlaybackPreparedListener (SoundPlayer player) {
		this.player = player;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if(player.state != 0) {
			player.mediaPlayer.start();
			player.fader.start(VolumeFader.MODE_FADE_IN, player.fadeInMs);
			player.state = 4;
		}
	}

}
