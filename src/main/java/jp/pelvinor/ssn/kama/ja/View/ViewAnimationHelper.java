package jp.pelvinor.ssn.kama.ja.View;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * View alpha helpers shared by the screens.
 */
public class ViewAnimationHelper {
	/**
	 * Fades the view from fromAlpha to toAlpha over durationMs after delayMs. The end value is
	 * kept, so the returned animation can be cancelled to jump straight to it.
	 */
	public static AlphaAnimation animateAlpha(View view, float fromAlpha, float toAlpha, long durationMs, long delayMs) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(durationMs);
		animation.setStartOffset(delayMs);
		animation.setFillAfter(true);
		view.startAnimation(animation);
		return animation;
	}

	/**
	 * Sets the alpha at once, replacing any running fade.
	 */
	public static void setAlpha(View view, float alpha) {
		view.clearAnimation();
		view.setAlpha(alpha);
		animateAlpha(view, alpha, alpha, 0, 0);
	}
}
