/*
 * Forwards every scroll position change to one optional listener, after the platform has handled
 * it, passing the view itself with its new and old offsets.
 */
package jp.pelvinor.ssn.kama.ja.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll change to a listener.
 */
public class KMHorizontalScrollView extends HorizontalScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(HorizontalScrollView v, int l, int t, int oldl, int oldt);
	}

	private ScrollViewListener scrollViewListener;

	public KMHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, changes are simply not reported.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
