/*
 * Robolectric tests of DualPlayer playing music from a main expansion zip. setUp writes two stored
 * entries into the obb folder, reloads ExpansionAssets and makes every source report a 60-second
 * duration. tearDown releases the player, deletes the zips and reloads ExpansionAssets so later
 * tests see none.
 */
package jp.pelvinor.ssn.kama.ja.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.pelvinor.ssn.kama.page.ExpansionFiles.ExpansionAssets;
import jp.pelvinor.ssn.kama.page.ExpansionFilesTest;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private File obb;
	private DualPlayer bgm;

	/** Two tracks in the main expansion file, each a minute long to the player. */
	@Before
	public void setUp() throws IOException {
		obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
		obb.mkdirs();
		ExpansionFilesTest.writeZip(new File(obb, "main.1.jp.pelvinor.ssn.kama.page.obb"),
				"bgm01.ogg", new byte[16], "bgm02.ogg", new byte[16]);
		ExpansionAssets.load(context);
		// MediaInfo takes a duration in milliseconds and a preparation delay; a delay of 0 lets a
		// prepare finish on the next looper run.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		bgm = new DualPlayer(context);
	}

	/** Asks for a track and lets the player report it prepared. */
	private void play(String track, float fadeout) {
		bgm.play(track, 1f, 0f, fadeout, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		bgm.release();
		for (File f : obb.listFiles()) {
			f.delete();
		}
		ExpansionAssets.load(context);
	}

	@Test
	public void aTrackAskedForAgainAfterItStoppedPlaysAgain() {
		// Tracks are asked for with .mp3 while the zip holds .ogg, and the path reported
		// afterwards is the bare name, bgm01.
		play("bgm01.mp3", 0f);
		assertTrue(bgm.getPrimary().mediaPlayer.isPlaying());
		bgm.getPrimary().fadeTo(0f);
		assertFalse(bgm.getPrimary().mediaPlayer.isPlaying());
		play("bgm01.mp3", 0f);
		assertEquals("bgm01", bgm.getPrimary().getPath());
		assertTrue(bgm.getPrimary().mediaPlayer.isPlaying());
	}

	@Test
	public void pauseDuringACrossfadeLeavesTheOldTrackSilentOnResume() {
		play("bgm01.mp3", 0f);
		play("bgm02.mp3", 2f);
		// While the 2-second fadeout runs, the outgoing track is the secondary player.
		SoundPlayer old = bgm.secondary;
		assertEquals("bgm01", old.getPath());
		bgm.pause();
		bgm.resume();
		// Resume must not restart the track that was fading out.
		assertFalse(old.mediaPlayer.isPlaying());
		assertTrue(bgm.getPrimary().mediaPlayer.isPlaying());
	}
}
