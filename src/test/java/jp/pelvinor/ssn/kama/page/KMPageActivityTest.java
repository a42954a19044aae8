/*
 * Drives KMPageActivity under Robolectric through whole play sessions. Each test starts the
 * activity with an intent naming a start mode, a save slot and an optional first page. It then
 * plays the part of the WebView and its page script by firing onPageFinished and calling the
 * JsBridge callbacks by hand, idling the main looper so posted work runs. Drags, taps relayed as
 * JSON and bridge calls cause page turns, branches, jumps and fades. The assertions read the HTML
 * last loaded into the front or hidden WebView, the PageData history and the "UserDefaults"
 * preference files. Every test calls pageReady before the drag that should turn the page.
 */
package jp.pelvinor.ssn.kama.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.pelvinor.ssn.kama.ja.graphics.ModelTransform;
import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.storage.SaveStore;

@RunWith(RobolectricTestRunner.class)
public class KMPageActivityTest {
	/**
	 * Kept so finish can pause, stop and destroy the same activity; it stays null in a test that
	 * never calls start, which finish checks.
	 */
	private ActivityController<KMPageActivity> controller;
	private KMPageActivity a;

	/**
	 * setup() runs create, start, resume and visible, so the first page is already loaded when
	 * this returns. startMode is "start" for a new game or "continue" to read save slot loadIndex.
	 * A non-null startHtml names the page to open in place of mm0010.
	 */
	private void start(String mode, int loadIndex, String startHtml) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KMPageActivity.class)
				.putExtra("startMode", mode).putExtra("loadIndex", loadIndex).putExtra("startHtml", startHtml);
		controller = Robolectric.buildActivity(KMPageActivity.class, intent).setup();
		a = controller.get();
	}

	// onDestroy stops the activity's timers, animators and sound thread.
	@After
	public void finish() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Runs only the work already due on the paused main looper; delayed posts, such as the end of
	 * a cross-fade, stay queued until idleFor moves the clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Slot 0 holds the live game's typed names ("char1", "char2"), its line of pages ("line") and
	 * its position ("now"), even when play was continued from save slot 2.
	 */
	private static SharedPreferences slot(int n) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserDefaults" + n, Context.MODE_PRIVATE);
	}

	/**
	 * HTML from the last loadDataWithBaseURL on the WebView now in front; it throws
	 * NullPointerException if that view was never given data.
	 */
	private String shown() {
		return shadowOf(a.getActiveWebView()).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * javascript: URLs sent to the page script land here, so this shows which script step the
	 * activity asked for last.
	 */
	private String lastUrl() {
		return shadowOf(a.getActiveWebView()).getLastLoadedUrl();
	}

	/**
	 * The object the activity registered under "Android" with addJavascriptInterface, so tests
	 * call its callbacks as the script would.
	 */
	private KMPageActivity.JsBridge bridge() {
		return (KMPageActivity.JsBridge) shadowOf(a.getActiveWebView()).getJavascriptInterface("Android");
	}

	/**
	 * Fires onPageFinished on the client the activity set on the front view, as a finished load
	 * would.
	 */
	private void loaded() {
		WebView w = a.getActiveWebView();
		shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/");
	}

	// Plays the WebView and the page script: the page finishes loading and reports its branch count.
	private void pageReady(String branches) {
		loaded();
		bridge().callbackEvalJs_isBranchPage(branches);
		idle();
	}

	// Ends the 3.2 s lock a page turn sets, through the activity's own frame tick. The lock reads
	// the real clock, so its start is moved back instead of waiting.
	private void waitUnlock() {
		// Lets the delayed posts queued by the turn run out first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// timedLockStart is in milliseconds, so moving it back 3200 makes the 3.2 s span count as
		// passed; a start of 10000 becomes 6800.
		a.timedLockStart -= 3200;
		// The tick is run by hand so the activity sees the moved start at once.
		a.frameRunnable.run();
	}

	/**
	 * One finger at x 300: down at fromY, a move to toY 100 ms later, then the lift 50 ms after
	 * that. In these tests 800 to 600 turns forward and 400 to 600 turns back.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, fromY, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, toY, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, toY, 0));
		idle();
	}

	@Test
	public void newGameShowsFirstPageWithNamesAndRunsTheScriptChain() {
		// Names saved in slot 0 before start are written into the page's var elements.
		slot(0).edit().putString("char1", "Taro").putString("char2", "Hana").commit();
		start("start", 0, null);
		assertTrue(shown().contains("<title>mm0010</title>"));
		assertTrue(shown().contains("<var class=\"char1\">Taro</var>"));
		assertTrue(shown().contains("<var class=\"char2\">Hana</var>"));
		// A new game starts history at index 0 with the first page, and slot 0's line already
		// holds it.
		assertEquals("mm0010", a.saveData.history.get(0));
		assertEquals(0, a.saveData.historyIndex);
		assertTrue(slot(0).getString("line", "").contains("mm0010"));

		// each answer of the page script asks for the next step, not the same one again
		loaded();
		// The first step passes the flags as an object literal, so the URL holds its opening
		// brace.
		assertTrue(lastUrl().contains("window.km.setScriptFlagsFromProg({"));
		bridge().callbackEvalJs_setScriptFlagsFromProg("");
		idle();
		assertTrue(lastUrl().contains("window.km.isBranchPage()"));
		bridge().callbackEvalJs_isBranchPage("");
		idle();
		assertTrue(lastUrl().contains("window.km.loadFromProg()"));
	}

	@Test
	public void dragPastBottomTurnsForwardAndPastTopBack() {
		start("start", 0, null);
		// nextPage is known as soon as the first page shows, before any turn.
		String next = a.nextPage;
		pageReady("");
		drag(800, 600);
		// A turn loads into the other WebView and brings it to the front, so the active slot goes
		// from 0 to 1 and, when turning back, from 1 to 0.
		assertEquals(1, a.getActiveSlot());
		assertTrue(shown().contains("<title>" + next + "</title>"));
		assertEquals(1, a.saveData.historyIndex);
		assertEquals(next, a.saveData.history.get(1));
		// Slot 0's "now" follows historyIndex on every turn.
		assertEquals(1, slot(0).getInt("now", -1));

		pageReady("");
		// The forward turn just made set the lock, so it is ended before the drag back.
		waitUnlock();
		drag(400, 600);
		assertEquals(0, a.getActiveSlot());
		assertTrue(shown().contains("<title>mm0010</title>"));
		assertEquals(0, a.saveData.historyIndex);
		assertEquals(0, slot(0).getInt("now", -1));
	}

	@Test
	public void branchChoiceDecidesTheNextPage() {
		start("start", 0, "mm0020");
		// "2" is the branch count the page reports, which marks it as a branch page.
		pageReady("2");
		// a branch page waits for its choice
		drag(800, 600);
		// The drag made no turn; history still holds only mm0020.
		assertEquals(1, a.saveData.history.size());
		// pushSelectPage_ records the choice, and the next drag turns to it. The scenario's page
		// after mm0040 is mm0050.
		bridge().pushSelectPage_("mm0040");
		drag(800, 600);
		assertTrue(shown().contains("<title>mm0040</title>"));
		assertEquals("mm0040", a.saveData.history.get(a.saveData.historyIndex));
		assertEquals("mm0050", a.nextPage);
	}

	@Test
	public void continueShowsTheSavedPageAndReadsOn() {
		// Slot 2 holds two pages read, the position on the second and one action count.
		PageData d = new PageData();
		d.history.add("mm0020");
		d.history.add("mm0040");
		d.historyIndex = 1;
		d.indexMap.put("route", 2);
		SaveStore.getInstance().saveSlot(RuntimeEnvironment.getApplication(), d, 2);
		start("continue", 2, null);
		assertTrue(shown().contains("<title>mm0040</title>"));
		// previousPage is the history entry just before the saved position.
		assertEquals("mm0020", a.previousPage);
		assertEquals(Integer.valueOf(2), a.saveData.indexMap.get("route"));
		// Continuing copies the saved position 1 into slot 0's "now".
		assertEquals(1, slot(0).getInt("now", -1));
		// the last page saved goes on as the scenario says
		pageReady("");
		drag(800, 600);
		assertTrue(shown().contains("<title>mm0050</title>"));
		// The forward turn appends mm0050 as entry 2.
		assertEquals(2, a.saveData.historyIndex);
	}

	@Test
	public void jumpFuncTapCrossFadesToItsTarget() {
		start("start", 0, "mm0050");
		pageReady("");
		// A tap arrives as JSON: the [kind, argument] pair, the tapped rectangle, and the tapped
		// element's HTML percent-encoded. Here %3Cp%3Esign%3C%2Fp%3E decodes to <p>sign</p>, which
		// goes into the hidden view.
		bridge().callbackEvalJs_hitOnclick("[[\"jumpFunc\",\"transitionBranch(1,2,'mm0070')\"],[30,300,690,340],\"%3Cp%3Esign%3C%2Fp%3E\"]");
		assertTrue(shadowOf(a.getHiddenWebView()).getLastLoadDataWithBaseURL().data.contains("<p>sign</p>"));
		// The target page named in the call's argument is in front, in history and in slot 0's
		// line before the fade ends.
		assertEquals(1, a.getActiveSlot());
		assertTrue(shown().contains("<title>mm0070</title>"));
		assertEquals("mm0070", a.saveData.history.get(a.saveData.historyIndex));
		assertTrue(slot(0).getString("line", "").contains("mm0070"));
		// After 2.4 s of looper time the call is sent on to the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		// The third argument, written 'mm0070' in the tap, arrives as a string that itself holds
		// the double-quoted name.
		assertEquals("javascript:window.transitionBranch(1,2,\"\\\"mm0070\\\"\")", lastUrl());
	}

	@Test
	public void returnStartReadsFromTheFirstPageAgainAsANewGame() {
		slot(0).edit().putString("char1", "Taro").putString("char2", "Hana").commit();
		start("start", 0, null);
		pageReady("");
		drag(800, 600);
		pageReady("");
		// returnStart() comes after one turn; 3 s of looper time lets the return finish.
		bridge().callbackEvalJs_hitOnclick("[[\"jumpFunc\",\"returnStart()\"],[30,300,690,340],\"x\"]");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The typed names stay for the new game, history is cut back to mm0010 alone, and all
		// three background sprites return to brightness 1.
		assertEquals(0, a.getActiveSlot());
		assertTrue(shown().contains("<title>mm0010</title>"));
		assertTrue(shown().contains("<var class=\"char2\">Hana</var>"));
		assertEquals(Arrays.asList("mm0010"), a.saveData.history);
		for (int i = 0; i < 3; i++) {
			assertEquals(1f, a.bgRenderer.getSprite(i).getBrightness(), 0f);
		}
	}

	@Test
	public void namePanelSendsTheEscapedNameOrCloses() {
		start("start", 0, "mm0060");
		pageReady("");
		// A nameInput tap opens the name panel.
		String tap = "[[\"nameInput\",\"\"],[30,300,690,340],\"x\"]";
		bridge().callbackEvalJs_hitOnclick(tap);
		idle();
		assertEquals(View.VISIBLE, a.nameInputLayout.getVisibility());
		((EditText) a.findViewById(R.id.criminalNameInput_editText)).setText("a\"b\\");
		// The typed text is a"b\ (a quote and a backslash). Both reach the script escaped inside a
		// JavaScript string, as \" and \\.
		a.findViewById(R.id.criminalNameInput_buttonOk).performClick();
		assertEquals("javascript:Android.callbackEvalJs_onNameInputFromProg(window.km.onNameInputFromProg(\"a\\\"b\\\\\"));", lastUrl());
		assertEquals(View.GONE, a.nameInputLayout.getVisibility());

		bridge().callbackEvalJs_hitOnclick(tap);
		idle();
		// Cancel hides the panel and leaves no timed lock behind.
		a.findViewById(R.id.criminalNameInput_buttonCancel).performClick();
		assertEquals(View.GONE, a.nameInputLayout.getVisibility());
		assertFalse(a.isTimedLock());
	}

	@Test
	public void chargeAlertOffersTheStoreAndAnUnpaidBuyKeepsItLocked() {
		start("start", 0, null);
		// Pressing the store dialog's positive button starts no completed purchase in this run, so
		// isBuy stays false.
		bridge().chargeAlert_("");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.Store_StartMessage), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(bridge().isBuy());
	}

	@Test
	public void liftingASecondFingerOpensThePageJumpScreen() {
		start("start", 0, null);
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_POINTER_UP, with no down before it, is enough to start KMPageJumpActivity.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP, 300, 300, 0));
		assertEquals(KMPageJumpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// The page script calls the bridge on a thread of its own.
	private static void fromScriptThread(Runnable call) throws InterruptedException {
		// join means the call has returned before the test goes on, so any UI work it posted is
		// still waiting on the main looper.
		Thread thread = new Thread(call);
		thread.start();
		thread.join();
	}

	@Test
	public void bridgeCallsReachTheWebViewsOnTheUiThreadOnly() throws InterruptedException {
		start("start", 0, null);
		pageReady("");
		String before = lastUrl();
		fromScriptThread(() -> bridge().callbackEvalJs_hitOnclick("[[\"alert\",\"showInfo(1);\"],[30,300,690,340],\"x\"]"));
		// Right after the call nothing has reached the WebView; only idling the main looper
		// delivers the posted loadUrl.
		assertEquals(before, lastUrl());
		idle();
		// An alert tap drops the trailing semicolon and wraps the call in
		// Android.callbackEvalJs(window...).
		assertEquals("javascript:Android.callbackEvalJs(window.showInfo(1));", lastUrl());

		fromScriptThread(() -> bridge().pageJump("mm0030"));
		// pageJump from another thread is deferred in the same way: mm0010 stays shown until the
		// looper runs.
		assertTrue(shown().contains("<title>mm0010</title>"));
		idle();
		assertTrue(shown().contains("<title>mm0030</title>"));
		assertEquals("mm0030", a.currentPage);
	}

	@Test
	public void timedBrightnessAndSlideEndWhereTheInstantOnesSet() throws InterruptedException {
		start("start", 0, null);
		ModelTransform sprite = a.bgRenderer.getSprite(a.getActiveSlot());
		bridge().setBrightness_(0.25f, 0f);
		bridge().slideBg_x_y_time_(0.1f, 0.2f, 0f);
		// Reads what instant calls (time 0) leave. It then resets both, runs the same targets over
		// 0.05 s and, 300 ms later, expects exactly the same values with zero tolerance.
		float brightness = sprite.getBrightness(), x = sprite.getScaleX(), y = sprite.getScaleY();
		bridge().setBrightness_(0f, 0f);
		bridge().slideBg_x_y_time_(0f, 0f, 0f);
		bridge().setBrightness_(0.25f, 0.05f);
		bridge().slideBg_x_y_time_(0.1f, 0.2f, 0.05f);
		Thread.sleep(300);
		assertEquals(brightness, sprite.getBrightness(), 0f);
		assertEquals(x, sprite.getScaleX(), 0f);
		assertEquals(y, sprite.getScaleY(), 0f);
	}
}
