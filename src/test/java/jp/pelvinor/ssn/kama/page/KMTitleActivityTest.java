/*
 * Checks the title screen's buttons, menu, purchase state and opening fades under Robolectric.
 * Each test builds a fresh KMTitleActivity through title(), so the Continue and Buy buttons
 * reflect the save and unlock state stored before that call. The assertions read which activity
 * the screen asked to start next.
 */
package jp.pelvinor.ssn.kama.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.storage.SaveStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KMTitleActivityTest {
	/**
	 * The tests store saves and the unlock flag through this application, and read the save slot
	 * the menu sets.
	 */
	private final KMApplication app = (KMApplication) RuntimeEnvironment.getApplication();

	private KMTitleActivity title() {
		return Robolectric.buildActivity(KMTitleActivity.class).setup().get();
	}

	/**
	 * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only the
	 * activity its own click started.
	 */
	private static void assertOpens(KMTitleActivity activity, int button, Class<?> next) {
		activity.findViewById(button).performClick();
		assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buttonsOpenTheirScreensAndContinueNeedsASave() {
		KMTitleActivity activity = title();
		// With no save stored, Continue is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.ButtonTitle_Continue).getVisibility());
		assertOpens(activity, R.id.buttonTitle_Start, KMNameInputActivity.class);
		assertOpens(activity, R.id.buttonTitle_Option, ConfigActivity.class);

		// Any saved slot, here an empty PageData in slot 3, makes a newly built title show
		// Continue.
		SaveStore.getInstance().saveSlot(app, new PageData(), 3);
		activity = title();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ButtonTitle_Continue).getVisibility());
		assertOpens(activity, R.id.ButtonTitle_Continue, KMLoadActivity.class);
	}

	@Test
	public void menuItemTwoOpensDeviceScreen() {
		KMTitleActivity activity = title();
		shadowOf(activity).clickMenuItem(2);
		// Menu item 2 sets the save slot to 1 before opening MainActivity; MainActivityTest builds
		// its device screen with that same slot.
		assertEquals(1, app.getSaveSlot());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyStaysUnpaidUntilUnlocked() {
		KMTitleActivity activity = title();
		View buy = activity.findViewById(R.id.buttonTitle_Buy);
		assertEquals(View.VISIBLE, buy.getVisibility());
		// With nothing unlocked, a click leaves PageData unavailable and Buy still visible.
		buy.performClick();
		assertFalse(PageData.isAvailable(app));
		assertEquals(View.VISIBLE, buy.getVisibility());

		// After setUnlocked(app, 1) a click hides Buy, and a newly built title starts with it
		// hidden.
		SaveStore.getInstance().setUnlocked(app, 1);
		buy.performClick();
		assertEquals(View.GONE, buy.getVisibility());
		assertEquals(View.GONE, title().findViewById(R.id.buttonTitle_Buy).getVisibility());
	}

	/** The view's own alpha, times that of a fade still running on it. */
	private static float shownAlpha(View view) {
		// A new Transformation has alpha 1, so a view with no animation gives its own alpha.
		Transformation t = new Transformation();
		if (view.getAnimation() != null) {
			view.getAnimation().getTransformation(0, t);
		}
		return view.getAlpha() * t.getAlpha();
	}

	@Test
	public void touchUpSkipsTheFades() {
		KMTitleActivity activity = title();
		View bg = activity.findViewById(R.id.imageTitle_BG);
		Animation fade = bg.getAnimation();
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(Long.MIN_VALUE, fade.getStartTime());
		assertEquals(1f, shownAlpha(bg), 0f);
		assertEquals(1f, shownAlpha(activity.findViewById(R.id.imageTitle_Titlelogo)), 0f);
		assertEquals(1f, shownAlpha(activity.findViewById(R.id.imageTitle_Copyright)), 0f);
		LinearLayout menu = activity.findViewById(R.id.title_linearLayout);
		for (int i = 0; i < menu.getChildCount(); i++) {
			assertEquals(1f, shownAlpha(menu.getChildAt(i)), 0f);
		}
	}
}
