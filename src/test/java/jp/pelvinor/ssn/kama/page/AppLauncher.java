/*
 * A launcher rather than a check: it asserts nothing. It builds the activity named by the activity
 * property through create, start and resume, and gives it three seconds. It then prints the shown
 * labelled views, any showing dialog and the next activity it started.
 */
package jp.pelvinor.ssn.kama.page;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric and prints what a person would see:
 * mvn -B test -Dtest=AppLauncher [-Dactivity=KMTitleActivity]
 * Plays the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		String name = System.getProperty("activity", "MainActivity");
		// The name is resolved inside the app package; an unknown name throws
		// ClassNotFoundException and fails the run.
		Class<?> cls = Class.forName("jp.pelvinor.ssn.kama.page." + name);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("jp.pelvinor.ssn.kama.page", cls.getName());
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
		// Each round sleeps 100 ms of real time for background threads, then advances the main
		// looper clock by 100 ms; 30 rounds make three seconds.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		System.out.println("== " + name);
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			if (dialog instanceof AlertDialog) {
				System.out.println("title: " + shadowOf((AlertDialog) dialog).getTitle());
				System.out.println("message: " + shadowOf((AlertDialog) dialog).getMessage());
				// -3 to -1 are AlertDialog's BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE.
				for (int which = -3; which <= -1; which++) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE) {
						System.out.println("button: " + button.getText());
					}
				}
			}
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("== started " + next.getComponent().getClassName());
		}
	}

	private static void print(View view) {
		// isShown is false when the view or any ancestor is hidden, so a hidden group skips its
		// whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Only views with an id are printed, named by their resource entry name; a Button is also
		// a TextView, so both land here.
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			String kind = (view instanceof Button) ? "button" : "text";
			System.out.println(kind + " " + view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
