/*
 * Robolectric tests of the jump, save and load screens over the application's shared PageData.
 * game resets that data to a run with two names and four history pages. Each test drives a screen
 * by clicks, key events and looper time, then checks the text shown, the stored slots or the
 * KMPageActivity intent with its startMode.
 */
package jp.pelvinor.ssn.kama.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.storage.SaveStore;

@RunWith(RobolectricTestRunner.class)
public class JumpSaveLoadTest {
	static final String CHAPTER1 = "mm0010", CHAPTER2 = "mm0070",
			TITLE1 = "第一章　TaroとHanaの朝", TITLE2 = "第二章　灯台のTaroとHana";

	/** A game with the names Taro and Hana that reached two chapters, now at the second. */
	private PageData game() {
		PageData data = ((KMApplication) RuntimeEnvironment.getApplication()).getGameData();
		// The PageData belongs to the application and outlives a test, so it is reset first.
		data.init();
		data.buffers[0].append("Taro");
		data.buffers[1].append("Hana");
		// mm0010 and mm0070 open the two chapters; index 3, mm0080, puts the run in the second
		// one.
		data.history.addAll(Arrays.asList(CHAPTER1, "mm0020", CHAPTER2, "mm0080"));
		data.historyIndex = 3;
		return data;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent started(Activity a, String mode) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(KMPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(mode, intent.getStringExtra("startMode"));
		return intent;
	}

	@Test
	public void jumpListsReachedChaptersAndOpensTheTappedOneAfterTheLock() {
		PageData data = game();
		KMPageJumpActivity a = Robolectric.buildActivity(KMPageJumpActivity.class).setup().get();
		// One thumbnail per history page: four.
		assertEquals(4, a.thumbItems.size());
		// opens at the current chapter; scrolling the strip shows the other title
		assertEquals(TITLE2, text(a, R.id.pageJump_textView_chapterTitle));
		assertEquals(TITLE2, data.titleCache);
		a.thumbScrollView.scrollTo(0, 0);
		assertEquals(TITLE1, text(a, R.id.pageJump_textView_chapterTitle));
		// a slow drag of a few pixels moves either strip, and the other follows
		a.thumbScrollView.scrollTo(3, 0);
		assertEquals(3, a.thumbScrollView.getScrollX());
		assertEquals(1, a.listScrollView.getScrollX());
		a.thumbScrollView.scrollTo(0, 0);
		a.listScrollView.scrollTo(1, 0);
		assertEquals(1, a.listScrollView.getScrollX());
		assertEquals(1, a.thumbScrollView.getScrollX());

		// input is ignored for the first 2 s
		a.thumbItems.get(2).button.performClick();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(600);
		assertNull(shadowOf(a).getNextStartedActivity());
		// 2600 ms have now passed, beyond the lock.
		idle(2000);
		a.thumbItems.get(2).button.performClick();
		a.thumbItems.get(1).button.performClick(); // during the fade: ignored
		// After 500 ms the jump has started, and jumpIndex is that of the first tapped item, 2.
		idle(500);
		started(a, "jump");
		assertEquals(2, data.jumpIndex);
	}

	@Test
	public void jumpSharesAndGoesBack() {
		game();
		KMPageJumpActivity a = Robolectric.buildActivity(KMPageJumpActivity.class).setup().get();
		idle(2000);
		a.findViewById(R.id.pageJump_imageButton_share).performClick();
		// With the lock over, share sends the hashtag text through ACTION_SEND.
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(a.getString(R.string.Tweet_HashTag), share.getStringExtra(Intent.EXTRA_TEXT));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(500);
		// Back doesn't just finish: it opens KMPageActivity in back mode.
		started(a, "back");
	}

	@Test
	public void saveFillsSlotOneWhileSlotTwoStaysLockedUnpaid() {
		PageData data = game();
		data.titleCache = TITLE2;
		KMSaveActivity a = Robolectric.buildActivity(KMSaveActivity.class).setup().get();
		// Slot 1 starts empty and slot 2 shows the buy label while locked.
		assertEquals(a.getString(R.string.ConfigSave_NoDataPlayerName), text(a, R.id.save_textView_character1));
		String locked = a.getString(R.string.BookMarkCell_buyLabel);
		assertEquals(locked, text(a, R.id.save_textView_chapter2));

		a.findViewById(R.id.save_relativeLayout1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Saving asks first; the positive button confirms, and idle(0) runs what the click posted.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// The two names are joined with ・ and the chapter title comes from titleCache.
		assertEquals("Taro・Hana", text(a, R.id.save_textView_character1));
		assertEquals(TITLE2, text(a, R.id.save_textView_chapter1));
		assertEquals(1, SaveStore.getInstance().getSaveCount(a, 1));

		// while unpaid, slot 2 takes no tap and its buy button goes back to the menu
		assertEquals(locked, text(a, R.id.save_textView_chapter2));
		// performClick returns false when no click listener runs, so the locked slot takes no tap.
		assertFalse(a.findViewById(R.id.save_relativeLayout2).performClick());
		assertEquals(View.VISIBLE, a.findViewById(R.id.save_button_buy2).getVisibility());
		a.findViewById(R.id.save_button_buy2).performClick();
		assertTrue(a.isFinishing());
		// once paid, the buy flow redraws: slots 2 and 3 open
		SaveStore.getInstance().setUnlocked(a, 1);
		// Unlocking index 1 opens slots 2 and 3, so slot 3 shows the empty title and buy2 hides.
		a.onSetup();
		assertEquals(a.getString(R.string.ConfigSave_NoDataTitle), text(a, R.id.save_textView_chapter3));
		assertEquals(View.GONE, a.findViewById(R.id.save_button_buy2).getVisibility());
	}

	@Test
	public void loadContinuesFromASlotWithDataOnly() {
		// Only slot 1 holds data; slot 0 stays empty, so its tap starts nothing.
		SaveStore.getInstance().saveSlot(RuntimeEnvironment.getApplication(), game(), 1);
		KMLoadActivity a = Robolectric.buildActivity(KMLoadActivity.class).setup().get();
		a.findViewById(R.id.load_relativeLayout0).performClick();
		idle(500);
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.load_relativeLayout1).performClick();
		idle(500);
		// The continue intent carries the tapped slot as loadIndex.
		assertEquals(1, started(a, "continue").getIntExtra("loadIndex", -1));
	}
}
