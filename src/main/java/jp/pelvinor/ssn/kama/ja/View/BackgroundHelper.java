/*
 * Two recursive, stateless walks over a view tree, each going depth first from the given root.
 * apply sets the typeface on every TextView it reaches. release clears backgrounds, ImageView
 * images and leaf click listeners. Either can run on any subtree in any order.
 */
package jp.pelvinor.ssn.kama.ja.View;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Walks a screen's view tree: sets the game font, or lets go of images and listeners when the
 * screen closes.
 */
public class BackgroundHelper {
	public static void apply(View view, Typeface typeface) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				apply(group.getChildAt(i), typeface);
			}
		}
	}

	public static void release(View view) {
		if (view == null) {
			return;
		}
		view.setBackgroundDrawable(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				release(group.getChildAt(i));
			}
		} else {
			// Only leaf views lose their click listener; ViewGroups keep theirs.
			view.setOnClickListener(null);
		}
	}
}
