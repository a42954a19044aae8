/*
 * Robolectric tests of the name input screen. Each test gets a freshly built activity, since JUnit
 * makes a new instance per test. tap sends a touch down and up and lets 500 ms of looper time
 * pass. enter sets a field's text and presses Enter so the screen cleans it.
 */
package jp.pelvinor.ssn.kama.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.storage.SaveStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KMNameInputActivityTest {
	private final KMApplication app = (KMApplication) RuntimeEnvironment.getApplication();
	private final KMNameInputActivity activity =
			Robolectric.buildActivity(KMNameInputActivity.class).setup().get();

	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idles 500 ms so work the tap posted runs before the caller checks.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	private static String enter(EditText field, String text) {
		field.setText(text);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		return field.getText().toString();
	}

	@Test
	public void confirmedNamesStartNewGame() {
		activity.nameField1.setText("Taro");
		activity.nameField2.setText("Hana");
		activity.findViewById(R.id.buttonNameInput_Start).performClick();
		// Start first shows the how-to-play page; the game starts only on the tap that follows.
		assertEquals(View.VISIBLE, activity.helpWebView.getVisibility());
		assertEquals("file:///android_asset/config/howtoplay_intro.html",
				shadowOf(activity.helpWebView).getLastLoadedUrl());
		tap(activity.screenWidth / 2f, activity.screenHeight / 2f);

		assertEquals("Taro", app.getGameData().buffers[0].toString());
		assertEquals("Hana", app.getGameData().buffers[1].toString());
		PageData saved = new PageData();
		// The names are written to slot 0 of the save store as well as to the game data.
		SaveStore.getInstance().loadCharNames(app, saved, 0);
		assertEquals("Taro", saved.buffers[0].toString());
		assertEquals("Hana", saved.buffers[1].toString());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(KMPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("start", next.getStringExtra("startMode"));
	}

	@Test
	public void enterCleansTheNames() {
		assertEquals(activity.getString(R.string.NameInput_SubName), activity.nameField2.getText().toString());
		// An empty main name falls back to the default, and Enter moves focus to the second field.
		assertEquals(activity.getString(R.string.NameInput_MainName), enter(activity.nameField1, ""));
		assertTrue(activity.nameField2.isFocused());
		int max = Integer.parseInt(activity.getString(R.string.player_name_length_max));
		// Names are cut to the length given by the max length string resource.
		assertEquals("ABCDEFGHIJKLMNOP".substring(0, max), enter(activity.nameField2, "ABCDEFGHIJKLMNOP"));
		// The characters < > ' and " are removed, so <b>'1" becomes b1; $ & \ and ` are removed
		// too, so $&x\+y` becomes x+y.
		assertEquals("b1", enter(activity.nameField2, "<b>'1\""));
		assertEquals("x+y", enter(activity.nameField1, "$&x\\+y`"));
	}

	@Test
	public void edgeTapClosesHelpWithoutStarting() {
		activity.findViewById(R.id.buttonNameInput_Start).performClick();
		// A tap at (2, 2) near the edge closes help instead of starting: helpState returns to 0
		// and slot 0's update time stays 0, so nothing was saved.
		tap(2, 2);
		assertEquals(View.GONE, activity.helpWebView.getVisibility());
		assertEquals(0, activity.helpState);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0L, SaveStore.getInstance().getUpdateTime(app, 0));
	}
}
