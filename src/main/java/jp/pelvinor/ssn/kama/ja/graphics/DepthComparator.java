package jp.pelvinor.ssn.kama.ja.graphics;

import java.util.Comparator;

class DepthComparator implements Comparator {

	final SceneRenderer renderer;

	DepthComparator(SceneRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Sorts by ascending alpha, so sprites with higher alpha draw last and end up on top.
	 */
	public int compareDepth(ModelTransform s1, ModelTransform s2) {
		float d = s1.getAlpha() - s2.getAlpha();
		if (d < 0)
			return -1;
		if (d > 0)
			return 1;
		return 0;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareDepth((ModelTransform) obj1, (ModelTransform) obj2);
	}
}
