/*
 * A raw Comparator over ModelTransform objects, built with a SceneRenderer, that orders sprites by
 * their alpha for drawing.
 */
package jp.pelvinor.ssn.kama.ja.graphics;

import java.util.Comparator;

class AlphaComparator implements Comparator {

	final SceneRenderer renderer;

	AlphaComparator(SceneRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Sorts by ascending alpha, so sprites with higher alpha draw last and end up on top.
	 */
	public int compareAlpha(ModelTransform first, ModelTransform second) {
		// Uses the sign of the difference, not a cast to int, so a gap of 0.3 gives 1 instead of
		// truncating to 0.
		float d = first.getAlpha() - second.getAlpha();
		if (d < 0)
			return -1;
		if (d > 0)
			return 1;
		return 0;
	}

	@Override
	public int compare(Object first, Object second) {
		return compareAlpha((ModelTransform) first, (ModelTransform) second);
	}
}
