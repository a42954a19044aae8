/*
 * Two static helpers over a view's alpha. animateAlpha runs a view animation on top of the view's
 * own alpha property. setAlpha drops any such animation and sets the property directly.
 */
package jp.pelvinor.ssn.kama.ja.View;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * View alpha helpers shared by the screens.
 */
public class ViewAnimationHelper {
	/**
	 * Fades the view from fromAlpha to toAlpha over durationMs after delayMs, from the view's full
	 * alpha. The end value is kept until the animation is cancelled or replaced.
	 */
	public static AlphaAnimation animateAlpha(View view, float fromAlpha, float toAlpha, long durationMs, long delayMs) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(durationMs);
		animation.setStartOffset(delayMs);
		animation.setFillAfter(true);
		// Reset to 1 because an AlphaAnimation multiplies with the view's alpha property, so the
		// animation's values become the visible alpha.
		view.setAlpha(1.0f);
		view.startAnimation(animation);
		return animation;
	}

	/**
	 * Sets the alpha at once, replacing any running fade.
	 */
	public static void setAlpha(View view, float alpha) {
		view.clearAnimation();
		view.setAlpha(alpha);
	}
}
