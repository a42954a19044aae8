/*
 * Checks MainActivity's licence-check screen under Robolectric. A worker thread of the activity
 * posts messages to the main thread, and handleMessage turns the checker's status into a dialog.
 * With the save slot set to 1 the screen shows device information and runs no check, so the
 * message tests build that screen and call handleMessage by hand. The last test checks how a saved
 * language name is applied.
 */
package jp.pelvinor.ssn.kama.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Locale;

import jp.pelvinor.ssn.kama.ja.license.LicenseChecker;
import jp.pelvinor.ssn.kama.ja.settings.GameSettings;
import jp.pelvinor.ssn.kama.ja.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final KMApplication app = (KMApplication) RuntimeEnvironment.getApplication();

	/**
	 * Gives the message of the latest AlertDialog and fails if that dialog is no longer showing.
	 */
	private String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void refusedLicenceEndsOnNotAllowedDialog() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The worker thread posts 1 (spinner) and -1 (check done).
		for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null
				|| ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
			// Polls at most 100 times, 20 ms apart, which gives the worker about 2 s. It stops
			// once a dialog other than the spinner is the latest.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A refused check leaves status 2, and the dialog shows the not-allowed message.
		assertEquals(2, app.getSettings().getStatus());
		assertEquals(app.getString(R.string.LV_message_dontAllow), shownMessage());
		// The spinner was the first dialog shown, and it has been dismissed.
		Dialog spinner = ShadowDialog.getShownDialogs().get(0);
		assertTrue(spinner instanceof ProgressDialog);
		assertFalse(spinner.isShowing());
		// Back is swallowed by the screen and by the dialog.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Neither the key down nor the key up closes the dialog, finishes the activity or starts
		// another.
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private MainActivity deviceScreen() {
		// Slot 1 is set before setup, because the screen is expected to show device information in
		// place of the check as soon as it is built.
		app.setSaveSlot(1);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void slotOneShowsDeviceInformationWithoutCheck() {
		MainActivity activity = deviceScreen();
		String text = ((TextView) activity.findViewById(R.id.main_textView)).getText().toString();
		assertTrue(text, text.startsWith(app.getString(R.string.hello_world)));
		assertTrue(text, text.contains("packageName : jp.pelvinor.ssn.kama.page"));
		assertTrue(text, text.contains("locale : " + Locale.getDefault()));
		// The text reports the API level, 35 in this run.
		assertTrue(text, text.contains("API lvl : 35"));
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog and status 0 show that the check never ran.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, app.getSettings().getStatus());
	}

	@Test
	public void eachStatusGetsItsMessage() {
		MainActivity activity = deviceScreen();
		LicenseChecker checker = app.getSettings();
		// No answer yet: status 0.
		activity.handleMessage(Message.obtain(null, -1));
		// -1 is the "check done" message; with status still 0 it offers a retry.
		assertEquals(app.getString(R.string.LV_message_retry), shownMessage());
		// Dialog id 1 is removed between steps, so each message creates its dialog anew.
		activity.removeDialog(1);
		// dontAllow(true) still gives the retry message but sets errorCode to 3; applicationError
		// gives the error message.
		checker.dontAllow(true);
		activity.handleMessage(Message.obtain(null, -1));
		assertEquals(app.getString(R.string.LV_message_retry), shownMessage());
		assertEquals(3, activity.errorCode);
		activity.removeDialog(1);
		checker.applicationError();
		activity.handleMessage(Message.obtain(null, -1));
		assertEquals(app.getString(R.string.LV_message_error), shownMessage());
	}

	@Test
	public void unknownSavedLanguageFallsBackToJapanese() {
		// An unknown name falls back to the Japanese entry and sets the app locale to
		// Locale.JAPANESE.
		GameSettings.getInstance(app).saveString("Config_Language", "Klingon");
		AppConfig.applyLanguage(app, app);
		assertEquals(app.getString(R.string.ConfigLanguage_Japanese), GameSettings.getLanguage());
		assertEquals(Locale.JAPANESE, app.getLocale());
	}
}
