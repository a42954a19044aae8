/*
 * Checks the scenario data and its helpers without an activity. PageData holds the history, the
 * position in it, per-page links, action counts and the scenario maps that init fills.
 * PageNavigator edits those when pages are added and actions are marked; PageListBuilder groups
 * the history into chapters. KMWebViewClient, TweenAnimator and WebViewLoader carry scripts,
 * animation and HTML to the views. GameSettings and SaveStore come from getInstance, and the
 * violence setting changed in one test is set back at its end.
 */
package jp.pelvinor.ssn.kama.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Arrays;

import jp.pelvinor.ssn.kama.ja.View.KMWebViewClient;
import jp.pelvinor.ssn.kama.ja.View.TweenAnimator;
import jp.pelvinor.ssn.kama.ja.graphics.ModelTransform;
import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.pages.PageListBuilder;
import jp.pelvinor.ssn.kama.ja.pages.PageNavigator;
import jp.pelvinor.ssn.kama.ja.pages.PlistParser;
import jp.pelvinor.ssn.kama.ja.pages.WebViewLoader;
import jp.pelvinor.ssn.kama.ja.settings.GameSettings;
import jp.pelvinor.ssn.kama.ja.storage.SaveStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PageDataTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance for each method, so every test gets its own empty PageData.
	 */
	private final PageData data = new PageData();

	@Test
	public void initFillsTheScenarioAndSavesRoundTrip() {
		// clearAll and then init give a fresh game: empty history, index -1, and the scenario maps
		// filled.
		data.clearAll();
		data.init();
		assertEquals(-1, data.historyIndex);
		assertTrue(data.history.isEmpty());
		// pageMap lists a page's next pages, so mm0020 branches to mm0030 or mm0040. loadMap lists
		// the images a page uses.
		assertArrayEquals(new String[] { "mm0030", "mm0040" }, data.pageMap.get("mm0020"));
		assertArrayEquals(new String[] { "cliff01.jpg", "cliff01_b.jpg", "black00.jpg" },
				PlistParser.getArray(data.loadMap, "mm0050"));
		assertEquals(Arrays.asList("mm0030", "mm0040"), PlistParser.getPageEntry(data.pageMap, "mm0020").get("next"));
		// An unknown page gives null rather than throwing.
		assertNull(PlistParser.getPageEntry(data.pageMap, "zz9999"));

		PageNavigator navigator = new PageNavigator(data);
		navigator.addPage("mm0010", false, true, false);
		// The position is set by hand after the add.
		data.historyIndex = 0;
		// mark and then commit give "stat" a count in indexMap, bounded by 0 and 100000, so the
		// round trip has an action count to compare.
		navigator.markAction("stat", 0, 100000);
		navigator.commitAction("stat", 0, 100000);
		// Loading slot 2 into a new PageData must give back the history, the position, the counts
		// and the scenario map.
		SaveStore.getInstance().saveSlot(context, data, 2);
		PageData loaded = new PageData();
		SaveStore.getInstance().loadSlot(context, loaded, 2);
		assertEquals(data.history, loaded.history);
		assertEquals(0, loaded.historyIndex);
		assertEquals(data.indexMap, loaded.indexMap);
		assertArrayEquals(data.pageMap.get("mm0020"), loaded.pageMap.get("mm0020"));

		// Availability follows the unlock flag: false until setUnlocked(context, 1).
		assertFalse(PageData.isAvailable(context));
		SaveStore.getInstance().setUnlocked(context, 1);
		assertTrue(PageData.isAvailable(context));
	}

	@Test
	public void addPageDropsLaterHistoryAndJumpsMoveOntoThePage() {
		// The position is 0 with two pages after it. Adding mm0040 drops both and appends it,
		// keeping the index at 0; linkMap records the page it came from and a flag as text. Adding
		// mm0070 with flags true, true replaces mm0040 as well, moves the index onto it and stores
		// "true".
		data.history.addAll(Arrays.asList("mm0010", "mm0020", "mm0030"));
		data.historyIndex = 0;
		PageNavigator navigator = new PageNavigator(data);
		navigator.addPage("mm0040", false, false, false);
		assertEquals(Arrays.asList("mm0010", "mm0040"), data.history);
		assertEquals(0, data.historyIndex);
		assertArrayEquals(new String[] { "mm0010", "false" }, data.linkMap.get("mm0040"));
		navigator.addPage("mm0070", true, true, false);
		assertEquals(Arrays.asList("mm0010", "mm0070"), data.history);
		assertEquals(1, data.historyIndex);
		assertArrayEquals(new String[] { "mm0010", "true" }, data.linkMap.get("mm0070"));
	}

	@Test
	public void actionCountsStayWithinTheirBounds() {
		PageNavigator navigator = new PageNavigator(data);
		// "next" starts one below 100000 and "_hit" starts below 0. Marking twice leaves next at
		// 99999. Committing brings next to 100000 and _hit from -5 up to 0, and committing the
		// unmarked "jump" stores nothing.
		data.indexMap.put("next", 99999);
		data.indexMap.put("_hit", -5);
		navigator.markAction("next", 0, 100000);
		navigator.markAction("next", 0, 100000);
		navigator.markAction("_hit", 0, 100000);
		assertEquals(99999, (int) data.indexMap.get("next"));
		navigator.commitAction("next", 0, 100000);
		navigator.commitAction("_hit", 0, 100000);
		navigator.commitAction("jump", 0, 100000);
		assertEquals(100000, (int) data.indexMap.get("next"));
		assertEquals(0, (int) data.indexMap.get("_hit"));
		assertNull(data.indexMap.get("jump"));
	}

	@Test
	public void chaptersFollowTheHistory() {
		GameSettings settings = GameSettings.getInstance(context);
		// With Blur, createPage for mm0050 at index 3 uses cliff01_b, the second of mm0050's
		// images in loadMap, and gives no title.
		settings.saveString("Config_Violence", context.getString(R.string.ConfigViolence_Blur));
		settings.load();
		data.history.addAll(Arrays.asList("mm0010", "mm0020", "mm0040", "mm0050", "mm0070", "mm0080"));
		PageListBuilder builder = new PageListBuilder(context, data);
		assertEquals("cliff01_b", builder.createPage("mm0050", 3).getBackground());
		assertNull(builder.createPage("mm0050", 3).getTitle());
		// The six pages form two chapters, the second starting at history index 4 (mm0070).
		// findPage(3) falls in the first and makes it current; findPage(5) falls in the second,
		// whose background is tower01; -1 falls in none.
		builder.loadPages();
		assertEquals(2, builder.getPageCount());
		assertEquals(4, builder.getPages().get(1).getIndex());
		assertEquals(0, builder.findPage(3).getIndex());
		assertEquals(0, builder.getCurrentIndex());
		assertEquals("tower01", builder.findPage(5).getBackground());
		assertEquals(1, builder.getCurrentIndex());
		assertNull(builder.findPage(-1));
		// The two given texts are written in as they are: "%" and "$1" come through unchanged and
		// are not read as format or regex syntax.
		assertEquals("第二章　灯台の50%と$1", builder.getPages().get(1).fillChars("50%", "$1"));
		// Set back to Normal at the end.
		settings.saveString("Config_Violence", context.getString(R.string.ConfigViolence_Normal));
		settings.load();
	}

	@Test
	public void finishedPageStartsItsScriptOnlyWithJsOn() {
		WebView view = new WebView(context);
		// indexMap becomes the JSON object handed to setScriptFlagsFromProg.
		data.indexMap.put("_main_", 0);
		KMWebViewClient client = new KMWebViewClient(0, data);
		// With executeJs off, a finished page loads nothing. After setExecuteJs(true), the same
		// event sends the flags call and routes its answer to
		// Android.callbackEvalJs_setScriptFlagsFromProg.
		client.onPageFinished(view, "about:blank");
		assertNull(shadowOf(view).getLastLoadedUrl());
		client.setExecuteJs(true);
		client.onPageFinished(view, "about:blank");
		assertEquals("javascript:Android.callbackEvalJs_setScriptFlagsFromProg(window.km.setScriptFlagsFromProg({\"_main_\":0}));",
				shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void tweensWriteThePropertyOfTheirMask() throws InterruptedException {
		ModelTransform sprite = new ModelTransform(0);
		float y = sprite.getScaleY();
		// The final argument selects what is written: with 16, scaleX ends at 0.5; with 256,
		// brightness ends at 0.25; scaleY is left as it was. Both run in real time, so the test
		// sleeps 300 ms and then releases them.
		TweenAnimator slide = new TweenAnimator(sprite, 0f, 0.5f, 40, 0, 1, 60, 16);
		TweenAnimator light = new TweenAnimator(sprite, 1f, 0.25f, 40, 0, 1, 60, 256);
		slide.start(0);
		light.start(0);
		Thread.sleep(300);
		assertEquals(0.5f, sprite.getScaleX(), 0f);
		assertEquals(0.25f, sprite.getBrightness(), 0f);
		assertEquals(y, sprite.getScaleY(), 0f);
		slide.release();
		light.release();
	}

	@Test
	public void asyncPageLoadReachesTheWebViewOnTheUiThread() {
		// the background work runs on a thread of its own, as a device runs it
		ShadowPausedAsyncTask.overrideExecutor(work -> {
			// Each task runs on a new thread and is joined, so the background work is done when
			// execute returns, while the result still waits on the main looper.
			Thread thread = new Thread(work);
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		WebView view = new WebView(context);
		new WebViewLoader(view).execute("file:///android_asset/", "<p>page</p>", "text/html", "UTF-8", null);
		// Nothing reaches the view until the main looper runs the posted result.
		assertNull(shadowOf(view).getLastLoadDataWithBaseURL());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("<p>page</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
	}
}
